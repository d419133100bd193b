/*
 * Shows skills in a RecyclerView, one row per Skill, with image, name, HTML description, price and
 * a buy button. The constructor fixes the list and the evilMerchant mode. onCreateViewHolder
 * inflates a row and builds the shared FontHelper, and onBindViewHolder passes the Skill at that
 * position to ViewHolder.setData, which resolves image and text resources by name. Row taps and
 * buy taps reach the OnItemClickListener with the row position.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

public class ListSkillAdapter extends RecyclerView.Adapter<ListSkillAdapter.ViewHolder> {
    private Context context;
    /**
     * Fixed at construction, so every row takes the same price branch in setData.
     */
    private boolean evilMerchant;

    private List<Skill> list;

    private OnItemClickListener onItemClickListener;
    private FontHelper fh;

    private Resources res;


    // BINDING DATA
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Skill skill = this.list.get(position);
        holder.setData(skill);
    }

    // VIEW INFLATING
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_skill, parent, false);
        // One FontHelper is rebuilt whenever a row is created and shared by all holders; setData
        // can rely on it because RecyclerView always creates a holder before binding it.
        fh = new FontHelper(parent.getContext());
        return new ViewHolder(view, this.onItemClickListener);
    }

    // ITEM COUNT
    @Override
    public int getItemCount() {
        return this.list.size();
    }


    public ListSkillAdapter(Context context, List<Skill> items, boolean evilMerchant) {
        this.list = items;
        this.context = context;
        this.res = context.getResources();
        this.evilMerchant = evilMerchant;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemBuy(View view, int pos);
    }

    /**
     * Holders capture the listener when they are built, so call this before the RecyclerView
     * creates rows; holders made earlier keep the old listener, possibly null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvPrice;
        private TextView tvName;
        private TextView tvText;
        private Button btnBuy;

        public ViewHolder(View v, final OnItemClickListener listener) {
            super(v);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            tvPrice = (TextView) v.findViewById(R.id.price);
            tvName = (TextView) v.findViewById(R.id.tvCodeName);
            tvText = (TextView) v.findViewById(R.id.tvVersionName);
            btnBuy = (Button) v.findViewById(R.id.button_buy);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is not currently bound, e.g. during removal; the
                    // size check skips a position past the end of the list.
                    int pos = getBindingAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION && pos < list.size()) {
                        listener.onItemClick(v, pos);
                    }
                }
            });

            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getBindingAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION && pos < list.size()) {
                        listener.onItemBuy(v, pos);
                    }
                }
            });
        }

        public void setData(Skill item) {
            // Looks up a string resource named by item.text; when none matches the id is 0, so
            // item.text must name an existing string for getString below to succeed.
            int resID = res.getIdentifier(item.text, "string", context.getPackageName());

            String drawableName = "drawable/" + item.image;

            // With a null type the name carries its own type prefix, e.g. image "x" resolves as
            // drawable/x.
            int resImage = res.getIdentifier(drawableName, null, context.getPackageName());

            ivImage.setImageResource(resImage);
            fh.setFont(btnBuy);

            // Evil-merchant rows drop any compound drawable on the price and show the cost with a
            // " MAX HP" suffix in magenta, e.g. a cost of 3 reads "3 MAX HP".
            if (evilMerchant) {
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                tvPrice.setText(item.cost + " MAX HP");
                tvPrice.setTextColor(Color.MAGENTA);
            } else {
                tvPrice.setText(item.cost);
            }

            fh.setFont(tvPrice);

            tvName.setText(item.name);
            fh.setFont(tvName);

            Spanned htmlText = Utils.fromHtml(res.getString(resID));
            tvText.setText(htmlText);
            fh.setFont(tvText);
        }
    }
}
