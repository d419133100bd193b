package it.talnovio.heroesadventurecard.Activities;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.StringFormatter;
import unnamed.a10;
import unnamed.gi0;
import unnamed.l20;
import unnamed.tl1;
import unnamed.uu1;
import unnamed.x00;

/**
 * Combat screen for one fight. It restores the run from the "save_adventure" preferences and
 * builds the player, deck and up to three enemies. It receives card drops through the drag
 * listener registered on gridEnemy. Normal runs and the endless/tournament mode read and write
 * separate key families in the same preferences file.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private String expRewardOpportunityKey;

    private String enemyLeft, enemyCenter, enemyRight, enemyComplete;
    private boolean isSkillOpen;
    private ImageView ball;
    /**
     * The engineer_saved_initial fields hold 0 when nothing is saved, otherwise 1 (combat) or 2
     * (magic).
     */
    private int shaman_complete, engineer_saved_initial1, engineer_saved_initial2, engineer_saved_initial3;
    private int paladin_complete, druid_complete;
    private int necromancer_complete, necromancer_army;
    private int engineer_complete, miner_complete;
    private boolean cultistLight, player_tutorial_fight;
    private int assassin_complete;
    private int barbarian_complete, cultist_complete;
    private int monk_complete, difficulty_mode, hell_mode;
    private int ranger_complete;
    private int pirate_complete;
    private int runemaster_complete;


    private ProgressBar progressPlayer;
    private ImageView imagePlayerArmor, image_world, imageViewMana;
    private LinearLayout class_skill_layout;
    private ImageView class_skill_1, class_skill_2, class_skill_3;
    private RelativeLayout relativeWorld, relativePlayer, layoutEffectTurn, layoutEffectMessage, layoutEffectDamage;
    private RelativeLayout badgeStrength, badgeResistance, badgePermashield, badgeThorn, badgeWeak, badgeFrail;
    private RelativeLayout badgeSilence, badgeCurse, badgeWound, badgeBlind, badgeOvercharge, badgeBlock;
    private ImageView badgeDouble, badgeImmune, badgeDodge;
    private Button btnStrength, btnResistance, btnPermashield, btnThorn, btnOvercharge, btnWeak, btnBlind;
    private Button btnFrail, btnBlock, btnCurse, btnSilence, btnWound;

    private ImageView imageViewClass, effectClassBack, effectClassFront, effectCardsFront, enemyEffectGlobal;
    private AnimationDrawable classAnimation;

    private int player_quest_kill_3, player_quest_kill_6, player_quest_burn_100, player_quest_burn_200;
    private int player_quest_magic_30, player_quest_magic_50, player_quest_burn_50;
    private int player_quest_poison_100, player_quest_poison_200;
    private int player_quest_shield_100, player_quest_shield_200;
    private int player_quest_strength_30, player_quest_resistance_30;
    private int player_quest_fairy_30, player_quest_beastman_30, player_quest_blood_50;
    private int player_quest_spirit_combat_20, player_quest_spirit_magic_20, player_quest_spirit_defense_20;
    private int player_quest_space_commander, player_quest_parrot_trainer;
    private int player_quest_full_party_fox, player_quest_full_party_bird, player_quest_full_party_cat;


    private ImageView damageEffectPlayer;

    private MediaPlayer mediaPlayer = null;
    private Button endTurn;
    private TextView message_text, message_turn;

    private Animation shake, animBlink, bounce, startRotateAnimation, startAlphaAnimation;


    /**
     * Room type from the launching intent; 8 switches the background to the mimic art.
     */
    private int enemyType, deadly_notes;
    private int enemy_intent_seed, permanent_resistance, permanent_armored, permanent_strength, permanent_thorns;
    private int saved_steal_1, saved_steal_2;
    private String player_skill, player_deck, player_floor, player_world, extra_elite_hell_1, extra_elite_hell_2, extra_elite_hell_3;
    private String player_saved_deck_order, player_saved_enemy_left, player_saved_enemy_center, player_saved_enemy_right;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private boolean show_timer, enemy_speed, enemy_distance, auto_turn, dungeon_buy_service_extra;
    private Button pause;
    /**
     * Boxed Boolean: it must be assigned in onCreate before any of the unboxing checks run.
     */
    private Boolean is_tournament;

    private int global_score, global_level;
    private FontHelper fh;
    private Typeface font;
    private FirebaseAnalytics mFirebaseAnalytics;
    private gi0 mFirebaseCrashlytics;

    private Dialog dialogPause, dialogCardDraw, dialogVictory;


    /**
     * Lock and flag that pause the game flow. Back and the pause button set mPaused to true. Only
     * end turn sets it back to false and wakes every thread waiting on this lock.
     */
    private final Object mPauseLock = new Object();
    private boolean mPaused = false;


    private GridLayout gridEnemy;
    private RecyclerView mRecyclerViewPlayer;

    /**
     * Handler bound to the main looper for steps between enemy turns. onDestroy removes all of its
     * callbacks so no queued step runs after the activity is gone.
     */
    private final Handler enemyTurnTransitionHandler = new Handler(Looper.getMainLooper());

    private GameAdapter gameAdapter;


    /**
     * Both lists are taken from the application in onCreate and set to null in onDestroy.
     */
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<EnemyCard> enemyCardArrayList = new ArrayList<>();

    /**
     * Back does not call super, so it never closes the battle. It pauses the game, opens the pause
     * dialog, and stops the run timer outside tournament mode, where no timer is started.
     */
    @Override
    public void onBackPressed() {
        Log.d("INTERSTITIAL", "onBackPressed");

        mPaused = true;
        //set this to true, when we made it to back pressed dialog
        synchronized (mPauseLock) {
            mPaused = true;
        }
        dialogPause.show();
        if (!is_tournament) {
            ((MyApplication) getApplication()).getTimerRun().stopTimer();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InitialLoading initialLoading = new InitialLoading();
        initialLoading.inizializzaCarte(GameActivity.this);
        initialLoading.inizializzaSkill(GameActivity.this);
        sharedpreferences = getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        
        // Rewarded ads opportunity key for game EXP
        expRewardOpportunityKey = AdsOpportunity.runKey(sharedpreferences, sharedpreferences.getBoolean("is_endless_mode", false), "game_exp");

        // Check if simple layout is enabled
        boolean oldAdsEnabled = sharedpreferences.getBoolean("enabled_oldstatus", true);
        
        // enabled_oldstatus defaults to true, which selects the original layout. Both layouts are
        // searched for the same view ids below.
        if (!oldAdsEnabled) {
            // Use simplified layout
            setContentView(R.layout.activity_game_simple);
        } else {
            // Use original layout
            setContentView(R.layout.activity_game);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        mFirebaseCrashlytics = gi0.a();


        editor = sharedpreferences.edit();
        // From here on, is_endless_mode selects the tournament key family everywhere in this
        // method. is_tournament is a boxed Boolean, so it must be assigned here before any of the
        // unboxing checks below run.
        is_tournament = sharedpreferences.getBoolean("is_endless_mode", false);
        if (!is_tournament) {
            // A match already flagged as finished is not resumed. The activity sends the player
            // back to MainActivity instead.
            if (sharedpreferences.getBoolean("match_finished", false)) {
                Intent activityIntent = new Intent(this, MainActivity.class);
                finish(); //finish current
                startActivity(activityIntent); //start new one
            }
            // Timer start failures are only printed, so the battle goes on without a running
            // timer.
            try {
                ((MyApplication) getApplication()).getTimerRun().startTimer(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sharedpreferences.getBoolean("dungeon_match_finished", false)) {
            Intent activityIntent = new Intent(this, MainActivity.class);
            finish(); //finish current
            startActivity(activityIntent); //start new one
        }

        // The music loops at half volume and starts only if music is not muted. The player is
        // released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.game);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0.5f, 0.5f);
        if (!SoundManager.isMusicMuted()) {
            mediaPlayer.start();
        }

        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);

        startRotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_linear);
        startAlphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);

        if (!is_tournament) {
            totalCardsPlayed = sharedpreferences.getInt("totalCardsPlayed", 0);
            totalEnemyKilled = sharedpreferences.getInt("totalEnemyKilled", 0);
            totalEliteKilled = sharedpreferences.getInt("totalEliteHellKilled", 0);
            totalElite1Killed = sharedpreferences.getInt("totalElite1Killed", 0);
            totalElite2Killed = sharedpreferences.getInt("totalElite2Killed", 0);
            totalElite3Killed = sharedpreferences.getInt("totalElite3Killed", 0);
            totalElite4Killed = sharedpreferences.getInt("totalElite4Killed", 0);
            totalElite5Killed = sharedpreferences.getInt("totalElite5Killed", 0);
            totalBossKilled = sharedpreferences.getInt("totalBossKilled", 0);
            totalGoldEarned = sharedpreferences.getInt("totalGoldEarned", 0);
            totalGemsEarned = sharedpreferences.getInt("totalGemsEarned", 0);
            totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
            player_secret_kraken_active = sharedpreferences.getInt("player_secret_kraken_active", 0);
            player_secret_skorpion_active = sharedpreferences.getInt("player_secret_skorpion_active", 0);
            highestDamage = sharedpreferences.getInt("high_damage", 0);
            damageTaken = sharedpreferences.getInt("damage_taken", 0);
            treasureOpened = sharedpreferences.getInt("chest_open", 0);
            player_monk_trained = sharedpreferences.getBoolean("monk_trained", false);
            player_telescope_active = sharedpreferences.getBoolean("player_telescope_active", false);
            // These three flags default to true when the key is missing, while the other flags in
            // this block default to false.
            player_blessing_sanctuary = sharedpreferences.getBoolean("player_blessing_sanctuary", true);
            player_phoenix_feather = sharedpreferences.getBoolean("player_phoenix_feather", true);
            player_roc_feather = sharedpreferences.getBoolean("player_roc_feather", true);
            tower_merchant_blessing = sharedpreferences.getInt("tower_merchant_blessing_2", 0);
            player_miner_used = sharedpreferences.getBoolean("player_miner_used", false);
            player_debuff_frail = sharedpreferences.getBoolean("player_debuff_frail", false);
            player_debuff_wound = sharedpreferences.getBoolean("player_debuff_wound", false);
            player_debuff_weak = sharedpreferences.getBoolean("player_debuff_weak", false);
            player_debuff_curse = sharedpreferences.getBoolean("player_debuff_curse", false);
            player_combat_idol = sharedpreferences.getBoolean("player_combat_idol", false);
            player_magic_idol = sharedpreferences.getBoolean("player_magic_idol", false);
            player_secret_gem = sharedpreferences.getBoolean("player_secret_gem", false);
            player_secret_pumpkin = sharedpreferences.getInt("player_secret_pumpkin", 0);
            bonus_strength = sharedpreferences.getBoolean("bonus_strength", false);
            bonus_resistance = sharedpreferences.getBoolean("bonus_resistance", false);
            knowledge_strength = sharedpreferences.getInt("knowledge_strength", 0);
            knowledge_resistance = sharedpreferences.getInt("knowledge_resistance", 0);
            permanent_strength = sharedpreferences.getInt("permanent_strength", 0);
            permanent_resistance = sharedpreferences.getInt("permanent_resistance", 0);
            permanent_armored = sharedpreferences.getInt("permanent_armored", 0);
            permanent_thorns = sharedpreferences.getInt("permanent_thorns", 0);
            paladinUpgradeHealCount = sharedpreferences.getInt("paladin_upgrade_heal_count", 0);
            increase_druid_count = sharedpreferences.getInt("increase_druid_count", 0);
            tower_bonus = sharedpreferences.getInt("tower_bonus", 0);
            difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
            hell_mode = sharedpreferences.getInt("hell_mode", 0);
            void_mode = sharedpreferences.getInt("void_mode", 0);
            tower_mode = sharedpreferences.getInt("tower_mode", 0);
            // The malus values are read only in tower mode. In every other mode they keep whatever
            // value the fields already hold.
            if (tower_mode == 1) {
                malusActive = sharedpreferences.getBoolean("malus_active", false);
                malusValue = sharedpreferences.getInt("malus_value", 0);
            }
            tower_easy = sharedpreferences.getBoolean("tower_easy", false);
            // Completion counters come from one key family chosen in this order: void, then hell,
            // then tower (hard or easy), then the base keys. If a save has both void_mode and
            // hell_mode set to 1, the void counters are used.
            if (void_mode == 1) {
                warrior_complete = sharedpreferences.getInt("warrior_complete_void", 0);
                assassin_complete = sharedpreferences.getInt("assassin_complete_void", 0);
                paladin_complete = sharedpreferences.getInt("paladin_complete_void", 0);
                wizard_complete = sharedpreferences.getInt("wizard_complete_void", 0);
                necromancer_complete = sharedpreferences.getInt("necromancer_complete_void", 0);
                shaman_complete = sharedpreferences.getInt("shaman_complete_void", 0);
                ranger_complete = sharedpreferences.getInt("ranger_complete_void", 0);
                druid_complete = sharedpreferences.getInt("druid_complete_void", 0);
                engineer_complete = sharedpreferences.getInt("engineer_complete_void", 0);
                barbarian_complete = sharedpreferences.getInt("barbarian_complete_void", 0);
                pirate_complete = sharedpreferences.getInt("pirate_complete_void", 0);
                runemaster_complete = sharedpreferences.getInt("runemaster_complete_void", 0);
                warden_complete = sharedpreferences.getInt("warden_complete_void", 0);
                cultist_complete = sharedpreferences.getInt("cultist_complete_void", 0);
                monk_complete = sharedpreferences.getInt("monk_complete_void", 0);
                miner_complete = sharedpreferences.getInt("miner_complete_void", 0);
            } else if (hell_mode == 1) {
                warrior_complete = sharedpreferences.getInt("warrior_complete_hell", 0);
                assassin_complete = sharedpreferences.getInt("assassin_complete_hell", 0);
                paladin_complete = sharedpreferences.getInt("paladin_complete_hell", 0);
                wizard_complete = sharedpreferences.getInt("wizard_complete_hell", 0);
                necromancer_complete = sharedpreferences.getInt("necromancer_complete_hell", 0);
                shaman_complete = sharedpreferences.getInt("shaman_complete_hell", 0);
                ranger_complete = sharedpreferences.getInt("ranger_complete_hell", 0);
                druid_complete = sharedpreferences.getInt("druid_complete_hell", 0);
                engineer_complete = sharedpreferences.getInt("engineer_complete_hell", 0);
                barbarian_complete = sharedpreferences.getInt("barbarian_complete_hell", 0);
                pirate_complete = sharedpreferences.getInt("pirate_complete_hell", 0);
                runemaster_complete = sharedpreferences.getInt("runemaster_complete_hell", 0);
                warden_complete = sharedpreferences.getInt("warden_complete_hell", 0);
                cultist_complete = sharedpreferences.getInt("cultist_complete_hell", 0);
                monk_complete = sharedpreferences.getInt("monk_complete_hell", 0);
                miner_complete = sharedpreferences.getInt("miner_complete_hell", 0);
            } else if (tower_mode == 1) {
                if (!tower_easy) {
                    warrior_complete = sharedpreferences.getInt("warrior_complete_tower", 0);
                    assassin_complete = sharedpreferences.getInt("assassin_complete_tower", 0);
                    paladin_complete = sharedpreferences.getInt("paladin_complete_tower", 0);
                    wizard_complete = sharedpreferences.getInt("wizard_complete_tower", 0);
                    necromancer_complete = sharedpreferences.getInt("necromancer_complete_tower", 0);
                    shaman_complete = sharedpreferences.getInt("shaman_complete_tower", 0);
                    ranger_complete = sharedpreferences.getInt("ranger_complete_tower", 0);
                    druid_complete = sharedpreferences.getInt("druid_complete_tower", 0);
                    engineer_complete = sharedpreferences.getInt("engineer_complete_tower", 0);
                    barbarian_complete = sharedpreferences.getInt("barbarian_complete_tower", 0);
                    pirate_complete = sharedpreferences.getInt("pirate_complete_tower", 0);
                    runemaster_complete = sharedpreferences.getInt("runemaster_complete_tower", 0);
                    warden_complete = sharedpreferences.getInt("warden_complete_tower", 0);
                    cultist_complete = sharedpreferences.getInt("cultist_complete_tower", 0);
                    monk_complete = sharedpreferences.getInt("monk_complete_tower", 0);
                    miner_complete = sharedpreferences.getInt("miner_complete_tower", 0);
                } else {
                    warrior_complete = sharedpreferences.getInt("warrior_complete_tower_easy", 0);
                    assassin_complete = sharedpreferences.getInt("assassin_complete_tower_easy", 0);
                    paladin_complete = sharedpreferences.getInt("paladin_complete_tower_easy", 0);
                    wizard_complete = sharedpreferences.getInt("wizard_complete_tower_easy", 0);
                    necromancer_complete = sharedpreferences.getInt("necromancer_complete_tower_easy", 0);
                    shaman_complete = sharedpreferences.getInt("shaman_complete_tower_easy", 0);
                    ranger_complete = sharedpreferences.getInt("ranger_complete_tower_easy", 0);
                    druid_complete = sharedpreferences.getInt("druid_complete_tower_easy", 0);
                    engineer_complete = sharedpreferences.getInt("engineer_complete_tower_easy", 0);
                    barbarian_complete = sharedpreferences.getInt("barbarian_complete_tower_easy", 0);
                    pirate_complete = sharedpreferences.getInt("pirate_complete_tower_easy", 0);
                    runemaster_complete = sharedpreferences.getInt("runemaster_complete_tower_easy", 0);
                    warden_complete = sharedpreferences.getInt("warden_complete_tower_easy", 0);
                    cultist_complete = sharedpreferences.getInt("cultist_complete_tower_easy", 0);
                    monk_complete = sharedpreferences.getInt("monk_complete_tower_easy", 0);
                    miner_complete = sharedpreferences.getInt("miner_complete_tower_easy", 0);
                }
            } else {
                warrior_complete = sharedpreferences.getInt("warrior_complete", 0);
                assassin_complete = sharedpreferences.getInt("assassin_complete", 0);
                paladin_complete = sharedpreferences.getInt("paladin_complete", 0);
                wizard_complete = sharedpreferences.getInt("wizard_complete", 0);
                necromancer_complete = sharedpreferences.getInt("necromancer_complete", 0);
                shaman_complete = sharedpreferences.getInt("shaman_complete", 0);
                ranger_complete = sharedpreferences.getInt("ranger_complete", 0);
                druid_complete = sharedpreferences.getInt("druid_complete", 0);
                engineer_complete = sharedpreferences.getInt("engineer_complete", 0);
                barbarian_complete = sharedpreferences.getInt("barbarian_complete", 0);
                pirate_complete = sharedpreferences.getInt("pirate_complete", 0);
                runemaster_complete = sharedpreferences.getInt("runemaster_complete", 0);
                warden_complete = sharedpreferences.getInt("warden_complete", 0);
                cultist_complete = sharedpreferences.getInt("cultist_complete", 0);
                monk_complete = sharedpreferences.getInt("monk_complete", 0);
                miner_complete = sharedpreferences.getInt("miner_complete", 0);
            }
            player_world = sharedpreferences.getString("player_world", "forest");
            player_floor = sharedpreferences.getString("player_floor", "1");
            player_deck = sharedpreferences.getString("player_deck", "");
            player_skill = sharedpreferences.getString("player_skill", "");
            deadly_notes = sharedpreferences.getInt("deadly_notes", 0);
            medallion = sharedpreferences.getInt("medallion", 0);
            // The necromancer army defaults to 10. With the skill upgrade, this number becomes the
            // damage of the card evoked at startup.
            necromancer_army = sharedpreferences.getInt("necromancer_army", 10);
            currentDepth = sharedpreferences.getInt("miner_depth", 0);
            currentRock = sharedpreferences.getInt("miner_rock", 0);
            currentGold = sharedpreferences.getInt("miner_gold", 0);
            currentBalor = sharedpreferences.getInt("miner_balor", 0);
            // The steal slots default to -1 rather than 0 when nothing is stored.
            saved_steal_1 = sharedpreferences.getInt("saved_steal_1", -1);
            saved_steal_2 = sharedpreferences.getInt("saved_steal_2", -1);
            // A value of 0 means no engineer gear sequence has been saved. The engineer branch
            // below then rolls a new one.
            engineer_saved_initial1 = sharedpreferences.getInt("engineer_saved_initial1", 0);
            engineer_saved_initial2 = sharedpreferences.getInt("engineer_saved_initial2", 0);
            engineer_saved_initial3 = sharedpreferences.getInt("engineer_saved_initial3", 0);
            extra_elite_hell_1 = sharedpreferences.getString("extra_elite_hell_1", "");
            extra_elite_hell_2 = sharedpreferences.getString("extra_elite_hell_2", "");
            extra_elite_hell_3 = sharedpreferences.getString("extra_elite_hell_3", "");
            cultistLight = sharedpreferences.getBoolean("cultist_light", true);

            player_saved_deck_order = sharedpreferences.getString("player_saved_deck_order", "");
            player_saved_enemy_left = sharedpreferences.getString("player_saved_enemy_left", "");
            player_saved_enemy_center = sharedpreferences.getString("player_saved_enemy_center", "");
            player_saved_enemy_right = sharedpreferences.getString("player_saved_enemy_right", "");
            enemy_intent_seed = sharedpreferences.getInt("enemy_intent_seed", 0);
            // Rune levels are stored as strings and default to "1".
            player.lvl_rune_1 = sharedpreferences.getString("lvl_rune_1", "1");
            player.lvl_rune_2 = sharedpreferences.getString("lvl_rune_2", "1");
            player.lvl_rune_3 = sharedpreferences.getString("lvl_rune_3", "1");
            player.lvl_rune_4 = sharedpreferences.getString("lvl_rune_4", "1");
            player.upgrade_service_count = sharedpreferences.getInt("upgrade_service_count", 0);
            player.player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
            player.player_skill_upgrade_monk = sharedpreferences.getString("player_skill_upgrade_monk", "");


            // Quest counters for a normal run. The tournament branch fills the same fields from
            // "dungeon_quest_" keys.
            player_quest_kill_3 = sharedpreferences.getInt("player_quest_kill_3", 0);
            player_quest_kill_6 = sharedpreferences.getInt("player_quest_kill_6", 0);
            player_quest_magic_30 = sharedpreferences.getInt("player_quest_magic_30", 0);
            player_quest_magic_50 = sharedpreferences.getInt("player_quest_magic_50", 0);
            player_quest_burn_50 = sharedpreferences.getInt("player_quest_burn_50", 0);
            player_quest_burn_100 = sharedpreferences.getInt("player_quest_burn_100", 0);
            player_quest_burn_200 = sharedpreferences.getInt("player_quest_burn_200", 0);
            player_quest_poison_100 = sharedpreferences.getInt("player_quest_poison_100", 0);
            player_quest_poison_200 = sharedpreferences.getInt("player_quest_poison_200", 0);
            player_quest_shield_100 = sharedpreferences.getInt("player_quest_shield_100", 0);
            player_quest_shield_200 = sharedpreferences.getInt("player_quest_shield_200", 0);
            player_quest_strength_30 = sharedpreferences.getInt("player_quest_strength_30", 0);
            player_quest_resistance_30 = sharedpreferences.getInt("player_quest_resistance_30", 0);
            player_quest_fairy_30 = sharedpreferences.getInt("player_quest_fairy_30", 0);
            player_quest_beastman_30 = sharedpreferences.getInt("player_quest_beastman_30", 0);
            player_quest_blood_50 = sharedpreferences.getInt("player_quest_blood_50", 0);
            player_quest_spirit_combat_20 = sharedpreferences.getInt("player_quest_spirit_combat_20", 0);
            player_quest_spirit_magic_20 = sharedpreferences.getInt("player_quest_spirit_magic_20", 0);
            player_quest_spirit_defense_20 = sharedpreferences.getInt("player_quest_spirit_defense_20", 0);
            player_quest_space_commander = sharedpreferences.getInt("player_quest_space_commander", 0);
            player_quest_parrot_trainer = sharedpreferences.getInt("player_quest_parrot_trainer", 0);
            player_quest_full_party_fox = sharedpreferences.getInt("player_quest_full_party_fox", 0);
            player_quest_full_party_bird = sharedpreferences.getInt("player_quest_full_party_bird", 0);
            player_quest_full_party_cat = sharedpreferences.getInt("player_quest_full_party_cat", 0);

            player_tutorial_fight = sharedpreferences.getBoolean("player_tutorial_fight", false);
        } else {
            // Tournament keys mostly carry a "dungeon_" or "tournament" prefix. hell_mode is not
            // read in this branch and stays 0, so the crash log line below reports 0 for it in
            // tournament mode.
            dungeon_score = sharedpreferences.getInt("dungeon_score", 0);
            tournamentEnemyKilled = sharedpreferences.getInt("tournamentEnemyKilled", 0);
            tournamentEliteKilled = sharedpreferences.getInt("tournamentEliteKilled", 0);
            tournamentBossKilled = sharedpreferences.getInt("tournamentBossKilled", 0);
            tournamentCardsCollected = sharedpreferences.getInt("tournamentCardsCollected", 0);
            tournamentPoison = sharedpreferences.getInt("tournamentPoison", 0);
            tournamentBurn = sharedpreferences.getInt("tournamentBurn", 0);
            player_genie_active = sharedpreferences.getBoolean("dungeon_genie_active", false);
            player_telescope_active = sharedpreferences.getBoolean("dungeon_telescope_active", false);
            player_blessing_sanctuary = sharedpreferences.getBoolean("dungeon_blessing_sanctuary", true);
            player_phoenix_feather = sharedpreferences.getBoolean("dungeon_phoenix_feather", true);
            player_roc_feather = sharedpreferences.getBoolean("dungeon_roc_feather", true);
            player_debuff_frail = sharedpreferences.getBoolean("dungeon_debuff_frail", false);
            player_debuff_wound = sharedpreferences.getBoolean("dungeon_debuff_wound", false);
            deadly_notes = sharedpreferences.getInt("dungeon_deadly_notes", 0);
            medallion = sharedpreferences.getInt("dungeon_medallion", 0);
            totalGoldEarned = sharedpreferences.getInt("dungeonGoldEarned", 0);
            // When the keys are absent, the tournament defaults are a difficulty reset of 1 and a
            // difficulty bonus of 10, not 0.
            tournament_difficulty_reset = sharedpreferences.getInt("tournament_difficulty_reset", 1);
            difficulty_mode = sharedpreferences.getInt("dungeon_difficulty_mode", 0);
            knowledge_strength = sharedpreferences.getInt("tournament_knowledge_strength", 0);
            knowledge_resistance = sharedpreferences.getInt("tournament_knowledge_resistance", 0);
            tournament_difficulty_bonus = sharedpreferences.getInt("tournament_difficulty_bonus", 10);
            dungeon_buy_service_extra = sharedpreferences.getBoolean("dungeon_buy_service_extra", false);
            treasureOpened = sharedpreferences.getInt("dungeon_chest_open", 0);
            tournamentReroll = sharedpreferences.getInt("dungeon_reroll", 0);
            tournamentIncreaseHp = sharedpreferences.getInt("dungeon_increase_hp", 0);
            tournamentHeal = sharedpreferences.getBoolean("dungeon_heal", false);
            tournamentBuff = sharedpreferences.getBoolean("tournamentBuff", false);
            tournamentDebuff = sharedpreferences.getBoolean("tournamentDebuff", false);
            tournamentStrength = sharedpreferences.getBoolean("tournamentStrength", false);
            tournamentResistance = sharedpreferences.getBoolean("tournamentResistance", false);
            tournamentShield = sharedpreferences.getBoolean("tournamentShield", false);
            tournamentCardsTurn = sharedpreferences.getBoolean("tournamentCardsTurn", false);
            tournament1TurnBoss = sharedpreferences.getBoolean("tournament1TurnBoss", false);
            tournamentEliteDamage = sharedpreferences.getBoolean("tournamentEliteDamage", false);
            tournamentBossDamage = sharedpreferences.getBoolean("tournamentBossDamage", false);
            highestDamage = sharedpreferences.getInt("tournamentDamage", 0);
            damageBossTaken = sharedpreferences.getInt("tournamentDamageTaken", 0);
            damageTaken = sharedpreferences.getInt("tournamentDamageTaken", 0);
            damageEliteTaken = sharedpreferences.getInt("tournamentDamageTaken", 0);
            player_world = sharedpreferences.getString("dungeon_world", "forest");
            player_floor = sharedpreferences.getString("dungeon_floor", "1");
            player_deck = sharedpreferences.getString("dungeon_deck", "");
            player_skill = sharedpreferences.getString("dungeon_skill", "");
            player_saved_deck_order = sharedpreferences.getString("dungeon_saved_deck_order", "");
            player_saved_enemy_left = sharedpreferences.getString("dungeon_saved_enemy_left", "");
            player_saved_enemy_center = sharedpreferences.getString("dungeon_saved_enemy_center", "");
            player_saved_enemy_right = sharedpreferences.getString("dungeon_saved_enemy_right", "");

            player_quest_kill_3 = sharedpreferences.getInt("dungeon_quest_kill_3", 0);
            player_quest_kill_6 = sharedpreferences.getInt("dungeon_quest_kill_6", 0);
            player_quest_magic_30 = sharedpreferences.getInt("dungeon_quest_magic_30", 0);
            player_quest_magic_50 = sharedpreferences.getInt("dungeon_quest_magic_50", 0);
            player_quest_burn_50 = sharedpreferences.getInt("dungeon_quest_burn_50", 0);
            player_quest_burn_100 = sharedpreferences.getInt("dungeon_quest_burn_100", 0);
            player_quest_burn_200 = sharedpreferences.getInt("dungeon_quest_burn_200", 0);
            player_quest_poison_100 = sharedpreferences.getInt("dungeon_quest_poison_100", 0);
            player_quest_poison_200 = sharedpreferences.getInt("dungeon_quest_poison_200", 0);
            player_quest_shield_100 = sharedpreferences.getInt("dungeon_quest_shield_100", 0);
            player_quest_shield_200 = sharedpreferences.getInt("dungeon_quest_shield_200", 0);
            player_quest_strength_30 = sharedpreferences.getInt("dungeon_quest_strength_30", 0);
            player_quest_resistance_30 = sharedpreferences.getInt("dungeon_quest_resistance_30", 0);
            player_quest_fairy_30 = sharedpreferences.getInt("dungeon_quest_fairy_30", 0);
            player_quest_beastman_30 = sharedpreferences.getInt("dungeon_quest_beastman_30", 0);
            player_quest_blood_50 = sharedpreferences.getInt("dungeon_quest_blood_50", 0);
            player_quest_spirit_combat_20 = sharedpreferences.getInt("dungeon_quest_spirit_combat_20", 0);
            player_quest_spirit_magic_20 = sharedpreferences.getInt("dungeon_quest_spirit_magic_20", 0);
            player_quest_spirit_defense_20 = sharedpreferences.getInt("dungeon_quest_spirit_defense_20", 0);
            player_quest_space_commander = sharedpreferences.getInt("dungeon_quest_space_commander", 0);
            player_quest_parrot_trainer = sharedpreferences.getInt("dungeon_quest_parrot_trainer", 0);
            player_quest_full_party_fox = sharedpreferences.getInt("dungeon_quest_full_party_fox", 0);
            player_quest_full_party_bird = sharedpreferences.getInt("dungeon_quest_full_party_bird", 0);
            player_quest_full_party_cat = sharedpreferences.getInt("dungeon_quest_full_party_cat", 0);

            // A value of 100 here makes a class-less player show the necromancer portrait; see the
            // "none" branch below.
            player_dungeon_rules = sharedpreferences.getInt("dungeon_rules", 0);

        }

        // These settings are shared by both modes and read regardless of is_tournament.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        enemy_distance = sharedpreferences.getBoolean("isClose", false);
        isSkillOpen = sharedpreferences.getBoolean("isSkillOpen", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        // The timer display defaults to visible when the setting is missing.
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        auto_turn = false;

        global_score = sharedpreferences.getInt("global_score", 0);
        global_level = sharedpreferences.getInt("global_level", 1);

        fh = new FontHelper(this);
        font = Typeface.createFromAsset(getAssets(), "gameovercre1.ttf");

        relativeWorld = findViewById(R.id.relative_world);
        image_world = findViewById(R.id.image_world);

        Intent intent = getIntent();
        // If the intent has no enemyType extra, the room type defaults to 5.
        enemyType = intent.getIntExtra("enemyType", 5);
        // Each slot is sanitized first. If none of the intent slots is usable, the saved slots of
        // the current mode are tried. If those are also unusable, an error is logged and setup
        // continues with the slots as they are.
        enemyLeft = sanitizeEnemySlot(intent.getStringExtra("enemy1"));
        enemyCenter = sanitizeEnemySlot(intent.getStringExtra("enemy2"));
        enemyRight = sanitizeEnemySlot(intent.getStringExtra("enemy3"));
        if (!hasAnyValidEnemySlot(enemyLeft, enemyCenter, enemyRight)) {
            String savedLeft = sanitizeEnemySlot(player_saved_enemy_left);
            String savedCenter = sanitizeEnemySlot(player_saved_enemy_center);
            String savedRight = sanitizeEnemySlot(player_saved_enemy_right);
            if (hasAnyValidEnemySlot(savedLeft, savedCenter, savedRight)) {
                Log.w("ENEMY", "Battle started with empty enemy extras, using saved enemy fallback");
                enemyLeft = savedLeft;
                enemyCenter = savedCenter;
                enemyRight = savedRight;
            } else {
                Log.e("ENEMY", "Battle started without any valid enemy slot");
            }
        }
        // The three slots are joined with "-". For example, slots A, B and C give "A-B-C".
        enemyComplete = enemyLeft + "-" + enemyCenter + "-" + enemyRight;
        // Background choice. A room type of 8 overrides the world. The contains() branches match
        // any world name holding that text, so the chain order decides ties. Any name containing
        // "void" takes the void background even if it also contains a later key such as
        // "secret_mine". A world matching no branch leaves image_world as the layout set it.
        if (enemyType == 8) {
            uu1 request = tl1.d().e(R.drawable.game_mimic);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("tower")) {
            uu1 request = tl1.d().e(R.drawable.game_tower);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("forest")) {
            uu1 request = tl1.d().e(R.drawable.game_forest);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_mushroom")) {
            uu1 request = tl1.d().e(R.drawable.game_forest);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("swamp")) {
            uu1 request = tl1.d().e(R.drawable.game_swamp);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_goblin")) {
            uu1 request = tl1.d().e(R.drawable.game_swamp);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret")) {
            uu1 request = tl1.d().e(R.drawable.game_secret_statue);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_key")) {
            uu1 request = tl1.d().e(R.drawable.game_secret_portal);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("halloween")) {
            uu1 request = tl1.d().e(R.drawable.game_halloween);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("water")) {
            uu1 request = tl1.d().e(R.drawable.game_water);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_temple")) {
            uu1 request = tl1.d().e(R.drawable.game_temple);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("mountainpass")) {
            uu1 request = tl1.d().e(R.drawable.game_mountainpass);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_ice")) {
            uu1 request = tl1.d().e(R.drawable.game_mountainpass);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("desert")) {
            uu1 request = tl1.d().e(R.drawable.game_desert);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_pyramid")) {
            uu1 request = tl1.d().e(R.drawable.game_desert);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("volcano")) {
            uu1 request = tl1.d().e(R.drawable.game_volcano);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("secret_lava")) {
            uu1 request = tl1.d().e(R.drawable.game_volcano);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("lostworld")) {
            uu1 request = tl1.d().e(R.drawable.game_lostworld);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("runicdungeon")) {
            uu1 request = tl1.d().e(R.drawable.game_runicdungeon);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("secret_steam")) {
            uu1 request = tl1.d().e(R.drawable.game_runicdungeon);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("secret_cave")) {
            uu1 request = tl1.d().e(R.drawable.game_lostworld);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("reignofdead")) {
            uu1 request = tl1.d().e(R.drawable.game_reignofdead);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("secret_mausoleum")) {
            uu1 request = tl1.d().e(R.drawable.game_reignofdead);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("landofdragons")) {
            uu1 request = tl1.d().e(R.drawable.game_dragonland);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.equals("landofgiants")) {
            uu1 request = tl1.d().e(R.drawable.game_giantland);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("secret_sky")) {
            uu1 request = tl1.d().e(R.drawable.game_sky);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("secret_nest")) {
            uu1 request = tl1.d().e(R.drawable.game_dragonland);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("void")) {
            uu1 request = tl1.d().e(R.drawable.game_void);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("secret_mine")) {
            uu1 request = tl1.d().e(R.drawable.game_void_old);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("lostcathedral")) {
            uu1 request = tl1.d().e(R.drawable.game_lostcathedral);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("infestedlair")) {
            uu1 request = tl1.d().e(R.drawable.game_infestedlair);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        } else if (player_world.contains("tournamentfinal")) {
            uu1 request = tl1.d().e(R.drawable.game_void_old);
            request.d(R.drawable.background_simple);
            request.c();
            request.a(image_world);
        }

        // The pause dialog must exist before back or the pause button can show it.
        createPauseDialog();

        mRecyclerViewPlayer = findViewById(R.id.recyclerview_player);
        GridLayoutManager gridLayoutManager = new GridLayoutManager();
        mRecyclerViewPlayer.setLayoutManager(gridLayoutManager);

        globalCardList = ((MyApplication) getApplication()).getHeroCardsList();

        globalSkillList = ((MyApplication) getApplication()).getHeroSkillList();
        textViewDrawPile = findViewById(R.id.textViewDrawPile);
        textViewDiscardPile = findViewById(R.id.textViewDiscardPile);
        textViewExilePile = findViewById(R.id.textViewExilePile);
        textViewInfo = findViewById(R.id.textViewInfo);
        textViewMana = findViewById(R.id.textViewMana);

        message_text = findViewById(R.id.message_text);
        layoutEffectMessage = findViewById(R.id.layoutEffectMessage);

        // These run before the views below read player values and the pile sizes.
        populatePlayer();
        populateSkill();
        populateDeck();

        // globalturn counts from 0, so the log header reads "Turn 1" when it is 0.
        gameLogString.appendLine("<font color=#A9A9A9><i>== Turn " + (globalturn + 1) + ", Your Turn ==</i></font>");

        textHp = findViewById(R.id.textViewHp);
        textHp.setText(player.player_life + "/" + player.player_maxLife);
        fh.setFont(textHp);
        textCoin = findViewById(R.id.textViewCoin);
        textCoin.setText(String.valueOf(player.player_coin));
        fh.setFont(textCoin);
        textGem = findViewById(R.id.textViewGem);
        fh.setFont(textGem);

        // In void mode, the gem counter shows the difficulty instead and drops its icon.
        // Difficulty 0 shows "Normal", and any higher value shows "Inferno" plus
        // Utils.romanNumerals of it.
        if (!is_tournament) {
            if (void_mode == 1) {
                if (difficulty_mode == 0) {
                    textGem.setText("Normal");
                } else {
                    textGem.setText("Inferno " + Utils.romanNumerals(difficulty_mode));
                }
                textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                textGem.setText(String.valueOf(player.player_gem));
            }
        } else {
            // The tournament shows the difficulty and the score on two lines, for example
            // "Normal\n120 pt".
            if (difficulty_mode > 0) {
                textGem.setText("Inferno " + Utils.romanNumerals(difficulty_mode) + "\n" + dungeon_score + " pt");
            } else {
                textGem.setText("Normal\n" + dungeon_score + " pt");
            }
            textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        }

        textTime = findViewById(R.id.textViewTime);
        fh.setFont(textTime);
        if (show_timer) {
            textTime.setVisibility(View.VISIBLE);
        }

        // The tournament always hides the timer and never starts the text updater, whatever
        // show_timer says.
        if (is_tournament) {
            textTime.setVisibility(View.INVISIBLE);
        } else {
            startUpdateTextTime();
        }


        imageViewClass = findViewById(R.id.icon_class);
        imageViewMana = findViewById(R.id.imageViewMana);
        enemyEffectGlobal = findViewById(R.id.enemyEffectGlobal);
        effectClassBack = findViewById(R.id.effectClassBack);
        effectClassFront = findViewById(R.id.effectClassFront);
        effectCardsFront = findViewById(R.id.effectCardsFront);
        ball = findViewById(R.id.ball);

        // The barbarian aura is loaded here but not started or made visible.
        if (skill_barbarian) {
            effectClassBack.setImageResource(R.drawable.sprite_animation_aura_fire);
            classAnimation = (AnimationDrawable) effectClassBack.getDrawable();
        }
        class_skill_layout = findViewById(R.id.class_skill_layout);
        class_skill_1 = findViewById(R.id.class_skill_1);
        class_skill_2 = findViewById(R.id.class_skill_2);
        class_skill_3 = findViewById(R.id.class_skill_3);

        if (player.player_class.equals("warrior")) {
            tl1.d().e(R.drawable.choose_warrior).a(imageViewClass);
        } else if (player.player_class.equals("assassin")) {
            tl1.d().e(R.drawable.choose_assassin).a(imageViewClass);
        } else if (player.player_class.equals("paladin")) {
            tl1.d().e(R.drawable.choose_paladin).a(imageViewClass);
        } else if (player.player_class.equals("warden")) {
            tl1.d().e(R.drawable.choose_warden).a(imageViewClass);
        } else if (player.player_class.equals("miner")) {
            tl1.d().e(R.drawable.choose_miner).a(imageViewClass);
        } else if (player.player_class.equals("monk")) {
            // The monk's meditation limit is 5. End turn compares monkValue with it to disable the
            // button.
            tl1.d().e(R.drawable.choose_monk).a(imageViewClass);
            monkValueTotal = 5;
        } else if (player.player_class.equals("cultist")) {
            if (cultistLight) {
                tl1.d().e(R.drawable.choose_cultist_light).a(imageViewClass);
            } else {
                tl1.d().e(R.drawable.choose_cultist_dark).a(imageViewClass);
            }
        } else if (player.player_class.equals("wizard")) {
            tl1.d().e(R.drawable.choose_wizard).a(imageViewClass);
            effectClassBack.setImageResource(R.drawable.sprite_animation_sphere_hole);
            classAnimation = (AnimationDrawable) effectClassBack.getDrawable();
            effectClassBack.setVisibility(View.VISIBLE);
            classAnimation.start();
            if (player.player_bonus.contains("wizard3")) {
                ball.setImageResource(R.drawable.wizard_ball_bonus);
            } else {
                ball.setImageResource(R.drawable.wizard_ball);
            }
            ball.setVisibility(View.VISIBLE);
        } else if (player.player_class.equals("necromancer")) {
            tl1.d().e(R.drawable.choose_necromancer).a(imageViewClass);
        } else if (player.player_class.equals("shaman")) {
            tl1.d().e(R.drawable.choose_shaman).a(imageViewClass);
            effectClassBack.setImageResource(R.drawable.sprite_animation_shaman);
            classAnimation = (AnimationDrawable) effectClassBack.getDrawable();
            effectClassBack.setVisibility(View.VISIBLE);
            classAnimation.start();
        } else if (player.player_class.equals("ranger")) {
            tl1.d().e(R.drawable.choose_ranger).a(imageViewClass);
        } else if (player.player_class.equals("druid")) {
            tl1.d().e(R.drawable.choose_druid).a(imageViewClass);
        } else if (player.player_class.equals("pirate")) {
            tl1.d().e(R.drawable.choose_pirate).a(imageViewClass);
            // The pirate2 bonus starts the pirate counter at 2 instead of its previous value.
            if (player.player_bonus.contains("pirate2")) {
                pirateValue = 2;
                textViewPirate.setText(String.valueOf(pirateValue));
            }
        } else if (player.player_class.equals("runemaster")) {
            tl1.d().e(R.drawable.choose_runemaster).a(imageViewClass);
            // runemaster1 starts all four runes active. End turn switches them off again unless
            // runemaster2 is present.
            if (player.player_bonus.contains("runemaster1")) {
                player.player_rune_1 = true;
                player.player_rune_2 = true;
                player.player_rune_3 = true;
                player.player_rune_4 = true;
            } else {
                player.player_rune_1 = false;
                player.player_rune_2 = false;
                player.player_rune_3 = false;
                player.player_rune_4 = false;
            }
        } else if (player.player_class.equals("engineer")) {
            tl1.d().e(R.drawable.choose_engineer_game).a(imageViewClass);
            class_skill_layout.setVisibility(View.VISIBLE);
            // On a fresh start, each of the three gears is rolled as 1 or 2. A value of 1 shows
            // the combat gear, and anything else shows the magic gear. The saved fields are always
            // normalised to 1 or 2.
            if (engineer_saved_initial1 == 0) {
                for (int i = 0; i < 3; i++) {
                    engineer_sequence[i] = Utils.randomBetween(1, 2);
                }
            } else {
                engineer_sequence[0] = engineer_saved_initial1;
                engineer_sequence[1] = engineer_saved_initial2;
                engineer_sequence[2] = engineer_saved_initial3;
            }

            if (engineer_sequence[0] == 1) {
                class_skill_1.setImageResource(R.drawable.gear_combat);
                engineer_saved_initial1 = 1;
            } else {
                class_skill_1.setImageResource(R.drawable.gear_magic);
                engineer_saved_initial1 = 2;
            }
            if (engineer_sequence[1] == 1) {
                class_skill_2.setImageResource(R.drawable.gear_combat);
                engineer_saved_initial2 = 1;
            } else {
                class_skill_2.setImageResource(R.drawable.gear_magic);
                engineer_saved_initial2 = 2;
            }
            if (engineer_sequence[2] == 1) {
                class_skill_3.setImageResource(R.drawable.gear_combat);
                engineer_saved_initial3 = 1;
            } else {
                class_skill_3.setImageResource(R.drawable.gear_magic);
                engineer_saved_initial3 = 2;
            }
        } else if (player.player_class.equals("none")) {
            // The class-less portrait tier comes from the difficulty. Above 10 gives tier 2, 50 or
            // more gives tier 3, and 100 or more gives tier 4. For example, 10 gives tier 1 and 11
            // gives tier 2.
            if (player_dungeon_rules == 100) {
                tl1.d().e(R.drawable.choose_necromancer).a(imageViewClass);
            } else if (difficulty_mode >= 100) {
                tl1.d().e(R.drawable.choose_tournament_4).a(imageViewClass);
            } else if (difficulty_mode >= 50) {
                tl1.d().e(R.drawable.choose_tournament_3).a(imageViewClass);
            } else if (difficulty_mode > 10) {
                tl1.d().e(R.drawable.choose_tournament_2).a(imageViewClass);
            } else {
                tl1.d().e(R.drawable.choose_tournament_1).a(imageViewClass);
            }
        }

        relativePlayer = findViewById(R.id.relative_player);
        layoutEffectDamage = findViewById(R.id.layoutEffectDamage);
        layoutEffectTurn = findViewById(R.id.layoutEffectTurn);
        message_turn = findViewById(R.id.message_turn);

        progressPlayer = findViewById(R.id.progress_player);
        // Life is multiplied by 100 before dividing to keep integer precision. For example, 37
        // life out of 50 gives 74.
        progressPlayer.setProgress((player.player_life * 100 / player.player_maxLife));

        textDamagePlayer = findViewById(R.id.textDamagePlayer);
        fh.setFont(textDamagePlayer);
        damageEffectPlayer = findViewById(R.id.damageEffect);

        textViewPlayerHp = findViewById(R.id.textPlayerHp);
        textViewPlayerHp.setText(player.player_life + "/" + player.player_maxLife);
        fh.setFont(textViewPlayerHp);

        textViewPlayerArmor = findViewById(R.id.textPlayerArmor);
        fh.setFont(textViewPlayerArmor);
        imagePlayerArmor = findViewById(R.id.icon_player_armor);

        badgeStrength = findViewById(R.id.badge_strength);
        btnStrength = findViewById(R.id.button_strength);
        textViewPlayerStrength = findViewById(R.id.textPlayerStrength);
        fh.setFont(textViewPlayerStrength);
        badgeResistance = findViewById(R.id.badge_resistance);
        btnResistance = findViewById(R.id.button_resistance);
        textViewPlayerResistance = findViewById(R.id.textPlayerResistance);
        fh.setFont(textViewPlayerResistance);
        badgeThorn = findViewById(R.id.badge_thorn);
        btnThorn = findViewById(R.id.button_thorn);
        textViewPlayerThorn = findViewById(R.id.textPlayerThorn);
        fh.setFont(textViewPlayerThorn);
        badgeDouble = findViewById(R.id.badge_double);
        badgeImmune = findViewById(R.id.badge_immune);
        badgeDodge = findViewById(R.id.badge_dodge);
        badgePermashield = findViewById(R.id.badge_permashield);
        btnPermashield = findViewById(R.id.button_permashield);
        textViewPlayerPermashield = findViewById(R.id.textPlayerPermashield);
        fh.setFont(textViewPlayerPermashield);

        badgeOvercharge = findViewById(R.id.badge_overcharged);
        btnOvercharge = findViewById(R.id.button_overcharged);
        textViewPlayerOvercharge = findViewById(R.id.textPlayerOvercharged);
        fh.setFont(textViewPlayerOvercharge);
        if (player.player_overcharged_combat) {
            badgeOvercharge.setVisibility(View.VISIBLE);
        }
        badgeWeak = findViewById(R.id.badge_weakness);
        btnWeak = findViewById(R.id.button_weakness);
        textViewPlayerWeak = findViewById(R.id.textPlayerWeakness);
        fh.setFont(textViewPlayerWeak);
        badgeFrail = findViewById(R.id.badge_frail);
        btnFrail = findViewById(R.id.button_frail);
        textViewPlayerFrail = findViewById(R.id.textPlayerFrail);
        fh.setFont(textViewPlayerFrail);
        badgeBlock = findViewById(R.id.badge_block);
        btnBlock = findViewById(R.id.button_block);
        textViewPlayerBlock = findViewById(R.id.textPlayerBlock);
        fh.setFont(textViewPlayerBlock);
        badgeSilence = findViewById(R.id.badge_silence);
        btnSilence = findViewById(R.id.button_silence);
        textViewPlayerSilence = findViewById(R.id.textPlayerSilence);
        fh.setFont(textViewPlayerSilence);
        badgeCurse = findViewById(R.id.badge_curse);
        btnCurse = findViewById(R.id.button_curse);
        textViewPlayerCurse = findViewById(R.id.textPlayerCurse);
        fh.setFont(textViewPlayerCurse);
        badgeWound = findViewById(R.id.badge_wound);
        btnWound = findViewById(R.id.button_wound);
        textViewPlayerWound = findViewById(R.id.textPlayerWound);
        fh.setFont(textViewPlayerWound);
        badgeBlind = findViewById(R.id.badge_blind);
        btnBlind = findViewById(R.id.button_blind);
        textViewPlayerBlind = findViewById(R.id.textPlayerBlind);
        fh.setFont(textViewPlayerBlind);
        // Blind, wound and silence carried into combat show their badge with the number text
        // hidden.
        if (player.player_blind_combat) {
            textViewPlayerBlind.setVisibility(View.GONE);
            badgeBlind.setVisibility(View.VISIBLE);
        }
        if (player.player_wound_combat) {
            textViewPlayerWound.setVisibility(View.GONE);
            badgeWound.setVisibility(View.VISIBLE);
        }
        if (player.player_silence_combat) {
            textViewPlayerSilence.setVisibility(View.GONE);
            badgeSilence.setVisibility(View.VISIBLE);
        }

        // viewDialog is assigned only further down, so these listeners work because clicks arrive
        // after onCreate returns. The frail button asks for "weak_def" and the weak button for
        // "weak_att".
        btnStrength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "strength");
            }
        });
        btnResistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "resistance");
            }
        });
        btnThorn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "thorns");
            }
        });
        badgeImmune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "immune");
            }
        });
        badgeDodge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "dodge");
            }
        });
        btnPermashield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "permashield");
            }
        });
        btnOvercharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "overcharged");
            }
        });
        badgeDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "double");
            }
        });
        btnCurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "curse");
            }
        });
        btnWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "weak_att");
            }
        });
        btnFrail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "weak_def");
            }
        });
        btnBlind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "blind");
            }
        });
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "block");
            }
        });
        btnSilence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "silence");
            }
        });
        btnWound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(GameActivity.this, fh, player, false, null, "wound");
            }
        });

        transform = findViewById(R.id.transformLayout);
        transformButton = findViewById(R.id.transformBtn);
        fh.setFont(transformButton);

        gridEnemy = findViewById(R.id.gridEnemy);
        gridEnemy.setOnDragListener(this);
        // The dimension is converted from pixels to dp and then passed to Utils.getPixelValue. For
        // example, 96 px at density 2.0 gives 48. The int cast drops any fraction.
        Resources r = getResources();
        float dimension = r.getDimension(R.dimen.enemy_icons_layout_dimension);
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        float pixels = dimension / displayMetrics.density;
        pixel = Utils.getPixelValue(getApplicationContext(), (int) pixels);


        enemyCardArrayList = ((MyApplication) getApplication()).getEnemyCardsList();
        // The chosen enemies and room type are saved under the current mode's keys before the
        // enemies are built, so a restarted battle finds them through the fallback above.
        if (!is_tournament) {
            editor.putString("player_saved_enemy_left", enemyLeft);
            editor.putString("player_saved_enemy_center", enemyCenter);
            editor.putString("player_saved_enemy_right", enemyRight);
            editor.putInt("player_saved_room", enemyType);
        } else {
            editor.putString("dungeon_saved_enemy_left", enemyLeft);
            editor.putString("dungeon_saved_enemy_center", enemyCenter);
            editor.putString("dungeon_saved_enemy_right", enemyRight);
            editor.putInt("dungeon_saved_room", enemyType);
        }
        // commit() writes synchronously, so the slots are on disk before populateEnemy runs. Its
        // result is not checked.
        editor.commit();

        viewDialog = new ViewDialog();

        Log.i("ENEMY", enemyLeft + "-" + enemyCenter + "-" + enemyRight);
        // This context line is logged on every battle start, not only when the slots are empty.
        mFirebaseCrashlytics.c("game_empty_enemy", "mode: " + hell_mode + "-" + void_mode + "-" + tower_mode + " world: " + player_world + " enemy: " + enemyType + " skill: " + player_skill + " slots: " + enemyLeft + "-" + enemyCenter + "-" + enemyRight);
        // The extra log entry, with the time elapsed since logging started, is written only when
        // no slot is valid.
        if (!hasAnyValidEnemySlot(enemyLeft, enemyCenter, enemyRight)) {
            // Write a Crashlytics log entry with the time elapsed since its start
            a10 crashlyticsCore = mFirebaseCrashlytics.a;
            long elapsed = System.currentTimeMillis() - crashlyticsCore.d;
            ((l20) crashlyticsCore.o.b).b(new x00(crashlyticsCore, elapsed, "GameActivity started without valid enemy slots"));
        }
        // Enemies must exist before the warden block below reads enemy1 to enemy3.
        populateEnemy(enemyLeft, enemyCenter, enemyRight, false);
        setEnemyDistanceOpen(enemy_distance);

        // With the necromancer skill upgrade, card 136 is evoked with its damage set to the saved
        // army size. The necromancy counter starts at the same number.
        if (skill_necromancer && player.player_skill_upgrade) {
            HeroCard card_necromancy = globalCardList.get(136);
            card_necromancy.damage = String.valueOf(necromancer_army);
            evokeCard(card_necromancy, false, false, true, false);
            necromancyPoints = necromancer_army;
            textViewNecromancer.setText(String.valueOf(necromancyPoints));
        }
        // The miner re-evokes one card per saved rock, gold and balor. Each balor also counts once
        // as a demon and once as an ancient. The miner aura appears only if at least one of the
        // three counts is above 0.
        if (skill_miner) {
            for (int i = 0; i < currentRock; i++) {
                evokeCard(globalCardList.get(383), false, true, false, false);
            }
            for (int i = 0; i < currentGold; i++) {
                evokeCard(globalCardList.get(384), false, true, false, false);
            }
            for (int i = 0; i < currentBalor; i++) {
                evokeCard(globalCardList.get(385), false, true, false, false);
                cardDemonsGlobal = cardDemonsGlobal + 1;
                cardAncientsGlobal = cardAncientsGlobal + 1;
            }
            if (currentRock > 0 || currentGold > 0 || currentBalor > 0) {
                effectClassFront.setVisibility(View.VISIBLE);
                effectClassFront.setImageResource(R.drawable.sprite_animation_aura_miner);
                AnimationDrawable animation = (AnimationDrawable) effectClassFront.getDrawable();
                animation.start();
            }
        }
        // With the warden1 bonus, every living enemy starts the fight rooted. Each enemy's intent
        // text is redrawn for attack intents "a" and "da". Blind hides the number. Multi-hit
        // enemies show the attack, an "x" and the hit count.
        if (skill_warden && player.player_bonus.contains("warden1")) {
            if (enemy1.isAlive) {
                tl1.d().e(R.drawable.enemy_rooted_container2).a(enemy1.imageEnemyBorder);
                enemy1.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted);

                AnimationDrawable rootedAnimation = (AnimationDrawable) enemy1.imageEnemyPermaSprite.getDrawable();
                rootedAnimation.start();

                enemy1.isRooted = true;
                if (enemy1.intent.equals("a")) {
                    if (enemy1.innate.contains("multiple_hit")) {
                        if (player.player_blind > 0) {
                            enemy1.textEnemyIntent.setText("");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy1, enemy1.attack, builder, "x");
                            enemy1.textEnemyIntent.setText(builder.append(enemy1.times).toString());
                        }
                    } else {
                        if (player.player_blind > 0) {
                            enemy1.textEnemyIntent.setText("");
                        } else {
                            StringFormatter.setAttackText(GameActivity.this, enemy1, enemy1.attack, enemy1.textEnemyIntent);
                        }
                    }
                }
                if (enemy1.intent.equals("da")) {
                    enemy1.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    if (enemy1.innate.contains("multiple_hit")) {
                        if (player.player_blind > 0) {
                            enemy1.textEnemyIntent.setText("");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy1, enemy1.attack, builder, "x");
                            enemy1.textEnemyIntent.setText(builder.append(enemy1.times).toString());
                        }
                    } else {
                        if (player.player_blind > 0) {
                            enemy1.textEnemyIntent.setText("");
                        } else {
                            StringFormatter.setAttackText(GameActivity.this, enemy1, enemy1.attack, enemy1.textEnemyIntent);
                        }
                    }
                }

            }
            if (enemy2.isAlive) {
                tl1.d().e(R.drawable.enemy_rooted_container2).a(enemy2.imageEnemyBorder);
                enemy2.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted);

                AnimationDrawable rootedAnimation = (AnimationDrawable) enemy2.imageEnemyPermaSprite.getDrawable();
                rootedAnimation.start();

                enemy2.isRooted = true;

                if (enemy2.intent.equals("a")) {
                    // Only the center slot checks triforce and infernal_inscription. For
                    // infernal_inscription, the shown count is enemyAbilityValue + 1, so an
                    // ability value of 2 shows "x3". With an ability value of 0, the plain attack
                    // text is used.
                    if (enemy2.innate.contains("multiple_hit") || enemy2.innate.contains("triforce") || (enemy2.innate.contains("infernal_inscription") && enemyAbilityValue > 0)) {
                        if (player.player_blind > 0) {
                            enemy2.textEnemyIntent.setText("");
                        } else if (enemy2.innate.contains("infernal_inscription")) {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy2, enemy2.attack, builder, "x");
                            enemy2.textEnemyIntent.setText(builder.append(enemyAbilityValue + 1).toString());
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy2, enemy2.attack, builder, "x");
                            enemy2.textEnemyIntent.setText(builder.append(enemy2.times).toString());
                        }
                    } else {
                        if (player.player_blind > 0) {
                            enemy2.textEnemyIntent.setText("");
                        } else {
                            StringFormatter.setAttackText(GameActivity.this, enemy2, enemy2.attack, enemy2.textEnemyIntent);
                        }
                    }
                }

                if (enemy2.intent.equals("da")) {
                    enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    if (enemy2.innate.contains("multiple_hit") || enemy2.innate.contains("triforce")) {
                        if (player.player_blind > 0) {
                            enemy2.textEnemyIntent.setText("");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy2, enemy2.attack, builder, "x");
                            enemy2.textEnemyIntent.setText(builder.append(enemy2.times).toString());
                        }
                    } else {
                        if (player.player_blind > 0) {
                            enemy2.textEnemyIntent.setText("");
                        } else {
                            StringFormatter.setAttackText(GameActivity.this, enemy2, enemy2.attack, enemy2.textEnemyIntent);
                        }
                    }
                }
            }
            if (enemy3.isAlive) {
                tl1.d().e(R.drawable.enemy_rooted_container2).a(enemy3.imageEnemyBorder);
                enemy3.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted);

                AnimationDrawable rootedAnimation = (AnimationDrawable) enemy3.imageEnemyPermaSprite.getDrawable();
                rootedAnimation.start();

                enemy3.isRooted = true;
                if (enemy3.intent.equals("a")) {
                    if (enemy3.innate.contains("multiple_hit")) {
                        if (player.player_blind > 0) {
                            enemy3.textEnemyIntent.setText("");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy3, enemy3.attack, builder, "x");
                            enemy3.textEnemyIntent.setText(builder.append(enemy3.times).toString());
                        }
                    } else {
                        if (player.player_blind > 0) {
                            enemy3.textEnemyIntent.setText("");
                        } else {
                            StringFormatter.setAttackText(GameActivity.this, enemy3, enemy3.attack, enemy3.textEnemyIntent);
                        }
                    }
                }
                if (enemy3.intent.equals("da")) {
                    enemy3.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    if (enemy3.innate.contains("multiple_hit")) {
                        if (player.player_blind > 0) {
                            enemy3.textEnemyIntent.setText("");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy3, enemy3.attack, builder, "x");
                            enemy3.textEnemyIntent.setText(builder.append(enemy3.times).toString());
                        }
                    } else {
                        if (player.player_blind > 0) {
                            enemy3.textEnemyIntent.setText("");
                        } else {
                            StringFormatter.setAttackText(GameActivity.this, enemy3, enemy3.attack, enemy3.textEnemyIntent);
                        }
                    }
                }
            }
        }
        // Pink magic also adds 3 to the fairy count, and purple magic adds 3 to the beastmen
        // count.
        if (skill_pink_magic) {
            evokeCard(globalCardList.get(116), false, false, true, false);
            cardFairiesGlobal = cardFairiesGlobal + 3;
        }
        if (skill_purple_magic) {
            evokeCard(globalCardList.get(166), false, false, true, false);
            cardBeastmenGlobal = cardBeastmenGlobal + 3;
        }
        // One card 334 is evoked per full 10 medallions, so 27 medallions give 2 cards and 9 give
        // none.
        if (skill_sapphire_medallion) {
            if (medallion >= 10) {
                int value = medallion / 10;
                for (int i = 0; i < value; i++) {
                    evokeCard(globalCardList.get(334), false, true, false, false);
                }
            }
        }
        // The pile counters are set after every startup evoke above, so they include those cards.
        textViewDrawPile.setText(String.valueOf(drawCardArrayList.size()));
        textViewDiscardPile.setText(String.valueOf(discardCardArrayList.size()));
        textViewExilePile.setText(String.valueOf(exileCardArrayList.size()));
        textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
        fh.setFont(textViewDrawPile);
        fh.setFont(textViewDiscardPile);
        fh.setFont(textViewExilePile);
        fh.setFont(textViewMana);
        fh.setFont(message_turn);
        fh.setFont(message_text);
        // The dialog gets a copy of the draw pile, so the real draw order is never changed. The
        // copy is shuffled unless isDeckNoShuffle is set.
        textViewDrawPile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<HeroCard> deckDialog = new ArrayList<>();
                deckDialog.addAll(drawCardArrayList);
                if (!isDeckNoShuffle) {
                    Collections.shuffle(deckDialog);
                }
                showCardPileDialog("deck", deckDialog);
            }
        });
        // The discard view is also a shuffled copy.
        textViewDiscardPile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<HeroCard> discardDialog = new ArrayList<>();
                discardDialog.addAll(discardCardArrayList);
                Collections.shuffle(discardDialog);
                showCardPileDialog("grave", discardDialog);
            }
        });
        // The exile view is a reversed copy, so the last-added entry is listed first.
        textViewExilePile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<HeroCard> exileDialog = new ArrayList<>();
                exileDialog.addAll(exileCardArrayList);
                Collections.reverse(exileDialog);
                showCardPileDialog("destroy", exileDialog);
            }
        });
        textViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameInfoDialog();
            }
        });
        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaused = true;
                //set this to true, when we made it to back pressed dialog
                synchronized (mPauseLock) {
                    mPaused = true;
                }
                dialogPause.show();
                if (!is_tournament) {
                    ((MyApplication) getApplication()).getTimerRun().stopTimer();
                }
            }
        });


        endTurn = findViewById(R.id.endTurnBtn);
        fh.setFont(endTurn);
        // End turn is the only path here that clears mPaused and calls notifyAll on mPauseLock, so
        // a thread parked on the lock stays parked until this button is pressed. The order
        // matters: waiters are released first, then world end-turn effects apply, and only then
        // does the enemy turn chain start. The button is made unclickable before the chain starts,
        // so a second tap cannot queue another chain while the first is running.
        endTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCardDrawDrained = false;
                endTurn.clearAnimation();
                mPaused = false;
                // Wake up all threads waiting on the pause lock.
                synchronized (mPauseLock) {
                    mPaused = false;
                    mPauseLock.notifyAll();
                }
                applyWorldEndTurnEffects();

                endTurn.setClickable(false);
                endTurn.setBackgroundResource(R.drawable.button_back_disable);
                endTurn.setText(R.string.text_enemy_turn);
                gameLogString.appendLine("<font color=#A9A9A9><i>== Enemy Turn ==</i></font>");
                if (skill_druid) {
                    if (beastDruidCount >= beastDruidMax) {
                        transformButton.setClickable(false);
                        transformButton.setBackgroundResource(R.drawable.button_back_disable);
                    }
                }
                if (skill_cultist) {
                    transformButton.setClickable(false);
                    transformButton.setBackgroundResource(R.drawable.button_back_disable);
                }
                if (skill_monk) {
                    if (monkValue >= monkValueTotal) {
                        transformButton.setClickable(false);
                        transformButton.setBackgroundResource(R.drawable.button_back_disable);
                    }
                }
                if (skill_runemaster) {
                    if (!player.player_bonus.contains("runemaster2")) {
                        player.player_rune_1 = false;
                        player.player_rune_2 = false;
                        player.player_rune_3 = false;
                        player.player_rune_4 = false;
                    }
                }
                currentSourceDeli = 0;
                // This recovers from a stuck turn chain. If the started flag is still true but no
                // enemy-turn task is active, the flag is left over from a chain that died. The
                // state is forwarded and the flag reset so the block below can start a fresh chain
                // instead of ignoring every later tap.
                if (enemyTurnThreadStarted && !hasActiveEnemyTurnTask()) {
                    Log.w("ENEMY_TURN", "threadStarted was true without active tasks, restarting enemy turn chain");
                    forwardEnemyTurnState("end_turn_recover_stuck_chain");
                    enemyTurnThreadStarted = false;
                }
                // Only one TaskEndTurnCardDamage chain may run at a time. A tap while a chain is
                // active is logged and forwarded, and no new task is created.
                if (enemyTurnThreadStarted == false) {
                    enemyTurnThreadStarted = true;
                    taskEndTurnCardDamage = new TaskEndTurnCardDamage();
                    // The task receives turnCounter as it is at the moment of the tap.
                    taskEndTurnCardDamage.execute(turnCounter);
                } else {
                    Log.w("ENEMY_TURN", "Ignoring end turn click because enemy turn tasks are already active");
                    forwardEnemyTurnState("end_turn_click_ignored_active_chain");
                }
            }
        });
        transformButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transform does nothing once the turn has ended. One tap runs every transform
                // that applies to the active skills.
                if (!isTurnEnded) {
                    if (skill_druid) {
                        runDruidBeastHumanForm(true);
                    }
                    if (skill_cultist) {
                        prepareCultistSwitch();
                        switchCultistLight();
                    }
                    if (skill_monk) {
                        callMonkMeditateForm();
                    }
                }
            }
        });
        // The combat hand must be built before the adapter is created, because the adapter is
        // given handCardArrayList.
        populateCombatCard(player_saved_deck_order);
        gameAdapter = new GameAdapter(GameActivity.this, handCardArrayList, player);
        mRecyclerViewPlayer.setAdapter(gameAdapter);
        // The monk reuses the transform button, labelled "MEDITATE".
        if (skill_monk) {
            transformButton.setText("MEDITATE");
            transformButton.setTextColor(Color.WHITE);
            transformButton.setShadowLayer(3f, 0, 0, getResources().getColor(R.color.black));
        }
        // Cultists get the transform layout shown, with the switch label and a clickable button.
        if (skill_cultist) {
            transform.setVisibility(View.VISIBLE);
            transformButton.setText(R.string.text_switch);
            transformButton.setClickable(true);
            if (cultistLight == false) {
                transformButton.setBackgroundResource(R.drawable.button_cultist_light);
                cultistLight = true;
                cultistSwitch(false);
            }
            if (cultistLight == true) {
                transformButton.setBackgroundResource(R.drawable.button_cultist_dark);
                cultistLight = false;
                cultistSwitch(false);
            }
        }
        // The fight tutorial shows only in a normal run, at global level 1, while
        // player_tutorial_fight is false. Otherwise the "your turn" banner appears after 500 ms.
        if (!is_tournament && !player_tutorial_fight && global_level == 1) {
            ViewDialog.showTutorialDialog(this, editor, 5, fh, 3, getString(R.string.tutorial_fight_1), true);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTurn(R.string.message_your_turn, false);
                }
            }, 500);
        }
        // These run last, after the enemies, hand, adapter and transform button are all in place.
        checkInitialSkill();
        setBuffIcon();
        checkStartMatchSkill();
    }

    /**
     * Queued enemy-turn callbacks are removed, and the card-draw and victory dialogs are
     * dismissed, before super.onDestroy. This way no posted step touches a dialog whose window is
     * already torn down. The music player is released once and set to null, so the null check
     * prevents a second release.
     */
    @Override
    public void onDestroy() {
        enemyTurnTransitionHandler.removeCallbacksAndMessages(null);
        dismissCardDrawDialog();
        dismissVictoryDialog();
        super.onDestroy();
        Log.d("CARDS", "onDestroy");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        dialogPause = null;
        dialogCardDraw = null;
        mRecyclerViewPlayer = null;
        globalCardList = null;
        dialogVictory = null;
        enemyCardArrayList = null;
    }


}
