/*
 * Robolectric tests for ClassFragment, the screen for a new run, placed in MainActivity's
 * container. setUp marks the class tutorial as seen and sets global level 10. open builds the
 * activity once per test and puts a fresh fragment in the container each time, so preferences
 * changed between open calls are read by the new fragment. Tests click mode boxes and class
 * pictures, and use the class dialog to set the badge, difficulty and start. They then check the
 * run written to "save_adventure" and that the map activity starts next.
 */
package it.talnovio.heroesadventurecard.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The new-run screen in MainActivity's container, as the home menu's "new adventure" puts it there. */
@RunWith(RobolectricTestRunner.class)
public class ClassFragmentTest {
    private SharedPreferences prefs;
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        Host.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // Level 10 is below the level 30 that the tower lock names in its toast.
        prefs.edit().putBoolean("player_tutorial_class", true).putInt("global_level", 10).commit();
    }

    private void open() {
        // The activity is reused, so later open calls in a test swap only the fragment.
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ClassFragment()).commitNow();
        // root points at the newest fragment's view; views taken from an earlier open belong to a
        // replaced fragment.
        root = activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Dialog chooseClass(int mode, int classView) {
        open();
        click(mode);
        // The class grid shows only when the clicked mode is unlocked, so its visibility is how
        // these tests read a lock.
        assertEquals(View.VISIBLE, root.findViewById(R.id.gridChooseClass).getVisibility());
        click(classView);
        return ShadowDialog.getLatestDialog();
    }

    private void touch(View v, int action) {
        // The event is sent to the view itself at 0,0; the idle runs whatever the touch posts.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    private void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    @Test
    public void modeLocksFollowLevelCompletionsAndUnlockAll() {
        prefs.edit().putInt("warrior_complete", 1).putInt("wizard_complete", 1).commit();
        open();
        // With level 10 and two classes done once each, hell, void and tower all stay locked; the
        // last toast, from the tower, names level 30.
        for (int mode : new int[] {R.id.layout_hell_mode, R.id.layout_void_mode, R.id.layout_tower_mode}) {
            click(mode);
            assertEquals(View.GONE, root.findViewById(R.id.gridChooseClass).getVisibility());
        }
        assertEquals(activity.getString(R.string.text_unlock_level) + " 30", ShadowToast.getTextOfLatestToast());

        // a class done twice opens hell; three classes done open void
        prefs.edit().putInt("warrior_complete", 2).commit();
        open();
        click(R.id.layout_void_mode);
        assertEquals(View.GONE, root.findViewById(R.id.gridChooseClass).getVisibility());
        click(R.id.layout_hell_mode);
        assertEquals(View.VISIBLE, root.findViewById(R.id.gridChooseClass).getVisibility());
        // The paladin is the third class done, which opens void.
        prefs.edit().putInt("paladin_complete", 1).commit();
        open();
        click(R.id.layout_void_mode);
        assertEquals(View.VISIBLE, root.findViewById(R.id.gridChooseClass).getVisibility());

        // the unlock-all purchase opens the tower below level 30
        prefs.edit().putBoolean("purchasedUnlockAll", true).commit();
        open();
        click(R.id.layout_tower_mode);
        assertEquals(View.VISIBLE, root.findViewById(R.id.gridChooseClass).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.unlockAllBox).getVisibility());
    }

    @Test
    public void classBadgeAndStartWriteTheNewRunAndOpenTheMap() {
        // With three warrior completions, the dialog starts at difficulty 3 and the run gets 30
        // coins; starting at Normal in the last test gives difficulty 0 and 0 coins.
        prefs.edit().putInt("warrior_complete", 3).commit();
        Dialog dialog = chooseClass(R.id.layout_classic_mode, R.id.imageView_warrior);
        dialog.findViewById(R.id.btnChangeBadge).performClick();
        Dialog badges = ShadowDialog.getLatestDialog();
        RecyclerView list = badges.findViewById(R.id.recyclerviewspecialization);
        // The badge list fills in later, so the test waits up to 5000 ms for its second row.
        assertTrue(Host.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        // Row 1 stores class_bonus "warrior1" and extra_bonus 1, and the click closes the badge
        // dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(!badges.isShowing());
        dialog.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("warrior", prefs.getString("player_class", ""));
        assertEquals("0|", prefs.getString("player_skill", ""));
        // Starting deck, life, world, floor, node and room are those of a fresh classic run, and
        // tower_mode 0 marks it as not a tower run.
        assertEquals("0|0|0|0|1|1|1|2|", prefs.getString("player_deck", ""));
        assertEquals(70, prefs.getInt("player_life", 0));
        assertEquals(70, prefs.getInt("player_maxlife", 0));
        assertEquals(3, prefs.getInt("difficulty_mode", -1));
        assertEquals(30, prefs.getInt("player_coin", -1));
        assertEquals(1, prefs.getInt("extra_bonus", 0));
        assertEquals("warrior1", prefs.getString("class_bonus", ""));
        assertEquals("1|0", prefs.getString("warrior_bonus_saved", ""));
        assertTrue(prefs.getString("player_world", "").matches("forest|swamp"));
        assertEquals("1", prefs.getString("player_floor", ""));
        assertEquals(100, prefs.getInt("player_node", 0));
        assertEquals(1, prefs.getInt("player_saved_room", 0));
        assertEquals(0, prefs.getInt("tower_mode", -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuchheimWalkerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void towerStartWritesTheTowerRun() {
        prefs.edit().putInt("global_level", 30).commit();
        Dialog dialog = chooseClass(R.id.layout_tower_mode, R.id.imageView_warrior);
        // The switch writes tower_easy at once, before the run is started.
        dialog.findViewById(R.id.switchDifficulty).performClick();
        assertTrue(prefs.getBoolean("tower_easy", false));
        dialog.findViewById(R.id.btnStartTower).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, prefs.getInt("tower_mode", 0));
        assertEquals("tower", prefs.getString("player_world", ""));
        assertEquals(300, prefs.getInt("player_coin", 0));
        assertEquals(20, prefs.getInt("player_gem", 0));
        // Tower start writes a fixed list of removed skills and a malus string of twelve zeros.
        assertEquals("26|28|29|30|63|129|", prefs.getString("player_removed_skill", ""));
        assertEquals("0|0|0|0|0|0|0|0|0|0|0|0|", prefs.getString("player_malus", ""));
        assertTrue(prefs.getBoolean("canLeaderboard", false));
        assertEquals(100, prefs.getInt("player_node", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuchheimWalkerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void difficultyStaysBetweenNormalAndTheUnlockedInferno() {
        prefs.edit().putInt("warrior_complete", 1).commit();
        Dialog dialog = chooseClass(R.id.layout_classic_mode, R.id.imageView_warrior);
        TextView number = dialog.findViewById(R.id.integer_number);
        View next = dialog.findViewById(R.id.next), prev = dialog.findViewById(R.id.prev);
        // With one completion the dialog opens at Inferno 1, the highest level unlocked. Next
        // stays there and shows the unlock toast; prev reaches Normal and goes no lower.
        assertEquals("Inferno 1", number.getText().toString());
        tap(next);
        assertEquals("Inferno 1", number.getText().toString());
        assertEquals(activity.getString(R.string.text_unlock_inferno), ShadowToast.getTextOfLatestToast());
        tap(prev);
        assertEquals("Normal", number.getText().toString());
        tap(prev);
        assertEquals("Normal", number.getText().toString());
        tap(next);
        assertEquals("Inferno 1", number.getText().toString());
        tap(prev);
        // Starting from Normal writes difficulty 0 and 0 coins.
        dialog.findViewById(R.id.btnStart).performClick();
        assertEquals(0, prefs.getInt("difficulty_mode", -1));
        assertEquals(0, prefs.getInt("player_coin", -1));
    }
}
