/*
 * Fills one row per LadderItem with the username, score, a rank badge and a score-tier badge.
 * Position and score both arrive as strings. Position is compared as text to choose a gold, silver
 * or bronze medal or a default icon. Score is parsed as an int to choose one of five tier images.
 * Every badge is loaded through Picasso with fading turned off, so each icon appears without a
 * fade-in.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Classes.LadderItem;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.R;

import java.util.List;


public class ListLadderAdapter extends ArrayAdapter<LadderItem> {

    public ListLadderAdapter(Context context, int resource, List<LadderItem> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater;

        // Inflates a fresh row on every call. convertView is never reused, so each call starts
        // from the layout's defaults.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_list_ladder, parent, false);

        FontHelper fontHelper = new FontHelper(getContext());

        TextView textName = v.findViewById(R.id.textName);
        TextView textScore = v.findViewById(R.id.textScore);
        ImageView imageMedal = v.findViewById(R.id.imageMedal);
        TextView textPos = v.findViewById(R.id.textPos);
        ImageView imageScore = v.findViewById(R.id.imageScore);

        fontHelper.setFont(textPos);
        fontHelper.setFont(textName);
        fontHelper.setFont(textScore);

        // getItem must not return null here, since its getters are called without a check.
        LadderItem p = getItem(position);

        textName.setText(p.getUsername());
        textScore.setText(p.getScore());
        // This is an exact string match, so values such as "01" or " 1" fall through to the
        // default branch.
        if (p.getPosition().equals("1")) {
            RequestCreator request = Picasso.get().load(R.drawable.icon_medal_gold);
            request.noFade();
            request.into(imageMedal);
        } else if (p.getPosition().equals("2")) {
            RequestCreator request = Picasso.get().load(R.drawable.icon_medal_silver);
            request.noFade();
            request.into(imageMedal);
        } else if (p.getPosition().equals("3")) {
            RequestCreator request = Picasso.get().load(R.drawable.icon_medal_bronze);
            request.noFade();
            request.into(imageMedal);
        } else {
            RequestCreator request = Picasso.get().load(R.drawable.icon_rank_default);
            request.noFade();
            request.into(imageMedal);
            textPos.setText(p.getPosition());
        }

        // Score must be a decimal integer string, or parseInt throws NumberFormatException. The
        // tiers are half-open: below 5000 is score_1, 5000 to 14999 is score_2, 15000 to 49999 is
        // score_3, 50000 to 99999 is score_4, and 100000 and up is score_5. For example, "23000"
        // fails the first two tests and gets score_3. Negative scores land in score_1.
        if (Integer.parseInt(p.getScore())<5000){
            RequestCreator request = Picasso.get().load(R.drawable.score_1);
            request.noFade();
            request.into(imageScore);
        }else if (Integer.parseInt(p.getScore())>=5000 && Integer.parseInt(p.getScore())<15000){
            RequestCreator request = Picasso.get().load(R.drawable.score_2);
            request.noFade();
            request.into(imageScore);
        }else if (Integer.parseInt(p.getScore())>=15000 && Integer.parseInt(p.getScore())<50000){
            RequestCreator request = Picasso.get().load(R.drawable.score_3);
            request.noFade();
            request.into(imageScore);
        }else if (Integer.parseInt(p.getScore())>=50000 && Integer.parseInt(p.getScore())<100000){
            RequestCreator request = Picasso.get().load(R.drawable.score_4);
            request.noFade();
            request.into(imageScore);
        }else if (Integer.parseInt(p.getScore())>=100000){
            RequestCreator request = Picasso.get().load(R.drawable.score_5);
            request.noFade();
            request.into(imageScore);
        }else{
            RequestCreator request = Picasso.get().load(R.drawable.player_image_container);
            request.noFade();
            request.into(imageScore);
        }

        return v;
    }

}
