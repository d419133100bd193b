/*
 * Checks Utils' static helpers against a Robolectric application context and its "save_adventure"
 * preferences, which each test fills with the keys a helper reads before calling it. The card and
 * skill builders give fixtures where only id, name, rarity, level and class vary, so each test's
 * expectations follow from those values alone. Draw tests repeat random calls so an excluded
 * candidate would surface, and the acquisition test reads results back only after committing the
 * editor it passed in.
 */
package it.talnovio.heroesadventurecard.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Utils rules that runs rest on: saved lists, random ranges, unlocks, draws and card text. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);

    private static HeroCard card(String id, String name, String rarity, String level) {
        // The action list with the fixed "6" and "5" values gives the plain text "Deal 6 damage.
        // Gain 5 Shield." that the card-text test expects.
        return new HeroCard(id, "0", name, "damage_target|gain_shield", "card_" + id, rarity, "1", "single", "6", "0", "0",
                "0", "0", "0", "0", "0", "0", "5", "0", "0", "0", "0", "0", "0", "", "", "1", level, "none");
    }

    private static Skill skill(String id, String classe, String level) {
        return new Skill(id, classe, "Skill " + id, "skill_text_" + id, "skill_" + id, "3", level, "none");
    }

    @Test
    public void replaceStringFunctionFirstOccReplacesOneWholeEntry() {
        // Matching is by whole "|"-separated entry: "0" does not match inside "10", so the entry
        // "0|" becomes "361|".
        assertEquals("10|361|", Utils.replaceStringFunctionFirstOcc("10|0|", "0", "361|"));
        // Only the first whole "10|" entry goes, and "110|" is not touched, which leaves
        // "110|10|".
        assertEquals("110|10|", Utils.replaceStringFunctionFirstOcc("110|10|10|", "10", ""));
        // No entry equals "1", so the list comes back unchanged.
        assertEquals("5|7|", Utils.replaceStringFunctionFirstOcc("5|7|", "1", "2|"));
    }

    @Test
    public void randomBetweenIncludesBothEnds() {
        Set<Integer> seen = new HashSet<>();
        // With 500 draws, missing one of three values has a chance near 3·(2/3)^500, so the set
        // check below never fails in practice.
        for (int i = 0; i < 500; i++) {
            int value = Utils.randomBetween(1, 3);
            assertTrue(value >= 1 && value <= 3);
            seen.add(value);
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), seen);
    }

    @Test
    public void checkUnlockedByLevelOrByTheTickedUnlockAllPurchase() {
        // The first argument is the level needed and the second the level reached; equal values
        // unlock.
        assertTrue(Utils.checkUnlocked(5, 5, prefs));
        assertFalse(Utils.checkUnlocked(6, 5, prefs));
        prefs.edit().putBoolean("purchasedUnlockAll", true).commit();
        // The purchase alone unlocks level 30 at level 1 while "checkedUnlockAll" has not been
        // written.
        assertTrue(Utils.checkUnlocked(30, 1, prefs));
        prefs.edit().putBoolean("checkedUnlockAll", false).commit();
        // Turning the toggle off removes the purchased unlock again.
        assertFalse(Utils.checkUnlocked(30, 1, prefs));
    }

    @Test
    public void getRandomSkillDrawsOnlyNeutralOpenSkillsNotOwnedRemovedOrExcluded() {
        prefs.edit().putInt("global_level", 3).putString("player_removed_skill", "3|").commit();
        Skill eligible = skill("5", "neutral", "3");
        // Only skill 5 passes: 0 is not neutral, 1 is owned, 2 needs level 4 against 3, 3 is
        // removed and 4 is already offered.
        ArrayList<Skill> all = new ArrayList<>(Arrays.asList(skill("0", "warrior", "1"), skill("1", "neutral", "1"),
                skill("2", "neutral", "4"), skill("3", "neutral", "1"), skill("4", "neutral", "1"), eligible));
        // This is a separate object with id 4, so the offered check goes by id, not identity.
        ArrayList<Skill> offered = new ArrayList<>(Arrays.asList(skill("4", "neutral", "1")));
        for (int i = 0; i < 50; i++) {
            // assertSame shows the draw returns the list's own object.
            assertSame(eligible, Utils.getRandomSkill(all, "0|1|", offered, prefs));
        }
        // Once skill 5 is owned too, no candidate is left and the result is null.
        assertNull(Utils.getRandomSkill(all, "0|1|5|", offered, prefs));
    }

    @Test
    public void getRandomCardDrawsOnlyDroppableOpenNewCardsAndStopsWhenNoneIsLeft() {
        ArrayList<HeroCard> global = new ArrayList<>(Arrays.asList(card("0", "Strike", "0", "1"),
                card("1", "Spirit of Combat*", "2", "1"), card("2", "Wolf", "1", "1"), card("3", "Bear", "1", "1"),
                card("4", "Relic", "97", "1"), card("5", "Dragon", "1", "9"), card("6", "Spirit of Combat*", "1", "1")));
        // Cards 0 and 1 are in the deck, card 4 has rarity 97 and card 5 needs level 9 against 2;
        // card 6 has a new id, rarity 1 and level 1, yet it is not drawn either.
        prefs.edit().putInt("global_level", 2).putString("player_deck", "0|1|").commit();
        ArrayList<HeroCard> out = new ArrayList<>();
        // Card 2 is already in the output, so it must not be added a second time.
        out.add(global.get(2));
        Utils.getRandomCard(global, global, out, 4, prefs);
        // Four were asked for, but only card 3 can be added, so the call returns with two cards
        // instead of looping.
        assertEquals(Arrays.asList(global.get(2), global.get(3)), out);
    }

    @Test
    public void checkSkillAcquisitionAddsTheSkillTakesTheGemsAndAppliesItsPickupEffect() {
        prefs.edit().putString("player_skill", "0|").putInt("player_gem", 10).putInt("player_maxlife", 40)
                .putInt("player_life", 30).commit();
        SharedPreferences.Editor editor = prefs.edit();
        Skill potion = new Skill("7", "neutral", "Golden Potion", "t", "i", "4", "1", "none");
        // Price 4: gems go from 10 to 6, and the pickup adds 10 to both max life and life.
        Utils.checkSkillAcquisition(context, prefs, editor, potion, 4, false);
        // Nothing reaches the preferences until this commit, since the method only writes through
        // the editor it receives.
        editor.commit();
        assertEquals("0|7|", prefs.getString("player_skill", ""));
        assertEquals(6, prefs.getInt("player_gem", 0));
        assertEquals(50, prefs.getInt("player_maxlife", 0));
        assertEquals(40, prefs.getInt("player_life", 0));
        Utils.checkSkillAcquisition(context, prefs, editor, potion, 0, true);
        editor.commit();
        // A second acquisition of the same skill, at price 0 with the flag true, leaves the list
        // without a second "7|".
        assertEquals("0|7|", prefs.getString("player_skill", ""));
    }

    @Test
    public void composeCardTextAppliesStrengthWeakResistanceFrailAndMarksKeywords() {
        HeroCard strike = card("9", "Strike", "1", "1");
        assertEquals("Deal 6 damage. Gain 5 <font color=yellow>Shield</font>.",
                Utils.composeCardText(context, strike, 0, 0, 0, 0, 0, "", -1, false));
        // The four modifiers together bring damage from 6 to 5 and shield from 5 to 3, and the
        // keyword stays wrapped in its yellow font tag.
        assertEquals("Deal 5 damage. Gain 3 <font color=yellow>Shield</font>.",
                Utils.composeCardText(context, strike, 2, 4, 1, 1, 0, "", -1, false));
    }
}
