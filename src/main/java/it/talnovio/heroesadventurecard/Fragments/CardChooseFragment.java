/*
 * Shows one reward choice in an adventure run and applies it. The choice is a card to add to the
 * deck, a skip that grants a gem outside hell mode, or one of three dragon services that remove,
 * transform or duplicate a deck card. getInstance builds the fragment, onCreate loads the saved
 * run from the "save_adventure" preferences into fields, and onCreateView fills the card view and
 * wires its button. Choosing writes the updated run back with commit, finishes the host activity
 * and starts BuchheimWalkerActivity. The deck is a "|"-separated string whose entries are parsed
 * as indexes into globalCardList, and showCardServiceDialog, checkEqualQuest and getRandomCard all
 * read or rewrite it through the shared player_deck field.
 */
package it.talnovio.heroesadventurecard.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Adapters.CardAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.ErrorLogger;

public class CardChooseFragment extends Fragment {
    /**
     * Name of the SharedPreferences file that holds the saved run; onCreate opens it in private
     * mode and every commit in this class writes to it.
     */
    public static final String mypreference = "save_adventure";
    int global_level;
    /**
     * player_floor is stored as a string such as "3" and is parsed when the floor advances. bonus
     * selects a dragon service ("dragon1", "dragon2" or "dragon3") or, when empty, the card or
     * skip reward.
     */
    String player_deck, player_class, player_world, player_floor, bonus;
    /**
     * Copies of saved run values loaded in onCreate, of which only some are written back.
     * hell_mode above zero removes the gem reward and the boss-floor life recovery.
     */
    int player_coin, player_gem, difficulty_mode, totalFloorClimbed, totalGemsEarned, player_maxlife, player_life, hell_mode;
    /**
     * Set once a void world is rolled; later boss floors then use the regular world rolls without
     * the separate void roll.
     */
    boolean void_found;
    SharedPreferences sharedpreferences;
    HeroCard card;
    FontHelper fh;
    private CardView cardView;
    /**
     * Keeps a service dialog from opening twice. It is set on the first tap and cleared when the
     * dialog closes, is dismissed, or the action is refused.
     */
    boolean clickedBuy = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Cards are looked up by index: deck entries are parsed as ints and passed to get, so each
     * entry must be a valid index here.
     */
    private ArrayList<HeroCard> globalCardList;
    private ViewDialog viewDialog;

    /**
     * Fields are set directly on the new instance. c may be null for the skip reward, and bonus
     * may be null, which onCreateView turns into "".
     */
    public static Fragment getInstance(HeroCard c, String bonus, ArrayList<HeroCard> globalCardList) {
        CardChooseFragment cardChooseFragment = new CardChooseFragment();
        cardChooseFragment.card = c;
        cardChooseFragment.bonus = bonus;
        cardChooseFragment.globalCardList = globalCardList;
        return cardChooseFragment;
    }

    /**
     * Opens a dialog that lists every deck card. The type "remove", "transform" or "duplicate"
     * picks the prompt text and what a tap does to player_deck. A tap that succeeds saves the run
     * and moves to BuchheimWalkerActivity without advancing the floor.
     */
    private void showCardServiceDialog(final String type) {
        final Dialog dialogRemove = new Dialog(getActivity());
        dialogRemove.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemove.setContentView(R.layout.tab_choose_card);
        try {
            // If setting the window background throws, the error is logged and the dialog is still
            // shown with its default background.
            dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView textremovetransformduplicate = dialogRemove.findViewById(R.id.textRemoveTransformDuplicate);
        // An unknown type leaves the layout's default text, and a tap then saves the deck
        // unchanged.
        if (type.equals("remove"))
            textremovetransformduplicate.setText(R.string.text_merchant_remove_select);
        else if (type.equals("transform"))
            textremovetransformduplicate.setText(R.string.text_merchant_transform_select);
        else if (type.equals("duplicate"))
            textremovetransformduplicate.setText(R.string.text_merchant_duplicate_select);

        fh.setFont(textremovetransformduplicate);

        Button close = dialogRemove.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets the player reopen a service from the same fragment.
                clickedBuy = false;
                dialogRemove.dismiss();
            }
        });

        final ArrayList<HeroCard> mList = new ArrayList<HeroCard>();
        // Each deck entry becomes one list row, duplicates included, so "4|4|9|" shows card 4
        // twice and card 9 once; the trailing "|" adds no empty entry because split drops trailing
        // empty strings.
        String[] playerDeckSplit = player_deck.split("\\|");
        for (int i = 0; i < playerDeckSplit.length; i++) {
            mList.add(globalCardList.get(Integer.parseInt(playerDeckSplit[i])));
        }

        ListGenericCardAdapter listCardAdapter = new ListGenericCardAdapter(getActivity(), mList, 0);

        RecyclerView rv = dialogRemove.findViewById(R.id.recyclerviewremove);
        listCardAdapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Reloads the deck from preferences so the change is applied to the saved deck and
                // not to the field's in-memory copy.
                player_deck = sharedpreferences.getString("player_deck", "");
                // Remove deletes the first occurrence of the tapped card's id. Transform hands the
                // id to getRandomCard, which swaps it for a random eligible card. Duplicate
                // appends the id again.
                if (type.equals("remove"))
                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, mList.get(position).id, "");
                else if (type.equals("transform"))
                    getRandomCard(globalCardList, Integer.parseInt(mList.get(position).id));
                else if (type.equals("duplicate")) {
                    // Quest cards, whose names contain "*", and the named pirate card cannot be
                    // copied. The dialog stays open, and the flag is cleared so another card can
                    // be picked.
                    if (mList.get(position).name.contains("*") || mList.get(position).name.contains("Captain of the Pirates")) {
                        clickedBuy = false;
                        SoundManager.getInstance().play(R.raw.message_error);
                        Toast.makeText(getContext(), getText(R.string.no_duplicate), Toast.LENGTH_LONG).show();
                        return;
                    } else
                        player_deck += mList.get(position).id + "|";
                }
                clickedBuy = false;
                dialogRemove.dismiss();
                SoundManager.getInstance().play(R.raw.scroll);
                Intent intent = new Intent(getActivity(), BuchheimWalkerActivity.class);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                Map<String, ?> allEntries = new HashMap<String, Object>();
                editor.putBoolean("void_found", void_found);
                editor.putString("player_deck", player_deck);
                editor.putString("player_world", player_world);
                editor.putInt("player_coin", player_coin);
                editor.putInt("player_gem", player_gem);
                // Next to the deck and purse, the secret-area keys are reset to fixed start values
                // and the saved reward card is cleared before the map screen opens.
                editor.putInt("player_secret_nest_active", 3);
                editor.putInt("player_saved_room", 1);
                editor.putString("player_secret_floor", "1");
                editor.putInt("player_secret_node", 100);
                editor.putString("player_secret_route", "");
                editor.putString("player_saved_reward_card", "");
                // commit writes synchronously, so the values are stored before the activity
                // finishes and the next one starts.
                editor.commit();
                getActivity().finish();
                startActivity(intent);
                try {
                    // If the fade transition throws, the error is ignored, since the navigation
                    // has already been started.
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception ignored) {
                }
            }
        });

        // Covers dismissal by back press or an outside touch, which never pass through the close
        // button's handler.
        dialogRemove.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clickedBuy = false;
            }
        });


        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        rv.setAdapter(listCardAdapter);
        dialogRemove.show();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fh = new FontHelper(getContext());
        // Every value below falls back to a default when its key is missing, such as 50 coins and
        // 50 life, floor "1" and global level 1.
        sharedpreferences = getContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        viewDialog = new ViewDialog();

        player_deck = sharedpreferences.getString("player_deck", "");
        player_class = sharedpreferences.getString("player_class", "");
        player_world = sharedpreferences.getString("player_world", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 0);
        totalGemsEarned = sharedpreferences.getInt("totalGemsEarned", 0);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        global_level = sharedpreferences.getInt("global_level", 1);
        hell_mode = sharedpreferences.getInt("hell_mode", 0);
        void_found = sharedpreferences.getBoolean("void_found", false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getBaseContext());
    }

    @SuppressLint("DefaultLocale")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_viewpager, container, false);

        cardView = view.findViewById(R.id.cardView);

        cardView.setMaxCardElevation(cardView.getCardElevation() * CardAdapter.MAX_ELEVATION_FACTOR);
        cardView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        TextView text = view.findViewById(R.id.text);
        fh.setFont(text);

        // Turning null into "" lets every later bonus.equals call run without a null check.
        if (bonus == null) bonus = "";

        String title = null;
        String description = null;
        String cardType = null;
        String cardImage = null;
        String cardRarity = null;
        // A dragon bonus wins over a card: it shows its service text and icon even when a card was
        // passed. Otherwise a card shows its own text, and with neither the skip reward is shown.
        if (bonus.equals("dragon1")) {
            title = getResources().getString(R.string.text_merchant_remove_title);
            description = getResources().getString(R.string.text_merchant_remove_text);

            text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_remove, 0, 0);
        } else if (bonus.equals("dragon2")) {
            title = getResources().getString(R.string.text_merchant_transform_title);
            description = getResources().getString(R.string.text_merchant_transform_text);
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_transform, 0, 0);

        } else if (bonus.equals("dragon3")) {
            title = getResources().getString(R.string.text_merchant_duplicate_title);
            description = getResources().getString(R.string.text_merchant_duplicate_text);
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_duplicate, 0, 0);
        } else if (card != null) {
            title = card.name;
            description = Utils.composeCardText(getContext(), card, 0, 0, 0, 0, 0, "", -1, false);
            cardType = card.type;
            cardImage = card.image;
            cardRarity = card.rarity;
        } else {
            title = getResources().getString(R.string.text_skip_card);
            // Hell mode changes only the wording here and the icon chosen below.
            if (hell_mode == 0) {
                description = getResources().getString(R.string.text_skip_reward);
            } else {
                description = getResources().getString(R.string.text_skip_hell);
            }
        }


        TextView text_title = view.findViewById(R.id.title);
        fh.setFont(text_title);

        text_title.setText(title);

        // Art, frame and type symbol load only for a plain card reward; dragon services and the
        // skip keep the layout's defaults.
        if (card != null && bonus.equals("")) {

            ImageView image = view.findViewById(R.id.image);
            // The drawable is found at runtime by the name held in card.image, and getIdentifier
            // returns 0 when no drawable has that name. The placeholder shows while Picasso loads.
            RequestCreator request = Picasso.get().load(getContext().getResources().getIdentifier("drawable/" + cardImage, null, getContext().getPackageName()));
            request.placeholder(R.drawable.back_card_container);
            request.noFade();
            request.into(image);

            ImageView border = view.findViewById(R.id.border);
            ImageView type = view.findViewById(R.id.type);

            // Rarities 97, 98 and 99 share the bronze, silver and gold frames of 1, 2 and 3, and
            // unknown rarities fall back to bronze. getRandomCard never picks rarity 0 or 97 to
            // 99.
            if (cardRarity.equals("0")) {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
            } else if (cardRarity.equals("1") || cardRarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(border);
            } else if (cardRarity.equals("2") || cardRarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(border);
            } else if (cardRarity.equals("3") || cardRarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(border);
            } else {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(border);
            }

            // Only types "1" and "2" get a symbol; any other type leaves the type view as
            // inflated.
            if (cardType != null) {
                if (cardType.equals("1")) {
                    Picasso.get().load(R.drawable.common_combat_symbol).into(type);
                } else if (cardType.equals("2")) {
                    Picasso.get().load(R.drawable.common_magic_symbol).into(type);
                }
            }
        }

        text.setText(Utils.fromHtml(description));
        // Lets long descriptions scroll inside the text view.
        text.setMovementMethod(new ScrollingMovementMethod());

        // With no card and no bonus, the icon shows the skip symbol in hell mode and a gem
        // otherwise, matching the reward given on click.
        if (card == null && bonus.equals("")) {
            if (hell_mode > 0) {
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_skip, 0, 0);
            } else {
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gem_icon, 0, 0, 0);
            }
        }

        // Tapping the card area opens its detail dialog, but only for a plain card reward.
        RelativeLayout action = view.findViewById(R.id.relative_reward);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card != null && bonus.equals("")) {
                    viewDialog.showCardInfoDialog(getContext(), fh, null, null, card, "", "");
                }
            }
        });

        final Button button = view.findViewById(R.id.button);
        fh.setFont(button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickedBuy lets each dragon service open at most one dialog at a time. Any other
                // bonus value, including "", takes the reward path below.
                if (bonus.equals("dragon1")) {
                    if (!clickedBuy) {
                        clickedBuy = true;
                        // Remove needs more than six cards: "1|2|3|4|5|6|7|" splits into 7 entries
                        // and opens the dialog, while a six-card deck gets the error toast.
                        if (player_deck.split("\\|").length > 6)
                            showCardServiceDialog("remove");
                        else {
                            SoundManager.getInstance().play(R.raw.message_error);
                            Toast.makeText(getContext(), getText(R.string.no_cards), Toast.LENGTH_LONG).show();
                            clickedBuy = false;
                        }
                    }

                } else if (bonus.equals("dragon2")) {
                    if (!clickedBuy) {
                        clickedBuy = true;
                        showCardServiceDialog("transform");
                    }
                } else if (bonus.equals("dragon3")) {
                    if (!clickedBuy) {
                        clickedBuy = true;
                        showCardServiceDialog("duplicate");
                    }
                } else {
                    // Disabling the button keeps a second tap from saving and navigating again
                    // while the activity finishes.
                    button.setClickable(false);
                    SoundManager.getInstance().play(R.raw.scroll);
                    Intent intent = new Intent(getActivity(), BuchheimWalkerActivity.class);
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    Bundle bundle = new Bundle();
                    // The floor string becomes the next floor, so "3" becomes 4 and is saved as
                    // "4". A non-numeric value throws NumberFormatException here.
                    int floor = Integer.valueOf(player_floor);
                    floor++;

                    // Boss floor: move on to the next world and restart from floor 1
                    if ("10".equals(player_floor)) {
                        // card_source goes into the analytics bundle, which is logged only when a
                        // card is taken.
                        bundle.putString("card_source", "mob_boss");
                        // These map keys, and player_node and player_route below, are reset to
                        // their start values for the new world.
                        editor.putInt("player_map", 0);
                        editor.putString("saved_world_map", "");

                        // Worlds advance in tiers. Forest or swamp lead to desert, water,
                        // mountainpass or void1; that tier leads to lostworld, volcano,
                        // runicdungeon or void2; that one to reignofdead, landofdragons,
                        // landofgiants or void3; and that one to lostcathedral, infestedlair or
                        // void4. A world outside these lists stays unchanged.
                        if (player_world.equals("forest") || player_world.equals("swamp")) {
                            // Values 1 to 6 pick one of the three worlds in pairs, and any other
                            // value, such as 0, sends the run to void1 and marks the void as
                            // found.
                            int randomNumber = Utils.randomBetween(0, 6);
                            if (randomNumber == 1 || randomNumber == 2) {
                                player_world = "desert";
                            } else if (randomNumber == 3 || randomNumber == 4) {
                                player_world = "water";
                            } else if (randomNumber == 5 || randomNumber == 6) {
                                player_world = "mountainpass";
                            } else {
                                player_world = "void1";
                                void_found = true;
                            }
                        } else if (player_world.equals("water") || player_world.equals("desert") || player_world.equals("mountainpass") || player_world.equals("void1")) {
                            // Once a void has been found, no further void is rolled: 1 or 2 gives
                            // lostworld, 3 or 4 volcano, and 5 to 7 runicdungeon.
                            if (void_found) {
                                int randomNumber = Utils.randomBetween(1, 7);
                                if (randomNumber == 1 || randomNumber == 2) {
                                    player_world = "lostworld";

                                } else if (randomNumber == 3 || randomNumber == 4) {
                                    player_world = "volcano";
                                } else if (randomNumber == 5 || randomNumber == 6 || randomNumber == 7) {
                                    player_world = "runicdungeon";
                                }
                            } else {
                                // While no void has been found, a 0 on this roll sends the run to
                                // void2 and marks it found; any other value falls through to the
                                // regular roll.
                                int randomNumberVoid = Utils.randomBetween(0, 3);
                                if (randomNumberVoid == 0) {
                                    player_world = "void2";
                                    void_found = true;
                                } else {
                                    int randomNumber = Utils.randomBetween(1, 7);
                                    if (randomNumber == 1 || randomNumber == 2) {
                                        player_world = "lostworld";

                                    } else if (randomNumber == 3 || randomNumber == 4) {
                                        player_world = "volcano";
                                    } else if (randomNumber == 5 || randomNumber == 6 || randomNumber == 7) {
                                        player_world = "runicdungeon";
                                    }
                                }
                            }
                        } else if (player_world.equals("lostworld") || player_world.equals("volcano") || player_world.equals("runicdungeon") || player_world.equals("void2")) {
                            if (void_found) {
                                int randomNumber = Utils.randomBetween(1, 7);
                                if (randomNumber == 1 || randomNumber == 2) {
                                    player_world = "reignofdead";

                                } else if (randomNumber == 3 || randomNumber == 4) {
                                    player_world = "landofdragons";
                                } else if (randomNumber == 5 || randomNumber == 6 || randomNumber == 7) {
                                    player_world = "landofgiants";
                                }
                            } else {
                                // Same void check as the previous tier, leading to void3.
                                int randomNumberVoid = Utils.randomBetween(0, 3);
                                if (randomNumberVoid == 0) {
                                    player_world = "void3";
                                    void_found = true;
                                } else {
                                    int randomNumber = Utils.randomBetween(1, 7);
                                    if (randomNumber == 1 || randomNumber == 2) {
                                        player_world = "reignofdead";

                                    } else if (randomNumber == 3 || randomNumber == 4) {
                                        player_world = "landofdragons";
                                    } else if (randomNumber == 5 || randomNumber == 6 || randomNumber == 7) {
                                        player_world = "landofgiants";
                                    }
                                }
                            }
                        } else if (player_world.equals("reignofdead") || player_world.equals("landofdragons") || player_world.equals("landofgiants") || player_world.equals("void3")) {
                            // In this tier the void is one outcome of a single roll, not a
                            // separate roll: 0 gives lostcathedral, 1 infestedlair, and any other
                            // value void4.
                            if (void_found) {
                                int randomNumber = Utils.randomBetween(0, 1);
                                if (randomNumber == 0) {
                                    player_world = "lostcathedral";
                                } else {
                                    player_world = "infestedlair";
                                }
                            } else {
                                int randomNumberVoid = Utils.randomBetween(0, 2);
                                if (randomNumberVoid == 0) {
                                    player_world = "lostcathedral";
                                } else if (randomNumberVoid == 1) {
                                    player_world = "infestedlair";
                                } else {
                                    player_world = "void4";
                                    void_found = true;
                                }
                            }
                        }

                        // Life is restored only outside hell mode. Difficulty 0 and 1 refill it to
                        // full. Higher difficulty tops life up to a share of max life: difficulty
                        // 4 with max life 50 gives 50*80/100 = 40, so 30 life becomes 40 while 45
                        // stays 45.
                        if (hell_mode == 0) {
                            if (difficulty_mode == 0 || difficulty_mode == 1) {
                                editor.putInt("player_life", player_maxlife);
                            } else {
                                int lifeToRecover;

                                if (difficulty_mode <= 3) {
                                    lifeToRecover = (player_maxlife * 90) / 100;
                                } else if (difficulty_mode <= 5) {
                                    lifeToRecover = (player_maxlife * 80) / 100;
                                } else if (difficulty_mode <= 7) {
                                    lifeToRecover = (player_maxlife * 70) / 100;
                                } else if (difficulty_mode <= 9) {
                                    lifeToRecover = (player_maxlife * 60) / 100;
                                } else {
                                    // Difficulty 10 and above recover to half by integer division,
                                    // so max life 51 gives 25.
                                    lifeToRecover = player_maxlife / 2;
                                }

                                if (player_life < lifeToRecover)
                                    player_life = lifeToRecover;

                                // Keeps life from being saved above max life when the loaded value
                                // was already higher.
                                if (player_life > player_maxlife)
                                    player_life = player_maxlife;

                                editor.putInt("player_life", player_life);
                            }
                        }
                        editor.putInt("player_node", 100);
                        editor.putString("player_route", "");
                        // The boss floor resets the count to 1 instead of advancing to 11.
                        floor = 1;
                    } else {
                        bundle.putString("card_source", "mob_normal");
                    }

                    // Taking a card appends its id to the deck and logs a "card_gained" event.
                    // With no card and outside hell mode, the skip pays one gem and adds it to
                    // totalGemsEarned.
                    if (card != null) {
                        player_deck += card.id + "|";
                        bundle.putString("card_id", card.id);
                        bundle.putString("player_class", player_class);
                        bundle.putInt("player_level", global_level);
                        try {
                            // versionCode is added only when the package lookup succeeds;
                            // otherwise the event is logged without it.
                            bundle.putInt("app_version", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mFirebaseAnalytics.logEvent("card_gained", bundle);
                    } else {
                        if (hell_mode == 0) {
                            player_gem++;
                            editor.putInt("totalGemsEarned", totalGemsEarned + 1);
                        }
                    }

                    // These keys are written on every path, including a normal floor, where world
                    // and void flag are unchanged.
                    editor.putBoolean("void_found", void_found);
                    editor.putString("player_deck", player_deck);
                    editor.putString("player_world", player_world);
                    editor.putString("player_floor", String.valueOf(floor));
                    editor.putInt("player_coin", player_coin);
                    editor.putInt("player_gem", player_gem);
                    editor.putInt("player_saved_room", 1);

                    editor.putString("player_saved_reward_card", "");
                    editor.commit();
                    getActivity().finish();
                    startActivity(intent);
                    try {
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        return view;
    }


    /**
     * Returns false only when newCard is a quest card ("*" in the name) and the deck already has a
     * card whose name contains newCard's name, or when both are "Robotic Parts" cards. Non-quest
     * cards, and an empty array, give true. The match is by substring.
     */
    public boolean checkEqualQuest(HeroCard newCard, String[] randomDeckTemp) {
        // Starting at true lets a non-quest card or an empty deck array pass.
        boolean equal = true;
        if ((newCard.name.contains("*"))) {
            for (int i = 0; i < randomDeckTemp.length; i++) {
                // Each pass resets the flag, so the result is false when the loop breaks on a
                // match and true when it runs past the last card without one.
                equal = false;
                // Deck entries are indexes into globalCardList, as in showCardServiceDialog.
                HeroCard deckCard = globalCardList.get(Integer.valueOf(randomDeckTemp[i]));
                if (deckCard.name.contains(newCard.name)) {
                    equal = false;
                    Log.d("QUESTCHECK", newCard.name + " - " + deckCard.name);
                    break;
                } else if ((deckCard.name.contains("Robotic Parts") && newCard.name.contains("Robotic Parts"))) {
                    equal = false;
                    Log.d("QUESTCHECK", newCard.name + " - " + deckCard.name);
                    break;
                } else {
                    equal = true;
                }
            }
        } else {
            equal = true;
        }
        return equal;
    }

    /**
     * Returns the inflated card view, which is null until onCreateView has run.
     */
    public CardView getCardView() {
        return cardView;
    }

    /**
     * Replaces the first occurrence of removedCardId in player_deck with a random eligible card.
     * It draws random indexes until one differs from the removed card, passes checkEqualQuest
     * against the deck, has a rarity other than "null", "0", "97", "98" or "99", and is unlocked
     * for global_level according to Utils.checkUnlocked.
     */
    public void getRandomCard(ArrayList<HeroCard> globalCardList, int removedCardId) {
        Random rn = new Random();
        // The drawn index is compared directly with removedCardId, so card ids and list indexes
        // are assumed to match.
        int i = rn.nextInt(globalCardList.size());
        boolean equalQuest = false;
        // The deck is split once before the loop, so every candidate is checked against the deck
        // as it was before the swap, with the removed card still in it.
        String[] randomDeck = player_deck.split("\\|");
        equalQuest = checkEqualQuest(globalCardList.get(i), randomDeck);
        while (i == removedCardId || equalQuest == false || globalCardList.get(i).rarity.equals("null") || globalCardList.get(i).rarity.equals("0") || globalCardList.get(i).rarity.equals("97") || globalCardList.get(i).rarity.equals("98") || globalCardList.get(i).rarity.equals("99") || Utils.checkUnlocked(Integer.parseInt(globalCardList.get(i).level), global_level, sharedpreferences) == false) {
            i = rn.nextInt(globalCardList.size());
            equalQuest = checkEqualQuest(globalCardList.get(i), randomDeck);
        }
        // Only the field changes here; the click handler in showCardServiceDialog then saves it
        // with commit.
        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, String.valueOf(removedCardId), globalCardList.get(i).id + "|");
    }
}
