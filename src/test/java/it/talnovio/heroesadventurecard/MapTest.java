/*
 * Drives the adventure map screen and its viewer under Robolectric. Each test first resets the
 * host through Host.start, then writes a run state through newRun, which clears the preferences
 * and stores the FOREST map, and opens the screen. Nodes are clicked by adapter position, and the
 * outcome is read back from the preferences and from the next intent the screen started. The nodes
 * helper renders the adapter as "type@floor" strings, so two screens can be compared as showing
 * the same map.
 */
package it.talnovio.heroesadventurecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.blox.graphview.GraphAdapter;
import de.blox.graphview.GraphView;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureSecretDefaultActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Algorithms.ShowMapActivity;
import it.talnovio.heroesadventurecard.Classes.Level;
import it.talnovio.heroesadventurecard.TowerMode.TowerEntranceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The adventure map: BuchheimWalkerActivity as a run opens it, and the map viewer. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * A rolled forest map (20 types for floors 9..2). Node order: 0 boss (floor 10), 1 floor 9, 2-4 floor 8
     * (n4, n3, n2), 5-7 floor 7 (n5, n6, n7; n7 hangs only under index 2), ..., 19-20 floor 2, 21 floor 1.
     * n1 and n2 are both merchants (3), a clash the duplicate check breaks up.
     */
    static final String FOREST = "3|3|6|6|6|6|6|6|2|2|2|2|5|5|5|5|5|5|3|3|";

    /**
     * The same "save_adventure" file the screens read and write, so the test sees every change a
     * click makes.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This must run before any activity is built, since it drops the singletons and windows an
        // earlier test left behind and starts the content providers.
        Host.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
    }

    /** The prefs a new classic run leaves for the map (ClassFragment's start button). */
    private SharedPreferences.Editor newRun() {
        // clear() first, so a test that calls this several times starts each scenario from this
        // state alone. player_node 100 is what the tests expect while no node is chosen yet.
        // starting_bonus_status 2 is the value the bonus dialog leaves after a choice.
        return prefs.edit().clear()
                .putString("player_class", "warrior").putString("player_deck", "0|1|2|3|4|")
                .putString("player_skill", "0|").putString("player_world", "forest")
                .putString("player_floor", "1").putInt("player_node", 100).putString("player_route", "")
                .putInt("player_life", 50).putInt("player_maxlife", 50).putInt("player_coin", 50)
                .putInt("global_level", 2).putInt("starting_bonus_status", 2)
                .putString("saved_world_map", FOREST);
    }

    /** Created and resumed; not drawn, since the reachable nodes blink for ever and the paused clock never moves. */
    private static <T extends AppCompatActivity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).create().start().resume().get();
        // Runs the work the screen posted while starting, so the adapter and node views exist
        // before the test reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static GraphView graph(AppCompatActivity a) {
        return a.findViewById(R.id.graph);
    }

    private static View node(AppCompatActivity a, int position) {
        // Node views are the children of the graph's first child; the tests rely on their order
        // matching the adapter's positions.
        return ((ViewGroup) graph(a).getChildAt(0)).getChildAt(position);
    }

    private static List<String> nodes(AppCompatActivity a) {
        GraphAdapter adapter = graph(a).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are Level objects; the boss, for example, shows as "7@10".
            Level l = (Level) adapter.getItem(i);
            out.add(l.getType() + "@" + l.getFloor());
        }
        return out;
    }

    @Test
    public void newRunReachesOnlyTheFloorOneNodes() {
        newRun().commit();
        BuchheimWalkerActivity map = open(BuchheimWalkerActivity.class);
        List<String> nodes = nodes(map);
        // Twenty-two nodes: the boss, the 20 rolled types, and the floor-1 node.
        assertEquals(22, nodes.size());
        assertEquals("7@10", nodes.get(0));
        assertEquals("5@1", nodes.get(21));

        // Position 21 is the floor-1 node, the only floor reachable from node 100.
        node(map, 21).performClick();

        assertEquals(21, prefs.getInt("player_node", -1));
        // The chosen node is appended to the route with a trailing "|".
        assertEquals("21|", prefs.getString("player_route", ""));
        Intent room = shadowOf(map).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), room.getComponent().getClassName());
        // The room receives the node's type, 5 here, as its enemy type.
        assertEquals(5, room.getIntExtra("enemyType", 0));
        assertNotNull(room.getStringExtra("enemy2"));
    }

    @Test
    public void aNodeOnTheWrongFloorIsRefused() {
        newRun().commit();
        BuchheimWalkerActivity map = open(BuchheimWalkerActivity.class);

        // Position 19 is on floor 2, which cannot be reached from the start.
        node(map, 19).performClick();
        // Lets the refusal message be laid out so the search below finds it in the window's views.
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(map).getNextStartedActivity());
        // The refusal leaves player_node unchanged.
        assertEquals(100, prefs.getInt("player_node", -1));
        String wrong = map.getString(R.string.wrong_floor);
        assertTrue(hasText(map.getWindow().getDecorView(), wrong));
    }

    /** Rules of the next node: one floor up and joined to the current node; each room type opens its screen. */
    @Test
    public void theNextNodeMustBeJoinedAndOpensItsRoom() {
        // on n7 (floor 7) after its fight: floor 8 holds n4 (joined), n3 and n2 (not joined)
        newRun().putInt("player_node", 7).putString("player_route", "21|19|18|14|10|8|7|")
                .putString("player_floor", "8").putInt("player_secret_mushroom_active", 3).commit();
        BuchheimWalkerActivity map = open(BuchheimWalkerActivity.class);
        // Position 3 is n3 on floor 8, which is not joined to n7, so nothing starts.
        node(map, 3).performClick();
        assertNull(shadowOf(map).getNextStartedActivity());
        // Position 2 is n4, the floor-8 node joined to n7.
        node(map, 2).performClick();
        assertEquals(2, prefs.getInt("player_node", -1));
        assertEquals("21|19|18|14|10|8|7|2|", prefs.getString("player_route", ""));
        // The floor-8 nodes of FOREST have type 6.
        assertEquals(6, shadowOf(map).getNextStartedActivity().getIntExtra("enemyType", 0));

        // a secret map: floor 1 fight, then its floor-2 treasure room
        newRun().putString("player_world", "secret_mushroom").putInt("player_secret_mushroom_active", 2)
                .putInt("player_node", 5).putString("player_route", "5|").putString("player_floor", "2").commit();
        map = open(BuchheimWalkerActivity.class);
        // Position 4 is the secret map's floor-2 node, one floor above node 5.
        node(map, 4).performClick();
        assertEquals(TreasureSecretDefaultActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // the tower entrance: its floor-1 node opens the entrance shop with its type
        newRun().putInt("tower_mode", 1).putString("player_world", "tower").commit();
        map = open(BuchheimWalkerActivity.class);
        // In the tower layout, position 3 is the floor-1 node.
        node(map, 3).performClick();
        Intent room = shadowOf(map).getNextStartedActivity();
        assertEquals(TowerEntranceActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(33, room.getIntExtra("type", 0));
    }

    @Test
    public void aFoundSecretIsOfferedAndEnteringSwitchesWorld() {
        newRun().putInt("player_secret_mushroom_active", 1).putString("player_floor", "3")
                .putInt("player_node", 18).putString("player_route", "21|19|18|").commit();
        BuchheimWalkerActivity map = open(BuchheimWalkerActivity.class);
        // With the secret status at 1, the offer dialog is open as soon as the map is shown.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());

        offer.findViewById(R.id.sEnter).performClick();

        // Entering moves the status from 1 to 2 and switches the world to the secret map.
        assertEquals(2, prefs.getInt("player_secret_mushroom_active", 0));
        assertEquals("secret_mushroom", prefs.getString("player_world", ""));
        assertEquals("1", prefs.getString("player_floor", ""));
        // The secret map starts from floor 1 with no node chosen.
        assertEquals(100, prefs.getInt("player_node", 0));
        // The forest world and node 18 are stored so the run can return to them.
        assertEquals("forest", prefs.getString("player_secret_world", ""));
        assertEquals(18, prefs.getInt("player_secret_node", 0));
        // The map restarts itself so that it loads the new world.
        assertEquals(BuchheimWalkerActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // The reopened screen builds the secret map from the new preferences: six nodes.
        assertEquals(6, nodes(open(BuchheimWalkerActivity.class)).size());
    }

    @Test
    public void theStartingBonusGrantsTheChosenBonus() {
        newRun().putInt("starting_bonus_status", 1).commit();
        open(BuchheimWalkerActivity.class);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());

        // The coin bonus adds 100 to the 50 coins of newRun.
        bonus.findViewById(R.id.buttonBonusCoin).performClick();

        assertEquals(150, prefs.getInt("player_coin", 0));
        // Status 2 keeps the dialog from being offered again.
        assertEquals(2, prefs.getInt("starting_bonus_status", 0));
        assertTrue(!bonus.isShowing());
    }

    @Test
    public void theViewerShowsTheMapBeingPlayedAndCannotChangeIt() {
        newRun().commit();
        BuchheimWalkerActivity map = open(BuchheimWalkerActivity.class);
        // The deck label opens a dialog whose map button starts the viewer.
        map.findViewById(R.id.textViewDeck).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewMap).performClick();
        Intent viewer = shadowOf(map).getNextStartedActivity();
        assertEquals(ShowMapActivity.class.getName(), viewer.getComponent().getClassName());

        // The viewer is built from the exact intent the map started.
        ShowMapActivity shown = Robolectric.buildActivity(ShowMapActivity.class, viewer).setup().get();
        ShadowLooper.idleMainLooper();
        // Same nodes in the same order, so the viewer shows the map being played.
        assertEquals(nodes(map), nodes(shown));

        // Position 21 would start a room on the map screen; in the viewer the click starts nothing
        // and leaves player_node at 100.
        node(shown, 21).performClick();
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertEquals(100, prefs.getInt("player_node", -1));
        shown.findViewById(R.id.btnClose).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void theZoomButtonZooms() {
        newRun().commit();
        BuchheimWalkerActivity map = open(BuchheimWalkerActivity.class);
        map.findViewById(R.id.zoom).performClick();
        // Each press toggles between zoom 2 and 1; a delta of 0 asks for an exact value.
        assertEquals(2f, graph(map).getZoom(), 0f);
        map.findViewById(R.id.zoom).performClick();
        assertEquals(1f, graph(map).getZoom(), 0f);
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares characters, so styled text still matches a plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return true;
        // Depth-first search through every child, stopping at the first match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
