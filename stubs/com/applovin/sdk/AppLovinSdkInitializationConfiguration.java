/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        adUnitIds = new ArrayList<>(builder.adUnitIds);
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public List<String> getAdUnitIds() {
        return adUnitIds;
    }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private List<String> adUnitIds = new ArrayList<>();

        Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String provider) {
            mediationProvider = provider;
            return this;
        }

        public Builder setAdUnitIds(List<String> ids) {
            adUnitIds = ids == null ? new ArrayList<>() : ids;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
