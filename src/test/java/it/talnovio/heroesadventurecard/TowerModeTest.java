/*
 * Opens the tower screens under Robolectric with a warrior run seeded into the save_adventure
 * preferences and checks what each click writes back. Each test builds TowerEntranceActivity,
 * TowerMerchantActivity or TowerEndActivity through start, clicks grid cells or buttons, confirms
 * the dialog that follows with answerYes, and then reads coins, gems, life, deck, floor and tower
 * counters from the preferences. The choreographer is paused, so the helpers run the main looper
 * after building a screen, before touching a grid cell and after confirming. Where a screen leads
 * on, nextScreen names the activity it started.
 */
package it.talnovio.heroesadventurecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.games.PlayGames;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.TowerMode.TowerEndActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerEntranceActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerMerchantActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tower mode: the shop room, the tower merchant, the tower end bonuses and the surrender. */
@RunWith(RobolectricTestRunner.class)
public class TowerModeTest {

    /**
     * The run's saved state; setUp seeds it and the tests read the results back from it.
     */
    private SharedPreferences prefs;

    /** A warrior on floor 2 of the first tower, as the map leaves the run when it opens a tower room. */
    @Before
    public void setUp() {
        Host.start();
        // frames come as the clock moves, as on the phone (some screens animate without end)
        ShadowChoreographer.setPaused(true);
        // The same file the app keeps the run in, so values put here are what each screen loads.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // Clears what an earlier test left; 1000 coins, 20 gems and life 30 of 50 are the starting
        // numbers the assertions below subtract from or add to.
        prefs.edit().clear()
                .putString("player_class", "warrior").putString("player_deck", "0|1|2|3|4|5|6|7|")
                .putString("player_skill", "0|").putInt("player_coin", 1000).putInt("player_gem", 20)
                .putInt("player_life", 30).putInt("player_maxlife", 50).putString("player_floor", "2")
                .putString("player_world", "forest").putInt("totalTowerFound", 1).putInt("totalFloorClimbed", 20)
                .putInt("global_level", 1).putBoolean("tutorial_tower_end", true)
                // the player bought remove-ads: gifts and blessings come without an ad
                .putBoolean("purchasedRemoveAdsInapp", true)
                .commit();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass lets tests pass a plain Intent carrying only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static View cell(GridView grid, int position, int viewId) {
        // Runs the looper first so the grid has laid out its children; getChildAt returns null for
        // cells not yet created.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return grid.getChildAt(position).findViewById(viewId);
    }

    private static void answerYes() {
        // Confirms the latest dialog, then lets the work it posts run before the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String nextScreen(Activity activity) {
        // The activity the screen asked to start; fails with a NullPointerException if none was
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shopSellsACardThenLeadsToTheNextFloor() {
        // A shop room opened with type 34, whose grid sells cards.
        TowerEntranceActivity shop = start(TowerEntranceActivity.class, new Intent().putExtra("type", 34));
        GridView grid = shop.findViewById(R.id.gridCardSkill);
        HeroCard offered = (HeroCard) grid.getAdapter().getItem(0);

        cell(grid, 0, R.id.btnBuyCard).performClick();
        answerYes();
        // The card costs 300 here: 1000 coins before, 700 after.
        assertEquals(700, prefs.getInt("player_coin", 0));
        assertEquals("0|1|2|3|4|5|6|7|" + offered.id + "|", prefs.getString("player_deck", ""));

        // Leaving the shop moves the run from floor 2 to 3, adds one to totalFloorClimbed (20 to
        // 21) and opens the map activity.
        shop.findViewById(R.id.textExit).performClick();
        answerYes();
        assertEquals("3", prefs.getString("player_floor", ""));
        assertEquals(21, prefs.getInt("totalFloorClimbed", 0));
        assertEquals(BuchheimWalkerActivity.class.getName(), nextScreen(shop));
    }

    @Test
    public void shopSellsSkillsForGemsAndRefusesThemWithoutGems() {
        // A shop room opened with type 33, whose grid sells skills for gems.
        TowerEntranceActivity shop = start(TowerEntranceActivity.class, new Intent().putExtra("type", 33));
        GridView grid = shop.findViewById(R.id.gridSkill);
        Skill offered = (Skill) grid.getAdapter().getItem(0);
        // The skill's cost is read from the offer, so the gem check holds whatever skill was
        // drawn.
        int cost = Integer.parseInt(offered.cost);

        cell(grid, 0, R.id.btnBuySkill).performClick();
        answerYes();
        assertEquals(20 - cost, prefs.getInt("player_gem", 0));
        assertEquals("0|" + offered.id + "|", prefs.getString("player_skill", ""));

        // With the gems set to 0 the same purchase must be refused: gems stay at 0, the skill list
        // is unchanged and the no-gems toast shows.
        prefs.edit().putInt("player_gem", 0).commit();
        cell(grid, 0, R.id.btnBuySkill).performClick();
        answerYes();
        assertEquals(0, prefs.getInt("player_gem", -1));
        assertEquals("0|" + offered.id + "|", prefs.getString("player_skill", ""));
        assertEquals(shop.getString(R.string.text_no_gems), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void merchantHealsRerollsSellsUpgradesAndBlesses() {
        TowerMerchantActivity merchant = start(TowerMerchantActivity.class, new Intent());

        // Service 1 heals 10: life goes from 30 to 40.
        merchant.findViewById(R.id.btnBuyService1).performClick();
        assertEquals(40, prefs.getInt("player_life", 0));
        // Service 2 costs 130: coins go from 1000 to 870.
        merchant.findViewById(R.id.btnBuyService2).performClick();
        assertEquals(870, prefs.getInt("player_coin", 0));

        GridView cards = merchant.findViewById(R.id.gridCardTower);
        HeroCard offered = (HeroCard) cards.getAdapter().getItem(0);
        // The card's price comes from its own price field, used in the final coin check.
        int price = Integer.parseInt(offered.price);
        cell(cards, 0, R.id.btnBuyCard).performClick();
        answerYes();
        assertEquals("0|1|2|3|4|5|6|7|" + offered.id + "|", prefs.getString("player_deck", ""));

        // Service 4 sets the skill-upgrade flag and rewrites the start of the deck.
        merchant.findViewById(R.id.btnBuyService4).performClick();
        assertTrue(prefs.getBoolean("player_skill_upgrade", false));
        assertTrue(prefs.getString("player_deck", "").startsWith("361|362|363|3|"));

        merchant.findViewById(R.id.btnBuyService5).performClick();
        assertEquals(1, prefs.getInt("tower_merchant_blessing_1", 0));
        // After the card, services 4 and 5 together take 300 more coins.
        assertEquals(870 - price - 300, prefs.getInt("player_coin", 0));
    }

    @Test
    public void towerEndAppliesTheChosenBonusAndOpensTheNextTower() {
        // The offer drawn on an earlier visit of this screen: full heal, +5 max life, +100 coins and 5 gems.
        prefs.edit().putString("player_saved_reward_service", "1|2|4|").commit();
        TowerEndActivity end = start(TowerEndActivity.class, new Intent());
        GridView grid = end.findViewById(R.id.gridBonus);
        // The three saved services are shown as they are, not drawn again.
        assertEquals(3, grid.getAdapter().getCount());

        // The second bonus raises max life from 50 to 55 and life from 30 to 35, and the run moves
        // into the next tower: totalTowerFound from 1 to 2, floor back to 1.
        cell(grid, 1, R.id.btnConfirm).performClick();
        answerYes();
        assertEquals(55, prefs.getInt("player_maxlife", 0));
        assertEquals(35, prefs.getInt("player_life", 0));
        assertEquals(2, prefs.getInt("totalTowerFound", 0));
        assertEquals("1", prefs.getString("player_floor", ""));
        String world = prefs.getString("player_world", "");
        // The next world may be either of two, so either is accepted.
        assertTrue(world, world.equals("forest") || world.equals("swamp"));
        assertEquals(BuchheimWalkerActivity.class.getName(), nextScreen(end));
    }

    @Test
    public void aGuardianPenaltyWithNothingToRemoveStillLeadsOn() {
        // The fourth tower ends at its guardian; the player holds no skill it could take.
        prefs.edit().putInt("totalTowerFound", 4).commit();
        TowerEndActivity end = start(TowerEndActivity.class, new Intent());
        GridView grid = end.findViewById(R.id.gridBonus);

        // Confirming the first bonus with no skill to take shows the no-skill toast, yet still
        // counts the tower (4 to 5) and opens the map.
        cell(grid, 0, R.id.btnConfirm).performClick();
        answerYes();
        assertEquals(end.getString(R.string.text_no_skill_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs.getInt("totalTowerFound", 0));
        assertEquals(BuchheimWalkerActivity.class.getName(), nextScreen(end));
    }

    @Test
    public void surrenderShowsTheScoreSavesExpAndBestFloorAndSendsTheScore() {
        // Tower 4 on easy with leaderboard use allowed: this decides which score, counter and
        // leaderboard the surrender writes.
        prefs.edit().putInt("totalTowerFound", 4).putBoolean("tower_easy", true)
                .putBoolean("canLeaderboard", true).commit();
        TowerEndActivity end = start(TowerEndActivity.class, new Intent());
        // Signs in so the surrender's score can reach the leaderboard; the check below looks for
        // its submitScore line under the PlayGames log tag.
        PlayGames.getGamesSignInClient(end).signIn();
        GridView grid = end.findViewById(R.id.gridBonus2);

        // The second cell of the second bonus grid is the surrender.
        cell(grid, 1, R.id.btnConfirm).performClick();
        answerYes();
        Dialog gameOver = ShadowDialog.getLatestDialog();
        // Four seconds of clock let the game-over dialog's posted work and frames run before its
        // score is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // 20 floors at 5 points each
        assertEquals("100", ((TextView) gameOver.findViewById(R.id.valueFinalScore)).getText().toString());
        assertEquals(100, prefs.getInt("global_score", 0));
        // The best easy tower for the warrior is the 20 floors climbed.
        assertEquals(20, prefs.getInt("warrior_complete_tower_easy", 0));
        assertTrue(prefs.getBoolean("match_finished", false));
        // The leaderboard line names the easy tower leaderboard and sends the 20 floors, not the
        // 100 points.
        String submit = "submitScore " + end.getString(R.string.leaderboard_score_tower_easy) + " 20";
        assertTrue(ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(l -> l.msg.equals(submit)));

        // opened again, the finished run goes home and is left as it was
        int room = prefs.getInt("player_saved_room", -1);
        // With match_finished now true, opening the end screen again must go straight home without
        // touching player_saved_room.
        TowerEndActivity again = start(TowerEndActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextScreen(again));
        assertEquals(room, prefs.getInt("player_saved_room", -1));
    }
}
