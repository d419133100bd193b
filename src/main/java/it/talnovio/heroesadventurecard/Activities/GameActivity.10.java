package it.talnovio.heroesadventurecard.Activities;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;
import unnamed.StringFormatter;
import unnamed.fg0;
import unnamed.hg0;
import unnamed.kf2;
import unnamed.mf2;
import unnamed.my1;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private int player_dungeon_rules = 0;

    private TextView textViewMonk;
    private int monkValue;
    private int monkValueTotal;
    private int swarmSpiderValue = 9;
    private int spiderTurn = 0;
    private List<ImageView> blocks = new ArrayList<>();
    private LinearLayout blockContainer;
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    private int isExtraTurn = 0;

    private int cardAngelsGlobal = 0;
    private int cardRobotsGlobal = 0;
    private Player player = new Player();
    private boolean hasMeditate = false;

    private ImageView badgeImmune;

    private TextView message_text;

    private int increase_damage_holy = 4;


    private boolean player_phoenix_feather = true;
    private boolean skill_paladin = false;
    private boolean skill_cultist = false;
    private boolean beastDruid = false;


    private boolean cultistLight;
    private boolean skill_white_shield = false;
    private boolean skill_sun_bow = false;
    private boolean skill_sun_mace = false;
    private boolean skill_phoenix_bow = false;
    private boolean skill_amulet_healing = false;
    private boolean skill_weakening_aura = false;
    private boolean skill_demon_blood = false;

    private boolean triggered_phoenix_bow = false;
    private boolean skill_bright_star = false;
    private TextView textViewBrightStar;
    private int brightness = 0;
    private boolean skill_phoenix_feather = false;


    private TextView textDamagePlayer;

    private RelativeLayout transform;

    private RelativeLayout relativePlayer;

    private ImageView effectClassBack;
    private ImageView effectClassFront;
    private ImageView imageViewClass;

    private AnimationDrawable classAnimation;

    private boolean mPaused;
    private GameAdapter gameAdapter;
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();

    /**
     * Entering meditation applies the gains below, and leaving takes them back; the reversal uses
     * the current upgrade_service_count, so it only cancels exactly if that count did not change
     * while meditating.
     */
    private void monkMeditateForm(boolean meditate) {
        SoundManager.getInstance().play(R.raw.change_form);
        if (meditate) {
            imageViewClass.setImageResource(R.drawable.choose_monk_meditate);
            transform.setVisibility(View.GONE);

            player.monkMeditation = true;
            gameAdapter.updateAllCardsWithRotation(true);

            if (player.player_bonus.contains("monk1")) {
                gainDoubleDamage(false);
            }
            if (player.player_bonus.contains("monk4")) {
                // each upgrade extends the monk gauge beyond its base of 5
                if (player.upgrade_service_count > 0) {
                    // With 3 upgrades the gauge becomes 8 of 8, and the blocks are rebuilt for the
                    // larger total before progress is drawn.
                    monkValue = 5 + player.upgrade_service_count;
                    textViewMonk.setText(String.valueOf(monkValue));
                    monkValueTotal = 5 + player.upgrade_service_count;
                    initializeBlocks(blockContainer, blocks, monkValueTotal);
                    updateBlocksProgressExtra(blocks, monkValue);

                }
            }
            if (player.player_bonus.contains("monk5")) {
                // Dodge is granted only when removeDebuff reports two or more debuffs removed.
                if (removeDebuff() >= 2) {
                    gainDodge();
                }
            }
            effectClassBack.setImageResource(R.drawable.sprite_animation_aura_beast);
            classAnimation = (AnimationDrawable) effectClassBack.getDrawable();
            effectClassBack.setVisibility(View.VISIBLE);
            classAnimation.start();
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_1")) {
                gainResistance(player.upgrade_service_count, false);
                gainThorns(player.upgrade_service_count * 5, false);
            }
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_2")) {
                gainStrength(player.upgrade_service_count, false, true);
            }
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_3")) {
                // Poison of 2 per upgrade goes only to enemies still alive.
                if (enemy1.isAlive) {
                    applyPoison(enemy1, player.upgrade_service_count * 2);
                }
                if (enemy2.isAlive) {
                    applyPoison(enemy2, player.upgrade_service_count * 2);
                }
                if (enemy3.isAlive) {
                    applyPoison(enemy3, player.upgrade_service_count * 2);
                }
            }
            // enemyHighestHP is asked twice, once for the aim and once for the electrify target.
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_4")) {
                checkAimed(enemyHighestHP(), false);
                applyElectrify(enemyHighestHP(), player.upgrade_service_count * 2);
            }
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_5")) {
                gainTemporaryMaxHp(player.upgrade_service_count * 2);
                playerHeal(false, player.upgrade_service_count * 2, 2);
            }

        } else {
            imageViewClass.setImageResource(R.drawable.choose_monk);
            player.monkMeditation = false;

            // hasMeditate stays true after leaving, so it records that meditation happened at
            // least once.
            hasMeditate = true;
            player.played_type = 0;
            transform.setVisibility(View.GONE);

            if (player.player_bonus.contains("monk4")) {
                if (player.upgrade_service_count > 0) {
                    // The total goes back to the base of 5, but monkValue is left as it was, so
                    // the blocks are redrawn against the smaller total.
                    monkValueTotal = 5;
                    initializeBlocks(blockContainer, blocks, monkValueTotal);
                    updateBlocksProgressExtra(blocks, monkValue);
                }
            }
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_1")) {
                // This undoes the upgrade_skill_monk_1 gain of count resistance and 5 × count
                // thorns.
                player.player_resistance = player.player_resistance - player.upgrade_service_count;
                player.player_thorns -= 5 * player.upgrade_service_count;
                setBuffIcon();
            }
            if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_2")) {
                player.player_strength = player.player_strength - player.upgrade_service_count;
                setBuffIcon();
            }
            if (player.player_bonus.contains("monk1")) {
                // This clears the double damage that monk1 granted on entry.
                player.player_double = false;
                setBuffIcon();
            }
            effectClassBack.setVisibility(View.GONE);


        }
    }

    /**
     * These static accessors let other classes read or change this activity's private state.
     */
    public static ImageView getBadgeImmune(GameActivity gameActivity) {
        return gameActivity.badgeImmune;
    }

    public static TextView getMessageText(GameActivity gameActivity) {
        return gameActivity.message_text;
    }

    public static boolean getSkillWeakeningAura(GameActivity gameActivity) {
        return gameActivity.skill_weakening_aura;
    }

    public static void setIncreaseDamageHoly(GameActivity gameActivity, int value) {
        gameActivity.increase_damage_holy = value;
    }

    public static void removeOvercharged(GameActivity gameActivity) {
        gameActivity.gainOvercharged(false);
    }

    public static boolean getBeastDruid(GameActivity gameActivity) {
        return gameActivity.beastDruid;
    }

    public static int getMonkValue(GameActivity gameActivity) {
        return gameActivity.monkValue;
    }

    public static int getSpiderTurn(GameActivity gameActivity) {
        return gameActivity.spiderTurn;
    }

    /**
     * The value 2 is stored as is; the code shown only ever sets it to 2 here.
     */
    public static void setExtraTurn(GameActivity gameActivity) {
        gameActivity.isExtraTurn = 2;
    }

    public static void addResistance(GameActivity gameActivity, int resistance, boolean reset) {
        gameActivity.gainResistance(resistance, reset);
    }

    public static int getCardRobotsGlobal(GameActivity gameActivity) {
        return gameActivity.cardRobotsGlobal;
    }

    public static int getMonkValueTotal(GameActivity gameActivity) {
        return gameActivity.monkValueTotal;
    }

    public static int getSwarmSpiderValue(GameActivity gameActivity) {
        return gameActivity.swarmSpiderValue;
    }

    public static void setPaused(GameActivity gameActivity, boolean b) {
        gameActivity.mPaused = b;
    }

    public static void addShield(GameActivity gameActivity, EnemyCard card, int shield, int shieldTurn) {

        gameActivity.gainShield(card, true, shield, shieldTurn);
    }

    private void playerHeal(boolean heal, int newDamageAbsorb, int typeDamage) {

        // When player_dungeon_rules is 1, healing is skipped entirely: no HP change, no animation,
        // no log and no heal triggers.
        if (player_dungeon_rules != 1) {
            textDamagePlayer.setVisibility(heal ? View.INVISIBLE : View.VISIBLE);

            mf2 set = new mf2();
            set.K(new my1(1.7f));
            set.K(new fg0());
            if (heal) {
                set.M(new hg0((byte) 2));
            } else {
                set.M(new hg0((byte) 0));
            }
            set.L(600L);


            // Resistance is added before the amulet adjustment, so that adjustment applies to the
            // sum; for example, a heal of 10 with 4 resistance gives 14 before percentOf.
            if (skill_demon_blood) {
                newDamageAbsorb += player.player_resistance;
            }
            if (skill_amulet_healing) {
                newDamageAbsorb = StringFormatter.percentOf(newDamageAbsorb, 50, 100, newDamageAbsorb);

            }
            if (skill_cultist) {
                if (cultistLight) {
                    // Each heal while cultistLight is on adds every hand card with
                    // "hand_heal_angel" text to cardAngelsGlobal again, so the count grows with
                    // every heal. Cards with a null name are skipped.
                    for (HeroCard items : handCardArrayList) {
                        if (items.name != null) {
                            if (items.text.contains("hand_heal_angel")) cardAngelsGlobal++;
                        }
                    }

                }
                // Without cultistLight, a cultist heals only when typeDamage is 2; any other heal
                // becomes 0 but still runs the steps below.
                if (!cultistLight && typeDamage != 2) {
                    newDamageAbsorb = 0;
                }
            }
            // The log shows the final amount after all modifiers, including a 0.
            gameLogString.appendLine(("You <font color=yellow>Heal</font> " + newDamageAbsorb));

            kf2.a(relativePlayer, set);

            textDamagePlayer.setText("+" + newDamageAbsorb);
            textDamagePlayer.setTextColor(Color.GREEN);
            // The heal flag only decides whether the "+N" text is shown; the HP change below
            // happens either way.
            textDamagePlayer.setVisibility(heal ? View.VISIBLE : View.INVISIBLE);


            // class special effect
            effectClassFront.setImageResource(R.drawable.sprite_animation_healplayer);

            ((AnimationDrawable) effectClassFront.getDrawable()).start();

            // Sun bow and sun mace each call sunBlessedDamage, so having both fires it twice for
            // one heal.
            if (skill_sun_bow) {
                if (newDamageAbsorb > 0) {
                    sunBlessedDamage();
                }
            }
            if (skill_sun_mace) {
                if (newDamageAbsorb > 0) {
                    sunBlessedDamage();
                }
            }
            if (skill_bright_star) {
                if (newDamageAbsorb > 0) {
                    ++brightness;
                    textViewBrightStar.setText(String.valueOf(brightness));
                }
            }

            if (skill_phoenix_bow) {
                if (newDamageAbsorb > 0) {
                    // The feather variant, with 11 as its fifth argument, fires only on the first
                    // qualifying heal; triggered_phoenix_bow is never cleared in this code, so
                    // every later heal takes the plain branch.
                    if (skill_phoenix_feather && player_phoenix_feather && !triggered_phoenix_bow) {
                        triggered_phoenix_bow = true;
                        randomDamageDebuff(newDamageAbsorb, 0, 0, 0, 11, 0, 0, 1, 3, 2, false, 1);
                    } else {
                        randomDamageDebuff(newDamageAbsorb, 0, 0, 0, 0, 0, 0, 1, 3, 2, false, 1);
                    }

                }
            }

            // HP is applied after the sun and phoenix damage, and before the paladin and white
            // shield effects.
            playerHpProgress(0, newDamageAbsorb, typeDamage);

            // Unlike the other triggers here, paladin3 has no check for a positive heal, so a 0
            // heal still calls damageAllUniqueDamage with 0.
            if (skill_paladin) {
                if (player.player_bonus.contains("paladin3")) {
                    damageAllUniqueDamage(newDamageAbsorb * 3, 18, 2, false, 1);
                }
            }
            if (skill_white_shield) {
                if (newDamageAbsorb > 0) {
                    // Each heal above 0 grants 4 shield for 2 turns and 4 temporary max HP.
                    gainShield(null, true, 4, 2);
                    gainTemporaryMaxHp(4);


                }
            }

        }
    }
}
