/*
 * Runs one merchant room of a tower run: depending on the launch extra "type", it shows a grid of
 * rare cards bought with coins (34) or a grid of skills bought with gems (33). Run state lives in
 * the "save_adventure" preferences. onCreate reads it once into fields. Each purchase re-reads it,
 * writes the new deck, skills and currency back, and removes the bought item from the shop list.
 * That list is saved as a "|"-separated id string so reopening the room shows the same stock.
 * Confirming exit advances the floor, clears the saved stock and opens BuchheimWalkerActivity.
 */
package it.talnovio.heroesadventurecard.TowerMode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Ads.BannerController;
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
import java.util.Arrays;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.Messages;

/**
 * A new instance rebuilds its state from preferences in onCreate, so the fields below are caches
 * of stored values, not the source of truth.
 */
public class TowerEntranceActivity extends AppCompatActivity {

    /**
     * Opened on the "save_adventure" file; editor (below) is the only writer, and every commit()
     * in this class flushes all puts queued on it so far.
     */
    SharedPreferences sharedpreferences;
    public static final String mypreference = "save_adventure";
    SharedPreferences.Editor editor;
    int player_coin;
    int player_gem;
    int player_maxlife;
    int player_life;
    String player_floor;
    String player_deck;
    int player_bonus = 0;
    int totalFloorClimbed = 0;
    String player_skill;
    String player_removed_skill;
    /**
     * Room kind read from the intent extras: 34 opens the card shop, 33 the skill shop; for any
     * other value neither grid is filled or made visible here.
     */
    int type;
    int global_level;
    Boolean player_skill_upgrade;
    int difficulty_mode;
    String player_world;
    String player_class;
    String player_saved_reward_skill;
    String player_saved_reward_card;
    /**
     * Shared application-wide list; saved deck and shop strings hold numbers that are used
     * directly as indexes into it.
     */
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    /**
     * Filled with an empty list and not read anywhere in this class.
     */
    private ArrayList<Service> globalServiceList = new ArrayList<>();
    /**
     * Current deck and skills, kept here so the run-info dialog opened from textDeck shows them;
     * setDeckText and setSkillText replace them after a purchase.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    Typeface font;
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    /**
     * Skill stock on sale; gridTowerSkillAdapter is built over this same list object, so removing
     * an entry and calling notifyDataSetChanged updates the grid.
     */
    ArrayList<Skill> heroSkillList = new ArrayList<>();
    /**
     * Card stock on sale; gridTowerCardAdapter is built over this same list object.
     */
    ArrayList<HeroCard> heroCardList = new ArrayList<>();
    TowerChooseCardAdapter gridTowerCardAdapter;
    TowerChooseSkillAdapter gridTowerSkillAdapter;
    TextView textCoin;
    TextView textGem;
    TextView textDeck;
    TextView textHp;
    Button pause;
    GridView gvGalleryCard;
    GridView gvGallerySkill;
    /**
     * Set when the exit dialog is opened so repeated taps cannot stack dialogs; cleared only by
     * the "no" button, because that dialog cannot be cancelled.
     */
    boolean is_exit = false;
    Button btnExit;
    Boolean enemy_speed;
    Boolean auto_turn;
    Boolean show_timer;
    Animation animBlink;
    private FrameLayout adContainerView;
    /**
     * Helper used for pause, info and run-info dialogs; its isAnyDialogOpen flag decides in
     * onResume whether the run timer restarts.
     */
    ViewDialog dialog;
    /**
     * Set when a purchase confirm dialog is opened and cleared by its yes, no and cancel paths, so
     * only one confirm dialog can be open at a time.
     */
    boolean clickedBuy = false;
    FontHelper fh;

    /**
     * Restarts the application run timer on return, unless a ViewDialog dialog is still open;
     * onPause stops it, so time spent away is not counted.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSystemUI(this);
        if (!dialog.isAnyDialogOpen) ((MyApplication) this.getApplication()).getTimerRun().startTimer(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyApplication) this.getApplication()).getTimerRun().stopTimer();
    }

    /**
     * Hides the system UI again whenever focus comes back, for example after a dialog or the
     * system bar was shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * Order matters: the finished-run check runs before the intent extras are read. The stored run
     * state is loaded before the deck lists are built. The deck lists are built before the shop
     * grids, because purchases refresh them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tower_entrance_merchant);
        dialog = new ViewDialog();
        fh = new FontHelper(this);

        font = Typeface.createFromAsset(getAssets(),  "gameovercre1.ttf");
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // A run already marked finished is not resumed here; the user goes to MainActivity and
        // return skips the rest of setup.
        if (sharedpreferences.getBoolean("match_finished", false)){
            Intent intent = new Intent(TowerEntranceActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
            return;
        }

        // Requires the launching intent to carry extras; getExtras() returning null would throw
        // here.
        type = this.getIntent().getExtras().getInt("type");

        adContainerView = findViewById(R.id.ad_view_container);
        BannerController.attach(this, adContainerView, "tower_entrance");

        // The defaults below (50 coins, 1 gem, 50/50 life, floor "1") only apply when the key was
        // never written for this run.
        new InitialLoading().inizializzaCarte(this);

        //prendo i dati dalla sharedpreferences(vita, monete, mazzo, piano corrente dungeon)
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_skill = sharedpreferences.getString("player_skill", "");
        player_removed_skill = sharedpreferences.getString("player_removed_skill", "");
        player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
        player_world = sharedpreferences.getString("player_world", "");
        difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_class = sharedpreferences.getString("player_class", "");
        player_bonus = sharedpreferences.getInt("extra_bonus", 0);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        player_saved_reward_skill = sharedpreferences.getString("player_saved_reward_skill", "");
        player_saved_reward_card = sharedpreferences.getString("player_saved_reward_card", "");

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        // rareCards is the pool for a fresh card shop; globalSkillList is both the skill lookup
        // table and the pool for a fresh skill shop.
        globalCardList = ((MyApplication)this.getApplication()).getHeroCardsList();
        rareCards = ((MyApplication)this.getApplicationContext()).getRareCards();
        globalSkillList = ((MyApplication)this.getApplicationContext()).getHeroSkillList();

        // Split on a literal "|" (escaped because split takes a regex); a trailing "|" yields no
        // empty last element, so "3|8|" gives ["3", "8"].
        String[] deck = player_deck.split("\\|");

        String[] skillList = player_skill.split("\\|");
        //carico le carte del mazzo
        for (int i = 0; i < deck.length; i++) {
            HeroCard cardX;
            // Each entry is parsed as an int index into globalCardList; a non-numeric entry would
            // throw NumberFormatException.
            cardX = globalCardList.get(Integer.parseInt(deck[i]));
            cardDeckList.add(cardX);
        }

        //carico le abilità del mazzo (la prima viene saltata)
        for (int i = 0; i < skillList.length; i++) {
            Skill skillX;
            skillX = globalSkillList.get(Integer.parseInt(skillList[i]));
            // Entry 0 is still looked up but not added, so "5|2|9|" shows skills 2 and 9 in the
            // run-info dialog.
            if (i > 0)
            skillDeckList.add(skillX);
        }
        //attivo il testo di info sul deck costruito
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
        // Passes "life/" as a prefix plus the maximum, e.g. life 30 of 50 gives the prefix "30/"
        // and 50.
        Messages.setHpText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
        textGem.setText(String.valueOf(player_gem));

        btnExit = findViewById(R.id.textExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is set before the dialog opens, so a second tap before the dialog
                // appears does nothing.
                if (!is_exit) {
                    is_exit = true;
                    showExitDialog();
                }
            }
        });

        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Settings are re-read on each tap because the pause dialog itself can change them
                // through editor, and the cached fields would be stale.
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);

                dialog.showPauseDialog(TowerEntranceActivity.this, editor, fh, null, 40, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn,
                        show_timer, false);
            }
        });

        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the live cardDeckList and skillDeckList, so it reflects purchases made in
                // this room.
                dialog.showInfoRunDialog(TowerEntranceActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });

        /** SELEZIONE CARTA**/
        if (type == 34) {

            // Loads the saved stock if there is one, otherwise builds and saves a new one; it must
            // run before the adapter is built over heroCardList.
            populateMerchantCard(player_saved_reward_card);
            // Records the room type under player_saved_room, committed immediately, with the value
            // that identifies this card room.
            editor.putInt("player_saved_room", 34);
            editor.commit();

            gvGalleryCard = findViewById(R.id.gridCardSkill);
            gvGalleryCard.setVisibility(View.VISIBLE);
            gridTowerCardAdapter = new TowerChooseCardAdapter(this, heroCardList);
            gvGalleryCard.setAdapter(gridTowerCardAdapter);

            gvGalleryCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The grid delivers clicks on the buy button and on the card area separately,
                    // told apart by the clicked view id.
                    if (v.getId() == R.id.btnBuyCard) {

                        //controllo se posso comprare la carta e provvedo
                        if (!clickedBuy) {
                            // Set before the dialog is shown; showConfirmDialogCard resets it on
                            // every closing path.
                            clickedBuy = true;
                            // Cards are always priced at 300 coins, matching the price stamped on
                            // them in populateMerchantCard.
                            showConfirmDialogCard(position, heroCardList.get(position).name, 300);
                        }
                    } else if(v.getId() == R.id.relative_cardpedia) {
                        dialog.showCardInfoDialog(TowerEntranceActivity.this, fh, null, null, heroCardList.get(position), "", "");
                    }
                }
            });
        }

        /** SELEZIONE ABILITÀ**/
        if (type == 33) {
            // Same flow as the card room: saved stock is reused, otherwise a new one is built and
            // saved.
            populateMerchantSkill(player_saved_reward_skill);
            editor.putInt("player_saved_room", 33);
            editor.commit();

            gvGallerySkill = findViewById(R.id.gridSkill);
            gvGallerySkill.setVisibility(View.VISIBLE);
            gridTowerSkillAdapter = new TowerChooseSkillAdapter(this, heroSkillList);
            gvGallerySkill.setAdapter(gridTowerSkillAdapter);

            gvGallerySkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    if (v.getId() == R.id.btnBuySkill) {

                        //controllo se posso comprare l'abilità e provvedo
                        if (!clickedBuy) {
                            clickedBuy = true;
                            // Skill prices come from the skill's own cost string, parsed to int; a
                            // non-numeric cost would throw here.
                            showConfirmDialogSkill(position, heroSkillList.get(position).name, Integer.parseInt(heroSkillList.get(position).cost));
                        }
                    } else if(v.getId() == R.id.skillpedia_layout) {
                        dialog.showSkillInfoDialog(TowerEntranceActivity.this, fh, null, false, heroSkillList.get(position), "");
                    }
                }
            });
        }

    }

    //faccio lampeggiare il testo del mazzo ed aggiorno l'elenco delle carte
    public void setDeckText(String cards) {

        // Blinks the deck label, then rebuilds cardDeckList from a "|" id string. The new list
        // replaces the old one instead of being appended to.
        textDeck.startAnimation(animBlink);
        ArrayList<HeroCard> deckFinal = new ArrayList<>();
        //creo il deck finale
        String[] cardList = cards.split("\\|");
        // Same parsing as in onCreate: "1|4|" gives cards 1 and 4.
        for (int i = 0; i < cardList.length; i++) {
            HeroCard cardX;
            cardX = globalCardList.get(Integer.parseInt(cardList[i]));
            deckFinal.add(cardX);
        }
        cardDeckList = deckFinal;
    }

    //faccio lampeggiare il testo del mazzo ed aggiorno l'elenco delle abilità
    public void setSkillText(String skills) {

        // Same rebuild as setDeckText for skills, including skipping the first stored entry.
        textDeck.startAnimation(animBlink);
        ArrayList<Skill> skillFinal = new ArrayList<>();
        //creo l'elenco finale delle abilità (la prima viene saltata)
        String[] skillList = skills.split("\\|");
        // For "5|2|9|" only skills 2 and 9 end up in skillDeckList, as in onCreate.
        for (int i = 0; i < skillList.length; i++) {
            Skill skillX;
            skillX = globalSkillList.get(Integer.parseInt(skillList[i]));
            if (i > 0)
            skillFinal.add(skillX);
        }
        skillDeckList = skillFinal;
    }

    /**
     * An empty string means no stock was saved for this room. Unlocked rare cards are then chosen
     * and the result saved at once. Otherwise the saved ids are looked up in globalCardList.
     */
    private void populateMerchantCard(String player_saved_reward_cardS) {

        //se non ho una lista di carte salvate, me le creo
        if (player_saved_reward_cardS.equals("")) {

            //aggiungo le carte rare sbloccate
            for (HeroCard card: rareCards) {
                // Unlock is decided by Utils.checkUnlocked from the card's level, the account's
                // global_level and the stored preferences.
                if (Utils.checkUnlocked(Integer.parseInt(card.level), global_level, sharedpreferences)) {
                    // The price is written onto the shared HeroCard objects, so the grid shows 300
                    // for every card on sale.
                    card.price = "300";
                    heroCardList.add(card);
                }
            }

            // Saving right away means reopening the room without exiting shows the same stock
            // rather than a new pick.
            saveMerchantCard(heroCardList);
        } else {

            //ricarico le carte salvate dalla stringa di salvataggio
            String[] saved_reward_card = player_saved_reward_cardS.split("\\|");
            // Each saved id is used as an index into globalCardList, e.g. "12|40|" reloads cards
            // 12 and 40.
            for (String s : saved_reward_card) {
                //l'elenco delle carte è un numero di riferimento all'elenco completo
                HeroCard card = globalCardList.get(Integer.parseInt(s));
                // Set again on reload, because the stamp is not part of the saved string.
                card.price = "300";
                heroCardList.add(card);
            }
        }
    }

    /**
     * Builds fresh skill stock when none is saved, otherwise reloads the saved ids from
     * globalSkillList.
     */
    private void populateMerchantSkill(String player_saved_reward_skillS) {

        //se non ho una lista di abilità salvate, me le creo
        if (player_saved_reward_skillS.equals("")) {

            // Ids are compared as strings; an empty player_removed_skill splits to [""], which
            // matches no real id.
            String[] removed = player_removed_skill.split("\\|");
            List<String> removedSkill = new ArrayList<>(Arrays.asList(removed));

            //aggiungo le abilità neutre o multiple sbloccate e non rimosse
            for (Skill skill: globalSkillList) {
                // Only skills whose classe is "neutral" or "multiple" are sold here, and only if
                // unlocked and not in the removed list.
                if (skill.classe.equals("neutral") || skill.classe.equals("multiple")) {
                    if (Utils.checkUnlocked(Integer.parseInt(skill.level), global_level, sharedpreferences)) {
                        if (!removedSkill.contains(skill.id)) {
                            heroSkillList.add(skill);
                        }
                    }
                }
            }

            // Saved at once so reopening the room gives the same stock.
            saveMerchantSkill(heroSkillList);
        } else {

            //ricarico le abilità salvate dalla stringa di salvataggio
            String[] saved_reward_skill = player_saved_reward_skillS.split("\\|");
            // Saved ids are used as indexes into globalSkillList.
            for (String s : saved_reward_skill) {
                //l'elenco delle abilità è un numero di riferimento all'elenco completo
                heroSkillList.add(globalSkillList.get(Integer.parseInt(s)));
            }
        }
    }

    /**
     * Writes each id followed by "|", e.g. ids 4 and 9 give "4|9|". The commit also flushes any
     * deck and coin puts queued by the caller.
     */
    private void saveMerchantCard(ArrayList<HeroCard> playerSavedCard) {

        StringBuilder stringBuilder = new StringBuilder();
        // When the list is empty, the saved string is "". populateMerchantCard then treats that as
        // no saved stock and builds a fresh stock on the next open.
        for (HeroCard card: playerSavedCard) {
            stringBuilder.append(card.id).append("|");
        }
        // The skill counterpart below works the same way for "player_saved_reward_skill".
        editor.putString("player_saved_reward_card", stringBuilder.toString());
        editor.commit();
    }

    private void saveMerchantSkill(List<Skill> playerSavedSkill) {

        StringBuilder stringBuilder = new StringBuilder();
        for (Skill skill: playerSavedSkill) {
            stringBuilder.append(skill.id).append("|");
        }
        editor.putString("player_saved_reward_skill", stringBuilder.toString());
        editor.commit();
    }

    /**
     * Confirms a card purchase for priceRare coins. On "yes" it re-checks the stored coin balance
     * and either buys or shows a no-money toast.
     */
    private void showConfirmDialogCard(final int position, String nameTitle, final int priceRare) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);

        // A failure to set the transparent background is logged and the dialog is still shown.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (final Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
        message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.coin_icon, 0, 0);
        // The purchase message string is filled with the card name and price, e.g. name and "300".
        message.setText(Utils.fromHtml(String.format(getResources().getString(R.string.message_buy_coin), nameTitle, String.valueOf(priceRare))));
        fh.setFont(message);

        Button bnt_no = dialog.findViewById(R.id.btnNo);
        bnt_no.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                // Every closing path resets clickedBuy so the grid accepts the next buy tap.
                dialog.dismiss();
                clickedBuy = false;
            }
        });

        Button bnt_yes = dialog.findViewById(R.id.btnOk);
        bnt_yes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant", "ApplySharedPref"})
            @Override
            public void onClick(View v) {

                // The flag is reset up front, so it is cleared whether or not the purchase
                // succeeds.
                dialog.dismiss();
                clickedBuy = false;
                // Values are re-read from preferences so the check and update use the stored
                // balance, not the values cached in onCreate.
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                player_gem = sharedpreferences.getInt("player_gem", 1);
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);

                // Example: 350 coins against 300 buys the card and leaves 50; 250 coins plays the
                // error sound and changes nothing.
                if (player_coin >= priceRare) {

                    SoundManager.getInstance().play(R.raw.buy_coin);

                    // The card id is appended with a trailing "|", e.g. "2|7|" plus card 12
                    // becomes "2|7|12|".
                    String card_string = player_deck;
                    card_string += heroCardList.get(position).id + "|";
                    player_deck = card_string;
                    player_coin -= priceRare;

                    // These puts are only queued here; they are written by the commit inside
                    // saveMerchantCard a few lines below.
                    editor.putString("player_deck", player_deck);
                    editor.putInt("player_coin", player_coin);
                    textCoin.setText(String.valueOf(player_coin));

                    // Refreshes cardDeckList from the new deck string so the run-info dialog
                    // includes the bought card.
                    setDeckText(player_deck);

                    //elimino l'elemento dall'elenco carte interessanti
                    heroCardList.remove(position);
                    // Removing by position relies on the grid showing heroCardList in the same
                    // order.
                    saveMerchantCard(heroCardList);

                    // The adapter shares heroCardList, so this redraws the grid without the bought
                    // card.
                    gridTowerCardAdapter.notifyDataSetChanged();
                } else {
                    SoundManager.getInstance().play(R.raw.error);
                    Toast toast = Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // Back or an outside tap also counts as cancelling the purchase and releases the buy
        // guard.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                clickedBuy = false;
            }
        });

        //font
        fh.setFont(bnt_no);
        fh.setFont(bnt_yes);

        dialog.show();
    }

    /**
     * Confirms a skill purchase paid in gems. Acquisition is handed to
     * Utils.checkSkillAcquisition, and the results are read back from preferences.
     */
    private void showConfirmDialogSkill(final int position, String nameTitle, final int priceRare) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (final Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
        // The gem icon and gem message are used because skills are paid in gems, not coins.
        message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gem_icon, 0, 0);
        message.setText(Utils.fromHtml(String.format(getResources().getString(R.string.message_buy_gem), nameTitle, String.valueOf(priceRare))));
        fh.setFont(message);

        Button bnt_no = dialog.findViewById(R.id.btnNo);
        bnt_no.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                clickedBuy = false;
            }
        });

        Button bnt_yes = dialog.findViewById(R.id.btnOk);
        bnt_yes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant", "ApplySharedPref"})
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                clickedBuy = false;
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_deck = sharedpreferences.getString("player_deck", "");
                player_gem = sharedpreferences.getInt("player_gem", 0);
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);

                // hpToGain holds the skill's cost parsed again from heroSkillList; it is the gem
                // amount compared below and passed on.
                int hpToGain = Integer.valueOf(heroSkillList.get(position).cost);

                // Example: 3 gems against a cost of 2 proceeds; 1 gem shows the no-gems toast and
                // nothing is changed.
                if (player_gem >= hpToGain) {

                    // This call receives the shared editor and the cost. Whatever it queues is
                    // written by the commit on the next line.
                    Utils.checkSkillAcquisition(TowerEntranceActivity.this, sharedpreferences, editor, heroSkillList.get(position), hpToGain, false);
                    // Committed before the re-reads below, so those reads see the values the
                    // acquisition stored.
                    editor.commit();

                    // Every displayed value is re-read, because the acquisition call may have
                    // changed skills, deck, life, coins or gems.
                    player_skill = sharedpreferences.getString("player_skill", "");
                    player_deck = sharedpreferences.getString("player_deck", "");
                    player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                    player_life = sharedpreferences.getInt("player_life", 50);
                    player_coin = sharedpreferences.getInt("player_coin", 50);
                    player_gem = sharedpreferences.getInt("player_gem", 1);
                    Messages.setHpText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
                    textCoin.setText(String.valueOf(player_coin));
                    textGem.setText(String.valueOf(player_gem));

                    setDeckText(player_deck);
                    // Both lists are rebuilt, and the deck label blinks twice in a row.
                    setSkillText(player_skill);

                    //elimino l'elemento dall'elenco abilità interessanti
                    heroSkillList.remove(position);
                    // The bought skill leaves the stock, and the shorter list is saved so it does
                    // not come back on reopen.
                    saveMerchantSkill(heroSkillList);

                    gridTowerSkillAdapter.notifyDataSetChanged();
                } else {
                    SoundManager.getInstance().play(R.raw.error);
                    Toast toast = Toast.makeText(getApplicationContext(), getText(R.string.text_no_gems), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // Cancelling releases the buy guard, as in the card dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                clickedBuy = false;
            }
        });

        //font
        fh.setFont(bnt_no);
        fh.setFont(bnt_yes);

        dialog.show();
    }

    /**
     * Asks whether to leave the room; "yes" moves the run to the next floor and opens
     * BuchheimWalkerActivity.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so is_exit can only be cleared by the "no" button.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (final Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        title.setVisibility(View.GONE);

        TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
        message.setText(R.string.message_confirm_exit);
        message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exit_icon, 0, 0);
        fh.setFont(message);

        Button bnt_no = dialog.findViewById(R.id.btnNo);
        bnt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                // Clearing the guard lets the exit button open the dialog again.
                is_exit = false;
            }
        });

        //se clicco su sì, passo al piano successivo
        Button bnt_yes = dialog.findViewById(R.id.btnOk);
        bnt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit button is disabled before anything is written, so a late tap cannot
                // advance the floor twice.
                btnExit.setClickable(false);
                btnExit.setOnClickListener(null);

                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();

                // The floor is stored as a string: "4" becomes "5".
                int new_floor = Integer.valueOf(player_floor) + 1;
                editor.putString("player_floor", String.valueOf(new_floor));
                // player_saved_room is set back to 1, and totalFloorClimbed grows by one.
                editor.putInt("player_saved_room", 1);
                editor.putInt("totalFloorClimbed", totalFloorClimbed + 1);
                // Clearing both stock strings makes the next merchant room build a fresh stock
                // instead of reusing this one.
                editor.putString("player_saved_reward_card", "");
                editor.putString("player_saved_reward_skill", "");
                editor.commit();

                //passo all'avventura
                Intent intent = new Intent(TowerEntranceActivity.this, BuchheimWalkerActivity.class);

                // Finishing first drops this room from the back stack, so back from the next
                // screen cannot return here.
                finish();
                startActivity(intent);

                // Any exception from the transition call is ignored, and the navigation already
                // started.
                try {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }

            }
        });

        //font
        fh.setFont(bnt_no);
        fh.setFont(bnt_yes);

        dialog.show();
    }

    /**
     * Back does not leave the room; it re-reads the settings and opens the pause dialog, as the
     * pause button does.
     */
    @Override
    public void onBackPressed() {

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        dialog.showPauseDialog(this, editor, fh, null, 4, 0, getString(R.string.tutorial_reward), enemy_speed,
                auto_turn, show_timer, false);
    }
}
