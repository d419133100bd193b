/*
 * Binds the hero cards offered in the dungeon draft to rows of a vertical list. Each row shows the
 * card's image, type symbol, rarity border, name and composed rule text in a bundled pixel font.
 * It plays a short slide-and-flash animation whenever it is bound. The adapter reads from the list
 * reference it is given, so the owning screen refills that same list and calls
 * notifyDataSetChanged to show a new offer.
 */
package it.talnovio.heroesadventurecard.DungeonMode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

public class ChooseCardsAdapter extends RecyclerView.Adapter<ChooseCardsAdapter.ViewHolder> {

    private Context context;
    /**
     * context resolves drawables by name and loads assets; list is kept as the caller's reference,
     * so changes the caller makes appear after a notify call.
     */
    private List<HeroCard> list;

    public ChooseCardsAdapter(Context context, List<HeroCard> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Loaded in onCreateViewHolder and read in setData; a holder is always created before it is
     * bound, so the font is set by the time setData runs.
     */
    private Typeface font;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageView ivFlash;
        private ImageView ivBorder;
        private TextView tvName;
        private TextView tvText;
        private ImageView imgType;
        private RelativeLayout mLayout;

        /**
         * Looks up each child view once so that binding does not search the layout again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mLayout =  itemView.findViewById(R.id.relativeDungeonCard);
            ivImage =  itemView.findViewById(R.id.ivImage);
            ivFlash =  itemView.findViewById(R.id.flash);
            ivBorder =  itemView.findViewById(R.id.ivBorder);
            tvName =  itemView.findViewById(R.id.tvCodeName);
            tvText =  itemView.findViewById(R.id.tvVersionName);
            imgType =  itemView.findViewById(R.id.imgType);
        }

         void setData(HeroCard card) {
            // card.image is a drawable name resolved at runtime with getIdentifier, which yields 0
            // when no drawable of that name exists in the package.
            ivImage.setImageResource(context.getResources().getIdentifier("drawable/" + card.image, null, context.getPackageName()));
             // Type "1" gets the combat symbol and "2" the magic symbol; a null or any other type
             // leaves imgType as it was.
             if (card.type != null) {
                 if (card.type.equals("1")) {
                     imgType.setImageResource(R.drawable.combat_symbol);
                 } else if (card.type.equals("2")) {
                     imgType.setImageResource(R.drawable.magic_symbol);
                 }
             }
            // Rarity picks the border: "0" other, "1" or "97" common, "2" or "98" uncommon, "3" or
            // "99" rare, and any other value falls back to common.
            if(card.rarity.equals("0")) {
                ivBorder.setImageResource(R.drawable.border_other);
            } else if (card.rarity.equals("1") || card.rarity.equals("97")) {
                ivBorder.setImageResource(R.drawable.border_common);
            } else if(card.rarity.equals("2") || card.rarity.equals("98")) {
                ivBorder.setImageResource(R.drawable.border_uncommon);
            } else if(card.rarity.equals("3") || card.rarity.equals("99")) {
                ivBorder.setImageResource(R.drawable.border_rare);
            } else {
                ivBorder.setImageResource(R.drawable.border_common);
            }
            tvName.setText(card.name);
            tvName.setTypeface(font);
            // Card text is composed by Utils with fixed zero and false arguments, then rendered as
            // HTML markup.
            tvText.setText(Utils.fromHtml(Utils.composeCardText(context, card, 0, 0, false, false, 0)));
            tvText.setTypeface(font);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dungeon_card, viewGroup, false);
        // The typeface is created again from the asset each time a holder is made, and setData
        // applies the most recently created one.
        font = Typeface.createFromAsset(context.getAssets(), "dpcomic.ttf");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setData(list.get(position));
        // Each bind shows the flash overlay and slides the row from 0 to 300 pixels right over 200
        // ms; the end listener hides the flash, and the row keeps its final offset until the next
        // bind restarts it at 0.
        holder.ivFlash.setVisibility(View.VISIBLE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(holder.mLayout, "translationX", 0, 300);
        oa.setDuration(200);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.ivFlash.setVisibility(View.INVISIBLE);
            }
        });
        oa.start();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Row click callbacks, kept through setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemLongPress(int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
