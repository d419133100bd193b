package it.talnovio.heroesadventurecard.Activities;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;

/**
 * Activity that receives drag events on the board and runs each enemy innate between turns;
 * prepareEnemyTurn is the per-turn entry point.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener{

    /**
     * Countdown for flame_power only, kept apart from enemyAbilityValue. It starts at 2, so the
     * first buff fires on the second call and every second call after that.
     */
    private int flameValue = 2;
    /**
     * One counter shared by every countdown innate below. Each innate whose holder is alive reads
     * and changes it in the same turn, so two such innates on the board would both move this one
     * value.
     */
    private int enemyAbilityValue = 0;
    /**
     * Swarm size shown on spider_swarm enemies. It starts at 9 and grows by 2 each time spiderTurn
     * has reached 3.
     */
    private int swarmSpiderValue = 9;
    /**
     * Set back to 0 on every call whether or not the swarm grew. It can only reach 3 if it is
     * raised three times between two calls.
     */
    private int spiderTurn = 0;
    
    /**
     * Read and then cleared by trick_death on every call, so it only reflects hits taken since the
     * previous enemy turn.
     */
    private boolean enemyDamaged = false;
    private boolean immuneActive = false;

    /**
     * Shared by ice_power and hand_creation, so it holds whichever of the two started last.
     */
    AnimationDrawable immuneAnimation = null;
    
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    private Player player = new Player();

    /**
     * The task is a non-static inner class that holds the activity; the lint warning about this is
     * suppressed on purpose.
     */
    @SuppressLint("StaticFieldLeak")
    private TaskEndTurnCheckPoison taskEndTurnCheckPoison = null;

    /**
     * Its size is the damage for quake_step.
     */
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private TextView textViewPlayerArmor;

    //Go to Next Enemy Turn - Enemy Innate and Enemy Buffs
    public void prepareEnemyTurn() {
        //gain shield
        if (enemy1.isAlive){
            // Enemies with armored, sand_bless or smash_attack skip this per-turn shield reset, so
            // their shield carries into the next turn.
            if (!enemy1.innate.contains("armored") && !enemy1.innate.contains("sand_bless") && !enemy1.innate.contains("smash_attack")) {
                gainShield(enemy1, false, 0, 4);
                removeShield(enemy1);
            }
        }
        if(enemy2.isAlive){
            // Same rule as slot 1, plus gummy_skin: that enemy keeps its shield only while
            // player_armored is above 0.
            if(!this.enemy2.innate.contains("armored") && !this.enemy2.innate.contains("sand_bless") && !enemy2.innate.contains("smash_attack") && (!this.enemy2.innate.contains("gummy_skin") || player.player_armored<=0)){
                gainShield(enemy2, false, 0, 4);
                removeShield(enemy2);
            }
        }
        if(enemy3.isAlive){
            if(!enemy3.innate.contains("armored") && !enemy3.innate.contains("sand_bless") && !enemy3.innate.contains("smash_attack")){
                gainShield(enemy3, false, 0, 4);
                removeShield(enemy3);
            }
        }

        //calm water
        if(enemy3.isAlive){
            // Each living enemy heals by the player's current shield. For example, a shield of 6
            // heals all three enemies by 6.
            if(enemy3.innate.contains("calm_water") && player.player_shield>0){
                int shieldAmmount = player.player_shield;
                if(enemy1.isAlive)
                    applyHeal(enemy1, false, shieldAmmount);
                if(enemy2.isAlive)
                    applyHeal(enemy2, false, shieldAmmount);
                if(enemy3.isAlive)
                    applyHeal(enemy3, false, shieldAmmount);
            }
        }
        //legendary dragon heal
        if(enemy3.isAlive){
            if(enemy3.innate.contains("legendary_dragon")){
                // Heals 2 for each status on enemy3. With all six statuses it heals 12; with none
                // it heals 0.
                int samount = 0;
                if (enemy3.poison>0) samount = samount + 2;
                if (enemy3.burn>0) samount = samount + 2;
                if (enemy3.weak>0) samount = samount + 2;
                if (enemy3.electrify>0) samount = samount + 2;
                if (enemy3.bleed>0) samount = samount + 2;
                if (enemy3.isAimed) samount = samount +2;
                applyHeal(enemy3, false, samount);
            }

        }
        //dispel magic
        if(enemy2.isAlive){
            if(enemy2.innate.contains("dispel_magic")){
                enemy2.layout_weak.setVisibility(View.GONE);
                this.enemy2.weak = 0;
                // Weak was just cleared, so the intent goes back to the base attack. The blind
                // check must come after this, because it blanks the text again.
                if(this.enemy2.intent.equals("a")) enemy2.textEnemyIntent.setText(String.valueOf(this.enemy2.attack));
                if(player.player_blind>0) enemy2.textEnemyIntent.setText("");

                this.enemy2.layout_poison.setVisibility(View.GONE);
                this.enemy2.poison = 0;

                this.enemy2.layout_burn.setVisibility(View.GONE);
                this.enemy2.burn = 0;

                this.enemy2.layout_electrify.setVisibility(View.GONE);
                this.enemy2.electrify = 0;

                this.enemy2.layout_bleed.setVisibility(View.GONE);
                this.enemy2.bleed = 0;

                this.enemy2.isAimed = false;
                this.enemy2.layout_aimed.setVisibility(View.GONE);
            }

        }

        //fire breath
        if(enemy3.isAlive){
            if(this.enemy3.innate.contains("fire_breath")){
                animateImageView(this.enemy3.imageEnemyCard, android.R.color.holo_red_dark);
                // Deals 8 if enemy3 is burning, otherwise 4. Both amounts go through the player's
                // shield first.
                playerHpProgress(this.enemy3.burn>0? calculateDamageAfterShield(null, 8, 0) : calculateDamageAfterShield(null, 4, 0), 0, 1);
            }

            //eternal curse
            if(this.enemy3.innate.contains("eternal_curse")){
                applyDebuffPlayer(5, 1);
            }

            //spider toxin
            if(this.enemy3.innate.contains("spider_toxin")){
                // Damage equals the player's current block value, taken after shield.
                playerHpProgress(calculateDamageAfterShield(null, player.player_block, 0), 0, 1);
            }

            //curse decay
            if(this.enemy3.innate.contains("curse_decay")){
                if(this.player.player_shield>0 && this.enemy3.poison>0){
                    // Poison on enemy3 eats into the player's shield. For example, shield 5 and
                    // poison 7 gives -2, and the shield is removed.
                    this.player.player_shield = this.player.player_shield-this.enemy3.poison;
                    if (this.player.player_shield<=0) removeShield(null);
                    else textViewPlayerArmor.setText(String.valueOf(this.player.player_shield));
                }
            }
        }

        //lava eater
        if(this.enemy2.isAlive){
            if(this.enemy2.innate.contains("lava_eater")){
                // Heals 10% of life using integer division. Life 35 heals 3; any life below 10
                // heals 0.
                applyHeal(this.enemy2, false, this.enemy2.life*10/100);
            }

            //dark vision
            if(this.enemy2.innate.contains("dark_vision")){
                // If the player is already blind, enemy2 gains damage. Otherwise player debuff 7
                // is applied.
                if(player.player_blind>0) buffEnemyDamage(this.enemy2, 1);
                else applyDebuffPlayer(7, 1);
            }
            //trick death
            if(this.enemy2.innate.contains("trick_death")){
                // Hits for 20 through shield unless enemy2 was damaged since the last enemy turn.
                if(!enemyDamaged){
                    playerHpProgress(calculateDamageAfterShield(null, 20, 0), 0, 1);
                }
                enemyDamaged = false;
            }
            //cold blade
            if(this.enemy2.innate.contains("cold_blade")){
                if(this.player.player_immune) sacrificeHp(3);
            }
        }
        //spider swarm
        if(spiderTurn >=3){
            swarmSpiderValue = swarmSpiderValue+2;
            if(enemy1.isAlive){
                if(this.enemy1.innate.contains("spider_swarm")){
                    this.enemy1.textEnemyInnate.setText(String.valueOf(swarmSpiderValue));
                }
            }
            if(enemy2.isAlive){
                if(this.enemy2.innate.contains("spider_swarm")){
                    this.enemy2.textEnemyInnate.setText(String.valueOf(swarmSpiderValue));
                }
            }
            if(enemy3.isAlive){
                if(this.enemy3.innate.contains("spider_swarm")){
                    this.enemy3.textEnemyInnate.setText(String.valueOf(swarmSpiderValue));
                }
            }
            spiderTurn = 0;
        }else spiderTurn = 0;

        //FROST AURA
        if(enemy2.isAlive){
            if(this.enemy2.innate.contains("frost_aura")){
                // Applies one random debuff per stored point, then empties the counter and its
                // label.
                if(enemyAbilityValue>0){
                    for (int i = 0; i < enemyAbilityValue; i++) {
                        randomDebuff();
                    }
                    enemyAbilityValue = 0;
                    enemy2.textEnemyInnate.setText("0");
                }
            }
        }
        //PREDATOR CALL
        if(enemy3.isAlive){
            if(this.enemy3.innate.contains("predator_call")){
                // Decrements on every call. At exactly 0 it schedules a refill of empty slots 1
                // and 2 and applies debuff 5 right away.
                enemyAbilityValue --;
                enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    // Copied into a local variable so the delayed runnable can use it.
                    String call = enemy3.call;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Enemies are fetched again when the runnable runs 800 ms later, so it
                            // checks slots that are empty at that moment, not at scheduling time.
                            if(!getFirstEnemy(GameActivity.this).isAlive) populateEnemy(call, "null", "null", true);
                            if(!getSecondEnemy(GameActivity.this).isAlive) populateEnemy("null", call, "null", true);
                            setEnemyAbilityValue(GameActivity.this,2);
                            GameActivity.getThirdEnemy(GameActivity.this).textEnemyInnate.setText(String.valueOf(getAbilityValue(GameActivity.this)));
                        }
                    }, 800);


                    applyDebuffPlayer(5, 1);
                }
            }
        }

        //AWAKENING
        if(enemy3.isAlive){
            if(enemy3.innate.contains("awakening")){
                // Only counts down while above 0, so the summon fires once. After that the label
                // stays blank.
                if(enemyAbilityValue>0){
                    enemyAbilityValue --;
                    enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                    if(enemyAbilityValue ==0){

                        String call = enemy3.call;
                        enemy3.textEnemyInnate.setText("");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!getFirstEnemy(GameActivity.this).isAlive) populateEnemy(call, "null", "null", true);
                                if(!getSecondEnemy(GameActivity.this).isAlive) populateEnemy("null", call, "null", true);
                            }
                        }, 800);
                    }
                }
            }
        }
        //STONE RESILIENCE
        if(enemy1.isAlive){
            if(enemy1.innate.contains("stone_resilience")){
                // 4 plus 4 for each other living enemy; with all three alive this gives 12.
                int shield = 4;
                if(enemy2.isAlive) shield = shield+4;
                if(enemy3.isAlive) shield = shield+4;
                gainShield(enemy1, true, shield, 4);
            }
        }
        if(enemy2.isAlive){
            if(enemy2.innate.contains("stone_resilience")){
                int shield = 4;
                if(enemy1.isAlive) shield = shield+4;
                if(enemy3.isAlive) shield = shield+4;
                gainShield(enemy2, true, shield, 4);
            }
        }
        if(enemy3.isAlive){
            if(enemy3.innate.contains("stone_resilience")){
                int shield = 4;
                if(enemy1.isAlive) shield = shield+4;
                if(enemy2.isAlive) shield = shield+4;
                gainShield(enemy3, true, shield, 4);
            }
        }

        //RUNIC ABSORPTION
        if((enemy2.isAlive && enemy2.innate.contains("runic_absorption")) || (enemy3.isAlive && enemy3.innate.contains("runic_absorption"))){
            // The stored value becomes shield on living enemy2 and enemy3. The counter is cleared
            // even when nothing was stored.
            if(enemyAbilityValue>0){
                if(enemy2.isAlive){
                    gainShield(enemy2, true, enemyAbilityValue, 4);
                    enemy2.textEnemyInnate.setText("0");
                }

                if(enemy3.isAlive) {
                    gainShield(enemy3, true, enemyAbilityValue, 4);
                    enemy3.textEnemyInnate.setText("0");
                }
            }
            enemyAbilityValue = 0;
        }
        //SEA WAVE
        if(enemy1.isAlive){
            if(enemy1.innate.contains("sea_wave")){
                // Counter resets to 2 on trigger, so every second turn this slot gains 4 shield
                // and heals 4, and the player takes 4.
                enemyAbilityValue --;
                enemy1.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    enemy1.shield = enemy1.shield+4;
                    enemy1.textEnemyArmor.setText(String.valueOf(enemy1.shield));
                    enemy1.textEnemyArmor.setVisibility(View.VISIBLE);
                    enemy1.imageEnemyArmor.setVisibility(View.VISIBLE);
                    applyHeal(enemy1, false, 4);
                    enemy1.imageEnemySprite.setImageResource(R.drawable.sprite_animation_water);
                    AnimationDrawable frameAnimation  = (AnimationDrawable) enemy1.imageEnemySprite.getDrawable();
                    frameAnimation.start();
                    playerHpProgress(calculateDamageAfterShield(null, 4, 0), 0, 1);
                    enemyAbilityValue = 2;
                    enemy1.textEnemyInnate.setText(String.valueOf(2));
                }
            }

        }
        if(enemy2.isAlive){
            if(enemy2.innate.contains("sea_wave")){
                enemyAbilityValue --;
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    enemy2.shield = enemy2.shield+4;
                    enemy2.textEnemyArmor.setText(String.valueOf(enemy2.shield));
                    enemy2.textEnemyArmor.setVisibility(View.VISIBLE);
                    enemy2.imageEnemyArmor.setVisibility(View.VISIBLE);
                    applyHeal(enemy2, false, 4);
                    enemy2.imageEnemySprite.setImageResource(R.drawable.sprite_animation_water);
                    AnimationDrawable frameAnimation  = (AnimationDrawable) enemy2.imageEnemySprite.getDrawable();
                    frameAnimation .start();
                    playerHpProgress(calculateDamageAfterShield(null, 4, 0), 0, 1);
                    enemyAbilityValue = 2;
                    enemy2.textEnemyInnate.setText(String.valueOf(2));
                }
            }

        }
        if(enemy3.isAlive){
            if(enemy3.innate.contains("sea_wave")){
                enemyAbilityValue --;
                enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    enemy3.shield = enemy3.shield+4;
                    enemy3.textEnemyArmor.setText(String.valueOf(enemy3.shield));
                    enemy3.textEnemyArmor.setVisibility(View.VISIBLE);
                    enemy3.imageEnemyArmor.setVisibility(View.VISIBLE);
                    applyHeal(enemy3, false, 4);
                    enemy3.imageEnemySprite.setImageResource(R.drawable.sprite_animation_water);
                    AnimationDrawable frameAnimation  = (AnimationDrawable) enemy3.imageEnemySprite.getDrawable();
                    frameAnimation .start();
                    playerHpProgress(calculateDamageAfterShield(null, 4, 0), 0, 1);
                    enemyAbilityValue = 2;
                    enemy3.textEnemyInnate.setText(String.valueOf(2));
                }
            }

        }

        //QUAKE STEP
        if(enemy2.isAlive){
            if(enemy2.innate.contains("quake_step")){
                enemyAbilityValue --;
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    // Damage equals the number of cards in drawCardArrayList. With no cards it
                    // deals nothing.
                    if(drawCardArrayList.size()>0) playerHpProgress(calculateDamageAfterShield(null, drawCardArrayList.size(), 0), 0, 1);
                    enemyAbilityValue = 2;
                    enemy2.textEnemyInnate.setText(String.valueOf(2));
                }
            }
        }

        //FREEZING WIND
        if(enemy2.isAlive){
            if(enemy2.innate.contains("freezing_wind")){
                // Freeze is cleared on every call and set only on the trigger turn, so it lasts
                // one player turn.
                player.player_freeze = false;
                enemyAbilityValue --;
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    player.player_freeze = true;
                    animateImageView(enemy2.imageEnemyCard, android.R.color.holo_blue_light);
                    enemyAbilityValue = 2;
                    enemy2.textEnemyInnate.setText(String.valueOf(2));
                }
            }
        }

        //HAND CREATION
        if(enemy2.isAlive){
            if(enemy2.innate.contains("hand_creation")){
                enemyAbilityValue --;
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    enemy2.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_hand);
                    enemy2.imageEnemyPermaSprite.setVisibility(View.VISIBLE);
                    immuneAnimation = (AnimationDrawable) enemy2.imageEnemyPermaSprite.getDrawable();
                    immuneAnimation.start();
                    // Damage equals the player's full current life, so only the player's shield
                    // can absorb it.
                    playerHpProgress(calculateDamageAfterShield(null, player.player_life, 0), 0, 1);
                    enemyAbilityValue = 3;
                    enemy2.textEnemyInnate.setText(String.valueOf(3));
                }
            }
        }

        //SCARY PRESENCE
        if(enemy2.isAlive){
            if(enemy2.innate.contains("scary_presence")){
                enemyAbilityValue --;
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    // Applies player debuffs 2, 3 and 4, each with value 2.
                    applyDebuffPlayer(2, 2);
                    applyDebuffPlayer(3, 2);
                    applyDebuffPlayer(4, 2);
                    enemyAbilityValue = 2;
                    enemy2.textEnemyInnate.setText(String.valueOf(2));
                }
            }
        }

        //BLACK BREATH
        if(enemy3.isAlive){
            if(enemy3.innate.contains("black_breath")){
                enemyAbilityValue --;
                enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    // Shield equals enemy3's current life, and all damage-over-time statuses and
                    // weak are cleared.
                    gainShield(enemy3, true, enemy3.life, 4);
                    enemy3.layout_poison.setVisibility(View.GONE);
                    enemy3.poison = 0;

                    enemy3.layout_burn.setVisibility(View.GONE);
                    enemy3.burn = 0;

                    enemy3.layout_weak.setVisibility(View.GONE);
                    enemy3.weak = 0;

                    enemy3.layout_electrify.setVisibility(View.GONE);
                    enemy3.electrify = 0;

                    enemy3.layout_bleed.setVisibility(View.GONE);
                    enemy3.bleed = 0;

                    // Weak was just cleared, so the intent is refreshed to the base attack.
                    if(enemy3.intent.equals("a")) enemy3.textEnemyIntent.setText(String.valueOf(enemy3.attack));
                    applyDebuffPlayer(1, 2);
                    animateImageView(enemy3.imageEnemyCard, android.R.color.black);

                    enemyAbilityValue = 3;
                    enemy3.textEnemyInnate.setText(String.valueOf(3));
                }
            }
        }

        //BLACK OBELISK
        if(enemy3.isAlive){
            if(enemy3.innate.contains("black_obelisk")){
                enemyAbilityValue --;
                enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    // Deals 3 after shield, clears the same statuses as black_breath, then applies
                    // three random debuffs.
                    playerHpProgress(calculateDamageAfterShield(null, 3, 0), 0, 1);

                    enemy3.layout_poison.setVisibility(View.GONE);
                    enemy3.poison = 0;

                    enemy3.layout_burn.setVisibility(View.GONE);
                    enemy3.burn = 0;

                    enemy3.layout_weak.setVisibility(View.GONE);
                    enemy3.weak = 0;

                    enemy3.layout_electrify.setVisibility(View.GONE);
                    enemy3.electrify = 0;

                    enemy3.layout_bleed.setVisibility(View.GONE);
                    enemy3.bleed = 0;

                    if(enemy3.intent.equals("a")) enemy3.textEnemyIntent.setText(String.valueOf(enemy3.attack));
                    randomDebuff();
                    randomDebuff();
                    randomDebuff();
                    animateImageView(enemy3.imageEnemyCard, android.R.color.black);

                    enemyAbilityValue = 3;
                    enemy3.textEnemyInnate.setText(String.valueOf(3));
                }
            }
        }

        //CALL TERROR
        if((enemy1.isAlive && enemy1.innate.contains("call_terror")) || (enemy2.isAlive && enemy2.innate.contains("call_terror")) || (enemy3.isAlive && enemy3.innate.contains("call_terror"))){
            // Any living call_terror holder moves the shared counter once per call. At 0,
            // setEnemyHp runs with each living enemy's own life.
            enemyAbilityValue = enemyAbilityValue-1;
             if(enemyAbilityValue==0){
                 String call;
                 if(enemy1.isAlive){
                     call = enemy1.call;
                     setEnemyHp(enemy1, enemy1.life, 0);
                 }
                 if(enemy2.isAlive){
                     call = enemy2.call;
                     setEnemyHp(enemy2, enemy2.life, 0);
                 }
                 if(enemy3.isAlive){
                     call = enemy3.call;
                     setEnemyHp(enemy3, enemy3.life, 0);
                 }
            }else{
                 // All three labels are updated, including those of dead enemies.
                 enemy1.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                 enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                 enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
             }
        }

        //ICE POWER
        if(enemy1.isAlive){
            if(enemy1.innate.contains("ice_power")){
                // Immunity is on only for the turn the counter reaches 0. Every other turn it is
                // switched off and the sprite hidden.
                enemyAbilityValue --;
                enemy1.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                if(enemyAbilityValue==0){
                    enemyAbilityValue = 3;
                    immuneActive = true;
                    enemy1.textEnemyInnate.setText(String.valueOf(3));
                    enemy1.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_immune);
                    enemy1.imageEnemyPermaSprite.setVisibility(View.VISIBLE);
                    immuneAnimation = (AnimationDrawable) enemy1.imageEnemyPermaSprite.getDrawable();
                    immuneAnimation.start();
                }else{
                    immuneActive = false;
                    enemy1.imageEnemyPermaSprite.setVisibility(View.GONE);
                }
            }
        }

        //FLAME POWER
        if(enemy3.isAlive){
            if(enemy3.innate.contains("flame_power")){
                // Every second call, enemy1 and enemy3 gain 3 damage. Enemy2 is never buffed by
                // this.
                flameValue --;
                enemy3.textEnemyInnate.setText(String.valueOf(flameValue));
                if(flameValue==0){
                    flameValue = 2;
                    enemy3.textEnemyInnate.setText(String.valueOf(2));
                    try {
                        // Blocks the calling thread for 200 ms before the buffs.
                        Thread.sleep(200);
                        if(enemy1.isAlive) {
                            buffEnemyDamage(enemy1, 3);
                            enemy1.imageEnemySprite.setImageResource(R.drawable.sprite_animation_midas);
                            AnimationDrawable frameAnimation  = (AnimationDrawable) enemy1.imageEnemySprite.getDrawable();
                            frameAnimation.start();
                        }
                        if(enemy3.isAlive) {
                            buffEnemyDamage(enemy3, 3);
                            enemy3.imageEnemySprite.setImageResource(R.drawable.sprite_animation_midas);
                            AnimationDrawable frameAnimation  = (AnimationDrawable) enemy3.imageEnemySprite.getDrawable();
                            frameAnimation.start();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Started after every innate above has been applied. The thread-pool executor lets it run
        // alongside other AsyncTasks instead of waiting in the serial queue.
        taskEndTurnCheckPoison = new TaskEndTurnCheckPoison();
        taskEndTurnCheckPoison.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
