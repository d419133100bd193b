/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk); the served versions lack members the code calls,
 * and the ad service is not rebuilt. initialize completes, a load succeeds, and a shown ad reports
 * displayed, its reward (rewarded ads) and hidden through the listeners the code registers, each on the
 * main looper. No network is paid, so revenue is 0.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Build;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** True on an Android emulator image, read from the build's fingerprint, model and hardware. */
    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu");
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static final class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
