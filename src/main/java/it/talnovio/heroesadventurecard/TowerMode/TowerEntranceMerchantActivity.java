/*
 * Runs the merchant stop at a tower entrance. It rebuilds the saved run from the save_adventure
 * preferences, draws one bundle of two neutral skills into a grid, and moves the run to the next
 * floor when that bundle is bought or when the player confirms leaving. Both exits write the next
 * floor, reset the saved room fields through the shared editor, commit, finish this activity and
 * start BuchheimWalkerActivity; the is_exit flag stops a second tap from starting another
 * transition. A rewarded-ad path runs from showVideoDialog to ShowAds, which falls back to an
 * interstitial, and ends in giveReward. The application's run timer is started in onResume and
 * stopped in onPause.
 */
package it.talnovio.heroesadventurecard.TowerMode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;
import it.talnovio.heroesadventurecard.VoidMode.VoidChooseSkillAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TowerEntranceMerchantActivity extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    /**
     * Every read and write of run state in this class goes to this preference file. The single
     * editor below is reused by every write path, so puts made by different handlers pile up until
     * the next commit.
     */
    public static final String mypreference = "save_adventure";
    ViewDialog dialog;
    FontHelper fh;
    Typeface font;
    SharedPreferences.Editor editor;
    /**
     * Only player_bonus has an explicit initializer. The other ints start at Java's default 0, and
     * onCreate overwrites all five from preferences.
     */
    int player_coin,player_gem,player_life,player_maxlife,player_bonus = 0;
    String player_class,player_floor,player_deck,player_deck_copy,player_skill,player_world,player_saved_void_card,player_saved_void_skill,player_saved_void_service;
    /**
     * Stays null until giveReward sets it to true. The buy and exit paths write a literal false
     * rather than reading this field.
     */
    Boolean player_saved_reward_coin;
    Boolean player_skill_upgrade;
    private ArrayList<Service> globalServiceList = new ArrayList<>();
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    /**
     * Latch that lets giveReward add coins at most once per activity instance. This holds even if
     * the reward listener and the locale fallback in ShowAds both reach it.
     */
    boolean isRewardGiven = false;
    TextView textHp,textCoin,textGem,textDeck,btnExit,voidReward,btnGift;
    int global_level, difficulty_mode;
    /**
     * Shared latch between the exit button and the buy button. Whichever is tapped first sets it,
     * so the other cannot advance the floor again. Only the exit dialog's No button clears it.
     */
    boolean is_exit = false;
    ImageView card1,card2,slot1,slot2,difficult_sprite_l,difficult_sprite_r,shine;
    Button btnSacrifice,pause,btnReroll;
    boolean clickedBuy = false;
    private ArrayList<Service> heroServiceList = new ArrayList<>();
    private ArrayList<ArrayList<HeroCard>> heroCardList = new ArrayList<>();
    /**
     * Each inner list is one offered bundle, and a grid position indexes into this outer list.
     * getRandomSkill adds exactly one bundle, so the grid shows a single item.
     */
    private ArrayList<ArrayList<Skill>> heroSkillList = new ArrayList<>();
    /**
     * Card catalog from the application object. Entries in the player_deck string are integer
     * positions in this list, not ids.
     */
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    Boolean enemy_speed;
    Boolean auto_turn;
    Boolean show_timer;
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    /**
     * Read from the launching intent. A value of 7 allows the banner in loadBanner, and 32 picks
     * the gift message in showVideoDialog.
     */
    int enemy_type;
    GridView gvGallerySkill;
    private FrameLayout adContainerView;
    private AdView adView;
    RelativeLayout bonus_layout,reroll_layout,sacrifice_layout,hint_layout;
    RewardedAd mRewardedAd;
    InterstitialAd mInterstitialAd;
    VoidChooseSkillAdapter gridVoidSkillAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tower_entrance_skill);
        dialog = new ViewDialog();
        fh = new FontHelper(this);
        font = Typeface.createFromAsset(this.getAssets(), "gameovercre1.ttf");
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // A finished run sends the player back to MainActivity. finish() only schedules the close,
        // so onCreate returns here.
        Boolean match_finished = sharedpreferences.getBoolean("match_finished", false);
        if (match_finished) {
            Intent intent = new Intent(this, MainActivity.class);
            TowerEntranceMerchantActivity.this.finish();
            startActivity(intent);
            return;
        }

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // getInt returns 0 if the enemy_type key is absent.
        Bundle extras = getIntent().getExtras();
        enemy_type = extras.getInt("enemy_type");

        adContainerView = findViewById(R.id.ad_view_container);
        // Create an ad.
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainerView.addView(adView);
        loadBanner();

        InitialLoading initLoad = new InitialLoading();
        initLoad.inizializzaCarte(this);
        // Both catalogs are read after inizializzaCarte has run on this activity. Deck indices and
        // skill ids used below are resolved against them.
        globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();
        globalCardList = ((MyApplication) getApplication()).getHeroCardsList();

        // These fallback values seed a run with no saved data: 50 coins, 1 gem, 50/50 life and
        // floor "1".
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_skill = sharedpreferences.getString("player_skill", "");
        player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
        player_world = sharedpreferences.getString("player_world", "");
        difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_class = sharedpreferences.getString("player_class", "");
        player_bonus = sharedpreferences.getInt("extra_bonus", 0);
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        // Keeps the deck string as loaded, before the Pink or Purple Magic branches append to
        // player_deck.
        player_deck_copy = player_deck;

        // player_deck holds "|"-separated catalog positions. For example, "3|17|116|" splits to
        // ["3","17","116"] because split drops trailing empty strings. An empty deck splits to
        // [""], and parseInt("") throws NumberFormatException, so at least one index must be
        // saved.
        String[] arrayDeck = player_deck.split("\\|");
        for (int i = 0; i < arrayDeck.length; i++) {
            HeroCard myCard = globalCardList.get(Integer.parseInt(arrayDeck[i]));
            cardDeckList.add(myCard);
        }

        textDeck = findViewById(R.id.textViewDeck);
        fh.setFont(textDeck);
        textDeck.setVisibility(View.VISIBLE);
        textHp = findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textCoin =  findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        textGem =  findViewById(R.id.textViewGem);
        fh.setFont(textGem);

        textCoin.setText(String.valueOf(player_coin));
        textHp.setText(player_life + "/" + player_maxlife);
        textGem.setText(String.valueOf(player_gem));
        // Clears any compound drawables on the gem counter, leaving only the number.
        textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);

        btnExit = findViewById(R.id.textExit);
        btnExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The latch is set before the dialog opens, so repeated taps cannot stack several
                // confirm dialogs.
                if (!is_exit) {
                    is_exit = true;
                    showExitDialog();
                }
            }
        });

        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The three settings flags are re-read on each tap. The pause dialog therefore
                // gets the currently saved values, not the ones loaded in onCreate.
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                dialog.showPauseDialog(TowerEntranceMerchantActivity.this, editor, fh, null,40, 0,getString(R.string.tutorial_reward),enemy_speed,auto_turn,show_timer,false);
            }
        });

        textDeck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.showInfoRunDialog(TowerEntranceMerchantActivity.this, fh, cardDeckList, skillDeckList,sharedpreferences);
            }
        });

        gvGallerySkill = (GridView) findViewById(R.id.gridSkill);

        // Must run before the adapter is built, since the adapter is handed heroSkillList and
        // shows whatever bundles it holds at that moment.
        getRandomSkill(globalSkillList);
        gridVoidSkillAdapter = new VoidChooseSkillAdapter(getBaseContext(),heroSkillList);
        gvGallerySkill.setAdapter(gridVoidSkillAdapter);
        gvGallerySkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
                // The branch depends on the id of the view the grid reports for the click. That id
                // is set by the adapter's item layout.
                int vId = v.getId();
                if (vId == R.id.btnBuySkill) {
                    if (!is_exit) {
                        is_exit = true;
                        SoundManager.getInstance().play(R.raw.click);

                        // The floor is stored as a string and parsed here, so a saved "1" becomes
                        // "2" after the increment.
                        int new_floor = Integer.valueOf(player_floor);
                        new_floor = new_floor + 1;

                        editor.putString("player_floor", String.valueOf(new_floor));
                        // These resets match the ones in showExitDialog's OK handler. Buying and
                        // leaving therefore leave the same saved-room state behind.
                        editor.putInt("player_saved_room",1);
                        editor.putBoolean("player_saved_reward_coin", false);
                        editor.putString("player_saved_void_card", "");
                        editor.putString("player_saved_void_service", "");
                        editor.putString("player_saved_void_skill", "");
                        // Collects each bought skill id followed by "|". For example, ids "12" and
                        // "40" give "12|40|". The result is appended to player_skill, so
                        // getRandomSkill's split will exclude them next time.
                        StringBuilder sb = new StringBuilder();
                        for (Skill skill:heroSkillList.get(position)) {
                            sb.append(skill.id + "|");
                            // Item effects are matched by exact skill name, and several bundle
                            // entries can each apply their own effect in one purchase.
                            if (skill.name.equals("Gold Ingot")) {
                                // Gold Ingot adds a flat 300, so 120 coins become 420.
                                player_coin = player_coin + 300;
                                textCoin.setText(String.valueOf(player_coin));
                                editor.putInt("player_coin", player_coin);
                            }
                            if (skill.name.equals("Golden Potion")) {
                                // Golden Potion raises both maximum and current life by 10, so
                                // 30/50 becomes 40/60.
                                player_maxlife = player_maxlife + 10;
                                player_life = player_life + 10;
                                editor.putInt("player_maxlife", player_maxlife);
                                editor.putInt("player_life", player_life);
                                textHp.setText(player_life + "/" + player_maxlife);
                            }
                            if (skill.name.equals("Blessing of Sanctuary")) {
                                editor.putBoolean("player_blessing_sanctuary", true);
                            }
                            if (skill.name.equals("Phoenix Feather")) {
                                editor.putBoolean("player_phoenix_feather", true);
                            }

                            if (skill.name.equals("Pink Magic")) {
                                // Appends catalog position 116 to the saved deck string. The
                                // in-memory cardDeckList is left as it was.
                                player_deck = player_deck + "116|";
                                editor.putString("player_deck", player_deck);
                            }

                            if (skill.name.equals("Purple Magic")) {
                                player_deck = player_deck + "166|";
                                editor.putString("player_deck", player_deck);
                            }
                            if (skill.name.equals("Wild Strawberries")) {
                                // Stores a counter value of 2 under the strawberries key for later
                                // screens to read.
                                editor.putInt("player_strawberries_active", 2);
                            }
                            if (skill.name.equals("Necronomicon")) {
                                // Necronomicon halves maximum life with integer division and
                                // clamps current life to it. So 51/51 becomes 25/25, 20/51 becomes
                                // 20/25, and a maximum of 1 is left unchanged.
                                if (player_maxlife > 1) {
                                    player_maxlife = player_maxlife / 2;
                                    if (player_life > player_maxlife)
                                        player_life = player_maxlife;
                                }
                                editor.putInt("player_maxlife", player_maxlife);
                                editor.putInt("player_life", player_life);
                                textHp.setText(player_life + "/" + player_maxlife);
                            }
                        }
                        // Uses the player_skill value loaded in onCreate plus only the ids from
                        // this purchase.
                        editor.putString("player_skill", player_skill + sb.toString());
                        // commit() writes synchronously, so the values are stored before this
                        // activity finishes and the next one reads them.
                        editor.commit();
                        Intent intent = new Intent(TowerEntranceMerchantActivity.this, BuchheimWalkerActivity.class);
                        TowerEntranceMerchantActivity.this.finish();
                        TowerEntranceMerchantActivity.this.startActivity(intent);
                    }
                }
                else if (vId == R.id.skillpedia_layout) {
                    // The info dialog is given only the first skill of the bundle at the clicked
                    // position.
                    dialog.showSkillInfoDialog(TowerEntranceMerchantActivity.this, fh, null, false,heroSkillList.get(position).get(0),"");
                }
            }
        });
    }


    /**
     * Builds one bundle of two different skills and appends it to heroSkillList. A draw is
     * rejected if the skill has id 26, 30, 63, 129 or 134, is already in the bundle, is not of
     * class "neutral", fails Utils.checkUnlocked for global_level, or if its id appears
     * among the "|"-separated player_skill entries. The pool must hold at least two acceptable
     * skills, otherwise the while loop keeps drawing and never returns.
     */
    private void getRandomSkill(ArrayList<Skill> skill) {
        Random rn = new Random();
        ArrayList<Skill> heroSkills = new ArrayList<>();
        String[] playerSkills = player_skill.split("\\|");
        for (int i = 0; i < 2; i++) {
            int n = rn.nextInt(skill.size());
            while ("26".equals(skill.get(n).id) || "30".equals(skill.get(n).id)
                    || "63".equals(skill.get(n).id) || "129".equals(skill.get(n).id)
                    || "134".equals(skill.get(n).id) || heroSkills.contains(skill.get(n))
                    || Arrays.asList(playerSkills).contains(skill.get(n).id)
                    || !"neutral".equals(skill.get(n).classe)
                    || !Utils.checkUnlocked(Integer.parseInt(skill.get(n).level), global_level, sharedpreferences)) {
                n = rn.nextInt(skill.size());
            }
            heroSkills.add(skill.get(n));
        }
        heroSkillList.add(heroSkills);
    }

    /**
     * Rebuilds cardDeckList from a "|"-separated string of catalog positions and replaces the list
     * reference. player_deck and the preferences are left unchanged.
     */
    public void setDeckText(String newDeck) {
        ArrayList<HeroCard> newDeckList = new ArrayList<>();
        String myDeck = newDeck;
        String[] arrayDeck = myDeck.split("\\|");
        for (int i = 0; i < arrayDeck.length; i++) {
            HeroCard myCard = globalCardList.get(Integer.parseInt(arrayDeck[i]));
            newDeckList.add(myCard);
        }
        cardDeckList = newDeckList;
    }

    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the two buttons close it. This keeps is_exit in step with the
        // dialog's lifetime.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);

        // If the window background cannot be set, the error is logged and the dialog is still
        // shown.
        try{ dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        catch (Exception e){ Log.e("ErrorDialog", "Dialog " + e.getMessage());}

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
        message.setText(R.string.message_confirm_exit);
        message.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exit_icon,0,0);
        fh.setFont(message);

        Button btnClose = (Button) dialog.findViewById(R.id.btnNo);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                // Reopens the exit and buy paths once the player declines.
                is_exit = false;
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The exit button is disabled before the transition, so nothing more can be queued
                // from it while the activity finishes.
                btnExit.setClickable(false);
                btnExit.setOnClickListener(null);
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();

                // Same floor advance and reset as the buy path, but no skill ids or item effects
                // are written.
                int new_floor = Integer.valueOf(player_floor);
                new_floor = new_floor + 1;

                editor.putString("player_floor", String.valueOf(new_floor));
                editor.putInt("player_saved_room",1);
                editor.putBoolean("player_saved_reward_coin", false);
                editor.putString("player_saved_void_card", "");
                editor.putString("player_saved_void_service", "");
                editor.putString("player_saved_void_skill", "");
                editor.commit();

                Intent intent = new Intent(TowerEntranceMerchantActivity.this, BuchheimWalkerActivity.class);
                TowerEntranceMerchantActivity.this.finish();
                TowerEntranceMerchantActivity.this.startActivity(intent);
                try {
                    // The fade animation is requested after startActivity. A failure here only
                    // skips the animation.
                    TowerEntranceMerchantActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }catch (Exception e){
                    //Non succede niente se non funziona
                }
            }
        });

        fh.setFont(btnClose);
        fh.setFont(btnOk);

        dialog.show();
    }

    private void showVideoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the exit dialog this one can be cancelled, because declining a video changes no
        // state.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
        // enemy_type 32 shows the gift wording, and any other value shows the reroll wording. The
        // OK button runs the same ShowAds flow in both cases.
        if (enemy_type == 32) {
            message.setText(R.string.message_video_gift);
        }
        else {
            message.setText(R.string.message_video_reroll);
        }
        message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_media, 0, 0);
        fh.setFont(message);

        Button btnClose = (Button) dialog.findViewById(R.id.btnNo);
        btnClose.setOnClickListener(new View.OnClickListener() {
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
                ShowAds();
            }
        });
        fh.setFont(btnClose);
        fh.setFont(btnOk);

        dialog.show();
    }

    /**
     * Shows a non-cancelable spinner and then tries a rewarded ad. If that fails to load, it tries
     * an interstitial, and if that also fails it shows a toast. Coins come only from the rewarded
     * listener or the locale fallback below; a shown interstitial grants nothing.
     */
    private void ShowAds() {
        Log.d("ADS_DEBUG", "---------------START LOADING REWARDED-------------");
        final ProgressDialog progressBar = new ProgressDialog(this);;
        progressBar.setCancelable(false);
        progressBar.setMessage("Loading ad...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.show();
        // The no-argument Handler binds to the calling thread's Looper, which is the UI thread
        // here. The delayed message can therefore dismiss the spinner.
        Handler handlerTimer = new Handler(){
            @Override
            public void handleMessage(Message msg){
                progressBar.dismiss();
                Log.d("ADS_DEBUG","10 sec auto-dismiss");
            }
        };
        Message m = new Message();
        // Dismisses the spinner after 10000 ms even if neither load callback has arrived yet.
        handlerTimer.sendMessageDelayed(m,10000);
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d("ADS_DEBUG", "Ad loaded and saved on MYAPP");
                        progressBar.dismiss();
                        OnUserEarnedRewardListener alertListener = new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Log.i("ADS_DEBUG", "onRewarded");
                                giveReward();
                            }
                        };
                        // The reward is granted from the earned-reward listener, not on load or
                        // show, so closing the ad early gives nothing.
                        mRewardedAd.show(TowerEntranceMerchantActivity.this, alertListener);
                        // The reference is dropped right after show, since a loaded rewarded ad is
                        // shown only once.
                        mRewardedAd = null;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // Handle the error.
                        mRewardedAd = null;
                        Log.d("ADS_DEBUG",adError.getMessage());
                        Log.i("ADS_DEBUG","no rewarded ads to show, moving to inter");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(TowerEntranceMerchantActivity.this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                                Log.i("ADS", "onAdLoaded");
                                Log.i("ADS_DEBUG","loaded interstitial");
                                progressBar.dismiss();
                                mInterstitialAd.show(TowerEntranceMerchantActivity.this);
                            }
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                Log.i("ADS_DEBUG",loadAdError.getMessage());
                                mInterstitialAd = null;
                                Log.i("ADS_DEBUG","no reward and no inter");
                                progressBar.dismiss();
                                Utils.showToast(TowerEntranceMerchantActivity.this,"Video ads not available, check your internet connection or try later.");
                                // When both ad types fail, a device locale with language code "ru"
                                // still receives the reward.
                                if (Utils.getCurrentLocale(TowerEntranceMerchantActivity.this).getLanguage().equals("ru")) {
                                    giveReward();
                                }
                            }
                        });
                    }
                });
    }

    private void giveReward() {
        if(!isRewardGiven) {
            isRewardGiven = true;
            player_saved_reward_coin = true;
            SoundManager.getInstance().play(R.raw.buy_coin);
            // Pirates with player_bonus 1 get the draw doubled, so a roll of 60 becomes 120.
            int coin = Utils.randomBetween(45,75);
            if (player_class.equals("pirate") && player_bonus == 1)
                coin += coin;
            // Re-reads the saved coin total instead of using the field. If the key is absent, the
            // default is coin itself, so the total becomes coin + coin. With 200 saved and a roll
            // of 60, the result is 260.
            player_coin = sharedpreferences.getInt("player_coin", coin);
            player_coin = player_coin + coin; //45 <-> 75
            textCoin.setText(String.valueOf(player_coin));
            editor.putInt("player_coin", player_coin);
            editor.putBoolean("player_saved_reward_coin", player_saved_reward_coin);
            // Committed right away so the coins and the reward flag are saved even if the player
            // leaves before the next floor.
            editor.commit();
            btnGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
        }
    }

    private void loadBanner() {
        boolean adsRemoved = sharedpreferences.getBoolean("purchasedRemoveAds", false);
        // The banner loads only when ads have not been removed and enemy_type is 7. In every other
        // case the container is hidden and takes no space.
        if(!adsRemoved && enemy_type == 7) {
            // Test device ids are registered globally through MobileAds before the request is
            // built, so they apply to this load.
            List testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
        else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Back opens the pause dialog instead of finishing the activity. As with the pause button, the
     * settings flags are re-read first.
     */
    @Override
    public void onBackPressed() {
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        dialog.showPauseDialog(TowerEntranceMerchantActivity.this, editor, fh, null, 4, 0, getString(R.string.tutorial_reward),enemy_speed,auto_turn,show_timer,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.hideSystemUI(this);
        // The run timer starts only if no ViewDialog dialog is open. onPause stops it, so time is
        // not counted while the activity is in the background.
        if(!dialog.isAnyDialogOpen)
            ((MyApplication) this.getApplication()).getTimerRun().startTimer(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication) TowerEntranceMerchantActivity.this.getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again whenever the window regains focus, for example after a
        // dialog or an ad closes.
        if(hasFocus)
            Utils.hideSystemUI(this);
    }
}
