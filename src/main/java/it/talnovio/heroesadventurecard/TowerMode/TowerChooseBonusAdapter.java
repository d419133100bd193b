package it.talnovio.heroesadventurecard.TowerMode;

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

import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a GridView with Service bonuses, each cell showing an image, a name, HTML text and a
 * confirm button. Views are reused through a Holder kept in the view tag. Because each position
 * has its own view type, a recycled view only comes back to the position that built it. Pressing
 * confirm forwards the cell position to the GridView's performItemClick, where the host's item
 * click listener acts on the chosen bonus.
 */
public class TowerChooseBonusAdapter extends BaseAdapter {

    public static final String mypreference = "save_adventure";

    private SharedPreferences sharedpreferences;
    private Context ctx;
    private List<Service> list;
    FontHelper fh;
    int skill = 0;

    public void cardsCount(int skill) {
        this.skill = skill;
    }

    public TowerChooseBonusAdapter(Context ctx, ArrayList<Service> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * There is one view type per position, so a recycled view only comes back for the position
     * that created it. getItemViewType must stay below this count, and both follow the list size,
     * with at least one type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        // All items share id 0, so clicks are identified by position.
        return 0;
    }

    /**
     * Caches the child views found at inflation so rebinding avoids findViewById; the static
     * accessors take the holder whose field they read or write.
     */
    private static class Holder {
        private RelativeLayout relativeService;
        private ImageView ivImage;
        private Button btnConfirm;
        private TextView tvName;
        private TextView tvText;

        public static void setRelativeService(Holder holder, RelativeLayout relativeService) {
            holder.relativeService = relativeService;
        }

        public static ImageView getIvImage(Holder holder) {
            return holder.ivImage;
        }

        public static void setIvImage(Holder holder, ImageView ivImage) {
            holder.ivImage = ivImage;
        }

        public static Button getBtnConfirm(Holder holder) {
            return holder.btnConfirm;
        }

        public static void setBtnConfirm(Holder holder, Button btnConfirm) {
            holder.btnConfirm = btnConfirm;
        }

        public static TextView getTvName(Holder holder) {
            return holder.tvName;
        }

        public static void setTvName(Holder holder, TextView tvName) {
            holder.tvName = tvName;
        }

        public static TextView getTvText(Holder holder) {
            return holder.tvText;
        }

        public static void setTvText(Holder holder, TextView tvText) {
            holder.tvText = tvText;
        }

    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // A new FontHelper and the preferences handle are fetched on every bind and stored in the
        // fields.
        fh = new FontHelper(ctx);
        sharedpreferences = ctx.getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);

        Holder holder;

        // A null view means first use for this position: inflate, look up the children once and
        // keep them in the tag. Otherwise the tag holds the Holder built together with this view.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tower_bonus, parent, false);
            Holder.setRelativeService(holder, (RelativeLayout) view.findViewById(R.id.relativeService));
            Holder.setIvImage(holder, (ImageView) view.findViewById(R.id.bonus_image));
            Holder.setBtnConfirm(holder, (Button) view.findViewById(R.id.btnConfirm));
            Holder.setTvName(holder, (TextView) view.findViewById(R.id.bonus_title));
            Holder.setTvText(holder, (TextView) view.findViewById(R.id.bonus_text));

            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        // The bonus image name is resolved as a drawable in the app package on every bind.
        Holder.getIvImage(holder).setImageResource(ctx.getResources().getIdentifier("drawable/" + list.get(position).image, null, ctx.getPackageName()));

        Holder.getTvName(holder).setText(list.get(position).name);
        // Fonts are reapplied on each bind, including to reused views.
        fh.setFont(Holder.getTvName(holder));

        Holder.getTvText(holder).setText(Utils.fromHtml(list.get(position).text));
        fh.setFont(Holder.getTvText(holder));


        fh.setFont(Holder.getBtnConfirm(holder));

        // The listener is replaced on each bind so it captures this call's position; parent is
        // cast to GridView, so the adapter must back a GridView.
        Holder.getBtnConfirm(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0L);
            }
        });

        return view;
    }
}
