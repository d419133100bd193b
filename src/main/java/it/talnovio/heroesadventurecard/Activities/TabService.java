/*
 * Runs the services tab of a merchant screen. It loads the saved run from the "save_adventure"
 * preferences, builds or restores the list of services on offer, and lets the player pay coins for
 * healing, extra max life, skill or rune upgrades, and card removal, transformation or
 * duplication. onCreateView reads the stored state, prepares the shared card, skill and service
 * lists, fills the offer through populateMerchantService and wires a click handler that dispatches
 * on each service's type. Card and upgrade services open dialogs whose handlers change the deck or
 * upgrade keys; each coin purchase then ends in purchaseCoinDone, which stages coins, deck and
 * counters, drops the bought entry and lets saveMerchantService commit everything together. The
 * offer persists as "|"-separated service ids that must equal their indices in the global service
 * list, and the host activity must be a MerchantActivity, whose coin, HP and deck labels are
 * refreshed after purchases.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListGenericUpgradeAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListServiceAdapter;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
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
import java.util.Random;

import unnamed.ErrorLogger;
import com.squareup.picasso.Picasso;
import unnamed.StringFormatter;

/**
 * Fields are a per-view copy of the saved run; click handlers re-read coins, deck and life from
 * preferences because each earlier purchase commits new values there.
 */
public class TabService extends Fragment {

    /**
     * Services currently offered, in display order; entries are the same Service objects held in
     * the global service list, so any price halving applied there shows here too.
     */
    private List<Service> list;
    SharedPreferences sharedpreferences;
    /**
     * Preference file name used for every read and every write in this fragment.
     */
    public static final String mypreference = "save_adventure";
    /**
     * Saved offer as "|"-separated service ids; an empty value makes populateMerchantService build
     * a fresh offer.
     */
    String player_saved_reward_service;
    /**
     * Purchase counters that start at 1 and multiply the base price of remove and food services
     * while increaseCost is true, e.g. a base price of 25 with food_service_count 3 costs 75.
     */
    int remove_service_count, food_service_count;
    private String player_skill;
    int player_coin, player_gem, player_maxlife, player_life, player_bonus, player_bonus2;
    /**
     * Rune levels are stored as strings in preferences and parsed to ints; the runemaster dialog
     * offers a rune only while its level is below 4.
     */
    int player_lvl_rune_1, player_lvl_rune_2, player_lvl_rune_3, player_lvl_rune_4;
    Typeface font;
    int totalFloorClimbed;
    String player_deck, player_class;
    int global_level;
    FontHelper fontHelper;
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<Skill> globalSkillList;
    private ArrayList<Service> globalServiceList;
    /**
     * Single editor shared by every handler; values put by the handlers are only written when
     * saveMerchantService calls commit.
     */
    SharedPreferences.Editor editor;
    String player_bonus_extra;
    boolean monk_trained;
    /**
     * Number of upgrades already bought; it limits the id "0" service per class, feeds the monk
     * training text, and is passed to the adapter plus one.
     */
    int upgrade_service_count;
    boolean player_skill_upgrade;
    private ListServiceAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set while a card dialog (remove, transform, duplicate) is pending so a second tap cannot
     * open another one; each close, dismiss or error path resets it.
     */
    boolean clickedBuy = false;
    /**
     * Taken from the hosting MerchantActivity; when true, services with id "1" and "2" are left
     * out of a freshly built offer.
     */
    boolean evilMerchant;
    /**
     * Cleared when the player holds the "Services Voucher" skill, which keeps remove and food
     * prices at their base value instead of scaling with the counters.
     */
    boolean increaseCost = true;
    /**
     * Guards the Christmas Offer halving so one populateMerchantService call sequence halves
     * prices only once for this view.
     */
    boolean christmasApplied = false;

    /**
     * The list exists before onCreateView so populateMerchantService and refreshService can always
     * append to it.
     */
    public TabService() {
        list = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_merchant_service, container, false);
        // Base context of the host activity, used for preferences, fonts, toasts and the adapter.
        Context context = getActivity().getBaseContext();

        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        fontHelper = new FontHelper(context);
        font = Typeface.createFromAsset(context.getAssets(), "gameovercre1.ttf");
        // Every value below has a default so a run with no saved keys still starts with 50 coins,
        // 50 of 50 life, level 1 runes and an empty deck.
        player_saved_reward_service = sharedpreferences.getString("player_saved_reward_service", "");
        remove_service_count = sharedpreferences.getInt("remove_service_count", 1);
        food_service_count = sharedpreferences.getInt("food_service_count", 1);
        upgrade_service_count = sharedpreferences.getInt("upgrade_service_count", 0);
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 0);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
        player_class = sharedpreferences.getString("player_class", "");
        player_bonus = sharedpreferences.getInt("extra_bonus", 0);
        player_bonus2 = sharedpreferences.getInt("extra_bonus2", 0);
        player_bonus_extra = sharedpreferences.getString("class_bonus", "");
        player_skill = sharedpreferences.getString("player_skill", "");
        monk_trained = sharedpreferences.getBoolean("monk_trained", false);
        // Rune levels are saved as strings, so parseInt throws NumberFormatException if a stored
        // value is not numeric.
        player_lvl_rune_1 = Integer.parseInt(sharedpreferences.getString("lvl_rune_1", "1"));
        player_lvl_rune_2 = Integer.parseInt(sharedpreferences.getString("lvl_rune_2", "1"));
        player_lvl_rune_3 = Integer.parseInt(sharedpreferences.getString("lvl_rune_3", "1"));
        player_lvl_rune_4 = Integer.parseInt(sharedpreferences.getString("lvl_rune_4", "1"));
        global_level = sharedpreferences.getInt("global_level", 1);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);

        //creo un nuovo caricamento carte
        InitialLoading il = new InitialLoading();
        // Card and skill loading run before the lists are read from MyApplication at the lines
        // below, so the order of these calls matters.
        il.inizializzaCarte(getActivity());
        il.inizializzaSkill(getActivity());
        // The service loader is picked by class: ranger, pirate, runemaster and monk get their own
        // loaders with the upgrade count, a monk whose class bonus contains "monk3" gets the Free
        // variant, and every other class uses the generic loader with the class name.
        if (player_class.equals("ranger")) {
            il.inizializzaServiceRanger(getActivity(), upgrade_service_count);
        } else if (player_class.equals("pirate")) {
            il.inizializzaServicePirate(getActivity(), upgrade_service_count);
        } else if (player_class.equals("runemaster")) {
            il.inizializzaServiceRunemaster(getActivity(), upgrade_service_count);
        } else if (player_class.equals("monk")) {
            if (player_bonus_extra.contains("monk3"))
                il.inizializzaServiceMonkFree(getActivity(), upgrade_service_count);
            else
                il.inizializzaServiceMonk(getActivity(), upgrade_service_count);
        } else il.inizializzaService(getActivity(), player_class);
        // Reset per created view so the Christmas Offer check in populateMerchantService can run
        // once for this view.
        christmasApplied = false;

        globalCardList = ((MyApplication) getActivity().getApplicationContext()).getHeroCardsList();
        globalSkillList = ((MyApplication) getActivity().getApplicationContext()).getHeroSkillList();
        globalServiceList = ((MyApplication) getActivity().getApplicationContext()).getServiceList();
        editor = sharedpreferences.edit();
        // The cast requires the host to be a MerchantActivity; any other activity throws
        // ClassCastException here.
        evilMerchant = ((MerchantActivity) getActivity()).getEvilMerchant();
        // Must run before the adapter is built, because the adapter receives this list.
        populateMerchantService(player_saved_reward_service);

        // player_skill holds "|"-separated indices into the global skill list; an empty string
        // means no skills and skips the loop, since splitting "" would yield one empty token that
        // parseInt rejects.
        String[] player_current_skill = player_skill.split("\\|");
        if (!"".equals(player_skill)) {
            for (int i = 0; i < player_current_skill.length; i++) {
                Skill sk = globalSkillList.get(Integer.parseInt(player_current_skill[i]));
                if (sk.name.equals("Services Voucher")) {
                    increaseCost = false;
                }
            }
        }

        // The adapter gets the counters so it can display scaled prices; upgrade_service_count is
        // passed plus one, and increaseCost tells it whether scaling applies.
        adapter = new ListServiceAdapter(context, list, remove_service_count, food_service_count, upgrade_service_count + 1, increaseCost);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewService);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnItemClickListener(new ListServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // Re-read from preferences because earlier purchases and dialogs commit new coin,
                // deck and life values that the fields may not yet hold.
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);
                // Base price comes from the service; remove and food multiply it by their
                // counters, e.g. a remove at price 30 with remove_service_count 2 costs 60, or 30
                // if the voucher cleared increaseCost.
                int priceItem = Integer.valueOf(list.get(position).price);
                if (list.get(position).type.equals("remove") && increaseCost) {
                    priceItem = Integer.valueOf(list.get(position).price) * remove_service_count;
                }
                if (list.get(position).type.equals("food") && increaseCost) {
                    priceItem = Integer.valueOf(list.get(position).price) * food_service_count;
                }
                // Dispatch on the service type; heal and food pay immediately, card services open
                // a card dialog, and upgrade either pays immediately or opens a class dialog.
                switch (list.get(position).type) {
                    case "heal":
                        if (player_coin >= priceItem) {
                            SoundManager.getInstance().play(R.raw.buy_coin);
                            // Heals 30% of max life with integer division, capped at max: with max
                            // 50 and life 40, 15 is added and 55 is cut back to 50.
                            int hp_to_recover = (player_maxlife * 30) / 100;
                            player_life = player_life + hp_to_recover;
                            if (player_life > player_maxlife)
                                player_life = player_maxlife;
                            editor.putInt("player_life", player_life);
                            ((MerchantActivity) getActivity()).setHpText(player_life + "/" + player_maxlife);
                            purchaseCoinDone(priceItem, position);
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(context, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "remove":
                        // Only one card dialog at a time; taps are ignored until clickedBuy is
                        // reset.
                        if (!clickedBuy) {
                            clickedBuy = true;
                            if (player_coin >= priceItem) {
                                String[] arrayDeck = player_deck.split("\\|");
                                // Removal needs at least 7 cards in the deck, so a 6-card deck
                                // shows the no_cards message instead.
                                if (arrayDeck.length > 6) {
                                    showCardServiceDialog(priceItem, position, "remove");
                                } else {
                                    SoundManager.getInstance().play(R.raw.message_error);
                                    Toast.makeText(getContext(), getText(R.string.no_cards), Toast.LENGTH_LONG).show();
                                    clickedBuy = false;
                                }
                            } else {
                                SoundManager.getInstance().play(R.raw.error);
                                Toast.makeText(context, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                                clickedBuy = false;
                            }
                        }
                        break;
                    case "transform":
                        if (!clickedBuy) {
                            clickedBuy = true;
                            if (player_coin >= priceItem) {
                                showCardServiceDialog(priceItem, position, "transform");
                            } else {
                                SoundManager.getInstance().play(R.raw.error);
                                Toast.makeText(context, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                                clickedBuy = false;
                            }
                        }
                        break;
                    case "duplicate":
                        if (!clickedBuy) {
                            clickedBuy = true;
                            if (player_coin >= priceItem) {
                                showCardServiceDialog(priceItem, position, "duplicate");
                            } else {
                                SoundManager.getInstance().play(R.raw.error);
                                Toast.makeText(context, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                                clickedBuy = false;
                            }
                        }
                        break;
                    case "food":
                        if (player_coin >= priceItem) {
                            SoundManager.getInstance().play(R.raw.buy_coin);
                            // Food raises both max life and current life by 4, e.g. 40 of 50
                            // becomes 44 of 54.
                            player_maxlife = player_maxlife + 4;
                            player_life = player_life + 4;
                            editor.putInt("player_maxlife", player_maxlife);
                            editor.putInt("player_life", player_life);
                            // Raising the counter before purchaseCoinDone lets that method stage
                            // the new value, so the next food purchase costs one more multiple of
                            // the base price.
                            food_service_count += 1;
                            ((MerchantActivity) getActivity()).setHpText(player_life + "/" + player_maxlife);
                            purchaseCoinDone(priceItem, position);
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(context, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "upgrade":
                        // Runemaster and monk open a choice dialog without checking coins here;
                        // the coin check happens when a choice is tapped inside the dialog.
                        if (player_class.equals("runemaster")) {
                            showUpgradeServiceRunemasterDialog(priceItem, position);
                        } else if (player_class.equals("monk")) {
                            showUpgradeServiceMonkDialog(priceItem, position);
                        } else {
                            if (player_coin >= priceItem) {
                                SoundManager.getInstance().play(R.raw.skill_upgrade);
                                // Marks the skill as upgraded; for classes that reach the final
                                // filter branch, this removes the id "0" service from future fresh
                                // offers.
                                editor.putBoolean("player_skill_upgrade", true);
                                // For a warrior, one replacement call is made for each deck entry
                                // equal to "0", "1" or "2", passing 361, 362 or 363 respectively
                                // to Utils.replaceStringFunctionFirstOcc.
                                if (player_class.equals("warrior")) {
                                    // replace the basic cards with their upgraded versions
                                    String[] decklist = player_deck.split("\\|");
                                    for (String item : decklist) {
                                        if (item.equals("0"))
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "0", "361|");

                                        if (item.equals("1"))
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "1", "362|");

                                        if (item.equals("2"))
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "2", "363|");
                                    }
                                    ((MerchantActivity) getActivity()).setDeckText(player_deck);
                                }
                                // Ranger and pirate count their upgrades so
                                // populateMerchantService stops offering the id "0" service after
                                // 2 or 3 purchases.
                                if (player_class.equals("ranger") || player_class.equals("pirate")) {
                                    editor.putInt("upgrade_service_count", upgrade_service_count + 1);
                                }
                                purchaseCoinDone(priceItem, position);
                            } else {
                                SoundManager.getInstance().play(R.raw.error);
                                Toast.makeText(context, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onItemLongPress(int position) {
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Finishes any coin purchase: deducts the price, stages coins, deck and both counters, removes
     * the bought entry and commits through saveMerchantService, so callers must update player_deck
     * and the counters before calling it.
     */
    private void purchaseCoinDone(int priceItem, int position) {
        player_coin = player_coin - priceItem;
        ((MerchantActivity) getActivity()).setCoinText(String.valueOf(player_coin));
        editor.putInt("player_coin", player_coin);
        editor.putString("player_deck", player_deck);
        editor.putInt("remove_service_count", remove_service_count);
        editor.putInt("food_service_count", food_service_count);
        // Removing by position relies on the list and the adapter still matching the tapped row;
        // the saved offer is rewritten from the shortened list.
        list.remove(position);
        // This is the commit point for everything the caller staged, such as life, upgrade counts,
        // rune levels or monk keys.
        saveMerchantService(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gem variant of purchaseCoinDone: it deducts gems and drops the entry, but stages no deck or
     * counter values.
     */
    private void purchaseGemDone(int priceItem, int position) {
        player_gem = player_gem - priceItem;
        ((MerchantActivity) getActivity()).setGemText(String.valueOf(player_gem));
        editor.putInt("player_gem", player_gem);
        list.remove(position);
        saveMerchantService(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills list from the saved ids, or builds a new offer from the global service list when
     * servicesSaved is empty; a fully bought offer saves as "", so it is rebuilt on the next call.
     */
    private void populateMerchantService(String servicesSaved) {
        // Skills are re-read here because refreshService can call this after skills have changed.
        player_skill = sharedpreferences.getString("player_skill", "");
        String[] player_current_skill = player_skill.split("\\|");
        if (!"".equals(player_skill)) {
            for (int i = 0; i < player_current_skill.length; i++) {
                Skill sk = globalSkillList.get(Integer.parseInt(player_current_skill[i]));
                Log.d("SKILL", sk.name);
                // Christmas Offer halves every global service price with integer division, e.g.
                // "75" becomes "37"; because list entries share these objects, displayed and
                // charged prices follow.
                if (sk.name.equals("Christmas Offer") && !christmasApplied) {
                    for (Service item : globalServiceList) {
                        item.price = String.valueOf(Integer.parseInt(item.price) / 2);
                    }
                    christmasApplied = true;
                }
            }

        }
        // Building appends to list without clearing it, so callers clear it first when it may hold
        // entries.
        if (servicesSaved.equals("")) {
            for (int i = 0; i < globalServiceList.size(); i++) {
                // The id "0" service is limited by the upgrade count: ranger while below 2, pirate
                // below 3, runemaster below 4, and monk always; other classes fall through to the
                // checks below.
                if (player_class.equals("ranger") && globalServiceList.get(i).id.equals("0")) {
                    if (upgrade_service_count < 2)
                        list.add(globalServiceList.get(i));
                } else if (player_class.equals("pirate") && globalServiceList.get(i).id.equals("0")) {
                    if (upgrade_service_count < 3)
                        list.add(globalServiceList.get(i));
                } else if (player_class.equals("runemaster") && globalServiceList.get(i).id.equals("0")) {
                    if (upgrade_service_count < 4)
                        list.add(globalServiceList.get(i));
                } else if (player_class.equals("monk") && globalServiceList.get(i).id.equals("0")) {
                    list.add(globalServiceList.get(i));
                } else {
                    // For classes without their own rule, id "0" is dropped once the skill upgrade
                    // flag is set.
                    if (player_skill_upgrade && globalServiceList.get(i).id.equals("0")) {
                        // skill already upgraded
                    } else if (evilMerchant && (globalServiceList.get(i).id.equals("1") || globalServiceList.get(i).id.equals("2"))) {
                        // not offered by the evil merchant
                    } else {
                        list.add(globalServiceList.get(i));

                    }
                }
            }
            // The fresh offer is saved and committed right away so reopening the screen restores
            // the same services.
            saveMerchantService(list);
        } else {
            // split drops the trailing empty token left by the "id|" format, and each id is used
            // directly as an index into the global service list.
            String[] servicesSavedArray = servicesSaved.split("\\|");
            list.clear();
            for (int i = 0; i < servicesSavedArray.length; i++) {
                list.add(globalServiceList.get(Integer.parseInt(servicesSavedArray[i])));
            }
        }
    }

    /**
     * Encodes each service id followed by "|", e.g. ids 0, 3 and 5 become "0|3|5|"; an empty list
     * encodes as "".
     */
    private void saveMerchantService(List<Service> list) {
        StringBuilder serviceSaved = new StringBuilder();
        for (Service item : list) {
            serviceSaved.append(item.id);
            serviceSaved.append("|");
        }
        editor.putString("player_saved_reward_service", serviceSaved.toString());
        // commit writes synchronously and also flushes every value staged on the shared editor by
        // earlier steps.
        editor.commit();
    }

    /**
     * Lets a runemaster pick one rune to raise by one level at the given price; listPosition is
     * the row of the upgrade service to remove after payment.
     */
    private void showUpgradeServiceRunemasterDialog(final int priceItem, final int listPosition) {
        final Dialog dialogUpgrade;
        dialogUpgrade = new Dialog(getActivity());
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);

        try {
            // A failure while styling the window is logged and the dialog still opens.
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ErrorLogger.logException(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView textBonus = (TextView) dialogUpgrade.findViewById(R.id.textBonus);
        textBonus.setVisibility(View.GONE);
        Button btnClose = (Button) dialogUpgrade.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpgrade.dismiss();
            }
        });

        ArrayList<Skill> itemSkillArray = new ArrayList<>();
        Skill it = new Skill("1", "", StringFormatter.format(new StringBuilder("Green Rune lvl "), player_lvl_rune_1, 1), StringFormatter.format(new StringBuilder("rune_green_"), player_lvl_rune_1, 1), "rune_green_evoke", "", "", "");
        Skill it2 = new Skill("2", "", StringFormatter.format(new StringBuilder("Red Rune lvl "), player_lvl_rune_2, 1), StringFormatter.format(new StringBuilder("rune_red_"), player_lvl_rune_2, 1), "rune_red_evoke", "", "", "");
        Skill it3 = new Skill("3", "", StringFormatter.format(new StringBuilder("Blue Rune lvl "), player_lvl_rune_3, 1), StringFormatter.format(new StringBuilder("rune_blue_"), player_lvl_rune_3, 1), "rune_blu_evoke", "", "", "");
        Skill it4 = new Skill("4", "", StringFormatter.format(new StringBuilder("Yellow Rune lvl "), player_lvl_rune_4, 1), StringFormatter.format(new StringBuilder("rune_yellow_"), player_lvl_rune_4, 1), "rune_yellow_evoke", "", "", "");

        // Only runes below level 4 are offered, so a rune raised from 3 to 4 disappears from later
        // dialogs; if all four are at 4, the list is empty.
        if (player_lvl_rune_1 < 4)
            itemSkillArray.add(it);
        if (player_lvl_rune_2 < 4)
            itemSkillArray.add(it2);
        if (player_lvl_rune_3 < 4)
            itemSkillArray.add(it3);
        if (player_lvl_rune_4 < 4)
            itemSkillArray.add(it4);
        ListGenericUpgradeAdapter adapter = new ListGenericUpgradeAdapter(getActivity(), itemSkillArray);
        RecyclerView recycleView = (RecyclerView) dialogUpgrade.findViewById(R.id.recyclerviewspecialization);
        adapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Coins are checked at the moment of choice, since the upgrade tap opened this
                // dialog without checking.
                player_coin = sharedpreferences.getInt("player_coin", 50);
                if (player_coin >= priceItem) {
                    SoundManager.getInstance().play(R.raw.skill_upgrade);
                    // Every rune purchase counts toward the runemaster limit of 4 that
                    // populateMerchantService applies to the id "0" service.
                    editor.putInt("upgrade_service_count", upgrade_service_count + 1);
                    // The chosen rune is matched by the id given when the Skill was built, and its
                    // stored level becomes the current level plus one, e.g. "2" becomes "3".
                    if (itemSkillArray.get(position).id.equals("1"))
                        editor.putString("lvl_rune_1", String.valueOf(player_lvl_rune_1 + 1));
                    else if (itemSkillArray.get(position).id.equals("2"))
                        editor.putString("lvl_rune_2", String.valueOf(player_lvl_rune_2 + 1));
                    else if (itemSkillArray.get(position).id.equals("3"))
                        editor.putString("lvl_rune_3", String.valueOf(player_lvl_rune_3 + 1));
                    else if (itemSkillArray.get(position).id.equals("4"))
                        editor.putString("lvl_rune_4", String.valueOf(player_lvl_rune_4 + 1));
                    dialogUpgrade.dismiss();
                    // Dismissing before purchaseCoinDone is safe because the rune level is already
                    // staged, and purchaseCoinDone commits it.
                    purchaseCoinDone(priceItem, listPosition);
                } else {
                    dialogUpgrade.dismiss();
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(getContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleView.setAdapter(adapter);
        dialogUpgrade.show();
    }

    /**
     * Lets a monk choose one of five skill upgrades; the choice is stored under
     * player_skill_upgrade_monk, and training shown as the upgrade count rises to a maximum of 5.
     */
    private void showUpgradeServiceMonkDialog(final int priceItem, final int listPosition) {
        final Dialog dialogUpgrade;
        dialogUpgrade = new Dialog(getActivity());
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);

        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ErrorLogger.logException(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView textBonus = (TextView) dialogUpgrade.findViewById(R.id.textBonus);
        textBonus.setVisibility(View.GONE);
        TextView textTraining = (TextView) dialogUpgrade.findViewById(R.id.textTraining);
        textTraining.setVisibility(View.VISIBLE);
        fontHelper.setFont(textTraining);
        // Shows the training step, e.g. "2 -> 3", or "5 MAX" once the count has reached 5.
        if (upgrade_service_count < 5)
            textTraining.setText(getString(R.string.text_upgrade_skill_training) + ": " + upgrade_service_count + " -> " + (upgrade_service_count + 1));
        else
            textTraining.setText(getString(R.string.text_upgrade_skill_training) + ": 5 MAX");
        Button btnClose = (Button) dialogUpgrade.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpgrade.dismiss();
            }
        });

        ArrayList<Skill> itemSkillArray = new ArrayList<>();
        Skill it = new Skill("1", "", getString(R.string.title_merchant_upgrade_skill_monk_1), "text_merchant_upgrade_skill_monk_1", "upgrade_skill_monk_1", "", "", "");
        Skill it2 = new Skill("2", "", getString(R.string.title_merchant_upgrade_skill_monk_2), "text_merchant_upgrade_skill_monk_2", "upgrade_skill_monk_2", "", "", "");
        Skill it3 = new Skill("3", "", getString(R.string.title_merchant_upgrade_skill_monk_3), "text_merchant_upgrade_skill_monk_3", "upgrade_skill_monk_3", "", "", "");
        Skill it4 = new Skill("4", "", getString(R.string.title_merchant_upgrade_skill_monk_4), "text_merchant_upgrade_skill_monk_4", "upgrade_skill_monk_4", "", "", "");
        Skill it5 = new Skill("5", "", getString(R.string.title_merchant_upgrade_skill_monk_5), "text_merchant_upgrade_skill_monk_5", "upgrade_skill_monk_5", "", "", "");
        itemSkillArray.add(it);
        itemSkillArray.add(it2);
        itemSkillArray.add(it3);
        itemSkillArray.add(it4);
        itemSkillArray.add(it5);
        ListGenericUpgradeAdapter adapter = new ListGenericUpgradeAdapter(getActivity(), itemSkillArray);
        RecyclerView recycleView = (RecyclerView) dialogUpgrade.findViewById(R.id.recyclerviewspecialization);
        adapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                if (player_coin >= priceItem) {
                    SoundManager.getInstance().play(R.raw.skill_upgrade);
                    editor.putBoolean("player_skill_upgrade", true);
                    // The counter stops at 5, so buying again at the maximum only changes the
                    // chosen upgrade.
                    if (upgrade_service_count < 5)
                        editor.putInt("upgrade_service_count", upgrade_service_count + 1);
                    // Each option id maps to its matching upgrade key, and a later purchase
                    // overwrites the earlier choice.
                    if (itemSkillArray.get(position).id.equals("1"))
                        editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_1");
                    else if (itemSkillArray.get(position).id.equals("2"))
                        editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_2");
                    else if (itemSkillArray.get(position).id.equals("3"))
                        editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_3");
                    else if (itemSkillArray.get(position).id.equals("4"))
                        editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_4");
                    else if (itemSkillArray.get(position).id.equals("5"))
                        editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_5");

                    // A monk whose class bonus contains "monk3" is also marked as trained.
                    if (player_bonus_extra.contains("monk3"))
                        editor.putBoolean("monk_trained", true);
                    dialogUpgrade.dismiss();
                    // The monk choice does not change the deck, so the deck re-read above is what
                    // purchaseCoinDone stages and what the label shows.
                    purchaseCoinDone(priceItem, listPosition);
                    ((MerchantActivity) getActivity()).setDeckText(player_deck);
                } else {
                    dialogUpgrade.dismiss();
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(getContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleView.setAdapter(adapter);
        dialogUpgrade.show();
    }

    /**
     * Shows the current deck for the player to pick the card to remove, transform or duplicate,
     * according to type; priceItem is already scaled by the caller.
     */
    private void showCardServiceDialog(final int priceItem, final int listPosition, final String type) {
        final Dialog dialogRemove;

        final Context context = getActivity();
        dialogRemove = new Dialog(context);
        dialogRemove.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemove.setContentView(R.layout.tab_choose_card);

        try {
            dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ErrorLogger.logException(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView labelRemove = (TextView) dialogRemove.findViewById(R.id.textRemoveTransformDuplicate);
        if (type.equals("remove"))
            labelRemove.setText(R.string.text_merchant_remove_select);
        else if (type.equals("transform"))
            labelRemove.setText(R.string.text_merchant_transform_select);
        else if (type.equals("duplicate"))
            labelRemove.setText(R.string.text_merchant_duplicate_select);
        fontHelper.setFont(labelRemove);

        Button btnClose = (Button) dialogRemove.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing must reset clickedBuy, or the card services would ignore every later
                // tap.
                clickedBuy = false;
                dialogRemove.dismiss();
            }
        });
        List<HeroCard> tmplist = new ArrayList<>();

        // One row per deck entry, so duplicate cards appear once each; every entry is parsed as an
        // index into the global card list.
        String[] arrayDeck = player_deck.split("\\|");
        for (int i = 0; i < arrayDeck.length; i++)
            tmplist.add(globalCardList.get(Integer.parseInt(arrayDeck[i])));

        ListGenericCardAdapter adapter = new ListGenericCardAdapter(getActivity(), tmplist, 0);
        RecyclerView recycleView = (RecyclerView) dialogRemove.findViewById(R.id.recyclerviewremove);
        adapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                // Coins and deck are re-read so the change applies to the committed deck, not a
                // stale copy.
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                if (player_coin >= priceItem) {
                    if (type.equals("remove")) {
                        // The chosen card id is passed to Utils.replaceStringFunctionFirstOcc with
                        // an empty replacement; the result dialog receives null as the new card so
                        // it shows the removed frame.
                        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, tmplist.get(position).id, "");
                        showResultServiceDialog(tmplist.get(position), null);
                        // Incremented before purchaseCoinDone stages it, so the next removal costs
                        // one more multiple of the base price.
                        remove_service_count++;

                    } else if (type.equals("transform")) {
                        // getRandomCard shows the result and writes the new deck into player_deck
                        // before purchaseCoinDone below stores it.
                        getRandomCard(globalCardList, Integer.parseInt(tmplist.get(position).id));
                    } else if (type.equals("duplicate")) {
                        // Cards whose name contains "*" and cards with rarity "0" cannot be
                        // duplicated.
                        if (tmplist.get(position).name.contains("*") || tmplist.get(position).rarity.equals("0")) {
                            clickedBuy = false;
                            SoundManager.getInstance().play(R.raw.message_error);
                            Toast.makeText(getContext(), getText(R.string.no_duplicate), Toast.LENGTH_LONG).show();
                            // Returning here leaves the dialog open and charges nothing, so the
                            // player can pick another card.
                            return;
                        }
                        // Duplication appends the id in the same "id|" form used throughout the
                        // deck string.
                        player_deck = player_deck + tmplist.get(position).id + "|";
                        showResultServiceDialog(tmplist.get(position), tmplist.get(position));
                    }

                    // The order matters: the deck change is made first, then purchaseCoinDone
                    // stages it with the coins and the counters and commits.
                    clickedBuy = false;
                    SoundManager.getInstance().play(R.raw.buy_coin);
                    dialogRemove.dismiss();
                    purchaseCoinDone(priceItem, listPosition);
                    ((MerchantActivity) getActivity()).setDeckText(player_deck);
                } else {
                    // Without enough coins the dialog just closes, with no message.
                    clickedBuy = false;
                    dialogRemove.dismiss();
                }
            }
        });

        // Any dismiss, including by the back key, clears the guard.
        dialogRemove.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clickedBuy = false;
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recycleView.setAdapter(adapter);
        dialogRemove.show();
    }

    /**
     * Returns false when the candidate's name contains "*" and any deck card's name contains that
     * name, e.g. a candidate "Relic*" against a deck holding "Relic*"; any other candidate returns
     * true.
     */
    public boolean checkEqualQuest(HeroCard cardToCheck, String[] arrayDeck) {
        if (cardToCheck.name.contains("*")) {
            for (int i = 0; i < arrayDeck.length; i++) {
                HeroCard cardInDeck = globalCardList.get(Integer.valueOf(arrayDeck[i]));
                if (cardInDeck.name.contains(cardToCheck.name)) {
                    Log.d("QUESTCHECK", cardToCheck.name + " - " + cardInDeck.name);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Draws random indices until one passes every check, then shows the swap and replaces the card
     * idIndex in player_deck; at least one eligible card other than idIndex must exist for the
     * loop to end.
     */
    public void getRandomCard(ArrayList<HeroCard> list, int idIndex) {
        Random rnd = new Random();
        int rand = rnd.nextInt(list.size());
        String[] arrayDeck = player_deck.split("\\|");
        boolean questCheck = checkEqualQuest(list.get(rand), arrayDeck);
        // A candidate is rejected if it is the card being transformed, fails the "*" check, has
        // rarity "null", "0", "97", "98" or "99", or is not unlocked for global_level according to
        // Utils.checkUnlocked.
        while (rand == idIndex || !questCheck || list.get(rand).rarity.equals("null") || list.get(rand).rarity.equals("0") ||
                list.get(rand).rarity.equals("97") || list.get(rand).rarity.equals("98") || list.get(rand).rarity.equals("99") ||
                !Utils.checkUnlocked(Integer.parseInt(list.get(rand).level), global_level, sharedpreferences)) {
            rand = rnd.nextInt(list.size());
            questCheck = checkEqualQuest(list.get(rand), arrayDeck);
        }
        // The chosen card is looked up again by its id, which relies on ids equal to list indices;
        // the deck is then updated with the new id plus "|" through
        // Utils.replaceStringFunctionFirstOcc.
        showResultServiceDialog(globalCardList.get(idIndex), globalCardList.get(Integer.parseInt(list.get(rand).id)));
        //TRASFORMO LA CARTA QUI!
        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, String.valueOf(idIndex), list.get(rand).id + "|");
    }

    /**
     * Shows the old card beside its result: the new card for transform and duplicate, or the old
     * image with a removed frame when newCard is null.
     */
    private void showResultServiceDialog(HeroCard oldCard, HeroCard newCard) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_service_result);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ErrorLogger.logException(ex, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView textOk = (TextView) dialog.findViewById(R.id.done);
        textOk.setTypeface(font);

        final ImageView imageOld = (ImageView) dialog.findViewById(R.id.oldImage);
        final ImageView imageOldBorder = (ImageView) dialog.findViewById(R.id.oldBorder);
        final ImageView oldType = (ImageView) dialog.findViewById(R.id.oldType);
        String mDrawableName = oldCard.image;
        // Drawables are looked up by name at run time; getIdentifier returns 0 when no drawable
        // has that name.
        int resID = getContext().getResources().getIdentifier("drawable/" + mDrawableName, null, getContext().getPackageName());
        imageOld.setImageResource(resID);
        // Frame by rarity: "0" neutral, "1" or "97" bronze, "2" or "98" silver, "3" or "99" gold,
        // and any other value neutral.
        if (oldCard.rarity.equals("0"))
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageOldBorder);
        else if (oldCard.rarity.equals("1") || oldCard.rarity.equals("97"))
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageOldBorder);
        else if (oldCard.rarity.equals("2") || oldCard.rarity.equals("98"))
            Picasso.get().load(R.drawable.silver_card_frame_container).into(imageOldBorder);
        else if (oldCard.rarity.equals("3") || oldCard.rarity.equals("99"))
            Picasso.get().load(R.drawable.gold_card_frame_container).into(imageOldBorder);
        else
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageOldBorder);
        // Type "1" shows the combat symbol and "2" the magic symbol; any other value, or null,
        // leaves the symbol view unset.
        if (oldCard.type != null) {
            if (oldCard.type.equals("1"))
                Picasso.get().load(R.drawable.common_combat_symbol).into(oldType);
            else if (oldCard.type.equals("2"))
                Picasso.get().load(R.drawable.common_magic_symbol).into(oldType);
        }

        final ImageView imageNew = (ImageView) dialog.findViewById(R.id.newImage);
        final ImageView imageNewBorder = (ImageView) dialog.findViewById(R.id.newBorder);
        final ImageView newType = (ImageView) dialog.findViewById(R.id.newType);
        if (newCard != null) {
            mDrawableName = newCard.image;
            resID = getContext().getResources().getIdentifier("drawable/" + mDrawableName, null, getContext().getPackageName());
            imageNew.setImageResource(resID);
            // Same rarity mapping as for the old card, except that unknown rarities get the bronze
            // frame here.
            if (newCard.rarity.equals("0"))
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageNewBorder);
            else if (newCard.rarity.equals("1") || newCard.rarity.equals("97"))
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageNewBorder);
            else if (newCard.rarity.equals("2") || newCard.rarity.equals("98"))
                Picasso.get().load(R.drawable.silver_card_frame_container).into(imageNewBorder);
            else if (newCard.rarity.equals("3") || newCard.rarity.equals("99"))
                Picasso.get().load(R.drawable.gold_card_frame_container).into(imageNewBorder);
            else
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(imageNewBorder);
            if (newCard.type != null) {
                if (newCard.type.equals("1"))
                    Picasso.get().load(R.drawable.common_combat_symbol).into(newType);
                else if (newCard.type.equals("2"))
                    Picasso.get().load(R.drawable.common_magic_symbol).into(newType);
            }
        } else {
            // For a removal, the old image is shown again on the result side, framed as removed.
            mDrawableName = oldCard.image;
            resID = getContext().getResources().getIdentifier("drawable/" + mDrawableName, null, getContext().getPackageName());
            imageNew.setImageResource(resID);
            imageNewBorder.setImageResource(R.drawable.removed_card_container);
        }

        dialog.show();
    }

    /**
     * Replaces the current offer with the one encoded in servicesSaved and redraws it. Prices are
     * halved once if the Christmas Offer skill is held.
     */
    public void refreshService(String servicesSaved, Context context) {
        // Cleared first because building a fresh offer appends instead of replacing.
        list.clear();
        populateMerchantService(servicesSaved);
        adapter.notifyDataSetChanged();
    }
}
