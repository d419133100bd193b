/*
 * Runs the merchant's card shop tab, which offers a stock of cards for sale, keeps that stock and
 * its prices in the "save_adventure" preferences, and charges coins or, at the evil merchant,
 * life. onCreateView loads the player's state, loads the saved stock or generates a new one, and
 * wires the list's tap and buy callbacks. A buy goes through an affordability check, then a
 * confirm dialog, then a recheck, and then it updates the deck, balance, analytics and saved
 * stock. The clickedBuy flag ties these steps together so only one purchase dialog is open at a
 * time.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.talnovio.heroesadventurecard.Adapters.ListCardAdapter;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding the merchant's card stock; list is what the adapter displays, and after
 * population it is the same object as heroCardList.
 */
public class TabCard extends Fragment {
    private List<HeroCard> list = new ArrayList<>();
    private ListCardAdapter adapter;
    private RecyclerView recyclerView;
    public static final String mypreference = "save_adventure";

    /**
     * Player values are cached from the preferences in onCreateView; the purchase paths reread
     * life, max life, coins and deck before each check because stored values may differ from this
     * snapshot.
     */
    int player_life;
    int player_maxlife;
    int player_coin;
    int player_gem;
    int player_mana;
    int player_strength;
    int player_resistance;
    int totalFloorClimbed;
    int global_level;
    /**
     * Set when a buy starts and cleared on a failed check or when the confirm dialog is dismissed,
     * so repeated taps cannot stack dialogs.
     */
    boolean clickedBuy = false;
    String player_class;
    String player_skill;
    String player_floor;
    String player_saved_reward_card;
    String player_saved_reward_card_price;
    String player_deck;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private List<HeroCard> heroCardList  = new ArrayList<>();
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    FontHelper fontHelper;
    private ViewDialog viewDialog;
    /**
     * Chosen by the hosting MerchantActivity; switches the currency from coins to life points and
     * changes the saved room value.
     */
    boolean evilMerchant;


    public TabCard(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment is already attached, since getActivity() is dereferenced here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getBaseContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_merchant_card, container, false);

        mContext = getContext();
        // The four card pools come from the application object; the saved stock stores positions
        // in globalCardList, so this list must be the same across sessions.
        globalCardList = ((MyApplication)mContext.getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication)mContext.getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication)mContext.getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication)mContext.getApplicationContext()).getRareCards();

        sharedpreferences = mContext.getSharedPreferences(mypreference,  Context.MODE_PRIVATE);

        viewDialog = new ViewDialog();
        fontHelper = new FontHelper(mContext);

        // An empty saved card string means no stock exists yet, which makes populateMerchantCard
        // generate a new one.
        player_saved_reward_card = sharedpreferences.getString("player_saved_reward_card","");
        player_saved_reward_card_price = sharedpreferences.getString("player_saved_reward_card_price","");
        player_deck = sharedpreferences.getString("player_deck","");
        player_floor = sharedpreferences.getString("player_floor","1");
        player_coin = sharedpreferences.getInt("player_coin",50);
        player_gem = sharedpreferences.getInt("player_gem",1);
        player_maxlife= sharedpreferences.getInt("player_maxlife",50);
        player_life = sharedpreferences.getInt("player_life",50);
        player_mana = sharedpreferences.getInt("player_mana",3);
        player_strength= sharedpreferences.getInt("player_strength",0);
        player_resistance = sharedpreferences.getInt("player_resistance",0);
        player_skill = sharedpreferences.getString("player_skill","");
        player_class = sharedpreferences.getString("player_class","");
        global_level = sharedpreferences.getInt("global_level", 1);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        // This editor is kept in a field and reused by the purchase dialog to write deck, life and
        // coins.
        editor = sharedpreferences.edit();

        // Requires the host activity to be a MerchantActivity, otherwise the cast throws
        // ClassCastException.
        evilMerchant = ((MerchantActivity)getActivity()).getEvilMerchant();
        if(evilMerchant)
            editor.putInt("player_saved_room", 31);
        else
            editor.putInt("player_saved_room", 3);
        // commit() writes synchronously, so the saved room value is on disk before the stock is
        // populated or generated.
        editor.commit();

        // Must run before the adapter is built, because the adapter receives whatever object list
        // points to at that moment.
        populateMerchantCard(player_saved_reward_card,player_saved_reward_card_price);

        adapter  = new ListCardAdapter(mContext,list, evilMerchant);

        adapter.setOnItemClickListener(new ListCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                viewDialog.showCardInfoDialog(mContext, fontHelper, null, null, list.get(position),"","");
            }

            @Override
            public void onItemBuy(View view, int position) {
                // Ignores further buy taps until the current attempt ends; every path that shows
                // no dialog resets the flag itself.
                if(!clickedBuy) {
                    clickedBuy = true;
                    player_life = sharedpreferences.getInt("player_life", 50);
                    player_coin = sharedpreferences.getInt("player_coin", 50);
                    player_deck = sharedpreferences.getString("player_deck", "");

                    // Prices are stored as strings, so a non-numeric price throws
                    // NumberFormatException here.
                    int item_price = Integer.parseInt(list.get(position).price);
                    if (evilMerchant) {
                        // the evil merchant takes life points instead of coins
                        item_price = Integer.parseInt(list.get(position).price) / 10;
                        // Strictly greater, so a purchase can never bring life to zero: with 26
                        // life a 26-life card is refused.
                        if (player_life > item_price) {
                            showConfirmDialog(mContext, position, list.get(position).name, item_price);
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(mContext, getText(R.string.text_no_hp), Toast.LENGTH_LONG).show();
                            clickedBuy = false;
                        }
                    } else {
                        // Unlike life, coins may be spent down to exactly zero.
                        if (player_coin >= item_price) {
                            showConfirmDialog(mContext, position, list.get(position).name, item_price);
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(mContext, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                            clickedBuy = false;
                        }
                    }
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewCard);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        refreshAdapter();

        return view;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no saved stock, requests 4 common, 4 uncommon and 3 rare cards into heroCardList and
     * saves them. Otherwise it rebuilds the stock from the pipe-separated index and price strings.
     */
    private void populateMerchantCard(String card_saved, String price_saved){
        if(card_saved.equals("")){
            // heroCardList is not cleared in this branch; refreshCard clears it through list
            // beforehand.
            Utils.getRandomCard(globalCardList ,commonCards, heroCardList, 4, sharedpreferences);
            Utils.getRandomCard(globalCardList ,uncommonCards, heroCardList, 4, sharedpreferences);
            Utils.getRandomCard(globalCardList ,rareCards, heroCardList, 3, sharedpreferences);
            saveMerchantCard(heroCardList);
            list = heroCardList;
        }else{
            // Java's split drops the trailing empty piece, so "4|12|" gives two entries. The
            // empty-string check above matters because "" would split into one empty entry and
            // fail to parse.
            String[] splittedString = card_saved.split("\\|");
            String[] splittedPriceString = price_saved.split("\\|");
            HeroCard card;
            heroCardList.clear();

            for (int i=0; i< splittedString.length; i++) {
                // Each saved value is used as a position in globalCardList, so every entry must be
                // in range, and the price string must hold at least as many entries as the card
                // string.
                card = globalCardList.get(Integer.parseInt(splittedString[i]));
                // The price is written onto the card object taken from globalCardList, not onto a
                // new object.
                card.price = splittedPriceString[i];
                heroCardList.add(card);
            }
            list = heroCardList;
        }
    }

    /**
     * Serialises the stock as "id|id|" and prices as "p|p|". When the cached price string is empty
     * it generates new prices, otherwise it keeps each card's current price. An empty list writes
     * empty strings, so the next load generates a fresh stock.
     */
    private void saveMerchantCard(List<HeroCard> cards){
        StringBuilder card_string = new StringBuilder();
        StringBuilder card_string_price = new StringBuilder("");
        for (HeroCard c: cards) {
            card_string.append(c.id+"|");
            Log.d("CARD",player_saved_reward_card_price);
            // prices are only generated when none were saved before
            if(player_saved_reward_card_price.equals("")) {
                int rarity = Integer.parseInt(c.rarity);
                int basePrice = Utils.randomBetween(55, 75);
                // Price is rarity times a base between 55 and 75, with 55 added for rarity 3:
                // rarity 2 with base 60 gives 120, and rarity 3 with base 70 gives 265.
                int price = Integer.parseInt(c.rarity) * basePrice;
                if (rarity == 3)
                    price = price + 55;
                card_string_price.append(price+"|");
                c.price = String.valueOf(price);
            }else{
                card_string_price.append(c.price+"|");
            }
        }

        // A fresh editor on the same file replaces the field, so the purchase code later writes
        // through this one.
        editor = mContext.getSharedPreferences(mypreference,  Context.MODE_PRIVATE).edit();

        player_saved_reward_card_price = card_string_price.toString();
        editor.putString("player_saved_reward_card", card_string.toString());
        editor.putString("player_saved_reward_card_price", player_saved_reward_card_price);
        editor.apply();
    }

    /**
     * Once populateMerchantCard has run, list and heroCardList are the same object. Clearing list
     * therefore empties heroCardList before it is refilled, and the adapter keeps that same list.
     */
    public void refreshCard(Context c){
        list.clear();
        player_saved_reward_card = "";
        player_saved_reward_card_price = "";
        // Both cached strings were just emptied, so this generates new cards and also new prices
        // in saveMerchantCard.
        populateMerchantCard("","", c);
        refreshAdapter();
    }

    /**
     * Rebinds the context, preferences and card pools from the given context before populating.
     * This lets refreshCard work with a context supplied by the caller rather than relying on the
     * one stored by onCreateView.
     */
    private void populateMerchantCard(String card_saved, String price_saved, Context c){
        this.mContext = c;
        sharedpreferences = mContext.getSharedPreferences(mypreference,  Context.MODE_PRIVATE);
        globalCardList = ((MyApplication)mContext.getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication)mContext.getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication)mContext.getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication)mContext.getApplicationContext()).getRareCards();
        populateMerchantCard(card_saved,price_saved);
    }



    /**
     * Asks the player to confirm buying the card at adapter_position for item_price. item_price is
     * already in the merchant's currency, so for the evil merchant it is the divided life cost.
     */
    private void showConfirmDialog(Context context, int adapter_position, String cardName, int item_price){
        final Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        // getWindow() can return null, so the transparent background is attempted inside a try and
        // a failure is only logged.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        }catch (Exception e){
            Log.e("ErrorDialog", "Dialog " + e.toString());
        }

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);

        // The message and icon follow the currency: heart and life text for the evil merchant,
        // coin text otherwise.
        if(evilMerchant) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart_icon, 0, 0);
            text.setText(Utils.fromHtml(String.format(context.getResources().getString(R.string.message_buy_hp),cardName,String.valueOf(item_price))));
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.coin_icon, 0, 0);
            text.setText(Utils.fromHtml(String.format(context.getResources().getString(R.string.message_buy_coin),cardName,String.valueOf(item_price))));
        }

        fontHelper.setFont(text);

        Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });

        Button yesBtn = (Button) dialog.findViewById(R.id.btnOk);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Rereads the stored values so that the recheck and the deduction use what is
                // saved at confirm time.
                player_life = sharedpreferences.getInt("player_life", 50);
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");

                if(evilMerchant) {
                    // Same strict rule as onItemBuy; if it now fails the dialog simply closes and
                    // nothing is charged.
                    if (player_life > item_price) {
                        SoundManager.getInstance().play(R.raw.buy_coin);
                        Bundle bundle = new Bundle();
                        bundle.putString("card_id", list.get(adapter_position).id);
                        bundle.putString("player_class", player_class);
                        bundle.putInt("player_level", global_level);
                        bundle.putString("card_source","merchant_evil");
                        try {
                            PackageManager manager = getActivity().getPackageManager();
                            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                            // If the package lookup throws, the event is still logged, only
                            // without app_version.
                            bundle.putInt("app_version", info.versionCode);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        mFirebaseAnalytics.logEvent("card_gained", bundle);
                        // The deck is a pipe-terminated id string; the new id is appended after
                        // the existing ones.
                        player_deck += list.get(adapter_position).id + "|";
                        player_life -= item_price;
                        editor.putString("player_deck", player_deck);
                        editor.putInt("player_life", player_life);
                        editor.apply();
                        ((MerchantActivity) getActivity()).setHpText(player_life + "/" + player_maxlife);
                        ((MerchantActivity) getActivity()).setDeckText(player_deck);
                        // The bought card leaves the stock, and saving the shortened list keeps
                        // the remaining cards at their existing prices.
                        list.remove(adapter_position);
                        saveMerchantCard(list);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    if (player_coin >= item_price) {
                        SoundManager.getInstance().play(R.raw.buy_coin);
                        Bundle bundle = new Bundle();
                        bundle.putString("card_id", list.get(adapter_position).id);
                        bundle.putString("player_class", player_class);
                        bundle.putInt("player_level", global_level);
                        bundle.putString("card_source","merchant");
                        try {
                        PackageManager manager = getActivity().getPackageManager();
                        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                        bundle.putInt("app_version", info.versionCode);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        mFirebaseAnalytics.logEvent("card_gained", bundle);
                        player_deck += list.get(adapter_position).id + "|";
                        player_coin -= item_price;
                        editor.putString("player_deck", player_deck);
                        editor.putInt("player_coin", player_coin);
                        editor.apply();
                        ((MerchantActivity) getActivity()).setCoinText(String.valueOf(player_coin));
                        ((MerchantActivity) getActivity()).setDeckText(player_deck);
                        list.remove(adapter_position);
                        saveMerchantCard(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Fires for Yes, No and back-press cancellation alike, so clickedBuy is always released
        // once the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                clickedBuy = false;
            }
        });
        fontHelper.setFont(noBtn);
        fontHelper.setFont(yesBtn);
        dialog.show();
    }
}
