/*
 * Builds the pages of a card reward chooser and keeps the offered cards across restarts. The
 * constructor reads the saved adventure from SharedPreferences and takes card and skill lists from
 * the application object. It then either rolls new cards by floor and rarity and saves their ids,
 * or rebuilds the same cards from ids saved earlier. Each offered card gets one page, followed by
 * one page with no card. getItem maps positions to cards, and instantiateItem swaps the
 * placeholder entries for the live fragments that getCardViewAt reads.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Fragments.CardChooseFragment;
import it.talnovio.heroesadventurecard.Helper.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    /**
     * One entry per page; it starts as placeholder fragments and instantiateItem fills it with the
     * pager's real fragments.
     */
    private List<CardChooseFragment> fragments;
    private float baseElevation;

    String player_saved_reward_card;
    String player_deck;
    String player_skill;
    String player_floor;
    SharedPreferences.Editor editor;

    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    /**
     * Offered cards in page order; populateRewardCard and getRandomRarity append to it, and
     * getItem reads it by position.
     */
    private ArrayList<HeroCard> randomPrizeCards = new ArrayList<>();
    SharedPreferences sharedpreferences;
    public static final String mypreference = "save_adventure";

    int global_level;
    private ArrayList<Skill> globalSkillList;

    private int player_secret_nest_active = 0;


    /**
     * True when a fourth card is offered, which moves the empty page from position 3 to position
     * 4.
     */
    private boolean skill_torch = false;


    /**
     * ctx must be the MyApplication object itself, because it is cast to that type below.
     */
    public CardFragmentPagerAdapter(FragmentManager fm, float baseElevation, Context ctx) {
        super(fm);
        fragments = new ArrayList<>();
        this.baseElevation = baseElevation;

        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        player_saved_reward_card = sharedpreferences.getString("player_saved_reward_card", "");
        player_deck = sharedpreferences.getString("player_deck", "");
        player_skill = sharedpreferences.getString("player_skill", "");

        player_floor = sharedpreferences.getString("player_floor", "1");
        global_level = sharedpreferences.getInt("global_level", 1);
        player_secret_nest_active = sharedpreferences.getInt("player_secret_nest_active", 0);

        // Stores 4 as the saved room and commits it synchronously, before any reward card is
        // built.
        editor = sharedpreferences.edit();
        editor.putInt("player_saved_room",4);
        editor.commit();


        MyApplication application = (MyApplication) ctx;

        globalSkillList = application.getHeroSkillList();
        globalCardList = application.getHeroCardsList();

        commonCards = application.getCommonCards();
        uncommonCards = application.getUncommonCards();
        rareCards = application.getRareCards();

        populateRewardCard(player_saved_reward_card);
    }

    /**
     * An empty saved string means no offer exists yet, so cards are rolled and stored. Otherwise
     * the stored ids are replayed, so reopening the screen shows the same offer.
     */
    private void populateRewardCard(String savedRewardCard) {

        if(savedRewardCard.equals("")) {

            String[] skillIds = player_skill.split("\\|");

            // Three cards by default, plus one for each owned skill named Torch; with one Torch,
            // how_many becomes 4.
            int how_many = 3;

            // Splitting an empty string gives one empty piece that parseInt would reject, so the
            // loop runs only when skills exist. Each id is an index into globalSkillList.
            if(!"".equals(player_skill)) {
                for (int i = 0; i < skillIds.length; i++) {
                    if (globalSkillList.get(Integer.parseInt(skillIds[i])).name.equals("Torch")) {
                        skill_torch = true;
                        how_many = how_many + 1;
                    }
                }
            }

            // Each pass appends one card to randomPrizeCards and one placeholder page, so card
            // index and page index stay aligned.
            for(int i = 0; i < how_many; i++) {
                getRandomRarity();
                addCardFragment(new CardChooseFragment());
            }

            // The extra page after the cards, which getItem fills with no card.
            addCardFragment(new CardChooseFragment());

            saveRewardCard(randomPrizeCards);


        } else {

            // Ids were written as "id|id|id|". split drops the trailing empty piece, so three
            // saved cards give a length of 3. Each id indexes globalCardList.
            String[] savedCardIds = savedRewardCard.split("\\|");
            // A fourth saved card came from a Torch, so it shows before the page with no card.
            skill_torch = savedCardIds.length > 3;
            for(int i = 0; i < savedCardIds.length; i++) {
                randomPrizeCards.add(globalCardList.get(Integer.parseInt(savedCardIds[i])));
                addCardFragment(new CardChooseFragment());
            }
            addCardFragment(new CardChooseFragment());
        }
    }

    /**
     * Joins the ids with "|" and keeps a trailing "|". For example, cards 5, 12 and 7 give
     * "5|12|7|". The value is committed synchronously.
     */
    private void saveRewardCard(List<HeroCard> cards) {
        StringBuilder sb = new StringBuilder();

        for (HeroCard card : cards) {
            sb.append(card.id).append("|");
        }

        editor.putString("player_saved_reward_card", sb.toString());
        editor.commit();
    }

    public void addCardFragment(CardChooseFragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return fragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Pages 0 to 2 show cards 0 to 2. With a Torch card, page 3 shows card 3 and page 4 is empty;
     * without one, page 3 is the empty page. Positions past 4 get no card.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return CardChooseFragment.getInstance(randomPrizeCards.get(0), "", globalCardList);
            case 1:
                return CardChooseFragment.getInstance(randomPrizeCards.get(1), "", globalCardList);
            case 2:
                return CardChooseFragment.getInstance(randomPrizeCards.get(2), "", globalCardList);
            case 3:
                if (skill_torch) {
                    return CardChooseFragment.getInstance(randomPrizeCards.get(3), "", globalCardList);
                } else {
                    return CardChooseFragment.getInstance(null, "", globalCardList);
                }
            case 4:
                if (skill_torch) {
                    return CardChooseFragment.getInstance(null, "", globalCardList);
                } else {

                    return CardChooseFragment.getInstance(randomPrizeCards.get(3), "", globalCardList);
                }
        }

        return CardChooseFragment.getInstance(null, "", globalCardList);

    }

    /**
     * super.instantiateItem returns the fragment the pager actually attaches, which can differ
     * from the placeholder. Storing it in the list keeps getCardViewAt pointing at the fragment on
     * screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.set(position, (CardChooseFragment) fragment);
        return fragment;
    }


    /**
     * Adds one card to randomPrizeCards. Floor "10" draws only rare cards and floor "1" only
     * common ones. Other floors roll nextInt(99), which gives 0 to 98: 0 to 64 is common, 65 to 94
     * uncommon and 95 to 98 rare. A roll of 70, for example, gives an uncommon card.
     */
    public void getRandomRarity() {

        if("10".equals(player_floor)) {
            Utils.getRandomCard(globalCardList, rareCards, randomPrizeCards, 1, sharedpreferences);
        }else if("1".equals(player_floor)) {
            Utils.getRandomCard(globalCardList, commonCards, randomPrizeCards, 1, sharedpreferences);
        } else {
            int tempRandom = new Random().nextInt(99);

            if (tempRandom < 65) {
                //common
                Utils.getRandomCard(globalCardList, commonCards, randomPrizeCards, 1, sharedpreferences);
            }
            if (tempRandom >= 65 && tempRandom < 95) {
                //uncommon
                Utils.getRandomCard(globalCardList, uncommonCards, randomPrizeCards, 1, sharedpreferences);
            }
            if (tempRandom >= 95) {
                //rare
                Utils.getRandomCard(globalCardList, rareCards, randomPrizeCards, 1, sharedpreferences);
            }
        }


    }

}
