/*
 * Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase:firebase-perf). The real one
 * needs the maker's Firebase project and Remote Config; this one enqueues the call on OkHttp unchanged and
 * logs the request's duration under the tag "FirebasePerf".
 */
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        long started = SystemClock.elapsedRealtime();
        String url = call.request().url().toString();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                Log.i("FirebasePerf", url + " failed after " + (SystemClock.elapsedRealtime() - started) + " ms");
                callback.onFailure(failed, e);
            }

            @Override
            public void onResponse(Call answered, Response response) throws IOException {
                Log.i("FirebasePerf", url + " " + response.code() + " after "
                        + (SystemClock.elapsedRealtime() - started) + " ms");
                callback.onResponse(answered, response);
            }
        });
    }
}
