/*
 * Decides which ad revenue callbacks produce a standard impression event, and which revenue values
 * are usable. emitStandardImpression is false only for a bidding ad from a Google network; names
 * match after trimming and lowercasing, and null never matches. validRevenue accepts zero and any
 * finite positive value.
 */
package it.talnovio.heroesadventurecard.Analytics;

import java.util.Locale;

public final class AdRevenuePolicy {
    private AdRevenuePolicy() {}

    public static boolean emitStandardImpression(String networkName, boolean bidding) {
        return !bidding || !isGoogleNetwork(networkName);
    }

    public static boolean isGoogleNetwork(String networkName) {
        String normalized = networkName == null ? "" :
                networkName.trim().toLowerCase(Locale.ROOT);
        return normalized.equals("admob") || normalized.equals("google admob") ||
                normalized.equals("google bidding") || normalized.equals("google ad manager") ||
                normalized.equals("google admanager") ||
                normalized.equals("google ad manager bidding") || normalized.equals("google");
    }

    public static boolean validRevenue(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value) && value >= 0.0;
    }
}
