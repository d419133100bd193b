/*
 * Lists skill badges in a RecyclerView and marks each one as selected, available or locked. The
 * constructor fixes the player's progress levels, the currently chosen bonus id and the two
 * unlock-all flags. setData turns a badge's string and drawable names into resources and picks the
 * status icon from those values. Row taps are reported by position through OnItemClickListener,
 * which each holder captures when it is created, so the listener must be set before rows are
 * built.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

import com.squareup.picasso.Picasso;

public class ListGenericBadgeAdapter extends RecyclerView.Adapter<ListGenericBadgeAdapter.ViewHolder> {

    private Context context;
    private List<Skill> list;
    private Resources res;
    private OnItemClickListener onItemClickListener;
    /**
     * bonus is the id of the badge currently chosen. The level fields are the progress values that
     * setData compares against fixed unlock thresholds.
     */
    private int bonus, class_level, hell_level, void_level, tower_level, tower_easy_level;
    private FontHelper fontHelper;
    /**
     * When both flags are true, any badge with an id from "1" to "5" counts as unlocked regardless
     * of levels.
     */
    private boolean isUnlockAll, isCheckedUnlockAll;

    public ListGenericBadgeAdapter(Context context, List<Skill> list, int class_level, int hell_level, int void_level, int tower_level, int tower_easy_level, int bonus, boolean isUnlockAll, boolean isCheckedUnlockAll) {
        this.context = context;
        this.list = list;
        this.res = context.getResources();
        this.class_level = class_level;
        this.hell_level = hell_level;
        this.void_level = void_level;
        this.tower_level = tower_level;
        this.tower_easy_level = tower_easy_level;
        this.bonus = bonus;
        this.isUnlockAll = isUnlockAll;
        this.isCheckedUnlockAll = isCheckedUnlockAll;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ListGenericBadgeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_badge, parent, false);
        // Rebuilt for each new holder and shared through this field with every setData call.
        fontHelper = new FontHelper(context);
        return new ListGenericBadgeAdapter.ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvVersionTitle;
        private TextView tvVersionName;
        private ImageView imgBadge;
        private ImageView imgSelected;

        public ViewHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);
            tvVersionTitle = itemView.findViewById(R.id.tvVersionTitle);
            tvVersionName = itemView.findViewById(R.id.tvVersionName);
            imgBadge = itemView.findViewById(R.id.imgBadge);
            imgSelected = itemView.findViewById(R.id.imgSelected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();

                    // Ignores taps while the position is NO_POSITION or past the end of list, for
                    // example after an item was removed before the adapter was notified.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION &&
                            position < list.size()) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        public void setData(final Skill badge) {
            // badge.name and badge.text are names of string resources, not display text.
            // getIdentifier returns 0 for an unknown name, and getString then throws
            // Resources.NotFoundException.
            int resName = res.getIdentifier(badge.name, "string", context.getPackageName());
            int resText = res.getIdentifier(badge.text, "string", context.getPackageName());
            int resImg = res.getIdentifier("drawable/" + badge.image, null, context.getPackageName());

            // The strings may contain HTML markup, so they pass through fromHtml before display.
            tvVersionTitle.setText(Utils.fromHtml(res.getString(resName)));
            tvVersionName.setText(Utils.fromHtml(res.getString(resText)));

            fontHelper.setFont(tvVersionTitle);
            fontHelper.setFont(tvVersionName);

            Picasso.get().load(resImg).into(imgBadge);

            // The selected check comes first, so the chosen badge shows the selected icon even if
            // its unlock rule no longer holds. badge.id must be numeric, or Integer.valueOf throws
            // NumberFormatException.
            if (bonus == Integer.valueOf(badge.id)) {
                Picasso.get().load(R.drawable.selected_skill_icon).into(imgSelected);
            } else if (badge.id.equals("0")) {
                Picasso.get().load(R.drawable.unselected_skill_icon_container).into(imgSelected);
            } else if (badge.id.equals("1") && (class_level > 2 || (isUnlockAll && isCheckedUnlockAll))) {
                Picasso.get().load(R.drawable.unselected_skill_icon_container).into(imgSelected);
            } else if (badge.id.equals("2") && (hell_level > 2 || class_level > 4  || (isUnlockAll && isCheckedUnlockAll))) {
                Picasso.get().load(R.drawable.unselected_skill_icon_container).into(imgSelected);
            } else if (badge.id.equals("3") && (void_level > 2 || class_level > 8 || (isUnlockAll && isCheckedUnlockAll))) {
                Picasso.get().load(R.drawable.unselected_skill_icon_container).into(imgSelected);
            } else if (badge.id.equals("4") && (tower_level >= 24 || tower_easy_level >= 24 || (isUnlockAll && isCheckedUnlockAll))) {
                Picasso.get().load(R.drawable.unselected_skill_icon_container).into(imgSelected);
            } else if (badge.id.equals("5") && (class_level > 10 || (isUnlockAll && isCheckedUnlockAll))) {
                Picasso.get().load(R.drawable.unselected_skill_icon_container).into(imgSelected);
            } else {
                // Reached by any id whose rule fails and by any id other than "0" to "5".
                Picasso.get().load(R.drawable.lock_icon_asset).into(imgSelected);
            }
        }
    }

    public void setOnItemClickListener(ListGenericBadgeAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The single callback receives the tapped row view and the badge's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
