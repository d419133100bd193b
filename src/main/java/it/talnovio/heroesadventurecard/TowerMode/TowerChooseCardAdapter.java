package it.talnovio.heroesadventurecard.TowerMode;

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
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

/**
 * Fills a GridView with HeroCard entries, each with a buy button labelled with its price. Each
 * cell shows card art loaded through Picasso, a frame chosen by rarity code, a type symbol and
 * HTML card text. Views are reused through a Holder kept in the view tag, with one view type per
 * position, so a recycled view is only rebound to the position that created it. Taps on the cell
 * body or on the buy button both go to the GridView's performItemClick with the position, leaving
 * the action to the host's item click listener.
 */
public class TowerChooseCardAdapter extends BaseAdapter {

    public static final String mypreference = "save_adventure";

    private SharedPreferences sharedpreferences;
    private Context ctx;
    private ArrayList<HeroCard> globalCards;
    FontHelper fh;
    int skill = 0;

    public void cardsCount(int skill) {
        this.skill = skill;
    }

    public TowerChooseCardAdapter(Context ctx, ArrayList<HeroCard> globalCards) {
        this.ctx = ctx;
        this.globalCards = globalCards;
    }

    @Override
    public int getCount() {
        return globalCards.size();
    }

    @Override
    public Object getItem(int i) {
        return globalCards.get(i);
    }

    /**
     * One view type per position, with at least one for an empty list: 5 cards give 5 types, and
     * getItemViewType returns 0 to 4. The list reads this count when the adapter is set, so
     * positions must stay below the count read at that time.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, as do the forwarded clicks, so listeners identify cards by
        // position.
        return 0;
    }

    /**
     * Caches the child views found at inflation; most are reached through static accessors, while
     * buy_btn is read and written directly.
     */
    private static class Holder {
        private ImageView cardpedia_image, cardpedia_type, cardpedia_border;
        private RelativeLayout cardpedia_layout;
        private TextView cardpedia_text, cardpedia_title;
        Button buy_btn;

        public static RelativeLayout getCardpediaLayout(Holder holder) {
            return holder.cardpedia_layout;
        }

        public static void setCardpediaLayout(Holder holder, RelativeLayout cardpediaLayout) {
            holder.cardpedia_layout = cardpediaLayout;
        }

        public static ImageView getCardpediaImage(Holder holder) {
            return holder.cardpedia_image;
        }

        public static void setCardpediaImage(Holder holder, ImageView cardpediaImage) {
            holder.cardpedia_image = cardpediaImage;
        }

        public static ImageView getCardpediaType(Holder holder) {
            return holder.cardpedia_type;
        }

        public static void setCardpediaType(Holder holder, ImageView cardpediaType) {
            holder.cardpedia_type = cardpediaType;
        }

        public static ImageView getCardpediaBorder(Holder holder) {
            return holder.cardpedia_border;
        }

        public static void setCardpediaBorder(Holder holder, ImageView cardpediaBorder) {
            holder.cardpedia_border = cardpediaBorder;
        }

        public static TextView getCardpediaTitle(Holder holder) {
            return holder.cardpedia_title;
        }

        public static void setCardpediaTitle(Holder holder, TextView cardpedia_title) {
            holder.cardpedia_title = cardpedia_title;
        }

        public static TextView getCardpediaText(Holder holder) {
            return holder.cardpedia_text;
        }

        public static void setCardpediaText(Holder holder, TextView cardpedia_text) {
            holder.cardpedia_text = cardpedia_text;
        }
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        fh = new FontHelper(ctx);
        sharedpreferences = ctx.getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);

        Holder holder;

        // A null view means first use for this position: the children are looked up, fonts applied
        // and the Holder stored in the tag. Fonts are not reapplied on reuse, because a reused
        // view always belongs to the same position.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tower_card, parent, false);
            Holder.setCardpediaLayout(holder, (RelativeLayout) view.findViewById(R.id.relative_cardpedia));
            Holder.setCardpediaImage(holder, (ImageView) view.findViewById(R.id.cardpedia_image));
            Holder.setCardpediaBorder(holder, (ImageView) view.findViewById(R.id.cardpedia_border));
            Holder.setCardpediaType(holder, (ImageView) view.findViewById(R.id.cardpedia_type));
            Holder.setCardpediaTitle(holder, (TextView) view.findViewById(R.id.cardpedia_title));
            fh.setFont(Holder.getCardpediaTitle(holder));
            Holder.setCardpediaText(holder, (TextView) view.findViewById(R.id.cardpedia_text));
            fh.setFont(Holder.getCardpediaText(holder));

            // The drawable is found by the card's image name in the app package.
            int resid = ctx.getResources().getIdentifier("drawable/" + globalCards.get(position).image, null, ctx.getPackageName());
            RequestCreator imageRequest = Picasso.get().load(resid);
            imageRequest.placeholder(R.drawable.back_card_container);
            imageRequest.fit();
            imageRequest.into(Holder.getCardpediaImage(holder));

            holder.buy_btn = view.findViewById(R.id.btnBuyCard);
            fh.setFont(holder.buy_btn);

            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        // The art request runs on every bind; Picasso shows the card back as a placeholder while
        // it loads and fits the image to the view.
        int resid = ctx.getResources().getIdentifier("drawable/" + globalCards.get(position).image, null, ctx.getPackageName());
        RequestCreator imageRequest = Picasso.get().load(resid);
        imageRequest.placeholder(R.drawable.back_card_container);
        imageRequest.fit();
        imageRequest.into(Holder.getCardpediaImage(holder));

        // Rarity codes map to frames as follows: "0" neutral, "1" or "97" bronze, "2" or "98"
        // silver, "3" or "99" gold, anything else bronze. rarity is dereferenced, so every card
        // needs a non-null value.
        if (globalCards.get(position).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(Holder.getCardpediaBorder(holder));
        } else {
            if (globalCards.get(position).rarity.equals("1") || globalCards.get(position).rarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(Holder.getCardpediaBorder(holder));
            } else if (globalCards.get(position).rarity.equals("2") || globalCards.get(position).rarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(Holder.getCardpediaBorder(holder));
            } else if (globalCards.get(position).rarity.equals("3") || globalCards.get(position).rarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(Holder.getCardpediaBorder(holder));
            } else {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(Holder.getCardpediaBorder(holder));
            }
        }

        // A null type, or one other than "1" or "2", leaves the type image unchanged; for a reused
        // view that is whatever the same position showed before.
        if (globalCards.get(position).type != null) {
            if (globalCards.get(position).type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(Holder.getCardpediaType(holder));
            } else if (globalCards.get(position).type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(Holder.getCardpediaType(holder));
            }
        }

        Holder.getCardpediaTitle(holder).setText(globalCards.get(position).name);

        Holder.getCardpediaText(holder).setText(Utils.fromHtml(Utils.composeCardText(ctx, globalCards.get(position), 0, 0, 0, 0, 0, "", -1, false)));

        // parent is cast to GridView on click, so the adapter must only back a GridView; the
        // listener captures this call's position.
        Holder.getCardpediaLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0L);
            }
        });

        // The buy button's label is the card's price field, set on every bind.
        holder.buy_btn.setText(globalCards.get(position).price);

        // Forwards the same position as the cell body; listeners can tell the buy button from the
        // body by the view passed along.
        holder.buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0L);
            }
        });

        return view;
    }
}
