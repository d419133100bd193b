/*
 * Shows the loot of a secret mausoleum room: two card rewards, a coin amount and a gem amount,
 * each claimed by its own button and written at once to the "save_adventure" SharedPreferences.
 * onCreate loads the run state from those preferences, then either rolls new rewards through
 * getRandomReward or rebuilds the screen from the saved reward values, so reopening the room shows
 * the same loot and hides what was already taken. Claiming a card appends its id to the stored
 * deck string, and setDeckText rebuilds cardDeckList, which the deck dialog reads. The exit text
 * rewrites the saved position so the run continues in the "reignofdead" world, then hands over to
 * BuchheimWalkerActivity.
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
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreasureSecretMausoleumActivity extends AppCompatActivity {

    TextView textHp, textCoin, textGem, exit, treasureCard_1, treasureCard_2, treasureCoin, treasureGem, textLoot;
    Button pause, textDeck, btnCard_1 , btnCard_2, btnTreasureCoin, btnTreasureGem;

    /**
     * Run state copied from preferences in onCreate; player_floor and the secret floor, node and
     * route are read again when the exit handler rewrites the saved position.
     */
    String player_floor, player_route, player_secret_route, player_world, player_deck,player_skill, player_secret_floor, player_secret_world;
    int player_node, player_coin, player_gem, player_maxlife, player_life, player_saved_room, totalFloorClimbed, totalGoldEarned, totalGemsEarned, player_secret_node;
    /**
     * Set by the first exit tap so that a second tap cannot queue and commit the hand-over again
     * or start a second activity.
     */
    boolean is_exit = false;
    Animation animBlink;

    FontHelper fh;
    Boolean enemy_speed, auto_turn, show_timer;
    ViewDialog viewDialog;

    /**
     * Cards and skills of the current run, resolved from the global lists and passed to the deck
     * info dialog; setDeckText replaces cardDeckList with a new list after each card claim.
     */
    ArrayList <HeroCard> cardDeckList = new ArrayList<HeroCard>();
    ArrayList<Skill> skillDeckList = new ArrayList<Skill>();

    ArrayList<Skill> globalSkillList;
    private ArrayList<HeroCard> globalCardList;
    private ArrayList<HeroCard> rareCards;

    ImageView imageCard_1, imageBorder_1, imageType_1, imageCard_2, imageBorder_2, imageType_2;
    LinearLayout layout_card_reward_1, layout_card_reward_2, layout_coin_base, layout_gem_base;

    /**
     * Per-instance guards so repeated taps on a reward button pay out only once; across restarts
     * the -1 written to preferences does the same job by hiding the reward layout.
     */
    boolean clickedCard1 = false;
    boolean clickedCard2 = false;
    boolean clickedCoin = false;
    boolean clickedGem = false;

    SharedPreferences sharedpreferences;
    /**
     * One editor shared by every handler, so puts from different handlers pile up until the next
     * commit writes them all.
     */
    SharedPreferences.Editor editor;
    public static final String mypreference = "save_adventure";
    int global_level;

    //Treasure
    int player_secret_mausoleum_active = 0;
    /**
     * Saved rewards for this room: the card values hold an index into globalCardList, and the coin
     * and gem values hold an amount, using the sentinels noted in onCreate.
     */
    int player_saved_coin_secret, player_saved_gem_secret, player_saved_card_secret_1, player_saved_card_secret_2;

    boolean is_endless_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_secret_mausoleum);
        viewDialog = new ViewDialog();
        // The card, skill and service setup runs before the card and skill lists are taken from
        // MyApplication further down, keeping that order.
        InitialLoading initialLoading = new InitialLoading();
        initialLoading.inizializzaCarte(this);
        initialLoading.inizializzaSkill(this);
        initialLoading.inizializzaService(this, getSharedPreferences(mypreference, Context.MODE_PRIVATE).getString("player_class", ""));

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Registers test device ids in the MobileAds request configuration, which applies to ad
        // requests made after this call.
        String deviceId = "YOUR_TEST_DEVICE_ID";
        List testDeviceIds = Arrays.asList(deviceId);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

        MobileAds.setRequestConfiguration(configuration);

        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        // The defaults only apply when a key has never been saved, for example a save without
        // "player_coin" starts with 50 coins and one gem.
        global_level = sharedpreferences.getInt("global_level", 1);
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_node = sharedpreferences.getInt("player_node", 0);
        player_route = sharedpreferences.getString("player_route", "");
        player_secret_floor = sharedpreferences.getString("player_secret_floor", "1");
        player_secret_node = sharedpreferences.getInt("player_secret_node", 0);
        player_secret_route = sharedpreferences.getString("player_secret_route", "");
        player_secret_world = sharedpreferences.getString("player_secret_world", "");
        player_world = sharedpreferences.getString("player_world", "forest");
        player_saved_room = sharedpreferences.getInt("player_saved_room",0);
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_saved_card_secret_1 = sharedpreferences.getInt("player_saved_card_secret_1", 0);
        player_saved_card_secret_2 = sharedpreferences.getInt("player_saved_card_secret_2", 0);
        player_saved_coin_secret = sharedpreferences.getInt("player_saved_coin_secret", 0);
        player_saved_gem_secret = sharedpreferences.getInt("player_saved_gem_secret", 0);
        player_skill = sharedpreferences.getString("player_skill", "");
        player_deck = sharedpreferences.getString("player_deck", "");

        totalFloorClimbed =  sharedpreferences.getInt("totalFloorClimbed",0);
        totalGoldEarned =  sharedpreferences.getInt("totalGoldEarned",0);
        totalGemsEarned =  sharedpreferences.getInt("totalGemsEarned",0);

        player_secret_mausoleum_active = sharedpreferences.getInt("player_secret_mausoleum_active", 0);

        // Display settings are read here and again each time the pause dialog opens, since that
        // dialog receives the editor and can change them.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);

        fh = new FontHelper(this);

        SoundManager.getInstance().play(R.raw.buy_skill);

        layout_card_reward_1 = (LinearLayout) findViewById(R.id.layout_card_base_1);
        layout_card_reward_2 = (LinearLayout) findViewById(R.id.layout_card_base_2);

        treasureCard_1 = (TextView) findViewById(R.id.treasureCard_1);
        fh.setFont(treasureCard_1);

        btnCard_1 = (Button) findViewById(R.id.btnTreasureCard_1);
        fh.setFont(btnCard_1);


        treasureCard_2 = (TextView) findViewById(R.id.treasureCard_2);
        fh.setFont(treasureCard_2);

        btnCard_2 = (Button) findViewById(R.id.btnTreasureCard_2);
        fh.setFont(btnCard_2);

        textLoot = (TextView) findViewById(R.id.textLoot);
        fh.setFont(textLoot);

        imageCard_1 = (ImageView) findViewById(R.id.ivImage_1);
        imageBorder_1 = (ImageView) findViewById(R.id.ivBorder_1);
        imageType_1 = (ImageView) findViewById(R.id.ivType_1);

        imageCard_2 = (ImageView) findViewById(R.id.ivImage_2);
        imageBorder_2 = (ImageView) findViewById(R.id.ivBorder_2);
        imageType_2 = (ImageView) findViewById(R.id.ivType_2);

        layout_coin_base = (LinearLayout) findViewById(R.id.layout_coin_base);
        layout_gem_base = (LinearLayout) findViewById(R.id.layout_gem_base);

        treasureCoin = (TextView) findViewById(R.id.treasureCoin);
        treasureGem = (TextView) findViewById(R.id.treasureGem);
        fh.setFont(treasureCoin);
        fh.setFont(treasureGem);

        btnTreasureCoin =(Button) findViewById(R.id.btnTreasureCoin);
        btnTreasureGem =(Button) findViewById(R.id.btnTreasureGem);
        fh.setFont(btnTreasureCoin);
        fh.setFont(btnTreasureGem);

        globalSkillList = ((MyApplication) this.getApplication()).getHeroSkillList();
        globalCardList = ((MyApplication)getApplicationContext()).getHeroCardsList();
        rareCards = ((MyApplication)getApplicationContext()).getRareCards();

        // Each deck token is parsed and used as an index into globalCardList. split drops trailing
        // empty tokens, so "3|5|" gives two cards. An empty deck string gives one empty token,
        // which Integer.parseInt rejects, so a non-empty deck is expected.
        String[] cardList = player_deck.split("\\|");
        HeroCard card;
        Skill skill;
        for (int i = 0 ; i < cardList.length ; i++){
            card = globalCardList.get(Integer.parseInt(cardList[i]));
            cardDeckList.add(card);
        }

        // Outside endless mode the first skill entry is skipped, so "4|7|9" lists skills 7 and 9;
        // in endless mode all three are listed. The mode is read again from preferences rather
        // than from is_endless_mode.
        String[] skillList = player_skill.split("\\|");
        for (int i = 0 ; i < skillList.length ; i++){
            skill = globalSkillList.get(Integer.parseInt(skillList[i]));
            if (!sharedpreferences.getBoolean("is_endless_mode", false) ){
                if(i>0){
                    skillDeckList.add(skill);
                }
            }else{
                skillDeckList.add(skill);
            }

        }

        // Saved reward values: 0 = not generated yet, -1 = already collected
        if (player_saved_card_secret_1 == 0){
            
            // Only card slot 1 decides which path runs. Any other value, including -1, restores
            // the saved loot, so a room left with card 1 taken and the gems untouched still offers
            // the saved gem amount.
            getRandomReward();
            
        }else{

            // Restore path: amounts come from the saved fields, so the screen shows what was
            // rolled on the first visit.
            treasureCoin.setText("+"+ player_saved_coin_secret +" ");
            treasureGem.setText("+"+ player_saved_gem_secret +" ");

            btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCoin) {
                        clickedCoin = true;
                        // Adds the saved amount to the wallet and to lifetime gold, then stores -1
                        // so a reopen hides the coin layout instead of paying again.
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

            btnTreasureGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedGem) {
                        clickedGem = true;
                        player_gem += player_saved_gem_secret;
                        textGem.setText(String.valueOf(player_gem));
                        editor.putInt("player_gem", player_gem);
                        // Stores the lifetime gem total plus the reward in one step; the
                        // totalGemsEarned field keeps its loaded value.
                        editor.putInt("totalGemsEarned", totalGemsEarned + player_saved_gem_secret);
                        editor.putInt("player_saved_gem_secret", -1);
                        editor.commit();
                        layout_gem_base.setVisibility(View.GONE);
                    }
                }
            });

            // The card's name, images and info dialogs are only set up while the card is still
            // unclaimed, since -1 is not a list position.
            if (player_saved_card_secret_1 != -1 ){
                treasureCard_1.setText(globalCardList.get(player_saved_card_secret_1).name);
                // Resolves the card's image name to a drawable id at runtime; Picasso shows the
                // card back as a placeholder while it loads.
                int imageResource = getResources().getIdentifier("drawable/" + globalCardList.get(player_saved_card_secret_1).image, null, getPackageName());
                Picasso.get().load(imageResource).placeholder(R.drawable.back_card_container).noFade().into(imageCard_1);
                Picasso.get().load(R.drawable.gold_card_frame_container).into(imageBorder_1);
                // Type "1" gets the combat symbol and "2" the magic symbol; a null or any other
                // type leaves the type image as laid out.
                if(globalCardList.get(player_saved_card_secret_1).type != null){
                    if(globalCardList.get(player_saved_card_secret_1).type.equals("1")){
                        Picasso.get().load(R.drawable.common_combat_symbol).into(imageType_1);
                    }else if (globalCardList.get(player_saved_card_secret_1).type.equals("2")){
                        Picasso.get().load(R.drawable.common_magic_symbol).into(imageType_1);
                    }
                }

                treasureCard_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, globalCardList.get(player_saved_card_secret_1), "", "");
                    }
                });

                layout_card_reward_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, globalCardList.get(player_saved_card_secret_1), "", "");
                    }
                });
            }

            btnCard_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCard1) {
                        clickedCard1 = true;
                        // Appends the id with a trailing separator, keeping the format the split
                        // in onCreate and setDeckText expects, so "3|5|" becomes "3|5|12|" for id
                        // 12.
                        player_deck = player_deck + globalCardList.get(player_saved_card_secret_1).id + "|";
                        editor.putString("player_deck", player_deck);
                        // The new deck and the -1 marker go out in one commit, so after a restart
                        // the card is both in the deck and hidden here, never only one of the two.
                        editor.putInt("player_saved_card_secret_1", -1);
                        editor.commit();
                        setDeckText(player_deck);
                        layout_card_reward_1.setVisibility(View.GONE);
                    }
                }
            });

            if (player_saved_card_secret_2 != -1 ){
                // Same setup as card 1, driven by the second saved index.
                treasureCard_2.setText(globalCardList.get(player_saved_card_secret_2).name);
                int imageResource = getResources().getIdentifier("drawable/" + globalCardList.get(player_saved_card_secret_2).image, null, getPackageName());
                Picasso.get().load(imageResource).placeholder(R.drawable.back_card_container).noFade().into(imageCard_2);
                Picasso.get().load(R.drawable.gold_card_frame_container).into(imageBorder_2);
                if(globalCardList.get(player_saved_card_secret_2).type != null){
                    if(globalCardList.get(player_saved_card_secret_2).type.equals("1")){
                        Picasso.get().load(R.drawable.common_combat_symbol).into(imageType_2);
                    }else if (globalCardList.get(player_saved_card_secret_2).type.equals("2")){
                        Picasso.get().load(R.drawable.common_magic_symbol).into(imageType_2);
                    }
                }

                treasureCard_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, globalCardList.get(player_saved_card_secret_2), "", "");
                    }
                });

                layout_card_reward_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, globalCardList.get(player_saved_card_secret_2), "", "");
                    }
                });
            }

            btnCard_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!clickedCard2) {
                        clickedCard2 = true;
                        // Same claim step as card 1, clearing slot 2 in preferences.
                        player_deck = player_deck + globalCardList.get(player_saved_card_secret_2).id + "|";
                        editor.putString("player_deck", player_deck);
                        editor.putInt("player_saved_card_secret_2", -1);
                        editor.commit();
                        setDeckText(player_deck);
                        layout_card_reward_2.setVisibility(View.GONE);
                    }
                }
            });
        }

        // These checks run on both paths; right after a first roll the fields are still 0, so
        // nothing is hidden.
        if (player_saved_card_secret_1 == -1){
            layout_card_reward_1.setVisibility(View.GONE);
        }

        if (player_saved_card_secret_2 == -1){
            layout_card_reward_2.setVisibility(View.GONE);
        }

        if (player_saved_coin_secret == -1){
            layout_coin_base.setVisibility(View.GONE);
        }

        if (player_saved_gem_secret == -1){
            layout_gem_base.setVisibility(View.GONE);
        }

        // Records 26 as the saved room and commits at once, each time the screen opens; the exit
        // handler later replaces it with 1.
        editor.putInt("player_saved_room", 26);
        editor.commit();

        pause = (Button) findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are re-read before each pause dialog because an earlier dialog may have
                // changed them through the editor.
                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);
                viewDialog.showPauseDialog(TreasureSecretMausoleumActivity.this,editor,fh, null,2, 0, getString(R.string.tutorial_treasure),enemy_speed,auto_turn,show_timer,is_endless_mode);
            }
        });


        textDeck = (Button) findViewById(R.id.textViewDeck);
        textDeck.setVisibility(View.VISIBLE);

        textHp = (TextView) findViewById(R.id.textViewHp);
        fh.setFont(textHp);

        textCoin = (TextView) findViewById(R.id.textViewCoin);
        fh.setFont(textCoin);

        textGem = (TextView) findViewById(R.id.textViewGem);
        fh.setFont(textGem);

        // Top bar values show the state loaded above; claim handlers update the coin and gem texts
        // in place.
        textHp.setText(player_life + "/"+ player_maxlife);
        textCoin.setText(String.valueOf(player_coin));
        textGem.setText(String.valueOf(player_gem));

        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the list references current at click time, so after a claim it
                // shows the list built by setDeckText.
                viewDialog.showInfoRunDialog(TreasureSecretMausoleumActivity.this,fh,cardDeckList,skillDeckList, sharedpreferences);
            }
        });

        exit = (TextView) findViewById(R.id.textExit);
        fh.setFont(exit);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_exit){
                    is_exit = true;
                    // Disabling the view and dropping its listener stops further taps, on top of
                    // the is_exit guard.
                    exit.setClickable(false);
                    exit.setOnClickListener(null);
                    // nextFloor is queued under "player_floor" here, but the put of
                    // player_secret_floor below uses the same key and the later put wins at
                    // commit, so the stored floor ends up as player_secret_floor.
                    int nextFloor = Integer.valueOf(player_floor) + 1;

                    editor.putString("player_floor", String.valueOf(nextFloor));
                    editor.putInt("player_saved_room", 1);

                    // Counts the room toward totalFloorClimbed, using the value loaded in onCreate
                    // plus one.
                    editor.putInt("totalFloorClimbed", totalFloorClimbed+1);
                    // Resetting all four saved rewards to 0 makes the next visit to this room roll
                    // new loot.
                    editor.putInt("player_saved_card_secret_1", 0);
                    editor.putInt("player_saved_card_secret_2", 0);
                    editor.putInt("player_saved_coin_secret", 0);
                    editor.putInt("player_saved_gem_secret", 0);
                    // Stores 3 as the mausoleum state for other screens to read; this screen only
                    // loads the key.
                    editor.putInt("player_secret_mausoleum_active", 3);

                    //reignofdead
                    editor.putString("player_floor", player_secret_floor);
                    // The main node and route are taken from the secret copies, then the secret
                    // copies are reset to floor "1", node 100 and an empty route.
                    editor.putInt("player_node", player_secret_node);
                    editor.putString("player_route", player_secret_route);

                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "reignofdead");
                    editor.putString("player_secret_floor", "1");
                    editor.putInt("player_secret_node", 100);
                    editor.putString("player_secret_route", "");

                    // A single commit writes every queued value before the next activity starts,
                    // so it reads the new position.
                    editor.commit();
                    Intent intent = new Intent(TreasureSecretMausoleumActivity.this, BuchheimWalkerActivity.class);
                    // The activity finishes before starting the map screen; the fade transition is
                    // applied in a try block and any exception from it is ignored.
                    finish();
                    startActivity(intent);
                    try{
                        TreasureSecretMausoleumActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }catch (Exception e){

                    }
                }

            }
        });

    }

    /**
     * Sets up the loot for a first visit. The two cards are always entries 286 and 287 of
     * globalCardList; only the coin and gem amounts are random, drawn by Utils.randomBetween with
     * bounds 50 to 100 and 1 to 4. Every value is queued on the editor and committed together at
     * the end, so a later onCreate takes the restore path with the same loot.
     */
    public void getRandomReward(){
        final HeroCard cardChosen_1 ;
        final HeroCard cardChosen_2 ;

        cardChosen_1 = globalCardList.get(286);
        cardChosen_2 = globalCardList.get(287);


        final int randomCoin = Utils.randomBetween(50, 100);
        final int randomGem = Utils.randomBetween(1, 4);

        treasureCoin.setText("+"+ randomCoin +" ");
        treasureGem.setText("+"+ randomGem +" ");

        // Amounts are saved before any claim so that leaving and reopening the room shows the same
        // numbers.
        editor.putInt("player_saved_coin_secret", randomCoin);
        editor.putInt("player_saved_gem_secret", randomGem);

        // These handlers capture the local random amounts, because the saved fields of this
        // instance still hold 0.
        btnTreasureCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedCoin) {
                    clickedCoin = true;
                    player_coin += randomCoin;
                    textCoin.setText(String.valueOf(player_coin));
                    editor.putInt("player_coin", player_coin);
                    totalGoldEarned += randomCoin;
                    editor.putInt("totalGoldEarned", totalGoldEarned);
                    editor.putInt("player_saved_coin_secret", -1);
                    editor.commit();
                    layout_coin_base.setVisibility(View.GONE);
                }
            }
        });

        btnTreasureGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedGem) {
                    clickedGem = true;
                    player_gem += randomGem;
                    textGem.setText(String.valueOf(player_gem));
                    editor.putInt("player_gem", player_gem);
                    // Writes lifetime gems as loaded total plus reward, leaving the field as it
                    // was.
                    editor.putInt("totalGemsEarned", totalGemsEarned + randomGem);
                    editor.putInt("player_saved_gem_secret", -1);
                    editor.commit();
                    layout_gem_base.setVisibility(View.GONE);
                }
            }
        });

        treasureCard_1.setText(cardChosen_1.name);
        // Resolves the card image by name at runtime, with the card back as Picasso placeholder.
        int imageResource = getResources().getIdentifier("drawable/" + cardChosen_1.image, null, getPackageName());
        Picasso.get().load(imageResource).placeholder(R.drawable.back_card_container).noFade().into(imageCard_1);
        // First-visit cards get the neutral frame; the restore path loads the gold frame.
        Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorder_1);
        if(cardChosen_1.type != null){
            if(cardChosen_1.type.equals("1")){
                Picasso.get().load(R.drawable.common_combat_symbol).into(imageType_1);
            }else if (cardChosen_1.type.equals("2")){
                Picasso.get().load(R.drawable.common_magic_symbol).into(imageType_1);
            }
        }

        treasureCard_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, cardChosen_1, "", "");
            }
        });

        layout_card_reward_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, cardChosen_1, "", "");
            }
        });

        // Saves the card's id as the slot value; the restore path uses that value as a list index,
        // so it expects id and list position to agree.
        editor.putInt("player_saved_card_secret_1",  Integer.parseInt(cardChosen_1.id));

        btnCard_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedCard1) {
                    clickedCard1 = true;
                    // Appends the id with a trailing separator, the same deck format used
                    // everywhere in this class.
                    player_deck = player_deck + cardChosen_1.id + "|";
                    editor.putString("player_deck", player_deck);
                    editor.putInt("player_saved_card_secret_1", -1);
                    editor.commit();
                    setDeckText(player_deck);
                    layout_card_reward_1.setVisibility(View.GONE);
                }
            }
        });


        // Card 2 repeats the card 1 setup with its own views and preference key.
        treasureCard_2.setText(cardChosen_2.name);
        int imageResource2 = getResources().getIdentifier("drawable/" + cardChosen_2.image, null, getPackageName());
        Picasso.get().load(imageResource2).placeholder(R.drawable.back_card_container).noFade().into(imageCard_2);
        Picasso.get().load(R.drawable.neutral_card_frame_container).into(imageBorder_2);
        if(cardChosen_2.type != null){
            if(cardChosen_2.type.equals("1")){
                Picasso.get().load(R.drawable.common_combat_symbol).into(imageType_2);
            }else if (cardChosen_2.type.equals("2")){
                Picasso.get().load(R.drawable.common_magic_symbol).into(imageType_2);
            }
        }

        treasureCard_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, cardChosen_2, "", "");
            }
        });

        layout_card_reward_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.showCardInfoDialog(TreasureSecretMausoleumActivity.this,fh,null ,null, cardChosen_2, "", "");
            }
        });

        // Parsing id as an int means a non-numeric id would throw here, before the final commit.
        editor.putInt("player_saved_card_secret_2", Integer.parseInt(cardChosen_2.id));

        btnCard_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickedCard2) {
                    clickedCard2 = true;
                    player_deck = player_deck + cardChosen_2.id + "|";
                    editor.putString("player_deck", player_deck);
                    editor.putInt("player_saved_card_secret_2", -1);
                    editor.commit();
                    setDeckText(player_deck);
                    layout_card_reward_2.setVisibility(View.GONE);
                }
            }
        });

        // One commit covers both amounts and both card slots queued above.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the room; it opens the same pause dialog as the pause button, with
        // settings re-read first.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);
        viewDialog.showPauseDialog(TreasureSecretMausoleumActivity.this,editor,fh, null,2, 0, getString(R.string.tutorial_treasure),enemy_speed,auto_turn,show_timer,is_endless_mode);
    }


    /**
     * Rebuilds cardDeckList from the whole deck string rather than appending one card, and
     * replaces the list reference; blinks the deck button to signal the change. Parsing follows
     * the same rules as onCreate, so "3|5|12|" yields three cards.
     */
    public void setDeckText(String player_deck){
        textDeck.startAnimation(animBlink);

        ArrayList <HeroCard> cardListTemp = new ArrayList<HeroCard>();
        HeroCard card;

        String[] cardList = player_deck.split("\\|");
        for (int i = 0 ; i < cardList.length ; i++){
            card = globalCardList.get(Integer.parseInt(cardList[i]));
            cardListTemp.add(card);
        }

        cardDeckList = cardListTemp;
    }

    /**
     * Rebuilds skillDeckList from a skill string with the same first-entry rule as onCreate, then
     * replaces the list reference and blinks the deck button.
     */
    public void setSkillText( String player_skill) {

        ArrayList<Skill> skillListTemp = new ArrayList<Skill>();
        Skill skill ;
        textDeck.startAnimation(animBlink);

        String[] skillList = player_skill.split("\\|");
        for (int i = 0; i < skillList.length; i++) {
            skill = globalSkillList.get(Integer.parseInt(skillList[i]));
            if (!sharedpreferences.getBoolean("is_endless_mode", false)) {
                if (i > 0) {
                    skillListTemp.add(skill);
                }
            } else {
                skillListTemp.add(skill);
            }
        }

        skillDeckList = skillListTemp;

    }

    @Override
    public void onResume() {
        // System UI is hidden before the superclass resumes the activity.
        Utils.hideSystemUI(this);
        super.onResume();
        Log.i("ADS_DEBUG", "onResume");
        // The run timer restarts only when no dialog is open, so resuming behind an open dialog
        // leaves it stopped.
        if (!viewDialog.isAnyDialogOpen) {
            ((MyApplication) this.getApplication()).getTimerRun().startTimer(this);
        }
    }
    @Override
    public void onPause() {
        // The run timer stops on every pause; onResume decides whether it starts again.
        super.onPause();
        ((MyApplication) this.getApplication()).getTimerRun().stopTimer();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides system UI again whenever the window regains focus, for example after a dialog
        // closes.
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }
}
