/*
 * Tracks load failures and decides when the next load may start: failed pushes the retry time out,
 * loaded resets it, and an invalid unit blocks mayLoad, even when forced, until loaded is called.
 */
package it.talnovio.heroesadventurecard.Ads;

/** Preload availability and exponential retry policy. */
final class AdLoadTiming {
    private int failures;
    private long retryAt;
    private boolean invalidUnit;

    public AdLoadTiming() {
    }

    public static String logicalPlacement(AdPlacement placement, String opportunityToken) {
        if (placement != AdPlacement.EXP)
            return placement.placement;
        return opportunityToken.contains(":tower_exp")
                ? "tower_double_exp"
                : "game_double_exp";
    }

    public static boolean retryFitsDeadline(long now, long deadline, long delay) {
        return deadline > now && delay < deadline - now;
    }

    public boolean mayLoad(long now, boolean force) {
        return !invalidUnit && (force || now >= retryAt);
    }

    public long failed(long now, boolean invalidUnit) {
        this.invalidUnit = invalidUnit;
        // The delay doubles with each failure and caps at 64 s: first failure 2,000 ms, second
        // 4,000 ms, sixth and later 64,000 ms.
        long delay = 1_000L << Math.min(6, ++failures);
        retryAt = now + delay;
        return delay;
    }

    public long retryDelay(long now) {
        return invalidUnit ? 0L : Math.max(0L, retryAt - now);
    }

    public boolean invalidUnit() {
        return invalidUnit;
    }

    public void loaded() {
        failures = 0;
        retryAt = 0L;
        invalidUnit = false;
    }
}
