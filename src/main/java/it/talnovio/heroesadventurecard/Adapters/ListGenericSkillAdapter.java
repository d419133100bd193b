/*
 * Shows a list of Skill records in a RecyclerView, one item_generic_skill row each, and reports
 * row taps by position to an optional listener. Each Skill holds resource names rather than
 * content: its image names a drawable and its text names a string resource, and both are looked up
 * in the app's own package when a row is bound. The constructor captures the context and the list.
 * onCreateViewHolder builds the font helper that setData needs, and each ViewHolder's click
 * handler hands back a position into that same list.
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

public class ListGenericSkillAdapter extends RecyclerView.Adapter<ListGenericSkillAdapter.ViewHolder> {
    /**
     * Taken from the context in the constructor and used to turn string resource names into ids in
     * setData.
     */
    private Resources resources;
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount, binding and the click bounds check all read
     * the same list the caller may change.
     */
    private List<Skill> list;
    /**
     * May stay null, in which case taps do nothing. Each ViewHolder keeps the value it was given
     * when it was built, so a listener set after rows exist does not reach those rows.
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
                .inflate(R.layout.item_generic_skill, parent, false);

        // Rebuilt for every new row. setData depends on it, which works because RecyclerView
        // always creates a holder before it binds one.
        fontHelper = new FontHelper(context);

        return new ViewHolder(view, onItemClickListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvCodeName, tvVersionName;

        /**
         * The onItemClickListener parameter hides the field, so the click handler below keeps this
         * argument rather than the field's later value.
         */
        public ViewHolder(@NonNull View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvCodeName = itemView.findViewById(R.id.tvCodeName);
            tvVersionName = itemView.findViewById(R.id.tvVersionName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getBindingAdapterPosition();

                    if (onItemClickListener != null) {
                        // The binding position is NO_POSITION while updates are pending, and it
                        // can exceed the list size if the list shrank without a notify, so such
                        // taps are dropped instead of passing an unusable index.
                        if (pos != RecyclerView.NO_POSITION && pos < list.size()) {
                            onItemClickListener.onItemClick(view, pos);
                        }
                    }
                }
            });
        }

        public void setData(Skill skill) {
            // skill.text is a resource name, not text. getIdentifier returns 0 when no string has
            // that name, and getString then throws Resources.NotFoundException.
            int textId = resources.getIdentifier(skill.text, "string", context.getPackageName());
            // The type is part of the name ("drawable/" plus skill.image), so the type argument is
            // null.
            ivImage.setImageResource( context.getResources().getIdentifier("drawable/"+skill.image,null, context.getPackageName()));

            tvCodeName.setText(skill.name);
            fontHelper.setFont(tvCodeName);
            tvVersionName.setText(Utils.fromHtml(resources.getString(textId)));
            fontHelper.setFont(tvVersionName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ListGenericSkillAdapter(Context context, List<Skill> list) {
        this.context = context;
        this.list = list;
        resources = context.getResources();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
