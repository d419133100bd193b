/*
 * Combines locally owned product ids with server-side flags into an immutable set of entitlement
 * flags. resolve derives each flag, and has maps a product id back to the flag that shows that
 * specific product is held.
 */
package it.talnovio.heroesadventurecard.Billing;

import java.util.Set;

public final class BillingEntitlements {
    /**
     * True when either the permanent or the subscription remove-ads right applies.
     */
    public final boolean removeAds;
    public final boolean doubleExp;
    public final boolean powerLevel;
    public final boolean legacyUnlockAll;
    public final boolean removeAdsPermanent;
    public final boolean removeAdsSubscription;

    private BillingEntitlements(boolean removeAds, boolean doubleExp, boolean powerLevel,
            boolean legacyUnlockAll, boolean removeAdsPermanent, boolean removeAdsSubscription) {
        this.removeAds = removeAds;
        this.doubleExp = doubleExp;
        this.powerLevel = powerLevel;
        this.legacyUnlockAll = legacyUnlockAll;
        this.removeAdsPermanent = removeAdsPermanent;
        this.removeAdsSubscription = removeAdsSubscription;
    }

    /**
     * REMOVE_ADS answers with the permanent flag rather than removeAds, so a subscription alone
     * does not count as owning the in-app product; null or unknown ids give false.
     */
    public boolean has(String productId) {
        if (BillingProducts.REMOVE_ADS.equals(productId)) return removeAdsPermanent;
        if (BillingProducts.DOUBLE_EXP.equals(productId)) return doubleExp;
        if (BillingProducts.POWER_LEVEL.equals(productId)) return powerLevel;
        if (BillingProducts.LEGACY_REMOVE_ADS_SUBS.equals(productId)) {
            return removeAdsSubscription;
        }
        return BillingProducts.LEGACY_UNLOCK_ALL.equals(productId) && legacyUnlockAll;
    }

    public static BillingEntitlements resolve(Set<String> owned,
            boolean serverRemoveAds, boolean serverDoubleExp, boolean serverPowerLevel) {
        // The four-flag overload treats the server subscription flag as false.
        return resolve(owned, serverRemoveAds, serverDoubleExp, serverPowerLevel, false);
    }

    public static BillingEntitlements resolve(Set<String> owned,
            boolean serverRemoveAds, boolean serverDoubleExp, boolean serverPowerLevel,
            boolean serverRemoveAdsSubscription) {
        // owned must not be null; the legacy product grants every flag except the subscription
        // one. Example: owned {LEGACY_UNLOCK_ALL} with all server flags false gives
        // removeAdsPermanent, doubleExp, powerLevel and removeAds true, and removeAdsSubscription
        // false.
        boolean legacy = owned.contains(BillingProducts.LEGACY_UNLOCK_ALL);
        boolean removeAdsPermanent = legacy || serverRemoveAds
                || owned.contains(BillingProducts.REMOVE_ADS);
        boolean removeAdsSubscription = serverRemoveAdsSubscription
                || owned.contains(BillingProducts.LEGACY_REMOVE_ADS_SUBS);
        return new BillingEntitlements(
                removeAdsPermanent || removeAdsSubscription,
                legacy || serverDoubleExp || owned.contains(BillingProducts.DOUBLE_EXP),
                legacy || serverPowerLevel || owned.contains(BillingProducts.POWER_LEVEL),
                legacy, removeAdsPermanent, removeAdsSubscription);
    }
}
