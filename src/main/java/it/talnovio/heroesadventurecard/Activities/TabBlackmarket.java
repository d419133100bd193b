/*
 * Runs the black-market tab of the merchant screen, where the player spends gems on services. At
 * view creation it loads the player's saved state from SharedPreferences. It then builds the
 * offered services, either fresh from the global black-market list or rebuilt from a saved string
 * of ids. A click re-reads the balances from storage, checks gems against the price, applies the
 * service by queuing edits and calling back into the host MerchantActivity, and then calls
 * purchaseGemDone. purchaseGemDone takes the gems, removes the item and saves the list, which also
 * commits every queued edit. The host activity must be a MerchantActivity, because it is cast to
 * one on each purchase.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Adapters.ListBlackmarketAdapter;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;

public class TabBlackmarket extends Fragment {

    public static final String mypreference = "save_adventure";
    /**
     * Holds the player values loaded at view creation; the click handler reloads most of them from
     * storage before using them.
     */
    int player_coin;
    int global_level;
    int player_gem;
    int player_life;
    int totalFloorClimbed;
    String player_class;
    /**
     * Records one-time purchases: a true value keeps the service with id "0" (exchange) or "3"
     * (mystery box) out of a freshly built list.
     */
    Boolean player_exchange;
    Boolean player_mystery_box;
    /**
     * The saved reward string holds service ids, each followed by "|", for example "0|2|4|".
     */
    String player_deck,player_saved_reward_blackmarket;
    private String player_skill;
    int player_maxlife;
    boolean bonus_resistance;
    boolean bonus_strength;

    private RecyclerView recyclerView;
    private ListBlackmarketAdapter adapter;
    /**
     * The adapter is given this same list, so removals made here show on screen after
     * notifyDataSetChanged.
     */
    private List<Service> list = new ArrayList<>();
    private ArrayList<Service> globalBlackmarketList;
    private ArrayList<Skill> globalSkillList;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    FontHelper fontHelper;
    Typeface font;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_merchant_blackmarket, container, false);

        Context context = getActivity().getBaseContext();

        globalSkillList = ((MyApplication) getActivity().getApplicationContext()).getHeroSkillList();

        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        fontHelper = new FontHelper(context);
        font = Typeface.createFromAsset(context.getAssets(), "gameovercre1.ttf");


        player_saved_reward_blackmarket = sharedpreferences.getString("player_saved_reward_blackmarket", "");
        player_exchange = sharedpreferences.getBoolean("player_exchange", false);
        player_mystery_box = sharedpreferences.getBoolean("player_mystery_box", false);

        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 0);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_class = sharedpreferences.getString("player_class", "");
        player_skill = sharedpreferences.getString("player_skill", "");
        bonus_strength = sharedpreferences.getBoolean("bonus_strength", false);
        bonus_resistance = sharedpreferences.getBoolean("bonus_resistance", false);
        global_level = sharedpreferences.getInt("global_level", 1);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);

        //ICREO BLACKMARKET
        InitialLoading init = new InitialLoading();
        // This must run before populateMerchantService, which reads globalBlackmarketList.
        globalBlackmarketList = init.inizializzaBlackMarket(getActivity());




        // The editor must exist before populateMerchantService, because saving the list writes
        // through it.
        editor = sharedpreferences.edit();

        populateMerchantService(player_saved_reward_blackmarket);

        adapter = new ListBlackmarketAdapter(context, list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerviewBlakmarket);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        adapter.setOnItemClickListener(new ListBlackmarketAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Values are read again from storage so the purchase uses current balances rather
                // than those captured when the view was created.
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                player_gem = sharedpreferences.getInt("player_gem", 0);
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);
                // The price is stored as a string and parsed here; a non-numeric price throws
                // NumberFormatException.
                int player_price = Integer.valueOf(list.get(position).price);

                // With 5 gems and a price of 3 the purchase goes ahead and leaves 2 gems; with 2
                // gems it goes to the error branch instead.
                if (player_gem >= player_price) {
                    String serviceType = list.get(position).type;
                    Log.d("BLACKMARKET", serviceType + "");

                    // A service type not listed below does nothing: no gems are taken and the item
                    // stays in the list.
                    switch (serviceType) {


                        case "refresh_skill":
                            SoundManager.getInstance().play(R.raw.reroll);
                            ((MerchantActivity) getActivity()).setAnimationImage();
                            ((MerchantActivity) getActivity()).refreshSkillBlackMarket(getContext());
                            purchaseGemDone(player_price, position);
                            break;
                        case "refresh_card":
                            SoundManager.getInstance().play(R.raw.reroll);
                            ((MerchantActivity) getActivity()).setAnimationImage();
                            ((MerchantActivity) getActivity()).refreshCardBlackMarket(getContext());
                            purchaseGemDone(player_price, position);
                            break;
                        case "exchange_coin":
                            SoundManager.getInstance().play(R.raw.drop_coin);
                            // The exchange adds 100 coins, and the stored flag keeps this service
                            // out of any later freshly built list.
                            player_coin += 100;
                            ((MerchantActivity) getActivity()).setCoinText(String.valueOf(player_coin));
                            editor.putInt("player_coin", player_coin);
                            editor.putBoolean("player_exchange", true);
                            purchaseGemDone(player_price, position);

                            break;


                        case "mystery_box":
                            SoundManager.getInstance().play(R.raw.drop_coin);
                            editor.putBoolean("player_mystery_box", true);

                            // learn between 1 and 3 random skills
                            int dice = Utils.randomBetween(1, 3);
                            for (int i = 0; i < dice; i++) {

                                // The skill string is read again on each pass, because the commit
                                // below saves what the previous pass learned, and the next random
                                // pick is given that updated string.
                                player_skill = sharedpreferences.getString("player_skill", "");

                                Skill skill = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);


                                Utils.checkSkillAcquisition(getActivity(), sharedpreferences, editor, skill, 0, false);
                                editor.commit();
                                ((MerchantActivity)getActivity()).refreshMisterySkill(skill.id, getContext());

                            }
                            // Learning a skill can change the deck, life, coins and gems, so all
                            // of them are reloaded before the header texts are refreshed.
                            player_skill = sharedpreferences.getString("player_skill", "");
                            player_deck = sharedpreferences.getString("player_deck", "");
                            player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                            player_life = sharedpreferences.getInt("player_life", 50);

                            player_coin = sharedpreferences.getInt("player_coin", 50);
                            player_gem = sharedpreferences.getInt("player_gem", 1);

                            ((MerchantActivity) getActivity()).setCoinText(String.valueOf(player_coin));
                            ((MerchantActivity) getActivity()).setHpText((player_life + "/" + player_maxlife));
                            ((MerchantActivity) getActivity()).setGemText(String.valueOf(player_gem));
                            ((MerchantActivity) getActivity()).setSkillText(player_skill);
                            ((MerchantActivity) getActivity()).setDeckText(player_deck);

                            // player_gem was just reloaded from storage, so the price is
                            // subtracted from the stored balance.
                            purchaseGemDone(player_price, position);
                            break;

                        case "forge_armor": {
                            SoundManager.getInstance().play(R.raw.drop_coin);

                            editor.putBoolean("bonus_resistance", true);
                            purchaseGemDone(player_price, position);
                            break;
                        }
                        case "forge_sword":
                            SoundManager.getInstance().play(R.raw.drop_coin);
                            editor.putBoolean("bonus_strength", true);
                            purchaseGemDone(player_price, position);
                            break;


                    }
                } else {


                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(context, getText(R.string.text_no_gems), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onItemLongPress(int position) {

            }
        });
        recyclerView.setAdapter(adapter);


        return rootView;
    }

    /**
     * Subtracts the price, shows the new gem count, removes the bought entry and saves the list.
     * The commit inside saveMerchantBlackmarket also writes any edits the caller queued. For
     * example, 7 gems at a price of 4 leaves 3.
     */
    private void purchaseGemDone(int player_price, int position) {

        player_gem = player_gem - player_price;
        ((MerchantActivity)getActivity()).setGemText(String.valueOf(player_gem));
        editor.putInt("player_gem", player_gem);

        // The entry is removed before saving, so the saved id string no longer includes the bought
        // service.
        list.remove(position);
        saveMerchantBlackmarket(list);
        adapter.notifyDataSetChanged();
    }

    private void populateMerchantService(String servicesSaved) {
        // An empty string means no list is saved. Because buying every item also saves an empty
        // string, the next load rebuilds the full list, minus the one-time services already used.
        if(servicesSaved.equals("")){
            for(Service service : globalBlackmarketList){

                if(player_exchange==true && service.id.equals("0"))
                    continue;
                if(player_mystery_box==true && service.id.equals("3"))
                    continue;

                list.add(service);

            }
            saveMerchantBlackmarket(list);
        }
        else {
            // split takes a regex, so the pipe must be escaped. Trailing empty strings are
            // dropped, so "1|3|" gives ["1","3"].
            String[] servicesSavedArray = servicesSaved.split("\\|");
            list.clear();

            for(int i=0;i<servicesSavedArray.length;i++){

                // Each saved id is parsed and used as a position in globalBlackmarketList, not
                // matched against the services' id fields.
                list.add(globalBlackmarketList.get(Integer.parseInt(servicesSavedArray[i])));
            }
        }
    }

    private void saveMerchantBlackmarket(List<Service> list){

        StringBuilder str = new StringBuilder();

        // Every id is followed by "|", including the last one, for example "0|1|2|".
        for(Service service : list){
            str.append(service.id);
            str.append("|");

        }

        editor.putString("player_saved_reward_blackmarket", str.toString());

        // commit writes synchronously, so the saved list and any queued purchase edits are on disk
        // before the method returns.
        editor.commit();

    }


    /**
     * Builds a dialog that shows three skills, each with its name and image.
     */
    private void showResultServiceDialog(Skill skillone, Skill skilltwo, Skill skillthree) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_service_result);
        try{
            // A failure to set the transparent background is only logged, and the dialog is still
            // shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch(Exception ex){
            Log.e("ErrorDialog", "Dialog "+ex);
        }

        LinearLayout result = (LinearLayout) dialog.findViewById(R.id.result);
        LinearLayout resultSkill = (LinearLayout) dialog.findViewById(R.id.resultSkill);
        // The dialog layout has a general result panel and a skill panel; only the skill panel is
        // shown here.
        result.setVisibility(View.GONE);

        resultSkill.setVisibility(View.VISIBLE);

        TextView done = (TextView) dialog.findViewById(R.id.done);
        done.setTypeface(font);
        TextView textSkill1 = (TextView) dialog.findViewById(R.id.textSkill1);
        TextView textSkill2 = (TextView) dialog.findViewById(R.id.textSkill2);
        TextView textSkill3 = (TextView) dialog.findViewById(R.id.textSkill3);


        textSkill1.setTypeface(font);
        textSkill2.setTypeface(font);
        textSkill3.setTypeface(font);
        textSkill1.setText(skillone.name);
        textSkill2.setText(skilltwo.name);
        textSkill3.setText(skillthree.name);
        ImageView ivSkill1 = (ImageView) dialog.findViewById(R.id.ivSkill1);
        ImageView ivSkill2 = (ImageView) dialog.findViewById(R.id.ivSkill2);
        ImageView ivSkill3 = (ImageView) dialog.findViewById(R.id.ivSkill3);





        // The image is looked up by drawable name at run time; getIdentifier returns 0 when no
        // resource has that name.
        ivSkill1.setImageResource(getContext().getResources().getIdentifier("drawable/" + skillone.image, null, getContext().getPackageName()));
        ivSkill2.setImageResource(getContext().getResources().getIdentifier("drawable/" + skilltwo.image, null, getContext().getPackageName()));
        ivSkill3.setImageResource(getContext().getResources().getIdentifier("drawable/" + skillthree.image, null, getContext().getPackageName()));

        dialog.show();
    }

}
