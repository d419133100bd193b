/*
 * Robolectric tests of the merchant room, each starting from the warrior run that Rooms.run writes
 * to the save (500 coins, 20 gems, 30 of 50 life, seven cards, skill 0, floor 3). A test opens the
 * room through Rooms.open with the evilMerchant extra, taps the buy button of a row in one of the
 * four tab lists, confirms with Rooms.ok where a dialog asks, then reads the save to check what
 * was paid and what was gained. The stock is random, so the tests learn what is offered and at
 * what price from the player_saved_reward_* lists the room keeps in the save.
 */
package it.talnovio.heroesadventurecard.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;

@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Rooms.run clears the save and drops the room left open by the previous test, so no
        // purchase carries over between tests.
        prefs = Rooms.run();
    }

    /**
     * Each call starts a new room and destroys the one opened before, so a second call acts like
     * re-entering the shop.
     */
    private MerchantActivity open(boolean evil) {
        return Rooms.open(MerchantActivity.class, new Intent().putExtra("evilMerchant", evil));
    }

    private static RecyclerView list(MerchantActivity merchant, int id) {
        return merchant.findViewById(id);
    }

    /** Taps the buy button of the first row of a tab's list. */
    private static void buyFirst(MerchantActivity merchant, int list, int row) {
        // The row must be laid out, because a position with no bound view holder gives null here.
        View item = list(merchant, list).findViewHolderForAdapterPosition(row).itemView;
        item.findViewById(R.id.button_buy).performClick();
    }

    /**
     * For example, "12|7|" gives "12"; an empty or missing key gives "".
     */
    private String first(String key) {
        return prefs.getString(key, "").split("\\|")[0];
    }

    @Test
    public void eachTabListsItsStockAndKeepsIt() {
        MerchantActivity merchant = open(false);
        assertEquals(11, list(merchant, R.id.recyclerviewCard).getAdapter().getItemCount());
        assertEquals(10, list(merchant, R.id.recyclerviewSkill).getAdapter().getItemCount());
        assertEquals(6, list(merchant, R.id.recyclerviewService).getAdapter().getItemCount());
        assertEquals(6, list(merchant, R.id.recyclerviewBlakmarket).getAdapter().getItemCount());
        // The saved card list holds one id per offered card, so its length matches the eleven rows
        // of the card tab.
        String cards = prefs.getString("player_saved_reward_card", "");
        assertEquals(11, cards.split("\\|").length);
        // Reopening must reuse the saved stock rather than draw a new one.
        open(false);
        assertEquals(cards, prefs.getString("player_saved_reward_card", ""));
    }

    @Test
    public void theBlackMarketRerollsTheCardTab() {
        MerchantActivity merchant = open(false);
        String cards = prefs.getString("player_saved_reward_card", "");
        buyFirst(merchant, R.id.recyclerviewBlakmarket, 1); // refresh_card, 1 gem
        // Runs what the purchase left queued on the main looper before the card list is read.
        ShadowLooper.idleMainLooper();
        // That is the 20 gems of the run minus the 1-gem refresh.
        assertEquals(19, prefs.getInt("player_gem", 0));
        assertNotEquals(cards, prefs.getString("player_saved_reward_card", ""));
        String shown = ((TextView) list(merchant, R.id.recyclerviewCard).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvCodeName)).getText().toString();
        // The new first id in the saved list must be the card the list now shows first.
        assertEquals(((MyApplication) RuntimeEnvironment.getApplication()).getHeroCardsList()
                .get(Integer.parseInt(first("player_saved_reward_card"))).name, shown);
    }

    @Test
    public void buyingACardSkillOrServicePaysAndApplies() {
        MerchantActivity merchant = open(false);
        String card = first("player_saved_reward_card");
        int price = Integer.parseInt(first("player_saved_reward_card_price"));
        buyFirst(merchant, R.id.recyclerviewCard, 0);
        Rooms.ok();
        // For example, a price of 80 leaves 420 of the 500 coins, and the card id is appended
        // after the seven starting cards.
        assertEquals(500 - price, prefs.getInt("player_coin", 0));
        assertEquals("0|1|2|3|4|5|6|" + card + "|", prefs.getString("player_deck", ""));

        String skill = first("player_saved_reward_skill");
        // Skill costs are stored as strings in the app's skill list, so the cost is parsed before
        // it is compared with the gems left.
        int cost = Integer.parseInt(((MyApplication) RuntimeEnvironment.getApplication())
                .getHeroSkillList().get(Integer.parseInt(skill)).cost);
        buyFirst(merchant, R.id.recyclerviewSkill, 0);
        Rooms.ok();
        assertEquals(20 - cost, prefs.getInt("player_gem", 0));
        assertTrue(prefs.getString("player_skill", "").endsWith("|" + skill + "|"));

        // the random skill may change life or coins, so the heal starts from what it left
        int life = prefs.getInt("player_life", 0), max = prefs.getInt("player_maxlife", 0);
        int coins = prefs.getInt("player_coin", 0);
        buyFirst(merchant, R.id.recyclerviewService, 1); // heal: +30 % of max life for 50 coins
        // With 30 of 50 life this is min(50, 30 + 15) = 45; the integer division and the cap at
        // max life follow the game's heal.
        assertEquals(Math.min(max, life + max * 30 / 100), prefs.getInt("player_life", 0));
        assertEquals(coins - 50, prefs.getInt("player_coin", 0));
    }

    @Test
    public void theEvilMerchantTakesLifeAndOffersNoHealing() {
        MerchantActivity merchant = open(true);
        // Two fewer services than the six the normal merchant lists.
        assertEquals(4, list(merchant, R.id.recyclerviewService).getAdapter().getItemCount());
        int price = Integer.parseInt(first("player_saved_reward_card_price"));
        buyFirst(merchant, R.id.recyclerviewCard, 0);
        Rooms.ok();
        // The evil merchant takes a tenth of the coin price in life, rounded down: a price of 95
        // costs 9 life, leaving 21.
        assertEquals(30 - price / 10, prefs.getInt("player_life", 0));
        assertEquals(500, prefs.getInt("player_coin", 0));
        // Buying from the evil merchant leaves this room number in the save.
        assertEquals(31, prefs.getInt("player_saved_room", 0));
    }

    @Test
    public void aPurchaseThePlayerCannotPayIsRefused() {
        // Ten coins and no gems are too little for the first card and the first skill.
        prefs.edit().putInt("player_coin", 10).putInt("player_gem", 0).commit();
        MerchantActivity merchant = open(false);
        buyFirst(merchant, R.id.recyclerviewCard, 0);
        assertEquals(merchant.getString(R.string.text_no_money), ShadowToast.getTextOfLatestToast());
        buyFirst(merchant, R.id.recyclerviewSkill, 0);
        assertEquals(merchant.getString(R.string.text_no_gems), ShadowToast.getTextOfLatestToast());
        // A refused purchase changes neither coins, deck nor skills.
        assertEquals(10, prefs.getInt("player_coin", 0));
        assertEquals("0|1|2|3|4|5|6|", prefs.getString("player_deck", ""));
        assertEquals("0|", prefs.getString("player_skill", ""));
    }

    @Test
    public void theGiftPaysOnceThroughTheRewardedAd() {
        MerchantActivity merchant = open(false);
        Rooms.adsReady(merchant);
        Rooms.tap(merchant, R.id.textGift);
        Rooms.ok();
        // The flag is set once the reward is paid, after the ad flow has run on the looper.
        assertTrue(Host.idleUntil(() -> prefs.getBoolean("player_saved_reward_coin", false), 10000));
        int coins = prefs.getInt("player_coin", 0);
        // The gift adds between 55 and 95 coins to the 500.
        assertTrue(coins >= 555 && coins <= 595);

        Rooms.tap(merchant, R.id.textGift);
        assertEquals(merchant.getString(R.string.text_gift_open), ShadowToast.getTextOfLatestToast());
        // The saved flag keeps the gift taken even in a freshly opened room.
        Rooms.tap(open(false), R.id.textGift);
        assertEquals(coins, prefs.getInt("player_coin", 0));
    }

    @Test
    public void leavingGoesBackToTheMapOnTheNextFloor() {
        MerchantActivity merchant = open(false);
        assertNotEquals("", prefs.getString("player_saved_reward_card", ""));
        // The exit asks for confirmation, which Rooms.ok gives.
        Rooms.tap(merchant, R.id.textExit);
        Rooms.ok();
        assertEquals(BuchheimWalkerActivity.class.getName(), Rooms.next(merchant));
        // Leaving climbs from floor 3 to 4 and empties the saved stock, so the next merchant draws
        // a new one.
        assertEquals("4", prefs.getString("player_floor", ""));
        assertEquals("", prefs.getString("player_saved_reward_card", ""));
        assertEquals(1, prefs.getInt("player_saved_room", 0));
    }
}
