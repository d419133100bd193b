package it.talnovio.heroesadventurecard.Activities;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;
import unnamed.FadeTransition;
import unnamed.ImageLoader;
import unnamed.ScaleTransition;
import unnamed.TransitionEasing;
import unnamed.TransitionGroup;
import unnamed.TransitionRunner;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private ImageView effectClassBack;

    private List<ImageView> blocks = new ArrayList<>();

    private LinearLayout blockContainer;

    private TextView textViewDiscardPile, textViewPirate;

    private EnemyCard enemy1 = new EnemyCard(false),
            enemy2 = new EnemyCard(false),
            enemy3 = new EnemyCard(false);

    private Player player = new Player();

    private boolean skill_warden = false;

    private int pirateValue = 0;

    private int assassinvalue = 0, triggeredAssassinDodge = 0;

    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();

    private int position;

    private AnimationDrawable classAnimation;

    /**
     * Reacts to an enemy's innate traits after its attack. Each trait is checked on its own, so
     * one enemy with several traits triggers all of them in this order. Dead enemies do nothing.
     */
    public void checkAbilitiesAfterAttack(EnemyCard enemy) {
        if (enemy.isAlive) {

            // Damage equals the enemy's current shield, so there is no hit without shield.
            if (enemy.innate.contains("smash_attack") && enemy.shield > 0) {
                animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_dark);
                playerHpProgress(calculateDamageAfterShield(null, enemy.shield,2),0,1);
            }

            if (enemy.innate.contains("ice_spikes")) {
                // Read before applyDebuffPlayer, so the damage and the new debuff use the totals
                // from before this spike.
                int tempValue = totalDebuff() + totalBuff();
                playerHpProgress(calculateDamageAfterShield(null, tempValue, 2),0,1);
                applyDebuffPlayer(6, tempValue);
            }

            if (enemy.innate.contains("sand_creation")) {
                String calledEnemy = enemy.call;
                final Handler handler = new Handler();
                // The empty-slot check runs after the 800 ms delay, not at attack time, and can
                // fill both slot 2 and slot 3 with the same called enemy.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!getEnemy2(GameActivity.this).isAlive)
                         populateEnemy("null", calledEnemy,"null", true);

                        if(!getEnemy3(GameActivity.this).isAlive)
                         populateEnemy("null","null",calledEnemy, true);
                    }
                }, 800);
            }

            if (enemy.innate.contains("mountain_howl")) {
                String calledEnemy = enemy.call;
                // Unlike sand_creation, this fills only the first empty slot, checked from slot 1
                // to slot 3, and does it at once.
                if(!enemy1.isAlive)
                 populateEnemy(calledEnemy, "null", "null", true);
                else if(!enemy2.isAlive)
                 populateEnemy("null",calledEnemy, "null", true);
                else if(!enemy3.isAlive)
                 populateEnemy("null", "null",calledEnemy, true);
            }

            if (enemy.innate.contains("tag_team")) {
                applyHeal(enemy, false, 6);
                // The bonus 4 damage needs the partner on the opposite end (slot 1 with slot 3) to
                // be alive with intent "p". The 6 heal always happens.
                if (enemy.position == 1 && enemy3.isAlive && enemy3.intent.equals("p")) {
                    animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_dark);
                    playerHpProgress(calculateDamageAfterShield(null, 4,2),0,1);
                }

                if (enemy.position == 3 && enemy1.isAlive && enemy1.intent.equals("p")) {
                    animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_dark);
                    playerHpProgress(calculateDamageAfterShield(null, 4,2),0,1);
                }
            }

            if (enemy.innate.contains("runic_plate")) {
                // Integer division rounds down, so an enemy with 7 life gains 3 shield.
                int gainedShield = enemy.life / 2;
                gainShield(enemy, true, gainedShield, 4);
            }

            if (enemy.innate.contains("rock_throwing")) {
                if(player.player_bonus.contains("paladin5")) {
                    showMessage(getString(R.string.message_blocked),false, 0, 0,
                            0,0,600);
                } else {
                    showMessage(" + 1",false, R.drawable.evoke_24, 0 ,
                            0,0,1000);
                    drawCardArrayList.add((HeroCard) DelimitedAppender.pickAt(8, globalCardList));
                    ErrorLogger.showSize(drawCardArrayList, textViewDiscardPile);
                }
            }
        }
    }

    public void checkAimed(final EnemyCard anEnemy, final boolean pirateEffect) {

        TransitionGroup animatorSet = new TransitionGroup();
        animatorSet.addTransition(new ScaleTransition(0.5f));
        animatorSet.addTransition(new FadeTransition());
        animatorSet.setEasing(new TransitionEasing((byte) 2));
        animatorSet.setDuration(300L);

        gameLogString.appendLine("Applied <font color=yellow>Aimed</font> to " + anEnemy.name);
        // only one enemy can be aimed at a time
        if (anEnemy.position == 1) {
            if (enemy2.isAlive) {
                enemy2.isAimed = false;
                enemy2.layout_aimed.setVisibility(View.INVISIBLE);
            }
            if (enemy3.isAlive) {
                enemy3.isAimed = false;
                enemy3.layout_aimed.setVisibility(View.INVISIBLE);
            }
        } else if (anEnemy.position == 2) {
            if (enemy1.isAlive) {
                enemy1.isAimed = false;
                enemy1.layout_aimed.setVisibility(View.INVISIBLE);
            }
            if (enemy3.isAlive) {
                enemy3.isAimed = false;
                enemy3.layout_aimed.setVisibility(View.INVISIBLE);
            }
        } else if (anEnemy.position == 3) {
            if (enemy1.isAlive) {
                enemy1.isAimed = false;
                enemy1.layout_aimed.setVisibility(View.INVISIBLE);
            }
            if (enemy2.isAlive) {
                enemy2.isAimed = false;
                enemy2.layout_aimed.setVisibility(View.INVISIBLE);
            }
        }

        if (!anEnemy.isAimed) {
            // A thick_ice enemy is never aimed, but the other enemies' aim is still cleared above
            // and the log line is still written.
            if (!anEnemy.innate.contains("thick_ice")) {
                SoundManager.getInstance().play(R.raw.apply_counter);
                TransitionRunner.beginDelayed(anEnemy.layout, animatorSet);
                anEnemy.layout_aimed.setVisibility(View.VISIBLE);
                anEnemy.isAimed = true;
            }
        } else if (pirateEffect) pirateValue++;

        if (pirateEffect) {
            textViewPirate.setText(String.valueOf(++pirateValue));
        }
    }

    /**
     * Marks step from 0 to 3. A fourth mark resets to 0 and detonates. With doubleMark, an enemy
     * at 3 stays at 3 with no detonation.
     */
    public void checkAssassinMark(EnemyCard anEnemy, boolean doubleMark) {
        if (anEnemy.isAlive) {
            if (anEnemy.mark == 0) {
                anEnemy.mark = 1;
                anEnemy.enemyMark1.setImageResource(R.drawable.mark1);
                anEnemy.enemyMark2.setImageResource(R.drawable.mark0);
                anEnemy.enemyMark3.setImageResource(R.drawable.mark0);
            } else if (anEnemy.mark == 1) {
                anEnemy.mark = 2;
                anEnemy.enemyMark1.setImageResource(R.drawable.mark1);
                anEnemy.enemyMark2.setImageResource(R.drawable.mark1);
                anEnemy.enemyMark3.setImageResource(R.drawable.mark0);
            } else if (anEnemy.mark == 2) {
                anEnemy.mark = 3;
                anEnemy.enemyMark1.setImageResource(R.drawable.mark1);
                anEnemy.enemyMark2.setImageResource(R.drawable.mark1);
                anEnemy.enemyMark3.setImageResource(R.drawable.mark1);
            } else if (anEnemy.mark == 3 && !doubleMark) {
                anEnemy.mark = 0;
                anEnemy.enemyMark1.setImageResource(R.drawable.mark0);
                anEnemy.enemyMark2.setImageResource(R.drawable.mark0);
                anEnemy.enemyMark3.setImageResource(R.drawable.mark0);
                // Every third detonation grants a dodge, at most three times per game state. After
                // the third, the blocks are rebuilt with 0.
                if (player.player_skill_upgrade && triggeredAssassinDodge < 3) {
                    updateBlocksProgressExtra(blocks, ++assassinvalue);
                    if (assassinvalue == 3) {
                        assassinvalue = 0;
                        updateBlocksProgressExtra(blocks, assassinvalue);
                        triggeredAssassinDodge++;
                        if (triggeredAssassinDodge == 3)
                            initializeBlocks(blockContainer, blocks, 0);

                        gainDodge();
                        effectClassBack.setImageResource(R.drawable.sprite_animation_assassin_smoke);
                        classAnimation = (AnimationDrawable) effectClassBack.getDrawable();
                        effectClassBack.setVisibility(View.VISIBLE);
                        classAnimation.start();
                    }
                }
                // 10% of max life, rounded: maxLife 45 gives 4.5, which rounds to 5. Poison always
                // uses this 10% value.
                double mark_damage = anEnemy.maxLife * 10d / 100d;
                if (player.player_bonus.contains("assassin3") && anEnemy.isAlive) {
                    applyPoison(anEnemy, (int) Math.round(mark_damage));
                }
                if (player.player_bonus.contains("assassin4")) {
                    // assassin4 doubles it to 20%, so maxLife 45 gives 9. A kill clears the
                    // intents of every living enemy.
                    mark_damage = anEnemy.maxLife * 20d / 100d;
                    if (applyDamage(anEnemy, (int) Math.round(mark_damage), 7, 2, false, 1).equals("kill")) {
                        if (enemy1.isAlive) removeIntent(enemy1);
                        if (enemy2.isAlive) removeIntent(enemy2);
                        if (enemy3.isAlive) removeIntent(enemy3);
                    }
                } else applyDamage(anEnemy, (int) Math.round(mark_damage), 7, 2, false, 1);
            }
        }
    }

    public void checkBleed(EnemyCard anEnemy) {
        if (anEnemy.isAlive && anEnemy.bleed > 0) {
            // Damage equals the bleed amount. Bleed is not reduced here.
            applyDamage(anEnemy, anEnemy.bleed, 1, 6, true, 1);
        }
    }

    /**
     * Reapplies the aim marker and, only with the warden skill, the rooted border for living
     * enemies.
     */
    public void checkBorderGhost(EnemyCard anEnemy) {
        if (anEnemy.isAlive && anEnemy.isAimed) {
            anEnemy.layout_aimed.setVisibility(View.VISIBLE);
        }
        if (anEnemy.isAlive && skill_warden && anEnemy.isRooted) {
            ImageLoader.get().load(R.drawable.enemy_rooted_container2).into(anEnemy.imageEnemyBorder);
        }
    }

}
