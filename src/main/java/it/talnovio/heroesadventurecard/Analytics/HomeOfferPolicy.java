/*
 * Holds how often, in finished matches, the home offer is due, together with where that setting
 * came from and when it was fetched.
 */
package it.talnovio.heroesadventurecard.Analytics;

public final class HomeOfferPolicy {
    public static final String VERSION = "home_frequency_v1";

    public final int frequency;
    public final String source;
    public final long fetchTimeMs;

    public HomeOfferPolicy(long frequency, String source, long fetchTimeMs) {
        this.source = source;
        // The static and invalid sources always use 20. Other values are clamped to 1..10000, so 0
        // becomes 1 and 50000 becomes 10000; a negative fetch time becomes 0.
        this.frequency = "static".equals(source) || "invalid".equals(source) ? 20 :
                (int) Math.max(1L, Math.min(10000L, frequency));
        this.fetchTimeMs = Math.max(0L, fetchTimeMs);
    }

    public static HomeOfferPolicy fromValue(String value, String source, long fetchTimeMs) {
        if ("static".equals(source)) return new HomeOfferPolicy(20L, source, fetchTimeMs);
        // A null or non-numeric value throws inside the try and falls back to 20 with source
        // invalid; " 5 " parses to 5 after trimming.
        try { return new HomeOfferPolicy(Long.parseLong(value.trim()), source, fetchTimeMs); }
        catch (RuntimeException ignored) { return new HomeOfferPolicy(20L, "invalid", fetchTimeMs); }
    }

    public boolean isDue(int finishedMatches) {
        // Due on every positive multiple of frequency: with frequency 20, matches 20 and 40 are
        // due, while 0 and 19 are not.
        return finishedMatches > 0 && finishedMatches % frequency == 0;
    }
}
