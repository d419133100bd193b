/*
 * Stand-in for Firebase Performance's URLConnection wrapper (com.google.firebase:firebase-perf). The real
 * one needs the maker's Firebase project; this one logs the URL under the tag "FirebasePerf" and hands the
 * connection back unchanged.
 */
package com.google.firebase.perf.network;

import android.util.Log;

import java.net.URLConnection;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            Log.i("FirebasePerf", "instrument " + ((URLConnection) connection).getURL());
        }
        return connection;
    }
}
