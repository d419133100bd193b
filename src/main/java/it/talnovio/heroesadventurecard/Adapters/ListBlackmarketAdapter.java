/*
 * Shows services for sale in a RecyclerView, each row with an image, name, HTML-formatted text,
 * price and buy button. onCreateViewHolder inflates the row and creates the shared FontHelper.
 * onBindViewHolder passes the service at that position to the holder's setData, which fills the
 * row and wires the buy button to the adapter's click listener.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

public class ListBlackmarketAdapter extends RecyclerView.Adapter<ListBlackmarketAdapter.ViewHolder> {

    private Context context;
    private FontHelper fh;
    /**
     * Read from the adapter at tap time, so setting it later still reaches rows already on screen.
     */
    private OnItemClickListener onItemClickListener;
    private List<Service> list;
    private Resources res;

    public ListBlackmarketAdapter(Context context, List<Service> list) {
        this.context = context;
        this.list = list;
        res = context.getResources();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Service item = list.get(position);
        holder.setData(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_blackmarket, parent, false);
        fh = new FontHelper(context);
        return new ViewHolder(view, onItemClickListener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(int position);
    }


    /**
     * Must be set before the first buy tap, because the button calls it directly.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvText, tvPrice;
        private Button btnBuy;
        private ImageView ivImage;

        public ViewHolder(View view, final OnItemClickListener onItemClickListener) {
            super(view);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            btnBuy = (Button) view.findViewById(R.id.button_buy);
            tvPrice = (TextView) view.findViewById(R.id.price);
            tvName = (TextView) view.findViewById(R.id.tvCodeName);
            tvText = (TextView) view.findViewById(R.id.tvVersionName);

        }

        /**
         * Runs on every bind, so a recycled row gets the new service's values and a click listener
         * that replaces the old one.
         */
        public void setData(Service item) {

            ivImage.setImageResource(res.getIdentifier("drawable/" + item.image, null, context.getPackageName()));
            fh.setFont(btnBuy);
            tvPrice.setText(item.price);
            fh.setFont(tvPrice);
            tvName.setText(item.name);
            fh.setFont(tvName);
            tvText.setText(Utils.fromHtml(item.text));
            fh.setFont(tvText);

            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reports the row's position at tap time rather than at
                    // bind time, so it stays correct after items move.
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }


}
