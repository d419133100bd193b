package it.talnovio.heroesadventurecard.Classes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import it.talnovio.heroesadventurecard.Adapters.CardAdapter;

/**
 * Raises the card in front of the reward pager and, with scaling on, makes it a little larger.
 * While a page is dragged the current card hands its lift over to the next one.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float SCALE_GAIN = 0.1f;

    private final ViewPager viewPager;
    private final CardAdapter adapter;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        scalingEnabled = enable;
        lift(viewPager.getCurrentItem(), 1f);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        lift(position, 1f - positionOffset);
        lift(position + 1, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** amount 1 = the card in front, 0 = a card at the side. */
    private void lift(int position, float amount) {
        if (position < 0 || position >= adapter.getCount())
            return;
        CardView card = adapter.getCardViewAt(position);
        if (card == null)
            return;
        float scale = scalingEnabled ? 1f + SCALE_GAIN * amount : 1f;
        card.setScaleX(scale);
        card.setScaleY(scale);
        float base = adapter.getBaseElevation();
        card.setCardElevation(base + base * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * amount);
    }
}
