package it.talnovio.heroesadventurecard.Billing;

public final class BillingRetryPolicy {
    private BillingRetryPolicy() {}

    /** Ten seconds, doubling to a six-hour ceiling; deterministic and attempt-indexed. */
    public static long delayMillis(int attempt) {
        // Attempts of 1 or less give 10 s, attempt 2 gives 20 s, and attempt 12 gives 20,480 s.
        // From attempt 13 the 40,960 s value is capped at 21,600 s.
        return Math.min(6 * 60 * 60_000L, 10_000L << Math.min(12, Math.max(0, attempt - 1)));
    }
}
