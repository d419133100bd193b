/*
 * Binds one grid cell per Skill from the list passed to the constructor, and reuses inflated cells
 * through a Holder kept as each view's tag. On each bind it loads the skill's drawable by name
 * with Picasso, shows the name, shows the text looked up by string-resource name, and shows the
 * cost on the buy button. A tap on the cell layout and a tap on the button both come back to the
 * GridView as item clicks at the same position, so the grid's listener tells them apart by the
 * clicked view.
 */
package it.talnovio.heroesadventurecard.TowerMode;

import android.content.Context;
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

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

/**
 * Tower skill shop grid: one skill per cell with its gem price on the buy button. A tap on the
 * cell (skillpedia_layout) or on the button (btnBuySkill) is reported as an item click of the
 * GridView with the tapped view.
 */
public class TowerChooseSkillAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * The constructor keeps this reference as given, and getCount and getView read it on every
     * call, so changes the caller makes to the list show on the next redraw.
     */
    private ArrayList<Skill> globalSkills;
    FontHelper fontHelper;

    public TowerChooseSkillAdapter(Context ctx, ArrayList<Skill> globalSkills) {
        this.ctx = ctx;
        this.globalSkills = globalSkills;
    }

    @Override
    public int getCount() {
        return globalSkills.size();
    }

    @Override
    public Object getItem(int i) {
        return globalSkills.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, and the click listeners also pass 0L, so only the position
        // identifies a cell.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        fontHelper = new FontHelper(ctx);
        Holder holder;

        // A null view means there is no recycled cell, so the layout is inflated, its children are
        // looked up once and the font is applied here; a recycled cell already carries all three.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tower_skill, parent, false);
            holder.skillpedia_layout = view.findViewById(R.id.skillpedia_layout);
            holder.skillpedia_image = view.findViewById(R.id.skillpedia_image);
            holder.skillpedia_title = view.findViewById(R.id.skillpedia_title);
            holder.skillpedia_text = view.findViewById(R.id.skillpedia_text);
            holder.buy_btn = view.findViewById(R.id.btnBuySkill);
            fontHelper.setFont(holder.skillpedia_title);
            fontHelper.setFont(holder.skillpedia_text);
            fontHelper.setFont(holder.buy_btn);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Skill skill = globalSkills.get(position);
        // The "drawable/" prefix with a null type lets getIdentifier resolve the skill's image
        // name inside this package, and noFade keeps a re-bound cell from animating.
        int image_id = ctx.getResources().getIdentifier("drawable/" + skill.image, null, ctx.getPackageName());
        Picasso.get().load(image_id).noFade().into(holder.skillpedia_image);

        holder.skillpedia_title.setText(skill.name);
        // The skill's text is the name of a string resource.
        int skill_text_id = ctx.getResources().getIdentifier(skill.text, "string", ctx.getPackageName());
        holder.skillpedia_text.setText(Utils.fromHtml(ctx.getResources().getString(skill_text_id)));
        holder.buy_btn.setText(skill.cost);

        // Listeners are set again on each bind and replace the old ones, so a recycled cell
        // reports its current position; the cast needs the parent to be a GridView.
        holder.skillpedia_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0L);
            }
        });
        // The button sends the same item click as the layout, but with itself as the view.
        holder.buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0L);
            }
        });

        return view;
    }

    /**
     * Caches the child views so a recycled cell skips findViewById.
     */
    private static class Holder {
        RelativeLayout skillpedia_layout;
        ImageView skillpedia_image;
        TextView skillpedia_title;
        TextView skillpedia_text;
        Button buy_btn;
    }
}
