package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.Utils;

/**
 * Game screen that also saves run progress to SharedPreferences when a fight is won.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    /**
     * Set only when a tournament final floor is cleared.
     */
    private Boolean is_tournament_end = false;
    //temporary variables
    private int temporaryHp = 0;
    /**
     * Decides the saved room after a type 8 win.
     */
    private int enemyAbilityValue = 0;

    //PLAYER
    private Player player = new Player();

    //stats
    private int dungeon_score = 0;
    /**
     * Loaded totals; victories save them plus the current win without changing the fields.
     */
    private int totalCardsPlayed = 0;
    private int totalEnemyKilled = 0;
    private int totalEliteKilled = 0;
    private int totalElite1Killed = 0;
    private int totalElite2Killed = 0;
    private int totalElite3Killed = 0;
    private int totalElite4Killed = 0;
    private int totalElite5Killed = 0;
    private int totalBossKilled = 0;
    private int totalFloorClimbed = 0;
    private int totalGoldEarned = 0;
    private int totalGemsEarned = 0;
    private int highestDamage = 0;
    private int damageTaken = 0;

    private String player_floor;
    private String player_deck;
    private String player_skill;
    private String player_world;

    //quests
    private int player_quest_kill_3;
    private int player_quest_kill_6;
    private int player_quest_magic_50;
    private int player_quest_magic_30;
    private int player_quest_burn_50;
    private int player_quest_burn_100;
    private int player_quest_burn_200;
    private int player_quest_poison_100;
    private int player_quest_poison_200;
    private int player_quest_shield_100;
    private int player_quest_shield_200;
    private int player_quest_strength_30;
    private int player_quest_resistance_30;
    private int player_quest_fairy_30;
    private int player_quest_beastman_30;
    private int player_quest_blood_50;
    private int player_quest_spirit_combat_20;
    private int player_quest_spirit_magic_20;
    private int player_quest_spirit_defense_20;
    private int player_quest_space_commander;
    private int player_quest_parrot_trainer;
    private int player_quest_full_party_fox;
    private int player_quest_full_party_bird;
    private int player_quest_full_party_cat;

    //secrets
    private int player_secret_kraken_active = 0;
    private int player_secret_skorpion_active = 0;

    //tournament parameters
    private int tournamentEnemyKilled = 0;
    private int tournamentEliteKilled = 0;
    private int tournamentBossKilled = 0;
    private int tournamentPoison = 0;
    private int tournamentBurn = 0;

    //bonus detailed
    private boolean player_genie_active = false;
    private boolean player_telescope_active = false;
    private boolean player_blessing_sanctuary = true;
    private boolean player_phoenix_feather = true;
    private boolean player_roc_feather = true;
    private boolean player_monk_trained = false;
    private boolean player_debuff_frail = false;
    private boolean player_debuff_wound = false;
    private boolean player_debuff_weak = false;
    private boolean player_debuff_curse = false;
    private boolean player_miner_used = false;
    private boolean bonus_strength = false;
    private boolean bonus_resistance = false;

    private int paladinUpgradeHealCount = 0;
    private boolean skill_necromancer = false;
    private boolean skill_miner = false;

    private int currentDepth = 0;
    private int currentRock = 0;
    private int currentGold = 0;
    private int currentBalor = 0;

    //skill
    private boolean skill_cultist = false;
    private boolean cultistLight;
    private int increase_druid_count = 0;
    private int tower_mode;
    private int void_mode;
    private int deadly_notes;
    private int necromancer_army;
    private boolean skill_life_necklace = false;
    private boolean skill_death_diary = false;
    private boolean skill_sapphire_medallion = false;
    private int medallion = 0;

    /**
     * Compared with 5, 6, 7 and 8 to choose the counters and the saved room.
     */
    private int enemyType;

    //for saving the game
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    /**
     * Saves the whole run to preferences after a won fight and commits once at the end. Kill,
     * floor, gold and gem totals are written as field plus this win, and the fields are not
     * changed. A second call therefore writes the same totals, but it still changes max life and
     * the necromancer army again.
     */
    public void setVictory(int gold, int gems){
        this.editor = sharedpreferences.edit();

        // The heal runs before life is written below, so it is saved. It also runs before
        // temporaryHp is removed, so the half-life test uses the boosted max. Integer division:
        // max 25 gives a threshold of 12.
        if(this.skill_life_necklace){
            if(player.player_life <= (player.player_maxLife / 2)) playerHeal(false, 10, 2);
        }

        if(this.skill_death_diary) this.editor.putInt("deadly_notes", this.deadly_notes);
        if(this.skill_sapphire_medallion) this.editor.putInt("medallion", this.medallion);

        //set stats
        if(this.skill_cultist) this.editor.putBoolean("cultist_light", this.cultistLight);
        this.editor.putInt("totalCardsPlayed", this.totalCardsPlayed);

        this.editor.putInt("totalFloorClimbed", this.totalFloorClimbed + 1);
        this.editor.putInt("high_damage", this.highestDamage);
        this.editor.putInt("damage_taken", this.damageTaken);

        // Types 5 and 8 both count as ordinary kills.
        if(this.enemyType == 5 || this.enemyType == 8) this.editor.putInt("totalEnemyKilled", this.totalEnemyKilled + 1);

        // Void or tower mode takes precedence over the world tier. An elite beaten in a world not
        // listed increases no counter.
        if(this.enemyType == 6){
            if(this.void_mode != 0 || this.tower_mode != 0){
                this.editor.putInt("totalEliteHellKilled", this.totalEliteKilled + 1);
            }else if(player_world.equals("forest") || player_world.equals("swamp")){
                this.editor.putInt("totalElite1Killed", this.totalElite1Killed + 1);
            }else if(player_world.equals("water") || player_world.equals("desert") || player_world.equals("mountainpass") || player_world.equals("void1")){
                this.editor.putInt("totalElite2Killed", this.totalElite2Killed + 1);
            }else if(player_world.equals("lostworld") || player_world.equals("volcano") || player_world.equals("runicdungeon") || player_world.equals("void2")){
                this.editor.putInt("totalElite3Killed", this.totalElite3Killed + 1);
            }else if(player_world.equals("reignofdead") || player_world.equals("landofdragons") || player_world.equals("landofgiants") || player_world.equals("void3")){
                this.editor.putInt("totalElite4Killed", this.totalElite4Killed + 1);
            }else if(player_world.equals("lostcathedral") || player_world.equals("infestedlair") || player_world.equals("void4")){
                this.editor.putInt("totalElite5Killed", this.totalElite5Killed + 1);
            }
        }

        if(this.enemyType == 7){
            // Beating a boss in a first-tier world outside tower mode sets starting_bonus_status
            // to 1.
            if(this.tower_mode == 0 && (player_world.equals("forest") || player_world.equals("swamp"))) this.editor.putInt("starting_bonus_status", 1);

            this.editor.putInt("totalBossKilled", this.totalBossKilled + 1);
        }

        this.editor.putInt("totalGoldEarned", this.totalGoldEarned + gold);
        this.editor.putInt("totalGemsEarned", this.totalGemsEarned + gems);

        // A boss beaten on the last world tier outside void or tower mode leaves player_saved_room
        // as it was. Every other path writes a room.
        if(this.enemyType == 7 && (this.void_mode == 0 && this.tower_mode == 0)
                && (player_world.equals("reignofdead") || player_world.equals("landofdragons") || player_world.equals("landofgiants") || player_world.equals("void3"))) {
            //the saved room is not changed here
        }else{
            //special state
            if(this.void_mode == 1){     //void battle
                if(this.enemyType == 5){
                    this.editor.putInt("player_saved_room", 40);
                }else if(this.enemyType == 6){
                    this.editor.putInt("player_saved_room", 41);
                }else if(this.enemyType == 7){
                    if(player_world.equals("void1")) this.editor.putInt("starting_bonus_status", 1);
                    this.editor.putInt("player_saved_room", 42);
                }
            }else if(this.tower_mode == 1){     //tower
                this.editor.putInt("player_saved_room", 1);
            }else if(this.enemyType == 8){
                // For type 8 the saved room depends on whether the enemy still has an ability
                // value above zero.
                if(this.enemyAbilityValue > 0){
                    this.editor.putInt("player_saved_room", 27);
                }else{
                    this.editor.putInt("player_saved_room", 2);
                }
            }
            else if(this.player_secret_kraken_active == 2){
                this.player_skill = this.player_skill + "33|";
                this.editor.putString("player_skill", this.player_skill);
                this.editor.putInt("player_secret_kraken_active", 3);   //secret path

                //start the secret path from its first floor
                this.editor.putInt("player_saved_room", 1);
                this.editor.putString("player_secret_floor", "1");
                this.editor.putInt("player_secret_node", 100);
                this.editor.putString("player_secret_route", "");
            }else if(this.player_secret_skorpion_active == 2){
                this.player_skill = this.player_skill + "112|";
                this.editor.putString("player_skill", this.player_skill);
                this.editor.putInt("player_secret_skorpion_active", 3);   //secret path

                //start the secret path from its first floor
                this.editor.putInt("player_saved_room", 1);
                this.editor.putString("player_secret_floor", "1");
                this.editor.putInt("player_secret_node", 100);
                this.editor.putString("player_secret_route", "");
            }else{
                this.editor.putInt("player_saved_room", 4);
            }
        }
        this.editor.putString("player_floor", this.player_floor);
        this.editor.putString("player_deck", this.player_deck);
        this.editor.putString("player_class", this.player.player_class);
        this.editor.putString("player_world", this.player_world);
        this.editor.putInt("player_coin", this.player.player_coin + gold);
        this.editor.putInt("player_gem", this.player.player_gem + gems);
        // Max life added only for this fight is removed before saving. Example: max 40,
        // temporaryHp 15 gives 25, and life 30 is cut to 25. If the result is 0 or less, max life
        // becomes 1. This changes the player fields themselves, so running it twice would subtract
        // twice.
        this.player.player_maxLife = this.player.player_maxLife - this.temporaryHp;
        if(this.player.player_maxLife <= 0) this.player.player_maxLife = 1;
        if(this.player.player_life > this.player.player_maxLife) this.player.player_life = this.player.player_maxLife;
        this.editor.putInt("player_maxlife", this.player.player_maxLife);
        this.editor.putInt("player_life", this.player.player_life);
        this.editor.putInt("player_quest_kill_3", this.player_quest_kill_3);
        this.editor.putInt("player_quest_kill_6", this.player_quest_kill_6);
        this.editor.putInt("player_quest_magic_50", this.player_quest_magic_50);
        this.editor.putInt("player_quest_magic_30", this.player_quest_magic_30);
        this.editor.putInt("player_quest_burn_50", this.player_quest_burn_50);
        this.editor.putInt("player_quest_burn_100", this.player_quest_burn_100);
        this.editor.putInt("player_quest_burn_200", this.player_quest_burn_200);
        this.editor.putInt("player_quest_poison_100", this.player_quest_poison_100);
        this.editor.putInt("player_quest_poison_200", this.player_quest_poison_200);
        this.editor.putInt("player_quest_shield_100", this.player_quest_shield_100);
        this.editor.putInt("player_quest_shield_200", this.player_quest_shield_200);
        this.editor.putInt("player_quest_strength_30", this.player_quest_strength_30);
        this.editor.putInt("player_quest_resistance_30", this.player_quest_resistance_30);
        this.editor.putInt("player_quest_fairy_30", this.player_quest_fairy_30);
        this.editor.putInt("player_quest_beastman_30", this.player_quest_beastman_30);
        this.editor.putInt("player_quest_blood_50", this.player_quest_blood_50);
        this.editor.putInt("player_quest_spirit_combat_20", this.player_quest_spirit_combat_20);
        this.editor.putInt("player_quest_spirit_magic_20", this.player_quest_spirit_magic_20);
        this.editor.putInt("player_quest_spirit_defense_20", this.player_quest_spirit_defense_20);
        this.editor.putInt("player_quest_space_commander", this.player_quest_space_commander);
        this.editor.putInt("player_quest_parrot_trainer", this.player_quest_parrot_trainer);
        this.editor.putInt("player_quest_full_party_fox", this.player_quest_full_party_fox);
        this.editor.putInt("player_quest_full_party_bird", this.player_quest_full_party_bird);
        this.editor.putInt("player_quest_full_party_cat", this.player_quest_full_party_cat);
        
        // Clears the saved fight state so the next load does not resume this battle.
        this.editor.putString("player_saved_enemy_left", "");
        this.editor.putString("player_saved_enemy_center", "");
        this.editor.putString("player_saved_enemy_right", "");
        this.editor.putString("lair_removed_card_1", "");
        this.editor.putString("lair_removed_card_2", "");
        this.editor.putString("player_saved_deck_order", "");
        this.editor.putInt("enemy_intent_seed", 0);

        //bonus detailed
        if(this.player.player_bonus.contains("paladin1")) this.editor.putInt("paladin_upgrade_heal_count", this.paladinUpgradeHealCount);
        if(this.player.player_bonus.contains("druid4")) this.editor.putInt("increase_druid_count", this.increase_druid_count);
        //skill detailed
        if(this.skill_necromancer){
            // The army grows only with the skill upgrade and is capped at 100. Example: 99 + 2 =
            // 101, stored as 100.
            if(this.player.player_skill_upgrade){
                this.necromancer_army = this.necromancer_army + 2;
                if(this.necromancer_army > 100) this.necromancer_army = 100;
                this.editor.putInt("necromancer_army", this.necromancer_army);
            }
        }
        if(this.skill_miner){
            this.editor.putInt("miner_depth", this.currentDepth);
            this.editor.putInt("miner_rock", this.currentRock);
            this.editor.putInt("miner_gold", this.currentGold);
            this.editor.putInt("miner_balor", this.currentBalor);
        }
        //bonus
        this.editor.putInt("engineer_saved_initial1", 0);
        this.editor.putInt("engineer_saved_initial2", 0);
        this.editor.putInt("engineer_saved_initial3", 0);
        this.editor.putString("extra_elite_hell_1", "");
        this.editor.putString("extra_elite_hell_2", "");
        this.editor.putString("extra_elite_hell_3", "");
        this.editor.putBoolean("player_debuff_frail", this.player_debuff_frail);
        this.editor.putBoolean("player_debuff_wound", this.player_debuff_wound);
        this.editor.putBoolean("player_debuff_weak", this.player_debuff_weak);
        this.editor.putBoolean("player_debuff_curse", this.player_debuff_curse);
        // These one-shot flags are reset only when set. When they are already off, their stored
        // values are left untouched.
        if(this.player_telescope_active) this.editor.putBoolean("player_telescope_active", false);
        if(this.player_monk_trained) this.editor.putBoolean("monk_trained", false);
        if(this.player_miner_used) this.editor.putBoolean("player_miner_used", false);
        if(this.bonus_strength) this.editor.putBoolean("bonus_strength", false);
        if(this.bonus_resistance) this.editor.putBoolean("bonus_resistance", false);
        this.editor.putBoolean("player_phoenix_feather", this.player_phoenix_feather);
        this.editor.putBoolean("player_roc_feather", this.player_roc_feather);
        this.editor.putBoolean("player_blessing_sanctuary", this.player_blessing_sanctuary);
        // commit() writes synchronously and stores every put above as one batch.
        this.editor.commit();
    }

    /**
     * Tournament version of the victory save. It uses "dungeon_" keys so the normal run's save is
     * not overwritten.
     */
    public void setVictoryTournament(int gold){
        this.editor = sharedpreferences.edit();

        // This throws NumberFormatException if player_floor is not an integer string. The value is
        // replaced with "1" when the world changes below.
        String nextFloor = Integer.toString(Integer.parseInt(this.player_floor) + 1);

        if(this.skill_life_necklace){
            if(player.player_life <= (player.player_maxLife / 2)) playerHeal(false, 10, 2);
        }

        if(this.skill_death_diary) this.editor.putInt("dungeon_deadly_notes", this.deadly_notes);
        if(this.skill_sapphire_medallion) this.editor.putInt("dungeon_medallion", this.medallion);

        if(this.enemyType == 5){
            this.editor.putInt("tournamentEnemyKilled", this.tournamentEnemyKilled + 1);
            // Unlike the other counters, dungeon_score itself is increased. Each call adds 20, 50
            // or 100 again for a normal, elite or boss kill.
            dungeon_score = dungeon_score + 20;
        }else if(this.enemyType == 6){
            this.editor.putInt("tournamentEliteKilled", this.tournamentEliteKilled + 1);
            dungeon_score = dungeon_score + 50;
        }else if(this.enemyType == 7){
            this.editor.putBoolean("dungeon_buy_service_extra", false);
            this.editor.putInt("tournamentBossKilled", this.tournamentBossKilled + 1);
            dungeon_score = dungeon_score + 100;
        }
        this.editor.putInt("dungeon_score", dungeon_score);
        this.editor.putInt("tournamentDamage", this.highestDamage);
        this.editor.putInt("tournamentDamageTaken", this.damageTaken);
        // && binds tighter than ||, so this is true on floor "10" in any world, or on floor "4"
        // only in the tournament final. The world is not read when the floor is "10".
        if("10".equals(this.player_floor) || "4".equals(this.player_floor) && this.player_world.equals("tournamentfinal")){
            // A switch on a null String throws NullPointerException. A world not listed here keeps
            // its name but still resets to floor 1 with a fresh map.
            switch (this.player_world) {
                case "forest":
                case "swamp":
                    //pick the next world
                    int nextRandom1 = Utils.randomBetween(0,2);
                    if(nextRandom1 == 0){
                        this.player_world = "desert";
                    }
                    else if(nextRandom1 == 1){
                        this.player_world = "water";
                    }else{
                        this.player_world = "mountainpass";
                    }
                    break;
                case "desert":
                case "water":
                case "mountainpass":
                    //pick the next world
                    int nextRandom2 = Utils.randomBetween(0,2);
                    if(nextRandom2 == 0){
                        this.player_world = "lostworld";
                    }
                    else if(nextRandom2 == 1){
                        this.player_world = "volcano";
                    }else{
                        this.player_world = "runicdungeon";
                    }
                    break;
                case "lostworld":
                case "volcano":
                case "runicdungeon":
                    //pick the next world
                    int nextRandom3 = Utils.randomBetween(0,2);
                    if(nextRandom3 == 0){
                        this.player_world = "reignofdead";
                    }
                    else if(nextRandom3 == 1){
                        this.player_world = "landofdragons";
                    }else{
                        this.player_world = "landofgiants";
                    }
                    break;
                // The undead valley worlds follow a fixed order with no random pick, ending in
                // reignofdead.
                case "undeadvalley1":
                    this.player_world = "undeadvalley2";
                    break;
                case "undeadvalley2":
                    this.player_world = "undeadvalley3";
                    break;
                case "undeadvalley3":
                    this.player_world = "reignofdead";
                    break;
                case "reignofdead":
                case "landofdragons":
                case "landofgiants":
                    this.player_world = "tournamentfinal";
                    break;
                case "tournamentfinal":
                    // This flag is only set in memory and is not written to preferences by this
                    // method.
                    is_tournament_end = true;
                    break;
            }
            // A new world starts at floor 1, map node 100 and an empty route. This is the same
            // start used for the secret paths.
            nextFloor = "1";
            this.editor.putInt("dungeon_node", 100);
            this.editor.putString("dungeon_route", "");
            this.editor.putInt("dungeon_map", 0);
        }

        // Same max life reduction and clamping as in setVictory.
        this.player.player_maxLife = this.player.player_maxLife - this.temporaryHp;
        if(this.player.player_maxLife <= 0) this.player.player_maxLife = 1;
        if(this.player.player_life > this.player.player_maxLife) this.player.player_life = this.player.player_maxLife;

        // Tournament victories always resume at room 1.
        this.editor.putInt("dungeon_saved_room", 1);

        this.editor.putString("dungeon_floor", nextFloor);
        this.editor.putString("dungeon_deck", this.player_deck);
        this.editor.putString("dungeon_class", this.player.player_class);
        this.editor.putString("dungeon_world", this.player_world);
        // Coins are saved as the current amount plus this reward; the player field is not
        // increased.
        this.editor.putInt("dungeon_coin", this.player.player_coin + gold);
        this.editor.putInt("dungeonGoldEarned", this.totalGoldEarned + gold);
        this.editor.putInt("tournamentPoison", this.tournamentPoison);
        this.editor.putInt("tournamentBurn", this.tournamentBurn);
        this.editor.putInt("dungeon_maxlife", this.player.player_maxLife);
        this.editor.putInt("dungeon_life", this.player.player_life);
        this.editor.putInt("dungeon_quest_kill_3", this.player_quest_kill_3);
        this.editor.putInt("dungeon_quest_kill_6", this.player_quest_kill_6);
        this.editor.putInt("dungeon_quest_magic_50", this.player_quest_magic_50);
        this.editor.putInt("dungeon_quest_magic_30", this.player_quest_magic_30);
        this.editor.putInt("dungeon_quest_burn_50", this.player_quest_burn_50);
        this.editor.putInt("dungeon_quest_burn_100", this.player_quest_burn_100);
        this.editor.putInt("dungeon_quest_burn_200", this.player_quest_burn_200);
        this.editor.putInt("dungeon_quest_poison_100", this.player_quest_poison_100);
        this.editor.putInt("dungeon_quest_poison_200", this.player_quest_poison_200);
        this.editor.putInt("dungeon_quest_shield_100", this.player_quest_shield_100);
        this.editor.putInt("dungeon_quest_shield_200", this.player_quest_shield_200);
        this.editor.putInt("dungeon_quest_strength_30", this.player_quest_strength_30);
        this.editor.putInt("dungeon_quest_resistance_30", this.player_quest_resistance_30);
        this.editor.putInt("dungeon_quest_fairy_30", this.player_quest_fairy_30);
        this.editor.putInt("dungeon_quest_beastman_30", this.player_quest_beastman_30);
        this.editor.putInt("dungeon_quest_blood_50", this.player_quest_blood_50);
        this.editor.putInt("dungeon_quest_spirit_combat_20", this.player_quest_spirit_combat_20);
        this.editor.putInt("dungeon_quest_spirit_magic_20", this.player_quest_spirit_magic_20);
        this.editor.putInt("dungeon_quest_spirit_defense_20", this.player_quest_spirit_defense_20);
        this.editor.putInt("dungeon_quest_space_commander", this.player_quest_space_commander);
        this.editor.putInt("dungeon_quest_parrot_trainer", this.player_quest_parrot_trainer);
        this.editor.putInt("dungeon_quest_full_party_fox", this.player_quest_full_party_fox);
        this.editor.putInt("dungeon_quest_full_party_bird", this.player_quest_full_party_bird);
        this.editor.putInt("dungeon_quest_full_party_cat", this.player_quest_full_party_cat);

        this.editor.putString("dungeon_saved_enemy_left", "");
        this.editor.putString("dungeon_saved_enemy_center", "");
        this.editor.putString("dungeon_saved_enemy_right", "");
        this.editor.putString("dungeon_saved_deck_order", "");

        //bonus
        this.editor.putBoolean("dungeon_debuff_frail", this.player_debuff_frail);
        this.editor.putBoolean("dungeon_debuff_wound", this.player_debuff_wound);
        if(this.player_telescope_active) this.editor.putBoolean("dungeon_telescope_active", false);
        if(this.player_genie_active) this.editor.putBoolean("dungeon_genie_active", false);
        this.editor.putBoolean("dungeon_phoenix_feather", this.player_phoenix_feather);
        this.editor.putBoolean("dungeon_roc_feather", this.player_roc_feather);
        this.editor.putBoolean("dungeon_blessing_sanctuary", this.player_blessing_sanctuary);
        this.editor.commit();
    }

    /**
     * Returns an animation without starting it; the caller must attach and start it. It moves 2
     * units on X over 1500 ms, and the CycleInterpolator repeats it 20 times, about 75 ms per
     * cycle.
     */
    public TranslateAnimation shakeError() {
        TranslateAnimation shake = new TranslateAnimation(0, 2, 0, 0);
        shake.setDuration(1500);
        shake.setInterpolator(new CycleInterpolator(20f));
        return shake;
    }
}
