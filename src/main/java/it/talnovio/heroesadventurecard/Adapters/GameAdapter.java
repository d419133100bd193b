/*
 * Renders the player's hand of hero cards in a RecyclerView. Empty slots show a card back chosen
 * from saved preferences, and real cards are framed by type, rarity and player state. Each bind
 * either flips a card with a Y-axis rotation and reveals its face when the flip ends, or reveals
 * it at once. Four boolean flags, one per slot 0 to 3, decide which. The public update methods set
 * those flags and then ask the RecyclerView to rebind. setCardStats reads and writes the slot
 * flags on the shared Player object to lock slots while freeze, chain or block effects are active,
 * and locked cards answer touches with a blocked message.
 */
package it.talnovio.heroesadventurecard.Adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class GameAdapter extends RecyclerView.Adapter<PlaceViewHolder> {
    private Context mContext;
    private List<HeroCard> heroCardList;
    private FontHelper fh;
    private Player player;
    private ViewDialog viewDialog;
    /**
     * Per-slot flip flags for slots 0 to 3: true means the next bind of that slot plays the
     * rotation before revealing the card, false means the face is revealed at once. All start
     * true, so the first display flips every card.
     */
    private boolean position0,position1,position2,position3;
    private AnimationDrawable spriteAnimation = null;
    /**
     * One animation handle per rune slot (0 to 3), kept so that a later bind of the same slot with
     * its rune turned off can stop the animation it started.
     */
    private AnimationDrawable spriteAnimationRune1 = null;
    private AnimationDrawable spriteAnimationRune2 = null;
    private AnimationDrawable spriteAnimationRune3 = null;
    private AnimationDrawable spriteAnimationRune4 = null;
    private boolean testDev = false;

    /**
     * Name of the SharedPreferences file read in the constructor to get the chosen card back.
     */
    public static final String mypreference = "save_adventure";
    private SharedPreferences sharedpreferences;
    /**
     * Read only once, in the constructor, so a change to the saved card back shows up only in a
     * newly built adapter.
     */
    private String card_back_selected = "";
    private SharedPreferences.Editor editor;

    /**
     * Keeps the given list and Player by reference, so changes made elsewhere to either are seen
     * on the next bind. The setCardStats slot-flag writes land on that same Player.
     */
    public GameAdapter(Context mContext, List<HeroCard> heroCardList, Player player){
        this.mContext = mContext;
        this.heroCardList = heroCardList;
        this.player = player;
        position0 = true;
        position1 = true;
        position2 = true;
        position3 = true;

        sharedpreferences = mContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        card_back_selected = sharedpreferences.getString("card_back_selected", "");
    }

    @Override
    public int getItemCount() {
        return heroCardList.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, int position) {

        // The card is looked up by the holder's current adapter position, not by the position
        // argument. That argument is used only for the flag reset at the end of this method.
        final HeroCard heroCard = heroCardList.get(holder.getAdapterPosition());

        // A null id marks an empty slot, which is drawn face-down with no overlays and no drag.
        if(heroCard.id == null){
            /***** ***** ***** ***** ***** ***** ***** ***** ***** */
            /* No CARD */
            /***** ***** ***** ***** ***** ***** ***** ***** ***** */

            //HOLDER BLOCK BUTTONS
            holder.mlayout.setClickable(false);
            // Holders are recycled, so this no-op listener replaces any drag or blocked-message
            // listener left from a card previously bound to this holder. Returning false leaves
            // the event unconsumed.
            holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // Maps the saved back key to its drawable. For example "back_pirate" loads
            // card_back_pirate, and "back_base10" loads card_back_time.
            if(card_back_selected.equals("back_warrior")){
                Picasso.get().load(R.drawable.card_back_warrior).into(holder.mBorder);
            }else if(card_back_selected.equals("back_assassin")){
                Picasso.get().load(R.drawable.card_back_assassin).into(holder.mBorder);
            }else if(card_back_selected.equals("back_paladin")){
                Picasso.get().load(R.drawable.card_back_paladin).into(holder.mBorder);
            }else if(card_back_selected.equals("back_wizard")){
                Picasso.get().load(R.drawable.card_back_wizard).into(holder.mBorder);
            }else if(card_back_selected.equals("back_necromancer")){
                Picasso.get().load(R.drawable.card_back_necromancer).into(holder.mBorder);
            }else if(card_back_selected.equals("back_shaman")){
                Picasso.get().load(R.drawable.card_back_shaman).into(holder.mBorder);
            }else if(card_back_selected.equals("back_ranger")){
                Picasso.get().load(R.drawable.card_back_ranger).into(holder.mBorder);
            }else if(card_back_selected.equals("back_druid")){
                Picasso.get().load(R.drawable.card_back_druid).into(holder.mBorder);
            }else if(card_back_selected.equals("back_engineer")){
                Picasso.get().load(R.drawable.card_back_engineer).into(holder.mBorder);
            }else if(card_back_selected.equals("back_barbarian")){
                Picasso.get().load(R.drawable.card_back_barbarian).into(holder.mBorder);
            }else if(card_back_selected.equals("back_pirate")){
                Picasso.get().load(R.drawable.card_back_pirate).into(holder.mBorder);
            }else if(card_back_selected.equals("back_runemaster")){
                Picasso.get().load(R.drawable.card_back_runemaster).into(holder.mBorder);
            }else if(card_back_selected.equals("back_warden")){
                Picasso.get().load(R.drawable.card_back_warden).into(holder.mBorder);
            }else if(card_back_selected.equals("back_cultist")){
                Picasso.get().load(R.drawable.card_back_cultist).into(holder.mBorder);
            }else if(card_back_selected.equals("back_monk")){
                Picasso.get().load(R.drawable.card_back_monk).into(holder.mBorder);
            }else if(card_back_selected.equals("back_miner")){
                Picasso.get().load(R.drawable.card_back_miner).into(holder.mBorder);
            }else if(card_back_selected.equals("back_base10")){
                Picasso.get().load(R.drawable.card_back_time).into(holder.mBorder);
            }else if(card_back_selected.equals("card_back_supporter")){
                Picasso.get().load(R.drawable.card_back_supporter).into(holder.mBorder);
            }else{
                // The empty default from the constructor, or any unknown key, falls through to the
                // plain card back.
                Picasso.get().load(R.drawable.card_back).into(holder.mBorder);
            }

            //HOLDER VISIBILITY ELEMENTS
            holder.mImage.setVisibility(View.GONE);
            // The info, ability and cost overlays are hidden and made non-clickable for empty
            // slots. A recycled holder could otherwise still show a previous card's controls.
            holder.info.setVisibility(View.GONE);
            holder.info.setClickable(false);
            holder.ability.setVisibility(View.GONE);
            holder.ability.setClickable(false);
            holder.cost.setVisibility(View.GONE);
            holder.cost.setClickable(false);
            holder.mEffect.setVisibility(View.GONE);
            if(spriteAnimation != null){
                if(spriteAnimation.isRunning()){
                    spriteAnimation.stop();
                }
            }

        }else{
            /***** ***** ***** ***** ***** ***** ***** ***** ***** */
            /* CARD */
            /***** ***** ***** ***** ***** ***** ***** ***** ***** */

            //LOAD INFO CARD
            //STAMP UNIT MAGIC VISIBILITY
            int idResourceImage = mContext.getResources().
                    getIdentifier("drawable/"+ heroCard.image, null, mContext.getPackageName());
            // Card type "1" and "2" choose the combat and magic icon sets below. Any other type
            // leaves the info background unchanged from whatever the holder last showed.
            String typeCard = heroCard.type;
            String rarityCard = heroCard.rarity;
            boolean corruptedCard = heroCard.isCorrupted();

            //STAMP CARD

            if(typeCard.equals("1")){
                // Corruption takes precedence over the player's played_type when choosing the icon
                // background.
                if(corruptedCard){
                    holder.info.setBackgroundResource(R.drawable.icon_combat_corrupted);
                }else{
                    // With played_type 2, combat cards get the monk combat icon. The magic branch
                    // mirrors this with played_type 1.
                    if(player.played_type == 2){
                        holder.info.setBackgroundResource(R.drawable.icon_combat_monk);
                    }else{
                        holder.info.setBackgroundResource(R.drawable.icon_combat_test);
                    }
                }
                // Under hypnosis, the card art is swapped for the secret image of its type. The
                // ability icon is hidden and the border is forced to neutral further down.
                if(player.player_hypnosis){
                    idResourceImage = mContext.getResources().
                            getIdentifier("drawable/secret_combat", null, mContext.getPackageName());
                }
            }else if(typeCard.equals("2")){
                if(corruptedCard){
                    holder.info.setBackgroundResource(R.drawable.icon_magic_corrupted);
                }else{
                    if(player.played_type == 1){
                        holder.info.setBackgroundResource(R.drawable.icon_magic_monk);
                    }else{
                        holder.info.setBackgroundResource(R.drawable.icon_magic_test);
                    }
                }
                if(player.player_hypnosis){
                    idResourceImage = mContext.getResources().
                            getIdentifier("drawable/secret_magic", null, mContext.getPackageName());
                }
            }

            // The cost overlay stays invisible for every real card, but it keeps a click listener
            // that is set later.
            holder.cost.setVisibility(View.INVISIBLE);

            //STAMP CARD

            if(heroCard.text.contains("courage|")){
                // Cards whose text contains "courage|" show the courage icon, lit only when no
                // card has been played this turn yet or monk meditation is active.
                holder.ability.setVisibility(View.VISIBLE);
                holder.ability.setBackgroundResource(R.drawable.holder_icon_courage_off);
                if(player.player_cardsPlayedTurn == 0 || player.monkMeditation){
                    holder.ability.setBackgroundResource(R.drawable.holder_icon_courage_on);
                }
                if(player.player_hypnosis){
                    holder.ability.setVisibility(View.INVISIBLE);
                }
            }else if(heroCard.text.contains("knowledge|")){
                holder.ability.setVisibility(View.VISIBLE);
                holder.ability.setBackgroundResource(R.drawable.holder_icon_knowledge_off);
                // The knowledge threshold is parsed from the card's knowledge string, so it must
                // hold an integer. For example, knowledge "2" shows off after one card played this
                // turn and on after two. Meditation lights it at any count.
                if(player.player_cardsPlayedTurn >= Integer.parseInt(heroCard.knowledge) || player.monkMeditation){
                    holder.ability.setBackgroundResource(R.drawable.holder_icon_knowledge_on);
                }
                if(player.player_hypnosis){
                    holder.ability.setVisibility(View.INVISIBLE);
                }
            }else{
                // A card with neither ability keeps the ability view invisible. Invisible rather
                // than gone preserves the layout space.
                holder.ability.setVisibility(View.INVISIBLE);
            }
            // Info stays hidden while the card is face-down; setCardStats makes it visible when
            // the face is revealed.
            holder.info.setVisibility(View.INVISIBLE);

            // SET  BORDER CARD

            if(player.player_hypnosis){
                // Hypnosis overrides corruption and rarity, and it also skips the runemaster rune
                // frames below.
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.mBorder);
            }else{
                if(corruptedCard){
                    Picasso.get().load(R.drawable.corrupted_card_frame_hand).into(holder.mBorder);
                }else{
                    // Rarity codes map to frames: "0" neutral, "1" or "97" bronze, "2" or "98"
                    // silver, "3" or "99" gold, "100" legend. Anything else is neutral.
                    if(rarityCard.equals("0")){
                        Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.mBorder);
                    }else if(rarityCard.equals("1") || rarityCard.equals("97")){
                        Picasso.get().load(R.drawable.bronze_card_frame_container).into(holder.mBorder);
                    }else if(rarityCard.equals("2") || rarityCard.equals("98")){
                        Picasso.get().load(R.drawable.silver_card_frame_container).into(holder.mBorder);
                    }else if(rarityCard.equals("3") || rarityCard.equals("99")){
                        Picasso.get().load(R.drawable.gold_card_frame_container).into(holder.mBorder);
                    }else if(rarityCard.equals("100")){
                        Picasso.get().load(R.drawable.legend_card_frame_container).into(holder.mBorder);
                    }else{
                        Picasso.get().load(R.drawable.neutral_card_frame_container).into(holder.mBorder);
                    }

                    // For a runemaster, each of slots 0 to 3 gets its own colored rune frame. The
                    // matching player_rune flag decides whether the rune sprite animation runs
                    // over that slot.
                    if(player.player_class.equals("runemaster")){
                        if(holder.getAdapterPosition() == 0){
                            Picasso.get().load(R.drawable.card_frame_rune_green).into(holder.mBorderRune);
                            if(player.player_rune_1){
                                holder.mEffectRune.setImageResource(R.drawable.sprite_animation_rune);
                                holder.mEffectRune.setVisibility(View.VISIBLE);
                                // The cast assumes sprite_animation_rune is an animation-list
                                // drawable. The handle is stored per slot so that the else branch
                                // can stop it on a later bind.
                                spriteAnimationRune1 = (AnimationDrawable) holder.mEffectRune.getDrawable();
                                spriteAnimationRune1.start();
                            }else{
                                holder.mEffectRune.setVisibility(View.GONE);
                                // The animation is stopped only if it was started in an earlier
                                // bind and is still running; a slot never lit has a null handle.
                                if(spriteAnimationRune1 != null){
                                    if(spriteAnimationRune1.isRunning()){
                                        spriteAnimationRune1.stop();
                                    }
                                }
                            }
                        }else if(holder.getAdapterPosition() == 1){
                            Picasso.get().load(R.drawable.card_frame_rune_red).into(holder.mBorderRune);
                            if(player.player_rune_2){
                                holder.mEffectRune.setImageResource(R.drawable.sprite_animation_rune);
                                holder.mEffectRune.setVisibility(View.VISIBLE);
                                spriteAnimationRune2 = (AnimationDrawable) holder.mEffectRune.getDrawable();
                                spriteAnimationRune2.start();
                            }else{
                                holder.mEffectRune.setVisibility(View.GONE);
                                if(spriteAnimationRune2 != null){
                                    if(spriteAnimationRune2.isRunning()){
                                        spriteAnimationRune2.stop();
                                    }
                                }
                            }
                        }else if(holder.getAdapterPosition() == 2){
                            Picasso.get().load(R.drawable.card_frame_rune_blu).into(holder.mBorderRune);
                            if(player.player_rune_3){
                                holder.mEffectRune.setImageResource(R.drawable.sprite_animation_rune);
                                holder.mEffectRune.setVisibility(View.VISIBLE);
                                spriteAnimationRune3 = (AnimationDrawable) holder.mEffectRune.getDrawable();
                                spriteAnimationRune3.start();
                            }else{
                                holder.mEffectRune.setVisibility(View.GONE);
                                if(spriteAnimationRune3 != null){
                                    if(spriteAnimationRune3.isRunning()){
                                        spriteAnimationRune3.stop();
                                    }
                                }
                            }
                        }else if(holder.getAdapterPosition() == 3){
                            Picasso.get().load(R.drawable.card_frame_rune_yellow).into(holder.mBorderRune);
                            if(player.player_rune_4){
                                holder.mEffectRune.setImageResource(R.drawable.sprite_animation_rune);
                                holder.mEffectRune.setVisibility(View.VISIBLE);
                                spriteAnimationRune4 = (AnimationDrawable) holder.mEffectRune.getDrawable();
                                spriteAnimationRune4.start();
                            }else{
                                holder.mEffectRune.setVisibility(View.GONE);
                                if(spriteAnimationRune4 != null){
                                    if(spriteAnimationRune4.isRunning()){
                                        spriteAnimationRune4.stop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The card starts face-down, with its border hidden and the back image shown.
            // setCardStats later loads the real art and shows the border and info.
            holder.mBorder.setVisibility(View.INVISIBLE);

            //STAMP CARD
            Picasso.get().load(R.drawable.card_back).into(holder.mImage);
            holder.mImage.setVisibility(View.VISIBLE);

            //HOLDER ANIMATION ROTATION
            holder.mImage.setCameraDistance(10000f);
            // A large camera distance keeps the rotationY flip from being drawn with strong
            // perspective distortion or clipped. All four rotated or overlaid views get the same
            // value so they stay consistent.
            holder.mlayout.setCameraDistance(10000f);
            holder.mBorder.setCameraDistance(10000f);
            holder.mBorderRune.setCameraDistance(10000f);

            // A slot whose flip flag is false is revealed immediately. A slot with a true flag, or
            // any position above 3, takes the rotation path.
            if(holder.getAdapterPosition() == 0 && !position0 ||
                    holder.getAdapterPosition() == 1 && !position1 ||
                    holder.getAdapterPosition() == 2 && !position2 ||
                    holder.getAdapterPosition() == 3 && !position3){

                setCardStats(idResourceImage,holder,heroCard);

            }else{
                //ROTATION AFTER POSITION EXCHANGE

                ObjectAnimator oa = ObjectAnimator.ofFloat(holder.mlayout, "rotationY", 0f, 360f);
                // A full 360-degree turn in 300 ms ends facing forward. The face is filled in only
                // after the turn completes, so the card appears to flip over.
                oa.setDuration(300L);

                // idResourceImage is reassigned above, so the anonymous listener needs this
                // effectively final copy.
                final int finalIdResourceImage = idResourceImage;
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        setCardStats(finalIdResourceImage,holder,heroCard);
                    }
                });

                oa.start();

            }

            // Touching a real card starts a system drag with the view itself as local state. The
            // clip label is the slot's adapter position as text and the clip item is the view's
            // tag, which must be non-null. setCardStats may replace this listener with a
            // blocked-message one.
            holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    ClipData.Item item = new ClipData.Item(view.getTag().toString());
                    String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData(String.valueOf(holder.getAdapterPosition()),clipDescription,item);
                    view.startDragAndDrop(dragData,shadowBuilder,view,0);

                    // Returning false leaves the touch unconsumed so other handling of the event
                    // still runs.
                    return false;
                }
            });

            // The info, ability and cost overlays all open the same card info dialog. The card is
            // re-read by adapter position at click time, and nothing opens while hypnosis is
            // active.
            holder.info.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(!player.player_hypnosis){
                        // fh and viewDialog are assigned in onCreateViewHolder, which has always
                        // run for a holder before it can be bound and clicked.
                        viewDialog.showCardInfoDialog(mContext, fh, null, null, heroCardList.get(holder.getAdapterPosition()),"","");
                    }
                }
            });
            holder.ability.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(!player.player_hypnosis){
                        viewDialog.showCardInfoDialog(mContext, fh, null, null, heroCardList.get(holder.getAdapterPosition()),"","");
                    }
                }
            });
            holder.cost.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(!player.player_hypnosis){
                        viewDialog.showCardInfoDialog(mContext, fh, null, null, heroCardList.get(holder.getAdapterPosition()),"","");
                    }
                }
            });

        }

        // Once slot 3 has been bound, all flip flags are cleared, so later rebinds such as
        // scrolling reveal cards without rotating. Only the update methods set flags again.
        if(position == 3){
            position0 = false;
            position1 = false;
            position2 = false;
            position3 = false;
        }

    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every slot uses the same card layout, whatever the view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_card_game, parent,false);

        // A fresh FontHelper and ViewDialog replace the shared ones each time a holder is created.
        // Every bound holder's click listeners use whichever pair was created last.
        fh = new FontHelper(mContext);

        viewDialog = new ViewDialog();

        return new PlaceViewHolder(view);
    }

    /**
     * Reveals a card face, then applies slot locks from Player state in a fixed order: freeze,
     * then chain, then block. A locked slot gets a special frame and a touch listener that only
     * shows the blocked string through GameActivity.showMessage, so the adapter's context must be
     * a GameActivity.
     */
    public void setCardStats(int idResourceImage,final PlaceViewHolder holder,HeroCard card){
        RequestCreator request = Picasso.get().load(idResourceImage);
        // The card back is the placeholder, so the face-down look holds until the real art has
        // loaded.
        request.placeholder(R.drawable.card_back);
        request.into(holder.mImage);
        holder.mBorder.setVisibility(View.VISIBLE);
        holder.info.setVisibility(View.VISIBLE);

        // Freeze clears the flags for the first and last slots before checking them, so both end
        // slots get the ice frame and the blocked touch listener.
        if(player.player_freeze){
            //reset first AND last
            player.player_slot_0 = false;
            player.player_slot_3 = false;

            if(holder.getAdapterPosition() == 0){
                if(!player.player_slot_0){
                    Picasso.get().load(R.drawable.ice_card_frame_container).into(holder.mBorder);
                    // Replaces the drag listener set in onBindViewHolder, so a frozen card can no
                    // longer be dragged.
                    holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event){
                            ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                            return false;
                        }
                    });
                }
            }

            if(holder.getAdapterPosition() == 3){
                if(!player.player_slot_3){
                    Picasso.get().load(R.drawable.ice_card_frame_container).into(holder.mBorder);
                    holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event){
                            ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                            return false;
                        }
                    });
                }
            }
        }
        // Chain clears the last slot's flag and marks that card with the noblock frame and a
        // blocked touch listener.
        if(player.player_chain){
            //reset LAST
            player.player_slot_3 = false;

            if(holder.getAdapterPosition() == 3){
                if(!player.player_slot_3){
                    Picasso.get().load(R.drawable.noblock_card_frame_container).into(holder.mBorder);
                    holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event){
                            ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                            return false;
                        }
                    });
                }
            }
        }
        // Block applies only once at least one card has been played this turn. Otherwise the else
        // branch below marks all four slots as free again.
        if(player.player_block > 0 && player.player_cardsPlayedTurn > 0){
            // Cards whose text contains "play_block" are never locked by the block effect.
            if(!card.text.contains("play_block")){
                // The slot equal to player_cardsPlayedPosition has its Player flag cleared and
                // gets the block frame. For example, with block 1 after playing from slot 2,
                // slot_2 becomes false and card 2 is locked.
                if(holder.getAdapterPosition() == player.player_cardsPlayedPosition){
                    if(player.player_cardsPlayedPosition == 0){
                        player.player_slot_0 = false;
                    }else if(player.player_cardsPlayedPosition == 1){
                        player.player_slot_1 = false;
                    }else if(player.player_cardsPlayedPosition == 2){
                        player.player_slot_2 = false;
                    }else if(player.player_cardsPlayedPosition == 3){
                        player.player_slot_3 = false;
                    }
                    Picasso.get().load(R.drawable.block_card_frame_container).into(holder.mBorder);
                    holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event){
                            ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                            return false;
                        }
                    });

                    return;
                }else{
                    // The other slots are locked only if an earlier bind already cleared their
                    // Player flag, so locks persist across rebinds while block stays active.
                    if(holder.getAdapterPosition() == 0){
                        if(!player.player_slot_0){
                            Picasso.get().load(R.drawable.block_card_frame_container).into(holder.mBorder);
                            holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event){
                                    ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                                    return false;
                                }
                            });
                        }
                    }
                    if(holder.getAdapterPosition() == 1){
                        if(!player.player_slot_1){
                            Picasso.get().load(R.drawable.block_card_frame_container).into(holder.mBorder);
                            holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event){
                                    ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                                    return false;
                                }
                            });
                        }
                    }
                    if(holder.getAdapterPosition() == 2){
                        if(!player.player_slot_2){
                            Picasso.get().load(R.drawable.block_card_frame_container).into(holder.mBorder);
                            holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event){
                                    ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                                    return false;
                                }
                            });
                        }
                    }
                    if(holder.getAdapterPosition() == 3){
                        if(!player.player_slot_3){
                            Picasso.get().load(R.drawable.block_card_frame_container).into(holder.mBorder);
                            holder.mlayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event){
                                    ((GameActivity) mContext).showMessage(mContext.getString(R.string.blocked), false, 0, 0, 0, 0, 600L);
                                    return false;
                                }
                            });
                        }
                    }
                }
            }
        }else{
            // Runs on every reveal without an active block. It sets all four flags back to true,
            // including ones the freeze or chain sections cleared during this same call.
            player.player_slot_0 = true;
            player.player_slot_1 = true;
            player.player_slot_2 = true;
            player.player_slot_3 = true;
        }
    }

    /**
     * Marks the two given slots to flip on the next bind, for example after swapping slots 1 and
     * 3. The other flags are left as they are, and any value outside 0 to 3 is ignored.
     */
    public void updateAllCardsPosition(int firstSlot, int secondSlot){
        Log.d("MONK","updateAllCardsPositionInt");

        if(firstSlot == 0 || secondSlot == 0){
            this.position0 = true;
        }
        if(firstSlot == 1 || secondSlot == 1){
            this.position1 = true;
        }
        if(firstSlot == 2 || secondSlot == 2){
            this.position2 = true;
        }
        if(firstSlot == 3 || secondSlot == 3){
            this.position3 = true;
        }
        // A full rebind is needed because both swapped slots changed content; slots whose flag is
        // false redraw without rotating.
        notifyDataSetChanged();
    }

    /**
     * Sets every slot to flip (true) or to reveal directly (false), then rebinds the whole hand.
     */
    public void updateAllCardsWithRotation(boolean enable){
        Log.d("MONK","updateAllCardsWithRotation");

        this.position0 = enable;
        this.position1 = enable;
        this.position2 = enable;
        this.position3 = enable;

        notifyDataSetChanged();
    }

    /**
     * Only the given slot is set to flip, and every other flag is cleared. A position outside 0 to
     * 3 clears all four. The method reads list entries 0 to 3, so the list must hold at least four
     * cards.
     */
    public void updateCardWithRotation(final int position){
        Log.d("MONK","updateCardWithRotation->"+position);

        if(position == 0){
            this.position0 = true;
        }else{
            this.position0 = false;
        }
        if(position == 1){
            this.position1 = true;
        }else{
            this.position1 = false;
        }
        if(position == 2){
            this.position2 = true;
        }else{
            this.position2 = false;
        }
        if(position == 3){
            this.position3 = true;
        }else{
            this.position3 = false;
        }

        // Only the given slot's card is rebound at first.
        notifyItemChanged(position);

        // If any other slot holds a card whose text mentions courage or knowledge, the whole hand
        // is rebound so those ability icons reflect the new play count. Those slots' flags are
        // false, so they refresh without rotating.
        if((heroCardList.get(0).text.contains("courage") || heroCardList.get(0).text.contains("knowledge")) && position != 0 ||
                (heroCardList.get(1).text.contains("courage") || heroCardList.get(1).text.contains("knowledge")) && position != 1 ||
                (heroCardList.get(2).text.contains("courage") || heroCardList.get(2).text.contains("knowledge")) && position != 2 ||
                (heroCardList.get(3).text.contains("courage") || heroCardList.get(3).text.contains("knowledge")) && position != 3){
            // The fields just set are passed back in, so no flag changes; only the given slot
            // flips, and the call serves to trigger the full rebind.
            updateAllCardsPosition(position0,position1,position2,position3);
        }

    }

    /**
     * Sets to true each slot flag whose argument is true. A false argument leaves that flag as it
     * was, so this method only ever adds flips.
     */
    public void updateAllCardsPosition(final boolean position0,final boolean position1,final boolean position2,final boolean position3){
        Log.d("MONK","updateAllCardsPositionBoolean");

        if(position0){
            this.position0 = true;
        }
        if(position1){
            this.position1 = true;
        }
        if(position2){
            this.position2 = true;
        }
        if(position3){
            this.position3 = true;
        }

        // The rebind runs even when no argument is true, which refreshes every card.
        notifyDataSetChanged();

    }

}
