/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/** A banner: loading makes an ad and reports it; it shows nothing but keeps its place. */
public final class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdViewConfiguration configuration;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.applicationContext());
        this.adUnitId = adUnitId;
        this.configuration = configuration;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        if (destroyed) return;
        LocalAd ad = new LocalAd(MaxAdFormat.BANNER, adUnitId);
        ad.placement = placement;
        handler.post(() -> {
            if (destroyed) return;
            if (listener != null) listener.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
    }
}
