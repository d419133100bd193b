package it.talnovio.heroesadventurecard.Activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

	//LOGGING GAME STATS-------------------------------------//
	private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
	private boolean isMultipleAttack = false;
	private SharedPreferences sharedpreferences;
	private Boolean is_tournament;

	//DIALOGS------------------------------------------------//
	private Dialog dialogCardDraw;
	private Dialog dialogVictory;

	//TEXT VIEW ---------------------------------------------//
	private TextView textViewDrawPile;
	private TextView textViewDiscardPile;
	private TextView textViewExilePile;
	private TextView textViewMana;
	private TextView textViewPlayerOvercharge;

	//ANIMATIONS--------------------------------------------//
	private Animation startAlphaAnimation;
	private Animation startRotateAnimation;
	private ImageView damageEffectPlayer;

	private ImageView effectClassBack;
	private ImageView effectClassFront;
	private ImageView effectCardsFront;
	private Button transformButton;
	private RelativeLayout transform;
	//Enemies--------------------------------------------//
	private EnemyCard enemy1 = new EnemyCard(false);
	private EnemyCard enemy2 = new EnemyCard(false);
	private EnemyCard enemy3 = new EnemyCard(false);

	private int isExtraTurn = 0;
	//Global class card count--------------------------------------------//
	private int cardAngelsGlobal = 0;
	private int cardDemonsGlobal = 0;
	private int cardFairiesGlobal = 0;
	private int cardBeastmenGlobal = 0;
	private int cardRobotsGlobal = 0;
	private int cardAncientsGlobal = 0;
	private int cardElvesGlobal = 0;
	private int cardDwarvesGlobal = 0;
	//Global variables--------------------------------------------//
	private Player player = new Player();

	//GLOBAL ARRAYLIST CARDS--------------------------------------------//
	private ArrayList<HeroCard> globalCardList = new ArrayList<>();
	private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
	private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
	private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
	private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();

	private GameAdapter gameAdapter;

	private int overcharged_electrify = 0;
	//Necromancy-------------------------------------------//
	private int necromancyPoints = 0;

	private boolean skill_monk = false;

	//Cultist-------------------------------------------//
	private boolean cultistLight;

	//Druid-------------------------------------------//
	private boolean beastDruid = false;
	private int druidValue = 0;
	private int increase_druid_count = 0;

	//selection image
	private ImageView imageViewClass;
	private ImageView imageViewMana;
	private TextView textViewDruid;

	//Skill Cards ---------------------------------//
	private boolean skill_spiked_shield = false;
	private boolean skill_spiked_gloves = false;
	private boolean skill_thunder_blast = false;
	private boolean skill_toxic_aura = false;
	private boolean skill_fully_charged = false;
	private boolean skill_staff_charges = false;
	private boolean skill_evoker_staff = false;
	private boolean triggered_evoker_staff = false;
	private boolean dodged = false;

	//Dragon hp------------------------------------//
	private int dragonLeftHp = -1;
	private int dragonCenterHp = -1;
	private int dragonRightHp = -1;

	private boolean mFinished = false;

	// Swaps the cultist cards between their light and dark versions in every pile
	private void cultistSwitch(Boolean animation) {
		// All four piles are processed, so a cultist card switches wherever it currently sits.
		ArrayList<ArrayList<HeroCard>> allCards = new ArrayList<>();
		allCards.add(drawCardArrayList);
		allCards.add(handCardArrayList);
		allCards.add(discardCardArrayList);
		allCards.add(exileCardArrayList);


		if (cultistLight) {
			for (ArrayList<HeroCard> cardLists : allCards) {
				for (int i = 0; i < cardLists.size(); i++) {
					// Switching back only finds these cards if the entries at globalCardList 328
					// to 333 carry ids "328" to "333". Each id is paired with the card six
					// positions away.
					if (cardLists.get(i).id.equals("322")) {
						cardLists.set(i, globalCardList.get(328));
					} else if (cardLists.get(i).id.equals("323")) {
						cardLists.set(i, globalCardList.get(329));
					} else if (cardLists.get(i).id.equals("324")) {
						cardLists.set(i, globalCardList.get(330));
					} else if (cardLists.get(i).id.equals("325")) {
						cardLists.set(i, globalCardList.get(331));
					} else if (cardLists.get(i).id.equals("326")) {
						cardLists.set(i, globalCardList.get(332));
					} else if (cardLists.get(i).id.equals("327")) {
						cardLists.set(i, globalCardList.get(333));
						cardAngelsGlobal--;
						cardDemonsGlobal++;
					} else {
						// Every other card is corrupted on each switch in either direction, unless
						// its rarity is "0" or "97". Two switches in a row do not undo this.
						if (!cardLists.get(i).rarity.equals("0") && !cardLists.get(i).rarity.equals("97")) {
							cardLists.get(i).setCorrupted(true);
						}
					}
				}
			}
			cultistLight = false;
			ImageLoader.get().load(R.drawable.choose_cultist_dark).into(imageViewClass);
		} else {
			for (ArrayList<HeroCard> cardLists : allCards) {
				for (int i = 0; i < cardLists.size(); i++) {
					if (cardLists.get(i).id.equals("328")) {
						cardLists.set(i, globalCardList.get(322));
					} else if (cardLists.get(i).id.equals("329")) {
						cardLists.set(i, globalCardList.get(323));
					} else if (cardLists.get(i).id.equals("330")) {
						cardLists.set(i, globalCardList.get(324));
					} else if (cardLists.get(i).id.equals("331")) {
						cardLists.set(i, globalCardList.get(325));
					} else if (cardLists.get(i).id.equals("332")) {
						cardLists.set(i, globalCardList.get(326));
					} else if (cardLists.get(i).id.equals("333")) {
						cardLists.set(i, globalCardList.get(327));
						cardDemonsGlobal--;
						cardAngelsGlobal++;
					} else {
						if (!cardLists.get(i).rarity.equals("0") && !cardLists.get(i).rarity.equals("97")) {
							cardLists.get(i).setCorrupted(true);
						}
					}
				}
			}
			cultistLight = true;
			ImageLoader.get().load(R.drawable.choose_cultist_light).into(imageViewClass);
		}
		//Update Card Adapter
		gameAdapter.updateAllCardsWithRotation(true);
		// The transform button is disabled only on the animated path.
		if (animation) {
			effectClassFront.setVisibility(View.VISIBLE);
			effectClassFront.setImageResource(R.drawable.sprite_animation_aura_cultist);
			((AnimationDrawable) effectClassFront.getDrawable()).start();

			transformButton.setClickable(false);
			transformButton.setBackgroundResource(R.drawable.button_back_disable);
		}
	}

	/**
	 * Static accessors like this one let other classes read or change private state through a
	 * given instance.
	 */
	public static int getIsExtraTurn(GameActivity gameActivity) {
		return gameActivity.isExtraTurn;
	}

	public static boolean isSkillSpikedGloves(GameActivity gameActivity) {
		return gameActivity.skill_spiked_gloves;
	}

	public static void resetDodged(GameActivity gameActivity) {
		gameActivity.dodged = false;
	}

	public static void fireCannons(GameActivity gameActivity, EnemyCard enemyCard) {
		gameActivity.cannonsFire(enemyCard);
	}

	private void damageNecro() {
		// With the necromancer2 bonus, each living enemy takes the points as Burn instead of
		// direct damage, and no sound is played.
		if (player.player_bonus.contains("necromancer2")) {
				if(enemy1.isAlive) { applyBurn(enemy1, necromancyPoints); }
				if(enemy2.isAlive) { applyBurn(enemy2, necromancyPoints); }
				if(enemy3.isAlive) { applyBurn(enemy3, necromancyPoints); }
		} else {
			SoundManager.getInstance().play(R.raw.necromancy);
			damageAllUniqueDamage(necromancyPoints, 10, 2, false, 1);

		}
	}

	private void dismissCardDrawDialog() {
		if (dialogCardDraw != null) {
			if (dialogCardDraw.isShowing()) {
				dialogCardDraw.dismiss();
			}
			// The field is cleared after dismissing, so a later call does nothing and does not
			// dismiss again.
			dialogCardDraw = null;
		}
	}

	private void dismissVictoryDialog() {
		if (dialogVictory != null) {
			if (dialogVictory.isShowing()) {
				dialogVictory.dismiss();
			}
			// The field is cleared after dismissing, so a later call does nothing and does not
			// dismiss again.
			dialogVictory = null;
		}
	}

	private void druidBeastHumanForm(boolean beastForm) {
		SoundManager.getInstance().play(R.raw.change_form);
		if (beastForm) {
			// Entering beast form hides the transform control. The human-form branch does not show
			// it again.
			transform.setVisibility(View.GONE);
			if (player.player_bonus.contains("druid1")) removeDebuff();
			if (player.player_bonus.contains("druid5")) {
					if(enemy1.isAlive) { applyElectrify(enemy1, 4);}
					if(enemy2.isAlive) { applyElectrify(enemy2, 4);}
					if(enemy3.isAlive) { applyElectrify(enemy3, 4);}
			}
			if (player.player_skill_upgrade) {
				gainShield(null, true, player.player_thorns, 2);
			}
			imageViewMana.setImageResource(R.drawable.mana_druid);
			// Mana above the maximum is kept. Only mana at or below it is refilled to the maximum.
			if (player.player_mana <= player.player_maxMana) {
				player.player_mana = player.player_maxMana;
				textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
				gainManaEffect();
				gameLogString.appendLine("<font color=yellow>Mana</font> replenished");
			}

			effectClassBack.setVisibility(View.VISIBLE);
			effectClassBack.startAnimation(startRotateAnimation);
			ImageLoader.get().load(R.drawable.druid_beast).into(imageViewClass);

			effectCardsFront.setVisibility(View.VISIBLE);
			effectCardsFront.setImageResource(R.drawable.sprite_animation_swap_druid);
			((AnimationDrawable) effectCardsFront.getDrawable()).start();

			beastDruid = true;

			if (player.player_bonus.contains("druid4")) {
				// Max life only grows while the in-memory count still equals the saved value. With
				// a saved value of 2, the count goes to 3 and adds 5 life. Later transforms fail
				// the check until the preference changes. The count stops at 10, so this adds at
				// most 50 max life.
				if (increase_druid_count == sharedpreferences.getInt("increase_druid_count", 0)) {
					if (increase_druid_count < 10) {
						increase_druid_count += 1;
						player.player_maxLife += 5;
						player.player_life += 5;
						setHpProgressBar();
					}
				}
			}

			//receive beast cards
			discardCardArrayList.addAll(handCardArrayList);
			handCardArrayList.clear();
			ErrorLogger.showSize(discardCardArrayList, textViewDiscardPile);

			// refresh hand cards
			handCardArrayList.add(globalCardList.get(188));
			handCardArrayList.add(globalCardList.get(189));
			handCardArrayList.add(globalCardList.get(190));
			handCardArrayList.add(globalCardList.get(191));
			gameAdapter.updateAllCardsWithRotation(true);
		} else {
			Log.d("DRUID", "BeastForm-> " + beastForm);
			imageViewClass.setImageResource(R.drawable.choose_druid);
			imageViewMana.setImageResource(R.drawable.mana_icon);

			// stop form animations
			startRotateAnimation.cancel();
			startAlphaAnimation.cancel();
			effectClassBack.setVisibility(View.GONE);

			//deactivate damage effect in druid beast
			damageEffectPlayer.setVisibility(View.INVISIBLE);

			// Human form does not give back the old hand. It only clears the visuals and resets
			// the druid value to 0.
			beastDruid = false;
			druidValue = 0;
			textViewDruid.setText("0");

		}

	}

	public static boolean isMultipleAttack(GameActivity gameActivity) {
		return gameActivity.isMultipleAttack;
	}

	public static boolean isSkillSpikedShield(GameActivity gameActivity) {
		return gameActivity.skill_spiked_shield;
	}

	public static void setDragonCenterHp(GameActivity gameActivity, int i) {
		gameActivity.dragonCenterHp = i;
	}

	public static void triggerEndTurnDebuff(GameActivity gameActivity) {
		gameActivity.checkEndTurnDebuff();
	}

	private void evokeCard(HeroCard evokedCard, boolean addToHand, boolean addToDiscard, boolean addToExile, boolean addToDraw) {

		gameLogString.appendLine(evokedCard.name + " <font color=yellow>Evoked</font>");

		if (skill_monk) {
			// Only one upgrade string can match, so at most one style is added per evoke. The
			// missing courage or knowledge keyword is added along with it. A card that already has
			// the opposite keyword or the same style is skipped.
			if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_1") && evokedCard.type.equals("1") && !evokedCard.text.contains("knowledge") && !evokedCard.text.contains("crane_style")) {
				if (evokedCard.text.contains("courage")) {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|crane_style");
				} else {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|courage|crane_style");
				}
			}
			if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_2") && evokedCard.type.equals("1") && !evokedCard.text.contains("knowledge") && !evokedCard.text.contains("tiger_style")) {
				if (evokedCard.text.contains("courage")) {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|tiger_style");
				} else {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|courage|tiger_style");
				}
			}
			if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_3") && evokedCard.type.equals("2") && !evokedCard.text.contains("courage") && !evokedCard.text.contains("viper_style")) {
				if (evokedCard.text.contains("knowledge")) {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|viper_style");
				} else {
					// Knowledge is set to "2" only when the knowledge keyword is added here. Cards
					// that already had knowledge keep their value.
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|knowledge|viper_style");
					evokedCard.knowledge = "2";
				}
			}
			if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_4") && evokedCard.type.equals("2") && !evokedCard.text.contains("courage") && !evokedCard.text.contains("mantis_style")) {
				if (evokedCard.text.contains("knowledge")) {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|mantis_style");
				} else {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|knowledge|mantis_style");
					evokedCard.knowledge = "2";
				}
			}
			// Unlike the other upgrades, this one ignores the card type.
			if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_5") && !evokedCard.text.contains("knowledge") && !evokedCard.text.contains("panda_style")) {
				if (evokedCard.text.contains("courage")) {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|panda_style");
				} else {
					evokedCard.text = ErrorLogger.concat(evokedCard.text, "|courage|panda_style");
				}
			}
		}

		if (addToHand) {
			// Cards with these names never go to the hand. The other pile flags still apply to
			// them.
			if (!evokedCard.name.contains("Ultron Battery") && !evokedCard.name.contains("Captain Treasure") && !evokedCard.name.contains("Star Fish") && !evokedCard.name.contains("Fairy Fish")) {
				handCardArrayList.add(evokedCard);
			}
		}
		if (addToDraw) {
			drawCardArrayList.add(evokedCard);
			ErrorLogger.showSize(drawCardArrayList, textViewDrawPile);
		}
		if (addToDiscard) {
			discardCardArrayList.add(evokedCard);
			ErrorLogger.showSize(discardCardArrayList, textViewDiscardPile);
		}
		if (addToExile) {
			exileCardArrayList.add(evokedCard);
			ErrorLogger.showSize(exileCardArrayList, textViewExilePile);
		}
		// The flag is never reset in this class. Only the first evoke after it is cleared adds one
		// to every class count.
		if (skill_evoker_staff && !triggered_evoker_staff) {
			cardAngelsGlobal++;
			cardDemonsGlobal++;
			cardFairiesGlobal++;
			cardBeastmenGlobal++;
			cardRobotsGlobal++;
			cardAncientsGlobal++;
			cardElvesGlobal++;
			cardDwarvesGlobal++;
			triggered_evoker_staff = true;
		}
	}

	public static void invokeExpDialogDialogHandler(GameActivity gameActivity, DialogInterface dialogInterface) {
		gameActivity.expDialogDismissed(dialogInterface);
	}

	public static Boolean getIsTournament(GameActivity gameActivity) {
		return gameActivity.is_tournament;
	}

	public static boolean isSkillThunderBlast(GameActivity gameActivity) {
		return gameActivity.skill_thunder_blast;
	}

	public static void setDragonLeftHp(GameActivity gameActivity, int i) {
		gameActivity.dragonLeftHp = i;
	}

	public static void triggerEndTurnWorldDebuff(GameActivity gameActivity) {
		gameActivity.checkEndTurnWorldDebuff();
	}

	private void findAndUpgradeCard(int original) {
		// A card with id N is replaced by the entry at globalCardList index N+1. For example, id
		// "50" becomes globalCardList.get(51). Every copy in all four piles is replaced.
		int upgraded = original + 1;

		Log.d("QUESTUPGRADE", "findAndUpgradeCard");

		for (int i = 0; i < handCardArrayList.size(); i++) {
			if (handCardArrayList.get(i).id.equals(String.valueOf(original))) {
				Log.d("QUESTUPGRADE", "quest|hand");
				handCardArrayList.set(i, globalCardList.get(upgraded));
			}
		}

		for (int i = 0; i < drawCardArrayList.size(); i++) {
			if (drawCardArrayList.get(i).id.equals(String.valueOf(original))) {
				Log.d("QUESTUPGRADE", "quest|deck");
				drawCardArrayList.set(i, globalCardList.get(upgraded));
			}
		}

		for (int i = 0; i < discardCardArrayList.size(); i++) {
			if (discardCardArrayList.get(i).id.equals(String.valueOf(original))) {
				Log.d("QUESTUPGRADE", "quest|discard");
				discardCardArrayList.set(i, globalCardList.get(upgraded));
			}
		}

		for (int i = 0; i < exileCardArrayList.size(); i++) {
			if (exileCardArrayList.get(i).id.equals(String.valueOf(original))) {
				Log.d("QUESTUPGRADE", "quest|exile");
				exileCardArrayList.set(i, globalCardList.get(upgraded));
			}
		}

		//Update Card Adapter
		gameAdapter.updateAllCardsWithRotation(true);

	}

	public static void invokeExpDialogViewHandler(GameActivity gameActivity, View view) {
		gameActivity.expDialogButtonClicked(view);
	}

	public static boolean isFinished(GameActivity gameActivity) {
		return gameActivity.mFinished;
	}

	public static boolean isSkillToxicAura(GameActivity gameActivity) {
		return gameActivity.skill_toxic_aura;
	}

	public static void setDragonRightHp(GameActivity gameActivity, int i) {
		gameActivity.dragonRightHp = i;
	}

	public static void switchCultistLight(GameActivity gameActivity) {
		gameActivity.cultistSwitch(true);
	}

	private void gainArmored(int value) {
		SoundManager.getInstance().play(R.raw.buff);

		// Armored stacks across calls, while Dodge, Immune and Double Damage are flags that
		// repeated calls do not raise further.
		player.player_armored += value;
		gameLogString.appendLine("You gain " + value + " <font color=yellow>Armored</font>");
		setBuffIcon();
	}

	private void gainDodge() {
		SoundManager.getInstance().play(R.raw.buff);

		player.player_dodge = true;
		gameLogString.appendLine("You gain <font color=yellow>Dodge</font>");
		setBuffIcon();
	}

	private void gainDoubleDamage(boolean turn) {
		SoundManager.getInstance().play(R.raw.buff);

		// The turn argument picks which of the two flags is set. The other flag is left unchanged.
		if (turn) {
			player.player_double_turn = true;
		} else {
			player.player_double = true;
		}
		gameLogString.appendLine("You gain <font color=yellow>Double Damage</font>");
		setBuffIcon();
	}

	private void gainImmune() {
		SoundManager.getInstance().play(R.raw.buff);

		player.player_immune = true;
		gameLogString.appendLine("You gain <font color=yellow>Immune</font>");
		setBuffIcon();
	}

	private void gainManaOvercharged(boolean overcharged) {
		// Releasing needs both the overcharged argument and the player's Overcharged state. It
		// electrifies each living enemy for twice the stored charges. For example, 3 charges give
		// 6 Electrify per enemy, plus 3 Strength and 3 Resistance with fully charged. The charges
		// then drop to 0.
		if (overcharged && player.player_overcharged) {
			
			if(enemy1.isAlive) { applyElectrify(enemy1, overcharged_electrify * 2);}
			if(enemy2.isAlive) { applyElectrify(enemy2, overcharged_electrify * 2);}
			if(enemy3.isAlive) { applyElectrify(enemy3, overcharged_electrify * 2);}

			if (skill_fully_charged) {
				gainStrength(overcharged_electrify, false, true);
				gainResistance(overcharged_electrify, false);
			}
			overcharged_electrify = 0;

		} else {
			// Without a release, each call adds one charge, or two with staff charges.
			overcharged_electrify = overcharged_electrify + 1;
			if (skill_staff_charges) {
				overcharged_electrify = overcharged_electrify + 1;

			}
		}
		textViewPlayerOvercharge.setText(Utils.formatNumber(overcharged_electrify));
	}

	private void gainOvercharged(boolean isCombat) {
		SoundManager.getInstance().play(R.raw.buff);
		if (isCombat) {
			// Combat overcharge sets both flags. A plain call sets only the general one.
			player.player_overcharged_combat = true;
		}
		player.player_overcharged = true;
		gameLogString.appendLine("You gain <font color=yellow>Overcharged</font>");
		setBuffIcon();
	}

}
