package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import unnamed.ScoreTextSetter;

/**
 * Fragment that builds each hero's bonus text and stages it in the preferences editor under a
 * per-hero key.
 */
public class ClassFragment extends Fragment {

    boolean clicked = false;

    private TextView info_mode;

    private Dialog classDialog;

    @Override
    public void onDestroyView() {
        // stopModeRepeat also runs in onPause, which normally comes first, so it must tolerate a
        // second call.
        stopModeRepeat();

        // The field is cleared before dismiss(), so anything reached while dismissing finds no
        // dialog left to reuse.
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
        stopModeRepeat();
        super.onPause();
    }

    /**
     * Must be set before setBonus is called; nothing here assigns it.
     */
    SharedPreferences.Editor editor;

    String warrior_bonus;
    String wizard_bonus;
    String monk_bonus;
    String druid_bonus;
    String engineer_bonus;
    String ranger_bonus;
    String pirate_bonus;
    String necromancer_bonus;
    String barbarian_bonus;
    String cultist_bonus;
    String assassin_bonus;
    String shaman_bonus;
    String runemaster_bonus;
    String paladin_bonus;
    String warden_bonus;
    String miner_bonus;

    /**
     * Rebuilds the bonus text of one hero. Only the exact lowercase names below match; any other
     * name changes nothing, and a null hero throws NullPointerException from the string switch.
     * The value is only staged with putString; it is persisted only when the caller applies or
     * commits the editor. Readers must use the same "<hero>_bonus_saved" key.
     */
    public void setBonus(String hero, int mode, int hard) {
        switch (hero) {
            case "monk":

                // Reset to "" so the hero's previous bonus is never passed in as the base text.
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

}
