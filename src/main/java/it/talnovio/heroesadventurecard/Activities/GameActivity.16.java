package it.talnovio.heroesadventurecard.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.R;
import unnamed.AchievementService;
import unnamed.DelimitedAppender;
import unnamed.ImageLoader;
import unnamed.StringFormatter;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private int position;
    private boolean skill_assassin = false;
    private boolean dodged = false;

    public void animationAttack(final EnemyCard enemy, final int multiplier, final String debuff) {

        ObjectAnimator animation = ObjectAnimator.ofFloat(enemy.relativeEnemy, "translationY", 0f, 100f);
        final ObjectAnimator animation2 = ObjectAnimator.ofFloat(enemy.relativeEnemy, "translationY", 100f, 0f);
        animation.setDuration(500);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // multiplier 0 marks a debuff intent rather than an attack. Only in this branch is
                // debuff read, and it must then be non-null because equals is called on it. An
                // unknown code applies no debuff, but the on-hit skills below still run.
                if (multiplier == 0) {
                    GameActivity.getGameLogString(GameActivity.this).appendLine(enemy.name + " applies a debuff to you");
                    GameActivity.getImageViewClass(GameActivity.this).startAnimation(GameActivity.getAnimBlink(GameActivity.this));
                    // The type ids follow from the enemy field each branch passes: 1 weakness, 2
                    // frail, 3 block, 4 silence, 5 curse, 6 wound, 7 blind. The fixed-value calls
                    // further down use the same ids.
                    if (debuff.equals("wa")) {
                        applyDebuffPlayer(1, enemy.weakness);
                    } else if (debuff.equals("ws")) {
                        applyDebuffPlayer(2, enemy.frail);
                    } else if (debuff.equals("cc")) {
                        applyDebuffPlayer(5, enemy.curse);
                    } else if (debuff.equals("bk")) {
                        applyDebuffPlayer(3, enemy.block);
                    } else if (debuff.equals("sl")) {
                        applyDebuffPlayer(4, enemy.silence);
                    } else if (debuff.equals("bd")) {
                        applyDebuffPlayer(7, enemy.blind);
                    } else if (debuff.equals("wd")) {
                        applyDebuffPlayer(6, enemy.wound);
                    }

                    // This rooting and intent refresh appears in the debuff, dodge and hit paths.
                    // All three copies must change together, or rooting will behave differently
                    // depending on how the enemy's turn resolved.
                    if (GameActivity.getSkillWarden(GameActivity.this)) {
                        ImageLoader.getInstance().load(R.drawable.enemy_rooted_container2).into(enemy.imageEnemyBorder);
                        enemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted);
                        ((AnimationDrawable) enemy.imageEnemyPermaSprite.getDrawable()).start();
                        enemy.isRooted = true;

                        // infernal_inscription counts as multi-hit only while the enemy ability
                        // value is above 0. Its shown hit count is that value plus one, so a value
                        // of 2 displays as "x3". While the player is blind, the intent text is
                        // blanked instead.
                        if (enemy.innate.contains("multiple_hit") || enemy.innate.contains("triforce") || (enemy.innate.contains("infernal_inscription") && GameActivity.getEnemyAbilityValue(GameActivity.this) > 0)) {
                            if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                enemy.textEnemyIntent.setText("");
                            } else if (enemy.innate.contains("infernal_inscription")) {
                                StringBuilder s = new StringBuilder();
                                StringFormatter.appendIntent(GameActivity.this, enemy, enemy.attack, s, "x");
                                enemy.textEnemyIntent.setText(s.append((GameActivity.getEnemyAbilityValue(GameActivity.this) + 1)).toString());
                            } else {
                                StringBuilder s = new StringBuilder();
                                StringFormatter.appendIntent(GameActivity.this, enemy, enemy.attack, s, "x");
                                DelimitedAppender.appendDelimited(s, enemy.times, enemy.textEnemyIntent);
                            }
                        } else {
                            if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                enemy.textEnemyIntent.setText("");
                            } else {
                                StringFormatter.formatIntent(GameActivity.this, enemy, enemy.attack, enemy.textEnemyIntent);
                            }
                        }

                        if (GameActivity.getPlayer(GameActivity.this).player_skill_upgrade) {
                            // Each time the warden roots with the skill upgrade, the value grows
                            // by 2. Three rooted enemy turns add 6.
                            GameActivity.setWardenValue(GameActivity.this, GameActivity.getWardenValue(GameActivity.this) + 2);
                            GameActivity.getTextWarden(GameActivity.this).setText(String.valueOf(GameActivity.getWardenValue(GameActivity.this)));
                        }
                    }

                    if (GameActivity.isSkillStrengthen(GameActivity.this)) {
                        GameActivity.gainStrengthFor(GameActivity.this, 1, true);
                    }

                    // These on-hit triggers check isAlive because earlier effects in this callback
                    // may already have killed the enemy. Strengthen and checkBleed run regardless.
                    if (GameActivity.isSkillToxicAura(GameActivity.this) && enemy.isAlive) {
                        GameActivity.triggerPoison(GameActivity.this, enemy, 3);
                    }

                    if (GameActivity.isSkillBurning(GameActivity.this) && enemy.isAlive) {
                        GameActivity.burnEnemy(GameActivity.this, enemy, 3);
                    }

                    if (GameActivity.isSkillElectric(GameActivity.this) && enemy.isAlive) {
                        GameActivity.electrifyEnemy(GameActivity.this, enemy, 3);
                    }

                    if (GameActivity.getSkillWeakeningAura(GameActivity.this) && enemy.isAlive) {
                        GameActivity.triggerWeak(GameActivity.this, enemy, 3);
                    }

                    checkBleed(enemy);

                } else {
                    GameActivity.getGameLogString(GameActivity.this).appendLine(enemy.name + " attacks you");

                    // The dodge flag is reset before the dodge test below, so it only reflects the
                    // result of this attack.
                    GameActivity.resetDodged(GameActivity.this);

                    if (GameActivity.isSkillUsedArmor(GameActivity.this)) {
                        GameActivity.clearSkillInvisibilityPotion(GameActivity.this);
                        GameActivity.getSkillCardView(GameActivity.this).setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_75_used, 0, 0, 0);
                    }

                    // These effects run before the dodge test, so they still apply when the attack
                    // is dodged. This covers the earth_power shield, coin drain, cold_blade's
                    // wound 2 and the sync_frequency mana drain.
                    if (enemy.innate.contains("earth_power")) {
                        GameActivity.addShield(GameActivity.this, enemy, 20, 4);
                    }
                    if (enemy.innate.contains("coin_drain")) {
                        gainOrLoseCoin(4, false);
                    }
                    if (enemy.isAlive && enemy.innate.contains("cold_blade")) {
                        applyDebuffPlayer(6, 2);
                    }
                    // Drains 1 mana only from the right card (position 3), and only when the left
                    // card is alive with an attack intent ("a"). The mana text is rebuilt as
                    // "mana/maxMana", for example "2/3".
                    if (enemy.isAlive && enemy.innate.contains("sync_frequency") && enemy.position == 3 && GameActivity.getEnemyCardLeft(GameActivity.this).isAlive && GameActivity.getEnemyCardLeft(GameActivity.this).intent.equals("a")) {
                        GameActivity.getPlayer(GameActivity.this).player_mana--;
                        DelimitedAppender.appendDelimited(new StringBuilder().append(GameActivity.getPlayer(GameActivity.this).player_mana).append("/"), GameActivity.getPlayer(GameActivity.this).player_maxMana, GameActivity.getTextViewMana(GameActivity.this));
                    }

                    // A dodge is single use: the flag is cleared and no damage is applied.
                    // Rooting, strengthen, auras and bleed still fire, as does
                    // checkAbilitiesAfterAttack below.
                    if (GameActivity.getPlayer(GameActivity.this).player_dodge) {
                        GameActivity.getGameLogString(GameActivity.this).appendLine("You Dodged the attack");
                        showMessage(getString(R.string.message_dodged), false, 0, 0, 0, 0, 600);
                        GameActivity.getDamageTextPlayerView(GameActivity.this).setText("0");
                        GameActivity.getPlayer(GameActivity.this).player_dodge = false;
                        setBuffIcon();

                        // The fissure counter is restarted at 9 once it reaches 0 or less. It is
                        // shown on the middle card whichever enemy attacked. The same reset
                        // follows a landed hit.
                        if (enemy.innate.contains("fissure") && GameActivity.getEnemyAbilityValue(GameActivity.this) <= 0) {
                            GameActivity.setEnemyAbilityValue(GameActivity.this, 9);
                            GameActivity.getEnemyCardMiddle(GameActivity.this).textEnemyInnate.setText(String.valueOf(GameActivity.getEnemyAbilityValue(GameActivity.this)));
                        }

                        if (enemy.isAlive && enemy.innate.contains("dissolve")) {
                            GameActivity.dissolveEnemy(GameActivity.this, enemy, enemy.life);
                        }
                        if (GameActivity.isSkillAssassinActive(GameActivity.this) && GameActivity.getPlayer(GameActivity.this).player_bonus.contains("assassin2")) {
                            GameActivity.getPlayer(GameActivity.this).player_mana++;
                            DelimitedAppender.appendDelimited(new StringBuilder().append(GameActivity.getPlayer(GameActivity.this).player_mana).append("/"), GameActivity.getPlayer(GameActivity.this).player_maxMana, GameActivity.getTextViewMana(GameActivity.this));

                            enemy.mark = 0;
                            enemy.enemyMark1.setImageResource(R.drawable.mark0);
                            enemy.enemyMark2.setImageResource(R.drawable.mark0);
                            enemy.enemyMark3.setImageResource(R.drawable.mark0);

                            // 10% of max life, rounded half up when applied. With maxLife 85 this
                            // gives 850 / 100.0 = 8.5, so 9. assassin3 poisons for that same
                            // amount.
                            double dmg = enemy.maxLife * 10 / 100d;

                            if (GameActivity.getPlayer(GameActivity.this).player_bonus.contains("assassin3") && enemy.isAlive) {
                                GameActivity.triggerPoison(GameActivity.this, enemy, (int) Math.round(dmg));
                            }
                            if (GameActivity.getPlayer(GameActivity.this).player_bonus.contains("assassin4")) {
                                // assassin4 raises the hit to 20% (85 gives 17). If that hit kills
                                // the attacker, every enemy still alive is killed as well.
                                dmg = enemy.maxLife * 20 / 100d;
                                if (GameActivity.applyDefaultDamage(GameActivity.this, enemy, (int) Math.round(dmg), 7, 2).equals("kill")) {
                                    if (GameActivity.getEnemyCardLeft(GameActivity.this).isAlive) {
                                        GameActivity.killEnemy(GameActivity.this, GameActivity.getEnemyCardLeft(GameActivity.this));
                                    }
                                    if (GameActivity.getEnemyCardMiddle(GameActivity.this).isAlive) {
                                        GameActivity.killEnemy(GameActivity.this, GameActivity.getEnemyCardMiddle(GameActivity.this));
                                    }
                                    if (GameActivity.getEnemyCardRight(GameActivity.this).isAlive) {
                                        GameActivity.killEnemy(GameActivity.this, GameActivity.getEnemyCardRight(GameActivity.this));
                                    }
                                }
                            } else {
                                GameActivity.applyDefaultDamage(GameActivity.this, enemy, (int) Math.round(dmg), 7, 2);
                            }
                        }

                        if (GameActivity.getSkillWarden(GameActivity.this)) {
                            ImageLoader.getInstance().load(R.drawable.enemy_rooted_container2).into(enemy.imageEnemyBorder);
                            enemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted);
                            ((AnimationDrawable) enemy.imageEnemyPermaSprite.getDrawable()).start();
                            enemy.isRooted = true;

                            if (enemy.innate.contains("multiple_hit") || enemy.innate.contains("triforce") || (enemy.innate.contains("infernal_inscription") && GameActivity.getEnemyAbilityValue(GameActivity.this) > 0)) {
                                if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                    enemy.textEnemyIntent.setText("");
                                } else if (enemy.innate.contains("infernal_inscription")) {
                                    StringBuilder s = new StringBuilder();
                                    StringFormatter.appendIntent(GameActivity.this, enemy, enemy.attack, s, "x");
                                    enemy.textEnemyIntent.setText(s.append((GameActivity.getEnemyAbilityValue(GameActivity.this) + 1)).toString());
                                } else {
                                    StringBuilder s = new StringBuilder();
                                    StringFormatter.appendIntent(GameActivity.this, enemy, enemy.attack, s, "x");
                                    DelimitedAppender.appendDelimited(s, enemy.times, enemy.textEnemyIntent);
                                }
                            } else {
                                if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                    enemy.textEnemyIntent.setText("");
                                } else {
                                    StringFormatter.formatIntent(GameActivity.this, enemy, enemy.attack, enemy.textEnemyIntent);
                                }
                            }

                            if (GameActivity.getPlayer(GameActivity.this).player_skill_upgrade) {
                                GameActivity.setWardenValue(GameActivity.this, GameActivity.getWardenValue(GameActivity.this) + 2);
                                GameActivity.getTextWarden(GameActivity.this).setText(String.valueOf(GameActivity.getWardenValue(GameActivity.this)));
                            }
                        }

                        if (GameActivity.isSkillStrengthen(GameActivity.this)) {
                            GameActivity.gainStrengthFor(GameActivity.this, 1, true);
                        }

                        if (GameActivity.isSkillToxicAura(GameActivity.this) && enemy.isAlive) {
                            GameActivity.triggerPoison(GameActivity.this, enemy, 3);
                        }

                        if (GameActivity.isSkillBurning(GameActivity.this) && enemy.isAlive) {
                            GameActivity.burnEnemy(GameActivity.this, enemy, 3);
                        }

                        if (GameActivity.isSkillElectric(GameActivity.this) && enemy.isAlive) {
                            GameActivity.electrifyEnemy(GameActivity.this, enemy, 3);
                        }

                        if (GameActivity.getSkillWeakeningAura(GameActivity.this) && enemy.isAlive) {
                            GameActivity.triggerWeak(GameActivity.this, enemy, 3);
                        }

                        checkBleed(enemy);

                    } else {
                        // Raw damage before weakness and shield, for example attack 6 with
                        // multiplier 2 gives 12.
                        int baseDamage = enemy.attack * multiplier;
                        int damage;

                        // Both piercing paths skip calculateDamageAfterShield, so the log always
                        // reports 0 blocked. piercing_fire ignores the shield only while
                        // enemy.burn > 0. Plain piercing ignores it every time.
                        if (enemy.innate.contains("piercing_fire") && enemy.burn > 0) {
                            damage = checkEnemyDamageWeak(enemy, baseDamage);
                            StringFormatter.formatReceived("You receive ", damage, " damage, 0 blocked", GameActivity.getGameLogString(GameActivity.this));
                        } else if (enemy.innate.contains("piercing") && !enemy.innate.contains("piercing_fire")) {
                            damage = checkEnemyDamageWeak(enemy, baseDamage);
                            StringFormatter.formatReceived("You receive ", damage, " damage, 0 blocked", GameActivity.getGameLogString(GameActivity.this));
                        } else {
                            // The returned value is what passes the shield; 0 means the shield
                            // absorbed the whole hit. The block-reward skills below trigger only
                            // on that 0.
                            damage = calculateDamageAfterShield(null, checkEnemyDamageWeak(enemy, baseDamage), 0);

                            // attack fully blocked by the shield
                            if (damage == 0) {
                                if (GameActivity.getPlayer(GameActivity.this).player_bonus.contains("warrior2")) {
                                    // warrior2 reflects the weakened pre-shield damage, not the 0
                                    // that got through.
                                    int reflectedDamage = checkEnemyDamageWeak(enemy, baseDamage);
                                    GameActivity.applyDefaultDamage(GameActivity.this, enemy, reflectedDamage, 3, 2);
                                    GameActivity.triggerWeak(GameActivity.this, enemy, 2);
                                }

                                if (GameActivity.getSkillWarrior(GameActivity.this) && GameActivity.getPlayer(GameActivity.this).player_skill_upgrade) {
                                    SoundManager.getInstance().play(R.raw.buff);
                                    GameActivity.gainStrengthFor(GameActivity.this, 1, false);
                                }

                                if (GameActivity.getPlayer(GameActivity.this).player_bonus.contains("engineer1")) {
                                    GameActivity.electrifyEnemy(GameActivity.this, enemy, 3);
                                }
                            }

                            if (GameActivity.isSkillDoubleDamage(GameActivity.this) && damage == 0) {
                                GameActivity.runGainDoubleDamage(GameActivity.this);
                            }

                            // Guardian and Amplify both grant 2 resistance and Fortify grants 3.
                            // Each active skill adds its own amount.
                            if (GameActivity.isSkillGuardian(GameActivity.this) && damage == 0) {
                                SoundManager.getInstance().play(R.raw.buff);
                                GameActivity.addResistance(GameActivity.this, 2, true);
                            }

                            if (GameActivity.isSkillFortify(GameActivity.this) && damage == 0) {
                                SoundManager.getInstance().play(R.raw.buff);
                                GameActivity.addResistance(GameActivity.this, 3, true);
                            }

                            if (GameActivity.isSkillAmplify(GameActivity.this) && damage == 0) {
                                SoundManager.getInstance().play(R.raw.buff);
                                GameActivity.addResistance(GameActivity.this, 2, true);
                            }
                        }

                        // Runs after every attack that was not dodged, hit or blocked. The stored
                        // ability value is taken off the enemy's attack and then cleared to 0. The
                        // intent is redrawn only for an attack intent and hidden again while the
                        // player is blind.
                        if (enemy.isAlive && enemy.innate.contains("damage_absorption")) {
                            enemy.attack -= GameActivity.getEnemyAbilityValue(GameActivity.this);
                            GameActivity.setEnemyAbilityValue(GameActivity.this, 0);
                            enemy.textEnemyInnate.setText(String.valueOf(GameActivity.getEnemyAbilityValue(GameActivity.this)));
                            if (enemy.intent.equals("a")) {
                                StringFormatter.formatIntent(GameActivity.this, enemy, enemy.attack, enemy.textEnemyIntent);
                            }

                            if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                enemy.textEnemyIntent.setText("");
                            }
                        }
                        // Fires only when nothing got through, which includes a piercing hit that
                        // came out as 0. It applies wound 2 and immediately deals wound damage
                        // through the shield: 2 with player_wound_combat, otherwise player_wound.
                        if (enemy.innate.contains("hidden_weapon") && damage <= 0) {
                            animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_light);
                            applyDebuffPlayer(6, 2);
                            int woundDamage;
                            if (GameActivity.getPlayer(GameActivity.this).player_wound_combat) {
                                woundDamage = calculateDamageAfterShield(null, 2, 0);
                            } else {
                                woundDamage = calculateDamageAfterShield(null, GameActivity.getPlayer(GameActivity.this).player_wound, 0);
                            }
                            GameActivity.progressPlayerHp(GameActivity.this, woundDamage, 1);
                        }
                        // The second hit happens only if the first was fully blocked. It is
                        // recomputed against whatever shield the first hit left.
                        if (enemy.innate.contains("double_hit") && damage <= 0) {
                            animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_light);
                            int secondHitDamage = calculateDamageAfterShield(null, checkEnemyDamageWeak(enemy, baseDamage), 0);
                            GameActivity.progressPlayerHp(GameActivity.this, secondHitDamage, 1);
                        }

                        // Innate on-hit effects need real damage. They are skipped when the player
                        // is immune or the frozen skill is active.
                        if (damage > 0 && !GameActivity.getPlayer(GameActivity.this).player_immune && !GameActivity.isSkillFrozen(GameActivity.this)) {

                            if (enemy.innate.contains("spider_web")) {
                                applyDebuffPlayer(3, 1);
                            }
                            if (enemy.innate.contains("sleep_spores")) {
                                applyDebuffPlayer(4, 1);
                                GameActivity.getPlayer(GameActivity.this).player_mana--;
                                DelimitedAppender.appendDelimited(new StringBuilder().append(GameActivity.getPlayer(GameActivity.this).player_mana).append("/"), GameActivity.getPlayer(GameActivity.this).player_maxMana, GameActivity.getTextViewMana(GameActivity.this));
                            }
                            if (enemy.innate.contains("snake_poison")) {
                                applyDebuffPlayer(3, 1);
                                applyDebuffPlayer(1, 1);
                            }
                            if (enemy.innate.contains("sandbound_revenge")) {
                                applyDebuffPlayer(5, 1);
                                applyDebuffPlayer(3, 1);
                                applyDebuffPlayer(4, 1);
                            }
                            if (enemy.innate.contains("rotten_weapon")) {
                                applyDebuffPlayer(5, 1);
                                applyDebuffPlayer(1, 1);
                            }
                            if (enemy.innate.contains("blood_drinker")) {
                                // Max and current life both rise by 9 before healEnemy adds a
                                // further 9. The bar is an integer percentage: 30/60 shows 50.
                                enemy.maxLife += 9;
                                enemy.life += 9;
                                DelimitedAppender.appendDelimited(new StringBuilder().append(enemy.life).append("/"), enemy.maxLife, enemy.textEnemyHp);
                                enemy.progressEnemy.setProgress(enemy.life * 100 / enemy.maxLife);

                                GameActivity.healEnemy(GameActivity.this, enemy, 9);
                            }
                            if (enemy.innate.contains("ink_hit")) {
                                applyDebuffPlayer(7, 2);
                            }
                            // Matched by name, not innate. Each landed hit lowers the counter
                            // shown on the middle card. When it reaches 0, the label is cleared,
                            // mana and max mana are set to 2, and silence 2 and blind 2 are
                            // applied.
                            if (enemy.name.contains("Kraken") && GameActivity.getEnemyAbilityValue(GameActivity.this) > 0) {
                                GameActivity.setEnemyAbilityValue(GameActivity.this, GameActivity.getEnemyAbilityValue(GameActivity.this) - 1);
                                GameActivity.getEnemyCardMiddle(GameActivity.this).textEnemyInnate.setText(String.valueOf(GameActivity.getEnemyAbilityValue(GameActivity.this)));
                                if (GameActivity.getEnemyAbilityValue(GameActivity.this) == 0) {
                                    GameActivity.getEnemyCardMiddle(GameActivity.this).textEnemyInnate.setText("");
                                    GameActivity.getPlayer(GameActivity.this).player_mana = 2;
                                    GameActivity.getPlayer(GameActivity.this).player_maxMana = 2;
                                    applyDebuffPlayer(4, 2);
                                    applyDebuffPlayer(7, 2);
                                }
                            }
                            if (enemy.innate.contains("skull_break")) {
                                GameActivity.triggerSkullBreak(GameActivity.this);
                            }
                            if (enemy.innate.contains("shock_wave_hit")) {
                                applyDebuffPlayer(4, 1);
                                applyDebuffPlayer(7, 1);
                            }
                            // contains("bite") also matches "shadow_bite", so a shadow_bite enemy
                            // always gets the wound of 1. The nested test then adds weakness 2 for
                            // shadow_bite only.
                            if (enemy.innate.contains("bite")) {
                                applyDebuffPlayer(6, 1);
                                if (enemy.innate.contains("shadow_bite")) {
                                    applyDebuffPlayer(1, 2);
                                }
                            }
                            if (enemy.innate.contains("sharp_blade")) {
                                applyDebuffPlayer(6, 2);
                            }
                            if (enemy.innate.contains("mace_frail")) {
                                GameActivity.setPlayerDebuffFrail(GameActivity.this);
                            }
                            if (enemy.innate.contains("mace_wound")) {
                                GameActivity.setPlayerDebuffWound(GameActivity.this);
                            }
                            if (enemy.innate.contains("mace_weak")) {
                                GameActivity.setPlayerDebuffWeak(GameActivity.this);
                            }
                            if (enemy.innate.contains("devour") && GameActivity.getHeroCards(GameActivity.this).size() > 0) {
                                // The card is exiled before it is removed from the list, so
                                // exileCard still sees it at index 0. The size guard keeps an
                                // empty deck from throwing.
                                exileCard((HeroCard) GameActivity.getHeroCards(GameActivity.this).get(0));
                                GameActivity.getHeroCards(GameActivity.this).remove(0);
                                GameActivity.getDevourCountText(GameActivity.this).setText(String.valueOf(GameActivity.getHeroCards(GameActivity.this).size()));
                            }
                            if (enemy.innate.contains("mimic")) {
                                gainOrLoseCoin(5, false);
                            }
                            if (enemy.innate.contains("gem_excavator")) {
                                GameActivity.getPlayer(GameActivity.this).player_gem--;
                                // Gems never drop below 0 here.
                                if (GameActivity.getPlayer(GameActivity.this).player_gem < 0) {
                                    GameActivity.getPlayer(GameActivity.this).player_gem = 0;
                                }
                                GameActivity.getTextGem(GameActivity.this).setText(String.valueOf(GameActivity.getPlayer(GameActivity.this).player_gem));
                            }
                            if (enemy.innate.contains("shield_breaker")) {
                                applyDebuffPlayer(2, 3);
                            }
                            if (enemy.innate.contains("smell_blood")) {
                                // Sleeps 200 ms inside the animation callback before the roar. If
                                // interrupted, the stack trace is printed and neither the sound
                                // nor the buffs happen.
                                try {
                                    Thread.sleep(200);
                                    SoundManager.getInstance().play(R.raw.roar);
                                    if (GameActivity.getEnemyCardLeft(GameActivity.this).isAlive) {
                                        buffEnemyDamage(GameActivity.getEnemyCardLeft(GameActivity.this), 1);
                                    }
                                    if (GameActivity.getEnemyCardMiddle(GameActivity.this).isAlive) {
                                        buffEnemyDamage(GameActivity.getEnemyCardMiddle(GameActivity.this), 1);
                                    }
                                    if (GameActivity.getEnemyCardRight(GameActivity.this).isAlive) {
                                        buffEnemyDamage(GameActivity.getEnemyCardRight(GameActivity.this), 1);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (enemy.innate.contains("runic_plate") && enemy.isAlive) {
                                buffEnemyDamage(enemy, 1);
                            }
                            // Positions 1, 2 and 3 are the left, middle and right cards. The
                            // attacker heals every other living enemy, never itself.
                            if (enemy.innate.contains("damage_heal_other")) {
                                if (GameActivity.getEnemyCardLeft(GameActivity.this).isAlive && enemy.position != 1) {
                                    GameActivity.healEnemy(GameActivity.this, GameActivity.getEnemyCardLeft(GameActivity.this), enemy.heal);
                                }
                                if (GameActivity.getEnemyCardMiddle(GameActivity.this).isAlive && enemy.position != 2) {
                                    GameActivity.healEnemy(GameActivity.this, GameActivity.getEnemyCardMiddle(GameActivity.this), enemy.heal);
                                }
                                if (GameActivity.getEnemyCardRight(GameActivity.this).isAlive && enemy.position != 3) {
                                    GameActivity.healEnemy(GameActivity.this, GameActivity.getEnemyCardRight(GameActivity.this), enemy.heal);
                                }
                            }
                            if (enemy.innate.contains("death_scythe")) {
                                // Max life drops by 6 but never below 1, and current life is
                                // clamped to the new maximum. Max 5 becomes -1, then 1.
                                GameActivity.getPlayer(GameActivity.this).player_maxLife -= 6;
                                if (GameActivity.getPlayer(GameActivity.this).player_maxLife < 1) {
                                    GameActivity.getPlayer(GameActivity.this).player_maxLife = 1;
                                }
                                if (GameActivity.getPlayer(GameActivity.this).player_maxLife < GameActivity.getPlayer(GameActivity.this).player_life) {
                                    GameActivity.getPlayer(GameActivity.this).player_life = GameActivity.getPlayer(GameActivity.this).player_maxLife;
                                }
                                setHpProgressBar();
                            }
                        }

                        if (enemy.innate.contains("fissure") && GameActivity.getEnemyAbilityValue(GameActivity.this) <= 0) {
                            GameActivity.setEnemyAbilityValue(GameActivity.this, 9);
                            GameActivity.getEnemyCardMiddle(GameActivity.this).textEnemyInnate.setText(String.valueOf(GameActivity.getEnemyAbilityValue(GameActivity.this)));
                        }

                        if (enemy.isAlive && enemy.innate.contains("dissolve")) {
                            GameActivity.dissolveEnemy(GameActivity.this, enemy, enemy.life);
                        }
                        // Heals the enemy by exactly the damage that passed the shield.
                        if (enemy.isAlive && enemy.innate.contains("earth_power") && damage > 0) {
                            GameActivity.healEnemy(GameActivity.this, enemy, damage);
                        }

                        // Player HP is updated once per undodged attack, with 0 included. Only a
                        // living ink_hit enemy dealing damage uses the second mode.
                        if (enemy.isAlive && enemy.innate.contains("ink_hit") && damage > 0) {
                            GameActivity.progressPlayerHp(GameActivity.this, damage, 9);
                        } else {
                            GameActivity.progressPlayerHp(GameActivity.this, damage, 1);
                        }

                        if (GameActivity.getPlayer(GameActivity.this).player_thorns > 0) {
                            int thornsDamage = GameActivity.getPlayer(GameActivity.this).player_thorns;
                            // Thorns are doubled only with all three spiked skills, so 3 thorns
                            // deal 6. They apply to any undodged attack, blocked ones included.
                            if (GameActivity.getSkillSpikedArmor(GameActivity.this) && GameActivity.isSkillSpikedShield(GameActivity.this) && GameActivity.isSkillSpikedGloves(GameActivity.this)) {
                                thornsDamage += GameActivity.getPlayer(GameActivity.this).player_thorns;
                            }
                            GameActivity.applyDefaultDamage(GameActivity.this, enemy, thornsDamage, 19, 5);
                        }

                        // Single use: 9 damage and weak 9, after which the skill is cleared and
                        // its icon switched to the used state.
                        if (GameActivity.isSkillAntimonsterMine(GameActivity.this)) {
                            GameActivity.applyDefaultDamage(GameActivity.this, enemy, 9, 3, 2);
                            GameActivity.triggerWeak(GameActivity.this, enemy, 9);
                            GameActivity.clearSkillAntimonsterMine(GameActivity.this);
                            GameActivity.getTextViewAntimonsterMine(GameActivity.this).setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_19_used, 0, 0, 0);
                        }

                        if (GameActivity.getSkillWarden(GameActivity.this)) {
                            ImageLoader.getInstance().load(R.drawable.enemy_rooted_container2).into(enemy.imageEnemyBorder);
                            enemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_rooted);
                            ((AnimationDrawable) enemy.imageEnemyPermaSprite.getDrawable()).start();
                            enemy.isRooted = true;

                            if (enemy.innate.contains("multiple_hit") || enemy.innate.contains("triforce") || (enemy.innate.contains("infernal_inscription") && GameActivity.getEnemyAbilityValue(GameActivity.this) > 0)) {
                                if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                    enemy.textEnemyIntent.setText("");
                                } else if (enemy.innate.contains("infernal_inscription")) {
                                    StringBuilder s = new StringBuilder();
                                    StringFormatter.appendIntent(GameActivity.this, enemy, enemy.attack, s, "x");
                                    enemy.textEnemyIntent.setText(s.append((GameActivity.getEnemyAbilityValue(GameActivity.this) + 1)).toString());
                                } else {
                                    StringBuilder s = new StringBuilder();
                                    StringFormatter.appendIntent(GameActivity.this, enemy, enemy.attack, s, "x");
                                    DelimitedAppender.appendDelimited(s, enemy.times, enemy.textEnemyIntent);
                                }
                            } else {
                                if (GameActivity.getPlayer(GameActivity.this).player_blind > 0) {
                                    enemy.textEnemyIntent.setText("");
                                } else {
                                    StringFormatter.formatIntent(GameActivity.this, enemy, enemy.attack, enemy.textEnemyIntent);
                                }
                            }

                            if (GameActivity.getPlayer(GameActivity.this).player_skill_upgrade) {
                                GameActivity.setWardenValue(GameActivity.this, GameActivity.getWardenValue(GameActivity.this) + 2);
                                GameActivity.getTextWarden(GameActivity.this).setText(String.valueOf(GameActivity.getWardenValue(GameActivity.this)));
                            }
                        }

                        if (GameActivity.isSkillStrengthen(GameActivity.this)) {
                            GameActivity.gainStrengthFor(GameActivity.this, 1, true);
                        }

                        if (GameActivity.isSkillToxicAura(GameActivity.this) && enemy.isAlive) {
                            GameActivity.triggerPoison(GameActivity.this, enemy, 3);
                        }

                        if (GameActivity.isSkillBurning(GameActivity.this) && enemy.isAlive) {
                            GameActivity.burnEnemy(GameActivity.this, enemy, 3);
                        }

                        if (GameActivity.isSkillElectric(GameActivity.this) && enemy.isAlive) {
                            GameActivity.electrifyEnemy(GameActivity.this, enemy, 3);
                        }

                        if (GameActivity.getSkillWeakeningAura(GameActivity.this) && enemy.isAlive) {
                            GameActivity.triggerWeak(GameActivity.this, enemy, 3);
                        }

                        checkBleed(enemy);
                    }
                    // Runs for dodged and landed attacks, but never after a debuff intent.
                    checkAbilitiesAfterAttack(enemy);
                }
                // The return swing starts only after every effect above has been applied.
                animation2.start();
            }
        });
        animation.start();
        // This check runs right after animation.start() and before onAnimationEnd. It therefore
        // sees dodged and skill_assassin as they were before this attack resolved, not the outcome
        // of this attack.
        if (dodged && skill_assassin) {
            AchievementService.getInstance().unlock(1, getString(R.string.achievement_cant_touch_this));
        }
        // Matched with equals, unlike every other innate test here. The effect only fires when
        // innate is exactly this one value.
        if ("ritual_sacrifice".equals(enemy.innate)) {
            animateImageView(enemy.imageEnemyCard, android.R.color.holo_red_dark);

            // The 500 ms delay matches the first animation's duration, so the self-sacrifice lands
            // when the card reaches the bottom of its swing. It runs on every call with this
            // innate, whatever the multiplier, including debuff intents.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int damage = 4;
                    // While the ritual is active, only the middle card takes the hit, using a
                    // different damage type. Otherwise all living cards take 4. The player then
                    // takes 4 through the shield.
                    if (GameActivity.getEnemyCardLeft(GameActivity.this).isAlive && !GameActivity.isRitualActive(GameActivity.this)) {
                        GameActivity.applyDefaultDamage(GameActivity.this, GameActivity.getEnemyCardLeft(GameActivity.this), damage, 3, 2);
                    }
                    if (GameActivity.getEnemyCardMiddle(GameActivity.this).isAlive) {
                        if (GameActivity.isRitualActive(GameActivity.this)) {
                            GameActivity.applyDefaultDamage(GameActivity.this, GameActivity.getEnemyCardMiddle(GameActivity.this), damage, 16, 2);
                        } else {
                            GameActivity.applyDefaultDamage(GameActivity.this, GameActivity.getEnemyCardMiddle(GameActivity.this), damage, 3, 2);
                        }
                    }
                    if (GameActivity.getEnemyCardRight(GameActivity.this).isAlive && !GameActivity.isRitualActive(GameActivity.this)) {
                        GameActivity.applyDefaultDamage(GameActivity.this, GameActivity.getEnemyCardRight(GameActivity.this), damage, 3, 2);
                    }

                    damage = calculateDamageAfterShield(null, 4, 0);
                    GameActivity.progressPlayerHp(GameActivity.this, damage, 1);
                }
            }, 500);
        }
    }

}
