/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads); the served versions lack the
 * classes the code calls, and the ad service is not rebuilt. A banner loads nothing but takes its place.
 */
package com.google.android.gms.ads;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
