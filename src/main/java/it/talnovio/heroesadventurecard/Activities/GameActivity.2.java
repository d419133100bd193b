package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.AccountFactory;
import unnamed.AchievementService;
import unnamed.GamesClient;
import unnamed.GamesSdk;
import unnamed.GoogleAccount;
import unnamed.Player;
import unnamed.PlayersApi;
import unnamed.PlayersClient;
import unnamed.PlayersClientImpl;

//Main game class
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    /**
     * Among these accessors only markTurnEnded touches this flag, and it only sets it to true.
     */
    private boolean turnEndedCheck = false;
    private boolean threadStarted = false;
    private SharedPreferences sharedpreferences;
    private int difficulty_mode;
    private int enemyType;
    private int enemyAbilityValue = 0;
    private int swarmValue = 6;
    private int swarmSpiderValue = 9;
    private int spiderTurn = 0;
    private boolean skull_break_active = false;
    private boolean swarmFinished = true;
    private boolean enemy_distance;
    private boolean enemy_speed;
    private Button endTurn;
    private Button transformButton;
    private TextView textViewMana;
    private TextView textViewDrawPile;
    private TextView textViewDiscardPile;
    private TextView textViewExilePile;
    private TextView textViewInvisibilityPotion;
    private TextView textViewMeteor;
    private TextView textViewWarden;
    private TextView textViewNecromancer;
    private TextView textViewPirate;
    /**
     * Each slot holds its own EnemyCard. The getters return these same instances, so changes made
     * through them reach the activity.
     */
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    /**
     * The one accessor here that changes this is disableTimeMachine, and it only clears it.
     */
    private boolean timemachineAvaible = true;
    //Asyntask for threads
    private TaskStartEnemyTurn taskStartEnemyTurn = null;
    private TaskEndTurnCardDamage taskEndTurnCardDamage = null;
    private TaskEndTurnReset taskEndTurnReset = null;
    private TaskEndTurnSkill taskEndTurnSkill = null;
    //CounterTurn
    private int turn = 0;
    private int turnBoss = 1;
    private boolean triggeredMonk  = false;
    private int totalScore;
    private int dungeon_score = 0;
    //Draw cards
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();
    //Skill
    private boolean skill_assassin = false;
    private boolean totemShaman = false;
    private boolean skill_cultist = false;
    private boolean switchTurn = false;
    private boolean skill_druid = false;
    private int druidValue = 0;
    private int tower_mode;
    private boolean tower_easy;
    private int totalFloorClimbed;
    private String treasure_relic = "";

    private int druidRequired = 10;
    private boolean skill_engineer = false;
    /**
     * Three flags, all false at start. Outside code can write them through
     * getEngineerSequenceDone.
     */
    private boolean engineer_sequence_done[] = new boolean[] {false,false,false};

    private boolean skill_barbarian = false;

    private boolean skill_golden_shield = false;
    private boolean skill_heavy_helmet = false;
    private boolean skill_heavy_armor = false;
    private boolean skill_heavy_shield = false;
    private boolean skill_knowledge_of_strength = false;
    private boolean skill_knowledge_of_resistance = false;
    private boolean skill_spiked_armor = false;
    private boolean skill_spiked_shield = false;
    private boolean skill_spiked_gloves = false;
    private boolean skill_ball_chain = false;

    private boolean skill_leather_helmet = false;
    private boolean skill_leather_boots = false;

    private boolean skill_toxic_wall = false;
    private boolean skill_burning_wall = false;
    private boolean skill_shadow_wall = false;
    private boolean skill_frost_nova = false;
    private boolean skill_chain_lightning = false;
    private boolean skill_bones_armor = false;

    private boolean skill_living_mana = false;
    private boolean skill_master_toxins = false;
    private boolean skill_vampiric_dagger = false;
    private boolean skill_bounty_hunter = false;
    private boolean skill_soul_drain = false;
    private boolean skill_explosive_enemies = false;

    private boolean skill_toxic_strike = false;
    private boolean skill_weakening_strike = false;
    private boolean skill_burning_strike = false;
    private boolean skill_earth_strike = false;
    private boolean skill_thunder_strike = false;
    private boolean skill_growth_blessing = false;
    private boolean skill_potion_maker = false;
    private boolean skill_kraken_tentacle = false;
    private boolean skill_bone_axe = false;

    private boolean skill_mana_battery = false;
    private boolean skill_power_battery = false;
    private boolean skill_mana_stone = false;
    private boolean skill_life_sword = false;
    private boolean skill_life_sword_active = false;
    private boolean skill_life_necklace = false;
    private boolean skill_stone_skin = false;
    private boolean skill_stone_skin_active = false;
    private boolean skill_devil_deal = false;
    private boolean skill_black_shield = false;
    private boolean skill_white_shield = false;

    private boolean skill_wand_combat = false;
    private boolean skill_wand_magic = false;
    private boolean skill_mana_sword = false;
    private int valueManaSword = 0;
    private boolean skill_shield_shadows = false;

    private boolean skill_fire_punch = false;
    private boolean skill_thunder_blast = false;
    private boolean skill_dark_sigil = false;
    private boolean skill_dark_matter = false;
    private boolean skill_toxic_explosion = false;
    private boolean skill_burning_armor = false;
    private boolean skill_flame_ward = false;
    private boolean skill_frog_leg = false;
    private boolean skill_scorpion_claw = false;
    private boolean skill_fox_tail = false;
    private boolean skill_rabbit_paw = false;
    private boolean skill_shadow_cage = false;

    private boolean skill_multishot = false;
    private boolean skill_priest_staff = false;
    private boolean skill_ice_king_sword = false;
    private boolean skill_key_portal = false;
    private boolean skill_pink_magic = false;
    private boolean skill_purple_magic = false;
    private boolean skill_jade_egg = false;
    private boolean skill_dark_elves_boots = false;
    private boolean skill_wood_elves_boots = false;
    private boolean skill_dark_grasp = false;
    private boolean skill_sun_bow = false;
    private boolean skill_sun_mace = false;
    private boolean skill_phoenix_bow = false;
    private boolean skill_mana_gear = false;
    private boolean skill_amulet_healing = false;
    private boolean skill_circular_shield = false;
    private boolean skill_circular_strike = false;
    private boolean skill_staff_of_curses = false;
    private boolean skill_staff_of_bones = false;

    private boolean skill_opal_stone = false;
    private boolean skill_pickpocket = false;
    private boolean skill_crystal_sphere = false;
    private boolean skill_snail_shell = false;

    private boolean skill_acid_arrow = false;
    private boolean skill_electrified_arrow = false;
    private boolean skill_acid_spear = false;
    private boolean skill_toxic_globe = false;
    private boolean skill_toxic_aura = false;

    private boolean skill_flame_aura = false;
    private boolean skill_electrostatic_aura = false;
    private boolean skill_weakening_aura = false;

    private boolean skill_earth_punch = false;
    private boolean skill_finisher = false;
    private boolean skill_purple_potion = false;

    private boolean skill_ghost_spear = false;
    private boolean skill_ghost_staff = false;
    private boolean skill_piece_coal = false;
    private boolean skill_cursed_arrow = false;

    private boolean skill_bat_wing = false;

    private boolean skill_bird_beak = false;
    private boolean skill_cardpedia = false;

    private boolean skill_weak_dagger = false;
    private boolean skill_burn_dagger = false;
    private boolean skill_thunder_dagger = false;
    private boolean skill_rock_dagger = false;
    private boolean skill_mana_dagger = false;
    private boolean skill_weak_vortex = false;

    private boolean skill_destroyed_shield = false;

    private boolean skill_magician_hat = false;
    private boolean skill_war_hatchet = false;
    private boolean skill_fully_charged = false;
    private boolean skill_staff_charges = false;
    private boolean skill_thunder_axe = false;

    private boolean skill_block_gems = false;
    private boolean skill_strange_potion = false;
    private boolean skill_demon_blood = false;
    private boolean skill_sacred_tunic = false;
    //---------------------------------

    private boolean skill_double_edge_blade = false;
    private boolean skill_piercing_flames = false;
    //---------------------------------

    private boolean skill_infernal_skull = false;
    //---------------------------------

    private boolean skill_magic_mirror = false;
    //---------------------------------

    private boolean skill_toxic_leaf = false;
    //---------------------------------

    private boolean skill_first_strike = false;
    private boolean skill_evoker_staff = false;
    private boolean triggered_evoker_staff = false;
    private boolean skill_antidote = false;
    private boolean skill_shooting_target = false;
    //---------------------------------

    private boolean skill_twin_sword = false;
    private boolean triggered_twin_sword = false;
    private boolean triggered_thunder_axe = false;
    private boolean triggered_phoenix_bow = false;
    private boolean skill_explosive_shot = false;
    private boolean skill_freezing_shot = false;
    //---------------------------------

    private boolean skill_death_diary = false;
    private int deadly_notes_count = 0;
    //---------------------------------

    private boolean skill_electrostatic_field = false;
    private int valueElectrostatic = 0;
    private boolean skill_solid_shell = false;
    private int cardShell = 0;
    private boolean skill_bright_star = false;
    private int brightness = 0;
    private int sigils = 0;
    private boolean dodged = false;
    //---------------------------------

    private boolean skill_sapphire_medallion = false;
    private int medallion = 0;
    //---------------------------------

    private boolean skill_shuriken_attack = false;
    private boolean skill_kunai_attack = false;
    private boolean skill_book_magic = false;
    private boolean skill_meteor_storm = false;
    //---------------------------------

    private boolean skill_perfect_crystal = false;
    private boolean skill_ring_invisibility = false;
    private boolean skill_lure = false;
    private boolean skill_water_geyser = false;
    private boolean skill_earth_trap = false;
    private boolean skill_blessing_sanctuary = false;
    //---------------------------------

    private boolean skill_phoenix_feather = false;
    private boolean skill_roc_feather = false;
    private boolean skill_ice_block = false;
    private boolean skill_stone_block = false;
    private boolean skill_antimonster_mine = false;
    //---------------------------------

    private boolean skill_invisibility_potion = false;
    private boolean skill_vial_life = false;

    //---------------------------------

    private int dragonLeftHp = -1;
    private int dragonCenterHp = -1;
    private int dragonRightHp = -1;

    private int threadCounter;

    //Thread utils
    private final Object mPauseLock = new Object();
    private boolean mFinished = false;
    private boolean mPaused = false;
    /**
     * Bound to the main Looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler enemyTurnTransitionHandler = new Handler(Looper.getMainLooper());
    private boolean isGameOverGlobal = false;

    private SharedPreferences.Editor editor;
    private FontHelper fh;
    private GameAdapter gameAdapter;

    private PlayersClient mPlayersClient;

    /**
     * These static accessors let other classes read and change this activity's private state. Each
     * one acts only on the instance passed in and holds no static game data of its own.
     */
    public static int getDifficultyMode(GameActivity activity) {
        return activity.difficulty_mode;
    }

    public static boolean hasSkillAcidSpear(GameActivity activity) {
        return activity.skill_acid_spear;
    }

    public static TextView getTextViewDiscardPile(GameActivity activity) {
        return activity.textViewDiscardPile;
    }

    public static void activateSkullBreak(GameActivity activity) {
        activity.skull_break_active = true;
    }

    public static void callRemoveIntent(GameActivity activity, EnemyCard card) {
        activity.removeIntent(card);
    }

    /**
     * Returns the live discard list, not a copy, so callers that add or remove cards change the
     * activity's pile directly. The raw ArrayList type means element types are not checked at the
     * call site.
     */
    public static ArrayList getDiscardCardArrayList(GameActivity activity) {
        return activity.discardCardArrayList;
    }

    public static boolean hasSkillAntimonsterMine(GameActivity activity) {
        return activity.skill_antimonster_mine;
    }

    public static TextView getTextViewDrawPile(GameActivity activity) {
        return activity.textViewDrawPile;
    }

    public static void setSpiderTurn(GameActivity activity, int spiderTurn) {
        activity.spiderTurn = spiderTurn;
    }

    /**
     * Always passes null to removeShield, so callers cannot pick a target through this accessor.
     */
    public static void callRemoveShield(GameActivity activity) {
        activity.removeShield(null);
    }

    /**
     * Returns the live draw list; any change made through it is the activity's own draw pile.
     */
    public static ArrayList getDrawCardArrayList(GameActivity activity) {
        return activity.drawCardArrayList;
    }

    public static boolean hasSkillAssassin(GameActivity activity) {
        return activity.skill_assassin;
    }

    public static TextView getTextViewExilePile(GameActivity activity) {
        return activity.textViewExilePile;
    }

    public static void finishSwarm(GameActivity activity) {
        activity.swarmFinished = true;
    }

    public static void callSacrificeHp(GameActivity activity, int i) {
        activity.sacrificeHp(i);
    }

    public static int getDruidRequired(GameActivity activity) {
        return activity.druidRequired;
    }

    public static boolean hasSkillBarbarian(GameActivity activity) {
        return activity.skill_barbarian;
    }

    public static TextView getTextViewInvisibilityPotion(GameActivity activity) {
        return activity.textViewInvisibilityPotion;
    }

    /**
     * Overwrites the value with no range check; any int is accepted.
     */
    public static void setSwarmSpiderValue(GameActivity activity, int swarmSpiderValue) {
        activity.swarmSpiderValue = swarmSpiderValue;
    }

    public static void callSetEnemyDistance(GameActivity activity, boolean z) {
        activity.setEnemyDistance(z);
    }

    public static int getDruidValue(GameActivity activity) {
        return activity.druidValue;
    }

    public static boolean hasSkillBatWing(GameActivity activity) {
        return activity.skill_bat_wing;
    }

    public static TextView getTextViewMana(GameActivity activity) {
        return activity.textViewMana;
    }

    /**
     * Overwrites the value with no range check; any int is accepted.
     */
    public static void setSwarmValue(GameActivity activity, int swarmValue) {
        activity.swarmValue = swarmValue;
    }

    /**
     * The third argument is always 0 here; only the card and value come from the caller.
     */
    public static void callSetEnemyHp(GameActivity activity, EnemyCard card, int i) {
        activity.setEnemyHp(card, i, 0);
    }

    public static int getDungeonScore(GameActivity activity) {
        return activity.dungeon_score;
    }

    public static boolean hasSkillBonesArmor(GameActivity activity) {
        return activity.skill_bones_armor;
    }

    public static TextView getTextViewMeteor(GameActivity activity) {
        return activity.textViewMeteor;
    }

    public static void enableSwitchTurn(GameActivity activity) {
        activity.switchTurn = true;
    }

    /**
     * Always calls setMana with 2 and false; callers cannot choose other values through this
     * accessor.
     */
    public static void callSetMana(GameActivity activity) {
        activity.setMana(2, false);
    }

    public static SharedPreferences.Editor getEditor(GameActivity activity) {
        return activity.editor;
    }

    public static boolean hasSkillCrystalSphere(GameActivity activity) {
        return activity.skill_crystal_sphere;
    }

    public static TextView getTextViewNecromancer(GameActivity activity) {
        return activity.textViewNecromancer;
    }

    public static void setTaskEndTurnCardDamage(GameActivity activity, TaskEndTurnCardDamage taskEndTurnCardDamage) {
        activity.taskEndTurnCardDamage = taskEndTurnCardDamage;
    }

    /**
     * The first two dialog arguments are always null; only the string and list come from the
     * caller.
     */
    public static void callShowCardDrawDialog(GameActivity activity, String s, ArrayList list) {
        activity.showCardDrawDialog(null, null, s, list);
    }

    //Api call for leaderboard
    private void GetAccountData()
    {
        // Order matters. The SDK check comes first, then the players client and player lookup,
        // then score submission, then the speedrun time.
        GoogleAccount googleAccount;

        // Throws IllegalStateException before any account or client is made. It is outside the try
        // below, so the caller gets it.
        Preconditions.checkState(GamesSdk.INITIALIZED,
                "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");

        googleAccount = AccountFactory.createAccount(GamesSdk.getAppContext());

        GamesClient gamesClient = new GamesClient(googleAccount);

        // Replaces any players client kept from an earlier call.
        this.mPlayersClient = new PlayersClientImpl(gamesClient);

        // Retrieve info about the current player.
        Task<Player> mPlayer = gamesClient.getCurrentPlayer(PlayersApi.GET_CURRENT_PLAYER);
        // The listener runs only when the lookup completes, after this method has moved on. Score
        // submission below does not wait for it, and the speedrun name check reads whatever name
        // was stored before.
        mPlayer.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                // A task can succeed with a null player, so both conditions are needed before
                // getPlayerId is called.
                if (task.isSuccessful() && task.getResult() != null) {
                    // apply() updates the in-memory values at once and writes to disk in the
                    // background.
                    getSharedPreferences2(GameActivity.this).edit().putString("googlePlayId", task.getResult().getPlayerId()).putString("googlePlayUser", task.getResult().getDisplayName()).apply();
                } else {
                    // On a success with a null player, getException() is null, so the warning
                    // carries no throwable.
                    Log.w("PlayGames", "Could not retrieve current player", task.getException());
                }
            }
        });

        // Branch order sets priority. If hell_mode and void_mode are both 1, only the hell board
        // gets the score, and tower is checked only when neither is set.
        if (sharedpreferences.getInt("hell_mode", 0)==1){

            // These submissions run on every call, game over or not. They sit outside the try, so
            // their exceptions reach the caller.
            AchievementService.getLeaderboards().submitScore(totalScore, getString(R.string.leaderboard_score_hell));
        }else if (sharedpreferences.getInt("void_mode", 0)==1){
            AchievementService.getLeaderboards().submitScore(totalScore, getString(R.string.leaderboard_score_void));
        }else if (sharedpreferences.getInt("tower_mode", 0)==1 && sharedpreferences.getBoolean("canLeaderboard", false)) {

            // Reached only when tower_mode is 1 and canLeaderboard is true. Tower runs submit
            // floors climbed, not totalScore, and tower_easy picks the board.
            if (!tower_easy) {
                AchievementService.getLeaderboards().submitScore(totalFloorClimbed, getString(R.string.leaderboard_score_tower));
            }else{
                AchievementService.getLeaderboards().submitScore(totalFloorClimbed, getString(R.string.leaderboard_score_tower_easy));

            }

        }else{
            // Also takes tower runs without canLeaderboard and any run whose mode flags are not
            // exactly 1. These submit totalScore to the general board.
            AchievementService.getLeaderboards().submitScore(totalScore, getString(R.string.leaderboard_score));

        }

        //Submit for speedrun
        try {
            // Speedrun times go out only after game over. Any exception in this block is caught
            // and dropped, so a failed time submission never stops the caller.
            if (isGameOverGlobal) {

                // Falls back to 7200 seconds when no time is stored. The int cast only truncates
                // values above Integer.MAX_VALUE.
                int timerRunInt = (int) sharedpreferences.getLong("timerRunSeconds", 7200);

                // Off unless canSpeedrun was stored as true.
                if (sharedpreferences.getBoolean("canSpeedrun", false)){
                    String user = sharedpreferences.getString("googlePlayUser","");
                    Log.i("LEADERBOARD", user);
                    // Exact, case-sensitive comparison against the stored display name; these two
                    // names never submit a time.
                    if (!user.equals("ExampleUser1") && !user.equals("ExampleUser2")) {

                        // All three mode flags must be 0 for the general time board.
                        if (sharedpreferences.getInt("hell_mode", 0) == 0 && sharedpreferences.getInt("void_mode", 0) == 0 && sharedpreferences.getInt("tower_mode", 0) == 0) {

                            // The multiply is done in long, so seconds become milliseconds without
                            // int overflow. For example, 95 seconds is sent as 95000 and 7200 as
                            // 7200000.
                            AchievementService.getLeaderboards().submitScore(timerRunInt*1000L, getString(R.string.leaderboard_time));
                        } else if (sharedpreferences.getInt("hell_mode", 0) == 1) {


                            AchievementService.getLeaderboards().submitScore(timerRunInt*1000L, getString(R.string.leaderboard_time_hell));

                        } else if (sharedpreferences.getInt("void_mode", 0) == 1) {
                            AchievementService.getLeaderboards().submitScore(timerRunInt*1000L, getString(R.string.leaderboard_time_void));

                        }

                        // Also logged for a tower-only run, which matches none of the branches
                        // above and submits no time.
                        Log.i("LEADERBOARD", "SENDED TIME");
                    }

                }


            }
        }catch (Exception ignored){

        }
    }

    public static Button getEndTurnButton(GameActivity activity) {
        return activity.endTurn;
    }

    public static boolean hasSkillCultist(GameActivity activity) {
        return activity.skill_cultist;
    }

    public static TextView getTextViewPirate(GameActivity activity) {
        return activity.textViewPirate;
    }

    public static void setTaskEndTurnReset(GameActivity activity, TaskEndTurnReset taskEndTurnReset) {
        activity.taskEndTurnReset = taskEndTurnReset;
    }

    public static void callShowResendNotification(GameActivity activity) {
        activity.showResendNotification();
    }

    public static EnemyCard getEnemy1(GameActivity activity) {
        return activity.enemy1;
    }

    public static boolean hasSkillDruid(GameActivity activity) {
        return activity.skill_druid;
    }

    public static TextView getTextViewWarden(GameActivity activity) {
        return activity.textViewWarden;
    }

    public static void setTaskEndTurnSkill(GameActivity activity, TaskEndTurnSkill taskEndTurnSkill) {
        activity.taskEndTurnSkill = taskEndTurnSkill;
    }

    public static void callShowSurrenderDialog(GameActivity activity) {
        activity.showSurrenderDialog();
    }

    public static EnemyCard getEnemy2(GameActivity activity) {
        return activity.enemy2;
    }

    public static boolean hasSkillElectrostaticAura(GameActivity activity) {
        return activity.skill_electrostatic_aura;
    }

    public static int getThreadCounter(GameActivity activity) {
        return activity.threadCounter;
    }

    public static void setTaskStartEnemyTurn(GameActivity activity, TaskStartEnemyTurn taskStartEnemyTurn) {
        activity.taskStartEnemyTurn = taskStartEnemyTurn;
    }

    public static int callTotalDebuff(GameActivity activity) {
        return activity.totalDebuff();
    }

    public static EnemyCard getEnemy3(GameActivity activity) {
        return activity.enemy3;
    }

    public static boolean hasSkillEngineer(GameActivity activity) {
        return activity.skill_engineer;
    }

    public static boolean isThreadStarted(GameActivity activity) {
        return activity.threadStarted;
    }

    /**
     * Plain overwrite; no increment or bound is applied here.
     */
    public static void setThreadCounter(GameActivity activity, int threadCounter) {
        activity.threadCounter = threadCounter;
    }

    public static int getEnemyAbilityValue(GameActivity activity) {
        return activity.enemyAbilityValue;
    }

    public static boolean hasSkillFlameAura(GameActivity activity) {
        return activity.skill_flame_aura;
    }

    public static int getTotalScore(GameActivity activity) {
        return activity.totalScore;
    }

    public static void setThreadStarted(GameActivity activity, boolean threadStarted) {
        activity.threadStarted = threadStarted;
    }

    public static int getEnemyType(GameActivity activity) {
        return activity.enemyType;
    }

    public static boolean hasSkillGoldenShield(GameActivity activity) {
        return activity.skill_golden_shield;
    }

    public static boolean isTotemShaman(GameActivity activity) {
        return activity.totemShaman;
    }

    public static void disableTimeMachine(GameActivity activity) {
        activity.timemachineAvaible = false;
    }

    public static boolean isEnemyDistance(GameActivity activity) {
        return activity.enemy_distance;
    }

    public static boolean hasSkillHeavyArmor(GameActivity activity) {
        return activity.skill_heavy_armor;
    }

    public static int getTowerMode(GameActivity activity) {
        return activity.tower_mode;
    }

    /**
     * Only clears the flag; no accessor here sets it back to true.
     */
    public static void disableTotemShaman(GameActivity activity) {
        activity.totemShaman = false;
    }

    public static boolean isEnemySpeed(GameActivity activity) {
        return activity.enemy_speed;
    }

    public static boolean hasSkillHeavyHelmet(GameActivity activity) {
        return activity.skill_heavy_helmet;
    }

    public static Button getTransformButton(GameActivity activity) {
        return activity.transformButton;
    }

    /**
     * Stores the string as given, null included.
     */
    public static void setTreasureRelic(GameActivity activity, String treasure_relic) {
        activity.treasure_relic = treasure_relic;
    }

    /**
     * Hands out the array itself, so writes to any of its three entries change this activity's
     * state.
     */
    public static boolean[] getEngineerSequenceDone(GameActivity activity) {
        return activity.engineer_sequence_done;
    }

    public static boolean hasSkillHeavyShield(GameActivity activity) {
        return activity.skill_heavy_shield;
    }

    public static String getTreasureRelic(GameActivity activity) {
        return activity.treasure_relic;
    }

    /**
     * Only sets the flag; no accessor here clears it again.
     */
    public static void triggerMonk(GameActivity activity) {
        activity.triggeredMonk = true;
    }

    /**
     * Returns the live exile list, as with the draw and discard accessors.
     */
    public static ArrayList getExileCardArrayList(GameActivity activity) {
        return activity.exileCardArrayList;
    }

    public static boolean hasSkillIceBlock(GameActivity activity) {
        return activity.skill_ice_block;
    }

    public static boolean isTriggeredMonk(GameActivity activity) {
        return activity.triggeredMonk;
    }

    /**
     * Replaces the turn count with no check; negative values are accepted.
     */
    public static void setTurn(GameActivity activity, int turn) {
        activity.turn = turn;
    }

    public static FontHelper getFontHelper(GameActivity activity) {
        return activity.fh;
    }

    public static boolean hasSkillInvisibilityPotion(GameActivity activity) {
        return activity.skill_invisibility_potion;
    }

    public static int getTurn(GameActivity activity) {
        return activity.turn;
    }

    /**
     * turnBoss starts at 1 while turn starts at 0; this setter replaces it with no check.
     */
    public static void setTurnBoss(GameActivity activity, int turnBoss) {
        activity.turnBoss = turnBoss;
    }

    public static GameAdapter getGameAdapter(GameActivity activity) {
        return activity.gameAdapter;
    }

    public static boolean hasSkillJadeEgg(GameActivity activity) {
        return activity.skill_jade_egg;
    }

    public static int getTurnBoss(GameActivity activity) {
        return activity.turnBoss;
    }

    public static void markTurnEnded(GameActivity activity) {
        activity.turnEndedCheck = true;
    }
}
