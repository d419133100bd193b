/*
 * Supplies a GridView with one tile per Service, showing its image, name and HTML text, with
 * select and remove buttons. getView inflates a tile only when no view is handed in, keeps its
 * children in a Holder tag, and rebinds the service for the position on every call. Button taps
 * are forwarded to the GridView through performItemClick so the host's item-click listener learns
 * the position. The buttons also swap their visibility and the tile background. One selection at
 * most is allowed, judged from cards, which the host sets through cardsCount.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

public class VoidChooseRewardAdapter extends BaseAdapter {
	public static final String mypreference = "save_adventure"; 
    private SharedPreferences sharedpreferences;
    /**
     * Number of services the host reports as chosen; the select button acts only while it is 0.
     */
    int cards = 0;
	private Context ctx;
	private ArrayList<Service> globalServiceList;
	FontHelper fh;
	
	public VoidChooseRewardAdapter(Context ctx, ArrayList<Service> services) {
		this.ctx = ctx;
		this.globalServiceList = services;

		}
	
	// One view type per position, so a row's selection state is never recycled into another row
	public int getViewTypeCount() {
        // Math.max keeps the result at 1 for an empty list, since list views reject a view type
        // count below 1.
        return Math.max(1, getCount());
      }
	
	public int getCount(){
		return globalServiceList.size();
	}
	
	
	public Object getItem(int i){
		return globalServiceList.get(i);
	}
	
	public void cardsCount(int cards){
		this.cards = cards;
	}
	
	/**
	 * Child views of one tile, kept as its tag so rebinding a reused tile skips findViewById.
	 */
	private class Holder{
		ImageView cardpedia_image;
		ImageView animationVoid;
		RelativeLayout cardpedia_layout;
		AnimationDrawable animationSprite;
		TextView cardpedia_title;
		TextView cardpedia_text;
		Button addcard_btn;
		Button removecard_btn;
		RelativeLayout relative_choose_card;
	}
	
	/**
	 * Every item reports id 0, and forwarded clicks pass 0 as well, so the host must rely on the
	 * position.
	 */
	public long getItemId(int i){
		return 0;
	}

	public int getItemViewType(int i){
		return i;
	}
	
	public View getView(final int position, View convertView, final ViewGroup parent){
		
		
		
		final Holder holder;
		fh = new FontHelper(ctx);
		sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		
		if(convertView == null){
			
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_choose_reward_void, parent, false);
			holder = new Holder();
			
			holder.relative_choose_card = convertView.findViewById(R.id.relative_choose_card);
			holder.cardpedia_layout = convertView.findViewById(R.id.cardpedia_layout);
			holder.cardpedia_image = convertView.findViewById(R.id.cardpedia_image);
			
			holder.animationVoid = convertView.findViewById(R.id.keepEffect);
			holder.cardpedia_title = convertView.findViewById(R.id.cardpedia_title);
			fh.setFont(holder.cardpedia_title);
			holder.cardpedia_text = convertView.findViewById(R.id.cardpedia_text);
			fh.setFont(holder.cardpedia_text);
			holder.addcard_btn = convertView.findViewById(R.id.btnSelect);
			fh.setFont(holder.addcard_btn);
			holder.removecard_btn = convertView.findViewById(R.id.btnRemove);
			fh.setFont(holder.removecard_btn);
			
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
	// The service's image field is a drawable resource name resolved in this package at run time.
	int resID = ctx.getResources().getIdentifier("drawable/" + globalServiceList.get(position).image , null, ctx.getPackageName());
	Picasso.get().load(resID).into(holder.cardpedia_image);
		
		holder.cardpedia_title.setText(globalServiceList.get(position).name);
		// The service text is HTML stored in the service itself and is shown as is.
		holder.cardpedia_text.setText(Utils.fromHtml(globalServiceList.get(position).text));
		
		// A service without a type cannot be selected
		if(globalServiceList.get(position).type==null){
			// Nothing resets this for typed services, which relies on a tile being reused only for
			// its own position, since each position has its own view type.
			holder.addcard_btn.setVisibility(View.GONE);
			holder.removecard_btn.setVisibility(View.GONE);
			holder.cardpedia_image.setAlpha(0.7f);
			holder.cardpedia_image.setColorFilter(ContextCompat.getColor(ctx, R.color.gray), PorterDuff.Mode.MULTIPLY);
		}	
		
		holder.addcard_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				// With one service already chosen the tap does nothing; otherwise the click is
				// forwarded, the tile gets the service highlight and remove replaces select.
				if(cards<1){
				((GridView) parent).performItemClick(v, position, 0);
				holder.relative_choose_card.setBackgroundResource(R.drawable.c_full_header_highligth_service);
				holder.addcard_btn.setVisibility(View.GONE);
				holder.removecard_btn.setVisibility(View.VISIBLE);
				}
			}
		
		});
		
		// Remove has no cap; it forwards the click, shows select again and restores the plain
		// header background.
		holder.removecard_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				((GridView) parent).performItemClick(v, position, 0);
				holder.addcard_btn.setVisibility(View.VISIBLE);
				holder.removecard_btn.setVisibility(View.GONE);
				holder.relative_choose_card.setBackgroundResource(R.drawable.c_full_header);
			}
		
		});

		return convertView;
	}
	
	
}
