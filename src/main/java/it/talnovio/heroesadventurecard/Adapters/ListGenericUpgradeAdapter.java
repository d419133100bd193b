/*
 * Turns each Skill into one row: its name directly, its text by resolving a string resource name,
 * and its badge by resolving a drawable name that Picasso then loads. Taps on a row go to an
 * optional listener as a position. onCreateViewHolder prepares the font helper before any setData
 * call, and the context passed to the constructor must hold every resource name the skills use.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

import com.squareup.picasso.Picasso;

/**
 * Binds Skill entries to item_generic_upgrade rows, with the badge image handed to Picasso
 * instead of being set directly. The list is kept by reference, so notify the adapter after
 * changing it.
 */
public class ListGenericUpgradeAdapter extends RecyclerView.Adapter<ListGenericUpgradeAdapter.ViewHolder> {
    /**
     * Cached from the constructor's context and used for both the string lookup and the drawable
     * lookup in setData.
     */
    private Resources resources;
    private Context context;
    private List<Skill> list;
    /**
     * May stay null, in which case taps do nothing. Holders keep the listener they were built
     * with, so call setOnItemClickListener before rows are created.
     */
    private OnItemClickListener onItemClickListener;
    private FontHelper fontHelper;

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_generic_upgrade, parent, false);

        // Replaced on every onCreateViewHolder call. Because RecyclerView always creates a holder
        // before binding it, setData never sees it unset.
        fontHelper = new FontHelper(context);

        return new ViewHolder(view, onItemClickListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgBadge;
        private TextView tvCodeName, tvVersionName;

        /**
         * This parameter hides the field, so the anonymous click handler captures this value and
         * not any later one.
         */
        public ViewHolder(@NonNull View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            imgBadge = itemView.findViewById(R.id.imgBadge);
            tvCodeName = itemView.findViewById(R.id.tvCodeName);
            tvVersionName = itemView.findViewById(R.id.tvVersionName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getBindingAdapterPosition();

                    if (onItemClickListener != null) {
                        // Drops taps while a position is pending (NO_POSITION) or past the end of
                        // a list that shrank without a notify.
                        if (pos != RecyclerView.NO_POSITION && pos < list.size()) {
                            onItemClickListener.onItemClick(view, pos);
                        }
                    }
                }
            });
        }

        public void setData(Skill skill) {
            // skill.text must name a string resource. A missing name gives id 0, and getString
            // below then throws.
            int textId = resources.getIdentifier(skill.text, "string", context.getPackageName());
            // The type is given inside the name ("drawable/" plus skill.image) with a null type
            // argument. A missing drawable yields 0, and Picasso rejects a zero resource id with
            // IllegalArgumentException.
            int resID = resources.getIdentifier("drawable/"+skill.image,null, context.getPackageName());
            // Picasso may set the badge after setData returns, unlike the texts below, which are
            // set right away.
            Picasso.get().load(resID).into(imgBadge);
            tvCodeName.setText(skill.name);
            fontHelper.setFont(tvCodeName);
            tvVersionName.setText(Utils.fromHtml(resources.getString(textId)));
            fontHelper.setFont(tvVersionName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    public ListGenericUpgradeAdapter(Context context, List<Skill> list) {
        this.context = context;
        this.list = list;
        resources = context.getResources();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
