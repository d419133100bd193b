/*
 * Runs the dungeon card draft: it offers three random cards, and tapping one adds it to the
 * player's deck and deals a fresh offer. Both the deck and the current offer live in the
 * "save_adventure" preferences as pipe-terminated id strings. Because the offer is saved, leaving
 * and returning shows the same three cards instead of a new roll. Card ids are parsed and used as
 * indices into the application's global card list. populateRandomCard fills heroCardList and
 * points list at it, and the adapter shares that object, so it must run before the adapter is
 * built.
 */
package it.talnovio.heroesadventurecard.DungeonMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.RecyclerItemTouchListener;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ChooseCardsFragment extends Fragment {
    /**
     * Same preferences file as DungeonFragment, holding dungeon_deck, dungeon_saved_card,
     * global_level and the purchase flag.
     */
    public static final String mypreference = "save_adventure";
    private RecyclerView recyclerView;
    private ChooseCardsAdapter adapter;
    /**
     * The current offer of cards; after populateRandomCard, list refers to this same object.
     */
    private List<HeroCard> heroCardList = new ArrayList<>();
    private ArrayList<HeroCard> globalCardList;
    /**
     * The deck as HeroCard objects, rebuilt from dungeon_deck and grown on each pick; its size
     * drives the counter text.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    private List<HeroCard> list;
    private AdView mAdView;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    ViewDialog dialog;
    Animation animBlink;
    int global_level;
    Typeface font;
    String dungeon_saved_card;
    /**
     * Ids each followed by "|", e.g. "4|17|"; split drops the trailing empty entry and gives
     * ["4","17"].
     */
    String dungeon_deck;
    String dungeon_skill;
    String dungeon_class;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dungeon_choose_card, container, false);

        Context context = getActivity().getBaseContext();
        globalCardList = ((MyApplication) getActivity().getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication) getActivity().getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) getActivity().getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) getActivity().getApplicationContext()).getRareCards();
        sharedpreferences = getActivity().getBaseContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        mAdView = layout.findViewById(R.id.adView);
        boolean purchased = sharedpreferences.getBoolean("purchasedRemoveAds", false);
        // Banner ads load unless the remove-ads purchase flag was saved as true; otherwise the ad
        // view is removed from the layout.
        if (!purchased ) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        font = Typeface.createFromAsset(getActivity().getAssets(), "dpcomic.ttf");
        dialog =  new ViewDialog();
        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        // Defaults to 1 and caps the level of the cards getRandomCard may draw.
        global_level = sharedpreferences.getInt("global_level", 1);

        dungeon_saved_card = sharedpreferences.getString("dungeon_saved_card", "");
        dungeon_deck = sharedpreferences.getString("dungeon_deck", "");
        dungeon_skill = sharedpreferences.getString("dungeon_skill", "");
        dungeon_class = sharedpreferences.getString("dungeon_class", "");

        // Must run before the adapter is created below, since it assigns list, which the adapter
        // keeps.
        populateRandomCard(dungeon_saved_card);

        TextView textChoose = layout.findViewById(R.id.textChooseCard);
        textChoose.setTypeface(font);

        TextView textTitle = layout.findViewById(R.id.textDungeon);
        textTitle.setTypeface(font);

        TextView btnBack = layout.findViewById(R.id.btnBack);
        btnBack.setTypeface(font);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new DungeonFragment(), "DUNGEON")
                        .commit();
            }
        });

        // An empty string means there is no deck yet; splitting it would give [""], and
        // parseInt("") would throw.
        if (!"".equals(dungeon_deck)) {
            String[] savedItem = dungeon_deck.split("\\|");
            for (int i = 0; i < savedItem.length; i++) {
                HeroCard card = globalCardList.get(Integer.parseInt(savedItem[i]));
                cardDeckList.add(card);
            }
        }

        TextView totalCards;
        totalCards = layout.findViewById(R.id.textViewDungeonCard);
        totalCards.setTypeface(font);
        totalCards.setText(cardDeckList.size()+"/12");
        totalCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts the deck in place by HeroCard's natural ordering before showing it in the
                // dialog.
                Collections.sort(cardDeckList);
                ViewDialog.showCardDeckDialog(getActivity(), new FontHelper(getActivity()), cardDeckList);
            }
        });

        adapter = new ChooseCardsAdapter(context, list);
        recyclerView = layout.findViewById(R.id.recyclerviewDungeonCard);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SoundManager.getInstance().play(R.raw.lightning);
                // Appends the id with its "|" terminator so that dungeon_deck keeps the stored
                // format.
                dungeon_deck = dungeon_deck + list.get(position).id + "|";
                // Clearing the saved offer in memory and in preferences makes populateRandomCard
                // roll and save three new cards instead of restoring the old ones.
                dungeon_saved_card = "";
                editor.putString("dungeon_deck", dungeon_deck);
                editor.putString("dungeon_saved_card", "");
                editor.commit();
                totalCards.startAnimation(animBlink);
                HeroCard card = globalCardList.get(Integer.parseInt(list.get(position).id));
                cardDeckList.add(card);
                totalCards.setText(cardDeckList.size()+"/12");
                // list and heroCardList are the same object, so this empties the offer the adapter
                // shows; populateRandomCard then refills it, and the notify call redraws every
                // row.
                list.clear();
                heroCardList.clear();
                populateRandomCard(dungeon_saved_card);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongPress(int i) {
            }
        }));
        return layout;
    }

    private void populateRandomCard(String dungeon_saved_card) {
        // An empty string means no stored offer, so three cards are rolled and persisted;
        // otherwise the offer is rebuilt from the saved ids, which lets it survive leaving the
        // screen.
        if (dungeon_saved_card.equals("")) {
            for (int i = 0; i < 3; i++) {
                getRandomRarity();
            }
            list = heroCardList;
            saveMerchantCard(list);
        } else {
            String[] savedLawCards = dungeon_saved_card.split("\\|");
            for (int i = 0; i < savedLawCards.length; i++) {
                HeroCard card = globalCardList.get(Integer.parseInt(savedLawCards[i]));
                heroCardList.add(card);
            }
            list = heroCardList;
        }
    }

    /**
     * Writes each id followed by "|", e.g. offer ids 3, 8 and 12 become "3|8|12|", the same format
     * that populateRandomCard and the deck parsing read.
     */
    private void saveMerchantCard(List<HeroCard> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (HeroCard heroCard : list) {
            stringBuilder.append(heroCard.id);
            stringBuilder.append("|");
        }
        //Save card for your choice
        editor.putString("dungeon_saved_card", stringBuilder.toString());
        editor.commit();
    }

    /**
     * nextInt(99) yields 0 to 98: 0–64 picks common (65 of 99), 65–94 uncommon (30 of 99) and
     * 95–98 rare (4 of 99); the drawn card is appended to heroCardList.
     */
    public void getRandomRarity() {
        Random r = new Random();
        int result = r.nextInt(99);
        if (result >= 0 && result < 65) {
            getRandomCard(commonCards);
        }
        if (result >= 65 && result < 95) {
            getRandomCard(uncommonCards);
        }
        if (result >= 95) {
            getRandomCard(rareCards);
        }
    }

    /**
     * The parameter shadows the field of the same name, so draws come from the rarity pool passed
     * in.
     */
    public void getRandomCard(ArrayList<HeroCard> globalCardList) {
        // With no deck yet this is [""]; checkEqualQuest skips empty entries.
        String[] savedCard = dungeon_deck.split("\\|");

        Random r2 = new Random();
        int result = r2.nextInt(globalCardList.size());
        boolean isEqual = checkEqualQuest(globalCardList.get(result), savedCard);
        // Redraws until the card is not already in this offer, passes the "*" check, has a rarity
        // other than 0, 97, 98 or 99, and has a level no higher than global_level; if the pool
        // holds no such card, the loop does not end.
        while (heroCardList.contains(globalCardList.get(result)) || !isEqual || globalCardList.get(result).rarity.equals("0")
                || globalCardList.get(result).rarity.equals("97") || globalCardList.get(result).rarity.equals("98")
                || globalCardList.get(result).rarity.equals("99")
                || Integer.parseInt(globalCardList.get(result).level) > global_level) {
            result = r2.nextInt(globalCardList.size());
            isEqual = checkEqualQuest(globalCardList.get(result), savedCard);
        }
        heroCardList.add(globalCardList.get(result));
    }

    // A card whose name contains "*" may only be drawn once per deck
    public boolean checkEqualQuest(HeroCard card, String[] savedCard) {
        // Uses the field globalCardList to turn deck ids into cards; a deck card blocks the
        // candidate when its name contains the candidate's full name, e.g. a candidate named "X*"
        // is refused once any deck card's name contains "X*".
        for (int i = 0; i < savedCard.length; i++) {
            if (card.name.contains("*") && !savedCard[i].isEmpty()) {
                if (globalCardList.get(Integer.valueOf(savedCard[i])).name.contains(card.name))
                    return false;
            }
        }
        return true;
    }

}
