/*
 * Fills a grid with one tile per card in the given list, as a browsable card catalogue. getView
 * inflates a new tile on each call and loads the card art by drawable name. It picks a frame by
 * rarity and a symbol by type, dims and locks cards that Utils.checkUnlocked rejects for the given
 * level, and writes the card text. Cards whose name contains "Pumpkin" are hidden as "???" and
 * ignore taps; taps on other cards go to the GridView's item click.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class GridCardpediaAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Backing list; a tile's grid position equals its index here.
     */
    private ArrayList<HeroCard> globalCards;
    /**
     * These hold the views of the tile being built and are overwritten on each getView call, so
     * they refer only to the last tile bound.
     */
    private TextView cardpedia_title;
    private ImageView cardpedia_image;
    private ImageView cardpedia_lock;
    private ImageView cardpedia_border;
    private ImageView cardpedia_type;
    private TextView cardpedia_text;
    private RelativeLayout cardpedia_layout;
    FontHelper fh;
    private SharedPreferences sharedpreferences;
    public static final String mypreference = "save_adventure";

    /**
     * The player level, passed to Utils.checkUnlocked together with each card's own level.
     */
    private int level;

    public GridCardpediaAdapter(Context ctx, ArrayList<HeroCard> globalCards, int level) {
        this.ctx = ctx;
        this.globalCards = globalCards;
        this.level = level;
    }

    @Override
    public int getCount() {
        return globalCards.size();
    }

    @Override
    public Object getItem(int i) {
        return globalCards.get(i);}

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so click listeners must rely on position.
        return 0;
    }

    /**
     * The recycled view argument is replaced by a fresh inflation every time, so no dimming or
     * lock from a previous card carries over when scrolling.
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fh = new FontHelper(ctx);

        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        view = inflater.inflate(R.layout.item_cardpedia, parent, false);

        cardpedia_layout = view.findViewById(R.id.relative_cardpedia);

        cardpedia_image = view.findViewById(R.id.cardpedia_image);
        cardpedia_lock = view.findViewById(R.id.cardpedia_lock);
        cardpedia_border = view.findViewById(R.id.cardpedia_border);
        cardpedia_type = view.findViewById(R.id.cardpedia_type);

        cardpedia_title = view.findViewById(R.id.cardpedia_title);
        fh.setFont(cardpedia_title);
        cardpedia_text = view.findViewById(R.id.cardpedia_text);
        fh.setFont(cardpedia_text);

        // Resolves the card's image name to a drawable id. The back-of-card image shows as a
        // placeholder while Picasso loads the art, with no fade-in.
        int image_value = ctx.getResources().getIdentifier("drawable/" + globalCards.get(position).image, null, ctx.getPackageName());

        final RequestCreator request;
        request = Picasso.get().load(image_value);

        //optionally, set the default placeholder image
        request.placeholder(R.drawable.back_card_container);
        request.noFade();
        request.into(cardpedia_image);



        // Taps on Pumpkin cards stop here. Other taps are re-sent through the GridView, so its
        // OnItemClickListener receives this position and id 0.
        cardpedia_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(globalCards.get(position).name.contains("Pumpkin"))return;

                ((GridView) parent).performItemClick(v, position, 0);

            }
        });

        // The card level is parsed from its string field. A locked card keeps its name and text
        // but is shown at 70% alpha, gray-multiplied, with the lock icon.
        if (!Utils.checkUnlocked(Integer.parseInt(globalCards.get(position).level), level, sharedpreferences)) {
            cardpedia_image.setAlpha(0.7f);
            cardpedia_image.setColorFilter(ctx.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            cardpedia_lock.setVisibility(View.VISIBLE);
        }

        cardpedia_title.setText(globalCards.get(position).name);

        // Frame by rarity code: "0" is neutral, "1" or "97" bronze, "2" or "98" silver, "3" or
        // "99" gold, and any other code bronze.
        if (globalCards.get(position).rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border);
        } else if (globalCards.get(position).rarity.equals("1") || globalCards.get(position).rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border);
        } else if (globalCards.get(position).rarity.equals("2") || globalCards.get(position).rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border);
        } else if (globalCards.get(position).rarity.equals("3") || globalCards.get(position).rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border);
        } else {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border);
        }

        // A null type or a Pumpkin card gets no symbol. Type "1" gets the combat symbol, "2" the
        // magic one, and any other value none.
        if (globalCards.get(position).type != null && !globalCards.get(position).name.contains("Pumpkin")) {

            if (globalCards.get(position).type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type);
            } else if (globalCards.get(position).type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type);
            }
        }


        Log.d("CARDPEDIA", globalCards.get(position).name);


        // The same fixed arguments are passed for every card, so the text shown depends only on
        // the card itself.
        cardpedia_text.setText(Utils.fromHtml(Utils.composeCardText(ctx, globalCards.get(position), 0, 0, 0, 0, 0, "", -1, false)));

        // This runs after the title and text are set, so it overwrites them, and it makes the
        // image fully transparent.
        if (globalCards.get(position).name.contains("Pumpkin")) {
            cardpedia_image.setAlpha(0f);
            cardpedia_lock.setVisibility(View.VISIBLE);
            cardpedia_image.setColorFilter(ctx.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);

            cardpedia_title.setText("\n???");
            cardpedia_text.setText("\n???");
        }


        return view;
    }
}
