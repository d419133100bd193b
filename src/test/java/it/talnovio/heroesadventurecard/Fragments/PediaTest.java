/*
 * Robolectric tests for CardpediaFragment and SkillpediaFragment in MainActivity's container.
 * setUp sets global level 100 before the activity is built. show puts a fragment in the container
 * under a tag, and current reads back what is there, so navigation checks can test both the type
 * and the tag. The counting tests work out the expected totals from MyApplication's card and skill
 * lists. They then filter through the filter dialog and open an item's info dialog, checking the
 * results against those lists.
 */
package it.talnovio.heroesadventurecard.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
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

/** Cardpedia and Skillpedia in MainActivity's container, as the home menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class PediaTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", Context.MODE_PRIVATE)
                .edit().putInt("global_level", 100).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment show(Fragment f, String tag) {
        // commitNow creates the fragment's view before show returns, so callers can call
        // requireView at once.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, f, tag).commitNow();
        return f;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the filter dialog, clicks the box with the given id, and returns the grid's items. */
    private ListAdapter filter(View root, int box) {
        click(root.findViewById(R.id.btnFilter));
        // Each click idles the looper, so the filter dialog exists before its box is looked up.
        click(ShadowDialog.getLatestDialog().findViewById(box));
        return ((GridView) root.findViewById(R.id.gridCardSkill)).getAdapter();
    }

    /** Taps the grid item at position as the item view's own click does, and returns the dialog it opens. */
    private Dialog tapItem(View root, int position, int itemId) {
        GridView grid = root.findViewById(R.id.gridCardSkill);
        // Builds a fresh item view from the adapter rather than a laid-out child, then clicks the
        // inner view whose click opens the dialog.
        click(grid.getAdapter().getView(position, null, grid).findViewById(itemId));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardpediaListsCardsFiltersAndOpensCardInfo() {
        int all = 0;
        // Cards whose rarity is the string "null" are left out of the expected count.
        for (HeroCard c : ((MyApplication) activity.getApplication()).getHeroCardsList()) if (!c.rarity.equals("null")) all++;
        View root = show(new CardpediaFragment(), "CARD").requireView();
        assertEquals(all, ((GridView) root.findViewById(R.id.gridCardSkill)).getAdapter().getCount());
        // The total label reads "CARDS: " followed by the count.
        assertEquals("CARDS: " + all, ((TextView) root.findViewById(R.id.totalCardsSkills)).getText().toString());

        // Ticking the Magic box leaves a non-empty subset in which every card has type "1".
        ListAdapter combat = filter(root, R.id.CheckedTextViewMagic);
        assertTrue(combat.getCount() > 0 && combat.getCount() < all);
        for (int i = 0; i < combat.getCount(); i++) assertEquals("1", ((HeroCard) combat.getItem(i)).type);

        HeroCard card = (HeroCard) combat.getItem(0);
        Dialog info = tapItem(root, 0, R.id.relative_cardpedia);
        // The dialog opened from the first filtered item shows that card's name.
        assertEquals(card.name, ((TextView) info.findViewById(R.id.textCardTitle)).getText().toString());
    }

    @Test
    public void skillpediaListsSkillsFiltersAndOpensSkillInfo() {
        int all = 0;
        for (Skill s : ((MyApplication) activity.getApplication()).getHeroSkillList())
            if (s.classe.equals("neutral") || s.classe.equals("multiple") || s.classe.equals("evoked")) all++;
        View root = show(new SkillpediaFragment(), "SKILL").requireView();
        assertEquals(all, ((GridView) root.findViewById(R.id.gridCardSkill)).getAdapter().getCount());

        Dialog info = tapItem(root, 0, R.id.skillpedia_layout);
        assertTrue(info != null && info.isShowing() && info.findViewById(R.id.layoutInfo) != null);

        click(root.findViewById(R.id.btnFilter));
        // Deselecting everything first means the damage box alone decides the result, and every
        // skill left must carry the damage tag.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deselect_all));
        ListAdapter damage = filter(root, R.id.textViewDamage);
        assertTrue(damage.getCount() < all);
        for (int i = 0; i < damage.getCount(); i++) assertTrue(((Skill) damage.getItem(i)).tags.contains("damage"));
    }

    @Test
    public void nextAndBackMoveBetweenCardpediaSkillpediaAndHome() {
        show(new CardpediaFragment(), "CARD");
        // Next moves from the card list to the skill list and from the skill list back to the card
        // list, each under its own tag.
        click(current().requireView().findViewById(R.id.btnNext));
        assertTrue(current() instanceof SkillpediaFragment);
        assertEquals("SKILL", current().getTag());
        click(current().requireView().findViewById(R.id.btnNext));
        assertTrue(current() instanceof CardpediaFragment);
        assertEquals("CARD", current().getTag());
        // Back from either list returns to HomeFragment, tagged "HOME".
        click(current().requireView().findViewById(R.id.btnBack));
        assertTrue(current() instanceof HomeFragment);
        assertEquals("HOME", current().getTag());
        show(new SkillpediaFragment(), "SKILL");
        click(current().requireView().findViewById(R.id.btnBack));
        assertTrue(current() instanceof HomeFragment);
    }
}
