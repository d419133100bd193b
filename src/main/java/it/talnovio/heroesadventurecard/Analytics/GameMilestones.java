/*
 * Sends one-time gameplay milestone events through MonetizationAnalytics, deduplicated in the
 * monetization_milestones preferences. Each event is keyed by its name plus the game mode, and the
 * stored value is an identity. First boss and first combat use the fixed identity installation, so
 * they fire once per mode per installation; run start and run end use the run key, so they fire
 * once per run. Mode, run key and class come from the save_adventure preferences.
 */
package it.talnovio.heroesadventurecard.Analytics;

import android.content.Context;
import android.content.SharedPreferences;

import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;

/** One-time gameplay milestone events. */
public final class GameMilestones {
    private GameMilestones() {}

    public static void firstBoss(Context context, boolean tournament, String className) {
        SharedPreferences prefs = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        once(context, "first_boss_defeated",
                AdsOpportunity.runKey(prefs, tournament, "run"),
                mode(context, tournament), className, "first_observed", "installation");
    }

    public static void firstCombat(Context context, boolean tournament, String className) {
        SharedPreferences prefs = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        once(context, "first_combat_start",
                AdsOpportunity.runKey(prefs, tournament, "run"),
                mode(context, tournament), className, "first_observed", "installation");
        // This progression event goes out on every call, even when the milestone was already
        // recorded. Finished matches are sent as -1 when the counter was never saved, which keeps
        // "absent" apart from zero; global level defaults to 1.
        MonetizationAnalytics.progression(context, mode(context, tournament),
                prefs.contains("discord_prompt_finished_matches") ?
                        prefs.getInt("discord_prompt_finished_matches", 0) : -1,
                className, prefs.getInt("global_level", 1));
    }

    /**
     * Precedence is tournament, then the tower, void and hell flags, so a save with both
     * tower_mode and hell_mode set to 1 reports tower. With no flag set, the mode is classic.
     */
    public static String mode(Context context, boolean tournament) {
        if (tournament) return "tournament";
        SharedPreferences prefs = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        if (prefs.getInt("tower_mode", 0) == 1) return "tower";
        if (prefs.getInt("void_mode", 0) == 1) return "void";
        if (prefs.getInt("hell_mode", 0) == 1) return "hell";
        return "classic";
    }

    /**
     * Class-level synchronization makes the read, write and emit one step for concurrent callers.
     * commit writes synchronously, and the event is sent only after the identity is stored, so a
     * failed write sends nothing. For example, if run_start_tower holds run key k, a second
     * runStarted for k returns early, while a new key k2 overwrites k and emits again.
     */
    private static synchronized void once(Context context, String name, String runKey, String mode,
                                          String className, String outcome, String identity) {
        SharedPreferences prefs = context.getSharedPreferences("monetization_milestones",
                Context.MODE_PRIVATE);
        String key = name + "_" + mode;
        if (identity.equals(prefs.getString(key, ""))) return;
        if (!prefs.edit().putString(key, identity).commit()) return;
        MonetizationAnalytics.gameplay(context, name, runKey, mode, className, outcome);
    }

    public static void runEnded(Context context, boolean tournament, String className,
                                boolean victory) {
        SharedPreferences prefs = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        String runKey = AdsOpportunity.runKey(prefs, tournament, "run");
        // The run key doubles as the identity, so each run ends at most once per mode; the outcome
        // records victory or defeat.
        once(context, "run_end", runKey, mode(context, tournament), className,
                victory ? "victory" : "defeat", runKey);
    }

    public static void runStarted(Context context, boolean tournament) {
        SharedPreferences prefs = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        String mode = mode(context, tournament);
        String runKey = AdsOpportunity.runKey(prefs, tournament, "run");
        // Tournaments read dungeon_class and other modes read player_class, falling back to
        // unknown.
        String className = prefs.getString(tournament ? "dungeon_class" : "player_class", "unknown");
        once(context, "run_start", runKey, mode, className, "new_run", runKey);
        MonetizationAnalytics.progression(context, mode,
                prefs.contains("discord_prompt_finished_matches") ?
                        prefs.getInt("discord_prompt_finished_matches", 0) : -1,
                className, prefs.getInt("global_level", 1));
    }
}
