/*
 * Drives the tournament screens under Robolectric against a local GameServer whose base URL is
 * published through a system property, so the app's server calls reach it. Each test seeds the
 * server with setTournament and with scores sent over HTTP by submit, and seeds the shared
 * preferences file save_adventure. It then clicks through MainActivity, the tournament fragments,
 * the merchant or a fight, and checks views, preferences and the next started activity. The
 * choreographer is paused, so screens move on only when idle or Host.idleUntil runs the main
 * looper; clicks that post work are followed by one of them before asserting.
 */
package it.talnovio.heroesadventurecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gameserver.GameServer;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.LadderItem;
import it.talnovio.heroesadventurecard.Classes.LadderWeekItem;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.TournamentMode.TournamentChooseCardsFragment;
import it.talnovio.heroesadventurecard.TournamentMode.TournamentFragment;
import it.talnovio.heroesadventurecard.TournamentMode.TournamentMerchantActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** Tournament mode: version gate, info, ladder, hall of fame, the seeded draft, the merchant. */
@RunWith(RobolectricTestRunner.class)
public class TournamentModeTest {

    /**
     * One hour in milliseconds; it sets the tournament windows around the current time.
     */
    private static final long HOUR = 3600_000L;
    private GameServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws IOException {
        Host.start();
        // frames come as the clock moves, as on the phone (some screens animate without end)
        ShadowChoreographer.setPaused(true);
        // A fresh server for each test, stopped again in tearDown.
        server = new GameServer(237).start(0);
        // The app under test reads its server address from this property, so it must be set before
        // any screen is built.
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        // The same preferences file the app saves its run into, so tests can seed state before a
        // screen opens and read results after.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // Clears what an earlier test left, names the player Bob with id bob-id and marks the
        // tournament tutorial as seen so it does not cover the screen.
        prefs.edit().clear().putString("googlePlayUser", "Bob").putString("googlePlayId", "bob-id")
                .putBoolean("player_tutorial_tournament", true).commit();
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keep one test's server from being reached
        // by the next.
        server.stop();
        System.clearProperty(ServerConfig.PROPERTY);
    }

    /** An open tournament on the server: powers are skills 9 to 12, rules 2. */
    private void openTournament(int id) {
        // The window runs from an hour ago to an hour ahead, so the tournament is open for the
        // whole test.
        long now = System.currentTimeMillis();
        server.setTournament(id, 9, 10, 11, 12, 2, now - HOUR, now + HOUR);
    }

    /** Another player's app sends a score. */
    private String submit(int tournament, String user, int score) throws IOException {
        // The encoded name is used both as user and, with "-id" appended, as idg, matching the Bob
        // / bob-id pair set in setUp.
        String name = URLEncoder.encode(user, "UTF-8");
        URL url = new URL(server.baseUrl() + "/dungeon.php?fun=1&score=" + score + "&user=" + name
                + "&dungeon=" + tournament + "&idg=" + name + "-id&pass=x");
        // Reads the whole reply and closes the stream even if reading fails.
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** Runs what is due, then the next frame and what that posts. */
    private static void idle() {
        // Two passes: the first runs what is due and the next frame, the second runs what that
        // frame posted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static Fragment shown(MainActivity home) {
        // The fragment currently in the container, or null if none is attached.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The home menu as the app shows it. */
    private static MainActivity home() {
        // setup runs the activity through create, start and resume; idle then lets posted work and
        // the first frames run.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    /** The home menu's tournament entry. */
    private static MainActivity openTournamentScreen() {
        return openTournamentScreen(home());
    }

    private static MainActivity openTournamentScreen(MainActivity home) {
        // The click swaps fragments through posted work, so idle must run before the fragment
        // check.
        home.findViewById(R.id.btnTournament).performClick();
        idle();
        assertTrue(shown(home) instanceof TournamentFragment);
        return home;
    }

    private static boolean waitVisible(MainActivity home, int id) {
        // Checks for null each time because the view may not be in the layout yet while the screen
        // is still loading.
        return Host.idleUntil(() -> home.findViewById(id) != null && home.findViewById(id).getVisibility() == View.VISIBLE, 15000);
    }

    private static void errorLeadsHome(MainActivity home) {
        // The error dialog arrives after the failed server call, so the test waits up to 15000 for
        // it to be showing.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Only the connection error message counts; any other dialog fails here.
        assertEquals(home.getString(R.string.connection_error), shadowOf(error).getMessage().toString());
        // Confirming the error must replace the tournament fragment with the home one.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void anAppOlderThanTheServersVersionIsRefused() {
        openTournament(7);
        // With the server's version raised to 238, opening the tournament must end in the
        // connection error and a return home.
        server.setVersion(238);
        errorLeadsHome(openTournamentScreen());
    }

    @Test
    public void withNoServerTheConnectionErrorLeadsHome() {
        // With the server stopped, the same error path must be taken.
        server.stop();
        errorLeadsHome(openTournamentScreen());
    }

    @Test
    public void showsTheInfoLadderAndHallOfFameTheServerHolds() throws IOException {
        // Tournament 6 with Alice's 1200 is set first and then replaced by 7; the hall of fame
        // check below expects it as the one past week.
        openTournament(6);
        submit(6, "Alice", 1200);
        openTournament(7);
        MainActivity home = home();
        // the name the app goes by (a Play Games name replaces the stored one when the player is signed in)
        String me = prefs.getString("googlePlayUser", "");
        submit(7, me, 900);
        submit(7, "Carl", 400);
        openTournamentScreen(home);

        // enter becoming visible marks that the tournament info has loaded.
        assertTrue(waitVisible(home, R.id.enter));
        MyApplication app = (MyApplication) home.getApplication();
        // The first power title must be the name of skill 9, the first power set in
        // openTournament.
        assertEquals(app.getHeroSkillList().get(9).name, ((TextView) home.findViewById(R.id.power_1_title)).getText().toString());
        // Rules value 2 must show the tournament_rules_2 text.
        assertEquals(home.getString(R.string.tournament_rules_2), ((TextView) home.findViewById(R.id.dungeonRulesDesc)).getText().toString());
        // Loading the tournament also saves its id.
        assertEquals(7, prefs.getInt("tournament_id", 0));

        assertTrue(waitVisible(home, R.id.ladder_icon));
        // Bob's 900 beats Carl's 400, so his own row shows score 900 at position 1.
        assertEquals("900", ((TextView) home.findViewById(R.id.rank_me_score)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.rank_me_position)).getText().toString());
        home.findViewById(R.id.ladder_icon).performClick();
        ListView list = home.findViewById(R.id.listDungeonLadder);
        // Two entries, Bob and Carl; Alice's score belongs to tournament 6 and must not appear in
        // this ladder.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carl", ((LadderItem) list.getAdapter().getItem(1)).getUsername());

        home.findViewById(R.id.btnHallFame).performClick();
        // The hall of fame reuses the same list, so the wait is for its adapter to hold one
        // LadderWeekItem instead of ladder rows.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1
                && list.getAdapter().getItem(0) instanceof LadderWeekItem, 15000));
        LadderWeekItem week = (LadderWeekItem) list.getAdapter().getItem(0);
        assertEquals(6, week.getWeek());
        assertEquals("Alice", week.getPos1());
    }

    @Test
    public void whenTheCountdownEndsTheScreenLoadsTheServersNextTournament() {
        long now = System.currentTimeMillis();
        // This tournament ends 3000 ms after now, so the screen's countdown runs out soon.
        server.setTournament(7, 9, 10, 11, 12, 2, now - HOUR, now + 3000);
        MainActivity home = openTournamentScreen();
        assertTrue(waitVisible(home, R.id.enter));
        assertEquals(7, prefs.getInt("tournament_id", 0));

        // The next tournament is put on the server before the clock passes the end, so the screen
        // finds it when it reloads.
        openTournament(8);
        // Five seconds of clock carries the countdown past the 3000 ms end.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The reload is seen through the saved id changing from 7 to 8.
        assertTrue(Host.idleUntil(() -> prefs.getInt("tournament_id", 0) == 8, 15000));
        assertTrue(waitVisible(home, R.id.enter));
    }

    private static List<String> offer(MainActivity home) {
        // Lets the grid lay out and bind before its adapter is read.
        idle();
        GridView grid = home.findViewById(R.id.gridChooseCard);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((HeroCard) grid.getAdapter().getItem(i)).id);
        return ids;
    }

    @Test
    public void theDraftIsTheSameForTheSameTournamentAndStartsTheRun() {
        openTournament(7);
        MainActivity home = openTournamentScreen();
        assertTrue(waitVisible(home, R.id.enter));
        home.findViewById(R.id.enter).performClick();
        idle();
        assertTrue(shown(home) instanceof TournamentChooseCardsFragment);
        List<String> first = offer(home);
        // A draft offer holds six cards.
        assertEquals(6, first.size());

        // Back to the tournament; the drawn offer is forgotten, as on another phone.
        home.findViewById(R.id.btnBack).performClick();
        // Removing the saved offer makes the screen draw again, so an equal list below shows the
        // draw depends on the tournament, not on the saved copy.
        prefs.edit().remove("dungeon_saved_card").commit();
        assertTrue(waitVisible(home, R.id.enter));
        home.findViewById(R.id.enter).performClick();
        assertEquals(first, offer(home));

        // Nine picks, each taking the card in the grid's first cell, with idle before and after so
        // the grid is rebuilt between picks.
        for (int pick = 0; pick < 9; pick++) {
            idle();
            GridView grid = home.findViewById(R.id.gridChooseCard);
            grid.getChildAt(0).findViewById(R.id.btnEndlessCard).performClick();
            idle();
        }
        // The deck is saved as ids each followed by "|"; String.split drops the trailing empty
        // piece, so "a|b|...|i|" counts 9.
        assertEquals(9, prefs.getString("dungeon_deck", "").split("\\|").length);
        // no extra tenth card
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        idle();
        // Choosing bonus 1 must save tournament_starting_bonus as 1, and starting must set the
        // saved room to 1 and open the map activity.
        home.findViewById(R.id.btnBonus1).performClick();
        home.findViewById(R.id.button_start).performClick();
        assertEquals(1, prefs.getInt("dungeon_saved_room", 0));
        assertEquals(1, prefs.getInt("tournament_starting_bonus", 0));
        assertEquals(BuchheimWalkerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRaceIsNoLongerOfferedOnceItsThirdCardIsPicked() {
        openTournament(15);
        // a draft in progress: two dwarves picked, Dwarf Miner offered
        prefs.edit().putInt("tournament_id", 15).putInt("tournament_id_actual", 15).putString("tournament_extra", "null")
                .putString("dungeon_deck", "229|380|").putString("dungeon_saved_card", "229|").commit();
        MainActivity home = openTournamentScreen();
        assertTrue(waitVisible(home, R.id.enter));
        home.findViewById(R.id.enter).performClick();
        // The saved offer of a single card is shown as it was, not redrawn.
        assertEquals(List.of("229"), offer(home));

        ((GridView) home.findViewById(R.id.gridChooseCard)).getChildAt(0).findViewById(R.id.btnEndlessCard).performClick();
        List<String> next = offer(home);
        assertEquals(6, next.size());
        List<HeroCard> cards = ((MyApplication) home.getApplication()).getHeroCardsList();
        // Looks cards up by list index, so card ids must equal their positions in
        // getHeroCardsList; no card in the new offer may carry the [DWARF] tag.
        for (String id : next) assertTrue(id, !cards.get(Integer.parseInt(id)).name.contains("[DWARF]"));
    }

    @Test
    public void theTournamentMerchantSellsACard() {
        // A run with a nine-card deck, four skills, 500 coins on floor 3, enough for the card
        // bought below.
        prefs.edit().putString("dungeon_deck", "0|1|2|3|4|5|6|7|8|").putString("dungeon_skill", "9|10|11|12|")
                .putInt("dungeon_coin", 500).putBoolean("is_endless_mode", true).putString("dungeon_floor", "3").commit();
        TournamentMerchantActivity merchant = Robolectric.buildActivity(TournamentMerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TournamentMerchantActivity.class)).setup().get();
        idle();
        // The merchant saves its offer in dungeon_saved_reward_card; its first id is the card on
        // btnBuyCard1.
        String card = prefs.getString("dungeon_saved_reward_card", "").split("\\|")[0];
        // The price is read from the button text, so the coin check holds whatever price the
        // merchant drew.
        int price = Integer.parseInt(((Button) merchant.findViewById(R.id.btnBuyCard1)).getText().toString());

        merchant.findViewById(R.id.btnBuyCard1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle();
        // The bought card is appended with its own "|", and the buy flag marks slot 1 as sold.
        assertEquals("0|1|2|3|4|5|6|7|8|" + card + "|", prefs.getString("dungeon_deck", ""));
        assertEquals(500 - price, prefs.getInt("dungeon_coin", 0));
        assertTrue(prefs.getBoolean("dungeon_buy_card1", false));
    }

    /** Drops the hand card at the position on the view with the id, as the hand's drag does. */
    private static void drop(GameActivity fight, int position, int targetId) {
        // The hand position travels as the clip description's label, which the target reads to
        // know which card is dropped.
        ClipDescription description = new ClipDescription(String.valueOf(position), new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
        View target = fight.findViewById(targetId);
        // Sends started, drop and ended in the order a real drag delivers them to the target.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(description).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipDescription(description)
                .setClipData(new ClipData(description, new ClipData.Item("card"))).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setClipDescription(description).build());
    }

    @Test
    public void theFinalScoreIsSentAndThenShowsInTheLadder() throws IOException {
        openTournament(7);
        submit(7, "Carl", 400);
        // Bob's tournament run faces the final boss (enemy 0, floor 4 of the final world) with eight Strikes and mana to spare.
        prefs.edit().putInt("tournament_id", 7).putBoolean("is_endless_mode", true).putBoolean("dungeon_match_finished", false)
                .putString("dungeon_world", "tournamentfinal").putString("dungeon_floor", "4")
                .putString("dungeon_deck", "0|0|0|0|0|0|0|0|").putString("dungeon_skill", "")
                .putInt("dungeon_life", 100).putInt("dungeon_maxlife", 100).putInt("dungeon_mana", 9).putInt("dungeon_maxmana", 9)
                .putBoolean("player_tutorial_fight", true).commit();
        GameActivity fight = Robolectric.buildActivity(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("enemyType", 7).putExtra("enemy1", "0").putExtra("enemy2", "null").putExtra("enemy3", "null")).setup().get();
        idle();
        // Four plays of the card at hand position 0 onto rl1; each drop takes whatever card is in
        // position 0 at that moment.
        for (int i = 0; i < 4; i++) drop(fight, 0, R.id.rl1);
        // The value under tournament_bestPos is set once the run ends and the score is sent; the
        // test treats it as Bob's score.
        assertTrue(Host.idleUntil(() -> prefs.getInt("tournament_bestPos", 0) > 0, 20000));
        int score = prefs.getInt("tournament_bestPos", 0);

        MainActivity home = openTournamentScreen();
        assertTrue(waitVisible(home, R.id.ladder_icon));
        home.findViewById(R.id.ladder_icon).performClick();
        ListView list = home.findViewById(R.id.listDungeonLadder);
        // Bob's row is first only if his score beats Carl's 400, otherwise second.
        LadderItem bob = (LadderItem) list.getAdapter().getItem(score > 400 ? 0 : 1);
        assertEquals("Bob", bob.getUsername());
        assertEquals(String.valueOf(score), bob.getScore());
    }
}
