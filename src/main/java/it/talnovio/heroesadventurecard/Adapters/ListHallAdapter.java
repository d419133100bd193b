/*
 * Fills a ListView-style ArrayAdapter with one row per LadderWeekItem, showing the week number,
 * the top three entries, four skills and a rules text. Each skill slot on an item is an index into
 * globalSkillList, which the caller fills before the list is drawn. That index picks both the
 * skill's drawable, shown under the label, and its name. The rules come from the string resource
 * named tournament_rules_ followed by the item's rules value, passed through Utils.fromHtml.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import it.talnovio.heroesadventurecard.Classes.LadderWeekItem;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;

public class ListHallAdapter extends ArrayAdapter<LadderWeekItem> {

    /**
     * Public and empty at construction. It must cover every index that any item returns from
     * getSkill1 to getSkill4, or get throws IndexOutOfBoundsException while the row is built.
     */
    public ArrayList<Skill> globalSkillList = new ArrayList<>();
    public ListHallAdapter(Context context, int resource, List<LadderWeekItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater;
        View v = convertView;
        Context context = getContext();


        // A new row is inflated on every call. convertView is returned unchanged only when there
        // is no context, and it can be null then.
        if ((context != null)) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_list_hall, parent, false);

            FontHelper fontHelper = new FontHelper(context);
            LadderWeekItem p = getItem(position);

            TextView textWeek = v.findViewById(R.id.textWeek);
            fontHelper.setFont(textWeek);
            textWeek.setText("WEEK #" + p.getWeek());

            TextView score_1_week = v.findViewById(R.id.score_1_week);
            fontHelper.setFont(score_1_week);
            // The id number is not the rank: score_1_week shows 2nd place, score_2_week shows 1st
            // and score_3_week shows 3rd. Change labels by id, not by the digit in the id.
            score_1_week.setText("2nd\n" + p.getPos2());

            TextView score_2_week = v.findViewById(R.id.score_2_week);
            fontHelper.setFont(score_2_week);
            score_2_week.setText("1st\n" + p.getPos1());

            TextView score_3_week = v.findViewById(R.id.score_3_week);
            fontHelper.setFont(score_3_week);
            score_3_week.setText("3rd\n" + p.getPos3());

            TextView power_1_week = v.findViewById(R.id.power_1_week);
            // The four ints are start, top, end and bottom, so the skill image sits below the
            // text. If the image name has no drawable, the id is 0 and that side gets no drawable.
            power_1_week.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, getContext().getResources().getIdentifier("drawable/"+globalSkillList.get(p.getSkill1()).image,null, getContext().getPackageName()));

            TextView power_2_week = v.findViewById(R.id.power_2_week);
            power_2_week.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, getContext().getResources().getIdentifier("drawable/"+globalSkillList.get(p.getSkill2()).image,null, getContext().getPackageName()));

            TextView power_3_week = v.findViewById(R.id.power_3_week);
            power_3_week.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, getContext().getResources().getIdentifier("drawable/"+globalSkillList.get(p.getSkill3()).image,null, getContext().getPackageName()));

            TextView power_4_week = v.findViewById(R.id.power_4_week);
            power_4_week.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, getContext().getResources().getIdentifier("drawable/"+globalSkillList.get(p.getSkill4()).image,null, getContext().getPackageName()));

            // The same index that chose each drawable above also chooses the name, so image and
            // label always come from the same Skill.
            power_1_week.setText(globalSkillList.get(p.getSkill1()).name);
            power_2_week.setText(globalSkillList.get(p.getSkill2()).name);
            power_3_week.setText(globalSkillList.get(p.getSkill3()).name);
            power_4_week.setText(globalSkillList.get(p.getSkill4()).name);

            fontHelper.setFont(power_1_week);
            fontHelper.setFont(power_2_week);
            fontHelper.setFont(power_3_week);
            fontHelper.setFont(power_4_week);

            // For a rules value of 2 this looks up tournament_rules_2. If no string has that name,
            // the id is 0 and getString below throws Resources.NotFoundException.
            int textId = getContext().getResources().getIdentifier("tournament_rules_" + p.getRules(), "string", getContext().getPackageName());
            TextView rules_week = v.findViewById(R.id.rules_week);
            fontHelper.setFont(rules_week);
            rules_week.setText(Utils.fromHtml(getContext().getResources().getString(textId)));
        }else{
            // Logs only. The row is not filled, and the unchanged convertView is returned.
            Log.e("ListHallAdapter", "Context is null");
        }
        return v;
    }
}
