/*
 * Runs the reward screen of a secret treasure room in the adventure run, where the player can
 * claim one card and up to three skills. On first entry it rolls the rewards and stores their ids
 * in the "save_adventure" preferences. On a later entry it reads those ids back and shows the same
 * rewards, so leaving and reopening the screen cannot re-roll them. Each claim handler writes its
 * reward into the save, marks that slot as taken with -1, and hides the slot. The exit handler
 * clears the slots, restores the run position saved before the secret area, and opens
 * TreasureActivity.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Activity for the secret treasure screen. onCreate loads the save, then either rolls new rewards
 * through getRandomReward or restores the stored ones, and wires every button. The claim handlers
 * share one SharedPreferences editor and the fields below, and they rebuild the deck and skill
 * lists through setDeckText and setSkillText.
 */
public class TreasureSecretActivity extends AppCompatActivity {

    /**
     * Blink animation played on the deck button whenever setDeckText or setSkillText rebuilds a
     * list, so the player sees that the deck changed.
     */
    Animation animBlink;
    LinearLayout layout_card_reward;
    LinearLayout layout_skill_1_reward;
    LinearLayout layout_skill_2_reward;
    LinearLayout layout_skill_3_reward;

    /**
     * Skills rolled by getRandomReward; any of them can be null when Utils.getRandomSkill returns
     * none, and that slot is then hidden.
     */
    Skill randomSkillValue1, randomSkillValue2, randomSkillValue3;
    TextView textHp;
    TextView textCoin;
    TextView textGem;
    Button textDeck;
    TextView exit, treasureCard, treasureSkill1, treasureSkill2, treasureSkill3;

    Button pause;
    FontHelper fh;

    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file that holds the whole run save; every read and write in this
     * activity goes through it.
     */
    public static final String mypreference = "save_adventure";

    /**
     * Cards are looked up by position in these lists with the parsed id, so a card's id must equal
     * its index in globalCardList.
     */
    private ArrayList<HeroCard> globalCardList, rareCards;
    ArrayList<Skill> globalSkillList;
    /**
     * Set on the first exit click so that repeated taps cannot run the exit writes or start
     * TreasureActivity twice.
     */
    boolean is_exit = false;
    /**
     * Card and skill objects of the current run, built from the "|"-separated id strings; the deck
     * dialog shows these lists, and setDeckText and setSkillText replace them after a claim.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<HeroCard>();
    ArrayList<Skill> skillDeckList = new ArrayList<Skill>();
    ViewDialog viewDialog;
    int global_level;
    int player_coin;
    int player_gem;
    int player_maxlife;
    int player_life;
    int player_node;
    int player_secret_node;
    String player_floor, player_world, player_secret_world;
    String player_route;
    String player_secret_floor;
    String player_secret_route;
    String player_deck;
    String player_skill;
    /**
     * Single editor shared by onCreate, getRandomReward and all click handlers; puts from any of
     * them stay pending until the next commit, which writes them all.
     */
    SharedPreferences.Editor editor;
    int player_saved_room;
    /**
     * Id of the rolled card, or one of the two markers described in onCreate: 0 means nothing
     * rolled yet, and -1 means already claimed.
     */
    int player_saved_card_secret;
    /**
     * Skill slot ids, using the same -1 marker for a taken or empty slot; only the card value is
     * checked for 0 to decide whether to roll.
     */
    int player_saved_skill_secret_1;
    int player_saved_skill_secret_2;
    int player_saved_skill_secret_3;
    ImageView imageCard;
    ImageView imageBorder;
    Button btnCard;
    Button btnTreasureSkill1;
    Button btnTreasureSkill2;
    Button btnTreasureSkill3;

    TextView textLoot;
    ImageView imageType;

    ImageView ivSkill1, ivSkill2, ivSkill3;
    /**
     * Game settings handed to the pause dialog; they are read again before each dialog opens,
     * because the dialog can change them.
     */
    Boolean enemy_speed, auto_turn, show_timer;
    boolean is_endless_mode;
    int totalFloorClimbed, totalGoldEarned, totalGemsEarned;
    /**
     * Per-slot guards so that a double tap on a claim button adds the reward only once.
     */
    boolean clickedCard = false;
    boolean clickedSkill1 = false;
    boolean clickedSkill2 = false;
    boolean clickedSkill3 = false;
    int player_secret_active = 0;
    int player_secret_halloween = 0;

    boolean player_combat_idol = false, player_magic_idol = false;
    /**
     * Selects which fixed card is offered and which secret counter the exit handler writes.
     */
    boolean isHalloween = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_secret);
        viewDialog = new ViewDialog();


        InitialLoading initialLoading = new InitialLoading();
        // Card and skill data must be initialised before MyApplication's lists are read further
        // down in onCreate.
        initialLoading.inizializzaCarte(this);

        initialLoading.inizializzaSkill(this);

        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);

        // The editor is created once here and reused for every write in this activity.
        editor = sharedpreferences.edit();
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_node = sharedpreferences.getInt("player_node", 0);
        player_route = sharedpreferences.getString("player_route", "");
        player_secret_floor = sharedpreferences.getString("player_secret_floor", "1");
        player_secret_node = sharedpreferences.getInt("player_secret_node", 0);
        player_secret_route = sharedpreferences.getString("player_secret_route", "");
        player_secret_world = sharedpreferences.getString("player_secret_world", "");
        player_world = sharedpreferences.getString("player_world", "forest");
        player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
        // These defaults (50 coins, 1 gem, 50/50 life) apply only when a key is missing, and the
        // claim handlers reuse the same defaults when they read the values again.
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_saved_card_secret = sharedpreferences.getInt("player_saved_card_secret", 0);
        player_saved_skill_secret_1 = sharedpreferences.getInt("player_saved_skill_secret_1", 0);
        player_saved_skill_secret_2 = sharedpreferences.getInt("player_saved_skill_secret_2", 0);
        player_saved_skill_secret_3 = sharedpreferences.getInt("player_saved_skill_secret_3", 0);
        player_skill = sharedpreferences.getString("player_skill", "");
        player_deck = sharedpreferences.getString("player_deck", "");

        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        totalGoldEarned = sharedpreferences.getInt("totalGoldEarned", 0);
        totalGemsEarned = sharedpreferences.getInt("totalGemsEarned", 0);

        player_secret_halloween = sharedpreferences.getInt("player_secret_halloween", 0);
        player_secret_active = sharedpreferences.getInt("player_secret_active", 0);
        player_combat_idol = sharedpreferences.getBoolean("player_combat_idol", false);
        player_magic_idol = sharedpreferences.getBoolean("player_magic_idol", false);
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        // Compared with the exact stored world string, so any other value, including the default
        // "forest", leaves isHalloween false.
        if (player_world.equals("halloween")) {
            isHalloween = true;
        }

        fh = new FontHelper(this);
        SoundManager.getInstance().play(R.raw.buy_skill);

        layout_card_reward = (LinearLayout) findViewById(R.id.layout_card_base);
        layout_skill_1_reward = (LinearLayout) findViewById(R.id.layout_skill_1_reward);
        layout_skill_2_reward = (LinearLayout) findViewById(R.id.layout_skill_2_reward);
        layout_skill_3_reward = (LinearLayout) findViewById(R.id.layout_skill_3_reward);

        treasureCard = (TextView) findViewById(R.id.treasureCard);
        treasureSkill1 = (TextView) findViewById(R.id.treasureSkill1);
        treasureSkill2 = (TextView) findViewById(R.id.treasureSkill2);
        treasureSkill3 = (TextView) findViewById(R.id.treasureSkill3);
        fh.setFont(treasureCard);
        fh.setFont(treasureSkill1);
        fh.setFont(treasureSkill2);
        fh.setFont(treasureSkill3);

        btnCard = (Button) findViewById(R.id.btnTreasureCard);
        btnTreasureSkill1 = (Button) findViewById(R.id.btnTreasureSkill1);
        btnTreasureSkill2 = (Button) findViewById(R.id.btnTreasureSkill2);
        btnTreasureSkill3 = (Button) findViewById(R.id.btnTreasureSkill3);

        fh.setFont(btnCard);
        fh.setFont(btnTreasureSkill1);
        fh.setFont(btnTreasureSkill2);
        fh.setFont(btnTreasureSkill3);


        textLoot = (TextView) findViewById(R.id.textLoot);
        fh.setFont(textLoot);
        imageCard = (ImageView) findViewById(R.id.ivImage);
        imageBorder = (ImageView) findViewById(R.id.ivBorder);
        imageType = (ImageView) findViewById(R.id.ivType);
        ivSkill1 = (ImageView) findViewById(R.id.ivSkill1);
        ivSkill2 = (ImageView) findViewById(R.id.ivSkill2);
        ivSkill3 = (ImageView) findViewById(R.id.ivSkill3);
        // Shared card and skill lists held by the application object; this activity reads them and
        // does not replace them.
        globalSkillList = ((MyApplication) this.getApplication()).getHeroSkillList();
        globalCardList = ((MyApplication) this.getApplicationContext()).getHeroCardsList();
        rareCards = ((MyApplication) this.getApplicationContext()).getRareCards();
        // Example: a stored deck "3|17|" splits into ["3","17"], because String.split drops
        // trailing empty strings, so the deck list holds cards 3 and 17; an empty save yields
        // [""], and parseInt then throws.
        String[] deckIds = player_deck.split("\\|");
        for (int i = 0; i < deckIds.length; i++) {
            HeroCard cardCurrent = globalCardList.get(Integer.parseInt(deckIds[i]));
            cardDeckList.add(cardCurrent);
        }
        // Example: "0|5|9|" gives ids 0, 5 and 9; outside endless mode the entry at position 0 is
        // skipped, so the list holds only skills 5 and 9, while in endless mode it holds all
        // three.
        String[] skillIds = player_skill.split("\\|");
        for (int i = 0; i < skillIds.length; i++) {
            Skill skillCurrent = globalSkillList.get(Integer.parseInt(skillIds[i]));
            // Reads the preference again rather than the is_endless_mode field, but both come from
            // the same key, so they agree here.
            if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                if (i > 0)
                    skillDeckList.add(skillCurrent);
            } else
                skillDeckList.add(skillCurrent);
        }

        Log.d("SECRET", "" + player_saved_card_secret);

        // 0: no reward rolled yet, -1: reward already taken
        if (player_saved_card_secret == 0) {
            // First visit to this room, so new rewards are rolled and their ids saved; the else
            // branch rebuilds the same screen from the saved ids.
            getRandomReward();

        } else {
            // Reaching this branch means the card value is neither 0 nor -1, so it is an index
            // into globalCardList; a claimed card skips the display, and its layout is hidden
            // further down.
            if (player_saved_card_secret != -1) {
                treasureCard.setText(globalCardList.get(player_saved_card_secret).name);

                // The drawable is found by name through getIdentifier, so the card's image field
                // must match a drawable resource name in this package.
                RequestCreator imageRequest = Picasso
                        .get()
                        .load(getResources().getIdentifier("drawable/" + globalCardList.get(player_saved_card_secret).image, null, getPackageName()));
                imageRequest.placeholder(R.drawable.back_card_container);

                imageRequest.noFade();
                imageRequest.into(imageCard);
                Picasso
                        .get()
                        .load(R.drawable.gold_card_frame_container).into(imageBorder);

                // Type "1" shows the combat symbol and "2" shows the magic symbol; a null or other
                // type leaves imageType as the layout set it.
                if (globalCardList.get(player_saved_card_secret).type != null) {
                    if (globalCardList.get(player_saved_card_secret).type.equals("1")) {
                        Picasso.get()
                                .load(R.drawable.common_combat_symbol).into(imageType);
                    } else if (globalCardList.get(player_saved_card_secret).type.equals("2")) {
                        Picasso.get()
                                .load(R.drawable.common_magic_symbol).into(imageType);
                    }
                }
                // Both the card name and the card layout open the same info dialog for the saved
                // card.
                treasureCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showCardInfoDialog(TreasureSecretActivity.this, fh, null, null, globalCardList.get(player_saved_card_secret), "", "");
                    }
                });
                layout_card_reward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        viewDialog.showCardInfoDialog(TreasureSecretActivity.this, fh, null, null, globalCardList.get(player_saved_card_secret), "", "");
                    }
                });

            }
            // This handler is set even when the card is already claimed; the claimed card's layout
            // is hidden below, so its button is not shown.
            btnCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!clickedCard) {
                        clickedCard = true;

                        // Example: deck "3|17|" with card id 40 becomes "3|17|40|"; the append
                        // assumes the stored deck already ends with "|".
                        player_deck = player_deck + globalCardList.get(player_saved_card_secret).id + "|";
                        editor.putString("player_deck", player_deck);
                        // Marking the slot -1 in the same commit as the deck change means that
                        // reopening the screen hides the card instead of offering it again.
                        editor.putInt("player_saved_card_secret", -1);
                        editor.commit();
                        setDeckText(player_deck);

                        layout_card_reward.setVisibility(View.GONE);

                    }
                }
            });

            // Restored skill slot: shown only if it was not claimed, or left empty when the roll
            // gave no skill.
            if (player_saved_skill_secret_1 != -1) {
                treasureSkill1.setText(globalSkillList.get(player_saved_skill_secret_1).name);
                RequestCreator imageRequest2 = Picasso
                        .get()
                        .load(getResources().getIdentifier("drawable/" + globalSkillList.get(player_saved_skill_secret_1).image, null, getPackageName()));
                imageRequest2.noFade();
                imageRequest2.into(ivSkill1);
                treasureSkill1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret_1), "");
                    }
                });
                ivSkill1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret_1), "");
                    }
                });
            } else {
                layout_skill_1_reward.setVisibility(View.GONE);
            }
            btnTreasureSkill1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedSkill1) {
                        clickedSkill1 = true;
                        // The acquisition helper writes the skill's effects through the shared
                        // editor; it is called before the -1 marker is written, and the values are
                        // then read back from preferences because the helper may have changed
                        // deck, skills, life, coins or gems.
                        Utils.checkSkillAcquisition(TreasureSecretActivity.this, sharedpreferences, editor, globalSkillList.get(player_saved_skill_secret_1), 0, false);

                        editor.putInt("player_saved_skill_secret_1", -1);
                        editor.commit();
                        // Refreshes the cached fields from the committed save so that the header
                        // texts and the deck lists match what the helper stored.
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        // textHp, textCoin and textGem are assigned later in onCreate; this works
                        // because the handler can only run on a click, after onCreate has
                        // finished.
                        textHp.setText(player_life + "/" + player_maxlife);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);
                        layout_skill_1_reward.setVisibility(View.GONE);

                    }
                }
            });
            // Second skill slot, restored the same way as the first.
            if (player_saved_skill_secret_2 != -1) {
                treasureSkill2.setText(globalSkillList.get(player_saved_skill_secret_2).name);
                RequestCreator imageRequest2 = Picasso
                        .get()
                        .load(getResources().getIdentifier("drawable/" + globalSkillList.get(player_saved_skill_secret_2).image, null, getPackageName()));
                imageRequest2.noFade();
                imageRequest2.into(ivSkill2);
                treasureSkill2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret_2), "");
                    }
                });
                ivSkill2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret_2), "");
                    }
                });
            } else {
                layout_skill_2_reward.setVisibility(View.GONE);
            }
            // Same claim sequence as slot one, but it clears only player_saved_skill_secret_2.
            btnTreasureSkill2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedSkill2) {
                        clickedSkill2 = true;
                        Utils.checkSkillAcquisition(TreasureSecretActivity.this, sharedpreferences, editor, globalSkillList.get(player_saved_skill_secret_2), 0, false);

                        editor.putInt("player_saved_skill_secret_2", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        textHp.setText(player_life + "/" + player_maxlife);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);
                        layout_skill_2_reward.setVisibility(View.GONE);

                    }
                }
            });
            // Third skill slot, restored the same way as the first.
            if (player_saved_skill_secret_3 != -1) {
                treasureSkill3.setText(globalSkillList.get(player_saved_skill_secret_3).name);
                RequestCreator imageRequest2 = Picasso
                        .get()
                        .load(getResources().getIdentifier("drawable/" + globalSkillList.get(player_saved_skill_secret_3).image, null, getPackageName()));
                imageRequest2.noFade();
                imageRequest2.into(ivSkill3);
                treasureSkill3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret_3), "");
                    }
                });
                ivSkill3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret_3), "");
                    }
                });
            } else {
                layout_skill_3_reward.setVisibility(View.GONE);
            }
            // Same claim sequence as slot one, but it clears only player_saved_skill_secret_3.
            btnTreasureSkill3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedSkill3) {
                        clickedSkill3 = true;

                        Utils.checkSkillAcquisition(TreasureSecretActivity.this, sharedpreferences, editor, globalSkillList.get(player_saved_skill_secret_3), 0, false);

                        editor.putInt("player_saved_skill_secret_3", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        textHp.setText(player_life + "/" + player_maxlife);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);
                        layout_skill_3_reward.setVisibility(View.GONE);

                    }
                }
            });
        }
        // Hides slots already claimed, using the values read at startup; in the fresh-roll path
        // these are 0 or earlier values, and getRandomReward has already hidden any slot that got
        // no skill.
        if (player_saved_card_secret == -1) {
            layout_card_reward.setVisibility(View.GONE);
        }
        if (player_saved_skill_secret_1 == -1) {
            layout_skill_1_reward.setVisibility(View.GONE);
        }
        if (player_saved_skill_secret_2 == -1) {
            layout_skill_2_reward.setVisibility(View.GONE);
        }
        if (player_saved_skill_secret_3 == -1) {
            layout_skill_3_reward.setVisibility(View.GONE);
        }

        // Written on every entry after the rewards are settled; the exit handler replaces this
        // value before it leaves.
        editor.putInt("player_saved_room", 22);
        editor.commit();
        pause = (Button) findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         enemy_speed = sharedpreferences.getBoolean("isFast", false);
                                         auto_turn = sharedpreferences.getBoolean("isAuto", false);
                                         show_timer = sharedpreferences.getBoolean("isTimer", true);
                                         // The pause dialog receives the settings just read and
                                         // the tutorial text for treasure rooms.
                                         viewDialog.showPauseDialog(TreasureSecretActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer, is_endless_mode);
                                     }
                                 }
        );
        // Deck button; it is also the view that the blink animation runs on in setDeckText and
        // setSkillText.
        textDeck = (Button) findViewById(R.id.textViewDeck);

        textDeck.setVisibility(View.VISIBLE);
        textHp = (TextView) findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textCoin = (TextView) findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        textGem = (TextView) findViewById(R.id.textViewGem);
        fh.setFont(textGem);
        // Header values from the save; the claim handlers update these texts after each skill
        // claim.
        textHp.setText(player_life + "/" + player_maxlife);
        textCoin.setText(String.valueOf(player_coin));
        textGem.setText(String.valueOf(player_gem));
        // Reads the fields when clicked, so the dialog shows the lists that setDeckText and
        // setSkillText replaced after a claim.
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showInfoRunDialog(TreasureSecretActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }

        });
        exit = (TextView) findViewById(R.id.textExit);
        fh.setFont(exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, the disabled click and the removed listener all stop a second exit
                // from writing the save again or stacking activities.
                if (!is_exit) {
                    is_exit = true;
                    exit.setClickable(false);
                    exit.setOnClickListener(null);
                    // The floor must be a numeric string, or valueOf throws; for example "4" gives
                    // "5", but the key is put again below with player_secret_floor, and the last
                    // put before commit is the value saved.
                    int floor_number = (Integer.valueOf(player_floor) + 1);
                    editor.putString("player_floor", String.valueOf(floor_number));
                    // Also overwritten below by the put of 2 on the same key, so 1 is never the
                    // committed value.
                    editor.putInt("player_saved_room", 1);
                    editor.putInt("totalFloorClimbed", totalFloorClimbed + 1);
                    // Resetting all four ids to 0 makes the next secret treasure room roll fresh
                    // rewards instead of restoring these ones.
                    editor.putInt("player_saved_card_secret", 0);
                    editor.putInt("player_saved_skill_secret_1", 0);
                    editor.putInt("player_saved_skill_secret_2", 0);
                    editor.putInt("player_saved_skill_secret_3", 0);
                    // Sets only the secret counter that matches the current world to 3.
                    if (isHalloween) {
                        editor.putInt("player_secret_halloween", 3);

                    } else {
                        editor.putInt("player_secret_active", 3);

                    }

                    // Return to the run position saved before entering the secret area
                    editor.putString("player_floor", player_secret_floor);
                    editor.putInt("player_node", player_secret_node);
                    editor.putString("player_route", player_secret_route);
                    editor.putInt("player_saved_room", 2);
                    editor.putString("player_world", player_secret_world);

                    // Clears the saved secret position now that the run has returned to it; the
                    // node is stored as 100, not 0.
                    editor.putString("player_secret_floor", "1");
                    editor.putInt("player_secret_node", 100);
                    editor.putString("player_secret_route", "");

                    // A synchronous commit, so TreasureActivity reads the restored position when
                    // it loads the save.
                    editor.commit();

                    Intent intent = new Intent(TreasureSecretActivity.this, TreasureActivity.class);
                    // finish is called before startActivity, so this screen leaves the back stack
                    // while TreasureActivity still starts from this context.
                    finish();
                    startActivity(intent);

                    // Any exception from the transition call is caught and ignored, so a failed
                    // fade cannot stop the switch to the next screen.
                    try {
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    /**
     * Back opens the pause dialog instead of leaving, so the only way out of the room is the exit
     * handler, which restores the saved run position.
     */
    @Override
    public void onBackPressed() {
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        viewDialog.showPauseDialog(TreasureSecretActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer, is_endless_mode);
    }

    @Override
    public void onPause() {
        // Stops the application's run timer while this screen is not in the foreground.
        super.onPause();
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onResume() {

        // Hides the system bars before the base onResume runs.
        Utils.hideSystemUI(TreasureSecretActivity.this);
        super.onResume();
        Log.i("ADS_DEBUG", "onResume");
        // Restarts the run timer only if no dialog from viewDialog is open, so the timer does not
        // run while a dialog is shown.
        if (!viewDialog.isAnyDialogOpen) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(TreasureSecretActivity.this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            Utils.hideSystemUI(TreasureSecretActivity.this);
        }
    }

    /**
     * Rebuilds the card list from a "|"-separated id string and replaces the field, so the deck
     * dialog shows the new card; it uses the same parsing rules as onCreate, so an empty string
     * makes parseInt throw.
     */
    public void setDeckText(String deck) {
        textDeck.startAnimation(animBlink);
        // This local list shadows the field until the last line, so the field is replaced only
        // after the whole string has parsed.
        ArrayList<HeroCard> cardDeckList = new ArrayList<HeroCard>();
        String[] deckIds = deck.split("\\|");
        for (int i = 0; i < deckIds.length; i++) {
            HeroCard cardCurrent = globalCardList.get(Integer.parseInt(deckIds[i]));
            cardDeckList.add(cardCurrent);
        }
        this.cardDeckList = cardDeckList;
    }

    /**
     * Rebuilds the skill list from the stored id string; outside endless mode it skips the entry
     * at position 0, as onCreate does, so "0|5|" yields only skill 5.
     */
    public void setSkillText(String skill) {

        textDeck.startAnimation(animBlink);
        ArrayList<Skill> skillDeckList = new ArrayList<Skill>();
        String[] skillIds = skill.split("\\|");
        for (int i = 0; i < skillIds.length; i++) {
            Skill skillCurrent = globalSkillList.get(Integer.parseInt(skillIds[i]));
            if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                if (i > 0)
                    skillDeckList.add(skillCurrent);
            } else
                skillDeckList.add(skillCurrent);
        }
        // Replaces the field that the deck dialog reads with the new list.
        this.skillDeckList = skillDeckList;
    }


    /**
     * Picks this room's rewards, shows them, and wires their buttons. The card is fixed by world,
     * and the three skills come from Utils.getRandomSkill. Each chosen id, or -1 for an empty
     * skill slot, is stored in the save and committed once at the end, so a later entry restores
     * the same rewards.
     */
    public void getRandomReward() {
        HeroCard card;
        // The offered card is the same fixed entry of globalCardList each time; only the world
        // decides which one.
        if (isHalloween)
            card = globalCardList.get(304);
        else
            card = globalCardList.get(221);

        // Each call draws independently, given the player's current skill string, so two or all
        // three draws can repeat or come back null.
        randomSkillValue1 = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
        randomSkillValue2 = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
        randomSkillValue3 = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);

        // Draws the second skill again while its id compares equal to the first one's; a null on
        // either side ends the loop.
        while (randomSkillValue1 != null && randomSkillValue2 != null && randomSkillValue2.id == randomSkillValue1.id) {
            randomSkillValue2 = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);

        }
        // Draws the third skill again while it matches either of the first two; a null third skill
        // ends the loop, and a null first or second skill is not compared.
        while (randomSkillValue3 != null && ((randomSkillValue1 != null && randomSkillValue1.id == randomSkillValue3.id) || (randomSkillValue2 != null && randomSkillValue2.id == randomSkillValue3.id))) {
            randomSkillValue3 = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
        }

        treasureCard.setText(card.name);

        RequestCreator imageRequest = Picasso
                .get()
                .load(getResources().getIdentifier("drawable/" + card.image, null, getPackageName()));
        // The card back is shown while the card image loads.
        imageRequest.placeholder(R.drawable.back_card_container);

        imageRequest.noFade();
        imageRequest.into(imageCard);
        Picasso
                .get()
                .load(R.drawable.neutral_card_frame_container).into(imageBorder);

        if (card.type != null) {
            if (card.type.equals("1")) {
                Picasso.get()
                        .load(R.drawable.common_combat_symbol).into(imageType);
            } else if (card.type.equals("2")) {
                Picasso.get()
                        .load(R.drawable.common_magic_symbol).into(imageType);
            }
        }

        // Captured in a final local so that the click handlers keep this card after the method
        // returns.
        final HeroCard cardChosen = card;
        treasureCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewDialog.showCardInfoDialog(TreasureSecretActivity.this, fh, null, null, cardChosen, "", "");
            }
        });
        layout_card_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewDialog.showCardInfoDialog(TreasureSecretActivity.this, fh, null, null, cardChosen, "", "");
            }
        });
        // Stored as a put only; the commit at the end of the method saves it. A stored 0 would
        // read as nothing rolled, and -1 as already claimed.
        editor.putInt("player_saved_card_secret", Integer.parseInt(card.id));

        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same claim steps as the restore path in onCreate, but it uses the captured card
                // instead of indexing globalCardList by the saved id.
                if (!clickedCard) {
                    clickedCard = true;

                    // Example: "3|17|" plus id 40 gives "3|17|40|"; this commit also saves any
                    // puts still pending from this method.
                    player_deck = player_deck + cardChosen.id + "|";
                    editor.putString("player_deck", player_deck);
                    editor.putInt("player_saved_card_secret", -1);
                    editor.commit();
                    setDeckText(player_deck);

                    layout_card_reward.setVisibility(View.GONE);

                }
            }
        });

        // The first skill slot is filled only when a skill was drawn; the else branch stores -1 so
        // that a restore also hides the slot.
        if (randomSkillValue1 != null) {
            treasureSkill1.setText(randomSkillValue1.name);
            RequestCreator imageRequest2 = Picasso
                    .get()
                    .load(getResources().getIdentifier("drawable/" + randomSkillValue1.image, null, getPackageName()));
            imageRequest2.noFade();
            imageRequest2.into(ivSkill1);

            final Skill skillChosen1 = randomSkillValue1;

            treasureSkill1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, skillChosen1, "");
                }
            });
            ivSkill1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, skillChosen1, "");
                }
            });
            // The skill id must parse as an int, because the restore path uses it as an index into
            // globalSkillList.
            editor.putInt("player_saved_skill_secret_1", Integer.parseInt(randomSkillValue1.id));
            btnTreasureSkill1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedSkill1) {
                        clickedSkill1 = true;

                        // The helper applies the skill through the shared editor, and the cached
                        // values are then read back from the committed save.
                        Utils.checkSkillAcquisition(TreasureSecretActivity.this, sharedpreferences, editor, skillChosen1, 0, false);

                        editor.putInt("player_saved_skill_secret_1", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        textHp.setText(player_life + "/" + player_maxlife);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);
                        layout_skill_1_reward.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // No skill was drawn for this slot, so it is marked as taken and hidden, and the
            // restore path in onCreate hides it as well.
            editor.putInt("player_saved_skill_secret_1", -1);
            layout_skill_1_reward.setVisibility(View.GONE);
        }
        // Second skill slot, following the same steps as the first.
        if (randomSkillValue2 != null) {
            treasureSkill2.setText(randomSkillValue2.name);
            RequestCreator imageRequest2 = Picasso
                    .get()
                    .load(getResources().getIdentifier("drawable/" + randomSkillValue2.image, null, getPackageName()));
            imageRequest2.noFade();
            imageRequest2.into(ivSkill2);

            final Skill skillChosen2 = randomSkillValue2;
            treasureSkill2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, skillChosen2, "");
                }
            });
            ivSkill2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, skillChosen2, "");
                }
            });
            // Saved so that a reopened screen offers this same second skill.
            editor.putInt("player_saved_skill_secret_2", Integer.parseInt(randomSkillValue2.id));
            btnTreasureSkill2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedSkill2) {
                        clickedSkill2 = true;
                        Utils.checkSkillAcquisition(TreasureSecretActivity.this, sharedpreferences, editor, skillChosen2, 0, false);

                        editor.putInt("player_saved_skill_secret_2", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        textHp.setText(player_life + "/" + player_maxlife);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);
                        layout_skill_2_reward.setVisibility(View.GONE);

                    }
                }
            });
        } else {
            // Empty second slot: stored as -1 and hidden.
            editor.putInt("player_saved_skill_secret_2", -1);
            layout_skill_2_reward.setVisibility(View.GONE);
        }

        // Third skill slot, following the same steps as the first.
        if (randomSkillValue3 != null) {
            treasureSkill3.setText(randomSkillValue3.name);
            RequestCreator imageRequest2 = Picasso
                    .get()
                    .load(getResources().getIdentifier("drawable/" + randomSkillValue3.image, null, getPackageName()));
            imageRequest2.noFade();
            imageRequest2.into(ivSkill3);

            final Skill skillChosen3 = randomSkillValue3;
            treasureSkill3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, skillChosen3, "");
                }
            });
            ivSkill3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretActivity.this, fh, null, false, skillChosen3, "");
                }
            });
            // Saved so that a reopened screen offers this same third skill.
            editor.putInt("player_saved_skill_secret_3", Integer.parseInt(randomSkillValue3.id));
            btnTreasureSkill3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedSkill3) {
                        clickedSkill3 = true;

                        Utils.checkSkillAcquisition(TreasureSecretActivity.this, sharedpreferences, editor, skillChosen3, 0, false);

                        editor.putInt("player_saved_skill_secret_3", -1);
                        editor.commit();
                        player_skill = sharedpreferences.getString("player_skill", "");
                        player_deck = sharedpreferences.getString("player_deck", "");
                        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                        player_life = sharedpreferences.getInt("player_life", 50);
                        player_coin = sharedpreferences.getInt("player_coin", 50);
                        player_gem = sharedpreferences.getInt("player_gem", 1);
                        textHp.setText(player_life + "/" + player_maxlife);
                        textCoin.setText(String.valueOf(player_coin));
                        textGem.setText(String.valueOf(player_gem));
                        setDeckText(player_deck);
                        setSkillText(player_skill);
                        layout_skill_3_reward.setVisibility(View.GONE);

                    }
                }
            });
        } else {
            // Empty third slot: stored as -1 and hidden.
            editor.putInt("player_saved_skill_secret_3", -1);
            layout_skill_3_reward.setVisibility(View.GONE);
        }
        // One commit saves the card id and all three skill slot values together, so the save never
        // holds only part of a roll from this method.
        editor.commit();

    }


}
