/*
 * Robolectric tests of the secret rooms, starting from the Rooms.run save moved into the secret
 * world, with the run's real place (forest, floor 6, node 9) kept in the player_secret_* keys.
 * Each test opens one room through Rooms.open, taps its reward button, and checks the deck, skills
 * or coins in the save. It then taps the exit and checks which screen started next, the world,
 * floor or node restored, and the room's *_active value moved on to 3.
 */
package it.talnovio.heroesadventurecard.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.R;

/** In each secret room the reward taken is applied, and the exit leads where the room says. */
@RunWith(RobolectricTestRunner.class)
public class SecretRoomsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Inside a secret world: the run's own position is kept in player_secret_*.
        prefs = Rooms.run();
        // The statue and final rooms restore world, floor and node from these keys when the player
        // leaves.
        prefs.edit().putString("player_world", "secret").putString("player_secret_world", "forest")
                .putString("player_secret_floor", "6").putInt("player_secret_node", 9).commit();
    }

    private String leave(Activity room) {
        Rooms.tap(room, R.id.textExit);
        // The class name of the activity the exit started, or null if none was started.
        return Rooms.next(room);
    }

    @Test
    public void middleRoomPaysCoinsAndClimbsInTheSecretWorld() {
        TreasureSecretDefaultActivity room = Rooms.open(TreasureSecretDefaultActivity.class, new Intent());
        // The room saves the coins it offers when it opens, so the test reads that amount to check
        // the exact total.
        int coins = prefs.getInt("player_saved_coin_secret_1", 0);
        Rooms.tap(room, R.id.btnTreasureCoin);
        assertEquals(500 + coins, prefs.getInt("player_coin", 0));
        assertEquals(BuchheimWalkerActivity.class.getName(), leave(room));
        // The middle room climbs from floor 3 to 4 but stays in the secret world.
        assertEquals("4", prefs.getString("player_floor", ""));
        assertEquals("secret", prefs.getString("player_world", ""));
    }

    @Test
    public void statueRoomGivesItsCardAndSkillThenReturnsToTheTreasure() {
        // The statue room expects the secret to be at step 2; leaving moves it to 3.
        prefs.edit().putInt("player_secret_active", 2).commit();
        TreasureSecretActivity room = Rooms.open(TreasureSecretActivity.class, new Intent());
        int skill = prefs.getInt("player_saved_skill_secret_1", -1);
        Rooms.tap(room, R.id.btnTreasureCard);
        assertEquals("0|1|2|3|4|5|6|221|", prefs.getString("player_deck", "")); // before the random skill, which may add a card
        Rooms.tap(room, R.id.btnTreasureSkill1);
        // The drawn skill is appended after the starting skill 0.
        assertEquals("0|" + skill + "|", prefs.getString("player_skill", ""));
        // The statue room leads back to the treasure room and restores the forest, floor 6, and
        // saved room 2.
        assertEquals(TreasureActivity.class.getName(), leave(room));
        assertEquals(3, prefs.getInt("player_secret_active", 0));
        assertEquals("forest", prefs.getString("player_world", ""));
        assertEquals("6", prefs.getString("player_floor", ""));
        assertEquals(2, prefs.getInt("player_saved_room", 0));
    }

    @Test
    public void finalRoomGivesTheSecretsSkillAndRestoresTheRun() {
        // The final room is reached with the mushroom secret at step 2.
        prefs.edit().putInt("player_secret_mushroom_active", 2).commit();
        TreasureSecretFinalActivity room = Rooms.open(TreasureSecretFinalActivity.class, new Intent());
        Rooms.tap(room, R.id.btnTreasureSkillChest);
        Rooms.tap(room, R.id.btnTreasureCard);
        assertEquals("0|114|", prefs.getString("player_skill", ""));
        assertTrue(prefs.getString("player_deck", "").endsWith("|396|"));
        assertEquals(BuchheimWalkerActivity.class.getName(), leave(room));
        assertEquals(3, prefs.getInt("player_secret_mushroom_active", 0));
        assertEquals("forest", prefs.getString("player_world", ""));
        // Node 9 comes from player_secret_node.
        assertEquals(9, prefs.getInt("player_node", 0));
    }

    @Test
    public void lavaRoomGivesItsSkillAndLeadsToTheVolcano() {
        TreasureSecretLavaActivity room = Rooms.open(TreasureSecretLavaActivity.class, new Intent());
        // The room stores its number in the save as it opens, before any tap.
        assertEquals(24, prefs.getInt("player_saved_room", 0));
        Rooms.tap(room, R.id.btnTreasureSkillChest);
        assertEquals("0|51|", prefs.getString("player_skill", ""));
        assertEquals(BuchheimWalkerActivity.class.getName(), leave(room));
        // The lava exit switches the run to the volcano world and marks the lava secret as done.
        assertEquals("volcano", prefs.getString("player_world", ""));
        assertEquals(3, prefs.getInt("player_secret_lava_active", 0));
    }

    @Test
    public void mausoleumGivesItsCardAndLeadsToTheReignOfTheDead() {
        TreasureSecretMausoleumActivity room = Rooms.open(TreasureSecretMausoleumActivity.class, new Intent());
        assertEquals(26, prefs.getInt("player_saved_room", 0));
        Rooms.tap(room, R.id.btnTreasureCard_1);
        // The mausoleum's card 286 is appended after the seven starting cards.
        assertEquals("0|1|2|3|4|5|6|286|", prefs.getString("player_deck", ""));
        assertEquals(BuchheimWalkerActivity.class.getName(), leave(room));
        assertEquals("reignofdead", prefs.getString("player_world", ""));
        assertEquals(3, prefs.getInt("player_secret_mausoleum_active", 0));
    }
}
