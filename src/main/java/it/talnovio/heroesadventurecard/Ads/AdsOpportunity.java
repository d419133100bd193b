/*
 * Builds string keys that identify an ad opportunity from the run progress stored in
 * SharedPreferences. Each key starts with a random run id, kept separately for normal and
 * tournament runs, followed by the placement and the current world, floor and node. beginRun only
 * stages a new id on the caller's editor, so it takes effect once the caller commits or applies
 * that editor.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.SharedPreferences;

import java.util.UUID;

/** Derives ad opportunity keys from the persisted run progress. */
public final class AdsOpportunity {
    private static final String RUN_ID = "ads_run_id";
    private static final String TOURNAMENT_RUN_ID = "ads_tournament_run_id";

    private AdsOpportunity() {}

    /** Stores a fresh run id for a normal or tournament run. */
    public static void beginRun(SharedPreferences.Editor editor, boolean tournament) {
        editor.putString(tournament ? TOURNAMENT_RUN_ID : RUN_ID,
            UUID.randomUUID().toString());
    }

    /**
     * Example: a normal run with id abc, placement p, world w, floor 3, node 2 and totalTowerFound
     * 5 gives run:abc:p:w:3:2:5.
     */
    public static String key(SharedPreferences p, boolean tournament, String placementId) {
        String prefix = tournament ? "dungeon_" : "player_";
        String floor = p.getString(prefix + "world", "") + ":"
            + p.getString(prefix + "floor", "1") + ":"
            + p.getInt(prefix + "node", 0);
        return runKey(p, tournament, placementId) + ":" + floor + ":"
            + (tournament ? 0 : p.getInt("totalTowerFound", 1));
    }

    /**
     * The id is created on demand if missing, and the class lock stops two threads from each
     * storing a different one.
     */
    public synchronized static String runKey(
        SharedPreferences p, boolean tournament, String placementId) {
        String scopedKey = tournament ? TOURNAMENT_RUN_ID : RUN_ID;
        String runId = p.getString(scopedKey, "");
        if (runId == null || runId.isEmpty()) {
            runId = UUID.randomUUID().toString();
            p.edit().putString(scopedKey, runId).commit();
        }
        return (tournament ? "tournament:" : "run:")
            + runId + ":" + placementId;
    }

}
