/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The real library needs the
 * maker's Firebase project and servers, which these machines lack. Events and user properties are kept
 * in memory (the newest 500 events) and written to the log under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int KEPT_EVENTS = 500;
    private static FirebaseAnalytics instance;

    private final List<Object[]> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        events.add(new Object[]{name, copy});
        if (events.size() > KEPT_EVENTS) events.remove(0);
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }
}
