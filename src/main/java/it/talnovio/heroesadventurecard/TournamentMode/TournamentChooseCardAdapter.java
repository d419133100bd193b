package it.talnovio.heroesadventurecard.TournamentMode;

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
 * Fills a GridView with HeroCard entries to choose from, building every cell from a fresh
 * inflation. Each cell shows card art loaded through Picasso, a frame picked from the rarity code,
 * a type symbol and HTML card text. Taps on the cell body and on its button are both forwarded to
 * the GridView's performItemClick with the cell position, so the host's item click listener does
 * the choosing.
 */
public class TournamentChooseCardAdapter extends BaseAdapter {

    public static final String mypreference = "save_adventure";

    /**
     * These view fields are reassigned by every getView call and hold only the most recently built
     * cell.
     */
    private LayoutInflater inflater;
    private RelativeLayout relative_choose_card;
    private ImageView cardpedia_image, cardpedia_type, cardpedia_border;
    private TextView cardpedia_title, cardpedia_text;
    private Button addcard_btn;
    private SharedPreferences sharedpreferences;
    private Context ctx;
    private ArrayList<HeroCard> globalCards;
    private int level;
    FontHelper fh;

    public TournamentChooseCardAdapter(Context ctx, ArrayList<HeroCard> globalCards, int level) {
        this.ctx = ctx;
        this.globalCards = globalCards;
        this.level = level;
    }

    @Override
    public int getCount() {
        return globalCards.size();
    }

    public Object getItem(int i) {
        return globalCards.get(i);
    }

    /**
     * Every item reports id 0, and the click forwarding also passes 0L, so listeners must identify
     * a card by position.
     */
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The incoming view is never reused; a new layout is inflated on each call, so no state from
     * an earlier position can carry over.
     */
    public View getView(int i, View view, final ViewGroup parent) {

        inflater = LayoutInflater.from(parent.getContext());
        fh = new FontHelper(ctx);
        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        view = inflater.inflate(R.layout.tournament_item_choose_card, parent, false);

        relative_choose_card = view.findViewById(R.id.relative_choose_card);
        cardpedia_image = view.findViewById(R.id.cardpedia_image);
        cardpedia_type = view.findViewById(R.id.cardpedia_type);
        cardpedia_border = view.findViewById(R.id.cardpedia_border);
        cardpedia_title = view.findViewById(R.id.cardpedia_title);
        fh.setFont(cardpedia_title);
        cardpedia_text = view.findViewById(R.id.cardpedia_text);
        fh.setFont(cardpedia_text);
        addcard_btn = view.findViewById(R.id.btnEndlessCard);
        fh.setFont(addcard_btn);

        // getIdentifier returns 0 when the card's image name has no drawable, and the load then
        // falls back to the card back, which is also the placeholder while loading.
        int resid = ctx.getResources().getIdentifier("drawable/" + globalCards.get(i).image, null, ctx.getPackageName());
        RequestCreator imageRequest = Picasso.get().load(resid != 0 ? resid : R.drawable.back_card_container);
        imageRequest.placeholder(R.drawable.back_card_container);
        imageRequest.fit();
        imageRequest.into(cardpedia_image);

        cardpedia_title.setText(globalCards.get(i).name);
        // Rarity codes map to frames as follows: "0" neutral, "1" or "97" bronze, "2" or "98"
        // silver, "3" or "99" gold, anything else neutral. rarity is dereferenced, so every card
        // needs a non-null value.
        if(globalCards.get(i).rarity.equals("0")){
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border);
        } else {
            if(globalCards.get(i).rarity.equals("1") || globalCards.get(i).rarity.equals("97")){
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(cardpedia_border);
            } else if(globalCards.get(i).rarity.equals("2") || globalCards.get(i).rarity.equals("98")){
                Picasso.get().load(R.drawable.silver_card_frame_container).into(cardpedia_border);
            } else if(globalCards.get(i).rarity.equals("3") || globalCards.get(i).rarity.equals("99")){
                Picasso.get().load(R.drawable.gold_card_frame_container).into(cardpedia_border);
            } else {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(cardpedia_border);
            }
        }

        // A null type, or one other than "1" or "2", leaves the type image as the layout inflated
        // it.
        if (globalCards.get(i).type != null) {
            if (globalCards.get(i).type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(cardpedia_type);
            } else if (globalCards.get(i).type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(cardpedia_type);
            }
        }

        cardpedia_text.setText(Utils.fromHtml(Utils.composeCardText(ctx, globalCards.get(i), 0, 0, 0, 0, 0, "", -1, false)));

        int finalI = i;
        // parent is cast to GridView on click, so this adapter must only back a GridView.
        relative_choose_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, finalI, 0L);
            }
        });

        // The button forwards the same position as the cell body; listeners can tell them apart by
        // the view passed along.
        addcard_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, finalI, 0L);
            }
        });

        return view;
    }
}
