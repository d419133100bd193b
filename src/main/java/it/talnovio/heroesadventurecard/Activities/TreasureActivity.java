/*
 * Runs one treasure room of a card run: it reads the run from shared preferences under either the
 * story keys or the "dungeon_" keys, then rolls fresh base and chest rewards or restores ones
 * already rolled, and lets each reward be claimed once. Saved reward slots follow one convention:
 * 0 in player_saved_chest means the room has not been rolled yet, and -1 in any amount or id slot
 * means claimed or empty. The chest opens through generatePrizeChest. That call comes either
 * straight from the key button or as the reward callback of a rewarded ad, and it may also roll
 * for secret idols, gems or doors. When ads apply, a BillingClient is kept open so the ad dialog
 * can sell ad removal. Exiting advances the floor, resets the reward slots to 0 and hands control
 * to BuchheimWalkerActivity.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.Joiner;
import unnamed.StringFormatter;

public class TreasureActivity extends AppCompatActivity {
    /**
     * Name of the preferences file behind every read and write here. One shared editor is reused,
     * and each change is followed by commit().
     */
    public static final String mypreference = "save_adventure";
    /**
     * Account level, read once in onCreate. Utils.checkUnlocked uses it to filter cards and
     * skills, and it gates the first-time tutorial.
     */
    int global_level;
    TextView baseCoin, baseGem, baseCard, baseCoinChest, baseGemChest, baseCardChest, baseSkillChest;
    ImageView shine, imageCard, imageBorder, imageType, imageTypeChest, imageCardChest, imageBorderChest, imageSkillChest;
    Button btnCoin, btnGem, btnCard, btnCoinChest, btnGemChest, btnCardChest, btnSkillChest, pause;
    ArrayList<Skill> globalSkillList;
    FontHelper fh;
    Animation animBlink;
    /**
     * Single editor used by every handler. Values put by one method stay pending until some later
     * commit() flushes them together.
     */
    SharedPreferences.Editor editor;
    /**
     * Taken from the "treasureType" intent extra, defaulting to 0. The value 8 marks a mimic
     * chest: it swaps the chest image, makes getRandomRarity return 8, takes the richer reward
     * branch and stores saved room 27.
     */
    private int enemyType;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Game settings handed to the pause dialog. They are re-read from preferences just before each
     * showing, so changes made inside that dialog are passed on the next time.
     */
    Boolean enemy_speed, auto_turn, show_timer;
    private ArrayList<HeroCard> globalCardList;
    SharedPreferences sharedpreferences;
    /**
     * Rarity pools from MyApplication that getRandomCard draws from. Base rewards use commonCards,
     * and chest rewards mix in the other two pools by tier.
     */
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    TextView textCoin, textGem, exit, textHp, textLoot, textOpen, textTreasure;
    LinearLayout layoutBaseCoin, layoutBaseGem, layoutBaseCard, layout_chest_coin_reward, layout_chest_gem_reward, layout_chest_card_reward, layout_chest_skill_reward, chestLayout, rewardLayout;
    Button textDeck, btnKey;
    int player_saved_room;
    String player_floor, player_world, player_route, player_skill, player_deck;
    String player_class = "";
    /**
     * player_saved_chest holds the rolled chest tier (1 to 5, or 8 for a mimic), and 0 means not
     * rolled. The *_base and *_chest fields hold coin or gem amounts or card and skill ids, with
     * -1 once claimed or when nothing was rolled.
     */
    int player_node, player_saved_chest, player_saved_coin_base, player_saved_gem_base, player_saved_card_base, tower_mode, totalTowerFound;
    /**
     * Pirate bonus slots. If either one equals 1 for the "pirate" class, every coin roll is
     * doubled.
     */
    int player_bonus = 0;
    int player_bonus2 = 0;
    boolean player_opened_chest;
    int player_saved_coin_chest, player_saved_gem_chest, player_saved_card_chest, player_saved_skill_chest, totalFloorClimbed, totalGoldEarned, totalGemsEarned;
    ImageView treasure;
    int player_gem, player_coin, player_life, player_maxlife;
    /**
     * Running count of chests opened, kept under "chest_open" or "dungeon_chest_open".
     * generatePrizeChest adds one each time.
     */
    int chest_open;
    Boolean player_tutorial_treasure;
    boolean tower_easy;
    ViewDialog viewDialog;
    /**
     * Set on the first exit tap so that a second tap cannot advance the floor twice before the
     * activity finishes.
     */
    boolean is_exit = false;
    /**
     * Lists shown by the run info dialog. setDeckText and setSkillText rebuild them whenever the
     * deck or skills change.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    RelativeLayout cardlayout, cardchestlayout;
    String player_removed_skill;
    /**
     * Selects the endless-dungeon key set ("dungeon_*") over the story keys. It also hides the gem
     * and skill reward rows.
     */
    boolean is_endless_mode;
    /**
     * Created only when ads are shown, otherwise it stays null. BuyInappNoAds and onDestroy both
     * check it before use.
     */
    private BillingClient billingClient;
    /**
     * Set by populateSkill. It moves getRandomRarity to the richer table and widens the odds in
     * checkSecret and checkSecretGem.
     */
    boolean skill_treasure_map = false;
    /**
     * Per-instance guards that let each claim button pay out once. After the activity is
     * recreated, the persisted -1 slots hide the claimed rows instead.
     */
    boolean clickedCoin = false;
    boolean clickedGem = false;
    boolean clickedCard = false;
    boolean clickedSkill = false;
    boolean clickedCoinChest = false;
    boolean clickedCardChest = false;
    boolean clickedGemChest = false;
    /**
     * Endless-only values: score and Inferno level for the top bar, tournament counters, and the
     * dungeon rule number that switches on the special cases for rules 7, 10 and 12.
     */
    int dungeon_score = 0;
    int difficulty_mode = 0;
    int tournamentCardsCollected = 0;
    int tournamentFloorClimbed = 0;
    int player_dungeon_rules = 0;
    /**
     * Key passed to AdsFlow.rewarded with each rewarded-ad request. It is derived from
     * preferences, the mode and the "treasure" tag.
     */
    private String rewardOpportunityKey;
    /**
     * In-memory half of the double-grant guard in generatePrizeChest. The persisted opened-chest
     * flag is the other half.
     */
    boolean isRewardGiven = false;

    /**
     * Secret progress flags. player_secret_active and player_secret_halloween move from 0 (none)
     * to 1 (door found) and then to 2 (entered) or 3 (declined), as written by checkSecret and
     * showSecretDoorDialog.
     */
    int player_secret_halloween = 0;
    int player_secret_pumpkin = 0;
    int player_secret_key_active = 0;
    boolean player_secret_gem = false;
    int player_secret_active = 0;
    /**
     * Idol flags. Once both are true, checkSecret opens the secret door and clears them in
     * preferences.
     */
    boolean player_combat_idol = false;
    boolean player_magic_idol = false;
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Back does not leave the room. The default super call is skipped, and the pause dialog is
        // shown with freshly read settings instead.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        viewDialog.showPauseDialog(TreasureActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure),enemy_speed, auto_turn, show_timer, is_endless_mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure);
        // The card and skill catalogs are loaded first, because the MyApplication lists read
        // further down and the deck parsing depend on them.
        viewDialog = new ViewDialog();
        InitialLoading loading = new InitialLoading();
        loading.inizializzaCarte(this);
        loading.inizializzaSkill(TreasureActivity.this);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode",false);
        // The ad opportunity key is computed once here, before the mode branch, and reused for
        // every rewarded request from this room.
        rewardOpportunityKey = AdsOpportunity.key(sharedpreferences, is_endless_mode, "treasure");

        global_level = sharedpreferences.getInt("global_level", 1);
        enemyType = getIntent().getIntExtra("treasureType", 0);
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Story mode reads the player_* keys. Fresh-run defaults are 50 coins, 1 gem and 50/50
        // life, and absent reward slots read as 0, which means the room is unrolled.
        if(!is_endless_mode){
            player_floor = sharedpreferences.getString("player_floor", "1");
            player_node = sharedpreferences.getInt("player_node", 0);
            player_route = sharedpreferences.getString("player_route", "");
            player_world = sharedpreferences.getString("player_world", "forest");

            player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
            chest_open = sharedpreferences.getInt("chest_open", 0);

            player_coin = sharedpreferences.getInt("player_coin", 50);
            player_gem = sharedpreferences.getInt("player_gem", 1);
            player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
            player_life = sharedpreferences.getInt("player_life", 50);

            player_saved_chest = sharedpreferences.getInt("player_saved_chest", 0);
            player_opened_chest = sharedpreferences.getBoolean("player_opened_chest",false);

            player_saved_coin_base = sharedpreferences.getInt("player_saved_coin_base", 0);
            player_saved_gem_base = sharedpreferences.getInt("player_saved_gem_base", 0);
            player_saved_card_base = sharedpreferences.getInt("player_saved_card_base", 0);
            player_saved_coin_chest = sharedpreferences.getInt("player_saved_coin_chest", 0);
            player_saved_gem_chest = sharedpreferences.getInt("player_saved_gem_chest", 0);

            player_saved_card_chest = sharedpreferences.getInt("player_saved_card_chest", 0);
            player_saved_skill_chest = sharedpreferences.getInt("player_saved_skill_chest", 0);

            player_skill = sharedpreferences.getString("player_skill", "");
            player_deck = sharedpreferences.getString("player_deck", "");

            totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
            totalGoldEarned = sharedpreferences.getInt("totalGoldEarned", 0);
            totalGemsEarned = sharedpreferences.getInt("totalGemsEarned", 0);

            player_class = sharedpreferences.getString("player_class", "");
            player_bonus = sharedpreferences.getInt("extra_bonus", 0);
            player_bonus2 = sharedpreferences.getInt("extra_bonus2", 0);

            tower_mode = sharedpreferences.getInt("tower_mode", 0);
            player_removed_skill = sharedpreferences.getString("player_removed_skill", "");
            totalTowerFound = sharedpreferences.getInt("totalTowerFound", 1);
            tower_easy = sharedpreferences.getBoolean("tower_easy", false);
            player_tutorial_treasure = sharedpreferences.getBoolean("player_tutorial_treasure", false);

            player_secret_halloween = sharedpreferences.getInt("player_secret_halloween",0);
            player_secret_pumpkin = sharedpreferences.getInt("player_secret_pumpkin",0);
            player_secret_key_active = sharedpreferences.getInt("player_secret_key_active",0);
            player_secret_gem = sharedpreferences.getBoolean("player_secret_gem",false);
            player_secret_active = sharedpreferences.getInt("player_secret_active",0);
            player_combat_idol = sharedpreferences.getBoolean("player_combat_idol",false);
            player_magic_idol = sharedpreferences.getBoolean("player_magic_idol",false);

            enemy_speed = sharedpreferences.getBoolean("isFast", false);
            auto_turn = sharedpreferences.getBoolean("isAuto", false);
            show_timer = sharedpreferences.getBoolean("isTimer", true);
        }else{
            player_floor = sharedpreferences.getString("dungeon_floor", "1");
            player_saved_room = sharedpreferences.getInt("dungeon_saved_room", 0);
            chest_open = sharedpreferences.getInt("dungeon_chest_open", 0);

            totalGoldEarned = sharedpreferences.getInt("dungeonGoldEarned", 0);
            player_coin = sharedpreferences.getInt("dungeon_coin", 100);
            player_maxlife = sharedpreferences.getInt("dungeon_maxlife", 100);
            player_life = sharedpreferences.getInt("dungeon_life", 50);

            player_saved_chest = sharedpreferences.getInt("dungeon_saved_chest", 0);

            player_opened_chest = sharedpreferences.getBoolean("dungeon_opened_chest",false);

            player_saved_coin_base = sharedpreferences.getInt("dungeon_saved_coin_base", 0);
            player_saved_gem_base = sharedpreferences.getInt("dungeon_saved_gem_base", 0);
            player_saved_card_base = sharedpreferences.getInt("dungeon_saved_card_base", 0);
            player_saved_coin_chest = sharedpreferences.getInt("dungeon_saved_coin_chest", 0);
            player_saved_gem_chest = sharedpreferences.getInt("dungeon_saved_gem_chest", 0);

            player_saved_card_chest = sharedpreferences.getInt("dungeon_saved_card_chest", 0);
            player_saved_skill_chest = sharedpreferences.getInt("dungeon_saved_skill_chest", 0);

            player_skill = sharedpreferences.getString("dungeon_skill", "");
            player_deck = sharedpreferences.getString("dungeon_deck", "");

            dungeon_score = sharedpreferences.getInt("dungeon_score", 0);
            difficulty_mode = sharedpreferences.getInt("dungeon_difficulty_mode", 0);

            tournamentCardsCollected = sharedpreferences.getInt("tournamentCardsCollected", 0);
            tournamentFloorClimbed = sharedpreferences.getInt("tournamentFloorClimbed", 0);
            player_dungeon_rules = sharedpreferences.getInt("dungeon_rules", 0);
        }


        fh = new FontHelper(this);
        SoundManager.getInstance().play(R.raw.rats_ambient);
        // Billing and ad preloading happen only for players who still see ads. Purchases come back
        // through purchasesUpdatedListener.
        if (AdsEligibility.shouldShowAds(this)) {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .enablePrepaidPlans()
                                    .build()
                    ).build();
            // Connects asynchronously, so a remove-ads tap can arrive before setup finishes.
            // BuyInappNoAds checks isReady() for that case.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A failed setup is logged and sent to Crashlytics. The screen keeps working,
                    // and only the purchase path is refused later.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("inappTreasure", "Billing setup finished successfully");
                    } else {
                        Log.e("inappTreasure", "Billing setup failed: " +
                                billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Billing setup failed: " +
                                billingResult.getResponseCode() + " - " + billingResult.getDebugMessage()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w("inappTreasure", "Billing service disconnected");
                }
            });

            // The rewarded ad is preloaded only while the chest is still closed, because after
            // opening no ad can be watched here.
            if (!player_opened_chest) {
                AdsFlow.preload(this, treasurePlacement());
            }
        }

        layoutBaseCoin = (LinearLayout) findViewById(R.id.layout_coin_base);

        layoutBaseGem = (LinearLayout) findViewById(R.id.layout_gem_base);
        layoutBaseCard = (LinearLayout) findViewById(R.id.layout_card_base);
        cardlayout = (RelativeLayout) findViewById(R.id.cardlayout);
        chestLayout = (LinearLayout) findViewById(R.id.chest_layout);
        rewardLayout = (LinearLayout) findViewById(R.id.layout_reward_chest);
        baseCoin = (TextView) findViewById(R.id.treasureCoin);
        baseGem = (TextView) findViewById(R.id.treasureGem);
        baseCard = (TextView) findViewById(R.id.treasureCard);
        btnCoin = (Button) findViewById(R.id.btnTreasureCoin);
        btnGem = (Button) findViewById(R.id.btnTreasureGem);
        btnCard = (Button) findViewById(R.id.btnTreasureCard);
        imageCard = (ImageView) findViewById(R.id.ivImage);
        imageBorder = (ImageView) findViewById(R.id.ivBorder);
        imageType = (ImageView) findViewById(R.id.imgType);
        fh.setFont(baseCoin);
        fh.setFont(btnCoin);
        fh.setFont(baseGem);
        fh.setFont(btnGem);
        fh.setFont(baseCard);
        fh.setFont(btnCard);

        textLoot = findViewById(R.id.textLoot);
        fh.setFont(textLoot);

        treasure = (ImageView) findViewById(R.id.treasure);
        shine = (ImageView) findViewById(R.id.spiral);

        cardchestlayout = (RelativeLayout) findViewById(R.id.cardchestlayout);
        layout_chest_coin_reward = (LinearLayout) findViewById(R.id.layout_chest_coin_reward);
        layout_chest_gem_reward = (LinearLayout) findViewById(R.id.layout_chest_gem_reward);
        layout_chest_card_reward = (LinearLayout) findViewById(R.id.layout_chest_card_reward);
        layout_chest_skill_reward = (LinearLayout) findViewById(R.id.layout_chest_skill_reward);
        baseCoinChest = (TextView) findViewById(R.id.treasureCoinChest);
        baseGemChest = (TextView) findViewById(R.id.treasureGemChest);
        baseCardChest = (TextView) findViewById(R.id.treasureCardChest);
        baseSkillChest = (TextView) findViewById(R.id.treasureSkillChest);
        btnCoinChest = (Button) findViewById(R.id.btnTreasureCoinChest);
        btnGemChest = (Button) findViewById(R.id.btnTreasureGemChest);
        btnCardChest = (Button) findViewById(R.id.btnTreasureCardChest);
        btnSkillChest = (Button) findViewById(R.id.btnTreasureSkillChest);
        imageSkillChest = (ImageView) findViewById(R.id.ivSkillChest);
        imageCardChest = (ImageView) findViewById(R.id.ivImageChest);
        imageBorderChest = (ImageView) findViewById(R.id.ivBorderChest);
        imageTypeChest = (ImageView) findViewById(R.id.imgTypeChest);
        fh.setFont(baseCoinChest);
        fh.setFont(btnCoinChest);
        fh.setFont(baseGemChest);
        fh.setFont(btnGemChest);
        fh.setFont(baseCardChest);
        fh.setFont(btnCardChest);
        fh.setFont(baseSkillChest);
        fh.setFont(btnSkillChest);
        // The catalogs are indexed by numeric id. Deck and skill strings store these indices
        // separated by "|".
        globalSkillList = ((MyApplication) getApplication()).getHeroSkillList();

        globalCardList = ((MyApplication) this.getApplicationContext()).getHeroCardsList();

        commonCards = ((MyApplication) this.getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) this.getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) this.getApplicationContext()).getRareCards();

        // The deck must hold at least one numeric id. An empty string splits into one empty token,
        // and Integer.parseInt rejects it.
        String[] playerDeck = player_deck.split("\\|");
        for (int j=0; j<playerDeck.length; j++){
            HeroCard cartaD = globalCardList.get(Integer.parseInt(playerDeck[j]));
            cardDeckList.add(cartaD);
        }
        // In story mode the first stored skill is left out of the displayed list (index 0 is
        // skipped), while endless mode shows every skill.
        String[] playerSkill = player_skill.split("\\|");
        for (int j=0; j<playerSkill.length; j++){
            Skill skillD = globalSkillList.get(Integer.parseInt(playerSkill[j]));
            if(!sharedpreferences.getBoolean("is_endless_mode",false)){
                if(j>0){
                    skillDeckList.add(skillD);
                }
            }else{
                skillDeckList.add(skillD);
            }
        }

        // Runs before any roll so that owning the "Treasure Map" skill already affects
        // getRandomRarity in getRandomBaseReward.
        populateSkill();
        // Endless runs carry no gems or skill rewards, so those rows are hidden whatever was
        // rolled.
        if(is_endless_mode){
            layoutBaseGem.setVisibility(View.GONE);
            layout_chest_gem_reward.setVisibility(View.GONE);
            layout_chest_skill_reward.setVisibility(View.GONE);
        }

        // 0 means this room was never rolled, so all rewards are generated now. Any other tier
        // means the room is being resumed from saved slots.
        if(player_saved_chest==0){
            getRandomBaseReward();
        }else{
            if(enemyType==8){
                treasure.setImageResource(R.drawable.treasure_chest_mimic);
            }
            // Resuming an opened chest skips the key button. A door found earlier (state 1) but
            // neither entered nor declined is offered again.
            if(player_opened_chest){
                chestLayout.setVisibility(View.GONE);
                rewardLayout.setVisibility(View.VISIBLE);
                if(!is_endless_mode && !player_world.equals("lostcathedral") && !player_world.equals("infestedlair") && !player_world.equals("void4")  && player_secret_halloween==1 && tower_mode==0){
                    showSecretDoorDialog(true);
                }
                if(!is_endless_mode && !player_world.equals("lostcathedral") && !player_world.equals("infestedlair") && !player_world.equals("void4") && player_secret_active==1 && tower_mode==0){
                    showSecretDoorDialog(false);
                }
            }
            // The base amounts are redrawn from the saved slots. A claimed slot holds -1, but its
            // row is hidden further down.
            StringFormatter.setFormatted(new StringBuilder("+"), player_saved_coin_base, " ", baseCoin);
            StringFormatter.setFormatted(new StringBuilder("+"), player_saved_gem_base, " ", baseGem);
            if (player_saved_card_base != -1) {
                baseCard.setText(globalCardList.get(player_saved_card_base).name);
                // The card art is resolved by drawable name at runtime, with the card back shown
                // as placeholder while Picasso loads it.
                RequestCreator request = Picasso.get().load(getResources().getIdentifier("drawable/" + globalCardList.get(player_saved_card_base).image, null, getPackageName()));
                request.placeholder(R.drawable.back_card_container);
                request.noFade();
                request.into(imageCard);
                // Frame by rarity string: "0" neutral, "1"/"97" bronze, "2"/"98" silver, "3"/"99"
                // gold, and any other value neutral in this restore branch.
                if (globalCardList.get(player_saved_card_base).rarity.equals("0")) {
                    Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorder);
                } else if(globalCardList.get(player_saved_card_base).rarity.equals("1")|| globalCardList.get(player_saved_card_base).rarity.equals("97")) {
                    Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorder);
                } else if(globalCardList.get(player_saved_card_base).rarity.equals("2") || globalCardList.get(player_saved_card_base).rarity.equals("98")) {
                    Picasso.get().load(R.drawable.silver_card_frame_container).into(imageBorder);
                } else if(globalCardList.get(player_saved_card_base).rarity.equals("3")|| globalCardList.get(player_saved_card_base).rarity.equals("99")) {
                    Picasso.get().load(R.drawable.gold_card_frame_container).into(imageBorder);
                } else {
                    Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorder);
                }
                // Type "1" gets the combat symbol and "2" the magic symbol. A null or other type
                // leaves the layout's default image.
                if (globalCardList.get(player_saved_card_base).type != null) {
                    if (globalCardList.get(player_saved_card_base).type.equals("1")) {
                        Picasso.get().load(R.drawable.common_combat_symbol).into(imageType);
                    } else if (globalCardList.get(player_saved_card_base).type.equals("2")) {
                        Picasso.get().load(R.drawable.common_magic_symbol).into(imageType);
                    }
                }
                baseCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, globalCardList.get(player_saved_card_base), "", "");
                    }
                });
                cardlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, globalCardList.get(player_saved_card_base), "", "");
                    }
                });
            }
            // These restore-path handlers pay the saved slot amounts, while fresh rolls attach
            // their own handlers in getRandomBaseReward and getRandomChestReward. Writing -1 to
            // the slot keeps the row hidden if the activity is recreated.
            btnCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCoin){
                        clickedCoin=true;
                        player_coin += player_saved_coin_base;
                        textCoin.setText(String.valueOf(player_coin));
                        if(!is_endless_mode){
                            editor.putInt("player_coin", player_coin);
                            totalGoldEarned += player_saved_coin_base;
                            editor.putInt("totalGoldEarned", totalGoldEarned);
                            editor.putInt("player_saved_coin_base", -1);
                        }else{
                            editor.putInt("dungeon_coin", player_coin);
                            totalGoldEarned += player_saved_coin_base;
                            editor.putInt("dungeonGoldEarned", totalGoldEarned);
                            editor.putInt("dungeon_saved_coin_base", -1);
                        }
                        editor.commit();
                        layoutBaseCoin.setVisibility(View.GONE);
                    }
                }
            });
            btnGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gem claims write only the story keys. The gem rows are hidden in endless
                    // mode, so only story runs reach this.
                    if(!clickedGem){
                        clickedGem=true;
                        player_gem += player_saved_gem_base;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem", player_gem);
                        totalGemsEarned += player_saved_gem_base;
                        editor.putInt("totalGemsEarned", totalGemsEarned);
                        editor.putInt("player_saved_gem_base", -1);
                        editor.commit();
                        layoutBaseGem.setVisibility(View.GONE);
                    }
                }
            });
            btnCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCard){
                        clickedCard=true;
                        // Appends the card id to the "|" deck string. Under dungeon rule 12 a card
                        // whose name lacks "*" is appended a second time, so the deck gains two
                        // copies while tournamentCardsCollected still goes up by one.
                        player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), globalCardList.get(player_saved_card_base).id, "|");
                        if(!is_endless_mode){
                            editor.putString("player_deck", player_deck);
                            editor.putInt("player_saved_card_base", -1);
                        }else{
                            if(player_dungeon_rules == 12 && !globalCardList.get(player_saved_card_base).name.contains("*")){
                                player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), globalCardList.get(player_saved_card_base).id, "|");
                            }
                            editor.putString("dungeon_deck", player_deck);
                            editor.putInt("dungeon_saved_card_base", -1);
                            tournamentCardsCollected++;
                            editor.putInt("tournamentCardsCollected", tournamentCardsCollected);
                        }
                        editor.commit();
                        // Rebuilds cardDeckList from the new string so the run info dialog shows
                        // the added card.
                        setDeckText(player_deck);
                        layoutBaseCard.setVisibility(View.GONE);
                    }
                }
            });

            StringFormatter.setFormatted(new StringBuilder("+"), player_saved_coin_chest, " ", baseCoinChest);
            StringFormatter.setFormatted(new StringBuilder("+"), player_saved_gem_chest, " ", baseGemChest);
            // A -1 card slot means the chest rolled no card, so that row is hidden.
            if (player_saved_card_chest != -1) {
                baseCardChest.setText(globalCardList.get(player_saved_card_chest).name);
                RequestCreator request = Picasso.get().load(getResources().getIdentifier("drawable/" + globalCardList.get(player_saved_card_chest).image, null, getPackageName()));
                request.placeholder(R.drawable.back_card_container);
                request.noFade();
                request.into(imageCardChest);
                if (globalCardList.get(player_saved_card_chest).rarity.equals("0")) {
                    Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorderChest);
                } else if(globalCardList.get(player_saved_card_chest).rarity.equals("1")|| globalCardList.get(player_saved_card_chest).rarity.equals("97")) {
                    Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorderChest);
                } else if(globalCardList.get(player_saved_card_chest).rarity.equals("2") || globalCardList.get(player_saved_card_chest).rarity.equals("98")) {
                    Picasso.get().load(R.drawable.silver_card_frame_container).into(imageBorderChest);
                } else if(globalCardList.get(player_saved_card_chest).rarity.equals("3")|| globalCardList.get(player_saved_card_chest).rarity.equals("99")) {
                    Picasso.get().load(R.drawable.gold_card_frame_container).into(imageBorderChest);
                } else {
                    Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorderChest);
                }
                if (globalCardList.get(player_saved_card_chest).type != null) {
                    if (globalCardList.get(player_saved_card_chest).type.equals("1")) {
                        Picasso.get().load(R.drawable.common_combat_symbol).into(imageTypeChest);
                    } else if (globalCardList.get(player_saved_card_chest).type.equals("2")) {
                        Picasso.get().load(R.drawable.common_magic_symbol).into(imageTypeChest);
                    }
                }
                baseCardChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, globalCardList.get(player_saved_card_chest), "", "");
                    }
                });
                cardchestlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, globalCardList.get(player_saved_card_chest), "", "");
                    }
                });
            }else{
                layout_chest_card_reward.setVisibility(View.GONE);
            }
            // The chest skill is restored the same way, with -1 meaning no skill was rolled.
            if (player_saved_skill_chest != -1) {
                baseSkillChest.setText(globalSkillList.get(player_saved_skill_chest).name);
                RequestCreator request = Picasso.get().load(getResources().getIdentifier("drawable/" + globalSkillList.get(player_saved_skill_chest).image, null, getPackageName()));
                request.noFade();
                request.into(imageSkillChest);
                baseSkillChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_chest),"");
                    }
                });
                imageSkillChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureActivity.this, fh, null,  false, globalSkillList.get(player_saved_skill_chest),"");
                    }
                });
            } else{
                layout_chest_skill_reward.setVisibility(View.GONE);
            }

            btnCoinChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCoinChest){
                        clickedCoinChest=true;
                        player_coin += player_saved_coin_chest;
                        textCoin.setText(String.valueOf(player_coin));
                        if(!is_endless_mode){
                            editor.putInt("player_coin", player_coin);
                            totalGoldEarned += player_saved_coin_chest;
                            editor.putInt("totalGoldEarned", totalGoldEarned);
                            editor.putInt("player_saved_coin_chest", -1);
                        }else{
                            editor.putInt("dungeon_coin", player_coin);
                            totalGoldEarned += player_saved_coin_chest;
                            editor.putInt("dungeonGoldEarned", totalGoldEarned);
                            editor.putInt("dungeon_saved_coin_chest", -1);
                        }
                        editor.commit();
                        layout_chest_coin_reward.setVisibility(View.GONE);
                    }
                }
            });
            btnGemChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedGemChest){
                        clickedGemChest=true;
                        player_gem += player_saved_gem_chest;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem", player_gem);
                        totalGemsEarned += player_saved_gem_chest;
                        editor.putInt("totalGemsEarned", totalGemsEarned);
                        editor.putInt("player_saved_gem_chest", -1);
                        editor.commit();
                        layout_chest_gem_reward.setVisibility(View.GONE);
                    }
                }
            });
            btnCardChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCardChest){
                        clickedCardChest=true;
                        player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), globalCardList.get(player_saved_card_chest).id, "|");
                        if(!is_endless_mode){
                            editor.putString("player_deck", player_deck);
                            editor.putInt("player_saved_card_chest", -1);
                        }else{
                            if(player_dungeon_rules == 12 && !globalCardList.get(player_saved_card_chest).name.contains("*")){
                                player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), globalCardList.get(player_saved_card_chest).id, "|");
                            }
                            editor.putString("dungeon_deck", player_deck);
                            editor.putInt("dungeon_saved_card_chest", -1);
                            tournamentCardsCollected++;
                            editor.putInt("tournamentCardsCollected", tournamentCardsCollected);
                        }
                        editor.commit();
                        setDeckText(player_deck);
                        layout_chest_card_reward.setVisibility(View.GONE);
                    }
                }
            });
            btnSkillChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedSkill){
                        clickedSkill=true;
                        // Utils.checkSkillAcquisition may change several stored run values. The
                        // handler commits, then re-reads skill, deck, life, coins and gems from
                        // preferences and refreshes the top bar instead of trusting its fields.
                        Utils.checkSkillAcquisition(TreasureActivity.this, sharedpreferences, editor, globalSkillList.get(player_saved_skill_chest),0 ,false);
                        editor.putInt("player_saved_skill_chest", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        DelimitedAppender.setText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);

                        layout_chest_skill_reward.setVisibility(View.GONE);
                    }
                }
            });

            // Rows claimed before the activity was recreated carry -1 and are hidden, so they
            // cannot be claimed again.
            if(player_saved_coin_base==-1){
                layoutBaseCoin.setVisibility(View.GONE);
            }
            if(player_saved_gem_base==-1){
                layoutBaseGem.setVisibility(View.GONE);
            }
            if(player_saved_card_base==-1){
                layoutBaseCard.setVisibility(View.GONE);
            }
            if(player_saved_coin_chest==-1){
                layout_chest_coin_reward.setVisibility(View.GONE);
            }
            if(player_saved_gem_chest==-1){
                layout_chest_gem_reward.setVisibility(View.GONE);
            }
            if(player_saved_card_chest==-1){
                layout_chest_card_reward.setVisibility(View.GONE);
            }
            if(player_saved_skill_chest==-1){
                layout_chest_skill_reward.setVisibility(View.GONE);
            }
        }
        // Stores the saved-room marker: 27 for a mimic room and 2 for a normal story treasure
        // room. Exit later overwrites it with 1.
        if(!is_endless_mode) {
            if(enemyType==8){
                editor.putInt("player_saved_room", 27);
            }else{
                editor.putInt("player_saved_room", 2);
            }
        }else{
            editor.putInt("dungeon_saved_room", 2);
            // Dungeon rule 7 turns on the genie flag whenever a treasure room is entered.
            if(player_dungeon_rules==7){
                editor.putBoolean("dungeon_genie_active", true);
            }
        }
        // This commit also flushes the reward slots that getRandomBaseReward put after its last
        // own commit.
        editor.commit();
        pause = findViewById(R.id.btnPause);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                viewDialog.showPauseDialog(TreasureActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure),enemy_speed, auto_turn, show_timer, is_endless_mode);
            }
        });

        // The top-bar views are looked up after the claim listeners were attached. That works
        // because those listeners read textCoin, textGem and textHp only when clicked, after
        // onCreate has returned.
        textDeck = (Button) findViewById(R.id.textViewDeck);
        textDeck.setVisibility(View.VISIBLE);
        textHp = (TextView) findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textCoin = (TextView) findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        textGem = (TextView) findViewById(R.id.textViewGem);
        fh.setFont(textGem);
        DelimitedAppender.setText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
        textCoin.setText(String.valueOf(player_coin));
        if(!is_endless_mode){
            textGem.setText(String.valueOf(player_gem));
        }else{
            // In endless mode the gem counter shows the score instead. Example: difficulty 2 shows
            // "Inferno " plus Utils.romanNumerals(2) above the points, and 0 shows "Normal". The
            // gem icon is removed.
            if(difficulty_mode>0){
                StringFormatter.setFormatted(new StringBuilder("Inferno ").append(Utils.romanNumerals(difficulty_mode)).append("\n"), dungeon_score, " pt", textGem);
            }else{
                StringFormatter.setFormatted(new StringBuilder("Normal\n"), dungeon_score, " pt", textGem);
            }
            textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showInfoRunDialog(TreasureActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });

        btnKey = (Button) findViewById(R.id.btn_key);
        fh.setFont(btnKey);
        // With ads, the key opens the video dialog, and the chest opens only from the reward
        // callback. Without ads the chest opens at once.
        btnKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                if (AdsEligibility.shouldShowAds(TreasureActivity.this)) {
                    showVideoDialog();
                }else{
                    generatePrizeChest();
                }
            }
        });

        exit = (TextView) findViewById(R.id.textExit);
        fh.setFont(exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The flag and the listener removal together block repeat taps while finish() is
                // pending. Any pending rewarded ad is abandoned so its reward cannot reach a
                // finished screen.
                if(!is_exit){
                    is_exit = true;
                    AdsFlow.abandonRewarded(TreasureActivity.this);
                    exit.setClickable(false);
                    exit.setOnClickListener(null);
                    // player_floor is stored as text and must parse as an int. Example: "3"
                    // becomes "4".
                    int floor = Integer.valueOf(player_floor);
                    floor++;
                    // Resetting every reward slot to 0, not -1, makes the next treasure room roll
                    // fresh. Story mode also adds to totalFloorClimbed, and endless mode adds to
                    // tournamentFloorClimbed.
                    if(!is_endless_mode){
                        editor.putString("player_floor", String.valueOf(floor));
                        editor.putInt("player_saved_room", 1);
                        editor.putInt("totalFloorClimbed", (totalFloorClimbed + 1));
                        editor.putInt("player_saved_chest", 0);
                        editor.putBoolean("player_opened_chest", false);
                        editor.putInt("player_saved_coin_base", 0);
                        editor.putInt("player_saved_gem_base", 0);
                        editor.putInt("player_saved_card_base", 0);
                        editor.putInt("player_saved_coin_chest", 0);
                        editor.putInt("player_saved_gem_chest", 0);
                        editor.putInt("player_saved_card_chest", 0);
                        editor.putInt("player_saved_skill_chest", 0);

                    }else{
                        editor.putString("dungeon_floor", String.valueOf(floor));
                        editor.putInt("dungeon_saved_room", 1);
                        editor.putInt("dungeon_saved_chest", 0);
                        editor.putBoolean("dungeon_opened_chest", false);
                        editor.putInt("dungeon_saved_coin_base", 0);
                        editor.putInt("dungeon_saved_gem_base", 0);
                        editor.putInt("dungeon_saved_card_base", 0);
                        editor.putInt("dungeon_saved_coin_chest", 0);
                        editor.putInt("dungeon_saved_gem_chest", 0);
                        editor.putInt("dungeon_saved_card_chest", 0);
                        editor.putInt("dungeon_saved_skill_chest", 0);
                        editor.putInt("tournamentFloorClimbed", tournamentFloorClimbed + 1);
                    }
                    editor.commit();
                    Intent i = new Intent(TreasureActivity.this, BuchheimWalkerActivity.class);
                    // finish() comes before startActivity so this room leaves the back stack. A
                    // failure of the fade transition is ignored.
                    finish();
                    startActivity(i);
                    try {
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception ignored) {}
                }
            }
        });

        Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        shine.startAnimation(rotateAnimation);
        if(!is_endless_mode){
            // The treasure tutorial appears only in story mode, at account level 1, until its flag
            // is set.
            if(!player_tutorial_treasure && global_level==1){
                ViewDialog.showTutorialDialog(TreasureActivity.this, editor, 2, fh, 0, getString(R.string.tutorial_treasure),false);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the image references and closes the billing connection if one was opened.
        shine=null;
        treasure=null;

        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onResume() {
        // onResume restarts the timer only when no dialog from viewDialog is open, so time does
        // not run behind an open dialog.
        Utils.hideSystemUI(this);
        super.onResume();
        Log.d("ADS_DEBUG", "onResume");
        if(!viewDialog.isAnyDialogOpen){
            ((MyApplication) getApplication()).getTimerRun().startTimer(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again whenever focus returns, for example after a dialog or
        // ad closes.
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * Receives purchase results. A successful list is passed item by item to handlePurchase, a
     * cancel is only logged, and any other code goes to the log and Crashlytics.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            Log.d("inappTreasure", "purchase OK");
                            handlePurchase(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Log.d("inappTreasure", "purchase USER_CANCEL");
                    } else {
                        // Handle any other error codes.
                        Log.e("inappTreasure", "purchase ERROR: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Billing error: " +
                                billingResult.getResponseCode() + " - " + billingResult.getDebugMessage()));
                    }
                }
            };

    /**
     * Only PURCHASED purchases are handled, so a pending one does nothing here. The remove-ads
     * flags are committed right away, without waiting for the acknowledgement result.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d("inappTreasure", "purchased OK");
            // Unacknowledged purchases are acknowledged here, and
            // acknowledgePurchaseResponseListener only logs the outcome.
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
            editor.putBoolean("purchasedRemoveAds", true);
            editor.putBoolean("purchasedRemoveAdsInapp", true);
            editor.commit();
            // Logs an analytics event naming this screen as the source of the purchase.
            Bundle params = new Bundle();
            params.putInt("value", 1);
            mFirebaseAnalytics.logEvent("purchased_removeads_alert_treasure", params);

            // The order details sent to the server are the product id, the stored player id, this
            // screen's name, the purchase JSON and the stored price text, which defaults to
            // "FREE".
            String orderProduct = purchase.getOriginalJson();
            String orderSignature = purchase.getSignature();
            String orderId = "it.talnovio.rogueadventure.removeads";
            String googlePlayUser = sharedpreferences.getString("googlePlayUser","");
            String orderNum = sharedpreferences.getString("priceRemoveAds","FREE");
            Utils.sendPurchaseToServer(orderId, googlePlayUser, "TreasureActivity", orderProduct, orderNum);
        }
    }

    /**
     * Entry point from the ad dialog's banner. If the client is missing or not connected it shows
     * a toast and stops.
     */
    private void BuyInappNoAds(){
        Log.d("inappTreasure","BuyInappNoAds");
        if (billingClient == null || !billingClient.isReady()) {
            Log.e("inappTreasure", "BillingClient is not ready");
            Toast.makeText(this, "Billing service not ready", Toast.LENGTH_SHORT).show();
            return;
        }
        // Create the QueryProductDetailsParams
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
        .setProductId("it.talnovio.rogueadventure.removeads")
        .setProductType(BillingClient.ProductType.INAPP)
        .build();

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();

        // The product query runs asynchronously. launchRemoveAdsPurchase receives the result and
        // opens the purchase sheet.
        billingClient.queryProductDetailsAsync(queryParams, this::launchRemoveAdsPurchase);
    }
    /**
     * Runs the billing flow once for each returned product. An empty product list launches
     * nothing, and only the list size is logged.
     */
    private void launchRemoveAdsPurchase ( BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult){
        Log.d("inappTreasure", "productDetailsList: " + queryProductDetailsResult.getProductDetailsList().size());
        for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder detailsParamsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);
            // The offer token is only set when a usable one-time offer exists
            ProductDetails.OneTimePurchaseOfferDetails bestOffer = Utils.pickBestOneTimeOffer(productDetails);
            // The offer token is attached only when Utils.pickBestOneTimeOffer returns a non-empty
            // one. Otherwise the flow uses the product details alone.
            if (bestOffer != null && bestOffer.getOfferToken() != null && !bestOffer.getOfferToken().isEmpty()) {
                detailsParamsBuilder.setOfferToken(bestOffer.getOfferToken());
            }
            productDetailsParamsList.add(detailsParamsBuilder.build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * Only logs the acknowledgement outcome, and failures also go to Crashlytics. The remove-ads
     * flags were already stored by handlePurchase.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("inappTreasure", "acknowledge OK");
            } else {
                Log.e("inappTreasure", "acknowledge ERROR: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                FirebaseCrashlytics.getInstance().recordException(new Exception("Acknowledge failed: " +
                        billingResult.getResponseCode() + " - " + billingResult.getDebugMessage()));
            }
        }
    };

    /**
     * Blinks the deck button and rebuilds the whole card list from the "|" string, then replaces
     * the field. The local list shadows the field until that last line.
     */
    public void setDeckText(String deck){
        textDeck.startAnimation(animBlink);
        ArrayList<HeroCard> cardDeckList = new ArrayList<>();
        String[] playerDeck = deck.split("\\|");
        for (int j=0; j<playerDeck.length; j++){
            HeroCard cartaD = globalCardList.get(Integer.parseInt(playerDeck[j]));
            cardDeckList.add(cartaD);
        }
        this.cardDeckList = cardDeckList;
    }

    /**
     * Rebuilds the skill list with the same rule as onCreate: story mode skips the first stored
     * skill and endless mode keeps all. The mode is read from preferences, not from the field.
     */
    public void setSkillText(String skill){

        textDeck.startAnimation(animBlink);
        ArrayList<Skill> skillDeckList2 = new ArrayList<>();
        String[] playerSkill = skill.split("\\|");
        for (int j=0; j<playerSkill.length; j++){
            Skill skillD = globalSkillList.get(Integer.parseInt(playerSkill[j]));
            if(!sharedpreferences.getBoolean("is_endless_mode",false)){
                if(j>0){
                    skillDeckList2.add(skillD);
                }
            }else{
                skillDeckList2.add(skillD);
            }
        }

        this.skillDeckList = skillDeckList2;
    }

    /**
     * The door dialog cannot be cancelled, so the player must choose Enter or Leave. halloween
     * picks which secret flag and world are used.
     */
    private void showSecretDoorDialog(boolean halloween){
        final Dialog dialog = new Dialog(TreasureActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_secret_enter);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.report(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        ImageView imageSecret = (ImageView) dialog.findViewById(R.id.image_secret);
        TextView text_imageTitle = (TextView) dialog.findViewById(R.id.imageTitle);
        TextView textMessage = (TextView) dialog.findViewById(R.id.dialogMessage);

        fh.setFont(text_imageTitle);
        fh.setFont(textMessage);
        if(halloween){
            imageSecret.setImageResource(R.drawable.text_halloween_background);
            textMessage.setText(R.string.message_secret_pumpkin_4);
        }else{
            imageSecret.setImageResource(R.drawable.text_secret_background);
            textMessage.setText(R.string.message_secret_door);
        }
        Button sEnter = (Button) dialog.findViewById(R.id.sEnter);
        sEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                // Entering leaves this room for good, so any pending rewarded ad is abandoned
                // first.
                AdsFlow.abandonRewarded(TreasureActivity.this);
                if(halloween){
                    editor.putInt("player_secret_halloween", 2);
                    editor.putString("player_world", "halloween");
                }else{
                    editor.putInt("player_secret_active", 2);
                    editor.putString("player_world", "secret");
                }
                // Saves floor, node, route and world so the run can come back later.
                // player_secret_world gets the old world from the unchanged field, even though
                // "player_world" was rewritten just above in the same pending edit.
                editor.putString("player_secret_floor", player_floor);
                editor.putInt("player_secret_node", player_node);
                editor.putString("player_secret_route", player_route);
                editor.putString("player_secret_world", player_world);
                // The secret area starts at floor "1" and node 100 with an empty route, and saved
                // room 1 sends the map screen to a fresh room.
                editor.putString("player_floor", "1");
                editor.putInt("player_node", 100);
                editor.putString("player_route", "");
                editor.putInt("player_saved_room",1);
                editor.commit();
                Intent i = new Intent(TreasureActivity.this, BuchheimWalkerActivity.class);

                finish();
                startActivity(i);
                try {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception ignored) {}
            }
        });
        Button sLeave = (Button) dialog.findViewById(R.id.sLeave);
        sLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                // Leaving stores 3 for the chosen secret. onCreate re-offers the door only while
                // the flag is 1, so it is not offered again.
                if(halloween){
                    editor.putInt("player_secret_halloween", 3);
                }else {
                    editor.putInt("player_secret_active", 3);
                }
                editor.commit();
            }
        });
        fh.setFont(sLeave);
        fh.setFont(sEnter);
        dialog.show();
    }

    /**
     * Information-only popup: both buttons are hidden, and the player closes it by cancelling.
     * halloween selects the content: 1 is the pumpkin message for the current count, 0 is the idol
     * message with a combat image when type is 1 or a magic image otherwise, and 2 is the gem
     * message.
     */
    private void showSecretIdolDialog(int type, int halloween){
        final Dialog dialog = new Dialog(TreasureActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.report(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setVisibility(View.GONE);
        TextView textMessage = (TextView) dialog.findViewById(R.id.dialogMessage);

        fh.setFont(textMessage);
        if(halloween==1){
            textMessage.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hidden_pumpkin,0,0);
            // The pumpkin text is looked up by the name "message_secret_pumpkin_" plus the current
            // count, for example "message_secret_pumpkin_2" for a count of 2.
            String message = "message_secret_pumpkin_" + player_secret_pumpkin;
            int resourceId = getResources().getIdentifier(message, "string", getPackageName());
            textMessage.setText(getString(resourceId));
        }else if(halloween==0){
            if(type==1){
                textMessage.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hidden_combat_cut,0,0);
            }else{
                textMessage.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hidden_magic_cut,0,0);
            }
            textMessage.setText(R.string.message_secret_idol);
        }else if(halloween==2){
            textMessage.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.skill_strange_gem,0,0);
            textMessage.setText(R.string.message_secret_gem);
        }
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnOk.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * The ad offer has three exits: the banner starts the remove-ads purchase, No only closes the
     * dialog, and Ok requests a rewarded ad.
     */
    private void showVideoDialog(){
        final Dialog dialog = new Dialog(TreasureActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm_ads);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.report(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        textViewMessage.setText(R.string.message_video_chest);
        fh.setFont(textViewMessage);

        TextView adsBannerText = dialog.findViewById(R.id.ads_banner_text);
        adsBannerText.setText(Utils.fromHtml(getString(R.string.remove_ads_banner)));
        fh.setFont(adsBannerText);
        LinearLayout bannerLayout = dialog.findViewById(R.id.banner_layout);
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                BuyInappNoAds();
            }
        });
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                // generatePrizeChest is passed as the reward callback, so the chest opens only
                // when the ad grants its reward. RewardedUi is bound to the key button for both of
                // its view roles.
                AdsFlow.rewarded(TreasureActivity.this, treasurePlacement(), rewardOpportunityKey, TreasureActivity.this::generatePrizeChest, RewardedUi.bind(TreasureActivity.this.btnKey, TreasureActivity.this.btnKey));
            }
        });
        fh.setFont(btnNo);
        fh.setFont(btnOk);
        dialog.show();
    }

    private AdPlacement treasurePlacement() {
        // Tower runs (tower_mode 1) use their own ad placement, and every other value uses the
        // normal treasure placement.
        return tower_mode == 1 ? AdPlacement.TOWER_TREASURE : AdPlacement.TREASURE;
    }

    /**
     * Rolls the base rewards, the chest tier and the chest contents, shows them, stores the slots
     * and attaches claim handlers. The handlers capture these rolled values rather than re-reading
     * preferences.
     */
    public void getRandomBaseReward(){
        int coin_bonus = 1;
        int pirate_multiplier = 1;
        // The pirate doubling needs the "pirate" class and either bonus slot equal to 1. Example:
        // a roll of 12 becomes 12 × 2 × 1 = 24 coins.
        if(player_class.equals("pirate")){
            if (player_bonus == 1 || player_bonus2 == 1) {
                pirate_multiplier = 2;
            }
        }

        int coin = Utils.randomBetween(5,25);
        int coin_c = coin * pirate_multiplier * coin_bonus;
        int gem = Utils.randomBetween(1,2);

        baseCoin.setText("+" + coin_c + " ");
        baseGem.setText("+" + gem + " ");
        // The base card always comes from the common pool, filtered by getRandomCard.
        HeroCard common = getRandomCard(commonCards);
        baseCard.setText(common.name);

        RequestCreator request = Picasso.get().load(getResources().getIdentifier("drawable/" + common.image, null, getPackageName()));
        request.placeholder(R.drawable.back_card_container);
        request.noFade();
        request.into(imageCard);
        if (common.rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorder);
        } else if(common.rarity.equals("1")|| common.rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorder);
        } else if(common.rarity.equals("2") || common.rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(imageBorder);
        } else if(common.rarity.equals("3")|| common.rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(imageBorder);
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorder);
        }
        if (common.type != null) {
            if (common.type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(imageType);
            } else if (common.type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(imageType);
            }
        }
        baseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, common, "", "");
            }
        });
        cardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, common, "", "");
            }
        });

        // The field is set before the chest roll because getRandomChestReward branches on
        // player_saved_chest, while its argument only scales the coin range.
        player_saved_chest = getRandomRarity();
        getRandomChestReward(player_saved_chest);

        // These puts come after getRandomChestReward's own commit, so they stay pending until the
        // commit in onCreate that follows.
        if(!is_endless_mode){
            editor.putInt("player_saved_chest",player_saved_chest);
            editor.putInt("player_saved_coin_base", coin_c);
            editor.putInt("player_saved_gem_base", gem);
            editor.putInt("player_saved_card_base", Integer.parseInt(common.id));
        }else{
            editor.putInt("dungeon_saved_chest",player_saved_chest);
            editor.putInt("dungeon_saved_coin_base", coin_c);
            editor.putInt("dungeon_saved_gem_base", gem);
            editor.putInt("dungeon_saved_card_base", Integer.parseInt(common.id));
        }

        btnCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedCoin){
                    clickedCoin=true;
                    player_coin += coin_c;
                    textCoin.setText(String.valueOf(player_coin));
                    if(!is_endless_mode){
                        editor.putInt("player_coin", player_coin);
                        totalGoldEarned += coin_c;
                        editor.putInt("totalGoldEarned", totalGoldEarned);
                        editor.putInt("player_saved_coin_base", -1);
                    }else{
                        editor.putInt("dungeon_coin", player_coin);
                        totalGoldEarned += coin_c;
                        editor.putInt("dungeonGoldEarned", totalGoldEarned);
                        editor.putInt("dungeon_saved_coin_base", -1);
                    }
                    editor.commit();
                    layoutBaseCoin.setVisibility(View.GONE);
                }
            }
        });
        btnGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedGem){
                    clickedGem=true;
                    player_gem += gem;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem", player_gem);
                    totalGemsEarned += gem;
                    editor.putInt("totalGemsEarned", totalGemsEarned);
                    editor.putInt("player_saved_gem_base", -1);
                    editor.commit();
                    layoutBaseGem.setVisibility(View.GONE);
                }
            }
        });
        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedCard){
                    clickedCard=true;
                    player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), common.id, "|");
                    if(!is_endless_mode){
                        editor.putString("player_deck", player_deck);
                        editor.putInt("player_saved_card_base", -1);
                    }else{
                        // Same rule-12 case as the restore path: a non-starred card is appended
                        // twice.
                        if(player_dungeon_rules == 12 && !common.name.contains("*")){
                            player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), common.id, "|");
                        }
                        editor.putString("dungeon_deck", player_deck);
                        editor.putInt("dungeon_saved_card_base", -1);
                        tournamentCardsCollected++;
                        editor.putInt("tournamentCardsCollected", tournamentCardsCollected);
                    }
                    editor.commit();
                    setDeckText(player_deck);
                    layoutBaseCard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets skill_treasure_map when the run holds the skill "Treasure Map", as the map does.
     */
    private void populateSkill(){
        // Each "|" token is parsed as an index into globalSkillList. The flag is set if any owned
        // skill has that exact name.
        for (String id : player_skill.split("\\|")) {
            if (globalSkillList.get(Integer.parseInt(id)).name.equals("Treasure Map")) {
                skill_treasure_map = true;
            }
        }
    }

    /**
     * Rejection sampling. It redraws until the card passes the starred-card check and is unlocked,
     * and it rejects rarity "null", "0", "97", "98", "99" and id "63". The pool must be non-empty,
     * because nextInt(0) throws, and it must hold at least one acceptable card, because the loop
     * has no bound.
     */
    public HeroCard getRandomCard(ArrayList<HeroCard> cards){
        String[] playerDeck = player_deck.split("\\|");
        HeroCard heroBaseCard;
        Random r = new Random();
        int baseCardRandom = r.nextInt(cards.size());
        boolean found = checkEqualQuest(cards.get(baseCardRandom), playerDeck);
        while(!found || cards.get(baseCardRandom).rarity.equals("null") || cards.get(baseCardRandom).id.equals("63") || cards.get(baseCardRandom).rarity.equals("0") || cards.get(baseCardRandom).rarity.equals("97") || cards.get(baseCardRandom).rarity.equals("98") || cards.get(baseCardRandom).rarity.equals("99") || !Utils.checkUnlocked(Integer.parseInt(cards.get(baseCardRandom).level), global_level, sharedpreferences)){
            baseCardRandom = r.nextInt(cards.size());
            found = checkEqualQuest(cards.get(baseCardRandom), playerDeck);
        }
        heroBaseCard = cards.get(baseCardRandom);
        return heroBaseCard;
    }
    /**
     * Returns false only for a card whose name contains "*" when some deck card's name contains
     * that whole name. Cards without "*" always pass.
     */
    public boolean checkEqualQuest(HeroCard card, String[] playerDeck){
        boolean found = true;
        if (card.name.contains("*")) {
            for (int z = 0; z < playerDeck.length; z++) {
                HeroCard cartaCheck = globalCardList.get(Integer.valueOf(playerDeck[z]));
                if (cartaCheck.name.contains(card.name)) {
                    Log.d("QUESTCHECK", card.name + " - " + cartaCheck.name);
                    found = false;
                    break;
                }
            }
        }
        return found;
    }

    // Picks a neutral, unlocked skill that the player neither owns nor has removed
    private Skill generateRandomSkillTower(ArrayList<Skill> skills){
        // player_skill stores list indices as text, so the drawn index is compared directly with
        // them. Removed skills, by contrast, are matched on the skill's id field. Like
        // getRandomCard, the loop has no bound.
        Random r = new Random();
        String[] removedSkills = player_removed_skill.split("\\|");
        ArrayList<String> removedList = new ArrayList<>(Arrays.asList(removedSkills));
        String[] playerSkill = player_skill.split("\\|");
        int skillRandom = r.nextInt(skills.size());
        while(Arrays.asList(playerSkill).contains(String.valueOf(skillRandom)) || !"neutral".equals(skills.get(skillRandom).classe) || !Utils.checkUnlocked(Integer.parseInt(skills.get(skillRandom).level), global_level, sharedpreferences) || removedList.contains(skills.get(skillRandom).id)){
            skillRandom = r.nextInt(skills.size());
        }
        return skills.get(skillRandom);
    }

    /**
     * Coins scale with the tier: 10×rarity to 20×rarity, so tier 3 gives a roll between 30 and 60
     * and a mimic (8) one between 80 and 160, then the pirate doubling applies. The card, skill
     * and gem branches read the field player_saved_chest, not the argument.
     */
    public void getRandomChestReward(int rarity){
        int coin_bonus = 1;
        int pirate_multiplier = 1;
        if(player_class.equals("pirate")){
            if (player_bonus == 1 || player_bonus2 == 1) {
                pirate_multiplier = 2;
            }
        }
        int coin = Utils.randomBetween(10 * rarity, 20 * rarity);
        int coin_c = coin * pirate_multiplier * coin_bonus;
        baseCoinChest.setText("+" + coin_c + " ");
        int gem;
        // Three independent rolls decide whether a card drops, which pool it comes from, and
        // whether a skill drops.
        int random_card = Utils.randomBetween(1,100);
        int random_rarity = Utils.randomBetween(1,100);
        int random_skill = Utils.randomBetween(1,100);
        Skill skill = null;
        HeroCard card = null;
        // A mimic always gives 1 to 5 gems, a rare card and a skill, with no tower or tower_easy
        // limits.
        if(enemyType==8){
            gem = Utils.randomBetween(1,5);
            card = getRandomCard(rareCards);
            skill = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);

        }else{
            // Tier 1 gives 1 gem and a common card only when random_card is below 25. Example: 24
            // drops a card and 25 does not.
            if(player_saved_chest==1){
                gem = 1;
                if((random_card) < 25){
                    card = getRandomCard(commonCards);
                }
            }else if(player_saved_chest==2){
                // Tier 2 drops a card when random_card is below 50, and it comes from the uncommon
                // or the common pool depending on whether random_rarity is below 50.
                gem = Utils.randomBetween(1,2);
                if (random_card < 50) {
                    if (random_rarity < 50) {
                        card = getRandomCard(uncommonCards);
                    } else {
                        card = getRandomCard(commonCards);
                    }
                }
            }else if(player_saved_chest==3){
                // From tier 3 up a card always drops. Skills there need random_skill below 10
                // (tier 3) or below 50 (tier 4), or are certain at tier 5, and every tier also
                // needs totalTowerFound below 56 and tower_easy off. Tower runs draw with
                // generateRandomSkillTower.
                gem = Utils.randomBetween(1,3);
                if (random_rarity < 25) {
                    card = getRandomCard(rareCards);
                } else {
                    card = getRandomCard(uncommonCards);
                }
                if (random_skill < 10 && totalTowerFound<56 && !tower_easy) {
                    if(tower_mode == 1){
                        skill = generateRandomSkillTower(globalSkillList);
                    }else{
                        skill = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
                    }
                }
            }else if(player_saved_chest==4){
                // Tier 4 gives the uncommon pool only when random_rarity is below 25 and rares
                // otherwise, the opposite split of tier 3.
                gem = Utils.randomBetween(1,4);
                if (random_rarity < 25) {
                    card = getRandomCard(uncommonCards);
                } else {
                    card = getRandomCard(rareCards);
                }
                if (random_skill < 50 && totalTowerFound<56 && !tower_easy) {
                    if(tower_mode == 1){
                        skill = generateRandomSkillTower(globalSkillList);
                    }else{
                        skill = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
                    }
                }

            }else if(player_saved_chest==5){
                gem = Utils.randomBetween(1,5);
                card = getRandomCard(rareCards);
                if (totalTowerFound<56 && !tower_easy) {
                    if(tower_mode == 1){
                        skill = generateRandomSkillTower(globalSkillList);
                    }else{
                        skill = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
                    }
                }
            }else{
                // Any other tier value yields 0 gems and no card or skill.
                gem = 0;
            }
        }


        baseGemChest.setText("+" + gem + " ");
        // A rolled card is shown and its id saved. With no card the slot becomes -1 and the row is
        // hidden, which onCreate repeats when the room is resumed.
        if(card!=null){
            baseCardChest.setText(card.name);
            RequestCreator request = Picasso.get().load(getResources().getIdentifier("drawable/" + card.image, null, getPackageName()));
            request.placeholder(R.drawable.back_card_container);
            request.noFade();
            request.into(imageCardChest);
            if (card.rarity.equals("0")) {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorderChest);
            } else if(card.rarity.equals("1")|| card.rarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorderChest);
            } else if(card.rarity.equals("2") || card.rarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(imageBorderChest);
            } else if(card.rarity.equals("3")|| card.rarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(imageBorderChest);
            } else {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageBorderChest);
            }
            if (card.type != null) {
                if (card.type.equals("1")) {
                    Picasso.get().load(R.drawable.common_combat_symbol).into(imageTypeChest);
                } else if (card.type.equals("2")) {
                    Picasso.get().load(R.drawable.common_magic_symbol).into(imageTypeChest);
                }
            }
            // Copied into a final local so the anonymous listeners can capture the chosen card.
            HeroCard cardChosen = card;
            baseCardChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, cardChosen, "", "");
                }
            });
            cardchestlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showCardInfoDialog(TreasureActivity.this, fh, null, null, cardChosen, "", "");
                }
            });

            // Card ids are stored as ints, so card.id must be numeric text.
            if(!is_endless_mode){
                editor.putInt("player_saved_card_chest", Integer.parseInt(card.id));
            }else{
                editor.putInt("dungeon_saved_card_chest", Integer.parseInt(card.id));
            }

            btnCardChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCardChest){
                        clickedCardChest=true;
                        player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), cardChosen.id, "|");
                        if(!is_endless_mode){
                            editor.putString("player_deck", player_deck);
                            editor.putInt("player_saved_card_chest", -1);
                        }else{
                            // Under dungeon rule 12, the same duplicate append for non-starred
                            // cards applies here.
                            if(player_dungeon_rules == 12 && !cardChosen.name.contains("*")){
                                player_deck = DelimitedAppender.append(new StringBuilder().append(player_deck), cardChosen.id, "|");
                            }
                            editor.putString("dungeon_deck", player_deck);
                            editor.putInt("dungeon_saved_card_chest", -1);
                            tournamentCardsCollected++;
                            editor.putInt("tournamentCardsCollected", tournamentCardsCollected);
                        }
                        editor.commit();
                        setDeckText(player_deck);
                        layout_chest_card_reward.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            if(!is_endless_mode){
                editor.putInt("player_saved_card_chest", -1);
            }else{
                editor.putInt("dungeon_saved_card_chest", -1);
            }
            layout_chest_card_reward.setVisibility(View.GONE);
        }
        // The skill row follows the same pattern: shown and saved when rolled, otherwise -1 and
        // hidden.
        if(skill!=null){
            baseSkillChest.setText(skill.name);
            RequestCreator request = Picasso.get().load(getResources().getIdentifier("drawable/" + skill.image, null, getPackageName()));
            request.noFade();
            request.into(imageSkillChest);
            Skill skillChosen = skill;
            baseSkillChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureActivity.this, fh, null, false, skillChosen, "");
                }
            });
            imageSkillChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureActivity.this, fh, null, false, skillChosen,"");
                }
            });

            if(!is_endless_mode){
                editor.putInt("player_saved_skill_chest", Integer.parseInt(skill.id));
            }else{
                editor.putInt("dungeon_saved_skill_chest", Integer.parseInt(skill.id));
            }

            btnSkillChest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedSkill){
                        clickedSkill=true;
                        // The claim defers to Utils.checkSkillAcquisition and then reloads the run
                        // values it may have changed. Only the story slot key is cleared, since
                        // skill rows are hidden in endless mode.
                        Utils.checkSkillAcquisition(TreasureActivity.this, sharedpreferences, editor, skillChosen,0 ,false);
                        editor.putInt("player_saved_skill_chest", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        DelimitedAppender.setText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);

                        layout_chest_skill_reward.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            if(!is_endless_mode){
                editor.putInt("player_saved_skill_chest", -1);
            }else{
                editor.putInt("dungeon_saved_skill_chest", -1);
            }
            layout_chest_skill_reward.setVisibility(View.GONE);
        }

        // The gem amount is stored even when it is 0. A 0 slot is not treated as claimed, so that
        // row stays visible on resume.
        if(!is_endless_mode){
            editor.putInt("player_saved_coin_chest", coin_c);
            editor.putInt("player_saved_gem_chest", gem);
        }else{
            editor.putInt("dungeon_saved_coin_chest", coin_c);
            editor.putInt("dungeon_saved_gem_chest", gem);
        }

        // Flushes everything this method put, together with any earlier pending edits.
        editor.commit();

        btnCoinChest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedCoinChest){
                    clickedCoinChest=true;
                    player_coin += coin_c;
                    textCoin.setText(String.valueOf(player_coin));
                    if(!is_endless_mode){
                        editor.putInt("player_coin", player_coin);
                        totalGoldEarned += coin_c;
                        editor.putInt("totalGoldEarned", totalGoldEarned);
                        editor.putInt("player_saved_coin_chest", -1);
                    }else{
                        editor.putInt("dungeon_coin", player_coin);
                        totalGoldEarned += coin_c;
                        editor.putInt("dungeonGoldEarned", totalGoldEarned);
                        editor.putInt("dungeon_saved_coin_chest", -1);
                    }
                    editor.commit();
                    layout_chest_coin_reward.setVisibility(View.GONE);
                }
            }
        });
        btnGemChest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedGemChest){
                    clickedGemChest=true;
                    player_gem += gem;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem", player_gem);
                    totalGemsEarned += gem;
                    editor.putInt("totalGemsEarned", totalGemsEarned);
                    editor.putInt("player_saved_gem_chest", -1);
                    editor.commit();
                    layout_chest_gem_reward.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps a roll from Utils.randomBetween(0,99) to a chest tier. Without the map: 0–39→1,
     * 40–69→2, 70–89→3, 90–94→4, above→5. With the map: 0–49→2, 50–79→3, 80–89→4, above→5.
     * Example: 92 gives tier 4 without the map and tier 5 with it.
     */
    public int getRandomRarity(){
        int random_rarity_treasure = Utils.randomBetween(0,99);
        // A mimic returns tier 8 and changes the chest image, ignoring the roll.
        if(enemyType==8){
            treasure.setImageResource(R.drawable.treasure_chest_mimic);
            return 8;
        }
        if(skill_treasure_map){
            if (random_rarity_treasure>=0 && random_rarity_treasure < 50) {
                return 2;
            } else if (random_rarity_treasure >= 50 && random_rarity_treasure < 80) {
                return 3;
            } else if (random_rarity_treasure >= 80 && random_rarity_treasure < 90) {
                return 4;
            } else {
                return 5;
            }
        }else{
            if (random_rarity_treasure >= 0 && random_rarity_treasure < 40) {
                return 1;
            } else if (random_rarity_treasure >= 40 && random_rarity_treasure < 70) {
                return 2;
            } else if (random_rarity_treasure >= 70 && random_rarity_treasure < 90) {
                return 3;
            } else if (random_rarity_treasure >= 90 && random_rarity_treasure < 95) {
                return 4;
            } else {
                return 5;
            }
        }
    }
    /**
     * Idol roll: a hit is 0 or 15. The range is 0 to 15 when the map or any idol is owned and 0 to
     * 25 otherwise, so an idol in hand improves the odds of finding the next. Every hit adds to
     * the archaeologist achievement.
     */
    private void checkSecret(){
        int random_secret = 0;
        if (skill_treasure_map || player_combat_idol || player_magic_idol) {
            random_secret = Utils.randomBetween(0, 15);
        }else{
            random_secret = Utils.randomBetween(0, 25);
        }
        Log.d("SECRET", "---> " + random_secret);
        // random_type only picks the preferred idol. If that one is already owned, the other idol
        // is granted instead.
        int random_type = Utils.randomBetween(1, 2);  // 1 Combat 2 Magic
        if(random_secret==0 || random_secret==15){
            PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_archeologist), 1);
            if(random_type==1){
                if(!player_combat_idol){
                    player_combat_idol = true;
                    editor.putBoolean("player_combat_idol", true);
                    // Once both idols are held, the door is marked found (1), the idol flags are
                    // cleared in preferences and the door dialog opens. The in-memory idol fields
                    // stay true.
                    if(player_combat_idol && player_magic_idol){
                        editor.putInt("player_secret_active", 1);
                        editor.putBoolean("player_combat_idol", false);
                        editor.putBoolean("player_magic_idol", false);
                        showSecretDoorDialog(false);
                    }else{
                        // Only one idol so far, so the idol popup is shown: 1 combat, 2 magic.
                        showSecretIdolDialog(1,0);
                    }
                }else{
                    player_magic_idol = true;
                    editor.putBoolean("player_magic_idol", true);
                    if(player_combat_idol && player_magic_idol){
                        editor.putInt("player_secret_active", 1);
                        editor.putBoolean("player_combat_idol", false);
                        editor.putBoolean("player_magic_idol", false);
                        showSecretDoorDialog(false);
                    }else{
                        showSecretIdolDialog(2,0);
                    }
                }
            }else if(random_type==2){
                if(!player_magic_idol){
                    player_magic_idol = true;
                    editor.putBoolean("player_magic_idol", true);
                    if(player_combat_idol && player_magic_idol){
                        editor.putInt("player_secret_active", 1);
                        editor.putBoolean("player_combat_idol", false);
                        editor.putBoolean("player_magic_idol", false);
                        showSecretDoorDialog(false);
                    }else{
                        showSecretIdolDialog(2,0);
                    }
                }else{
                    player_combat_idol = true;
                    editor.putBoolean("player_combat_idol", true);
                    if(player_combat_idol && player_magic_idol){
                        editor.putInt("player_secret_active", 1);
                        editor.putBoolean("player_combat_idol", false);
                        editor.putBoolean("player_magic_idol", false);
                        showSecretDoorDialog(false);
                    }else{
                        showSecretIdolDialog(1,0);
                    }
                }
            }
        }else{
            // On a miss, the run may still roll for the secret gem if no key is active and the gem
            // is not yet owned. The return skips the commit because nothing was put, and
            // checkSecretGem commits on its own.
            if(player_secret_key_active == 0 && !player_secret_gem){
                Log.d("SECRET", "GEM NOTFOUND");
                checkSecretGem();
            }
            return;
        }
        editor.commit();
    }
    private void checkSecretHalloween(){
        int random_secret = 0;
        if (skill_treasure_map || player_secret_pumpkin > 0 ) {
            random_secret = Utils.randomBetween(0, 3);
        }else{
            random_secret = Utils.randomBetween(0, 3);
        }
        Log.d("SECRET", "---> " + random_secret);
        if(random_secret==0 || random_secret == 3){
            player_secret_pumpkin++;
            editor.putInt("player_secret_pumpkin", player_secret_pumpkin);
            if(player_secret_pumpkin==4){
                editor.putInt("player_secret_halloween", 1);
                editor.putInt("player_secret_pumpkin", 0);
                showSecretDoorDialog(true);
            }else{
                showSecretIdolDialog(0,1);
            }
        }else{
            checkSecret();
            return;
        }
        editor.commit();
    }

    /**
     * Gem roll: a hit is 0 or 10. The range is 0 to 10 with the Treasure Map and 0 to 20 without.
     * The gem is granted only once per run, and a miss returns without writing anything.
     */
    private void checkSecretGem(){
        int random_secret = 0;
        if (skill_treasure_map) {
            random_secret = Utils.randomBetween(0, 10);
        }else{
            random_secret = Utils.randomBetween(0, 20);
        }
        Log.d("SECRET", "---> " + random_secret);
        if(random_secret==0 || random_secret==10){
            if(!player_secret_gem){
                player_secret_gem = true;
                editor.putBoolean("player_secret_gem", true);
                showSecretIdolDialog(0,2);
            }
        }else{
            return;
        }
        editor.commit();
    }
    /**
     * Opens the chest at most once. The in-memory flag and the persisted opened flag block a
     * second grant from both the direct path and a late ad reward, even after recreation.
     */
    public void generatePrizeChest(){
        String openedKey = is_endless_mode ? "dungeon_opened_chest" : "player_opened_chest";
        if(isRewardGiven || sharedpreferences.getBoolean(openedKey, false)) { return; }
        isRewardGiven = true;
        player_opened_chest=true;
        // Swaps the chest view for the reward rows and adds one to each of the three hoarder
        // achievements.
        chestLayout.setVisibility(View.GONE);
        rewardLayout.setVisibility(View.VISIBLE);
        PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_novice_hoarder), 1);
        PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_skilled_hoarder), 1);
        PlayGames.getAchievementsClient(this).increment(getString(R.string.achievement_legendary_hoarder), 1);
        if(!is_endless_mode){
            editor.putBoolean("player_opened_chest", true);
            chest_open += 1;
            editor.putInt("chest_open", chest_open);
            // Secret checks run only in story worlds other than the three excluded ones and
            // outside tower mode, in priority order: a pending Halloween door, a pending statue
            // door, an idol roll while no statue is found, and otherwise the gem roll.
            if(!player_world.equals("lostcathedral") && !player_world.equals("infestedlair") && !player_world.equals("void4") && tower_mode == 0){
                if(player_secret_halloween==1){
                    Log.d("SECRET", "HALLOWEEN FOUND");
                    showSecretDoorDialog(true);
                }else if(player_secret_active == 1){
                    Log.d("SECRET", "STATUE FOUND");
                    showSecretDoorDialog(false);
                }else if(player_secret_active == 0){
                    Log.d("SECRET", "STATUE NOTFOUND");
                    checkSecret();
                }else if(player_secret_key_active == 0 && !player_secret_gem){
                    Log.d("SECRET", "GEM NOTFOUND");
                    checkSecretGem();
                }
            }
        }else{
            editor.putBoolean("dungeon_opened_chest", true);
            chest_open += 1;
            editor.putInt("dungeon_chest_open", chest_open);
            // Dungeon rule 10 picks knowledge skill 10 or 11. It is appended to the dungeon skills
            // only the first time its counter is 0, while its counter goes up on every chest.
            if(player_dungeon_rules==10){
                int knowledge1 = sharedpreferences.getInt("tournament_knowledge_strength", 0);
                int knowledge2 = sharedpreferences.getInt("tournament_knowledge_resistance", 0);
                int random_knowledge = Utils.randomBetween(10,11);
                if(random_knowledge==10){
                    if(knowledge1==0) {
                        player_skill = Joiner.join(new StringBuilder(), player_skill, random_knowledge, "|");
                        editor.putString("dungeon_skill", player_skill);
                    }
                    knowledge1++;
                    editor.putInt("tournament_knowledge_strength", knowledge1);
                }
                if(random_knowledge==11){
                    if(knowledge2==0) {
                        player_skill = Joiner.join(new StringBuilder(), player_skill, random_knowledge, "|");
                        editor.putString("dungeon_skill", player_skill);
                    }
                    knowledge2++;
                    editor.putInt("tournament_knowledge_resistance", knowledge2);
                }
            }
        }
        // Commits the opened flag, the chest count and any secret or knowledge changes together.
        editor.commit();
    }
}
