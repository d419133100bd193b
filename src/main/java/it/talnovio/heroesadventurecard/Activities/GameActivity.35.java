package it.talnovio.heroesadventurecard.Activities;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import unnamed.AchievementService;
import unnamed.DelimitedAppender;
import unnamed.StringFormatter;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private TextView textViewShuriken;
    private TextView textViewKunai;
    private TextView textViewBookMagic;
    private TextView textViewNecromancer;

    //Debuff Icon Container (Badge)
    private RelativeLayout badgeCurse;

    private GameAdapter gameAdapter;
    private ProgressBar progressPlayer;

    private LineLimitedStringBuilder gameLogString=new LineLimitedStringBuilder(100);


    //DUNGEON RULE SETTINGS
    private int player_dungeon_rules=0;
    private int bladeMagicValue=0;
    private int bladeCombatValue=0;
    private int enemyAbilityValue=0;

    //ENEMIES
    private EnemyCard enemy1=new EnemyCard(false);
    private EnemyCard enemy2=new EnemyCard(false);
    private EnemyCard enemy3=new EnemyCard(false);

    //HERO CARDS COUNTER
    private int cardAngelsGlobal=0;
    private int cardDemonsGlobal=0;
    private int cardFairiesGlobal=0;
    private int cardBeastmenGlobal=0;
    private int cardRobotsGlobal=0;
    private int cardAncientsGlobal=0;
    private int cardElvesGlobal=0;
    private int cardDwarvesGlobal=0;
    private int cardWukongGlobal=0;
    private int cardWaspGlobal=0;
    private int cardSkeletonGlobal=0;
    private int cardSwordsmanGlobal=0;
    private int cardGoblinGlobal=0;
    private int cardPenguinGlobal=0;


    //PLAYER OBJECT
    private Player player=new Player();
    private int turn=0;
    private boolean comboTurn=false;
    
    private int attackCardsPlayedTurn=0;
    private int magicCardsPlayedTurn=0;
    private boolean hasMeditate=false;
    private int dungeon_mana=1;
    private boolean deadly_bait_active=true;

    private int increase_damage_zombie=2;

    private boolean skill_necromancer=false;
    private int necromancyPoints=0;

    private boolean triggered_companion=false;

    private boolean triggered_captain=false;

    private boolean skill_mana_battery=false;

    private boolean skill_phoenix_bow=false;
    private boolean skill_thunder_axe=false;
    private boolean skill_evoker_staff=false;
    private boolean triggered_evoker_staff=false;
    private boolean skill_twin_sword=false;
    private boolean triggered_twin_sword=false;
    private boolean triggered_thunder_axe=false;
    private boolean triggered_phoenix_bow=false;

    private boolean skill_shuriken_attack=false;
    private boolean skill_kunai_attack=false;
    private boolean skill_book_magic=false;

    public int randomDamageDebuff(int damage, int weak, int electrify, int poison, int burn, int discard, int taunt, int aimed, int item, int target, Boolean all, int times){
        if(!enemy1.isAlive && !enemy2.isAlive && !enemy3.isAlive){
            return 0;
        }
        //Keep picking random enemies until one is hit
        int index;
        // Picks a slot from 0 to 2 and keeps re-rolling until randomEnemyDamage reports a hit,
        // meaning that enemy is both active and alive. The check above looks only at isAlive. It
        // returns the index that was hit, and 0 when every enemy is dead, the same value as the
        // first slot.
        for(index=Utils.randomBetween(0,2); !randomEnemyDamage(index,damage,weak,electrify,poison,burn,discard,taunt,aimed,item,target,all,times); index=Utils.randomBetween(0,2)){}
        return index;
    }

    /**
     * First clears the mark from every living enemy, so at most one carries it. Dead enemies keep
     * their flag. A "thick_ice" or inactive target leaves no enemy marked.
     */
    public void randomEnemyAimed(EnemyCard enemy){
        if(enemy1.isAlive){
            enemy1.layout_aimed.setVisibility(View.INVISIBLE);
            enemy1.isAimed=false;
        }
        if(enemy2.isAlive){
            enemy2.layout_aimed.setVisibility(View.INVISIBLE);
            enemy2.isAimed=false;
        }
        if(enemy3.isAlive){
            enemy3.layout_aimed.setVisibility(View.INVISIBLE);
            enemy3.isAimed=false;
        }

        if(enemy.isActive && enemy.isAlive && !("thick_ice".equals(enemy.innate))){
            enemy.layout_aimed.setVisibility(View.VISIBLE);
            enemy.isAimed=true;
        }

    }

    //true if the chosen enemy is active and alive
    public boolean randomEnemyDamage(int index,int damage, int weak, int electrify, int poison, int burn, int discard, int taunt, int aimed, int item, int target, Boolean all,int times){
        EnemyCard[] enemies=new EnemyCard[]{enemy1,enemy2,enemy3};
        if(enemies[index].isActive && enemies[index].isAlive){
            // Debuffs land before damage, so the damage step already sees them.
            if(weak>0){
                applyWeak(enemies[index],weak);
            }
            if(electrify>0){
                applyElectrify(enemies[index],electrify);
            }
            if(poison>0){
                applyPoison(enemies[index],poison);
            }
            if(burn>0) {
                applyBurn(enemies[index],burn);
            }
            if(discard>0){
                removeIntent(enemies[index]);
            }
            if(taunt>0){
                tauntEnemy(enemies[index]);
            }
            if(aimed>0){
                randomEnemyAimed(enemies[index]);
            }
            if(damage>0) {

                // The ranger item (8) always hits once with times passed as 1. Every other item
                // repeats the hit times times, passing times to each call.
                switch (item){
                    //Ranger bonuses
                    case 8:
                        if(player.player_bonus.contains("ranger4")){
                            applyWeak(enemies[index],1);
                            // This runs after the extra Feeble, so the enemy's current weak count
                            // is added to the hit. With weak 3 and damage 5, the hit is 8.
                            damage=enemies[index].weak+damage;
                        }
                        String stringAttack = applyDamage(enemies[index],damage,item,target,all,1);
                        // The ranger1 heal needs applyDamage to return exactly "kill".
                        if(player.player_bonus.contains("ranger1") && stringAttack.equals("kill")){
                            playerHeal(false, 6,2);
                        }
                        if(player.player_bonus.contains("ranger2")){
                            applyPoison(enemies[index],2);
                        }
                        if(player.player_bonus.contains("ranger3")){
                            gainStrength(1,true,true);
                        }
                        break;
                    default:
                        for(int j=0;j<times;j++){
                            applyDamage(enemies[index],damage,item,target,all,times);
                        }
                        break;
                }
            }
            // Counts as a hit even when every amount is zero, which is what ends the re-roll loop
            // in randomDamageDebuff.
            return true;
        }
        return false;
    }

    public void removeCard(HeroCard card){
        gameLogString.appendLine(card.name+" <font color=yellow>Removed</font>");

        if (card.text.contains("|remove_heal")){
            // heal and damage must be integer strings, or parseInt throws NumberFormatException.
            playerHeal(false, Integer.parseInt(card.heal), 1);
        }
        if (card.text.contains("|remove_shield_army")){
            duplicateCard(card);
            gainShield(null,true, Integer.parseInt(card.damage),0);
            necromancyPoints=necromancyPoints-Integer.parseInt(card.damage);
            textViewNecromancer.setText(String.valueOf(necromancyPoints));
        }
        if (card.text.contains("|remove_damage_x_random")){
            // The hit scales with checkTarget. For example, damage 3 plus strength 2, times a
            // target count of 2, gives 10.
            int x=Integer.parseInt(card.damage)+player.player_strength;
            int targetType=1;
            x=x*checkTarget(card);
            // targetType goes into the item parameter, so this hit never takes the ranger path
            // (item 8). It lands once on one random enemy.
            randomDamageDebuff(x,0,0,0,0,0,0,0,targetType,1,false,1);

        }
        if (card.text.contains("|remove_shield_skeleton")){
            int skeletonCount=checkTarget(card);
            // Shield is granted only when at least one skeleton counts.
            if (skeletonCount>0){
                gainShield(null,true, skeletonCount,2);
            }
        }
        if (card.text.contains("|increase_damage_zombie")){
            increase_damage_zombie++;
        }
        // Counters drop only after the effects above, so those effects still see this card
        // counted.
        removeCounter(card);
        if (skill_necromancer){
            damageNecro();
        }
    }

    /**
     * Matching is by case-sensitive substring on the name. A name matching several tags decrements
     * each counter, and nothing keeps counters from going below zero.
     */
    public void removeCounter(HeroCard herocard){
        //Remove Counter for Counter Cards
        if (herocard.name.contains("[ANCIENT]")){
            cardAncientsGlobal--;

        }
        if (herocard.name.contains("[ANGEL]")){
            cardAngelsGlobal--;

        }
        if (herocard.name.contains("[DEMON]")){
            cardDemonsGlobal--;

        }
        if (herocard.name.contains("[ELF]")){
            cardElvesGlobal--;

        }
        if (herocard.name.contains("[DWARF]")){
            cardDwarvesGlobal--;

        }
        if (herocard.name.contains("[FAIRY]")){
            cardFairiesGlobal--;
            // A Doll takes 3 in total from its tribe's counter.
            if (herocard.name.contains("Doll")){
                //Doll
                cardFairiesGlobal=cardFairiesGlobal-2;
            }

        }
        if (herocard.name.contains("[BEASTMAN]")){
            cardBeastmenGlobal--;
            if (herocard.name.contains("Doll")){
                //Doll
                cardBeastmenGlobal=cardBeastmenGlobal-2;
            }

        }
        if (herocard.name.contains("[ROBOT]")){
            cardRobotsGlobal--;

        }
        if (herocard.name.contains("Wukong")){
            cardWukongGlobal--;

        }
        if (herocard.name.contains("Wasp")){
            cardWaspGlobal--;

        }
        if (herocard.name.contains("Skeleton Fighter")){
            cardSkeletonGlobal--;

        }
        if (herocard.name.contains("Masked Swordsman")){
            cardSwordsmanGlobal--;

        }
        if (herocard.name.contains("Goading Goblin")){
            cardGoblinGlobal--;

        }
        if (herocard.name.contains("Penguin")){
            cardPenguinGlobal--;

        }
    }
    
    /**
     * Returns how many debuffs were logged and cleared. Block counts, but Freeze is cleared
     * without being counted or logged.
     */
    public int removeDebuff(){
        int countDebuffRemoved=0;
        if (player.player_weak>0){
            player.player_weak=0;
            gameLogString.appendLine("You remove Feeble from yourself");
            countDebuffRemoved++;
        }
        if (player.player_frail>0){
            player.player_frail=0;
            gameLogString.appendLine("You remove Frail from yourself");
            countDebuffRemoved++;
        }
        if (player.player_curse>0){
            player.player_curse=0;
            gameLogString.appendLine("You remove Curse from yourself");
            countDebuffRemoved++;
            badgeCurse.setVisibility(View.GONE);
            // Lifting Curse restores the normal life bar drawable.
            Drawable drawable = getResources().getDrawable(R.drawable.bar_progress_life);
            progressPlayer.setProgressDrawable(drawable);
        }
        // Blind, Silence and Wound stay when their _combat flag is set.
        if (player.player_blind>0 && !(player.player_blind_combat)){
            player.player_blind=0;
            gameLogString.appendLine("You remove Blind from yourself");
            countDebuffRemoved++;

            // Rebuilds each living enemy's intent display from its stored intent. "p" shows pause,
            // "a" shows attack, and any other intent goes through setEnemySequences.
            if (enemy1.isAlive){
                if (enemy1.intent.equals("p")) {
                    enemy1.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                } else if (enemy1.intent.equals("a")) {
                    enemy1.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    if (enemy1.innate.contains("multiple_hit")) {
                        StringBuilder builder = new StringBuilder();
                        StringFormatter.appendAttack(GameActivity.this, enemy1, enemy1.attack, builder, "x");
                        DelimitedAppender.appendAndSetText(builder, enemy1.times, enemy1.textEnemyIntent);
                    } else {
                        StringFormatter.setAttackText(GameActivity.this, enemy1, enemy1.attack, enemy1.textEnemyIntent);
                    }
                } else {
                    setEnemySequences(enemy1, turn);
                }
            }
            if (enemy2.isAlive){
                if (enemy2.intent.equals("p")) {
                    enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                } else if (enemy2.intent.equals("a")) {
                    enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    // Only enemy2 checks triforce and infernal_inscription. Infernal inscription
                    // shows a count only while enemyAbilityValue is positive.
                    if (enemy2.innate.contains("multiple_hit") || enemy2.innate.contains("triforce") || (enemy2.innate.contains("infernal_inscription") && enemyAbilityValue>0)) {
                        if (enemy2.innate.contains("infernal_inscription")) {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy2, enemy2.attack, builder, "x");
                            // The count shown is enemyAbilityValue+1 rather than times. A value of
                            // 2 shows 3.
                            enemy2.textEnemyIntent.setText(builder.append(enemyAbilityValue+1).toString());
                        } else {
                            StringBuilder builder = new StringBuilder();
                            StringFormatter.appendAttack(GameActivity.this, enemy2, enemy2.attack, builder, "x");
                            DelimitedAppender.appendAndSetText(builder, enemy2.times, enemy2.textEnemyIntent);
                        }
                    } else {
                        StringFormatter.setAttackText(GameActivity.this, enemy2, enemy2.attack, enemy2.textEnemyIntent);
                    }
                } else {
                    setEnemySequences(enemy2, turn);
                }
            }
            if (enemy3.isAlive){
                if (enemy3.intent.equals("p")) {
                    enemy3.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                } else if (enemy3.intent.equals("a")) {
                    enemy3.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    if (enemy3.innate.contains("multiple_hit")) {
                        StringBuilder builder = new StringBuilder();
                        StringFormatter.appendAttack(GameActivity.this, enemy3, enemy3.attack, builder, "x");
                        DelimitedAppender.appendAndSetText(builder, enemy3.times, enemy3.textEnemyIntent);
                    } else {
                        StringFormatter.setAttackText(GameActivity.this, enemy3, enemy3.attack, enemy3.textEnemyIntent);
                    }
                } else {
                    setEnemySequences(enemy3, turn);
                }
            }

        }
        if (player.player_block>0){
            player.player_block=0;
            gameLogString.appendLine("You remove Block from yourself");
            countDebuffRemoved++;
            // Block and Freeze both change which cards can be played, so every card is redrawn.
            gameAdapter.updateAllCardsWithRotation(true);
        }

        if (player.player_silence>0 && !(player.player_silence_combat)){
            player.player_silence=0;
            gameLogString.appendLine("You remove Silence from yourself");
            countDebuffRemoved++;
        }
        if (player.player_wound>0 && !(player.player_wound_combat)){
            player.player_wound=0;
            gameLogString.appendLine("You remove Wound from yourself");
            countDebuffRemoved++;
        }

        if (player.player_freeze){
            player.player_freeze=false;
            gameAdapter.updateAllCardsWithRotation(true);
        }

        setDebuffIcon();

        return countDebuffRemoved;
    }

    public void resetTurnValue(){

        this.hasMeditate=false;
        this.comboTurn=false;
        this.deadly_bait_active=true;
        this.player.player_cardsPlayedTurn=0;
        // -1 marks that no card has been played this turn.
        this.player.player_cardsPlayedPosition=-1;
        this.attackCardsPlayedTurn=0;
        this.magicCardsPlayedTurn=0;
        this.bladeCombatValue=0;
        this.bladeMagicValue=0;
        this.player.played_type=0;
        if (skill_shuriken_attack){
            this.textViewShuriken.setText(String.valueOf(0));
        }
        if (skill_kunai_attack){
            textViewKunai.setText(String.valueOf(this.attackCardsPlayedTurn));
        }
        if (skill_book_magic){
            textViewBookMagic.setText(String.valueOf(this.magicCardsPlayedTurn));
        }

        // Under dungeon rule 2, max mana grows by one each turn. dungeon_mana starts at 1, so the
        // first reset gives 2.
        if (this.player_dungeon_rules==2){
            dungeon_mana++;
            this.player.player_maxMana=dungeon_mana;
        }
        if (skill_mana_battery){
            // Mana Battery carries unused mana over. With 3 left and a max of 4, the new total is
            // 7.
            this.player.player_mana=this.player.player_mana+this.player.player_maxMana;
        } else {
            this.player.player_mana=this.player.player_maxMana;
        }

        // Checked after the refill, so a carried-over total can unlock it.
        if (this.player.player_mana>=10){
            AchievementService.getInstance().unlock(getString(R.string.achievement_nikola_tesla));
        }

        if (skill_evoker_staff){
            triggered_evoker_staff=false;
        }

        if (skill_twin_sword){
            triggered_twin_sword=false;
        }

        if (skill_thunder_axe){
            triggered_thunder_axe=false;
        }

        //Phoenix Bow Reset
        if (skill_phoenix_bow){
            triggered_phoenix_bow=false;
        }

        // The captain trigger resets every turn, but the companion resets only with ranger5.
        triggered_captain=false;

        if (this.player.player_bonus.contains("ranger5")){
            triggered_companion=false;
        }

        if (!(this.player.player_bonus.contains("druid3"))){
            // Turn-only gains are subtracted before the turn counters are zeroed. Swapping the
            // order would leave them on permanently. With druid3, they stay until some other code
            // removes them.
            this.player.player_strength=this.player.player_strength-this.player.player_strength_turn;
            this.player.player_resistance=this.player.player_resistance-this.player.player_resistance_turn;
            this.player.player_strength_turn=0;
            this.player.player_resistance_turn=0;
        }

        if (this.player.player_double_turn){
            this.player.player_double_turn=false;
        }


        // While overcharged, enemy Electrify does not decay this turn. Overcharge ends here unless
        // it lasts the whole combat.
        if (this.player.player_overcharged){
            if (!(this.player.player_overcharged_combat)){
                this.player.player_overcharged=false;
            }
        }else {
            if(enemy1.isAlive){
                decreaseElectrify(enemy1);
            }
            if(enemy2.isAlive){
                decreaseElectrify(enemy2);
            }
            if(enemy3.isAlive){
                decreaseElectrify(enemy3);
            }
        }
        setBuffIcon();

    }
}
