/*
 * Supplies a GridView with one tile per Skill, showing its image, name and a text taken from a
 * string resource, with keep and remove buttons. getView inflates a tile only when no view is
 * handed in, keeps its children in a Holder tag, and rebinds the skill for the position on every
 * call. Taps on the tile and on both buttons go to the GridView through performItemClick, so the
 * host's item-click listener gets the position. The buttons also swap visibility and the tile
 * background. Up to two keeps are allowed, judged from cards, which the host updates through
 * cardsCount.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.squareup.picasso.Picasso;

import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

public class VoidChooseSkillAdapter extends BaseAdapter {
	public static final String mypreference = "save_adventure"; 
    private SharedPreferences sharedpreferences;
    /**
     * Number of skills the host reports as kept; the keep button acts only while it is below 2.
     */
    int cards = 0;
	private Context ctx;
	private ArrayList<Skill> globalSkills;
	FontHelper fh;
	
	public VoidChooseSkillAdapter(Context ctx, ArrayList<Skill> globalSkills) {
		this.ctx = ctx;
		this.globalSkills = globalSkills;

		}
	
	// One view type per position, so a row's selection state is never recycled into another row
	public int getViewTypeCount() {
        // Math.max keeps at least 1 view type for an empty list, as list views require.
        return Math.max(1, getCount());
      }
	
	public int getCount(){
		return globalSkills.size();
	}
	
	
	public Object getItem(int i){
		return globalSkills.get(i);
	}
	
	public void cardsCount(int cards){
		this.cards = cards;
	}
	
	/**
	 * Child views of one tile, stored as its tag so a reused tile skips findViewById.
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
	 * All items report id 0, and the forwarded clicks pass 0 too, so listeners must use the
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
			convertView = inflater.inflate(R.layout.item_choose_skill_void, parent, false);
			holder = new Holder();
			
			holder.relative_choose_card = convertView.findViewById(R.id.relative_choose_card);
			holder.cardpedia_layout = convertView.findViewById(R.id.cardpedia_layout);
			holder.cardpedia_image = convertView.findViewById(R.id.cardpedia_image);
			
			holder.animationVoid = convertView.findViewById(R.id.keepEffect);
			holder.animationVoid.setImageResource(R.drawable.sprite_animation_flame_select);
			holder.cardpedia_title = convertView.findViewById(R.id.cardpedia_title);
			fh.setFont(holder.cardpedia_title);
			holder.cardpedia_text = convertView.findViewById(R.id.cardpedia_text);
			fh.setFont(holder.cardpedia_text);
			holder.addcard_btn = convertView.findViewById(R.id.btnKeepCard);
			fh.setFont(holder.addcard_btn);
			holder.removecard_btn = convertView.findViewById(R.id.btnRemoveCard);
			fh.setFont(holder.removecard_btn);
			// Taken after setImageResource above so the cast gets the flame animation.
			holder.animationSprite = (AnimationDrawable) holder.animationVoid.getDrawable();
			
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
	// The skill's image field names a drawable resolved in this package at run time.
	int resID = ctx.getResources().getIdentifier("drawable/" + globalSkills.get(position).image , null, ctx.getPackageName());
	Picasso.get().load(resID).noFade().into(holder.cardpedia_image);
		
		holder.cardpedia_title.setText(globalSkills.get(position).name);
		// The skill text field holds the name of a string resource
		int resIDText = ctx.getResources().getIdentifier(globalSkills.get(position).text, "string", ctx.getPackageName());
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException, so each skill's text must name an existing string.
		holder.cardpedia_text.setText(Utils.fromHtml(ctx.getResources().getString(resIDText)));
		
		// Tapping the tile body only forwards the click; the cast assumes the parent is a
		// GridView.
		holder.relative_choose_card.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				((GridView) parent).performItemClick(v, position, 0); 
			}
		});
		
		holder.addcard_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				// With 2 or more skills kept the tap is ignored and sends no item click; otherwise
				// the click is forwarded, the tile highlighted and remove shown in place of keep.
				if(cards<2){
				((GridView) parent).performItemClick(v, position, 0);
				holder.relative_choose_card.setBackgroundResource(R.drawable.c_full_header_highligth);
				holder.addcard_btn.setVisibility(View.GONE);
				holder.removecard_btn.setVisibility(View.VISIBLE);
				}
			}
		
		});
		
		// Remove has no cap; it forwards the click, restores the plain background and shows keep
		// again.
		holder.removecard_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				((GridView) parent).performItemClick(v, position, 0);
				holder.relative_choose_card.setBackgroundResource(R.drawable.livello_test);
				holder.addcard_btn.setVisibility(View.VISIBLE);
				holder.removecard_btn.setVisibility(View.GONE);
			}
		
		});

		return convertView;
	}
	
	
}
