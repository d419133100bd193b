/*
 * Holds a request's start, timeout and deadline, and clamps the saved wait to 1–30 seconds before
 * converting it to milliseconds.
 */
package it.talnovio.heroesadventurecard.Ads;

/** Converts the player's loading delay into provider deadlines. */
final class AdRequestTiming {
    static final int DEFAULT_WAIT_SECONDS = 5;

    final long startedAt;
    final long deadline;
    final long timeoutMillis;

    public AdRequestTiming(long startedAt, long timeoutMillis) {
        this.startedAt = startedAt;
        this.timeoutMillis = timeoutMillis;
        deadline = startedAt + timeoutMillis;
    }

    public static long timeoutMillis(int seconds) {
        // E.g. 0 gives 1,000 ms and 45 gives 30,000 ms.
        return 1_000L * Math.max(1, Math.min(30, seconds));
    }

    public long remainingMillis(long now) {
        return Math.max(0L, deadline - now);
    }
}
