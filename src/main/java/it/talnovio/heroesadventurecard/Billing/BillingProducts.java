package it.talnovio.heroesadventurecard.Billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Google Play product ids and their groupings. */
public final class BillingProducts {
    public static final String REMOVE_ADS = "it.talnovio.rogueadventure.removeads";
    public static final String DOUBLE_EXP = "it.talnovio.rogueadventure.doubleexp";
    public static final String POWER_LEVEL = "it.talnovio.rogueadventure.powerlevel";

    /** Legacy product that grants every entitlement. */
    public static final String LEGACY_UNLOCK_ALL =
            "it.talnovio.rogueadventure.unlockall";
    /** Legacy remove-ads subscription. */
    public static final String LEGACY_REMOVE_ADS_SUBS =
            "it.talnovio.rogueadventure.subremoveads";

    /** Products currently on sale, in a stable order. */
    public static final Set<String> SELLABLE = Collections.unmodifiableSet(new LinkedHashSet<>(
            Arrays.asList(REMOVE_ADS, DOUBLE_EXP, POWER_LEVEL)));

    /** In-app products checked when restoring ownership. */
    public static final Set<String> RESTORABLE_INAPP =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
                    REMOVE_ADS, DOUBLE_EXP, POWER_LEVEL, LEGACY_UNLOCK_ALL)));

    /**
     * The only subscription product; KNOWN is built from this set and RESTORABLE_INAPP.
     */
    public static final Set<String> RESTORABLE_SUBS =
            Collections.singleton(LEGACY_REMOVE_ADS_SUBS);

    /** Every product id this build knows. */
    public static final Set<String> KNOWN;

    static {
        // In-app ids come first, then the subscription, keeping insertion order.
        Set<String> known = new LinkedHashSet<>(RESTORABLE_INAPP);
        known.addAll(RESTORABLE_SUBS);
        KNOWN = Collections.unmodifiableSet(known);
    }

    private BillingProducts() {}

    /**
     * Maps a product id to the preference key holding its price. Comparisons call equals on the
     * constants, so a null id is accepted.
     */
    public static String pricePreference(String productId) {
        if (REMOVE_ADS.equals(productId)) return "priceRemoveAds";
        if (DOUBLE_EXP.equals(productId)) return "priceDoubleExp";
        if (POWER_LEVEL.equals(productId)) return "pricePowerLevel";
        if (LEGACY_REMOVE_ADS_SUBS.equals(productId)) return "priceRemoveAdsSub";
        // Legacy unlock-all and any other id.
        return "priceUnlockAll";
    }
}
