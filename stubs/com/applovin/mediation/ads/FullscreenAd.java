/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

/** What rewarded and interstitial ads share: load, show, and the listener calls that follow. */
class FullscreenAd {
    /** MAX's code for showing an ad that is not ready. */
    static final int AD_NOT_READY = -24;

    final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private LocalAd ready;
    private boolean loading;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return !destroyed && ready != null;
    }

    public void loadAd() {
        if (destroyed || loading || ready != null) return;
        loading = true;
        handler.post(() -> {
            loading = false;
            if (destroyed) return;
            ready = new LocalAd(format, adUnitId);
            if (listener != null) listener.onAdLoaded(ready);
        });
    }

    public void showAd(String placement, Activity activity) {
        LocalAd ad = ready;
        if (destroyed || ad == null) {
            LocalAd missing = new LocalAd(format, adUnitId);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(missing, LocalAd.error(AD_NOT_READY));
            });
            return;
        }
        ready = null;
        ad.placement = placement;
        Log.i("AppLovinSdk", format.getLabel() + " " + adUnitId + " shown at " + placement);
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        if (format == MaxAdFormat.REWARDED) {
            handler.post(() -> {
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, LocalAd.REWARD);
                }
            });
        }
        handler.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = null;
        listener = null;
        revenueListener = null;
    }
}
