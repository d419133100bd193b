package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import java.util.ArrayList;
import java.util.List;
import unnamed.CrashReporter;
import unnamed.FlexItemLayoutParams;
import unnamed.PlayerProfileClient;
import unnamed.SnackBarMessage;

/**
 * Holds one game session's state: the player, three enemy slots, the draw, hand, discard and exile
 * piles, skill lists, dialogs and per-match counters. It implements View.OnDragListener, so views
 * can pass this activity to setOnDragListener and have their drag events delivered here.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private static final int RC_LEADERBOARD_UI = 9004;

    private int player_dungeon_rules = 0;

    private int deckSize = 0;

    private int hell_mode = 0;
    private int void_mode = 0;
    private int tower_mode = 0;
    /**
     * A boxed Boolean with no initializer, so it holds null until it is assigned. An if
     * (is_tournament) or any other unboxing before then throws NullPointerException.
     * is_tournament_end below starts as false and has no such gap.
     */
    private Boolean is_tournament;
    private Boolean is_tournament_end = false;

    private boolean tower_easy = false;
    private int tower_bonus = 0;

    private boolean player_tutorial_fight = false;

    private boolean turnEndedCheck = false;
    private boolean threadStarted = false;
    private int threadCounter;
    private boolean isSkillOpen = false;

    private int player_secret_kraken_active = 0;
    private int player_secret_skorpion_active = 0;
    /**
     * The dialog fields have no initializer and stay null until each dialog is built. Code that
     * shows or dismisses one must handle the case where it was never created.
     */
    private Dialog dialogGameOver;
    private Dialog dialogVictory, dialogExp, dialogPause, dialogCardDraw;

    private int difficulty_mode = 0;
    private int enemy_intent_seed = 0;
    private boolean enemy_distance;
    private boolean enemy_speed;

    private int tournament_difficulty_bonus = 0;
    private int tournament_difficulty_reset = 0;

    private Dialog dialogTournamentGameOver;
    private TextView textHp, textDamagePlayer, textCoin, textGem, textViewLevel, textViewExp, textViewMana, textViewScore, textViewPlayerHp, textViewPlayerArmor,
    textViewDrawPile, textViewDiscardPile, textViewExilePile
            ,message_text, message_turn, textViewBonus, textViewBonus2;
    private AnimationDrawable classAnimation, levelUpAnimation;
    public TextView textTime;
    private ImageView image_world, imagePlayerArmor, imageViewClass, imageViewMana, damageEffectPlayer, globalEffectPlayer, effectClassFront, effectClassBack, effectCardsFront, enemyEffectGlobal,ball;
    private ImageView textViewInfo;

    private ImageView levelUpImage, levelUpSprite;
    private String player_world;
    private String player_deck;
    private String player_deck_check;
    private String player_floor;
    private String player_skill;

    private String player_saved_deck_order;

    private FontHelper fh;
    private Typeface font;

    private LinearLayout class_skill_layout;
    private ImageView class_skill_1, class_skill_2, class_skill_3;
    private RecyclerView mRecyclerViewPlayer;
    private RelativeLayout relativePlayer, transform, relativeExp, relativeLevel, relativeWorld,
    badgePermashield, badgeBlock, badgeResistance, badgeStrength, badgeBlind, badgeWeak,  badgeFrail,
    badgeWound, badgeCurse, badgeThorn, badgeSilence, badgeOvercharge;
    private RelativeLayout layoutEffectDamage, layoutEffectMessage, layoutEffectTurn;
    private ImageView badgeImmune, badgeDouble, badgeDodge;
    /**
     * Starts as an empty list rather than null, so it can be iterated or cleared before any block
     * view is added.
     */
    private List<ImageView> blocks = new ArrayList<>();

    ImageButton openSkillBtn;
    HorizontalScrollView scrollSkillLayout;
    RelativeLayout skillLayout;
    FlexboxLayout skillLayoutFlexbox;
    FlexItemLayoutParams skillLayoutParamsFlexbox;
    LinearLayout.LayoutParams skillLayoutParamsLinear;

    private int global_level, previousLevel, global_score, previousScore;
    private int totalScore;
    private int position;

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private int temporaryHp = 0;

    private GameAdapter gameAdapter;
    private boolean damage_target_hp_kill_daze = false;

    private boolean damage_target_execute = false;
    private boolean mark_target_dodge = false;
    private boolean before_card_overcharged = false;

    private TextView textViewPlayerBlock, textViewPlayerResistance, textViewPlayerStrength, textViewPlayerBlind, textViewPlayerWeak,
            textViewPlayerFrail, textViewPlayerWound, textViewPlayerCurse, textViewPlayerThorn,
            textViewPlayerSilence, textViewPlayerOvercharge, textViewPlayerPermashield;

    private int pixel = 0;

    private GridLayout gridEnemy;
    private LinearLayout blockContainer;
    private Button btnBlock, btnResistance, btnStrength, btnBlind, btnWeak, btnFrail, btnWound, btnCurse, btnThorn, btnSilence, btnOvercharge, btnPermashield, doubleExp, endTurn;
    private int doubleExpValue;
    private Button pause;
    private boolean auto_turn;
    private boolean dungeon_buy_service_extra;
    private ProgressBar progressPlayer, progressLevel;
    private String enemyLeft, enemyCenter, enemyRight, player_saved_enemy_left, player_saved_enemy_right, player_saved_enemy_center, enemyComplete, extra_elite_hell_1, extra_elite_hell_2, extra_elite_hell_3;

    private boolean tournament1TurnBoss = false;
    private boolean tournamentCardsTurn = false;
    private boolean tournamentEliteDamage = false;
    private boolean tournamentBossDamage = false;

    private int enemyType;
    private int player_quest_beastman_30, player_quest_blood_50, player_quest_magic_50, player_quest_magic_30, player_quest_shield_200, player_quest_shield_100, player_quest_burn_50, player_quest_burn_200, player_quest_burn_100, player_quest_poison_100, player_quest_poison_200, player_quest_kill_3, player_quest_kill_6, player_quest_strength_30, player_quest_resistance_30, player_quest_fairy_30, player_quest_spirit_combat_20, player_quest_spirit_magic_20, player_quest_spirit_defense_20, player_quest_parrot_trainer, player_quest_space_commander, player_quest_full_party_fox, player_quest_full_party_bird, player_quest_full_party_cat;

    // Damage Orientation
    private int damageOrientationLeft = 60, damageOrientationCenter = 60, damageOrientationRight = 60;
    private boolean isLeftOriented = false, isCenterOriented = false, isRightOriented = false;

    private boolean active75 = false;
    private boolean active50 = false;
    private boolean active25 = false;

    private int eggValue = 3;
    private int nestValue = 0;
    private int hitValue = 0;
    private int bladeMagicValue = 0;
    private int bladeCombatValue = 0;
    private int flameValue = 2;
    private int eyeValue = 3;

    private int enemyAbilityValue = 0;

    private int crowdValue = 3;
    private int swarmValue = 6;
    private int swarmSpiderValue = 9;
    private int spiderTurn = 0;

    private boolean royalGift = true;
    private boolean malusActive = false;
    private int malusValue = 0;
    private int malusCounter = 0;
    private boolean playerDamaged = false;

    private boolean enemyDamaged= false;
    private boolean callTerror = true;
    private boolean swarmFinished = true;

    private boolean isMultipleAttack = false;

    private boolean bladeActive = false;
    private boolean ritualActive = true;

    private boolean immuneActive = false;
    AnimationDrawable immuneAnimation = null;

    private Animation shake, bounce, startAlphaAnimation, startRotateAnimation, animBlink;

    private int totalBlocksBar = 0;
    private int activeBlocksBar = 0;

    private boolean evolved1Finished = true;
    private boolean evolved2Finished = true;
    private boolean evolved3Finished = true;

    // Global Enemies
    private EnemyCard enemy1 = new EnemyCard(false);
    /**
     * Like enemy1 above, each enemy slot starts as a non-null EnemyCard constructed with false.
     * The slots can be read before any enemy data is loaded without a null check.
     */
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private int isExtraTurn = 0;

    private boolean timemachineAvaible = true;

    private boolean hasSpoken = false;

    private int cardAngelsGlobal = 0, cardDemonsGlobal = 0, cardFairiesGlobal = 0, cardBeastmenGlobal = 0, cardRobotsGlobal = 0, cardAncientsGlobal = 0;
    private int cardElvesGlobal = 0, cardDwarvesGlobal = 0, cardWukongGlobal = 0, cardWaspGlobal = 0, cardSkeletonGlobal = 0, cardSwordsmanGlobal = 0;
    private int cardGoblinGlobal = 0, cardPenguinGlobal = 0;

    private int sacrifice_time_dwarf = 0;

    private Player player = new Player();

    /**
     * Each task reference stays null until it is assigned. Any code that cancels, checks or reuses
     * one must handle null.
     */
    private TaskStartEnemyTurn taskStartEnemyTurn = null;
    private TaskEndTurnCardDamage taskEndTurnCardDamage = null;
    private TaskEndTurnCheckPoison taskEndTurnCheckPoison = null;
    private TaskEndTurnReset taskEndTurnReset = null;
    private TaskEndTurnSkill taskEndTurnSkill = null;

    private int turn = 0, globalturn = 0, turnBoss = 1;
    private boolean switchTurn = false;

    private int cardsToDraw = 4;

    private int necromancer_army = 0;

    // Combos
    private boolean comboTurn = false;
    private int attackCardsPlayedTurn = 0;
    private int magicCardsPlayedTurn = 0;

    private int magicCardsPlayed = 0;
    private int attackCardsPlayed = 0;

    private int druidValue = 0;
    private int triggeredAssassinDodge = 0;
    private int assassinvalue = 0;
    private boolean triggeredMonk = false;

    private boolean hasMeditate = false;
    private int monkValue = 0;
    private int monkValueTotal = 0;
    private boolean triggered_companion = false;

    private boolean isCombatCard = false;
    private boolean isMagicCard = false;

    private int magicPoints = 0;

    private int energySphere = 0;

    private int dungeon_score = 0;
    private int dungeon_mana = 1;
    private int playedWound = 0;

    private int matchManaUsed = 0;
    private int matchCardsPlayed = 0;
    private int totalCardsPlayed = 0;
    private int totalEnemyKilled = 0;
    private int totalEliteKilled = 0;
    private int totalElite1Killed = 0, totalElite2Killed = 0, totalElite3Killed = 0, totalElite4Killed = 0, totalElite5Killed = 0, totalBossKilled = 0, totalFloorClimbed = 0, totalGoldEarned = 0, totalGemsEarned = 0;

    private int totalDamageSingleCard = 0, highestDamage = 0, damageTaken = 0, damageEliteTaken = 0, damageBossTaken = 0;
    private int treasureOpened = 0;

    private int tournamentEnemyKilled = 0;
    private int tournamentEliteKilled = 0;
    private int tournamentBossKilled = 0;
    private int tournamentCardsCollected = 0;

    private int tournamentReroll = 0;
    private int tournamentIncreaseHp = 0;
    private boolean tournamentHeal = false;
    private int tournamentPoison = 0;
    private int tournamentBurn = 0;
    private boolean tournamentBuff = false;
    private boolean tournamentDebuff = false;
    private boolean tournamentStrength = false;
    private boolean tournamentResistance = false;
    private boolean tournamentShield = false;

    //CARDS ARRAYS
    private ArrayList<Skill> globalSkillList = new ArrayList<Skill>();
    private ArrayList<Skill> skillArrayList = new ArrayList<Skill>();

    /**
     * Every card pile starts as an empty list rather than null. A pile with no cards is an empty
     * list, and a size check is enough before drawing or moving cards.
     */
    private ArrayList<HeroCard> globalCardList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<HeroCard>();

    private ArrayList<EnemyCard> enemyCardArrayList = new ArrayList<EnemyCard>();


    private boolean snackBarFired = false;
    private boolean cardsSoundFired = false;

    /**
     * Null until a player is created. Every start, stop or release call needs a null check first.
     */
    private MediaPlayer mediaPlayer = null;

    private boolean player_debuff_frail = false;
    private boolean player_debuff_wound = false;
    private boolean player_debuff_weak = false;
    private boolean player_debuff_curse = false;

    /**
     * Quest state comes in pairs: a flag and a matching _id int, both starting false and 0. Adding
     * a quest means adding both fields under the same naming pattern, next to the counter in the
     * player_quest_ list above.
     */
    private boolean quest_kill_3 = false;
    private int quest_kill_3_id = 0;
    private boolean quest_kill_6 = false;
    private int quest_kill_6_id = 0;

    private boolean quest_magic_50 = false;
    private int quest_magic_50_id = 0;
    private boolean quest_magic_30 = false;
    private int quest_magic_30_id = 0;

    private boolean quest_burn_50 = false;
    private int quest_burn_50_id = 0;
    private boolean quest_burn_100 = false;
    private int quest_burn_100_id = 0;
    private boolean quest_burn_200 = false;
    private int quest_burn_200_id = 0;

    private boolean quest_poison_100 = false;
    private int quest_poison_100_id = 0;
    private boolean quest_poison_200 = false;
    private int quest_poison_200_id = 0;

    private boolean quest_shield_100 = false;
    private int quest_shield_100_id = 0;
    private boolean quest_shield_200 = false;
    private int quest_shield_200_id = 0;

    private boolean quest_strength_30 = false;
    private int quest_strength_30_id = 0;

    private boolean quest_resistance_30 = false;
    private int quest_resistance_30_id = 0;

    private boolean quest_fairy_30 = false;
    private int quest_fairy_30_id = 0;

    private boolean quest_beastman_30 = false;
    private int quest_beastman_30_id = 0;

    private boolean quest_blood_50 = false;
    private int quest_blood_50_id = 0;

    private boolean quest_spirit_combat_20 = false;
    private int quest_spirit_combat_20_id = 0;
    private boolean quest_spirit_magic_20 = false;
    private int quest_spirit_magic_20_id = 0;
    private boolean quest_spirit_defense_20 = false;
    private int quest_spirit_defense_20_id = 0;

    private boolean quest_parrot_trainer = false;
    private int quest_parrot_trainer_id = 0;

    private boolean quest_space_commander = false;
    private int quest_space_commander_id = 0;

    private boolean quest_full_party_fox = false;
    private int quest_full_party_fox_id = 0;
    private boolean quest_full_party_bird = false;
    private int quest_full_party_bird_id = 0;
    private boolean quest_full_party_cat = false;
    private int quest_full_party_cat_id = 0;

    private boolean deadly_bait_active = true;

    private int increase_damage = 2;
    private int increase_damage_knowledge = 4;
    private int increase_damage_losegaincoin = 4;
    private int increase_shield_losegaincoin = 4;
    private int increase_damage_weak = 4;
    private int increase_damage_holy = 4;
    private int increase_damage_sacrifice = 4;
    private int increase_damage_mecha = 4;
    private int increase_scientist = 3;
    private int increase_mechanic = 5;
    private int increase_damage_self = 5;
    private int increase_damage_zombie = 2;

    private int fire_curse_times = 4;
    private int maxhp_times = 5;
    private int coin_times = 3;
    private int cat_times = 3;
    private int chimera_times = 1;
    private int soul_times = 1;
    private int spirit_times = 1;
    private int wizard_times = 1;
    private int drake_times = 1;

    private int overcharged_electrify = 0;
    private boolean noDiscard = false;

    private boolean player_genie_active = false;
    private boolean player_telescope_active = false;

    private boolean player_blessing_sanctuary = true;
    private boolean player_phoenix_feather = true;
    private boolean player_roc_feather = true;
    private int tower_merchant_blessing = 0;

    private boolean player_necromancer_immortal = true;
    private boolean player_barbarian_immortal = true;

    private boolean player_monk_trained = false;

    private boolean player_miner_used = false;

    private boolean player_combat_idol = false;
    private boolean player_magic_idol = false;
    private boolean player_secret_gem = false;

    private int player_secret_pumpkin = 0;

    //KNOWLEDGE, BONUS, WARRIOR, ASSASSIN, PALADING, ENGINEERING, SHAMAN, MINER, WIZARD, NECRO, CULTIST, WARDEN, MONK, DRUID, PIRATE, RUNEMASTER
    private int knowledge_strength = 0;
    private int knowledge_resistance = 0;

    private boolean bonus_strength = false;
    private boolean bonus_resistance = false;

    private boolean skill_warrior = false;
    private boolean skill_assassin = false;
    private boolean skill_paladin = false;
    private int attackSavedPosition=0;
    private boolean warriorbonusTriggered = false;
    private int attackWarrior = 0;
    private int holyValue = 0;
    private int paladinUpgradeHealCount=0;
    private boolean skill_wizard=false;
    private boolean skill_necromancer = false;
    private int necromancyPoints = 0;
    private boolean skill_shaman = false;
    private boolean skill_monk = false;
    private boolean skill_miner = false;
    private int currentDepth = 0;
    private int currentRock = 0;
    private int currentGold = 0;
    private int currentBalor= 0;
    private int currentCost = 10;
    private boolean totemShaman = false;
    private int shamanValue = 1;
    private boolean skill_ranger = false;
    private boolean skill_warden = false;
    private int wardenValue = 0;
    private boolean skill_cultist = false;
    private boolean skill_druid = false;
    private boolean beastDruid = false;
    private int increase_druid_count = 0;
    private boolean skill_pirate = false;
    private int pirateValue = 0;
    private String treasure_relic = "";
    private boolean triggered_captain = false;
    private boolean captain_treasure = false;
    private boolean skill_runemaster = false;
    private boolean checkActiveRune = false;
    private int druidRequired = 10;

    private boolean skill_barbarian = false;
    private boolean barbarian_active_berserk = false;

    private boolean skill_diamond_shield = false;
    private boolean skill_tower_shield = false;

    private TextView textViewDruid, textViewWizard, textViewPirate, textViewPirate_1, textViewNecromancer, textViewShaman;
    private TextView textViewMonk, textViewMiner, textViewPerfectCrystal, textViewSecondaryMiner,textViewShell, textViewInvisibilityPotion, textViewRingInvisibility,
            textViewSapphireMedallion,textViewDeathDiary,textViewShuriken,textViewKunai,textViewFreezingShot,textViewExplosiveShot, textViewRunemaster_1, textViewRunemaster_2,
            textViewRunemaster_3, textViewRunemaster_4, textViewCultist, textViewKnowledgeStrength, textViewKnowledgeResistance, textViewBookMagic, textViewAntimonsterMine,
            textViewBrightStar, textViewStoneBlock, textViewWaterGeyser, textViewMeteor, textViewPhoenix,
            textViewIceBlock, textViewRoc, textViewTower, textViewSanctuary, textViewElectrostatic, textViewEarthTrap, textViewLure,
            textViewWarden;

    private boolean skill_engineer = false;
    private int engineer_complete = 0;
    /**
     * Fixed at three slots, zero-filled at creation. Valid indexes are 0 to 2. It is kept parallel
     * with engineer_sequence_done, so index i in one refers to the same slot as index i in the
     * other.
     */
    private int[] engineer_sequence = new int[3];
    /**
     * All three slots start as not done. The length must stay equal to engineer_sequence; if one
     * array is resized, the other must be resized too.
     */
    private boolean[] engineer_sequence_done = {false,false, false};
    private int engineer_saved_initial1, engineer_saved_initial2, engineer_saved_initial3;

    private SnackBarMessage mSnackBar;

    /**
     * Public and mutable. Any class holding this activity can add to or clear the list, so its
     * contents are not controlled only from within this class.
     */
    public List<Integer> engineer_robot_sequence = new ArrayList<>();

    private int paladin_complete = 0;
    private int wizard_complete = 0;
    private int barbarian_complete = 0;
    private int necromancer_complete = 0;
    private int shaman_complete = 0;
    private int assassin_complete = 0;
    private int miner_complete = 0;
    private int cultist_complete = 0;
    private int warden_complete = 0;
    private int warrior_complete = 0;
    private int druid_complete = 0;
    private int pirate_complete = 0;
    private int monk_complete = 0;
    private int runemaster_complete = 0;
    private int ranger_complete;
    private int deadly_notes = 0;

    private int saved_steal_1, saved_steal_2;

    private int permanent_resistance = 0;
    private int permanent_strength = 0;
    private int permanent_thorns = 0;
    private int permanent_armored = 0;

    private int enemyToCheck = 0;
    private boolean cultistLight = false;

    private FirebaseAnalytics mFirebaseAnalytics;
    private CrashReporter mFirebaseCrashlytics;
    private PlayerProfileClient mPlayersClient;

    /**
     * A public compile-time constant. Other classes that reference it get the string inlined when
     * they are compiled, so a change here only reaches them once they are rebuilt as well.
     */
    public static final String mypreference = "save_adventure";
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private ViewDialog viewDialog;
    private Button transformButton;

    private int randomHandExile = 0;

    private boolean show_timer = false;

    boolean isRewardGiven = false;

    private boolean skull_break_active = false;

    private String expRewardOpportunityKey;
}
