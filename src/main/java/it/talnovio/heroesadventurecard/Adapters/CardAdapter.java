/*
 * Lets a card pager report its base elevation, its page count and the CardView shown at each
 * position.
 */
package it.talnovio.heroesadventurecard.Adapters;

import androidx.cardview.widget.CardView;

public interface CardAdapter {
    static final int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int i);

    int getCount();
}
