/*
 * Binds a grid of reward offers, one Service per cell, showing its image, name, HTML text and a
 * buy button labelled with its price. getView inflates a cell once, keeps its views in a Holder
 * tag and refills them from the list on each bind. Offers whose type is null are drawn dimmed and
 * without a buy button. Pressing buy forwards to the parent GridView's performItemClick with the
 * position, so the grid's item click listener handles the purchase.
 */
package it.talnovio.heroesadventurecard.VoidMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;


public class VoidChooseRewardAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<Service> globalServiceList;

    public static final String mypreference = "save_adventure";
    FontHelper fontHelper;
    private SharedPreferences sharedpreferences;

    public VoidChooseRewardAdapter(Context ctx, ArrayList<Service> globalServiceList) {
        this.ctx = ctx;
        this.globalServiceList = globalServiceList;
    }

    @Override
    public int getCount() {
        // Logs the list size under the SERVICE tag each time the count is queried.
        Log.d("SERVICE", ""+ globalServiceList.size());
        return globalServiceList.size();
    }

    @Override
    public Object getItem(int i) {
        return globalServiceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so any recycled view passed back to getView was last
        // bound to this same position.
        return position;
    }

    /**
     * Returns at least 1, because ListView and GridView reject a count of 0 when the adapter
     * is set.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        fontHelper = new FontHelper(ctx);
        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        View holder_view;
        Holder holder;

        if(view == null) {

            holder = new Holder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder_view = inflater.inflate(R.layout.item_choose_reward_void, parent, false);

            holder.relative_choose_card = (RelativeLayout) holder_view.findViewById(R.id.relative_choose_card);
            holder.cardpedia_layout = (RelativeLayout) holder_view.findViewById(R.id.cardpedia_layout);
            holder.cardpedia_image = (ImageView) holder_view.findViewById(R.id.cardpedia_image);
            holder.cardpedia_title = (TextView) holder_view.findViewById(R.id.cardpedia_title);
            fontHelper.setFont(holder.cardpedia_title);
            holder.cardpedia_text = (TextView) holder_view.findViewById(R.id.cardpedia_text);
            fontHelper.setFont(holder.cardpedia_text);

            holder.buy_btn = (Button) holder_view.findViewById(R.id.btnBuy);

            fontHelper.setFont(holder.buy_btn);

            holder_view.setTag(holder);

        } else {

            holder_view = view;
            holder = (Holder) holder_view.getTag();
        }

        // Picasso rejects a zero resource id, so the image name of every Service must match an
        // existing drawable.
        int image_id = ctx.getResources().getIdentifier("drawable/" + globalServiceList.get(position).image, null, ctx.getPackageName());
        Picasso.get().load(image_id).into(holder.cardpedia_image);

        holder.cardpedia_title.setText(globalServiceList.get(position).name);
        // price is used directly as the button label.
        holder.buy_btn.setText(globalServiceList.get(position).price);

        holder.cardpedia_text.setText(Utils.fromHtml(globalServiceList.get(position).text));

        // A null type marks an offer that cannot be bought. The button is removed from the layout,
        // and the image is drawn at 70% opacity under a gray multiply filter.
        if(globalServiceList.get(position).type == null) {

            holder.buy_btn.setVisibility(View.GONE);
            holder.cardpedia_image.setAlpha(0.7f);
            holder.cardpedia_image.setColorFilter(ctx.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
        }

        // The listener is set again on every bind so it captures this position. The parent must be
        // a GridView for the cast.
        holder.buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        return holder_view;
    }

    /**
     * Holds the child views of one cell, looked up once when the cell is inflated.
     */
    public class Holder {

        RelativeLayout cardpedia_layout;
        RelativeLayout relative_choose_card;
        ImageView cardpedia_image;
        Button buy_btn;
        AnimationDrawable animationSprite;
        TextView cardpedia_title;
        TextView cardpedia_text;

        private Holder() {}
    }

}
