/*
 * Shows and hands out the rewards of a secret area's final treasure room: a coin amount, a gem
 * amount, and possibly a card and a skill, each claimed with its own button. onCreate loads the
 * run state from the save_adventure preferences and rebuilds the deck and skill lists behind the
 * deck button. It then either rolls fresh rewards through getRandomReward or restores rewards
 * saved earlier, so reopening the screen shows the same loot. Each reward slot in preferences
 * holds 0 before rolling, the rolled value while unclaimed, and -1 once claimed or absent; its
 * layout is hidden at -1. The exit label resets those slots, copies the stored secret floor, node,
 * route and world into the main run keys, and opens BuchheimWalkerActivity.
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

import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.LevelTextSetter;
import unnamed.ScoreTextSetter;

/**
 * Every claim handler writes through the one shared editor and commits at once, so a claim
 * survives the app being killed and the reward is not offered again on the next open.
 */
public class TreasureSecretFinalActivity extends AppCompatActivity {
    LinearLayout layout_card_reward, layout_coin_base, layout_gem_base, layout_chest_skill_reward;
    TextView treasureCard, treasureCoin, treasureGem, baseSkillChest;
    Button btnCard, btnTreasureCoin, btnTreasureGem, btnSkillChest;
    ImageView imageCard, imageBorder, imageType, imageSkillChest;
    /**
     * player_saved_*_secret mirror the preference slots: 0 means nothing rolled yet and -1 means
     * claimed or none. Otherwise coin and gem hold the pending amount, and card and skill hold a
     * number that onCreate looks up again as a position in the global lists.
     */
    int player_coin, player_gem, player_life, player_maxlife, player_saved_room, player_saved_card_secret, player_saved_coin_secret, player_saved_gem_secret, player_saved_skill_secret;
    String player_deck, player_world, player_floor, player_secret_floor, player_route, player_secret_route, player_secret_world, player_skill;
    ArrayList<Skill> globalSkillList;
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> rareCards;
    Boolean show_timer, enemy_speed, auto_turn;
    /**
     * Lifetime totals; totalGoldEarned is updated in memory and in preferences on a coin claim,
     * while gem claims write the new gem total straight to preferences.
     */
    int global_level, player_node, player_secret_node, totalFloorClimbed, totalGoldEarned, totalGemsEarned;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Name of the preferences file that holds the whole saved run; every key read and written here
     * lives in it.
     */
    public static final String mypreference = "save_adventure";
    TextView textHp, textCoin, textGem, textLoot, exit;
    Button pause, textDeck;
    FontHelper fh;
    Animation animBlink;
    ViewDialog viewDialog;
    /**
     * Guard for the exit label so a second tap cannot run the floor change and activity start
     * twice.
     */
    boolean is_exit = false;
    /**
     * Each clicked flag lets its button act only on the first tap, so a double tap cannot grant
     * coins or gems twice or append the same card or skill twice.
     */
    boolean clickedCoin = false;
    boolean clickedGem = false;
    boolean clickedCard = false;
    boolean clickedSkill = false;

    // gestione mushrooms
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    /**
     * Skills shown in the run info dialog; rebuilt by setSkillText after a skill claim so the
     * dialog reflects the new player_skill string.
     */
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    /**
     * Secret-area flags read in onCreate with default 0. Only the value 2 is tested:
     * getRandomReward uses the first flag at 2 to pick the reward, and the exit handler moves the
     * first flag at 2 to 3.
     */
    int player_secret_mushroom_active = 0;
    int player_secret_goblin_active = 0;
    int player_secret_pyramid_active = 0;
    int player_secret_temple_active = 0;
    int player_secret_steam_active = 0;
    int player_secret_ice_active = 0;
    int player_secret_lava_active = 0;
    int player_secret_cave_active = 0;
    int player_secret_mine_active = 0;
    int player_secret_nest_active = 0;
    int player_secret_mausoleum_active = 0;
    int player_secret_sky_active = 0;
    int player_secret_key_active = 0;
    /**
     * Passed to the pause dialog; the skill-list builders read the same preference again instead
     * of this field.
     */
    boolean is_endless_mode;

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the pause dialog. The three settings are
        // re-read here so the dialog gets the stored values of this moment rather than those
        // loaded in onCreate.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        viewDialog.showPauseDialog(this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer, is_endless_mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_secret_final);

        viewDialog = new ViewDialog();
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        // Each getInt/getString supplies the default used when the key is missing, for example 50
        // coins, 50 of 50 life and the forest world for a save that lacks them.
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
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_skill = sharedpreferences.getString("player_skill", "");
        player_deck = sharedpreferences.getString("player_deck", "");
        player_saved_card_secret = sharedpreferences.getInt("player_saved_card_secret", 0);
        player_saved_coin_secret = sharedpreferences.getInt("player_saved_coin_secret", 0);
        player_saved_gem_secret = sharedpreferences.getInt("player_saved_gem_secret", 0);
        // The skill slot lives under the key with the _1 suffix; every read and write of it in
        // this class uses that same key, so a change must touch all of them.
        player_saved_skill_secret = sharedpreferences.getInt("player_saved_skill_secret_1", 0);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed", 0);
        totalGoldEarned = sharedpreferences.getInt("totalGoldEarned", 0);
        totalGemsEarned = sharedpreferences.getInt("totalGemsEarned", 0);

        player_secret_mushroom_active = sharedpreferences.getInt("player_secret_mushroom_active", 0);
        player_secret_goblin_active = sharedpreferences.getInt("player_secret_goblin_active", 0);
        player_secret_pyramid_active = sharedpreferences.getInt("player_secret_pyramid_active", 0);
        player_secret_temple_active = sharedpreferences.getInt("player_secret_temple_active", 0);
        player_secret_steam_active = sharedpreferences.getInt("player_secret_steam_active", 0);
        player_secret_ice_active = sharedpreferences.getInt("player_secret_ice_active", 0);
        player_secret_lava_active = sharedpreferences.getInt("player_secret_lava_active", 0);
        player_secret_cave_active = sharedpreferences.getInt("player_secret_cave_active", 0);
        player_secret_nest_active = sharedpreferences.getInt("player_secret_nest_active", 0);
        player_secret_mausoleum_active = sharedpreferences.getInt("player_secret_mausoleum_active", 0);
        player_secret_sky_active = sharedpreferences.getInt("player_secret_sky_active", 0);
        player_secret_mine_active = sharedpreferences.getInt("player_secret_mine_active", 0);
        player_secret_key_active = sharedpreferences.getInt("player_secret_key_active", 0);

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);

        fh = new FontHelper(this);

        // Plays the reward sound on every creation, including recreation after rotation or a
        // return to this screen.
        SoundManager.getInstance().play(R.raw.buy_skill);

        layout_card_reward = (LinearLayout) findViewById(R.id.layout_card_base);
        layout_coin_base = (LinearLayout) findViewById(R.id.layout_coin_base);
        layout_gem_base = (LinearLayout) findViewById(R.id.layout_gem_base);
        layout_chest_skill_reward = (LinearLayout) findViewById(R.id.layout_chest_skill_reward);


        treasureCard = (TextView) findViewById(R.id.treasureCard);
        treasureCoin = (TextView) findViewById(R.id.treasureCoin);
        treasureGem = (TextView) findViewById(R.id.treasureGem);

        imageCard = (ImageView) findViewById(R.id.ivImage);
        imageBorder = (ImageView) findViewById(R.id.ivBorder);
        imageType = (ImageView) findViewById(R.id.imgType);

        baseSkillChest = (TextView) findViewById(R.id.treasureSkillChest);
        btnSkillChest = (Button) findViewById(R.id.btnTreasureSkillChest);
        imageSkillChest = (ImageView) findViewById(R.id.ivSkillChest);

        fh.setFont(treasureCard);
        fh.setFont(treasureCoin);
        fh.setFont(treasureGem);
        fh.setFont(baseSkillChest);
        fh.setFont(btnSkillChest);

        btnCard = (Button) findViewById(R.id.btnTreasureCard);
        btnTreasureCoin = (Button) findViewById(R.id.btnTreasureCoin);
        btnTreasureGem = (Button) findViewById(R.id.btnTreasureGem);

        fh.setFont(btnCard);
        fh.setFont(btnTreasureCoin);
        fh.setFont(btnTreasureGem);

        //global skill list

        globalSkillList = ((MyApplication) getApplication()).getHeroSkillList();
        // global card list

        globalCardList = ((MyApplication) getApplicationContext()).getHeroCardsList();
        // Both catalogs come from the shared MyApplication object; catalogCard and catalogSkill
        // may later replace these references with a fresh fetch.
        rareCards = ((MyApplication) getApplicationContext()).getRareCards();

        // player_deck is a |-separated string. Each entry is mapped to a position in
        // globalCardList by MyApplication.catalogIndex, and entries that give a negative position
        // are skipped. An empty deck splits into one empty entry that is kept only if catalogIndex
        // accepts it.
        String[] deckList = player_deck.split("\\|");
        for (int i = 0; i < deckList.length; i++) {
            int card_position = MyApplication.catalogIndex(deckList[i], globalCardList.size());
            if (card_position >= 0) {
                HeroCard card = globalCardList.get(card_position);
                cardDeckList.add(card);
            }
        }

        // Same parsing for skills, with one mode difference: in story mode the entry at index 0 is
        // left out, while endless mode keeps every entry. For example "a|b|c" lists b and c in
        // story mode and a, b and c in endless mode.
        String[] skillsList = player_skill.split("\\|");
        for (int i = 0; i < skillsList.length; i++) {
            int skill_position = MyApplication.catalogIndex(skillsList[i], globalSkillList.size());
            if (skill_position >= 0) {
                Skill skill = globalSkillList.get(skill_position);
                if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                    //modalità storia
                    if (i > 0) {
                        skillDeckList.add(skill);
                    }
                } else {
                    //modalità endless
                    skillDeckList.add(skill);
                }
            }
        }

        // A coin slot of 0 means this room has not rolled yet, so fresh rewards are rolled and
        // saved. Any other value, including -1 after the coins were claimed, takes the restore
        // branch.
        if (player_saved_coin_secret == 0) {
            getRandomReward();
        } else {

            // A saved card or skill number outside the current catalog becomes -1 here, so the
            // slot is hidden further down instead of indexing past the list. catalogCard and
            // catalogSkill fetch the lists from MyApplication once more before returning null.
            if (player_saved_card_secret != -1) {
                if (catalogCard(player_saved_card_secret) == null) {
                    player_saved_card_secret = -1;
                }
            }
            if (player_saved_skill_secret != -1) {
                if (catalogSkill(player_saved_skill_secret) == null) {
                    player_saved_skill_secret = -1;
                }
            }

            if (player_saved_card_secret != -1) {

                // Safe to index directly: the check above already turned any out-of-range value
                // into -1.
                treasureCard.setText(globalCardList.get(player_saved_card_secret).name);

                // The card art is found by resource name through getIdentifier. The placeholder
                // shows the card back until Picasso has loaded it, and noFade skips the fade-in.
                RequestCreator request = Picasso.get().load((getResources().getIdentifier("drawable/" + globalCardList.get(player_saved_card_secret).image, null, getPackageName())));
                request.placeholder(R.drawable.back_card_container);
                request.noFade();
                request.into(imageCard);

                // Frame and type symbol are the same fixed drawables for every reward card.
                RequestCreator load = Picasso.get().load((R.drawable.neutral_card_frame_container));
                load.into(imageBorder);

                RequestCreator load2 = Picasso.get().load((R.drawable.common_magic_symbol));
                load2.into(imageType);


                treasureCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Card info is looked up again through getGlobalCardList at tap time, so
                        // it reads whatever list the field holds then.
                        viewDialog.showCardInfoDialog(TreasureSecretFinalActivity.this, fh, null, null, (HeroCard) getGlobalCardList(TreasureSecretFinalActivity.this).get(player_saved_card_secret), "", "");
                    }
                });

                layout_card_reward.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewDialog.showCardInfoDialog(TreasureSecretFinalActivity.this, fh, null, null, (HeroCard) getGlobalCardList(TreasureSecretFinalActivity.this).get(player_saved_card_secret), "", "");

                    }
                });
                // Claiming appends the card's id to player_deck with | as separator via
                // LevelTextSetter.appendAndBuild. It then saves the deck, marks the slot -1 and
                // refreshes cardDeckList through setDeckText before hiding the slot.
                btnCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!clickedCard) {
                            clickedCard = true;
                            player_deck = LevelTextSetter.appendAndBuild(new StringBuilder().append(player_deck), ((HeroCard) getGlobalCardList(TreasureSecretFinalActivity.this).get(player_saved_card_secret)).id, "|");
                            editor.putString("player_deck", player_deck);
                            editor.putInt("player_saved_card_secret", -1);
                            // commit writes synchronously, so the claim is on disk before the slot
                            // disappears.
                            editor.commit();
                            setDeckText(player_deck);
                            layout_card_reward.setVisibility(View.GONE);
                        }
                    }
                });
            }


            // Shows the saved amounts with a leading plus and trailing space. A slot already at -1
            // gets text here too, but its layout is hidden below.
            ScoreTextSetter.setText(new StringBuilder().append("+"), player_saved_coin_secret, " ", treasureCoin);
            ScoreTextSetter.setText(new StringBuilder().append("+"), player_saved_gem_secret, " ", treasureGem);

            if (player_saved_skill_secret != -1) {
                baseSkillChest.setText(globalSkillList.get(player_saved_skill_secret).name);

                RequestCreator load = Picasso.get().load((getResources().getIdentifier("drawable/" + globalSkillList.get(player_saved_skill_secret).image, null, getPackageName())));
                load.noFade();
                load.into(imageSkillChest);

                baseSkillChest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretFinalActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret), "");
                    }
                });
                imageSkillChest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretFinalActivity.this, fh, null, false, globalSkillList.get(player_saved_skill_secret), "");

                    }
                });
                // Same claim flow as the card button: append the id to player_skill, save it, mark
                // the slot -1, rebuild skillDeckList and hide the slot.
                btnSkillChest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!clickedSkill) {
                            clickedSkill = true;

                            player_skill = LevelTextSetter.appendAndBuild(new StringBuilder().append(player_skill), globalSkillList.get(player_saved_skill_secret).id, "|");
                            editor.putString("player_skill", player_skill);
                            editor.putInt("player_saved_skill_secret_1", -1);
                            editor.commit();
                            setSkillText(player_skill);
                            layout_chest_skill_reward.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Restore-branch coin claim: adds the saved amount to player_coin and totalGoldEarned,
            // updates the HUD label and marks the slot -1.
            btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!clickedCoin) {
                        clickedCoin = true;
                        player_coin += player_saved_coin_secret;
                        textCoin.setText(String.valueOf(player_coin));
                        editor.putInt("player_coin", player_coin);
                        totalGoldEarned += player_saved_coin_secret;
                        editor.putInt("totalGoldEarned", totalGoldEarned);
                        editor.putInt("player_saved_coin_secret", -1);
                        editor.commit();
                        layout_coin_base.setVisibility(View.GONE);
                    }
                }
            });

            // The gem total is written as totalGemsEarned plus the amount; the field itself is not
            // changed, so it stays at its onCreate value.
            btnTreasureGem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!clickedGem) {
                        clickedGem = true;
                        player_gem += player_saved_gem_secret;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem", player_gem);
                        editor.putInt("totalGemsEarned", totalGemsEarned + player_saved_gem_secret);
                        editor.putInt("player_saved_gem_secret", -1);
                        editor.commit();
                        layout_gem_base.setVisibility(View.GONE);
                    }
                }
            });

        }

        // Runs after both branches. The fields still hold what onCreate read, so after a fresh
        // roll they are 0, these tests hide nothing, and getRandomReward hides empty card and
        // skill slots itself.
        if (player_saved_coin_secret == -1) {
            layout_coin_base.setVisibility(View.GONE);
        }
        if (player_saved_gem_secret == -1) {
            layout_gem_base.setVisibility(View.GONE);
        }
        if (player_saved_card_secret == -1) {
            layout_card_reward.setVisibility(View.GONE);
        }
        if (player_saved_skill_secret == -1) {
            layout_chest_skill_reward.setVisibility(View.GONE);
        }

        // Stores 21 under player_saved_room on every open; the exit handler later replaces it with
        // 1.
        this.editor.putInt("player_saved_room", 21);
        this.editor.commit();

        this.pause = (Button) findViewById(R.id.btnPause);
        // The pause button opens the same dialog as back, with the settings re-read at tap time.
        this.pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                viewDialog.showPauseDialog(TreasureSecretFinalActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer, is_endless_mode);
            }
        });

        // Made visible here because the deck button is needed on this screen.
        this.textDeck = (Button) findViewById(R.id.textViewDeck);
        this.textDeck.setVisibility(View.VISIBLE);


        // textCoin and textGem are assigned only here, yet the claim handlers set up earlier use
        // them. That works because those handlers run only on taps after onCreate has returned.
        TextView textLife = (TextView) findViewById(R.id.textViewHp);
        fh.setFont(textLife);
        this.textHp = textLife;
        TextView textCoin = (TextView) findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        this.textCoin = textCoin;
        TextView textGem = (TextView) findViewById(R.id.textViewGem);
        fh.setFont(textGem);
        this.textGem = textGem;

        // The HP label starts as life followed by a slash, for example "30/" for 30 life.
        // LevelTextSetter.appendAndSetText adds player_maxlife and sets the text.
        LevelTextSetter.appendAndSetText(new StringBuilder().append(player_life).append("/"), player_maxlife, this.textHp);
        this.textCoin.setText(String.valueOf(player_coin));
        this.textGem.setText(String.valueOf(player_gem));

        this.textLoot = (TextView) findViewById(R.id.textLoot);
        fh.setFont(textLoot);

        this.textDeck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog gets the current lists, which setDeckText and setSkillText replace
                // after claims.
                viewDialog.showInfoRunDialog(TreasureSecretFinalActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });

        this.exit = (TextView) findViewById(R.id.textExit);
        fh.setFont(exit);
        this.exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Besides the flag, the label is made unclickable and its listener removed, so no
                // further tap reaches this code.
                if(!is_exit) {
                    is_exit = true;
                    //continua storia
                    exit.setClickable(false);
                    exit.setOnClickListener(null);
                    // Integer.valueOf throws NumberFormatException if player_floor is not numeric.
                    // The floor + 1 written next is replaced by the player_secret_floor put
                    // further down, because the later put of a key wins at commit;
                    // player_saved_room is likewise put twice with 1.
                    int actual_floor = Integer.valueOf(player_floor).intValue() + 1;
                    editor.putString("player_floor", String.valueOf(actual_floor));
                    editor.putInt("player_saved_room", 1);
                    editor.putInt("totalFloorClimbed", totalFloorClimbed + 1);
                    // Resetting every slot to 0 makes the next visit to a treasure room roll fresh
                    // rewards instead of restoring these.
                    editor.putInt("player_saved_card_secret", 0);
                    editor.putInt("player_saved_coin_secret", 0);
                    editor.putInt("player_saved_gem_secret", 0);
                    editor.putInt("player_saved_skill_secret_1", 0);
                    editor.putString("player_floor", player_secret_floor);
                    // The main node and route are replaced by the values saved under the secret
                    // keys.
                    editor.putInt("player_node", player_secret_node);
                    editor.putString("player_route", player_secret_route);
                    editor.putInt("player_saved_room", 1);
                    // faccio in modo di non generare piu uno dei tipi di mushrooms
                    if (player_secret_mushroom_active == 2) {
                        editor.putInt("player_secret_mushroom_active", 3);
                    } else if (player_secret_goblin_active == 2) {
                        editor.putInt("player_secret_goblin_active", 3);
                    } else if (player_secret_pyramid_active == 2) {
                        editor.putInt("player_secret_pyramid_active", 3);
                    } else if (player_secret_temple_active == 2) {
                        editor.putInt("player_secret_temple_active", 3);
                    } else if (player_secret_steam_active == 2) {
                        editor.putInt("player_secret_steam_active", 3);
                    } else if (player_secret_ice_active == 2) {
                        editor.putInt("player_secret_ice_active", 3);
                    } else if (player_secret_lava_active == 2) {
                        editor.putInt("player_secret_lava_active", 3);
                    } else if (player_secret_cave_active == 2) {
                        editor.putInt("player_secret_cave_active", 3);
                    } else if (player_secret_mausoleum_active == 2) {
                        editor.putInt("player_secret_mausoleum_active", 3);
                    } else if (player_secret_nest_active == 2) {
                        editor.putInt("player_secret_nest_active", 3);
                    } else if (player_secret_sky_active == 2) {
                        editor.putInt("player_secret_sky_active", 3);
                    } else if (player_secret_mine_active == 2) {
                        editor.putInt("player_secret_mine_active", 3);
                    } else if (player_secret_key_active == 2) {
                        editor.putInt("player_secret_key_active", 3);
                    }
                    editor.putString("player_world", player_secret_world);

                    // The secret path keys are reset to floor "1", node 100 and an empty route
                    // before the single commit below.
                    editor.putString("player_secret_floor", "1");
                    editor.putInt("player_secret_node", 100);
                    editor.putString("player_secret_route", "");
                    editor.commit();
                    // finish comes before startActivity so this screen is not left on the back
                    // stack under the map.
                    Intent intent = new Intent(TreasureSecretFinalActivity.this, BuchheimWalkerActivity.class);
                    TreasureSecretFinalActivity.this.finish();
                    TreasureSecretFinalActivity.this.startActivity(intent);
                    try {
                        // Any exception from the transition call is caught and ignored, so the
                        // switch to the map goes ahead without the fade.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // for new Activity with animation
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /**
     * Rolls coin and gem amounts with Utils.randomBetween, picks the card and skill from the
     * secret flags, and binds the claim buttons to these values. It saves all four slots in one
     * commit so a reopen restores them. Called only from onCreate when the coin slot is 0.
     */
    public void getRandomReward() {
        HeroCard randomCardValue = null;
        Skill randomSkillValue = null;
        // Default card catalog index; only the key flag changes it, and the case with no flag at 2
        // sets it to 0.
        int randomCard = 396;
        int randomCoin = Utils.randomBetween(50, 100);
        int randomGem = Utils.randomBetween(1, 4);

        // Amounts are shown and queued for saving before the claim buttons exist; the commit at
        // the end stores them together with the card and skill.
        treasureCoin.setText("+" + randomCoin + " ");
        treasureGem.setText("+" + randomGem + " ");

        editor.putInt("player_saved_coin_secret", randomCoin);
        editor.putInt("player_saved_gem_secret", randomGem);

        // the first active secret decides the rewarded skill (and the card for the key)
        int reward;
        // The first flag equal to 2, in this order, picks the skill index. For example, with
        // mushroom at 0 and goblin at 2 the skill is 115 and the card stays 396. With no flag at 2
        // both indexes are 0, so catalogCard(0) returns the first catalog entry whenever the list
        // is not empty.
        if (player_secret_mushroom_active == 2) {
            reward = 114;
        } else if (player_secret_goblin_active == 2) {
            reward = 115;
        } else if (player_secret_pyramid_active == 2) {
            reward = 116;
        } else if (player_secret_temple_active == 2) {
            reward = 117;
        } else if (player_secret_steam_active == 2) {
            reward = 175;
        } else if (player_secret_ice_active == 2) {
            reward = 174;
        } else if (player_secret_lava_active == 2) {
            reward = 118;
        } else if (player_secret_cave_active == 2) {
            reward = 119;
        } else if (player_secret_nest_active == 2) {
            reward = 120;
        } else if (player_secret_mausoleum_active == 2) {
            reward = 121;
        } else if (player_secret_sky_active == 2) {
            reward = 176;
        } else if (player_secret_mine_active == 2) {
            reward = 122;
        } else if (player_secret_key_active == 2) {
            reward = 197;
            randomCard = 397;
        } else {
            randomCard = 0;
            reward = 0;
        }
        // Out-of-range indexes come back as null, and that null hides the matching slot further
        // down.
        randomCardValue = catalogCard(randomCard);
        randomSkillValue = catalogSkill(reward);

        // Final copies let the anonymous listeners capture these values.
        final HeroCard randomCard_final = randomCardValue;
        final Skill randomSkill_final = randomSkillValue;
        final int randomCoin_final = randomCoin;
        final int randomGem_final = randomGem;

        // These listeners are set only in the fresh-roll path; the restore path in onCreate sets
        // its own equivalents that read the saved fields.
        btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!clickedCoin) {
                    clickedCoin = true;
                    player_coin += randomCoin_final;
                    textCoin.setText(String.valueOf(player_coin));
                    editor.putInt("player_coin", player_coin);
                    totalGoldEarned += randomCoin_final;
                    editor.putInt("totalGoldEarned", totalGoldEarned);
                    editor.putInt("player_saved_coin_secret", -1);
                    editor.commit();
                    layout_coin_base.setVisibility(View.GONE);
                }
            }
        });
        btnTreasureGem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!clickedGem) {
                    clickedGem = true;
                    player_gem += randomGem_final;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem", player_gem);
                    editor.putInt("totalGemsEarned", totalGemsEarned + randomGem_final);
                    editor.putInt("player_saved_gem_secret", -1);
                    editor.commit();
                    layout_gem_base.setVisibility(View.GONE);
                }
            }
        });
        btnCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The null check keeps the button from doing anything when no card was found, even
                // though the slot is hidden in that case.
                if (randomCard_final != null && !clickedCard) {
                    clickedCard = true;
                    player_deck = LevelTextSetter.appendAndBuild(new StringBuilder().append(player_deck), randomCard_final.id, "|");
                    editor.putString("player_deck", player_deck);
                    editor.putInt("player_saved_card_secret", -1);
                    editor.commit();
                    setDeckText(player_deck);
                    layout_card_reward.setVisibility(View.GONE);
                }
            }
        });
        btnSkillChest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (randomSkill_final != null && !clickedSkill) {
                    clickedSkill = true;
                    player_skill = LevelTextSetter.appendAndBuild(new StringBuilder().append(player_skill), randomSkill_final.id, "|");
                    editor.putString("player_skill", player_skill);
                    editor.putInt("player_saved_skill_secret_1", -1);
                    editor.commit();
                    setSkillText(player_skill);
                    layout_chest_skill_reward.setVisibility(View.GONE);
                }
            }
        });

        // Card display and info taps mirror the restore branch but use the rolled card object
        // directly.
        if (randomCardValue != null) {
            treasureCard.setText(randomCardValue.name);

            RequestCreator request = Picasso.get().load((getResources().getIdentifier("drawable/" + randomCardValue.image, null, getPackageName())));
            request.placeholder(R.drawable.back_card_container);
            request.noFade();
            request.into(imageCard);

            RequestCreator load = Picasso.get().load((R.drawable.neutral_card_frame_container));
            load.into(imageBorder);

            RequestCreator load2 = Picasso.get().load((R.drawable.common_magic_symbol));
            load2.into(imageType);

            treasureCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewDialog.showCardInfoDialog(TreasureSecretFinalActivity.this, fh, null, null, randomCard_final, "", "");
                }
            });

            layout_card_reward.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewDialog.showCardInfoDialog(TreasureSecretFinalActivity.this, fh, null, null, randomCard_final, "", "");

                }
            });

            // Saves the card's id parsed with Integer.parseInt, which throws if the id is not
            // numeric. The restore branch passes this number to catalogCard as a list position.
            editor.putInt("player_saved_card_secret", Integer.parseInt(randomCardValue.id));
        } else {
            // No card found: the slot is hidden now and saved as -1, so a reopen keeps it hidden.
            layout_card_reward.setVisibility(View.GONE);
            editor.putInt("player_saved_card_secret", -1);
        }
        if (randomSkillValue != null) {
            baseSkillChest.setText(randomSkillValue.name);

            RequestCreator load = Picasso.get().load((getResources().getIdentifier("drawable/" + randomSkillValue.image, null, getPackageName())));
            load.noFade();
            load.into(imageSkillChest);

            baseSkillChest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretFinalActivity.this, fh, null, false, randomSkill_final, "");
                }
            });
            imageSkillChest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewDialog.showSkillInfoDialog(TreasureSecretFinalActivity.this, fh, null, false, randomSkill_final, "");

                }
            });
            // Same as the card: the skill's id is parsed and saved under the _1 key, and onCreate
            // later uses it as a list position.
            editor.putInt("player_saved_skill_secret_1", Integer.parseInt(randomSkillValue.id));
        } else {
            layout_chest_skill_reward.setVisibility(View.GONE);
            editor.putInt("player_saved_skill_secret_1", -1);
        }

        // One commit writes the coin, gem, card and skill slots together.
        editor.commit();
    }

    /**
     * Static accessor used by the restore-branch listeners. It returns a raw ArrayList, so callers
     * cast each element to HeroCard.
     */
    public static ArrayList getGlobalCardList(TreasureSecretFinalActivity activity) {
        return activity.globalCardList;
    }

    /**
     * Returns the card at catalogIndex or null. An index outside the current list first triggers a
     * fresh fetch from MyApplication, and the bounds are then checked again against the new list.
     */
    private HeroCard catalogCard(int catalogIndex) {
        if (catalogIndex < 0 || catalogIndex >= globalCardList.size()) {
            globalCardList = ((MyApplication) getApplication()).getHeroCardsList();
        }
        if (catalogIndex >= 0 && catalogIndex < globalCardList.size()) {
            return globalCardList.get(catalogIndex);
        }
        return null;
    }

    /**
     * Same bounds-check-and-refetch lookup as catalogCard, for the skill catalog.
     */
    private Skill catalogSkill(int catalogIndex) {
        if (catalogIndex < 0 || catalogIndex >= globalSkillList.size()) {
            globalSkillList = ((MyApplication) getApplication()).getHeroSkillList();
        }
        if (catalogIndex >= 0 && catalogIndex < globalSkillList.size()) {
            return globalSkillList.get(catalogIndex);
        }
        return null;
    }


    @Override
    public void onPause() {
        // Stops the shared run timer while this screen is in the background; onResume restarts it.
        super.onPause();
        // stop TimerRun mentre l'app va in background
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onResume() {
        // System UI is hidden before super.onResume, and the timer restarts only when no
        // ViewDialog dialog is open, so an open pause dialog keeps it stopped.
        Utils.hideSystemUI(this);
        super.onResume();
        Log.i("ADS_DEBUG", "onResume");
        // solo se nessun dialog è aperto
        if (!viewDialog.isAnyDialogOpen) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides system bars whenever the window regains focus, for example after a dialog
        // closes.
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * Blinks the deck button to signal the change, then rebuilds cardDeckList from the given deck
     * string with the same parsing as onCreate. The list is replaced, not modified in place.
     */
    public void setDeckText(String cards_string) {
        textDeck.startAnimation(animBlink);
        ArrayList<HeroCard> newList = new ArrayList<>();
        String[] deckList = cards_string.split("\\|");
        for (int i = 0; i < deckList.length; i++) {
            int card_position = MyApplication.catalogIndex(deckList[i], globalCardList.size());
            if (card_position >= 0) {
                HeroCard card = globalCardList.get(card_position);
                newList.add(card);
            }
        }
        cardDeckList = newList;
    }

    /**
     * Rebuilds skillDeckList with the same story and endless rule as onCreate: story mode drops
     * the entry at index 0. For example "a|b" in story mode yields only b.
     */
    public void setSkillText(String skill_string) {
        textDeck.startAnimation(animBlink);
        ArrayList<Skill> newList = new ArrayList<>();
        String[] skillsList = skill_string.split("\\|");

        for (int i = 0; i < skillsList.length; i++) {
            int skill_position = MyApplication.catalogIndex(skillsList[i], globalSkillList.size());
            if (skill_position >= 0) {
                Skill skill = globalSkillList.get(skill_position);

                if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                    //modalità storia
                    if (i > 0) {
                        newList.add(skill);
                    }
                } else {
                    //modalità endless
                    newList.add(skill);
                }
            }
        }
        skillDeckList = newList;
    }
}
