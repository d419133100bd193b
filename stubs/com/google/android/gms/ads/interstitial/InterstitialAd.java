/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads); the served versions lack the
 * classes the code calls, and the ad service is not rebuilt. Loads succeed (answered on the main looper),
 * a rewarded ad shown grants its reward at once, a banner shows nothing but takes its place.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class InterstitialAd {
    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void show(Activity activity) {
        Log.i("Ads", "interstitial " + adUnitId + " shown");
    }
}
