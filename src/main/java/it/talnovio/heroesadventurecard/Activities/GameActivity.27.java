package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.AchievementService;
import unnamed.StringFormatter;
import unnamed.ImageLoader;
import unnamed.ErrorLogger;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private Animation shake;

    private Player player = new Player();

    private TextView textGem, textCoin, textViewDiscardPile;

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private Button  pause;

    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<HeroCard>();


    private boolean isCombatCard = false, isMagicCard = false;

    private boolean player_debuff_curse = false;

    /**
     * skill_shaman and skill_cultist only open the on-death spread branch; the spreads themselves
     * test player_bonus for "shaman5" and "cultist1".
     */
    private boolean skill_shaman = false, skill_cultist, skill_bounty_hunter, skill_soul_drain, skill_explosive_enemies, skill_growth_blessing, skill_potion_maker, skill_mana_sword, skill_toxic_explosion, skill_priest_staff;

    private int valueManaSword = 0;

    private int difficulty_mode;

    private int dungeon_score = 0;

    private boolean royalGift = true;

    /**
     * Caps the bounty hunter reward at three kills per instance of this activity, 3 x 7 = 21
     * coins.
     */
    private int coin_times = 3;

    private boolean turnEndedCheck = false, mFinished = false;

    private boolean swarmFinished = true;
    /**
     * True means that slot has no evolution pending. The win check needs all three to be true.
     */
    private boolean evolved1Finished = true, evolved2Finished = true, evolved3Finished = true;

    // STEAL
    private int saved_steal_1, saved_steal_2, enemyAbilityValue = 0;

    private SharedPreferences.Editor editor;

    private int permanent_armored, permanent_thorns;

    private int nestValue = 0;

    private int deckSize, enemyType;

    private int paladinUpgradeHealCount = 0;

    private int temporaryHp = 0;

    /**
     * Runs every on-kill effect, clears the enemy's status, then either turns it into an undead
     * card or fades its slot out to evolve, respawn or advance turns. The win check runs right
     * away, before the fade's end action has run.
     */
    public void killEnemy(final EnemyCard killedEnemy, final RelativeLayout layout){
        Log.d("killEnemy",killedEnemy.toString());

        if(killedEnemy.innate.contains("friend")){
            AchievementService.getInstance().increment(1, getString(R.string.achievement_strawberry_juice));
        }
        if(killedEnemy.innate.contains("mimic")){
            AchievementService.getInstance().increment(1, getString(R.string.achievement_its_just_a_chest));
        }
        if(killedEnemy.innate.contains("tower_climb")){
            AchievementService.getInstance().increment(1, getString(R.string.achievement_falling_goblins));
        }

        // The achievement counts only when enemyAbilityValue is above zero at the moment of the
        // kill.
        if(killedEnemy.name.equals("Void Absorber") && enemyAbilityValue > 0){
            AchievementService.getInstance().unlock(getString(R.string.achievement_absorbe_the_absorber));
        }
        if(killedEnemy.name.equals("Fire Wasp") && enemy3.isAlive){
            // A Fire Wasp dying while slot 3 is alive hits the player for enemyAbilityValue,
            // reduced by shield first.
            playerHpProgress(calculateDamageAfterShield(null, enemyAbilityValue,0),0,1);
        }

        // The bonus is +200 for every such kill, because royalGift is not cleared here. The label
        // has the difficulty prefix rebuilt each time.
        if(killedEnemy.innate.contains("royal_gift") && royalGift){
            dungeon_score += 200;
            if(difficulty_mode > 0){
                StringFormatter.appendAndSetText(new StringBuilder("Inferno ").append(Utils.romanNumerals(difficulty_mode)).append("\n"), dungeon_score, " pt", textGem);
            }else{
                StringFormatter.appendAndSetText(new StringBuilder("Normal\n"), dungeon_score, " pt", textGem);
            }
        }

        //BOUNTY HUNTER
        if (skill_bounty_hunter && coin_times > 0){
            coin_times--;
            gainOrLoseCoin(7, true);
        }

        //MANA SWORD
        if(skill_mana_sword){
            // During the player's turn the mana is granted at once. After the turn has ended it is
            // banked in valueManaSword instead.
            if(!turnEndedCheck) {
                setMana(1, true);
            } else {
                valueManaSword++;
            }
        }

        //NEST ARMY
        if(killedEnemy.innate.contains("nest_soul") && enemy3.isAlive){
            applyDamage(enemy3, 20, 3,2,false, 1);
            if(enemy3.isAlive){
                nestValue++;
                enemy3.textEnemyInnate.setText(String.valueOf(nestValue));

                // The debuff fires on every fifth nest kill: 5, 10, 15 and so on.
                if(nestValue % 5 == 0){
                    applyDebuffPlayer(5, 1);
                }
            }
        }

        //CURSING AURA
        if(killedEnemy.innate.contains("cursing_aura")){
            player_debuff_curse = true;

            // This counts kinds of debuff, not stacks. For example poison 7, burn 2 and aimed give
            // 3, so max life drops by 3.
            int debuff_counter = 0;
            if(killedEnemy.poison > 0){
                debuff_counter++;
            }
            if(killedEnemy.burn > 0){
                debuff_counter++;
            }
            if(killedEnemy.weak > 0){
                debuff_counter++;
            }
            if(killedEnemy.electrify > 0){
                debuff_counter++;
            }
            if(killedEnemy.bleed > 0){
                debuff_counter++;
            }
            if(killedEnemy.isAimed){
                debuff_counter++;
            }
            player.player_maxLife = player.player_maxLife - debuff_counter;
            // Max life never goes below 1, and current life is then clamped so it never exceeds
            // max.
            if(player.player_maxLife < 1){
                player.player_maxLife = 1;
            }
            if(player.player_maxLife < player.player_life){
                player.player_life = player.player_maxLife;
            }

            setHpProgressBar();
        }

        //----- TOWER QUESTS
        if(killedEnemy.innate.contains("quest_flame") && enemyAbilityValue > 0){
            // The flame quest needs the kill to come from a combat card while the enemy still
            // burns. commit() writes the reward synchronously.
            if(isCombatCard && killedEnemy.burn > 0) {
                Log.d("TOWER", "quest flame");
                showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
                permanent_armored++;
                editor.putInt("permanent_armored", permanent_armored);
                editor.commit();
            }
        }
        if(killedEnemy.innate.contains("quest_weak") && enemyAbilityValue > 0){
            if(killedEnemy.weak >= 10) {
                Log.d("TOWER", "quest weak");
                showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
                player.player_coin += 100;
                textCoin.setText(String.valueOf(player.player_coin));
                editor.commit();
            }
        }
        if(killedEnemy.innate.contains("quest_thorn") && enemyAbilityValue > 0){
            if(isMagicCard) {
                Log.d("TOWER", "quest thorn");
                showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
                permanent_thorns += 3;
                editor.putInt("permanent_thorns", permanent_thorns);
                editor.commit();
            }
        }

        // Kept before the reset below zeroes them, because the on-death spreads at the end reuse
        // these amounts.
        int temp_poison = killedEnemy.poison;
        int temp_burn = killedEnemy.burn;
        int temp_bleed = killedEnemy.bleed;

        killedEnemy.shield = 0;
        killedEnemy.mark = 0;
        killedEnemy.poison = 0;
        killedEnemy.burn = 0;
        killedEnemy.weak = 0;
        killedEnemy.electrify = 0;
        killedEnemy.bleed = 0;
        killedEnemy.isAimed = false;
        // isAlive goes false before the evolution lookup and before the win check, so this enemy
        // already counts as dead for both.
        killedEnemy.isAlive = false;
        killedEnemy.layout_weak.setVisibility(View.GONE);
        killedEnemy.layout_poison.setVisibility(View.GONE);
        killedEnemy.layout_burn.setVisibility(View.GONE);
        killedEnemy.layout_electrify.setVisibility(View.GONE);
        killedEnemy.layout_bleed.setVisibility(View.GONE);
        killedEnemy.layout_aimed.setVisibility(View.GONE);

        //----- EVOLUTION OF THE DEAD ENEMY (NULL IF NONE)
        String enemyEvolvedInside = checkInnateOnDeath(killedEnemy);
        Log.d("killEnemy","evolved " + enemyEvolvedInside);

            if (skill_priest_staff){
                // Integer division: a deck of 14 heals 2, and a deck under 5 heals 0.
                playerHeal(false, deckSize/5, 2);
            }

            if(killedEnemy.innate.contains("cooked_meat")){
                playerHeal(false, 6, 2);
            }

            if(killedEnemy.innate.contains("ice_prison")){
                gainImmune();
                applyDebuffPlayer(3, 2);
            }


            if(killedEnemy.innate.contains("gem_excavator")){
                int gemGain = Utils.randomBetween(1,4);
                player.player_gem += gemGain;
                textGem.setText(String.valueOf(player.player_gem));
            }


            //DNA MUTATION
            if("dna_mutation".equals(killedEnemy.innate)){
                //A STOLEN CARD GOES BACK TO THE DISCARD PILE
                if (!new Integer(-1).equals(saved_steal_1)){
                    showMessage(" + 1",false, R.drawable.e_infestedlair_1,0,0,0, 1000);
                    // -1 marks an empty steal slot. Only one card comes back per death, slot 1
                    // before slot 2.
                    discardCardArrayList.add(globalCardList.get(saved_steal_1));
                    addCounter(globalCardList.get(saved_steal_1));
                    ErrorLogger.updateCountText(discardCardArrayList, textViewDiscardPile);
                    // Setting the slot back to -1 stops the same card from returning on a later
                    // death.
                    saved_steal_1 = -1;
                }
                else if (!new Integer(-1).equals(saved_steal_2)){
                    showMessage(" + 1",false, R.drawable.e_infestedlair_1,0,0,0, 1000);
                    discardCardArrayList.add(globalCardList.get(saved_steal_2));
                    addCounter(globalCardList.get(saved_steal_2));
                    ErrorLogger.updateCountText(discardCardArrayList, textViewDiscardPile);
                    saved_steal_2 = -1;
                }
            }

            //SOUL DRAIN
            if (skill_soul_drain){
                playerHeal(false, 2, 2);
                gainStrength(1, true, true);
            }

            // Stops cards from being dropped onto the dead enemy's slot.
            killedEnemy.layout.setOnDragListener(null);

        boolean finalHasEvolution = enemyEvolvedInside != null;

        // The slot's fade time, and also the delay before the victory dialog, so the dialog
        // appears after the death animation.
        int duration = 1000;

        //BECOME UNDEAD
        if("undead".equals(killedEnemy.innate)){
            // Here the card stays in place and skips the fade, the respawn and the evolution
            // flags. Only its look and innate counter change.
            killedEnemy.isActive = false;
            ImageLoader.getInstance().load(R.drawable.enemy_frame_container).into(killedEnemy.imageEnemyBorder);
            killedEnemy.imageEnemyCard.setImageResource(R.drawable.e_undead);
            killedEnemy.innateValue = 2;
            killedEnemy.textEnemyInnate.setText(String.valueOf(killedEnemy.innateValue));

            //RESET ALL SMALL ICONS
            killedEnemy.textEnemyHp.setVisibility(View.INVISIBLE);
            killedEnemy.progressEnemy.setVisibility(View.INVISIBLE);
            killedEnemy.textEnemyIntent.setVisibility(View.INVISIBLE);
            killedEnemy.layout_weak.setVisibility(View.GONE);
            killedEnemy.layout_poison.setVisibility(View.GONE);
            killedEnemy.layout_burn.setVisibility(View.GONE);
            killedEnemy.layout_electrify.setVisibility(View.GONE);
            killedEnemy.layout_aimed.setVisibility(View.GONE);

            //HIDE MARK VALUE
            killedEnemy.enemyMark1.setImageResource(R.drawable.mark0);
            killedEnemy.enemyMark2.setImageResource(R.drawable.mark0);
            killedEnemy.enemyMark3.setImageResource(R.drawable.mark0);
        } else {

            //DRAGON ROAR PERMA AND FINAL DUNGEON
            if(killedEnemy.name.equals("Primordial Evil") || killedEnemy.name.equals("Broodmother") || killedEnemy.name.equals("Hand of Creation")){
                // These three names stretch the fade, and so the victory delay, to 3000 ms.
                duration = 3000;
                SoundManager.getInstance().play(R.raw.dragon_roar);
                killedEnemy.imageEnemyCard.setAnimation(shake);
                killedEnemy.imageEnemySprite.setImageResource(R.drawable.sprite_animation_final);
                AnimationDrawable boom = (AnimationDrawable) killedEnemy.imageEnemySprite.getDrawable();
                boom.start();
            } else {
                killedEnemy.imageEnemyCard.setAnimation(shake);
            }

            //CHECK IF IS ENEMY EVOLVING
            if (killedEnemy == enemy1){
                if(finalHasEvolution){
                    Log.d("killEnemy", "evolved_1");
                    evolved1Finished = false;
                } else {
                    Log.d("killEnemy","not_evolved_1");
                    evolved1Finished = true;
                }
            }
            if (killedEnemy == enemy2){
                if(finalHasEvolution){
                    Log.d("killEnemy", "evolved_2");
                    evolved2Finished = false;
                } else {
                    Log.d("killEnemy", "not_evolved_2");
                    evolved2Finished = true;
                }
            }
            if (killedEnemy == enemy3){
                if(finalHasEvolution){
                    Log.d("killEnemy", "evolved_3");
                    evolved3Finished = false;
                } else {
                    Log.d("killEnemy", "not_evolved_3");
                    evolved3Finished = true;
                }
            }


            // The evolution, respawn and turn advance all wait until the slot has fully faded and
            // been hidden.
            layout.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.GONE);

                    //CHECK IF THERE IS AN EVOLUTION
                    if (enemyEvolvedInside != null){
                        //SPLIT IF MORE THAN ONE ENEMY
                        if(enemyEvolvedInside.contains("|")){
                            // This splits killedEnemy.call, not the returned id, and needs at
                            // least three '|'-separated parts. Fewer parts throw an index error.
                            final String[] callList = killedEnemy.call.split("\\|");
                            populateEnemy(callList[0], callList[1], callList[2], true);
                        } else {
                            // A single id must parse as an integer or a NumberFormatException is
                            // thrown. Some ids get their own sound and sprite; any other id uses
                            // the evoke sound.
                            if (Integer.parseInt(enemyEvolvedInside) == 34){
                                SoundManager.getInstance().play(R.raw.dragon_roar);
                            } else if (Integer.parseInt(enemyEvolvedInside) == 138){
                                SoundManager.getInstance().play(R.raw.evoke);
                                killedEnemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_teleport);
                                AnimationDrawable teleport = (AnimationDrawable) killedEnemy.imageEnemyPermaSprite.getDrawable();
                                teleport.start();
                            } else if (Integer.parseInt(enemyEvolvedInside) == 163){
                                SoundManager.getInstance().play(R.raw.laugh);
                                killedEnemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_evil_evolve);
                                AnimationDrawable teleport = (AnimationDrawable) killedEnemy.imageEnemyPermaSprite.getDrawable();
                                teleport.start();
                            } else if (Integer.parseInt(enemyEvolvedInside) == 164){
                                SoundManager.getInstance().play(R.raw.dragon_roar);
                            } else {
                                SoundManager.getInstance().play(R.raw.evoke);
                            }

                            //UPDATE ONLY SELECTED ENEMIES
                            if (killedEnemy == getEnemy1(GameActivity.this)){
                                // The string "null" leaves the other two slots untouched.
                                populateEnemy(enemyEvolvedInside, "null", "null", true);
                            }
                            if (killedEnemy == getEnemy2(GameActivity.this)){
                                populateEnemy("null", enemyEvolvedInside, "null", true);
                            }
                            if (killedEnemy == getEnemy3(GameActivity.this)){
                                populateEnemy("null", "null", enemyEvolvedInside, true);
                            }
                        }
                    }

                    // "spider_swarm" also contains "swarm", so the plain swarm case excludes it
                    // explicitly, and each slot tests spider first.
                    if(    (killedEnemy.innate.contains("spider_swarm") && getSwarmSpiderValue(GameActivity.this) > 0)
                            || (!killedEnemy.innate.contains("spider_swarm") && killedEnemy.innate.contains("swarm") && getSwarmValue(GameActivity.this) > 0)
                            || (killedEnemy.innate.contains("crowd") && getCrowdValue(GameActivity.this) > 0)){
                        if(killedEnemy == getEnemy1(GameActivity.this)){
                            if(killedEnemy.innate.contains("spider_swarm")){
                                setSwarmSpiderValue(GameActivity.this,getSwarmSpiderValue(GameActivity.this) -1);
                                setSpiderTurn(GameActivity.this,getSpiderTurn(GameActivity.this) +1);
                            } else if(killedEnemy.innate.contains("swarm")){
                                setSwarmValue(GameActivity.this,getSwarmValue(GameActivity.this) - 1);
                            } else if(killedEnemy.innate.contains("crowd")){
                                setCrowdValue(GameActivity.this,getCrowdValue(GameActivity.this) -1);
                            }
                            // The same enemy id respawns in the same slot once its counter has
                            // dropped by one.
                            populateEnemy(String.valueOf(killedEnemy.id), "null", "null", true);
                        }
                        if(killedEnemy == getEnemy2(GameActivity.this)){
                            if(killedEnemy.innate.contains("spider_swarm")){
                                setSwarmSpiderValue(GameActivity.this,getSwarmSpiderValue(GameActivity.this) -1);
                                setSpiderTurn(GameActivity.this,getSpiderTurn(GameActivity.this) +1);
                            } else if(killedEnemy.innate.contains("swarm")){
                                setSwarmValue(GameActivity.this,getSwarmValue(GameActivity.this) - 1);
                            } else if(killedEnemy.innate.contains("crowd")){
                                setCrowdValue(GameActivity.this,getCrowdValue(GameActivity.this) -1);
                            }
                            populateEnemy("null", String.valueOf(killedEnemy.id), "null", true);
                        }
                        if(killedEnemy == getEnemy3(GameActivity.this)){
                            if(killedEnemy.innate.contains("spider_swarm")){
                                setSwarmSpiderValue(GameActivity.this,getSwarmSpiderValue(GameActivity.this) -1);
                                setSpiderTurn(GameActivity.this,getSpiderTurn(GameActivity.this) +1);
                            } else if(killedEnemy.innate.contains("swarm")){
                                setSwarmValue(GameActivity.this,getSwarmValue(GameActivity.this) - 1);
                            } else if(killedEnemy.innate.contains("crowd")){
                                setCrowdValue(GameActivity.this,getCrowdValue(GameActivity.this) -1);
                            }
                            populateEnemy("null", "null", String.valueOf(killedEnemy.id), true);
                        }

                        killedEnemy.shield = 0;
                        killedEnemy.mark = 0;
                        killedEnemy.poison = 0;
                        killedEnemy.burn = 0;
                        killedEnemy.weak = 0;
                        killedEnemy.electrify = 0;
                        killedEnemy.bleed = 0;
                        killedEnemy.isAimed = false;
                        killedEnemy.isAlive = false;
                        killedEnemy.layout_aimed.setVisibility(View.GONE);
                        killedEnemy.layout_weak.setVisibility(View.GONE);
                        killedEnemy.layout_poison.setVisibility(View.GONE);
                        killedEnemy.layout_burn.setVisibility(View.GONE);
                        killedEnemy.layout_electrify.setVisibility(View.GONE);
                        killedEnemy.layout_bleed.setVisibility(View.GONE);

                        // Every living enemy that shares a counter shows the new value, not just
                        // the respawned one.
                        if(getEnemy1(GameActivity.this).isAlive){
                            if(getEnemy1(GameActivity.this).innate.contains("spider_swarm")){
                                getEnemy1(GameActivity.this).textEnemyInnate.setText(String.valueOf(getSwarmSpiderValue(GameActivity.this)));
                            } else if(getEnemy1(GameActivity.this).innate.contains("swarm")){
                                getEnemy1(GameActivity.this).textEnemyInnate.setText(String.valueOf(getSwarmValue(GameActivity.this)));
                            } else if(getEnemy1(GameActivity.this).innate.contains("crowd")){
                                getEnemy1(GameActivity.this).textEnemyInnate.setText(String.valueOf(getCrowdValue(GameActivity.this)));
                            }
                        }
                        if(getEnemy2(GameActivity.this).isAlive){
                            if(getEnemy2(GameActivity.this).innate.contains("spider_swarm")){
                                getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getSwarmSpiderValue(GameActivity.this)));
                            } else if(getEnemy2(GameActivity.this).innate.contains("swarm")){
                                getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getSwarmValue(GameActivity.this)));
                            } else if(getEnemy2(GameActivity.this).innate.contains("crowd")){
                                getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getCrowdValue(GameActivity.this)));
                            }
                        }
                        if (getEnemy3(GameActivity.this).isAlive){
                            if(getEnemy3(GameActivity.this).innate.contains("spider_swarm")){
                                getEnemy3(GameActivity.this).textEnemyInnate.setText(String.valueOf(getSwarmSpiderValue(GameActivity.this)));
                            } else if(getEnemy3(GameActivity.this).innate.contains("swarm")){
                                getEnemy3(GameActivity.this).textEnemyInnate.setText(String.valueOf(getSwarmValue(GameActivity.this)));
                            } else if(getEnemy3(GameActivity.this).innate.contains("crowd")){
                                getEnemy3(GameActivity.this).textEnemyInnate.setText(String.valueOf(getCrowdValue(GameActivity.this)));
                            }
                        }

                        //SWARM FINISHED
                        if(getSwarmValue(GameActivity.this) > 0 && getSwarmSpiderValue(GameActivity.this) > 0 && getCrowdValue(GameActivity.this) > 0){
                            // all counters still running: the enemy turns do not advance
                        } else {
                            // Enemy turns advance once any one of the three counters is at zero or
                            // below.
                            advanceEnemyTurns(GameActivity.this);
                        }
                    } else {
                        advanceEnemyTurns(GameActivity.this);
                    }
                }
            });
        }

        //WIN CONDITION
        if(!finalHasEvolution && swarmFinished){
            // Victory needs all slots dead, no evolution pending, and mFinished still false, so it
            // fires once. Killing a minion or a Dead Tentacle never triggers it.
            if(!enemy1.isAlive && !enemy2.isAlive && !enemy3.isAlive && !mFinished && evolved1Finished && evolved2Finished && evolved3Finished && !(killedEnemy.innate.contains("minion") || killedEnemy.name.equals("Dead Tentacle"))){
                // Sets turnEndedCheck, so a later mana sword kill banks mana instead of granting
                // it.
                turnEndedCheck = true;
                mFinished = true;

                // Only with the paladin1 bonus on enemy type 7, at most 5 times per instance of
                // this activity: up to +50 max life.
                if(player.player_bonus.contains("paladin1") && paladinUpgradeHealCount < 5 && enemyType == 7){
                    paladinUpgradeHealCount++;
                    player.player_maxLife += 10;
                    player.player_life += 10;
                    setHpProgressBar();
                }

                // The cap ignores temporary HP. With max 105 and temporary 6 the check sees 99, so
                // max life grows to 106.
                if (skill_growth_blessing && player.player_maxLife - temporaryHp < 100){
                    player.player_maxLife++;
                    player.player_life++;
                    setHpProgressBar();
                }

                if (skill_potion_maker){
                    playerHeal(false, 5, 2);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getMediaPlayer(GameActivity.this).isPlaying()){
                                getMediaPlayer(GameActivity.this).pause();
                            }
                            getEndTurnButton(GameActivity.this).setClickable(false);
                            showVictoryDialog();
                        } catch (Exception e){
                        }
                    }
                }, duration);

            }
            else if(skill_explosive_enemies || skill_toxic_explosion || skill_cultist || skill_shaman){
                // Reached only when the fight did not end, so the final kill never spreads
                // explosions or debuffs.
                if (skill_explosive_enemies){
                    damageAllUniqueDamage(12, 3, 2, false, 1);
                }

                if(skill_toxic_explosion){
                    // Spreads the dead enemy's saved poison to each living enemy. It may be 0 if
                    // the dead enemy had none.
                    if(enemy1.isAlive) applyPoison(enemy1, temp_poison);
                    if(enemy2.isAlive) applyPoison(enemy2, temp_poison);
                    if(enemy3.isAlive) applyPoison(enemy3, temp_poison);
                }

                if(player.player_bonus.contains("shaman5")){
                    if(enemy1.isAlive) applyBurn(enemy1, temp_burn);
                    if(enemy2.isAlive) applyBurn(enemy2, temp_burn);
                    if(enemy3.isAlive) applyBurn(enemy3, temp_burn);
                }

                if(player.player_bonus.contains("cultist1")){
                    // Deals the dead enemy's saved bleed amount to all enemies.
                    damageAllUniqueDamage(temp_bleed, 3, 2, false, 1);
                }
            }
        } else {
            //ENEMY EVOLVED OR SWARM STILL RUNNING
            if (skill_explosive_enemies){
                // An evolving kill, or a kill while the swarm is still running, spreads the same
                // effects as the branch above.
                damageAllUniqueDamage(12, 3, 2, false, 1);
            }

            if(skill_toxic_explosion){
                if(enemy1.isAlive) applyPoison(enemy1, temp_poison);
                if(enemy2.isAlive) applyPoison(enemy2, temp_poison);
                if(enemy3.isAlive) applyPoison(enemy3, temp_poison);
            }

            if(player.player_bonus.contains("shaman5")){
                if(enemy1.isAlive) applyBurn(enemy1, temp_burn);
                if(enemy2.isAlive) applyBurn(enemy2, temp_burn);
                if(enemy3.isAlive) applyBurn(enemy3, temp_burn);
            }
        }
    }
}
