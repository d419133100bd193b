/*
 * Decides whether ads are shown from purchase flags saved in the same preferences file AdsConfig
 * reads.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.content.SharedPreferences;

/** Ad-free entitlement checks based on saved purchases. */
public final class AdsEligibility {
    private AdsEligibility() {
    }

    public static boolean hasRemoveAds(Context context) {
        SharedPreferences preferences = AdsConfig.preferences(context);
        // Any one of the five flags is enough to remove ads; a flag never saved counts as false.
        return preferences.getBoolean("purchasedRemoveAdsInapp", false)
                || preferences.getBoolean("purchasedUnlockAllOld", false)
                || preferences.getBoolean("purchasedRemoveAdsServer", false)
                || preferences.getBoolean("purchasedRemoveAdsSub", false)
                || preferences.getBoolean("purchasedRemoveAdsSubServer", false);
    }

    public static boolean shouldShowAds(Context context) {
        return !hasRemoveAds(context);
    }
}
