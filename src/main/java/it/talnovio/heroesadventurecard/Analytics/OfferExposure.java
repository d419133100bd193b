/*
 * Decides whether a single offer has earned one impression, either through direct interaction or
 * by staying visible without interruption for VIEWABLE_EXPOSURE_MS. observe is polled with the
 * time and visibility, and once impressed neither method returns true again.
 */
package it.talnovio.heroesadventurecard.Analytics;

public final class OfferExposure {
    static final long VIEWABLE_EXPOSURE_MS = 1_000;

    private long visibleSince = -1;
    private boolean impressed;

    public boolean hasImpression() {
        return impressed;
    }

    /** Records an impression on direct interaction; returns true only the first time. */
    public boolean interact() {
        if (impressed) {
            return false;
        }
        impressed = true;
        return true;
    }

    /**
     * Hiding resets the timer. For example, visible at 0 and 999 returns false, and at 1000
     * returns true.
     */
    public boolean observe(long nowMs, boolean visible) {
        if (!visible) {
            visibleSince = -1;
            return false;
        }
        if (visibleSince < 0) {
            visibleSince = nowMs;
        }
        if (impressed || nowMs - visibleSince < VIEWABLE_EXPOSURE_MS) {
            return false;
        }
        impressed = true;
        return true;
    }
}
