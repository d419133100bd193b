/*
 * Stand-in for Meta Audience Network's AdSettings (com.facebook.android:audience-network-sdk); the served
 * version lacks setDataProcessingOptions. The options are kept in memory and logged under the tag "AdSettings".
 */
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public final class AdSettings {
    private static String[] dataProcessingOptions = new String[0];
    private static int country;
    private static int state;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static synchronized void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options == null ? new String[0] : options.clone();
        AdSettings.country = country;
        AdSettings.state = state;
        Log.i("AdSettings", "dataProcessingOptions " + Arrays.toString(dataProcessingOptions) + " " + country + "/" + state);
    }
}
