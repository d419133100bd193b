/*
 * Fills a grid with one tile per skill, as a browsable skill catalogue. getView inflates a fresh
 * tile on each call and shows the skill's image, name and cost line. It also shows a description
 * read from the string resource named by the skill's text field. Skills that Utils.checkUnlocked
 * rejects for the given level are dimmed. Every tile's tap goes to the GridView item click with
 * its position.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

public class GridSkillpediaAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater inflater;
    private ArrayList<Skill> globalSkills;
    private TextView skillpedia_title;
    private TextView skillpedia_cost;
    private ImageView skillpedia_image;
    private ImageView skillpedia_lock;
    private TextView skillpedia_text;
    private RelativeLayout skillpedia_layout;
    FontHelper fh;
    private SharedPreferences sharedpreferences;
    public static final String mypreference = "save_adventure";

    private int level;

    public GridSkillpediaAdapter(Context ctx, ArrayList<Skill> globalSkills, int level) {
        this.ctx = ctx;
        this.globalSkills = globalSkills;
        this.level = level;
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
        // Ids are always 0, so listeners identify skills by position.
        return 0;
    }

    /**
     * The recycled view is ignored and a new tile is inflated each time, so no dimming or lock
     * carries over between skills.
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fh = new FontHelper(ctx);

        Resources res = ctx.getResources();
        // The text field holds a string resource name, not the text itself. Each skill's text must
        // name an existing string resource, because getString is called on this id below.
        final int resId = res.getIdentifier(globalSkills.get(position).text, "string", ctx.getPackageName());

        sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        view = inflater.inflate(R.layout.item_skillpedia, parent, false);

        skillpedia_layout = view.findViewById(R.id.skillpedia_layout);

        skillpedia_image = view.findViewById(R.id.skillpedia_image);
        skillpedia_lock = view.findViewById(R.id.skillpedia_lock);
        skillpedia_title = view.findViewById(R.id.skillpedia_title);
        fh.setFont(skillpedia_title);
        skillpedia_cost = view.findViewById(R.id.skillpedia_cost);
        fh.setFont(skillpedia_cost);
        skillpedia_text = view.findViewById(R.id.skillpedia_text);
        fh.setFont(skillpedia_text);

        skillpedia_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((GridView) parent).performItemClick(v, position, 0);

            }
        });

        // Resolves the image by drawable name and sets it directly, without Picasso.
        int image_value = ctx.getResources().getIdentifier("drawable/" + globalSkills.get(position).image, null, ctx.getPackageName());

        skillpedia_image.setImageResource(image_value);

        // The level is parsed from the skill's string field. Locked skills are dimmed to 70%
        // alpha, gray-multiplied and marked with the lock icon, but they stay tappable.
        if (!Utils.checkUnlocked(Integer.parseInt(globalSkills.get(position).level), level, sharedpreferences)) {
            skillpedia_image.setAlpha(0.7f);
            skillpedia_image.setColorFilter(ctx.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            skillpedia_lock.setVisibility(View.VISIBLE);
        }

        skillpedia_title.setText(globalSkills.get(position).name);
        // A cost of "0" shows as NO COST; any other value shows as "Cost: " followed by it, for
        // example "Cost: 2".
        if (globalSkills.get(position).cost.equals("0")) {
            skillpedia_cost.setText("NO COST");
        } else {
            skillpedia_cost.setText("Cost: " + globalSkills.get(position).cost);
        }
        skillpedia_text.setText(Utils.fromHtml(res.getString(resId)));


        return view;
    }
}
