/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads); the served versions lack the
 * classes the code calls, and the ad service is not rebuilt. Loads succeed (answered on the main looper),
 * a rewarded ad shown grants its reward at once, a banner shows nothing but takes its place.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
