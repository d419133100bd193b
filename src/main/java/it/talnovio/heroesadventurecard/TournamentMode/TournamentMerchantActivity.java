/*
 * Runs the merchant stop of a tournament run: it offers cards for coins, three coin services
 * (heal, raise max HP, reroll the offer), three deck services that charge no coins here (remove,
 * transform, duplicate) and a one-time gift of gold. All run state lives in the "save_adventure"
 * preferences. onCreate copies that state into fields, applies skill and rule effects and commits
 * them. Every purchase rereads the coin count from the preferences, writes the result back,
 * commits, and then calls checkAcquired to grey out whatever the stored flags mark as bought. The
 * card offer is rolled once per floor and saved, so a recreated activity restores the same cards
 * and prices, and the exit button advances the floor, clears the per-floor offer and purchase
 * flags, and opens BuchheimWalkerActivity.
 */
package it.talnovio.heroesadventurecard.TournamentMode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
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
import java.util.List;
import java.util.Random;

import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;
import unnamed.StringFormatter;

/**
 * Most fields mirror keys in the preferences file and act only as caches. The purchase handlers
 * reload the matching preference before deciding, because the stored value can change between
 * reads, for example after GiveReward adds gold or a confirm dialog spends it.
 */
public class TournamentMerchantActivity extends AppCompatActivity {

    boolean isRewardGiven = false;

    ImageView spritemarket;
    ImageView spriteBonus1;
    ImageView spriteBonus2;
    ImageView spriteBonus3;
    LinearLayout layout_card_extra;
    LinearLayout layout_service_extra;
    /**
     * These three layouts are bound to service_layout1 to service_layout3. checkAcquired swaps
     * their background to the disabled parchment once the matching dungeon_buy_service flag is
     * stored as true.
     */
    RelativeLayout service_disable1;
    RelativeLayout service_disable2;
    RelativeLayout service_disable3;
    /**
     * This is the coin price of each of services 1 to 3. onCreate raises it to 100 when
     * dungeon_rules is 4, before the three buttons receive their labels, so the label and the
     * charge always agree.
     */
    int serviceCost = 50;

    private  TextView textCoin;
    private  TextView textGem;
    private TextView textHp;
    Button textDeck;

    private FontHelper fontHelper;
    ViewDialog dialog;

    SharedPreferences sharedpreferences;
    /**
     * This is the name of the preferences file that holds the whole run. The constant is public
     * and static, so other classes can read the same file.
     */
    public static final String mypreference = "save_adventure";
    SharedPreferences.Editor editor;

    /**
     * This is true once the rule 6 bonus card has been added to the deck at this stop. The exit
     * handler stores false, so each later merchant stop under rule 6 adds the card once more.
     */
    boolean dungeon_rule_done;
    /**
     * This counts reroll purchases. Service 3 pre-increments it and stores it, so the first reroll
     * stores 1.
     */
    int dungeon_reroll;
    /**
     * This counts max-HP purchases. Service 2 pre-increments it and stores it after each buy.
     */
    int dungeon_increase_hp;
    /**
     * This is the active run rule read from "dungeon_rules". The code here reacts to 4 (doubled
     * service and card prices), 6 (a free card per stop) and 12 (bought cards added twice).
     */
    int player_dungeon_rules;

    String dungeon_saved_reward_card;
    Boolean dungeon_applepie_used;
    Boolean dungeon_saved_reward_coin;
    Boolean dungeon_buy_card1;
    Boolean dungeon_buy_card2;
    Boolean dungeon_buy_card3;
    Boolean dungeon_buy_card4;
    Boolean dungeon_buy_card5;
    Boolean dungeon_buy_card6;
    Boolean dungeon_buy_service1;
    Boolean dungeon_buy_service2;
    Boolean dungeon_buy_service3;
    /**
     * This is a single flag shared by the remove, transform and duplicate services. Setting it
     * after any one of them hides the whole extra service row, so only one of the three can be
     * used per stop.
     */
    Boolean dungeon_buy_service_extra;

    Button btnBuyCard1;
    Button btnBuyCard2;
    Button btnBuyCard3;
    Button btnBuyCard4;
    Button btnBuyCard5;
    Button btnBuyCard6;
    Button btnBuyService1;
    Button btnBuyService2;
    Button btnBuyService3;
    Button btnBuyService4;
    Button btnBuyService5;
    Button btnBuyService6;

    ImageView cardpedia_border1;
    ImageView cardpedia_image1;
    RelativeLayout cardpedia_layout1;
    ImageView cardpedia_type1;
    TextView cardpedia_title1;
    TextView cardpedia_text1;

    ImageView cardpedia_border2;
    ImageView cardpedia_image2;
    RelativeLayout cardpedia_layout2;
    ImageView cardpedia_type2;
    TextView cardpedia_title2;
    TextView cardpedia_text2;

    ImageView cardpedia_border3;
    ImageView cardpedia_image3;
    RelativeLayout cardpedia_layout3;
    ImageView cardpedia_type3;
    TextView cardpedia_title3;
    TextView cardpedia_text3;

    LinearLayout card_disable1;
    LinearLayout card_disable2;
    LinearLayout card_disable3;

    ImageView cardpedia_border4;
    ImageView cardpedia_image4;
    RelativeLayout cardpedia_layout4;
    ImageView cardpedia_type4;
    TextView cardpedia_title4;
    TextView cardpedia_text4;

    ImageView cardpedia_border5;
    ImageView cardpedia_image5;
    RelativeLayout cardpedia_layout5;
    ImageView cardpedia_type5;
    TextView cardpedia_title5;
    TextView cardpedia_text5;

    ImageView cardpedia_border6;
    ImageView cardpedia_image6;
    RelativeLayout cardpedia_layout6;
    ImageView cardpedia_type6;
    TextView cardpedia_title6;
    TextView cardpedia_text6;

    LinearLayout card_disable4;
    LinearLayout card_disable5;
    LinearLayout card_disable6;

    TextView service_title1;
    TextView service_text1;
    TextView service_title2;
    TextView service_text2;
    TextView service_title3;
    TextView service_text3;

    TextView service_title4;
    TextView service_text4;
    TextView service_title5;
    TextView service_text5;
    TextView service_title6;
    TextView service_text6;

    Animation bounce;
    Animation animBlink;

    int difficulty_mode;
    int dungeon_coin;
    int dungeon_score;

    /**
     * This is the gift label. Its icon shows the opened gift when dungeon_saved_reward_coin is
     * true; otherwise it bounces to draw attention until the reward is taken.
     */
    TextView freeGift;
    TextView exit;
    /**
     * This key is built once in onCreate and handed to AdsFlow.rewarded whenever the gift is
     * claimed through a video.
     */
    private String rewardOpportunityKey;
    private Button pause;
    /**
     * This guards the exit handler so a second tap during the transition cannot advance the floor
     * twice.
     */
    boolean is_exit = false;

    /**
     * This holds the "|" separated prices matching dungeon_saved_reward_card. An empty value tells
     * saveMerchantCard to compute new prices instead of reusing the ones already set on the cards.
     */
    String dungeon_saved_reward_card_price;

    /**
     * This value selects a starting bonus. A value of 1 shows the extra service row. A value of 2
     * stores the service 1 to 3 bought flags as false, so those services stay purchasable. A value
     * of 3 rolls three extra cards and fills slots 4 to 6.
     */
    int tournament_starting_bonus = 0;

    /**
     * The player's level is passed to Utils.checkUnlocked when transform picks a replacement card,
     * so only cards that pass that check can appear.
     */
    int global_level;

    Boolean enemy_speed;
    Boolean auto_turn;
    Boolean show_timer;

    //Skill
    ArrayList<Skill> globalSkillList = new ArrayList<Skill>();
    /**
     * The code relies on index n holding the card whose id is n. Deck strings store card ids and
     * resolve them with get(n), and transform maps an id back through this list.
     */
    ArrayList<HeroCard> globalCardList = new ArrayList<HeroCard>();

    /**
     * These are the deck cards shown by the run info dialog. setDeckText rebuilds this list after
     * a card purchase.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<HeroCard>();
    ArrayList<Skill> skillDeckList = new ArrayList<Skill>();

    /**
     * This holds the current merchant offer in slot order. getRandomCard checks it so that one
     * roll never offers the same card twice.
     */
    private List<HeroCard> heroCardList = new ArrayList<>();
    /**
     * After populateMerchantCard runs, this field points to the same object as heroCardList, so
     * list.clear() in the reroll also empties heroCardList before the new cards are rolled.
     */
    private List<HeroCard> list;

    MediaPlayer mediaPlayer = null;

    /**
     * This blocks a second service dialog while one is open. The close button, the dismiss
     * listener, a finished service and a refused remove or duplicate each reset it to false.
     */
    boolean clickedBuy = false;

    /**
     * These are tournament statistics stored in the preferences. The floor count grows by one on
     * exit; the card count grows with each card bought and with the rule 6 card.
     */
    int tournamentFloorClimbed = 0;
    int tournamentCardsCollected = 0;

    /**
     * Back opens the pause dialog instead of the default action, because super is not called here.
     * The three game options are reread first so the dialog shows the stored values rather than
     * those cached at creation.
     */
    @Override
    public void onBackPressed(){
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        dialog.showPauseDialog(this, editor, fontHelper, null, 3, 0, getString(R.string.tutorial_merchant), enemy_speed, auto_turn, show_timer, true);

    }

    /**
     * This method binds all views, loads the run state and applies skill and rule side effects,
     * then commits those effects together with the room marker. After that it builds or restores
     * the offer and wires every handler, and checkAcquired runs at the end so purchases restored
     * from the preferences show as already bought.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournament_activity_merchant);

        // Cards and skills are initialised here, before globalCardList and globalSkillList are
        // taken from MyApplication further down.
        InitialLoading initialLoading = new InitialLoading();
        initialLoading.inizializzaCarte(this);
        initialLoading.inizializzaSkill(this);

        fontHelper = new FontHelper(this);
        dialog = new ViewDialog();

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // The key is computed once from the preferences and reused for every rewarded gift request
        // made from this screen.
        rewardOpportunityKey = AdsOpportunity.key(sharedpreferences, true, "tournament_merchant");

        cardpedia_title1 = (TextView) findViewById(R.id.cardpedia_title1);
        cardpedia_title2 = (TextView) findViewById(R.id.cardpedia_title2);
        cardpedia_title3 = (TextView) findViewById(R.id.cardpedia_title3);
        fontHelper.setFont(cardpedia_title1);
        fontHelper.setFont(cardpedia_title2);
        fontHelper.setFont(cardpedia_title3);

        cardpedia_text1 = (TextView) findViewById(R.id.cardpedia_text1);
        cardpedia_text2 = (TextView) findViewById(R.id.cardpedia_text2);
        cardpedia_text3 = (TextView) findViewById(R.id.cardpedia_text3);
        fontHelper.setFont(cardpedia_text1);
        fontHelper.setFont(cardpedia_text2);
        fontHelper.setFont(cardpedia_text3);

        cardpedia_layout1 = (RelativeLayout) findViewById(R.id.cardpedia_layout1);
        cardpedia_layout2 = (RelativeLayout) findViewById(R.id.cardpedia_layout2);
        cardpedia_layout3 = (RelativeLayout) findViewById(R.id.cardpedia_layout3);

        cardpedia_image1 = (ImageView) findViewById(R.id.cardpedia_image1);
        cardpedia_image2 = (ImageView) findViewById(R.id.cardpedia_image2);
        cardpedia_image3 = (ImageView) findViewById(R.id.cardpedia_image3);

        cardpedia_border1 = (ImageView) findViewById(R.id.cardpedia_border1);
        cardpedia_border2 = (ImageView) findViewById(R.id.cardpedia_border2);
        cardpedia_border3 = (ImageView) findViewById(R.id.cardpedia_border3);

        cardpedia_type1 = (ImageView) findViewById(R.id.cardpedia_type1);
        cardpedia_type2 = (ImageView) findViewById(R.id.cardpedia_type2);
        cardpedia_type3 = (ImageView) findViewById(R.id.cardpedia_type3);

        btnBuyCard1  = (Button) findViewById(R.id.btnBuyCard1);
        btnBuyCard2  = (Button) findViewById(R.id.btnBuyCard2);
        btnBuyCard3  = (Button) findViewById(R.id.btnBuyCard3);
        fontHelper.setFont(btnBuyCard1);
        fontHelper.setFont(btnBuyCard2);
        fontHelper.setFont(btnBuyCard3);

        card_disable1 = (LinearLayout) findViewById(R.id.card_disable1);
        card_disable2 = (LinearLayout) findViewById(R.id.card_disable2);
        card_disable3 = (LinearLayout) findViewById(R.id.card_disable3);

        cardpedia_title4 = (TextView) findViewById(R.id.cardpedia_title4);
        cardpedia_title5 = (TextView) findViewById(R.id.cardpedia_title5);
        cardpedia_title6 = (TextView) findViewById(R.id.cardpedia_title6);
        fontHelper.setFont(cardpedia_title4);
        fontHelper.setFont(cardpedia_title5);
        fontHelper.setFont(cardpedia_title6);

        cardpedia_text4 = (TextView) findViewById(R.id.cardpedia_text4);
        cardpedia_text5 = (TextView) findViewById(R.id.cardpedia_text5);
        cardpedia_text6 = (TextView) findViewById(R.id.cardpedia_text6);
        fontHelper.setFont(cardpedia_text4);
        fontHelper.setFont(cardpedia_text5);
        fontHelper.setFont(cardpedia_text6);

        cardpedia_layout4 = (RelativeLayout) findViewById(R.id.cardpedia_layout4);
        cardpedia_layout5 = (RelativeLayout) findViewById(R.id.cardpedia_layout5);
        cardpedia_layout6 = (RelativeLayout) findViewById(R.id.cardpedia_layout6);

        cardpedia_image4 = (ImageView) findViewById(R.id.cardpedia_image4);
        cardpedia_image5 = (ImageView) findViewById(R.id.cardpedia_image5);
        cardpedia_image6 = (ImageView) findViewById(R.id.cardpedia_image6);

        cardpedia_border4 = (ImageView) findViewById(R.id.cardpedia_border4);
        cardpedia_border5 = (ImageView) findViewById(R.id.cardpedia_border5);
        cardpedia_border6 = (ImageView) findViewById(R.id.cardpedia_border6);

        cardpedia_type4 = (ImageView) findViewById(R.id.cardpedia_type4);
        cardpedia_type5 = (ImageView) findViewById(R.id.cardpedia_type5);
        cardpedia_type6 = (ImageView) findViewById(R.id.cardpedia_type6);

        btnBuyCard4  = (Button) findViewById(R.id.btnBuyCard4);
        btnBuyCard5  = (Button) findViewById(R.id.btnBuyCard5);
        btnBuyCard6  = (Button) findViewById(R.id.btnBuyCard6);
        fontHelper.setFont(btnBuyCard4);
        fontHelper.setFont(btnBuyCard5);
        fontHelper.setFont(btnBuyCard6);

        card_disable4 = (LinearLayout) findViewById(R.id.card_disable4);
        card_disable5 = (LinearLayout) findViewById(R.id.card_disable5);
        card_disable6 = (LinearLayout) findViewById(R.id.card_disable6);

        service_disable1 = (RelativeLayout) findViewById(R.id.service_layout1);
        service_disable2 = (RelativeLayout) findViewById(R.id.service_layout2);
        service_disable3 = (RelativeLayout) findViewById(R.id.service_layout3);

        service_title1 = (TextView) findViewById(R.id.service_title1);
        service_title2 = (TextView) findViewById(R.id.service_title2);
        service_title3 = (TextView) findViewById(R.id.service_title3);
        fontHelper.setFont(service_title1);
        fontHelper.setFont(service_title2);
        fontHelper.setFont(service_title3);

        service_text1 = (TextView) findViewById(R.id.service_text1);
        service_text2 = (TextView) findViewById(R.id.service_text2);
        service_text3 = (TextView) findViewById(R.id.service_text3);
        fontHelper.setFont(service_text1);
        fontHelper.setFont(service_text2);
        fontHelper.setFont(service_text3);

        btnBuyService1  = (Button) findViewById(R.id.btnBuyService1);
        btnBuyService2  = (Button) findViewById(R.id.btnBuyService2);
        btnBuyService3  = (Button) findViewById(R.id.btnBuyService3);
        fontHelper.setFont(btnBuyService1);
        fontHelper.setFont(btnBuyService2);
        fontHelper.setFont(btnBuyService3);

        service_title4 = (TextView) findViewById(R.id.service_title4);
        service_title5 = (TextView) findViewById(R.id.service_title5);
        service_title6 = (TextView) findViewById(R.id.service_title6);
        fontHelper.setFont(service_title4);
        fontHelper.setFont(service_title5);
        fontHelper.setFont(service_title6);

        service_text4 = (TextView) findViewById(R.id.service_text4);
        service_text5 = (TextView) findViewById(R.id.service_text5);
        service_text6 = (TextView) findViewById(R.id.service_text6);
        fontHelper.setFont(service_text4);
        fontHelper.setFont(service_text5);
        fontHelper.setFont(service_text6);

        btnBuyService4  = (Button) findViewById(R.id.btnBuyService4);
        btnBuyService5  = (Button) findViewById(R.id.btnBuyService5);
        btnBuyService6  = (Button) findViewById(R.id.btnBuyService6);
        fontHelper.setFont(btnBuyService4);
        fontHelper.setFont(btnBuyService5);
        fontHelper.setFont(btnBuyService6);

        // The merchant theme loops at half volume. It starts only when music is not muted, and
        // onRestart rewinds it to the beginning when the screen returns.
        mediaPlayer = MediaPlayer.create(this, R.raw.main_merchant);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0.5f, 0.5f);

        if(!SoundManager.isMusicMuted()) {
            mediaPlayer.start();
        }

        // These initial reads are refreshed later by checkAcquired, which is the method that
        // actually applies the flags to the views.
        dungeon_buy_card1 = sharedpreferences.getBoolean("dungeon_buy_card1", false);
        dungeon_buy_card2 = sharedpreferences.getBoolean("dungeon_buy_card2", false);
        dungeon_buy_card3 = sharedpreferences.getBoolean("dungeon_buy_card3", false);
        dungeon_buy_card4 = sharedpreferences.getBoolean("dungeon_buy_card4", false);
        dungeon_buy_card5 = sharedpreferences.getBoolean("dungeon_buy_card5", false);
        dungeon_buy_card6 = sharedpreferences.getBoolean("dungeon_buy_card6", false);
        dungeon_buy_service1 = sharedpreferences.getBoolean("dungeon_buy_service1", false);
        dungeon_buy_service2 = sharedpreferences.getBoolean("dungeon_buy_service2", false);
        dungeon_buy_service3 = sharedpreferences.getBoolean("dungeon_buy_service3", false);
        dungeon_buy_service_extra = sharedpreferences.getBoolean("dungeon_buy_service_extra", false);

        dungeon_saved_reward_card = sharedpreferences.getString("dungeon_saved_reward_card", "");
        dungeon_saved_reward_card_price = sharedpreferences.getString("dungeon_saved_reward_card_price", "");
        dungeon_deck = sharedpreferences.getString("dungeon_deck", "");
        // The floor is stored as a string with a default of "1". The exit handler parses it with
        // Integer.valueOf, adds one and stores it back as a string.
        dungeon_floor = sharedpreferences.getString("dungeon_floor", "1");
        difficulty_mode = sharedpreferences.getInt("dungeon_difficulty_mode", 0);
        dungeon_score = sharedpreferences.getInt("dungeon_score", 0);
        dungeon_coin= sharedpreferences.getInt("dungeon_coin", 0);
        // Max life and current life both default to 100 when the run has never stored them.
        dungeon_maxlife = sharedpreferences.getInt("dungeon_maxlife", 100);
        dungeon_life = sharedpreferences.getInt("dungeon_life", 100);

        dungeon_saved_reward_coin = sharedpreferences.getBoolean("dungeon_saved_reward_coin", false);

        dungeon_saved_room = sharedpreferences.getInt("dungeon_saved_room", 0);
        dungeon_skill  = sharedpreferences.getString("dungeon_skill", "");
        dungeon_rule_done  = sharedpreferences.getBoolean("dungeon_rule_done", false);
        dungeon_reroll  = sharedpreferences.getInt("dungeon_reroll", 0);
        dungeon_increase_hp = sharedpreferences.getInt("dungeon_increase_hp", 0);
        dungeon_heal = sharedpreferences.getBoolean("dungeon_heal", false);

        totalGoldEarned = sharedpreferences.getInt("dungeonGoldEarned", 0);
        tournament_starting_bonus = sharedpreferences.getInt("tournament_starting_bonus", 0);

        Log.d("BONUS", "----> " + tournament_starting_bonus);

        tournamentCardsCollected = sharedpreferences.getInt("tournamentCardsCollected", 0);
        tournamentFloorClimbed = sharedpreferences.getInt("tournamentFloorClimbed", 0);

        global_level = sharedpreferences.getInt("global_level", 1);
        dungeon_applepie_used = sharedpreferences.getBoolean("dungeon_applepie_used", false);

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        player_dungeon_rules  = sharedpreferences.getInt("dungeon_rules", 0);

        // One editor is shared by the whole activity. Values put in onCreate above and below this
        // line are persisted only by the commit after the room marker is written.
        editor = sharedpreferences.edit();

        // Under rule 4 each service costs 100 instead of 50. Card prices are doubled separately in
        // saveMerchantCard.
        if (player_dungeon_rules == 4){
            serviceCost = 100;
        }

        globalSkillList = ((MyApplication) this.getApplication()).getHeroSkillList();
        globalCardList = ((MyApplication) getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication) getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) getApplicationContext()).getRareCards();

        // Under rule 6, the card that DelimitedAppender.elementAt returns for 5 from
        // globalCardList has its id appended to the deck with a "|" separator. dungeon_rule_done
        // keeps this to one card per stop, even if the activity is recreated, because both values
        // are committed together below.
        if (player_dungeon_rules == 6 && !dungeon_rule_done){
            dungeon_deck = DelimitedAppender.appendDelimited(new StringBuilder().append(dungeon_deck), ((HeroCard) DelimitedAppender.elementAt(5, globalCardList)).id, "|");
            editor.putString("dungeon_deck", dungeon_deck);
            editor.putBoolean("dungeon_rule_done", true);
            tournamentCardsCollected++;
            editor.putInt("tournamentCardsCollected", tournamentCardsCollected);
        }
        
        // Only services 1 to 3 are labelled with serviceCost. The remove, transform and duplicate
        // buttons keep their layout text.
        btnBuyService1.setText(String.valueOf(serviceCost));
        btnBuyService2.setText(String.valueOf(serviceCost));
        btnBuyService3.setText(String.valueOf(serviceCost));

        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        spritemarket = (ImageView) findViewById(R.id.spritemarket);
        spriteBonus2 = (ImageView) findViewById(R.id.spriteBonus2);
        spriteBonus3 = (ImageView) findViewById(R.id.spriteBonus3);
        layout_card_extra = findViewById(R.id.layout_cards_extra);
        layout_service_extra = findViewById(R.id.layout_service_extra);

        // A starting bonus of 1 reveals the remove, transform and duplicate row. checkAcquired
        // hides the row again once dungeon_buy_service_extra is true.
        if (tournament_starting_bonus == 1){
            layout_service_extra.setVisibility(View.VISIBLE);
        }

        // A starting bonus of 3 reveals slots 4 to 6. populateMerchantCard rolls six cards in this
        // case, so those slots have data.
        if (tournament_starting_bonus == 3){
            layout_card_extra.setVisibility(View.VISIBLE);
        }

        textDeck = findViewById(R.id.textViewDeck);
        textDeck.setVisibility(View.VISIBLE);

        textHp = findViewById(R.id.textViewHp);
        fontHelper.setFont(textHp);
        // Health is shown as "life/maxlife", for example "85/100". The same call is repeated after
        // every change to life.
        DelimitedAppender.appendAndSetText(new StringBuilder().append(dungeon_life).append("/"), dungeon_maxlife, textHp);

        textCoin = findViewById(R.id.textViewCoin);
        fontHelper.setFont(textCoin);
        textCoin.setText(String.valueOf(dungeon_coin));

        textGem = findViewById(R.id.textViewGem);
        fontHelper.setFont(textGem);
        // Any difficulty above 0 is labelled "Inferno" followed by Utils.romanNumerals of the
        // mode, with the score and " pt" on the next line. Mode 0 is labelled "Normal" instead.
        if (difficulty_mode > 0){
            StringFormatter.appendAndSetText(new StringBuilder("Inferno ").append(Utils.romanNumerals(difficulty_mode)).append("\n"), dungeon_score, " pt", textGem);
        }
        else{
            StringFormatter.appendAndSetText(new StringBuilder("Normal\n"), dungeon_score, " pt", textGem);
        }
        // This removes the compound drawables from the score label, so only the text shows.
        textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        // Each "|" separated id becomes a card through globalCardList. An empty deck string splits
        // into one empty token that parseInt rejects, so this expects at least one id.
        String[] delimited = dungeon_deck.split("\\|");
        for (int index = 0; index < delimited.length; index++) {
            HeroCard heroCard;
            int n = Integer.parseInt(delimited[index]);
            heroCard = globalCardList.get(n);
            cardDeckList.add(heroCard);
        }

        // Outside endless mode the skill at position 0 is left out of skillDeckList, while later
        // skills are kept. The effects below still run for every skill, including the first.
        String[] delimited2 = dungeon_skill.split("\\|");
        for (int index = 0; index < delimited2.length; index++) {
            Skill skill;
            int s = Integer.parseInt(delimited2[index]);

            skill = globalSkillList.get(s);
            if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                if (index > 0) {
                    skillDeckList.add(skill);
                }
            }
            else{
                skillDeckList.add(skill);
            }

            // Apple Pie heals 15 once per stop, capped at max life. For example, 90/100 becomes
            // 105 and is clamped to 100. dungeon_applepie_used blocks a second heal if the
            // activity is recreated, and the exit handler resets it.
            if (skill.name.equals("Apple Pie") && !dungeon_applepie_used) {
                dungeon_life += 15;
                if (dungeon_life > dungeon_maxlife) {
                    dungeon_life = dungeon_maxlife;
                }
                DelimitedAppender.appendAndSetText(new StringBuilder().append(dungeon_life).append("/"), dungeon_maxlife, textHp);
                editor.putInt("dungeon_life", dungeon_life);
                editor.putBoolean("dungeon_applepie_used", true);
            }

            // Telescope only sets a stored flag here. Whatever reads it lives outside this
            // activity.
            if (skill.name.equals("Telescope")) {
                editor.putBoolean("dungeon_telescope_active", true);
            }

            // Wild Strawberries stores the value 2 under "dungeon_strawberries_active" at each
            // visit, replacing any value already stored.
            if (skill.name.equals("Wild Strawberries")) {
                editor.putInt("dungeon_strawberries_active", 2);
            }
        }

        // The deck button opens the run info dialog with cardDeckList and skillDeckList. Because
        // setDeckText replaces cardDeckList, the dialog shows the deck as rebuilt after the last
        // card purchase.
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showInfoRunDialog(TournamentMerchantActivity.this, fontHelper, cardDeckList, skillDeckList, sharedpreferences);
            }
        });

        // The room marker 30 is written on entry and 1 on exit. This commit also persists the rule
        // 6, Apple Pie, Telescope and Strawberries values queued above.
        editor.putInt("dungeon_saved_room",30);
        editor.commit();

        // This must run after the deck is loaded, because getRandomCard reads dungeon_deck to skip
        // cards already in the run.
        populateMerchantCard(dungeon_saved_reward_card, dungeon_saved_reward_card_price);

        populateCardSlot();

        // The extra slots read list positions 3 to 5, which exist only when the offer was rolled,
        // or saved, with six cards.
        if (tournament_starting_bonus == 3){
            populateCardSlotExtra();
        }

        // Service 1 heals 30 percent of max life, capped at max life.
        btnBuyService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Coins are reloaded from the preferences so a gift claimed or a card bought since
            // onCreate is counted.
            dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);

                if (dungeon_coin >= serviceCost) {

                    SoundManager.getInstance().play(R.raw.buy_coin);

                    // Integer math truncates the heal. With max life 100 it heals 30, so 85
                    // becomes 115 and is clamped to 100. With max life 57, 57 * 30 / 100 is 17.
                    // This local variable hides the field of the same name.
                    int dungeon_heal =  dungeon_maxlife * 30 / 100;
                    dungeon_life += dungeon_heal;

                        if (dungeon_life > dungeon_maxlife) {
                            dungeon_life = dungeon_maxlife;
                        }

                    dungeon_coin -= serviceCost;

                    editor.putInt("dungeon_coin", dungeon_coin);
                    editor.putInt("dungeon_life", dungeon_life);

                     // With starting bonus 2 the bought flag is stored as false, so checkAcquired
                     // leaves the button visible and the service can be bought again.
                     if (tournament_starting_bonus == 2){

                        editor.putBoolean("dungeon_buy_service1", false);

                    }
                    else {

                        editor.putBoolean("dungeon_buy_service1", true);
                    }
                    // The heal is recorded in the preferences under "dungeon_heal" after each
                    // purchase of this service.
                    editor.putBoolean("dungeon_heal", true);
                    editor.commit();

                    DelimitedAppender.appendAndSetText(new StringBuilder().append(dungeon_life).append("/"), dungeon_maxlife, textHp);
                    textCoin.setText(String.valueOf(dungeon_coin));

                    // Rereading the flags greys out the service unless bonus 2 kept its flag
                    // false.
                    checkAcquired();
                } else {
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Service 2 raises max life and current life by 4 each. For example, 80/100 becomes
        // 84/104. Current life is not clamped here because it rises by the same amount as the cap.
        btnBuyService2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);

                if (dungeon_coin >= serviceCost) {

                    SoundManager.getInstance().play(R.raw.buy_coin);

                    // Current life moves with the cap, so a player at full health stays at full
                    // health.
                    dungeon_maxlife = dungeon_maxlife + 4;
                    dungeon_life = dungeon_life + 4;

                    dungeon_coin -= serviceCost;

                    editor.putInt("dungeon_coin", dungeon_coin);
                    editor.putInt("dungeon_life", dungeon_life);
                    editor.putInt("dungeon_maxlife", dungeon_maxlife);

                    if (tournament_starting_bonus == 2){

                        editor.putBoolean("dungeon_buy_service2", false);

                    }
                    else {

                        editor.putBoolean("dungeon_buy_service2", true);
                    }

                    // The pre-increment stores the new count. A first purchase stores 1.
                    editor.putInt("dungeon_increase_hp", ++dungeon_increase_hp);
                    editor.commit();

                    DelimitedAppender.appendAndSetText(new StringBuilder().append(dungeon_life).append("/"), dungeon_maxlife, textHp);
                    textCoin.setText(String.valueOf(dungeon_coin));

                    checkAcquired();
                } // ELSE TROPPO POCHI SOLDI
                else {
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Service 3 pays for a new roll of the whole card offer.
        btnBuyService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);

                if (dungeon_coin >= serviceCost) {

                    SoundManager.getInstance().play(R.raw.buy_coin);

                    dungeon_coin -= serviceCost;
                    editor.putInt("dungeon_coin", dungeon_coin);
                    if (tournament_starting_bonus == 2){

                        editor.putBoolean("dungeon_buy_service3", false);

                    }
                    else {

                        editor.putBoolean("dungeon_buy_service3", true);
                    }

                    editor.putInt("dungeon_reroll", ++dungeon_reroll);
                    editor.commit();

                    textCoin.setText(String.valueOf(dungeon_coin));

                    // Clearing list also clears heroCardList, since both names point to the same
                    // object, so getRandomCard starts from an empty offer and can reuse cards from
                    // the old roll.
                    list.clear();
                    // Blank saved strings make populateMerchantCard roll new cards. They also make
                    // saveMerchantCard compute new prices instead of copying the old ones.
                    dungeon_saved_reward_card = "";
                    dungeon_saved_reward_card_price = "";
                    populateMerchantCard("","");

                    // The dungeon_buy_card flags are not changed by a reroll, so a slot already
                    // marked bought keeps its hidden button after checkAcquired runs.
                    populateCardSlot();
                    if (tournament_starting_bonus == 3){
                        populateCardSlotExtra();
                    }
                    checkAcquired();
                }
                // ELSE TROPPO POCHI SOLDI
                else {
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Remove is allowed only when the deck holds more than 6 ids, so a removal can never bring
        // the deck below 6 cards. For example, 7 cards pass and 6 are refused.
        btnBuyService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clickedBuy is set before the dialog opens, so a fast second tap cannot open a
                // second dialog.
                if (!clickedBuy) {
                    clickedBuy = true;

                    String[] delimited = dungeon_deck.split("\\|");

                    if (delimited.length > 6) {
                        showCardServiceDialog(0, 4, "remove");
                    }
                    else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Toast.makeText(TournamentMerchantActivity.this, getText(R.string.no_cards), Toast.LENGTH_LONG).show();
                        clickedBuy = false;
                    }
                }
            }
        });

        // Transform opens the deck picker. The replacement card is chosen in
        // getRandomCardTransform from the pool that matches the picked card's rarity.
        btnBuyService5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!clickedBuy) {
                    clickedBuy = true;
                    showCardServiceDialog(0, 5, "transform");
                }
            }
        });

        // Duplicate opens the deck picker. The picker refuses cards whose name contains "*" and
        // cards of rarity "0".
        btnBuyService6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!clickedBuy) {
                    clickedBuy = true;
                    showCardServiceDialog(0, 6, "duplicate");
                }
            }
        });

        // This runs after all handlers are attached and after populateCardSlot, so buttons for
        // purchases restored from the preferences are hidden on entry.
        checkAcquired();

        // The pause button shows the same dialog as Back, after reloading the three option flags
        // from the preferences.
        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);

                dialog.showPauseDialog(TournamentMerchantActivity.this, editor, fontHelper, null, 3, 0, getString(R.string.tutorial_merchant), enemy_speed, auto_turn, show_timer, true);

            }
        });

        // The gift shows as opened when it was already claimed at this stop, including after the
        // activity is recreated. Otherwise it bounces.
        freeGift = findViewById(R.id.textGift);
        if (dungeon_saved_reward_coin){
            freeGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
        }
        else{
            freeGift.setAnimation(bounce);
        }
        fontHelper.setFont(freeGift);
        freeGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dungeon_saved_reward_coin){
                    SoundManager.getInstance().play(R.raw.message_error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_gift_open), Toast.LENGTH_LONG).show();
                } else {
                    SoundManager.getInstance().play(R.raw.click);
                    // When ads apply, the player must confirm a video first, and GiveReward runs
                    // as the AdsFlow callback. Otherwise the reward is paid at once.
                    if (AdsEligibility.shouldShowAds(TournamentMerchantActivity.this)) {
                        showVideoDialog();
                    } else {
                        GiveReward();
                    }
                }
            }
        });

        exit = findViewById(R.id.textExit);
        fontHelper.setFont(exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clickability is turned off and the listener removed as well as setting is_exit,
                // so the floor is advanced only once per visit.
                if (!is_exit) {
                    is_exit = true;
                    exit.setClickable(false);
                    exit.setOnClickListener(null);

                    SoundManager.getInstance().play(R.raw.click);

                    // Before leaving, AdsFlow.abandonRewarded is called for this activity, so a
                    // video request started from the gift is dropped with the screen.
                    AdsFlow.abandonRewarded(TournamentMerchantActivity.this);

                    // The floor is stored as a string, so "4" becomes "5".
                    int floor = Integer.valueOf(dungeon_floor) + 1;
                    editor.putString("dungeon_floor", String.valueOf(floor));
                    // Clearing every saved reward string makes the next stop roll new offers
                    // instead of restoring this floor's offers.
                    editor.putString("dungeon_saved_reward_skill", "");

                    editor.putString("dungeon_saved_reward_card", "");
                    editor.putString("dungeon_saved_reward_card_price", "");
                    editor.putString("dungeon_saved_reward_service", "");
                    editor.putString("dungeon_saved_reward_service_price", "");
                    editor.putString("dungeon_saved_reward_blackmarket", "");
                    editor.putBoolean("dungeon_saved_reward_coin", false);

                    // Resetting this flag lets Apple Pie heal again at the next stop.
                    editor.putBoolean("dungeon_applepie_used", false);

                    // This replaces the room marker 30 written on entry.
                    editor.putInt("dungeon_saved_room", 1);

                    // All six card flags and the three service flags are reset, so the next
                    // merchant starts with every card and service slot available.
                    editor.putBoolean("dungeon_buy_card1", false);
                    editor.putBoolean("dungeon_buy_card2", false);
                    editor.putBoolean("dungeon_buy_card3", false);
                    editor.putBoolean("dungeon_buy_card4", false);
                    editor.putBoolean("dungeon_buy_card5", false);
                    editor.putBoolean("dungeon_buy_card6", false);

                    editor.putBoolean("dungeon_buy_service1", false);
                    editor.putBoolean("dungeon_buy_service2", false);
                    editor.putBoolean("dungeon_buy_service3", false);

                    editor.putBoolean("dungeon_rule_done", false);

                    // The floor counter is written as the value read in onCreate plus one.
                    editor.putInt("tournamentFloorClimbed", tournamentFloorClimbed + 1);
                    editor.commit();

                    // The activity finishes before the next one starts, so Back from
                    // BuchheimWalkerActivity cannot return to this merchant.
                    Intent nextActivity = new Intent(TournamentMerchantActivity.this, BuchheimWalkerActivity.class);
                    TournamentMerchantActivity.this.finish();
                    startActivity(nextActivity);

                    // The fade transition is wrapped so that any exception it throws is ignored
                    // and the navigation still goes ahead.
                    try {
                        TournamentMerchantActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {}

                }
            }
        });
    }

    /**
     * This releases the looping player and clears the field so the null check above can tell
     * whether release already happened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Libera le risorse quando l'activity viene distrutta
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * This pauses the music and stops the application-wide timer while the screen is hidden.
     * onResume restarts the timer.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    /**
     * Music restarts from the beginning when the user returns to this screen, unless it is muted.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if(!SoundManager.isMusicMuted()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    /**
     * The system bars are hidden again, and the shared timer restarts only when no ViewDialog
     * dialog is open. A pause dialog left open therefore keeps the timer stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        Utils.hideSystemUI(this);

        if (!dialog.isAnyDialogOpen) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(this);
        }
    }

    /**
     * The immersive mode is reapplied whenever focus comes back, for example after a dialog or
     * toast has taken focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * An empty carts_id means no offer is saved for this floor. Three cards are rolled, or six
     * with starting bonus 3, and the offer is saved at once so a recreated activity shows the same
     * cards. Otherwise the saved ids are restored and paired by position with the saved prices.
     * cardPrices must have at least as many entries as cardIds.
     */
    private void populateMerchantCard(String cardIds, String cardPrices){
        // Each getRandomCard call appends one card to heroCardList, so three calls fill slots 0 to
        // 2 and three more fill slots 3 to 5.
        if (cardIds.equals("")) {
            getRandomCard(globalCardList);
            getRandomCard(globalCardList);
            getRandomCard(globalCardList);

            if (tournament_starting_bonus == 3){
                getRandomCard(globalCardList);
                getRandomCard(globalCardList);
                getRandomCard(globalCardList);
            }

            // From here on list and heroCardList are the same object.
            list = heroCardList;

            // The rolled offer is committed before any slot is drawn.
            saveMerchantCard(list);
        }

        else {
            // The index pairs each restored card with the price at the same position. For ids
            // "12|40|7|" and prices "60|140|265|", card 40 gets the price "140".
            int index = 0;

            String[] delimited = cardIds.split("\\|");
            String[] delimitedPrice = cardPrices.split("\\|");
            for (String number : delimited) {
                int n = Integer.parseInt(number);
                heroCardList.add(globalCardList.get(n));
                // The cards added here are the objects held in globalCardList, so the price is
                // written onto those shared instances.
                heroCardList.get(index).price = delimitedPrice[index];
                index++;
            }
            list = heroCardList;
        }
    }

    /**
     * This method writes the offer as two "|" terminated strings, ids and prices, in slot order,
     * and commits them. A card of rarity 2 with a roll of 60 stores "120|"; under rule 4 it stores
     * "240|".
     */
    private void saveMerchantCard(List<HeroCard> list) {
        int index = 0;
        StringBuilder saved = new StringBuilder();
        StringBuilder saved_price = new StringBuilder();

        for (HeroCard card : list) {

            saved.append(card.id);
            saved.append("|");


            // New prices are computed only while the saved price string is empty, that is on the
            // first roll of a floor or after a reroll cleared it. Otherwise each card keeps its
            // current price.
            if (dungeon_saved_reward_card_price.equals("")) {
                int rarity = Integer.parseInt(card.rarity);

                // The price is rarity times Utils.randomBetween(55, 75). A rare card gets 55 more.
                // For example, rarity 3 with a roll of 70 gives 210 + 55 = 265, and doubling under
                // rule 4 applies after the bonus, giving 530.
                int price = Integer.parseInt(card.rarity) * Utils.randomBetween(55, 75);

                if (rarity == 3) {
                    price += 55;
                }

                if (player_dungeon_rules == 4) {
                    price = price * 2;
                }

                saved_price.append(price);
                saved_price.append("|");

                // The price is stored as a string on the card, because the buy buttons display it
                // and parse it back with Integer.valueOf.
                list.get(index).price = String.valueOf(price);

            }
            else{
                saved_price.append(card.price);
                saved_price.append("|");
            }

            index++;

        }
        // The saved strings end with "|". String.split drops the trailing empty token, so
        // populateMerchantCard reads back exactly one entry per card.
        editor.putString("dungeon_saved_reward_card", saved.toString());
        editor.putString("dungeon_saved_reward_card_price", saved_price.toString());
        editor.commit();
    }

    /**
     * This fills slots 1 to 3 from list positions 0 to 2 and binds their buy buttons, so list must
     * hold at least three cards. It runs again after each reroll, replacing the listeners.
     */
    private void populateCardSlot(){
        cardpedia_title1.setText(list.get(0).name);
        cardpedia_title2.setText(list.get(1).name);
        cardpedia_title3.setText(list.get(2).name);

        // Type "1" shows the combat symbol and "2" the magic symbol. Any other type leaves the
        // image view unchanged.
        if (list.get(0).type.equals("1")) {
            Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type1);
        } else if (list.get(0).type.equals("2")) {
            Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type1);
        }
        if (list.get(1).type.equals("1")) {
            Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type2);
        } else if (list.get(1).type.equals("2")) {
            Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type2);
        }
        if (list.get(2).type.equals("1")) {
            Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type3);
        } else if (list.get(2).type.equals("2")) {
            Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type3);
        }

        // The frame follows rarity: "0" is neutral, "1" or "97" bronze, "2" or "98" silver, "3" or
        // "99" gold, and any other value bronze. "null" loads no frame. The same mapping is
        // repeated for each slot.
        if (list.get(0).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border1);
        } else if (list.get(0).rarity.equals("1") || list.get(0).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border1);
        } else if (list.get(0).rarity.equals("2") || list.get(0).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border1);
        } else if (list.get(0).rarity.equals("3") || list.get(0).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border1);

        } else if (list.get(0).rarity.equals("null")) {
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border1);
        }
        if (list.get(1).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border2);
        } else if (list.get(1).rarity.equals("1") || list.get(1).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border2);
        } else if (list.get(1).rarity.equals("2") || list.get(1).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border2);
        } else if (list.get(1).rarity.equals("3") || list.get(1).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border2);

        } else if (list.get(1).rarity.equals("null")) {
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border2);
        }
        if (list.get(2).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border3);
        } else if (list.get(2).rarity.equals("1") || list.get(2).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border3);
        } else if (list.get(2).rarity.equals("2") || list.get(2).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border3);
        } else if (list.get(2).rarity.equals("3") || list.get(2).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border3);

        } else if (list.get(2).rarity.equals("null")) {
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border3);
        }

        //CARD 1-3 TEXT
        cardpedia_text1.setText(Utils.fromHtml(Utils.composeCardText(getApplicationContext(), list.get(0), 0, 0,0, 0, 0, "", -1, false)));
        // The card text is built by Utils.composeCardText with all modifiers at 0, an empty string
        // and -1, then rendered as HTML.
        cardpedia_text2.setText(Utils.fromHtml(Utils.composeCardText(getApplicationContext(), list.get(1), 0, 0, 0, 0, 0, "", -1, false)));
        cardpedia_text3.setText(Utils.fromHtml(Utils.composeCardText(getApplicationContext(), list.get(2), 0, 0, 0, 0, 0, "", -1, false)));

        //cardpedia_image1
        RequestCreator request1 = Picasso.get().load(getResources().getIdentifier("drawable/" + list.get(0).image, null, getPackageName()));
        // The card art is found by its drawable name at runtime. The card back is shown as a
        // placeholder while Picasso loads and fits the image.
        request1.placeholder(R.drawable.back_card_container);
        request1.fit();
        request1.into(cardpedia_image1);

        //cardpedia_image2
        RequestCreator request2 = Picasso.get().load(getResources().getIdentifier("drawable/" + list.get(1).image, null, getPackageName()));
        request2.placeholder(R.drawable.back_card_container);
        request2.fit();
        request2.into(cardpedia_image2);

        //cardpedia_image3
        RequestCreator request3 = Picasso.get().load(getResources().getIdentifier("drawable/" + list.get(2).image, null, getPackageName()));
        request3.placeholder(R.drawable.back_card_container);
        request3.fit();
        request3.into(cardpedia_image3);

        // Tapping a slot opens the card detail dialog. The listener reads list at click time, so
        // after a reroll it shows the card now in that slot.
        cardpedia_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showCardInfoDialog(TournamentMerchantActivity.this, fontHelper, null, null, list.get(0), "", "");
            }
        });

        cardpedia_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showCardInfoDialog(TournamentMerchantActivity.this, fontHelper, null, null, list.get(1), "", "");
            }
        });

        cardpedia_layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showCardInfoDialog(TournamentMerchantActivity.this, fontHelper, null, null, list.get(2), "", "");
            }
        });

        // The button shows the saved price string. The handler below rechecks coins from the
        // preferences before opening the confirm dialog.
        btnBuyCard1.setText(list.get(0).price);
        btnBuyCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                // The deck is reloaded too, so the confirm step appends to the stored deck rather
                // than a stale copy.
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                // The price comes from the card's string field. Under a restored offer it is the
                // value read from dungeon_saved_reward_card_price.
                int price = Integer.valueOf(list.get(0).price);

                if (dungeon_coin >= price ) {
                    showConfirmDialog(0, list.get(0).name, price);
                }
                else{
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnBuyCard2.setText(list.get(1).price);
        btnBuyCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                int price = Integer.valueOf(list.get(1).price);

                if (dungeon_coin >= price ) {
                    showConfirmDialog(1, list.get(1).name, price);
                }
                else{
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }
                }
        });

        btnBuyCard3.setText(list.get(2).price);
        btnBuyCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                int price = Integer.valueOf(list.get(2).price);

                if (dungeon_coin >= price ) {
                    showConfirmDialog(2, list.get(2).name, price);
                }
                else{
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * This mirrors populateCardSlot for slots 4 to 6, using list positions 3 to 5. It must be
     * called only when the offer holds six cards, which onCreate and the reroll ensure by checking
     * starting bonus 3.
     */
    private void populateCardSlotExtra(){
        cardpedia_title4.setText(list.get(3).name);
        cardpedia_title5.setText(list.get(4).name);
        cardpedia_title6.setText(list.get(5).name);

        if (list.get(3).type.equals("1")) {
            Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type4);
        } else if (list.get(3).type.equals("2")) {
            Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type4);
        }

        if (list.get(4).type.equals("1")) {
            Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type5);
        } else if (list.get(4).type.equals("2")) {
            Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type5);
        }

        if (list.get(5).type.equals("1")) {
            Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type6);
        } else if (list.get(5).type.equals("2")) {
            Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type6);
        }

        if (list.get(3).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border4);
        } else if (list.get(3).rarity.equals("1") || list.get(3).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border4);
        } else if (list.get(3).rarity.equals("2") || list.get(3).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border4);
        } else if (list.get(3).rarity.equals("3") || list.get(3).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border4);

        } else if (list.get(3).rarity.equals("null")) {
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border4);
        }

        if (list.get(4).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border5);
        } else if (list.get(4).rarity.equals("1") || list.get(4).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border5);
        } else if (list.get(4).rarity.equals("2") || list.get(4).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border5);
        } else if (list.get(4).rarity.equals("3") || list.get(4).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border5);

        } else if (list.get(4).rarity.equals("null")) {
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border5);
        }

        if (list.get(5).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border6);
        } else if (list.get(5).rarity.equals("1") || list.get(5).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border6);
        } else if (list.get(5).rarity.equals("2") || list.get(5).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border6);
        } else if (list.get(5).rarity.equals("3") || list.get(5).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border6);

        } else if (list.get(5).rarity.equals("null")) {
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border6);
        }

        //CARD 4-6 TEXT
        cardpedia_text4.setText(Utils.fromHtml(Utils.composeCardText(getApplicationContext(), list.get(3), 0, 0,0, 0, 0, "", -1, false)));
        cardpedia_text5.setText(Utils.fromHtml(Utils.composeCardText(getApplicationContext(), list.get(4), 0, 0, 0, 0, 0, "", -1, false)));
        cardpedia_text6.setText(Utils.fromHtml(Utils.composeCardText(getApplicationContext(), list.get(5), 0, 0, 0, 0, 0, "", -1, false)));

        //cardpedia_image4
        RequestCreator request4 = Picasso.get().load(getResources().getIdentifier("drawable/" + list.get(3).image, null, getPackageName()));
        request4.placeholder(R.drawable.back_card_container);
        request4.fit();
        request4.into(cardpedia_image4);

        //cardpedia_image5
        RequestCreator request5 = Picasso.get().load(getResources().getIdentifier("drawable/" + list.get(4).image, null, getPackageName()));
        request5.placeholder(R.drawable.back_card_container);
        request5.fit();
        request5.into(cardpedia_image5);

        //cardpedia_image6
        RequestCreator request6 = Picasso.get().load(getResources().getIdentifier("drawable/" + list.get(5).image, null, getPackageName()));
        request6.placeholder(R.drawable.back_card_container);
        request6.fit();
        request6.into(cardpedia_image6);

        cardpedia_layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showCardInfoDialog(TournamentMerchantActivity.this, fontHelper, null, null, list.get(3), "", "");
            }
        });

        cardpedia_layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showCardInfoDialog(TournamentMerchantActivity.this, fontHelper, null, null, list.get(4), "", "");
            }
        });

        cardpedia_layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showCardInfoDialog(TournamentMerchantActivity.this, fontHelper, null, null, list.get(5), "", "");
            }
        });

        // The extra card buttons pass positions 3 to 5 to showConfirmDialog, which maps them to
        // the dungeon_buy_card4 to 6 flags.
        btnBuyCard4.setText(list.get(3).price);
        btnBuyCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                int price = Integer.valueOf(list.get(3).price);

                if (dungeon_coin >= price ) {
                    showConfirmDialog(3, list.get(3).name, price);
                }
                else{
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }

            }
        });

        btnBuyCard5.setText(list.get(4).price);
        btnBuyCard5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                int price = Integer.valueOf(list.get(4).price);

                if (dungeon_coin >= price ) {
                    showConfirmDialog(4, list.get(4).name, price);
                }
                else{
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }

            }
        });

        btnBuyCard6.setText(list.get(5).price);
        btnBuyCard6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                int price = Integer.valueOf(list.get(5).price);

                if (dungeon_coin >= price ) {
                    showConfirmDialog(5, list.get(5).name, price);
                }
                else{
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(TournamentMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * This reloads every bought flag from the preferences and disables each matching slot. It only
     * hides buttons and greys out backgrounds, and never shows them again, so it is safe to call
     * after every purchase.
     */
    public void checkAcquired(){
        dungeon_buy_card1 = sharedpreferences.getBoolean("dungeon_buy_card1", false);
        dungeon_buy_card2 = sharedpreferences.getBoolean("dungeon_buy_card2", false);
        dungeon_buy_card3 = sharedpreferences.getBoolean("dungeon_buy_card3", false);
        dungeon_buy_card4 = sharedpreferences.getBoolean("dungeon_buy_card4", false);
        dungeon_buy_card5 = sharedpreferences.getBoolean("dungeon_buy_card5", false);
        dungeon_buy_card6 = sharedpreferences.getBoolean("dungeon_buy_card6", false);
        dungeon_buy_service1 = sharedpreferences.getBoolean("dungeon_buy_service1", false);
        dungeon_buy_service2 = sharedpreferences.getBoolean("dungeon_buy_service2", false);
        dungeon_buy_service3 = sharedpreferences.getBoolean("dungeon_buy_service3", false);
        dungeon_buy_service_extra = sharedpreferences.getBoolean("dungeon_buy_service_extra", false);

        if (dungeon_buy_card1) {
            btnBuyCard1.setVisibility(View.GONE);
            card_disable1.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_card2) {
            btnBuyCard2.setVisibility(View.GONE);
            card_disable2.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_card3) {
            btnBuyCard3.setVisibility(View.GONE);
            card_disable3.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_card4) {
            btnBuyCard4.setVisibility(View.GONE);
            card_disable4.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_card5) {
            btnBuyCard5.setVisibility(View.GONE);
            card_disable5.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_card6) {
            btnBuyCard6.setVisibility(View.GONE);
            card_disable6.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_service1) {
            btnBuyService1.setVisibility(View.GONE);
            service_disable1.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_service2) {
            btnBuyService2.setVisibility(View.GONE);
            service_disable2.setBackgroundResource(R.drawable.pergamena_disable);
        }

        if (dungeon_buy_service3) {
            btnBuyService3.setVisibility(View.GONE);
            service_disable3.setBackgroundResource(R.drawable.pergamena_disable);
        }

        // The shared extra flag hides the whole remove, transform and duplicate row, not a single
        // button.
        if (dungeon_buy_service_extra) {
            layout_service_extra.setVisibility(View.GONE);
        }
    }

    /**
     * Only cards whose name contains "*" are checked. Such a card is refused (returns false) when
     * any deck card's name contains its name, so it cannot be offered twice in a run. Every other
     * card passes. Each entry of deck must parse as an index into globalCardList.
     */
    public boolean checkEqualQuest(HeroCard card_inspect, String[] deck) {
        if (card_inspect.name.contains("*")) {
            for (int k = 0; k < deck.length; k++) {
                HeroCard card_inside = globalCardList.get(Integer.valueOf(deck[k]));
                if(card_inside.name.contains(card_inspect.name)){
                    Log.d("QUESTCHECK", card_inspect.name + " - "  + card_inside.name);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * This picks one random card from allCard and appends it to heroCardList. Candidates are drawn
     * until one passes every check, and the deck is split here so checkEqualQuest can compare
     * against the cards already owned.
     */
    public void getRandomCard(ArrayList<HeroCard> allCard) {
        String[] deck;
        deck = dungeon_deck.split("\\|");

        int index;

        Random rnd = new Random();

        boolean is_equal_quest = true;

        // A new Random is created on each call. The first draw is checked before the loop so the
        // loop condition has an is_equal_quest value to test.
        index = rnd.nextInt(allCard.size());

        HeroCard card_check = allCard.get(index);
        is_equal_quest = checkEqualQuest(card_check, deck);

        // A draw is rejected when it is already in this offer, when it is a "*" card whose name
        // already appears in the deck, or when its rarity is "null", "0", "97", "98" or "99".
        // allCard must contain at least one card that passes every check, because the loop has no
        // attempt limit.
        while(heroCardList.contains(allCard.get(index)) || !is_equal_quest || allCard.get(index).rarity.equals("null") || allCard.get(index).rarity.equals("0") || allCard.get(index).rarity.equals("97") || allCard.get(index).rarity.equals("98") || allCard.get(index).rarity.equals("99")){
            index = rnd.nextInt(allCard.size());
            is_equal_quest = checkEqualQuest(allCard.get(index), deck);
        }

        heroCardList.add(allCard.get(index));
    }

    /**
     * This picks a replacement for the card whose id is remove_card from a pool of the same
     * rarity. It shows the before and after dialog, then swaps the id in the in-memory deck; the
     * caller stores the deck.
     */
    public void getRandomCardTransform(ArrayList<HeroCard> allCard, int remove_card) {
        Random rnd = new Random();

        int index;

        boolean is_equal_quest = true;

        index = rnd.nextInt(allCard.size());

        String[] deck;
        deck = dungeon_deck.split("\\|");

        HeroCard card_check = allCard.get(index);
        is_equal_quest = checkEqualQuest(card_check, deck);

        // On top of the getRandomCard checks, a draw is rejected when it has the same id as the
        // card being replaced, or when Utils.checkUnlocked refuses its level for global_level.
        // Unlike getRandomCard, the current offer is not checked.
        while(Integer.parseInt(allCard.get(index).id) == remove_card || !is_equal_quest  || allCard.get(index).rarity.equals("null") || allCard.get(index).rarity.equals("0") || allCard.get(index).rarity.equals("97") || allCard.get(index).rarity.equals("98") || allCard.get(index).rarity.equals("99") || !Utils.checkUnlocked(Integer.parseInt(allCard.get(index).level), global_level, sharedpreferences)){
            index = rnd.nextInt(allCard.size());
            is_equal_quest = checkEqualQuest(allCard.get(index), deck);
        }

        // The new card is looked up in globalCardList by its id, which relies on a card's id
        // matching its index in that list.
        showResultServiceDialog(globalCardList.get(remove_card), globalCardList.get(Integer.parseInt(allCard.get(index).id)));
        // Only the first occurrence of the old id is replaced, with the new id followed by "|". A
        // deck holding two copies of a card therefore keeps one of them.
        dungeon_deck = Utils.replaceStringFunctionFirstOcc(dungeon_deck, String.valueOf(remove_card), allCard.get(index).id+"|");

    }

    /**
     * This shows the deck in a picker. The chosen card is removed, transformed or duplicated
     * according to type, and the deck is then stored and the extra service row hidden. Only the
     * type argument affects the outcome.
     */
    private void showCardServiceDialog(int position, int slot, String type) {
        final Dialog  dialogRemove = new Dialog(this);
        dialogRemove.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemove.setContentView(R.layout.tab_choose_card);

        try {
            dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView dialogMessage = (TextView) dialogRemove.findViewById(R.id.textRemoveTransformDuplicate);
        // The prompt text follows the service type. An unknown type leaves the layout's text in
        // place.
        if (type.equals("remove")) {
            dialogMessage.setText(R.string.text_merchant_remove_select);
        }
        else if (type.equals("transform")) {
            dialogMessage.setText(R.string.text_merchant_transform_select);
        }
        else if (type.equals("duplicate")) {
            dialogMessage.setText(R.string.text_merchant_duplicate_select);
        }
        fontHelper.setFont(dialogMessage);

        // Closing without a choice resets clickedBuy, so the service can be opened again.
        Button closeDialog = (Button) dialogRemove.findViewById(R.id.close);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedBuy = false;
                dialogRemove.dismiss();
            }
        });

        // This local list hides the offer field of the same name. Inside the click handler, list
        // means the deck cards shown in the picker, not the merchant offer.
        ArrayList<HeroCard> listCard = new ArrayList<>();
        List<HeroCard> list= listCard;
        String[] delimited = dungeon_deck.split("\\|");
        for (int index = 0; index < delimited.length; index++) {
            int n = Integer.parseInt(delimited[index]);
            listCard.add(globalCardList.get(n));
        }

        ListGenericCardAdapter listCardAdapter = new ListGenericCardAdapter(TournamentMerchantActivity.this, listCard, 0);
        RecyclerView recyclerViewCard = (RecyclerView) dialogRemove.findViewById(R.id.recyclerviewremove);
        listCardAdapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The deck is reloaded from the preferences before it is edited, so the change
                // applies to the stored deck.
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                // Remove replaces the first occurrence of the chosen id with nothing. The result
                // dialog gets null as the new card, which it shows as a removed card.
                if (type.equals("remove")) {
                    dungeon_deck = Utils.replaceStringFunctionFirstOcc(dungeon_deck, list.get(pos).id, "");
                    showResultServiceDialog(list.get(pos),null);

                }
                else if (type.equals("transform")) {
                    // Transform draws from the pool of the same rarity: "1" common, "2" uncommon,
                    // "3" rare. Any other rarity draws from the whole card list, where the rarity
                    // filters in getRandomCardTransform still apply.
                    if (list.get(pos).rarity.equals("1")) {
                        getRandomCardTransform(commonCards, Integer.parseInt(list.get(pos).id));
                    }
                    else if(list.get(pos).rarity.equals("2")){
                        getRandomCardTransform(uncommonCards, Integer.parseInt(list.get(pos).id));
                    }
                    else if(list.get(pos).rarity.equals("3")){
                        getRandomCardTransform(rareCards, Integer.parseInt(list.get(pos).id));
                    }
                    else {
                        getRandomCardTransform(globalCardList, Integer.parseInt(list.get(pos).id));
                    }
                }
                else if (type.equals("duplicate")) {
                    // Cards with "*" in the name and cards of rarity "0" cannot be duplicated. The
                    // early return leaves the deck and the extra flag untouched, so the player can
                    // pick another card.
                    if (list.get(pos).name.contains("*") || list.get(pos).rarity.equals("0")){
                        clickedBuy = false;
                        SoundManager.getInstance().play(R.raw.message_error);
                        Toast.makeText(TournamentMerchantActivity.this, getText(R.string.no_duplicate), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The chosen id is appended once more with a "|" separator. The result dialog
                    // shows the same card on both sides.
                    dungeon_deck = DelimitedAppender.appendDelimited(new StringBuilder().append(dungeon_deck), list.get(pos).id, "|");
                    showResultServiceDialog(list.get(pos),list.get(pos));
                }

                // This shared tail runs after each of the three services, and only once per stop
                // because the row is hidden and its flag stored.
                clickedBuy = false;
                SoundManager.getInstance().play(R.raw.buy_coin);
                
                dialogRemove.dismiss();
                
                layout_service_extra.setVisibility(View.GONE);
                editor.putBoolean("dungeon_buy_service_extra", true);

                editor.putString("dungeon_deck", dungeon_deck);
                editor.commit();
                    }
        });

        // This also fires after a successful choice dismisses the dialog, so clickedBuy is reset
        // on every exit path.
        dialogRemove.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        clickedBuy = false;
                    }
                });

        recyclerViewCard.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCard.setHasFixedSize(true);
        recyclerViewCard.setAdapter(listCardAdapter);

        dialogRemove.show();
    }

    /**
     * This asks the player to confirm buying the card at offer slot position for price coins. On
     * confirm it rechecks coins, appends the card to the deck and marks the slot bought.
     */
    private void showConfirmDialog(int position, String name, int price) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);

        dialogTitle.setVisibility(View.GONE);

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        dialogMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.coin_icon, 0, 0);
        // The message format receives the card name and the price as strings and is rendered as
        // HTML.
        dialogMessage.setText(Utils.fromHtml(String.format(getResources().getString(R.string.message_buy_coin), name, String.valueOf(price))));
        fontHelper.setFont(dialogMessage);

        Button btnCloseDialog = (Button) dialog.findViewById(R.id.btnNo);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });

        Button btnCloseGPlay = (Button) dialog.findViewById(R.id.btnOk);
        btnCloseGPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the flow is the same whether or not the purchase
                // goes through below.
                dialog.dismiss();

                dungeon_coin = sharedpreferences.getInt("dungeon_coin", 0);
                dungeon_deck = sharedpreferences.getString("dungeon_deck", "");

                // Coins are checked again because they may have changed since the buy button was
                // tapped. If they fell short, the dialog simply closes with no purchase.
                if (dungeon_coin >= price) {
                    SoundManager.getInstance().play(R.raw.buy_coin);
                    dungeon_deck = DelimitedAppender.appendDelimited(new StringBuilder().append(dungeon_deck), list.get(position).id, "|");

                    // Under rule 12 every bought card is added twice, except cards whose name
                    // contains "*", which are added once.
                    if (player_dungeon_rules == 12 && !list.get(position).name.contains("*")){
                        dungeon_deck = DelimitedAppender.appendDelimited(new StringBuilder().append(dungeon_deck), list.get(position).id, "|");
                    }

                    dungeon_coin -= price;
                    textCoin.setText(String.valueOf(dungeon_coin));

                    // This refreshes cardDeckList, so the run info dialog includes the new card.
                    setDeckText( dungeon_deck);

                    editor.putString("dungeon_deck", dungeon_deck);
                    editor.putInt("dungeon_coin", dungeon_coin);

                    // Positions 0 to 5 map to dungeon_buy_card1 to dungeon_buy_card6, matching the
                    // slot that opened the dialog.
                    if(position == 0) {
                        editor.putBoolean("dungeon_buy_card1", true);
                    }
                    if(position == 1) {
                        editor.putBoolean("dungeon_buy_card2", true);
                    }
                    if(position == 2) {
                        editor.putBoolean("dungeon_buy_card3", true);
                    }
                    if(position == 3) {
                        editor.putBoolean("dungeon_buy_card4", true);
                    }
                    if(position == 4) {
                        editor.putBoolean("dungeon_buy_card5", true);
                    }
                    if(position == 5) {
                        editor.putBoolean("dungeon_buy_card6", true);
                    }

                    // The card counter grows by one per purchase, even when rule 12 adds two
                    // copies.
                    editor.putInt("tournamentCardsCollected", ++tournamentCardsCollected);

                    editor.commit();

                    checkAcquired();

                }
            }
        });

        fontHelper.setFont(btnCloseDialog);
        fontHelper.setFont(btnCloseGPlay);

        dialog.show();
    }

    /**
     * This shows a card before and after a service. A null newcard means the card was removed, and
     * the right side then shows the old art under the removed-card frame. Equal cards indicate a
     * duplicate.
     */
    private void showResultServiceDialog(HeroCard oldcard, HeroCard newcard) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_service_result);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView done = (TextView) dialog.findViewById(R.id.done);
        fontHelper.setFont(done);

        ImageView oldPhoto = (ImageView) dialog.findViewById(R.id.oldImage);
        ImageView oldBorder = (ImageView) dialog.findViewById(R.id.oldBorder);
        ImageView oldType = (ImageView) dialog.findViewById(R.id.oldType);

        // The art is set directly from the drawable found by name, without Picasso.
        oldPhoto.setImageResource(getResources().getIdentifier("drawable/" + oldcard.image, null, this.getPackageName()));

        // For the old card, any rarity outside the known values falls back to the neutral frame,
        // while the new card below falls back to bronze.
        if (oldcard.rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(oldBorder);
        } else if (oldcard.rarity.equals("1") || oldcard.rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(oldBorder);
        } else if (oldcard.rarity.equals("2") || oldcard.rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(oldBorder);
        } else if (oldcard.rarity.equals("3") || oldcard.rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(oldBorder);

        } else {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(oldBorder);
        }

        // The type symbol is skipped when a card has no type, leaving the icon slot empty.
        if (oldcard.type != null) {
            if (oldcard.type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(oldType);
            } else if (oldcard.type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(oldType);
            }
        }

        ImageView newPhoto = (ImageView) dialog.findViewById(R.id.newImage);
        ImageView newBorder = (ImageView) dialog.findViewById(R.id.newBorder);
        ImageView newType = (ImageView) dialog.findViewById(R.id.newType);

        if (newcard != null) {
            newPhoto.setImageResource(getResources().getIdentifier("drawable/" + newcard.image, null, this.getPackageName()));

            if (newcard.rarity.equals("0")) {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(newBorder);
            } else if (newcard.rarity.equals("1") || newcard.rarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(newBorder);
            } else if (newcard.rarity.equals("2") || newcard.rarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(newBorder);
            } else if (newcard.rarity.equals("3") || newcard.rarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(newBorder);

            } else {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(newBorder);
            }

            if (newcard.type != null) {
                if (newcard.type.equals("1")) {
                    Picasso.get().load(R.drawable.common_combat_symbol).into(newType);
                } else if (newcard.type.equals("2")) {
                    Picasso.get().load(R.drawable.common_magic_symbol).into(newType);
                }
            }
        }
        else{
            // A removal shows the removed card's art with the removed-card frame, and no type
            // icon.
            newPhoto.setImageResource(getResources().getIdentifier("drawable/" + oldcard.image, null, this.getPackageName()));
            newBorder.setImageResource(R.drawable.removed_card_container);        }

        dialog.show();
    }

    /**
     * This asks the player whether to watch a video for the gift. Only the OK button starts the
     * rewarded flow.
     */
    private void showVideoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);

        dialogTitle.setVisibility(View.GONE);

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        dialogMessage.setText(R.string.message_video_gift);
        dialogMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_media, 0, 0);
        fontHelper.setFont(dialogMessage);

        Button btnCloseDialog = (Button) dialog.findViewById(R.id.btnNo);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });

        Button btnCloseGPlay = (Button) dialog.findViewById(R.id.btnOk);
        btnCloseGPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                // GiveReward runs as the reward callback. RewardedUi.bind receives freeGift for
                // both of its arguments.
                AdsFlow.rewarded(
                        TournamentMerchantActivity.this,
                        AdPlacement.TOURNAMENT_MERCHANT,
                        rewardOpportunityKey,
                        () -> GiveReward(),
                        RewardedUi.bind(freeGift, freeGift)
                );

            }
        });

        fontHelper.setFont(btnCloseDialog);
        fontHelper.setFont(btnCloseGPlay);

        dialog.show();
    }

    // === Card Database ===
    private ArrayList<HeroCard> commonCards;
    /**
     * These pools of common, uncommon and rare cards come from MyApplication in onCreate, and
     * transform uses them to keep a replacement at the same rarity.
     */
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;

    int totalGoldEarned = 0;

    boolean dungeon_heal;
    String dungeon_skill;
    /**
     * The deck is stored as "|" separated card ids. The purchase and service handlers reload it
     * from the preferences before changing it.
     */
    String dungeon_deck;
    String dungeon_floor;
    int dungeon_life;
    int dungeon_maxlife;
    /**
     * This is read from the preferences in onCreate, before the entry marker 30 is written.
     */
    int dungeon_saved_room;

    /**
     * This pays the gift once per stop and marks it opened. It can be reached directly or as the
     * ad callback, so the stored flag is checked first.
     */
    private void GiveReward(){
        // Checking the preferences rather than the field makes a repeated callback, or a second
        // path, pay nothing once the gift has been committed.
        if (sharedpreferences.getBoolean("dungeon_saved_reward_coin", false)) {
            return;
        }
        
        SoundManager.getInstance().play(R.raw.buy_coin);

        dungeon_saved_reward_coin = true;

        // The gold comes from Utils.randomBetween(55, 95) and is added to the stored coins. For
        // example, 120 stored coins and a roll of 70 give 190.
        int gold_amount = Utils.randomBetween(55, 95);
        dungeon_coin = sharedpreferences.getInt("dungeon_coin", gold_amount) + gold_amount;

        ViewDialog.showRewardDialog(this, fontHelper, gold_amount, 0);

        textCoin.setText(String.valueOf(dungeon_coin));

        editor.putInt("dungeon_coin", dungeon_coin);
        editor.putBoolean("dungeon_saved_reward_coin", dungeon_saved_reward_coin);
        editor.commit();

        // The gift icon switches to opened at once. onCreate shows the same icon on later visits
        // to this stop because the flag is committed.
        freeGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
    }

    /**
     * This blinks the deck button and rebuilds cardDeckList from the given deck string, so the run
     * info dialog matches the stored deck. Each id must be a valid index into globalCardList.
     */
    public void setDeckText(String deck) {
        textDeck.startAnimation(animBlink);

        cardDeckList = new ArrayList<>();
        String[] delimited = deck.split("\\|");
        for (int index = 0; index < delimited.length; index++) {
            HeroCard heroCard;
            int n = Integer.parseInt(delimited[index]);
            heroCard = globalCardList.get(n);
            cardDeckList.add(heroCard);
        }

    }
    public void setHpText(String text) {
        textHp.setText(text);
    }

}
