/*
 * Supplies a GridView with one tile per HeroCard, showing its art, name, rarity frame, type symbol
 * and composed text, with keep and remove buttons. getView inflates a tile only when no view is
 * handed in and caches its children in a Holder stored as the view's tag. It then rebinds the card
 * for the position and resets the listeners on every call. Taps on the tile and on both buttons
 * are forwarded to the GridView through performItemClick, so the host's item-click listener
 * receives the position. The buttons also toggle the tile's highlighted look. The cap on keeps
 * reads cards, which only the host changes, through cardsCount.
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

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

public class VoidChooseCardAdapter extends BaseAdapter {
	public static final String mypreference = "save_adventure"; 
    private SharedPreferences sharedpreferences;
    /**
     * Number of cards the host reports as already kept; the keep button acts only while it is
     * below 3.
     */
    int cards = 0;
	private Context ctx;
	/**
	 * Stored as passed in; getCount, getItem and getView index straight into it, so every position
	 * asked for must be below its size.
	 */
	private ArrayList<HeroCard> globalCards;
	FontHelper fh;
	
	public VoidChooseCardAdapter(Context ctx, ArrayList<HeroCard> globalCards) {
		this.ctx = ctx;
		this.globalCards =globalCards;

		}
	
	// One view type per position, so a row's selection state is never recycled into another row
	public int getViewTypeCount() {
        return getCount();
      }
	
	public int getCount(){
		return globalCards.size();
	}
	
	
	public Object getItem(int i){
		return globalCards.get(i);
	}
	
	/**
	 * The click handlers only read cards, so the host has to call this after each keep or remove
	 * for the cap of 3 to follow the real selection.
	 */
	public void cardsCount(int cards){
		this.cards = cards;
	}
	
	/**
	 * Child views of one inflated tile, kept as its tag so a reused tile skips findViewById;
	 * animationSprite is the flame drawable taken from animationVoid.
	 */
	private class Holder{
		ImageView cardpedia_type;
		ImageView cardpedia_image;
		ImageView cardpedia_border;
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
	 * Every item reports id 0, and the forwarded clicks also pass 0, so listeners must identify
	 * items by position.
	 */
	public long getItemId(int i){
		return 0;
	}

	public int getItemViewType(int i){
		return i;
	}
	
	/**
	 * Inflation, fonts and the flame sprite are set up only for a new view; art, title, frame,
	 * type icon, text and the three listeners are bound again for the position on each call.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent){
		
		
		
		final Holder holder;
		fh = new FontHelper(ctx);
		sharedpreferences = ctx.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		
		if(convertView == null){
			
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_choose_card_void, parent, false);
			holder = new Holder();
			
			holder.relative_choose_card = convertView.findViewById(R.id.relative_choose_card);
			holder.cardpedia_layout = convertView.findViewById(R.id.cardpedia_layout);
			holder.cardpedia_image = convertView.findViewById(R.id.cardpedia_image);
			
			holder.animationVoid = convertView.findViewById(R.id.keepEffect);
			holder.animationVoid.setImageResource(R.drawable.sprite_animation_flame_select);
			holder.cardpedia_type = convertView.findViewById(R.id.cardpedia_type);
			holder.cardpedia_border = convertView.findViewById(R.id.cardpedia_border);
		holder.cardpedia_title = convertView.findViewById(R.id.cardpedia_title);
			fh.setFont(holder.cardpedia_title);
			
		holder.cardpedia_text = convertView.findViewById(R.id.cardpedia_text);
			fh.setFont(holder.cardpedia_text);
		holder.addcard_btn = convertView.findViewById(R.id.btnKeepCard);
		fh.setFont(holder.addcard_btn);
		holder.removecard_btn = convertView.findViewById(R.id.btnRemoveCard);
		fh.setFont(holder.removecard_btn);
		// Read after setImageResource above, so the cast receives the flame animation that the
		// keep and remove handlers start and stop.
		holder.animationSprite = (AnimationDrawable) holder.animationVoid.getDrawable();
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
	// The card's image field is a drawable resource name looked up at run time, e.g. an image "x"
	// resolves "drawable/x" in this package; getIdentifier returns 0 for an unknown name.
	int resID = ctx.getResources().getIdentifier("drawable/" + globalCards.get(position).image , null, ctx.getPackageName());
	Picasso.get().load(resID).placeholder(R.drawable.back_card_container).noFade().into(holder.cardpedia_image);
		
		holder.cardpedia_title.setText(globalCards.get(position).name);
		
		// Rarity "0" gives the neutral frame, "1" or "97" bronze, "2" or "98" silver, "3" or "99"
		// gold, and any other string neutral; rarity must be non-null because equals is called on
		// it.
		if(globalCards.get(position).rarity.equals("0")){
			Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.cardpedia_border);
		}else if(globalCards.get(position).rarity.equals("1") || globalCards.get(position).rarity.equals("97")){
			Picasso.get().load(R.drawable.bronze_card_frame_container).into(holder.cardpedia_border);
		}else if(globalCards.get(position).rarity.equals("2") || globalCards.get(position).rarity.equals("98")){
			Picasso.get().load(R.drawable.silver_card_frame_container).into(holder.cardpedia_border);
		}else if(globalCards.get(position).rarity.equals("3") || globalCards.get(position).rarity.equals("99")){
			Picasso.get().load(R.drawable.gold_card_frame_container).into(holder.cardpedia_border);
		}else{
			Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.cardpedia_border);
		}
		
		// Only type "1" (combat symbol) and "2" (magic symbol) set an icon; for null or any other
		// type cardpedia_type is left unchanged.
		if(globalCards.get(position).type!=null){
			if(globalCards.get(position).type.equals("1")){
				Picasso.get().load(R.drawable.common_combat_symbol).into(holder.cardpedia_type);
			}else if(globalCards.get(position).type.equals("2")){
				Picasso.get().load(R.drawable.common_magic_symbol).into(holder.cardpedia_type);
			}
		}
		holder.cardpedia_text.setText(Utils.fromHtml(Utils.composeCardText(ctx, globalCards.get(position), 0, 0, 0, 0, 0, -1)));
		
		// Tapping the tile body only forwards the click; the cast assumes this adapter backs a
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
				// At 3 or more kept cards the tap is ignored and no item click is sent. Otherwise
				// the click is forwarded first, then the tile is highlighted, its art set to 0.7
				// alpha and multiplied with gray, remove shown in place of keep, and the flame
				// started.
				if(cards<3){
				((GridView) parent).performItemClick(v, position, 0);
				holder.relative_choose_card.setBackgroundResource(R.drawable.c_full_header_highligth_card);
				holder.addcard_btn.setVisibility(View.GONE);
				holder.removecard_btn.setVisibility(View.VISIBLE);
				holder.cardpedia_image.setAlpha(0.7f);
				holder.cardpedia_image.setColorFilter(ContextCompat.getColor(ctx, R.color.gray), PorterDuff.Mode.MULTIPLY);
				holder.animationVoid.setVisibility(View.VISIBLE);
				holder.animationSprite.start();
				}
			}
		
		});
		
		// Remove has no cap: it forwards the click and undoes each change of the keep handler,
		// stopping the flame, restoring full alpha and clearing the color filter.
		holder.removecard_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				((GridView) parent).performItemClick(v, position, 0);
				holder.animationVoid.setVisibility(View.GONE);
				holder.animationSprite.stop();
				holder.addcard_btn.setVisibility(View.VISIBLE);
				holder.removecard_btn.setVisibility(View.GONE);
				holder.relative_choose_card.setBackgroundResource(R.drawable.livello_test);
				holder.cardpedia_image.setAlpha(1f);
				holder.cardpedia_image.setColorFilter(null);
			}
		
		});

		return convertView;
	}
	
	
}
