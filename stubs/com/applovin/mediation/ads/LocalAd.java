/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

/** One ad served by the stand-in network. */
final class LocalAd implements MaxAd {
    static final String NETWORK = "Local";

    private final MaxAdFormat format;
    private final String adUnitId;
    String placement;

    LocalAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override public MaxAdFormat getFormat() { return format; }

    @Override public String getAdUnitId() { return adUnitId; }

    @Override public String getNetworkName() { return NETWORK; }

    @Override public String getNetworkPlacement() { return adUnitId; }

    @Override public String getPlacement() { return placement; }

    @Override public double getRevenue() { return 0; }

    @Override public String getRevenuePrecision() { return "exact"; }

    static MaxError error(int code) {
        return () -> code;
    }

    static final MaxReward REWARD = new MaxReward() {
    };
}
