/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context.getApplicationContext());
        return instance;
    }

    /** Not a MAX member: the stand-in's own accessor for the context of the first getInstance call, which MaxAdView (made without a Context) uses. */
    public static synchronized Context applicationContext() {
        if (instance == null) throw new IllegalStateException("AppLovinSdk.getInstance(context) was never called");
        return instance.context;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize " + configuration.getMediationProvider() + " " + configuration.getAdUnitIds());
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (this.configuration == null) this.configuration = new AppLovinSdkConfiguration(false);
            }
            if (listener != null) listener.onSdkInitialized(this.configuration);
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
