package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.content.SharedPreferences;

import it.talnovio.heroesadventurecard.R;

/** Ad configuration read from the saved preferences. */
public final class AdsConfig {
    private AdsConfig() {
    }

    public static SharedPreferences preferences(Context context) {
        // Ad switches, the loading delay and purchase flags all share this preferences file.
        return context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
    }

    /** Reads the MAX SDK key from the string resources. */
    public static String sdkKey(Context context) {
        // Trims the key so stray whitespace in the resource is not passed to the SDK.
        return context.getString(R.string.max_sdk_key).trim();
    }

    /** Always reports the test configuration as ready. */
    public static boolean testConfigurationReady(Context context) {
        return true;
    }

    /** No test devices are configured. */
    public static String[] testDeviceIds(Context context) {
        return new String[0];
    }

    /** Converts the saved loading timeout from seconds to milliseconds. */
    public static long timeoutMillis(Context context) {
        // An unset value means 5 seconds. A stored value is clamped, so 0 becomes 1000 ms and 60
        // becomes 30000 ms.
        return AdRequestTiming.timeoutMillis(
                preferences(context).getInt("ads_loading_seconds",
                        AdRequestTiming.DEFAULT_WAIT_SECONDS));
    }

    /** Checks the global, per-format and per-placement ad switches. */
    public static boolean enabled(Context context, AdPlacement placement) {
        SharedPreferences prefs = preferences(context);
        // Any format other than rewarded or interstitial uses the banner switch.
        String group = placement.format == AdPlacement.Format.REWARDED ? "rewarded_ads_enabled"
                : placement.format == AdPlacement.Format.INTERSTITIAL ? "interstitial_ads_enabled"
                : "banner_ads_enabled";
        // All three switches must be on, and each counts as on when unset. The placement switch
        // key is "ads_" + placement + "_enabled".
        return prefs.getBoolean("ads_enabled", true)
                && prefs.getBoolean(group, true)
                && prefs.getBoolean("ads_" + placement.placement + "_enabled", true);
    }
}
