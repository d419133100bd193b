package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;
import unnamed.StringFormatter;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    private int pixel = 0;
    private ImageView imagePlayerArmor, class_skill_3;
    private boolean active75 = false;
    private boolean active50 = false;
    private boolean active25 = false;
    private Boolean is_tournament;
    private int enemyAbilityValue = 0;

    private GameAdapter gameAdapter;


    private RelativeLayout badgePermashield;

    AnimationDrawable immuneAnimation = null;

    private List<ImageView> blocks = new ArrayList<>();
    private GridLayout gridEnemy;
    private boolean evolved1Finished = true, evolved2Finished = true, evolved3Finished = true;
    private EnemyCard enemy1 = new EnemyCard(false), enemy2 = new EnemyCard(false), enemy3 = new EnemyCard(false);
    private int cardDemonsGlobal = 0;
    private Player player = new Player();
    private TextView  textViewMonk, textViewPlayerArmor, textViewDrawPile;
    private TaskEndTurnCheckPoison taskEndTurnCheckPoison = null;
    private int monkValue = 0;
    private SharedPreferences.Editor editor;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private int player_quest_blood_50;
    private boolean quest_blood_50 = false;
    private int engineer_saved_initial1, engineer_saved_initial2, engineer_saved_initial3;
    private int increase_damage_sacrifice = 4;
    private int fire_curse_times = 4;
    private boolean cultistLight;
    private boolean skill_cultist = false;
    private int pirateValue = 0;
    private boolean skill_life_sword = false;
    private boolean skill_life_sword_active = false;

    private boolean skill_stone_skin = false;
    private boolean skill_stone_skin_active = false;
    private boolean skill_devil_deal = false;
    private boolean skill_black_shield = false;

    /**
     * When the player is blind after the debuff, every living enemy's intent is replaced by the
     * blind icon.
     */
    private void randomDebuff() {
        applyDebuffPlayer(Utils.randomBetween(1, 7), 1);
        if (player.player_blind > 0) {
            if (enemy1.isAlive) {
                enemy1.textEnemyIntent.setText("");
                enemy1.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
            }
            if (enemy2.isAlive) {
                enemy2.textEnemyIntent.setText("");
                enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
            }
            if (enemy3.isAlive) {
                enemy3.textEnemyIntent.setText("");
                enemy3.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
            }
        }
    }

    private void removeArmored(EnemyCard enemy) {
        player.player_armored = 0;
        badgePermashield.setVisibility(View.GONE);
    }

    /**
     * Clears this turn's strength and resistance. all=true also clears thorns, armored, double,
     * immune, dodge and overcharge. The passive skills are then re-checked, so they can re-apply
     * straight away.
     */
    private void removeBuffs(boolean all) {
        player.player_strength = 0;
        player.player_resistance = 0;
        player.player_strength_turn = 0;
        player.player_resistance_turn = 0;
        skill_life_sword_active = false;
        skill_stone_skin_active = false;
        if (all) {
            player.player_thorns = 0;
            player.player_thorns_turn = 0;
            player.player_armored = 0;
            player.player_overcharged = false;
            player.player_double = false;
            player.player_double_turn = false;
            player.player_immune = false;
            player.player_dodge = false;
        }

        setBuffIcon();
        if (skill_life_sword && !skill_life_sword_active && player.player_life == player.player_maxLife) {
            gainStrength(5, false, true);
            skill_life_sword_active = true;
        }
        // maxLife / 2 truncates: with maxLife 75, stone skin triggers at 37 life or less.
        if (skill_stone_skin && !skill_stone_skin_active && player.player_life <= player.player_maxLife / 2) {
            gainResistance(3, false);
            skill_stone_skin_active = true;
        }
    }

    /**
     * golden_armor keeps its immune animation. ice_power and snow_footprint keep their intent. All
     * others are set to pause, intent "p", shown as blind while the player is blind.
     */
    private void removeIntent(EnemyCard enemy) {
        if (enemy.innate.contains("golden_armor")) {
            enemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_immune);
            enemy.imageEnemyPermaSprite.setVisibility(View.VISIBLE);
            immuneAnimation = (AnimationDrawable) enemy.imageEnemyPermaSprite.getDrawable();
            immuneAnimation.start();
        }

        if (!enemy.innate.contains("ice_power") && !enemy.innate.contains("snow_footprint")) {
            if (player.player_blind > 0) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
            } else {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
            }
            enemy.textEnemyIntent.setText("");
            enemy.intent = "p";
        }
    }

    /**
     * Pre-decrement: the shown value is the new count. Meditate form ends only when the count
     * reaches exactly 0.
     */
    private void removeMonkPoint() {
        textViewMonk.setText(String.valueOf(--monkValue));
        updateBlocksProgressExtra(blocks, monkValue);
        if (monkValue == 0) {
            monkMeditateForm(false);
        }
    }

    /**
     * A null enemy means the player's shield.
     */
    private void removeShield(EnemyCard enemy) {
        if (enemy == null) {
            player.player_shield = 0;
            textViewPlayerArmor.setVisibility(View.INVISIBLE);
            imagePlayerArmor.setVisibility(View.INVISIBLE);
        } else {
            enemy.shield = 0;
            enemy.textEnemyArmor.setVisibility(View.INVISIBLE);
            enemy.imageEnemyArmor.setVisibility(View.INVISIBLE);
        }
    }

    public static ImageView getClassSkill3Image(GameActivity gameActivity) {
        return gameActivity.class_skill_3;
    }

    public static int getPixel(GameActivity gameActivity) {
        return gameActivity.pixel;
    }

    public static TaskEndTurnCheckPoison getTaskEndTurnCheckPoison(GameActivity gameActivity) {
        return gameActivity.taskEndTurnCheckPoison;
    }

    public static void setPirateValue(GameActivity gameActivity, int value) {
        gameActivity.pirateValue = value;
    }

    public static boolean isEnemyTurnTaskActive(GameActivity gameActivity) {
        return gameActivity.hasActiveEnemyTurnTask();
    }

    /**
     * Every sacrifice goes through here, so quest tracking and sacrifice passives stay in one
     * place.
     */
    private void sacrificeHp(int value) {
        StringFormatter.appendLogLine("You <font color=yellow>Sacrifice</font> ", value, " HP", gameLogString);
        playerHpProgress(value, 0, 2);
        if (quest_blood_50) {
            player_quest_blood_50 += value;
        }
        if (skill_cultist) {
            // Each sacrifice adds 2 to increase_damage_sacrifice, and cardDemonsGlobal by one per
            // matching card in hand.
            if (!cultistLight) {
                increase_damage_sacrifice += 2;
                for (HeroCard card : this.handCardArrayList) {
                    if (card.name != null && card.text.contains("hand_sacrifice_demon")) {
                        cardDemonsGlobal++;
                    }
                }
            }
            if (player.player_skill_upgrade) {
                if (enemy1.isAlive) {
                    applyBleed(enemy1, 2);
                }
                if (enemy2.isAlive) {
                    applyBleed(enemy2, 2);
                }
                if (enemy3.isAlive) {
                    applyBleed(enemy3, 2);
                }
            }
        }
        // Zero-value sacrifices still log and count but grant no devil deal or black shield bonus.
        if (skill_devil_deal && value > 0) {
            gainStrength(1, false, true);
        }
        if (skill_black_shield && value > 0) {
            gainShield(null, true, 4, 2);
            gainTemporaryMaxHp(4);
        }
    }

    /**
     * Null becomes "". Other values are trimmed.
     */
    private String sanitizeEnemySlot(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * Card ids are stored with a trailing "|", for example "3|7|12|". An empty list stores "".
     * is_tournament must be set before this call, since unboxing a null Boolean throws.
     */
    private void saveCombatCard(List<HeroCard> cardList) {

        StringBuilder sb = new StringBuilder();
        // Iterate on all of the cards
        for (HeroCard card : cardList) {
            sb.append(card.id).append("|");
        }
        if(!is_tournament)
            editor.putString("player_saved_deck_order", sb.toString());
        else
            editor.putString("dungeon_saved_deck_order", sb.toString());

        if (player.player_class.equals("engineer")) {
            editor.putInt("engineer_saved_initial1", engineer_saved_initial1);
            editor.putInt("engineer_saved_initial2", engineer_saved_initial2);
            editor.putInt("engineer_saved_initial3", engineer_saved_initial3);
        }
        // commit writes synchronously, so the order is stored before the method returns.
        editor.commit();
    }

    /**
     * Top padding pushes the enemy row down so it sits 3 pixel units above the grid bottom. With
     * grid 600, card 400 and pixel 10, the padding is 170. Any exception only logs.
     */
    private void setEnemyDistance(boolean setOpen) {
        try {
            Log.d("DIMENSION", "CLOSE:" + setOpen);
            if (setOpen) {
                int size1 = gridEnemy.getHeight();
                int size2;
                if (enemy1.isAlive) {
                    size2 = enemy1.layout.getHeight();
                } else if (enemy2.isAlive) {
                    size2 = enemy2.layout.getHeight();
                } else {
                    // Falls back to slot 3 without checking that it is alive.
                    size2 = enemy3.layout.getHeight();
                }
                if (size1 > size2 + pixel * 3) {
                    gridEnemy.setPadding(0, size1 - size2 - pixel * 3, 0, 0);
                }
            } else {
                gridEnemy.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            Log.d("DIMENSION", "CATCH");
        }


    }

    private void setEnemyDistanceOpen(boolean setOpen) {
        try {
            if (setOpen) {
                // Heights are 0 until layout has run, so the measurement waits for the next global
                // layout.
                gridEnemy.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int size1 = getGridEnemy(GameActivity.this).getHeight();
                        // With no living enemy, size2 stays 0 and the card height adds nothing to
                        // the padding.
                        int size2 = 0;
                        if (getEnemy1(GameActivity.this) != null && getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).layout != null) {
                            size2 = getEnemy1(GameActivity.this).layout.getHeight();
                        } else if (getEnemy2(GameActivity.this) != null && getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).layout != null) {
                            size2 = getEnemy2(GameActivity.this).layout.getHeight();
                        } else if (getEnemy3(GameActivity.this) != null && getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).layout != null) {
                            size2 = getEnemy3(GameActivity.this).layout.getHeight();
                        }
                        // Removes itself so the padding is computed only once per call.
                        getGridEnemy(GameActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if (size1 > size2 + getPixel(GameActivity.this) * 3) {
                            getGridEnemy(GameActivity.this).setPadding(0, size1 - size2 - getPixel(GameActivity.this) * 3, 0, 0);
                        }
                    }
                });
            } else {
                gridEnemy.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies damage then gain to the enemy's life and redraws it. Returns "kill" only when the
     * enemy was removed, otherwise "". maxLife must be non-zero, because the progress bar divides
     * by it.
     */
    private String setEnemyHp(EnemyCard enemy, int damage, int gain) {
        int hpResidual;
        Log.d("killEnemy", "setEnemyHp " + enemy.life);
        // Damage and gain are netted before any check, so a hit that heals as much as it deals
        // leaves life unchanged but still runs the innate effects below.
        enemy.life = enemy.life - damage + gain;
        hpResidual = enemy.life;
        // Zero counts as dead. Only life of 1 or more takes the survival branch.
        if (hpResidual > 0) {
            if (enemy.innate.contains("damage_absorption")) {
                enemyAbilityValue += 4;
                enemy.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                enemy.attack += 4;
                if (enemy.intent.equals("a")) {
                    TextView textEnemyIntent = enemy.textEnemyIntent;
                    StringFormatter.setAttackIntentText(GameActivity.this, enemy, enemy.attack, textEnemyIntent);
                }
                if (player.player_blind > 0) {
                    enemy.textEnemyIntent.setText("");
                }
            }

            if (enemy.innate.contains("black_hole")) {
                enemy.attack += 5;
                if (enemy.intent.equals("a")) {
                    TextView textEnemyIntent = enemy.textEnemyIntent;
                    StringFormatter.setAttackIntentText(GameActivity.this, enemy, enemy.attack, textEnemyIntent);
                }
                if (player.player_blind > 0) {
                    enemy.textEnemyIntent.setText("");
                }
            }

            // Summoners fill slot 1 if it is free, otherwise slot 2, after 800 ms. The literal
            // "null" strings mark the slots that stay unchanged. Slot 3 is never filled here.
            if (enemy.innate.contains("dead_tentacle") || enemy.innate.contains("nest") || enemy.innate.contains("void_pawn")) {
                final String call = enemy.call;
                // A Handler built without a Looper posts to the current thread, so this runs on
                // the UI thread when called from there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getEnemy1(GameActivity.this).isAlive) {
                            populateEnemy(call, "null", "null", true);
                        } else if (!getEnemy2(GameActivity.this).isAlive) {
                            populateEnemy("null", call, "null", true);
                        } else {
                            Log.d("CARDS", "EVOKE NONE");
                        }
                    }

                }, 800L);
            }

            if (enemy.innate.contains("evil_presence")) {
                // Integer percentages truncate and the checks are strict: with maxLife 130, hp75
                // is 97, so life 97 does not trigger but 96 does.
                int hp75 = enemy.maxLife * 75 / 100;
                int hp50 = enemy.maxLife * 50 / 100;
                int hp25 = enemy.maxLife * 25 / 100;
                // The three checks are independent, so one big hit can cross several thresholds
                // and fire each effect in the same call. The active flags are activity-wide and
                // shared with debilitating_aura and sand_bless, so each threshold fires once per
                // activity, whichever enemy crosses it.
                if (enemy.life < hp75 && !active75) {
                    active75 = true;
                    buffEnemyDamage(enemy, enemy.attack);
                    playerHpProgress(calculateDamageAfterShield(null, 13, 0), 0, 1);
                    randomDebuff();
                }
                if (enemy.life < hp50 && !active50) {
                    active50 = true;
                    buffEnemyDamage(enemy, enemy.attack);
                    playerHpProgress(calculateDamageAfterShield(null, 13, 0), 0, 1);
                    randomDebuff();
                }
                if (enemy.life < hp25 && !active25) {
                    active25 = true;
                    buffEnemyDamage(enemy, enemy.attack);
                    playerHpProgress(calculateDamageAfterShield(null, 13, 0), 0, 1);
                    randomDebuff();
                }
            }

            if (enemy.innate.contains("debilitating_aura")) {
                // Uses the same active50 flag as the other threshold innates, so at most one of
                // these 50% effects runs.
                if (enemy.life < enemy.maxLife * 50 / 100 && !active50) {
                    removeBuffs(true);
                    active50 = true;
                }
            }

            // Switches the intent to "da" and shows twice the attack, still passed through the
            // weak check.
            if (enemy.innate.contains("ice_core") && enemy.intent.equals("a") && enemy.life < enemy.maxLife * 50 / 100) {
                if (player.player_blind > 0) {
                    enemy.textEnemyIntent.setText("");
                } else {
                    enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage_double, 0, 0, 0);
                    enemy.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy, enemy.attack * 2)));
                }
                enemy.intent = "da";
            }

            // The healer is restored to full life. The ally in slot 1, or else slot 2, gets its
            // own current life as damage, which brings it to exactly 0 and sends it down the death
            // branch of this method.
            if (enemy.innate.contains("hungriness") && enemy.life < enemy.maxLife * 50 / 100) {
                if (enemy1.isAlive) {
                    animateImageView(enemy3.imageEnemyCard, android.R.color.holo_green_dark);
                    enemy.life = enemy.maxLife;
                    TextView textEnemyHp = enemy.textEnemyHp;
                    DelimitedAppender.appendAndSetText(new StringBuilder().append(enemy.life).append("/"), enemy.maxLife, textEnemyHp);
                    enemy.progressEnemy.setProgress(enemy.life * 100 / enemy.maxLife);
                    // Recursive call. The ally's innate effects and death handling run before this
                    // call returns.
                    setEnemyHp(enemy1, enemy1.life, 0);
                } else if (enemy2.isAlive) {
                    animateImageView(enemy3.imageEnemyCard, android.R.color.holo_green_dark);
                    enemy.life = enemy.maxLife;
                    TextView textEnemyHp = enemy.textEnemyHp;
                    DelimitedAppender.appendAndSetText(new StringBuilder().append(enemy.life).append("/"), enemy.maxLife, textEnemyHp);
                    enemy.progressEnemy.setProgress(enemy.life * 100 / enemy.maxLife);
                    setEnemyHp(enemy2, enemy2.life, 0);
                }
            }

            if (enemy.innate.contains("chains_forgotten") && enemy.life < enemy.maxLife * 50 / 100) {
                player.player_chain = true;
                gameAdapter.updateAllCardsWithRotation(true);
            }

            if (enemy.innate.contains("elemental_curse") && enemy.life < enemy.maxLife * 50 / 100) {
                // Only slots 1 and 3 are counted: 3 stacks per living Air Elemental, so two of
                // them give 6.
                int count = 0;
                if (enemy1.isAlive && enemy1.name.contains("Air Elemental"))
                    count += 3;
                if (enemy3.isAlive && enemy3.name.contains("Air Elemental"))
                    count += 3;
                if (count > 0) {
                    applyDebuffPlayer(5, count);
                }
            }

            if (enemy.innate.contains("sand_bless")) {
                int hp75 = enemy.maxLife * 75 / 100;
                int hp50 = enemy.maxLife * 50 / 100;
                int hp25 = enemy.maxLife * 25 / 100;
                // Each threshold gives the enemy 20 shield, shows a message and appends one more
                // copy of the card at index 6 of the global list to the draw pile.
                if (enemy.life < hp75 && !active75) {
                    gainShield(enemy, true, 20, 4);
                    showMessage(" + 1", false, R.drawable.evoke_14, 0, 0, 0, 1000L);
                    drawCardArrayList.add((HeroCard) DelimitedAppender.getElement(6, globalCardList));
                    TextView textViewDrawPile = this.textViewDrawPile;
                    ErrorLogger.showListSize(drawCardArrayList, textViewDrawPile);
                    active75 = true;
                    applyDebuffPlayer(5, 3);
                }
                if (enemy.life < hp50 && !active50) {
                    gainShield(enemy, true, 20, 4);
                    showMessage(" + 1", false, R.drawable.evoke_14, 0, 0, 0, 1000L);
                    drawCardArrayList.add((HeroCard) DelimitedAppender.getElement(6, globalCardList));
                    TextView textViewDrawPile = this.textViewDrawPile;
                    ErrorLogger.showListSize(drawCardArrayList, textViewDrawPile);
                    active50 = true;
                    applyDebuffPlayer(5, 3);
                }
                if (enemy.life < hp25 && !active25) {
                    gainShield(enemy, true, 20, 4);
                    showMessage(" + 1", false, R.drawable.evoke_14, 0, 0, 0, 1000L);
                    drawCardArrayList.add((HeroCard) DelimitedAppender.getElement(6, globalCardList));
                    TextView textViewDrawPile = this.textViewDrawPile;
                    ErrorLogger.showListSize(drawCardArrayList, textViewDrawPile);
                    active25 = true;
                    applyDebuffPlayer(5, 3);
                }
            }

            // saprofagus and third_ring may stay above maxLife. Their bar can then show more than
            // 100.
            if (enemy.life > enemy.maxLife && !enemy.innate.contains("saprofagus")&& !enemy.innate.contains("third_ring")) {
                enemy.life = enemy.maxLife;
            }

            TextView textEnemyHp = enemy.textEnemyHp;
            DelimitedAppender.appendAndSetText(new StringBuilder().append(enemy.life).append("/"), enemy.maxLife, textEnemyHp);
            enemy.progressEnemy.setProgress(enemy.life * 100 / enemy.maxLife);

            return "";
        } else {

            TextView textEnemyHp = enemy.textEnemyHp;
            DelimitedAppender.appendAndSetText(new StringBuilder().append(enemy.life).append("/"), enemy.maxLife, textEnemyHp);
            enemy.progressEnemy.setProgress(enemy.life * 100 / enemy.maxLife);

            // Exact match here, unlike the contains checks elsewhere. The innate must be exactly
            // "ghost_image".
            if ("ghost_image".equals(enemy.innate)) {
                // Killing the original ends the fight. All slots are marked dead and the evolution
                // flags are cleared before killEnemy runs.
                if (enemy.isOriginal) {
                    enemy1.isAlive = false;
                    enemy2.isAlive = false;
                    enemy3.isAlive = false;
                    evolved1Finished = true;
                    evolved2Finished = true;
                    evolved3Finished = true;
                    killEnemy(enemy, enemy.layout);
                    return "kill";
                } else {
                    // A copy fades out over one second and is hidden. killEnemy is not called and
                    // "" is returned.
                    enemy.isAlive = false;
                    enemy.layout.setOnDragListener(null);
                    enemy.layout.animate().alpha(0.0f).setDuration(1000L).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            enemy.layout.setVisibility(View.GONE);
                        }
                    });
                    return "";
                }
            }

            // Revives at 9 HP only when life went below 0. A hit landing on exactly 0 kills. The
            // counter starts at 4 and is shared by every fire_curse enemy.
            if (enemy.innate.contains("fire_curse") && enemy.life < 0 && fire_curse_times > 0) {
                fire_curse_times--;
                enemy.life = 9;
                TextView textEnemyHp1 = enemy.textEnemyHp;
                DelimitedAppender.appendAndSetText(new StringBuilder().append(enemy.life).append("/"), enemy.maxLife, textEnemyHp1);
                enemy.progressEnemy.setProgress(enemy.life * 100 / enemy.maxLife);
                return "";
            }

            killEnemy(enemy, enemy.layout);
            return "kill";
        }
    }

}
