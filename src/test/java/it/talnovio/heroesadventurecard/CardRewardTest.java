/*
 * Robolectric tests for the card reward screen that follows a won fight. Each test seeds the
 * shared "save_adventure" preferences through wonFight. It then opens CardPagerActivity, drives
 * its pager pages and dialogs, and checks what the screen wrote back plus the next activity
 * started. The offer is read from the pipe-separated "player_saved_reward_card" key, so a test
 * knows which card id a pick must add. Because the activity reads the same preferences file, every
 * seed must be committed before open is called.
 */
package it.talnovio.heroesadventurecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.talnovio.heroesadventurecard.Activities.CardPagerActivity;
import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Adapters.CardAdapter;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Fragments.CardChooseFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The card reward after a victory: CardPagerActivity as GameActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class CardRewardTest {
    private SharedPreferences prefs;
    private CardPagerActivity screen;

    @Before
    public void setUp() {
        Host.start();
        // This is the file the screens read and write, so values committed here are what the
        // activity sees when it is built.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
    }

    /**
     * Clears the save first so keys from an earlier run in this file don't leak in. It then writes
     * a warrior run with deck "0|1|2|3|4|", 20 of 50 life, 1 gem, floor as given and saved room 1.
     * The caller may add keys and must call commit.
     */
    private SharedPreferences.Editor wonFight(String floor) {
        return prefs.edit().clear()
                .putString("player_class", "warrior").putString("player_deck", "0|1|2|3|4|")
                .putString("player_skill", "0|").putString("player_world", "forest").putString("player_floor", floor)
                .putInt("player_life", 20).putInt("player_maxlife", 50).putInt("player_gem", 1)
                .putInt("global_level", 2).putInt("player_saved_room", 1);
    }

    private void open() {
        // setup takes the activity through to resumed; idling the main looper then runs what it
        // posted during start-up.
        screen = Robolectric.buildActivity(CardPagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private ViewPager pager() {
        return screen.findViewById(R.id.viewPager);
    }

    /** The page at a position, as the pager shows it. */
    private View page(int position) {
        // The false argument avoids the scroll animation; the idle lets the adapter build the page
        // before getCardViewAt is asked for it.
        pager().setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return ((CardAdapter) pager().getAdapter()).getCardViewAt(position);
    }

    private String title(int position) {
        return ((TextView) page(position).findViewById(R.id.title)).getText().toString();
    }

    private List<String> offered() {
        // A missing or empty value splits into one empty string, so offered().size() is 1, not 0,
        // when no offer is saved.
        return Arrays.asList(prefs.getString("player_saved_reward_card", "").split("\\|"));
    }

    @Test
    public void pickingACardAddsItAndMovesToTheNextFloorOnTheMap() {
        wonFight("3").commit();
        open();
        // Three offered cards plus the skip page make four pages, and opening the screen moves
        // player_saved_room from the seeded 1 to 4.
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals(3, offered().size());
        assertEquals(4, prefs.getInt("player_saved_room", 0));
        assertEquals(screen.getString(R.string.text_skip_card), title(3));
        // The id is read before the tap, so the test checks the card that sits on page 1 itself.
        String card = offered().get(1);

        page(1).findViewById(R.id.button).performClick();

        // Deck strings end each id with a pipe, so picking card "7" turns "0|1|2|3|4|" into
        // "0|1|2|3|4|7|", and the floor goes from 3 to 4.
        assertEquals("0|1|2|3|4|" + card + "|", prefs.getString("player_deck", ""));
        assertEquals("4", prefs.getString("player_floor", ""));
        assertEquals(1, prefs.getInt("player_saved_room", 0));
        // The default "x" tells a cleared offer, stored as an empty string, apart from a missing
        // key.
        assertEquals("", prefs.getString("player_saved_reward_card", "x"));
        assertEquals(BuchheimWalkerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippingGivesAGem() {
        wonFight("3").commit();
        open();
        // Page 3 is the skip page, after the three cards at positions 0 to 2.
        page(3).findViewById(R.id.button).performClick();
        // The gem count goes from the seeded 1 to 2, the lifetime total records 1, and the deck is
        // left unchanged.
        assertEquals(2, prefs.getInt("player_gem", 0));
        assertEquals(1, prefs.getInt("totalGemsEarned", 0));
        assertEquals("0|1|2|3|4|", prefs.getString("player_deck", ""));
        assertEquals("4", prefs.getString("player_floor", ""));
    }

    @Test
    public void theBossFloorLeadsToTheNextWorldAndHeals() {
        // Floor 10 with a saved world map: after a pick the test expects a new world, floor 1,
        // life restored to the maximum of 50, node 100 and the map cleared.
        wonFight("10").putString("saved_world_map", "5|6|").commit();
        open();
        page(0).findViewById(R.id.button).performClick();
        // The next world is drawn from these four, so the test accepts any of them.
        assertTrue(Arrays.asList("desert", "water", "mountainpass", "void1").contains(prefs.getString("player_world", "")));
        assertEquals("1", prefs.getString("player_floor", ""));
        assertEquals(50, prefs.getInt("player_life", 0));
        assertEquals(100, prefs.getInt("player_node", 0));
        assertEquals("", prefs.getString("saved_world_map", "x"));
    }

    @Test
    public void aFinishedMatchGoesBackToTheMenu() {
        // With match_finished set, the screen closes itself and opens MainActivity instead of
        // offering cards.
        wonFight("3").putBoolean("match_finished", true).commit();
        open();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A Torch adds a fourth card before the skip page, also when the saved offer is restored. */
    @Test
    public void aTorchOffersAFourthCardAlsoAfterARestore() {
        // The Torch is found by name so the test does not depend on its id; torch stays null if no
        // skill has that name.
        List<Skill> skills = ((MyApplication) RuntimeEnvironment.getApplication()).getHeroSkillList();
        String torch = null;
        for (Skill s : skills)
            if (s.name.equals("Torch"))
                torch = s.id;
        wonFight("3").putString("player_skill", "0|" + torch + "|").commit();
        open();
        // Four cards plus skip make five pages.
        assertEquals(5, pager().getAdapter().getCount());
        List<String> first = offered();
        assertEquals(4, first.size());

        // Reopening must restore the saved offer rather than draw a new one, and the fourth card
        // page must still come before the skip page.
        open();
        assertEquals(first, offered());
        assertNotEquals(screen.getString(R.string.text_skip_card), title(3));
        assertEquals(screen.getString(R.string.text_skip_card), title(4));
    }

    /** The reward screen's dialogs: pause, run info, the class skill's info, a card's info. */
    @Test
    public void theDialogsOpenAndClose() {
        wonFight("3").commit();
        open();
        screen.findViewById(R.id.btnPause).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        pause.findViewById(R.id.btnClose).performClick();
        assertTrue(!pause.isShowing());

        screen.findViewById(R.id.textViewDeck).performClick();
        Dialog run = ShadowDialog.getLatestDialog();
        assertTrue(run.isShowing());
        // Opening the class skill's info closes the run dialog, and a click on its layoutInfo
        // closes it in turn.
        run.findViewById(R.id.btnViewClass).performClick();
        Dialog skill = ShadowDialog.getLatestDialog();
        assertTrue(!run.isShowing() && skill.isShowing());
        skill.findViewById(R.id.layoutInfo).performClick();
        assertTrue(!skill.isShowing());

        // A card page's reward area opens that card's info dialog.
        page(0).findViewById(R.id.relative_reward).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        card.findViewById(R.id.layoutInfo).performClick();
        assertTrue(!card.isShowing());
    }

    /** A reward page handed a card service (bonus dragon1/2/3) applies it to the card picked from the deck. */
    private String service(String bonus, int item) {
        open();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A reward page built with the bonus key is added over the activity's content view, so its
        // button starts that service instead of adding a card.
        androidx.fragment.app.Fragment page = CardChooseFragment.getInstance(null, bonus, app.getHeroCardsList());
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Keeping the latest dialog lets the test tell whether the tap opened a new one; if it did
        // not, service returns null, as it does for a deck too small to choose from.
        Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog chooser = ShadowDialog.getLatestDialog();
        if (chooser == before)
            return null;
        RecyclerView deck = chooser.findViewById(R.id.recyclerviewremove);
        // Measuring and laying out the list by hand at 800 by 4000 pixels gives it view holders,
        // so findViewHolderForAdapterPosition(item) finds the row to tap.
        deck.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        deck.layout(0, 0, 800, 4000);
        // Choosing a deck card applies the service and opens the map.
        deck.findViewHolderForAdapterPosition(item).itemView.performClick();
        assertEquals(BuchheimWalkerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        return prefs.getString("player_deck", "");
    }

    @Test
    public void theCardServicesChangeTheDeck() {
        // With six cards, dragon1 opens no chooser and shows the no_cards toast; with seven it
        // removes the tapped card, so position 0 drops "0".
        wonFight("3").putString("player_deck", "0|1|2|3|4|5|").commit();
        assertEquals(null, service("dragon1", 0));
        assertEquals(screen.getString(R.string.no_cards), ShadowToast.getTextOfLatestToast());

        wonFight("3").putString("player_deck", "0|1|2|3|4|5|6|").commit();
        assertEquals("1|2|3|4|5|6|", service("dragon1", 0));

        wonFight("3").putString("player_deck", "0|1|2|3|4|5|6|").commit();
        // dragon3 copies the tapped card to the end: position 1 appends "1".
        assertEquals("0|1|2|3|4|5|6|1|", service("dragon3", 1));

        wonFight("3").putString("player_deck", "0|1|2|3|4|5|6|").commit();
        // dragon2 replaces the card at position 2 in place with a different id, keeping seven
        // cards and every other card where it was.
        List<String> transformed = Arrays.asList(service("dragon2", 2).split("\\|"));
        assertEquals(7, transformed.size());
        assertNotEquals("2", transformed.get(2));
        assertEquals(Arrays.asList("0", "1", "3", "4", "5", "6"),
                Arrays.asList(transformed.get(0), transformed.get(1), transformed.get(3), transformed.get(4), transformed.get(5), transformed.get(6)));
    }
}
