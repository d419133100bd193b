/*
 * Robolectric tests for dungeon mode and the void reward screen. Each test starts from a warrior
 * run in world void1 with 500 coins, 30 of 50 life and an eight-card deck. The dungeon test starts
 * a local GameServer and points the app at it through the ServerConfig system property. It goes
 * from the home menu through a cancelled sign-in to guest play, into the card choice where taps
 * build dungeon_deck, and back home; the finally block stops the server and clears the property.
 * The void tests open VoidRewardActivity with an enemy_type extra and check the deck, skills, life
 * and coins written after a pick or purchase.
 */
package it.talnovio.heroesadventurecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import gameserver.GameServer;

import it.talnovio.heroesadventurecard.Activities.GameActivityTest;
import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.DungeonMode.ChooseCardsFragment;
import it.talnovio.heroesadventurecard.DungeonMode.DungeonFragment;
import it.talnovio.heroesadventurecard.DungeonMode.LorenzoFragment;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.VoidMode.VoidRewardActivity;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** Dungeon mode (sign-in or guest, server status, card choice) and the void reward screen. */
@RunWith(RobolectricTestRunner.class)
public class DungeonAndVoidTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.start();
        // frames come as the clock moves, as on the phone (some screens animate without end)
        ShadowChoreographer.setPaused(true);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        prefs.edit().clear().putString("player_class", "warrior").putString("player_deck", "0|1|2|3|4|5|6|7|")
                .putString("player_skill", "0|").putInt("player_coin", 500).putInt("player_life", 30)
                .putInt("player_maxlife", 50).putString("player_floor", "3").putString("player_world", "void1")
                .putInt("global_level", 1).commit();
    }

    /** Runs what is due, then the next frame and what that posts. */
    private static void idle() {
        // Each call moves the paused clock on by 100 ms; the second call runs the tasks that the
        // frame from the first one posted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static Fragment shown(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Once the offer has slid in, taps the first card at its centre (checked to lie whole on screen) and returns its id. */
    private String tapFirstCard(MainActivity home, RecyclerView cards) {
        // Idling first lets the offer finish sliding in, so the child's position on screen is
        // final before its centre is taken.
        idle();
        View card = cards.getChildAt(0);
        float[] at = GameActivityTest.centre(card);
        // The child's adapter position indexes the saved pipe-separated offer, and the id is read
        // before the tap replaces that offer.
        String picked = prefs.getString("dungeon_saved_card", "").split("\\|")[cards.getChildAdapterPosition(card)];
        long down = SystemClock.uptimeMillis();
        // A real down and up pair is sent through the activity rather than performClick, so the
        // card's touch handling runs; up comes 50 ms after down.
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle();
        return picked;
    }

    @Test
    public void dungeonScreenReadsGuestAndStatusThenLeadsToTheCardChoiceWhereATapPicksACardAndBackHome() throws IOException {
        GameServer server = new GameServer(237).start(0);
        // The property is set before the activity is built, so the app's server requests go to
        // this local server.
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        try {
            long now = System.currentTimeMillis();
            // The tournament window runs from one hour before now to one hour after, so it is in
            // progress during the test.
            server.setTournament(7, 9, 10, 11, 12, 2, now - 3600_000L, now + 3600_000L);
            // the player allowed notifications earlier
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            home.findViewById(R.id.btnDungeon).performClick();
            idle();
            assertTrue(shown(home) instanceof LorenzoFragment);

            // The Google sign-in screen is asked for; the player backs out of it and plays as a guest.
            assertTrue(Host.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 10000));
            ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
            // A cancelled result with no data stands for the player backing out, after which the
            // app continues as a guest.
            shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
            // This log line shows that the dungeon info came back from the server with status
            // LIVE.
            assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("Dungeon_Login").stream()
                    .anyMatch(l -> l.msg.equals("GetDungeonInfosTask dungeon LIVE")), 15000));
            assertEquals("#Guest1", prefs.getString("dungeonUser", ""));

            home.findViewById(R.id.enter).performClick();
            idle();
            assertTrue(shown(home) instanceof ChooseCardsFragment);
            RecyclerView cards = home.findViewById(R.id.recyclerviewDungeonCard);
            assertEquals(3, cards.getAdapter().getItemCount());

            // A tap on a card (finger down, then up) picks it: the deck gains it and a new offer of three is drawn.
            String first = tapFirstCard(home, cards);
            // The picked id is the first entry of dungeon_deck, and the counter shows 1 of 12.
            assertEquals(first + "|", prefs.getString("dungeon_deck", ""));
            assertEquals("1/12", ((TextView) home.findViewById(R.id.textViewDungeonCard)).getText().toString());
            // A new offer of three cards is saved after the pick.
            assertEquals(3, prefs.getString("dungeon_saved_card", "").split("\\|").length);
            assertEquals(3, cards.getAdapter().getItemCount());
            String second = tapFirstCard(home, cards);
            assertEquals(first + "|" + second + "|", prefs.getString("dungeon_deck", ""));
            assertEquals("2/12", ((TextView) home.findViewById(R.id.textViewDungeonCard)).getText().toString());

            // Back goes from the card choice to the dungeon screen, and a second back goes to
            // home.
            home.findViewById(R.id.btnBack).performClick();
            idle();
            assertTrue(shown(home) instanceof DungeonFragment);
            home.findViewById(R.id.btnBack).performClick();
            idle();
            assertTrue(shown(home) instanceof HomeFragment);
        } finally {
            server.stop();
            System.clearProperty(ServerConfig.PROPERTY);
        }
    }

    private static VoidRewardActivity voidReward(int type) {
        // In these tests, enemy_type 5 gives card pairs, 6 gives skill pairs and 32 gives the
        // merchant.
        VoidRewardActivity screen = Robolectric.buildActivity(VoidRewardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoidRewardActivity.class).putExtra("enemy_type", type))
                .setup().get();
        idle();
        return screen;
    }

    private static void take(GridView grid, int viewId) {
        idle();
        // The grid has children only after layout, which the idle before the click provides.
        grid.getChildAt(0).findViewById(viewId).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void voidRewardGivesTheChosenCardPairThenOpensTheMap() {
        VoidRewardActivity screen = voidReward(5);
        GridView grid = screen.findViewById(R.id.gridVoidCard);
        assertEquals(3, grid.getAdapter().getCount());
        Set<String> offered = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Each grid item is a list of two cards.
            for (HeroCard card : (List<HeroCard>) grid.getAdapter().getItem(i)) offered.add(card.id);
        }
        // Six distinct ids across three pairs means that no card is offered twice.
        assertEquals(6, offered.size());
        List<HeroCard> pair = (List<HeroCard>) grid.getAdapter().getItem(0);

        take(grid, R.id.btnTakeCard);
        // Both cards of the first pair are appended in order, the floor goes from 3 to 4, and the
        // map opens.
        assertEquals("0|1|2|3|4|5|6|7|" + pair.get(0).id + "|" + pair.get(1).id + "|", prefs.getString("player_deck", ""));
        assertEquals("4", prefs.getString("player_floor", ""));
        assertEquals(BuchheimWalkerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void voidRewardGivesSkillPairsAndSellsServices() {
        // the void merchant: heal half of the max life for 100 coins
        VoidRewardActivity shop = voidReward(32);
        GridView services = shop.findViewById(R.id.gridVoidReward);
        int heal = -1;
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            // The heal is found by its type rather than a fixed position; the test expects exactly
            // one such offer.
            if ("heal".equals(((Service) services.getAdapter().getItem(i)).type)) heal = i;
        }
        idle();
        services.getChildAt(heal).findViewById(R.id.btnBuy).performClick();
        // 30 life plus half of 50 would make 55, but it ends at the maximum of 50, and the
        // 100-coin price takes 500 down to 400.
        assertEquals(50, prefs.getInt("player_life", 0));
        assertEquals(400, prefs.getInt("player_coin", 0));

        VoidRewardActivity skills = voidReward(6);
        GridView grid = skills.findViewById(R.id.gridVoidSkill);
        List<Skill> pair = (List<Skill>) grid.getAdapter().getItem(0);
        take(grid, R.id.btnTakeSkill);
        // Starting from "0|", the skills gain both skills of the first pair in order.
        assertEquals("0|" + pair.get(0).id + "|" + pair.get(1).id + "|", prefs.getString("player_skill", ""));
        assertEquals(BuchheimWalkerActivity.class.getName(),
                shadowOf(skills).getNextStartedActivity().getComponent().getClassName());
    }
}
