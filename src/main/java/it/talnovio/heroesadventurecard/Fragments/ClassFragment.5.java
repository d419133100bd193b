package it.talnovio.heroesadventurecard.Fragments;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.gridlayout.widget.GridLayout;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import unnamed.FragmentClickListener;
import unnamed.LevelTextSetter;
import unnamed.ScoreTextSetter;

/**
 * Screen where the player picks a mode (classic, hell, void or tower) and then a hero class. It
 * loads level, score and per-mode completion counts, greys out locked classes and hands the chosen
 * class to a dialog.
 */
public class ClassFragment extends Fragment {

    private ImageView btnBack;

    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    private ArrayList<HeroCard> globalCardList;

    private TextView textViewClass;

    private TextView modeClassic;
    private TextView modeHell;
    private TextView modeVoid;
    private TextView modeTower;

    private TextView textClassic;
    private TextView textHell;
    private TextView textVoid;
    private TextView textTower;

    private TextView textViewLevel;
    private TextView textViewExp;
    private TextView textViewScore;

    /**
     * global_level picks the score threshold used by both the score label and the progress bar.
     */
    int global_level, global_score;

    private GridLayout gridChooseClass;

    private RelativeLayout classic_mode;
    private RelativeLayout hell_mode;
    private RelativeLayout void_mode;
    private RelativeLayout tower_mode;

    private ImageView hell_lock;
    private ImageView void_lock;
    private ImageView tower_lock;

    /**
     * These start false, so hell, void and tower refuse to open until something sets them.
     */
    boolean hellAvaible = false;
    boolean voidAvaible = false;
    boolean towerAvaible = false;

    String mode_selected;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    Boolean player_tutorial_class;

    int player_saved_room = 0;
    String player_class;
    String player_skill = "";
    int player_life;
    /**
     * Guards the class taps so that only one class dialog opens at a time.
     */
    boolean clicked = false;

    /**
     * Classic-mode completion counts per class. A value of 0 means never completed and keeps
     * dependent classes locked.
     */
    int warrior_complete, assassin_complete, paladin_complete, wizard_complete, necromancer_complete, shaman_complete;
    String warrior_bonus, assassin_bonus, paladin_bonus, wizard_bonus, necromancer_bonus, shaman_bonus;

    int ranger_complete, druid_complete;
    String ranger_bonus, druid_bonus;

    int engineer_complete;
    String engineer_bonus;

    int barbarian_complete;
    String barbarian_bonus;

    int pirate_complete;
    String pirate_bonus;

    int runemaster_complete;
    String runemaster_bonus;

    int warden_complete;
    String warden_bonus;

    int cultist_complete;
    String cultist_bonus;

    int monk_complete;
    String monk_bonus;

    int miner_complete;
    String miner_bonus;

    /**
     * Completion counts for hell, void, tower and tower easy, named like their preference keys.
     * Each one is passed to the class dialog.
     */
    private int warrior_complete_hell, assassin_complete_hell, paladin_complete_hell, wizard_complete_hell, necromancer_complete_hell, shaman_complete_hell;
    private int ranger_complete_hell, druid_complete_hell, engineer_complete_hell, barbarian_complete_hell, pirate_complete_hell, runemaster_complete_hell, warden_complete_hell;
    private int cultist_complete_hell, monk_complete_hell, miner_complete_hell;

    private int warrior_complete_void, assassin_complete_void, paladin_complete_void, wizard_complete_void, necromancer_complete_void, shaman_complete_void;
    private int ranger_complete_void, druid_complete_void, engineer_complete_void, barbarian_complete_void, pirate_complete_void, runemaster_complete_void, warden_complete_void;
    private int cultist_complete_void, monk_complete_void, miner_complete_void;

    private int warrior_complete_tower, assassin_complete_tower, paladin_complete_tower, wizard_complete_tower, necromancer_complete_tower, shaman_complete_tower;
    private int ranger_complete_tower, druid_complete_tower, engineer_complete_tower, barbarian_complete_tower, pirate_complete_tower, runemaster_complete_tower, warden_complete_tower;
    private int cultist_complete_tower, monk_complete_tower, miner_complete_tower;

    private int warrior_complete_tower_easy, assassin_complete_tower_easy, paladin_complete_tower_easy, wizard_complete_tower_easy, necromancer_complete_tower_easy, shaman_complete_tower_easy;
    private int ranger_complete_tower_easy, druid_complete_tower_easy, engineer_complete_tower_easy, barbarian_complete_tower_easy, pirate_complete_tower_easy, runemaster_complete_tower_easy, warden_complete_tower_easy;
    private int cultist_complete_tower_easy, monk_complete_tower_easy, miner_complete_tower_easy;

    FontHelper fh;

    boolean isUnlockAll;
    private RelativeLayout unlockAllBox;
    private CheckedTextView checkUnlockAll;
    private ImageView infoUnlockAll;
    boolean isCheckedUnlockAll;
    boolean tower_easy;

    /**
     * Everything is read from preferences each time the view is created and is not refreshed while
     * the screen is shown. Progress saved elsewhere appears only after the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_class, container, false);

        // All progress on this screen comes from the private "save_adventure" file. Every read
        // below supplies a default, so a fresh install shows level 1, zero score and every
        // completion at zero.
        sharedpreferences = getActivity().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        fh = new FontHelper(getActivity());

        tower_easy = sharedpreferences.getBoolean("tower_easy", false);

        globalCardList = ((MyApplication) getActivity().getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication) getActivity().getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) getActivity().getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) getActivity().getApplicationContext()).getRareCards();

        player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
        global_score = sharedpreferences.getInt("global_score", 0);
        // global_level defaults to 1. Together with a false player_tutorial_class, this sends a
        // fresh save into the tutorial path below.
        global_level = sharedpreferences.getInt("global_level", 1);
        player_tutorial_class = sharedpreferences.getBoolean("player_tutorial_class", false);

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

        // Bonus strings default to "0|0" when a class has none saved. Their keys carry a
        // _bonus_saved suffix, unlike the completion keys.
        warrior_bonus = sharedpreferences.getString("warrior_bonus_saved", "0|0");
        assassin_bonus = sharedpreferences.getString("assassin_bonus_saved", "0|0");
        paladin_bonus = sharedpreferences.getString("paladin_bonus_saved", "0|0");
        wizard_bonus = sharedpreferences.getString("wizard_bonus_saved", "0|0");
        necromancer_bonus = sharedpreferences.getString("necromancer_bonus_saved", "0|0");
        shaman_bonus = sharedpreferences.getString("shaman_bonus_saved", "0|0");

        ranger_bonus = sharedpreferences.getString("ranger_bonus_saved", "0|0");
        druid_bonus = sharedpreferences.getString("druid_bonus_saved", "0|0");

        engineer_bonus = sharedpreferences.getString("engineer_bonus_saved", "0|0");

        barbarian_bonus = sharedpreferences.getString("barbarian_bonus_saved", "0|0");

        pirate_bonus = sharedpreferences.getString("pirate_bonus_saved", "0|0");

        runemaster_bonus = sharedpreferences.getString("runemaster_bonus_saved", "0|0");

        warden_bonus = sharedpreferences.getString("warden_bonus_saved", "0|0");

        cultist_bonus = sharedpreferences.getString("cultist_bonus_saved", "0|0");

        monk_bonus = sharedpreferences.getString("monk_bonus_saved", "0|0");

        miner_bonus = sharedpreferences.getString("miner_bonus_saved", "0|0");

        // Per-mode counts use keys of the form class_complete_mode. A missing key reads as 0,
        // which the lock rules treat as never completed.
        warrior_complete_hell = sharedpreferences.getInt("warrior_complete_hell", 0);
        assassin_complete_hell = sharedpreferences.getInt("assassin_complete_hell", 0);
        paladin_complete_hell = sharedpreferences.getInt("paladin_complete_hell", 0);
        wizard_complete_hell = sharedpreferences.getInt("wizard_complete_hell", 0);
        necromancer_complete_hell = sharedpreferences.getInt("necromancer_complete_hell", 0);
        shaman_complete_hell = sharedpreferences.getInt("shaman_complete_hell", 0);

        ranger_complete_hell = sharedpreferences.getInt("ranger_complete_hell", 0);
        druid_complete_hell = sharedpreferences.getInt("druid_complete_hell", 0);

        engineer_complete_hell = sharedpreferences.getInt("engineer_complete_hell", 0);

        barbarian_complete_hell = sharedpreferences.getInt("barbarian_complete_hell", 0);

        pirate_complete_hell = sharedpreferences.getInt("pirate_complete_hell", 0);

        runemaster_complete_hell = sharedpreferences.getInt("runemaster_complete_hell", 0);

        warden_complete_hell = sharedpreferences.getInt("warden_complete_hell", 0);

        cultist_complete_hell = sharedpreferences.getInt("cultist_complete_hell", 0);

        monk_complete_hell = sharedpreferences.getInt("monk_complete_hell", 0);

        miner_complete_hell = sharedpreferences.getInt("miner_complete_hell", 0);

        warrior_complete_void = sharedpreferences.getInt("warrior_complete_void", 0);
        assassin_complete_void = sharedpreferences.getInt("assassin_complete_void", 0);
        paladin_complete_void = sharedpreferences.getInt("paladin_complete_void", 0);
        wizard_complete_void = sharedpreferences.getInt("wizard_complete_void", 0);
        necromancer_complete_void = sharedpreferences.getInt("necromancer_complete_void", 0);
        shaman_complete_void = sharedpreferences.getInt("shaman_complete_void", 0);

        ranger_complete_void = sharedpreferences.getInt("ranger_complete_void", 0);
        druid_complete_void = sharedpreferences.getInt("druid_complete_void", 0);

        engineer_complete_void = sharedpreferences.getInt("engineer_complete_void", 0);

        barbarian_complete_void = sharedpreferences.getInt("barbarian_complete_void", 0);

        pirate_complete_void = sharedpreferences.getInt("pirate_complete_void", 0);

        runemaster_complete_void = sharedpreferences.getInt("runemaster_complete_void", 0);

        warden_complete_void = sharedpreferences.getInt("warden_complete_void", 0);

        cultist_complete_void = sharedpreferences.getInt("cultist_complete_void", 0);

        monk_complete_void = sharedpreferences.getInt("monk_complete_void", 0);

        miner_complete_void = sharedpreferences.getInt("miner_complete_void", 0);

        warrior_complete_tower = sharedpreferences.getInt("warrior_complete_tower", 0);
        assassin_complete_tower = sharedpreferences.getInt("assassin_complete_tower", 0);
        paladin_complete_tower = sharedpreferences.getInt("paladin_complete_tower", 0);
        wizard_complete_tower = sharedpreferences.getInt("wizard_complete_tower", 0);
        necromancer_complete_tower = sharedpreferences.getInt("necromancer_complete_tower", 0);
        shaman_complete_tower = sharedpreferences.getInt("shaman_complete_tower", 0);

        ranger_complete_tower = sharedpreferences.getInt("ranger_complete_tower", 0);
        druid_complete_tower = sharedpreferences.getInt("druid_complete_tower", 0);

        engineer_complete_tower = sharedpreferences.getInt("engineer_complete_tower", 0);

        barbarian_complete_tower = sharedpreferences.getInt("barbarian_complete_tower", 0);

        pirate_complete_tower = sharedpreferences.getInt("pirate_complete_tower", 0);

        runemaster_complete_tower = sharedpreferences.getInt("runemaster_complete_tower", 0);

        warden_complete_tower = sharedpreferences.getInt("warden_complete_tower", 0);

        cultist_complete_tower = sharedpreferences.getInt("cultist_complete_tower", 0);

        monk_complete_tower = sharedpreferences.getInt("monk_complete_tower", 0);

        miner_complete_tower = sharedpreferences.getInt("miner_complete_tower", 0);

        warrior_complete_tower_easy = sharedpreferences.getInt("warrior_complete_tower_easy", 0);
        assassin_complete_tower_easy = sharedpreferences.getInt("assassin_complete_tower_easy", 0);
        paladin_complete_tower_easy = sharedpreferences.getInt("paladin_complete_tower_easy", 0);
        wizard_complete_tower_easy = sharedpreferences.getInt("wizard_complete_tower_easy", 0);
        necromancer_complete_tower_easy = sharedpreferences.getInt("necromancer_complete_tower_easy", 0);
        shaman_complete_tower_easy = sharedpreferences.getInt("shaman_complete_tower_easy", 0);

        ranger_complete_tower_easy = sharedpreferences.getInt("ranger_complete_tower_easy", 0);
        druid_complete_tower_easy = sharedpreferences.getInt("druid_complete_tower_easy", 0);

        engineer_complete_tower_easy = sharedpreferences.getInt("engineer_complete_tower_easy", 0);

        barbarian_complete_tower_easy = sharedpreferences.getInt("barbarian_complete_tower_easy", 0);

        pirate_complete_tower_easy = sharedpreferences.getInt("pirate_complete_tower_easy", 0);

        runemaster_complete_tower_easy = sharedpreferences.getInt("runemaster_complete_tower_easy", 0);

        warden_complete_tower_easy = sharedpreferences.getInt("warden_complete_tower_easy", 0);

        cultist_complete_tower_easy = sharedpreferences.getInt("cultist_complete_tower_easy", 0);

        monk_complete_tower_easy = sharedpreferences.getInt("monk_complete_tower_easy", 0);

        miner_complete_tower_easy = sharedpreferences.getInt("miner_complete_tower_easy", 0);

        // purchasedUnlockAll overrides every completion-based class lock below and controls
        // whether the unlock-all box appears. In this method, checkedUnlockAll only sets the
        // initial checkbox state.
        isUnlockAll = sharedpreferences.getBoolean("purchasedUnlockAll", false);
        isCheckedUnlockAll = sharedpreferences.getBoolean("checkedUnlockAll", true);

        textViewClass = v.findViewById(R.id.textViewClass);
        fh.setFont(textViewClass);

        textClassic = v.findViewById(R.id.textClassic);
        modeClassic = v.findViewById(R.id.classicMode);

        textHell = v.findViewById(R.id.textHell);
        modeHell = v.findViewById(R.id.hellMode);

        textVoid = v.findViewById(R.id.textVoid);
        modeVoid = v.findViewById(R.id.voidMode);

        textTower = v.findViewById(R.id.textTower);
        modeTower = v.findViewById(R.id.towerMode);

        fh.setFont(textClassic);
        fh.setFont(modeClassic);

        fh.setFont(textHell);
        fh.setFont(modeHell);

        fh.setFont(textVoid);
        fh.setFont(modeVoid);

        fh.setFont(textTower);
        fh.setFont(modeTower);

        textViewLevel = v.findViewById(R.id.textViewLevel);
        fh.setFont(textViewLevel);
        LevelTextSetter.appendAndSetText(new StringBuilder("LVL "), global_level, textViewLevel);

        textViewExp = v.findViewById(R.id.textViewExp);
        fh.setFont(textViewExp);

        textViewScore = v.findViewById(R.id.textViewScore);
        fh.setFont(textViewScore);

        // The score label uses the same level bands as the progress bar below, so change both
        // together. A level 12 player with 2500 points sees the score followed by " / 4000".
        if (global_level < 5) {
            ScoreTextSetter.appendAndSetText(new StringBuilder(), global_score, " / 2000", textViewScore);
        } else if (global_level < 10) {
            ScoreTextSetter.appendAndSetText(new StringBuilder(), global_score, " / 3000", textViewScore);
        } else if (global_level < 20) {
            ScoreTextSetter.appendAndSetText(new StringBuilder(), global_score, " / 4000", textViewScore);
        } else if (global_level >= 20) {
            ScoreTextSetter.appendAndSetText(new StringBuilder(), global_score, " / 5000", textViewScore);
        }

        RelativeLayout relativeExp = v.findViewById(R.id.relativeLevel);
        ProgressBar progressBarExp = v.findViewById(R.id.progressLevel);

        // beginDelayedTransition records the current state of relativeExp now and animates changes
        // made before the next frame, so it must run before setProgress below. If it ran after
        // setProgress, the bar would jump straight to its value and ProgressTransition would have
        // no change to act on.
        TransitionManager.beginDelayedTransition(relativeExp, new ProgressTransition());

        float progressScore = 100;

        // These level bands must match the ones used for textViewScore above: levels below 5 use
        // 2000, 5 to 9 use 3000, 10 to 19 use 4000, and 20 or more use 5000. For example, 1500
        // points at level 7 fill 1500 / 3000 * 100 = 50 percent.
        if (global_level < 5) {
            progressScore = ((float) global_score/2000f)*100;
        } else if (global_level < 10) {
            progressScore = ((float) global_score/3000f)*100;
        } else if (global_level < 20) {
            progressScore = ((float) global_score/4000f)*100;
        } else if (global_level >= 20) {
            progressScore = ((float) global_score/5000f)*100;
        }

        // Math.round turns the percentage into the int the bar takes. For example, 1234 points at
        // level 3 gives 1234 / 2000 * 100 = 61.7, shown as 62. A score above its threshold yields
        // more than 100, and ProgressBar clamps that to its maximum.
        progressBarExp.setProgress(Math.round(progressScore));

        btnBack = v.findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays before the transaction, and a new HomeFragment is created
                // on every tap.
                SoundManager.getInstance().play(R.raw.click);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
                fragmentTransaction.f(R.id.container, new HomeFragment(), "HOME");
                fragmentTransaction.i(false);
            }
        });

        unlockAllBox = v.findViewById(R.id.unlockAllBox);
        checkUnlockAll = v.findViewById(R.id.checkUnlockAll);
        // The drawable and the checked state are set together so the check icon always matches the
        // stored checkedUnlockAll value. That value defaults to true when it was never saved.
        if (isCheckedUnlockAll) {
            checkUnlockAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.check_on_tiny, null), null, null, null);
            checkUnlockAll.setChecked(true);
        } else {
            checkUnlockAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.check_off_tiny, null), null, null, null);
            checkUnlockAll.setChecked(false);
        }
        checkUnlockAll.setOnClickListener(new FragmentClickListener(this, (byte) 0));

        infoUnlockAll = v.findViewById(R.id.infoUnlockAll);
        infoUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeShowInfoDialog(ClassFragment.this);
            }
        });

        gridChooseClass = v.findViewById(R.id.gridChooseClass);

        hell_lock = v.findViewById(R.id.imageView_hell_lock);
        void_lock = v.findViewById(R.id.imageView_void_lock);
        tower_lock = v.findViewById(R.id.imageView_tower_lock);

        classic_mode = v.findViewById(R.id.layout_classic_mode);
        hell_mode = v.findViewById(R.id.layout_hell_mode);
        void_mode = v.findViewById(R.id.layout_void_mode);
        tower_mode = v.findViewById(R.id.layout_tower_mode);

        classic_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode_selected = "classic";

                // Choosing a mode hides all four tiles and reveals the class grid and heading, so
                // only one mode can be picked per visit. mode_selected is assigned before any of
                // this.
                getClassicMode(ClassFragment.this).setVisibility(View.GONE);
                getHellMode(ClassFragment.this).setVisibility(View.GONE);
                getVoidMode(ClassFragment.this).setVisibility(View.GONE);
                getTowerMode(ClassFragment.this).setVisibility(View.GONE);

                getGridChooseClass(ClassFragment.this).setVisibility(View.VISIBLE);
                // The unlock-all box appears only for players whose purchasedUnlockAll flag is
                // stored as true.
                if (isUnlockAll)
                    getUnlockAllBox(ClassFragment.this).setVisibility(View.VISIBLE);
                getTextViewClass(ClassFragment.this).setVisibility(View.VISIBLE);
                getTextViewClass(ClassFragment.this).setText(getText(R.string.text_choose_class));

                invokeCheckStartingBonus(ClassFragment.this);
            }
        });

        // The hell, void and tower listeners read their availability flags at tap time, not when
        // the listener is registered. Those flags start false and this method assigns them
        // nowhere, so they stay false unless checkCompletedRun or other code sets them.
        checkCompletedRun();

        hell_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If hellAvaible is false, mode_selected is left unchanged and only a toast is
                // shown.
                if (hellAvaible) {

                    mode_selected = "hell";
                    getClassicMode(ClassFragment.this).setVisibility(View.GONE);
                    getHellMode(ClassFragment.this).setVisibility(View.GONE);
                    getVoidMode(ClassFragment.this).setVisibility(View.GONE);
                    getTowerMode(ClassFragment.this).setVisibility(View.GONE);
                    getGridChooseClass(ClassFragment.this).setVisibility(View.VISIBLE);
                    if (isUnlockAll)
                        getUnlockAllBox(ClassFragment.this).setVisibility(View.VISIBLE);
                    getTextViewClass(ClassFragment.this).setVisibility(View.VISIBLE);
                    getTextViewClass(ClassFragment.this).setText(getText(R.string.text_choose_class));

                    invokeCheckStartingBonus(ClassFragment.this);
                } else
                    Utils.showToast(getContext(), getString(R.string.text_unlock_hell));
            }
        });

        void_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voidAvaible) {
                    mode_selected = "void";
                    getClassicMode(ClassFragment.this).setVisibility(View.GONE);
                    getHellMode(ClassFragment.this).setVisibility(View.GONE);
                    getVoidMode(ClassFragment.this).setVisibility(View.GONE);
                    getTowerMode(ClassFragment.this).setVisibility(View.GONE);
                    getGridChooseClass(ClassFragment.this).setVisibility(View.VISIBLE);
                    if (isUnlockAll)
                        getUnlockAllBox(ClassFragment.this).setVisibility(View.VISIBLE);
                    getTextViewClass(ClassFragment.this).setVisibility(View.VISIBLE);
                    getTextViewClass(ClassFragment.this).setText(getText(R.string.text_choose_class));

                    invokeCheckStartingBonus(ClassFragment.this);
                } else
                    Utils.showToast(getContext(), getString(R.string.text_unlock_void));
            }
        });

        tower_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (towerAvaible) {
                    mode_selected = "tower";
                    getClassicMode(ClassFragment.this).setVisibility(View.GONE);
                    getHellMode(ClassFragment.this).setVisibility(View.GONE);
                    getVoidMode(ClassFragment.this).setVisibility(View.GONE);
                    getTowerMode(ClassFragment.this).setVisibility(View.GONE);
                    getGridChooseClass(ClassFragment.this).setVisibility(View.VISIBLE);
                    if (isUnlockAll)
                        getUnlockAllBox(ClassFragment.this).setVisibility(View.VISIBLE);
                    getTextViewClass(ClassFragment.this).setVisibility(View.VISIBLE);
                    getTextViewClass(ClassFragment.this).setText(getText(R.string.text_choose_class));

                } else
                    Utils.showToast(getContext(), getString(R.string.text_unlock_level) + " 30");
            }
        });

        // On a first visit at level 1, before the class tutorial has been seen, the mode tiles are
        // skipped, classic is forced and the class grid is shown directly. The tutorial dialog
        // then opens with the shared editor. A player above level 1 never takes this path, even if
        // player_tutorial_class is still false.
        if (!player_tutorial_class && global_level == 1) {
            mode_selected = "classic";
            classic_mode.setVisibility(View.GONE);
            hell_mode.setVisibility(View.GONE);
            void_mode.setVisibility(View.GONE);
            tower_mode.setVisibility(View.GONE);
            gridChooseClass.setVisibility(View.VISIBLE);
            if (isUnlockAll)
                unlockAllBox.setVisibility(View.VISIBLE);
            textViewClass.setText(getText(R.string.text_choose_class));
            ViewDialog.showTutorialDialog(getActivity(), editor, 0, fh, 0, getString(R.string.tutorial_class), false);

        }

        // Warrior has no lock view and no unlock check, so it is always selectable.
        ImageView warrior = v.findViewById(R.id.imageView_warrior);
        ImageView assassin = v.findViewById(R.id.imageView_assassin);
        ImageView assassin_lock = v.findViewById(R.id.imageView_assassin_lock);
        ImageView paladin = v.findViewById(R.id.imageView_paladin);
        ImageView paladin_lock = v.findViewById(R.id.imageView_paladin_lock);
        ImageView wizard = v.findViewById(R.id.imageView_wizard);
        ImageView wizard_lock = v.findViewById(R.id.imageView_wizard_lock);
        ImageView necromancer = v.findViewById(R.id.imageView_necromancer);
        ImageView necromancer_lock = v.findViewById(R.id.imageView_necromancer_lock);
        ImageView shaman = v.findViewById(R.id.imageView_shaman);
        ImageView shaman_lock = v.findViewById(R.id.imageView_shaman_lock);

        ImageView ranger = v.findViewById(R.id.imageView_ranger);
        ImageView ranger_lock = v.findViewById(R.id.imageView_ranger_lock);
        ImageView druid = v.findViewById(R.id.imageView_druid);
        ImageView druid_lock = v.findViewById(R.id.imageView_druid_lock);

        ImageView engineer = v.findViewById(R.id.imageView_engineer);
        ImageView engineer_lock = v.findViewById(R.id.imageView_engineer_lock);

        ImageView barbarian = v.findViewById(R.id.imageView_barbarian);
        ImageView barbarian_lock = v.findViewById(R.id.imageView_barbarian_lock);

        ImageView pirate = v.findViewById(R.id.imageView_pirate);
        ImageView pirate_lock = v.findViewById(R.id.imageView_pirate_lock);

        ImageView runemaster = v.findViewById(R.id.imageView_runemaster);
        ImageView runemaster_lock = v.findViewById(R.id.imageView_runemaster_lock);

        ImageView warden = v.findViewById(R.id.imageView_warden);
        ImageView warden_lock = v.findViewById(R.id.imageView_warden_lock);

        ImageView cultist = v.findViewById(R.id.imageView_cultist);
        ImageView cultist_lock = v.findViewById(R.id.imageView_cultist_lock);

        ImageView monk = v.findViewById(R.id.imageView_monk);
        ImageView monk_lock = v.findViewById(R.id.imageView_monk_lock);

        ImageView miner = v.findViewById(R.id.imageView_miner);
        ImageView miner_lock = v.findViewById(R.id.imageView_miner_lock);

        // A locked class is shown at 0.7 alpha with a gray multiply filter, and its lock icon is
        // made visible. Every lock block repeats these three steps. They change only the
        // appearance: the click listeners below are attached to every class, locked or not.
        if (!Utils.checkUnlocked(2, global_level, sharedpreferences)) {
            wizard.setAlpha(0.7f);
            wizard.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            wizard_lock.setVisibility(View.VISIBLE);
        }

        if (!Utils.checkUnlocked(4, global_level, sharedpreferences)) {
            assassin.setAlpha(0.7f);
            assassin.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            assassin_lock.setVisibility(View.VISIBLE);
        }

        if (!Utils.checkUnlocked(8, global_level, sharedpreferences)) {
            necromancer.setAlpha(0.7f);
            necromancer.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            necromancer_lock.setVisibility(View.VISIBLE);
        }

        if (!Utils.checkUnlocked(12, global_level, sharedpreferences)) {
            paladin.setAlpha(0.7f);
            paladin.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            paladin_lock.setVisibility(View.VISIBLE);
        }

        if (!Utils.checkUnlocked(16, global_level, sharedpreferences)) {
            shaman.setAlpha(0.7f);
            shaman.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            shaman_lock.setVisibility(View.VISIBLE);
        }

        // Monk is locked through Utils.checkUnlocked like the first five classes. It does not
        // depend on any completion count.
        if (!Utils.checkUnlocked(50, global_level, sharedpreferences)) {
            monk.setAlpha(0.7f);
            monk.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            monk_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Ranger

        if ((warrior_complete == 0 || assassin_complete == 0 || paladin_complete == 0) && !isUnlockAll) {
            // Any zero among the warrior, assassin and paladin classic counts keeps ranger locked,
            // so all three must be at least one. isUnlockAll overrides the whole rule. This lock
            // and the other completion locks read only the counts loaded when the view was
            // created.
            ranger.setAlpha(0.7f);
            ranger.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            ranger_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Druid

        if ((wizard_complete == 0 || necromancer_complete == 0 || shaman_complete == 0) && !isUnlockAll) {
            // Druid follows the same rule over the wizard, necromancer and shaman classic counts.
            druid.setAlpha(0.7f);
            druid.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            druid_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Engineer

        if ((ranger_complete == 0 || druid_complete == 0) && !isUnlockAll) {
            // Engineer needs both ranger and druid completed in classic, which puts it two steps
            // down the completion chain.
            engineer.setAlpha(0.7f);
            engineer.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            engineer_lock.setVisibility(View.VISIBLE);
        }

        // Barbarian also goes through Utils.checkUnlocked, which receives the preferences as well
        // as the level. The completion locks around it are decided here and fall back only on
        // isUnlockAll.
        if (!Utils.checkUnlocked(30, global_level, sharedpreferences)) {
            barbarian.setAlpha(0.7f);
            barbarian.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            barbarian_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Pirate

        if ((engineer_complete == 0 || barbarian_complete == 0) && !isUnlockAll) {
            // Pirate needs engineer and barbarian. This ties the completion chain to barbarian,
            // which is itself locked by Utils.checkUnlocked.
            pirate.setAlpha(0.7f);
            pirate.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            pirate_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Runemaster

        if (pirate_complete == 0 && !isUnlockAll) {
            // Runemaster needs only one completed classic pirate run.
            runemaster.setAlpha(0.7f);
            runemaster.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            runemaster_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Warden

        if (runemaster_complete_void == 0 && !isUnlockAll) {
            // Warden depends on the runemaster void count, not the classic count, so a classic
            // runemaster win leaves it locked. A purchased unlock-all skips this check.
            warden.setAlpha(0.7f);
            warden.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            warden_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Cultist

        if (warden_complete_hell == 0 && !isUnlockAll) {
            // Cultist opens only after a warden run is completed in hell mode. Warden completions
            // in other modes do not count here.
            cultist.setAlpha(0.7f);
            cultist.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            cultist_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Miner

        if ((monk_complete_hell == 0 || cultist_complete_hell == 0) && !isUnlockAll) {
            // Miner needs both monk and cultist completed in hell. Either hell count at zero keeps
            // it locked.
            miner.setAlpha(0.7f);
            miner.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            miner_lock.setVisibility(View.VISIBLE);
        }

        warrior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first class tap gets through, so rapid taps cannot open two dialogs.
                // This method sets clicked but never clears it, so every class tap on this screen
                // is ignored until clicked is false again.
                if (!clicked) {
                    clicked = true;
                    player_class = "warrior";
                    // Each class sets its name, a skill id ending in a pipe, and its starting life
                    // (70 here) before the dialog opens. After 8 the skill ids are not consecutive
                    // (83, 84, 85, 123, 124, 125, 186); they are written out per class, not
                    // derived from the class order.
                    player_skill = "0|";
                    player_life = 70;

                    // The five counts passed are this class's classic, hell, void, tower and tower
                    // easy completions. For level-locked classes, the final number equals the
                    // value the same class passes to Utils.checkUnlocked, for example wizard 2 and
                    // necromancer 8. Keep the two in step when a class changes.
                    invokeShowClassDialog(ClassFragment.this, warrior_complete, getWarriorCompleteHell(ClassFragment.this), getWarriorCompleteVoid(ClassFragment.this), getWarriorCompleteTower(ClassFragment.this), getWarriorCompleteTowerEasy(ClassFragment.this), R.drawable.choose_warrior, player_life, R.drawable.skill_warrior,
                            getString(R.string.skill_warrior), R.drawable.skill_warrior_upgrade, getString(R.string.skill_warrior_upgrade), 1);
                }
            }
        });

        assassin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "assassin";
                    player_skill = "1|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, assassin_complete, getAssassinCompleteHell(ClassFragment.this), getAssassinCompleteVoid(ClassFragment.this), getAssassinCompleteTower(ClassFragment.this), getAssassinCompleteTowerEasy(ClassFragment.this), R.drawable.choose_assassin, player_life, R.drawable.skill_assassin,
                            getString(R.string.skill_assassin), R.drawable.skill_assassin_upgrade, getString(R.string.skill_assassin_upgrade), 4);
                }
            }
        });

        paladin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "paladin";
                    player_skill = "2|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, paladin_complete, getPaladinCompleteHell(ClassFragment.this), getPaladinCompleteVoid(ClassFragment.this), getPaladinCompleteTower(ClassFragment.this), getPaladinCompleteTowerEasy(ClassFragment.this), R.drawable.choose_paladin, player_life, R.drawable.skill_paladin,
                            getString(R.string.skill_paladin), R.drawable.skill_paladin_upgrade, getString(R.string.skill_paladin_upgrade), 12);
                }
            }
        });

        wizard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "wizard";
                    player_skill = "3|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, wizard_complete, getWizardCompleteHell(ClassFragment.this), getWizardCompleteVoid(ClassFragment.this), getWizardCompleteTower(ClassFragment.this), getWizardCompleteTowerEasy(ClassFragment.this), R.drawable.choose_wizard, player_life, R.drawable.skill_wizard,
                            getString(R.string.skill_wizard), R.drawable.skill_wizard, getString(R.string.skill_wizard_upgrade), 2);
                }
            }
        });

        necromancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "necromancer";
                    player_skill = "4|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, necromancer_complete, getNecromancerCompleteHell(ClassFragment.this), getNecromancerCompleteVoid(ClassFragment.this), getNecromancerCompleteTower(ClassFragment.this), getNecromancerCompleteTowerEasy(ClassFragment.this), R.drawable.choose_necromancer, player_life, R.drawable.skill_necromancer,
                            getString(R.string.skill_necromancer), R.drawable.skill_necromancer_upgrade, getString(R.string.skill_necromancer_upgrade), 8);
                }
            }
        });

        shaman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "shaman";
                    player_skill = "5|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, shaman_complete, getShamanCompleteHell(ClassFragment.this), getShamanCompleteVoid(ClassFragment.this), getShamanCompleteTower(ClassFragment.this), getShamanCompleteTowerEasy(ClassFragment.this), R.drawable.choose_shaman, player_life, R.drawable.skill_shaman,
                            getString(R.string.skill_shaman), R.drawable.skill_shaman_upgrade, getString(R.string.skill_shaman_upgrade), 16);
                }
            }
        });

        ranger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "ranger";
                    player_skill = "6|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, ranger_complete, getRangerCompleteHell(ClassFragment.this), getRangerCompleteVoid(ClassFragment.this), getRangerCompleteTower(ClassFragment.this), getRangerCompleteTowerEasy(ClassFragment.this), R.drawable.choose_ranger, player_life, R.drawable.skill_ranger,
                            getString(R.string.skill_ranger), R.drawable.skill_ranger_upgrade, getString(R.string.skill_ranger_upgrade), 100);
                }
            }
        });

        druid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "druid";
                    player_skill = "7|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, druid_complete, getDruidCompleteHell(ClassFragment.this), getDruidCompleteVoid(ClassFragment.this), getDruidCompleteTower(ClassFragment.this), getDruidCompleteTowerEasy(ClassFragment.this), R.drawable.choose_druid, player_life, R.drawable.skill_druid,
                            getString(R.string.skill_druid), R.drawable.skill_druid_upgrade, getString(R.string.skill_druid_upgrade), 200);
                }
            }
        });

        engineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "engineer";
                    player_skill = "8|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, engineer_complete, getEngineerCompleteHell(ClassFragment.this), getEngineerCompleteVoid(ClassFragment.this), getEngineerCompleteTower(ClassFragment.this), getEngineerCompleteTowerEasy(ClassFragment.this), R.drawable.choose_engineer, player_life, R.drawable.skill_engineer,
                            getString(R.string.skill_engineer), R.drawable.skill_engineer_upgrade, getString(R.string.skill_engineer_upgrade), 300);
                }
            }
        });

        barbarian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "barbarian";
                    player_skill = "83|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, barbarian_complete, getBarbarianCompleteHell(ClassFragment.this), getBarbarianCompleteVoid(ClassFragment.this), getBarbarianCompleteTower(ClassFragment.this), getBarbarianCompleteTowerEasy(ClassFragment.this), R.drawable.choose_barbarian, player_life, R.drawable.skill_barbarian,
                            getString(R.string.skill_barbarian), R.drawable.skill_barbarian_upgrade, getString(R.string.skill_barbarian_upgrade), 30);
                }
            }
        });

        pirate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "pirate";
                    player_skill = "84|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, pirate_complete, getPirateCompleteHell(ClassFragment.this), getPirateCompleteVoid(ClassFragment.this), getPirateCompleteTower(ClassFragment.this), getPirateCompleteTowerEasy(ClassFragment.this), R.drawable.choose_pirate, player_life, R.drawable.skill_pirate,
                            getString(R.string.skill_pirate), R.drawable.skill_pirate_upgrade, getString(R.string.skill_pirate_upgrade), 400);
                }
            }
        });

        runemaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "runemaster";
                    player_skill = "85|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, runemaster_complete, getRunemasterCompleteHell(ClassFragment.this), getRunemasterCompleteVoid(ClassFragment.this), getRunemasterCompleteTower(ClassFragment.this), getRunemasterCompleteTowerEasy(ClassFragment.this), R.drawable.choose_runemaster, player_life, R.drawable.skill_runemaster,
                            getString(R.string.skill_runemaster), R.drawable.skill_runemaster_upgrade, getString(R.string.skill_runemaster_upgrade), 500);
                }
            }
        });

        warden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "warden";
                    player_skill = "123|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, warden_complete, getWardenCompleteHell(ClassFragment.this), getWardenCompleteVoid(ClassFragment.this), getWardenCompleteTower(ClassFragment.this), getWardenCompleteTowerEasy(ClassFragment.this), R.drawable.choose_warden, player_life, R.drawable.skill_warden,
                            getString(R.string.skill_warden), R.drawable.skill_warden_upgrade, getString(R.string.skill_warden_upgrade), 700);
                }
            }
        });

        cultist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "cultist";
                    player_skill = "124|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, cultist_complete, getCultistCompleteHell(ClassFragment.this), getCultistCompleteVoid(ClassFragment.this), getCultistCompleteTower(ClassFragment.this), getCultistCompleteTowerEasy(ClassFragment.this), R.drawable.choose_cultist, player_life, R.drawable.skill_cultist,
                            getString(R.string.skill_cultist), R.drawable.skill_cultist_upgrade, getString(R.string.skill_cultist_upgrade), 800);
                }
            }
        });

        monk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "monk";
                    player_skill = "125|";
                    player_life = 50;

                    invokeShowClassDialog(ClassFragment.this, monk_complete, getMonkCompleteHell(ClassFragment.this), getMonkCompleteVoid(ClassFragment.this), getMonkCompleteTower(ClassFragment.this), getMonkCompleteTowerEasy(ClassFragment.this), R.drawable.choose_monk, player_life, R.drawable.skill_monk,
                            getString(R.string.skill_monk), R.drawable.skill_monk_upgrade, getString(R.string.skill_monk_upgrade), 50);
                }
            }
        });

        miner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    player_class = "miner";
                    player_skill = "186|";
                    player_life = 60;

                    invokeShowClassDialog(ClassFragment.this, miner_complete, getMinerCompleteHell(ClassFragment.this), getMinerCompleteVoid(ClassFragment.this), getMinerCompleteTower(ClassFragment.this), getMinerCompleteTowerEasy(ClassFragment.this), R.drawable.choose_miner, player_life, R.drawable.skill_miner,
                            getString(R.string.skill_miner), R.drawable.skill_miner_upgrade, getString(R.string.skill_miner_upgrade), 900);
                }
            }
        });

        return v;
    }
}
