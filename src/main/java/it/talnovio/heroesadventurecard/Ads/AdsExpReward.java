/*
 * Stages an EXP gain per transaction id in preferences as a delta plus the name of the marker key
 * to record it under. Applying adds the delta to global_score and global_level and stores the id
 * under that marker. A later apply for the same id then returns true without adding again, as long
 * as the marker still holds that id. recover() finishes staged gains whose reward the ledger
 * already counts as earned. The methods that act on preferences are synchronized on the class.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.function.Predicate;

/** Applies prepared EXP rewards and advances each source exactly once. */
public final class AdsExpReward {
    public static final String GAME_MARKER = "ads_game_exp_reward";
    public static final String TOWER_MARKER = "ads_tower_exp_reward";
    private static final String DELTA_PREFIX = "ads_exp_delta:";
    private static final String MARKER_PREFIX = "ads_exp_marker:";

    private AdsExpReward() {}

    /**
     * Returns true when either marker already holds this id, and false when nothing valid is
     * staged. One commit writes score, level, marker and cleanup together. At most two levels are
     * gained per apply. For example, level 4, score 1500 and delta 2600 give 4100; minus 2000 is
     * 2100 at level 5, and 2100 is below 3000, so it stops.
     */
    public static synchronized boolean apply(SharedPreferences prefs, String txId) {
        if (txId.equals(prefs.getString(GAME_MARKER, ""))
                || txId.equals(prefs.getString(TOWER_MARKER, ""))) return true;
        String marker = prefs.getString(MARKER_PREFIX + txId, "");
        if ((!GAME_MARKER.equals(marker) && !TOWER_MARKER.equals(marker))
                || !prefs.contains(DELTA_PREFIX + txId)) return false;
        int delta = prefs.getInt(DELTA_PREFIX + txId, 0);
        int score = prefs.getInt("global_score", 0) + delta;
        int level = prefs.getInt("global_level", 1);
        for (int i = 0; i < 2; i++) {
            int required = threshold(level);
            if (score >= required) { score -= required; level++; }
        }
        return prefs.edit().putInt("global_score", score).putInt("global_level", level)
                .putString(marker, txId).remove(DELTA_PREFIX + txId)
                .remove(MARKER_PREFIX + txId).commit();
    }

    public static synchronized void prepare(SharedPreferences prefs, String txId, int delta,
                                             String marker) {
        if (!GAME_MARKER.equals(marker) && !TOWER_MARKER.equals(marker))
            throw new IllegalArgumentException("Unknown EXP consumption marker");
        // A transaction already consumed or already staged is left as is, so the first staged
        // delta wins.
        if (txId.equals(prefs.getString(marker, ""))
                || prefs.contains(DELTA_PREFIX + txId)) return;
        prefs.edit().putInt(DELTA_PREFIX + txId, delta)
                .putString(MARKER_PREFIX + txId, marker).commit();
    }

    /**
     * Runs at coordinator startup over every staged delta, applying only those the predicate
     * reports as earned; the rest stay staged.
     */
    public static synchronized void recover(SharedPreferences prefs,
                                             Predicate<String> isEarned) {
        for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
            if (item.getKey().startsWith(DELTA_PREFIX)) {
                String txId = item.getKey().substring(DELTA_PREFIX.length());
                if (isEarned.test(txId)) apply(prefs, txId);
            }
        }
    }

    /**
     * EXP needed to leave a level: 2000 below level 5, 3000 below 10, 4000 below 20, then 5000.
     */
    private static int threshold(int level) {
        if (level < 5) return 2000;
        if (level < 10) return 3000;
        if (level < 20) return 4000;
        return 5000;
    }

    public static void recover(Context ctx,
                                Predicate<String> isEarned) {
        recover(AdsConfig.preferences(ctx), isEarned);
    }

    public static void prepare(Context ctx, String txId, int delta, String marker) {
        prepare(AdsConfig.preferences(ctx), txId, delta, marker);
    }

    public static boolean apply(Context ctx, String txId) {
        return apply(AdsConfig.preferences(ctx), txId);
    }
}
