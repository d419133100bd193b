package it.talnovio.heroesadventurecard.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.Random;
import unnamed.EasingInterpolator;
import unnamed.GameTextHelper;
import unnamed.ImageLoader;
import unnamed.StringFormatter;

/**
 * Activity that runs the card battle. It listens for drags, keeps three enemy slots and one
 * player, and writes every combat event to the battle log.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private TextView textViewPlayerArmor, textViewStoneBlock;
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    /**
     * Last sideways offset used for floating damage text in the left, center and right enemy
     * column. It is overwritten on each hit in that column.
     */
    private int damageOrientationLeft = 60, damageOrientationCenter = 60, damageOrientationRight = 60;
    /**
     * Flips on every hit in a column so that damage text in that column goes right, then left,
     * then right again.
     */
    private boolean isLeftOriented = false, isCenterOriented = false, isRightOriented = false;


    private EnemyCard enemy1 = new EnemyCard(false), enemy2 = new EnemyCard(false), enemy3 = new EnemyCard(false);
    private Player player = new Player();

    private int enemyType;

    //SKILLS
    private boolean skill_warden = false, skill_burning_armor = false;

    /**
     * Frog Leg, Fox Tail, Scorpion Claw and Rabbit Paw each make the player immune to one debuff.
     * Stone Block cancels one debuff of any kind and is then used up.
     */
    private boolean skill_frog_leg = false, skill_scorpion_claw = false, skill_fox_tail = false, skill_rabbit_paw = false, skill_stone_block = false;

    /**
     * Summons a monster into the first dead enemy slot once the name label has faded out. The slot
     * is chosen when the fade ends, not when this method is called.
     */
    public void animationEvoke(final EnemyCard enemyCardEvoke, TextView monsterName){
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(monsterName, "alpha", 0f);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(monsterName, "alpha", 1f);

        fadeOut.start();
        String callMonster = enemyCardEvoke.call;
        // A "|"-separated call list picks one name at random. For "a|b", each name has an even
        // chance.
        if (callMonster.contains("|")){
            Random random = new Random();
            String[] monstersName = enemyCardEvoke.call.split("\\|");
            int index = random.nextInt(monstersName.length);
            callMonster = monstersName[index];
        }
        SoundManager.getInstance().play(R.raw.evoke);
        final String finalCallMonster = callMonster;

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeIn.start();
                // Only the first dead slot is considered. If that slot is marked "undead", nothing
                // is summoned, even when a later slot is free.
                if (!getEnemy1(GameActivity.this).isAlive){
                    if (!"undead".equals(getEnemy1(GameActivity.this).innate)) {
                        populateEnemy(finalCallMonster, "null", "null", true);
                        Log.d("CARDS", "EVOKE 1");
                    }
                } else if (!getEnemy2(GameActivity.this).isAlive){
                    if (!"undead".equals(getEnemy2(GameActivity.this).innate)) {
                        populateEnemy("null", finalCallMonster, "null", true);
                        Log.d("CARDS", "EVOKE 2");
                    }
                } else if (!getEnemy3(GameActivity.this).isAlive) {
                    if (!"undead".equals(getEnemy3(GameActivity.this).innate)) {
                        populateEnemy("null", "null", finalCallMonster, true);
                        Log.d("CARDS", "EVOKE 3");
                    }
                } else {
                    Log.d("CARDS", "EVOKE NONE");
                }

            }
        });

    }

    public void animationPause(EnemyCard enemy){
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(enemy.textEnemyIntent, "alpha", 0f);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(enemy.textEnemyIntent, "alpha", 1f);

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeIn.start();
                SoundManager.getInstance().play(R.raw.tic_tac);
            }
        });

        fadeOut.start();

        // With Warden, a rooted enemy loses its root on its pause turn unless the player holds the
        // "warden4" bonus. When enemyType is 7, the root is always lost.
        if (skill_warden && enemy.isRooted){
            if (!player.player_bonus.contains("warden4") || enemyType == 7){
                ImageLoader.getInstance().load(R.drawable.enemy_frame_container).into(enemy.imageEnemyBorder);
                enemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted2);
                AnimationDrawable animation = (AnimationDrawable) enemy.imageEnemyPermaSprite.getDrawable();
                animation.start();
                enemy.isRooted = false;
            }
        }

        // Ritual sacrifice hits everyone 500 ms after the red flash. Enemies are re-read when the
        // hit lands, so a slot that died in the meantime is skipped.
        if ("ritual_sacrifice".equals(enemy.innate)){
            animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_dark);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While the ritual is active, slots 1 and 3 are spared and slot 2 takes 16
                    // instead of 3.
                    if (getEnemy1(GameActivity.this).isAlive == true && isRitualActive(GameActivity.this) == false) {
                        applyDefaultDamage(GameActivity.this, getEnemy1(GameActivity.this), 4, 3, 2);
                    }
                    if (getEnemy2(GameActivity.this).isAlive == true) {
                        if (isRitualActive(GameActivity.this)) {
                            applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), 4, 16, 2);
                        } else {
                            applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), 4, 3, 2);
                        }
                    }
                    if (getEnemy3(GameActivity.this).isAlive == true && isRitualActive(GameActivity.this) == false) {
                        applyDefaultDamage(GameActivity.this, getEnemy3(GameActivity.this), 4, 3, 2);
                    }
                    //PLAYER
                    int temp = calculateDamageAfterShield(null, 4, 0);
                    progressPlayerHp(GameActivity.this, temp, 1);
                }
            }, 500);

        }

    }

    /**
     * Floats a damage number up and to one side over an enemy column, where value 1, 2 or 3 is the
     * column. Any other value moves the text straight up only.
     */
    public void animationTextOrientation(final TextView textMove, int value, final RelativeLayout relativeEnemy){
        int xTranslate = 0;
        // The offset size is random on every hit. Only its sign follows the column's alternation.
        int valueOrientation = Utils.randomBetween(30, 70);

        if (value == 1){
            if (isLeftOriented){
                damageOrientationLeft = -valueOrientation;
                isLeftOriented = false;
            } else if (!isLeftOriented){
                damageOrientationLeft = valueOrientation;
                isLeftOriented = true;
            }
            xTranslate = damageOrientationLeft;
        } else if (value == 2){
            if (isCenterOriented){
                damageOrientationCenter = -valueOrientation;
                isCenterOriented = false;
            } else if (!isCenterOriented){
                damageOrientationCenter = valueOrientation;
                isCenterOriented = true;
            }
            xTranslate = damageOrientationCenter;
        } else if (value == 3){
            if (isRightOriented){
                damageOrientationRight = -valueOrientation;
                isRightOriented = false;
            } else if (!isRightOriented){
                damageOrientationRight = valueOrientation;
                isRightOriented = true;
            }
            xTranslate = damageOrientationRight;
        }

        ObjectAnimator moveUp = ObjectAnimator.ofFloat(textMove,
                "translationY", 50, -100);
        moveUp.setDuration(700);

        ObjectAnimator moveSide = ObjectAnimator.ofFloat(textMove,
                "translationX", 0, xTranslate);
        moveSide.setDuration(700);

        ObjectAnimator resizeX = ObjectAnimator.ofFloat(textMove,
                "scaleX", 2.857143f);
        resizeX.setDuration(700);

        ObjectAnimator resizeY = ObjectAnimator.ofFloat(textMove,
                "scaleY", 2.857143f);
        resizeY.setDuration(700);

        // Once the rise and grow finish, the text drops down and is then removed from its layout.
        // Without that removal, spent labels would pile up in the layout.
        resizeY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator moveDown = ObjectAnimator.ofFloat(textMove,
                        "translationY", -100, 100);
                moveDown.setDuration(300);
                moveDown.start();

                // The listener is attached right after start(). It still fires because the 300 ms
                // drop has not yet ended.
                moveDown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        relativeEnemy.removeView(textMove);
                    }
                });
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new EasingInterpolator((byte) 2));
        set.playTogether(moveUp, moveSide, resizeX, resizeY);
        set.start();

    }

    /**
     * debuff codes: 1 Feeble, 2 Frail, 3 Block, 4 Silence, 5 Curse, 6 Wound, 7 Blind. Any other
     * code does nothing.
     */
    public void applyDebuffPlayer(int debuff, int stacks){

        if (debuff == 1){
            // The immunity skill is checked before Stone Block, so Stone Block is only spent on a
            // debuff that would otherwise land.
            if (!skill_frog_leg){
                if (skill_stone_block){
                    gameLogString.appendLine("Blocked by Stone Block Skill");
                    skill_stone_block = false;
                    textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
                } else {
                    GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Feeble", gameLogString);
                    player.player_weak += stacks;
                    checkDebuffEffect();
                }
            }
        }

        if (debuff == 2){
            if (!skill_fox_tail){
                if (skill_stone_block){
                    gameLogString.appendLine("Blocked by Stone Block Skill");
                    skill_stone_block = false;
                    textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
                } else {
                    GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Frail", gameLogString);
                    player.player_frail += stacks;
                    checkDebuffEffect();
                }
            }
        }

        if (debuff == 3){
            if (!skill_scorpion_claw){
                if (skill_stone_block){
                    gameLogString.appendLine("Blocked by Stone Block Skill");
                    skill_stone_block = false;
                    textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
                } else {
                    GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Block", gameLogString);
                    player.player_block += stacks;
                    checkDebuffEffect();
                }
            }
        }

        // Silence, Wound and Blind have no immunity skill, so only Stone Block can stop them.
        if (debuff == 4){
            if (skill_stone_block){
                gameLogString.appendLine("Blocked by Stone Block Skill");
                skill_stone_block = false;
                textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
            } else {
                GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Silence", gameLogString);
                player.player_silence += stacks;
                checkDebuffEffect();
            }
        }

        if (debuff == 5){
            if (!skill_rabbit_paw){
                if (skill_stone_block){
                    gameLogString.appendLine("Blocked by Stone Block Skill");
                    skill_stone_block = false;
                    textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
                } else {
                    GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Curse", gameLogString);
                    player.player_curse += stacks;
                    checkDebuffEffect();
                    // Curse triggers only on slots 1 and 2. Curse Frenzy in slot 3 and Anubis
                    // Judgement outside slot 2 are not checked here.
                    if ("curse_frenzy".equals(enemy1.innate)){
                        buffEnemyDamage(enemy1, 1);
                    }
                    if ("curse_frenzy".equals(enemy2.innate)){
                        buffEnemyDamage(enemy2, 1);
                    }
                    if ("anubis_judgement".equals(enemy2.innate)){
                        buffEnemyDamage(enemy2, 2);
                        gainShield(enemy2, true, 10, 4);
                    }
                }
            }
        }

        if (debuff == 6){
            if (skill_stone_block){
                gameLogString.appendLine("Blocked by Stone Block Skill");
                skill_stone_block = false;
                textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
            } else {
                GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Wound", gameLogString);
                player.player_wound += stacks;
                checkDebuffEffect();
            }
        }

        if (debuff == 7){
            if (skill_stone_block){
                gameLogString.appendLine("Blocked by Stone Block Skill");
                skill_stone_block = false;
                textViewStoneBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_128_used, 0, 0, 0);
            } else {
                GameTextHelper.appendLogLine("You receive <font color=#cc33ff>", stacks, "</font> Blind", gameLogString);
                player.player_blind += stacks;
                checkDebuffEffect();
            }
        }

    }

    /**
     * Raises an enemy's attack and refreshes its intent label to match. The label is left blank
     * while the player is blinded.
     */
    public void buffEnemyDamage(EnemyCard enemy, int damage){
        enemy.attack += damage;
        if (enemy.intent.equals("a")){
            if (player.player_blind > 0){
                enemy.textEnemyIntent.setText("");
            } else {GameTextHelper.showIntentDamage(GameActivity.this, enemy, enemy.attack, enemy.textEnemyIntent);}
        }

        if (enemy.intent.equals("da")){
            if (player.player_blind > 0){
                enemy.textEnemyIntent.setText("");
            } else {
                // A "da" intent hits twice, so it shows twice the attack after the Feeble check.
                // For example, attack 5 shows as 10 before that check.
                enemy.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy, enemy.attack * 2)));
            }
        }

        enemy.imageEnemySprite.setImageResource(R.drawable.sprite_animation_enemy_buff);
        AnimationDrawable animation = (AnimationDrawable) enemy.imageEnemySprite.getDrawable();
        animation.start();
    }

    /**
     * Applies damage to a shield and returns the part that gets through, which is 0 when fully
     * blocked. A null enemy means the player is the target.
     */
    public int calculateDamageAfterShield(EnemyCard enemy, int damage, int type){
        int value;
        if (enemy == null){
        //player
            int sfx = 0;
            if (player.player_shield > 0){
                sfx = 1;
            }
            // The shield can go negative here for a moment. The damage that passes through is then
            // taken from it. For example, shield 5 and damage 8 give 3 damage and 5 blocked.
            value = player.player_shield - damage;
            player.player_shield = value;
            if (value < 0){
                value = Math.abs(value);
                removeShield(null);

                gameLogString.appendLine(StringFormatter.build(value, "You receive <font color=red>", "</font> damage, ").append(damage - value).append(" blocked").toString());

            } else if (value > 0) {
                if (sfx == 1){
                    SoundManager.getInstance().play(R.raw.swish_shield);
                }
                value = 0;
                textViewPlayerArmor.setText(String.valueOf(player.player_shield));
                // Burning Armor burns every living enemy when a hit is fully absorbed: 2 burn if
                // some shield remains, 3 if the shield is exactly used up.
                if (skill_burning_armor){
                    if (enemy1.isAlive){applyBurn(enemy1, 2);}
                    if (enemy2.isAlive){applyBurn(enemy2, 2);}
                    if (enemy3.isAlive){applyBurn(enemy3, 2);}
                }

                GameTextHelper.appendLogLine("You receive 0 damage, ", damage, " blocked", gameLogString);
            } else {
                if (sfx == 1){
                    SoundManager.getInstance().play(R.raw.swish_shield);
                }
                value = 0;
                removeShield(null);
                if (skill_burning_armor){
                    if (enemy1.isAlive){applyBurn(enemy1, 3);}
                    if (enemy2.isAlive){applyBurn(enemy2, 3);}
                    if (enemy3.isAlive){applyBurn(enemy3, 3);}
                }

                GameTextHelper.appendLogLine("You receive 0 damage, ", damage, " blocked", gameLogString);
            }

        } else if (enemy.isAlive) {
            // Enemy damage modifiers are applied before the shield. A dead enemy skips both and
            // gets the raw damage back.
            int original_damage = checkModificatoriDanno(enemy, damage, type);

        //enemy
            int sfx = 0;
            if (enemy.shield > 0){
                sfx = 1;
            }

            value = enemy.shield - original_damage;
            enemy.shield = value;
            if (value < 0){
                value = Math.abs(value);
                removeShield(enemy);
            } else if (value > 0) {
                if (sfx == 1){
                    SoundManager.getInstance().play(R.raw.swish_shield);
                }
                value = 0;
                enemy.textEnemyArmor.setText(String.valueOf(enemy.shield));

                // Golden Shield strikes back for 6 at the player whenever an attack of type 0 or 1
                // is fully blocked. The recursive call targets the player, so it cannot trigger
                // itself again.
                if (enemy.innate.contains("golden_shield")) {
                    if (type == 1 || type == 0){
                        int hpSteal = calculateDamageAfterShield(null, 6, 2);
                        playerHpProgress(hpSteal, 0, 1);
                    }
                }
            } else {
                if (sfx == 1){
                    SoundManager.getInstance().play(R.raw.swish_shield);
                }
                if (enemy.innate.contains("golden_shield")) {
                    if (type == 1 || type == 0){
                        int hpSteal = calculateDamageAfterShield(null, 6, 2);
                        playerHpProgress(hpSteal, 0, 1);
                    }
                }
                value = 0;
                removeShield(enemy);

            }
        } else {
            value = damage;
        }

        return value;
    }
}
