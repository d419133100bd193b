/*
 * Lists services for purchase in a RecyclerView with a buy button on each row. Only that button
 * reports a tap, passing the row's position to an optional listener. Prices of "remove" and "food"
 * services can be multiplied by counts that are fixed, together with the increaseCost flag, when
 * the adapter is built. Other types show their price text as given. Each Service's type picks the
 * row background and a currency icon, and its image name is resolved to a drawable when the row is
 * bound.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

public class ListServiceAdapter extends RecyclerView.Adapter<ListServiceAdapter.ViewHolder> {
    private List<Service> list;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private FontHelper fontHelper;
    /**
     * Multipliers for the remove and food prices when increaseCost is true. They are read only
     * from the constructor, so a changed count needs a new adapter.
     */
    private int remove_service_count, food_service_count, upgrade_service_count;
    /**
     * When false, the remove and food prices are shown at their base value, with no multiplier.
     */
    private boolean increaseCost;
    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_service, parent, false);
        // Replaced on every onCreateViewHolder call. setData relies on it being set, which holds
        // because a holder is always created before it is bound.
        fontHelper = new FontHelper(context);
        return new ViewHolder(view, onItemClickListener);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvName, tvText, tvPrice;
        private Button btnBuy;
        private RelativeLayout relativeService;
        public ViewHolder(@NonNull View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            relativeService = itemView.findViewById(R.id.relativeService);
            ivImage = itemView.findViewById(R.id.ivImage);
            btnBuy = itemView.findViewById(R.id.button_buy);
            tvPrice = itemView.findViewById(R.id.price);
            tvName = itemView.findViewById(R.id.tvCodeName);
            tvText = itemView.findViewById(R.id.tvVersionName);
            // Only the buy button gets a listener, so a tap elsewhere on the row reports nothing.
            // The listener captured here is the constructor argument, so one set later does not
            // reach holders that already exist.
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getBindingAdapterPosition();
                    if (onItemClickListener != null) {
                        // Drops taps while the position is pending (NO_POSITION) or past the end
                        // of a list that shrank without a notify.
                        if (pos != RecyclerView.NO_POSITION && pos < list.size()) {
                            onItemClickListener.onItemClick(view, pos);
                        }
                    }
                }
            });
        }
        public void setData(Service service) {
            // service.type must be non-null. "upgrade" rows get the red background drawable, and
            // every other type gets the plain one.
            if(service.type.equals("upgrade")){
                relativeService.setBackgroundResource(R.drawable.item_container_pergamena_red);
            }else{
                relativeService.setBackgroundResource(R.drawable.item_container_pergamena);
            }
            // The drawable is looked up by "drawable/" plus the image name, with a null type
            // argument, in the app's own package.
            ivImage.setImageResource( context.getResources().getIdentifier("drawable/"+service.image,null, context.getPackageName()));
            fontHelper.setFont(btnBuy);
            // For this type the price string must parse as an int. With increaseCost true, a price
            // of "50" and a remove_service_count of 3 shows 150. A count of 0 shows 0.
            if(service.type.equals("remove")){
                int priceService = Integer.parseInt(service.price);
                if(increaseCost){
                    priceService =  priceService * remove_service_count;
                }
                tvPrice.setText(String.valueOf(priceService));
            }else if(service.type.equals("food")){
                int priceService = Integer.parseInt(service.price);
                if(increaseCost){
                    priceService = priceService * food_service_count;
                }
                tvPrice.setText(String.valueOf(priceService));
            }else{
                // Every other type, "upgrade" included, shows the price text exactly as stored,
                // without parsing it.
                tvPrice.setText(service.price);
            }
            // Only refresh_card prices get the small blue gem drawn on the end side, after the
            // number.
            if(service.type.equals("refresh_card")){
                tvPrice.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.gem_blue_small, 0);
            }
            fontHelper.setFont(tvPrice);
            tvName.setText(service.name);
            fontHelper.setFont(tvName);
            // Unlike Skill, service.text holds the content itself, not a resource name, so it is
            // passed straight to Utils.fromHtml.
            tvText.setText(Utils.fromHtml(service.text));
            fontHelper.setFont(tvText);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongPress(int position);
    }
    public ListServiceAdapter(Context context, List<Service> list, int remove_service_count, int food_service_count, int upgrade_service_count, boolean increaseCost) {
        this.context = context;
        this.list = list;
        this.remove_service_count = remove_service_count;
        this.food_service_count = food_service_count;
        this.upgrade_service_count = upgrade_service_count;
        this.increaseCost = increaseCost;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
