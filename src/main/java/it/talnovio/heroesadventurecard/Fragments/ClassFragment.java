package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;

import java.util.ArrayList;

public class ClassFragment extends Fragment {

    private ImageView btnBack;
    ImageView effect_badge, selectedBadge, effect_badge2, selectedBadge2;
    private RelativeLayout classic_mode, hell_mode, void_mode, tower_mode;
    private TextView info_mode, modeClassic, modeHell, modeVoid, modeTower, textViewClass, textViewExp, textViewLevel, textViewScore;
    private TextView textClassic, textHell, textVoid, textTower;
    private GridLayout gridChooseClass;
    private ImageView tower_lock, void_lock, hell_lock;
    private RelativeLayout unlockAllBox;
    private CheckedTextView checkUnlockAll;
    private ImageView infoUnlockAll;

    private Dialog classDialog;
    private ArrayList<HeroCard> commonCards, uncommonCards, rareCards, globalCardList;

    //HANDLER
    boolean clicked = false;
    Runnable runnable;
    /**
     * Bound to the looper of the thread that creates the fragment, so posted runnables run on that
     * thread.
     */
    Handler handler = new Handler();
    boolean shouldIncrement = false;

    //COMPLETE CLASS
    int assassin_complete, barbarian_complete, cultist_complete, druid_complete, miner_complete, monk_complete, necromancer_complete, paladin_complete, pirate_complete, ranger_complete, runemaster_complete, shaman_complete, warden_complete, warrior_complete, wizard_complete, engineer_complete;

    private int assassin_complete_hell, barbarian_complete_hell, cultist_complete_hell, druid_complete_hell, miner_complete_hell, monk_complete_hell, necromancer_complete_hell, paladin_complete_hell, pirate_complete_hell, ranger_complete_hell, runemaster_complete_hell, shaman_complete_hell, warden_complete_hell, warrior_complete_hell, wizard_complete_hell, engineer_complete_hell;

    private int assassin_complete_void, barbarian_complete_void, cultist_complete_void, druid_complete_void, miner_complete_void, monk_complete_void, necromancer_complete_void, paladin_complete_void, pirate_complete_void, ranger_complete_void, runemaster_complete_void, shaman_complete_void, warden_complete_void, warrior_complete_void, wizard_complete_void, engineer_complete_void;

    private int assassin_complete_tower, barbarian_complete_tower, cultist_complete_tower, druid_complete_tower, miner_complete_tower, monk_complete_tower, necromancer_complete_tower, paladin_complete_tower, pirate_complete_tower, ranger_complete_tower, runemaster_complete_tower, shaman_complete_tower, warden_complete_tower, warrior_complete_tower, wizard_complete_tower, engineer_complete_tower;

    private int assassin_complete_tower_easy, barbarian_complete_tower_easy, cultist_complete_tower_easy, druid_complete_tower_easy, miner_complete_tower_easy, monk_complete_tower_easy, necromancer_complete_tower_easy, paladin_complete_tower_easy, pirate_complete_tower_easy, ranger_complete_tower_easy, runemaster_complete_tower_easy, shaman_complete_tower_easy, warden_complete_tower_easy, warrior_complete_tower_easy, wizard_complete_tower_easy, engineer_complete_tower_easy;

    //GLOBAL ACHIEVEMENT
    int global_level, global_score;
    boolean tower_easy;

    //BONUS
    String cultist_bonus, druid_bonus, miner_bonus, monk_bonus, necromancer_bonus, paladin_bonus, pirate_bonus, ranger_bonus, runemaster_bonus, shaman_bonus, warden_bonus, warrior_bonus, wizard_bonus, engineer_bonus, barbarian_bonus, assassin_bonus;

    String player_class;
    int player_life;

    //MODE
    String mode_selected;
    int new_mode;

    SharedPreferences sharedpreferences;
    /**
     * Name of the SharedPreferences file that holds the saved adventure.
     */
    public static final String mypreference = "save_adventure";
    SharedPreferences.Editor editor;

    int player_saved_room = 0;
    Boolean player_tutorial_class;

    int bonus1 = 0;
    int bonus2 = 0;

    boolean hellAvaible = false;
    boolean voidAvaible = false;
    boolean towerAvaible = false;

    String player_skill = "";

    FontHelper fh;

    // SKILL UNLOCK
    boolean isUnlockAll, isCheckedUnlockAll;

    /**
     * Resets the starting bonus status only when it is 2. Any other stored value is left
     * unchanged.
     */
    private void CheckStartingBonus() {

        if (sharedpreferences.getInt("starting_bonus_status", 0) == 2) {

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedpreferences.edit().putInt("starting_bonus_status", 0).apply();
        }
    }

    /**
     * True only while the repeat flag is on, this runnable is still the current one, the fragment
     * is attached with a view, and this same dialog is the current one and still showing. A
     * callback left over from an earlier dialog or runnable therefore stops instead of updating a
     * view that is gone.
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
     * Always returns false, so the touch is never consumed and the view's normal handling still
     * runs after this.
     */
    private static boolean onDialogTouch(View v, MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent from intercepting the touch while pressed
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;

            case MotionEvent.ACTION_UP:
                // Let the parent intercept again and fire the click
                v.getParent().requestDisallowInterceptTouchEvent(false);
                // The click is fired here on release, so a click listener on the view runs from
                // this touch path.
                v.performClick();

                return false;

            default:

                return false;
        }
    }

    /**
     * Builds the starting deck as eight card ids, each followed by '|', so the string always ends
     * with a separator. For example, wizard gives "127|127|127|128|128|128|129|129|". player_class
     * and mode_selected must not be null, because equals is called on them directly.
     */
    private String createStartingDeck(boolean isUnlockAll) {

        StringBuilder builder = new StringBuilder();

        // each class starts with a fixed list of card ids;
        // necromancer, barbarian and pirate switch to another list with the matching bonus
        if (player_class.equals("wizard")) {

            builder.append("127|127|127|128|128|128|129|129|");

        } else if (player_class.equals("ranger")) {

            builder.append("123|123|124|124|125|125|126|126|");

        } else if (player_class.equals("necromancer")) {

            // In hell mode the alternate deck is chosen if either bonus slot holds 5. In every
            // other mode only bonus1 is checked.
            if (mode_selected.equals("hell")) {

                if (bonus1 == 5 || bonus2 == 5) {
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

            // Same rule as necromancer, but the alternate deck is triggered by bonus value 4.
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

            // Bonus value 4 in either slot in hell mode, or in bonus1 in any other mode, switches
            // to the alternate deck.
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

            // Any class name not matched above falls back to this list.
            builder.append("0|0|0|0|1|1|1|2|");
        }

        return builder.toString();
    }

    private void onCheckboxClicked(View view) {
        // CheckedTextView does not toggle itself when clicked, so this is the state the view holds
        // at the moment of the click.
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }

}
