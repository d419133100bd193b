package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.R;
import unnamed.AchievementService;

/**
 * Holds one run's state and, when the game ends, saves score, level and per-class progress to
 * shared preferences.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {


    /**
     * setGameOver reads player.player_class on every call, so it must be non-null by then; equals
     * on a null class throws NullPointerException.
     */
    private Player player = new Player();

    /**
     * Difficulty of the current run. setGameOver compares it with the per-class counters below and
     * unlocks the elite achievements at 10 or more.
     */
    private int difficulty_mode;

    /**
     * Starts at 0. In tower mode setGameOver writes this value as the class record and feeds it to
     * the tower achievements.
     */
    private int totalFloorClimbed = 0;
    /**
     * Score carried toward the next level. setGameOver subtracts each threshold it meets, so this
     * holds only the remainder.
     */
    private int global_score;
    private int global_level;


    /**
     * Picks the _tower_easy key instead of _tower when recording floors climbed.
     */
    private boolean tower_easy;



    /**
     * Per-class counters. setGameOver compares them with difficulty_mode after a win and with
     * totalFloorClimbed in tower mode. New values go out through editor only; setGameOver never
     * changes these fields.
     */
    private int warrior_complete;
    private int assassin_complete;
    private int paladin_complete;
    private int wizard_complete;
    private int necromancer_complete;
    private int shaman_complete;
    private int ranger_complete;
    private int druid_complete;
    private int engineer_complete;
    private int barbarian_complete;
    private int miner_complete;
    private int monk_complete;
    private int cultist_complete;
    private int warden_complete;
    private int runemaster_complete;
    private int pirate_complete;


    /**
     * Changes staged here reach storage only at the commit at the end of setGameOver.
     */
    private SharedPreferences.Editor editor;

    /**
     * Reads from here return stored values, not values staged on editor and not yet committed.
     */
    private SharedPreferences sharedpreferences;

    /**
     * Ends a match. Adds add_score, levels up at most twice, and stages the finished-match state.
     * On a win it also advances the class counter for the active mode. In tower mode it stages the
     * floor record and tower achievements. Everything is persisted in one commit at the end. A
     * negative add_score lowers global_score but never lowers global_level.
     */
    public void setGameOver(int add_score, boolean win){
        // The chain below always assigns a value, so this 0 is never used as a threshold.
        int required_score = 0;
        global_score += add_score;
        // score needed for the next level grows with the current level
        if (global_level < 5){
            required_score = 2000;
        }else if (global_level < 10){
            required_score = 3000;
        }else if (global_level < 20){
            required_score = 4000;
        }else if (global_level >= 20){
            required_score = 5000;
        }

        // Uses the threshold for the level before this call. E.g. level 4, score 1500, add 2500:
        // 4000 >= 2000, so the score becomes 2000 and the level 5.
        if (global_score >= required_score){
            global_score -= required_score;
            global_level += 1;
        }

        // Recomputed because the first level-up may have crossed 5, 10 or 20. At level 5 the need
        // rises from 2000 to 3000, so the example above stops here with 2000 kept.
        if (global_level < 5){
            required_score = 2000;
        }else if (global_level < 10){
            required_score = 3000;
        }else if (global_level < 20){
            required_score = 4000;
        }else {
            required_score = 5000;
        }

        // This is the last level-up check, so at most two levels are gained per call. E.g. level
        // 4, score 0, add 9000: 9000 - 2000 = 7000 at level 5, then 7000 - 3000 = 4000 at level 6.
        // The 4000 stays in global_score even though level 6 needs only 3000.
        if (global_score >= required_score){
            global_score -= required_score;
            global_level += 1;
        }

        // Staged for every outcome, win or loss, before any mode-specific writes.
        editor.putInt("player_saved_room", 0);
        editor.putBoolean("match_finished", true);
        editor.putInt("global_score", global_score);
        editor.putInt("global_level", global_level);

        // Only class progress depends on the result. The tower block further down is outside this
        // branch.
        if (win) {

            // Normal progress applies only when all three mode flags are 0. Any nonzero flag, even
            // a value other than 1, skips this block.
            if (sharedpreferences.getInt("hell_mode",0) == 0 && sharedpreferences.getInt("void_mode",0) == 0 && sharedpreferences.getInt("tower_mode",0) == 0) {

                // Exactly one branch matches a known class. An unlisted class name matches none
                // and stages no progress.
                if (player.player_class.equals("warrior")) {
                    // Fires on every win at difficulty 10 or more, whether or not the counter
                    // below advances.
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_warrior));
                    }
                    // Winning exactly the next uncleared difficulty raises the counter by one.
                    // E.g. counter 3, won on 3, stores 4.
                    if (difficulty_mode == warrior_complete) {
                        editor.putInt("warrior_complete", warrior_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        // Equality is handled above, so this only fires above the counter. It
                        // jumps the record past the won difficulty. E.g. counter 3, won on 7,
                        // stores 8; won on 2, nothing changes, so the record never goes down.
                        if (difficulty_mode >= warrior_complete) {
                            editor.putInt("warrior_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("assassin")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_assassin));
                    }
                    if (difficulty_mode == assassin_complete) {
                        editor.putInt("assassin_complete", assassin_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= assassin_complete) {
                            editor.putInt("assassin_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("paladin")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_paladin));
                    }
                    if (difficulty_mode == paladin_complete) {
                        editor.putInt("paladin_complete", paladin_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= paladin_complete) {
                            editor.putInt("paladin_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("wizard")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_wizard));
                    }
                    if (difficulty_mode == wizard_complete) {
                        editor.putInt("wizard_complete", wizard_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= wizard_complete) {
                            editor.putInt("wizard_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("necromancer")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_necromancer));
                    }
                    if (difficulty_mode == necromancer_complete) {
                        editor.putInt("necromancer_complete", necromancer_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= necromancer_complete) {
                            editor.putInt("necromancer_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("shaman")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_shaman));
                    }
                    if (difficulty_mode == shaman_complete) {
                        editor.putInt("shaman_complete", shaman_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= shaman_complete) {
                            editor.putInt("shaman_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("ranger")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_ranger));
                    }
                    if (difficulty_mode == ranger_complete) {
                        editor.putInt("ranger_complete", ranger_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= ranger_complete) {
                            editor.putInt("ranger_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("druid")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_druid));
                    }
                    if (difficulty_mode == druid_complete) {
                        editor.putInt("druid_complete", druid_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= druid_complete) {
                            editor.putInt("druid_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("engineer")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_engineer));
                    }
                    if (difficulty_mode == engineer_complete) {
                        editor.putInt("engineer_complete", engineer_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= engineer_complete) {
                            editor.putInt("engineer_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("barbarian")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_barbarian));
                    }
                    if (difficulty_mode == barbarian_complete) {
                        editor.putInt("barbarian_complete", barbarian_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= barbarian_complete) {
                            editor.putInt("barbarian_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("pirate")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_pirate));
                    }
                    if (difficulty_mode == pirate_complete) {
                        editor.putInt("pirate_complete", pirate_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= pirate_complete) {
                            editor.putInt("pirate_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("runemaster")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_runemaster));
                    }
                    if (difficulty_mode == runemaster_complete) {
                        editor.putInt("runemaster_complete", runemaster_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= runemaster_complete) {
                            editor.putInt("runemaster_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("warden")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_warden));
                    }
                    if (difficulty_mode == warden_complete) {
                        editor.putInt("warden_complete", warden_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= warden_complete) {
                            editor.putInt("warden_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("cultist")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_cultist));
                    }
                    if (difficulty_mode == cultist_complete) {
                        editor.putInt("cultist_complete", cultist_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= cultist_complete) {
                            editor.putInt("cultist_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("monk")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_monk));
                    }
                    if (difficulty_mode == monk_complete) {
                        editor.putInt("monk_complete", monk_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= monk_complete) {
                            editor.putInt("monk_complete", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("miner")) {
                    if (difficulty_mode >= 10) {
                        AchievementService.getInstance().unlock(getString(R.string.achievement_elite_miner));
                    }
                    if (difficulty_mode == miner_complete) {
                        editor.putInt("miner_complete", miner_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= miner_complete) {
                            editor.putInt("miner_complete", difficulty_mode + 1);
                        }
                    }
                }
            }

            // Hell progress uses the same rules as normal mode but writes the _hell keys and
            // unlocks no elite achievement. This check is independent of the void one below, so if
            // both flags are 1 both keys are staged.
            if(sharedpreferences.getInt("hell_mode",0) == 1){
                if (player.player_class.equals("warrior")) {
                    // Compared with the same warrior_complete field as the normal branch. Only the
                    // stored key differs.
                    if (difficulty_mode == warrior_complete) {
                        editor.putInt("warrior_complete_hell", warrior_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= warrior_complete) {
                            editor.putInt("warrior_complete_hell", difficulty_mode+1);
                        }
                    }

                } else if (player.player_class.equals("assassin")) {
                    if (difficulty_mode == assassin_complete) {
                        editor.putInt("assassin_complete_hell", assassin_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= assassin_complete) {
                            editor.putInt("assassin_complete_hell", difficulty_mode+1);
                        }
                    }

                } else if (player.player_class.equals("paladin")) {
                    if (difficulty_mode == paladin_complete) {
                        editor.putInt("paladin_complete_hell", paladin_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {

                        if (difficulty_mode >= paladin_complete) {
                            editor.putInt("paladin_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("wizard")) {
                    if (difficulty_mode == wizard_complete) {
                        editor.putInt("wizard_complete_hell", wizard_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= wizard_complete) {
                            editor.putInt("wizard_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("necromancer")) {
                    if (difficulty_mode == necromancer_complete) {
                        editor.putInt("necromancer_complete_hell", necromancer_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= necromancer_complete) {
                            editor.putInt("necromancer_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("shaman")) {
                    if (difficulty_mode == shaman_complete) {
                        editor.putInt("shaman_complete_hell", shaman_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false)){
                        if (difficulty_mode >= shaman_complete) {
                            editor.putInt("shaman_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("ranger")) {
                    if (difficulty_mode == ranger_complete) {
                        editor.putInt("ranger_complete_hell", ranger_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false)) {
                        if (difficulty_mode >= ranger_complete) {
                            editor.putInt("ranger_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("druid")) {
                    if (difficulty_mode == druid_complete) {
                        editor.putInt("druid_complete_hell", druid_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false)) {
                        if (difficulty_mode >= druid_complete) {
                            editor.putInt("druid_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("engineer")) {
                    if (difficulty_mode == engineer_complete) {
                        editor.putInt("engineer_complete_hell", engineer_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= engineer_complete) {
                            editor.putInt("engineer_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("barbarian")) {
                    if (difficulty_mode == barbarian_complete) {
                        editor.putInt("barbarian_complete_hell", barbarian_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= barbarian_complete) {
                            editor.putInt("barbarian_complete_hell", difficulty_mode + 1);
                        }
                    }
                } else if (player.player_class.equals("pirate")) {
                    if (difficulty_mode == pirate_complete) {
                        editor.putInt("pirate_complete_hell", pirate_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) ){
                        if (difficulty_mode >= pirate_complete) {
                            editor.putInt("pirate_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("runemaster")) {
                    if (difficulty_mode == runemaster_complete) {
                        editor.putInt("runemaster_complete_hell", runemaster_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= runemaster_complete) {
                            editor.putInt("runemaster_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("warden")) {
                    if (difficulty_mode == warden_complete) {
                        editor.putInt("warden_complete_hell", warden_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= warden_complete) {
                            editor.putInt("warden_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("cultist")) {
                    if (difficulty_mode == cultist_complete) {
                        editor.putInt("cultist_complete_hell", cultist_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= cultist_complete) {
                            editor.putInt("cultist_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("monk")) {
                    if (difficulty_mode == monk_complete) {
                        editor.putInt("monk_complete_hell", monk_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= monk_complete) {
                            editor.putInt("monk_complete_hell", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("miner")) {
                    if (difficulty_mode == miner_complete) {
                        editor.putInt("miner_complete_hell", miner_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= miner_complete) {
                            editor.putInt("miner_complete_hell", difficulty_mode + 1);
                        }
                    }
                }
            }

            // Void progress uses the same rules again, with _void keys. It runs only when
            // void_mode is exactly 1.
            if (sharedpreferences.getInt("void_mode",0) == 1){

                if (player.player_class.equals("warrior")) {
                    // Same pattern as normal mode: an exact match adds one, and a purchased unlock
                    // above the counter stores difficulty_mode + 1.
                    if (difficulty_mode == warrior_complete) {
                        editor.putInt("warrior_complete_void", warrior_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= warrior_complete) {
                        editor.putInt("warrior_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("assassin")) {
                    if (difficulty_mode == assassin_complete) {
                        editor.putInt("assassin_complete_void", assassin_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= assassin_complete) {
                        editor.putInt("assassin_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("paladin")) {
                    if (difficulty_mode == paladin_complete) {
                        editor.putInt("paladin_complete_void", paladin_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= paladin_complete) {
                        editor.putInt("paladin_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("wizard")) {
                    if (difficulty_mode == wizard_complete) {
                        editor.putInt("wizard_complete_void", wizard_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= wizard_complete) {
                            editor.putInt("wizard_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("necromancer")) {
                    if (difficulty_mode == necromancer_complete) {
                        editor.putInt("necromancer_complete_void", necromancer_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= necromancer_complete) {
                            editor.putInt("necromancer_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("shaman")) {
                    if (difficulty_mode == shaman_complete) {
                        editor.putInt("shaman_complete_void", shaman_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= shaman_complete) {
                        editor.putInt("shaman_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("ranger")) {
                    if (difficulty_mode == ranger_complete) {
                        editor.putInt("ranger_complete_void", ranger_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false)) {
                        if (difficulty_mode >= ranger_complete) {
                        editor.putInt("ranger_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("druid")) {
                    if (difficulty_mode == druid_complete) {
                        editor.putInt("druid_complete_void", druid_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false)) {
                        if (difficulty_mode >= druid_complete) {
                        editor.putInt("druid_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("engineer")) {
                    if (difficulty_mode == engineer_complete) {
                        editor.putInt("engineer_complete_void", engineer_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= engineer_complete) {
                        editor.putInt("engineer_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("barbarian")) {
                    if (difficulty_mode == barbarian_complete) {
                        editor.putInt("barbarian_complete_void", barbarian_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= barbarian_complete) {
                        editor.putInt("barbarian_complete_void", difficulty_mode + 1);
                        }
                    }
                } else if (player.player_class.equals("pirate")) {
                    if (difficulty_mode == pirate_complete) {
                        editor.putInt("pirate_complete_void", pirate_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= pirate_complete) {
                        editor.putInt("pirate_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("runemaster")) {
                    if (difficulty_mode == runemaster_complete) {
                        editor.putInt("runemaster_complete_void", runemaster_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= runemaster_complete) {
                        editor.putInt("runemaster_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("warden")) {
                    if (difficulty_mode == warden_complete) {
                        editor.putInt("warden_complete_void", warden_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= warden_complete) {
                        editor.putInt("warden_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("cultist")) {
                    if (difficulty_mode == cultist_complete) {
                        editor.putInt("cultist_complete_void", cultist_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode >= cultist_complete) {
                        editor.putInt("cultist_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("monk")) {
                    if (difficulty_mode == monk_complete) {
                        editor.putInt("monk_complete_void", monk_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true) {
                        if (difficulty_mode >= monk_complete) {
                        editor.putInt("monk_complete_void", difficulty_mode + 1);
                        }
                    }

                } else if (player.player_class.equals("miner")) {
                    if (difficulty_mode == miner_complete) {
                        editor.putInt("miner_complete_void", miner_complete + 1);
                    } else if (sharedpreferences.getBoolean("purchasedUnlockAll", false) == true){
                        if (difficulty_mode  >= miner_complete) {
                        editor.putInt("miner_complete_void", difficulty_mode + 1);
                        }
                    }
                }
            }

        }

        // tower records are saved whether or not the run was won
        if(sharedpreferences.getInt("tower_mode",0) == 1) {

            // One record per class, split between the easy and normal tower keys. An unlisted
            // class stages no record but still reaches the achievement checks below.
            if (player.player_class.equals("warrior")) {
                // A record is staged only when floors climbed strictly exceed the class field.
                // With 0 floors nothing is written unless the field is negative.
                if (totalFloorClimbed > warrior_complete){
                    // The same comparison decides both keys. tower_easy only selects which key
                    // receives the value.
                    if(tower_easy){
                        editor.putInt("warrior_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("warrior_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("assassin")) {
                if (totalFloorClimbed > assassin_complete){
                    if(tower_easy){
                        editor.putInt("assassin_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("assassin_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("paladin")) {
                if (totalFloorClimbed > paladin_complete){
                    if(tower_easy){
                        editor.putInt("paladin_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("paladin_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("wizard")) {
                if (totalFloorClimbed > wizard_complete){
                    if(tower_easy){
                        editor.putInt("wizard_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("wizard_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("necromancer")) {
                if (totalFloorClimbed > necromancer_complete){
                    if(tower_easy){
                        editor.putInt("necromancer_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("necromancer_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("shaman")) {
                if (totalFloorClimbed > shaman_complete){
                    if(tower_easy){
                        editor.putInt("shaman_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("shaman_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("ranger")) {
                if (totalFloorClimbed > ranger_complete){
                    if(tower_easy){
                        editor.putInt("ranger_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("ranger_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("druid")) {
                if (totalFloorClimbed > druid_complete){
                    if(tower_easy){
                        editor.putInt("druid_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("druid_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("engineer")) {
                if (totalFloorClimbed > engineer_complete){
                    if(tower_easy){
                        editor.putInt("engineer_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("engineer_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("barbarian")) {
                if (totalFloorClimbed > barbarian_complete){
                    if(tower_easy){
                        editor.putInt("barbarian_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("barbarian_complete_tower", totalFloorClimbed);
                    }
                }
            } else if (player.player_class.equals("pirate")) {
                if (totalFloorClimbed > pirate_complete){
                    if(tower_easy){
                        editor.putInt("pirate_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("pirate_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("runemaster")) {
                if (totalFloorClimbed > runemaster_complete){
                    if(tower_easy){
                        editor.putInt("runemaster_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("runemaster_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("warden")) {
                if (totalFloorClimbed > warden_complete){
                    if(tower_easy){
                        editor.putInt("warden_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("warden_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("cultist")) {
                if (totalFloorClimbed > cultist_complete){
                    if(tower_easy){
                        editor.putInt("cultist_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("cultist_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("monk")) {
                if (totalFloorClimbed > monk_complete){
                    if(tower_easy){
                        editor.putInt("monk_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("monk_complete_tower", totalFloorClimbed);
                    }
                }

            } else if (player.player_class.equals("miner")) {
                if (totalFloorClimbed > miner_complete){
                    if(tower_easy){
                        editor.putInt("miner_complete_tower_easy", totalFloorClimbed);
                    }else {
                        editor.putInt("miner_complete_tower", totalFloorClimbed);
                    }
                }
            }

            // Reports the raw floor count for every tower game, including runs that set no record
            // and runs on tower_easy.
            AchievementService.getInstance().updateProgress(totalFloorClimbed, getString(R.string.achievement_near_the_sun));
            // The thresholds are checked separately, not as an else chain, so one run can unlock
            // several. E.g. 120 floors meets 10, 50 and 100. Each unlock call repeats on every
            // later run that qualifies.
            if (totalFloorClimbed >= 10 ) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_tower_apprentice));
            }
            if (totalFloorClimbed >= 50 ) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_tower_veteran));
            }
            if (totalFloorClimbed >= 100 ) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_tower_champion));
            }
            if (totalFloorClimbed >= 500 ) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_tower_hero));
            }
            if (totalFloorClimbed >= 1000 ) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_tower_god));
            }
        }

        // Writes every value staged above in one synchronous call. Before this line, nothing from
        // this method, including match_finished and the new score, is in storage.
        editor.commit();
    }

}
