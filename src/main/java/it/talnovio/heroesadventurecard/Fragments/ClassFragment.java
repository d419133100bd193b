/*
 * Lets the player set up a new run. onCreateView copies every per-class completion count and saved
 * badge pair from the save_adventure preferences into fields. It then either shows the four mode
 * tiles or, on a first visit, jumps straight to the class grid, greying out any class whose unlock
 * rule fails. Tapping a class records its name, skill string and base life, then opens
 * showClassDialog. That dialog restores the saved badges into bonus1 and bonus2, lets
 * showBadgeSkillDialog change them, and moves new_mode through a repeating Handler task while the
 * next or prev button is held. The fields clicked, classDialog, info_mode, runnable and
 * shouldIncrement are shared by the dialogs and the lifecycle hooks, and stopModeRepeat and the
 * dismiss listener reset them. Either start button puts a whole fresh run state into the shared
 * editor, commits it, finishes the host activity and opens BuchheimWalkerActivity.
 */
package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.Picasso;
import it.talnovio.heroesadventurecard.Adapters.ListGenericBadgeAdapter;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Analytics.GameMilestones;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.CustomButton;
import it.talnovio.heroesadventurecard.Helper.CustomScrollView;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.LevelTextSetter;
import unnamed.LogHelper;
import unnamed.ScoreTextSetter;

/**
 * Screen where the player picks a mode (classic, hell, void or tower) and then a hero class. It
 * loads level, score and per-mode completion counts, greys out locked classes and hands the chosen
 * class to a dialog.
 * The class dialog shows badges, difficulty and lock state.
 * Starting a run writes the whole initial run state to SharedPreferences before launching
 * BuchheimWalkerActivity.
 */
public class ClassFragment extends Fragment {

    private ImageView btnBack;
    /**
     * These point into the class dialog that was built last. showClassDialog reassigns all four
     * each time it opens, and the badge picker and checkHellBonus load images into selectedBadge
     * and selectedBadge2 and toggle the two effect overlays, so none of them is valid before the
     * first class dialog exists.
     */
    ImageView effect_badge, selectedBadge, effect_badge2, selectedBadge2;
    /**
     * Mode tiles: picking an available one hides all four and reveals the class grid.
     * checkCompletedRun gives a locked tile its disabled background and shows its lock icon.
     */
    private RelativeLayout classic_mode, hell_mode, void_mode, tower_mode;
    /**
     * info_mode is pointed at the open class dialog's description view and set back to null on
     * dismiss or view destruction. setModeText and isModeRepeatActive treat null as "no dialog to
     * update".
     */
    private TextView info_mode, modeClassic, modeHell, modeVoid, modeTower, textViewClass, textViewExp, textViewLevel, textViewScore;
    private TextView textClassic, textHell, textVoid, textTower;
    /**
     * Hidden until a mode is chosen, except on the first-visit tutorial path, which reveals it
     * directly.
     */
    private GridLayout gridChooseClass;
    /**
     * Lock icons for the three gated modes; only checkCompletedRun makes them visible.
     */
    private ImageView tower_lock, void_lock, hell_lock;
    /**
     * Shown next to the class grid only when purchasedUnlockAll was true at load time.
     */
    private RelativeLayout unlockAllBox;
    /**
     * Its icon and checked state mirror isCheckedUnlockAll, and checkboxChanged keeps the two and
     * the stored checkedUnlockAll key in step.
     */
    private CheckedTextView checkUnlockAll;
    private ImageView infoUnlockAll;

    /**
     * The class dialog currently on screen, or null. Touch handlers and the dismiss listener
     * compare this field with their own dialog, so that events from a dialog that has been
     * replaced do not change the shared state.
     */
    private Dialog classDialog;
    /**
     * Card lists taken from the application object at view creation. globalCardList is the catalog
     * that checkEqualQuest resolves quest ids against.
     */
    private ArrayList<HeroCard> commonCards, uncommonCards, rareCards, globalCardList;

    //HANDLER
    boolean clicked = false;
    /**
     * The current hold-to-repeat task for the next or prev button. Each run checks, through
     * isModeRepeatActive, that it is still this field's value, so replacing the field or setting
     * it to null makes an older task stop on its next step.
     */
    Runnable runnable;
    /**
     * Carries the repeat task. stopModeRepeat removes every callback and message posted on it, and
     * here only the repeat task is posted.
     */
    Handler handler = new Handler();
    /**
     * True while a held button should keep stepping. Reaching a difficulty limit, or any call to
     * stopModeRepeat, sets it false so the task stops rescheduling itself.
     */
    boolean shouldIncrement = false;

    //COMPLETE CLASS
    int assassin_complete, barbarian_complete, cultist_complete, druid_complete, miner_complete, monk_complete, necromancer_complete, paladin_complete, pirate_complete, ranger_complete, runemaster_complete, shaman_complete, warden_complete, warrior_complete, wizard_complete, engineer_complete;

    /**
     * Hell completion count per class. It becomes the hell difficulty ceiling in the class dialog
     * and badge 2's threshold, and feeds the cultist and miner unlock rules.
     */
    private int assassin_complete_hell, barbarian_complete_hell, cultist_complete_hell, druid_complete_hell, miner_complete_hell, monk_complete_hell, necromancer_complete_hell, paladin_complete_hell, pirate_complete_hell, ranger_complete_hell, runemaster_complete_hell, shaman_complete_hell, warden_complete_hell, warrior_complete_hell, wizard_complete_hell, engineer_complete_hell;

    /**
     * Void completion count per class. It becomes the void difficulty ceiling and badge 3's
     * threshold, and gates the warden through runemaster_complete_void.
     */
    private int assassin_complete_void, barbarian_complete_void, cultist_complete_void, druid_complete_void, miner_complete_void, monk_complete_void, necromancer_complete_void, paladin_complete_void, pirate_complete_void, ranger_complete_void, runemaster_complete_void, shaman_complete_void, warden_complete_void, warrior_complete_void, wizard_complete_void, engineer_complete_void;

    /**
     * Nemesis tower count per class, shown as the floor figure when the tower toggle is on
     * Nemesis. Together with the easy count it decides badge 4, which needs 24 or more in either
     * one.
     */
    private int assassin_complete_tower, barbarian_complete_tower, cultist_complete_tower, druid_complete_tower, miner_complete_tower, monk_complete_tower, necromancer_complete_tower, paladin_complete_tower, pirate_complete_tower, ranger_complete_tower, runemaster_complete_tower, shaman_complete_tower, warden_complete_tower, warrior_complete_tower, wizard_complete_tower, engineer_complete_tower;

    /**
     * Serenity tower count per class, shown when the toggle is on Serenity and accepted as the
     * alternative for badge 4.
     */
    private int assassin_complete_tower_easy, barbarian_complete_tower_easy, cultist_complete_tower_easy, druid_complete_tower_easy, miner_complete_tower_easy, monk_complete_tower_easy, necromancer_complete_tower_easy, paladin_complete_tower_easy, pirate_complete_tower_easy, ranger_complete_tower_easy, runemaster_complete_tower_easy, shaman_complete_tower_easy, warden_complete_tower_easy, warrior_complete_tower_easy, wizard_complete_tower_easy, engineer_complete_tower_easy;

    //GLOBAL ACHIEVEMENT
    int global_level, global_score;
    /**
     * Tower difficulty toggle, loaded from the tower_easy preference. true selects the Serenity
     * text and count; false selects Nemesis. The toggle button in the class dialog flips it and
     * commits it back.
     */
    boolean tower_easy;

    //BONUS
    String cultist_bonus, druid_bonus, miner_bonus, monk_bonus, necromancer_bonus, paladin_bonus, pirate_bonus, ranger_bonus, runemaster_bonus, shaman_bonus, warden_bonus, warrior_bonus, wizard_bonus, engineer_bonus, barbarian_bonus, assassin_bonus;

    /**
     * Set by each class tap. createStartingDeck, the badge drawable names, getBonus and setBonus,
     * and the saved player_class key all depend on it. The dialog's close button puts it back to
     * warrior.
     */
    String player_class;
    /**
     * Base life set by the class tap. For barbarian it is raised to 70 or lowered to 60 as badge 4
     * comes and goes. Both start buttons write it as player_maxlife and player_life.
     */
    int player_life;

    //MODE
    String mode_selected;
    /**
     * Difficulty picked in the class dialog. It starts at the saved completion count of the
     * selected mode, so a classic count of 3 opens on Inferno 3. It then moves one step per repeat
     * tick. 0 is shown as Normal and n above 0 as Inferno n, and it is saved as difficulty_mode.
     */
    int new_mode;

    /**
     * Same file as the mypreference constant. It is read throughout onCreateView and the unlock
     * checks.
     */
    SharedPreferences sharedpreferences;
    /**
     * Name of the save file. onCreateView passes the same literal rather than this constant, so
     * both must stay equal.
     */
    public static final String mypreference = "save_adventure";
    /**
     * One editor shared by every write here. Puts build up until some commit, so the puts from
     * setBonus are saved by the start button's commit, and a checkbox or tower-toggle commit also
     * saves anything pending.
     */
    SharedPreferences.Editor editor;

    /**
     * Loaded from player_saved_room; both start buttons later write 1 to that key.
     */
    int player_saved_room = 0;
    /**
     * When false while global_level is 1, onCreateView skips the mode tiles, forces classic and
     * shows the class tutorial dialog.
     */
    Boolean player_tutorial_class;

    /**
     * Badge in the first slot: 0 means none, 1 to 5 name a badge. It is reset and reloaded from
     * the saved pair each time a class dialog opens, and is written as extra_bonus at start.
     */
    int bonus1 = 0;
    /**
     * Badge in the second slot, which only hell mode shows. It is cleared to 0 when the saved pair
     * repeats bonus1, and it counts for decks, life and runes only in hell.
     */
    int bonus2 = 0;

    /**
     * Only checkCompletedRun sets this true, when any class has a classic completion count of 2 or
     * more, or when unlock-all is owned. The hell tile shows a toast while it stays false.
     */
    boolean hellAvaible = false;
    /**
     * Becomes true when at least three classes have been completed once in classic mode, or when
     * unlock-all is owned.
     */
    boolean voidAvaible = false;
    /**
     * Decided by Utils.checkUnlocked with 30; the locked-tile toast also names 30.
     */
    boolean towerAvaible = false;

    /**
     * Skill id string with a trailing bar, for example "0|" for warrior. It is stored as
     * player_skill when the run starts, and the close button puts it back to "0|".
     */
    String player_skill = "";

    FontHelper fh;

    // SKILL UNLOCK
    boolean isUnlockAll, isCheckedUnlockAll;

    /**
     * Turns starting_bonus_status from 2 back to 0 and leaves any other value alone. The classic,
     * hell and void tiles call it when picked; the tower tile and the tutorial path do not.
     */
    private void CheckStartingBonus() {

        if (sharedpreferences.getInt("starting_bonus_status", 0) == 2) {

            // Uses a new editor with apply, so it neither waits for the disk write nor depends on
            // puts pending in the shared editor field.
            sharedpreferences.edit().putInt("starting_bonus_status", 0).apply();
        }
    }

    /**
     * Gate for every repeat step. It passes only while repeating is wanted, the caller is still
     * the current task, the fragment is attached with a view, and the caller's dialog is still the
     * current dialog and is showing, with info_mode set. If any check fails, the step makes no
     * change.
     */
    private boolean isModeRepeatActive(Dialog dialog, Runnable runnable) {
        return shouldIncrement &&
                this.runnable == runnable &&
                isAdded() &&
                getView() != null &&
                classDialog == dialog &&
                dialog.isShowing() &&
                info_mode != null;
    }

    /**
     * Touch listener for the scroll view inside the class dialog. It returns false in all three
     * cases, so the scroll view still handles every event itself while the parent is told to hold
     * off or resume.
     */
    private static boolean onDialogTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent from intercepting the touch while pressed
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;

            case MotionEvent.ACTION_UP:
                // Let the parent intercept again and fire the click
                v.getParent().requestDisallowInterceptTouchEvent(false);
                // Fires the view's click on release so that a click and its accessibility event
                // still happen, even though the touch listener runs first.
                v.performClick();

                return false;

            default:

                return false;
        }
    }

    /**
     * Returns eight bar-terminated card ids for player_class. The choice depends only on
     * player_class, mode_selected, bonus1 and bonus2. Both start buttons call it after the badges
     * are final, so the matching alternate list is picked up.
     */
    private String createStartingDeck(boolean isUnlockAll) {

        StringBuilder builder = new StringBuilder();

        // each class starts with a fixed list of card ids;
        // necromancer, barbarian and pirate switch to another list with the matching bonus
        if (player_class.equals("wizard")) {

            // The lists are written as literal strings; each entry is followed by a bar, so the
            // result can be split on the bar like the other id lists saved here.
            builder.append("127|127|127|128|128|128|129|129|");

        } else if (player_class.equals("ranger")) {

            builder.append("123|123|124|124|125|125|126|126|");

        } else if (player_class.equals("necromancer")) {

            // In hell either slot can carry the badge. Elsewhere only bonus1 counts, because the
            // second slot only exists in hell. So with bonus1 2 and bonus2 5 outside hell, the
            // standard list is kept.
            if (mode_selected.equals("hell")) {

                if (bonus1 == 5 || bonus2 == 5) {
                    // Alternate necromancer list, picked when badge 5 is set in a slot that counts
                    // for this mode.
                    builder.append("376|376|376|376|377|377|378|378|");
                } else
                    builder.append("133|133|133|133|134|134|135|135|");

            } else {

                if (bonus1 == 5) {
                    builder.append("376|376|376|376|377|377|378|378|");
                } else
                    builder.append("133|133|133|133|134|134|135|135|");
            }
        } else if (player_class.equals("assassin")) {

            // Assassin, shaman, engineer, druid, paladin, runemaster, warden, cultist, monk and
            // miner each have one fixed list that no badge changes.
            builder.append("372|372|373|373|374|374|375|375|");


        } else if (player_class.equals("shaman")) {
            builder.append("215|215|215|215|216|216|216|217|");

        } else if (player_class.equals("engineer")) {
            builder.append("379|137|137|137|138|138|138|138|");

        } else if (player_class.equals("druid")) {
            builder.append("120|120|120|122|122|121|121|121|");

        } else if (player_class.equals("paladin")) {
            builder.append("199|199|200|200|201|201|202|202|");

        } else if (player_class.equals("barbarian")) {

            // Barbarian switches on badge 4 with the same slot rule as the necromancer. Badge 4
            // also raises barbarian life to 70 elsewhere, so a badge-4 barbarian gets both the
            // alternate list and the higher life.
            if (mode_selected.equals("hell")) {

                if (bonus1 == 4 || bonus2 == 4) {
                    builder.append("311|311|311|312|312|312|313|313|");
                } else
                    builder.append("203|203|203|203|204|204|205|205|");

            } else {

                if (bonus1 == 4) {
                    builder.append("311|311|311|312|312|312|313|313|");
                } else
                    builder.append("203|203|203|203|204|204|205|205|");
            }

        } else if (player_class.equals("pirate")) {

            // Pirate uses the same badge-4 rule as the barbarian. For example, hell with bonus1 1
            // and bonus2 4 gives the alternate list, while classic with the same pair keeps the
            // standard one.
            if (mode_selected.equals("hell")) {
                if (bonus1 == 4 || bonus2 == 4) {
                    builder.append("306|307|307|307|308|308|309|309|");
                } else
                    builder.append("206|218|218|218|219|219|220|220|");

            } else {

                if (bonus1 == 4) {
                    builder.append("306|307|307|307|308|308|309|309|");
                } else
                    builder.append("206|218|218|218|219|219|220|220|");
            }

        } else if (player_class.equals("runemaster")) {

            builder.append("269|269|270|270|271|271|272|272|");

        } else if (player_class.equals("warden")) {
            builder.append("283|283|283|284|284|284|285|285|");

        } else if (player_class.equals("cultist")) {
            builder.append("322|322|323|323|324|325|326|327|");

        } else if (player_class.equals("monk")) {
            builder.append("364|364|365|365|366|366|367|368|");

        } else if (player_class.equals("miner")) {
            builder.append("380|380|380|381|381|381|382|382|");

        } else {

            // Warrior has no branch of its own and ends up here, together with any class name not
            // matched above.
            builder.append("0|0|0|0|1|1|1|2|");
        }

        return builder.toString();
    }

    /**
     * Reads the checked state as it is before the tap and hands it to checkboxChanged, which
     * inverts it. If the view toggled itself first, the stored flag would end up the reverse of
     * what is shown.
     */
    private void onCheckboxClicked(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }

    /**
     * Builds the whole screen in one pass: it reads preferences, fills the level and progress
     * display, wires the back, info and mode buttons, greys out locked classes and attaches a tap
     * handler to each class. Everything the later dialogs read is loaded here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_class, container, false);

        // The same preferences file as mypreference, opened privately. All reads below and every
        // later commit go through this one instance and its editor.
        sharedpreferences = getActivity().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        fh = new FontHelper(getActivity());

        // Loaded before any dialog exists, so the first tower dialog opens on the last stored
        // difficulty.
        tower_easy = sharedpreferences.getBoolean("tower_easy", false);

        // All four lists come from the application object, so the app context must be
        // MyApplication or the cast throws.
        globalCardList = ((MyApplication) getActivity().getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication) getActivity().getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) getActivity().getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) getActivity().getApplicationContext()).getRareCards();

        // global_level defaults to 1, which together with the tutorial flag decides the
        // first-visit path further down.
        player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
        global_score = sharedpreferences.getInt("global_score", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_tutorial_class = sharedpreferences.getBoolean("player_tutorial_class", false);

        // Classic completion count per class; 0 means never completed. These decide the unlock
        // chains, the hell and void tile rules, the classic difficulty ceiling and the thresholds
        // for badges 1, 2, 3 and 5.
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

        // Saved badge pair per class, written as "first|second". The default "0|0" means no badge
        // in either slot. showClassDialog splits it on the bar into bonus1 and bonus2.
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

        // Hell counts per class, used as the hell difficulty ceiling and as badge 2's threshold.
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

        // Void counts per class, used as the void difficulty ceiling and as badge 3's threshold.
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

        // Nemesis tower counts per class; they are displayed and compared with 24 for badge 4.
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

        // Serenity tower counts per class; they are displayed and accepted as the other way to
        // reach 24 for badge 4.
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

        // Owning unlock-all bypasses every chain rule and mode lock. Badge and difficulty limits
        // are lifted only while isCheckedUnlockAll is also true. That flag defaults to true, so a
        // purchase takes effect at once until the player unticks it.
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
        // Shows the level with a "LVL " prefix.
        LevelTextSetter.appendAndSetText(new StringBuilder("LVL "), global_level, textViewLevel);

        textViewExp = v.findViewById(R.id.textViewExp);
        fh.setFont(textViewExp);

        textViewScore = v.findViewById(R.id.textViewScore);
        fh.setFont(textViewScore);

        // Score target by level: below 5 is 2000, 5 to 9 is 3000, 10 to 19 is 4000, and 20 or more
        // is 5000. The same four bands decide the progress bar below and must stay in step with
        // these.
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

        // Registered before the progress is set, so the setProgress change below runs under
        // ProgressTransition.
        TransitionManager.beginDelayedTransition(relativeExp, new ProgressTransition());

        // Percentage of the level target. For example, level 7 with 1500 points gives 1500 / 3000
        // * 100 = 50. The four branches cover every level, so the starting 100 is always replaced.
        float progressScore = 100;

        if (global_level < 5) {
            progressScore = ((float) global_score/2000f)*100;
        } else if (global_level < 10) {
            progressScore = ((float) global_score/3000f)*100;
        } else if (global_level < 20) {
            progressScore = ((float) global_score/4000f)*100;
        } else if (global_level >= 20) {
            progressScore = ((float) global_score/5000f)*100;
        }

        // The percentage is rounded. A score above the target gives a value over 100, and
        // ProgressBar clamps it to its maximum.
        progressBarExp.setProgress(Math.round(progressScore));

        btnBack = v.findViewById(R.id.btnBack);

        // Returns to the home screen by replacing this fragment in the container with a new
        // HomeFragment tagged HOME.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, new HomeFragment(), "HOME");
                fragmentTransaction.commit();
            }
        });

        unlockAllBox = v.findViewById(R.id.unlockAllBox);
        checkUnlockAll = v.findViewById(R.id.checkUnlockAll);
        // The icon and checked state are set from the stored choice so that the first tap's
        // inversion starts from the right value.
        if (isCheckedUnlockAll) {
            checkUnlockAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.check_on_tiny, null), null, null, null);
            checkUnlockAll.setChecked(true);
        } else {
            checkUnlockAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.check_off_tiny, null), null, null, null);
            checkUnlockAll.setChecked(false);
        }
        checkUnlockAll.setOnClickListener(this::onCheckboxClicked);

        infoUnlockAll = v.findViewById(R.id.infoUnlockAll);
        // Opens a message-only dialog that explains the unlock-all checkbox.
        infoUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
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

        // Classic has no lock. Picking it sets mode_selected, which showClassDialog, setModeText,
        // createStartingDeck and the start button read later.
        classic_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode_selected = "classic";

                classic_mode.setVisibility(View.GONE);
                hell_mode.setVisibility(View.GONE);
                void_mode.setVisibility(View.GONE);
                tower_mode.setVisibility(View.GONE);

                gridChooseClass.setVisibility(View.VISIBLE);
                if (isUnlockAll)
                    unlockAllBox.setVisibility(View.VISIBLE);
                textViewClass.setVisibility(View.VISIBLE);
                // The grid header changes to the choose-class prompt for every mode.
                textViewClass.setText(getText(R.string.text_choose_class));

                CheckStartingBonus();
            }
        });

        // Must run before any mode tile can be tapped. The three gated tiles read hellAvaible,
        // voidAvaible and towerAvaible at tap time, and this call also shows their lock icons and
        // disabled backgrounds.
        checkCompletedRun();

        hell_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked hell tile stays on screen and only shows the unlock toast.
                if (hellAvaible) {

                    mode_selected = "hell";
                    classic_mode.setVisibility(View.GONE);
                    hell_mode.setVisibility(View.GONE);
                    void_mode.setVisibility(View.GONE);
                    tower_mode.setVisibility(View.GONE);
                    gridChooseClass.setVisibility(View.VISIBLE);
                    if (isUnlockAll)
                        unlockAllBox.setVisibility(View.VISIBLE);
                    textViewClass.setVisibility(View.VISIBLE);
                    textViewClass.setText(getText(R.string.text_choose_class));

                    CheckStartingBonus();
                } else
                    Utils.showToast(getContext(), getString(R.string.text_unlock_hell));
            }
        });

        void_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voidAvaible) {
                    mode_selected = "void";
                    classic_mode.setVisibility(View.GONE);
                    hell_mode.setVisibility(View.GONE);
                    void_mode.setVisibility(View.GONE);
                    tower_mode.setVisibility(View.GONE);
                    gridChooseClass.setVisibility(View.VISIBLE);
                    if (isUnlockAll)
                        unlockAllBox.setVisibility(View.VISIBLE);
                    textViewClass.setVisibility(View.VISIBLE);
                    textViewClass.setText(getText(R.string.text_choose_class));

                    CheckStartingBonus();
                } else
                    Utils.showToast(getContext(), getString(R.string.text_unlock_void));
            }
        });

        tower_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tower path does not call CheckStartingBonus, unlike the other three modes.
                if (towerAvaible) {
                    mode_selected = "tower";
                    classic_mode.setVisibility(View.GONE);
                    hell_mode.setVisibility(View.GONE);
                    void_mode.setVisibility(View.GONE);
                    tower_mode.setVisibility(View.GONE);
                    gridChooseClass.setVisibility(View.VISIBLE);
                    if (isUnlockAll)
                        unlockAllBox.setVisibility(View.VISIBLE);
                    textViewClass.setVisibility(View.VISIBLE);
                    textViewClass.setText(getText(R.string.text_choose_class));

                } else
                    Utils.showToast(getContext(), getString(R.string.text_unlock_level) + " 30");
            }
        });

        // On a first visit at level 1 without the tutorial flag, the tiles are skipped and the
        // classic grid opens under the class tutorial dialog. ViewDialog receives the shared
        // editor, so any flag it puts is saved by the next commit.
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

        // Classes locked by level use these codes: wizard 2, assassin 4, necromancer 8, paladin
        // 12, shaman 16, monk 50 and barbarian 30. Utils.checkUnlocked decides with the code,
        // global_level and the preferences. A failing class is only dimmed and shows its lock
        // icon; its tap still opens the dialog, which runs the same check again.
        if (!Utils.checkUnlocked(2, global_level, sharedpreferences)) {
            // Dimming a class means alpha 0.7, a gray multiply filter and the lock icon; every
            // locked class here gets the same three changes.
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

        if (!Utils.checkUnlocked(50, global_level, sharedpreferences)) {
            monk.setAlpha(0.7f);
            monk.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            monk_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Ranger

        if ((warrior_complete == 0 || assassin_complete == 0 || paladin_complete == 0) && !isUnlockAll) {
            // For the chain rules, isUnlockAll is tested here directly, whereas the level rules
            // above leave that to Utils.checkUnlocked. showClassDialog repeats this same condition
            // for code 100, so both must change together.
            ranger.setAlpha(0.7f);
            ranger.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            ranger_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Druid

        if ((wizard_complete == 0 || necromancer_complete == 0 || shaman_complete == 0) && !isUnlockAll) {
            // The druid rule matches code 200 in showClassDialog.
            druid.setAlpha(0.7f);
            druid.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            druid_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Engineer

        if ((ranger_complete == 0 || druid_complete == 0) && !isUnlockAll) {
            // The engineer rule matches code 300 and depends on ranger and druid, which are
            // chain-locked themselves.
            engineer.setAlpha(0.7f);
            engineer.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            engineer_lock.setVisibility(View.VISIBLE);
        }

        // Barbarian is locked by level, with code 30, not by a chain.
        if (!Utils.checkUnlocked(30, global_level, sharedpreferences)) {
            barbarian.setAlpha(0.7f);
            barbarian.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            barbarian_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Pirate

        if ((engineer_complete == 0 || barbarian_complete == 0) && !isUnlockAll) {
            // The pirate rule matches code 400 and needs classic completions of both engineer and
            // barbarian.
            pirate.setAlpha(0.7f);
            pirate.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            pirate_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Runemaster

        if (pirate_complete == 0 && !isUnlockAll) {
            // The runemaster rule matches code 500.
            runemaster.setAlpha(0.7f);
            runemaster.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            runemaster_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Warden

        if (runemaster_complete_void == 0 && !isUnlockAll) {
            // The warden rule reads the runemaster's void count, not its classic count, and
            // matches code 700.
            warden.setAlpha(0.7f);
            warden.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            warden_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Cultist

        if (warden_complete_hell == 0 && !isUnlockAll) {
            // The cultist rule reads the warden's hell count and matches code 800.
            cultist.setAlpha(0.7f);
            cultist.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            cultist_lock.setVisibility(View.VISIBLE);
        }

        // if player didn't complete one of these classes -> Miner

        if ((monk_complete_hell == 0 || cultist_complete_hell == 0) && !isUnlockAll) {
            // The miner rule needs hell completions of both monk and cultist and matches code 900.
            miner.setAlpha(0.7f);
            miner.setColorFilter(getContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            miner_lock.setVisibility(View.VISIBLE);
        }

        // Each class tap follows the same pattern. It sets the class name, skill string and base
        // life, then passes that class's five completion counts, artwork, skill texts and an
        // unlock code to showClassDialog. Codes below 100 are levels for Utils.checkUnlocked; 100
        // and above pick a chain rule.
        warrior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicked stays true until the dialog closes, so fast repeated taps on any class
                // open one dialog only.
                if (!clicked) {
                    clicked = true;
                    player_class = "warrior";
                    player_skill = "0|";
                    player_life = 70;

                    // Warrior's code is 1, so its dialog asks Utils.checkUnlocked with 1; the grid
                    // itself never dims the warrior.
                    showClassDialog(warrior_complete, warrior_complete_hell, warrior_complete_void, warrior_complete_tower, warrior_complete_tower_easy, R.drawable.choose_warrior, player_life, R.drawable.skill_warrior,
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

                    // Assassin's code 4 is the same level used by the grid check above.
                    showClassDialog(assassin_complete, assassin_complete_hell, assassin_complete_void, assassin_complete_tower, assassin_complete_tower_easy, R.drawable.choose_assassin, player_life, R.drawable.skill_assassin,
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

                    // Paladin passes 12, the same as its grid check.
                    showClassDialog(paladin_complete, paladin_complete_hell, paladin_complete_void, paladin_complete_tower, paladin_complete_tower_easy, R.drawable.choose_paladin, player_life, R.drawable.skill_paladin,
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

                    showClassDialog(wizard_complete, wizard_complete_hell, wizard_complete_void, wizard_complete_tower, wizard_complete_tower_easy, R.drawable.choose_wizard, player_life, R.drawable.skill_wizard,
                            getString(R.string.skill_wizard), R.drawable.skill_wizard_upgrade, getString(R.string.skill_wizard_upgrade), 2);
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

                    // Necromancer passes 8. Its badge 5 later switches the starting deck in
                    // createStartingDeck.
                    showClassDialog(necromancer_complete, necromancer_complete_hell, necromancer_complete_void, necromancer_complete_tower, necromancer_complete_tower_easy, R.drawable.choose_necromancer, player_life, R.drawable.skill_necromancer,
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

                    showClassDialog(shaman_complete, shaman_complete_hell, shaman_complete_void, shaman_complete_tower, shaman_complete_tower_easy, R.drawable.choose_shaman, player_life, R.drawable.skill_shaman,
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

                    // Code 100 selects the ranger chain rule in showClassDialog instead of a level
                    // check.
                    showClassDialog(ranger_complete, ranger_complete_hell, ranger_complete_void, ranger_complete_tower, ranger_complete_tower_easy, R.drawable.choose_ranger, player_life, R.drawable.skill_ranger,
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

                    // Code 200 selects the druid chain rule.
                    showClassDialog(druid_complete, druid_complete_hell, druid_complete_void, druid_complete_tower, druid_complete_tower_easy, R.drawable.choose_druid, player_life, R.drawable.skill_druid,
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

                    // Code 300 selects the engineer chain rule.
                    showClassDialog(engineer_complete, engineer_complete_hell, engineer_complete_void, engineer_complete_tower, engineer_complete_tower_easy, R.drawable.choose_engineer, player_life, R.drawable.skill_engineer,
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
                    // Base life 60. showClassDialog and the badge picker raise it to 70 when badge
                    // 4 counts for the selected mode.
                    player_life = 60;

                    // Barbarian's code 30 goes to Utils.checkUnlocked, like its grid check.
                    showClassDialog(barbarian_complete, barbarian_complete_hell, barbarian_complete_void, barbarian_complete_tower, barbarian_complete_tower_easy, R.drawable.choose_barbarian, player_life, R.drawable.skill_barbarian,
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

                    // Code 400 selects the pirate chain rule.
                    showClassDialog(pirate_complete, pirate_complete_hell, pirate_complete_void, pirate_complete_tower, pirate_complete_tower_easy, R.drawable.choose_pirate, player_life, R.drawable.skill_pirate,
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

                    // Code 500 selects the runemaster chain rule.
                    showClassDialog(runemaster_complete, runemaster_complete_hell, runemaster_complete_void, runemaster_complete_tower, runemaster_complete_tower_easy, R.drawable.choose_runemaster, player_life, R.drawable.skill_runemaster,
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

                    // Code 700 selects the warden rule, which reads the runemaster's void count.
                    showClassDialog(warden_complete, warden_complete_hell, warden_complete_void, warden_complete_tower, warden_complete_tower_easy, R.drawable.choose_warden, player_life, R.drawable.skill_warden,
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

                    // Code 800 selects the cultist rule, which reads the warden's hell count.
                    showClassDialog(cultist_complete, cultist_complete_hell, cultist_complete_void, cultist_complete_tower, cultist_complete_tower_easy, R.drawable.choose_cultist, player_life, R.drawable.skill_cultist,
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

                    // Monk's code 50 goes to Utils.checkUnlocked, like its grid check.
                    showClassDialog(monk_complete, monk_complete_hell, monk_complete_void, monk_complete_tower, monk_complete_tower_easy, R.drawable.choose_monk, player_life, R.drawable.skill_monk,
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

                    // Code 900 selects the miner rule, which needs hell completions of monk and
                    // cultist.
                    showClassDialog(miner_complete, miner_complete_hell, miner_complete_void, miner_complete_tower, miner_complete_tower_easy, R.drawable.choose_miner, player_life, R.drawable.skill_miner,
                            getString(R.string.skill_miner), R.drawable.skill_miner_upgrade, getString(R.string.skill_miner_upgrade), 900);
                }
            }
        });

        return v;
    }

    /**
     * Stops the repeat first, so no task touches views that are going away. It then clears
     * classDialog before dismissing, so the dialog's dismiss listener sees a mismatch and returns
     * early. The shared fields it would have reset are reset here directly instead.
     */
    @Override
    public void onDestroyView() {
        stopModeRepeat();

        Dialog dlg = classDialog;
        classDialog = null;

        info_mode = null;
        clicked = false;

        if (dlg != null) {
            dlg.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops the repeat so that a held button does not keep changing the difficulty while the
        // fragment is paused; the dialog itself stays open.
        stopModeRepeat();
        super.onPause();
    }

    /**
     * Rebuilds the saved badge string for hero from mode and hard; the start buttons pass bonus1
     * and bonus2. It only puts the string into <hero>_bonus_saved on the shared editor, and the
     * start button's commit writes it. A hero name with no case leaves the editor unchanged.
     */
    public void setBonus(String hero, int mode, int hard) {
        switch (hero) {
            case "monk":

                // The field is emptied before the call and then replaced by what buildBonusText
                // returns. showClassDialog later reads the stored string back, splits it on the
                // bar and parses two ints from it.
                monk_bonus = "";
                monk_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, monk_bonus, hard, "|");
                editor.putString("monk_bonus_saved", monk_bonus); // bonus monaco

                break;
            case "druid":

                druid_bonus = "";
                druid_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, druid_bonus, hard, "|");
                editor.putString("druid_bonus_saved", druid_bonus); // bonus druid

                break;
            case "engineer":

                engineer_bonus = "";
                engineer_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, engineer_bonus, hard, "|");
                editor.putString("engineer_bonus_saved", engineer_bonus); // bonus engineer

                break;
            case "ranger":

                ranger_bonus = "";
                ranger_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, ranger_bonus, hard, "|");
                editor.putString("ranger_bonus_saved", ranger_bonus); // bonus ranger

                break;
            case "pirate":

                pirate_bonus = "";
                pirate_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, pirate_bonus, hard, "|");
                editor.putString("pirate_bonus_saved", pirate_bonus); // bonus pirate

                break;
            case "necromancer":

                necromancer_bonus = "";
                necromancer_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, necromancer_bonus, hard, "|");
                editor.putString("necromancer_bonus_saved", necromancer_bonus); // bonus necromancer

                break;
            case "barbarian":

                barbarian_bonus = "";
                barbarian_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, barbarian_bonus, hard, "|");
                editor.putString("barbarian_bonus_saved", barbarian_bonus); // bonus barbarian

                break;
            case "cultist":

                cultist_bonus = "";
                cultist_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, cultist_bonus, hard, "|");
                editor.putString("cultist_bonus_saved", cultist_bonus); // bonus cultist

                break;
            case "assassin":

                assassin_bonus = "";
                assassin_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, assassin_bonus, hard, "|");
                editor.putString("assassin_bonus_saved", assassin_bonus); // bonus assassin

                break;
            case "wizard":

                wizard_bonus = "";
                wizard_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, wizard_bonus, hard, "|");
                editor.putString("wizard_bonus_saved", wizard_bonus); // bonus wizard

                break;
            case "shaman":

                shaman_bonus = "";
                shaman_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, shaman_bonus, hard, "|");
                editor.putString("shaman_bonus_saved", shaman_bonus); // bonus shaman

                break;
            case "runemaster":

                runemaster_bonus = "";
                runemaster_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, runemaster_bonus, hard, "|");
                editor.putString("runemaster_bonus_saved", runemaster_bonus); // bonus runemaster

                break;
            case "paladin":

                paladin_bonus = "";
                paladin_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, paladin_bonus, hard, "|");
                editor.putString("paladin_bonus_saved", paladin_bonus); // bonus paladin

                break;
            case "warrior":

                warrior_bonus = "";
                warrior_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, warrior_bonus, hard, "|");
                editor.putString("warrior_bonus_saved", warrior_bonus); // bonus warrior

                break;
            case "warden":

                warden_bonus = "";
                warden_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, warden_bonus, hard, "|");
                editor.putString("warden_bonus_saved", warden_bonus); // bonus warden

                break;
            case "miner":

                miner_bonus = "";
                miner_bonus = ScoreTextSetter.buildBonusText(new StringBuilder(), mode, miner_bonus, hard, "|");
                editor.putString("miner_bonus_saved", miner_bonus); // bonus miner

                break;
        }
    }


    /**
     * Writes the mode description into info_mode as HTML, depending on mode_selected and new_mode.
     * The dialog calls it when opening, on every repeat step and when the tower toggle changes. If
     * the fragment, its view or info_mode is gone, it stops the repeat instead of writing.
     */
    private void setModeText()
    {
        String final_text = "";

        if (isAdded() && getActivity() != null && getView() != null && info_mode != null) {

            if (mode_selected.equals("hell")) {

                // Hell gets seven fixed bullet lines, and the fifth fills player_hell_mode_3 with
                // "3". new_mode does not change this text, even though the next and prev buttons
                // still step it in hell.
                final_text = "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_1)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_2)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_4)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_8)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ String.format(getActivity().getResources().getString(R.string.player_hell_mode_3), "3")+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_5)+"<br>";
                final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.player_hell_mode_6, new StringBuilder(final_text + "<font color=#fc181f>●</font> "));
            }
            else if (mode_selected.equals("void")) {

                // Void starts with two bullet lines. The coin line is added only above Normal.
                String text_idre = "<font color=#ef27ec>●</font> "+ getActivity().getResources().getString(R.string.message_mode_void)+"<br>";

                final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.player_hell_mode_2, new StringBuilder(text_idre+"<font color=#ef27ec>●</font> "));

                if (new_mode>0) {
                    // The coin bonus is new_mode * 10, capped at 100. For example, Inferno 4 gives
                    // 40 and Inferno 13 gives 130, cut to 100. The start button uses the same
                    // formula for starting gold outside hell.
                    int bonus = new_mode*10;

                    if (bonus>100) {
                        bonus = 100;
                    }

                    final_text = final_text + "<br>" + "<font color=#ef27ec>●</font> " + String.format(getActivity().getResources().getString(R.string.message_mode_inferno_coin), ScoreTextSetter.join(bonus, ""));
                }
            }
            else if (mode_selected.equals("classic")) {
                // Classic at Normal shows a single line.
                if (new_mode == 0) {
                    final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.message_mode_normal, new StringBuilder("<font color=#d87e00>●</font> "));
                }
                else {

                    String text_idre = "<font color=#d87e00>●</font> "+ getActivity().getResources().getString(R.string.message_mode_inferno_1)+"<br>";

                    int bonus = new_mode*10;

                    if (bonus>100) {
                        bonus = 100;
                    }

                    text_idre = text_idre + "<font color=#d87e00>●</font> " + String.format(getActivity().getResources().getString(R.string.message_mode_inferno_coin), ScoreTextSetter.join(bonus, ""))+"<br>";

                    // The second classic figure falls as the difficulty rises: Inferno 1 is 100, 2
                    // to 3 is 90, 4 to 5 is 80, 6 to 7 is 70, 8 to 9 is 60, and 10 or more is 50.
                    // For example, Inferno 7 shows 70 for the coin bonus and 70 here.
                    if (new_mode == 1) {
                        bonus = 100;
                    }
                    else if (new_mode<4) {
                        bonus = 90;
                    }
                    else if (new_mode<6) {
                        bonus = 80;
                    }
                    else if (new_mode<8)
                    {
                        bonus = 70;
                    }
                    else if (new_mode<10)
                    {
                        bonus = 60;
                    }
                    else
                    {
                        bonus = 50;
                    }

                    text_idre = text_idre +"<font color=#d87e00>●</font> "+ String.format(getActivity().getResources().getString(R.string.message_mode_inferno_2_low), ScoreTextSetter.join(bonus, ""));

                    // From Inferno 10 upward an extra line is added, with player_hell_mode_3
                    // filled with "5". For example, Inferno 12 shows a coin bonus of 100 (capped
                    // from 120), 50 for the second figure, and this line.
                    if (new_mode < 10)
                    {
                        final_text = text_idre;
                    }
                    else
                    {
                        final_text = text_idre + "<br>"+"<font color=#d87e00>●</font> "+ String.format(getActivity().getResources().getString(R.string.player_hell_mode_3), "5");
                    }

                }
            }
            else if (mode_selected.equals("tower")) {
                // Tower ignores new_mode and shows only the difficulty text for the current
                // tower_easy, which the toggle flips before calling here.
                if (tower_easy) {
                    final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.text_tower_difficulty_serenity, new StringBuilder(""));
                }
                else {
                    final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.text_tower_difficulty_nemesis, new StringBuilder(""));
                }
            }
            // Hell, void, classic and tower are the only modes with text; any other mode_selected
            // value sets an empty text.
            info_mode.setText(Utils.fromHtml(final_text));
        }
        else
        {
            // Runs when a repeat step or a late call finds the dialog or view already gone, so the
            // task does not keep rescheduling.
            stopModeRepeat();
        }
    }

    /**
     * Badge picker for one slot. primary true edits bonus1 and false edits bonus2. badge_1_level,
     * badge_2_level and badge_3_level are the class's classic, hell and void counts, and
     * tower_level and tower_level_easy are its tower counts. A tap on an allowed badge sets the
     * slot, updates its image and closes the picker; a refused tap keeps the picker open.
     */
    private void showBadgeSkillDialog(int badge_1_level, int badge_2_level, int badge_3_level, int tower_level, int tower_level_easy, boolean primary) {

        Log.d("BADGE", badge_1_level+" - "+badge_2_level+" - "+badge_3_level+" - "+tower_level);

        // A fresh dialog is built on every open and is not stored in a field, so the lifecycle
        // hooks do not dismiss it.
        final Dialog dialogUpgrade = new Dialog(getActivity());
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);

        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView textBonus = dialogUpgrade.findViewById(R.id.textBonus);
        fh.setFont(textBonus);

        Button dialogButton = dialogUpgrade.findViewById(R.id.btnClose);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgrade.dismiss();
            }
        });

        //List
        List<Skill> mList = new ArrayList<>();

        // Entry 0 is the "no badge" choice. Entries 1 to 5 build their title, text and image names
        // from player_class plus the index, so each class needs resources named in that pattern.
        Skill s0 = new Skill("0", "", "badge_title_none", "badge_skill_none", "badge_empty", "", "", "");

        Skill s1 = new Skill("1", "", "badge_title_"+player_class+"_1", "badge_skill_"+player_class+"_1", "badge_skill_"+player_class+"_1", "", "", "");
        Skill s2 = new Skill("2", "", "badge_title_"+player_class+"_2", "badge_skill_"+player_class+"_2", "badge_skill_"+player_class+"_2", "", "", "");
        Skill s3 = new Skill("3", "", "badge_title_"+player_class+"_3", "badge_skill_"+player_class+"_3", "badge_skill_"+player_class+"_3", "", "", "");
        Skill s4 = new Skill("4", "", "badge_title_"+player_class+"_4", "badge_skill_"+player_class+"_4", "badge_skill_"+player_class+"_4", "", "", "");
        Skill s5 = new Skill("5", "", "badge_title_"+player_class+"_5", "badge_skill_"+player_class+"_5", "badge_skill_"+player_class+"_5", "", "", "");

        mList.add(s0);
        mList.add(s1);
        mList.add(s2);
        mList.add(s3);
        mList.add(s4);
        mList.add(s5);

        // The adapter gets the badge currently in the slot being edited, together with the counts
        // and unlock-all flags, so it can render against the same rules as the click handler
        // below.
        int spec_bonus = bonus2;
        if (primary) {
            spec_bonus = bonus1;
        }

        ListGenericBadgeAdapter adapter = new ListGenericBadgeAdapter(getActivity(), mList, badge_1_level, badge_2_level, badge_3_level, tower_level, tower_level_easy, spec_bonus, isUnlockAll, isCheckedUnlockAll);

        RecyclerView recyclerView = dialogUpgrade.findViewById(R.id.recyclerviewspecialization);

        adapter.setOnItemClickListener(new ListGenericBadgeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // /////////////////////////////////////////////////// 0
                if (mList.get(position).id.equals("0")) {

                    // Clearing is always allowed and never checks for duplicates, because 0 in
                    // both slots is a legal hell pair.
                    SoundManager.getInstance().play(R.raw.skill_upgrade);

                    if (primary) {
                        bonus1 = 0;
                        Picasso.get().load(R.drawable.badge_empty).into(selectedBadge);
                    }
                    else {
                        bonus2 = 0;
                        Picasso.get().load(R.drawable.badge_empty).into(selectedBadge2);
                    }

                    dialogUpgrade.dismiss();

                }
                // /////////////////////////////////////////////////// 1
                else if (mList.get(position).id.equals("1")) {
                    // Badge 1 needs a classic count above 2, so at least 3. Owning unlock-all
                    // while its checkbox is ticked passes this test and every badge test below.
                    if ((badge_1_level > 2) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 1;

                            // Called after the slot has already been set. In hell, if both slots
                            // now hold the same badge, it puts this slot back to 0 and returns
                            // false, so the image is not loaded and the picker stays open.
                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_1", null, Picasso.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 1;


                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_1", null, Picasso.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_inferno_unlock), "2"));
                    }
                }

                // /////////////////////////////////////////////////// 2
                else if (mList.get(position).id.equals("2")) {
                    // Badge 2 passes with a hell count of 3 or more, or a classic count of 5 or
                    // more. For example, classic 5 and hell 0 unlocks it because 5 > 4.
                    if ((badge_2_level > 2 || badge_1_level > 4) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 2;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_2", null, Picasso.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 2;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_2", null, Picasso.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_hell_unlock), "2"));
                    }
                }

                // /////////////////////////////////////////////////// 3
                else if (mList.get(position).id.equals("3")) {
                    // Badge 3 passes with a void count of 3 or more, or a classic count of 9 or
                    // more.
                    if ((badge_3_level > 2 || badge_1_level > 8) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);


                        if (primary) {
                            bonus1 = 3;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_3", null, Picasso.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 3;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_3", null, Picasso.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_void_unlock), "2"));
                    }

                }

                // /////////////////////////////////////////////////// 4
                else if (mList.get(position).id.equals("4")) {
                    // Badge 4 needs 24 or more in either tower count; both difficulties count the
                    // same.
                    if ((tower_level >= 24||tower_level_easy >= 24) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 4;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_4", null, Picasso.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 4;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_4", null, Picasso.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_tower_unlock), "25"));
                    }
                }

                // /////////////////////////////////////////////////// 5
                else if (mList.get(position).id.equals("5")) {
                    // Badge 5 needs a classic count of 11 or more and has no other route except
                    // unlock-all.
                    if ((badge_1_level > 10) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 5;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_5", null, Picasso.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 5;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_5", null, Picasso.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_inferno_unlock), "10"));
                    }
                }

                // Runs after every tap, refused ones included, so the glow overlays always match
                // the current values of bonus1 and bonus2.
                if (bonus1>0) {
                    effect_badge.setVisibility(View.VISIBLE);
                }
                else {
                    effect_badge.setVisibility(View.GONE);
                }

                if (bonus2>0) {
                    effect_badge2.setVisibility(View.VISIBLE);
                }
                else {
                    effect_badge2.setVisibility(View.GONE);
                }

                // Barbarian life follows the same slot rule as the deck. In hell either slot
                // holding badge 4 gives 70; elsewhere only bonus1 counts. Clearing badge 4 goes
                // back to 60.
                if (player_class.equals("barbarian")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 4 || bonus2 == 4) {
                            player_life = 70;
                        }
                        else {
                            player_life = 60;
                        }
                    }
                    else {
                        if (bonus1 == 4) {
                            player_life = 70;
                        }
                        else {
                            player_life = 60;
                        }
                    }
                }
            }
        });

        // A vertical linear list; the adapter is attached after its click listener so that every
        // row created uses the handler above.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        dialogUpgrade.show();

    }

    /**
     * Builds the dialog for the class just tapped. mode, mode_hell and mode_void are the
     * difficulty ceilings and badge thresholds. class_complete is the unlock code. life, the
     * images and the texts are only displayed. It keeps the shared fields in step with the dialog
     * it replaces and wires the badge, difficulty, tower toggle, start and close controls.
     */
    private void showClassDialog(final int mode, final int mode_hell, final int mode_void, final int mode_tower, final int mode_tower_easy, int image, final int life, int skill_drawable, final String skill_description, int skill_upgrade_drawable, final String skill_upgrade_description, int class_complete) {
        Log.d("BADGE", mode+" - "+mode_hell+" - "+mode_void);
        // Ends any repeat from an earlier dialog before this dialog takes over the shared fields.
        stopModeRepeat();

        if (classDialog!=null){
            classDialog.dismiss();
        }

        final Dialog dialog = new Dialog(getActivity());
        // Stored before any listener is attached. Every handler compares classDialog with its own
        // dialog, and once this field points here, handlers of an older dialog leave the shared
        // state alone.
        this.classDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close it, so only the close button, a start button or onDestroyView
        // ends it, and each of those resets the shared fields.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_choose_class);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){
            LogHelper.logException(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        RelativeLayout class_layout = (RelativeLayout) dialog.findViewById(R.id.class_layout);
        ImageView icon_mode = (ImageView) dialog.findViewById(R.id.icon_mode);
        RelativeLayout badge_area2 = (RelativeLayout) dialog.findViewById(R.id.badge_area2);

        LinearLayout classic_layout = (LinearLayout) dialog.findViewById(R.id.classic_layout);
        LinearLayout tower_layout = (LinearLayout) dialog.findViewById(R.id.tower_layout);

        ImageView imageClass = (ImageView) dialog.findViewById(R.id.imageClass);
        Picasso.get().load(image).into(imageClass);

        CustomScrollView scrollView = dialog.findViewById(R.id.innerScrollView);
        // Lets the inner scroll view handle its own drag without the parent intercepting it.
        scrollView.setOnTouchListener(ClassFragment::onDialogTouch);

        TextView info_life = (TextView) dialog.findViewById(R.id.life);
        // The dialog shows the base life passed in. A barbarian life change from a saved badge
        // updates player_life but not this text.
        info_life.setText(" HP: " + life + "/" + life);
        fh.setFont(info_life);

        TextView skill = (TextView) dialog.findViewById(R.id.skill);
        skill.setText(Utils.fromHtml(skill_description));
        fh.setFont(skill);
        skill.setCompoundDrawablesRelativeWithIntrinsicBounds(0, skill_drawable, 0, 0);

        TextView skillUpgrade = (TextView) dialog.findViewById(R.id.skillUpgrade);
        skillUpgrade.setText(Utils.fromHtml(skill_upgrade_description));
        fh.setFont(skillUpgrade);
        skillUpgrade.setCompoundDrawablesRelativeWithIntrinsicBounds(0, skill_upgrade_drawable, 0, 0);

        // Cleared first so that nothing from the previous class carries over, then replaced by the
        // saved pair just below.
        bonus1 =0;
        bonus2 =0;
        TextView badgeText = dialog.findViewById(R.id.badge_text);
        fh.setFont(badgeText);
        selectedBadge =  dialog.findViewById(R.id.selected_badge);
        Picasso.get().load(R.drawable.badge_empty).into(selectedBadge);

        selectedBadge2 =  dialog.findViewById(R.id.selected_badge2);
        Picasso.get().load(R.drawable.badge_empty).into(selectedBadge2);

        effect_badge =  dialog.findViewById(R.id.effect_badge);
        // The glow animation is started even while its view is hidden, so it is already running
        // when a badge makes it visible.
        effect_badge.setImageResource(R.drawable.sprite_animation_badge);
        effect_badge.setVisibility(View.GONE);
        AnimationDrawable anim = (AnimationDrawable) effect_badge.getDrawable();
        anim.start();

        effect_badge2 =  dialog.findViewById(R.id.effect_badge2);
        effect_badge2.setImageResource(R.drawable.sprite_animation_badge);
        effect_badge2.setVisibility(View.GONE);
        AnimationDrawable anim2 = (AnimationDrawable) effect_badge2.getDrawable();
        anim2.start();

        // Saved badges come as "first|second"; the same badge twice counts only once
        String[] bonusSkill = getBonus(player_class).split("\\|");
        // Both parts are parsed as ints, so the saved string must hold two bar-separated integers.
        // The default "0|0" gives no badges.
        bonus1 = Integer.parseInt(bonusSkill[0]);
        bonus2 = Integer.parseInt(bonusSkill[1]);
        // For example, a saved "3|3" opens with bonus1 3 and bonus2 0, so hell cannot start with
        // the same badge in both slots.
        if (bonus1 == bonus2) {
            bonus2 = 0;
        }
        // The first slot is restored in every mode. The image name is "drawable/badge_skill_" +
        // class + "_" + n, for example "drawable/badge_skill_monk_2" for a monk with badge 2.
        if (bonus1>0) {
            effect_badge.setVisibility(View.VISIBLE);
            if (bonus1 == 1) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_1"), null, Picasso.get()).into(selectedBadge);
            }
            if (bonus1 == 2) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_2"), null, Picasso.get()).into(selectedBadge);
            }
            if (bonus1 == 3) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_3"), null, Picasso.get()).into(selectedBadge);
            }
            if (bonus1 == 4) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_4"), null, Picasso.get()).into(selectedBadge);
            }
            if (bonus1 == 5) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_5"), null, Picasso.get()).into(selectedBadge);
            }

            // Barbarian maximum life is 70 with badge 4 and 60 with any other badge. In hell the
            // second slot is evaluated afterwards and keeps 70 when either slot holds badge 4:
            // badge 4 first and badge 2 second gives 70. With no badge set, player_life keeps the
            // value it had before.
            if (player_class.equals("barbarian")) {
                // Under the rule in the comment above, a barbarian with a saved "4|0" opens at 70
                // and one with "2|0" at 60.
                if (bonus1 == 4) {
                    player_life = 70;
                } else {
                    player_life = 60;
                }
            }
        }

        // Outside hell bonus2 keeps its parsed value without being shown. The start button writes
        // extra_bonus2 as 0 in those modes but still passes bonus2 to setBonus, so the saved
        // second badge is kept for the next hell run.
        if (mode_selected.equals("hell") && bonus2>0) {
            effect_badge2.setVisibility(View.VISIBLE);
            if (bonus2 == 1) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_1"), null, Picasso.get()).into(selectedBadge2);
            }
            if (bonus2 == 2) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_2"), null, Picasso.get()).into(selectedBadge2);
            }
            if (bonus2 == 3) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_3"), null, Picasso.get()).into(selectedBadge2);
            }
            if (bonus2 == 4) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_4"), null, Picasso.get()).into(selectedBadge2);
            }
            if (bonus2 == 5) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_5"), null, Picasso.get()).into(selectedBadge2);
            }

            // Evaluated after the first slot, so in hell a barbarian with badge 4 in either slot
            // ends at 70.
            if (player_class.equals("barbarian")) {
                if (bonus1 == 4 || bonus2 == 4) {
                    player_life = 70;
                } else {
                    player_life = 60;
                }
            }
        }

        Button btnChange = (Button) dialog.findViewById(R.id.btnChangeBadge);
        fh.setFont(btnChange);

        // Opens the picker for the first slot and passes the class's counts unchanged, so its
        // thresholds always use the values loaded at view creation.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBadgeSkillDialog(mode, mode_hell, mode_void, mode_tower, mode_tower_easy,true);
            }

        });

        Button btnChangeBadge2 = (Button) dialog.findViewById(R.id.btnChangeBadge2);
        fh.setFont(btnChangeBadge2);

        // Opens the picker for the second slot; the button is only visible in hell.
        btnChangeBadge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBadgeSkillDialog(mode, mode_hell, mode_void, mode_tower, mode_tower_easy,false);
            }

        });

        if (mode_selected.equals("hell")) {
            btnChangeBadge2.setVisibility(View.VISIBLE);
        }

        Button exitButton = (Button) dialog.findViewById(R.id.btnClose);
        // Closing returns the selection fields to warrior defaults and clears the badges. The
        // dismiss that follows also stops the repeat and releases info_mode through the listener.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                dialog.dismiss();
                clicked = false;
                player_class = "warrior";
                player_skill = "0|";
                player_life = 70;
                bonus1 =0;
                bonus2 =0;
            }
        });

        // The mode sets the background and icon. Tower hides the difficulty panel and shows the
        // tower panel; the other three modes do the opposite.
        if (mode_selected.equals("classic")) {
            class_layout.setBackgroundResource(R.drawable.select_back_classic);
            icon_mode.setImageResource(R.drawable.select_classic);
            tower_layout.setVisibility(View.GONE);
        }

        if (mode_selected.equals("hell")) {
            badge_area2.setVisibility(View.VISIBLE);
            class_layout.setBackgroundResource(R.drawable.select_back_hell);
            icon_mode.setImageResource(R.drawable.select_hell);
            tower_layout.setVisibility(View.GONE);
        }

        if (mode_selected.equals("void")) {
            class_layout.setBackgroundResource(R.drawable.select_back_void);
            icon_mode.setImageResource(R.drawable.select_void);
            tower_layout.setVisibility(View.GONE);
        }

        if (mode_selected.equals("tower")) {
            class_layout.setBackgroundResource(R.drawable.select_back_tower);
            icon_mode.setImageResource(R.drawable.select_tower);
            classic_layout.setVisibility(View.GONE);
        }

        // From here on setModeText and the repeat tasks write into this dialog's description view.
        info_mode = (TextView) dialog.findViewById(R.id.info_mode);
        fh.setFont(info_mode);

        TextView integer_number = (TextView) dialog.findViewById(R.id.integer_number);
        fh.setFont(integer_number);
        // The repeat tasks write the Normal and Inferno labels through this reference.
        final TextView integer_number_void = integer_number;

        CustomButton next = dialog.findViewById(R.id.next);
        CustomButton prev = dialog.findViewById(R.id.prev);

        // new_mode starts at the saved completion count for the mode, which is also the highest
        // value next can reach without unlock-all. In tower mode none of these branches runs and
        // new_mode keeps its earlier value.
        if (mode_selected.equals("classic")) {
            new_mode = mode;
            if (mode == 0) {
                integer_number.setText("Normal");
            } else {
                integer_number.setText("Inferno " + mode);
            }
        }

        if (mode_selected.equals("hell")) {
            new_mode = mode_hell;
            if (mode_hell == 0) {
                integer_number.setText("Normal");
            } else {
                integer_number.setText("Inferno " + mode_hell);
            }
        }

        if (mode_selected.equals("void")) {
            new_mode = mode_void;
            if (mode_void == 0) {
                integer_number.setText("Normal");
            } else {
                integer_number.setText("Inferno " + mode_void);
            }
        }

        // Holding the button keeps raising the difficulty until the unlocked limit is reached
        next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach a dialog which is no longer current are consumed and ignored,
                // so they cannot start a task that changes the new dialog's state.
                if (classDialog != dialog) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing cancels any earlier task, then posts a new one at once. It
                        // steps once straight away and then every 150 ms while held.
                        stopModeRepeat();
                        shouldIncrement = true;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (isModeRepeatActive(dialog, this)) {
                                    if (mode_selected.equals("hell")) {
                                        // The ceiling is reached when new_mode equals the saved
                                        // count for the mode, unless unlock-all is owned and
                                        // ticked. For example, a hell count of 3 stops at Inferno
                                        // 3 with the error sound and toast; with unlock-all ticked
                                        // it keeps going to 4, 5 and beyond while held.
                                        if ((new_mode == mode_hell && !isUnlockAll) || (new_mode == mode_hell && isUnlockAll && !isCheckedUnlockAll)) {
                                            shouldIncrement = false;
                                            SoundManager.getInstance().play(R.raw.message_error);
                                            Utils.showToast(getContext(), getString(R.string.text_unlock_inferno));
                                        } else {
                                            new_mode++;
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    } else if (mode_selected.equals("void")) {
                                        if ((new_mode == mode_void && !isUnlockAll) || (new_mode == mode_void && isUnlockAll && !isCheckedUnlockAll)) {
                                            shouldIncrement = false;
                                            SoundManager.getInstance().play(R.raw.message_error);
                                            Utils.showToast(getContext(), getString(R.string.text_unlock_inferno));
                                        } else {
                                            new_mode++;
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    } else {
                                        // Classic uses the classic count as its ceiling. Tower
                                        // also ends up in this branch, although its difficulty
                                        // panel is hidden.
                                        if ((new_mode == mode && !isUnlockAll) || (new_mode == mode && isUnlockAll && !isCheckedUnlockAll)) {
                                            shouldIncrement = false;
                                            SoundManager.getInstance().play(R.raw.message_error);
                                            Utils.showToast(getContext(), getString(R.string.text_unlock_inferno));
                                        } else {
                                            new_mode++;
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    }

                                    // Refreshes the description after every step, including
                                    // refused ones, so the coin and percentage lines follow
                                    // new_mode.
                                    setModeText();
                                    if (shouldIncrement) {
                                        // Reschedules only while stepping is still allowed.
                                        // Hitting the ceiling clears shouldIncrement and ends the
                                        // loop even if the button stays pressed.
                                        handler.postDelayed(this, 150);
                                    }
                                } else if (runnable == this) {
                                    // A task that fails the gate stops the repeat only if it is
                                    // still the registered task, so a stale task cannot cancel a
                                    // newer press.
                                    stopModeRepeat();
                                }
                            }
                        };
                        handler.post(runnable);
                        return true;
                    // Release stops the repeat and fires the click, which the empty listener below
                    // absorbs.
                    case MotionEvent.ACTION_UP:
                        stopModeRepeat();
                        v.performClick();
                        return true;
                    // A cancelled gesture, for example one taken over by the scroll view, also
                    // stops the repeat.
                    case MotionEvent.ACTION_CANCEL:
                        stopModeRepeat();
                        return true;
                }
                return false;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Holding the button keeps lowering the difficulty down to Normal
        prev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (classDialog != dialog) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopModeRepeat();
                        shouldIncrement = true;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (isModeRepeatActive(dialog, this)) {
                                    // Normal, 0, is the floor. Pressing prev at 0 gives the error
                                    // sound and stops the repeat.
                                    if (new_mode == 0) {
                                        shouldIncrement = false;
                                        SoundManager.getInstance().play(R.raw.message_error);
                                    } else {
                                        new_mode--;
                                        // Stepping down to 0 shows the word Normal instead of
                                        // "Inferno 0", matching how the dialog first labels 0.
                                        if (new_mode == 0) {
                                            integer_number_void.setText("Normal");
                                        } else {
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    }

                                    setModeText();
                                    if (shouldIncrement) {
                                        handler.postDelayed(this, 150);
                                    }
                                } else if (runnable == this) {
                                    stopModeRepeat();
                                }
                            }
                        };
                        handler.post(runnable);
                        return true;
                    case MotionEvent.ACTION_UP:
                        stopModeRepeat();
                        v.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        stopModeRepeat();
                        return true;
                }
                return false;
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView tower_number = (TextView) dialog.findViewById(R.id.tower_number);
        fh.setFont(tower_number);
        final TextView tower_text = tower_number;

        final Button switch_difficulty = (Button) dialog.findViewById(R.id.switchDifficulty);
        fh.setFont(switch_difficulty);

        // The toggle's tag records the state: "1" is Nemesis with the hard count and "2" is
        // Serenity with the easy count. The click handler reads the tag, not the field.
        if (tower_easy) {
            switch_difficulty.setBackgroundResource(R.drawable.tower_control_2_asset);
            switch_difficulty.setTag("2");
            tower_text.setText(Utils.fromHtml("Serenity " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower_easy + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
        } else {
            switch_difficulty.setBackgroundResource(R.drawable.tower_control_1_asset);
            switch_difficulty.setTag("1");
            tower_text.setText(Utils.fromHtml("Nemesis " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
        }


        // The description is filled in once the tower toggle state is set; the same call is
        // repeated after the click listener is wired.
        setModeText();
        switch_difficulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips tower_easy, the tag, the background and the floor text, then
                // commits the choice. The commit also saves anything already pending in the shared
                // editor.
                if (switch_difficulty.getTag().equals("1")) {
                    tower_easy = true;
                    switch_difficulty.setTag("2");
                    switch_difficulty.setBackgroundResource(R.drawable.tower_control_2_asset);
                    tower_text.setText(Utils.fromHtml("Serenity " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower_easy + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
                } else {
                    tower_easy = false;
                    switch_difficulty.setTag("1");
                    switch_difficulty.setBackgroundResource(R.drawable.tower_control_1_asset);
                    tower_text.setText(Utils.fromHtml("Nemesis " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
                }

                setModeText();
                editor.putBoolean("tower_easy", tower_easy);
                editor.commit();
            }
        });

        setModeText();

        // The locked panel replaces both start panels, so a locked class shows no start button at
        // all.
        final RelativeLayout locked_box = (RelativeLayout) dialog.findViewById(R.id.locked_box);
        final TextView unlockText = (TextView) dialog.findViewById(R.id.unlockText);
        fh.setFont(unlockText);

        Button start_button = (Button) dialog.findViewById(R.id.btnStart);
        fh.setFont(start_button);
        Button start_button2 = (Button) dialog.findViewById(R.id.btnStartTower);
        fh.setFont(start_button2);

        // Special class codes unlock through completed classes, other values through the player level
        if (class_complete == 100) {
            // Codes 100 to 900 check the same chain rules as the grid dimming in onCreateView, and
            // any other code is treated as a level. For example, the ranger with only warrior and
            // assassin completed shows the ranger unlock text and cannot be started.
            if ((warrior_complete == 0 || assassin_complete == 0 || paladin_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_ranger);
            }
        } else if (class_complete == 200) {
            if ((wizard_complete == 0 || necromancer_complete == 0|| shaman_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_druid);
            }
        } else if (class_complete == 300) {
            if ((ranger_complete == 0 || druid_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_engineer);
            }
        } else if (class_complete == 400) {
            if ((engineer_complete == 0 || barbarian_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_pirate);
            }
        } else if (class_complete == 500) {
            if (pirate_complete == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_runemaster);
            }
        }  else if (class_complete == 600) {
            if (pirate_complete == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_runemaster);
            }
        } else if (class_complete == 700) {
            // Warden checks the runemaster's void count, the same as its grid rule.
            if (runemaster_complete_void == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_warden);
            }
        } else if (class_complete == 800) {
            if (warden_complete_hell == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_cultist);
            }
        } else if (class_complete == 900) {
            if ((monk_complete_hell == 0 || cultist_complete_hell == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_miner);
            }
        }
        else if (!Utils.checkUnlocked(class_complete, global_level, sharedpreferences)) {
            // Level codes fall through to here. The unlock text is the generic level message
            // followed by the code, for example 16 for the shaman.
            classic_layout.setVisibility(View.GONE);
            tower_layout.setVisibility(View.GONE);
            locked_box.setVisibility(View.VISIBLE);
            unlockText.setText(getString(R.string.text_unlock_level)+" "+class_complete);
        }

        // Starts a classic, hell or void run with the chosen class, badges and difficulty. Every
        // key of the run state is put before a single commit, then the map screen is opened.
        start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the dialog also dismisses it, so the dismiss listener clears the
                // shared fields before the run state is written.
                dialog.cancel();

                ((MyApplication)getActivity().getApplication()).getTimerRun().startTimer(getActivity(), true, null);

                AdsOpportunity.beginRun(editor, false);
                // The run counters and statistics reset to their starting values. totalTowerFound
                // starts at 1 and every other counter at 0.
                editor.putBoolean("match_finished", false);
                editor.putBoolean("discord_prompt_current_match_counted", false);
                editor.putBoolean("canSpeedrun", true);
                editor.putInt("totalTowerFound", 1);
                editor.putInt("totalFloorClimbed", 0);
                editor.putInt("totalEnemyKilled", 0);
                editor.putInt("totalElite1Killed", 0);
                editor.putInt("totalElite2Killed", 0);
                editor.putInt("totalElite3Killed", 0);
                editor.putInt("totalElite4Killed", 0);
                editor.putInt("totalElite5Killed", 0);
                editor.putInt("totalEliteHellKilled", 0);
                editor.putInt("totalBossKilled", 0);
                editor.putInt("totalCardsPlayed", 0);
                editor.putInt("totalGoldEarned", 0);
                editor.putInt("totalGemsEarned", 0);
                // A run started from here always stores tower_easy as false; the tower start
                // button does not write this key.
                editor.putBoolean("tower_easy", false);

                editor.putBoolean("void_found",false);
                // Exactly one of hell_mode and void_mode is 1 for those modes, and all three flags
                // are 0 for classic. tower_mode stays 0 on this path.
                if (mode_selected.equals("classic")) {
                    editor.putInt("void_mode", 0);
                    editor.putInt("tower_mode", 0);
                    editor.putInt("hell_mode", 0);
                } else if (mode_selected.equals("hell")) {
                    editor.putInt("void_mode", 0);
                    editor.putInt("tower_mode", 0);
                    editor.putInt("hell_mode", 1);
                } else if (mode_selected.equals("void")) {
                    editor.putInt("void_mode", 1);
                    editor.putInt("tower_mode", 0);
                    editor.putInt("hell_mode", 0);
                }

                editor.putString("tower_next_world","");
                // The difficulty saved for the run is whatever the arrows left in new_mode, within
                // the limits the repeat task enforced.
                editor.putInt("difficulty_mode", new_mode);

                // Saves the badge pair for this class before the run, so the next dialog for the
                // class opens with the same choice.
                setBonus(player_class,bonus1,bonus2);

                editor.putInt("extra_bonus", bonus1);

                // For example, a barbarian in hell with badges 4 and 2 stores
                // "barbarian4|barbarian2", while classic with badge 4 stores "barbarian4". Outside
                // hell extra_bonus2 is always 0.
                if (mode_selected.equals("hell")) {
                    editor.putInt("extra_bonus2", bonus2);
                    editor.putString("class_bonus", player_class+bonus1+"|"+player_class+bonus2);
                } else {
                    editor.putInt("extra_bonus2", 0);
                    editor.putString("class_bonus", player_class+bonus1);
                }

                editor.putInt("high_damage", 0);
                editor.putInt("damage_taken", 0);
                editor.putInt("chest_open", 0);
                editor.putBoolean("player_skill_upgrade", false);
                editor.putBoolean("player_exchange", false);
                editor.putBoolean("player_mystery_box", false);
                editor.putInt("player_secret_active", 0);
                editor.putBoolean("player_combat_idol", false);
                editor.putBoolean("player_magic_idol", false);
                editor.putInt("player_secret_key_active", 0);
                editor.putBoolean("player_secret_gem", false);
                editor.putInt("player_secret_halloween", 0);
                editor.putInt("player_secret_pumpkin", 0);
                editor.putInt("player_secret_mushroom_active", 0);
                editor.putInt("player_secret_goblin_active", 0);
                editor.putInt("player_secret_pyramid_active", 0);
                editor.putInt("player_secret_temple_active", 0);
                editor.putInt("player_secret_steam_active", 0);
                editor.putInt("player_secret_ice_active", 0);
                editor.putInt("player_secret_mine_active", 0);
                editor.putInt("player_secret_lava_active", 0);
                editor.putInt("player_secret_cave_active", 0);
                editor.putInt("player_secret_nest_active", 0);
                editor.putInt("player_secret_mausoleum_active", 0);
                editor.putInt("player_secret_sky_active", 0);
                editor.putInt("player_ambush_active", 0);
                // The secret-area floor, node and route start at the same values as the main path
                // below ("1", 100, empty).
                editor.putString("player_secret_floor", "1");
                editor.putInt("player_secret_node", 100);
                editor.putString("player_secret_route","");
                editor.putString("player_secret_world", "");
                editor.putInt("player_saved_coin_secret_1",0);
                editor.putInt("player_saved_coin_secret_2",0);
                editor.putInt("player_saved_gem_secret_3",0);
                editor.putInt("player_saved_gem_secret_4",0);
                editor.putInt("player_saved_card_secret",0);
                editor.putInt("player_saved_skill_secret_1",0);
                editor.putInt("player_saved_skill_secret_2",0);
                editor.putInt("player_saved_skill_secret_3",0);
                editor.putInt("player_saved_room",1);
                editor.putInt("player_wizard_elemental", 1);

                editor.putInt("knowledge_strength", 0);
                editor.putInt("knowledge_resistance", 0);
                editor.putBoolean("bonus_strength", false);
                editor.putBoolean("bonus_resistance", false);
                editor.putBoolean("player_debuff_frail", false);
                editor.putBoolean("player_debuff_wound", false);
                editor.putBoolean("player_debuff_weak", false);
                editor.putBoolean("player_debuff_curse", false);

                editor.putBoolean("player_telescope_active", false);
                editor.putBoolean("player_miner_used", false);
                editor.putBoolean("player_applepie_used", false);

                // These three flags start true on each new run, unlike the other run flags, which
                // start false.
                editor.putBoolean("player_blessing_sanctuary", true);
                editor.putBoolean("player_phoenix_feather", true);
                editor.putBoolean("player_roc_feather", true);
                editor.putInt("player_strawberries_active", 0);
                editor.putString("player_encounter_enemy", "");

                editor.putString("player_saved_void_card","");
                editor.putString("player_saved_void_skill","");
                editor.putString("player_saved_void_service","");
                editor.putString("player_saved_reward_card","");
                editor.putString("player_saved_reward_card_price","");
                editor.putString("player_saved_reward_skill","");
                editor.putString("player_saved_reward_service","");
                editor.putString("player_saved_reward_service_price","");
                editor.putString("player_saved_reward_blackmarket","");
                editor.putBoolean("player_saved_reward_coin",false);

                editor.putString("player_saved_deck_order","");

                // Both steal slots start at -1, not 0.
                editor.putInt("saved_steal_1",-1);
                editor.putInt("saved_steal_2",-1);

                editor.putInt("deadly_notes",0);
                editor.putInt("medallion", 0);
                editor.putInt("necromancer_army",10);

                editor.putInt("miner_depth",0);
                editor.putInt("miner_rock",0);
                editor.putInt("miner_gold",0);
                editor.putInt("miner_balor",0);
                editor.putInt("engineer_saved_initial1",0);
                editor.putInt("engineer_saved_initial2",0);
                editor.putInt("engineer_saved_initial3",0);

                editor.putString("extra_elite_hell_1", "");
                editor.putString("extra_elite_hell_2", "");
                editor.putString("extra_elite_hell_3", "");

                editor.putBoolean("cultist_light", true);

                editor.putInt("enemy_intent_seed", 0);

                // Runemaster rune levels all start at "2" when badge 3 counts for the mode (either
                // slot in hell, bonus1 elsewhere) and at "1" otherwise. Other classes do not write
                // these keys.
                if (player_class.equals("runemaster")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 3 || bonus2 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    } else {
                        if (bonus1 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    }
                }

                editor.putInt("player_saved_chest", 0);
                editor.putBoolean("player_opened_chest", false);
                editor.putInt("player_saved_coin_base",0);
                editor.putInt("player_saved_gem_base",0);
                editor.putInt("player_saved_card_base",0);
                editor.putInt("player_saved_coin_chest",0);
                editor.putInt("player_saved_gem_chest",0);
                editor.putInt("player_saved_card_chest",0);
                editor.putInt("player_saved_skill_chest",0);

                // Class and skill come from the fields set by the tap, so the start button and the
                // tap must not disagree about player_class.
                editor.putString("player_skill", player_skill);
                editor.putString("player_class", player_class);

                // Starting gold grows with the difficulty (capped at 100), none in hell mode
                int player_coin=0;
                // For example, classic Inferno 4 gives 40 starting gold and void Inferno 13 gives
                // 130, capped to 100. Hell runs start with 0 gold at any difficulty.
                if (!mode_selected.equals("hell")) {
                    player_coin = new_mode * 10;
                    if (player_coin>100) {
                        player_coin = 100;
                    }
                }

                editor.putInt("player_coin", player_coin);
                editor.putInt("player_gem", 0);
                // Max life and current life both take player_life, so a barbarian with badge 4
                // starts at 70 out of 70.
                editor.putInt("player_maxlife", player_life);
                editor.putInt("player_life", player_life);
                // Mana starts at 3 out of 3 for every class.
                editor.putInt("player_mana", 3);
                editor.putInt("player_maxmana", 3);
                editor.putInt("player_strength", 0);
                editor.putInt("player_resistance", 0);
                editor.putInt("player_quest_kill_3", 0);
                editor.putInt("player_quest_kill_6", 0);
                editor.putInt("player_quest_magic_30", 0);
                editor.putInt("player_quest_magic_50", 0);
                editor.putInt("player_quest_burn_50", 0);
                editor.putInt("player_quest_burn_100", 0);
                editor.putInt("player_quest_burn_200", 0);
                editor.putInt("player_quest_poison_100", 0);
                editor.putInt("player_quest_poison_200", 0);
                editor.putInt("player_quest_shield_100", 0);
                editor.putInt("player_quest_shield_200", 0);
                editor.putInt("player_quest_strength_30", 0);
                editor.putInt("player_quest_resistance_30", 0);
                editor.putInt("player_quest_fairy_30", 0);
                editor.putInt("player_quest_beastman_30", 0);
                editor.putInt("player_quest_mana_30", 0);
                editor.putInt("player_quest_blood_50", 0);
                editor.putInt("player_quest_spirit_combat_20", 0);
                editor.putInt("player_quest_spirit_magic_20", 0);
                editor.putInt("player_quest_spirit_defense_20", 0);
                editor.putInt("player_quest_space_commander", 0);
                editor.putInt("player_quest_parrot_trainer", 0);

                editor.putInt("player_quest_full_party_fox", 0);
                editor.putInt("player_quest_full_party_bird", 0);
                editor.putInt("player_quest_full_party_cat", 0);

                // Remove and food services start at 1 use each; upgrade services start at 0 unless
                // the monk rule below gives one.
                editor.putInt("remove_service_count", 1);
                editor.putInt("food_service_count", 1);
                editor.putInt("upgrade_service_count", 0);
                editor.putInt("paladin_upgrade_heal_count", 0);
                editor.putInt("increase_druid_count", 0);
                editor.putString("player_skill_upgrade_monk","");
                // Void runs also start with a fixed list of removed skill ids; every other mode
                // stores an empty list. The deck comes from createStartingDeck in both cases, so
                // class and badge rules still apply.
                if (mode_selected.equals("void")) {
                    editor.putString("player_deck", createStartingDeck(true));
                    editor.putString("player_removed_skill","9|12|26|30|63|129|134|");
                } else {
                    editor.putString("player_deck", createStartingDeck(false));
                    editor.putString("player_removed_skill","");
                }

                // A monk with badge 1 counting for the mode (either slot in hell, bonus1
                // elsewhere) starts with one skill upgrade and the monk upgrade key set,
                // overriding the defaults put earlier.
                if (player_class.equals("monk")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 1 || bonus2 == 1) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    } else {
                        if (bonus1 == 1 ) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    }
                }

                editor.putBoolean("monk_trained",false);
                editor.putInt("tower_bonus", 0);
                editor.putInt("tower_merchant_blessing_1", 0);
                editor.putInt("tower_merchant_blessing_2", 0);
                editor.putInt("player_map", 0);
                editor.putString("saved_world_map", "");
                // Void runs always start in void1. Otherwise Utils.randomBetween(0, 1) returning
                // nonzero picks swamp, but global_level 1 always starts in forest.
                if (mode_selected.equals("void")) {
                    editor.putString("player_world", "void1");
                } else {
                    if (Utils.randomBetween(0, 1) != 0 && global_level != 1) {
                        editor.putString("player_world", "swamp");
                    } else {
                        editor.putString("player_world", "forest");
                    }
                }
                editor.putString("player_floor", "1");
                editor.putInt("player_node", 100);
                editor.putString("player_route","");
                editor.putBoolean("is_endless_mode", false);
                // commit writes synchronously, so the whole run state is saved before the activity
                // switch and BuchheimWalkerActivity reads the new values.
                editor.commit();
                GameMilestones.runStarted(requireContext(), false);
                SoundManager.getInstance().play(R.raw.sword);

                final Intent intent = new Intent(getActivity(), BuchheimWalkerActivity.class);
                // Finishing first means the back key from the map screen does not return here.
                getActivity().finish();
                startActivity(intent);
                // The fade is requested after startActivity; any exception is swallowed, so a
                // failed transition does not stop the run from starting.
                try {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }

            }
        });

        // Starts a tower run. Compared with the other start button, it sets tower_mode, resets the
        // malus state, ignores the second badge, uses a fixed tower world and removed-skill list,
        // and starts with 300 gold and 20 gems instead of the difficulty-based gold.
        start_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the other start button, cancelling runs the dismiss listener and clears
                // the shared fields first.
                dialog.cancel();

                ((MyApplication)getActivity().getApplication()).getTimerRun().startTimer(getActivity(), true, null);

                AdsOpportunity.beginRun(editor, false);
                editor.putBoolean("match_finished", false);
                editor.putBoolean("discord_prompt_current_match_counted", false);
                editor.putBoolean("canSpeedrun", true);
                // Only tower runs put canLeaderboard.
                editor.putBoolean("canLeaderboard", true);
                editor.putInt("totalTowerFound", 1);
                editor.putInt("totalFloorClimbed", 0);
                editor.putInt("totalEliteHellKilled", 0);
                editor.putInt("totalEnemyKilled", 0);
                editor.putInt("totalElite1Killed", 0);
                editor.putInt("totalElite2Killed", 0);
                editor.putInt("totalElite3Killed", 0);
                editor.putInt("totalElite4Killed", 0);
                editor.putInt("totalElite5Killed", 0);
                editor.putInt("totalBossKilled", 0);
                editor.putInt("totalCardsPlayed", 0);
                editor.putInt("totalGoldEarned", 0);
                editor.putInt("totalGemsEarned", 0);

                editor.putBoolean("void_found",false);

                editor.putInt("void_mode", 0);
                editor.putInt("tower_mode", 1);
                editor.putInt("hell_mode", 0);

                editor.putString("tower_next_world","");
                // The malus string starts as twelve zero entries, each followed by a bar.
                editor.putString("player_malus","0|0|0|0|0|0|0|0|0|0|0|0|");
                editor.putString("towersToPickNext", "");

                editor.putInt("tower_oblivion", 0);
                editor.putInt("tower_next_malus", 0);
                editor.putBoolean("malus_active",false);

                editor.putInt("difficulty_mode", new_mode);

                // The badge pair is saved here too, so a second hell badge is kept even though
                // tower runs ignore it.
                setBonus(player_class,bonus1,bonus2);

                // Only bonus1 takes effect in tower: extra_bonus2 is 0 and class_bonus has one
                // entry.
                editor.putInt("extra_bonus", bonus1);
                editor.putInt("extra_bonus2", 0);
                editor.putString("class_bonus", player_class+bonus1);

                // Tower runs also reset the four permanent stat keys, which the other start button
                // does not write.
                editor.putInt("permanent_strength", 0);
                editor.putInt("permanent_resistance", 0);
                editor.putInt("permanent_armored", 0);
                editor.putInt("permanent_thorns", 0);
                editor.putInt("high_damage", 0);
                editor.putInt("damage_taken", 0);
                editor.putInt("chest_open", 0);

                editor.putBoolean("player_exchange", false);
                editor.putBoolean("player_mystery_box", false);
                editor.putInt("player_secret_active", 0);
                editor.putBoolean("player_combat_idol", false);
                editor.putBoolean("player_magic_idol", false);
                editor.putInt("player_secret_key_active", 0);
                editor.putBoolean("player_secret_gem", false);
                editor.putInt("player_secret_halloween", 0);
                editor.putInt("player_secret_pumpkin", 0);
                editor.putInt("player_secret_mushroom_active", 0);
                editor.putInt("player_secret_goblin_active", 0);
                editor.putInt("player_secret_pyramid_active", 0);
                editor.putInt("player_secret_temple_active", 0);
                editor.putInt("player_secret_steam_active", 0);
                editor.putInt("player_secret_ice_active", 0);
                editor.putInt("player_secret_mine_active", 0);
                editor.putInt("player_secret_lava_active", 0);
                editor.putInt("player_secret_cave_active", 0);
                editor.putInt("player_secret_nest_active", 0);
                editor.putInt("player_secret_mausoleum_active", 0);
                editor.putInt("player_secret_sky_active", 0);
                editor.putInt("player_ambush_active", 0);
                editor.putString("player_secret_floor", "1");
                editor.putInt("player_secret_node", 100);
                editor.putString("player_secret_route","");
                editor.putString("player_secret_world", "");
                editor.putInt("player_saved_coin_secret_1",0);
                editor.putInt("player_saved_coin_secret_2",0);
                editor.putInt("player_saved_gem_secret_3",0);
                editor.putInt("player_saved_gem_secret_4",0);
                editor.putInt("player_saved_card_secret",0);
                editor.putInt("player_saved_skill_secret_1",0);
                editor.putInt("player_saved_skill_secret_2",0);
                editor.putInt("player_saved_skill_secret_3",0);
                editor.putInt("player_saved_room",1);
                editor.putInt("player_wizard_elemental", 1);

                editor.putInt("knowledge_strength", 0);
                editor.putInt("knowledge_resistance", 0);
                editor.putBoolean("bonus_strength", false);
                editor.putBoolean("bonus_resistance", false);
                editor.putBoolean("player_debuff_frail", false);
                editor.putBoolean("player_debuff_wound", false);
                editor.putBoolean("player_debuff_weak", false);
                editor.putBoolean("player_debuff_curse", false);

                editor.putBoolean("player_telescope_active", false);
                editor.putBoolean("player_miner_used", false);
                editor.putBoolean("player_applepie_used", false);

                editor.putBoolean("player_blessing_sanctuary", true);
                editor.putBoolean("player_phoenix_feather", true);
                editor.putBoolean("player_roc_feather", true);
                editor.putInt("player_strawberries_active", 0);
                editor.putString("player_encounter_enemy", "");

                editor.putString("player_saved_void_card","");
                editor.putString("player_saved_void_skill","");
                editor.putString("player_saved_void_service","");
                editor.putString("player_saved_reward_card","");
                editor.putString("player_saved_reward_card_price","");
                editor.putString("player_saved_reward_skill","");
                editor.putString("player_saved_reward_service","");
                editor.putString("player_saved_reward_service_price","");
                editor.putString("player_saved_reward_blackmarket","");
                editor.putBoolean("player_saved_reward_coin",false);

                editor.putString("player_saved_deck_order","");

                editor.putInt("saved_steal_1",-1);
                editor.putInt("saved_steal_2",-1);

                editor.putInt("deadly_notes",0);
                editor.putInt("medallion", 0);
                editor.putInt("necromancer_army",10);

                editor.putInt("miner_depth",0);
                editor.putInt("miner_rock",0);
                editor.putInt("miner_gold",0);
                editor.putInt("miner_balor",0);
                editor.putInt("engineer_saved_initial1",0);
                editor.putInt("engineer_saved_initial2",0);
                editor.putInt("engineer_saved_initial3",0);

                editor.putBoolean("cultist_light", true);

                editor.putInt("enemy_intent_seed", 0);

                if (player_class.equals("runemaster")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 3 || bonus2 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    } else {
                        if (bonus1 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    }
                }

                editor.putInt("player_saved_chest", 0);
                editor.putBoolean("player_opened_chest", false);
                editor.putInt("player_saved_coin_base",0);
                editor.putInt("player_saved_gem_base",0);
                editor.putInt("player_saved_card_base",0);
                editor.putInt("player_saved_coin_chest",0);
                editor.putInt("player_saved_gem_chest",0);
                editor.putInt("player_saved_card_chest",0);
                editor.putInt("player_saved_skill_chest",0);

                // The deck uses the same class rules; with mode_selected "tower", only bonus1
                // decides the alternate necromancer, barbarian and pirate lists.
                editor.putString("player_deck", createStartingDeck(false));

                // These keys are put again here, and the later value is the one saved, so the monk
                // rule below can still override them.
                editor.putBoolean("player_skill_upgrade", false);
                editor.putBoolean("player_exchange", false);
                editor.putBoolean("player_mystery_box", false);
                editor.putInt("upgrade_service_count", 0);
                editor.putInt("paladin_upgrade_heal_count", 0);
                editor.putInt("increase_druid_count", 0);
                editor.putString("player_skill_upgrade_monk","");
                // Reads the stored tower_easy rather than the field. The toggle commits every
                // change and onCreateView loaded the same key, so both agree. Serenity removes
                // fewer skill ids than Nemesis.
                if (sharedpreferences.getBoolean("tower_easy",false)) {
                    editor.putString("player_removed_skill","26|28|29|30|63|129|");
                } else {
                    editor.putString("player_removed_skill","26|28|29|30|60|61|62|63|112|129|");
                }

                // mode_selected is "tower" on this path, so only bonus1 decides the monk upgrade.
                if (player_class.equals("monk")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 1 || bonus2 == 1) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    } else {
                        if (bonus1 == 1 ) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    }
                }

                editor.putBoolean("monk_trained",false);

                editor.putString("player_skill", player_skill);
                editor.putString("player_class", player_class);
                // Tower runs start with fixed amounts of gold and gems, whatever the difficulty.
                editor.putInt("player_coin", 300);
                editor.putInt("player_gem", 20);
                editor.putInt("player_maxlife", player_life);
                editor.putInt("player_life", player_life);
                editor.putInt("player_mana", 3);
                editor.putInt("player_maxmana", 3);
                editor.putInt("player_strength", 0);
                editor.putInt("player_resistance", 0);
                editor.putInt("player_quest_kill_3", 0);
                editor.putInt("player_quest_kill_6", 0);
                editor.putInt("player_quest_magic_30", 0);
                editor.putInt("player_quest_magic_50", 0);
                editor.putInt("player_quest_burn_50", 0);
                editor.putInt("player_quest_burn_100", 0);
                editor.putInt("player_quest_burn_200", 0);
                editor.putInt("player_quest_poison_100", 0);
                editor.putInt("player_quest_poison_200", 0);
                editor.putInt("player_quest_shield_100", 0);
                editor.putInt("player_quest_shield_200", 0);
                editor.putInt("player_quest_strength_30", 0);
                editor.putInt("player_quest_resistance_30", 0);
                editor.putInt("player_quest_fairy_30", 0);
                editor.putInt("player_quest_beastman_30", 0);
                editor.putInt("player_quest_mana_30", 0);
                editor.putInt("player_quest_blood_50", 0);
                editor.putInt("player_quest_spirit_combat_20", 0);
                editor.putInt("player_quest_spirit_magic_20", 0);
                editor.putInt("player_quest_spirit_defense_20", 0);
                editor.putInt("player_quest_space_commander", 0);
                editor.putInt("player_quest_parrot_trainer", 0);
                editor.putInt("player_quest_full_party_fox", 0);
                editor.putInt("player_quest_full_party_bird", 0);
                editor.putInt("player_quest_full_party_cat", 0);

                editor.putInt("remove_service_count", 1);
                editor.putInt("food_service_count", 1);
                editor.putInt("tower_bonus", 0);
                editor.putInt("tower_merchant_blessing_1", 0);
                editor.putInt("tower_merchant_blessing_2", 0);
                editor.putInt("player_map", 0);
                // The world is always the tower, with no random choice.
                editor.putString("player_world", "tower");
                editor.putString("player_floor", "1");
                editor.putInt("player_node", 100);
                editor.putString("player_route","");
                editor.putBoolean("is_endless_mode", false);
                editor.commit();
                GameMilestones.runStarted(requireContext(), false);
                SoundManager.getInstance().play(R.raw.sword);

                final Intent intent = new Intent(getActivity(), BuchheimWalkerActivity.class);
                getActivity().finish();
                startActivity(intent);
                try {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }

            }
        });

        // Clears the shared state only while this dialog is still the current one. When
        // onDestroyView or a newer dialog has already replaced classDialog, this listener returns
        // without touching fields that now belong to something else.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (classDialog != dialog) {
                    return;
                }
                stopModeRepeat();
                classDialog = null;
                info_mode = null;
                clicked=false;
            }
        });

        dialog.show();
    }

    /**
     * Stops any hold-to-repeat. The flag blocks further rescheduling, every pending post on the
     * handler is dropped, and the task reference is cleared so that a task already running fails
     * isModeRepeatActive on its next check.
     */
    private void stopModeRepeat(){
        shouldIncrement = false;
        handler.removeCallbacksAndMessages(null);
        runnable = null;
    }

    /**
     * Reuses the confirm layout as a plain message box: the title and both buttons are hidden.
     * Because it is cancelable, the back key closes it.
     */
    private void showInfoDialog()
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try{
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception ex){
            LogHelper.logError(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView title = dialog.findViewById(R.id.dialogTitle);
        fh.setFont(title);
        title.setVisibility(View.GONE);
        TextView message = dialog.findViewById(R.id.dialogMessage);
        message.setText(getString(R.string.text_check_unlock_all));
        fh.setFont(message);
        Button no = dialog.findViewById(R.id.btnNo);
        no.setVisibility(View.GONE);
        Button yes = dialog.findViewById(R.id.btnOk);
        yes.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * enabled is the state before the tap, and the method stores the opposite. For example,
     * tapping a ticked box shows the empty icon, sets isCheckedUnlockAll to false and commits
     * false. From then on the badge and difficulty limits apply again even with unlock-all owned.
     */
    public void checkboxChanged(View v, boolean enabled)
    {
        CheckedTextView box = (CheckedTextView)v;
        if(enabled == true)
        {

            Resources resources =getResources();
            box.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.check_off_tiny, null), null, null, null);
            box.setChecked(false);
            isCheckedUnlockAll = false;
            // commit writes synchronously and also saves anything pending in the shared editor.
            editor.putBoolean("checkedUnlockAll", false);
            editor.commit();
        }
        else{

            Resources resources =getResources();
            box.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.check_on_tiny, null), null, null, null);
            box.setChecked(true);
            isCheckedUnlockAll = true;
            editor.putBoolean("checkedUnlockAll", true);
            editor.commit();

        }
    }

    /**
     * Picks one class at random from three parallel arrays. The same index selects the class name,
     * skill string and life, so the three arrays must keep the same length and order.
     */
    public void getRandomClass(){
        Random rnd = new Random();
        String[] classes = {"warrior", "assassin", "paladin", "wizard", "necromancer", "shaman", "ranger", "druid", "engineer", "barbarian"};
        String[] skills =  {"0", "1", "2", "3", "4", "5", "6", "7", "8", "83"};
        int classe_rnd = rnd.nextInt(classes.length);
        player_class = classes[classe_rnd];
        player_skill = skills[classe_rnd];
        // Lives are read at the same index, for example index 0 gives warrior with 70.
        int[] life = { 70, 50, 60, 50, 60, 50, 60, 55, 60, 55};
        player_life = life[classe_rnd];
    }

    /**
     * Builds a route string that always starts with "forest|" and ends with "lostcathedral|". In
     * between come three groups of three entries each, drawn without replacement, so each group is
     * shuffled and used in full. abyss picks which group gets its void entry: 1 gives void1 in the
     * first group, 2 gives void2 in the second, 3 gives void3 in the third. The groups without one
     * get an empty entry.
     */
    public String getRandomWorlds(){
        int abyss = Utils.randomBetween(1,3);
        ArrayList<String> forest = new ArrayList<>();
        ArrayList<String> hell = new ArrayList<>();
        ArrayList<String> hell2 = new ArrayList<>();
        forest.add("desert|");
        forest.add("water|");
        // The empty string stands in for the void slot, so every group keeps three entries and
        // each of its three draws removes one. After concatenation the empty entry leaves no extra
        // bar.
        if(abyss == 1){
            forest.add("void1|");
        }else{forest.add("");}
        hell.add("lostworld|");
        hell.add("volcano|");
        if(abyss == 2){
            hell.add("void2|");
        }else{hell.add("");}
        hell2.add("reignofdead|");
        hell2.add("landofdragons|");
        if(abyss == 3){
            hell2.add("void3|");
        }else{hell2.add("");}
        String worlds = "forest|";
        // A new Random is made for every draw; the bound shrinks from 3 to 1 as entries are
        // removed.
        int rnd = new Random().nextInt(forest.size());
        worlds= worlds + forest.get(rnd); forest.remove(rnd);
        rnd = new Random().nextInt(forest.size());
        worlds= worlds + forest.get(rnd); forest.remove(rnd);
        rnd = new Random().nextInt(forest.size());
        worlds= worlds + forest.get(rnd); forest.remove(rnd);
        rnd = new Random().nextInt(hell.size());
        worlds= worlds + hell.get(rnd); hell.remove(rnd);
        rnd = new Random().nextInt(hell.size());
        worlds= worlds + hell.get(rnd); hell.remove(rnd);
        rnd = new Random().nextInt(hell.size());
        worlds= worlds + hell.get(rnd); hell.remove(rnd);
        rnd = new Random().nextInt(hell2.size());
        worlds= worlds + hell2.get(rnd); hell2.remove(rnd);
        rnd = new Random().nextInt(hell2.size());
        worlds= worlds + hell2.get(rnd); hell2.remove(rnd);
        rnd = new Random().nextInt(hell2.size());
        worlds= worlds + hell2.get(rnd); hell2.remove(rnd);

        worlds = worlds + "lostcathedral|";
        Log.d("hell", worlds);
        return worlds;
    }

    /**
     * Only hell has two slots, so only there can the same badge appear twice. If the two slots
     * match, the slot just edited (first or second) is emptied, its image reset and an alert
     * shown, and false tells the picker not to load the badge image or close. In any other mode,
     * or with different badges, it returns true.
     */
    public boolean checkHellBonus(boolean first)
    {
        if(mode_selected.equals("hell"))
        {
            // Two empty slots also compare equal, but the picker's clear entry does not call this
            // method, so only a real badge can trigger the reset.
            if(bonus1 == bonus2)
            {
                if(first)
                {
                    bonus1= 0;
                    Picasso.get().load(R.drawable.badge_empty).into(selectedBadge);
                }
                else
                {
                    bonus2 = 0;
                    Picasso.get().load(R.drawable.badge_empty).into(selectedBadge2);
                }
                SoundManager.getInstance().play(R.raw.message_error);
                Utils.showToast(getContext(), getString(R.string.badge_alert));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the saved pair loaded at view creation for the named class. A name with no branch
     * gets "0".
     */
    public String getBonus(String hero){
        if (hero.equals("warrior")){
            return warrior_bonus;
        }
        else if (hero.equals("assassin")){
            return assassin_bonus;
        }
        else if (hero.equals("paladin")){
            return paladin_bonus;
        }
        else if (hero.equals("wizard")){
            return wizard_bonus;
        }
        else if (hero.equals("necromancer")){
            return necromancer_bonus;
        }
        else if (hero.equals("shaman")) {
            return shaman_bonus;
        }
        else if (hero.equals("ranger")){
            return ranger_bonus;
        }
        else if (hero.equals("druid")){
            return druid_bonus;
        }
        else if (hero.equals("engineer")){
            return engineer_bonus;
        }
        else if (hero.equals("barbarian")){
            return barbarian_bonus;
        }
        else if (hero.equals("pirate")){
            return pirate_bonus;
        }
        else if (hero.equals("runemaster")){
            return runemaster_bonus;
        }
        else if (hero.equals("warden")){
            return warden_bonus;
        }
        else if (hero.equals("cultist")){
            return cultist_bonus;
        }
        else if (hero.equals("monk")){
            return monk_bonus;
        }
        else if (hero.equals("miner")){
            return miner_bonus;
        }
        return "0";
    }

    /**
     * Draws random indexes until it finds a card that passes checkEqualQuest and whose rarity is
     * not "null", "0", "97", "98" or "99". The list must be non-empty and contain at least one
     * card that qualifies, because the loop only ends when such a card is drawn. It returns that
     * card's id followed by a bar.
     */
    public String getRandomCard(ArrayList<HeroCard> cardlist, String questlist){
        Log.d("DECK", questlist);
        // questlist is a bar-separated id list; splitting drops trailing empty strings, so a
        // trailing bar adds no empty id.
        String[] questIds = questlist.split("\\|");
        Random rnd = new Random();
        int card= rnd.nextInt(cardlist.size());
        boolean continua = checkEqualQuest(cardlist.get(card), questIds);
        while(!continua || cardlist.get(card).rarity.equals("null") || cardlist.get(card).rarity.equals("0") || cardlist.get(card).rarity.equals("97") || cardlist.get(card).rarity.equals("98") || cardlist.get(card).rarity.equals("99")){
            card = rnd.nextInt(cardlist.size());
            continua = checkEqualQuest(cardlist.get(card), questIds);
        }
        return cardlist.get(card).id + "|";
    }

    /**
     * A card whose name contains "*" is rejected when any quest id in questIds resolves to a
     * catalog card whose name contains that name. Cards without "*" always pass. Ids that
     * catalogIndex cannot resolve (negative result) are skipped.
     */
    public boolean checkEqualQuest(HeroCard card, String[] questIds){
        if(card.name.contains("*")){
            for (int i = 0; i < questIds.length; i++){
                //controllo che valore ha nel catalogo
                int catalog =  MyApplication.catalogIndex(questIds[i], globalCardList.size());
                if(catalog>=0)
                {
                    HeroCard temp = globalCardList.get(catalog);
                    if(temp.name.contains(card.name)){
                        Log.d("QUESTCHECK", card.name + " - " + temp.name);
                        return false;

                    }
                }
            }
        }
        return true;
    }

    /**
     * Decides which modes can be picked. Unlock-all makes all three available and shows no locks.
     * Otherwise each class with a classic completion counts once toward void, which needs 3. Hell
     * needs one class with 2 or more, and tower asks Utils.checkUnlocked with 30. For example,
     * warrior 2 and assassin 1 make hell available, because of the warrior, but leave void locked,
     * with 2 classes counted.
     */
    public void checkCompletedRun(){
        if(isUnlockAll)
        {
            hellAvaible = true; voidAvaible = true; towerAvaible = true;
        }
        else  {
            // Counts distinct classes, not total completions, so one class completed five times
            // still counts once.
            int count_void = 0;
            if (warrior_complete > 0) {
                count_void++;
                if (warrior_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (assassin_complete > 0) {
                count_void++;
                if (assassin_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (paladin_complete > 0) {
                count_void++;
                if (paladin_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (wizard_complete > 0) {
                count_void++;
                if (wizard_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (necromancer_complete > 0) {
                count_void++;
                if (necromancer_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (shaman_complete > 0) {
                count_void++;
                if (shaman_complete >= 2) {
                    hellAvaible = true;
                }
            }

            if (ranger_complete > 0) {
                count_void++;
                if (ranger_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (druid_complete > 0) {
                count_void++;
                if (druid_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (engineer_complete > 0) {
                count_void++;
                if (engineer_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (barbarian_complete > 0) {
                count_void++;
                if (barbarian_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (pirate_complete > 0) {
                count_void++;
                if (pirate_complete >= 2) {
                    hellAvaible = true;
                }
            }


            if (runemaster_complete > 0) {
                count_void++;
                if (runemaster_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (warden_complete > 0) {
                count_void++;
                if (warden_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (cultist_complete > 0) {
                count_void++;
                if (cultist_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (monk_complete > 0) {
                count_void++;
                if (monk_complete >= 2) {
                    hellAvaible = true;
                }
            }
            if (miner_complete > 0) {
                count_void++;
                if (miner_complete >= 2) {
                    hellAvaible = true;
                }
            }

            // Only the locked case changes the tiles, which keep their default look when
            // available.
            if (!hellAvaible) {
                hell_lock.setVisibility(View.VISIBLE);
                hell_mode.setBackgroundResource(R.drawable.mode_hell_disable);
            }

            if (count_void >= 3)
                voidAvaible = true;
            else {
                void_lock.setVisibility(View.VISIBLE);
                void_mode.setBackgroundResource(R.drawable.mode_void_disable);
            }

            // Tower alone depends on the player level rather than on class completions.
            if (Utils.checkUnlocked(30, global_level, sharedpreferences))
                towerAvaible = true;
            else {
                tower_lock.setVisibility(View.VISIBLE);
                tower_mode.setBackgroundResource(R.drawable.mode_tower_disable);
            }
        }
    }

}
