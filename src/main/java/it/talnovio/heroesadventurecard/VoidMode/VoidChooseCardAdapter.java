/*
 * Binds the rows of a card choice grid. Each row shows two HeroCard options, read from indices 0
 * and 1 of one inner list, plus a take button. On a fresh row, getView inflates the layout, looks
 * up its child views once, styles the text and keeps the views in a Holder tag. On every bind it
 * loads both card images, frames and type icons with Picasso and sets the titles. Every clickable
 * part of a row forwards to the parent GridView's performItemClick with the row position, so the
 * grid's item click listener tells the choices apart by the clicked view.
 */
package it.talnovio.heroesadventurecard.VoidMode;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;


public class VoidChooseCardAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * The outer list has one entry per grid row. Each inner list must hold at least two cards,
     * because getView reads its indices 0 and 1.
     */
    private ArrayList<ArrayList<HeroCard>> globalCards;

    /**
     * Name of the SharedPreferences file that getView opens in MODE_PRIVATE on every bind.
     */
    public static final String mypreference = "save_adventure";
    FontHelper fontHelper;
    private SharedPreferences sharedpreferences;
    int cards = 0;

    public VoidChooseCardAdapter(Context ctx, ArrayList<ArrayList<HeroCard>> globalCards) {
        this.ctx = ctx;
        this.globalCards = globalCards;
    }

    public void cardsCount(int n) {
        cards = n;
    }

    @Override
    public int getCount() {
        // There is one row per pair of cards, so a list of three pairs gives three rows showing
        // six cards.
        return globalCards.size();
    }

    @Override
    public Object getItem(int i) {
        return globalCards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, and the click forwarding below also passes 0, so listeners must
        // rely on position rather than id.
        return 0;
    }

    /**
     * Every row is ignored for recycling, so each row view is inflated for its own position.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * A single view type is reported, so the count stays valid when globalCards is empty or grows.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The helper is rebuilt on every bind, but it styles text only when a row is freshly
        // inflated below.
        fontHelper = new FontHelper(ctx);
        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        View holder_view;
        Holder holder;

        // A null view means there is no row to reuse: the layout is inflated, its children are
        // looked up once and they are stored in a Holder tag. Otherwise the Holder is read back
        // from the tag and the lookups are skipped.
        if(view == null) {

            holder = new Holder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder_view = inflater.inflate(R.layout.item_choose_card_void, parent, false);

            holder.card_layout_1_1 = (RelativeLayout) holder_view.findViewById(R.id.card_layout_1_1);
            holder.card_layout_1_2 = (RelativeLayout) holder_view.findViewById(R.id.card_layout_1_2);

            holder.cardpedia_layout_1 = (RelativeLayout) holder_view.findViewById(R.id.cardlayout_1_1);
            holder.cardpedia_layout_2 = (RelativeLayout) holder_view.findViewById(R.id.cardlayout_1_2);
            holder.cardpedia_image_1 = (ImageView) holder_view.findViewById(R.id.ivImage_1_1);
            holder.cardpedia_image_2 = (ImageView) holder_view.findViewById(R.id.ivImage_1_2);
            holder.cardpedia_type_1 = (ImageView) holder_view.findViewById(R.id.imgType_1_1);
            holder.cardpedia_type_2 = (ImageView) holder_view.findViewById(R.id.imgType_1_2);
            holder.cardpedia_border_1 = (ImageView) holder_view.findViewById(R.id.ivBorder_1_1);
            holder.cardpedia_border_2 = (ImageView) holder_view.findViewById(R.id.ivBorder_1_2);
            holder.cardpedia_title_1 = (TextView) holder_view.findViewById(R.id.voidCard_1_1);
            holder.cardpedia_title_2 = (TextView) holder_view.findViewById(R.id.voidCard_1_2);

            fontHelper.setFont(holder.cardpedia_title_1);
            fontHelper.setFont(holder.cardpedia_title_2);

            holder.takecard_btn = (Button) holder_view.findViewById(R.id.btnTakeCard);

            fontHelper.setFont(holder.takecard_btn);

            holder_view.setTag(holder);

        } else {

            holder_view = view;
            holder = (Holder) holder_view.getTag();
        }
        RequestCreator image;
        int image_id;

        // getIdentifier returns 0 when no drawable matches the card's image name. In that case the
        // ternary loads a null path, which makes Picasso skip the request and show only the
        // placeholder, instead of passing 0, which Picasso rejects as a resource id.
        image_id = ctx.getResources().getIdentifier("drawable/" + globalCards.get(position).get(0).image, null, ctx.getPackageName());
        image = image_id != 0 ? Picasso.get().load(image_id) : Picasso.get().load((String) null);
        image.placeholder(R.drawable.back_card_container);
        // The fade-in is disabled so a rebound row swaps to its image at once.
        image.noFade();
        image.into(holder.cardpedia_image_1);

        holder.cardpedia_title_1.setText(globalCards.get(position).get(0).name);

        // Same lookup and placeholder handling for the second card of the pair.
        image_id = ctx.getResources().getIdentifier("drawable/" + globalCards.get(position).get(1).image, null, ctx.getPackageName());
        image = image_id != 0 ? Picasso.get().load(image_id) : Picasso.get().load((String) null);
        image.placeholder(R.drawable.back_card_container);
        image.noFade();
        image.into(holder.cardpedia_image_2);

        holder.cardpedia_title_2.setText(globalCards.get(position).get(1).name);

        // The frame is chosen by the rarity string: "0" is neutral, "1" or "97" bronze, "2" or
        // "98" silver, "3" or "99" gold, and any other value neutral. For example, a rarity of
        // "98" fails the first two tests and loads the silver frame. rarity must not be null,
        // because equals is called on it.
        if(globalCards.get(position).get(0).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.cardpedia_border_1);
        }
        else if(globalCards.get(position).get(0).rarity.equals("1") || globalCards.get(position).get(0).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(holder.cardpedia_border_1);
        }
        else if(globalCards.get(position).get(0).rarity.equals("2") || globalCards.get(position).get(0).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(holder.cardpedia_border_1);
        }
        else if(globalCards.get(position).get(0).rarity.equals("3") || globalCards.get(position).get(0).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(holder.cardpedia_border_1);
        }
        else {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.cardpedia_border_1);
        }

        // Same frame mapping, applied to the second card.
        if(globalCards.get(position).get(1).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.cardpedia_border_2);
        }
        else if(globalCards.get(position).get(1).rarity.equals("1") || globalCards.get(position).get(1).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(holder.cardpedia_border_2);
        }
        else if(globalCards.get(position).get(1).rarity.equals("2") || globalCards.get(position).get(1).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(holder.cardpedia_border_2);
        }
        else if(globalCards.get(position).get(1).rarity.equals("3") || globalCards.get(position).get(1).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(holder.cardpedia_border_2);
        }
        else {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.cardpedia_border_2);
        }

        // Only type "1" (combat symbol) and type "2" (magic symbol) load an icon. A null type or
        // any other value leaves the type image as it was.
        if(globalCards.get(position).get(0).type != null) {

            if(globalCards.get(position).get(0).type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(holder.cardpedia_type_1);
            }
            else if(globalCards.get(position).get(0).type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(holder.cardpedia_type_1);
            }
        }

        if(globalCards.get(position).get(1).type != null) {

            if(globalCards.get(position).get(1).type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(holder.cardpedia_type_2);
            }
            else if(globalCards.get(position).get(1).type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(holder.cardpedia_type_2);
            }
        }

        // The listeners are set on every bind so they capture this bind's position. Each one
        // passes the clicked view, the row position and id 0 to performItemClick. The parent must
        // be a GridView, or the cast throws.
        holder.card_layout_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        holder.card_layout_1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        holder.takecard_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        return holder_view;
    }

    /**
     * Caches a row's child views so a reused row skips the findViewById lookups.
     */
    public class Holder {

        ImageView cardpedia_image_1;
        ImageView cardpedia_image_2;
        ImageView cardpedia_type_1;
        ImageView cardpedia_type_2;
        ImageView cardpedia_border_1;
        ImageView cardpedia_border_2;
        RelativeLayout cardpedia_layout_1;
        RelativeLayout cardpedia_layout_2;
        RelativeLayout card_layout_1_1;
        RelativeLayout card_layout_1_2;
        TextView cardpedia_title_1;
        TextView cardpedia_title_2;
        Button takecard_btn;

        private Holder() {}
    }

}
