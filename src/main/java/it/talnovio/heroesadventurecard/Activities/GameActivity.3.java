package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;
import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsExpReward;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.DelimitedAppender;
import unnamed.RewardCallback;

/**
 * Game screen that also handles drag events on its views.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private SharedPreferences sharedpreferences;

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private String expRewardOpportunityKey;
    private int doubleExpValue;
    private Button doubleExp;

    private boolean auto_turn;

    private boolean turnEndedCheck = false;
    private ViewDialog viewDialog;

    private Dialog dialogCardDraw;
    private int void_mode;
    private int hitValue = 0;
    /**
     * Crowd value starts at 3 and can be replaced from outside through setCrowdValue.
     */
    private int crowdValue = 3;

    private int cardRobotsGlobal = 0;

    private Player player = new Player();

    private int globalturn = 0;

    private GridLayout gridEnemy;
    private int tournamentBurn = 0;

    private Boolean is_tournament;
    private int hell_mode;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    // QUEST
    private boolean quest_burn_50 = false;
    private boolean quest_burn_100 = false;
    private boolean quest_burn_200 = false;
    private int player_quest_burn_50;
    private int player_quest_burn_100;
    private int player_quest_burn_200;
    // SKILL-TREE
    private boolean skill_paladin = false;
    private int holyValue = 0;
    private boolean skill_shaman = false;
    private boolean skill_monk = false;
    private int wardenValue = 0;
    private boolean skill_pirate = false;
    private boolean skill_runemaster = false;
    private boolean skill_living_mana = false;
    private boolean skill_master_toxins = false;
    private boolean skill_burning_strike = false;
    private boolean skill_power_battery = false;
    private boolean skill_mana_stone = false;
    private boolean skill_fire_punch = false;
    private boolean skill_flame_ward = false;

    private void ShowAds() {
        // Set up the reward instance with callback
        AdsExpReward.prepare(
                this,
                expRewardOpportunityKey,
                this.doubleExpValue * ((this.sharedpreferences.getBoolean("purchasedDoubleExp", false)) ? 2 : 1),
                "ads_game_exp_reward");
        AdsFlow.rewarded(
                this,
                AdPlacement.EXP,
                expRewardOpportunityKey,
                new RewardCallback(this, (byte) 12),
                RewardedUi.bind(this.doubleExp, this.doubleExp));
    }

    /**
     * These static accessors take the activity explicitly so other classes can read and change its
     * private fields.
     */
    public static LineLimitedStringBuilder getGameLogString(GameActivity main) {
        return main.gameLogString;
    }

    public static boolean isSkillLivingMana(GameActivity main) {
        return main.skill_living_mana;
    }

    public static boolean isTurnEndedCheck(GameActivity main) {
        return main.turnEndedCheck;
    }

    public static int getGlobalTurn(GameActivity main) {
        return main.globalturn;
    }

    public static int getWardenValue(GameActivity main) {
        return main.wardenValue;
    }

    public static void setWardenValue(GameActivity main, int value) {
        main.wardenValue = value;
    }

    /**
     * This only drops the reference; the dialog itself is not dismissed here.
     */
    public static void clearDialogCardDraw(GameActivity main) {
        main.dialogCardDraw = null;
    }

    public static GridLayout getGridEnemy(GameActivity main) {
        return main.gridEnemy;
    }

    public static int getHellMode(GameActivity main) {
        return main.hell_mode;
    }

    public static int getVoidMode(GameActivity main) {
        return main.void_mode;
    }

    public static void setCardRobotsGlobal(GameActivity main, int cardRobots) {
        main.cardRobotsGlobal = cardRobots;
    }

    /**
     * Returns the activity's own list, so changes made by callers alter the game state directly.
     */
    public static ArrayList getGlobalCardList(GameActivity main) {
        return main.globalCardList;
    }

    /**
     * Returns the live hand list, which applyBurn scans for Flame Double cards.
     */
    public static ArrayList getHandCardArrayList(GameActivity main) {
        return main.handCardArrayList;
    }

    public static ViewDialog getViewDialog(GameActivity main) {
        return main.viewDialog;
    }

    public static int getHitValue(GameActivity main) {
        return main.hitValue;
    }

    public static void setCrowdValue(GameActivity main, int crowdValue) {
        main.crowdValue = crowdValue;
    }

    public static boolean isSkillPaladin(GameActivity main) {
        return main.skill_paladin;
    }

    public static boolean isSkillPirate(GameActivity main) {
        return main.skill_pirate;
    }

    public static boolean isSkillPowerBattery(GameActivity main) {
        return main.skill_power_battery;
    }

    public static boolean isSkillRunemaster(GameActivity main) {
        return main.skill_runemaster;
    }

    public static boolean isSkillManaStone(GameActivity main) {
        return main.skill_mana_stone;
    }

    public static boolean isSkillMasterToxins(GameActivity main) {
        return main.skill_master_toxins;
    }

    public static boolean isSkillMonk(GameActivity main) {
        return main.skill_monk;
    }

    public static int getHolyValue(GameActivity main) {
        return main.holyValue;
    }

    public static void setAutoTurn(GameActivity main, boolean autoTurn) {
        main.auto_turn = autoTurn;
    }

    public static void showExpRewardAds(GameActivity main) {
        main.ShowAds();
    }

    public static void electrifyEnemy(GameActivity main, EnemyCard enemyCard, int stack) {
        main.applyElectrify(enemyCard, stack);
    }

    public static void healEnemy(GameActivity main, EnemyCard enemyCard, int heal) {
        main.applyHeal(enemyCard, false, heal);
    }

    public static void bleedEnemy(GameActivity main, EnemyCard enemyCard, int bleed) {
        main.applyBleed(enemyCard, bleed);
    }

    public static void burnEnemy(GameActivity main, EnemyCard enemyCard, int burn) {
        main.applyBurn(enemyCard, burn);
    }

    public static void applyEmptyCardAttribute(GameActivity main, HeroCard heroCard) {
        main.applyCardAttribute(heroCard, "");
    }

    public static String applyDefaultDamage(GameActivity main, EnemyCard enemyCard, int damage, int multi_hit, int radial_damage) {
        // The last two arguments are always false and 1 for this entry point.
        return main.applyDamage(enemyCard, damage, multi_hit, radial_damage, false, 1);
    }

    /**
     * Sends a spoken announcement, and does nothing when accessibility is off or its service is
     * unavailable.
     */
    private void announce(View view, CharSequence charSequence) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)view.getContext().getSystemService(ACCESSIBILITY_SERVICE);
        // Skip when accessibility is unavailable or disabled
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(view.getContext().getPackageName());
            event.getText().add(charSequence);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    private void applyBleed(EnemyCard enemyCard, int amount) {
        // The stinger hurts the player before the immunity check, so it fires even when the bleed
        // itself is ignored.
        if (enemyCard.innate.contains("manticore_stinger")) {
            this.playerHpProgress(calculateDamageAfterShield(null, 2, 0), 0, 1);
        }
        //CHECK INNATE
        if (enemyCard.innate.contains("blood_drinker") || enemyCard.innate.contains("chains_eternity") || enemyCard.innate.contains("pressure_tanker")) {
            return;
        }

        gameLogString.appendLine(DelimitedAppender.begin(amount, "Applied ", " <font color=yellow>Bleed</font> to ").append(enemyCard.name).toString());
        applyEnemyCounterEffect(enemyCard, true, 0,0,0,0, amount);
    }

    /**
     * Stack is adjusted in a fixed order. Burning Strike adds 1, then Shaman 3 doubles it while
     * cursed, then a Flame Double card in hand doubles it again. Starting at 2 with all three,
     * this gives 3, then 6, then 12.
     */
    private void applyBurn(EnemyCard enemy, int stack) {
        if (skill_burning_strike) {
            stack = stack + 1;
        }
        boolean flame_double = false;
        // Several matching hand cards still double the burn only once, because the loop just sets
        // a flag. Cards with a null name are skipped.
        for (HeroCard card : handCardArrayList) {
            if (card.name != null) {
                if (card.text.contains("hand_flame_double")) {
                    flame_double = true;
                }
            }
        }
        // SKILL-SHAMAN
        if (skill_shaman) {
            if(player.player_bonus.contains("shaman2")){
                if(player.player_overcharged){
                    damageAllUniqueDamage(4, 3, 2, false, 1);
                }else{
                    randomDamageDebuff(4, 0, 0, 0, 0, 0, 0, 0, 3, 2, false, 1);
                }
            }
            if (player.player_bonus.contains("shaman4")) {
                // Cursed players apply 2 poison and 2 weak, otherwise 1 of each.
                int toxin_stack = player.player_curse > 0 ? 2 : 1;
                applyPoison(enemy, toxin_stack);
                applyWeak(enemy, toxin_stack);
            }
            if (player.player_curse > 0) {
                if(player.player_skill_upgrade){
                    playerHeal(false, 1, 2);
                }
                if (player.player_bonus.contains("shaman3")) {
                    stack = stack + stack;
                }
            }
        }
        if(skill_flame_ward){
            gainShield(null, true, 1, 2);
        }
        if (flame_double) {
            stack = stack + stack;
        }

        if (enemy.innate.contains("manticore_stinger")) {
            this.playerHpProgress(calculateDamageAfterShield(null, 2, 0), 0, 1);
        }
        gameLogString.appendLine(DelimitedAppender.begin(stack, "Applied ", " <font color=yellow>Burn</font> to ").append(enemy.name).toString());
        applyEnemyCounterEffect(enemy, true, stack,0,0,0, 0);

        if (is_tournament) {
            // Tournament and quest tallies add the final stack, after all doubling.
            tournamentBurn = tournamentBurn + stack;
        }
        if (quest_burn_50) {
            player_quest_burn_50 = player_quest_burn_50 + stack;
        }
        if (quest_burn_100) {
            player_quest_burn_100 = player_quest_burn_100 + stack;
        }
        if (quest_burn_200) {
            player_quest_burn_200 = player_quest_burn_200 + stack;
        }
        // The reactions below happen only if the burn left the enemy alive.
        if (enemy.isAlive) {
            if (enemy.innate.contains("fire_absorption")) {
                applyHeal(enemy, false, 2);
            }

            if (enemy.innate.contains("molten")) {
                // The call is copied now because the runnable runs 800 ms later. It fills the
                // first dead slot among the first two enemies, or does nothing if both are alive.
                final String call = enemy.call;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getFirstEnemy(GameActivity.this).isAlive) {
                            populateEnemy(call, "null", "null", true);
                        } else if (!getSecondEnemy(GameActivity.this).isAlive) {
                            populateEnemy("null", call, "null", true);
                        } else {
                            Log.d("CARDS", "EVOKE NONE");
                        }
                    }
                }, 800);
            }

            // Only a plain "a" intent is upgraded, and it becomes "da", so later burns in the same
            // turn don't double it again. With attack 5, the shown value is the weak-adjusted
            // result for 10. Blindness hides the number, but the intent still changes.
            if (enemy.innate.contains("lizard_heat") && enemy.intent.equals("a")) {
                if (player.player_blind > 0) {
                    enemy.textEnemyIntent.setText("");
                } else {
                    enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage_double, 0, 0, 0);
                    enemy.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy, enemy.attack * 2)));
                }
                enemy.intent = "da";
            }
            if (skill_fire_punch) {
                // Posted 300 ms later against the same enemy, dealing damage 3 with multi-hit 3
                // and radial 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.applyDefaultDamage(GameActivity.this, enemy, 3, 3, 2);
                    }
                }, 300);
            }
        }
    }

}
