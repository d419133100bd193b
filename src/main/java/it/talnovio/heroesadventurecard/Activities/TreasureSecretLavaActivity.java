/*
 * Shows a treasure screen with three one-time rewards (coins, gems and a skill) and keeps the
 * whole run state in the "save_adventure" SharedPreferences file. On its first visit the screen
 * rolls the rewards and saves them. On a later visit it redisplays the saved values, so
 * re-entering cannot reroll them. Each claim adds the reward to the run, writes -1 into that
 * reward's saved key and hides its panel. The exit label resets the saved rewards to 0 and copies
 * the stored player_secret_* position back into the main route keys. It then replaces this screen
 * with BuchheimWalkerActivity.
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

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.squareup.picasso.Picasso;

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
import java.util.Arrays;
import java.util.List;

public class TreasureSecretLavaActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that every read and write in this activity goes through.
     */
    public static final String mypreference = "save_adventure";
    SharedPreferences sharedpreferences;
    boolean is_endless_mode;
    FontHelper fh;
    SharedPreferences.Editor editor;
    int global_level;
    /**
     * Deck and skill strings hold "|"-separated list indices, for example "3|5|", which are
     * resolved against the global card and skill lists.
     */
    String player_floor, player_world, player_deck, player_skill, player_route, player_secret_route, player_secret_floor;
    boolean is_exit = false;
    int totalFloorClimbed, totalGoldEarned, totalGemsEarned;
    /**
     * The saved_*_secret values act as a state flag: 0 means no reward has been rolled yet, a
     * positive value is a rolled but unclaimed amount, and -1 means already claimed.
     */
    int player_life, player_maxlife, player_coin, player_saved_coin_secret, player_saved_gem_secret, player_gem, player_node, player_secret_node;
    int player_saved_skill_secret, player_saved_room;
    TextView textCoin;
    TextView textGem;
    Button textDeck;
    TextView textHp;
    LinearLayout layout_coin_base, layout_gem_base, layout_chest_skill_reward;
    TextView treasureCoin, treasureGem, baseSkillChest;
    Button btnTreasureCoin, btnTreasureGem, btnSkillChest;
    ImageView imageSkillChest;
    /**
     * Per-reward guards so a fast double tap adds a reward only once, even before its panel is
     * hidden.
     */
    boolean clickedCoin = false;
    boolean clickedGem = false;
    boolean clickedSkill = false;
    TextView exit;
    Button pause;
    Boolean enemy_speed;
    Boolean auto_turn;
    Boolean show_timer;
    ViewDialog viewDialog;
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> rareCards;
    ArrayList<Skill> globalSkillList;
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    Animation animBlink;
    int player_secret_lava_active = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_secret_cave);
        viewDialog = new ViewDialog();
        // Registers a list of test device ids with the Mobile Ads SDK before any ad request can be
        // made from this screen.
        List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        animBlink = AnimationUtils.loadAnimation(this,
                R.anim.blink);

        // Defaults apply on a fresh save, for example 50 coins, 1 gem and 50/50 life when no run
        // has stored those keys yet.
        global_level = sharedpreferences.getInt("global_level",1);

        player_floor = sharedpreferences.getString("player_floor","1");
        player_node = sharedpreferences.getInt("player_node",0);
        player_route = sharedpreferences.getString("player_route","");
        player_secret_floor = sharedpreferences.getString("player_secret_floor","1");
        player_secret_node = sharedpreferences.getInt("player_secret_node",0);
        player_secret_route = sharedpreferences.getString("player_secret_route","");
        player_world = sharedpreferences.getString("player_world","forest");
        player_saved_room = sharedpreferences.getInt("player_saved_room",0);
        player_coin = sharedpreferences.getInt("player_coin",50);
        player_gem = sharedpreferences.getInt("player_gem",1);
        player_maxlife = sharedpreferences.getInt("player_maxlife",50);
        player_life = sharedpreferences.getInt("player_life",50);
        player_skill = sharedpreferences.getString("player_skill","");
        player_deck = sharedpreferences.getString("player_deck","");
        player_saved_coin_secret = sharedpreferences.getInt("player_saved_coin_secret",0);
        player_saved_gem_secret = sharedpreferences.getInt("player_saved_gem_secret",0);
        // The skill reward uses the key with the "_1" suffix; each read and write of the skill in
        // this activity uses that same key.
        player_saved_skill_secret = sharedpreferences.getInt("player_saved_skill_secret_1",0);
        totalFloorClimbed = sharedpreferences.getInt("totalFloorClimbed",0);
        totalGoldEarned = sharedpreferences.getInt("totalGoldEarned",0);
        totalGemsEarned = sharedpreferences.getInt("totalGemsEarned",0);
        player_secret_lava_active = sharedpreferences.getInt("player_secret_lava_active",0);
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);

        //init helpers
        fh = new FontHelper(this);

        //Sounds
        SoundManager.getInstance().play(R.raw.buy_skill) ;

        layout_coin_base = findViewById(R.id.layout_coin_base);
        layout_gem_base = findViewById(R.id.layout_gem_base);
        layout_chest_skill_reward = findViewById(R.id.layout_chest_skill_reward);
        treasureCoin = findViewById(R.id.treasureCoin);
        treasureGem = findViewById(R.id.treasureGem);
        baseSkillChest = findViewById(R.id.treasureSkillChest);
        btnSkillChest = findViewById(R.id.btnTreasureSkillChest);
        imageSkillChest = findViewById(R.id.ivSkillChest);
        fh.setFont(treasureCoin);
        fh.setFont(treasureGem);
        fh.setFont(baseSkillChest);
        fh.setFont(btnSkillChest);
        btnTreasureCoin = findViewById(R.id.btnTreasureCoin);
        btnTreasureGem = findViewById(R.id.btnTreasureGem);
        fh.setFont(btnTreasureCoin);
        fh.setFont(btnTreasureGem);
        // These lists come from the Application object and must already be filled, because saved
        // ids are used directly as indices into them.
        globalSkillList = ((MyApplication) getApplication()).getHeroSkillList();
        globalCardList = ((MyApplication) getApplicationContext()).getHeroCardsList();
        rareCards = ((MyApplication) getApplicationContext()).getRareCards();

        //deck
        String[] deckIdArray = player_deck.split("\\|");
        for (int i = 0; i < deckIdArray.length; i++) {
            HeroCard card = globalCardList.get(Integer.parseInt(deckIdArray[i]));
            cardDeckList.add(card);
        }
        String[] skillIdArray = player_skill.split("\\|");
        for (int i = 0; i < skillIdArray.length; i++) {
            Skill skill = globalSkillList.get(Integer.parseInt(skillIdArray[i]));
            // Outside endless mode the first skill id is left out of the displayed list: "4|7|9|"
            // gives skills 7 and 9, while endless mode gives 4, 7 and 9.
            if (!sharedpreferences.getBoolean("is_endless_mode",false)) {
                if (i > 0) {
                    skillDeckList.add(skill);
                }
            } else {
                skillDeckList.add(skill);
            }
        }


        // A saved coin value of 0 means this room has not been rolled yet, so new rewards are
        // generated and saved. Any other value, including -1 for an already claimed reward,
        // rebuilds the screen from the saved values.
        if (player_saved_coin_secret == 0) {
            //set random reward
            getRandomReward();
        } else {
            treasureCoin.setText("+"+player_saved_coin_secret+" ");
            treasureGem.setText("+"+player_saved_gem_secret+" ");
            // The saved skill value is a skill id used as an index into globalSkillList, and -1
            // means it was already taken. When the key is absent, the default 0 selects index 0.
            if (player_saved_skill_secret != -1) {
                baseSkillChest.setText(globalSkillList.get(player_saved_skill_secret).name);
                Picasso.get().load(getResources().getIdentifier("drawable/" + globalSkillList.get(player_saved_skill_secret).image, null, getPackageName())).noFade().into(imageSkillChest);
                baseSkillChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretLavaActivity.this,fh, null,false,globalSkillList.get(player_saved_skill_secret),"");
                    }
                });
                imageSkillChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog.showSkillInfoDialog(TreasureSecretLavaActivity.this,fh, null,false,globalSkillList.get(player_saved_skill_secret),"");
                    }
                });
                btnSkillChest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickedSkill) {
                            clickedSkill = true;
                            // Appends the id with a trailing "|", which keeps the "id|id|" format
                            // that setSkillText and the constructor parsing expect.
                            player_skill+= globalSkillList.get(player_saved_skill_secret).id+"|";
                            editor.putString("player_skill",player_skill);
                            // Writing -1 marks the skill as claimed, so a revisit hides this panel
                            // through the check further down instead of offering the skill again.
                            editor.putInt("player_saved_skill_secret_1",-1);
                            editor.commit();
                            setSkillText(player_skill);
                            layout_chest_skill_reward.setVisibility(View.GONE);
                        }
                    }
                });
            }

            btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedCoin) {
                        clickedCoin = true;
                        // Uses the saved amount rather than a new roll, so a claim after
                        // re-entering gives the same coins that were first shown.
                        player_coin+=player_saved_coin_secret;
                        textCoin.setText(String.valueOf(player_coin));
                        editor.putInt("player_coin",player_coin);
                        totalGoldEarned+= player_saved_coin_secret;
                        editor.putInt("totalGoldEarned",totalGoldEarned);
                        editor.putInt("player_saved_coin_secret",-1);
                        editor.commit();
                        layout_coin_base.setVisibility(View.GONE);
                    }
                }
            });
            btnTreasureGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickedGem) {
                        clickedGem = true;
                        player_gem+=player_saved_gem_secret;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem",player_gem);
                        // The lifetime gem total is written as the loaded value plus this reward;
                        // the in-memory totalGemsEarned field itself is left unchanged.
                        editor.putInt("totalGemsEarned",totalGemsEarned+player_saved_gem_secret);
                        editor.putInt("player_saved_gem_secret",-1);
                        editor.commit();
                        layout_gem_base.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Hides panels whose reward was claimed earlier. The else branch above has still attached
        // listeners and set "+-1" text on them, but the user never sees either.
        if (player_saved_coin_secret == -1) {
            layout_coin_base.setVisibility(View.GONE);
        }
        if (player_saved_gem_secret == -1) {
            layout_gem_base.setVisibility(View.GONE);
        }

        if (player_saved_skill_secret == -1) {
            layout_chest_skill_reward.setVisibility(View.GONE);
        }

        // Records 24 as the saved room as soon as the screen opens; the exit handler later writes
        // 1 in its place.
        editor.putInt("player_saved_room",24);
        editor.commit();

        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are re-read on every tap because the pause dialog receives the editor
                // and may have changed them since the last open.
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                viewDialog.showPauseDialog(TreasureSecretLavaActivity.this,editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer,is_endless_mode);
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
        // The HUD views are looked up here, after the reward listeners were attached, which works
        // because the claim handlers read textCoin and textGem only when tapped.
        textHp.setText(player_life+"/"+player_maxlife);
        textCoin.setText(String.valueOf(player_coin));
        textGem.setText(String.valueOf(player_gem));
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showInfoRunDialog(TreasureSecretLavaActivity.this,fh, cardDeckList, skillDeckList,sharedpreferences);
            }
        });

        exit = findViewById(R.id.textExit);
        fh.setFont(exit);
        exit.setOnClickListener( new TextView.OnClickListener() {
            public void onClick(View v) {
                // The flag, together with disabling the view and dropping its listener, makes sure
                // the exit runs only once even if taps queue up before finish() takes effect.
                if (!is_exit) {
                    is_exit = true;
                    exit.setClickable(false);
                    exit.setOnClickListener(null);
                    // All of these puts go into one editor before a single commit, and a later put
                    // for the same key replaces an earlier one. As a result, player_floor ends as
                    // player_secret_floor and player_saved_room ends as 1.
                    int next_floor = Integer.valueOf(player_floor);
                    next_floor++;
                    editor.putString("player_floor",String.valueOf(next_floor));
                    editor.putInt("player_saved_room",1);
                    editor.putInt("totalFloorClimbed",totalFloorClimbed+1);
                    // Resetting the saved rewards to 0 means the next visit to this screen rolls
                    // new rewards instead of redisplaying or hiding these.
                    editor.putInt("player_saved_coin_secret",0);
                    editor.putInt("player_saved_gem_secret",0);
                    editor.putInt("player_saved_skill_secret_1",0);
                    editor.putInt("player_secret_lava_active",3);
                    // The stored secret floor, node and route are copied into the main position
                    // keys, the world is set to "volcano", and the secret keys are reset to floor
                    // "1", node 100 and an empty route.
                    editor.putString("player_floor",player_secret_floor);
                    editor.putInt("player_node",player_secret_node);
                    editor.putString("player_route",player_secret_route);
                    editor.putInt("player_saved_room",1);
                    editor.putString("player_world","volcano");
                    editor.putString("player_secret_floor","1");
                    editor.putInt("player_secret_node",100);
                    editor.putString("player_secret_route","");
                    editor.commit();

                    // finish() is called before startActivity, so this screen leaves the back
                    // stack and Back on the next screen cannot return to it.
                    Intent intent = new Intent(TreasureSecretLavaActivity.this,BuchheimWalkerActivity.class);
                    finish();
                    startActivity(intent);
                    try{
                        TreasureSecretLavaActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Rolls coin and gem amounts, fixes the skill reward to one list entry, shows all three,
     * attaches claim listeners that capture the rolled values, and saves everything with the
     * single commit at the end.
     */
    public void getRandomReward() {
        int randomCoin = Utils.randomBetween(50,100);
        int randomGem = Utils.randomBetween(1,4);
        treasureCoin.setText("+"+randomCoin+" ");
        treasureGem.setText("+"+randomGem+" ");
        // These puts stay pending in the shared editor until the commit at the end of this method,
        // or an earlier claim commit, writes them out.
        editor.putInt("player_saved_coin_secret",randomCoin);
        editor.putInt("player_saved_gem_secret",randomGem);
        btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedCoin) {
                    clickedCoin = true;
                    // Claim handlers add the locally captured roll, so a claim right after the
                    // roll does not depend on re-reading the saved keys.
                    player_coin+=randomCoin;
                    textCoin.setText(String.valueOf(player_coin));
                    editor.putInt("player_coin",player_coin);
                    totalGoldEarned+=randomCoin;
                    editor.putInt("totalGoldEarned",totalGoldEarned);
                    editor.putInt("player_saved_coin_secret",-1);
                    editor.commit();
                    layout_coin_base.setVisibility(View.GONE);
                }
            }
        });
        btnTreasureGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedGem) {
                    clickedGem = true;
                    player_gem+=randomGem;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem",player_gem);
                    editor.putInt("totalGemsEarned",totalGemsEarned+randomGem);
                    editor.putInt("player_saved_gem_secret",-1);
                    editor.commit();
                    layout_gem_base.setVisibility(View.GONE);
                }
            }
        });
        //fixed rare skill reward
        final Skill randomSkillValue = globalSkillList.get(51);
        btnSkillChest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedSkill) {
                    clickedSkill = true;
                    player_skill+= randomSkillValue.id+"|";
                    editor.putString("player_skill",player_skill);
                    editor.putInt("player_saved_skill_secret_1",-1);
                    editor.commit();
                    setSkillText(player_skill);
                    layout_chest_skill_reward.setVisibility(View.GONE);
                }
            }
        });

        baseSkillChest.setText(randomSkillValue.name);
        // The drawable is resolved by name at runtime from the skill's image field; a name with no
        // matching drawable gives id 0 to Picasso.
        Picasso.get().load(getResources().getIdentifier("drawable/"+randomSkillValue.image, null, getPackageName())).noFade().into(imageSkillChest);
        baseSkillChest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(TreasureSecretLavaActivity.this,fh, null,false,randomSkillValue,"");
            }
        });

        imageSkillChest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(TreasureSecretLavaActivity.this,fh, null,false,randomSkillValue,"");
            }
        });

        // Saves the skill's string id as an int. The revisit branch uses that number as an index
        // into globalSkillList, so ids must match list positions.
        editor.putInt("player_saved_skill_secret_1",Integer.parseInt(randomSkillValue.id));
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        viewDialog.showPauseDialog(TreasureSecretLavaActivity.this, editor, fh, null, 2, 0, getString(R.string.tutorial_treasure), enemy_speed, auto_turn, show_timer,is_endless_mode);
    }

    /**
     * Rebuilds cardDeckList from a "|"-separated id string and blinks the deck button, the same
     * way the constructor parses player_deck.
     */
    public void setDeckText(String deck) {
        textDeck.startAnimation(animBlink);
        ArrayList<HeroCard> tempList = new ArrayList<>();
        String[] deckIdArray = deck.split("\\|");
        for (int i = 0; i < deckIdArray.length; i++) {
            HeroCard card = globalCardList.get(Integer.parseInt(deckIdArray[i]));
            tempList.add(card);
        }
        cardDeckList = tempList;
    }

    /**
     * Rebuilds skillDeckList after a skill claim so the run info dialog shows the new skill,
     * keeping the rule that outside endless mode the first id is left out.
     */
    public void setSkillText(String skill) {
        textDeck.startAnimation(animBlink);
        ArrayList<Skill> tempList = new ArrayList<>();
        String[] skillIdArray = skill.split("\\|");
        for (int i = 0; i < skillIdArray.length; i++) {
            Skill skillR = globalSkillList.get(Integer.parseInt(skillIdArray[i]));
            // The mode flag is read from preferences on each pass rather than taken from the
            // is_endless_mode field, which gives the same value unless the pause dialog changed
            // it.
            if (!sharedpreferences.getBoolean("is_endless_mode",false)) {
                if (i > 0) {
                    tempList.add(skillR);
                }
            } else {
                tempList.add(skillR);
            }
        }
        skillDeckList = tempList;
    }

    @Override
    public void onResume() {
        Utils.hideSystemUI(this);
        super.onResume();
        Log.i("ADS_DEBUG", "onResume");
        // The run timer restarts only when no dialog is showing, so resuming behind an open pause
        // dialog keeps the timer stopped.
        if (!viewDialog.isAnyDialogOpen) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, can bring the system bars back, so
        // they are hidden again here.
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }
}
