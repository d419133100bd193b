/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The real library needs the
 * maker's Firebase project and servers, which these machines lack. Custom keys, log lines and recorded
 * exceptions are kept in memory (the newest 200 lines and exceptions) and written to the log under the tag
 * "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int KEPT = 200;
    private static FirebaseCrashlytics instance;

    private final long startTime = System.currentTimeMillis();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) return;
        exceptions.add(throwable);
        if (exceptions.size() > KEPT) exceptions.remove(0);
        Log.w(TAG, "recordException " + customKeys, throwable);
    }

    public synchronized void log(String message) {
        logLines.add((System.currentTimeMillis() - startTime) + " " + message);
        if (logLines.size() > KEPT) logLines.remove(0);
        Log.i(TAG, "log " + message);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }
}
