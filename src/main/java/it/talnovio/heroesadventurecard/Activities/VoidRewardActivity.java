/*
 * Runs the reward screen shown after a void encounter, where the intent's enemy_type picks one of
 * three modes. With 5 the player marks three deck cards to trade for three random cards. With 6
 * the player keeps two of six neutral skills. With 7 the player takes one of two boss services.
 * Run state is read from the shared "save_adventure" preferences in onCreate and held in fields
 * while the grid listeners update the selection counters. The exit handler writes the outcome
 * through one editor commit and then opens the map activity.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Adapters.ListGenericUpgradeAdapter;
import it.talnovio.heroesadventurecard.Adapters.VoidChooseCardAdapter;
import it.talnovio.heroesadventurecard.Adapters.VoidChooseRewardAdapter;
import it.talnovio.heroesadventurecard.Adapters.VoidChooseSkillAdapter;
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
import java.util.Random;

public class VoidRewardActivity extends AppCompatActivity {

    //logica risorse
    String player_saved_void_skill;
    /**
     * Run state copied from preferences in onCreate; the exit handler changes the life values and
     * player_world, then writes them back.
     */
    String player_class;
    int player_coin, player_gem, player_maxlife, player_life;
    int difficulty_mode, global_level;
    String player_floor, player_deck, player_skill, player_world;
    Boolean player_skill_upgrade;

    /**
     * One adapter and grid per mode; only the grid for the current enemy_type is shown and filled.
     */
    VoidChooseCardAdapter gridVoidCardAdapter;
    VoidChooseSkillAdapter gridVoidSkillAdapter;
    VoidChooseRewardAdapter gridVoidRewardAdapter;
    GridView gvGalleryCard, gvGallerySkill, gvGalleryReward;
    //Deck
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    /**
     * Owned skills shown in the run info dialog, without the first entry of player_skill.
     */
    ArrayList<Skill> skillDeckList = new ArrayList<>();

    public static final String mypreference = "save_adventure";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    TextView textDeck, textCoin, textGem, textHp;
    TextView voidReward;
    TextView voidSacrifice;
    TextView keep;
    TextView exit;
    Button pause;
    boolean is_exit = false;

    /**
     * Selection counters for the three modes; exit is allowed once any of them reaches its target
     * (3 cards, 2 skills or 1 reward).
     */
    int cardsKeep = 0;
    int skillsKeep = 0;
    int rewardsKeep = 0;
    //Oggetti carte
    private ArrayList<HeroCard> globalCardList;
    /**
     * Rarity pools used by getRandomRarity to draw the replacement cards.
     */
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    //Oggetti Skills
    private ArrayList<Service> heroServiceList = new ArrayList<>();
    /**
     * The six offered skills, built by getRandomSkill or restored from player_saved_void_skill,
     * and backing gridVoidSkillAdapter.
     */
    private ArrayList<Skill> heroSkillList = new ArrayList<>();
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    /**
     * Deck cards offered for the trade, without the cards with ids 116 and 166.
     */
    private ArrayList<HeroCard> heroCardList = new ArrayList<>();
    //Carte base mazzo
    private ArrayList<HeroCard> baseCardList = new ArrayList<>();
    /**
     * baseCardList starts as the full deck and loses each marked card, so at exit it holds the
     * cards that stay; baseSkillList collects the kept skills.
     */
    private ArrayList<Skill> baseSkillList = new ArrayList<>();
    /**
     * Id of the chosen boss service, "0" for upgrade or "1" for heal, and empty when nothing is
     * chosen.
     */
    String rewardSelected = "";
    ViewDialog dialog;
    FontHelper fh;
    Typeface font;

    /**
     * Set by the upgrade dialogs (values 1 to 4) and reset to 0 when the boss choice is removed;
     * runeUpgrade decides which lvl_rune key is written at exit.
     */
    int necroUpgrade = 0, runeUpgrade = 0;
    Boolean enemy_speed, auto_turn, show_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.void_reward_screen);
        dialog = new ViewDialog();
        fh = new FontHelper(this);
        font = Typeface.createFromAsset(getAssets(), "gameovercre1.ttf");

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // A finished run goes back to MainActivity and returns before any intent extras or run
        // data are read.
        Boolean match_finished = sharedpreferences.getBoolean("match_finished", false);
        if (match_finished) {
            Intent intent = new Intent(VoidRewardActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
            return;
        }

        // Any value other than 5 or 6 gets the boss title and a 0/1 counter, but only 7 fills the
        // reward grid.
        final int enemy_type = getIntent().getExtras().getInt("enemy_type");

        // Card and skill catalogues are loaded into MyApplication before the lists below are
        // fetched from it.
        InitialLoading initialLoading = new InitialLoading();
        initialLoading.inizializzaCarte(VoidRewardActivity.this);
        initialLoading.inizializzaSkill(VoidRewardActivity.this);

        //Liste globali
        globalCardList = ((MyApplication) getApplication()).getHeroCardsList();
        // Deck and skill strings store indexes into these global lists, so every parseInt below is
        // used as a list index.
        commonCards = ((MyApplication) getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) getApplicationContext()).getRareCards();
        globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();

        //INIZIALIZZAZIONE RISORSE
        player_saved_void_skill = sharedpreferences.getString("player_saved_void_skill", "");
        // Default values apply only when the key is missing, as at the start of a fresh save.
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_skill = sharedpreferences.getString("player_skill", "");
        player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade", false);
        player_world = sharedpreferences.getString("player_world", "");

        difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_class = sharedpreferences.getString("player_class", "");

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        //Deck
        String[] deck_list = player_deck.split("\\|");
        // player_deck is a "|"-separated list of indexes, e.g. "3|3|17|" gives three cards because
        // split drops the trailing empty piece.
        for (int j = 0; j < deck_list.length; j++) {
            HeroCard scelta = globalCardList.get(Integer.parseInt(deck_list[j]));
            cardDeckList.add(scelta);
        }
        //Skills
        String[] skill_list = player_skill.split("\\|");
        for (int j = 0; j < skill_list.length; j++) {
            Skill scelta = globalSkillList.get(Integer.parseInt(skill_list[j]));
            // Index 0 of player_skill is skipped here, so the info dialog lists only the skills
            // after the first.
            if (j > 0) //la prima non viene mostrata
                skillDeckList.add(scelta);
        }
        textDeck = findViewById(R.id.textViewDeck);
        fh.setFont(textDeck);
        textDeck.setVisibility(View.VISIBLE);
        textHp = findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textCoin = findViewById(R.id.textViewCoin);
        textCoin.setVisibility(View.GONE);
        textGem = findViewById(R.id.textViewGem);
        fh.setFont(textGem);
        textHp.setText(player_life + "/" + player_maxlife);
        // The gem field is reused as a difficulty label, e.g. difficulty_mode 2 shows "Inf. "
        // followed by its roman numeral, and its icon is cleared.
        if (difficulty_mode == 0)
            textGem.setText("Normal");
        else
            textGem.setText("Inf. " + Utils.romanNumerals(difficulty_mode));
        textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        voidReward = findViewById(R.id.textVoidReward);
        fh.setFont(voidReward);
        exit = findViewById(R.id.textExit);
        fh.setFont(exit);
        keep = findViewById(R.id.textKeep);
        fh.setFont(keep);

        Log.d("ENEMY", "" + enemy_type);
        // Sets the counter text, icon and title per mode; the counter text is rewritten by the
        // grid listeners as choices change.
        if (enemy_type == 5) {
            keep.setText(" 0/3");
            keep.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.info_cards_icon, 0, 0, 0);
            voidReward.setText(R.string.text_void_reward_card);
        } else if (enemy_type == 6) {
            keep.setText(" 0/2");
            keep.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.info_skills_icon, 0, 0, 0);
            voidReward.setText(R.string.text_void_reward_skill);
        } else {
            keep.setText(" 0/1");
            voidReward.setText(R.string.text_void_reward_boss);

        }
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counters never pass their caps, so reaching any one target means the current
                // mode's choice is complete; otherwise a toast asks for a selection.
                if (cardsKeep == 3 || skillsKeep == 2 || rewardsKeep == 1) {
                    // is_exit and the removed listener together stop a second tap from saving
                    // twice or starting two activities.
                    if (!is_exit) {
                        is_exit = true;
                        exit.setClickable(false);
                        exit.setOnClickListener(null);
                        SoundManager.getInstance().play(R.raw.click);

                        //SALVATAGGIO CARTA
                        int temp = Integer.valueOf(player_floor) + 1;
                        // Floor advances by one, e.g. "4" becomes "5"; the reward branch later
                        // puts "1" under the same key, and as the later put before commit it wins.
                        editor.putString("player_floor", String.valueOf(temp));
                        editor.putInt("player_saved_room", 1);
                        // Clearing the saved offers makes the next skill encounter roll a new set.
                        editor.putString("player_saved_void_skill", "");

                        //SELEZIONE CARTA PRESCELTA
                        StringBuilder newDeck = new StringBuilder();
                        // New deck = the cards still in baseCardList plus three random cards; each
                        // getRandomRarity call gets the string built so far, so the quest check
                        // also sees cards added by earlier calls.
                        if (cardsKeep == 3) {
                            for (HeroCard card : baseCardList) {
                                newDeck.append(card.id + "|");
                            }

                            newDeck.append(getRandomRarity(newDeck.toString()));
                            newDeck.append(getRandomRarity(newDeck.toString()));
                            newDeck.append(getRandomRarity(newDeck.toString()));

                            editor.putString("player_deck", newDeck.toString());
                        } else if (skillsKeep == 2) {
                            // Kept skill ids are appended to player_skill, and each kept skill's
                            // bonus is applied at the same time by matching its name.
                            StringBuilder newSkill = new StringBuilder();
                            Log.d("VOID", baseSkillList.toString());
                            for (Skill skill : baseSkillList) {
                                newSkill.append(skill.id + "|");

                                //APPLICA BONUS
                                //POZIONE D'ORO: + 10 HP MAX
                                if (skill.name.equals("Golden Potion")) {
                                    // Golden Potion raises both max and current life by 10, e.g.
                                    // 40/50 becomes 50/60.
                                    player_maxlife += 10;
                                    player_life += 10;
                                    editor.putInt("player_maxlife", player_maxlife);
                                    editor.putInt("player_life", player_life);
                                    textHp.setText(player_life + "/" + player_maxlife);
                                }
                                //BENEDIZIONE RIFUGIO
                                if (skill.name.equals("Blessing of Sanctuary")) {
                                    editor.putBoolean("player_blessing_sanctuary", true);
                                }
                                //PIUMA FENICE
                                if (skill.name.equals("Phoenix Feather")) {
                                    editor.putBoolean("player_phoenix_feather", true);
                                }
                                //MAGIA ROSA
                                if (skill.name.equals("Pink Magic")) {
                                    // Pink and Purple Magic add cards 116 and 166 to the saved
                                    // deck; these are the two ids the card mode never offers for
                                    // trade.
                                    player_deck = player_deck + "116|";
                                    editor.putString("player_deck", player_deck);
                                }
                                //MAGIA VIOLA
                                if (skill.name.equals("Purple Magic")) {
                                    player_deck = player_deck + "166|";
                                    editor.putString("player_deck", player_deck);
                                }
                                //FRAGOLINE MAGICHE
                                if (skill.name.equals("Wild Strawberries")) {
                                    editor.putInt("player_strawberries_active", 2);
                                }
                                //NECRONOMICON
                                if (skill.name.equals("Necronomicon")) {
                                    // Necronomicon halves max life with integer division and caps
                                    // current life, e.g. 45/51 becomes 25/25; a max life of 1 is
                                    // left unchanged.
                                    if (player_maxlife > 1) {
                                        player_maxlife = player_maxlife / 2;
                                        if (player_life > player_maxlife)
                                            player_life = player_maxlife;
                                    }
                                    editor.putInt("player_maxlife", player_maxlife);
                                    editor.putInt("player_life", player_life);
                                    textHp.setText(player_life + "/" + player_maxlife);
                                }
                            }

                            // Saved as the old string followed by the new ids, each followed by
                            // "|".
                            editor.putString("player_skill", player_skill + newSkill.toString());
                        } else if (rewardsKeep == 1) {
                            //SELEZIONE RICOMPENSA EXTRA
                            //Upgrade Evocazione
                            if (rewardSelected.equals("0")) {
                                // The upgrade service sets the upgrade flag and a class-specific
                                // upgrade_service_count; other classes get only the flag.
                                editor.putBoolean("player_skill_upgrade", true);
                                if (player_class.equals("ranger")) {
                                    editor.putInt("upgrade_service_count", 2);
                                }
                                if (player_class.equals("pirate")) {
                                    editor.putInt("upgrade_service_count", 3);
                                }
                                if (player_class.equals("runemaster")) {
                                    editor.putInt("upgrade_service_count", 4);
                                    // If the runemaster closed the rune dialog without a pick,
                                    // runeUpgrade is 0 and no lvl_rune key is written.
                                    if (runeUpgrade == 1) {
                                        editor.putString("lvl_rune_1", "4");
                                    } else if (runeUpgrade == 2) {
                                        editor.putString("lvl_rune_2", "4");
                                    } else if (runeUpgrade == 3) {
                                        editor.putString("lvl_rune_3", "4");
                                    } else if (runeUpgrade == 4) {
                                        editor.putString("lvl_rune_4", "4");
                                    }
                                }
                            }
                            //CURA
                            if (rewardSelected.equals("1")) {
                                // Heal restores half of max life, capped at max, e.g. 20/50 gets
                                // 25 and becomes 45/50, while 40/50 becomes 50/50.
                                int heal = (player_maxlife * 50) / 100;
                                player_life += heal;
                                if (player_life > player_maxlife)
                                    player_life = player_maxlife;
                                editor.putInt("player_life", player_life);
                                textHp.setText(player_life + "/" + player_maxlife);
                            }
                            //Passaggio al mondo successivo
                            if (player_world.equals("void1")) {
                                // Both boss services also move the run on: void1 to void2 and
                                // void2 to void3, while any other world name is saved unchanged.
                                player_world = "void2";
                            } else if (player_world.equals("void2")) {
                                player_world = "void3";
                            }
                            editor.putString("player_world", player_world);
                            // Starting the new world at floor 1, node 100 and an empty route
                            // overrides the floor+1 written above.
                            editor.putString("player_floor", "1");
                            editor.putInt("player_node", 100);
                            //Reset Storia vecchia
                            editor.putString("player_route", "");
                        }

                        // commit writes synchronously, so the values are stored before the next
                        // activity reads them.
                        editor.commit();
                        // finish comes before startActivity so this screen leaves the back stack;
                        // the transition call is wrapped so a failure there doesn't stop the exit.
                        Intent intent = new Intent(VoidRewardActivity.this, BuchheimWalkerActivity.class);
                        finish();
                        startActivity(intent);
                        try {
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    Utils.showToast(VoidRewardActivity.this, getString(R.string.text_void_select));
                }
            }
        });

        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                // Option values are read fresh each time, since the pause dialog can change them
                // through the shared editor.
                dialog.showPauseDialog(VoidRewardActivity.this, editor, fh, null, 40, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
            }
        });

        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the deck and skills as loaded at start, not the pending choices.
                dialog.showInfoRunDialog(VoidRewardActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });

        // Each deck card goes into baseCardList, but ids 166 and 116 are left out of the offered
        // list, so they can't be traded away.
        String[] base_deck_list = player_deck.split("\\|");
        for (int j = 0; j < base_deck_list.length; j++) {
            //Le due magie non si possono eliminare
            if (Integer.parseInt(base_deck_list[j]) != 166 && Integer.parseInt(base_deck_list[j]) != 116)
                heroCardList.add(globalCardList.get(Integer.parseInt(base_deck_list[j])));
            // Because every card is added here while only some are offered, positions in
            // heroCardList and baseCardList don't line up; the listeners find cards through their
            // id instead.
            baseCardList.add(globalCardList.get(Integer.parseInt(base_deck_list[j])));
        }
        gridVoidCardAdapter = new VoidChooseCardAdapter(getBaseContext(), heroCardList);
        gridVoidSkillAdapter = new VoidChooseSkillAdapter(getBaseContext(), heroSkillList);
        gridVoidRewardAdapter = new VoidChooseRewardAdapter(getBaseContext(), heroServiceList);

        gvGalleryCard = findViewById(R.id.gridVoidCard);
        gvGallerySkill = findViewById(R.id.gridVoidSkill);
        gvGalleryReward = findViewById(R.id.gridVoidReward);

        // The three mode blocks are separate ifs on distinct values, so at most one grid is set
        // up.
        if (enemy_type == 5) {//CARTA
            gvGalleryCard.setVisibility(View.VISIBLE);
            gvGallerySkill.setVisibility(View.GONE);
            gvGalleryReward.setVisibility(View.GONE);
            gvGalleryCard.setAdapter(gridVoidCardAdapter);
        }
        if (enemy_type == 6) {//ABILITà
            gvGallerySkill.setVisibility(View.VISIBLE);
            gvGalleryCard.setVisibility(View.GONE);
            gvGalleryReward.setVisibility(View.GONE);
            populateVoidSkill(player_saved_void_skill);
            gvGallerySkill.setAdapter(gridVoidSkillAdapter);
        }
        // getRewards must fill heroServiceList before the adapter is set, since the adapter was
        // built around that same list.
        if (enemy_type == 7) {//BOSS RICOMPENSA
            gvGallerySkill.setVisibility(View.GONE);
            gvGalleryCard.setVisibility(View.GONE);
            gvGalleryReward.setVisibility(View.VISIBLE);
            getRewards();
            gvGalleryReward.setAdapter(gridVoidRewardAdapter);
        }

        gvGalleryCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The id of the view delivered with the click picks the action: keep, remove or
                // show info for the item at that position.
                switch (v.getId()) {
                    case R.id.btnKeepCard:
                        // Keeping is capped at three; the adapter still receives the count so it
                        // can update its buttons.
                        if (cardsKeep < 3) {
                            SoundManager.getInstance().play(R.raw.dungeon_card);
                            Log.d("VOID", "Add: " + heroCardList.get(position).name);
                            HeroCard cartaAggiunta = globalCardList.get(Integer.parseInt(heroCardList.get(position).id));
                            // Marking a card removes the first equal card from baseCardList, so
                            // with duplicates one copy leaves the deck per mark.
                            baseCardList.remove(cartaAggiunta);
                            cardsKeep++;
                            keep.setText(" " + cardsKeep + "/3");
                        }
                        gridVoidCardAdapter.cardsCount(cardsKeep);
                        break;
                    case R.id.btnRemoveCard:
                        SoundManager.getInstance().play(R.raw.dungeon_card);
                        Log.d("VOID", "Remove: " + heroCardList.get(position).name);
                        HeroCard cartaRimossa = globalCardList.get(Integer.parseInt(heroCardList.get(position).id));
                        // Unmarking puts the card back at the end of baseCardList; deck order is
                        // not kept, which doesn't matter for the saved string.
                        baseCardList.add(cartaRimossa);
                        // This decrement has no lower bound check, so it relies on the adapter
                        // offering remove only on marked items.
                        cardsKeep--;
                        keep.setText(" " + cardsKeep + "/3");
                        gridVoidCardAdapter.cardsCount(cardsKeep);
                        break;
                    case R.id.relative_choose_card: //Mostra le informazioni della carta
                        dialog.showCardInfoDialog(VoidRewardActivity.this, fh, null, null, heroCardList.get(position), "", "");
                        break;
                }
            }
        });

        gvGallerySkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                switch (v.getId()) {
                    case R.id.btnKeepCard:
                        if (skillsKeep < 2) {
                            SoundManager.getInstance().play(R.raw.dungeon_card);
                            Log.d("VOID", "Add: " + heroSkillList.get(position).name);
                            // The skill is looked up through its id so the same global instance is
                            // added and later removed by equality.
                            Skill abilitàAggiunta = globalSkillList.get(Integer.parseInt(heroSkillList.get(position).id));
                            baseSkillList.add(abilitàAggiunta);
                            skillsKeep++;
                            keep.setText(" " + skillsKeep + "/2");
                        }
                        gridVoidSkillAdapter.cardsCount(skillsKeep);
                        break;
                    case R.id.btnRemoveCard:
                        SoundManager.getInstance().play(R.raw.dungeon_card);
                        Log.d("VOID", "Add: " + heroSkillList.get(position).name);
                        Skill abilitàRimossa = globalSkillList.get(Integer.parseInt(heroSkillList.get(position).id));
                        // remove takes out the first equal entry, which undoes one keep of this
                        // skill.
                        baseSkillList.remove(abilitàRimossa);
                        skillsKeep--;
                        keep.setText(" " + skillsKeep + "/2");
                        gridVoidSkillAdapter.cardsCount(skillsKeep);
                        break;
                    case R.id.relative_choose_card: //Mostra le informazioni dell'abilità
                        dialog.showSkillInfoDialog(VoidRewardActivity.this, fh, null, false, heroSkillList.get(position), "");
                        break;
                }
            }
        });

        gvGalleryReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                switch (v.getId()) {
                    case R.id.btnSelect:
                        // Only one service can be picked; picking upgrade as a runemaster also
                        // opens the rune choice dialog.
                        if (rewardsKeep < 1) {
                            SoundManager.getInstance().play(R.raw.dungeon_card);
                            rewardSelected = heroServiceList.get(position).id;
                            rewardsKeep++;
                            keep.setText(" " + rewardsKeep + "/1");

                            if (player_class.equals("runemaster") && rewardSelected.equals("0")) {
                                showUpgradeServiceRunemasterDialog();
                            }
                        }
                        gridVoidRewardAdapter.cardsCount(rewardsKeep);
                        break;
                    case R.id.btnRemove:
                        SoundManager.getInstance().play(R.raw.dungeon_card);
                        // Removing the choice clears rewardSelected and both upgrade picks, so a
                        // later pick starts clean.
                        necroUpgrade = 0;
                        runeUpgrade = 0;
                        rewardSelected = "";
                        rewardsKeep--;
                        keep.setText(" " + rewardsKeep + "/1");
                        gridVoidRewardAdapter.cardsCount(rewardsKeep);
                        break;
                }
            }
        });
    }

    /**
     * Rolls and saves six offers the first time, or rebuilds them from the saved index string so
     * that coming back to the screen shows the same skills.
     */
    private void populateVoidSkill(String v) {
        //Popolazione skill
        if (v.equals("")) {
            // Committed at once, before any choice, so the offer survives the activity being
            // recreated.
            getRandomSkill(globalSkillList);
            //Salva abilità create
            saveVoidSkill(heroSkillList);
        } else {
            // Saved entries are indexes into globalSkillList, e.g. "12|40|" restores two skills.
            String[] tempList = v.split("\\|");
            for (int j = 0; j < tempList.length; j++) {
                heroSkillList.add(globalSkillList.get(Integer.parseInt(tempList[j])));
            }
        }
    }

    //Salva abilità proposte
    private void saveVoidSkill(List<Skill> shop) {
        // Writes the ids with "|" after each and commits at once; the exit handler clears this
        // key.
        StringBuilder tempSkill = new StringBuilder();
        for (Skill skill : shop) {
            tempSkill.append(skill.id);
            tempSkill.append("|");
        }
        editor.putString("player_saved_void_skill", tempSkill.toString());
        editor.commit();
    }

    /**
     * Always offers two services, ids "0" (upgrade) and "1" (heal); only their type and icon
     * depend on the world and on player_skill_upgrade.
     */
    private void getRewards() {
        //Generazione ricompensa
        if (player_world.equals("void1")) { //Rewards depend on the world
            // In void1 both services are built with their normal type and icon.
            heroServiceList.add(new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_void_upgrade_text), "icon_upgrade", "0"));
            heroServiceList.add(new Service("1", "heal", getString(R.string.text_merchant_healing_title), getString(R.string.text_void_heal_text), "icon_potion", "0"));
        } else if (!player_skill_upgrade) {
            heroServiceList.add(new Service("0", "upgrade", getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_void_upgrade_text), "icon_upgrade", "0"));
            heroServiceList.add(new Service("1", null, getString(R.string.text_merchant_healing_title), getString(R.string.text_void_heal_text), "common_btn_complete_check", "0"));
        } else {
            // Once the upgrade is taken, upgrade is the one built with a null type and the
            // check-mark icon.
            heroServiceList.add(new Service("0", null, getString(R.string.text_merchant_upgrade_skill_title), getString(R.string.text_void_upgrade_text), "common_btn_complete_check", "0"));
            heroServiceList.add(new Service("1", "heal", getString(R.string.text_merchant_healing_title), getString(R.string.text_void_heal_text), "icon_potion", "0"));
        }
    }

    //Genera abilità random
    private void getRandomSkill(ArrayList<Skill> list) {

        Skill randomSkill;
        Random rand = new Random();
        int randomSkillInt;
        // Owned skill indexes, used below to skip skills the player already has.
        String[] skills = player_skill.split("\\|");
        int i = 0;

        do {
            // Draws with replacement and rejects until six skills pass every filter, so the loop
            // ends only if at least six qualifying skills exist.
            randomSkillInt = rand.nextInt(list.size());
            // A draw is skipped if its id is in the fixed exclusion list, already offered, already
            // owned, not neutral, or locked for the current global_level.
            randomSkill = list.get(randomSkillInt);

            //ABILITÀ ESCLUSE
            if ("18".equals(randomSkill.id) || "25".equals(randomSkill.id) || "26".equals(randomSkill.id) || "28".equals(randomSkill.id) || "29".equals(randomSkill.id) || "30".equals(randomSkill.id) || "80".equals(randomSkill.id) || "63".equals(randomSkill.id) || "111".equals(randomSkill.id) || "134".equals(randomSkill.id) || "129".equals(randomSkill.id) || "137".equals(randomSkill.id))
                continue;

            //CONTROLLO DI UNICITà
            if (heroSkillList.contains(randomSkill)) {
                continue;
            } else if (Arrays.asList(skills).contains(String.valueOf(randomSkillInt))) {
                // This compares the drawn list index with owned entries, which works because
                // player_skill stores indexes into this same list.
                continue;
            }

            //CONTROLLO DI APPARTENENZA
            if (!"neutral".equals(randomSkill.classe))
                continue;

            //CONTROLLO DI SBLOCCO
            if (Utils.checkUnlocked(Integer.parseInt(randomSkill.level), global_level, sharedpreferences)) {
                //CARTA VALIDA, SI PROCEDE
            } else {
                //CARTA BLOCCATA DAI LIVELLI, SCARTA SENZA CONTROLLARE
                continue;
            }

            //CONFERMA CARTA DA AGGIUNGERE
            heroSkillList.add(randomSkill);
            // i counts accepted skills only; each rejected draw just loops again.
            i++;
        }
        while (i < 6);
    }

    //Genera carta random
    public String getRandomRarity(String newDeck) {
        Random generator = new Random();
        // nextInt(99) gives 0 to 98, so the split is 60 common, 30 uncommon and 9 rare out of 99.
        int randomRarity = generator.nextInt(99);

        // E.g. a roll of 72 falls in 60..89 and draws from uncommonCards.
        if (randomRarity >= 0 && randomRarity < 60) { //COMUNI
            return getRandomCard(commonCards, newDeck);
        }

        if (randomRarity >= 60 && randomRarity < 90) { //NON COMUNI
            return getRandomCard(uncommonCards, newDeck);
        }

        // Returns the chosen id with a trailing "|", ready to append to the deck string.
        if (randomRarity >= 90) { //RARE
            return getRandomCard(rareCards, newDeck);
        }
        return "";
    }

    //Genera carta random
    public String getRandomCard(ArrayList<HeroCard> list, String newDeck) {
        Log.d("DECK", newDeck);
        // newDeck holds the deck built so far as indexes, e.g. "5|9|", which the quest check
        // compares against.
        String[] deck_list = newDeck.split("\\|");

        Random rand = new Random();
        // Starts with one draw and keeps redrawing until the card passes every filter; each redraw
        // repeats the quest check against the same deck.
        int randomCardInt = rand.nextInt(list.size());
        HeroCard randomCard = list.get(randomCardInt);
        boolean isQuestOK = checkEqualQuest(randomCard, deck_list);
        // Rejected: id "63", a second variant of a quest already in the deck, or a rarity of
        // "null", "0", "97", "98" or "99".
        while ("63".equals(randomCard.id) //ESCLUSA
                || !isQuestOK //NO VARIANTI QUEST
                || randomCard.rarity.equals("null") || randomCard.rarity.equals("0") || randomCard.rarity.equals("97") || randomCard.rarity.equals("98") || randomCard.rarity.equals("99")
        ) {
            randomCardInt = rand.nextInt(list.size());
            randomCard = list.get(randomCardInt);
            isQuestOK = checkEqualQuest(randomCard, deck_list);
        }

        // The id is used as a deck index, matching how player_deck is parsed.
        return randomCard.id + "|";
    }

    //Controlla le varianti di Quest
    public boolean checkEqualQuest(HeroCard randomCard, String[] deck_list) {
        // Only names containing "*" are checked; any other card passes at once.
        if (randomCard.name.contains("*")) { //e' una quest
            //controllo varianti
            for (int i = 0; i < deck_list.length; i++) {
                // Each deck entry is parsed as an index into globalCardList, so every piece of
                // deck_list must be numeric.
                HeroCard scelta = globalCardList.get(Integer.parseInt(deck_list[i]));
                // Containment rather than equality, so a deck card whose name contains the
                // candidate's name blocks it, e.g. "Hunt*" is blocked by "Hunt* II".
                if (scelta.name.contains(randomCard.name)) {
                    Log.d("QUESTCHECK", randomCard.name + " - " + scelta.name);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a four-option upgrade dialog that sets necroUpgrade from the picked item's id; it is
     * not cancelable and its close button is hidden, so only a pick dismisses it.
     */
    private void showUpgradeServiceDialog() {
        final Dialog dialogUpgrade = new Dialog(VoidRewardActivity.this);
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);
        // With setCancelable(false), back and outside taps don't close the dialog.
        dialogUpgrade.setCancelable(false);

        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        //Nascondo il bonus
        TextView textBonus = dialogUpgrade.findViewById(R.id.textBonus);
        // The bonus text and close button from the shared layout are hidden for this choice.
        textBonus.setVisibility(View.GONE);

        //Nascondo il close
        Button close = dialogUpgrade.findViewById(R.id.btnClose);
        close.setVisibility(View.GONE);

        // The options are fixed items whose ids "1" to "4" map straight to necroUpgrade values.
        Skill text_merchant_upgrade_skill_necromancer_1 = new Skill("1", "", getString(R.string.title_merchant_upgrade_skill_necromancer_1), "text_merchant_upgrade_skill_necromancer_1", "necro_blood", "", "");
        Skill text_merchant_upgrade_skill_necromancer_2 = new Skill("2", "", getString(R.string.title_merchant_upgrade_skill_necromancer_2), "text_merchant_upgrade_skill_necromancer_2", "necro_pain", "", "");
        Skill text_merchant_upgrade_skill_necromancer_3 = new Skill("3", "", getString(R.string.title_merchant_upgrade_skill_necromancer_3), "text_merchant_upgrade_skill_necromancer_3", "necro_bones", "", "");
        Skill text_merchant_upgrade_skill_necromancer_4 = new Skill("4", "", getString(R.string.title_merchant_upgrade_skill_necromancer_4), "text_merchant_upgrade_skill_necromancer_4", "necro_flesh", "", "");

        final List<Skill> mList = new ArrayList<>();
        mList.add(text_merchant_upgrade_skill_necromancer_1);
        mList.add(text_merchant_upgrade_skill_necromancer_2);
        mList.add(text_merchant_upgrade_skill_necromancer_3);
        mList.add(text_merchant_upgrade_skill_necromancer_4);

        ListGenericUpgradeAdapter listAdapter = new ListGenericUpgradeAdapter(this, mList);
        RecyclerView recyclerView = dialogUpgrade.findViewById(R.id.recyclerviewspecialization);
        listAdapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any id outside "1".."4" leaves necroUpgrade unchanged.
                if (mList.get(position).id.equals("1")) {
                    necroUpgrade = 1;
                } else if (mList.get(position).id.equals("2")) {
                    necroUpgrade = 2;
                } else if (mList.get(position).id.equals("3")) {
                    necroUpgrade = 3;
                } else if (mList.get(position).id.equals("4")) {
                    necroUpgrade = 4;
                }

                // Dismissing after the pick returns to the reward grid with the choice stored.
                dialogUpgrade.dismiss();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        dialogUpgrade.show();
    }

    /**
     * Same layout and flow as the other upgrade dialog, but it sets runeUpgrade, stays cancelable
     * and keeps its close button.
     */
    private void showUpgradeServiceRunemasterDialog() {
        final Dialog dialogUpgrade = new Dialog(VoidRewardActivity.this);
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);

        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.getMessage());
        }

        //Nascondo il bonus
        TextView textBonus = dialogUpgrade.findViewById(R.id.textBonus);
        textBonus.setVisibility(View.GONE);

        //Chiusura dialog
        Button close = dialogUpgrade.findViewById(R.id.btnClose);
        // Closing without a pick leaves runeUpgrade at its current value, which is 0 after a fresh
        // pick or a removal.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpgrade.dismiss();
            }
        });

        // Ids "1" to "4" give runeUpgrade 1 to 4, which the exit handler turns into lvl_rune_1 to
        // lvl_rune_4 set to "4".
        Skill text_merchant_upgrade_skill_runemaster_1 = new Skill("1", "", "Green Rune lvl Max", "rune_green_4", "rune_green_evoke", "", "");
        Skill text_merchant_upgrade_skill_runemaster_2 = new Skill("2", "", "Red Rune lvl Max", "rune_red_4", "rune_red_evoke", "", "");
        Skill text_merchant_upgrade_skill_runemaster_3 = new Skill("3", "", "Blue Rune lvl Max", "rune_blue_4", "rune_blu_evoke", "", "");
        Skill text_merchant_upgrade_skill_runemaster_4 = new Skill("4", "", "Yellow Rune lvl Max", "rune_yellow_4", "rune_yellow_evoke", "", "");

        final List<Skill> mList = new ArrayList<>();
        mList.add(text_merchant_upgrade_skill_runemaster_1);
        mList.add(text_merchant_upgrade_skill_runemaster_2);
        mList.add(text_merchant_upgrade_skill_runemaster_3);
        mList.add(text_merchant_upgrade_skill_runemaster_4);

        ListGenericUpgradeAdapter listAdapter = new ListGenericUpgradeAdapter(this, mList);
        RecyclerView recyclerView = dialogUpgrade.findViewById(R.id.recyclerviewspecialization);
        listAdapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any id outside "1".."4" leaves runeUpgrade unchanged.
                if (mList.get(position).id.equals("1")) {
                    runeUpgrade = 1;
                } else if (mList.get(position).id.equals("2")) {
                    runeUpgrade = 2;
                } else if (mList.get(position).id.equals("3")) {
                    runeUpgrade = 3;
                } else if (mList.get(position).id.equals("4")) {
                    runeUpgrade = 4;
                }

                // Dismissed only after runeUpgrade is set, so the exit handler can read it.
                dialogUpgrade.dismiss();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        dialogUpgrade.show();
    }

    @Override
    public void onBackPressed() {
        // Back opens the pause dialog instead of leaving the screen, with the options read fresh
        // as in the pause button handler; this call passes 4 where the button passes 40.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        dialog.showPauseDialog(VoidRewardActivity.this, editor, fh, null, 4, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
    }

    @Override
    protected void onResume() {
        // super.onResume must run first; the run timer then restarts only when no dialog is open.
        super.onResume();
        Utils.hideSystemUI(this);
        // Start timer
        if (!dialog.isAnyDialogOpen)
            ((MyApplication) getApplication()).getTimerRun().startTimer(VoidRewardActivity.this);
    }

    @Override
    protected void onPause() {
        // Stopping the timer here pairs with the start in onResume.
        super.onPause();
        // Timer
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // hideSystemUI runs again when focus returns, since dialogs and system bars can bring the
        // bars back.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }
}
