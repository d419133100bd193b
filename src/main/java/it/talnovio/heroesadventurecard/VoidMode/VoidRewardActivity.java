/*
 * Runs the reward screen shown after a void encounter, and the `enemy_type` extra picks what it
 * shows. Type 5 offers three pairs of cards to take, type 6 three pairs of skills, type 32 a paid
 * service shop with a coin gift, and type 7 a two-slot altar where two deck cards are given up to
 * move to the next world. `onCreate` copies the run state from the `save_adventure` preferences
 * into fields, and one shared editor gathers the writes until some later step calls commit, very
 * often `saveVoidCard`, `saveVoidSkill` or `saveVoidServices`. Offered cards, skills and services
 * are saved as `|`-joined ids, so reopening the screen restores the same offer instead of drawing
 * a new one. The take, sacrifice and exit actions each clear those saved offers, commit, and open
 * `BuchheimWalkerActivity`, while a watched ad or a direct call runs `giveReward` for a single
 * reroll or coin gift.
 */
package it.talnovio.heroesadventurecard.VoidMode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListGenericUpgradeAdapter;
import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Ads.BannerController;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Random;


public class VoidRewardActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the saved run; every key this screen reads or
     * writes is in it.
     */
    public static final String mypreference = "save_adventure";

    SharedPreferences sharedpreferences;
    /**
     * One editor serves the whole activity, so values put by different methods pile up and are all
     * written by the next commit, wherever that commit happens.
     */
    SharedPreferences.Editor editor;
    ViewDialog dialog;
    FontHelper fh;
    int difficulty_mode, enemy_type, global_level, player_maxlife, player_life, player_coin, player_gem, player_lvl_rune_1, player_lvl_rune_2, player_lvl_rune_3, player_lvl_rune_4;
    Boolean enemy_speed, auto_turn, show_timer, monk_trained, player_skill_upgrade, player_applepie_used, player_miner_used, player_saved_reward_coin;
    String player_skill, player_floor, player_deck, player_deck_copy, player_world, player_saved_void_card, player_saved_void_skill, player_saved_void_service, player_class;
    RelativeLayout hint_layout, reroll_layout, sacrifice_layout, bonus_layout;
    Button pause, btnGift, btnExit, btnReroll, btnSacrifice;
    TextView textDeck, textHp, textCoin, textGem, voidReward;
    ImageView shine, card1, card2, slot1, slot2;
    private ImageView difficult_sprite_l, difficult_sprite_r;
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    VoidChooseCardAdapter gridVoidCardAdapter;
    GridView gvGalleryCard, gvGalleryReward, gvGallerySkill;
    VoidChooseRewardAdapter gridVoidRewardAdapter;
    VoidChooseSkillAdapter gridVoidSkillAdapter;
    private ArrayList<ArrayList<HeroCard>> heroCardList;
    private ArrayList<ArrayList<Skill>> heroSkillList;
    private FrameLayout adContainerView;
    private String rewardOpportunityKey;
    private ArrayList<Service> heroServiceList;
    Typeface font;
    Animation animBlink;
    /**
     * Stops a second `giveReward` inside this instance; the stored `player_saved_reward_coin` key
     * does the same across reopenings of the screen.
     */
    boolean isRewardGiven = false;
    /**
     * `cardDwarvesGlobal` counts deck cards whose name contains "[DWARF]" and sets the miner heal.
     * `player_bonus` and `player_bonus2` come from the extra_bonus keys. `upgrade_service_count`
     * mirrors the stored count that limits how often the upgrade service is offered.
     */
    int cardDwarvesGlobal = 0, player_bonus=0, player_bonus2=0, upgrade_service_count;
    /**
     * `getRewards` fills this with the upgrade service first, under id "0", and ids "1" to "4"
     * after it, so each service id equals its index here; `populateRewards` relies on that when it
     * restores saved ids.
     */
    private ArrayList<Service> globalServiceList = new ArrayList<Service>();
    /**
     * Deck cards as parsed in `onCreate` and refreshed by `setDeckText`; the take-card path builds
     * the new deck from this list, and the run-info dialog shows it.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    /**
     * `is_exit` blocks a second leave action (exit, sacrifice, take) while one is under way.
     * `clickedBuy` blocks opening a second card-picking dialog; every path that closes such a
     * dialog or turns the request down resets it.
     */
    boolean is_exit = false, clickedBuy = false;

    /**
     * Builds the five services in a fixed order: a class-specific upgrade with id "0", then heal,
     * food, remove and transform with ids "1" to "4". The upgrade's text and price depend on
     * `player_class`. Ranger costs 200, pirate 150 and runemaster 100. Monk is free once, when
     * `player_bonus` is 3 and not yet trained, and otherwise costs 150. Any other class costs 300.
     */
    private void getRewards() {

        if(player_class.equals("ranger")) {
            if(upgrade_service_count < 2) {
                // The ranger text follows the next stage: with a count of 0 the lookup is
                // "text_merchant_upgrade_skill_ranger_1", and with a count of 1 it is "..._2".
                int id = getResources().getIdentifier("text_merchant_upgrade_skill_ranger_" + (upgrade_service_count + 1), "string", getPackageName());
                globalServiceList.add(new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(id), "ranger_upgrade_" + (upgrade_service_count + 1), "200"));
            } else {
                // With two or more stages bought the service still needs an id-0 entry so that
                // later ids keep their positions; `populateRewards` then leaves it out.
                int id = getResources().getIdentifier("text_merchant_upgrade_skill_ranger_2", "string", getPackageName());
                globalServiceList.add(new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(id), "ranger_upgrade_2", "200"));
            }
        } else if(player_class.equals("pirate")) {
            globalServiceList.add(new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_merchant_upgrade_skill_pirate_cannon), "skill_pirate_cannon", "150"));
        } else if(player_class.equals("runemaster")) {
            globalServiceList.add(new Service("0", "upgrade",getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_upgrade_skill_rune), "skill_runemaster_upgrade", "100"));
        } else if(player_class.equals("monk")) {
            // A free training is offered only while the bonus is 3 and `monk_trained` is false;
            // the monk dialog sets `monk_trained` after one training, so later visits show 150.
            if (player_bonus == 3 && !monk_trained) {
                globalServiceList.add(new Service("0", "upgrade",getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_upgrade_skill_specialization_monk), "skill_monk_upgrade", "0"));
            } else {
                globalServiceList.add(new Service("0", "upgrade",getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_upgrade_skill_specialization_monk), "skill_monk_upgrade", "150"));
            }
        } else {
            // The text is looked up by a name built from the class, so "warrior" needs a string
            // resource "skill_warrior_upgrade", and its image name is built the same way.
            int id = getResources().getIdentifier("skill_"+player_class+"_upgrade", "string", getPackageName());
            globalServiceList.add(new Service("0", "upgrade",getString(R.string.text_merchant_upgrade_skill_title), getString(id), "skill_"+player_class+"_upgrade", "300"));
        }
        // These four carry fixed ids and prices of 100 and are offered to every class.
        globalServiceList.add(new Service("1", "heal",getString(R.string.text_merchant_healing_title), getString(R.string.text_void_heal_text), "icon_potion", "100"));
        globalServiceList.add(new Service("2", "food",getString(R.string.text_merchant_life_title), getString(R.string.text_merchant_life_text), "icon_meal", "100"));
        globalServiceList.add(new Service("3", "remove",getString(R.string.text_merchant_remove_title), getString(R.string.text_merchant_remove_text), "icon_remove", "100"));
        globalServiceList.add(new Service("4", "transform",getString(R.string.text_merchant_transform_title), getString(R.string.text_merchant_transform_text_void), "icon_transform", "100"));
    }

    /**
     * Gives the one-time bonus for this screen: a new card offer (type 5), a new skill offer (type
     * 6) or a coin gift (type 32). Both the in-memory `isRewardGiven` and the stored flag must be
     * false, so a reward already given in an earlier visit is not repeated. It is called directly
     * when ads are not shown, and otherwise passed to the ad flow as its completion runnable.
     */
    private void giveReward() {

        if(isRewardGiven == false && sharedpreferences.getBoolean("player_saved_reward_coin", false) == false) {
            if(enemy_type == 5) {
                isRewardGiven = true;
                player_saved_reward_coin = true;
                editor.putBoolean("player_saved_reward_coin", player_saved_reward_coin);
                // Emptying `heroCardList` first makes `populateVoidCard("")` draw three fresh
                // pairs instead of restoring them, and lets `isOffered` accept cards from the old
                // offer. The commit inside `saveVoidCard` also writes the reward flag put just
                // above.
                heroCardList = new ArrayList<>();
                player_saved_void_card = "";
                populateVoidCard(player_saved_void_card);
                gridVoidCardAdapter.notifyDataSetChanged();
                // A new adapter is built on the new list, because the old adapter was made with
                // the list that was just replaced.
                gridVoidCardAdapter = new VoidChooseCardAdapter(this, heroCardList);
                gvGalleryCard.setAdapter(gridVoidCardAdapter);

                // Hiding the reroll row shows that the single reroll for this offer is used up.
                reroll_layout.setVisibility(View.GONE);
            }

            if(enemy_type == 6) {
                isRewardGiven = true;
                player_saved_reward_coin = true;
                editor.putBoolean("player_saved_reward_coin", player_saved_reward_coin);
                // The same reroll for skills: a fresh nested list, a new draw saved by
                // `saveVoidSkill` (which also commits the flag), and a new adapter bound to it.
                heroSkillList = new ArrayList<>();
                player_saved_void_skill = "";
                populateVoidSkill(player_saved_void_skill);
                gridVoidSkillAdapter.notifyDataSetChanged();
                gridVoidSkillAdapter = new VoidChooseSkillAdapter(this, heroSkillList);
                gvGallerySkill.setAdapter(gridVoidSkillAdapter);
                reroll_layout.setVisibility(View.GONE);
            }

            if(enemy_type == 32) {
                isRewardGiven = true;
                player_saved_reward_coin = true;

                SoundManager.getInstance().play(R.raw.buy_coin);
                // Coins come from `Utils.randomBetween(45, 75)`. A pirate with either bonus equal
                // to 1 gets double, so a roll of 60 gives 120.
                int randomCoin = Utils.randomBetween(45, 75);

                if(player_class.equals("pirate") && (player_bonus == 1 || player_bonus2 == 1)) {
                    randomCoin = randomCoin + randomCoin;
                }

                // The dialog shows the amount before the balance is updated and committed below.
                ViewDialog.showRewardDialog(this, fh, randomCoin, 0);
                // Adds to the stored balance rather than the field.
                player_coin = sharedpreferences.getInt("player_coin", 50) + randomCoin;
                textCoin.setText(String.valueOf(player_coin));
                editor.putInt("player_coin", player_coin);
                editor.putBoolean("player_saved_reward_coin", player_saved_reward_coin);
                // Commits the new balance and the opened flag together, along with any other
                // values still pending in the shared editor.
                editor.commit();
                btnGift.setBackgroundResource(R.drawable.merchant_gift_opened);
            }
        }
    }

    /**
     * Fills `heroServiceList`. An empty saved string means a first visit: services are filtered
     * and the result is saved. Otherwise the saved ids are restored. The upgrade (id "0") is kept
     * for a ranger while the count is under 2, a pirate under 3 and a runemaster under 4. A monk
     * always keeps it, and any other class keeps it only until `player_skill_upgrade` is set. A
     * ranger with a count of 2, for example, gets only services 1 to 4.
     */
    private void populateRewards(String savedServices) {
        if(savedServices.equals("")) {
            for (Service service : globalServiceList) {
                if(player_class.equals("ranger") && service.id.equals("0")) {
                    if(upgrade_service_count < 2) {
                        heroServiceList.add(service);
                    }
                } else if(player_class.equals("pirate") && service.id.equals("0")) {
                    if(upgrade_service_count < 3) {
                        heroServiceList.add(service);
                    }
                } else if(player_class.equals("runemaster") && service.id.equals("0")) {
                    if(upgrade_service_count < 4) {
                        heroServiceList.add(service);
                    }
                }else if(player_class.equals("monk") && service.id.equals("0")) {
                    heroServiceList.add(service);
                } else if(player_skill_upgrade && service.id.equals("0")) {
                    // Skill already upgraded: the upgrade is not offered
                } else {
                    heroServiceList.add(service);
                }
            }
            // Saving right away means leaving and coming back restores this list, including
            // services already bought and removed later by `purchaseCoinDone`.
            saveVoidServices(heroServiceList);
        } else {
            // "0|1|3|" splits to "0", "1" and "3", because Java's split drops the empty piece
            // after the last "|". Each value indexes `globalServiceList`, which works because ids
            // equal positions there.
            String[] ids_rewards = savedServices.split("\\|");
            for (int i = 0; i < ids_rewards.length; i++) {
                heroServiceList.add(globalServiceList.get(Integer.parseInt(ids_rewards[i])));
            }
        }
    }

    /**
     * Fills `heroCardList` with three pairs. An empty string draws a new offer and saves it. A
     * saved string must hold at least six ids, regrouped as positions 0-1, 2-3 and 4-5. Ids are
     * used as indices into `globalCardList`, as everywhere else in this class.
     */
    private void populateVoidCard(String savedCards) {
        Log.d("CARDS", savedCards);
        if (savedCards.equals("")) {
            // Each call adds one pair, and each pair checks against the pairs already added, so
            // the three pairs share no card.
            getRandomRarity(2);
            getRandomRarity(2);
            getRandomRarity(2);
            saveVoidCard(heroCardList);
        } else {
            String[] cardsIds = savedCards.split("\\|");

            ArrayList<HeroCard> list1 = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                list1.add(globalCardList.get(Integer.parseInt(cardsIds[j])));
            }
            heroCardList.add(list1);
            ArrayList<HeroCard> list2 = new ArrayList<>();
            for (int k = 2; k < 4; k++) {
                list2.add(globalCardList.get(Integer.parseInt(cardsIds[k])));
            }
            heroCardList.add(list2);
            ArrayList<HeroCard> list3 = new ArrayList<>();
            for (int l = 4; l < 6; l++) {
                list3.add(globalCardList.get(Integer.parseInt(cardsIds[l])));
            }
            heroCardList.add(list3);
        }
    }

    /**
     * Same layout as `populateVoidCard`, for skills: three pairs, drawn and saved when the string
     * is empty, or rebuilt from six saved ids used as indices into `globalSkillList`.
     */
    private void populateVoidSkill(String savedSkills) {
        Log.d("SKILLS", savedSkills);
        if (savedSkills.equals("")) {
            for (int i = 0; i < 3; i++) {
                ArrayList<Skill> skillList = new ArrayList<>();
                for (int j = 0; j < 2; j++) {
                    // `Utils.getRandomSkill` receives the owned skill string and the pair built so
                    // far, so the second draw of a pair can take the first into account.
                    Skill skill = Utils.getRandomSkill(globalSkillList, player_skill, skillList, sharedpreferences);
                    skillList.add(skill);
                }
                heroSkillList.add(skillList);
            }
            saveVoidSkill(heroSkillList);
        } else {
            String[] skillsIds = savedSkills.split("\\|");

            ArrayList<Skill> list1 = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                list1.add(globalSkillList.get(Integer.parseInt(skillsIds[j])));
            }
            heroSkillList.add(list1);
            ArrayList<Skill> list2 = new ArrayList<>();
            for (int k = 2; k < 4; k++) {
                list2.add(globalSkillList.get(Integer.parseInt(skillsIds[k])));
            }
            heroSkillList.add(list2);
            ArrayList<Skill> list3 = new ArrayList<>();
            for (int l = 4; l < 6; l++) {
                list3.add(globalSkillList.get(Integer.parseInt(skillsIds[l])));
            }
            heroSkillList.add(list3);
        }
    }

    /**
     * Charges for the service at position `item_id` and updates the offer. It writes `player_coin`
     * and the current `player_deck` field into the editor, so callers must change the deck before
     * calling. The commit in `saveVoidServices` then writes those values along with whatever else
     * the caller put. Upgrade services stay or change by class; any other service is removed after
     * one purchase.
     */
    private void purchaseCoinDone(int item_price, int item_id) {
        player_coin = player_coin - item_price;
        textCoin.setText(String.valueOf(player_coin));
        editor.putInt("player_coin", player_coin);
        editor.putString("player_deck", player_deck);

        // Callers raise the ranger count before this runs. A count of 1 swaps position 0, where
        // the upgrade always sits, for the stage-2 text; a count of 2 removes it.
        if (player_class.equals("ranger") && heroServiceList.get(item_id).id.equals("0")){
            if(upgrade_service_count < 2) {
                int id = getResources().getIdentifier("text_merchant_upgrade_skill_ranger_"+ (upgrade_service_count + 1), "string", getPackageName());
                heroServiceList.set(0, new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(id), "ranger_upgrade_"+ (upgrade_service_count + 1), "200"));
            } else {
                heroServiceList.remove(item_id);
            }
        }else if(player_class.equals("pirate") && heroServiceList.get(item_id).id.equals("0")){
            // A pirate keeps the same upgrade for three purchases; the count reaching 3 removes
            // it.
            if(upgrade_service_count < 3) {
                // Upgrade stays available
            } else {
                heroServiceList.remove(item_id);
            }
        }else if(player_class.equals("runemaster") && heroServiceList.get(item_id).id.equals("0")){
            // A runemaster can buy rune upgrades until the count reaches 4.
            if(upgrade_service_count < 4) {
                // Upgrade stays available
            } else {
                heroServiceList.remove(item_id);
            }
        } else if(player_class.equals("monk") && heroServiceList.get(item_id).id.equals("0")) {
            // After any monk training the offer is set back to the 150 price, so a free training
            // (price 0) is not offered again on this visit.
            heroServiceList.set(0, new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_upgrade_skill_specialization_monk), "skill_monk_upgrade", "150"));
        } else {
            // Heal, food, remove and transform are single-use, and so is the upgrade of any other
            // class; each is removed by its grid position.
            heroServiceList.remove(item_id);
        }

        // Saves the shrunken list so a reopened screen shows it, and commits the pending coin,
        // deck and service-specific values.
        saveVoidServices(heroServiceList);

        gridVoidRewardAdapter.notifyDataSetChanged();
    }

    /**
     * Writes every offered card id in pair order with a trailing "|", for example pairs (12,40),
     * (7,3), (55,9) give "12|40|7|3|55|9|". `populateVoidCard` reads this back by position, and
     * the commit flushes any other pending writes.
     */
    private void saveVoidCard(ArrayList<ArrayList<HeroCard>> cards) {
        StringBuilder str = new StringBuilder();
        // Traversing the Nested List
        for (ArrayList<HeroCard> cardList : cards) {
            for (HeroCard card : cardList) {
                str.append(card.id).append("|");
            }
        }
        editor.putString("player_saved_void_card", str.toString());
        editor.commit();
    }

    /**
     * Saves the offered service ids the same way, for example "1|2|3|4|"; `populateRewards` turns
     * them back into positions in `globalServiceList`.
     */
    private void saveVoidServices(ArrayList<Service> services) {
        StringBuilder str = new StringBuilder();
        for (Service service : services) {
            str.append(service.id).append("|");
        }
        editor.putString("player_saved_void_service", str.toString());
        editor.commit();
    }

    /**
     * Saves the three skill pairs as six ids in order, matching the positions that
     * `populateVoidSkill` reads back.
     */
    private void saveVoidSkill(ArrayList<ArrayList<Skill>> skills) {
        StringBuilder str = new StringBuilder();
        // Traversing the Nested List
        for (ArrayList<Skill> skillList : skills) {
            for (Skill skill : skillList) {
                str.append(skill.id).append("|");
            }
        }
        editor.putString("player_saved_void_skill", str.toString());
        editor.commit();
    }

    /**
     * Shows a list of deck cards for one of three operations. For "sacrifice", `gridId` is altar
     * slot 1 or 2, no coins are involved, and the list comes from `player_deck_copy`, so cards
     * already placed on the altar are not offered again. For "remove" and "transform", `gridId` is
     * the service's grid position, later handed to `purchaseCoinDone`, and the list comes from
     * `player_deck`.
     */
    private void showCardServiceDialog(final int item_price, final int gridId, final String operation) {
        final Dialog dialogRemove = new Dialog(this);
        dialogRemove.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemove.setContentView(R.layout.tab_choose_card);
        try {
            dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log. e("ErrorDialog","Dialog "+e);
        }

        TextView text =  dialogRemove.findViewById(R.id.textRemoveTransformDuplicate);
        // Sacrifice reuses the removal prompt text; an operation not handled here leaves the
        // layout's text unchanged.
        if(operation.equals("remove") || operation.equals("sacrifice")) {
            text.setText(R.string.text_merchant_remove_select);
        } else if (operation.equals("transform")) {
            text.setText(R.string.text_merchant_transform_select);
        }
        fh.setFont(text);

        Button btnClose = dialogRemove.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Closing without a choice releases `clickedBuy`; the dismiss listener below does
                // the same for any other way of closing.
                clickedBuy=false;
                dialogRemove.dismiss();
            }});

        ArrayList<HeroCard> heroCardList = new ArrayList<>();
        String[] ids;
        if(operation.equals("sacrifice")) {
            ids = player_deck_copy.split("\\|");
        } else {
            ids = player_deck.split("\\|");
        }
        // Ids double as indices into `globalCardList`; the trailing "|" of the stored deck yields
        // no empty entry after the split.
        for (int i = 0; i<ids.length; i++){
            heroCardList.add(globalCardList.get(Integer.parseInt(ids[i])));
        }

        ListGenericCardAdapter adapter = new ListGenericCardAdapter(this, heroCardList, 0);

        RecyclerView recyclerViewdialog = dialogRemove.findViewById(R.id.recyclerviewremove);
        adapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if(operation.equals("sacrifice")) {
                    clickedBuy = false;
                    // Finds the card image by drawable name at runtime, so `image` must match a
                    // drawable resource name.
                    int resID = getResources().getIdentifier("drawable/" + heroCardList.get(position).image, null, getPackageName());

                    if(gridId == 1) {
                        RequestCreator request = Picasso.get().load(resID);
                        request.placeholder(R.drawable.back_card_container);
                        request.noFade();
                        request.into(card1);
                        slot1.setImageResource(R.drawable.void_altar_slot_frame);

                        // A tag of "none" marks an empty slot. If the slot already held a card,
                        // that card's id is added back to the copy before the new one is placed,
                        // so swapping returns the old card to the choices.
                        if(!card1.getTag().toString().equals("none")) {
                            player_deck_copy = player_deck_copy + card1.getTag() + "|";

                            card1.setTag(heroCardList.get(position).id);
                        } else {
                            card1.setTag(heroCardList.get(position).id);
                        }

                    } else if (gridId == 2) {
                        RequestCreator request = Picasso.get().load(resID);
                        request.placeholder(R.drawable.back_card_container);
                        request.noFade();
                        request.into(card2);
                        slot2.setImageResource(R.drawable.void_altar_slot_frame);

                        if(!card2.getTag().toString().equals("none")) {
                            player_deck_copy = player_deck_copy + card2.getTag() + "|";

                            card2.setTag(heroCardList.get(position).id);
                        } else {
                            card2.setTag(heroCardList.get(position).id);
                        }
                    }

                    // Takes the first occurrence of the chosen id out of the copy, so a card held
                    // twice in the deck can still fill the second slot.
                    player_deck_copy = Utils.replaceStringFunctionFirstOcc(player_deck_copy, heroCardList.get(position).id, "");

                    dialogRemove.dismiss();

                } else {
                    // Coins and deck are read again from preferences before charging, so the price
                    // check and the deck change use the stored values.
                    player_coin = sharedpreferences.getInt("player_coin", 50);
                    player_deck = sharedpreferences.getString("player_deck","");
                    if(player_coin >= item_price) {
                        if (operation.equals("remove")) {
                            // The deck string changes before `purchaseCoinDone`, which writes
                            // `player_deck` and commits, so the removal is saved with the payment.
                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, heroCardList.get(position).id, "");

                            showResultServiceDialog(heroCardList.get(position), null);
                        } else if (operation.equals("transform")) {
                            // Silver-framed rarities ("2" or "98") roll `nextInt(9)`, which gives
                            // 0 to 8. Values 6 to 8 (3 in 9) draw from the rare list, and 0 to 5
                            // (6 in 9) from the uncommon list. Gold ("3" or "99") always draws
                            // rare, and any other rarity draws from the whole card list, where
                            // `transformCard` still filters out ineligible rarities.
                            if (heroCardList.get(position).rarity.equals("2")||heroCardList.get(position).rarity.equals("98")) {
                                int randomChance = new Random().nextInt(10-1);
                                if(randomChance > 5) {
                                    transformCard(rareCards, Integer.parseInt(heroCardList.get(position).id));
                                } else {
                                    transformCard(uncommonCards, Integer.parseInt(heroCardList.get(position).id));
                                }
                            } else if (heroCardList.get(position).rarity.equals("3")||heroCardList.get(position).rarity.equals("99")) {
                                transformCard(rareCards, Integer.parseInt(heroCardList.get(position).id));
                            } else {
                                transformCard(globalCardList, Integer.parseInt(heroCardList.get(position).id));
                            }
                        }

                        clickedBuy = false;
                        SoundManager.getInstance().play(R.raw.buy_coin);
                        dialogRemove.dismiss();
                        // `purchaseCoinDone` takes the price, stores the changed deck and removes
                        // the service. `setDeckText` then rebuilds `cardDeckList` so the run-info
                        // dialog and a later card take see the new deck.
                        purchaseCoinDone(item_price, gridId);
                        setDeckText(player_deck);
                    } else {
                        // Not enough coins: the dialog closes with nothing charged or changed.
                        clickedBuy = false;
                        dialogRemove.dismiss();
                    }
                }
            }
        });

        dialogRemove.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clickedBuy = false;
            }
        });

        recyclerViewdialog.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewdialog.setAdapter(adapter);

        dialogRemove.show();
    }

    /**
     * Asks before leaving without taking a reward. The dialog cannot be cancelled, so only its two
     * buttons close it. "No" resets `is_exit`, which the exit button set before calling. "Yes"
     * locks the exit button, moves one floor up, clears the saved offers and gift flag, commits,
     * and opens `BuchheimWalkerActivity`.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log. e("ErrorDialog","Dialog "+e);
        }

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setVisibility(View.GONE);

        TextView textView = dialog.findViewById(R.id.dialogMessage);
        textView.setText(R.string.message_confirm_exit);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exit_icon, 0, 0);
        fh.setFont(textView);

        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                is_exit=false;
            }});

        Button btnYes = dialog.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                btnExit.setClickable(false);
                btnExit.setOnClickListener(null);
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();

                // Pulisci contatore ADS!
                AdsFlow.abandonRewarded(VoidRewardActivity.this);

                // The floor is stored as a string, so "3" becomes "4".
                int newFloor = Integer.valueOf(player_floor) + 1;
                editor.putString("player_floor", String.valueOf(newFloor));
                // Resets the saved room and the three saved offers so the next reward screen draws
                // a fresh offer.
                editor.putInt("player_saved_room", 1);
                editor.putBoolean("player_saved_reward_coin", false);
                editor.putString("player_saved_void_card", "");
                editor.putString("player_saved_void_service", "");
                editor.putString("player_saved_void_skill", "");
                editor.commit();

                Intent myIntent = new Intent(VoidRewardActivity.this , BuchheimWalkerActivity.class);
                // `finish` comes before `startActivity`, so this screen is not kept on the back
                // stack.
                finish();
                VoidRewardActivity.this.startActivity(myIntent);

                try{
                    // The fade transition is optional; any exception it throws is ignored.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch(Exception e) {}
            }
        });

        fh.setFont(btnNo);
        fh.setFont(btnYes);

        dialog.show();
    }

    /**
     * Shows a before-and-after card picture for a service. A null `new_card` means a removal: the
     * right side shows the old card again inside the removed-card frame. Frames follow rarity: "0"
     * is neutral, "1"/"97" bronze, "2"/"98" silver and "3"/"99" gold. An unknown rarity gets
     * neutral on the old side and bronze on the new side.
     */
    private void showResultServiceDialog(HeroCard old_card, HeroCard new_card) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_service_result);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log. e("ErrorDialog","Dialog "+e);
        }

        TextView bigTextTitle = dialog.findViewById(R.id.done);
        bigTextTitle.setTypeface(font);

        ImageView oldImage = dialog.findViewById(R.id.oldImage);
        ImageView oldBorder = dialog.findViewById(R.id.oldBorder);
        ImageView oldType = dialog.findViewById(R.id.oldType);

        int resID = getResources().getIdentifier("drawable/"+ old_card.image, null, getPackageName());
        oldImage.setImageResource(resID);

        if(old_card.rarity.equals("0")) {
            Picasso.get().
                    load(R.drawable.neutral_card_frame_container).
                    into(oldBorder);
        } else if (old_card.rarity.equals("1")||old_card.rarity.equals("97")) {
            Picasso.get().
                    load(R.drawable.bronze_card_frame_container).
                    into(oldBorder);
        } else if (old_card.rarity.equals("2")||old_card.rarity.equals("98")) {
            Picasso.get().
                    load(R.drawable.silver_card_frame_container).
                    into(oldBorder);
        } else if (old_card.rarity.equals("3")||old_card.rarity.equals("99")) {
            Picasso.get().
                    load(R.drawable.gold_card_frame_container).
                    into(oldBorder);
        } else {
            Picasso.get().
                    load(R.drawable.neutral_card_frame_container).
                    into(oldBorder);
        }

        // The type icon is set only for "1" (combat) and "2" (magic); a null or other type leaves
        // the icon empty.
        if(old_card.type!=null) {
            if (old_card.type.equals("1")) {
                Picasso.get().
                        load(R.drawable.common_combat_symbol).
                        into(oldType);
            } else if (old_card.type.equals("2")) {
                Picasso.get().
                        load(R.drawable.common_magic_symbol).
                        into(oldType);
            }
        }

        ImageView newImage = dialog.findViewById(R.id.newImage);
        ImageView newBorder = dialog.findViewById(R.id.newBorder);
        ImageView newType = dialog.findViewById(R.id.newType);

        if (new_card != null) {
            resID = getResources().getIdentifier("drawable/" + new_card.image, null, getPackageName());
            newImage.setImageResource(resID);

            if (new_card.rarity.equals("0")) {
                Picasso.get().
                        load(R.drawable.neutral_card_frame_container).
                        into(newBorder);
            } else if (new_card.rarity.equals("1")||new_card.rarity.equals("97")) {
                Picasso.get().
                        load(R.drawable.bronze_card_frame_container).
                        into(newBorder);
            } else if (new_card.rarity.equals("2")||new_card.rarity.equals("98")) {
                Picasso.get().
                        load(R.drawable.silver_card_frame_container).
                        into(newBorder);
            } else if (new_card.rarity.equals("3")||new_card.rarity.equals("99")) {
                Picasso.get().
                        load(R.drawable.gold_card_frame_container).
                        into(newBorder);
            } else {
                Picasso.get().
                        load(R.drawable.bronze_card_frame_container).
                        into(newBorder);
            }

            if(new_card.type!=null) {
                if (new_card.type.equals("1")) {
                    Picasso.get().
                            load(R.drawable.common_combat_symbol).
                            into(newType);
                } else if (new_card.type.equals("2")) {
                    Picasso.get().
                            load(R.drawable.common_magic_symbol).
                            into(newType);
                }
            }
        } else {
            resID = getResources().getIdentifier("drawable/" + old_card.image, null, getPackageName());
            newImage.setImageResource(resID);

            newBorder.setImageResource(R.drawable.removed_card_container);
        }

        dialog.show();
    }

    /**
     * Lets a monk pick one of five fixed trainings. Choosing one marks the skill as upgraded,
     * raises the count while it is under 5, stores the chosen upgrade name, and sets
     * `monk_trained` when the bonus is 3, so `getRewards` stops making the training free. It then
     * charges through `purchaseCoinDone` with position 0, where the upgrade service sits.
     */
    private void showUpgradeServiceMonkDialog(final int item_price) {
        final Dialog dialogUpgrade = new Dialog(this);
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);
        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log. e("ErrorDialog","Dialog "+e);
        }

        TextView bonusText = dialogUpgrade.findViewById(R.id.textBonus);
        bonusText.setVisibility(View.GONE);

        TextView text =  dialogUpgrade.findViewById(R.id.textTraining);
        text.setVisibility(View.VISIBLE);
        fh.setFont(text);
        // The label shows the step the purchase reaches, for example a count of 2 shows "2 -> 3";
        // at 5 it shows "5 MAX", and a purchase still charges without raising the count.
        if(upgrade_service_count < 5) {
            text.setText(getString(R.string.text_upgrade_skill_training) + ": " + upgrade_service_count + " -> " + (upgrade_service_count + 1));
        } else {
            text.setText(getString(R.string.text_upgrade_skill_training) + ": 5 MAX");
        }

        Button button = dialogUpgrade.findViewById(R.id.btnClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialogUpgrade.dismiss();
            }});

        final ArrayList<Skill> skillList = new ArrayList<>();
        Skill skill1 = new Skill("1", "", getString(R.string.title_merchant_upgrade_skill_monk_1), "text_merchant_upgrade_skill_monk_1", "upgrade_skill_monk_1", "", "", "");
        Skill skill2 = new Skill("2", "", getString(R.string.title_merchant_upgrade_skill_monk_2), "text_merchant_upgrade_skill_monk_2", "upgrade_skill_monk_2", "", "", "");
        Skill skill3 = new Skill("3", "", getString(R.string.title_merchant_upgrade_skill_monk_3), "text_merchant_upgrade_skill_monk_3", "upgrade_skill_monk_3", "", "", "");
        Skill skill4 = new Skill("4", "", getString(R.string.title_merchant_upgrade_skill_monk_4), "text_merchant_upgrade_skill_monk_4", "upgrade_skill_monk_4", "", "", "");
        Skill skill5 = new Skill("5", "", getString(R.string.title_merchant_upgrade_skill_monk_5), "text_merchant_upgrade_skill_monk_5", "upgrade_skill_monk_5", "", "", "");
        skillList.add(skill1);
        skillList.add(skill2);
        skillList.add(skill3);
        skillList.add(skill4);
        skillList.add(skill5);

        ListGenericUpgradeAdapter adapter = new ListGenericUpgradeAdapter(this, skillList);
        RecyclerView recyclerView = dialogUpgrade.findViewById(R.id.recyclerviewspecialization);
        adapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SoundManager.getInstance().play(R.raw.skill_upgrade);
                editor.putBoolean("player_skill_upgrade", true);
                if(upgrade_service_count < 5) {
                    upgrade_service_count = upgrade_service_count + 1 ;
                    editor.putInt("upgrade_service_count", upgrade_service_count);
                }
                if(skillList.get(position).id.equals("1")) {
                    editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_1");
                } else if(skillList.get(position).id.equals("2")) {
                    editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_2");
                } else if(skillList.get(position).id.equals("3")) {
                    editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_3");
                } else if(skillList.get(position).id.equals("4")) {
                    editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_4");
                } else if(skillList.get(position).id.equals("5")) {
                    editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_5");
                }
                if(player_bonus == 3) {
                    editor.putBoolean("monk_trained", true);
                }

                purchaseCoinDone(item_price, 0);
                dialogUpgrade.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        dialogUpgrade.show();
    }

    /**
     * Offers the next level of each rune still below 4, with the label and text key using the next
     * level; a level of 2 gives "Green Rune lvl 3" and "rune_green_3". Levels are stored as
     * strings under lvl_rune_1 to lvl_rune_4. With every rune at 4 or above, the list is empty.
     * Each choice raises the count that `purchaseCoinDone` checks against 4.
     */
    private void showUpgradeServiceRunemasterDialog(final int item_price) {
        final Dialog dialogUpgrade = new Dialog(this);
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);
        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log. e("ErrorDialog","Dialog "+e);
        }

        TextView bonusText = dialogUpgrade.findViewById(R.id.textBonus);
        bonusText.setVisibility(View.GONE);

        Button button = dialogUpgrade.findViewById(R.id.btnClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialogUpgrade.dismiss();
            }});

        final ArrayList<Skill> skillList = new ArrayList<>();
        Skill skill1 = new Skill("1", "", "Green Rune lvl "+(player_lvl_rune_1 + 1), "rune_green_"+(player_lvl_rune_1 + 1), "rune_green_evoke", "", "", "");
        Skill skill2 = new Skill("2", "", "Red Rune lvl "+(player_lvl_rune_2 + 1), "rune_red_"+(player_lvl_rune_2 + 1), "rune_red_evoke", "", "", "");
        Skill skill3 = new Skill("3", "", "Blue Rune lvl "+(player_lvl_rune_3 + 1), "rune_blue_"+(player_lvl_rune_3 + 1), "rune_blu_evoke", "", "", "");
        Skill skill4 = new Skill("4", "", "Yellow Rune lvl "+(player_lvl_rune_4 + 1), "rune_yellow_"+(player_lvl_rune_4 + 1), "rune_yellow_evoke", "", "", "");
        if (player_lvl_rune_1 < 4) {
            skillList.add(skill1);
        }
        if (player_lvl_rune_2 < 4) {
            skillList.add(skill2);
        }
        if (player_lvl_rune_3 < 4) {
            skillList.add(skill3);
        }
        if (player_lvl_rune_4 < 4) {
            skillList.add(skill4);
        }

        ListGenericUpgradeAdapter adapter = new ListGenericUpgradeAdapter(this, skillList);
        RecyclerView recyclerView = dialogUpgrade.findViewById(R.id.recyclerviewspecialization);
        adapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SoundManager.getInstance().play(R.raw.skill_upgrade);
                editor.putBoolean("player_skill_upgrade", true);
                upgrade_service_count = upgrade_service_count + 1 ;
                editor.putInt("upgrade_service_count", upgrade_service_count);
                if(skillList.get(position).id.equals("1")) {
                    player_lvl_rune_1 = player_lvl_rune_1 + 1;
                    editor.putString("lvl_rune_1", String.valueOf(player_lvl_rune_1));
                } else if(skillList.get(position).id.equals("2")) {
                    player_lvl_rune_2 = player_lvl_rune_2 + 1;
                    editor.putString("lvl_rune_2", String.valueOf(player_lvl_rune_2));
                } else if(skillList.get(position).id.equals("3")) {
                    player_lvl_rune_3 = player_lvl_rune_3 + 1;
                    editor.putString("lvl_rune_3", String.valueOf(player_lvl_rune_3));
                } else if(skillList.get(position).id.equals("4")) {
                    player_lvl_rune_4 = player_lvl_rune_4 + 1;
                    editor.putString("lvl_rune_4", String.valueOf(player_lvl_rune_4));
                }

                purchaseCoinDone(item_price, 0);
                dialogUpgrade.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        dialogUpgrade.show();
    }

    /**
     * Asks whether to watch an ad for the bonus; `reroll` is true from the reroll button and false
     * from the gift button. The message follows `enemy_type`, gift for 32 and reroll otherwise. On
     * "Yes" it passes the ad placement, this screen's opportunity key, `giveReward` as the
     * completion runnable, and the views that show progress to `AdsFlow.rewarded`.
     */
    private void showVideoDialog(boolean reroll) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log. e("ErrorDialog","Dialog "+e);
        }

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setVisibility(View.GONE);

        TextView textView = dialog.findViewById(R.id.dialogMessage);
        if(enemy_type == 32) {
            textView.setText(R.string.message_video_gift);
        } else {
            textView.setText(R.string.message_video_reroll);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_media, 0, 0);
        fh.setFont(textView);

        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }});

        Button btnYes = dialog.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();

                final VoidRewardActivity activity = VoidRewardActivity.this;
                final AdPlacement placement = reroll ? AdPlacement.VOID_REROLL : AdPlacement.VOID_GIFT;
                final Runnable onFinished = activity::giveReward;
                // For a reroll the reroll button shows progress in both roles; for the gift, the
                // waiting label and the gift button are used.
                final TextView localIndicator = reroll ? btnReroll : (TextView) findViewById(R.id.adsGiftWaiting);
                final TextView globalIndicator = reroll ? btnReroll : btnGift;

                AdsFlow.rewarded(
                        activity,
                        placement,
                        rewardOpportunityKey,
                        onFinished,
                        RewardedUi.bind(localIndicator, globalIndicator)
                );
            }});

        fh.setFont(btnNo);
        fh.setFont(btnYes);

        dialog.show();
    }

    /**
     * Returns false only when the candidate's name contains "*" and the name of some deck card
     * contains the whole candidate name, for example "A*" against a deck card named "A* II". Names
     * without "*" always pass.
     */
    public boolean checkEqualQuest(HeroCard heroCard, String[] ids) {
        if(heroCard.name.contains("*")) {
            for (int i = 0; i < ids.length; i++) {
                HeroCard card = globalCardList.get(Integer.parseInt(ids[i]));
                if(card.name.contains(heroCard.name)) {
                    Log.d("QUESTCHECK", heroCard.name +" - " + card.name);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Picks a uniformly random card from `list` and redraws until it passes every check below.
     * `nextInt(0)` throws, so `list` must not be empty, and the loop only ends if at least one
     * card in it passes all the checks. `i` is the card's position in the pair; for the second
     * card, the first draw is also compared by id with the first card.
     */
    public HeroCard getRandomCard(ArrayList<HeroCard> list, ArrayList<HeroCard> previous_cards, int i) {
        String[] ids = player_deck.split("\\|");
        int min = 0;
        int max = list.size();
        Random random = new Random();
        int value = random.nextInt(max-min) + min;
        HeroCard heroCard = list.get(value);
        boolean checkQuest = checkEqualQuest(heroCard, ids);

        if(i == 1 && previous_cards.get(0).id.equals(heroCard.id)) {
            checkQuest = false;
        }

        // A candidate is redrawn if it is already in this pair or an earlier pair, fails the "*"
        // name check, has rarity "null", "0", "97", "98" or "99", or is not unlocked for
        // `global_level` according to `Utils.checkUnlocked`.
        while(isOffered(list.get(value), previous_cards) || checkQuest == false || list.get(value).rarity.equals("null") || list.get(value).rarity.equals("0") || list.get(value).rarity.equals("97")|| list.get(value).rarity.equals("98")|| list.get(value).rarity.equals("99")|| !Utils.checkUnlocked(Integer.parseInt(list.get(value).level), global_level, sharedpreferences)) {
            value = random.nextInt(max-min) + min;
            checkQuest = checkEqualQuest(list.get(value), ids);
        }
        return list.get(value);
    }

    /**
     * True when card is already in the pair being drawn or in a pair offered before.
     */
    private boolean isOffered(HeroCard card, ArrayList<HeroCard> previous_cards) {
        if (previous_cards.contains(card)) return true;
        // Checking the pairs already in `heroCardList` keeps one card out of two pairs; after a
        // reroll this list starts empty, so cards from the old offer may appear again.
        for (ArrayList<HeroCard> pair : heroCardList) {
            if (pair.contains(card)) return true;
        }
        return false;
    }

    /**
     * Adds one pair (for `card_number` 2) to `heroCardList`, choosing the rarity of each card on
     * its own. `nextInt(99)` gives 0 to 98: 0 to 59 (60 in 99) is common, 60 to 89 (30 in 99)
     * uncommon, and 90 to 98 (9 in 99) rare, so one pair can mix rarities.
     */
    public void getRandomRarity(int card_number) {

        Random random = new Random();
        ArrayList<HeroCard> rewardCards = new ArrayList<>();

        for (int i = 0; i<card_number; i++){
            int randomInt = random.nextInt(99);
            if (randomInt<60) {
                HeroCard card = getRandomCard(commonCards, rewardCards ,i);
                rewardCards.add(card);
            } else if (randomInt<90) {
                HeroCard card = getRandomCard(uncommonCards, rewardCards ,i);
                rewardCards.add(card);
            } else {
                HeroCard card = getRandomCard(rareCards, rewardCards ,i);
                rewardCards.add(card);
            }
        }
        heroCardList.add(rewardCards);

    }

    @Override
    public void onBackPressed() {
        // Settings are read again so the pause dialog shows values changed elsewhere since this
        // screen opened.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        dialog.showPauseDialog(this, editor, fh, null, 4, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.void_reward_screen);

        dialog = new ViewDialog();
        fh = new FontHelper(this);
        font = Typeface.createFromAsset(getAssets(), "gameovercre1.ttf");

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // finish() does not stop onCreate, so the method returns here.
        if(sharedpreferences.getBoolean("match_finished", false)) {
            // When the stored run is marked finished, this screen opens `MainActivity` instead of
            // showing rewards.
            Intent myIntent = new Intent(this , MainActivity.class);
            finish();
            startActivity(myIntent);
            return;
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras must be present; `enemy_type` picks the mode (5, 6, 32 or 7) and is used
        // throughout.
        enemy_type = extras.getInt("enemy_type");

        // The ad opportunity key includes the encounter type, so each reward kind gets its own
        // key.
        rewardOpportunityKey = AdsOpportunity.key(
                sharedpreferences,
                false,
                "void_reward:" + enemy_type
        );

        adContainerView = findViewById(R.id.ad_view_container);

        // Only type 7 shows a banner; every other type hides the banner container.
        if (enemy_type == 7) {
            BannerController.attach(
                    this,
                    adContainerView,
                    "void_boss_reward"
            );
        } else {
            adContainerView.setVisibility(View.GONE);
        }

        // Card data is loaded before the lists are taken from `MyApplication`.
        new InitialLoading().inizializzaCarte(this);

        globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();
        globalCardList = ((MyApplication) this.getApplication()).getHeroCardsList();
        commonCards = ((MyApplication) this.getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) this.getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) this.getApplicationContext()).getRareCards();
        heroCardList = new ArrayList<>();
        heroSkillList = new ArrayList<>();
        heroServiceList = new ArrayList<>();

        // A non-empty saved offer means this screen was opened before for the same room, and it is
        // restored instead of drawn again.
        player_saved_void_card = sharedpreferences.getString("player_saved_void_card", "");
        player_saved_void_skill = sharedpreferences.getString("player_saved_void_skill", "");
        player_saved_void_service = sharedpreferences.getString("player_saved_void_service", "");
        player_saved_reward_coin = sharedpreferences.getBoolean("player_saved_reward_coin", false);

        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor","1");
        player_skill = sharedpreferences.getString("player_skill","");
        player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
        upgrade_service_count = sharedpreferences.getInt("upgrade_service_count", 0);
        player_world = sharedpreferences.getString("player_world","");
        difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_class = sharedpreferences.getString("player_class", "");
        player_bonus = sharedpreferences.getInt("extra_bonus", 0);
        player_bonus2 = sharedpreferences.getInt("extra_bonus2", 0);
        monk_trained = sharedpreferences.getBoolean("monk_trained", false);
        player_applepie_used = sharedpreferences.getBoolean("player_applepie_used", false);
        player_miner_used = sharedpreferences.getBoolean("player_miner_used", false);
        // Rune levels are stored as strings with "1" as the default; a non-numeric value would
        // throw here.
        player_lvl_rune_1 = Integer.parseInt(sharedpreferences.getString("lvl_rune_1","1"));
        player_lvl_rune_2 = Integer.parseInt(sharedpreferences.getString("lvl_rune_2","1"));
        player_lvl_rune_3 = Integer.parseInt(sharedpreferences.getString("lvl_rune_3","1"));
        player_lvl_rune_4 = Integer.parseInt(sharedpreferences.getString("lvl_rune_4","1"));

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        // The altar picks from this copy, so placing a card in a slot changes only the copy until
        // the sacrifice is confirmed.
        player_deck_copy = player_deck;
        String[] ids = player_deck.split("\\|");
        for (int i = 0; i<ids.length; i++){
            HeroCard card = globalCardList.get(Integer.parseInt(ids[i]));
            cardDeckList.add(card);
            // Counts dwarf cards for the miner heal further down.
            if(card.name.contains("[DWARF]")) {
                cardDwarvesGlobal++;
            }
        }

        textDeck = findViewById(R.id.textViewDeck);
        fh.setFont(textDeck);
        textDeck.setVisibility(View.VISIBLE);

        textHp = findViewById(R.id.textViewHp);
        fh.setFont(textHp);

        textCoin = findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);

        textGem = findViewById(R.id.textViewGem);
        fh.setFont(textGem);

        textCoin.setText(String.valueOf(player_coin));
        textHp.setText(player_life+"/"+player_maxlife);
        if (difficulty_mode == 0) {
            textGem.setText("Normal");
        } else {
            textGem.setText("Inferno "+Utils.romanNumerals(difficulty_mode));
        }
        textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);

        // Each skill id is an index into `globalSkillList`; if the lookup throws, the list is
        // fetched again from `MyApplication` and the lookup retried once. Position 0 is read but
        // left out of `skillDeckList`, which feeds the run-info dialog.
        String[] skills = player_skill.split("\\|");
        for (int i = 0; i < skills.length; i++) {
            Skill skill;
            try {
                skill = globalSkillList.get(Integer.parseInt(skills[i]));
            } catch(Exception e) {
                globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();
                skill = globalSkillList.get(Integer.parseInt(skills[i]));
            }
            if (i > 0) {
                skillDeckList.add(skill);
            }

            // Effects that happen when entering the shop (type 32). Apple Pie heals 15, capped at
            // max life, so 40/50 becomes 50/50, and the stored used flag stops it on later visits.
            // These puts are committed by the type-32 block at the end of `onCreate`.
            if (enemy_type == 32) {
                if (skill.name.equals("Apple Pie") && player_applepie_used == false) {
                    player_life = player_life + 15;
                    if (player_life > player_maxlife) {
                        player_life = player_maxlife;
                    }
                    textHp.setText(player_life+"/"+player_maxlife);
                    editor.putInt("player_life", player_life);
                    editor.putBoolean("player_applepie_used", true);
                }

                // A miner with either bonus equal to 3 heals once by the dwarf count, capped, so 3
                // dwarf cards take 30/50 to 33/50.
                if (player_class.equals("miner") && player_miner_used == false) {
                    if (player_bonus == 3 || player_bonus2 == 3) {
                        player_life = player_life + cardDwarvesGlobal;
                        if (player_life > player_maxlife) {
                            player_life = player_maxlife;
                        }
                        textHp.setText(player_life + "/" + player_maxlife);
                        editor.putInt("player_life", player_life);
                        editor.putBoolean("player_miner_used", true);
                        player_miner_used = true;
                    }
                }

                if (skill.name.equals("Telescope")) {
                    editor.putBoolean("player_telescope_active", true);
                }
            }
        }

        difficult_sprite_l = findViewById(R.id.difficult_sprite_l);
        difficult_sprite_r = findViewById(R.id.difficult_sprite_r);
        difficult_sprite_l.setImageResource(R.drawable.sprite_animation_flame_select);
        difficult_sprite_r.setImageResource(R.drawable.sprite_animation_flame_select);

        hint_layout = findViewById(R.id.hint_layout);
        reroll_layout = findViewById(R.id.reroll_layout);
        sacrifice_layout = findViewById(R.id.sacrifice_layout);
        bonus_layout = findViewById(R.id.bonus_layout);
        voidReward = findViewById(R.id.textVoidReward);
        fh.setFont(voidReward);
        shine = findViewById(R.id.spiral);
        slot1 = findViewById(R.id.slot1);
        slot2 = findViewById(R.id.slot2);
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        btnExit = findViewById(R.id.textExit);
        btnGift = findViewById(R.id.textGift);
        fh.setFont((TextView) findViewById(R.id.adsGiftWaiting));
        btnReroll = findViewById(R.id.btnReroll);
        fh.setFont(btnReroll);
        btnSacrifice = findViewById(R.id.btnSacrifice);
        fh.setFont(btnSacrifice);

        // An opened gift from an earlier visit also rules out the reroll, since both use the same
        // stored flag.
        if (player_saved_reward_coin) {
            reroll_layout.setVisibility(View.GONE);
        }

        // Sacrifices the two cards on the altar and moves the run to the next void world. Both
        // slots must hold a card; otherwise an error toast shows and `is_exit` is released so the
        // player can try again.
        btnSacrifice.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(!is_exit) {
                    is_exit = true;

                    if(card1.getTag().toString().equals("none")||card2.getTag().toString().equals("none")) {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_void_select), Toast.LENGTH_LONG).show();
                        is_exit = false;
                    } else {

                        // Pulisci contatore ADS!
                        AdsFlow.abandonRewarded(VoidRewardActivity.this);

                        // Removes the first occurrence of each placed card from the real deck;
                        // this is the first time the deck itself changes.
                        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, card1.getTag().toString(), "");
                        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, card2.getTag().toString(), "");

                        // void1 becomes void2, void2 becomes void3, void3 becomes void4, and any
                        // other world name stays the same.
                        if (player_world.equals("void1")) {
                            player_world = "void2";
                        } else if (player_world.equals("void2")) {
                            player_world = "void3";
                        } else if (player_world.equals("void3")) {
                            player_world = "void4";
                        }

                        // Starts the new world at floor "1" with a reset node, an empty route,
                        // cleared saved offers and the smaller deck, all in one commit.
                        editor.putString("player_world", player_world);
                        editor.putString("player_floor", "1");
                        editor.putInt("player_node", 100);
                        editor.putString("player_route", "");
                        editor.putInt("player_saved_room", 1);
                        editor.putBoolean("player_saved_reward_coin", false);
                        editor.putString("player_saved_void_card", "");
                        editor.putString("player_saved_void_service", "");
                        editor.putString("player_saved_void_skill", "");
                        editor.putString("player_deck", player_deck);
                        editor.commit();

                        Intent myIntent = new Intent(VoidRewardActivity.this , BuchheimWalkerActivity.class);
                        finish();
                        VoidRewardActivity.this.startActivity(myIntent);

                        try{
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch(Exception e) {}
                    }
                }
            }});

        btnReroll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The reroll and the gift share one flag, so once either has been used the other
                // is refused with a toast.
                if (player_saved_reward_coin) {
                    SoundManager.getInstance().play(R.raw.message_error);
                    Toast.makeText(VoidRewardActivity.this, getText(R.string.text_gift_open), Toast.LENGTH_LONG).show();
                } else {
                    SoundManager.getInstance().play(R.raw.click);
                    // With ads on, the reward waits for the ad flow; otherwise `giveReward` runs
                    // at once.
                    if(AdsEligibility.shouldShowAds(VoidRewardActivity.this)) {
                        showVideoDialog(true);
                    } else { // No ads: reward right away
                        giveReward();
                    }
                }
            }});


        // An opened gift shows the opened-box image; otherwise the star animation draws attention
        // to the gift.
        if (player_saved_reward_coin) {
            btnGift.setBackgroundResource(R.drawable.merchant_gift_opened);
        } else {
            shine.setImageResource(R.drawable.sprite_animation_stars);
            AnimationDrawable rocketAnimation = (AnimationDrawable) shine.getDrawable();
            rocketAnimation.start();
        }

        btnGift.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (player_saved_reward_coin) {
                    SoundManager.getInstance().play(R.raw.message_error);
                    Toast.makeText(VoidRewardActivity.this, getText(R.string.text_gift_open), Toast.LENGTH_LONG).show();
                } else {
                    SoundManager.getInstance().play(R.raw.click);
                    if(AdsEligibility.shouldShowAds(VoidRewardActivity.this)) {
                        showVideoDialog(false);
                    } else { // No ads: reward right away
                        giveReward();
                    }
                }
            }});

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // `is_exit` is set before the dialog opens and stays set until "No" releases it or
                // the screen is left.
                if(!is_exit) {
                    is_exit = true;
                    showExitDialog();
                }
            }});

        pause = (Button) findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                // Same pause dialog as `onBackPressed`, with current settings read again first.
                dialog.showPauseDialog(VoidRewardActivity.this, editor, fh, null, 40, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
            }});

        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Shows the current `cardDeckList` and `skillDeckList`, which `setDeckText` keeps
                // up to date after deck services.
                dialog.showInfoRunDialog(VoidRewardActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }});

        gvGalleryCard = findViewById(R.id.gridVoidCard);
        gvGalleryReward = findViewById(R.id.gridVoidReward);
        gvGallerySkill = findViewById(R.id.gridVoidSkill);

        // Card mode: shows the card grid and restores or draws the three pairs before binding the
        // adapter, which reads `heroCardList`.
        if(enemy_type == 5) {
            gvGalleryCard.setVisibility(View.VISIBLE);
            voidReward.setText(R.string.text_void_reward_card);
            populateVoidCard(player_saved_void_card);
            btnReroll.setText(R.string.text_merchant_refresh_card_title);
            gridVoidCardAdapter = new VoidChooseCardAdapter(this, heroCardList);
            gvGalleryCard.setAdapter(gridVoidCardAdapter);
        }

        // Skill mode: same order as card mode, for `heroSkillList` and the skill grid.
        if(enemy_type == 6) {
            gvGallerySkill.setVisibility(View.VISIBLE);
            voidReward.setText(R.string.text_void_reward_skill);
            populateVoidSkill(player_saved_void_skill);
            btnReroll.setText(R.string.text_merchant_refresh_skill_title);
            gridVoidSkillAdapter = new VoidChooseSkillAdapter(this, heroSkillList);
            gvGallerySkill.setAdapter(gridVoidSkillAdapter);
        }

        // Shop mode: hides the hint and reroll rows and shows the bonus row. `getRewards` must run
        // before `populateRewards`, because restoring saved ids indexes `globalServiceList`. The
        // commit here also writes the Apple Pie, miner and Telescope values put earlier in
        // `onCreate`.
        if(enemy_type == 32) {
            gvGalleryReward.setVisibility(View.VISIBLE);
            hint_layout.setVisibility(View.GONE);
            reroll_layout.setVisibility(View.GONE);
            bonus_layout.setVisibility(View.VISIBLE);
            animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
            getRewards();
            populateRewards(player_saved_void_service);
            gridVoidRewardAdapter = new VoidChooseRewardAdapter(this, heroServiceList);
            gvGalleryReward.setAdapter(gridVoidRewardAdapter);
            editor.putInt("player_saved_room", 32);
            editor.commit();
        }

        // Altar mode: hides the reroll row, shows the sacrifice controls and starts both flame
        // animations, whose drawables were set above and must be `AnimationDrawable`s for the
        // casts to work.
        if(enemy_type == 7) {
            reroll_layout.setVisibility(View.GONE);
            sacrifice_layout.setVisibility(View.VISIBLE);
            voidReward.setText(R.string.text_void_reward_boss);
            AnimationDrawable rocketAnimation;
            rocketAnimation = (AnimationDrawable) difficult_sprite_l.getDrawable();
            rocketAnimation.start();
            rocketAnimation = (AnimationDrawable) difficult_sprite_r.getDrawable();
            rocketAnimation.start();
        }

        slot1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // `clickedBuy` keeps a second tap from opening another picker until the first one
                // closes.
                if(!clickedBuy){
                    clickedBuy = true;
                    showCardServiceDialog(0, 1, "sacrifice");
                }
            }});

        slot2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(!clickedBuy){
                    clickedBuy = true;
                    showCardServiceDialog(0, 2, "sacrifice");
                }
            }});

        gvGalleryCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The adapter reports which child view was tapped through the view id: the take
                // button claims the pair, and the two card views open card details.
                if(view.getId() == R.id.btnTakeCard) {
                    if(!is_exit) {
                        is_exit=true;
                        SoundManager.getInstance().play(R.raw.click);

                        // Pulisci contatore ADS!
                        AdsFlow.abandonRewarded(VoidRewardActivity.this);

                        // Moves one floor up and clears the saved offers and gift flag so the next
                        // reward room starts fresh.
                        int newFloor = Integer.valueOf(player_floor) + 1;
                        editor.putString("player_floor", String.valueOf(newFloor));
                        editor.putInt("player_saved_room", 1);
                        editor.putBoolean("player_saved_reward_coin", false);
                        editor.putString("player_saved_void_card", "");
                        editor.putString("player_saved_void_service", "");
                        editor.putString("player_saved_void_skill", "");

                        StringBuilder reward_deck = new StringBuilder();

                        // The new deck is the deck loaded on entry plus the two chosen cards, so
                        // "3|8|" with pair (12,40) becomes "3|8|12|40|".
                        for (HeroCard card : cardDeckList) {
                            reward_deck.append(card.id+"|");
                        }

                        reward_deck.append(heroCardList.get(position).get(0).id+"|");
                        reward_deck.append(heroCardList.get(position).get(1).id+"|");

                        editor.putString("player_deck", reward_deck.toString());
                        editor.commit();

                        Intent myIntent = new Intent(VoidRewardActivity.this , BuchheimWalkerActivity.class);
                        finish();
                        VoidRewardActivity.this.startActivity(myIntent);

                        try{
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch(Exception e) {}
                    }
                } else if(view.getId() == R.id.card_layout_1_1) {
                    dialog.showCardInfoDialog(VoidRewardActivity.this, fh, null, null, heroCardList.get(position).get(0), "", "");
                } else if(view.getId() == R.id.card_layout_1_2) {
                    dialog.showCardInfoDialog(VoidRewardActivity.this, fh, null, null, heroCardList.get(position).get(1), "", "");
                }
            }
        });

        gvGallerySkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Skill mode uses the same layout: the take button claims the pair, and the two
                // skill views open details.
                if(view.getId() == R.id.btnTakeSkill) {
                    if(!is_exit) {
                        is_exit=true;
                        SoundManager.getInstance().play(R.raw.click);

                        // Pulisci contatore ADS!
                        AdsFlow.abandonRewarded(VoidRewardActivity.this);

                        int newFloor = Integer.valueOf(player_floor) + 1;
                        editor.putString("player_floor", String.valueOf(newFloor));
                        editor.putInt("player_saved_room", 1);
                        editor.putBoolean("player_saved_reward_coin", false);
                        editor.putString("player_saved_void_card", "");
                        editor.putString("player_saved_void_service", "");
                        editor.putString("player_saved_void_skill", "");

                        StringBuilder rewardSkills = new StringBuilder();

                        // Each chosen skill goes through `Utils.checkSkillAcquisition` with the
                        // shared editor and preferences before its id is added to the string.
                        for (Skill skill : heroSkillList.get(position)) {
                            Utils.checkSkillAcquisition(VoidRewardActivity.this, sharedpreferences, editor, skill, 0, false);
                            rewardSkills.append(skill.id+"|");
                        }

                        // Appends the two new ids after the skill string read on entry, then
                        // commits them with the floor change.
                        editor.putString("player_skill", player_skill + rewardSkills.toString());
                        editor.commit();

                        Intent myIntent = new Intent(VoidRewardActivity.this , BuchheimWalkerActivity.class);
                        finish();
                        VoidRewardActivity.this.startActivity(myIntent);

                        try{
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch(Exception e) {}
                    }
                } else if(view.getId() == R.id.skill_layout_1) {
                    dialog.showSkillInfoDialog(VoidRewardActivity.this, fh, null, false, heroSkillList.get(position).get(0), "");
                } else if(view.getId() == R.id.skill_layout_2) {
                    dialog.showSkillInfoDialog(VoidRewardActivity.this, fh, null, false, heroSkillList.get(position).get(1), "");
                }
            }
        });

        gvGalleryReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Coins, deck and life are read again from preferences on each tap, so purchases
                // made through dialogs or earlier taps are included.
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);
                int price = Integer.valueOf(heroServiceList.get(position).price);

                switch (heroServiceList.get(position).type) {
                    case "heal":
                        if(player_coin >= price) {
                            SoundManager.getInstance().play(R.raw.buy_coin);
                            // Heals half of max life using integer division, capped at max life;
                            // with 50 max and 20 current, this gives 20 + 25 = 45.
                            player_life = (player_maxlife * 50 / 100) + player_life;
                            if (player_life > player_maxlife) {
                                player_life = player_maxlife;
                            }
                            editor.putInt("player_life", player_life);
                            textHp.setText(player_life + "/" + player_maxlife);
                            purchaseCoinDone(price, position);
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "food":
                        if(player_coin >= price) {
                            SoundManager.getInstance().play(R.raw.buy_coin);
                            // Raises max life and current life by 4 each, so 30/50 becomes 34/54.
                            player_maxlife = player_maxlife + 4;
                            player_life = player_life + 4;
                            editor.putInt("player_maxlife", player_maxlife);
                            editor.putInt("player_life", player_life);
                            textHp.setText(player_life + "/" + player_maxlife);
                            purchaseCoinDone(price, position);
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "remove":
                        if(!clickedBuy){
                            clickedBuy = true;
                            if(player_coin >= price) {
                                // Removal needs more than six cards in the deck; a seven-card deck
                                // can open the picker and a six-card deck gets a toast.
                                String[] size = player_deck.split("\\|");
                                if (size.length > 6) {
                                    showCardServiceDialog(price, position, "remove");
                                } else {
                                    SoundManager.getInstance().play(R.raw.message_error);
                                    Toast.makeText(getApplicationContext(), getText(R.string.no_cards), Toast.LENGTH_LONG).show();
                                    clickedBuy = false;
                                }
                            } else {
                                SoundManager.getInstance().play(R.raw.error);
                                Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                                clickedBuy = false;
                            }
                        }
                        break;
                    case "transform":
                        if(!clickedBuy){
                            clickedBuy=true;
                            // The picker charges only after a card is chosen; the price is checked
                            // here and again inside the dialog.
                            if(player_coin >= price) {
                                showCardServiceDialog(price, position, "transform");
                            } else {
                                SoundManager.getInstance().play(R.raw.error);
                                Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                                clickedBuy = false;
                            }
                        }
                        break;
                    case "upgrade":
                        if(player_coin >= price) {
                            // Runemaster and monk choose their upgrade in a dialog that charges
                            // when an option is picked; every other class is upgraded and charged
                            // right away.
                            if(player_class.equals("runemaster")) {
                                showUpgradeServiceRunemasterDialog(price);
                            } else if(player_class.equals("monk")) {
                                showUpgradeServiceMonkDialog(price);
                            } else {
                                SoundManager.getInstance().play(R.raw.skill_upgrade);
                                editor.putBoolean("player_skill_upgrade", true);
                                // Ranger and pirate counts go up before `purchaseCoinDone`, which
                                // uses the new count to keep, relabel or remove the upgrade.
                                if(player_class.equals("ranger")) {
                                    upgrade_service_count = upgrade_service_count + 1 ;
                                    editor.putInt("upgrade_service_count", upgrade_service_count);
                                }
                                if(player_class.equals("pirate")) {
                                    upgrade_service_count = upgrade_service_count + 1 ;
                                    editor.putInt("upgrade_service_count", upgrade_service_count);
                                }
                                // For a warrior, each deck entry equal to "0", "1" or "2" is
                                // swapped once through the helper for "361|", "362|" or "363|";
                                // the new deck is put before `purchaseCoinDone` commits it.
                                if(player_class.equals("warrior")) {
                                    String[] ids = player_deck.split("\\|");
                                    for (String cardId : ids) {
                                        if (cardId.equals("0")) {
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,"0", "361|");
                                        }
                                        if (cardId.equals("1")) {
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,"1", "362|");
                                        }
                                        if (cardId.equals("2")) {
                                            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck,"2", "363|");
                                        }
                                    }
                                    editor.putString("player_deck", player_deck);
                                }
                                setDeckText(player_deck);
                                // `animBlink` is loaded only in shop mode, which is the only mode
                                // that shows this grid.
                                view.startAnimation(animBlink);
                                purchaseCoinDone(price, position);
                            }
                        } else {
                            SoundManager.getInstance().play(R.raw.error);
                            Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        //Stop the timer
        ((MyApplication) this.getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onResume(){
        super.onResume();
        Utils.hideSystemUI(this);
        // The timer restarts on resume only when no `ViewDialog` dialog is open.
        if (!dialog.isAnyDialogOpen) {
            //Start the timer
            ((MyApplication) this.getApplication()).getTimerRun().startTimer(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * Rebuilds `cardDeckList` from a deck string by using each id as an index into
     * `globalCardList`; it changes no text view, only the list used by the deck-info dialog and
     * the take-card path.
     */
    public void setDeckText(String deck) {
        ArrayList<HeroCard> cardList = new ArrayList<HeroCard>();
        String[] ids = deck.split("\\|");
        for (int i = 0; i<ids.length; i++){
            cardList.add(globalCardList.get(Integer.parseInt(ids[i])));
        }
        cardDeckList = cardList;
    }

    /**
     * Replaces card `id` in `player_deck` with a random eligible card from `list`. The result
     * dialog opens first, using the two cards directly. The deck edit stays in the field until the
     * caller's `purchaseCoinDone` stores and commits it. As in `getRandomCard`, `list` must hold
     * at least one eligible card for the loop to end.
     */
    public void transformCard(ArrayList<HeroCard> list, int id) {
        int min = 0;
        int max = list.size();
        Random random = new Random();

        int value = random.nextInt(max-min) + min;
        String[] ids = player_deck.split("\\|");

        boolean checkQuest = checkEqualQuest(list.get(value), ids);

        // The same filters as `getRandomCard`, except that the only card ruled out by identity is
        // the one being transformed: its own id is redrawn, along with "*" name clashes, excluded
        // rarities and locked cards.
        while(Integer.parseInt(list.get(value).id)==id || checkQuest == false || list.get(value).rarity.equals("null") || list.get(value).rarity.equals("0") || list.get(value).rarity.equals("97")|| list.get(value).rarity.equals("98")|| list.get(value).rarity.equals("99") || !Utils.checkUnlocked(Integer.parseInt(list.get(value).level), global_level, sharedpreferences)) {
            value = random.nextInt(max-min) + min;
            checkQuest = checkEqualQuest(list.get(value), ids);
        }

        showResultServiceDialog(globalCardList.get(id), globalCardList.get(Integer.parseInt(list.get(value).id)));

        // Swaps the first occurrence of the old id for the new id followed by "|", so a card held
        // twice changes only one copy.
        player_deck =  Utils.replaceStringFunctionFirstOcc(player_deck, String.valueOf(id), list.get(value).id+"|");
    }
}
