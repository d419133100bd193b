package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import unnamed.FadeTransition;
import unnamed.VisibilityMode;
import unnamed.StringFormatter;
import unnamed.TransitionManager;
import unnamed.DelimitedAppender;
import unnamed.TransitionSet;
import unnamed.ScaleTransition;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private TextView textViewPirate;

    private int player_quest_poison_100;
    private int player_quest_poison_200;

    private int position, difficulty_mode;
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private ImageView effectClassFront;

    /**
     * Subtracted from maximum life when testing the curse threshold.
     */
    private int temporaryHp = 0;
    private int enemyAbilityValue = 0;

    private Boolean is_tournament;

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private Player player = new Player();

    private int tournamentPoison = 0;

    private boolean quest_poison_100 = false;
    private boolean quest_poison_200 = false;

    /**
     * Starts at 4 and rises by 2 for each accepted weak application.
     */
    private int increase_damage_weak = 4;
    private int increase_damage_holy = 4;

    private int pirateValue = 0;

    private boolean skill_spiked_armor = false;
    private boolean skill_toxic_strike = false;
    private boolean skill_weakening_strike = false;
    private boolean skill_life_sword = false;
    private boolean skill_life_sword_active = false;
    private boolean skill_dark_sigil = false;
    private boolean skill_strange_potion = false;
    private boolean skill_sacred_tunic = false;
    private boolean skill_toxic_leaf = false;
    private boolean skill_antidote = false;

    private Dialog dialogVictory;

    private ImageView imageViewClass;

    public static ImageView getImageViewClass(GameActivity activity) {
        return activity.imageViewClass;
    }


    public static boolean getSkillSacredTunic(GameActivity activity) {
        return activity.skill_sacred_tunic;
    }

    public static void clearVictoryDialog(GameActivity activity) {
        activity.dialogVictory = null;
    }

    /**
     * Goes through applyPoison, so skill bonuses, enemy reactions and quest tallies apply.
     */
    public static void triggerPoison(GameActivity activity, EnemyCard enemy, int poisonCount) {
        activity.applyPoison(enemy, poisonCount);
    }

    public static int getIncreaseDamageHoly(GameActivity activity) {
        return activity.increase_damage_holy;
    }

    public static boolean getSkillSpikedArmor(GameActivity activity) {
        return activity.skill_spiked_armor;
    }

    public static void setDifficultyMode(GameActivity activity, int difficulty_mode) {
        activity.difficulty_mode = difficulty_mode;
    }


    /**
     * Goes through applyWeak, so skill bonuses, immunity and enemy reactions apply.
     */
    public static void triggerWeak(GameActivity activity, EnemyCard enemy, int weakCount) {
        activity.applyWeak(enemy, weakCount);
    }

    /**
     * Adds counters to an enemy and shows each one. Dead and thick_ice enemies take none. Every
     * counter above zero plays its own sound and transition. animateAsApply picks both the
     * visibility mode and whether the counter layout ends visible or invisible.
     */
    private void applyEnemyCounterEffect(
            EnemyCard enemy,
            boolean animateAsApply,
            int burnToAdd,
            int poisonToAdd,
            int weakToAdd,
            int electrifyToAdd,
            int bleedToAdd
    ) {

        final TransitionSet set = new TransitionSet();
        set.addTransition(new ScaleTransition(0.5f));
        set.addTransition(new FadeTransition());
        set.setVisibilityMode(animateAsApply ? new VisibilityMode((byte) 2) : new VisibilityMode((byte) 0));
        set.setDuration(300);

        // The transition set is built before this check but only used after it.
        if (!enemy.isAlive || enemy.innate.contains("thick_ice")) return;

        if (burnToAdd > 0) {
            SoundManager.getInstance().play(R.raw.apply_counter);
            enemy.burn += burnToAdd;
            TransitionManager.go(enemy.layout, set);
            enemy.textEnemyBurn.setText(String.valueOf(enemy.burn));
            enemy.layout_burn.setVisibility(animateAsApply ? View.VISIBLE : View.INVISIBLE);
        }

        if (poisonToAdd > 0) {
            SoundManager.getInstance().play(R.raw.apply_counter);
            enemy.poison += poisonToAdd;
            TransitionManager.go(enemy.layout, set);
            enemy.textEnemyPoison.setText(String.valueOf(enemy.poison));
            enemy.layout_poison.setVisibility(animateAsApply ? View.VISIBLE : View.INVISIBLE);
        }

        if (electrifyToAdd > 0) {
            SoundManager.getInstance().play(R.raw.apply_counter);
            enemy.electrify += electrifyToAdd;
            TransitionManager.go(enemy.layout, set);
            enemy.textEnemyElectrify.setText(String.valueOf(enemy.electrify));
            enemy.layout_electrify.setVisibility(animateAsApply ? View.VISIBLE : View.INVISIBLE);
        }

        if (bleedToAdd > 0) {
            SoundManager.getInstance().play(R.raw.apply_counter);
            enemy.bleed += bleedToAdd;
            TransitionManager.go(enemy.layout, set);
            enemy.textEnemyBleed.setText(String.valueOf(enemy.bleed));
            enemy.layout_bleed.setVisibility(animateAsApply ? View.VISIBLE : View.INVISIBLE);
        }

        if (weakToAdd > 0) {
            SoundManager.getInstance().play(R.raw.apply_counter);
            // Intent text is recomputed only on the first weak, when the shown attack changes.
            // Further stacks leave the text as it is.
            if (enemy.weak == 0) {
                enemy.weak += weakToAdd;
                if (enemy.intent.equals("a")) {
                    if (enemy.innate.contains("multiple_hit") || enemy.innate.contains("triforce") || (enemy.innate.contains("infernal_inscription") && enemyAbilityValue > 0)) {
                        if (enemy.innate.contains("infernal_inscription")) {
                            StringBuilder stringBuffer = new StringBuilder();
                            StringFormatter.formatIntentWithSuffix(this, enemy, enemy.attack, stringBuffer, "x");
                            // Shows the attack, an "x" and enemyAbilityValue + 1, e.g. an ability
                            // value of 2 shows a count of 3.
                            enemy.textEnemyIntent.setText(stringBuffer.append(enemyAbilityValue + 1).toString());
                        } else {
                            StringBuilder stringBuffer = new StringBuilder();
                            StringFormatter.formatIntentWithSuffix(this, enemy, enemy.attack, stringBuffer, "x");
                            DelimitedAppender.appendTimes(stringBuffer, enemy.times, enemy.textEnemyIntent);
                        }
                    } else {
                        StringFormatter.formatIntent(this, enemy, enemy.attack, enemy.textEnemyIntent);
                    }
                }
                // Double attack intents show the weakened value of twice the base attack, e.g.
                // attack 5 passes 10.
                if (enemy.intent.equals("da"))
                    enemy.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy, enemy.attack * 2)));
            } else
                enemy.weak += weakToAdd;

            // While the player is blind the intent stays hidden, overriding any text set above.
            if (player.player_blind > 0)
                enemy.textEnemyIntent.setText("");

            TransitionManager.go(enemy.layout, set);
            enemy.textEnemyWeak.setText(String.valueOf(enemy.weak));
            enemy.layout_weak.setVisibility(animateAsApply ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Heals an enemy, clears its bleed and shows a green "+N". isHeal decides whether the number
     * ends shown or hidden. The opposite visibility is set first so the transition animates the
     * change.
     */
    private void applyHeal(EnemyCard enemy, boolean isHeal, int healCount) {

        enemy.enemyDamage.setVisibility(isHeal ? View.INVISIBLE : View.VISIBLE);

        final TransitionSet set = new TransitionSet();
        set.addTransition(new ScaleTransition(1.7f));
        set.addTransition(new FadeTransition());
        set.setVisibilityMode(isHeal ? new VisibilityMode((byte) 2) : new VisibilityMode((byte) 0));
        set.setDuration(600);

        // The heal is logged and bleed cleared even for a heal of 0. Only the sprite animation
        // needs a positive amount.
        gameLogString.appendLine(enemy.name + " Heals " + healCount);

        if (healCount > 0) {
            enemy.imageEnemySprite.setImageResource(R.drawable.sprite_animation_heal);
            AnimationDrawable frameAnimation = (AnimationDrawable) enemy.imageEnemySprite.getDrawable();
            frameAnimation.start();
        }

        if (enemy.bleed > 0) {
            enemy.layout_bleed.setVisibility(View.GONE);
            enemy.bleed = 0;
        }

        setEnemyHp(enemy, 0, healCount);

        TransitionManager.go(enemy.layout, set);

        enemy.enemyDamage.setText("+" + healCount);
        enemy.enemyDamage.setTextColor(Color.GREEN);
        enemy.enemyDamage.setVisibility(isHeal ? View.VISIBLE : View.INVISIBLE);

        // Hydroblast triggers on every call, including heals of 0.
        if (enemy.innate.contains("hydroblast")) {
            playerHpProgress(calculateDamageAfterShield(null, 2, 2), 0, 1);
            enemy.imageEnemySprite.setImageResource(R.drawable.sprite_animation_water);
            AnimationDrawable frameAnimation = (AnimationDrawable) enemy.imageEnemySprite.getDrawable();
            frameAnimation.start();
        }
    }

    private void applyPoison(EnemyCard enemy, int poisonCount) {
        // The bonus is added before logging and tallying, so tournament and quest counts include
        // it.
        if (skill_toxic_strike)
            poisonCount++;

        // Weak goes through applyWeak, so its bonuses and enemy reactions apply. A
        // manticore_stinger enemy therefore triggers once there and once more below.
        if (skill_toxic_leaf) {
            applyWeak(enemy, 1);
        }

        if (enemy.innate.contains("manticore_stinger")) {
            playerHpProgress(calculateDamageAfterShield(null, 2, 0), 0, 1);
        }

        gameLogString.appendLine(DelimitedAppender.appendPrefixed(poisonCount, "Applied ", " <font color=yellow>Poison</font> to ").append(enemy.name).toString());
        applyEnemyCounterEffect(enemy, true, 0, poisonCount, 0, 0, 0);

        // Tallies grow even when applyEnemyCounterEffect refuses the poison for a dead or
        // thick_ice enemy. is_tournament is a Boolean and must be set before the first poison,
        // since unboxing null throws.
        if (is_tournament)
            tournamentPoison += poisonCount;

        if (quest_poison_100)
            player_quest_poison_100 += poisonCount;

        if (quest_poison_200)
            player_quest_poison_200 += poisonCount;

    }

    private void applyWeak(EnemyCard enemy, int weak_count) {
        // The bonus is added first, so repulsive_toxin reflects the increased count. For example,
        // 1 weak with the skill sends 2 to the player and applies none.
        if (skill_weakening_strike)
            weak_count++;

        if (enemy.innate.contains("repulsive_toxin")) {
            playerHpProgress(calculateDamageAfterShield(null, weak_count, 0), 0, 1);
            weak_count = 0;
        }

        if (enemy.innate.contains("manticore_stinger")) {
            playerHpProgress(calculateDamageAfterShield(null, 2, 0), 0, 1);
        }

        // Immunity is checked after the reflection and the stinger, so both still trigger on an
        // immune enemy.
        if (enemy.innate.contains("weak_immunity")) {
            weak_count = 0;
        }

        // This rises by 2 for every accepted application and is never lowered here, e.g. 4, then
        // 6, then 8.
        if (weak_count > 0)
            increase_damage_weak += 2;

        // This is logged even when the count was cut to 0, and the counter call below then changes
        // nothing.
        gameLogString.appendLine(DelimitedAppender.appendPrefixed(weak_count, "Applied ", " <font color=yellow>Weak</font> to ").append(enemy.name).toString());

        applyEnemyCounterEffect(enemy, true, 0, 0, weak_count, 0, 0);

    }

    private void cannonsFire(final EnemyCard enemyDropped) {

        // The dropped target takes double the stored value. With pirate5 every other living enemy
        // takes the plain value, e.g. 6 deals 12 to the target and 6 to each of the others.
        final String kill = applyDamage(enemyDropped, pirateValue * 2, 17, 2, false, 1);

        if (player.player_bonus.contains("pirate5")) {
            if (enemyDropped.isAlive) {
                applyBurn(enemyDropped, 2);
            }
            // The splash skips the target by position, so this relies on enemyN sitting at
            // position N.
            if (enemy1.isAlive && enemyDropped.position != 1) {
                applyDamage(enemy1, pirateValue, 17, 2, false, 1);
            }
            if (enemy2.isAlive && enemyDropped.position != 2) {
                applyDamage(enemy2, pirateValue, 17, 2, false, 1);
            }
            if (enemy3.isAlive && enemyDropped.position != 3) {
                applyDamage(enemy3, pirateValue, 17, 2, false, 1);
            }
        }

        if (kill.equals("kill")) {
            if (player.player_bonus.contains("pirate2")) {
                // Integer division rounds down, so 7 halves to 3 and 1 to 0.
                pirateValue = pirateValue / 2;
                textViewPirate.setText(String.valueOf(pirateValue));
            } else
                pirateValue = 0;

            enemyDropped.isAimed = false;
            enemyDropped.layout_aimed.setVisibility(View.INVISIBLE);
        }

        // With no extra shots the value is spent right after this volley. If the first shot also
        // killed, pirate2 halves it twice, e.g. 9 becomes 4 and then 2.
        if (player.upgrade_service_count == 0) {
            if (player.player_bonus.contains("pirate2")) {
                pirateValue = pirateValue / 2;
                textViewPirate.setText(String.valueOf(pirateValue));
            } else
                pirateValue = 0;
        }

        if (player.player_bonus.contains("pirate4")) {
            playerHeal(false, 1, 2);
        }

        textViewPirate.setText(String.valueOf(pirateValue));

        // Each extra shot is posted at 400, 800 or 1200 ms and reads the pirate value again when
        // it runs, so a halving or reset by an earlier shot lowers the later ones. Only the shot
        // whose number equals upgrade_service_count spends the value unconditionally. Earlier
        // shots reduce it only on a kill. With a count above 3 no delayed shot matches, so the
        // value drops only on kills.
        if (player.upgrade_service_count >= 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // A target that is already dead skips the whole shot, including the reset the
                    // final shot would make.
                    if (enemyDropped.isAlive) {
                        final String kill = applyDefaultDamage(GameActivity.this, enemyDropped, getPirateValue(GameActivity.this) * 2, 17, 2);

                        if (getPlayer(GameActivity.this).player_bonus.contains("pirate5")) {

                            if (enemyDropped.isAlive) {
                                burnEnemy(GameActivity.this, enemyDropped, 2);
                            }
                            if (getEnemy1(GameActivity.this).isAlive && enemyDropped.position != 1) {
                                applyDefaultDamage(GameActivity.this, getEnemy1(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                            if (getEnemy2(GameActivity.this).isAlive && enemyDropped.position != 2) {
                                applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                            if (getEnemy3(GameActivity.this).isAlive && enemyDropped.position != 3) {
                                applyDefaultDamage(GameActivity.this, getEnemy3(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                        }

                        if (getPlayer(GameActivity.this).upgrade_service_count == 1) {
                            if (getPlayer(GameActivity.this).player_bonus.contains("pirate2")) {
                                setPirateValue(GameActivity.this, getPirateValue(GameActivity.this) / 2);
                                getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                            } else
                                setPirateValue(GameActivity.this, 0);
                        } else {
                            if (kill.equals("kill")) {
                                if (getPlayer(GameActivity.this).player_bonus.contains("pirate2")) {
                                    setPirateValue(GameActivity.this, getPirateValue(GameActivity.this) / 2);
                                    getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                                } else
                                    setPirateValue(GameActivity.this, 0);

                                enemyDropped.isAimed = false;
                                enemyDropped.layout_aimed.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (getPlayer(GameActivity.this).player_bonus.contains("pirate4")) {
                            healPlayerUnflagged(GameActivity.this, 1, 2);
                        }
                        getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                    }
                }
            }, 400);
        }

        if (player.upgrade_service_count >= 2) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (enemyDropped.isAlive) {
                        final String kill = applyDefaultDamage(GameActivity.this, enemyDropped, getPirateValue(GameActivity.this) * 2, 17, 2);

                        if (getPlayer(GameActivity.this).player_bonus.contains("pirate5")) {

                            if (enemyDropped.isAlive) {
                                burnEnemy(GameActivity.this, enemyDropped, 2);
                            }
                            if (getEnemy1(GameActivity.this).isAlive && enemyDropped.position != 1) {
                                applyDefaultDamage(GameActivity.this, getEnemy1(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                            if (getEnemy2(GameActivity.this).isAlive && enemyDropped.position != 2) {
                                applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                            if (getEnemy3(GameActivity.this).isAlive && enemyDropped.position != 3) {
                                applyDefaultDamage(GameActivity.this, getEnemy3(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                        }

                        if (getPlayer(GameActivity.this).upgrade_service_count == 2) {
                            if (getPlayer(GameActivity.this).player_bonus.contains("pirate2")) {
                                setPirateValue(GameActivity.this, getPirateValue(GameActivity.this) / 2);
                                getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                            } else
                                setPirateValue(GameActivity.this, 0);
                        } else {
                            if (kill.equals("kill")) {
                                if (getPlayer(GameActivity.this).player_bonus.contains("pirate2")) {
                                    setPirateValue(GameActivity.this, getPirateValue(GameActivity.this) / 2);
                                    getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                                } else
                                    setPirateValue(GameActivity.this, 0);

                                enemyDropped.isAimed = false;
                                enemyDropped.layout_aimed.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (getPlayer(GameActivity.this).player_bonus.contains("pirate4")) {
                            healPlayerUnflagged(GameActivity.this, 1, 2);
                        }
                        getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                    }
                }
            }, 800);
        }

        if (player.upgrade_service_count >= 3) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (enemyDropped.isAlive) {
                        final String kill = applyDefaultDamage(GameActivity.this, enemyDropped, getPirateValue(GameActivity.this) * 2, 17, 2);

                        if (getPlayer(GameActivity.this).player_bonus.contains("pirate5")) {

                            if (enemyDropped.isAlive) {
                                burnEnemy(GameActivity.this, enemyDropped, 2);
                            }
                            if (getEnemy1(GameActivity.this).isAlive && enemyDropped.position != 1) {
                                applyDefaultDamage(GameActivity.this, getEnemy1(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                            if (getEnemy2(GameActivity.this).isAlive && enemyDropped.position != 2) {
                                applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                            if (getEnemy3(GameActivity.this).isAlive && enemyDropped.position != 3) {
                                applyDefaultDamage(GameActivity.this, getEnemy3(GameActivity.this), getPirateValue(GameActivity.this), 17, 2);
                            }
                        }

                        if (getPlayer(GameActivity.this).upgrade_service_count == 3) {
                            if (getPlayer(GameActivity.this).player_bonus.contains("pirate2")) {
                                setPirateValue(GameActivity.this, getPirateValue(GameActivity.this) / 2);
                                getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                            } else
                                setPirateValue(GameActivity.this, 0);
                        } else {
                            if (kill.equals("kill")) {
                                if (getPlayer(GameActivity.this).player_bonus.contains("pirate2")) {
                                    setPirateValue(GameActivity.this, getPirateValue(GameActivity.this) / 2);
                                    getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                                } else
                                    setPirateValue(GameActivity.this, 0);

                                enemyDropped.isAimed = false;
                                enemyDropped.layout_aimed.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (getPlayer(GameActivity.this).player_bonus.contains("pirate4")) {
                            healPlayerUnflagged(GameActivity.this, 1, 2);
                        }
                        getTextViewPirate(GameActivity.this).setText(String.valueOf(getPirateValue(GameActivity.this)));
                    }
                }
            }, 1200);
        }
    }

    /**
     * Ticks player debuffs down by one at end of turn, never below 0, and runs the per-turn
     * effects of curse and dark sigil. setDebuffIcon runs last so the icons match the new counts.
     */
    private void checkEndTurnDebuff() {
        if (player.player_weak > 0) {
            player.player_weak--;
        }
        if (player.player_frail > 0) {
            player.player_frail--;
        }
        if (player.player_curse > 0) {

            effectClassFront.setImageResource(R.drawable.sprite_animation_curse);
            AnimationDrawable frameAnimation = (AnimationDrawable) effectClassFront.getDrawable();
            frameAnimation.start();

            // Curse is decremented before its effect, so the turn it reaches 0 still takes the
            // effect.
            player.player_curse--;

            // Maximum life drops by 2 only while it exceeds temporaryHp by more than 10, and never
            // below 10. Otherwise, or with antidote, the 2 goes through playerHpProgress instead.
            // E.g. 30 max with 0 temporary becomes 28, while 15 max with 5 temporary takes the 2
            // instead.
            if (player.player_maxLife - temporaryHp > 10 && !skill_antidote) {
                player.player_maxLife -= 2;
                if (player.player_maxLife < 10)
                    player.player_maxLife = 10;
                // Current life is clamped to the lowered maximum.
                if (player.player_maxLife < player.player_life)
                    player.player_life = player.player_maxLife;
            } else {
                playerHpProgress(2, 0, 21);
            }

            setHpProgressBar();

            // Life sword is checked only on cursed turns, after the curse. The active flag limits
            // its 5 strength to once.
            if (skill_life_sword && !skill_life_sword_active) {
                if (player.player_life == player.player_maxLife) {
                    gainStrength(5, false, true);
                    skill_life_sword_active = true;
                }
            }

            if (skill_strange_potion) {
                gainStrength(1, false, true);
                gainResistance(1, false);
                gainThorns(1, false);
            }
        }

        if (skill_dark_sigil) {
            // Dark sigil runs every end of turn, cursed or not.
            playerHpProgress(3, 0, 1);
        }

        if (player.player_blind > 0) {
            player.player_blind--;
        }
        if (player.player_block > 0) {
            player.player_block--;
        }
        if (player.player_silence > 0) {
            player.player_silence--;
        }
        if (player.player_wound > 0) {
            player.player_wound--;
        }
        setDebuffIcon();
    }

}
