/*
 * Displays hero cards in a RecyclerView with the card art, a frame chosen by corruption or rarity,
 * a combat or magic symbol, the name and the composed card text. Row taps are reported back by
 * position. A skeleton count given at construction feeds into the card text only for cards whose
 * multiplier target is skeletons. Holders are recycled between positions, so setData clears the
 * Picasso-loaded images before it chooses new ones.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

import com.squareup.picasso.Picasso;

public class ListGenericCardAdapter extends RecyclerView.Adapter<ListGenericCardAdapter.ViewHolder> {

    private Context context;
    private List<HeroCard> list;
    private OnItemClickListener onItemClickListener;
    /**
     * An extra count passed to composeCardText for cards that target skeletons. A value of 0 or
     * less means every card uses the plain text.
     */
    private int skeleton;
    private FontHelper fontHelper;

    public ListGenericCardAdapter(Context context, List<HeroCard> list, int skeletons) {
        this.context = context;
        this.list = list;
        this.skeleton = skeletons;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ListGenericCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_card, parent, false);
        // Created for each holder and shared through this field with setData.
        fontHelper = new FontHelper(context);
        return new ListGenericCardAdapter.ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ListGenericCardAdapter.ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;
        private ImageView ivBorder;
        private ImageView ivType;
        private TextView tvCodeName, tvVersionName;

        public ViewHolder(View itemView, final ListGenericCardAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivBorder = itemView.findViewById(R.id.ivBorder);
            ivType = itemView.findViewById(R.id.ivType);
            tvCodeName = itemView.findViewById(R.id.tvCodeName);
            tvVersionName = itemView.findViewById(R.id.tvVersionName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();

                    // Taps made during a layout change, or on a position beyond the current list
                    // size, are dropped.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION &&
                            position >= 0 && position < list.size()) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        public void setData(final HeroCard hc) {
            ivImage.setImageResource(context.getResources().getIdentifier("drawable/" + hc.image, null, context.getPackageName()));
            // Cancels any pending load and empties the frame and the symbol first. Otherwise a
            // recycled row could keep the previous card's images, or receive them later, when this
            // card loads none, as happens for rarity "null".
            Picasso.get().cancelRequest(ivBorder);
            ivBorder.setImageDrawable(null);
            Picasso.get().cancelRequest(ivType);
            ivType.setImageDrawable(null);

            // Corruption is checked before rarity, so a corrupted card always gets the corrupted
            // frame whatever its rarity.
            if (hc.isCorrupted()) {
                Picasso.get().load(R.drawable.corrupted_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("0")) {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("1") || hc.rarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("2") || hc.rarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("3") || hc.rarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(ivBorder);
            } else if (!hc.rarity.equals("null")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(ivBorder);
            }

            // A rarity of "null" also suppresses the type symbol. Types other than "1" or "2"
            // leave the symbol empty after the clear above.
            if (hc.type != null && !hc.rarity.equals("null")) {
                if (hc.type.equals("1")) {
                    Picasso.get().load(R.drawable.common_combat_symbol).into(ivType);
                } else if (hc.type.equals("2")) {
                    Picasso.get().load(R.drawable.common_magic_symbol).into(ivType);
                }
            }

            tvCodeName.setText(hc.name);
            fontHelper.setFont(tvCodeName);

            // multipliertarget must be non-null. For example, with skeleton 3, a card targeting
            // "target_skeleton" gets 3 as the fifth numeric argument of composeCardText. Other
            // cards get 0 there, and so does every card when skeleton is 0.
            if (hc.multipliertarget.equals("target_skeleton") && skeleton > 0) {
                String cardText = Utils.composeCardText(context, hc, 0, 0, 0, 0, skeleton, "", -1, false);
                tvVersionName.setText(Utils.fromHtml(cardText));
            } else {
                String cardText = Utils.composeCardText(context, hc, 0, 0, 0, 0, 0, "", -1, false);
                tvVersionName.setText(Utils.fromHtml(cardText));
            }
            fontHelper.setFont(tvVersionName);
        }
    }

    public void setOnItemClickListener(ListGenericCardAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The single callback receives the tapped row view and the card's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
