/*
 * Holds the views of one card row: the card layout, its image, border and effect images with rune
 * variants, and the info, ability and cost buttons, all found once when the holder is built.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.R;

// The ViewHolder
class PlaceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, so code in this package reads the views directly instead of calling
     * findViewById on every bind.
     */
    RelativeLayout mlayout;
    ImageView mImage;
    ImageView mBorder, mBorderRune;
    ImageView mEffect, mEffectRune;
    Button info, ability, cost;

    public PlaceViewHolder(View v) {
        super(v);
        // Get the layout ids and store them in the fields.
        mlayout = (RelativeLayout) v.findViewById(R.id.cardlayout);
        mImage = (ImageView) v.findViewById(R.id.cardImage);
        mEffect = (ImageView) v.findViewById(R.id.cardEffect);
        mBorder = (ImageView) v.findViewById(R.id.cardBorder);
        mEffectRune = (ImageView) v.findViewById(R.id.cardEffectRune);
        mBorderRune = (ImageView) v.findViewById(R.id.cardBorderRune);
        info = (Button) v.findViewById(R.id.info);
        ability = (Button) v.findViewById(R.id.ability);
        cost = (Button) v.findViewById(R.id.cost);
    }
}
