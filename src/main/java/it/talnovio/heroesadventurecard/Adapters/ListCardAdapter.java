/*
 * Shows a list of hero cards for purchase in a RecyclerView. Each row has the card art, a rarity
 * frame, a combat or magic symbol, the name, the price and the composed card text.
 * onCreateViewHolder inflates a row and wires its row and buy-button clicks to the listener held
 * at that moment. onBindViewHolder then fills the row through ViewHolder.setData, which reads the
 * adapter's context, its evilMerchant flag and the shared fontHelper. Each click is turned into an
 * adapter position and passed back through OnItemClickListener, either as a plain selection or as
 * a buy request.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

import com.squareup.picasso.Picasso;

public class ListCardAdapter extends RecyclerView.Adapter<ListCardAdapter.ViewHolder> {

    private Context context;
    /**
     * When true, prices are shown as health points instead of the stored price. The value is fixed
     * for the adapter's lifetime.
     */
    private boolean evilMerchant;
    private List<HeroCard> list;
    /**
     * Each ViewHolder captures this when it is created, so it must be set through
     * setOnItemClickListener before rows are created. A later change reaches only rows built
     * afterwards.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Recreated on every onCreateViewHolder and read by setData. Binding therefore relies on a
     * holder having been created first, which RecyclerView does before any bind.
     */
    private FontHelper fontHelper;

    public ListCardAdapter(Context context, List<HeroCard> list, boolean evilMerchant) {
        this.context = context;
        this.list = list;
        this.evilMerchant = evilMerchant;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the
        // position it was created for and never shares a row between two cards.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ListCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_card, parent, false);
        fontHelper = new FontHelper(parent.getContext());
        return new ListCardAdapter.ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;
        private ImageView ivBorder;
        private ImageView imgType;
        private TextView tvName;
        private TextView tvText;
        private TextView tvPrice;
        private Button btnBuy;

        public ViewHolder(View itemView, final ListCardAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);

            ivImage = itemView.findViewById(R.id.ivImage);
            ivBorder = itemView.findViewById(R.id.ivBorder);
            btnBuy = itemView.findViewById(R.id.button_buy);
            tvPrice = itemView.findViewById(R.id.price);
            tvName = itemView.findViewById(R.id.tvCodeName);
            tvText = itemView.findViewById(R.id.tvVersionName);
            imgType = itemView.findViewById(R.id.imgType);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();

                    // The position is NO_POSITION during some layout changes. The size check drops
                    // taps on rows whose item was removed from the list before the adapter was
                    // told.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION &&
                            position < list.size()) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });

            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();

                    // Uses the same guards as the row click, but a tap on the buy button goes to
                    // onItemBuy instead of onItemClick.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION &&
                            position < list.size()) {
                        onItemClickListener.onItemBuy(v, position);
                    }
                }
            });
        }

        public void setData(final HeroCard hc) {
            // Looks up the card art by drawable name in this app's package; getIdentifier returns
            // 0 when no drawable has that name.
            ivImage.setImageResource(context.getResources().getIdentifier("drawable/" + hc.image, null, context.getPackageName()));

            // rarity must be non-null here. "97", "98" and "99" share the bronze, silver and gold
            // frames with "1", "2" and "3", and any other value falls back to bronze.
            if (hc.rarity.equals("0")) {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("1") || hc.rarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("2") || hc.rarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(ivBorder);
            } else if (hc.rarity.equals("3") || hc.rarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(ivBorder);
            } else {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(ivBorder);
            }

            // Only types "1" and "2" load a symbol; any other type leaves imgType unchanged.
            if (hc.type != null) {
                if (hc.type.equals("1")) {
                    Picasso.get().load(R.drawable.common_combat_symbol).into(imgType);
                } else if (hc.type.equals("2")) {
                    Picasso.get().load(R.drawable.common_magic_symbol).into(imgType);
                }
            }

            fontHelper.setFont(btnBuy);
            if (evilMerchant) {
                // price must parse as an integer, or parseInt throws NumberFormatException.
                // Integer division truncates, so a price of "125" shows as "12 HP" and "9" shows
                // as "0 HP".
                int healthPrice = Integer.parseInt(hc.price) / 10;
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_icon_buy,0,0,0);
                tvPrice.setText(healthPrice+" HP");
            } else {
                // In normal mode the stored price string is shown unchanged, with no icon set
                // here.
                tvPrice.setText(hc.price);
            }
            fontHelper.setFont(tvPrice);

            tvName.setText(hc.name);
            fontHelper.setFont(tvName);

            // Every card gets the same fixed zero, empty, -1 and false arguments, so the text
            // varies only with hc. The result is HTML and is rendered through fromHtml.
            String cardText = Utils.composeCardText(context, hc, 0, 0, 0, 0, 0, "", -1, false);
            tvText.setText(Utils.fromHtml(cardText));
            fontHelper.setFont(tvText);
        }
    }

    public void setOnItemClickListener(ListCardAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Implemented by the screen that hosts the list. Both callbacks receive the tapped view and
     * the item's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemBuy(View view, int position);
    }
}
