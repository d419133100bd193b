/*
 * Binds a skill choice grid whose rows each offer two Skill options, taken from indices 0 and 1 of
 * an inner list, plus a take button. A row's layout is inflated once and its views are kept in a
 * Holder tag. Every bind then loads both skill images with Picasso, sets the names and turns each
 * skill's text resource name into HTML-formatted text. Both skill panels and the button forward
 * clicks to the parent GridView with the row position, so the grid's item click listener handles
 * the choice.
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

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;


public class VoidChooseSkillAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * There is one inner list per row, and each must contain at least two skills, because indices
     * 0 and 1 are read.
     */
    private ArrayList<ArrayList<Skill>> globalSkills;

    public static final String mypreference = "save_adventure";
    FontHelper fontHelper;
    private SharedPreferences sharedpreferences;
    int cards = 0;

    public VoidChooseSkillAdapter(Context ctx, ArrayList<ArrayList<Skill>> globalSkills) {
        this.ctx = ctx;
        this.globalSkills = globalSkills;
    }

    public void cardsCount(int n) {
        cards = n;
    }

    @Override
    public int getCount() {
        // There is one row per pair of skills.
        return globalSkills.size();
    }

    @Override
    public Object getItem(int i) {
        return globalSkills.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every id is 0, matching the id passed to performItemClick, so callers must use position.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled row only returns to the position it
        // was built for.
        return position;
    }

    /**
     * Returns at least 1, because ListView and GridView reject a view type count below 1.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Fonts from this helper are applied only when a row is inflated below. Reused rows keep
        // the fonts they were given then.
        fontHelper = new FontHelper(ctx);
        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        View holder_view;
        Holder holder;

        // With no view to reuse, the row is inflated and its eight child views and the button are
        // looked up and cached in a Holder. Otherwise the cached Holder is taken from the tag.
        if(view == null) {

            holder = new Holder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder_view = inflater.inflate(R.layout.item_choose_skill_void, parent, false);

            holder.skill_layout_1 = (RelativeLayout) holder_view.findViewById(R.id.skill_layout_1);
            holder.cardpedia_image_1 = (ImageView) holder_view.findViewById(R.id.cardpedia_image_1);
            holder.cardpedia_title_1 = (TextView) holder_view.findViewById(R.id.cardpedia_title_1);
            holder.cardpedia_text_1 = (TextView) holder_view.findViewById(R.id.cardpedia_text_1);

            fontHelper.setFont(holder.cardpedia_title_1);
            fontHelper.setFont(holder.cardpedia_text_1);

            holder.skill_layout_2 = (RelativeLayout) holder_view.findViewById(R.id.skill_layout_2);
            holder.cardpedia_image_2 = (ImageView) holder_view.findViewById(R.id.cardpedia_image_2);
            holder.cardpedia_title_2 = (TextView) holder_view.findViewById(R.id.cardpedia_title_2);
            holder.cardpedia_text_2 = (TextView) holder_view.findViewById(R.id.cardpedia_text_2);

            fontHelper.setFont(holder.cardpedia_title_2);
            fontHelper.setFont(holder.cardpedia_text_2);

            holder.take_btn = (Button) holder_view.findViewById(R.id.btnTakeSkill);

            fontHelper.setFont(holder.take_btn);

            holder_view.setTag(holder);

        } else {

            holder_view = view;
            holder = (Holder) holder_view.getTag();
        }
        RequestCreator image;
        // Picasso rejects a zero resource id, so each skill's image name must match an existing
        // drawable. noFade shows the image without a fade-in.
        int image_id = ctx.getResources().getIdentifier("drawable/" + globalSkills.get(position).get(0).image, null, ctx.getPackageName());

        image = Picasso.get().load(image_id);
        image.noFade();
        image.into(holder.cardpedia_image_1);

        image_id = ctx.getResources().getIdentifier("drawable/" + globalSkills.get(position).get(1).image, null, ctx.getPackageName());

        image = Picasso.get().load(image_id);
        image.noFade();
        image.into(holder.cardpedia_image_2);

        holder.cardpedia_title_1.setText(globalSkills.get(position).get(0).name);
        holder.cardpedia_title_2.setText(globalSkills.get(position).get(1).name);

        // text holds the name of a string resource, not the text itself. It is resolved with
        // getIdentifier and read with getString, which throws Resources.NotFoundException when the
        // name matches nothing and the id is 0. The string is then converted by Utils.fromHtml.
        int skill_text_id = ctx.getResources().getIdentifier(globalSkills.get(position).get(0).text, "string", ctx.getPackageName());
        holder.cardpedia_text_1.setText(Utils.fromHtml(ctx.getResources().getString(skill_text_id)));
        skill_text_id = ctx.getResources().getIdentifier(globalSkills.get(position).get(1).text, "string", ctx.getPackageName());
        holder.cardpedia_text_2.setText(Utils.fromHtml(ctx.getResources().getString(skill_text_id)));

        // The listeners are set on every bind to capture this position. Both skill panels and the
        // take button pass the clicked view, the position and id 0 to the parent, which must be a
        // GridView.
        holder.skill_layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        holder.skill_layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        holder.take_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        });

        return holder_view;
    }

    /**
     * Caches a row's child views so rebinding skips the lookups.
     */
    public class Holder {

        RelativeLayout skill_layout_1;
        RelativeLayout skill_layout_2;
        ImageView cardpedia_image_1;
        ImageView cardpedia_image_2;
        TextView cardpedia_title_1;
        TextView cardpedia_title_2;
        TextView cardpedia_text_1;
        TextView cardpedia_text_2;
        Button take_btn;

        private Holder() {}
    }

}
