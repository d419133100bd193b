/*
 * Runs a run's merchant screen. It loads the saved run from the "save_adventure" preferences,
 * rebuilds the player's card and skill lists from the pipe-separated ids stored there, applies
 * one-time heals, and hosts four shop tabs in a ViewPager. The tab fragments call back into the
 * public setters and refresh methods to update the coin, gem, HP and deck displays and to redraw
 * other tabs, which they reach through hostedTab. A free gift pays a random coin reward either
 * directly or after a rewarded ad, guarded by an in-memory flag and a persisted one. Leaving
 * through the exit dialog advances the floor, clears the saved shop state and opens
 * BuchheimWalkerActivity. One shared SharedPreferences editor serves all these paths, and its
 * changes become durable only at each commit.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Billing.BillingService;
import it.talnovio.heroesadventurecard.Billing.BillingUi;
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

import unnamed.LogHelper;

/**
 * Fields such as player_coin are working copies read in onCreate, while the preferences stay the
 * source that giveReward reads back from before adding.
 */
public class MerchantActivity extends AppCompatActivity
{

    /**
     * Name of the preferences file that holds the whole run; every read and write in this activity
     * goes through it.
     */
    public static final String mypreference = "save_adventure";
    public ViewPager viewPager;
    /**
     * Set by the first giveReward in this instance, so a second call (for example a repeated ad
     * callback) returns before paying.
     */
    boolean isRewardGiven = false;

    /**
     * True while the exit dialog is open, so repeated taps on exit do not stack dialogs; only No
     * resets it, and Ok leaves it set because the activity then finishes.
     */
    boolean is_exit = false;

    Boolean auto_turn = false;
    Boolean show_timer = true;
    Boolean enemy_speed = false;

    ImageView shine;

    TextView exit, freeGift;
    private TextView textCoin, textGem, textHp;
    Button textDeck;

    int player_maxlife, player_life, player_coin, player_gem;
    int player_saved_room;
    /**
     * Mirror of the persisted gift flag; the gift click listener reads this field, and giveReward
     * sets it true before committing.
     */
    Boolean player_saved_reward_coin;
    String player_floor, player_deck, player_skill;
    String player_class = "";
    int player_bonus = 0;
    int player_bonus2 = 0;
    /**
     * Count of deck cards whose name contains "[DWARF]", built in onCreate and used as the miner
     * heal amount.
     */
    int cardDwarvesGlobal = 0;

    int global_level;
    int totalFloorClimbed, totalGoldEarned;
    /**
     * Set in onCreate when the skill deck holds Luxury Gift; giveReward then adds one gem to the
     * coin reward.
     */
    Boolean skill_luxury_gift = false;
    RelativeLayout merchant_layout;



    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    /**
     * Icons in tab order: index i decorates tab i, so this order must match the addFragment calls
     * in setupViewPager.
     */
    private int[] tabIcons = {
            R.drawable.tab_card_icon,
            R.drawable.tab_skill_icon,
            R.drawable.tab_service_gold_icon,
            R.drawable.tab_service_diamond_icon
    };

    Animation startRotateAnimation;
    Animation animBlink;

    private TabLayout tabLayout;

    ImageView spritemarket;
    ImageView spritemarketglobal;

    private FontHelper fh;

    /**
     * Read from the launching intent; it switches the background and decides the saved room number
     * written in onCreate.
     */
    boolean evilMerchant   = false;
    Boolean player_tutorial_merchant;
    /**
     * Full catalogs from MyApplication; ids in the saved strings are turned into indexes into
     * these through catalogIndex.
     */
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    ArrayList<HeroCard> globalCardList = new ArrayList<>();
    /**
     * The player's current deck and skills as shown by the deck info dialog; setDeckText and
     * setSkillText replace these lists wholesale.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    Boolean player_applepie_used ;
    Boolean player_miner_used ;
    /**
     * Looping background track; null when MediaPlayer.create failed or after onDestroy, so every
     * use checks for null first.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Shared ViewDialog helper; its isAnyDialogOpen flag decides in onResume whether the run timer
     * restarts.
     */
    ViewDialog dialog;

    /**
     * Assigned in setupViewPager; until then hostedTab returns null.
     */
    ViewPagerAdapter adapter;

    private Button pause;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Limits Crashlytics to one report per activity instance.
     */
    private boolean invalidCatalogIdReported = false;
    /**
     * Built once in onCreate and passed to every AdsFlow call, so preparing and showing the ad
     * refer to the same opportunity.
     */
    private String rewardOpportunityKey;

    /**
     * Maps an id string to a catalog index; callers treat a negative result as invalid and skip
     * the entry.
     */
    public static int catalogIndex(@Nullable String id, int size) {
        return MyApplication.catalogIndex(id, size);
    }

    @Nullable
    private HeroCard cardFromId(@Nullable String id) {
        // A null catalog counts as size zero, so every id is then reported and skipped instead of
        // throwing.
        int size = globalCardList == null ? 0 : globalCardList.size();
        int index = catalogIndex(id, size);
        if (index < 0) {
            reportInvalidCatalogId("card", id, size);
            return null;
        }
        return globalCardList.get(index);
    }

    @Nullable
    private Skill skillFromId(@Nullable String id) {
        int size = globalSkillList == null ? 0 : globalSkillList.size();
        int index = catalogIndex(id, size);
        if (index < 0) {
            reportInvalidCatalogId("skill", id, size);
            return null;
        }
        return globalSkillList.get(index);
    }

    /**
     * Returns the fragment at position only when it is of tabClass, attached and has a view, so
     * callers can touch its widgets without further checks. Position must be non-negative, since
     * getItem indexes the list directly.
     */
    @Nullable
    private <T extends Fragment> T hostedTab(int position, Class<T> tabClass) {
        if (adapter == null || position >= adapter.getCount()) {
            return null;
        }
        Fragment tab = adapter.getItem(position);
        if (!tabClass.isInstance(tab) || !tab.isAdded() || tab.getView() == null) {
            return null;
        }
        return tabClass.cast(tab);
    }

    /**
     * Null or blank ids are dropped silently. Splitting an empty saved string with split("\\|")
     * yields one empty id, so an empty deck is not reported. Every other bad id is logged, but
     * only the first one per activity instance is passed to Crashlytics.
     */
    private void reportInvalidCatalogId(@NonNull String kind,
                                        @Nullable String id,
                                        int catalogSize) {
        if (id == null || id.trim().isEmpty()) {
            return;
        }
        Log.w("MerchantActivity", "Skipping invalid " + kind + " id '" + id
                + "' (catalog size " + catalogSize + ")");
        if (invalidCatalogIdReported) {
            return;
        }
        // The flag is set before recording, so a report that fails is not retried on the next bad
        // id either.
        invalidCatalogIdReported = true;
        try {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(
                    "Merchant " + kind + " id out of catalog: id=" + id
                            + " size=" + catalogSize));
        } catch (Exception ignored) {
            // Reporting failures are ignored.
        }
    }

    public boolean getEvilMerchant() {
        return evilMerchant;
    }

    /**
     * Static so it can be passed as a method reference to BillingUi.bindBannerOffer below.
     */
    public static void playClick() {
        SoundManager.getInstance().play(R.raw.click);
    }

    /**
     * This accessor and the trigger methods below expose private members through an explicit
     * activity argument.
     */
    public static FontHelper getFontHelper(MerchantActivity activity) {
        return activity.fh;
    }

    public static void triggerReward(MerchantActivity activity) {
        activity.giveReward();
    }

    /**
     * Pays the free gift. The two guards cover this instance (isRewardGiven) and an earlier claim
     * on the same floor (the persisted flag, cleared only by the exit dialog), so a repeated call
     * is a no-op.
     */
    private void giveReward() {
        Log.d("ADS_DEBUG", "-> " + isRewardGiven);
        if (isRewardGiven || sharedpreferences.getBoolean("player_saved_reward_coin", false)) {
            return;
        }

        isRewardGiven = true;
        SoundManager.getInstance().play(R.raw.buy_coin);
        // Example: a roll of 70 becomes 140 for a pirate whose first or second bonus slot is 1.
        int addedCoin = Utils.randomBetween(55, 95);
        if (player_class.equals("pirate") && (player_bonus == 1 || player_bonus2 == 1)) {
            addedCoin *= 2;
        }

        int addedGem = 0;
        if (skill_luxury_gift) {
            addedGem = 1;
            // Reads the stored gem count rather than the field, so any change written to
            // preferences since onCreate is kept; stored 3 becomes 4.
            player_gem = sharedpreferences.getInt("player_gem", 0) + 1;
            textGem.setText(String.valueOf(player_gem));
            editor.putInt("player_gem", player_gem);
        }

        ViewDialog.showRewardDialog(this, fh, addedCoin, addedGem);
        player_saved_reward_coin = true;
        // Same pattern for coins: stored 120 plus a roll of 70 gives 190. The default 50 matches
        // the one used in onCreate.
        player_coin = sharedpreferences.getInt("player_coin", 50) + addedCoin;
        textCoin.setText(String.valueOf(player_coin));
        editor.putInt("player_coin", player_coin);
        editor.putBoolean("player_saved_reward_coin", player_saved_reward_coin);
        // totalGoldEarned is the value read in onCreate, so the stored total is that snapshot plus
        // this gift.
        editor.putInt("totalGoldEarned", totalGoldEarned + addedCoin);
        // One commit writes the gem, coin, gift flag and total together, before the gift icon
        // switches to opened.
        editor.commit();
        freeGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
    }

    public static String getRewardOpportunityKey(MerchantActivity activity) {
        return activity.rewardOpportunityKey;
    }

    public static void triggerVideoDialog(MerchantActivity activity) {
        activity.showVideoDialog();
    }

    public static void triggerExitDialog(MerchantActivity activity) {
        activity.showExitDialog();
    }

    /**
     * Prepares the rewarded ad again before asking, so it can load while the player decides.
     * Tapping Ok shows the rewarded ad, whose reward is giveReward.
     */
    private void showVideoDialog() {
        AdsFlow.prepare(this, AdPlacement.MERCHANT, rewardOpportunityKey);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so backing out just closes the dialog and no ad is shown.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm_ads);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            LogHelper.logError(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);
        text.setText(R.string.message_video_gift);
        fh.setFont(text);

        TextView adsBannerText = (TextView) dialog.findViewById(R.id.ads_banner_text);
        adsBannerText.setText(R.string.remove_ads_context_benefit);
        fh.setFont(adsBannerText);

        LinearLayout bannerLayout = (LinearLayout) dialog.findViewById(R.id.banner_layout);
        Button removeAdsBuy = (Button) dialog.findViewById(R.id.remove_ads_buy);
        // Shows a purchase banner inside this dialog for the same product id that BuyInappNoAds
        // buys, with playClick as its click sound.
        BillingUi.bindBannerOffer(this, this, dialog, bannerLayout, removeAdsBuy,
                "it.talnovio.rogueadventure.removeads", "merchant_offer",
                MerchantActivity::playClick);

        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                BillingUi.dismissOffer(dialog, "declined");
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> {
            SoundManager.getInstance().play(R.raw.click);
            BillingUi.dismissOffer(dialog, "rewarded_selected");
            Log.d("ADS_DEBUG", "onclick");
            // The reward runs through giveReward, whose guards keep a repeated callback from paying
            // twice. freeGift is bound as the view that shows the ad's progress.
            AdsFlow.rewarded(this, AdPlacement.MERCHANT, rewardOpportunityKey, this::giveReward,
                    RewardedUi.bind(freeGift, freeGift));
        });

        fh.setFont(btnNo);
        fh.setFont(btnOk);

        dialog.show();
    }

    /**
     * Starts a purchase of the product id also offered in the video dialog banner, tagged with the
     * source "merchant".
     */
    private void BuyInappNoAds() {
        BillingUi.buy(this, "it.talnovio.rogueadventure.removeads", "merchant", null);
    }

    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the only ways out are No and Ok; this keeps is_exit in step with
        // whether the dialog is showing.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            LogHelper.logError(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);
        text.setText(R.string.message_confirm_exit);
        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exit_icon, 0, 0);
        fh.setFont(text);

        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                is_exit = false;
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit is disabled first so no further tap can open another dialog while the
                // activity is finishing.
                exit.setClickable(false);
                exit.setOnClickListener(null);
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                // player_floor is stored as a string, so "4" becomes "5" here; a non-numeric value
                // would throw NumberFormatException.
                int nextFloor = Integer.valueOf(player_floor) + 1;
                AdsFlow.abandonRewarded(MerchantActivity.this);
                editor.putString("player_floor", String.valueOf(nextFloor));
                // Clears every saved shop offer and resets the gift and Apple Pie flags so the
                // next floor starts without them; the saved room goes back to 1. Everything is
                // written by the single commit below, before the next activity starts.
                editor.putString("player_saved_reward_skill", "");
                editor.putString("player_saved_reward_card", "");
                editor.putString("player_saved_reward_card_price", "");
                editor.putString("player_saved_reward_service", "");
                editor.putString("player_saved_reward_service_price", "");
                editor.putString("player_saved_reward_blackmarket", "");
                editor.putBoolean("player_saved_reward_coin", false);
                editor.putBoolean("player_applepie_used", false);
                editor.putInt("player_saved_room", 1);
                editor.putInt("totalFloorClimbed", totalFloorClimbed + 1);
                editor.commit();
                Intent intent = new Intent(MerchantActivity.this, BuchheimWalkerActivity.class);
                // finish comes before startActivity; the new activity still starts, and this one
                // is not left in the back stack.
                finish();
                startActivity(intent);
                try {
                    // Any failure of the transition animation is ignored so it cannot stop the
                    // floor change.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception ignored) {
                }
            }
        });

        fh.setFont(btnNo);
        fh.setFont(btnOk);

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);

        // Runs before the catalog lists are read from MyApplication further down.
        InitialLoading firstLoad = new InitialLoading();//LOAD ELENCO EQUIPMENT E CARD
        firstLoad.inizializzaCarte(this);
        firstLoad.inizializzaSkill(this);


        dialog = new ViewDialog();
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Derived from the stored preferences once, then reused for every ad call during this
        // visit.
        rewardOpportunityKey = AdsOpportunity.key(sharedpreferences, false, "merchant");
        evilMerchant = getIntent().getBooleanExtra("evilMerchant", false);
        BillingService.get(this).refresh();

        //FIREBASE
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The ad is preloaded only when ads apply and the gift is still unclaimed; showVideoDialog
        // prepares it again anyway.
        if (AdsEligibility.shouldShowAds(this)
                && !sharedpreferences.getBoolean("player_saved_reward_coin", false)) {
            AdsFlow.prepare(this, AdPlacement.MERCHANT, rewardOpportunityKey);
        }

        // MediaPlayer.create returns null on failure, so music is optional; playback starts here
        // only when music is not muted.
        mediaPlayer = MediaPlayer.create(this, R.raw.main_merchant);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0.5f, 0.5f);
                if (!SoundManager.isMusicMuted()) {
                    mediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                Log.w("MUSIC", "Merchant music unavailable", e);
            }
        }
        // Defaults (floor "1", 50 coins, 1 gem, 50 life and max life) apply when a key is missing,
        // for example on a fresh save.
        player_deck = sharedpreferences.getString("player_deck","");
        player_floor = sharedpreferences.getString("player_floor","1");
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_saved_reward_coin = sharedpreferences.getBoolean("player_saved_reward_coin", false);
        player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
        player_skill = sharedpreferences.getString("player_skill","");
        player_class = sharedpreferences.getString("player_class","");
        player_bonus =sharedpreferences.getInt("extra_bonus", 0);
        player_bonus2 =sharedpreferences.getInt("extra_bonus2", 0);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        totalGoldEarned = sharedpreferences.getInt("totalGoldEarned", 0);
        player_tutorial_merchant = sharedpreferences.getBoolean("player_tutorial_merchant", false);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_applepie_used = sharedpreferences.getBoolean("player_applepie_used", false);
        player_miner_used = sharedpreferences.getBoolean("player_miner_used", false);

        enemy_speed = sharedpreferences.getBoolean("isFast",false);
        auto_turn = sharedpreferences.getBoolean("isAuto",false);
        show_timer = sharedpreferences.getBoolean("isTimer",true);
        // Created once and shared by every method and dialog here; queued changes persist only
        // when some path calls commit.
        editor = sharedpreferences.edit();



        //-----------------------------------------------------------------------------------------------SKILL SY
        globalSkillList = ((MyApplication) getApplication()).getHeroSkillList();
        //-----------------------------------------------------------------------------------------------CARTE SY
        globalCardList = ((MyApplication) getApplication()).getHeroCardsList();


        fh = new FontHelper(this);

        startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        spritemarket = (ImageView) findViewById(R.id.spritemarket);
        spritemarketglobal = (ImageView) findViewById(R.id.spritemarketglobal);

        textDeck = (Button) findViewById(R.id.textViewDeck);
        textDeck.setVisibility(View.VISIBLE);
        textHp = (TextView) findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textHp.setText(player_life + "/" + player_maxlife);
        textCoin = (TextView) findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        textCoin.setText(String.valueOf(player_coin));
        textGem = (TextView) findViewById(R.id.textViewGem);
        fh.setFont(textGem);
        textGem.setText(String.valueOf(player_gem));
        shine = (ImageView) findViewById(R.id.spiral);

        merchant_layout = (RelativeLayout) findViewById(R.id.merchant_layout);
        if(evilMerchant){
            merchant_layout.setBackgroundResource(R.drawable.merchant_character_evil);
        }

        //GENERO LA NUOVA COLLEZIONE IN LOCALE CON LE CARTE RIMANENTI
        String [] cardDeck = player_deck.split("\\|");
        // Splits on a literal pipe: "3|7|7" gives three ids, and duplicate ids stay separate
        // cards. Invalid ids are skipped. Dwarves are counted here because the miner heal in the
        // next loop needs the final count.
        for (int i = 0; i < cardDeck.length; i++)
        {
            HeroCard heroCard = cardFromId(cardDeck[i]);
            if (heroCard != null) {
                cardDeckList.add(heroCard);
                if(heroCard.name.contains("[DWARF]")){cardDwarvesGlobal++;}
            }
        }

        // GENERO LISTA SKILL DECK
        String [] skillDeck = player_skill.split("\\|");
        // Index 0 is never added to skillDeckList but is still checked for Apple Pie, Telescope
        // and Luxury Gift. An empty string splits into one empty id, so this loop always runs at
        // least once.
        for (int i = 0; i < skillDeck.length; i++)
        {
            Skill entry = skillFromId(skillDeck[i]);
            if (i > 0) {
                if (entry != null) skillDeckList.add(entry);
            }
            // Apple Pie heals 15 capped at max life: 40 of 50 becomes 50. The heal and its used
            // flag are only queued on the editor; the commit after this loop stores them.
            if (entry != null && entry.name.equals("Apple Pie") && !player_applepie_used) {
                player_life = player_life + 15;
                if (player_life > player_maxlife) {
                    player_life = player_maxlife;
                }
                textHp.setText(player_life + "/" + player_maxlife);
                editor.putInt("player_life", player_life);
                editor.putBoolean("player_applepie_used", true);
            }
            // Not tied to the current entry, so it fires on the first pass when the class and
            // bonus match. Example: 4 dwarf cards and life 30 of 50 give 34.
            if (player_class.equals("miner") && !player_miner_used && (player_bonus == 3 || player_bonus2 == 3)) {
                player_life = player_life + cardDwarvesGlobal;
                if (player_life > player_maxlife) {
                    player_life = player_maxlife;
                }
                textHp.setText(player_life + "/" + player_maxlife);
                editor.putInt("player_life", player_life);
                editor.putBoolean("player_miner_used", true);
                // The dwarf bonus is granted once per floor, not once per skill
                player_miner_used = true;
            }
            // The Telescope flag is only ever set to true here, never cleared.
            if (entry != null && entry.name.equals("Telescope")) {editor.putBoolean("player_telescope_active", true);}
            if (entry != null && entry.name.equals("Luxury Gift")) {skill_luxury_gift = true;}
        }

        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.showInfoRunDialog(MerchantActivity.this, getFontHelper(MerchantActivity.this), cardDeckList, skillDeckList, sharedpreferences);
            }
        });


        // Saves the current room: 3 for the normal merchant, 31 for the evil one. This commit also
        // flushes the heals and flags queued in the skill loop.
        if(!evilMerchant) {
            editor.putInt("player_saved_room", 3);
        }else{
            editor.putInt("player_saved_room", 31);
        }
        editor.commit();


        pause = (Button) findViewById(R.id.btnPause);


        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are reread on every tap so the dialog shows values saved since onCreate
                // rather than the startup copies.
                enemy_speed = sharedpreferences.getBoolean("isFast",false);
                auto_turn = sharedpreferences.getBoolean("isAuto",false);
                show_timer = sharedpreferences.getBoolean("isTimer",true);
                dialog.showPauseDialog(MerchantActivity.this, editor, getFontHelper(MerchantActivity.this), null,3,0, getString(R.string.tutorial_merchant), enemy_speed, auto_turn, show_timer, false);
            }
        });


        freeGift = (TextView) findViewById(R.id.textGift);
        // A claimed gift shows the opened icon; otherwise the sparkle animation runs. The cast
        // requires sprite_animation_stars to be an animation drawable.
        if (player_saved_reward_coin) {
            freeGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
        } else {
            shine.setImageResource(R.drawable.sprite_animation_stars);
            ((AnimationDrawable) shine.getDrawable()).start();
        }
        fh.setFont(freeGift);

        freeGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field that giveReward sets, so a tap after claiming only shows the
                // toast. When ads do not apply, the reward is paid at once without the video
                // dialog.
                if (player_saved_reward_coin) {
                    SoundManager.getInstance().play(R.raw.message_error);
                    Toast.makeText(MerchantActivity.this, getText(R.string.text_gift_open), Toast.LENGTH_LONG).show();
                } else {
                    SoundManager.getInstance().play(R.raw.click);
                    if (AdsEligibility.shouldShowAds(MerchantActivity.this)) {
                        triggerVideoDialog(MerchantActivity.this);
                    } else {
                        triggerReward(MerchantActivity.this);
                    }
                }
            }
        });




        exit = (TextView) findViewById(R.id.textExit);
        fh.setFont(exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!is_exit) {
                    is_exit = true;
                    triggerExitDialog(MerchantActivity.this);
                }
            }
        });



        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Plain white for unselected tab text and the second color for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#ffde80"));

        // This listener only logs tab changes; it drives no behaviour.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("MerchantActivity", "onTabSelected: " + tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("MerchantActivity", "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("MerchantActivity", "onTabReselected");
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);


        // The tutorial appears only on global level 1 while the merchant tutorial flag is still
        // false.
        if(!player_tutorial_merchant && global_level == 1) {
            ViewDialog.showTutorialDialog(this, editor,3,fh, 0, getString(R.string.tutorial_merchant),false);
        }

        // This must follow setupWithViewPager, which creates the tabs that getTabAt(i) looks up. Any null
        // tab is skipped.
        setupTabIcons();

        // Runs last because it walks the tab views created by setupWithViewPager.
        setCustomFont();


    }

    /**
     * Each tab gets a newly inflated customtab view whose icon child takes that tab's drawable as
     * background.
     */
    private void setupTabIcons() {
        for(int i=0; i<tabIcons.length;i++) {
            View customView = getLayoutInflater().inflate(R.layout.customtab, null);
            TabLayout.Tab item = tabLayout.getTabAt(i);

            View tabview = customView.findViewById(R.id.icon);
            tabview.setBackgroundResource(tabIcons[i]);

            if (item != null) {
                item.setCustomView(customView);
            }
        }
    }


    /**
     * Positions 0 to 3 are TabCard, TabSkill, TabService and TabBlackmarket; the refresh methods
     * below rely on this order. The fourth tab reuses the service title string.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TabCard(), getString(R.string.text_merchant_card));
        adapter.addFragment(new TabSkill(), getString(R.string.text_merchant_skill));
        adapter.addFragment(new TabService(), getString(R.string.text_merchant_service));
        adapter.addFragment(new TabBlackmarket(), getString(R.string.text_merchant_service));
        viewPager.setAdapter(adapter);

        // Keep all four tabs alive while switching between them.
        viewPager.setOffscreenPageLimit(3);
    }


    /**
     * Keeps its own fragment list so hostedTab can reach the tab instances that are actually
     * attached.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The title argument is not stored; only the fragment is kept.
         */
        public void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds, for example after the
            // activity is recreated; storing it makes getItem and hostedTab return that attached
            // instance instead of the unused one from setupViewPager.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, f);
            return f;
        }

    };

    //CARTE
    public void setDeckText(String deck) {
        // Blinks the deck button and rebuilds the deck shown by the info dialog from a full saved
        // deck string, dropping invalid ids.
        textDeck.startAnimation(animBlink);
        ArrayList<HeroCard> cardDeckList = new ArrayList<>();
        String [] cardDeck = deck.split("\\|");
        for (int i = 0; i < cardDeck.length; i++)
        {
            HeroCard heroCard = cardFromId(cardDeck[i]);
            if (heroCard != null) cardDeckList.add(heroCard);
        }
        this.cardDeckList = cardDeckList;
    }

    /**
     * Rebuilds the skill list from a full saved skill string. In normal mode the first id is left
     * out, as in onCreate; in endless mode, checked on every call, every valid id is kept.
     */
    public void setSkillText(String skill) {
        textDeck.startAnimation(animBlink);
        ArrayList<Skill> skillDeckList = new ArrayList<>();
        String [] skillDeck = skill.split("\\|");

        for (int i = 0; i < skillDeck.length; i++) {
            Skill entry = skillFromId(skillDeck[i]);

            if (entry != null) {

                if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                    if (i > 0) skillDeckList.add(entry);
                } else {
                    skillDeckList.add(entry);
                }


            }
        }
        this.skillDeckList = skillDeckList;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again whenever focus returns, for example after a dialog closes.
        if(hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * These setters only change the displayed text; writing the value to preferences is up to the
     * caller.
     */
    public void setCoinText(String text) {
        textCoin.setText(text);
    }

    public void setGemText(String text) {
        textGem.setText(text);
    }
    public void setHpText(String text) {
        textHp.setText(text);
    }



    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSystemUI(this);
        // The run timer restarts only when no ViewDialog is open; onPause always stops it, so the
        // two calls stay paired.
        boolean dialogOpen = dialog != null && dialog.isAnyDialogOpen;
        if (!dialogOpen) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing can throw IllegalStateException when the player is in a bad state, so that case
        // is logged and ignored.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Log.w("MUSIC", "Unable to pause merchant music", e);
            }
        }
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On return the music restarts from the beginning unless muted; onPause only paused it.
        if (!SoundManager.isMusicMuted() && mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.w("MUSIC", "Unable to restart merchant music", e);
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Released and then nulled so later lifecycle calls skip the player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        tabLayout = null;
        Log.i("MerchantActivity", "onDestroy");
    }

    public void setCustomFont() {

        // Relies on the TabLayout's first child holding one view per tab; only the direct children
        // of each tab view are checked for TextViews.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    TextView tv = (TextView)tabViewChild;
                    fh.setFont(tv);
                }
            }
        }
    }

    /**
     * The image must be an animation drawable for the cast to succeed; each call sets the drawable
     * again and starts it.
     */
    public void setAnimationImage() {
        spritemarket.setImageResource(R.drawable.sprite_animation_magic_point);
        AnimationDrawable frameAnimation = (AnimationDrawable) spritemarket.getDrawable();
        frameAnimation.start();
    }

    public void setAnimationGlobalImage() {
        spritemarketglobal.setImageResource(R.drawable.sprite_animation_snow);
        AnimationDrawable frameAnimation = (AnimationDrawable) spritemarketglobal.getDrawable();
        frameAnimation.start();
    }

    public void refreshCardBlackMarket(Context context) {
        // Position 0 is TabCard in setupViewPager; nothing happens when that tab is not attached
        // or has no view yet.
        TabCard tabCard = hostedTab(0, TabCard.class);
        if (tabCard != null) {
            tabCard.refreshCard(context);
        }
    }

    public void refreshServices(String name, Context context) {
        // Position 2 is TabService; the refresh is skipped when the tab is not ready.
        TabService tabService = hostedTab(2, TabService.class);
        if (tabService != null) {
            tabService.refreshService(name, context);
        }
    }

    public void refreshMisterySkill(String name, Context context) {
        // Position 1 is TabSkill, which both skill refresh methods target.
        TabSkill tabSkill = hostedTab(1, TabSkill.class);
        if (tabSkill != null) {
            tabSkill.refreshMerchantSkill(name, context);
        }
    }

    public void refreshSkillBlackMarket(Context context) {
        TabSkill tabSkill = hostedTab(1, TabSkill.class);
        if (tabSkill != null) {
            tabSkill.refreshSkill(context);
        }
    }

    /**
     * Back opens the pause dialog instead of leaving, since super is never called; leaving the
     * merchant goes through the exit dialog.
     */
    @Override
    public void onBackPressed()
    {
        enemy_speed = sharedpreferences.getBoolean("isFast",false);
        auto_turn = sharedpreferences.getBoolean("isAuto",false);
        show_timer = sharedpreferences.getBoolean("isTimer",true);
        dialog.showPauseDialog(this, editor, getFontHelper(MerchantActivity.this), null,3,0, getString(R.string.tutorial_merchant), enemy_speed, auto_turn, show_timer, false);
    }


}
