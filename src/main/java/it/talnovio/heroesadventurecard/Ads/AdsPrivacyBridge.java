/*
 * Copies the stored US privacy choice into Meta's data-processing options and AppLovin's
 * do-not-sell flag, so both SDKs get the same limited-data-use setting.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;

/** Applies US state privacy opt-outs to the Meta and AppLovin SDKs. */
final class AdsPrivacyBridge {
    private AdsPrivacyBridge() {}

    public static void apply(Context context) {
        AdsUsPrivacy.Result privacy = AdsUsPrivacy.read(PreferenceManager.getDefaultSharedPreferences(context).getAll());
        // Outside US applicability, Meta follows AppLovin's existing do-not-sell flag, and
        // AppLovin is left unchanged.
        if (privacy.applicability != AdsUsPrivacy.Applicability.US) {
            if (AppLovinPrivacySettings.isDoNotSell(context))
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            return;
        }

        // Any decision except NOT_OPTED_OUT, including an unknown one, turns limited data use on.
        boolean lduOn = privacy.doNotSell != AdsUsPrivacy.Decision.NOT_OPTED_OUT;
        if (lduOn) AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        else AdSettings.setDataProcessingOptions(new String[0]);
        AppLovinPrivacySettings.setDoNotSell(lduOn, context);
    }
}
