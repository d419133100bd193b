/*
 * Runs the screen between two tower stages. onCreate loads the run from the save_adventure
 * preferences, lets getRandomWorld settle the next world and its malus level, shows how oblivion,
 * malus and difficulty change, and fills a grid through populateTowerBonus, which saves the
 * offered ids so a reopened screen shows the same offer. Confirming a bonus in
 * showConfirmDialogBonus applies it through the one shared editor and opens
 * BuchheimWalkerActivity, either directly or when a removal result dialog closes. Id 900 instead
 * leads through surrender, the game over summary and setGameOver to showExpDialog and
 * MainActivity. Rewarded ads can reroll the offer or double the exp.
 */
package it.talnovio.heroesadventurecard.TowerMode;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsExpReward;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Ads.BannerController;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.TimerHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;


/**
 * Classe per la gestione della scelta dei bonus finale della torre.
 * La classe recupera le informazioni del giocatore e carica i bonus del dungeon permettendo all'utente di
 * selezionare uno dei bonus per andare avanti nel livello.
 */
public class TowerEndActivity extends AppCompatActivity {
    /**
     * Name of the preference file that holds the whole run state read and written here; onCreate
     * opens it before anything else because even its first check, match_finished, is read from it.
     */
    public static final String mypreference = "save_adventure";
    //SharePreferences variables
    SharedPreferences sharedpreferences;
    /**
     * Single editor created in onCreate and shared by every method; values put on it stay pending
     * until the next commit. For example, tower_oblivion put while drawing the oblivion row is
     * only written by the commit after the malus value, and the reroll flag put in GiveReward is
     * written by the commit inside saveMerchantService.
     */
    SharedPreferences.Editor editor;
    /**
     * Set in GetAccountData and used only there to ask for the current player.
     */
    private PlayersClient mPlayersClient;
    private FrameLayout adContainerView;
    /**
     * Read from the tower_easy preference. It selects the easy leaderboard and the easy completion
     * keys, forces removeEndValue to 0, limits a guardian offer to the guardian entries at indices
     * 9 and 8, and switches the grid used when the next world is the tower.
     */
    private boolean tower_easy;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseCrashlytics crashlytics;
    //Classe ViewDialog utilizzata come contenitore per le varie classi di costruzione Dialog (vedere classe per approfondire)
    ViewDialog dialog;
    //Informazioni generali del giocatore
    Boolean player_saved_reward_coin, player_skill_upgrade, show_timer, enemy_speed,auto_turn, tutorial_tower_end;
    /**
     * Guards the reroll branch of GiveReward so the offer is replaced at most once per activity
     * instance, even if GiveReward(false) is reached more than once.
     */
    boolean isRewardGiven = false;
    /**
     * Counters loaded in onCreate. totalTowerFound (default 1) drives the oblivion level, the
     * sunburn row, removeEndValue and the every-fourth-stage tower rule. difficulty_mode is raised
     * in onCreate and later stored by the confirm handler or the card removal dialog.
     */
    int totalTowerFound, global_score, global_level, difficulty_mode,
            player_coin, player_gem, player_life, player_maxlife, player_bonus = 0, tower_bonus = 0,
            tower_oblivion_lvl, tower_malus_lvl, tower_merchant_blessing_1, tower_merchant_blessing_2;
    /**
     * Run statistics loaded in onCreate and used to build the game over score, rows and shared
     * text; totalFloorClimbed is also the value sent to the leaderboard and to the achievements.
     */
    private int totalFloorClimbed, totalCardsPlayed = 0,totalEnemyKilled = 0, totalEliteKilled = 0, totalBossKilled = 0, totalGoldEarned = 0,
            totalGemsEarned = 0, highestDamage = 0, damageTaken = 0,  treasureOpened = 0;
    /**
     * Pipe-separated strings from preferences: player_deck holds indices into globalCardList,
     * player_skill holds skill indices whose first entry is skipped, player_malus holds one malus
     * level per world, and player_saved_reward_service holds the ids of the bonuses currently
     * offered.
     */
    String player_class, player_world, player_floor, tower_next_world, player_deck,
            player_malus, player_removed_skill, player_skill, player_saved_reward_service;
    /**
     * removeEndValue is 0 in easy mode and 2, 3 or 4 by totalTowerFound otherwise; it selects the
     * guardian bonus set and caps how many cards and skills the 700 and 800 bonuses take.
     * malusValue is the per-world malus number computed in onCreate and stored as malus_value.
     */
    int removeEndValue, malusValue;
    /**
     * Score and level from before the game over points are added, plus the point amount the exp
     * doubling is based on; showGameOverDialog and showExpDialog set them and GiveReward reads
     * them back.
     */
    private int previousScore, previousLevel, doubleExpValue;
    /**
     * Key of this run's exp doubling opportunity. When it equals the stored ads_tower_exp_reward
     * value the doubling has already been granted, so showExpDialog hides the button and
     * GiveReward skips its prepare and apply steps.
     */
    private String expRewardOpportunityKey;
    /**
     * Key handed to AdsFlow.rewarded for the reroll placement; computed once in onCreate.
     */
    private String rerollRewardOpportunityKey;
    private TextView textViewScore, textViewExp, textViewLevel;
    TextView textPrevOblivion, textNextOblivion, textPrevMalus,
            textNextMalus, valueNextTower, textCoin, textGem, textPrevDifficulty, textNextDifficulty, textReward, textNextTower,
            textHp, textDeck, titleSunburn, malusText, malusOblivionText,malusSunburnText;
    private int totalScore;
    /**
     * Set once the doubled exp has been drawn, so a further GiveReward(true) does nothing.
     */
    private boolean expRewardRendered;
    ImageView arrowOblivion,arrowMalus,malusImage;
    private ProgressBar progressLevel;
    private RelativeLayout relativeLevel,relativeExp;
    private ImageView levelUpImage, levelUpSprite;
    private AnimationDrawable levelUpAnimation;
    // ArrayList per la gestione di tutte le carte e gli abilità giocatore
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<HeroCard> cardRemovableList = new ArrayList<>();
    ArrayList<Integer> malusList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    ArrayList<Service> globalBonusList = new ArrayList<>();
    ArrayList<Service> globalGuardianBonusList = new ArrayList<>();
    ArrayList<Service> heroBonusList = new ArrayList<>();
    private ArrayList<HeroCard> commonCards,rareCards, uncommonCards, globalCardList;
    GridView gvGalleryBonus;
    Animation animBlink;
    Button pause, btnReroll;
    TowerChooseBonusAdapter towerChooseBonusAdapter;
    /**
     * Set when a grid bonus is picked and cleared by the no, cancel, close, dismiss and error
     * paths of the dialogs, so a second tap cannot open another confirmation while one is still
     * open.
     */
    boolean clickedBuy = false;
    /** Set when showResultRemoveDialog opened: its dismissal then leads to the map. */
    boolean resultDialogShown = false;
    private Dialog dialogExp;
    private Button doubleExp;
    /**
     * Shared generator for bonus draws, world picks and removal picks; getRandomCard creates its
     * own local generator instead.
     */
    private Random random;
    //Costruttore InitialLoading
    InitialLoading initialLoading = new InitialLoading();
    FontHelper fh;
    Typeface font;

    /**
     * Best floor count of each class for the current mode, read in onCreate from the
     * _complete_tower or _complete_tower_easy keys; setGameOver writes a new record only when
     * totalFloorClimbed exceeds the matching value.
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
    private int pirate_complete;
    private int runemaster_complete;
    private int warden_complete;
    private int cultist_complete;
    private int monk_complete;
    private int miner_complete;
    LinearLayout layoutSunburn,layoutOblivion;RelativeLayout layoutMalus;

    /**
     * Stores the signed-in player's id and name once the asynchronous lookup completes and, when
     * canLeaderboard is set, submits totalFloorClimbed to the easy or normal tower leaderboard.
     * The submission is issued right away and does not wait for the player lookup. It is called
     * from submitScoreWithPlayGames, after authentication succeeded.
     */
    private void GetAccountData() {
        mPlayersClient = PlayGames.getPlayersClient(this);

        // The player lookup runs asynchronously; its id and name are written with apply on a
        // separate editor when the task completes.
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                // Both a successful task and a non-null player are required before the id and name
                // are written; any failure is only logged.
                if (task.isSuccessful() && task.getResult() != null) {
                    sharedpreferences.edit().putString("googlePlayId", task.getResult().getPlayerId()).putString("googlePlayUser",task.getResult().getDisplayName()).apply();

                } else {
                    Log.w("PlayGames", "Could not retrieve current player", task.getException());
                }
            }
        });
        // canLeaderboard must already be true in preferences, otherwise no score is sent at all.
        if(sharedpreferences.getBoolean("canLeaderboard",false)) {
            if (tower_easy) {
                LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(this);
                String leaderId_easy = getString(R.string.leaderboard_score_tower_easy);
                leaderboardsClient.submitScore(leaderId_easy, totalFloorClimbed);
            } else {
                LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(this);
                String leaderId = getString(R.string.leaderboard_score_tower);
                leaderboardsClient.submitScore(leaderId, totalFloorClimbed);
            }
        }
    }

    /**
     * Asks the sign-in client whether the player is authenticated and only then runs
     * GetAccountData. The listener is tied to this activity, so it is dropped once the activity
     * stops; an unauthenticated or failed check is just logged.
     */
    private void submitScoreWithPlayGames() {
        PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(this, task -> {
            if (task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated()) {
                GetAccountData();
                return;
            }
            Log.w("PlayGames", "Score not submitted: player is not authenticated", task.getException());
        });
    }

    /**
     * Create content view and assign variables.
     *
     * @param savedInstanceState Bundle saved instance of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tower_end_bonus);

        dialog = new ViewDialog();
        fh = new FontHelper(this);
        font = Typeface.createFromAsset(this.getAssets(), "gameovercre1.ttf");
        // Preferences must be opened here, before the ad keys below, which are derived from them,
        // and before the match_finished check.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // The exp key comes from AdsOpportunity.runKey and the reroll key from AdsOpportunity.key;
        // both are computed once per activity instance and reused by every later ad and reward
        // call.
        expRewardOpportunityKey = AdsOpportunity.runKey(sharedpreferences, false, "tower_exp");
        rerollRewardOpportunityKey = AdsOpportunity.key(sharedpreferences, false, "tower_reroll");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        crashlytics = FirebaseCrashlytics.getInstance();
        editor = sharedpreferences.edit();
        // match_finished is set by setGameOver when a surrender ends the run. If it is already
        // true the screen goes straight to MainActivity and returns before any view, list or run
        // value is loaded.
        if (sharedpreferences.getBoolean("match_finished", false)) {
            Intent intent = new Intent(TowerEndActivity.this, MainActivity.class);
            TowerEndActivity.this.finish();
            startActivity(intent);
            return;
        }
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner is attached under the tower_end label before the heavier list loading starts.
        BannerController.attach(this, adContainerView, "tower_end");

        // The three loaders run before the lists below are taken from MyApplication and from
        // initialLoading; the tower bonus list is loaded again further down and that later result
        // is the one kept.
        initialLoading.inizializzaCarte(this);
        initialLoading.inizializzaSkill(this);
        initialLoading.inizializzaTowerBonus(this);
        //Assegnazione variabili con le informazioni nel sharedPreference
        player_saved_reward_coin = sharedpreferences.getBoolean("player_saved_reward_coin", false);
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_malus = sharedpreferences.getString("player_malus", "0|0|0|0|0|0|0|0|0|0|0|0|");
        Log.d("TOWER",player_malus);
        player_removed_skill = sharedpreferences.getString("player_removed_skill", "");
        player_skill = sharedpreferences.getString("player_skill", "");
        player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
        player_world = sharedpreferences.getString("player_world", "");
        tower_next_world = sharedpreferences.getString("tower_next_world", "");
        tower_oblivion_lvl = sharedpreferences.getInt("tower_oblivion", 0);
        tower_malus_lvl = sharedpreferences.getInt("tower_next_malus", 0);
        // Defaults to 1, so a missing value behaves like the first tower end: no oblivion row,
        // removeEndValue 2 outside easy mode, and the first-world rule in getRandomWorld.
        totalTowerFound = sharedpreferences.getInt("totalTowerFound", 1);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
        global_score = sharedpreferences.getInt("global_score", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_class = sharedpreferences.getString("player_class", "");
        player_bonus = sharedpreferences.getInt("extra_bonus", 0);
        tower_bonus = sharedpreferences.getInt("tower_bonus", 0);
        player_saved_reward_service = sharedpreferences.getString("player_saved_reward_service", "");
        tower_merchant_blessing_1 = sharedpreferences.getInt("tower_merchant_blessing_1", 0);
        tower_merchant_blessing_2 = sharedpreferences.getInt("tower_merchant_blessing_2", 0);
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        tutorial_tower_end = sharedpreferences.getBoolean("tutorial_tower_end", false);
        totalCardsPlayed = sharedpreferences.getInt("totalCardsPlayed", 0);
        totalEnemyKilled = sharedpreferences.getInt("totalEnemyKilled", 0);
        totalEliteKilled = sharedpreferences.getInt("totalEliteHellKilled", 0);
        totalBossKilled = sharedpreferences.getInt("totalBossKilled", 0);

        totalGoldEarned = sharedpreferences.getInt("totalGoldEarned", 0);
        totalGemsEarned = sharedpreferences.getInt("totalGemsEarned", 0);
        highestDamage = sharedpreferences.getInt("high_damage", 0);
        damageTaken = sharedpreferences.getInt("damage_taken", 0);
        treasureOpened = sharedpreferences.getInt("chest_open", 0);
        tower_easy = sharedpreferences.getBoolean("tower_easy", false);

        globalBonusList = initialLoading.inizializzaTowerBonus(this);
        // removeEndValue thresholds: easy runs use 0; otherwise 64 or more towers give 4, 44 to 63
        // give 3, and anything lower gives 2. For example totalTowerFound 50 yields 3, so the 700
        // and 800 bonuses can take up to three cards and three skills.
        if(tower_easy) {
            removeEndValue = 0;
        } else  {
            if(totalTowerFound>=64) {
                removeEndValue = 4;
            } else if(totalTowerFound>=44) {
                removeEndValue = 3;
            } else {
                removeEndValue = 2;
            }
        }
        // The guardian list depends on removeEndValue, passed as text, so the thresholds above
        // must be computed first.
        globalGuardianBonusList = initialLoading.inizializzaGuardianTowerBonus(this,String.valueOf(removeEndValue));

        globalSkillList = ((MyApplication) this.getApplicationContext()).getHeroSkillList();
        globalCardList = ((MyApplication) this.getApplication()).getHeroCardsList();

        // Records are read from the key set of the current mode, so the comparison in setGameOver
        // is made against the same mode it writes to.
        if(!tower_easy) {
            warrior_complete = sharedpreferences.getInt("warrior_complete_tower",0);
            assassin_complete = sharedpreferences.getInt("assassin_complete_tower",0);
            paladin_complete = sharedpreferences.getInt("paladin_complete_tower",0);
            wizard_complete = sharedpreferences.getInt("wizard_complete_tower",0);
            necromancer_complete = sharedpreferences.getInt("necromancer_complete_tower",0);
            shaman_complete = sharedpreferences.getInt("shaman_complete_tower",0);
            ranger_complete = sharedpreferences.getInt("ranger_complete_tower",0);
            druid_complete = sharedpreferences.getInt("druid_complete_tower",0);
            engineer_complete = sharedpreferences.getInt("engineer_complete_tower",0);
            barbarian_complete = sharedpreferences.getInt("barbarian_complete_tower",0);
            pirate_complete = sharedpreferences.getInt("pirate_complete_tower",0);
            runemaster_complete = sharedpreferences.getInt("runemaster_complete_tower",0);
            warden_complete = sharedpreferences.getInt("warden_complete_tower",0);
            cultist_complete = sharedpreferences.getInt("cultist_complete_tower",0);
            monk_complete = sharedpreferences.getInt("monk_complete_tower",0);
            miner_complete = sharedpreferences.getInt("miner_complete_tower",0);
        } else  {
            warrior_complete = sharedpreferences.getInt("warrior_complete_tower_easy",0);
            assassin_complete = sharedpreferences.getInt("assassin_complete_tower_easy",0);
            paladin_complete = sharedpreferences.getInt("paladin_complete_tower_easy",0);
            wizard_complete = sharedpreferences.getInt("wizard_complete_tower_easy",0);
            necromancer_complete = sharedpreferences.getInt("necromancer_complete_tower_easy",0);
            shaman_complete = sharedpreferences.getInt("shaman_complete_tower_easy",0);
            ranger_complete = sharedpreferences.getInt("ranger_complete_tower_easy",0);
            druid_complete = sharedpreferences.getInt("druid_complete_tower_easy",0);
            engineer_complete = sharedpreferences.getInt("engineer_complete_tower_easy",0);
            barbarian_complete = sharedpreferences.getInt("barbarian_complete_tower_easy",0);
            pirate_complete = sharedpreferences.getInt("pirate_complete_tower_easy",0);
            runemaster_complete = sharedpreferences.getInt("runemaster_complete_tower_easy",0);
            warden_complete = sharedpreferences.getInt("warden_complete_tower_easy",0);
            cultist_complete = sharedpreferences.getInt("cultist_complete_tower_easy",0);
            monk_complete = sharedpreferences.getInt("monk_complete_tower_easy",0);
            miner_complete = sharedpreferences.getInt("miner_complete_tower_easy",0);
        }

        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        random = new Random();
        //Carte e abilita giocatore
        String[] myNodes = player_deck.split("\\|");

        // Each deck entry is an index into globalCardList, so the stored string must hold at least
        // one number. Cards whose level is "0" stay in cardDeckList but are left out of
        // cardRemovableList, the only source for the card removal bonuses.
        for (int i = 0; i< myNodes.length; i++){
            HeroCard tempCard = globalCardList.get(Integer.parseInt(myNodes[i]));

            cardDeckList.add(tempCard);
            if(!tempCard.level.equals("0")) {
                cardRemovableList.add(tempCard);
            }
        }
        // The first skill entry is parsed but not added to skillDeckList, so the removal bonuses
        // and the skill count check in getRandomBonus never see it. For "3|7|12|" the split gives
        // three entries and only skills 7 and 12 are added.
        String[] mySkill = player_skill.split("\\|");
        for (int i = 0; i< mySkill.length; i++){
            Skill tempSkill = globalSkillList.get(Integer.parseInt(mySkill[i]));
            if(i>0)
                skillDeckList.add(tempSkill);
        }
        // Shorter malus strings are padded with zero entries before parsing: nine or fewer entries
        // get one "0|" inserted at position 8, and ten or fewer then get two more at 18 and 14. A
        // nine-entry string passes both blocks and ends with twelve entries, the same count as the
        // default; a ten-entry string only takes the second block.
        String[] testMalus = player_malus.split("\\|");
        // Completa la stringa dei malus se contiene meno valori del previsto
        if(testMalus.length<=9) {
            player_malus = Utils.aggiungiCarattereInPosizione(player_malus,"0|",8);
            testMalus = player_malus.split("\\|");
        }
        if(testMalus.length<=10) {
            player_malus = Utils.aggiungiCarattereInPosizione(player_malus,"0|",18);
            player_malus = Utils.aggiungiCarattereInPosizione(player_malus,"0|",14);
            testMalus = player_malus.split("\\|");
        }
        // malusList keeps one malus level per world in string order; getRandomWorld reads and
        // updates it through Utils.fromWorldStringToInt and writes it back as player_malus.
        for (int i = 0; i< testMalus.length; i++){
            malusList.add(Integer.parseInt(testMalus[i]));
        }

        textDeck = findViewById(R.id.textViewDeck);
        fh.setFont(textDeck);
        textDeck.setVisibility(View.VISIBLE);
        textHp = findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textCoin = findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        textGem = findViewById(R.id.textViewGem);
        textCoin.setText(String.valueOf(player_coin));
        textHp.setText(player_life + "/" + player_maxlife);
        textGem.setText(String.valueOf(player_gem));
        fh.setFont(textGem);
        textReward = findViewById(R.id.textReward);
        fh.setFont(textReward);
        textNextTower = findViewById(R.id.textNextTower);
        fh.setFont(textNextTower);
        valueNextTower = findViewById(R.id.valueNextTower);
        fh.setFont(valueNextTower);
        textPrevDifficulty = findViewById(R.id.textPrevDifficulty);
        textNextDifficulty = findViewById(R.id.textNextDifficulty);
        fh.setFont(textPrevDifficulty);
        fh.setFont(textNextDifficulty);
        layoutSunburn = findViewById(R.id.layoutSunburn);
        layoutOblivion = findViewById(R.id.layoutOblivion);
        layoutMalus = findViewById(R.id.layoutMalus);
        textPrevMalus = findViewById(R.id.textPrevMalus);
        textNextMalus = findViewById(R.id.textNextMalus);
        arrowMalus = findViewById(R.id.arrow_image_malus);
        fh.setFont(textPrevMalus);
        fh.setFont(textNextMalus);
        textPrevOblivion = findViewById(R.id.textPrevOblivion);
        textNextOblivion = findViewById(R.id.textNextOblivion);
        arrowOblivion = findViewById(R.id.arrow_image_oblivion);
        fh.setFont(textPrevOblivion);
        fh.setFont(textNextOblivion);
        malusText = findViewById(R.id.malus_text);
        fh.setFont(malusText);
        malusImage = findViewById(R.id.malus_image);
        malusOblivionText = findViewById(R.id.malus_oblivion_text);
        fh.setFont(malusOblivionText);
        titleSunburn = findViewById(R.id.titleSunburn);
        String localSunburnTitle = getString(R.string.malus_tower_sunburn_title);
        Spanned spannedSunburnTitle = Utils.fromHtml(localSunburnTitle);
        titleSunburn.setText(spannedSunburnTitle);
        malusSunburnText = findViewById(R.id.malus_sunburn_text);
        fh.setFont(malusSunburnText);
        fh.setFont(titleSunburn);
        //Salva l'ID della stanza
        editor.putInt("player_saved_room", 36);
        editor.commit();
        // The sunburn row only appears from the 84th tower on and never in easy mode.
        if(totalTowerFound>=84 && !tower_easy) {
            layoutSunburn.setVisibility(View.VISIBLE);
        }
        // Oblivion starts at tower 13 with level 1 and rises by one every four towers: level is
        // (totalTowerFound-13)/4+1, capped at 30. At 17 the remainder is 0, so the row shows 1
        // moving to 2; at 18 it shows level 2 with no arrow; from 129 on the level stays at 30.
        if(totalTowerFound>=13) {
            layoutOblivion.setVisibility(View.VISIBLE);
            if(totalTowerFound==13) {
                tower_oblivion_lvl = 1;
                textPrevOblivion.setText("Oblivion lvl: "+tower_oblivion_lvl);
                arrowOblivion.setVisibility(View.GONE);
            } else {
                int division = (totalTowerFound-13)/4+1;
                tower_oblivion_lvl = division;
                if(division>=30) {
                    textPrevOblivion.setText("Oblivion lvl: 30 (max)");
                    tower_oblivion_lvl = 30;
                    arrowOblivion.setVisibility(View.GONE);
                } else {
                    if(((totalTowerFound-13)%4)==0) {
                        textPrevOblivion.setText("Oblivion lvl: "+(tower_oblivion_lvl-1));
                        textNextOblivion.setText(String.valueOf(tower_oblivion_lvl));
                    } else {
                        textPrevOblivion.setText("Oblivion lvl: "+tower_oblivion_lvl);
                        arrowOblivion.setVisibility(View.GONE);
                    }
                }
            }
            String localMalusOblivion = getString(R.string.malus_tower_oblivion);
            // The description receives two percentages derived from the level, ten times the level
            // and the level itself, so level 3 gives 30% and 3%.
            String localMalusStringOblivion = String.format(localMalusOblivion, tower_oblivion_lvl *10+"%",tower_oblivion_lvl+"%");
            Spanned spannedStringOblivion = Utils.fromHtml(localMalusStringOblivion);
            malusOblivionText.setText(spannedStringOblivion);
            // Put here but only written by the commit after the malus value is stored.
            editor.putInt("tower_oblivion",tower_oblivion_lvl);
        }

        // getRandomWorld must run before the malus rows, because on a first visit it picks
        // tower_next_world and sets tower_malus_lvl; on a later visit it returns the stored world
        // unchanged and the level read from tower_next_malus is used.
        String tower_world = getRandomWorld(totalTowerFound);

        // The malus row caps at 5 for the tower and at 3 for other worlds. Level 1 shows no arrow,
        // and a level below the cap shows the previous level moving to the current one, so level 2
        // reads 1 then 2.
        if(tower_next_world.equals("tower")) {
            if(tower_malus_lvl==1) {
                textPrevMalus.setText("Malus lvl: "+tower_malus_lvl);
                arrowMalus.setVisibility(View.GONE);
            } else {
                if(tower_malus_lvl>=5) {
                    textPrevMalus.setText("Malus lvl: 5 (max)");
                    arrowMalus.setVisibility(View.GONE);
                } else {
                    textPrevMalus.setText("Malus lvl: "+(tower_malus_lvl-1));
                    textNextMalus.setText(String.valueOf(tower_malus_lvl));
                }
            }
        } else {
            if(tower_malus_lvl==1) {
                textPrevMalus.setText("Malus lvl: "+tower_malus_lvl);
                arrowMalus.setVisibility(View.GONE);
            } else {
                if(tower_malus_lvl>=3) {
                    textPrevMalus.setText("Malus lvl: 3 (max)");
                    arrowMalus.setVisibility(View.GONE);
                } else {
                    textPrevMalus.setText("Malus lvl: "+(tower_malus_lvl-1));
                    textNextMalus.setText(String.valueOf(tower_malus_lvl));
                }
            }
        }
        // The world label and the malus text are looked up by name as world_<name> and
        // malus_tower_<name>, so every name getRandomWorld can return needs both string resources.
        String world = "world_"+tower_world;
        {
            int resID = getResources().getIdentifier(world, "string", getPackageName());
            String worldString = getString(resID);
            valueNextTower.setText(worldString);
        }
        String malus_world = "malus_tower_"+tower_world;
        {
            int resIDMalusWorld = getResources().getIdentifier(malus_world, "string", getPackageName());

            // Per-world malus number: the listed worlds map levels 1 to 3 through a fixed table,
            // reignofdead, landofgiants and the tower multiply the level by 3, 2 and 2, and any
            // other world uses the level itself. A table world whose level is outside 1 to 3 keeps
            // the field's current value, 0 unless set earlier. The tower at malus level 4 gives 8.
            if(tower_world.equals("forest")) {
                if(tower_malus_lvl==1) {malusValue = 1;}
                if(tower_malus_lvl==2) {malusValue = 2;}
                if(tower_malus_lvl==3) {malusValue = 4;}
            }else if(tower_world.equals("swamp")) {
                if(tower_malus_lvl==1) {malusValue = 4;}
                if(tower_malus_lvl==2) {malusValue = 3;}
                if(tower_malus_lvl==3) {malusValue = 2;}
            }else if(tower_world.equals("runicdungeon")) {
                if(tower_malus_lvl==1) {malusValue = 3;}
                if(tower_malus_lvl==2) {malusValue = 2;}
                if(tower_malus_lvl==3) {malusValue = 1;}
            }else if(tower_world.equals("water")) {
                if(tower_malus_lvl==1) {malusValue = 1;}
                if(tower_malus_lvl==2) {malusValue = 3;}
                if(tower_malus_lvl==3) {malusValue = 5;}
            }else if(tower_world.equals("mountainpass")) {
                if(tower_malus_lvl==1) {malusValue = 1;}
                if(tower_malus_lvl==2) {malusValue = 2;}
                if(tower_malus_lvl==3) {malusValue = 3;}
            }else if(tower_world.equals("desert")) {
                if(tower_malus_lvl==1) {malusValue = 5;}
                if(tower_malus_lvl==2) {malusValue = 4;}
                if(tower_malus_lvl==3) {malusValue = 3;}
            }else if(tower_world.equals("volcano")) {
                if(tower_malus_lvl==1) {malusValue = 3;}
                if(tower_malus_lvl==2) {malusValue = 2;}
                if(tower_malus_lvl==3) {malusValue = 1;}
            }else if(tower_world.equals("reignofdead")) {
                malusValue = 3*tower_malus_lvl;
            }else if(tower_world.equals("landofgiants")) {
                malusValue = 2*tower_malus_lvl;
            }else if(tower_world.equals("tower")) {
                malusValue = 2*tower_malus_lvl;
            }else {
                malusValue = tower_malus_lvl;
            }
            // The malus resource is a format string that receives malusValue and is then parsed as
            // HTML for the styled text.
            String localMalusString = getString(resIDMalusWorld);
            String localizedMalusString = String.format(localMalusString, malusValue);
            Spanned spannedMalus = Utils.fromHtml(localizedMalusString);
            malusText.setText(spannedMalus);
        }
        // The previous difficulty is shown first, then raised by 2 from the 13th tower on or by 1
        // before it, plus malusValue when the next world is the tower. Difficulty 10 at tower 16
        // with tower malus level 4 becomes 10+2+8=20. The raised value stays in the field and is
        // what the later bonus paths store.
        String localDifficulty = getString(R.string.text_difficulty)+": ";
        textPrevDifficulty.setText(localDifficulty + difficulty_mode);
        if(totalTowerFound>=13){
            difficulty_mode+=2;
        } else {
            difficulty_mode++;
        }

        if(tower_next_world.equals("tower")) {
            difficulty_mode+=malusValue;
        }
        textNextDifficulty.setText(String.valueOf(difficulty_mode));
        // The malus icon drawable is named skill_tower_<world>, matching the world names used for
        // the string resources.
        String imageMalusNomMap = "drawable/skill_tower_" +
                tower_world;
        int resIDMalus = getResources().getIdentifier(imageMalusNomMap, null, getPackageName());
        malusImage.setImageResource(resIDMalus);
        // malus_value, tower_oblivion and the blessing change are all written by the single commit
        // just below.
        editor.putInt("malus_value",malusValue);

        // A merchant blessing 2 value of 1 is moved to 2 when this screen opens; values 0 and 2
        // are left as they are.
        if(tower_merchant_blessing_2==1) {
            editor.putInt("tower_merchant_blessing_2",2);
        }
        editor.commit();


        // Settings are read again on each tap so the pause dialog reflects changes made during an
        // earlier pause.
        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto",false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                dialog.showPauseDialog(TowerEndActivity.this, editor, fh,null,36,0, getString(R.string.tutorial_tower_end),enemy_speed,auto_turn,show_timer,false);

            }
        });


        // Tapping the deck count opens the run info dialog with the cards and skills parsed in
        // onCreate.
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.showInfoRunDialog(TowerEndActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });


        // heroBonusList must be filled before the adapter wraps it; populateTowerBonus either
        // restores the saved ids or draws a new offer and saves it.
        populateTowerBonus(player_saved_reward_service,tower_next_world);
        // The alternate grid is used in the cases where populateTowerBonus offers two guardian
        // bonuses instead of three: an easy tower, or the tower at malus level 5.
        if(tower_malus_lvl==5 || (tower_next_world.equals("tower") && tower_easy)) {
            gvGalleryBonus = findViewById(R.id.gridBonus2);
        } else {
            gvGalleryBonus = findViewById(R.id.gridBonus);
        }
        gvGalleryBonus.setVisibility(View.VISIBLE);
        towerChooseBonusAdapter = new TowerChooseBonusAdapter(this, heroBonusList);
        gvGalleryBonus.setAdapter(towerChooseBonusAdapter);
        gvGalleryBonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only clicks whose reported view id is btnConfirm act, and clickedBuy blocks a
                // second selection until a dialog path clears it.
                final int id_btn = view.getId();

                if (id_btn == R.id.btnConfirm) {
                    if (!clickedBuy) {
                        clickedBuy = true;
                        Service selectedService = heroBonusList.get(position);
                        // The bonus with id 900 is the surrender choice and opens the end-of-run
                        // confirmation; any other id opens the bonus confirmation.
                        if(Integer.parseInt(selectedService.id) == 900) {
                            showSurrenderDialog();
                        } else {
                            showConfirmDialogBonus(selectedService);
                        }
                    }
                }
            }
        });

        btnReroll = (Button) findViewById(R.id.btnReroll);
        fh.setFont(btnReroll);

        // The reroll is hidden once it has been used this stage or when the next world is the
        // tower, whose guardian offer is chosen by malus level rather than drawn from the general
        // list.
        if(player_saved_reward_coin || tower_next_world.equals("tower")) {
            btnReroll.setVisibility(View.GONE);
        }
        btnReroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Players who should see ads confirm and watch a rewarded video first; others get
                // the reroll at once.
                if (AdsEligibility.shouldShowAds(TowerEndActivity.this)) {
                    showVideoDialog(false);
                } else {
                    GiveReward(false);
                }
            }
        });
        // The tutorial is shown only while tutorial_tower_end is still false.
        if(!tutorial_tower_end) {
            ViewDialog.showTutorialDialog(this, editor, 36, fh, 0, getString(R.string.tutorial_tower_end), false);
        }
    }

    /**
     * Grants one of two rewards. With isExp true it shows the doubled exp once: when this run's
     * key is not yet stored under ads_tower_exp_reward it prepares the amount (doubled again for
     * purchasedDoubleExp) and applies it, returning with nothing changed if apply fails, then
     * redraws the progress from stored values. With isExp false it replaces the bonus offer once
     * per stage.
     */
    public void GiveReward(Boolean isExp) {
        if (isExp) {
            if (!expRewardRendered) {
                // A stored key equal to this run's exp key means the reward was already applied,
                // so prepare and apply are skipped and only the display below runs.
                if (!expRewardOpportunityKey.equals(sharedpreferences.getString("ads_tower_exp_reward", ""))) {
                    AdsExpReward.prepare(this, expRewardOpportunityKey, doubleExpValue * (sharedpreferences.getBoolean("purchasedDoubleExp", false) ? 2 : 1), "ads_tower_exp_reward");
                    if (!AdsExpReward.apply(this, expRewardOpportunityKey)) return;
                }
                expRewardRendered = true;
                // Score and level are taken again from preferences rather than from the fields, so
                // the bar shows whatever the apply step left stored.
                global_score = sharedpreferences.getInt("global_score", 0);
                global_level = sharedpreferences.getInt("global_level", 1);
                doubleExp.setVisibility(View.GONE);
                boolean purchasedDoubleExp = sharedpreferences.getBoolean("purchasedDoubleExp", false);
                if(purchasedDoubleExp) {
                    textViewExp.setText("Exp +"+ doubleExpValue + " x4");
                } else {
                    textViewExp.setText("Exp +"+ doubleExpValue + " x2");
                }
                Utils.showToast(getApplicationContext(),"** EXP DOUBLED **");
                // Each level band has its own target: below 5 it is 2000, below 10 it is 3000,
                // below 20 it is 4000, and 5000 from 20 on. Level 7 with 1500 points gives
                // 1500/3000*100, a bar at 50.
                float levelProgress = 100f;
                if (global_level < 5) {
                    levelProgress = (float) global_score / 2000f * 100;
                } else if (global_level < 10) {
                    levelProgress = (float) global_score / 3000f * 100;
                } else if (global_level < 20) {
                    levelProgress = (float) global_score / 4000f * 100;
                } else if (global_level >= 20) {
                    levelProgress = (float) global_score / 5000f * 100;
                }
                TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
                progressLevel.setProgress(Math.round(levelProgress));
                if (global_level < 5) {
                    textViewScore.setText(global_score + " / 2000");
                } else if (global_level < 10) {
                    textViewScore.setText(global_score + " / 3000");
                } else if (global_level < 20) {
                    textViewScore.setText(global_score + " / 4000");
                } else if (global_level >= 20) {
                    textViewScore.setText(global_score + " / 5000");
                }
                textViewLevel.setText(String.valueOf(global_level));
                // The level-up badge and sprite animation play only if the stored level is above
                // the level captured before the game over points were added.
                if (global_level > previousLevel) {
                    levelUpImage.setImageResource(R.drawable.badge_level_up);
                    levelUpSprite.setImageResource(R.drawable.sprite_animation_levelup);
                    levelUpAnimation = (AnimationDrawable) levelUpSprite.getDrawable();
                    levelUpAnimation.start();
                }
            }
            return;
        }
        // Reroll path: both the in-memory flag and the stored player_saved_reward_coin must be
        // clear. Emptying player_saved_reward_service makes populateTowerBonus draw a fresh offer,
        // and its save also commits the flag put just before.
        if (!isRewardGiven) {
            if (!sharedpreferences.getBoolean("player_saved_reward_coin", false)) {
                isRewardGiven = true;
                player_saved_reward_coin = true;
                editor.putBoolean("player_saved_reward_coin", true);
                heroBonusList.clear();
                player_saved_reward_service = "";
                populateTowerBonus(player_saved_reward_service,tower_next_world);
                towerChooseBonusAdapter.notifyDataSetChanged();
                btnReroll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the player to confirm watching a video, with the message chosen by isExp. On OK it
     * dismisses itself, prepares the exp amount when doubling exp so it is ready before the ad
     * starts, and calls AdsFlow.rewarded with the matching placement and key; on reward the flow
     * runs GiveReward with the same flag, and RewardedUi.bind receives the button that started it.
     */
    private void showVideoDialog(boolean isExp) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);

        // A failure to make the window background transparent is logged and the dialog still
        // opens.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setVisibility(View.GONE);

        TextView dialogMessage = dialog.findViewById(R.id.dialogMessage);
        if(isExp) {
            dialogMessage.setText(R.string.message_video_exp);
        } else {
            dialogMessage.setText(R.string.message_video_reroll_bonus);
        }
        dialogMessage.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.icon_media, 0, 0);
        fh.setFont(dialogMessage);

        Button no = dialog.findViewById(R.id.btnNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });

        Button ok = dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                if (isExp) {
                    AdsExpReward.prepare(
                            TowerEndActivity.this,
                            expRewardOpportunityKey,
                            doubleExpValue * (sharedpreferences.getBoolean("purchasedDoubleExp", false) ? 2 : 1),
                            "ads_tower_exp_reward"
                    );
                }
                AdsFlow.rewarded(
                        TowerEndActivity.this,
                        isExp ? AdPlacement.EXP : AdPlacement.TOWER_REROLL,
                        isExp ? expRewardOpportunityKey : rerollRewardOpportunityKey,
                        () -> GiveReward(isExp),
                        RewardedUi.bind(isExp ? doubleExp : btnReroll, isExp ? doubleExp : btnReroll)
                );
            }
        });

        fh.setFont(no);
        fh.setFont(ok);
        dialog.show();
    }

    /**
     * Full-screen, non-cancelable exp summary opened from the game over dialog. It records the run
     * points, previous score and previous level in fields for GiveReward, shows the previous
     * values, then replaces them with the current global values that setGameOver already stored,
     * playing the level-up animation when the level rose.
     */
    public void showExpDialog(int totalScore, final int previousScore, int previousLevel){
        dialogExp = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogExp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExp.setCancelable(false);
        dialogExp.setContentView(R.layout.dialog_exp);
        // Saved as the base amount that the doubling reward multiplies.
        doubleExpValue = totalScore;
        this.previousScore = previousScore;
        this.previousLevel = previousLevel;
        relativeExp = (RelativeLayout) dialogExp.findViewById(R.id.relativeExp);
        levelUpSprite = dialogExp.findViewById(R.id.imageViewSprite);
        levelUpImage = dialogExp.findViewById(R.id.imageViewLevel);
        textViewScore = dialogExp.findViewById(R.id.textViewScore);
        fh.setFont(textViewScore);
        textViewExp = dialogExp.findViewById(R.id.textViewExp);
        fh.setFont(textViewExp);
        // Purchased double exp is labelled x2 here because setGameOver was given twice the points.
        boolean purchasedDoubleExp = sharedpreferences.getBoolean("purchasedDoubleExp", false);
        if(purchasedDoubleExp) {
            textViewExp.setText("Exp +" + totalScore + " x2");
        } else {
            textViewExp.setText("Exp +" + totalScore);
        }
        textViewLevel = dialogExp.findViewById(R.id.textViewLevel);
        fh.setFont(textViewLevel);
        textViewLevel.setText(String.valueOf(previousLevel));
        if (previousLevel < 5) {
            textViewScore.setText(previousScore + " / 2000");
        } else if (previousLevel < 10) {
            textViewScore.setText(previousScore + " / 3000");
        } else if (previousLevel < 20) {
            textViewScore.setText(previousScore + " / 4000");
        } else if (previousLevel >= 20) {
            textViewScore.setText(previousScore + " / 5000");
        }
        relativeLevel = (RelativeLayout) dialogExp.findViewById(R.id.relativeLevel);
        progressLevel = dialogExp.findViewById(R.id.progressLevel);
        // The bar is set from the previous score and then at once from the current one, each
        // change wrapped in a ProgressTransition on its layout.
        float levelPercent = 0f;
        float levelProgress = 100f;
        if (previousLevel < 5 ) {
            levelProgress = (float) previousScore / 2000f * 100;
        } else if (previousLevel < 10) {
            levelProgress = (float) previousScore / 3000f * 100;
        } else if (previousLevel < 20) {
            levelProgress = (float) previousScore / 4000f * 100;
        } else if (previousLevel >= 20) {
            levelProgress = (float) previousScore / 5000f * 100;
        }
        TransitionManager.beginDelayedTransition(relativeExp, new ProgressTransition());
        progressLevel.setProgress(Math.round(levelProgress));
        if (global_level < 5) {
            levelPercent = (float) global_score / 2000f * 100;
        } else if (global_level < 10) {
            levelPercent = (float) global_score / 3000f * 100;
        } else if (global_level < 20) {
            levelPercent = (float) global_score / 4000f * 100;
        } else if (global_level >= 20) {
            levelPercent = (float) global_score / 5000f * 100;
        }
        TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
        progressLevel.setProgress(Math.round(levelPercent));
        if (this.global_level < 5) {
            textViewScore.setText(global_score+" / 2000");
        } else if (this.global_level < 10) {
            textViewScore.setText(global_score+" / 3000");
        } else if (this.global_level < 20) {
            textViewScore.setText(global_score+" / 4000");
        } else if (this.global_level >= 20) {
            textViewScore.setText(global_score+" / 5000");
        }
        textViewLevel.setText(String.valueOf(global_level));
        if(global_level>previousLevel) {
            levelUpImage.setImageResource(R.drawable.badge_level_up);
            levelUpSprite.setImageResource(R.drawable.sprite_animation_levelup);
            levelUpAnimation = (AnimationDrawable) levelUpSprite.getDrawable();
            levelUpAnimation.start();
        }
        // The main menu button abandons any pending rewarded flow before leaving, then finishes
        // this screen and opens MainActivity with a fade.
        final Button mainMenuBtn = (Button) dialogExp.findViewById(R.id.mainMenuBtn);
        fh.setFont(mainMenuBtn);
        mainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsFlow.abandonRewarded(TowerEndActivity.this);
                dialogExp.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                Intent intent = new Intent(TowerEndActivity.this, MainActivity.class);
                TowerEndActivity.this.finish();
                startActivity(intent);
                try {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {}
            }
        });
        doubleExp = (Button) dialogExp.findViewById(R.id.doubleExpBtn);
        fh.setFont(doubleExp);
        // The doubling button is hidden when this run's exp reward key is already stored.
        if (expRewardOpportunityKey.equals(sharedpreferences.getString("ads_tower_exp_reward", ""))) {
            doubleExp.setVisibility(View.GONE);
        }
        // Without ads the doubling is granted at once.
        doubleExp.setOnClickListener(view -> {
            if (AdsEligibility.shouldShowAds(this)) {
                showVideoDialog(true);
                return;
            }
            GiveReward(true);
        });
        dialogExp.show();
    }

    /**
     * Returns false only for a card whose name contains "*" when some deck card's name contains
     * that whole name; every other card passes. A candidate named "A*" is rejected if the deck
     * already holds "A*" or a longer name containing it, so getRandomCard never adds a second copy
     * of such a card.
     */
    public boolean checkEqualQuest(HeroCard card, String[] currentDeck) {
        boolean check = true;
        if(card.name.contains("*")) {
            for (int i = 0; i < currentDeck.length; i++) {
                HeroCard tempCard = globalCardList.get(Integer.valueOf(currentDeck[i]));
                if (tempCard.name.contains(card.name)) {
                    check = false;
                    Log.d("QUESTCHECK", card.name + " - " + tempCard.name);
                    break;
                }
            }
        }
        return check;
    }

    /**
     * Draws indices until one card passes every filter: the quest check against the saved deck, a
     * rarity other than "null", "0", "97", "98" and "99", an id other than "63", and
     * Utils.checkUnlocked for the card level and the global level. The loop keeps drawing until
     * then, so the list must be non-empty and hold at least one card that passes.
     */
    public HeroCard getRandomCard(ArrayList<HeroCard> cardlist) {
        String[] currentDeck = player_deck.split("\\|");
        // A new Random is created per call rather than using the shared field.
        Random rand = new Random();
        int randomNr = rand.nextInt(cardlist.size());
        boolean checkQuest = checkEqualQuest(cardlist.get(randomNr),currentDeck);
        while (!checkQuest || cardlist.get(randomNr).rarity.equals("null")
                ||cardlist.get(randomNr).id.equals("63")
                ||cardlist.get(randomNr).rarity.equals("0")
                ||cardlist.get(randomNr).rarity.equals("97")
                ||cardlist.get(randomNr).rarity.equals("98")
                ||cardlist.get(randomNr).rarity.equals("99")
                ||!Utils.checkUnlocked(Integer.parseInt(cardlist.get(randomNr).level),global_level, sharedpreferences)) {
            randomNr = rand.nextInt(cardlist.size());
            checkQuest = checkEqualQuest(cardlist.get(randomNr),currentDeck);
        }
        HeroCard randomCard = cardlist.get(randomNr);
        return randomCard;
    }

    /**
     * Redraws until the bonus is not already in heroBonusList and no index rule applies: index 4
     * is skipped in easy mode with more than eight skills or after 84 floors, index 6 while
     * difficulty is 0 to 2, index 17 unless both merchant blessings are non-zero. Restoring maps
     * id to index id-1, so these are ids 5, 7 and 18. The list needs three eligible entries, one
     * per draw.
     */
    private Service getRandomBonus(ArrayList<Service> bonuslist) {
        int randomNr = random.nextInt(bonuslist.size());
        while (heroBonusList.contains(bonuslist.get(randomNr))||(randomNr==4 && tower_easy && skillDeckList.size()>8)||(randomNr==4 && totalFloorClimbed>84)||(randomNr==6 && (difficulty_mode==0||difficulty_mode==1||difficulty_mode==2))||(randomNr==17 && (tower_merchant_blessing_1==0 || tower_merchant_blessing_2==0))) {
            randomNr = random.nextInt(bonuslist.size());
        }
        return bonuslist.get(randomNr);
    }


    /**
     * Returns the next world and, once per stage, chooses it. The remaining pool is kept as a Gson
     * list in towersToPickNext. If tower_next_world is already set it is returned untouched, so
     * reopening the screen keeps the same world and malus level.
     */
    public String getRandomWorld (int towerFound) {
        Gson gson = new Gson();

        String myValue = sharedpreferences.getString("towersToPickNext", "");
        ArrayList<String> list;

        // An empty pool, including the cleared state written below, starts again with all eleven
        // worlds in this order and is saved with apply.
        if (myValue.equals("")) {
            Log.i("getRandomWorld","prefs empty ---> new");
            list = new ArrayList<>();
            list.add("forest");
            list.add("swamp");
            list.add("water");
            list.add("desert");
            list.add("mountainpass");
            list.add("lostworld");
            list.add("volcano");
            list.add("runicdungeon");
            list.add("reignofdead");
            list.add("landofdragons");
            list.add("landofgiants");
            String json = gson.toJson(list);
            sharedpreferences.edit().putString("towersToPickNext", json).apply(); // asynchronous apply
        } else {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            list = gson.fromJson(myValue, type);
            Log.i("getRandomWorld","prefs not empty ---> size:"+list.size());
        }

        // Only a stage without a stored next world draws one, and the malus bump below happens in
        // the same pass, so it runs once per stage.
        if (tower_next_world.equals(""))    {
            Log.i("getRandomWorld","towerFloor: "+towerFound);

            //ogni quattro torri il prossimo mondo è la torre
            if (towerFound % 4 == 0)    {
                tower_next_world = "tower";

            } else {
                int randomNr = 0;

                // On the first tower end only the first two pool entries can be drawn, which on a
                // fresh pool are forest and swamp; the pick is removed and the pool saved.
                if (towerFound ==1) {
                    randomNr = random.nextInt(2);

                    tower_next_world = list.get(randomNr);

                    list.remove(randomNr);
                    String json = gson.toJson(list);
                    sharedpreferences.edit().putString("towersToPickNext", json).apply(); // asynchronous apply
                } else {
                    // Otherwise any remaining world is drawn and removed. Starting from a full
                    // pool of eleven, the ninth removal leaves two worlds, which the check below
                    // turns into a full reset, so those last two are not drawn in that cycle.
                    randomNr = random.nextInt(list.size());

                    tower_next_world = list.get(randomNr);
                    list.remove(randomNr);

                    // Svuota 'towersToPickNext' quando restano meno di 3 mondi
                    if (list.size() < 3) {
                        sharedpreferences.edit().putString("towersToPickNext", "").apply(); // asynchronous apply
                    } else {
                        String json = gson.toJson(list);
                        sharedpreferences.edit().putString("towersToPickNext", json).apply(); // asynchronous apply
                    }
                }

            }

            Log.i("getRandomWorld","fromWorldStringToInt: "+Utils.fromWorldStringToInt(tower_next_world));
            Log.i("getRandomWorld","malusList: "+malusList);

            // The chosen world's malus level rises by one, capped at 5 for the tower and 3
            // elsewhere, and is written back into malusList; a world stored at 2 comes back at 3,
            // and one stored at 3 stays at 3.
            tower_malus_lvl = malusList.get(Utils.fromWorldStringToInt(tower_next_world))+1;
            if(tower_next_world.equals("tower")) {
                if(tower_malus_lvl>5) {
                    tower_malus_lvl = 5;
                }
            } else {
                if (tower_malus_lvl>3){
                    tower_malus_lvl = 3;
                }
            }
            malusList.set(Utils.fromWorldStringToInt(tower_next_world),tower_malus_lvl);
            // The list is serialized with a trailing separator, such as "0|2|1|", and committed
            // with the new world and level through the shared editor, separately from the pool
            // writes made with apply.
            StringBuilder textMalus = new StringBuilder();
            for (int x:malusList){
                textMalus.append(x);
                textMalus.append("|");
            }
            editor.putString("player_malus", textMalus.toString());
            editor.putString("tower_next_world",tower_next_world);
            editor.putInt("tower_next_malus",tower_malus_lvl);
            editor.commit();
        }
        Log.i("getRandomWorld",tower_next_world);
        return tower_next_world;
    }

    /**
     * Back opens the pause dialog, with freshly read settings, instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto",false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        dialog.showPauseDialog(this, editor, fh,null,36,0, getString(R.string.tutorial_tower_end),enemy_speed,auto_turn,show_timer,false);
    }

    /**
     * Adds the run points to the stored score and levels up at most twice, subtracting each band's
     * target: level 4 with 1900 plus 5200 reaches 7100, drops 2000 to 5100 at level 5, then 3000
     * to 2100 at level 6. Points beyond two level ups stay in the score. It also marks the run
     * finished, resets the saved room and writes any new class record.
     */
    public void setGameOver(int totalScore, boolean doubleEXP) {
        global_score = global_score + totalScore;
        int levelScore = 2000;
        if(global_level<5){
            levelScore = 2000;
        }else if(global_level<10){
            levelScore = 3000;
        }else if(global_level<20){
            levelScore = 4000;
        }else if(global_level>=20){
            levelScore = 5000;
        }
        if(global_score>= levelScore) {
            global_score = global_score - levelScore;
            global_level = global_level + 1;
        }

        if(global_level<5){
            levelScore = 2000;
        }else if(global_level<10){
            levelScore = 3000;
        }else if(global_level<20){
            levelScore = 4000;
        }else if(global_level>=20){
            levelScore = 5000;
        }
        if(global_score>= levelScore) {
            global_score = global_score - levelScore;
            global_level = global_level + 1;
        }

        // match_finished is what onCreate checks to send a reopened screen back to MainActivity.
        editor.putInt("player_saved_room", 0);
        editor.putBoolean("match_finished",true);
        editor.putInt("global_score", global_score);
        editor.putInt("global_level", global_level);

        // Only the branch for the current class runs, and only when the run climbed more floors
        // than the loaded record; the key suffix follows tower_easy.
        if(player_class.equals("warrior")&&totalFloorClimbed>warrior_complete) {if(tower_easy) {editor.putInt("warrior_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("warrior_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("assassin")&&totalFloorClimbed>assassin_complete) {if(tower_easy) {editor.putInt("assassin_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("assassin_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("paladin")&&totalFloorClimbed>paladin_complete) {if(tower_easy) {editor.putInt("paladin_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("paladin_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("wizard")&&totalFloorClimbed>wizard_complete) {if(tower_easy) {editor.putInt("wizard_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("wizard_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("necromancer")&&totalFloorClimbed>necromancer_complete) {if(tower_easy) {editor.putInt("necromancer_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("necromancer_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("shaman")&&totalFloorClimbed>shaman_complete) {if(tower_easy) {editor.putInt("shaman_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("shaman_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("ranger")&&totalFloorClimbed>ranger_complete) {if(tower_easy) {editor.putInt("ranger_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("ranger_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("druid")&&totalFloorClimbed>druid_complete) {if(tower_easy) {editor.putInt("druid_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("druid_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("engineer")&&totalFloorClimbed>engineer_complete) {if(tower_easy) {editor.putInt("engineer_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("engineer_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("barbarian")&&totalFloorClimbed>barbarian_complete) {if(tower_easy) {editor.putInt("barbarian_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("barbarian_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("pirate")&&totalFloorClimbed>pirate_complete) {if(tower_easy) {editor.putInt("pirate_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("pirate_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("runemaster")&&totalFloorClimbed>runemaster_complete) {if(tower_easy) {editor.putInt("runemaster_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("runemaster_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("warden")&&totalFloorClimbed>warden_complete) {if(tower_easy) {editor.putInt("warden_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("warden_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("cultist")&&totalFloorClimbed>cultist_complete) {if(tower_easy) {editor.putInt("cultist_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("cultist_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("monk")&&totalFloorClimbed>monk_complete) {if(tower_easy) {editor.putInt("monk_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("monk_complete_tower",totalFloorClimbed);}}
        else if(player_class.equals("miner")&&totalFloorClimbed>miner_complete) {if(tower_easy) {editor.putInt("miner_complete_tower_easy",totalFloorClimbed);}else {editor.putInt("miner_complete_tower",totalFloorClimbed);}}


        editor.commit();
    }

    /**
     * Fills heroBonusList either by drawing a new offer, when the saved id string is empty, or by
     * rebuilding the saved one. A new tower offer comes from the guardian list by malus level,
     * otherwise it is three distinct draws from the general list; either way the ids are saved at
     * once, so reopening the screen restores the same choices.
     */
    private void populateTowerBonus(String player_saved_reward_service,String tower_next_world){
        if(player_saved_reward_service.equals("")) {
            // Guardian offers by list index: easy mode gets 9 and 8; malus 1 or 2 gets 0, 1 and 2;
            // malus 3 or 4 gets 3, 4 and 5; any other level gets 7 or 6 plus 8. Through the
            // id/100-1 mapping used when restoring, index 8 is id 900, the surrender choice.
            if(tower_next_world.equals("tower")) {
                if(globalGuardianBonusList.size()==0) {
                    globalGuardianBonusList = initialLoading.inizializzaGuardianTowerBonus(this,String.valueOf(removeEndValue));
                }
                if(tower_easy) {
                    heroBonusList.add(globalGuardianBonusList.get(9));
                    heroBonusList.add(globalGuardianBonusList.get(8));
                } else {
                    if(tower_malus_lvl==1 || tower_malus_lvl==2) {
                        heroBonusList.add(globalGuardianBonusList.get(0));
                        heroBonusList.add(globalGuardianBonusList.get(1));
                        heroBonusList.add(globalGuardianBonusList.get(2));
                    } else if(tower_malus_lvl==3 || tower_malus_lvl==4) {
                        heroBonusList.add(globalGuardianBonusList.get(3));
                        heroBonusList.add(globalGuardianBonusList.get(4));
                        heroBonusList.add(globalGuardianBonusList.get(5));
                    } else {
                        // At every twentieth tower index 7 is certain; otherwise index 7 depends
                        // on Utils.randomBetween(0,3) returning 0, and index 6 is used for any
                        // other result.
                        if(totalTowerFound%20==0) {
                            heroBonusList.add(globalGuardianBonusList.get(7));
                        } else {
                            int chance = Utils.randomBetween(0,3);
                            if(chance==0) {
                                heroBonusList.add(globalGuardianBonusList.get(7));
                            } else {
                                heroBonusList.add(globalGuardianBonusList.get(6));
                            }

                        }
                        heroBonusList.add(globalGuardianBonusList.get(8));
                    }
                }
            } else {
                // The general list is reloaded if empty before the three draws; getRandomBonus
                // rejects repeats against the entries already added.
                if(globalBonusList.size()==0) {
                    globalBonusList = initialLoading.inizializzaTowerBonus(this);
                }
                heroBonusList.add(getRandomBonus(globalBonusList));
                heroBonusList.add(getRandomBonus(globalBonusList));
                heroBonusList.add(getRandomBonus(globalBonusList));
            }
            // Saving commits the ids together with any value still pending on the shared editor.
            saveMerchantService(heroBonusList);
            crashlytics.setCustomKey("time_saved_service_true", Calendar.getInstance().getTime().toString());
        } else {
            if(globalBonusList.size()==0) {
                globalBonusList = initialLoading.inizializzaTowerBonus(this);
            }

            if(globalGuardianBonusList.size()==0) {
                globalGuardianBonusList = initialLoading.inizializzaGuardianTowerBonus(this,String.valueOf(removeEndValue));
            }
            // Saved ids are turned back into list positions: a guardian id is divided by 100 and
            // reduced by one, so "300" is index 2; a general id is reduced by one, so "5" is index
            // 4.
            String[] tempServiceList = player_saved_reward_service.split("\\|");

            // A tower stage whose first saved id is below 100 holds a general offer rather than a
            // guardian one; the offer is redrawn from an empty string, and a non-fatal Crashlytics
            // report is recorded with the saved string, tower count, pool and time.
            if (tower_next_world.equals("tower") && Integer.parseInt(tempServiceList[0])<100) {
                populateTowerBonus("",tower_next_world);

                crashlytics.setCustomKey("saved_service", player_saved_reward_service);
                // Registra totalTowerFound come chiave personalizzata del report
                crashlytics.setCustomKey("totalTowerFound", totalTowerFound);
                crashlytics.setCustomKey("towersToPickNext", sharedpreferences.getString("towersToPickNext", ""));
                crashlytics.setCustomKey("time_saved_service_false", Calendar.getInstance().getTime().toString());

                FirebaseCrashlytics.getInstance().recordException(new Throwable("populateTowerBonus"));
            } else {
                for (int i = 0; i< tempServiceList.length; i++){

                    // Crashlytics keys are set for each guardian id so any later report carries
                    // the saved offer and the pool state.
                    if (tower_next_world.equals("tower")) {
                        crashlytics.setCustomKey("saved_service", player_saved_reward_service);
                        // Registra totalTowerFound come chiave personalizzata del report
                        crashlytics.setCustomKey("totalTowerFound", totalTowerFound);
                        crashlytics.setCustomKey("towersToPickNext", sharedpreferences.getString("towersToPickNext", ""));
                        crashlytics.setCustomKey("time_saved_service_false", Calendar.getInstance().getTime().toString());
                        heroBonusList.add(globalGuardianBonusList.get((Integer.parseInt(tempServiceList[i])/100)-1));
                    } else {
                        heroBonusList.add(globalBonusList.get(Integer.parseInt(tempServiceList[i])-1));
                    }
                }
            }
        }
    }

    /**
     * Joins the ids with a trailing separator, so ids 3, 7 and 12 become "3|7|12|", and commits at
     * once; populateTowerBonus splits this string when the screen is reopened.
     */
    private void saveMerchantService(List<Service> serviceList) {
        StringBuilder result = new StringBuilder();
        for (Service number: serviceList) {
            result.append(number.id);
            result.append("|");
        }
        editor.putString("player_saved_reward_service",result.toString());
        editor.commit();
    }

    /**
     * Lists every card of the saved deck, duplicates included, and removes the one tapped. The
     * confirm handler returns before its common writes for id 3, so the tap handler stores its own
     * progression: floor 1, one more floor climbed, node 100, empty route and offer, malus active,
     * one more tower and one more difficulty point, then opens the map.
     */
    private void showCardServiceDialog() {
        final Dialog dialogRemove = new Dialog(this);
        dialogRemove.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemove.setContentView(R.layout.tab_choose_card);

        try {
            dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        TextView title = dialogRemove.findViewById(R.id.textRemoveTransformDuplicate);
        title.setText(R.string.text_merchant_remove_select);
        fh.setFont(title);

        // Closing or dismissing without a pick only clears clickedBuy; nothing is written.
        Button close = dialogRemove.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedBuy = false;
                dialogRemove.dismiss();
            }
        });

        ArrayList<HeroCard> removeSelect = new ArrayList<HeroCard>();
        final List<HeroCard> cardItems = removeSelect;
        String[] myNodes = player_deck.split("\\|");
        for (int i = 0; i< myNodes.length; i++){
            HeroCard tempCard = globalCardList.get(Integer.parseInt(myNodes[i]));
            removeSelect.add(tempCard);
        }
        ListGenericCardAdapter cardItemAdapter = new ListGenericCardAdapter(this.getApplicationContext(), removeSelect, 0);

        RecyclerView mPacks = dialogRemove.findViewById(R.id.recyclerviewremove);
        cardItemAdapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The deck is read from preferences again and the tapped card's id is passed with
                // an empty replacement to Utils.replaceStringFunctionFirstOcc.
                player_deck = sharedpreferences.getString("player_deck", "");
                player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,cardItems.get(position).id,"");
                dialogRemove.dismiss();
                // These writes match the common block of the confirm handler for a plain bonus, so
                // a change to one usually needs the same change in the other.
                editor.putString("player_encounter_enemy","");
                editor.putInt("tower_bonus",tower_bonus);
                editor.putBoolean("player_saved_reward_coin",false);
                editor.putString("player_world", tower_next_world);
                editor.putString("saved_world_map", "");
                editor.putString("player_floor", "1");
                editor.putInt("totalFloorClimbed",totalFloorClimbed+1);
                editor.putInt("player_node",100);
                editor.putString("player_route", "");
                editor.putInt("player_saved_room",1);
                editor.putString("player_saved_reward_service","");
                editor.putString("tower_next_world", "");
                editor.putBoolean("malus_active", true);
                totalTowerFound++;
                difficulty_mode++;
                editor.putInt("totalTowerFound",totalTowerFound);
                editor.putInt("difficulty_mode",difficulty_mode);
                editor.putString("player_deck", player_deck);
                editor.commit();
                Intent intent = new Intent(TowerEndActivity.this, BuchheimWalkerActivity.class);
                TowerEndActivity.this.finish();
                startActivity(intent);
            }
        });

        dialogRemove.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clickedBuy = false;
            }
        });

        mPacks.setLayoutManager(new LinearLayoutManager(this));
        mPacks.setHasFixedSize(true);
        mPacks.setAdapter(cardItemAdapter);
        dialogRemove.show();
    }

    /**
     * Appends one rare card that passes getRandomCard's filters to the saved deck string and puts
     * it on the editor without committing; the confirm handler later puts player_deck from the
     * field and commits.
     */
    private void cardBonus() {
        rareCards = ((MyApplication) this.getApplicationContext()).getRareCards();

        player_deck = sharedpreferences.getString("player_deck", "");
        HeroCard cardRemove = getRandomCard(rareCards);
        player_deck = player_deck + cardRemove.id + "|";

        editor.putString("player_deck", player_deck);
    }

    /**
     * Adds two skills, one per loop, each drawn by Utils.getRandomSkill against player_skill read
     * again after the previous commit, added to skillDeckList and passed to
     * Utils.checkSkillAcquisition. The fields are then reloaded from preferences so the confirm
     * handler's later puts carry whatever the acquisition step stored.
     */
    private void skillBonus() {
        for(int i = 0; i < 2; i++) {
            player_skill = sharedpreferences.getString("player_skill", "");
            Skill skillremove = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
            skillDeckList.add(skillremove);
            Utils.checkSkillAcquisition(this, sharedpreferences, editor, skillremove, 0, false);
            editor.commit();
        }
        player_skill = sharedpreferences.getString("player_skill", "");
        player_deck = sharedpreferences.getString("player_deck", "");
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
    }


    /**
     * Per mostrare il dialog con la carte scartate.
     */
    private void showResultRemoveDialog(Skill skill_1, Skill skill_2, Skill skill_3, Skill skill_4, HeroCard card_1, HeroCard card_2, HeroCard card_3, HeroCard card_4) {
        // Shows what a removal bonus took, up to four cards and four skills in rows of two; a null
        // argument hides its slot and a row with no values is hidden. It sets resultDialogShown
        // first, which stops the confirm handler from navigating, and its dismiss listener opens
        // the map, so cancelling the dialog also continues the run.
        final Dialog dialog = new Dialog(this);
        resultDialogShown = true;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tower_remove);

        dialog.setCancelable(true);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        LinearLayout card = dialog.findViewById(R.id.resultCard);
        RelativeLayout card_layout_1 = dialog.findViewById(R.id.card_layout_1);
        RelativeLayout card_layout_2 = dialog.findViewById(R.id.card_layout_2);
        LinearLayout card_row_2 = dialog.findViewById(R.id.resultCard2);
        RelativeLayout card_layout_3 = dialog.findViewById(R.id.card_layout_3);
        RelativeLayout card_layout_4 = dialog.findViewById(R.id.card_layout_4);

        LinearLayout skill = dialog.findViewById(R.id.resultSkill);
        RelativeLayout skill_layout_1 = dialog.findViewById(R.id.skill_layout_1);
        RelativeLayout skill_layout_2 = dialog.findViewById(R.id.skill_layout_2);
        LinearLayout skill_row_2 = dialog.findViewById(R.id.resultSkill2);
        RelativeLayout skill_layout_3 = dialog.findViewById(R.id.skill_layout_3);
        RelativeLayout skill_layout_4 = dialog.findViewById(R.id.skill_layout_4);


        TextView skill_title_1 = dialog.findViewById(R.id.textSkill1);
        TextView skill_title_2 = dialog.findViewById(R.id.textSkill2);
        fh.setFont(skill_title_1);
        fh.setFont(skill_title_2);
        ImageView skill_image_1 = dialog.findViewById(R.id.ivSkill1);
        ImageView skill_image_2 = dialog.findViewById(R.id.ivSkill2);

        TextView skill_title_3 = dialog.findViewById(R.id.textSkill3);
        TextView skill_title_4 = dialog.findViewById(R.id.textSkill4);
        fh.setFont(skill_title_3);
        fh.setFont(skill_title_4);
        ImageView skill_image_3 = dialog.findViewById(R.id.ivSkill3);
        ImageView skill_image_4 = dialog.findViewById(R.id.ivSkill4);

        TextView card_title_1 = dialog.findViewById(R.id.titleCard1);
        fh.setFont(card_title_1);
        ImageView card_image_1 = dialog.findViewById(R.id.imageCard1);
        ImageView card_border_1 = dialog.findViewById(R.id.borderCard1);
        ImageView card_type_1 = dialog.findViewById(R.id.typeCard1);

        TextView card_title_2 = dialog.findViewById(R.id.titleCard2);
        fh.setFont(card_title_2);
        ImageView card_image_2 = dialog.findViewById(R.id.imageCard2);
        ImageView card_border_2 = dialog.findViewById(R.id.borderCard2);
        ImageView card_type_2 = dialog.findViewById(R.id.typeCard2);

        TextView card_title_3 = dialog.findViewById(R.id.titleCard3);
        fh.setFont(card_title_3);
        ImageView card_image_3 = dialog.findViewById(R.id.imageCard3);
        ImageView card_border_3 = dialog.findViewById(R.id.borderCard3);
        ImageView card_type_3 = dialog.findViewById(R.id.typeCard3);

        TextView card_title_4 = dialog.findViewById(R.id.titleCard4);
        fh.setFont(card_title_4);
        ImageView card_image_4 = dialog.findViewById(R.id.imageCard4);
        ImageView card_border_4 = dialog.findViewById(R.id.borderCard4);
        ImageView card_type_4 = dialog.findViewById(R.id.typeCard4);

        if(card_1 != null || card_2 != null) {
            if(card_1 != null) {
                populateCard(card_1,card_title_1,card_image_1,card_border_1,card_type_1);
            } else {
                card_layout_1.setVisibility(View.GONE);
            }
            if(card_2 != null) {
                populateCard(card_2,card_title_2,card_image_2,card_border_2,card_type_2);
            } else {
                card_layout_2.setVisibility(View.GONE);
            }
        } else {
            card.setVisibility(View.GONE);
        }

        if(card_3 != null || card_4 != null) {
            if(card_3 != null) {
                populateCard(card_3,card_title_3,card_image_3,card_border_3,card_type_3);
            } else {
                card_layout_3.setVisibility(View.GONE);
            }
            if(card_4 != null) {
                populateCard(card_4,card_title_4,card_image_4,card_border_4,card_type_4);
            } else {
                card_layout_4.setVisibility(View.GONE);
            }
        } else {
            card_row_2.setVisibility(View.GONE);
        }

        if(skill_1 != null || skill_2 != null) {
            if(skill_1 != null) {
                skill_title_1.setText(skill_1.name);
                skill_image_1.setImageResource(getResources().getIdentifier("drawable/" + skill_1.image, null, getPackageName()));
            } else {
                skill_layout_1.setVisibility(View.GONE);
            }
            if(skill_2 != null) {
                skill_title_2.setText(skill_2.name);
                skill_image_2.setImageResource(getResources().getIdentifier("drawable/" + skill_2.image, null, getPackageName()));
            } else {
                skill_layout_2.setVisibility(View.GONE);
            }
        } else {
            skill.setVisibility(View.GONE);
        }

        if(skill_3 != null || skill_4 != null) {
            if(skill_3 != null) {
                skill_title_3.setText(skill_3.name);
                skill_image_3.setImageResource(getResources().getIdentifier("drawable/" + skill_3.image, null, getPackageName()));
            } else {
                skill_layout_3.setVisibility(View.GONE);
            }
            if(skill_4 != null) {
                skill_title_4.setText(skill_4.name);
                skill_image_4.setImageResource(getResources().getIdentifier("drawable/" + skill_4.image, null, getPackageName()));
            } else {
                skill_layout_4.setVisibility(View.GONE);
            }
        } else {
            skill_row_2.setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                Intent intent = new Intent(TowerEndActivity.this, BuchheimWalkerActivity.class);
                TowerEndActivity.this.finish();
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Fills one card slot: the title, the image found by drawable name, a frame by rarity ("0"
     * neutral, "1" or "97" bronze, "2" or "98" silver, "3" or "99" gold, anything else neutral)
     * and a combat or magic symbol for type "1" or "2"; any other or null type leaves the symbol
     * view as it is.
     */
    private void populateCard(HeroCard card, TextView title, ImageView image, ImageView border, ImageView type) {
        title.setText(card.name);
        image.setImageResource(getResources().getIdentifier("drawable/" + card.image, null, getPackageName()));
        if (card.rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
        } else if (card.rarity.equals("1") || card.rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(border);
        } else if (card.rarity.equals("2") || card.rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(border);
        } else if (card.rarity.equals("3") || card.rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(border);
        } else {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
        }
        if (card.type != null) {
            if (card.type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(type);
            } else if (card.type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(type);
            }
        }
    }

    /**
     * Asks for confirmation before ending the run; OK opens the game over dialog, while no or
     * cancel only clear clickedBuy so another bonus can be picked.
     */
    private void showSurrenderDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }


        TextView title = dialog.findViewById(R.id.dialogTitle);
        fh.setFont(title);
        title.setText(R.string.title_confirm);

        TextView message = dialog.findViewById(R.id.dialogMessage);
        fh.setFont(message);
        message.setText(R.string.btn_surrender);
        Button no = dialog.findViewById(R.id.btnNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                clickedBuy = false;

            }
        });
        Button ok = dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickedBuy = false;
                SoundManager.getInstance().play(R.raw.click);
                showGameOverDialog();

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                clickedBuy = false;
            }
        });
        fh.setFont(no);
        fh.setFont(ok);
        dialog.show();
    }

    /**
     * Ends the run after surrender: it stops the run timer, reports achievements, computes and
     * shows the score breakdown, logs an analytics event, submits the leaderboard score, adds the
     * points through setGameOver and builds a shareable summary. Its main menu button leads on to
     * showExpDialog.
     */
    public void showGameOverDialog() {
        // Any pending rewarded flow is abandoned before the run is closed.
        AdsFlow.abandonRewarded(this);
        final Dialog dialogGameOver = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogGameOver.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogGameOver.setCancelable(false);
        dialogGameOver.setContentView(R.layout.dialog_game_over);
        // The run timer is held by MyApplication and is stopped here before the summary is built.
        TimerHelper timerSurr =  ((MyApplication) this.getApplication()).getTimerRun();
        timerSurr.stopTimer();
        Log.i("TIMER", "END TIMER: " + timerSurr.seconds + " s");
        AchievementsClient achievements = PlayGames.getAchievementsClient(this);
        String acheivementNearTheSun = getString(R.string.achievement_near_the_sun);
        // Near the sun receives the floor count as steps; the other tower achievements unlock at
        // 10, 50, 100, 500 and 1000 floors, each checked on its own, so a long run unlocks every
        // lower one too.
        achievements.setSteps(acheivementNearTheSun, totalFloorClimbed);
        if(totalFloorClimbed>=10) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_tower_apprentice));
        }
        if(totalFloorClimbed>=50) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_tower_veteran));
        }
        if(totalFloorClimbed>=100) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_tower_champion));
        }
        if(totalFloorClimbed>=500) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_tower_hero));
        }
        if(totalFloorClimbed>=1000) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_tower_god));
        }
        String localDefeatFloors = getString(R.string.defeat_floors);
        String localDefeatKills = getString(R.string.defeat_kills);
        String localDefeatEliteKills = getString(R.string.defeat_elite_kills);
        String localDefeatBossKills = getString(R.string.defeat_bosse_kills);
        String localDefeatCardsPlayed = getString(R.string.defeat_cards);
        String localDefeatGold = getString(R.string.defeat_gold);
        String localDefeatGem = getString(R.string.defeat_gem);
        String localDefeatInfernoBonus = getString(R.string.defeat_inferno_bonus);
        getString(R.string.defeat_victory_bonus);
        String localDefeatScore = getString(R.string.defeat_score);
        String localDefeatTime = getString(R.string.defeat_time);
        String localDefeatDamage = getString(R.string.defeat_damage);
        String localDefeatDamageTaken = getString(R.string.defeat_damage_taken);
        String localDefeatChest = getString(R.string.defeat_chest);

        // Score per statistic: floors times 5, kills times 2, elites times 30, bosses times 100,
        // gold divided by 4 with integer division, gems times 5. With 20 floors, 40 kills, 2
        // elites, 1 boss, 403 gold and 6 gems that is 100+80+60+100+100+30 = 470.
        int multiplier_floor_climbed = 5;
        int multiplier_enemy_kill = 2;
        int multiplier_elite_enemy_kill = 30;
        int multiplier_boss_kill = 100;
        int multiplier_gold_earned = 4;
        int multiplier_gem_earned = 5;

        int floor_score = totalFloorClimbed * multiplier_floor_climbed;
        int enemy_kill_score = totalEnemyKilled * multiplier_enemy_kill;
        int elite_enemy_kill_score = totalEliteKilled * multiplier_elite_enemy_kill;
        int boss_kill_score = totalBossKilled * multiplier_boss_kill;
        int gold_score = totalGoldEarned/multiplier_gold_earned;
        int gems_score = totalGemsEarned*multiplier_gem_earned;
        totalScore = floor_score+enemy_kill_score+elite_enemy_kill_score+boss_kill_score+gold_score+gems_score;
        // The inferno coefficient is 1 plus a tenth of difficulty_mode, about 2.2 at difficulty
        // 12; it is written into the inferno value row, which is hidden further down.
        float totalBonusInferno = (float)difficulty_mode * 0.1f;
        int win_bonus = 0;
        float coefficientBonus = 1+totalBonusInferno+win_bonus;

        RelativeLayout infernoLayout = (RelativeLayout) dialogGameOver.findViewById(R.id.infernoLayout);
        if(difficulty_mode>0){
            infernoLayout.setVisibility(View.VISIBLE);
        }else{
            infernoLayout.setVisibility(View.GONE);
        }
        RelativeLayout victoryLayout = (RelativeLayout) dialogGameOver.findViewById(R.id.layoutGameOver);
        victoryLayout.setBackgroundResource(R.drawable.game_over_defeat);
        // Analytics bundle: game type, class, class with its bonus, difficulty, level, app version
        // when it can be read, and the defeat cause, sent as game_defeat.
        Bundle result = new Bundle();
        TextView textmode = (TextView) dialogGameOver.findViewById(R.id.textmode);
        fh.setFont(textmode);
        if(tower_easy) {
            textmode.setText("MODE TOWER SERENITY");
        } else {
            textmode.setText("MODE TOWER NEMESIS");
        }

        result.putString("game_type", "tower");
        // Coins held at the end of the run are committed under tower_run_coin.
        editor.putInt("tower_run_coin", player_coin);
        editor.commit();

        ImageView class_image = (ImageView) dialogGameOver.findViewById(R.id.imageClass);
        if(player_class.equals("warrior")) {
            class_image.setImageResource(R.drawable.choose_warrior);
        } else if(player_class.equals("assassin")) {
            class_image.setImageResource(R.drawable.choose_assassin);
        }else if(player_class.equals("paladin")) {
            class_image.setImageResource(R.drawable.choose_paladin);
        }else if(player_class.equals("wizard")) {
            class_image.setImageResource(R.drawable.choose_wizard);
        }else if(player_class.equals("necromancer")) {
            class_image.setImageResource(R.drawable.choose_necromancer);
        }else if(player_class.equals("shaman")) {
            class_image.setImageResource(R.drawable.choose_shaman);
        }else if(player_class.equals("ranger")) {
            class_image.setImageResource(R.drawable.choose_ranger);
        }else if(player_class.equals("druid")) {
            class_image.setImageResource(R.drawable.choose_druid);
        }else if(player_class.equals("engineer")) {
            class_image.setImageResource(R.drawable.choose_engineer);
        }else if(player_class.equals("barbarian")) {
            class_image.setImageResource(R.drawable.choose_barbarian);
        }else if(player_class.equals("pirate")) {
            class_image.setImageResource(R.drawable.choose_pirate);
        }else if(player_class.equals("runemaster")) {
            class_image.setImageResource(R.drawable.choose_runemaster);
        }else if(player_class.equals("warden")) {
            class_image.setImageResource(R.drawable.choose_warden);
        }else if(player_class.equals("cultist")) {
            class_image.setImageResource(R.drawable.choose_cultist);
        }else if(player_class.equals("monk")) {
            class_image.setImageResource(R.drawable.choose_monk);
        }else if(player_class.equals("miner")) {
            class_image.setImageResource(R.drawable.choose_miner);
        }

        result.putString("player_class", player_class);
        result.putString("class_modifier",player_class+":"+player_bonus);
        result.putInt("game_inferno",difficulty_mode);
        result.putInt("player_level",global_level);

        // Run length in seconds, 7200 when never stored; it only feeds the logged hash below.
        long seconds = sharedpreferences.getLong("timerRunSeconds",7200);
        int interval = (int) seconds;
        try {
            int version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            result.putInt("app_version",version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.putString("enemy_defeat","surrender");
        mFirebaseAnalytics.logEvent("game_defeat", result);
        // The leaderboard score is sent only if the authentication check succeeds.
        submitScoreWithPlayGames();
        TextView floor_climbed = (TextView) dialogGameOver.findViewById(R.id.textFloorClimbed);
        TextView value_floor_climbed = (TextView) dialogGameOver.findViewById(R.id.valueFloorClimbed);
        fh.setFont(floor_climbed);
        fh.setFont(value_floor_climbed);
        // Each statistic row shows the localized label with the raw count in brackets, and its
        // paired view shows the score that count earned.
        StringBuilder mtextString = new StringBuilder();
        String localDefeatText = mtextString.append(localDefeatFloors).append(" (").toString();
        StringBuilder mvalueString = new StringBuilder();
        String localDefeatValue = mvalueString.append(totalFloorClimbed).append(")").toString();
        String mText = localDefeatText+localDefeatValue;
        value_floor_climbed.setText(mText);
        StringBuilder mFloorScore = new StringBuilder();
        String localFloorScore = mFloorScore.append(floor_score).toString();
        floor_climbed.setText(localFloorScore);

        TextView enemy_killed = (TextView) dialogGameOver.findViewById(R.id.textEnemyKilled);
        TextView value_enemy_killed = (TextView) dialogGameOver.findViewById(R.id.valueEnemyKilled);
        fh.setFont(enemy_killed);
        fh.setFont(value_enemy_killed);
        StringBuilder mEnemyKillsString = new StringBuilder();
        String localEnemyKillText = mEnemyKillsString.append(localDefeatKills).append(" (").toString();
        StringBuilder mvalueEnemyString = new StringBuilder();
        String localDefeatValue2 = mvalueEnemyString.append(totalEnemyKilled).append(")").toString();
        String mTextKill = localEnemyKillText+localDefeatValue2;
        value_enemy_killed.setText(mTextKill);
        StringBuilder mEnemyScore = new StringBuilder();
        String localFloorScore2 = mEnemyScore.append(enemy_kill_score).toString();
        enemy_killed.setText(localFloorScore2);

        TextView w1elite_killed = (TextView) dialogGameOver.findViewById(R.id.textWorld1EliteKilled);
        TextView w1value_elite_killed = (TextView) dialogGameOver.findViewById(R.id.valueWorld1EliteKilled);
        fh.setFont(w1elite_killed);
        fh.setFont(w1value_elite_killed);
        StringBuilder mWorld1EliteString = new StringBuilder();
        String localw1EliteKillNum = mWorld1EliteString.append(localDefeatEliteKills).append(" (").toString();
        StringBuilder mvalueEliteString = new StringBuilder();
        String localDefeatValue3 = mvalueEliteString.append(totalEliteKilled).append(")").toString();
        String mTextEliteKill = localw1EliteKillNum+localDefeatValue3;
        w1value_elite_killed.setText(mTextEliteKill);
        StringBuilder mw1EliteScore = new StringBuilder();
        String localw1EliteScore = mw1EliteScore.append(elite_enemy_kill_score).toString();
        w1elite_killed.setText(localw1EliteScore);

        // The layout's elite rows for worlds 2 to 5 are styled and hidden; the tower uses only the
        // first elite row.
        w1elite_killed = (TextView) dialogGameOver.findViewById(R.id.textWorld2EliteKilled);
        w1value_elite_killed = (TextView) dialogGameOver.findViewById(R.id.valueWorld2EliteKilled);
        fh.setFont(w1elite_killed);
        fh.setFont(w1value_elite_killed);
        w1elite_killed.setVisibility(View.GONE);
        w1value_elite_killed.setVisibility(View.GONE);

        w1elite_killed = (TextView) dialogGameOver.findViewById(R.id.textWorld3EliteKilled);
        w1value_elite_killed = (TextView) dialogGameOver.findViewById(R.id.valueWorld3EliteKilled);
        fh.setFont(w1elite_killed);
        fh.setFont(w1value_elite_killed);
        w1elite_killed.setVisibility(View.GONE);
        w1value_elite_killed.setVisibility(View.GONE);

        w1elite_killed = (TextView) dialogGameOver.findViewById(R.id.textWorld4EliteKilled);
        w1value_elite_killed = (TextView) dialogGameOver.findViewById(R.id.valueWorld4EliteKilled);
        fh.setFont(w1elite_killed);
        fh.setFont(w1value_elite_killed);
        w1elite_killed.setVisibility(View.GONE);
        w1value_elite_killed.setVisibility(View.GONE);

        w1elite_killed = (TextView) dialogGameOver.findViewById(R.id.textWorld5EliteKilled);
        w1value_elite_killed = (TextView) dialogGameOver.findViewById(R.id.valueWorld5EliteKilled);
        fh.setFont(w1elite_killed);
        fh.setFont(w1value_elite_killed);
        w1elite_killed.setVisibility(View.GONE);
        w1value_elite_killed.setVisibility(View.GONE);


        TextView boss_killed = (TextView) dialogGameOver.findViewById(R.id.textBossKilled);
        TextView value_boss_killed = (TextView) dialogGameOver.findViewById(R.id.valueBossKilled);
        fh.setFont(boss_killed);
        fh.setFont(value_boss_killed);
        StringBuilder mBossString = new StringBuilder();
        String localBossKillNum = mBossString.append(localDefeatBossKills).append(" (").toString();
        StringBuilder mvalueBossString = new StringBuilder();
        String localBossValueNum = mvalueBossString.append(totalBossKilled).append(")").toString();
        String mTextBossKill = localBossKillNum+localBossValueNum;
        value_boss_killed.setText(mTextBossKill);
        StringBuilder mBossScore = new StringBuilder();
        String localBossScore = mBossScore.append(boss_kill_score).toString();
        boss_killed.setText(localBossScore);

        TextView cards_played = (TextView) dialogGameOver.findViewById(R.id.textCardsPlayed);
        fh.setFont(cards_played);
        StringBuilder mCardsString = new StringBuilder();
        String localDefeatCardsDesc = mCardsString.append(localDefeatCardsPlayed).append(" (").toString();
        StringBuilder mCardsStringValue = new StringBuilder();
        String localCardsDescValue = mCardsStringValue.append(totalCardsPlayed).append(")").toString();
        String mTextCardsPlayed = localDefeatCardsDesc+localCardsDescValue;
        cards_played.setText(mTextCardsPlayed);

        TextView gold_earned = (TextView) dialogGameOver.findViewById(R.id.textGoldEarned);
        TextView value_gold_earned = (TextView) dialogGameOver.findViewById(R.id.valueGoldEarned);
        fh.setFont(gold_earned);
        fh.setFont(value_gold_earned);
        StringBuilder mGoldString = new StringBuilder();
        String localGoldDesc = mGoldString.append(localDefeatGold).append(" (").toString();
        StringBuilder mGoldStringValue = new StringBuilder();
        String localGoldValue = mGoldStringValue.append(totalGoldEarned).append(")").toString();
        String mTextGoldPlayed = localGoldDesc+localGoldValue;
        value_gold_earned.setText(mTextGoldPlayed);
        StringBuilder mGoldScore = new StringBuilder();
        String localGoldScore = mGoldScore.append(gold_score).toString();
        gold_earned.setText(localGoldScore);

        TextView gem_earned = (TextView) dialogGameOver.findViewById(R.id.textGemEarned);
        TextView value_gem_earned = (TextView) dialogGameOver.findViewById(R.id.valueGemEarned);
        fh.setFont(gem_earned);
        fh.setFont(value_gem_earned);
        StringBuilder mGemString = new StringBuilder();
        String localGemDesc = mGemString.append(localDefeatGem).append(" (").toString();
        StringBuilder mGemStringValue = new StringBuilder();
        String localGemValue = mGemStringValue.append(totalGemsEarned).append(")").toString();
        String mTextGemPlayed = localGemDesc+localGemValue;
        value_gem_earned.setText(mTextGemPlayed);
        StringBuilder mGemScore = new StringBuilder();
        String localGemScore = mGemScore.append(gems_score).toString();
        gem_earned.setText(localGemScore);

        TextView inferno_bonus = (TextView) dialogGameOver.findViewById(R.id.textInfernoBonus);
        TextView value_inferno = (TextView) dialogGameOver.findViewById(R.id.valueInfernoBonus);
        fh.setFont(inferno_bonus);
        fh.setFont(value_inferno);
        StringBuilder mInfernoString = new StringBuilder();
        String localInferno = mInfernoString.append(localDefeatInfernoBonus).append(" (").toString();
        StringBuilder mInfernoStringValue = new StringBuilder();
        String localInfernoValue = mInfernoStringValue.append(difficulty_mode).toString();
        String mTextInferno = localInferno+localInfernoValue+")";
        inferno_bonus.setText(mTextInferno);
        value_inferno.setText("x"+coefficientBonus);
        // The inferno and victory rows are filled or styled and then hidden.
        inferno_bonus.setVisibility(View.GONE);
        value_inferno.setVisibility(View.GONE);
        TextView victory_bonus = (TextView) dialogGameOver.findViewById(R.id.textVictoryBonus);
        TextView value_victory = (TextView) dialogGameOver.findViewById(R.id.valueVictoryBonus);
        fh.setFont(victory_bonus);
        fh.setFont(value_victory);
        victory_bonus.setVisibility(View.GONE);
        value_victory.setVisibility(View.GONE);
        TextView final_score = (TextView) dialogGameOver.findViewById(R.id.textFinalScore);
        final TextView value_final_score = (TextView) dialogGameOver.findViewById(R.id.valueFinalScore);
        fh.setFont(final_score);
        fh.setFont(value_final_score);
        final_score.setText(localDefeatScore);

        TextView final_time = (TextView) dialogGameOver.findViewById(R.id.textFinalTime);
        fh.setFont(final_time);
        String saved_time = sharedpreferences.getString("timerRunString","00:00:00");

        StringBuilder mTimeString = new StringBuilder();
        String localTimeText = mTimeString.append(localDefeatTime).append(" (").toString();
        StringBuilder mTimeStringValue = new StringBuilder();
        String localTimeValue = mTimeStringValue.append(saved_time).append(")").toString();
        String mFinalTime = localTimeText+localTimeValue;
        final_time.setText(mFinalTime);


        TextView highest_damage = (TextView) dialogGameOver.findViewById(R.id.textHighestDamage);
        fh.setFont(highest_damage);
        StringBuilder mDamageString = new StringBuilder();
        String localHighestDamage = mDamageString.append(localDefeatDamage).append(" (").toString();
        StringBuilder mDamageStringValue = new StringBuilder();
        String localDamageValue = mDamageStringValue.append(highestDamage).append(")").toString();
        String mTextTotalHighDamage = localHighestDamage+localDamageValue;
        highest_damage.setText(mTextTotalHighDamage);

        TextView damage_taken = (TextView) dialogGameOver.findViewById(R.id.textDamageTaken);
        fh.setFont(damage_taken);
        StringBuilder mDamageTakenString = new StringBuilder();
        String localTotalDamageTaken = mDamageTakenString.append(localDefeatDamageTaken).append(" (").toString();
        StringBuilder mDamageTakenStringValue = new StringBuilder();
        String localTotalDamageTakenValue = mDamageTakenStringValue.append(damageTaken).append(")").toString();
        String mTextTotalDamageTaken = localTotalDamageTaken+localTotalDamageTakenValue;
        damage_taken.setText(mTextTotalDamageTaken);

        TextView total_chest = (TextView) dialogGameOver.findViewById(R.id.textTotalChest);
        fh.setFont(total_chest);
        StringBuilder mTotalChestString = new StringBuilder();
        String localchestDesc = mTotalChestString.append(localDefeatChest).append(" (").toString();
        StringBuilder mTotalChestStringValue = new StringBuilder();
        String localchestValue = mTotalChestStringValue.append(treasureOpened).append(")").toString();
        String mTextChestFound = localchestDesc+localchestValue;
        total_chest.setText(mTextChestFound);

        // Score and level are captured before setGameOver adds the points, so showExpDialog can
        // show the change.
        previousScore = global_score;
        previousLevel = global_level;

        // With purchased double exp twice the points are stored, while the counter and the exp
        // dialog receive the base totalScore.
        if(sharedpreferences.getBoolean("purchasedDoubleExp", false)) {
            setGameOver(totalScore*2, false);
        } else {
            setGameOver(totalScore, false);
        }

        // Counts the displayed final score up from 0 to totalScore over three seconds.
        ValueAnimator animator = ValueAnimator.ofInt(0, totalScore);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value_final_score.setText(animation.getAnimatedValue().toString());

            }
        });
        animator.start();
        // A SHA-1 of score, seconds, cards played and gold is computed and logged.
        StringBuilder sb = new StringBuilder();
        sb.append(totalScore).append("/")
                .append(interval).append("/")
                .append(totalCardsPlayed).append("/")
                .append(totalGoldEarned);
        String cripting = sb.toString();
        Log.i("CRYPT",cripting);
        String shaCript = Utils.stringToSHA1(cripting);
        Log.i("CRYPT",shaCript);
        // Share text: a fenced markdown block with user, time, mode, difficulty, class, class
        // bonus, stage, floors, run time, class upgrade, skills, deck and statistics.
        StringBuilder sbnew = new StringBuilder();
        sbnew.append("```md\n");
        sbnew.append("/* ------------------- TOWER ------------------- *\n");
        sbnew.append("/* ++++++++++++++++++++++++++++++++++++++++ *\n");
        sbnew.append("< USER >                         ").append(sharedpreferences.getString("googlePlayUser", "Guest")).append("\n");
        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy HH:mm");
        String strDate = sdfDate.format(now);
        sbnew.append("< DATE TIME >                    "+strDate).append("\n");
        if(tower_easy) {
            sbnew.append("< GAME MODE >                    TOWER SERENITY\n");
        } else {
            sbnew.append("< GAME MODE >                    TOWER NEMESIS\n");
        }
        sbnew.append("< DIFFICULTY >                   ").append(difficulty_mode).append("\n");
        sbnew.append("< CLASS >                        ").append(player_class.toUpperCase()).append("\n");
        if(player_bonus==0) {
            sbnew.append("< CLASS BONUS >                  NONE\n");
        } else {
            // The class bonus title is looked up as badge_title_<class>_<bonus>; a bonus of 0
            // prints NONE.
            String class_bonus = getString(
                    getResources().getIdentifier("badge_title_"+player_class+"_"+player_bonus, "string",
                            getPackageName())).toUpperCase();
            sbnew.append("< CLASS BONUS >                  "+class_bonus).append("\n");
        }
        sbnew.append("< STAGE >                        "+sharedpreferences.getInt("totalTowerFound",1)+"-"+player_floor+"(surrender)").append("\n");
        sbnew.append("< FLOORS CLIMBED >               ").append(totalFloorClimbed).append("\n");
        sbnew.append("< TIME >                         ").append(sharedpreferences.getString("timerRunString","0:00:00")).append("\n");
        sbnew.append("+++++++++++++++++++++++++++++++++++++++++++++\n");
        if(player_skill_upgrade) {
            sbnew.append("< CLASS UPGRADE >                YES").append("\n");
        } else {
            sbnew.append("< CLASS UPGRADE >                NO").append("\n");
        }
        sbnew.append("< SKILLS > ");
        // Skills skip the first entry, as in onCreate; deck names have "*" replaced with "I".
        String[] mySkill = player_skill.split("\\|");
        for (int i = 0; i< mySkill.length; i++){
            if(i>0) {
                sbnew.append(globalSkillList.get(Integer.parseInt(mySkill[i])).name);
                if(i!=(mySkill.length-1)) { sbnew.append(" - "); }
            }

        }
        sbnew.append("\n< DECK > ");
        String[] myNodes = player_deck.split("\\|");
        for (int i = 0; i< myNodes.length; i++){
            sbnew.append(globalCardList.get(Integer.parseInt(myNodes[i])).name.replace("*","I"));
            if(i!=(myNodes.length-1)) { sbnew.append(" - "); }
        }
        sbnew.append("\n+++++++++++++++++++++++++++++++++++++++++++++\n");



        sbnew.append("< NORMAL ENEMIES KILLED >        ").append(totalEnemyKilled).append("\n");
        sbnew.append("< ELITE KILLED >                 ").append(totalEliteKilled).append("\n");
        sbnew.append("< BOSS KILLED >                  ").append(totalBossKilled).append("\n");
        sbnew.append("< GOLD EARNED >                  ").append(totalGoldEarned).append("\n");
        sbnew.append("< GEMS EARNED >                  ").append(totalGemsEarned).append("\n");
        sbnew.append("< CARDS PLAYED >                 ").append(totalCardsPlayed).append("\n");
        sbnew.append("< HIGHEST DAMAGE >               ").append(highestDamage).append("\n");
        sbnew.append("< DAMAGE TAKEN >                 ").append(damageTaken).append("\n");
        sbnew.append("< CHEST OPENED >                 ").append(treasureOpened);




        sbnew.append("\n");
        try {
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            sbnew.append("< GAME VERSION >                 "+version);
            sbnew.append("\n");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The verification code is the SHA-1 of the whole text with spaces, line breaks and
        // backticks removed while the _replaceme_ placeholder is still present; only then is the
        // placeholder replaced by the hash, so checking a shared text means putting the
        // placeholder back before hashing.
        sbnew.append("< VERIFICATION CODE >            ").append("_replaceme_").append("\n").append("```");
        String sbnew1 = sbnew.toString();
        String shaCriptNew = Utils.stringToSHA1(sbnew.toString().replace(" ","").replace("\n","").replace("`",""));
        Log.i("verification_fun",sbnew.toString().replace(" ","").replace("\n","").replace("`",""));
        Log.i("verification_fun","code:"+shaCriptNew);
        final String shareTextString = sbnew1.replace("_replaceme_",shaCriptNew);
        final Button mainMenuBtn = (Button) dialogGameOver.findViewById(R.id.mainMenuBtn);
        fh.setFont(mainMenuBtn);
        // Main menu closes this dialog and opens the exp dialog with the base points and the
        // values captured before setGameOver.
        mainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialogGameOver.dismiss();
                showExpDialog(totalScore,previousScore,previousLevel);
            }
        });

        final Button shareBtn = (Button) dialogGameOver.findViewById(R.id.shareBtn);
        fh.setFont(shareBtn);
        shareBtn.setText(Utils.capitalize(shareBtn.getText().toString()));
        // Share sends the summary as plain text through the system chooser.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Rogue Adventure run details");
                intent.putExtra(Intent.EXTRA_TEXT, shareTextString);
                startActivity(Intent.createChooser(intent, "choose one"));

            }
        });

        dialogGameOver.show();
    }

    /**
     * The run timer stops whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        ( (MyApplication) this.getApplication()).getTimerRun().stopTimer();
    }

    /**
     * System UI is hidden again and the timer restarts unless ViewDialog reports a dialog open.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSystemUI(this);
        if(!dialog.isAnyDialogOpen) {
            ( (MyApplication) getApplication()).getTimerRun().startTimer(this);
        }
    }

    /**
     * Regaining focus, for example after a dialog closes, hides the system bars again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * Shows the bonus image and HTML text and, on OK, applies it. Values are read back from
     * preferences first so changes stored since onCreate are kept. Plain bonuses act by id, then a
     * common block prepares the next stage and opens the map; id 3 leaves through the card dialog,
     * and the removal ids show a result dialog whose dismissal opens the map.
     */
    private void showConfirmDialogBonus(Service bonus) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        TextView title = dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);
        int resID = getResources().getIdentifier("drawable/" + bonus.image, null, getPackageName());
        TextView message = dialog.findViewById(R.id.dialogMessage);
        message.setCompoundDrawablesWithIntrinsicBounds( 0 , resID, 0, 0);
        Spanned spannedMapdesc =  Utils.fromHtml(bonus.text);

        message.setText(spannedMapdesc);
        fh.setFont(message);
        Button no = dialog.findViewById(R.id.btnNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                clickedBuy = false;
            }
        });
        Button ok = dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickedBuy = false;

                // Choosing a bonus closes any pending rewarded flow, such as an unfinished reroll.
                AdsFlow.abandonRewarded(TowerEndActivity.this);
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                player_gem = sharedpreferences.getInt("player_gem", 1);
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);
                tower_bonus = Integer.parseInt(bonus.id);
                // Plain bonuses by id: 1 fills life to the maximum, 2 adds 5 to both maximum and
                // current life, 4 adds 100 coins and 5 gems, 5 adds two skills and 20 adds a rare
                // card.
                if(tower_bonus == 1) {
                    player_life = player_maxlife;
                    editor.putInt("player_life", player_life);
                }
                if(tower_bonus == 2) {
                    player_maxlife = player_maxlife + 5;
                    player_life = player_life + 5;
                    editor.putInt("player_maxlife", player_maxlife);
                    editor.putInt("player_life", player_life);
                }
                if(tower_bonus == 4) {
                    player_coin = player_coin + 100;
                    player_gem = player_gem + 5;
                    editor.putInt("player_coin", player_coin);
                    editor.putInt("player_gem", player_gem);
                }
                if(tower_bonus == 5) {
                    skillBonus();

                }

                if(tower_bonus == 20) {
                    cardBonus();
                }

                // Id 3 needs more than six cards in the deck; with six or fewer it shows an error,
                // clears clickedBuy and returns before anything is committed, so another bonus can
                // be picked.
                if(tower_bonus == 3) {
                    String[] myNodes = player_deck.split("\\|");
                    if(myNodes.length>6) {
                        showCardServiceDialog();
                        return;
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Toast.makeText(getApplicationContext(), getText(R.string.no_cards), Toast.LENGTH_LONG).show();
                        clickedBuy = false;
                        return;
                    }
                }
                // Common progression: clear the enemy encounter, store the bonus id, re-enable the
                // reroll, move to the chosen world and drop the saved map.
                editor.putString("player_encounter_enemy","");
                editor.putInt("tower_bonus",tower_bonus);
                editor.putBoolean("player_saved_reward_coin",false);
                editor.putString("player_world", tower_next_world);
                editor.putString("saved_world_map", "");
                // Id 18 resets both merchant blessings, which also keeps it out of later offers
                // until both are non-zero again.
                if(tower_bonus == 18) {
                    editor.putInt("tower_merchant_blessing_1", 0);
                    editor.putInt("tower_merchant_blessing_2", 0);
                }
                // Id 16 starts the next world on floor 3 with three floors counted and a preset
                // route, "4|3|" at node 3 for the tower or "6|5|" at node 5 elsewhere; every other
                // id starts on floor 1 at node 100 with an empty route.
                if(tower_bonus == 16) {
                    editor.putString("player_floor", "3");
                    editor.putInt("totalFloorClimbed",totalFloorClimbed+3);
                    if(tower_next_world.equals("tower")) {
                        editor.putString("player_route", "4|3|");
                        editor.putInt("player_node",3);
                    } else {
                        editor.putString("player_route", "6|5|");
                        editor.putInt("player_node",5);
                    }
                } else {
                    editor.putInt("totalFloorClimbed",totalFloorClimbed+1);
                    editor.putString("player_floor", "1");
                    editor.putString("player_route", "");
                    editor.putInt("player_node",100);
                }
                // Room 1, no saved offer and no next world are stored, so the following tower end
                // makes getRandomWorld and populateTowerBonus draw afresh.
                editor.putInt("player_saved_room",1);
                editor.putString("player_saved_reward_service","");
                editor.putString("tower_next_world", "");
                // Id 11 turns malus_active off; every other id turns it on.
                if(tower_bonus == 11) {
                    editor.putBoolean("malus_active", false);
                } else {
                    editor.putBoolean("malus_active", true);
                }
                totalTowerFound++;

                // Id 7 subtracts 2 from the difficulty already raised in onCreate, so 10 raised to
                // 12 is stored as 10.
                if(tower_bonus == 7) {
                    difficulty_mode = difficulty_mode - 2;
                }

                // Id 100 removes one random skill and shows it first; Wild Strawberries also
                // clears player_strawberries_active. Each guardian removal resets
                // player_ambush_active when it acts. With no skill to remove a toast appears, no
                // dialog opens and the map opens directly.
                if(tower_bonus == 100) {
                    if(skillDeckList.size()>0) {
                        int randomNr1 = random.nextInt(skillDeckList.size());
                        showResultRemoveDialog(skillDeckList.get(randomNr1),null,null,null,null,null,null,null);
                        if(skillDeckList.get(randomNr1).name.equals("Wild Strawberries")) {
                            editor.putInt("player_strawberries_active",0);
                        }
                        player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillDeckList.get(randomNr1).id, "");

                        editor.putInt("player_ambush_active",0);
                        editor.putString("player_skill", player_skill);
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_skill_remove), Toast.LENGTH_LONG).show();
                    }
                }

                // Id 200 removes one random card from cardRemovableList, so level "0" cards are
                // never taken.
                if(tower_bonus == 200) {
                    if(cardRemovableList.size()>0) {
                        int randomNr1 = random.nextInt(cardRemovableList.size());
                        showResultRemoveDialog(null,null,null,null,cardRemovableList.get(randomNr1),null,null,null);
                        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,cardRemovableList.get(randomNr1).id,"");

                        editor.putInt("player_ambush_active",0);
                        editor.putString("player_deck", player_deck);
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_card_remove), Toast.LENGTH_LONG).show();
                    }
                }

                // Id 300 halves coins and gems with integer division, so 7 becomes 3.
                if(tower_bonus == 300) {
                    player_coin = (int) player_coin/2;
                    player_gem = (int) player_gem/2;

                    editor.putInt("player_ambush_active",0);
                    editor.putInt("player_coin", player_coin);
                    editor.putInt("player_gem", player_gem);
                }

                // Id 400 removes two different skills: the first is taken out of skillDeckList
                // before the second draw, and with a single skill the second slot stays null.
                if(tower_bonus == 400) {
                    if(skillDeckList.size()>0) {
                        int randomNr1 = random.nextInt(skillDeckList.size());
                        Skill skillselected1 = skillDeckList.get(randomNr1);
                        if(skillselected1.name.equals("Wild Strawberries")) {
                            editor.putInt("player_strawberries_active",0);
                        }

                        player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillselected1.id, "");
                        skillDeckList.remove(skillselected1);
                        Skill skillselected2 = null;
                        if (skillDeckList.size() > 0) {
                            int randomNr2 = random.nextInt(skillDeckList.size());
                            skillselected2 = skillDeckList.get(randomNr2);
                            if(skillselected2.name.equals("Wild Strawberries")) {
                                editor.putInt("player_strawberries_active",0);
                            }
                            player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillselected2.id, "");
                        }

                        showResultRemoveDialog(skillselected1,skillselected2,null,null,null,null,null,null);

                        editor.putInt("player_ambush_active",0);
                        editor.putString("player_skill", player_skill);
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_skill_remove), Toast.LENGTH_LONG).show();
                    }
                }
                // Id 500 does the same with two removable cards.
                if(tower_bonus == 500) {
                    if(cardRemovableList.size()>0) {
                        int randomNr2 = random.nextInt(cardRemovableList.size());
                        HeroCard cardselected2 = cardRemovableList.get(randomNr2);

                        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,cardselected2.id,"");
                        cardRemovableList.remove(cardselected2);
                        HeroCard cardselected3 = null;
                        if (cardRemovableList.size() > 0) {
                            int randomNr3 = random.nextInt(cardRemovableList.size());
                            cardselected3 = cardRemovableList.get(randomNr3);
                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, cardselected3.id, "");
                        }

                        showResultRemoveDialog(null,null,null,null,cardselected2,cardselected3,null,null);

                        editor.putInt("player_ambush_active",0);
                        editor.putString("player_deck", player_deck);
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_card_remove), Toast.LENGTH_LONG).show();
                    }
                }

                // Id 600 sets coins and gems to 0.
                if(tower_bonus == 600) {
                    player_coin = 0;
                    player_gem = 0;

                    editor.putInt("player_ambush_active",0);
                    editor.putInt("player_coin", player_coin);
                    editor.putInt("player_gem", player_gem);
                }

                // Ids 700 and 800 take cards and then skills in nested steps: the first two
                // whenever available, the third only when removeEndValue is at least 3, the fourth
                // only when it is 4; 800 also halves coins and gems first. With removeEndValue 3
                // and five removable cards, three cards are taken.
                if(tower_bonus == 700 || tower_bonus == 800) {
                    HeroCard cardselected1 = null;
                    HeroCard cardselected2 = null;
                    HeroCard cardselected3 = null;
                    HeroCard cardselected4 = null;
                    Skill skillselected1 = null;
                    Skill skillselected2 = null;
                    Skill skillselected3 = null;
                    Skill skillselected4 = null;
                    if(tower_bonus == 800) {
                        player_coin = (int) player_coin/2;
                        player_gem = (int) player_gem/2;

                        editor.putInt("player_coin", player_coin);
                        editor.putInt("player_gem", player_gem);
                    }

                    if(cardRemovableList.size()>0) {
                        int randomNr1 = random.nextInt(cardRemovableList.size());
                        cardselected1 = cardRemovableList.get(randomNr1);
                        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,cardselected1.id,"");
                        cardRemovableList.remove(cardselected1);

                        if (cardRemovableList.size() > 0) {
                            int randomNr2 = random.nextInt(cardRemovableList.size());
                            cardselected2 = cardRemovableList.get(randomNr2);
                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, cardselected2.id, "");
                            cardRemovableList.remove(cardselected2);
                            if(cardRemovableList.size() > 0) {
                                if(removeEndValue>=3) {
                                    int randomNr3 = random.nextInt(cardRemovableList.size());
                                    cardselected3 = cardRemovableList.get(randomNr3);
                                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, cardselected3.id, "");
                                    cardRemovableList.remove(cardselected3);
                                    if(cardRemovableList.size() > 0) {
                                        if(removeEndValue>=4) {
                                            int randomNr4 = random.nextInt(cardRemovableList.size());
                                            cardselected4 = cardRemovableList.get(randomNr4);
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, cardselected4.id, "");
                                        }
                                    }
                                }
                            }
                        }

                    }

                    if(skillDeckList.size()>0) {
                        int randomNr1 = random.nextInt(skillDeckList.size());
                        skillselected1 = skillDeckList.get(randomNr1);
                        if(skillselected1.name.equals("Wild Strawberries")) {
                            editor.putInt("player_strawberries_active",0);
                        }
                        player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillselected1.id, "");
                        // After tower 84 each removed skill id is also appended to
                        // player_removed_skill.
                        if(totalTowerFound>84) {
                            player_removed_skill = player_removed_skill+skillselected1.id+"|";
                        }

                        skillDeckList.remove(skillselected1);

                        if (skillDeckList.size() > 0) {
                            int randomNr2 = random.nextInt(skillDeckList.size());
                            skillselected2 = skillDeckList.get(randomNr2);
                            if(skillselected2.name.equals("Wild Strawberries")) {
                                editor.putInt("player_strawberries_active",0);
                            }
                            player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillselected2.id, "");
                            if(totalTowerFound>84) {
                                player_removed_skill = player_removed_skill+skillselected2.id+"|";
                            }

                            skillDeckList.remove(skillselected2);

                            if(skillDeckList.size() > 0) {
                                if(removeEndValue>=3) {
                                    int randomNr3 = random.nextInt(skillDeckList.size());
                                    skillselected3 = skillDeckList.get(randomNr3);
                                    if(skillselected3.name.equals("Wild Strawberries")) {
                                        editor.putInt("player_strawberries_active",0);
                                    }
                                    player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillselected3.id, "");
                                    if(totalTowerFound>84) {
                                        player_removed_skill = player_removed_skill+skillselected3.id+"|";
                                    }
                                    skillDeckList.remove(skillselected3);

                                    if(skillDeckList.size() > 0) {
                                        if(removeEndValue>=4) {
                                            int randomNr4 = random.nextInt(skillDeckList.size());
                                            skillselected4 = skillDeckList.get(randomNr4);
                                            if(skillselected4.name.equals("Wild Strawberries")) {
                                                editor.putInt("player_strawberries_active",0);
                                            }
                                            player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillselected4.id, "");
                                            if(totalTowerFound>84) {
                                                player_removed_skill = player_removed_skill+skillselected4.id+"|";
                                            }
                                            skillDeckList.remove(skillselected4);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The result dialog is shown even when nothing was taken; all null slots then
                    // hide both card and skill rows.
                    showResultRemoveDialog(skillselected1,skillselected2,skillselected3,skillselected4,cardselected1,cardselected2,cardselected3,cardselected4);

                    editor.putInt("player_ambush_active",0);
                    editor.putString("player_deck", player_deck);
                    editor.putString("player_skill", player_skill);
                    editor.putString("player_removed_skill", player_removed_skill);
                }
                // Counters and the deck are committed together before navigation; player_deck is
                // written from the field, so additions from cardBonus and the removals above are
                // both kept.
                editor.putInt("totalTowerFound",totalTowerFound);
                editor.putInt("difficulty_mode",difficulty_mode);

                editor.putString("player_deck", player_deck);
                editor.commit();
                // These bonuses show the removal result dialog, whose dismiss listener opens the
                // map, so the handler must not navigate itself. Every other bonus, and a removal
                // that found nothing to remove (no dialog), goes to the map directly.
                if((tower_bonus == 100 || tower_bonus == 200 || tower_bonus == 400
                        || tower_bonus == 500 ||  tower_bonus == 700 || tower_bonus == 800 || tower_bonus == 900) && resultDialogShown) {

                } else {
                    Intent intent = new Intent(TowerEndActivity.this, BuchheimWalkerActivity.class);
                    TowerEndActivity.this.finish();
                    startActivity(intent);
                }
            }
        });
        // Cancelling the confirmation only clears clickedBuy.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                clickedBuy = false;
            }
        });
        fh.setFont(no);
        fh.setFont(ok);
        dialog.show();
    }
}
