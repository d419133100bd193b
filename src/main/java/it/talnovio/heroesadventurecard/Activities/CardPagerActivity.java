/*
 * Reward screen where the player picks one card from a swipeable pager. It reads the saved run
 * from the "save_adventure" preferences and rebuilds the player's card and skill lists from the
 * application catalogues. It also fills the life, coin and gem counters and hands the pages to
 * CardFragmentPagerAdapter, with a ShadowTransformer for the page effect. If the saved run is
 * marked finished, it opens MainActivity instead and does none of this setup. The pause button and
 * the back key open the same pause dialog, and the run timer stops in onPause and restarts in
 * onResume only while no dialog is open.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.talnovio.heroesadventurecard.Adapters.CardFragmentPagerAdapter;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.ShadowTransformer;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

import unnamed.LevelTextSetter;

/**
 * Schermata di ricompensa per il giocatore, che può scegliere una carta.
 */
public class CardPagerActivity extends AppCompatActivity {
    /**
     * Shared by the pause, tutorial and info dialogs; its isAnyDialogOpen flag decides in onResume
     * whether the run timer starts again.
     */
    ViewDialog dialog;
    /**
     * These three settings are read again from preferences just before each pause dialog opens, so
     * the dialog always gets the values stored at that moment; the defaults are false, false and
     * true.
     */
    Boolean enemy_speed;
    Boolean auto_turn;
    Boolean show_timer;

    Button pause;
    public static final String mypreference = "save_adventure";
    SharedPreferences sharedpreferences;
    /**
     * Loaded once in onCreate; on a save without these keys the defaults give 50 coins, 1 gem, 50
     * out of 50 life and level 1.
     */
    int player_coin, player_life, player_gem, player_maxlife, global_level;
    String player_deck, player_skill, player_floor;
    Boolean player_tutorial_reward;

    /**
     * One editor, created in onCreate and passed to the pause and tutorial dialogs.
     */
    SharedPreferences.Editor editor;
    FontHelper fh;
    TextView textCoin, textHp, textGem, textDeck;
    /**
     * The two global lists are replaced in onCreate by the catalogues held in MyApplication; the
     * two deck lists are filled from the keys saved in preferences.
     */
    ArrayList<HeroCard> globalCardList = new ArrayList<HeroCard>();
    ArrayList<HeroCard> cardDeckList = new ArrayList<HeroCard>();
    ArrayList<Skill> skillDeckList = new ArrayList<Skill>();
    ArrayList<Skill> globalSkillList = new ArrayList<Skill>();
    Typeface font;

    /**
     * Per differenziare le dimensioni dei vari dispositivi
     *
     * @param dp dp fisici
     * @param context contesto
     * @return pixel corrispondenti nel contesto
     */
    public static float dpToPixels(int dp, Context context) {
        // The result is a float and is not rounded: with a density of 2.0, 2 dp gives 4.0 pixels.
        return (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Apre il menu di pausa, da cui il giocatore può chiudere il gioco, riprendere o alterare le impostazioni
     */
    @Override
    public void onBackPressed() {
        // Settings are read again here instead of reusing the onCreate values, because a dialog
        // may have changed them since then.
        this.enemy_speed = sharedpreferences.getBoolean("isFast", false);
        this.auto_turn = sharedpreferences.getBoolean("isAuto", false);
        this.show_timer = sharedpreferences.getBoolean("isTimer", true);
        dialog.showPauseDialog(CardPagerActivity.this, editor, fh, null, 4, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_pager);

        /* Dichiarazione pagine che andranno in scorrimento */
        final ViewPager pager = findViewById(R.id.viewPager);

        this.dialog=new ViewDialog();
        this.fh= new FontHelper(CardPagerActivity.this);
        this.font = Typeface.createFromAsset(getAssets(), "gameovercre1.ttf");

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // When the run is marked finished, this activity closes itself and opens MainActivity; the
        // return skips all the setup below.
        boolean finished = sharedpreferences.getBoolean("match_finished", false);

        if (finished) {
            Intent mainIntent = new Intent(CardPagerActivity.this, MainActivity.class);
            CardPagerActivity.this.finish();
            CardPagerActivity.this.startActivity(mainIntent);
            return;
        }

        // The catalogues are initialised before the getters below read them from MyApplication.
        InitialLoading initialLoading = new InitialLoading();

        initialLoading.inizializzaCarte(CardPagerActivity.this);
        initialLoading.inizializzaSkill(CardPagerActivity.this);

        globalCardList = ((MyApplication) getApplication()).getHeroCardsList();
        globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();

        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_skill = sharedpreferences.getString("player_skill", "");
        player_tutorial_reward = sharedpreferences.getBoolean("player_tutorial_reward", false);
        global_level = sharedpreferences.getInt("global_level", 1);
        this.enemy_speed = sharedpreferences.getBoolean("isFast", false);
        this.auto_turn = sharedpreferences.getBoolean("isAuto", false);
        this.show_timer = sharedpreferences.getBoolean("isTimer", true);

        // The deck is stored as keys joined by '|', which split needs escaped because it takes a
        // regex: "a|b" gives ["a","b"], and an empty deck gives one empty entry.
        String[] arrayDeck = player_deck.split("\\|");

        for (int i = 0; i < arrayDeck.length; i++) {
            //prendo da lista globale quella giusta in base alla codeKey
            int index=MyApplication.catalogIndex(arrayDeck[i], globalCardList.size());
            // Only non-negative indexes from catalogIndex are used, so a key it does not resolve
            // adds no card.
            if (index>=0) {
                HeroCard card = globalCardList.get(index);
                cardDeckList.add(card);
            }
        }

        String[] arraySkill = player_skill.split("\\|");

        for (int i = 0; i < arraySkill.length; i++) {
            int index=MyApplication.catalogIndex(arraySkill[i], globalSkillList.size());
            if (index>=0 ) {
                Skill skill=globalSkillList.get(index);
                // The first saved skill (i == 0) is looked up but not added: for "a|b|c" only the
                // skills for "b" and "c" go into skillDeckList, which the deck info dialog shows.
                if (i>0) {
                    skillDeckList.add(skill);
                }
            }
        }

        textDeck = findViewById(R.id.textViewDeck);
        fh.setFont(textDeck);
        textDeck.setVisibility(View.VISIBLE);

        textHp = findViewById(R.id.textViewHp);
        fh.setFont(textHp);

        textCoin = findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);

        textGem = findViewById(R.id.textViewGem);
        fh.setFont(textGem);

        // The builder holds the current life followed by a slash, for example "30/" for 30 life,
        // and the maximum life is passed separately with the view.
        LevelTextSetter.setText(new StringBuilder().append(player_life).append("/"), player_maxlife,
            textHp);

        textCoin.setText(String.valueOf(player_coin));
        textGem.setText(String.valueOf(player_gem));

        // The reward tutorial opens only on level 1 while its flag is still unset.
        if(!player_tutorial_reward && global_level==1) {
            boolean is_reward=false;
            dialog.showTutorialDialog(CardPagerActivity.this, editor, 4, fh, 0, getString(R.string.tutorial_reward), is_reward);
        }

        this.pause = findViewById(R.id.btnPause);
        // The button reads the settings again in the same way as onBackPressed and opens the same
        // pause dialog.
        this.pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                dialog.showPauseDialog(CardPagerActivity.this, editor, fh, null, 4, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
            }
        });


        // Tapping the deck counter opens the run info dialog with the card and skill lists built
        // above.
        this.textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showInfoRunDialog(CardPagerActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });


        TextView textTitle = findViewById(R.id.textChooseReward);
        textTitle.setTypeface(font);

        // The 2 dp passed to the adapter are converted to pixels first: with a density of 3.0 it
        // receives 6.0.
        CardFragmentPagerAdapter pagerAdapter = new CardFragmentPagerAdapter(getSupportFragmentManager(), dpToPixels(2, getApplicationContext()), getApplicationContext());
        // The transformer gets both the pager and the adapter, and scaling is turned on before it
        // is set on the pager.
        final ShadowTransformer fragmentCardShadowTransformer = new ShadowTransformer(pager, pagerAdapter);
        fragmentCardShadowTransformer.enableScaling(true);

        pager.setAdapter(pagerAdapter);
        // The first argument is ViewPager's reverseDrawingOrder, so pages are drawn in normal
        // order.
        pager.setPageTransformer(false, fragmentCardShadowTransformer);
        // Up to three pages on each side of the current one stay alive, so their fragments are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(3);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // With autoRefresh false, the tabs are built from the adapter now and do not follow later
        // changes to it.
        tabLayout.setupWithViewPager(pager, false);
    }

    /**
     * Ferma il timer della run
     */
    @Override
    public void onPause() {
        // The timer stops on every pause, even while a dialog is open.
        super.onPause();
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    /**
     * Riavvia il timer della run se nessun dialogo è aperto
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSystemUI(CardPagerActivity.this);
        // While any dialog is open the timer stays stopped; otherwise it starts again each time
        // the activity resumes.
        if (!dialog.isAnyDialogOpen) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(CardPagerActivity.this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hiding the system bars again whenever focus comes back, for example when a dialog
        // closes, keeps the screen full.
        if (hasFocus) {
            Utils.hideSystemUI(CardPagerActivity.this);
        }
    }
}
