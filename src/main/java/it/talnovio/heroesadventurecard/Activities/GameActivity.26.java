package it.talnovio.heroesadventurecard.Activities;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;
import unnamed.ErrorLogger;
import unnamed.StringFormatter;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private ImageView effectClassFront, imageViewMana;
    private TextView textCoin, textViewDiscardPile, textViewExilePile, textViewMonk, textViewNecromancer;
    private RelativeLayout transform;
    private Button transformButton;
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    private int enemyAbilityValue = 0;
    private List<ImageView> blocks = new ArrayList<>();

    // Enemies
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    private int cardRobotsGlobal = 0;

    private Player player = new Player();
    private boolean hasMeditate = false;
    private int monkValue = 0;
    private int monkValueTotal = 0;
    private int totalGoldEarned = 0;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();
    private int increase_damage_losegaincoin = 4;
    private int increase_shield_losegaincoin = 4;
    private int increase_scientist = 3;
    private int increase_mechanic = 5;
    private int increase_damage_zombie = 2;
    private boolean skill_necromancer = false;
    private int necromancyPoints = 0;
    private boolean skill_shield_shadows = false;
    private boolean skill_dark_matter = false;

    public void enemyAction(int enemyIndex, EnemyCard card) {
        if (card.intent.equals("p")) {
            // pause intent
            animationPause(card);
            gameLogString.appendLine(card.name + " Wait");
            // Fissure runs before the frost_nova check, so a reset to 9 here can be used by
            // frost_nova in the same pause.
            if (enemyAbilityValue <= 0 && card.innate.contains("fissure")) {
                enemyAbilityValue = 9;
                enemy2.textEnemyInnate.setText(String.valueOf(9));
            }
            if (enemyAbilityValue > 0 && card.innate.contains("frost_nova")) {
                playerHpProgress(calculateDamageAfterShield(null, enemyAbilityValue, 0), 0, 1);
                applyDebuffPlayer(1, enemyAbilityValue);
            }
            if (card.innate.contains("clockwork_beam")) {
                // Doubling compounds on every pause, e.g. attack 5 becomes 10, then 20.
                card.attack = card.attack * 2;
            }
        } else if (card.intent.equals("a")) {
            animationAttack(card, 1, null);
        } else if (card.intent.equals("da")) {
            // double attack, single attack when rooted with warden1
            if (player.player_bonus.contains("warden1") && card.isRooted) {
                animationAttack(card, 1, null);
            } else {
                animationAttack(card, 2, null);
            }
        } else if (card.intent.equals("s")) {
            gainShield(card, true, card.armor, 4);
            if (card.innate.contains("radiant_shield")) {
                applyHeal(card, false, card.armor);
                // Radiant shield heals the enemy by its armor and also hits the player for the
                // same amount after the player's shield.
                playerHpProgress(calculateDamageAfterShield(null, card.armor, 0), 0, 1);
            }
        } else if (card.intent.equals("sa")) {
            // shield all living enemies
            if (enemy1.isAlive) gainShield(enemy1, true, card.armor, 4);
            if (enemy2.isAlive) gainShield(enemy2, true, card.armor, 4);
            if (enemy3.isAlive) gainShield(enemy3, true, card.armor, 4);
        } else if (card.intent.equals("h")) {
            if (card.isAlive) {
                applyHeal(card, false, card.heal);
            }
        } else if (card.intent.equals("ha")) {
            // heal all living enemies
            if (enemy1.isAlive) applyHeal(enemy1, false, card.heal);
            if (enemy2.isAlive) applyHeal(enemy2, false, card.heal);
            if (enemy3.isAlive) applyHeal(enemy3, false, card.heal);
        } else if (card.intent.equals("e")) {
            animationEvoke(card, card.textEnemyIntent);
        } else if (card.intent.equals("wa")) {
            // Special intents pass zero hits and let animationAttack pick the effect from the
            // intent code; unknown intents do nothing.
            animationAttack(card, 0, "wa");
        } else if (card.intent.equals("ws")) {
            animationAttack(card, 0, "ws");
        } else if (card.intent.equals("cc")) {
            animationAttack(card, 0, "cc");
        } else if (card.intent.equals("bd")) {
            animationAttack(card, 0, "bd");
        } else if (card.intent.equals("bk")) {
            animationAttack(card, 0, "bk");
        } else if (card.intent.equals("sl")) {
            animationAttack(card, 0, "sl");
        } else if (card.intent.equals("wd")) {
            animationAttack(card, 0, "wd");
        }
    }

    public EnemyCard enemyHighestHP() {
        int hp1 = enemy1.isAlive ? enemy1.life : 0;
        int hp2 = enemy2.isAlive ? enemy2.life : 0;
        int hp3 = enemy3.isAlive ? enemy3.life : 0;

        // Dead enemies count as 0 HP and ties go to the lower-numbered enemy, so with all three
        // dead this returns enemy1. Example: lives 7, 7, 3 return enemy1.
        if (hp1 >= hp2 && hp1 >= hp3) return enemy1;
        if (hp2 >= hp1 && hp2 >= hp3) return enemy2;
        return enemy3;
    }


    public void engineerGearActivation() {
        gameLogString.appendLine( "Engineer Gears Activated");
        SoundManager.getInstance().play(R.raw.beep);
        effectClassFront.setImageResource(R.drawable.sprite_animation_aura_thunder);
        AnimationDrawable run = (AnimationDrawable) effectClassFront.getDrawable();
        run.start();
        // Every evoke of the card at index 139 adds one robot; engineer4 evokes a second, and
        // engineer2 adds one robot more without an evoke.
        evokeCard(globalCardList.get(139), false, true, false, false);
        cardRobotsGlobal = cardRobotsGlobal + 1;
        if (player.player_bonus.contains("engineer4")) {
            evokeCard(globalCardList.get(139), false, true, false, false);
            cardRobotsGlobal = cardRobotsGlobal + 1;
            showMessage(" + 2", false, R.drawable.eng_3, 0, 0, 0, 1000);
        } else {
            showMessage(" + 1", false, R.drawable.eng_3, 0, 0, 0, 1000);
        }
        // Scientist and mechanic bonuses grow by 2 on every activation.
        increase_scientist = increase_scientist + 2;
        increase_mechanic = increase_mechanic + 2;
        // Only the first exiled card with "exile_discard_machine" triggers this, and it moves only
        // the first "Time Machine Prototype" from exile to discard.
        for (HeroCard card : exileCardArrayList) {

            if (card.text.contains("exile_discard_machine")) {
                //Remove from exile card
                for (int i = 0; i < exileCardArrayList.size(); i++) {
                    if (exileCardArrayList.get(i).name.contains("Time Machine Prototype")) {
                        discardCardArrayList.add(exileCardArrayList.get(i));
                        exileCardArrayList.remove(exileCardArrayList.get(i));
                        break;
                    }
                }
                StringFormatter.setSizeText(exileCardArrayList, textViewExilePile);
                StringFormatter.setSizeText(discardCardArrayList, textViewDiscardPile);
                break;
            }
        }

        //add Overcharged
        gainOvercharged(false);

        if (player.player_skill_upgrade) {
            setMana(1, true);
        }

        if (player.player_bonus.contains("engineer2")) {
            cardRobotsGlobal = cardRobotsGlobal + 1;
        }
        if (player.player_bonus.contains("engineer3")) {

            EnemyCard[] liveEnemies = {enemy1, enemy2, enemy3};
            for (EnemyCard enemy : liveEnemies) {
                if(enemy.isAlive){
                    // engineer3 applies its full set of effects to every living enemy, one after
                    // another.
                    applyDamage(enemy, 3, 111, 2, false, 1);
                    applyPoison(enemy, 3);
                    applyBurn(enemy, 3);
                    applyElectrify(enemy, 2);
                    applyWeak(enemy, 1);
                }

            }

        }

    }

    public void exileCard(HeroCard card) {

        // Each card already in exile with "exile_weak_damage" fires once; the card being exiled is
        // added afterwards, so it never triggers itself.
        for (HeroCard exileCard : exileCardArrayList) {
            if (exileCard.text.contains("exile_weak_damage")) {
                //deal random damage and apply weak
                randomDamageDebuff(4,4,0,0,0,0,0,0,1,0, false, 1);
            }
        }

        gameLogString.appendLine(card.name + " <font color=yellow>Exiled</font>");

        // Add the card to the exile pile
        exileCardArrayList.add(card);

        if (skill_necromancer) {
            necromancyPoints = necromancyPoints + 1;
            textViewNecromancer.setText(String.valueOf(necromancyPoints));

            if (player.player_bonus.contains("necromancer4")) {
                evokeCard(globalCardList.get(310), false, false, true, false);

            }
            if (card.text.contains("undead_army")) {
                // Throws NumberFormatException if this card's damage text is not an integer.
                necromancyPoints = necromancyPoints + Integer.parseInt(card.damage);
                textViewNecromancer.setText(String.valueOf(necromancyPoints));
            }
            if (card.text.contains("|increase_damage_zombie")) {
                increase_damage_zombie++;
            }
        }

        // Apply Talent to exile Card
        if (skill_shield_shadows) {
            //gain shield
            gainShield(null, true, 3, 2);
        }
        if (skill_dark_matter) {
            //deal damage to all enemies
            damageAllUniqueDamage(3, 3, 2, false, 1);

        }


        // Apply hand effect
        boolean contains_hand_duplicate = false;
        for (HeroCard handCard : handCardArrayList) {
            // Hand entries with a null name are skipped for every hand effect.
            if (handCard.name != null) {
                // Check if any card in hand contains the "hand_duplicate" text
                if (handCard.text.contains("hand_duplicate")) {
                    contains_hand_duplicate = true;
                }

                // Check if any card contains "hand_burn_all" and apply burn to all living enemies
                if (handCard.text.contains("hand_burn_all")) {
                    // Apply burn effect to living enemies only
                    if (enemy1.isAlive) applyBurn(enemy1, 3);
                    if (enemy2.isAlive) applyBurn(enemy2, 3);
                    if (enemy3.isAlive) applyBurn(enemy3, 3);
                }
            }
        }
        // duplicate card
        if (contains_hand_duplicate) {
            // Several "hand_duplicate" cards still give one duplicate, and rarity "0" cards are
            // not copied, though Overcharged is still gained.
            if (!card.rarity.equals("0")) duplicateCard(card);
            gainOvercharged(false);
        }


        // Update the exile pile view
        StringFormatter.setSizeText(exileCardArrayList, textViewExilePile);
    }

    public void gainKiPoint(int value) {
        monkValue = monkValue + value;
        // The blocks receive the sum before it is capped below.
        updateBlocksProgressExtra(blocks, monkValue);
        if (player.player_bonus.contains("monk5")) {
            applyDebuffPlayer(7, 1);
        }
        // Ki never rises above monkValueTotal; reaching it shows the transform panel, and the
        // meditate button stays disabled once hasMeditate is set.
        if (monkValue >= monkValueTotal) {
            monkValue = monkValueTotal;
            transform.setVisibility(View.VISIBLE);
            player.played_type = 0;
            if(hasMeditate) {
                transformButton.setClickable(false);
                transformButton.setBackgroundResource(R.drawable.button_back_disable);
            }
            else{
                transformButton.setClickable(true);
                transformButton.setBackgroundResource(R.drawable.button_meditate);
            }

        }

        textViewMonk.setText(String.valueOf(monkValue));
        effectClassFront.setImageResource(R.drawable.sprite_animation_meditation);
        AnimationDrawable runD = (AnimationDrawable) effectClassFront.getDrawable();
        effectClassFront.setVisibility(View.VISIBLE);
        runD.start();

    }

    public void gainManaEffect(){
        SoundManager.getInstance().play(R.raw.mana);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1500);
        imageViewMana.startAnimation(fadeIn);
    }
    public void gainOrLoseCoin(int coinModifier, boolean isGain) {
        // coinModifier: amount of coins to add or deduct
        // isGain: true adds the coins, false deducts them

        if (isGain) {
            player.player_coin = player.player_coin + coinModifier;
            totalGoldEarned = totalGoldEarned + coinModifier;

            ErrorLogger.appendLine("You gain ", coinModifier, " Coins", gameLogString);

            // Every gain raises the damage counter by 4 and the shield counter by 1, whatever the
            // amount.
            increase_damage_losegaincoin = increase_damage_losegaincoin + 4;
            increase_shield_losegaincoin = increase_shield_losegaincoin + 1;

            if (player.player_bonus.contains("miner1")) {
                gainArmored(1);
            }

        } else {
            // The coin counters and the miner1 bonus fire on a loss only if the player held coins
            // beforehand.
            if (player.player_coin > 0) {
                increase_damage_losegaincoin = increase_damage_losegaincoin + 4;
                increase_shield_losegaincoin = increase_shield_losegaincoin + 1;

                if (player.player_bonus.contains("miner1")) {
                    gainArmored(1);
                }

            }

            ErrorLogger.appendLine("You lose ", coinModifier, " Coins", gameLogString);
            // deduct the coin modifier
            player.player_coin = player.player_coin - coinModifier;
            if (player.player_coin < 0) {
                player.player_coin = 0; // Ensure coin value doesn't go below zero
            }
        }

        // Update
        textCoin.setText(String.valueOf(player.player_coin));

    }

}
