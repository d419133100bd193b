package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Random;

import unnamed.ImageLoader;
import unnamed.LogHelper;

public class ClassFragment extends Fragment {

    private GridLayout gridChooseClass;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    private ArrayList<HeroCard> globalCardList;
    private RelativeLayout hell_mode, void_mode, tower_mode;
    ImageView selectedBadge, selectedBadge2;
    private ImageView hell_lock, void_lock, tower_lock;
    private TextView info_mode;

    FontHelper fh;
    int bonus1 = 0, bonus2 = 0;

    int global_level;
    boolean hellAvaible= false, voidAvaible= false, towerAvaible = false, isUnlockAll;
    boolean isCheckedUnlockAll;

    private Dialog classDialog;

    String
            mode_selected, player_class, player_skill = "";
    int player_life;
    int warrior_complete, assassin_complete, paladin_complete, wizard_complete,
            necromancer_complete, shaman_complete, ranger_complete, druid_complete,
            engineer_complete, barbarian_complete, pirate_complete, runemaster_complete,
            warden_complete, cultist_complete, monk_complete, miner_complete;

    private int druid_complete_void, engineer_complete_void, wizard_complete_void,
            engineer_complete_hell, wizard_complete_tower, engineer_complete_tower, wizard_complete_tower_easy,
            engineer_complete_tower_easy;

    /**
     * Clears the flag first, then drops every pending callback and message on handler (null
     * matches all tokens), so no queued repeat runs after this.
     */
    private void stopModeRepeat(){
        shouldIncrement = false;
        handler.removeCallbacksAndMessages(null);
        runnable = null;
    }

    private void showInfoDialog()
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try{
            // A failure to make the background transparent is only logged; the dialog still shows.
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
        // Both buttons are hidden, so the dialog can only be closed by cancelling, which
        // setCancelable(true) allows.
        no.setVisibility(View.GONE);
        Button yes = dialog.findViewById(R.id.btnOk);
        yes.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * enabled is the state before the tap, and the box is switched to the opposite. commit writes
     * synchronously so the stored "checkedUnlockAll" matches isCheckedUnlockAll right away. editor
     * must already be initialized.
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

    public void getRandomClass(){
        Random rnd = new Random();
        // The three arrays are parallel by index, so class, skill and life must stay in the same
        // order and length. For example, index 9 gives "barbarian", skill "83" and life 55. Only
        // these ten classes can be drawn.
        String[] classes = {"warrior", "assassin", "paladin", "wizard", "necromancer", "shaman", "ranger", "druid", "engineer", "barbarian"};
        String[] skills =  {"0", "1", "2", "3", "4", "5", "6", "7", "8", "83"};
        int classe_rnd = rnd.nextInt(classes.length);
        player_class = classes[classe_rnd];
        player_skill = skills[classe_rnd];
        int[] life = { 70, 50, 60, 50, 60, 50, 60, 55, 60, 55};
        player_life = life[classe_rnd];
    }

    public String getRandomWorlds(){
        // Exactly one of the three groups gets its void stage, chosen by abyss. Each of the other
        // groups gets an empty string in its place, so every group still holds three entries.
        int abyss = Utils.randomBetween(1,3);
        ArrayList<String> forest = new ArrayList<>();
        ArrayList<String> hell = new ArrayList<>();
        ArrayList<String> hell2 = new ArrayList<>();
        forest.add("desert|");
        forest.add("water|");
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
        // Three draws with removal drain each three-entry group, so every stage appears exactly
        // once in random order. The empty entry adds nothing. For example, with abyss 2 the result
        // could be
        // "forest|water|desert|volcano|void2|lostworld|landofdragons|reignofdead|lostcathedral|".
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

    String
            warrior_bonus,
            assassin_bonus,
            paladin_bonus,
            wizard_bonus,
            necromancer_bonus,
            shaman_bonus,
            ranger_bonus,
            druid_bonus,
            engineer_bonus,
            barbarian_bonus,
            pirate_bonus,
            runemaster_bonus,
            warden_bonus,
            cultist_bonus,
            monk_bonus,
            miner_bonus;

    public boolean checkHellBonus(boolean first)
    {
        if(mode_selected.equals("hell"))
        {
            // In hell mode both badges must differ. The slot just chosen (first means bonus1) is
            // cleared instead of the other one. Two empty slots (both 0) also count as equal and
            // are rejected. mode_selected must be set before this is called.
            if(bonus1 == bonus2)
            {
                if(first)
                {
                    bonus1= 0;
                    ImageLoader.get().load(R.drawable.badge_empty).into(selectedBadge);
                }
                else
                {
                    bonus2 = 0;
                    ImageLoader.get().load(R.drawable.badge_empty).into(selectedBadge2);
                }
                SoundManager.getInstance().play(R.raw.message_error);
                Utils.showToast(getContext(), getString(R.string.badge_alert));
                return false;
            }
        }
        return true;
    }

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
        // Unknown heroes give "0". A known hero whose bonus field was never assigned gives null.
        return "0";
    }

    public String getRandomCard(ArrayList<HeroCard> cardlist, String questlist){
        Log.d("DECK", questlist);
        String[] dunlist = questlist.split("\\|");
        Random rnd = new Random();
        int card= rnd.nextInt(cardlist.size());
        boolean continua = checkEqualQuest(cardlist.get(card), dunlist);
        // Redraws until the card passes checkEqualQuest and its rarity is none of "null", "0",
        // "97", "98" or "99". cardlist must be non-empty, because nextInt(0) throws. It must also
        // hold at least one card that passes, or this loop never ends.
        while(!continua || cardlist.get(card).rarity.equals("null") || cardlist.get(card).rarity.equals("0") || cardlist.get(card).rarity.equals("97") || cardlist.get(card).rarity.equals("98") || cardlist.get(card).rarity.equals("99")){
            card = rnd.nextInt(cardlist.size());
            continua = checkEqualQuest(cardlist.get(card), dunlist);
        }
        // The trailing "|" lets the result be appended to a "|"-separated list like questlist.
        return cardlist.get(card).id + "|";
    }

    /**
     * A card whose name contains "*" is rejected when any quest id in qndone resolves to a catalog
     * card whose name contains that name. Cards without "*" always pass. Ids that catalogIndex
     * cannot resolve (negative result) are skipped.
     */
    public boolean checkEqualQuest(HeroCard card, String[] qndone){
        if(card.name.contains("*")){
            for (int i = 0; i < qndone.length; i++){
                //controllo che valore ha nel catalogo
                int catalog =  MyApplication.catalogIndex(qndone[i], globalCardList.size());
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
     * Hell needs any one class completed at least twice. Void needs at least three different
     * classes completed at least once. Tower depends on Utils.checkUnlocked with 30 and
     * global_level. For example, warrior 2 and paladin 1 unlock hell but not void.
     */
    public void checkCompletedRun(){
        // With unlock-all, every mode opens and the lock views are left as they are.
        if(isUnlockAll)
        {
            hellAvaible = true; voidAvaible = true; towerAvaible = true;
        }
        else  {
            // Flags here are only ever set to true and lock views only made visible, so a later
            // call never relocks or unlocks the views.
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

            if (Utils.checkUnlocked(30, global_level, sharedpreferences))
                towerAvaible = true;
            else {
                tower_lock.setVisibility(View.VISIBLE);
                tower_mode.setBackgroundResource(R.drawable.mode_tower_disable);
            }
        }
    }

    Handler handler = new Handler();
    Runnable runnable;
    boolean shouldIncrement = false;
}
