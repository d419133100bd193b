/*
 * Robolectric tests of the treasure room. Rooms.run() supplies the preferences that every
 * assertion reads. One test collects the coin reward, opens the chest with the key after an ad,
 * and leaves back to the map. The other checks that owning the Treasure Map skill keeps the saved
 * chest rarity at 2 or more across repeated openings.
 */
package it.talnovio.heroesadventurecard.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;

@RunWith(RobolectricTestRunner.class)
public class TreasureActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = Rooms.run();
    }

    @Test
    public void theChestGivesItsRewardAndTheRoomLeadsBackToTheMap() {
        TreasureActivity treasure = Rooms.open(TreasureActivity.class, new Intent());
        int base = prefs.getInt("player_saved_coin_base", 0);
        Rooms.tap(treasure, R.id.btnTreasureCoin);
        // The coin button pays 500 on top of player_saved_coin_base. For example, a base of 100
        // leaves player_coin at 600.
        assertEquals(500 + base, prefs.getInt("player_coin", 0));

        // Ads are marked ready before the key tap, so the tap and the confirmation lead to an ad
        // instead of a refusal.
        Rooms.adsReady(treasure);
        Rooms.tap(treasure, R.id.btn_key);
        Rooms.ok();
        // The chest opens only after the flow completes, so the test idles for up to 10 s until
        // player_opened_chest is set.
        assertTrue(Host.idleUntil(() -> prefs.getBoolean("player_opened_chest", false), 10000));
        assertEquals(View.VISIBLE, treasure.findViewById(R.id.layout_reward_chest).getVisibility());
        int chest = prefs.getInt("player_saved_coin_chest", 0);
        assertTrue(chest >= 10);
        Rooms.tap(treasure, R.id.btnTreasureCoinChest);
        // The chest coins add to the earlier total. For example, 500 + 100 + 10 gives 610.
        assertEquals(500 + base + chest, prefs.getInt("player_coin", 0));

        Rooms.tap(treasure, R.id.textExit);
        assertEquals(BuchheimWalkerActivity.class.getName(), Rooms.next(treasure));
        // Leaving the room returns to the map, stores the floor as the string "4", and resets
        // player_saved_chest to 0.
        assertEquals("4", prefs.getString("player_floor", ""));
        assertEquals(0, prefs.getInt("player_saved_chest", -1));
    }

    @Test
    public void theTreasureMapSkillRaisesTheChestRarity() {
        // Stays -1 if no hero skill is named "Treasure Map". The id is stored as a String and
        // parsed here.
        int map = -1;
        for (Skill skill : ((MyApplication) RuntimeEnvironment.getApplication()).getHeroSkillList()) {
            if (skill.name.equals("Treasure Map")) map = Integer.parseInt(skill.id);
        }
        // The skill id is saved in the pipe-separated player_skill value, so the treasure room
        // finds the skill as owned.
        prefs.edit().putString("player_skill", "0|" + map + "|").commit();
        for (int i = 0; i < 8; i++) { // without the skill a rarity-1 chest comes 40 % of the time
            // The chest is reset to 0 before each opening, so the value read afterwards comes from
            // that opening alone. Eight passes without the skill would happen by luck at most
            // 0.6^8 of the time, about 1.7 %.
            prefs.edit().putInt("player_saved_chest", 0).commit();
            Rooms.open(TreasureActivity.class, new Intent());
            assertTrue(prefs.getInt("player_saved_chest", 0) >= 2);
        }
    }
}
