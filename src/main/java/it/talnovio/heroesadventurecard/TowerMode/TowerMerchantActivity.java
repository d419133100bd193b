/*
 * Runs the merchant room of a tower run: it reads the saved run from the "save_adventure"
 * preferences, shows the player's coins, gems, life and deck, and offers a grid of random cards
 * for coins, a grid of random skills for gems, and six services (heal, two rerolls, a
 * class-specific upgrade and two blessings). The random offers are saved back as id strings, so
 * reopening the room shows the same cards and skills until they are bought or rerolled. Every
 * purchase handler re-reads the relevant values from preferences, checks the price, writes the new
 * values through the one shared editor, and then refreshes the header text and grid adapters. The
 * gift and the two blessings either go through a rewarded-ad dialog or are granted at once, and
 * both paths end in giveReward. Leaving through the exit dialog advances the floor, clears the
 * saved offers and service counters, and opens the tower map activity.
 */
package it.talnovio.heroesadventurecard.TowerMode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Adapters.ListGenericSkillAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListGenericUpgradeAdapter;
import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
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
import java.util.List;
import java.util.Random;

import unnamed.StringFormatter;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;

/**
 * Activity whose fields mostly mirror preference values loaded in onCreate; because the handlers
 * write preferences and then reload from them, the stored values, not these fields, count as the
 * current run state whenever money or the deck changes.
 */
public class TowerMerchantActivity extends AppCompatActivity {

	/**
	 * Master card list from the application; deck and offer strings hold numbers that are used
	 * directly as indexes into this list.
	 */
	private ArrayList<HeroCard> globalCardList;
	ArrayList<Skill> globalSkillList  = new ArrayList<>();
	/**
	 * The player's current deck as card objects, rebuilt by setDeckText after each change and
	 * handed to the run info dialog.
	 */
	ArrayList		<HeroCard>	cardDeckList  = new ArrayList		<>();
	/**
	 * Owned skills as shown in the run info and the replace dialog; the first entry of the
	 * player_skill string is left out of this list.
	 */
	ArrayList		<Skill>		skillDeckList = new ArrayList		<>();
	/**
	 * Cards on offer, shared with the card grid adapter, so the list is only cleared or changed in
	 * place and then the adapter is notified.
	 */
	ArrayList 		<HeroCard>  heroCardList  = new ArrayList		<>();
	/**
	 * Skills on offer, shared with the skill grid adapter in the same way; it may hold fewer
	 * entries than the grid size when no further random skill is found.
	 */
	ArrayList 		<Skill>     heroSkillList = new ArrayList		<>();
	private  ArrayList<Service> globalServiceList = new  ArrayList<>();
	private ArrayList<HeroCard> commonCards;
	private ArrayList<HeroCard> uncommonCards;
	private ArrayList<HeroCard> rareCards;
	/**
	 * Base key for ad opportunities in this room; showVideoDialog appends ":" and the service
	 * number to it, so each of the three rewarded services gets its own key.
	 */
	private String rewardOpportunityKey;
	/**
	 * Blocks a second gift payout within this activity instance, even if the rewarded callback
	 * runs again before the saved flag is read back.
	 */
	boolean isRewardGiven = false;
	/**
	 * Number of deck cards whose name contains "[DWARF]", counted while parsing the deck in
	 * onCreate and used only by the miner heal.
	 */
	int cardDwarvesGlobal = 0;
	int player_coin;
	int player_gem;
	int tower_merchant_blessing_1;
	int tower_merchant_blessing_2;
	int totalTowerFound;
	Boolean tower_easy;
	Boolean skill_luxury_gift = false;
	int difficulty_mode;
	int tower_bonus;
	int player_life;
	int player_bonus = 0;
	int player_bonus2 = 0;
	/**
	 * Progress counter for the class upgrade service; its meaning per class is set by the
	 * thresholds in onCreate and in the service 4 handlers (ranger 2, pirate 3, runemaster 4, monk
	 * 5).
	 */
	int upgrade_service_count;
	int player_lvl_rune_1;
	int player_lvl_rune_2;
	int player_lvl_rune_3;
	int player_lvl_rune_4;
	String player_saved_reward_skill;
	String player_saved_reward_card;
	Boolean player_saved_reward_coin;
	Boolean enemy_speed;
	Boolean auto_turn;
	Boolean show_timer;
	Boolean player_miner_used;
	MediaPlayer mediaPlayer = null;
	Boolean player_skill_upgrade;

	int player_maxlife;
	TextView textCoin;
	TextView textGem;
	TextView textHp;
    TextView textDeck;
	TextView btnExit;
	TextView btnGift;
	Button pause;
    Button btnBuyService1;
	Button btnBuyService2;
	Button btnBuyService3;
	Button btnBuyService4;
	Button btnBuyService5;
	Button btnBuyService6;
	ImageView bless;
	ImageView shine;

	ViewDialog dialog;
	int idResourceText;
	int idResourceImage;
	GridView gvGalleryCard;
	GridView gvGallerySkill;

	TowerChooseCardAdapter gridTowerCardAdapter;
	TowerChooseSkillAdapter gridTowerSkillAdapter;
	TextView service_title1, service_text1;
	TextView service_title2, service_text2;
	TextView service_title3, service_text3;
	TextView service_title4, service_text4;
	TextView service_title5, service_text5;
	TextView service_title6, service_text6;
	LinearLayout service_layout_global;
	RelativeLayout	service_layout4;
	RelativeLayout	service_layout5;
	RelativeLayout	service_layout6;
	ImageView 		service_image4;
	Animation animBlink;
	ImageView spritemarketCard;
	ImageView spritemarketSkill;
	ImageView spritemarketHeal;
	String player_deck;
	String player_floor;
	String player_skill;
	String player_class;
	String player_world;

	/**
	 * Set when the exit dialog opens and cleared by its No button, so repeated taps on exit cannot
	 * stack several exit dialogs.
	 */
	boolean is_exit = false;
	int totalFloorClimbed = 0;
	/**
	 * Shared guard for the card and skill buy flows: set on the first buy tap and cleared by every
	 * way out of the confirm and replace dialogs, so only one purchase dialog is open at a time.
	 */
	boolean clickedBuy = false;

	/**
	 * Name of the preference file that holds the whole saved adventure, read and written by every
	 * handler here.
	 */
	public static final String mypreference = "save_adventure";
	FontHelper fh;
	SharedPreferences sharedpreferences;
	/**
	 * One editor reused by all handlers; any commit writes every value put on it so far, including
	 * puts made by earlier handlers that did not commit.
	 */
	SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tower_merchant);

		dialog = new ViewDialog();
		fh = new FontHelper(this);
		sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
		// The ad key is taken before the match_finished check, so it is set even on the path that
		// leaves at once.
		rewardOpportunityKey =
				AdsOpportunity.key(sharedpreferences, false, "tower_merchant");
		editor = sharedpreferences.edit();
		// finish() does not return from onCreate, so the method returns here.
		if (sharedpreferences.getBoolean("match_finished", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			finish();
			startActivity(intent);
			return;
		}
		// Card and skill tables are initialised before the lists are fetched from the application,
		// because the fetched lists are used directly as lookup tables below.
		InitialLoading il = new InitialLoading();
		il.inizializzaCarte(this);
		il.inizializzaSkill(this);
		globalCardList = ((MyApplication) getApplication()).getHeroCardsList();

		commonCards =   ((MyApplication) getApplicationContext()).getCommonCards();
		uncommonCards = ((MyApplication) getApplicationContext()).getUncommonCards();
		rareCards =    	((MyApplication) getApplicationContext()).getRareCards();

		globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();

		// Background music is created in every case but only started when music is not muted;
		// onRestart and onPause use the same player.
		mediaPlayer = MediaPlayer.create(this, R.raw.main_merchant);
		mediaPlayer.setLooping(true);
		mediaPlayer.setVolume(0.5f, 0.5f);
		if(!SoundManager. isMusicMuted()){
			mediaPlayer.start();
		}

		// Blessing values: 0 means not taken, 1 means taken in this room; the exit handler moves
		// blessing 1 from 1 to 2 after using it.
		tower_merchant_blessing_1 = sharedpreferences.getInt("tower_merchant_blessing_1", 0);
		tower_merchant_blessing_2 = sharedpreferences.getInt("tower_merchant_blessing_2", 0);
		totalTowerFound 		= sharedpreferences.getInt("totalTowerFound", 1);
		tower_easy 				= sharedpreferences.getBoolean("tower_easy", false);
		tower_bonus 			= sharedpreferences.getInt("tower_bonus", 0);
		player_coin 			= sharedpreferences.getInt("player_coin", 50);
		player_gem 				= sharedpreferences.getInt("player_gem", 1);
		player_maxlife 			= sharedpreferences.getInt("player_maxlife", 50);
		player_life 		 	= sharedpreferences.getInt("player_life", 50);
		player_deck             = sharedpreferences.getString("player_deck", "");
		player_floor 			= sharedpreferences.getString("player_floor", "1");
		player_skill 			= sharedpreferences.getString("player_skill", "");
		player_skill_upgrade 	= sharedpreferences.getBoolean("player_skill_upgrade", false);
		upgrade_service_count 	= sharedpreferences.getInt("upgrade_service_count", 0);
		player_world 			= sharedpreferences.getString("player_world", "");
		difficulty_mode	 		= sharedpreferences.getInt("difficulty_mode", 0);
		player_class 			= sharedpreferences.getString("player_class", "");
		player_bonus			= sharedpreferences.getInt("extra_bonus", 0);
		player_bonus2			= sharedpreferences.getInt("extra_bonus2", 0);
		totalFloorClimbed       = sharedpreferences.getInt("totalFloorClimbed", 0);
		player_saved_reward_skill = sharedpreferences.getString("player_saved_reward_skill", "");
		player_saved_reward_card  = sharedpreferences.getString("player_saved_reward_card", "");
		player_saved_reward_coin  = sharedpreferences.getBoolean("player_saved_reward_coin", false);

		enemy_speed 			= sharedpreferences.getBoolean("isFast", false);
		auto_turn 				= sharedpreferences.getBoolean("isAuto", false);
		show_timer 				= sharedpreferences.getBoolean("isTimer", true);

		player_miner_used = sharedpreferences.getBoolean("player_miner_used", false);

		// Rune levels are stored as strings, so a stored value that is not a whole number would
		// make parseInt throw here.
		player_lvl_rune_1 		= Integer.parseInt(sharedpreferences.getString("lvl_rune_1", "1"));
		player_lvl_rune_2 		= Integer.parseInt(sharedpreferences.getString("lvl_rune_2", "1"));
		player_lvl_rune_3 		= Integer.parseInt(sharedpreferences.getString("lvl_rune_3", "1"));
		player_lvl_rune_4 		= Integer.parseInt(sharedpreferences.getString("lvl_rune_4", "1"));

		service_title1 = (TextView) findViewById(R.id.service_title1);
		service_title2 = (TextView) findViewById(R.id.service_title2);
		service_title3 = (TextView) findViewById(R.id.service_title3);
		service_title4 = (TextView) findViewById(R.id.service_title4);
		service_title5 = (TextView) findViewById(R.id.service_title5);
		service_title6 = (TextView) findViewById(R.id.service_title6);
		fh.setFont(service_title1);
		fh.setFont(service_title2);
		fh.setFont(service_title3);
		fh.setFont(service_title4);
		fh.setFont(service_title5);
		fh.setFont(service_title6);

		service_text1 = (TextView) findViewById(R.id.service_text1);
		service_text2 = (TextView) findViewById(R.id.service_text2);
		service_text3 = (TextView) findViewById(R.id.service_text3);
		service_text4 = (TextView) findViewById(R.id.service_text4);
		service_text5 = (TextView) findViewById(R.id.service_text5);
		service_text6 = (TextView) findViewById(R.id.service_text6);
		fh.setFont(service_text1);
		fh.setFont(service_text2);
		fh.setFont(service_text3);
		fh.setFont(service_text4);
		fh.setFont(service_text5);
		fh.setFont(service_text6);

		btnBuyService1 = (Button) findViewById(R.id.btnBuyService1);
		btnBuyService2 = (Button) findViewById(R.id.btnBuyService2);
		btnBuyService3 = (Button) findViewById(R.id.btnBuyService3);
		btnBuyService4 = (Button) findViewById(R.id.btnBuyService4);
		btnBuyService5 = (Button) findViewById(R.id.btnBuyService5);
		btnBuyService6 = (Button) findViewById(R.id.btnBuyService6);
		fh.setFont(btnBuyService1);
		fh.setFont(btnBuyService2);
		fh.setFont(btnBuyService3);
		fh.setFont(btnBuyService4);
		fh.setFont(btnBuyService5);
		fh.setFont(btnBuyService6);

		// These labels match the prices checked in the service 1 to 3 handlers: 100 coins to heal,
		// 30 coins to reroll cards, 3 gems to reroll skills.
		btnBuyService1.setText("100");
		btnBuyService2.setText("30");
		btnBuyService3.setText("3");

        service_image4 = (ImageView) findViewById(R.id.service_image4);
		service_layout4  = (RelativeLayout) findViewById(R.id.service_layout4);
        service_layout5  = (RelativeLayout) findViewById(R.id.service_layout5);
        service_layout6  = (RelativeLayout) findViewById(R.id.service_layout6);
        service_layout_global = (LinearLayout) findViewById(R.id.service_layout_global);

        // A blessing with any value above zero has been taken, so its offer stays hidden;
        // giveReward hides the same layout when it grants one.
        if(tower_merchant_blessing_1 > 0){
            service_layout5.setVisibility(View.INVISIBLE);
        }

        if(tower_merchant_blessing_2 > 0){
            service_layout6.setVisibility(View.INVISIBLE);
        }

        //Training
		if(player_class.equals("ranger")){
			// For the ranger the counter is raised in memory only, to name the next upgrade text
			// and image; with a stored count of 0 the screen shows upgrade 1, and the buy handler
			// then stores 1. At a stored count of 2 both upgrades are owned and the service is
			// hidden.
			if(upgrade_service_count<2){
                upgrade_service_count = upgrade_service_count + 1;
                idResourceText = getResources().getIdentifier("text_merchant_upgrade_skill_ranger_" + upgrade_service_count, "string", this.getPackageName());
                service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                idResourceImage = getResources().getIdentifier("drawable/ranger_upgrade_"  + upgrade_service_count, null, this.getPackageName());
                service_image4.setImageResource(idResourceImage);
                btnBuyService4.setText("200");
            }else{
				service_layout4.setVisibility(View.INVISIBLE);
            }
		}

		else if(player_class.equals("pirate")){
			// The pirate can buy the same cannon upgrade up to three times; the counter is only
			// raised by the buy handler, so a stored count of 3 hides the service.
			if(upgrade_service_count<3){
                idResourceText  = getResources().getIdentifier("text_merchant_upgrade_skill_pirate_cannon", "string", this.getPackageName());
                service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                idResourceImage = getResources().getIdentifier("drawable/skill_pirate_cannon", null, this.getPackageName());
                service_image4.setImageResource(idResourceImage);
                btnBuyService4.setText("150");
            }else{
				service_layout4.setVisibility(View.INVISIBLE);
            }
		}

		else if(player_class.equals("runemaster")){
			// The runemaster gets up to four rune upgrades at 100 coins each; the chosen rune is
			// picked in showUpgradeServiceRunemasterDialog.
			if(upgrade_service_count<4){
                idResourceText  = getResources().getIdentifier("text_upgrade_skill_rune", "string", this.getPackageName());
                service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                idResourceImage = getResources().getIdentifier("drawable/skill_runemaster_upgrade", null, this.getPackageName());
                service_image4.setImageResource(idResourceImage);
                btnBuyService4.setText("100");
            }else{
				service_layout4.setVisibility(View.INVISIBLE);
            }
		}

		else if(player_class.equals("monk")){
			// The monk service stays offered until monk_trained is set, which the monk dialog only
			// does when player_bonus is 3; for that bonus the price shown is 0, otherwise 150.
			if(sharedpreferences.getBoolean("monk_trained", false)){
				service_layout4.setVisibility(View.INVISIBLE);
			}else{
                idResourceText  = getResources().getIdentifier("text_upgrade_skill_specialization_monk", "string", this.getPackageName());
                service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                idResourceImage = getResources().getIdentifier("drawable/skill_monk_upgrade", null, this.getPackageName());
                service_image4.setImageResource(idResourceImage);
                if(player_bonus==3){
                    btnBuyService4.setText("0");
                }else {
                    btnBuyService4.setText("150");
                }
            }
		}

		else{
			// Any other class gets a single upgrade whose text and image keys are built from the
			// class name with "skill_" and "_upgrade"; once player_skill_upgrade is stored the
			// service is hidden.
			if(!player_skill_upgrade){
                idResourceText  = getResources().getIdentifier(DelimitedAppender.appendAndBuild(new StringBuilder("skill_"), player_class, "_upgrade"), "string", this.getPackageName());
                service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                idResourceImage = getResources().getIdentifier(DelimitedAppender.appendAndBuild(new StringBuilder("drawable/skill_"), player_class, "_upgrade"), null, this.getPackageName());
                service_image4.setImageResource(idResourceImage);
                btnBuyService4.setText("300");
            }else{
				service_layout4.setVisibility(View.INVISIBLE);
            }
		}

		// Each number in the deck string indexes globalCardList, so the deck must be a non-empty
		// list of valid indexes; an empty string splits to one empty entry and parseInt would
		// throw. Trailing separators are harmless because split drops trailing empty strings.
		String[] card = player_deck.split("\\|");
        for (int j = 0; j < card.length; j++) {
            HeroCard cardAux = globalCardList.get(Integer.parseInt(card[j]));
			cardDeckList.add(cardAux);
            if(cardAux.name.contains("[DWARF]")){
                cardDwarvesGlobal++;
            }
		}

		// The skill string is parsed the same way; entry 0 is left out of skillDeckList but still
		// checked for Luxury Gift, which later adds one gem to the gift.
		String[] skill = player_skill.split("\\|");
		for (int j = 0; j < skill.length; j++) {
			Skill skillAux = globalSkillList.get(Integer.parseInt(skill[j]));
			if(j>0){
				skillDeckList.add(skillAux);
			}
			if(skillAux.name.equals("Luxury Gift")){
				skill_luxury_gift = true;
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
        // The life header is built from the current life followed by "/" and max life; the same
        // call is repeated after every change to life.
        DelimitedAppender.appendAndSetText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
        textGem.setText(String.valueOf(player_gem));

        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        shine = (ImageView) findViewById(R.id.spiral);
        bless = (ImageView) findViewById(R.id.blessing);
        spritemarketHeal  = (ImageView) findViewById(R.id.spritemarketHeal);
        spritemarketCard  = (ImageView) findViewById(R.id.spritemarketCard);
        spritemarketSkill = (ImageView) findViewById(R.id.spritemarketSkill);
        btnGift = (TextView) findViewById(R.id.textGift);

        // An opened gift shows the opened icon; an unopened one gets the star animation behind it
        // to draw attention.
        if(player_saved_reward_coin) {
			btnGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
		}else{
			shine.setImageResource(R.drawable.sprite_animation_stars);
			AnimationDrawable shineAnimation = (AnimationDrawable) shine.getDrawable();
			shineAnimation.start();
        }

        // The aura is shown only for value 1, a blessing bought in this room and not yet spent by
        // the exit handler.
        if(sharedpreferences.getInt("tower_merchant_blessing_1", 0)==1){
            bless.setImageResource(R.drawable.sprite_animation_aura_thunder_exit);
            AnimationDrawable blessAnimation = (AnimationDrawable) bless.getDrawable();
            blessAnimation.start();
        }

        btnGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A gift already opened only plays an error and a message; otherwise the gift is
				// granted directly or after the rewarded-video dialog, depending on ad
				// eligibility, and both paths end in giveReward(0).
				if(player_saved_reward_coin) {
					SoundManager.getInstance().play(R.raw.message_error);
					Toast.makeText(TowerMerchantActivity.this, getText(R.string.text_gift_open), Toast.LENGTH_LONG).show();
				}else{
					SoundManager.getInstance().play(R.raw.click);
					if(AdsEligibility.shouldShowAds(TowerMerchantActivity.this)) {
						showVideoDialog(0);
					}else{
						giveReward(0);
					}
				}
			}
		});

        btnExit = (TextView) findViewById(R.id.textExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Only the first tap opens the exit dialog; the No button clears the flag, and Yes
                // removes this listener before leaving.
                if(!is_exit){
                    is_exit = true;
                    showExitDialog();
                }
			}
		});

        pause = (Button) findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are read again each time because the pause dialog writes them through
				// the shared editor and may have changed them since onCreate.
				enemy_speed = sharedpreferences.getBoolean("isFast", false);
				auto_turn = sharedpreferences.getBoolean("isAuto", false);
				show_timer = sharedpreferences.getBoolean("isTimer", true);
				dialog.showPauseDialog(TowerMerchantActivity.this, editor, fh, null, 40, 0, getString(R.string.tutorial_reward), enemy_speed, auto_turn, show_timer, false);
			}
		});

        textDeck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.showInfoRunDialog(TowerMerchantActivity.this, fh, cardDeckList, skillDeckList, sharedpreferences);
			}
		});

		// Saved offer strings are used as they are; an empty string makes the populate methods
		// draw new random offers and save them.
		populateMerchantCard(player_saved_reward_card);
        populateMerchantSkill(player_saved_reward_skill);

		// Marks the saved room for the run so that the game can bring the player back to this
		// room; the exit handler writes 1 instead.
		editor.putInt("player_saved_room", 35);
		editor.commit();

        //Miner bonus: heal by the number of dwarf cards in the deck
        if(player_class.equals("miner") && !player_miner_used && (player_bonus==3 || player_bonus2==3)){
            player_life = player_life + cardDwarvesGlobal;
            if(player_life > player_maxlife){
                player_life = player_maxlife;
            }
            DelimitedAppender.appendAndSetText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
            editor.putInt("player_life", player_life);
            editor.putBoolean("player_miner_used", true);
        }

		// A tower_bonus of 17 selects the larger grids, matching the six offers that
		// populateMerchantCard and populateMerchantSkill draw in that case instead of three.
		if(tower_bonus==17) {
			gvGalleryCard = (GridView) findViewById(R.id.gridCardTowerBig);
		}else{
			gvGalleryCard = (GridView) findViewById(R.id.gridCardTower);
		}
		gvGalleryCard.setVisibility(View.VISIBLE);
		gridTowerCardAdapter = new TowerChooseCardAdapter(this, heroCardList);
		gvGalleryCard.setAdapter(gridTowerCardAdapter);
		gvGalleryCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The handler dispatches on the id of the clicked view: the buy button opens the
				// purchase confirm with the card's stored price, and the card area opens the card
				// info dialog.
				if (v.getId() == R.id.btnBuyCard) {
					if(!clickedBuy) {
						clickedBuy = true;
						showConfirmDialogCard(position, heroCardList.get(position).name, Integer.parseInt(heroCardList.get(position).price));
					}
				} else if (v.getId() == R.id.relative_cardpedia) {
					dialog.showCardInfoDialog(TowerMerchantActivity.this, fh, null, null, heroCardList.get(position), "", "");
				}
			}
		});

		if(tower_bonus==17) {
			gvGallerySkill = (GridView) findViewById(R.id.gridSkillTowerBig);
		}else{
			gvGallerySkill = (GridView) findViewById(R.id.gridSkillTower);
		}

		gvGallerySkill.setVisibility(View.VISIBLE);
		gridTowerSkillAdapter = new TowerChooseSkillAdapter(this, heroSkillList);

		// When no skill offer could be drawn the skill grid gets no adapter and no click handler,
		// so it stays empty.
		if(heroSkillList.size()>0) {
			gvGallerySkill.setAdapter(gridTowerSkillAdapter);
			gvGallerySkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (v.getId() == R.id.btnBuySkill) {
						if(!clickedBuy) {
							clickedBuy = true;
							// The gem cost is stored as a string and parsed for each check; when
							// gems are short, clickedBuy is reset right away because no dialog
							// will reset it.
							if(player_gem>=Integer.valueOf(heroSkillList.get(position).cost)){
								//If easy mode
								if(tower_easy){
									//check if room is available
									if(skillDeckList.size() < 12){
										showConfirmDialogSkill(position, heroSkillList.get(position).name, Integer.parseInt(heroSkillList.get(position).cost));
									}else{
										showSkillReplaceDialog(Integer.parseInt(heroSkillList.get(position).cost), position);
									}

								}else {
									showConfirmDialogSkill(position, heroSkillList.get(position).name, Integer.parseInt(heroSkillList.get(position).cost));
								}
							}else {
								SoundManager.getInstance().play(R.raw.error);
								Toast.makeText(getApplicationContext(), getText(R.string.text_no_gems), Toast.LENGTH_LONG).show();
								clickedBuy = false;
							}
						}
					}
					else if ((v.getId() == R.id.skillpedia_layout)) {
						dialog.showSkillInfoDialog(TowerMerchantActivity.this, fh, null, false, heroSkillList.get(position), "");
					}
				}
			});
		}

		btnBuyService1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coins are re-read from storage before the check. The heal adds 20 percent of max
				// life with integer division and caps at max life: with max 50 and life 45, 45 +
				// 10 = 55, which is capped to 50.
				player_coin = sharedpreferences.getInt("player_coin", 0);
				if(player_coin>=100 ){
					if(player_life < player_maxlife){
						SoundManager.getInstance().play(R.raw.buy_coin);
						player_life =  player_life + ((player_maxlife * 20) / 100);
						if(player_life > player_maxlife){
							player_life = player_maxlife;
						}
						player_coin = player_coin - 100;
						editor.putInt("player_coin", player_coin);
						editor.putInt("player_life", player_life);
						editor.commit();
						DelimitedAppender.appendAndSetText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
						textCoin.setText(String.valueOf(player_coin));
						setAnimationImageHeal();
					}else {
						SoundManager.getInstance().play(R.raw.error);
						Toast.makeText(TowerMerchantActivity.this, getText(R.string.text_full_hp), Toast.LENGTH_LONG).show();
					}
				}else {
					SoundManager.getInstance().play(R.raw.error);
					Toast.makeText(TowerMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
				}
			}
		});

		btnBuyService2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reroll clears the offers and the saved string, then draws and saves new
				// offers; clearing first means getRandomCard does not skip cards that were only in
				// the old offer.
				player_coin = sharedpreferences.getInt("player_coin", 0);
				if(player_coin>=30 ){
					SoundManager.getInstance().play(R.raw.buy_coin);
					player_coin = player_coin - 30;
					heroCardList.clear();
					player_saved_reward_card = "";
					populateMerchantCard("");
					gridTowerCardAdapter.notifyDataSetChanged();
					editor.putInt("player_coin", player_coin);
					editor.commit();
					textCoin.setText(String.valueOf(player_coin));
					setAnimationImageCard();
				}else {
					SoundManager.getInstance().play(R.raw.error);
					Toast.makeText(TowerMerchantActivity.this, getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
				}
			}
		});

        btnBuyService3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skill reroll follows the same order as the card reroll but costs 3 gems;
				// clearing heroSkillList before drawing lets the old offers come back.
				player_gem = sharedpreferences.getInt("player_gem", 0);
				if(player_gem>=3 ){
					SoundManager.getInstance().play(R.raw.buy_coin);
					player_gem = player_gem - 3;
					heroSkillList.clear();
					player_saved_reward_skill = "";
					populateMerchantSkill("");
					gridTowerSkillAdapter.notifyDataSetChanged();
					editor.putInt("player_gem", player_gem);
					editor.commit();
					textGem.setText(String.valueOf(player_gem));
					setAnimationImageSkill();
				}else {
					SoundManager.getInstance().play(R.raw.error);
					Toast.makeText(TowerMerchantActivity.this, getText(R.string.text_no_gems), Toast.LENGTH_LONG).show();
				}
			}
		});

        btnBuyService4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Coins are re-read here for the ranger, pirate and default branches; the
                // runemaster and monk dialogs re-read them again when an option is picked.
                player_coin = sharedpreferences.getInt("player_coin", 0);
				if(player_class.equals("runemaster")){
						showUpgradeServiceRunemasterDialog();
				}
				else if(player_class.equals("monk")){
					if(player_bonus==3) {
						showUpgradeServiceMonkDialog(0);
					}else{
						showUpgradeServiceMonkDialog(150);
					}
				}
                else if(player_class.equals("ranger")){
                    // Ranger trace: with a stored count of 0, onCreate shows count 1; buying
                    // stores 1, and since 1 is below 2 the count becomes 2 and upgrade 2 is shown.
                    // Buying again stores 2 and hides the service.
                    if(player_coin>=200 ){
                        SoundManager.getInstance().play(R.raw.skill_upgrade);
                        player_coin =  player_coin - 200;
                        editor.putBoolean("player_skill_upgrade", true);
                        editor.putInt("upgrade_service_count", upgrade_service_count);
                        editor.putInt("player_coin", player_coin);
                        editor.commit();
                        if(upgrade_service_count>=2){
							service_layout4.setVisibility(View.INVISIBLE);
                        }else{
                            upgrade_service_count = upgrade_service_count + 1;
                            idResourceText = getResources().getIdentifier("text_merchant_upgrade_skill_ranger_" + upgrade_service_count, "string", getPackageName());
                            service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                            idResourceImage = getResources().getIdentifier("drawable/ranger_upgrade_"  + upgrade_service_count, null, getPackageName());
                            service_image4.setImageResource(idResourceImage);
                            btnBuyService4.setText("200");
                        }
                        textCoin.setText(String.valueOf(player_coin));
                    }else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                    }
                }
                else if(player_class.equals("pirate")){
                    // The pirate counter is raised before it is stored, so three purchases store
                    // 1, 2 and 3, and the service hides once it reaches 3.
                    if(player_coin>=150 ){
                        SoundManager.getInstance().play(R.raw.skill_upgrade);
                        player_coin =  player_coin - 150;
						upgrade_service_count = upgrade_service_count + 1;
                        editor.putBoolean("player_skill_upgrade", true);
                        editor.putInt("upgrade_service_count", upgrade_service_count);
						editor.putInt("player_coin", player_coin);
						editor.commit();
                        idResourceText  = getResources().getIdentifier("text_merchant_upgrade_skill_pirate_cannon", "string", getPackageName());
                        service_text4.setText(Utils.fromHtml(getString(idResourceText)));
                        idResourceImage = getResources().getIdentifier("drawable/skill_pirate_cannon", null, getPackageName());
                        service_image4.setImageResource(idResourceImage);
                        btnBuyService4.setText("150");
                        if(upgrade_service_count>=3){
                            service_layout4.setVisibility(View.INVISIBLE);
                        }
                        textCoin.setText(String.valueOf(player_coin));
                    }else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // The single upgrade for other classes costs 300 coins; for the warrior it
                    // also swaps deck entries whose id is exactly 0, 1 or 2 for other card ids and
                    // saves the new deck.
                    if (player_coin >= 300) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);
                        player_coin = player_coin - 300;
                        editor.putBoolean("player_skill_upgrade", true);
                        editor.putInt("player_coin", player_coin);
                        if (player_class.equals("warrior")) {
                            // Entries are compared whole, but each swap goes through
                            // Utils.replaceStringFunctionFirstOcc on the whole deck string, and
                            // every replacement text carries its own "|".
                            String[] deckCards = player_deck.split("\\|");
                            for (int j = 0, len = deckCards.length; j < len; j++) {
                                String s = deckCards[j];
                                if (s.equals("0")) {
                                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "0", "361|");
                                }
                                if (s.equals("1")) {
                                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "1", "362|");
                                }
                                if (s.equals("2")) {
                                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "2", "363|");
                                }
                            }
                            setDeckText(player_deck);
                            editor.putString("player_deck", player_deck);
                        }
                        editor.commit();
                        service_layout4.setVisibility(View.INVISIBLE);
                        textCoin.setText(String.valueOf(player_coin));
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

		// Service 5 grants blessing 1 and service 6 grants blessing 2, either through the
		// rewarded-video dialog or directly when ads do not apply.
		btnBuyService5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.click);
				if(AdsEligibility.shouldShowAds(TowerMerchantActivity.this)) {
					showVideoDialog(1);
				}else{
					giveReward(1);
				}
			}
		});

		btnBuyService6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.click);
				if(AdsEligibility.shouldShowAds(TowerMerchantActivity.this)) {
					showVideoDialog(2);
				}else{
					giveReward(2);
				}
			}
		});
    }

    /**
     * With an empty string this draws three new offers, or six when tower_bonus is 17, and saves
     * them at once; otherwise it rebuilds the saved offers by index.
     */
    private void populateMerchantCard(String stringCard) {

		if(stringCard.equals("")){

			heroCardList.add(getRandomCard(globalCardList));
			heroCardList.add(getRandomCard(globalCardList));
			heroCardList.add(getRandomCard(globalCardList));
			if(tower_bonus==17){
				heroCardList.add(getRandomCard(globalCardList));
				heroCardList.add(getRandomCard(globalCardList));
				heroCardList.add(getRandomCard(globalCardList));
			}
			saveMerchantCard(heroCardList);
		}else{
			// Prices are not stored in the offer string, so they are set again from rarity: "1"
			// costs 100, "2" costs 200, "3" costs 300. A card of any other rarity keeps whatever
			// price its object already holds.
			String[] numbers = stringCard.split("\\|");
			for (int i = 0; i < numbers.length; i++) {
				HeroCard c = globalCardList.get(Integer.parseInt(numbers[i]));
				if(c.rarity.equals("1")){
					c.price = 100 + "";
				}
				if(c.rarity.equals("2")){
					c.price = 200 + "";
				}
				if(c.rarity.equals("3")){
					c.price = 300 + "";
				}
				heroCardList.add(c);
			}
		}
	}

	/**
	 * Each draw may return null, so the offer list can end up with fewer than three or six skills;
	 * passing heroSkillList lets Utils.getRandomSkill see what is already on offer.
	 */
	private void populateMerchantSkill(String stringSkill) {

		if(stringSkill.equals("")){

			Skill skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
			if(skillAux!=null) {
				heroSkillList.add(skillAux);
			}
			skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
			if(skillAux!=null) {
				heroSkillList.add(skillAux);
			}
			skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
			if(skillAux!=null) {
				heroSkillList.add(skillAux);
			}
			if(tower_bonus==17) {
				skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
				if (skillAux != null) {
					heroSkillList.add(skillAux);
				}
				skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
				if (skillAux != null) {
					heroSkillList.add(skillAux);
				}
				skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
				if (skillAux != null) {
					heroSkillList.add(skillAux);
				}
			}
			saveMerchantSkill(heroSkillList);

		}else{

			// Saved skill offers are rebuilt by index without another draw, so a reopened room
			// shows the same skills.
			String[] numbers = stringSkill.split("\\|");
			for (int i = 0; i < numbers.length; i++) {
				Skill skillAux = globalSkillList.get(Integer.parseInt(numbers[i]));
				heroSkillList.add(skillAux);
			}
		}
	}

	/**
	 * Stores the offer ids joined with a trailing "|", for example ids 12, 40 and 7 become
	 * "12|40|7|", which populateMerchantCard splits back into three entries.
	 */
	private void saveMerchantCard(ArrayList<HeroCard> heroCardList) {
		StringBuilder giftString = new StringBuilder();
		for (HeroCard c : heroCardList) {
			giftString.append(c.id).append("|");
		}
		editor.putString("player_saved_reward_card", giftString.toString());
		editor.commit();
	}

	/**
	 * Same format as the card offers, written to player_saved_reward_skill and committed at once.
	 */
	private void saveMerchantSkill(List<Skill> heroSkillList) {
		StringBuilder giftString = new StringBuilder();
		for (Skill s : heroSkillList) {
			giftString.append(s.id).append("|");
		}
		editor.putString("player_saved_reward_skill", giftString.toString());
		editor.commit();
	}

	/**
	 * Confirm dialog for buying one card offer; the No button, the Ok button and cancel all reset
	 * clickedBuy so the grid accepts taps again.
	 */
	private void showConfirmDialogCard(final int position, final String nome, final int price) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_confirm);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
		}

		TextView titleDialog = (TextView) dialog.findViewById(R.id.dialogTitle);
		titleDialog.setVisibility(View.GONE);

		TextView textDialog = (TextView) dialog.findViewById(R.id.dialogMessage);
		textDialog.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.coin_icon, 0, 0);
		textDialog.setText(Utils.fromHtml(String.format(getResources().getString(R.string.message_buy_coin), nome, String.valueOf(price))));
		fh.setFont(textDialog);

		Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);
		dialogButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.click);
				dialog.dismiss();
				clickedBuy = false;
			}
		});

		Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clickedBuy = false;
				// Values are read again from storage because other dialogs may have changed them
				// since the fields were last set.
				player_coin = sharedpreferences.getInt("player_coin", 50);
				player_deck = sharedpreferences.getString("player_deck", "");
				player_gem = sharedpreferences.getInt("player_gem", 1);
				player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
				player_life = sharedpreferences.getInt("player_life", 50);
				if (player_coin >= price) {
					SoundManager.getInstance().play(R.raw.buy_coin);
					// The bought card's id is added to the deck string; the new deck and coins are
					// put here and written by the commit inside saveMerchantCard a few lines
					// later.
					player_deck = DelimitedAppender.appendAndBuild(new StringBuilder().append(player_deck), heroCardList.get(position).id, "|");
					player_coin = player_coin - price;
					editor.putString("player_deck", player_deck);
					editor.putInt("player_coin", player_coin);
					textCoin.setText(String.valueOf(player_coin));
					setDeckText(player_deck);
					// The bought slot gets a fresh random card in the same position, so the grid
					// keeps its size, and the new offer list is saved.
					heroCardList.set(position, getRandomCard(globalCardList));
					saveMerchantCard(heroCardList);
					gridTowerCardAdapter.notifyDataSetChanged();
				} else {
					SoundManager.getInstance().play(R.raw.error);
					Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Cancel by back press or outside tap also clears clickedBuy, because that path skips both
		// buttons.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				clickedBuy = false;
			}
		});

		fh.setFont(dialogButtonNo);
		fh.setFont(dialogButton);
		dialog.show();
	}

	/**
	 * Confirm dialog for adding one skill offer; Utils.checkSkillAcquisition receives the skill
	 * and its gem price and may change several stored values, which are reloaded afterwards.
	 */
	private void showConfirmDialogSkill(final int position, final String nome, final int price) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_confirm);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
		}

		TextView titleDialog = (TextView) dialog.findViewById(R.id.dialogTitle);
		titleDialog.setVisibility(View.GONE);

		TextView textDialog = (TextView) dialog.findViewById(R.id.dialogMessage);
		textDialog.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gem_icon, 0, 0);
		textDialog.setText(Utils.fromHtml(String.format(getResources().getString(R.string.message_buy_gem), nome, String.valueOf(price))));
		fh.setFont(textDialog);

		Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);
		dialogButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.click);
				dialog.dismiss();
				clickedBuy = false;
			}
		});

		Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clickedBuy = false;
				Utils.checkSkillAcquisition(TowerMerchantActivity.this, sharedpreferences, editor, heroSkillList.get(position), price, false);
				editor.commit();

				//Reload the values the skill acquisition may have changed
				player_skill = sharedpreferences.getString("player_skill", "");
				player_deck = sharedpreferences.getString("player_deck", "");
				player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
				player_life = sharedpreferences.getInt("player_life", 50);
				player_coin = sharedpreferences.getInt("player_coin", 50);

				player_gem = sharedpreferences.getInt("player_gem", 1);
				DelimitedAppender.appendAndSetText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
				textCoin.setText(String.valueOf(player_coin));
				textGem.setText(String.valueOf(player_gem));
				setDeckText(player_deck);
				setSkillText(player_skill);
				// The bought slot is refilled with a new random skill; if none is found the slot
				// is removed and the grid shrinks by one.
				Skill skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
				if(skillAux!=null) {
					heroSkillList.set(position, skillAux);
				}else {
					heroSkillList.remove(position);
				}
				saveMerchantSkill(heroSkillList);
				gridTowerSkillAdapter.notifyDataSetChanged();

			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				clickedBuy = false;
			}
		});

		fh.setFont(dialogButtonNo);
		fh.setFont(dialogButton);
		dialog.show();
	}

	/**
	 * Exit dialog that cannot be cancelled; confirming advances the run and opens the map, while
	 * No re-enables the exit button through is_exit.
	 */
	private void showExitDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_confirm);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
		}

		TextView titleDialog = (TextView) dialog.findViewById(R.id.dialogTitle);
		titleDialog.setVisibility(View.GONE);

		TextView textDialog = (TextView) dialog.findViewById(R.id.dialogMessage);
		textDialog.setText(R.string.message_confirm_exit);
		textDialog.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exit_icon, 0, 0);
		fh.setFont(textDialog);

		Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);
		dialogButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.click);
				dialog.dismiss();
				is_exit = false;
			}
		});

		Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button is disabled before any other work so a second tap cannot start
				// the exit twice.
				btnExit.setClickable(false);
                btnExit.setOnClickListener(null);
				SoundManager.getInstance().play(R.raw.click);
				dialog.dismiss();
				AdsFlow.abandonRewarded(TowerMerchantActivity.this);
				int tower_merchant_blessing_1 = sharedpreferences.getInt("tower_merchant_blessing_1", 0);
				// A blessing 1 taken in this room moves the player to floor 7 and marks it as used
				// with value 2. Climbed floors grow by the skipped distance: from floor 3 with 10
				// climbed the total becomes 10 + (7 - 3) = 14.
				if (tower_merchant_blessing_1 == 1) {
					editor.putInt("tower_merchant_blessing_1", 2);
					editor.putString("player_floor", "7");
					editor.putString("player_route", "6|5|4|3|2|1|");
					editor.putInt("totalFloorClimbed", (7 - Integer.parseInt(player_floor)) + totalFloorClimbed);
					editor.putInt("player_node", 1);
				} else {
					// Without blessing 1 the run moves up one floor: floor "4" becomes "5" and the
					// climbed total grows by 1.
					int floor = Integer.valueOf(player_floor) + 1;
					editor.putString("player_floor", "" + floor);
					editor.putInt("totalFloorClimbed", 1 + totalFloorClimbed);
				}
				// Resets the room state so the next merchant draws fresh offers and gift, and sets
				// the service counters to 1.
				editor.putInt("player_saved_room", 1);
				editor.putString("player_saved_reward_card", "");
				editor.putString("player_saved_reward_skill", "");
				editor.putBoolean("player_saved_reward_coin", false);
				editor.putInt("heal_service_count", 1);
				editor.putInt("reroll_card_service_count", 1);
				editor.putInt("reroll_skill_service_count", 1);
				editor.commit();
				Intent intent = new Intent(TowerMerchantActivity.this, BuchheimWalkerActivity.class);
				finish();
				startActivity(intent);
				try {
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} catch (Exception e) {
				}
			}
		});

		fh.setFont(dialogButtonNo);
		fh.setFont(dialogButton);
		dialog.show();
	}

	/**
	 * Shown when the skill cap is reached; picking an owned skill swaps it for the offer at
	 * arrayPosition, and closing the dialog in any way clears clickedBuy.
	 */
	private void showSkillReplaceDialog(final int gemCost, final int arrayPosition) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tab_choose_skill);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
		}
		TextView skillpedia_text = (TextView) dialog.findViewById(R.id.textRemoveTransformDuplicate);
		skillpedia_text.setText(getString(R.string.message_skill_limit) + "\n" + getString(R.string.message_replace_skill));
		fh.setFont(skillpedia_text);
		Button okBtn = (Button) dialog.findViewById(R.id.close);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedBuy = false;
				dialog.dismiss();

			}
		});

		ListGenericSkillAdapter adapter = new ListGenericSkillAdapter(this, skillDeckList);
		final RecyclerView recyclerview = (RecyclerView) dialog.findViewById(R.id.recyclerviewremove);

		adapter.setOnItemClickListener(new ListGenericSkillAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				dialog.dismiss();
				clickedBuy = false;
				//Replace Skill
				player_skill = sharedpreferences.getString("player_skill", "");
				// The chosen skill's id is replaced in the stored skill string by the new id
				// followed by "|", and the string is committed before checkSkillAcquisition runs
				// with its replace flag set to true.
				player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, skillDeckList.get(position).id, heroSkillList.get(arrayPosition).id + "|");
				editor.putString("player_skill", player_skill);
				editor.commit();
				Utils.checkSkillAcquisition(TowerMerchantActivity.this, sharedpreferences, editor, heroSkillList.get(arrayPosition), gemCost, true);
				editor.commit();

				//Reload the values the skill acquisition may have changed
				player_skill = sharedpreferences.getString("player_skill", "");
				player_deck = sharedpreferences.getString("player_deck", "");
				player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
				player_life = sharedpreferences.getInt("player_life", 50);
				player_coin = sharedpreferences.getInt("player_coin", 50);

				player_gem = sharedpreferences.getInt("player_gem", 1);
				DelimitedAppender.appendAndSetText(new StringBuilder().append(player_life).append("/"), player_maxlife, textHp);
				textCoin.setText(String.valueOf(player_coin));
				textGem.setText(String.valueOf(player_gem));
				setDeckText(player_deck);
				setSkillText(player_skill);
				Skill skillAux = Utils.getRandomSkill(globalSkillList, player_skill, heroSkillList, sharedpreferences);
				if(skillAux!=null) {
					heroSkillList.set(arrayPosition, skillAux);
				}else {
					heroSkillList.remove(arrayPosition);
				}
				saveMerchantSkill(heroSkillList);
				gridTowerSkillAdapter.notifyDataSetChanged();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				clickedBuy = false;
			}
		});

		recyclerview.setLayoutManager(new LinearLayoutManager(this));
		recyclerview.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * Monk upgrade dialog: all five specializations are listed, and picking one stores it as the
	 * monk upgrade, raises the counter up to 5 and charges shinyPrice, which is 0 or 150.
	 */
	private void showUpgradeServiceMonkDialog(final int shinyPrice) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tab_upgrade_skill);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
		}

		TextView textBonus = (TextView) dialog.findViewById(R.id.textBonus);
		textBonus.setVisibility(View.GONE);

		TextView textTraining = (TextView) dialog.findViewById(R.id.textTraining);
		textTraining.setVisibility(View.VISIBLE);
		fh.setFont(textTraining);
		// Shows the next training step, such as "1 -> 2"; from a count of 5 the text shows the
		// maximum instead.
		if(upgrade_service_count<5) {
			textTraining.setText(getString(R.string.text_upgrade_skill_training) + ": " + (upgrade_service_count) + " -> " + (upgrade_service_count + 1));
		}else{
			textTraining.setText(getString(R.string.text_upgrade_skill_training) + ": 5 MAX");
		}
		Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//CREATE & FILL THE LIST
		List<Skill> spec_list = new ArrayList<>();

		// Each option is a Skill built only to feed ListGenericUpgradeAdapter; its id from "1" to
		// "5" picks the stored upgrade key in the click handler.
		Skill specialization1 = new Skill("1", "", getString(R.string.title_merchant_upgrade_skill_monk_1), "text_merchant_upgrade_skill_monk_1", "upgrade_skill_monk_1", "", "", "");
		Skill specialization2 = new Skill("2", "", getString(R.string.title_merchant_upgrade_skill_monk_2), "text_merchant_upgrade_skill_monk_2", "upgrade_skill_monk_2", "", "", "");
		Skill specialization3 = new Skill("3", "", getString(R.string.title_merchant_upgrade_skill_monk_3), "text_merchant_upgrade_skill_monk_3", "upgrade_skill_monk_3", "", "", "");
		Skill specialization4 = new Skill("4", "", getString(R.string.title_merchant_upgrade_skill_monk_4), "text_merchant_upgrade_skill_monk_4", "upgrade_skill_monk_4", "", "", "");
		Skill specialization5 = new Skill("5", "", getString(R.string.title_merchant_upgrade_skill_monk_5), "text_merchant_upgrade_skill_monk_5", "upgrade_skill_monk_5", "", "", "");

		spec_list.add(specialization1);
		spec_list.add(specialization2);
		spec_list.add(specialization3);
		spec_list.add(specialization4);
		spec_list.add(specialization5);

		ListGenericUpgradeAdapter adapter = new ListGenericUpgradeAdapter(this, spec_list);
		RecyclerView recyclerview = (RecyclerView) dialog.findViewById(R.id.recyclerviewspecialization);

		adapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				player_coin = sharedpreferences.getInt("player_coin", 50);
				player_deck = sharedpreferences.getString("player_deck", "");

				// With a price of 0 this check always passes, so a monk with player_bonus 3 gets
				// the training free.
				if(player_coin>=shinyPrice) {
					SoundManager.getInstance().play(R.raw.skill_upgrade);
					editor.putBoolean("player_skill_upgrade", true);
					if(upgrade_service_count<5) {
						editor.putInt("upgrade_service_count", upgrade_service_count + 1);
					}
					if(spec_list.get(position).id.equals("1")){
						editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_1");
					}
					else if(spec_list.get(position).id.equals("2")){
						editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_2");
					}
					else if(spec_list.get(position).id.equals("3")){
						editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_3");
					}
					else if(spec_list.get(position).id.equals("4")){
						editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_4");
					}
					else if(spec_list.get(position).id.equals("5")){
						editor.putString("player_skill_upgrade_monk", "upgrade_skill_monk_5");
					}
                    // Only with player_bonus 3 is monk_trained stored, so otherwise the service is
                    // hidden for this visit only and onCreate offers it again in a later merchant
                    // room.
                    if(player_bonus==3){
                        editor.putBoolean("monk_trained", true);
                    }
					player_coin = player_coin - shinyPrice;
					editor.putInt("player_coin", player_coin);
					editor.commit();
					service_layout4.setVisibility(View.INVISIBLE);
					textCoin.setText(String.valueOf(player_coin));
					dialog.dismiss();
				}else {
					dialog.dismiss();
					SoundManager.getInstance().play(R.raw.error);
					Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
				}

			}
		});

		recyclerview.setLayoutManager(new LinearLayoutManager(this));
		recyclerview.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * Runemaster dialog listing only runes below level 4; each pick raises that rune by one level
	 * for 100 coins and raises the shared counter.
	 */
	private void showUpgradeServiceRunemasterDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tab_upgrade_skill);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
		}

		TextView textBonus = (TextView) dialog.findViewById(R.id.textBonus);
		textBonus.setVisibility(View.GONE);

		Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//CREATE & FILL THE LIST
		List<Skill> spec_list = new ArrayList<>();

		// Titles and text keys come from StringFormatter applied to the current rune level; the
		// ids "1" to "4" map to the four lvl_rune preference keys.
		Skill greenRune = new Skill("1", "", StringFormatter.format(new StringBuilder("Green Rune lvl "), player_lvl_rune_1, 1), StringFormatter.format(new StringBuilder("rune_green_"), player_lvl_rune_1, 1), "rune_green_evoke", "", "", "");
		Skill redRune = new Skill("2", "", StringFormatter.format(new StringBuilder("Red Rune lvl "), player_lvl_rune_2, 1), StringFormatter.format(new StringBuilder("rune_red_"), player_lvl_rune_2, 1), "rune_red_evoke", "", "", "");
		Skill blueRune = new Skill("3", "", StringFormatter.format(new StringBuilder("Blue Rune lvl "), player_lvl_rune_3, 1), StringFormatter.format(new StringBuilder("rune_blue_"), player_lvl_rune_3, 1), "rune_blu_evoke", "", "", "");
		Skill yellowRune = new Skill("4", "", StringFormatter.format(new StringBuilder("Yellow Rune lvl "), player_lvl_rune_4, 1), StringFormatter.format(new StringBuilder("rune_yellow_"), player_lvl_rune_4, 1), "rune_yellow_evoke", "", "", "");

		// A rune at level 4 is left out of the list, so with every rune at 4 the dialog shows no
		// options.
		if(player_lvl_rune_1<4) {
			spec_list.add(greenRune);
		}
        if(player_lvl_rune_2<4) {
			spec_list.add(redRune);
		}
        if(player_lvl_rune_3<4) {
			spec_list.add(blueRune);
		}
        if(player_lvl_rune_4<4) {
			spec_list.add(yellowRune);
		}

		ListGenericUpgradeAdapter adapter = new ListGenericUpgradeAdapter(this, spec_list);
		RecyclerView recyclerview = (RecyclerView) dialog.findViewById(R.id.recyclerviewspecialization);

		adapter.setOnItemClickListener(new ListGenericUpgradeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

                player_coin = sharedpreferences.getInt("player_coin", 0);
                // Coins are re-read from storage here, which may differ from the value shown when
                // the dialog was opened.
                if(player_coin>=100 ){
                    SoundManager.getInstance().play(R.raw.skill_upgrade);
                    upgrade_service_count = upgrade_service_count + 1;
                    editor.putInt("upgrade_service_count", upgrade_service_count);
                    if(spec_list.get(position).id.equals("1")){
                        player_lvl_rune_1 = player_lvl_rune_1 + 1;
                        editor.putString("lvl_rune_1", String.valueOf(player_lvl_rune_1));
                    }
                    else if(spec_list.get(position).id.equals("2")){
                        player_lvl_rune_2 = player_lvl_rune_2 + 1;
                        editor.putString("lvl_rune_2", String.valueOf(player_lvl_rune_2));
                    }
                    else if(spec_list.get(position).id.equals("3")){
                        player_lvl_rune_3 = player_lvl_rune_3 + 1;
                        editor.putString("lvl_rune_3", String.valueOf(player_lvl_rune_3));
                    }
                    else if(spec_list.get(position).id.equals("4")){
                        player_lvl_rune_4 = player_lvl_rune_4 + 1;
                        editor.putString("lvl_rune_4", String.valueOf(player_lvl_rune_4));
                    }
                    player_coin = player_coin - 100;
                    editor.putInt("player_coin", player_coin);
                    editor.commit();
                    // The service hides once four rune upgrades have been bought in total,
                    // whichever runes they went to.
                    if(upgrade_service_count==4){
						service_layout4.setVisibility(View.INVISIBLE);
                    }
                    textCoin.setText(String.valueOf(player_coin));
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                    SoundManager.getInstance().play(R.raw.error);
                    Toast.makeText(getApplicationContext(), getText(R.string.text_no_money), Toast.LENGTH_LONG).show();
                }
			}
		});

		recyclerview.setLayoutManager(new LinearLayoutManager(this));
		recyclerview.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * Asks the player to watch a rewarded video; isBonus 0 is the gift, 1 is blessing 1 and 2 is
	 * blessing 2, which selects the message, the ad placement and the button bound to the ad UI.
	 */
	private void showVideoDialog(final int isBonus) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView titleDialog = (TextView) dialog.findViewById(R.id.dialogTitle);
        titleDialog.setVisibility(View.GONE);

        TextView textDialog = (TextView) dialog.findViewById(R.id.dialogMessage);
        if(isBonus==0) {
			textDialog.setText(R.string.message_video_gift);
		}else {
			textDialog.setText(R.string.message_video_merchant_bonus);
		}
        textDialog.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_media, 0, 0);
        fh.setFont(textDialog);

        Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });

        Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();

                // Any value other than 0 or 1 falls through to TOWER_REVIVE and btnBuyService6,
                // which matches service 6 passing 2.
                AdPlacement placement =
                        isBonus == 0
                                ? AdPlacement.TOWER_GIFT
                                : (isBonus == 1 ? AdPlacement.TOWER_LIFT : AdPlacement.TOWER_REVIVE);
				TextView adBtn = isBonus == 0 ? btnGift
						: (isBonus == 1 ? btnBuyService5 : btnBuyService6);
				// giveReward is passed as the callback for the ad flow with the same isBonus; the
				// opportunity key gets the service number appended, such as ":1" for blessing 1.
				AdsFlow.rewarded(
						TowerMerchantActivity.this,
						placement,
						rewardOpportunityKey + ":" + isBonus,
						() -> giveReward(isBonus),
						RewardedUi.bind(adBtn, adBtn));
            }
        });

        fh.setFont(dialogButtonNo);
        fh.setFont(dialogButton);
        dialog.show();
    }

    /**
     * Grants one of the three rewards; it checks storage first, so a reward already recorded there
     * is not granted a second time even if both the ad path and the direct path reach it.
     */
    private void giveReward(int isBonus) {
    	String bonus_id = "tower_merchant_blessing_1";
    	if(isBonus == 0){
    		bonus_id = "player_saved_reward_coin";
		}
    	else if(isBonus == 1){
    		bonus_id = "tower_merchant_blessing_1";
		}else{
    		bonus_id = "tower_merchant_blessing_2";
		}

		// The gift is stored as a boolean and the blessings as ints, so the check reads the key
		// with the matching type and grants only when the gift is unset or the blessing is 0 or
		// less.
		if(isBonus == 0 ? !sharedpreferences.getBoolean(bonus_id, false) :
				sharedpreferences.getInt(bonus_id, 0)<=0){
            if(isBonus == 0){
            	if(!isRewardGiven){
            		isRewardGiven = true;
					player_saved_reward_coin = true;
					SoundManager.getInstance().play(R.raw.buy_coin);

					// Pirates with bonus 1 in either slot get double coins: a value of 70 becomes
					// 140.
					int coin = Utils.randomBetween(55, 95);
					if (player_class.equals("pirate") && (player_bonus == 1 || player_bonus2 == 1)) {
						coin = coin + coin;
					}
					int drawGem = 0;
					// Luxury Gift adds one gem, re-read from storage before adding, and passes 1
					// to the reward dialog so the gem is shown with the coins.
					if(skill_luxury_gift){
						drawGem = 1;
						player_gem = sharedpreferences.getInt("player_gem", 0) + 1;
						textGem.setText(String.valueOf(player_gem));
						editor.putInt("player_gem", player_gem);
					}
					ViewDialog.showRewardDialog(this, fh, coin, drawGem);
					// Coins are added to the stored value rather than the field, then the
					// opened-gift flag and the coins are committed together.
					player_coin = sharedpreferences.getInt("player_coin", 50) +  coin;
					textCoin.setText(String.valueOf(player_coin));
					editor.putInt("player_coin", player_coin);
					editor.putBoolean("player_saved_reward_coin", player_saved_reward_coin);
					editor.commit();
					btnGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_gift_opened, 0, 0, 0);
				}
			}else if(isBonus == 1){
                // Blessing 1 is stored as 1 so the exit handler applies its floor jump; the aura
                // animation starts at once, as onCreate does on reopen.
                SoundManager.getInstance().play(R.raw.skill_upgrade);
				editor.putInt("tower_merchant_blessing_1", 1);
				editor.commit();
				service_layout5.setVisibility(View.INVISIBLE);

                bless.setImageResource(R.drawable.sprite_animation_aura_thunder_exit);
                AnimationDrawable blessAnimation = (AnimationDrawable) bless.getDrawable();
                blessAnimation.start();

            }else{
                SoundManager.getInstance().play(R.raw.skill_upgrade);
				editor.putInt("tower_merchant_blessing_2", 1);
				editor.commit();
				service_layout6.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns false when the card's name contains "*" and some deck card's name contains the whole
     * name of this card, so such a card is not offered twice; cards without "*" always pass.
     */
    public boolean checkEqualQuest(HeroCard c, String[] card){
        if(c.name.contains("*")) {
            for (int j = 0; j < card.length; j++) {
                HeroCard d = globalCardList.get(Integer.valueOf(card[j]));
                if (d.name.contains(c.name)) {
                    Log.d("QUESTCHECK", c.name + " - " + d.name);
                    return false;
                }
            }
        }
        return true;
    }

	/**
	 * Draws random entries from cardList until one is not already on offer, passes checkEqualQuest
	 * against the current deck, and has neither id "63" nor rarity "null", "0", "97", "98" or
	 * "99". At least one such card must exist or the loop keeps drawing.
	 */
	public HeroCard getRandomCard(ArrayList <HeroCard> cardList)
	{
		HeroCard randomCard;
        String[] card = player_deck.split("\\|");

		Random random  = new Random();
		int rand = random.nextInt(cardList.size() );
        randomCard      = cardList.get(rand);
        boolean isNotEqual = checkEqualQuest(randomCard, card);
		while( heroCardList.contains(cardList.get(rand)) ||
                !isNotEqual                                 ||
                cardList.get(rand).rarity.equals("null")    ||
                cardList.get(rand).id.equals("63")          ||
                cardList.get(rand).rarity.equals("0")       ||
                cardList.get(rand).rarity.equals("97")      ||
                cardList.get(rand).rarity.equals("98")      ||
                cardList.get(rand).rarity.equals("99")){
			rand = random.nextInt(cardList.size() );
			randomCard = cardList.get(rand);
            isNotEqual = checkEqualQuest(randomCard, card);
		}

        // The price is set on the card object taken from cardList, so the same object in that list
        // carries the new price afterwards; rarity 1, 2 and 3 map to 100, 200 and 300 coins.
        if(cardList.get(rand).rarity.equals("1")){
            randomCard.price = 100 + "";
        }
        if(cardList.get(rand).rarity.equals("2")){
            randomCard.price = 200 + "";
        }
        if(cardList.get(rand).rarity.equals("3")){
            randomCard.price = 300 + "";
        }
		return randomCard;
	} 

    /**
     * Plays a one-off sprite over the card stand after a card reroll; setAnimationImageSkill and
     * setAnimationImageHeal do the same for the skill stand and the heal.
     */
    public void setAnimationImageCard(){
        spritemarketCard.setImageResource(R.drawable.sprite_animation_magic_point);
        AnimationDrawable healAnimation = (AnimationDrawable) spritemarketCard.getDrawable();
        healAnimation.start();
    }

    public void setAnimationImageSkill(){
        spritemarketSkill.setImageResource(R.drawable.sprite_animation_magic_point);
        AnimationDrawable healAnimation = (AnimationDrawable) spritemarketSkill.getDrawable();
        healAnimation.start();
    }

    public void setAnimationImageHeal(){
        spritemarketHeal.setImageResource(R.drawable.sprite_animation_healplayer);
        AnimationDrawable healAnimation = (AnimationDrawable) spritemarketHeal.getDrawable();
        healAnimation.start();
    }

	/**
	 * Rebuilds cardDeckList from a deck string after a purchase and blinks the deck label; it
	 * assigns a new list, so the info dialog sees the change on its next opening.
	 */
	public void setDeckText(String cardList){
		textDeck.startAnimation(animBlink);
		ArrayList <HeroCard>  deck = new  ArrayList <>();
        String[] card = cardList.split("\\|");
        for (int j = 0; j < card.length; j++) {
            HeroCard cardAux = globalCardList.get(Integer.parseInt(card[j]));
            deck.add(cardAux);
        }
		cardDeckList = deck;
	}

	/**
	 * Rebuilds skillDeckList with the same rule as onCreate, leaving out entry 0 of the string,
	 * and blinks the deck label because skills are shown through it too.
	 */
	public void setSkillText(String skillList){
		textDeck.startAnimation(animBlink);
		ArrayList <Skill>  skill = new  ArrayList <>();
        String[] extra = skillList.split("\\|");
        for (int j = 0; j < extra.length; j++) {
            Skill skillAux = globalSkillList.get(Integer.parseInt(extra[j]));
            if(j>0){
                skill.add(skillAux);
            }
        }
		skillDeckList = skill;
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system UI is hidden again whenever the window regains focus, for example after a
        // dialog or toast closes.
        if (hasFocus)
            Utils.hideSystemUI(this);
    }

    @Override
    public void onPause() {
        super.onPause();
		// Music pauses when leaving the screen; onRestart resumes it from the start.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}

        //Stop when you leave the activity
		((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

	@Override
	public void onResume() {
		super.onResume();
		Utils.hideSystemUI(this);
        //Timer restart when you enter the activity
		if (!dialog.isAnyDialogOpen) {
			((MyApplication) getApplication()).getTimerRun().startTimer(this);
		}
	}

    @Override
	public void onRestart(){
		super.onRestart();
		if(!SoundManager.isMusicMuted()){
			// Restart plays the track from the beginning rather than resuming, and only when music
			// is not muted.
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The player is released and set to null once the activity is destroyed; the other
		// lifecycle methods use it without a null check.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
        // Back does not leave the room; it reloads the settings and opens the pause dialog, so
        // leaving goes only through the exit dialog.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn   = sharedpreferences.getBoolean("isAuto", false);
        show_timer  = sharedpreferences.getBoolean("isTimer", true);
		dialog.showPauseDialog(this, editor, fh, null, 3, 0, getString(R.string.tutorial_merchant), enemy_speed, auto_turn, show_timer, true);
	}
}
