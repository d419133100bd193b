/*
 * Stores owned product ids as a string set in SharedPreferences and mirrors the resolved
 * entitlements back into boolean flags. The constructor turns the older boolean flags into the set
 * once, then runs a separate one-time step for the legacy subscription, and ends by applying
 * entitlements. replaceOwned and grant each commit the set and then call applyEntitlements, so the
 * flags follow the set and the server flags.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** Owned-product store and its projection to game flags. */
final class BillingPreferences {
    /**
     * Its presence marks that the first migration has run.
     */
    static final String OWNED = "billing_owned_products_v1";
    final SharedPreferences prefs;

    public BillingPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
        // After the first run these same flags are written by applyEntitlements, so from then on
        // they are outputs, not inputs; note that purchasedUnlockAll maps to POWER_LEVEL.
        if (!prefs.contains(OWNED)) {
            Set<String> owned = new HashSet<>();
            if (prefs.getBoolean("purchasedUnlockAllOld", false)) {
                owned.add(BillingProducts.LEGACY_UNLOCK_ALL);
            }
            if (prefs.getBoolean("purchasedRemoveAdsInapp", false)) {
                owned.add(BillingProducts.REMOVE_ADS);
            }
            if (prefs.getBoolean("purchasedDoubleExp", false)) {
                owned.add(BillingProducts.DOUBLE_EXP);
            }
            if (prefs.getBoolean("purchasedUnlockAll", false)) {
                owned.add(BillingProducts.POWER_LEVEL);
            }
            // commit is synchronous, so the key exists before owned() reads it below.
            prefs.edit().putStringSet(OWNED, owned).commit();
        }
        // One-time migration: a locally flagged remove-ads subscription joins the owned set
        // unless the server already grants it.
        if (!prefs.getBoolean("billing_subscriptions_migrated_v1", false)) {
            Set<String> owned = owned();
            if (prefs.getBoolean("purchasedRemoveAdsSub", false)
                    && !prefs.getBoolean("purchasedRemoveAdsSubServer", false)) {
                owned.add(BillingProducts.LEGACY_REMOVE_ADS_SUBS);
            }
            prefs.edit().putStringSet(OWNED, owned)
                    .putBoolean("billing_subscriptions_migrated_v1", true).commit();
        }
        // Rewrites the game flags from the set, so they agree even when no migration ran.
        applyEntitlements();
    }

    public BillingPreferences(Context context) {
        this(context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE));
    }

    public Set<String> owned() {
        // Returns a fresh copy, because the set from getStringSet must not be modified; when the
        // key is absent the result is empty.
        return new HashSet<>(prefs.getStringSet(OWNED, new HashSet<>()));
    }

    /** Replaces the whole owned set with the given products. */
    public void replaceOwned(Set<String> owned) {
        prefs.edit().putStringSet(OWNED, new HashSet<>(owned)).commit();
        applyEntitlements();
    }

    public boolean grant(Set<String> products) {
        Set<String> owned = owned();
        // changed is false when everything was already owned (owned {REMOVE_ADS}, grant
        // {REMOVE_ADS} gives false), yet the set and the flags are still rewritten.
        boolean changed = owned.addAll(products);
        prefs.edit().putStringSet(OWNED, owned).commit();
        applyEntitlements();
        return changed;
    }

    public BillingEntitlements entitlements() {
        // The server flag named for unlock-all is passed as the power-level flag, matching the
        // migration of purchasedUnlockAll to POWER_LEVEL.
        return BillingEntitlements.resolve(owned(),
                prefs.getBoolean("purchasedRemoveAdsServer", false),
                prefs.getBoolean("purchasedDoubleExpServer", false),
                prefs.getBoolean("purchasedUnlockAllServer", false),
                prefs.getBoolean("purchasedRemoveAdsSubServer", false));
    }

    public void applyEntitlements() {
        BillingEntitlements e = entitlements();
        // All six flags go in one commit, so readers see them change together.
        prefs.edit()
                .putBoolean("purchasedRemoveAds", e.removeAds)
                .putBoolean("purchasedRemoveAdsInapp", e.removeAdsPermanent)
                .putBoolean("purchasedRemoveAdsSub", e.removeAdsSubscription)
                .putBoolean("purchasedDoubleExp", e.doubleExp)
                .putBoolean("purchasedUnlockAll", e.powerLevel)
                .putBoolean("purchasedUnlockAllOld", e.legacyUnlockAll)
                .commit();
    }
}
