package it.talnovio.heroesadventurecard.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import it.talnovio.heroesadventurecard.Ads.AdsCoordinator;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The fight, started as the map starts it: a saved run in save_adventure and the enemy extras. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.start();
        // The display draws at its own pace: a frame asked for does not move the clock (Robolectric's does by
        // default, so the fight's icons that blink for ever on screen would keep the looper running frames).
        ShadowChoreographer.setPaused(true);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // Eight Strikes (card 0: 6 damage to the target), a warrior with 3 mana, on the first floor of the forest.
        prefs.edit().putBoolean("is_endless_mode", false).putBoolean("match_finished", false)
                .putString("player_class", "warrior").putString("player_deck", "0|0|0|0|0|0|0|0|")
                .putString("player_skill", "").putString("player_world", "forest").putString("player_floor", "1")
                .putInt("player_life", 50).putInt("player_maxlife", 50).putInt("player_mana", 3).putInt("player_maxmana", 3)
                .putBoolean("player_tutorial_fight", true).putInt("global_level", 2).putBoolean("isFast", true).commit();
    }

    /** One mob in the left slot (enemy 0: 23 life), as GraphActivity starts a fight. */
    private GameActivity start() {
        return start("0");
    }

    private GameActivity start(String enemy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("enemyType", 5).putExtra("enemy1", enemy).putExtra("enemy2", "null").putExtra("enemy3", "null");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due in the next 100 ms (some of the fight's animations repeat forever). */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String text(GameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drags the hand card at the position onto the view with the id, as a player does on the screen: the card's
     * own touch starts the drag, and the window gets the drag events at the card's place, then at the target's
     * place, as Android's drag manager delivers them (Robolectric has no drag manager).
     */
    private static boolean drop(GameActivity a, int position, int targetId) {
        idle(); // the screen shows the hand as it now is
        View window = a.getWindow().getDecorView();
        View card = ((RecyclerView) a.findViewById(R.id.recyclerview_player)).findViewHolderForAdapterPosition(position).itemView;
        float[] from = centre(card);
        float[] to = centre(a.findViewById(targetId));
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        ClipDescription description = new ClipDescription(String.valueOf(position), new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
        ClipData data = new ClipData(description, new ClipData.Item(card.getTag().toString()));
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setX(from[0]).setY(from[1]).setClipDescription(description).setLocalState(card).build());
        boolean dropped = window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(to[0]).setY(to[1]).setClipDescription(description).setClipData(data).setLocalState(card).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setClipDescription(description).setLocalState(card).setResult(dropped).build());
        return dropped;
    }

    /** The centre of the view in the window, after checking that it is shown inside the window (the phone's screen). */
    public static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = v.getRootView();
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void endTurnAndWait(GameActivity a) {
        Button endTurn = a.findViewById(R.id.endTurnBtn);
        endTurn.performClick();
        assertFalse(endTurn.isClickable());
        String label = a.getString(R.string.text_end_turn);
        assertTrue("the enemy turn hands the turn back",
                Host.idleUntil(() -> endTurn.isClickable() && label.contentEquals(endTurn.getText()) || a.isFinishing(), 20000));
    }

    @Test
    public void fightOpensWithTheHandDrawn() {
        GameActivity a = start();
        RecyclerView hand = a.findViewById(R.id.recyclerview_player);
        assertEquals(4, hand.getAdapter().getItemCount());
        assertEquals("4", text(a, R.id.textViewDrawPile));
        assertEquals("3/3", text(a, R.id.textViewMana));
        assertEquals("23/23", text(a, R.id.badge1_life));
        // The run keeps the enemies of this room for a later restart.
        assertEquals("0", prefs.getString("player_saved_enemy_left", ""));
    }

    @Test
    public void cardDroppedOnAnEnemyHitsItAndCostsMana() {
        GameActivity a = start();
        assertTrue(drop(a, 0, R.id.rl1));
        assertEquals("17/23", text(a, R.id.badge1_life));
        assertEquals("2/3", text(a, R.id.textViewMana));
        assertEquals("1", text(a, R.id.textViewDiscardPile));
    }

    @Test
    public void enemyInfoDialogShowsItsInnates() {
        // Enemy 71 carries two innates: the butler quest, whose text gives a tenth of the tower run's coins, and the
        // difficulty quest.
        prefs.edit().putInt("tower_mode", 1).putInt("tower_run_coin", 250).commit();
        GameActivity a = start("71");
        a.findViewById(R.id.rl1).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.innate_quest_butler, 25), ((TextView) info.findViewById(R.id.textCardInfo)).getText().toString());
        assertEquals(a.getString(R.string.innate_quest_difficulty), ((TextView) info.findViewById(R.id.textCardInfoExtra)).getText().toString());
    }

    @Test
    public void spinedSkinHurtsWhoAttacksIt() {
        // Enemy 9, the Giant Spined Turtle: each attack on it costs the attacker 1 life.
        GameActivity a = start("9");
        assertTrue(drop(a, 0, R.id.rl1));
        assertEquals("49/50", text(a, R.id.textPlayerHp));
    }

    @Test
    public void cardIsRefusedWithoutMana() {
        prefs.edit().putInt("player_mana", 0).commit();
        GameActivity a = start();
        assertFalse(drop(a, 0, R.id.rl1));
        assertEquals("23/23", text(a, R.id.badge1_life));
        assertEquals("0", text(a, R.id.textViewDiscardPile));
    }

    @Test
    public void endTurnRunsTheEnemyTurnAndGivesTheTurnBack() {
        GameActivity a = start();
        endTurnAndWait(a);
        // The unplayed hand went to the discard pile and a new hand was drawn.
        assertEquals("4", text(a, R.id.textViewDiscardPile));
        assertEquals("0", text(a, R.id.textViewDrawPile));
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.recyclerview_player)).getAdapter().getItemCount());
    }

    @Test
    public void dropsAreRefusedOnceTheTurnIsEnded() {
        GameActivity a = start();
        ((Button) a.findViewById(R.id.endTurnBtn)).performClick();
        assertFalse(drop(a, 0, R.id.rl1));
        assertEquals("23/23", text(a, R.id.badge1_life));
    }

    /**
     * A fight from the map's floor-1 node, won on the phone's screen: the enemies, the player's life, End turn and
     * the hand are shown at once, and the hand's cards are dragged onto the enemies above until none is left.
     */
    @Test
    public void fightFromTheMapIsWonByDraggingTheHandOntoTheEnemies() {
        prefs.edit().putInt("player_mana", 9).putInt("player_maxmana", 9).putInt("player_coin", 100)
                .putString("player_deck", "0|0|0|0|0|0|0|0|0|0|0|0|").putInt("player_node", 100).putString("player_route", "")
                .putInt("starting_bonus_status", 2).putString("saved_world_map", "3|3|6|6|6|6|6|6|2|2|2|2|5|5|5|5|5|5|3|3|").commit();
        BuchheimWalkerActivity map = Robolectric.buildActivity(BuchheimWalkerActivity.class).create().start().resume().get();
        idle();
        // The floor-1 node is the map's last.
        ViewGroup nodes = (ViewGroup) ((ViewGroup) map.findViewById(R.id.graph)).getChildAt(0);
        nodes.getChildAt(nodes.getChildCount() - 1).performClick();
        GameActivity a = Robolectric.buildActivity(GameActivity.class, Shadows.shadowOf(map).getNextStartedActivity()).setup().get();
        idle();
        for (int id : new int[] {R.id.textPlayerHp, R.id.textViewMana, R.id.endTurnBtn, R.id.recyclerview_player}) centre(a.findViewById(id));
        int enemies = 0;
        for (int slot : new int[] {R.id.rl1, R.id.rl2, R.id.rl3}) {
            if (!a.findViewById(slot).isShown()) continue;
            enemies++;
            for (int i = 0; i < 6 && a.findViewById(slot).isShown(); i++) {
                assertTrue(drop(a, 0, slot));
                idle();
            }
        }
        assertTrue(enemies > 0);
        assertTrue("the victory dialog shows", Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.victoryLayout) != null, 5000));
        Dialog victory = ShadowDialog.getLatestDialog();
        assertTrue(prefs.getInt("player_coin", 0) > 100);
        assertEquals(4, prefs.getInt("player_saved_room", 0));
        victory.findViewById(R.id.victoryLayout).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(CardPagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deathEndsTheRunWithScoreAndExp() {
        // One life left, five floors climbed in this run; the enemy attacks on its first turn.
        prefs.edit().putInt("player_life", 1).putInt("totalFloorClimbed", 5).putInt("global_score", 0).commit();
        GameActivity a = start();
        ((Button) a.findViewById(R.id.endTurnBtn)).performClick();
        assertTrue("the run is over", Host.idleUntil(() -> prefs.getBoolean("match_finished", false), 20000));
        assertTrue(prefs.getInt("global_score", 0) > 0);
        Dialog over = ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        TextView score = over.findViewById(R.id.valueFinalScore);
        assertTrue("the score counts up", Host.idleUntil(() -> score.getText().length() > 0 && Integer.parseInt(score.getText().toString()) > 0, 5000));
    }

    @Test
    public void cultistSwitchChangesWhatCardsCost() {
        // Cultist Mastery (skill 124) and eight Swift Bites (card 11): the fight starts in light form and
        // corrupts the cards; a corrupted card costs mana and heals 2 there, and costs 2 life in dark form.
        prefs.edit().putString("player_class", "cultist").putString("player_skill", "124|").putInt("player_life", 40)
                .putString("player_deck", "11|11|11|11|11|11|11|11|").commit();
        GameActivity a = start();
        drop(a, 0, R.id.rl1);
        assertEquals("2/3", text(a, R.id.textViewMana));
        assertEquals("42/50", text(a, R.id.textPlayerHp));
        Button transform = a.findViewById(R.id.transformBtn);
        transform.performClick();
        assertFalse("one switch a turn", transform.isClickable());
        drop(a, 0, R.id.rl1);
        assertEquals("2/3", text(a, R.id.textViewMana));
        assertEquals("40/50", text(a, R.id.textPlayerHp));
    }

    @Test
    public void doubleExpThroughTheRewardedAd() {
        prefs.edit().putInt("player_life", 1).putInt("totalFloorClimbed", 5).putInt("global_score", 0).commit();
        GameActivity a = start();
        // The launch asked for consent (MainActivity does), so the ads are ready.
        GoogleMobileAdsConsentManager.getInstance(a).gatherConsent(a, error -> { });
        assertTrue(Host.idleUntil(() -> AdsCoordinator.get(a).isInitialized(), 5000));
        ((Button) a.findViewById(R.id.endTurnBtn)).performClick();
        assertTrue(Host.idleUntil(() -> prefs.getBoolean("match_finished", false), 20000));
        int earned = prefs.getInt("global_score", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.mainMenuBtn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.doubleExpBtn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue("the reward doubles the exp", Host.idleUntil(() -> prefs.getInt("global_score", 0) == 2 * earned, 10000));
    }

    @Test
    public void pauseDialogKeepsItsSettings() {
        GameActivity a = start();
        a.findViewById(R.id.btnPause).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        pause.findViewById(R.id.switchSpeed).performClick();
        pause.findViewById(R.id.switchTimer).performClick();
        assertFalse(prefs.getBoolean("isFast", true));
        assertFalse(prefs.getBoolean("isTimer", true));
        pause.findViewById(R.id.btnContinue).performClick();
        assertFalse(pause.isShowing());
    }

    @Test
    public void pileViewerListsEachPile() {
        GameActivity a = start();
        a.findViewById(R.id.textViewDrawPile).performClick();
        Dialog pile = ShadowDialog.getLatestDialog();
        assertEquals(4, ((RecyclerView) pile.findViewById(R.id.recyclerviewremove)).getAdapter().getItemCount());
        pile.dismiss();
        drop(a, 0, R.id.rl1);
        a.findViewById(R.id.textViewDiscardPile).performClick();
        assertEquals(1, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerviewremove)).getAdapter().getItemCount());
    }

    @Test
    public void finishedRunGoesBackToTheMenuWithoutAFight() {
        prefs.edit().putBoolean("match_finished", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("enemy1", "0");
        GameActivity a = Robolectric.buildActivity(GameActivity.class, intent).create().get();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs.getString("player_saved_enemy_left", null));
    }
}
