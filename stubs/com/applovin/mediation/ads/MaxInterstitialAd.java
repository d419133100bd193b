/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public final class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
