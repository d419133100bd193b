/*
 * Shows a secret treasure room with four one-time rewards: two coin piles and two gem piles. It
 * loads the run's saved state from the "save_adventure" preferences and either rolls new amounts
 * or reuses the amounts already stored. Each claim updates the on-screen total and is saved at
 * once. The four stored amounts work as shared state across visits: 0 means not rolled yet, a
 * positive value means rolled but not yet claimed, and -1 means claimed. Exiting moves the player
 * up one floor, clears the four amounts and opens BuchheimWalkerActivity.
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

public class TreasureSecretDefaultActivity extends AppCompatActivity {
    TextView exit;
    TextView textCoin;
    TextView textGem;
    TextView textLoot;
    TextView textHp;
    Button btnTreasureCoin;
    Button btnTreasureGem;
    Button btnTreasureCoin2;
    Button btnTreasureGem2;

    LinearLayout layout_coin_base;
    LinearLayout layout_coin_base2;
    LinearLayout layout_gem_base;
    LinearLayout layout_gem_base2;
    TextView treasureCoin;
    TextView treasureGem;
    TextView treasureCoin2;
    TextView treasureGem2;

    /**
     * Set on the first exit tap so a second tap cannot raise the floor again before the activity
     * finishes.
     */
    boolean is_exit = false;

    /**
     * One flag per reward, so a reward is credited only once in this activity instance. The -1
     * value saved on claim does the same job after the screen is recreated.
     */
    boolean clickedCoin= false;
    boolean clickedCoin2= false;

    boolean clickedGem= false;
    boolean clickedGem2= false;

    FontHelper fh;

    /**
     * Name of the private preferences file that holds the run's saved state, read and written
     * throughout this activity.
     */
    public static final String mypreference = "save_adventure";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    Animation animBlink;

    int global_level;
    String player_floor;
    String player_secret_floor;
    int player_secret_node;
    String player_secret_route;
    int player_node;
    String player_route;
    String player_world;
    int player_saved_room;
    int player_coin;
    int player_gem;
    int player_life;
    int player_maxlife;
    String player_skill;
    String player_deck;
    /**
     * Saved amount of each reward slot: 0 means not rolled, a positive value is the amount still
     * to claim, and -1 means already claimed.
     */
    int player_saved_coin_secret_1;
    int player_saved_coin_secret_2;
    int player_saved_gem_secret_3;
    int player_saved_gem_secret_4;
    int totalFloorClimbed;
    int totalGoldEarned;
    int totalGemsEarned;
    Boolean enemy_speed;
    Boolean auto_turn;
    Boolean show_timer;
    boolean is_endless_mode;
    ViewDialog viewDialog;
    private ArrayList<HeroCard> globalCardList ;
    private ArrayList<HeroCard> rareCards ;
    ArrayList<Skill> globalSkillList ;
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    Button pause;
    Button textDeck;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_secret_default);
        viewDialog = new ViewDialog();

        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        // A single editor is shared by onCreate, getRandomReward and all listeners. Every commit
        // writes whatever puts are pending on it.
        editor = sharedpreferences.edit();
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        global_level = sharedpreferences.getInt("global_level", 1 );

        player_floor =  sharedpreferences.getString("player_floor", "1");
        player_node =  sharedpreferences.getInt("player_node", 0);
        player_route =  sharedpreferences.getString("player_route", "");

        player_secret_floor =  sharedpreferences.getString("player_secret_floor", "1");
        player_secret_node =  sharedpreferences.getInt("player_secret_node", 0);
        player_secret_route =  sharedpreferences.getString("player_secret_route", "");
        player_world =  sharedpreferences.getString("player_world", "forest");
        player_saved_room =  sharedpreferences.getInt("player_saved_room", 0);
        // These defaults apply only when the key is missing: 50 coins, 1 gem and 50 of 50 life.
        player_coin =  sharedpreferences.getInt("player_coin", 50);
        player_gem =  sharedpreferences.getInt("player_gem", 1);
        player_maxlife =  sharedpreferences.getInt("player_maxlife", 50);
        player_life =  sharedpreferences.getInt("player_life", 50);
        player_skill =  sharedpreferences.getString("player_skill", "");
        player_deck =  sharedpreferences.getString("player_deck", "");
        player_saved_coin_secret_1 =  sharedpreferences.getInt("player_saved_coin_secret_1", 0);
        player_saved_coin_secret_2 =  sharedpreferences.getInt("player_saved_coin_secret_2", 0);
        player_saved_gem_secret_3 =  sharedpreferences.getInt("player_saved_gem_secret_3", 0);
        player_saved_gem_secret_4 =  sharedpreferences.getInt("player_saved_gem_secret_4", 0);
        totalFloorClimbed =  sharedpreferences.getInt("totalFloorClimbed", 0);
        totalGoldEarned =  sharedpreferences.getInt("totalGoldEarned", 0);
        totalGemsEarned =  sharedpreferences.getInt("totalGemsEarned", 0);

        // The speed, auto-turn and timer settings are passed to the pause dialog. They are read
        // again each time that dialog opens, because it can change them.
        enemy_speed =  sharedpreferences.getBoolean("isFast",false);;
        auto_turn =  sharedpreferences.getBoolean("isAuto",false);
        show_timer =  sharedpreferences.getBoolean("isTimer",true);;
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);

        fh = new FontHelper(this);

        //----------- SOUND -----------
        SoundManager.getInstance().play(R.raw.buy_skill);

        layout_coin_base =  findViewById(R.id.layout_coin_base);
        layout_coin_base2 =  findViewById(R.id.layout_coin_base2);
        layout_gem_base =  findViewById(R.id.layout_gem_base);
        layout_gem_base2 =  findViewById(R.id.layout_gem_base2);

        treasureCoin = findViewById(R.id.treasureCoin);
        treasureCoin2 = findViewById(R.id.treasureCoin2);
        treasureGem = findViewById(R.id.treasureGem);
        treasureGem2 = findViewById(R.id.treasureGem2);

        fh.setFont(treasureCoin);
        fh.setFont(treasureCoin2);
        fh.setFont(treasureGem);
        fh.setFont(treasureGem2);

        btnTreasureCoin  = findViewById(R.id.btnTreasureCoin);
        btnTreasureCoin2  = findViewById(R.id.btnTreasureCoin2);
        btnTreasureGem  = findViewById(R.id.btnTreasureGem);
        btnTreasureGem2  = findViewById(R.id.btnTreasureGem2);

        fh.setFont(btnTreasureCoin);
        fh.setFont(btnTreasureCoin2);
        fh.setFont(btnTreasureGem);
        fh.setFont(btnTreasureGem2);

        textLoot = findViewById(R.id.textLoot);
        fh.setFont(textLoot);

        // The deck and skill strings store indices into these application-wide lists.
        globalSkillList = ((MyApplication)this.getApplication()).getHeroSkillList();
        globalCardList = ((MyApplication)getApplicationContext()).getHeroCardsList();
        rareCards = ((MyApplication)getApplicationContext()).getRareCards();

        //prendo l'id dalla stringa
        String[] idArray = player_deck.split("\\|");
        // player_deck is a pipe-separated list of card indices. For example, "0|4|4" adds card 0
        // and then card 4 twice. Each piece must parse as an int within globalCardList's bounds.
        for (int i = 0; i < idArray.length; i++) {
            int index = Integer.parseInt(idArray[i]);
            HeroCard card = globalCardList.get(index);

            cardDeckList.add(card);
        }
        //prendo l'id dalla stringa
        String[] skillIndexArray = player_skill.split("\\|");
        // Outside endless mode the skill at position 0 of the stored string is skipped. For
        // example, "3|7|9" gives skills 7 and 9, while in endless mode it gives 3, 7 and 9.
        for (int i = 0; i < skillIndexArray.length; i++) {
            int index = Integer.parseInt(skillIndexArray[i]);
            Skill skill = globalSkillList.get(index);
            // Reads the flag again from preferences. It is the same key already loaded into
            // is_endless_mode.
            if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                //non aggiungo la prima abilità se non sono in modalità infinita
                if (i > 0)
                    skillDeckList.add(skill);
            } else {
                skillDeckList.add(skill);
            }
        }

        // Only slot 1 is checked to decide whether this room was already rolled. Any nonzero
        // value, including -1 for a claimed slot, reuses the stored amounts. That way, reopening
        // the room shows the same rewards instead of rolling again.
        if (player_saved_coin_secret_1 == 0) {
            getRandomReward();
        } else {
            treasureCoin.setText("+"+player_saved_coin_secret_1+" ");
            treasureCoin2.setText("+"+player_saved_coin_secret_2+" ");
            treasureGem.setText("+"+player_saved_gem_secret_3+" ");
            treasureGem2.setText("+"+player_saved_gem_secret_4+" ");

            // Claiming adds the stored amount to the balance and the lifetime gold total. For
            // example, 50 coins plus 30 gives 80. It then marks the slot -1, commits and hides the
            // pile. textCoin is assigned later in onCreate, but a click can only arrive after
            // onCreate returns.
            btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedCoin) {
                        clickedCoin = true;
                        player_coin += player_saved_coin_secret_1;
                        textCoin.setText(String.valueOf(player_coin));
                        editor.putInt("player_coin", player_coin);
                        totalGoldEarned = totalGoldEarned + player_saved_coin_secret_1;
                        editor.putInt("totalGoldEarned", totalGoldEarned);
                        editor.putInt("player_saved_coin_secret_1", -1);
                        editor.commit();
                        layout_coin_base.setVisibility(View.GONE);
                    }
                }
            });

            // Same claim steps as the first coin pile, for slot 2.
            btnTreasureCoin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedCoin2) {
                        clickedCoin2 = true;
                        player_coin += player_saved_coin_secret_2;
                        textCoin.setText(String.valueOf(player_coin));
                        editor.putInt("player_coin", player_coin);
                        totalGoldEarned = totalGoldEarned + player_saved_coin_secret_2;
                        editor.putInt("totalGoldEarned", totalGoldEarned);
                        editor.putInt("player_saved_coin_secret_2", -1);
                        editor.commit();
                        layout_coin_base2.setVisibility(View.GONE);
                    }
                }
            });

            // Gem claim: adds to player_gem and totalGemsEarned, marks slot 3 as -1 and commits.
            btnTreasureGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedGem) {
                        clickedGem = true;
                        player_gem += player_saved_gem_secret_3;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem", player_gem);
                        totalGemsEarned = totalGemsEarned + player_saved_gem_secret_3;
                        editor.putInt("totalGemsEarned", totalGemsEarned);
                        editor.putInt("player_saved_gem_secret_3", -1);
                        editor.commit();
                        layout_gem_base.setVisibility(View.GONE);
                    }
                }
            });

            // Same gem claim steps, for slot 4.
            btnTreasureGem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedGem2) {
                        clickedGem2 = true;
                        player_gem += player_saved_gem_secret_4;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem", player_gem);
                        totalGemsEarned = totalGemsEarned + player_saved_gem_secret_4;
                        editor.putInt("totalGemsEarned", totalGemsEarned);
                        editor.putInt("player_saved_gem_secret_4", -1);
                        editor.commit();
                        layout_gem_base2.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Runs after either branch, so any slot already claimed stays hidden when the room is
        // entered again.
        if (player_saved_coin_secret_1 == -1) {
            layout_coin_base.setVisibility(View.GONE);
        }
        if (player_saved_coin_secret_2 == -1) {
            layout_coin_base2.setVisibility(View.GONE);
        }
        if (player_saved_gem_secret_3 == -1) {
            layout_gem_base.setVisibility(View.GONE);
        }
        if (player_saved_gem_secret_4 == -1) {
            layout_gem_base2.setVisibility(View.GONE);
        }

        // Stores 20 in player_saved_room and commits as soon as the room is entered. The exit
        // handler replaces it with 1.
        editor.putInt("player_saved_room", 20);
        editor.commit();

        pause = findViewById(R.id.btnPause);
        // Rereads the settings before opening the dialog, so it shows any change saved while it
        // was last open.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enemy_speed =  sharedpreferences.getBoolean("isFast",false);;
                auto_turn =  sharedpreferences.getBoolean("isAuto",false);
                show_timer =  sharedpreferences.getBoolean("isTimer",true);;

                viewDialog.showPauseDialog(TreasureSecretDefaultActivity.this,editor, fh,null,2,0,getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer, is_endless_mode);
            }
        });

        textDeck = findViewById(R.id.textViewDeck);
        textDeck.setVisibility(View.VISIBLE);
        textHp = findViewById(R.id.textViewHp);
        fh.setFont(textHp);
        textCoin = findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);
        textGem = findViewById(R.id.textViewGem);
        fh.setFont(textGem);
        // The status bar shows life as "current/max", for example "35/50", plus the coin and gem
        // counts loaded above.
        textHp.setText(player_life + "/" + player_maxlife);
        textCoin.setText(String.valueOf(player_coin));
        textGem.setText(String.valueOf(player_gem));
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the run's deck and skills, using the lists built from the saved index
                // strings.
                viewDialog.showInfoRunDialog(TreasureSecretDefaultActivity.this,fh, cardDeckList, skillDeckList, sharedpreferences);
            }
        });

        exit = findViewById(R.id.textExit);
        fh.setFont(exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_exit) {
                    is_exit = true;

                    // Removing the listener as well as setting the guard means nothing runs on
                    // further taps.
                    exit.setClickable(false);
                    exit.setOnClickListener(null);

                    // The floor is stored as a string, so it is parsed, raised by one and stored
                    // back. For example, "3" becomes "4".
                    int temp_floor = Integer.valueOf(player_floor);
                    temp_floor++;//aumento il piano
                    editor.putString("player_floor",String.valueOf(temp_floor));//salvo il nuovo piano
                    editor.putInt("player_saved_room", 1);
                    editor.putInt("totalFloorClimbed", totalFloorClimbed+1);

                    //reset dei secret
                    editor.putInt("player_saved_coin_secret_1", 0);
                    // Setting the slots back to 0 rather than -1 makes the next secret room roll
                    // fresh amounts.
                    editor.putInt("player_saved_coin_secret_2", 0);
                    editor.putInt("player_saved_gem_secret_3", 0);
                    editor.putInt("player_saved_gem_secret_4", 0);

                    // Commits before leaving so the next activity reads the new floor, room value
                    // and cleared rewards.
                    editor.commit();

                    Intent myIntent = new Intent(TreasureSecretDefaultActivity.this, BuchheimWalkerActivity.class);
                    // Finishing before starting removes this screen from the back stack, so the
                    // player cannot return to the claimed room.
                    TreasureSecretDefaultActivity.this.finish();
                    TreasureSecretDefaultActivity.this.startActivity(myIntent);

                    // Any exception from the transition call is ignored, so navigation still goes
                    // ahead.
                    try {
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e)
                    {
                    }
                }
            }
        });
    }

    /**
     * Rolls four reward amounts, shows them, queues them on the editor and wires the four claim
     * buttons to them. It runs only when slot 1 is 0. The single commit at the end saves all four,
     * so a restart reuses them instead of rolling again.
     */
    public void getRandomReward() {
        // Coin amounts use bounds 5 and 45, and gem amounts use bounds 1 and 2. The locals are
        // final so the listeners below can capture them.
        final int randomCoin = Utils.randomBetween(5,45);
        final int randomCoin2 = Utils.randomBetween(5,45);
        final int randomGem = Utils.randomBetween(1,2);
        final int randomGem2 = Utils.randomBetween(1,2);

        treasureCoin.setText("+"+randomCoin+" ");
        treasureCoin2.setText("+"+randomCoin2+" ");
        treasureGem.setText("+"+randomGem+" ");
        treasureGem2.setText("+"+randomGem2+" ");

        // These puts stay pending until the commit at the end of this method, or until a claim
        // commit if one happens first.
        editor.putInt("player_saved_coin_secret_1", randomCoin);
        editor.putInt("player_saved_coin_secret_2", randomCoin2);
        editor.putInt("player_saved_gem_secret_3", randomGem);
        editor.putInt("player_saved_gem_secret_4", randomGem2);
        // Same claim steps as in onCreate's else branch, but using the captured random values
        // instead of the saved fields.
        btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedCoin) {
                    clickedCoin = true;
                    player_coin += randomCoin;
                    textCoin.setText(String.valueOf(player_coin));
                    editor.putInt("player_coin", player_coin);
                    totalGoldEarned = totalGoldEarned + randomCoin;
                    editor.putInt("totalGoldEarned", totalGoldEarned);
                    editor.putInt("player_saved_coin_secret_1", -1);
                    editor.commit();
                    layout_coin_base.setVisibility(View.GONE);
                }
            }
        });

        // Second coin claim: adds randomCoin2 and marks slot 2 as -1.
        btnTreasureCoin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedCoin2) {
                    clickedCoin2 = true;
                    player_coin += randomCoin2;
                    textCoin.setText(String.valueOf(player_coin));
                    editor.putInt("player_coin", player_coin);
                    totalGoldEarned = totalGoldEarned + randomCoin2;
                    editor.putInt("totalGoldEarned", totalGoldEarned);
                    editor.putInt("player_saved_coin_secret_2", -1);
                    editor.commit();
                    layout_coin_base2.setVisibility(View.GONE);
                }
            }
        });

        // First gem claim: adds randomGem and marks slot 3 as -1.
        btnTreasureGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedGem) {
                    clickedGem = true;
                    player_gem += randomGem;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem", player_gem);
                    totalGemsEarned = totalGemsEarned + randomGem;
                    editor.putInt("totalGemsEarned", totalGemsEarned);
                    editor.putInt("player_saved_gem_secret_3", -1);
                    editor.commit();
                    layout_gem_base.setVisibility(View.GONE);
                }
            }
        });

        // Second gem claim: adds randomGem2 and marks slot 4 as -1.
        btnTreasureGem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedGem2) {
                    clickedGem2 = true;
                    player_gem += randomGem2;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem", player_gem);
                    totalGemsEarned = totalGemsEarned + randomGem2;
                    editor.putInt("totalGemsEarned", totalGemsEarned);
                    editor.putInt("player_saved_gem_secret_4", -1);
                    editor.commit();
                    layout_gem_base2.setVisibility(View.GONE);
                }
            }
        });

        // Saves the four rolled amounts right away, before any button is pressed.
        editor.commit();
    }

    /**
     * Back does not leave the room. It opens the same pause dialog as the pause button, with the
     * same arguments and freshly read settings.
     */
    @Override
    public void onBackPressed() {
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        viewDialog.showPauseDialog(TreasureSecretDefaultActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer, is_endless_mode);
    }

    @Override
    public void onPause() {
        // Stops the application-wide timer while this screen is not in the foreground.
        super.onPause();
        ((MyApplication)getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onResume() {
        // Hides the system bars again on every return to the screen.
        Utils.hideSystemUI(this);
        super.onResume();

        Log.i("ADS_DEBUG", "onResume");

        // The timer restarts only when no dialog from viewDialog is open, so it stays stopped
        // while the pause dialog is shown.
        if (!viewDialog.isAnyDialogOpen)
            ((MyApplication)getApplication()).getTimerRun().startTimer(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hides the system bars again whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }
}
