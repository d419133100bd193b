package it.talnovio.heroesadventurecard.Activities;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.Task;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;

import unnamed.CrashReporterCore;
import unnamed.SignInResult;
import unnamed.PlainTransition;
import unnamed.CrashReporter;
import unnamed.TransitionMode;
import unnamed.StringFormatter;
import unnamed.TransitionStarter;
import unnamed.WorkerQueue;
import unnamed.TransitionBundle;
import unnamed.FactorTransition;
import unnamed.ErrorLogger;
import unnamed.LogTask;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private RelativeLayout relativePlayer;
    private ImageView imagePlayerArmor, effectClassFront;
    private Animation animBlink;
    private TextView textViewPlayerArmor, textViewDruid;
    private Button transformButton;
    private RelativeLayout transform;

    private int threadCounter;
    private int isExtraTurn = 0;

    private int hitValue = 0;
    private int enemyAbilityValue = 0;

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private TaskStartEnemyTurn taskStartEnemyTurn = null;
    private TaskEndTurnCardDamage taskEndTurnCardDamage = null;
    private TaskEndTurnCheckPoison taskEndTurnCheckPoison = null;
    private TaskEndTurnReset taskEndTurnReset = null;
    private TaskEndTurnSkill taskEndTurnSkill = null;

    private int dungeon_score = 0;

    private boolean quest_shield_100 = false, quest_shield_200 = false, quest_strength_30 = false, quest_resistance_30 = false;

    private int maxhp_times = 5;

    // Skill variables
    private boolean skill_warrior = false;

    private boolean skill_wand_combat = false;
    private boolean skill_wand_magic = false;
    private boolean skill_warden = false;
    private boolean beastDruid = false;
    private boolean skill_druid = false;
    private int druidValue = 0;
    private int druidRequired = 10;

    private boolean skill_barbarian = false;
    private boolean barbarian_active_berserk = false;
    private boolean skill_vampiric_dagger = false;
    private boolean skill_earth_punch = false;
    private boolean skill_weak_vortex = false;
    HorizontalScrollView scrollSkillLayout;
    RelativeLayout skillLayout;
    ImageButton openSkillBtn;
    FlexboxLayout skillLayoutFlexbox;

    private RecyclerView mRecyclerViewPlayer;

    private boolean auto_turn;
    private boolean enemy_distance = false;
    private boolean enemy_speed = false;

    private SharedPreferences.Editor editor;
    private void gainResistance(int value, boolean temporary){

        SoundManager.getInstance().play(R.raw.buff);

        if (enemy2.isAlive && enemy2.innate.contains("power_vortex")) buffEnemyDamage(enemy2, 1);

        player.player_resistance += value;
        if (temporary) {
            gameLogString.appendLine("You gain " + value + " temporary <font color=yellow>Resistance</font>");
            // The temporary part is tracked separately on top of the total so it can be told apart
            // from permanent resistance.
            player.player_resistance_turn += value;
        } else {
            gameLogString.appendLine("You gain " + value + " <font color=yellow>Resistance</font>");
        }

        setBuffIcon();

        if (is_tournament){
            // The tournament flag is written at most once per run because the in-memory flag
            // guards it. is_tournament is a boxed Boolean, so it must be set before any gain
            // method runs or unboxing throws.
            if (player.player_resistance >= 20 && !tournamentResistance){
                tournamentResistance = true;
                editor.putBoolean("tournamentResistance", true);
                editor.commit();
            }
        }

        if (quest_resistance_30) player_quest_resistance_30 += value;

        if (skill_druid && !beastDruid){
            // Druid progress only builds in human form. Resistance, strength and thorns all feed
            // the same counter.
            druidValue = druidValue + value;
            if (druidValue >= druidRequired){
                // Once the threshold is reached, the display is capped at druidRequired. For
                // example, 8 + 3 = 11 shows 10. The transform button is only enabled here, never
                // disabled.
                textViewDruid.setText(String.valueOf(druidRequired));
                transform.setVisibility(View.VISIBLE);
                transformButton.setClickable(true);
                transformButton.setBackgroundResource(R.drawable.button_transform);
            } else {
                textViewDruid.setText(String.valueOf(druidValue));
            }
        }
    }

    private void gainShield(EnemyCard card, boolean visible, int value, int intent){

        TransitionBundle _mTransition = new TransitionBundle();
        _mTransition.add(new FactorTransition(0.5F));
        _mTransition.add(new PlainTransition());
        if (visible){
            _mTransition.setMode(new TransitionMode((byte) 2));
        }else{
            _mTransition.setMode(new TransitionMode((byte) 0));
        }
        _mTransition.setDuration(800L);

        // A null card means the player gains the shield; any other card is an enemy gaining it.
        if (card == null){ //Se null sono player
            // Frail halves only gains with intent 1, using integer division, so 5 becomes 2 and 1
            // becomes 0. A result of 0 or less skips every effect below, including sound, log and
            // quest progress.
            if (player.player_frail > 0 && intent == 1) value = value/2;
            if (value > 0){
                gameLogString.appendLine("You gain " + value + " <font color=yellow>Shield</font>");
                SoundManager.getInstance().play(R.raw.shield);
                player.player_shield += value;

                if (malusActive && player.oblivion_level > 0){
                    // Integer math truncates, so small gains can give no oblivion shield. For
                    // example, level 2 and value 15 give 2*10*15/100 = 3, but level 1 and value 9
                    // give 0.
                    int _oblivion_buff = player.oblivion_level * 10 * value / 100;
                    if (_oblivion_buff > 0){
                        gameLogString.appendLine("OBLIVION SHIELD");
                        // These calls pass an enemy card, so they take the enemy branch and cannot
                        // recurse back into the oblivion logic.
                        if (enemy1.isAlive) gainShield(enemy1, true, _oblivion_buff, 4);
                        if (enemy2.isAlive) gainShield(enemy2, true, _oblivion_buff, 4);
                        if (enemy3.isAlive) gainShield(enemy3, true, _oblivion_buff, 4);
                    }
                }

                TransitionStarter.begin(relativePlayer, _mTransition);
                textViewPlayerArmor.setText(String.valueOf(player.player_shield));
                textViewPlayerArmor.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                imagePlayerArmor.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

                if (skill_earth_punch) randomDamageDebuff(2, 0,0,0,0,0,0,0,3,2, false, 1);

                if (enemy2.isAlive){
                    if (enemy2.innate.contains("power_vortex")) gainShield(enemy2, true, 2, 4);
                    if (enemy2.innate.contains("magic_absorption")) {
                        enemy2.attack += 2;
                        if (enemy2.intent.equals("a")) StringFormatter.setIntentText(this, enemy2, enemy2.attack, enemy2.textEnemyIntent);
                        // A "da" intent shows twice the attack, passed through the weak check, so
                        // the text tracks the +2 gain just applied.
                        if (enemy2.intent.equals("da")) enemy2.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy2, enemy2.attack * 2)));
                        // Blind must run after the intent updates above, otherwise the new attack
                        // value would be shown to a blinded player.
                        if (player.player_blind > 0) enemy2.textEnemyIntent.setText("");
                        animateImageView(enemy2.imageEnemyCard, android.R.color.holo_red_light);
                    }
                    // Gummy skin copies the player's final value after frail halving, not the
                    // requested amount.
                    if (enemy2.innate.contains("gummy_skin")) gainShield(enemy2, true, value, 4);
                }

                if (is_tournament){
                    if (player.player_shield >= 99 && !tournamentShield){
                        tournamentShield = true;
                        editor.putBoolean("tournamentShield", true);
                        editor.commit();
                    }
                }

                if (quest_shield_100) player_quest_shield_100 += value;

                if (quest_shield_200) player_quest_shield_200 += value;

            }

        }else{

            if (visible) {
                gameLogString.appendLine(card.name + " gains " + value + " Shield");
                SoundManager.getInstance().play(R.raw.shield);
            }

            // The enemy shield grows even when not visible; visible only controls the armor icon,
            // the log line and the sprite.
            card.shield += value;

            TransitionStarter.begin(card.layout, _mTransition);
            card.textEnemyArmor.setText(String.valueOf(card.shield));
            card.textEnemyArmor.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            card.imageEnemyArmor.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

            if (visible){
                card.imageEnemySprite.setImageResource(R.drawable.sprite_animation_shield);
                ((AnimationDrawable) card.imageEnemySprite.getDrawable()).start();
            }
        }
    }

    private void gainStrength(int value, boolean temporary, boolean max){

        // The barbarian2 bonus doubles the gain before anything reads it, so druid progress, quest
        // counters and berserk healing all see the doubled amount.
        if (player.player_bonus.contains("barbarian2")) value = value + value;

        // Power vortex buffs enemy2 on every strength gain, even a zero one, because it runs
        // before the value is applied.
        if (enemy2.isAlive && enemy2.innate.contains("power_vortex")) buffEnemyDamage(enemy2, 1);

        SoundManager.getInstance().play(R.raw.buff);

        player.player_strength = player.player_strength + value;

        if (temporary) {
            gameLogString.appendLine("You gain " + value + " temporary <font color=yellow>Strength</font>");
            player.player_strength_turn = player.player_strength_turn + value;
        } else {
            gameLogString.appendLine("You gain " + value + " <font color=yellow>Strength</font>");
        }

        setBuffIcon();

        if (is_tournament){
            if (player.player_strength >= 20 && !tournamentStrength){
                tournamentStrength = true;
                editor.putBoolean("tournamentStrength", true);
                editor.commit();
            }
        }

        if (quest_strength_30) player_quest_strength_30 += value;

        if (skill_barbarian && player.player_skill_upgrade){
            // This uses the player's total strength after the gain, not just the amount gained.
            damageAllUniqueDamage(player.player_strength, 3, 2, false, 1);
            // Berserk heals by the amount gained (after any doubling), not by total strength.
            if (barbarian_active_berserk) playerHeal(false, value, 3);
        }

        if (skill_druid && !beastDruid){
            druidValue = druidValue + value;
            if (druidValue >= druidRequired){
                textViewDruid.setText(String.valueOf(druidRequired));
                transform.setVisibility(View.VISIBLE);
                transformButton.setClickable(true);
                transformButton.setBackgroundResource(R.drawable.button_transform);
            } else {
                textViewDruid.setText(String.valueOf(druidValue));
            }
        }

    }


    private void gainTemporaryMaxHp(int value){

        if (player.player_bonus.contains("paladin1")) value = value + value;

        // temporaryHp records how much of player_maxLife is temporary, so both must grow by the
        // same, already doubled, amount.
        temporaryHp = temporaryHp + value;

        player.player_maxLife = player.player_maxLife + value;

        setHpProgressBar();

        gameLogString.appendLine("You gain " + value + " temporary Max HP");
    }

    private void gainThorns(int value, boolean temporary){

        SoundManager.getInstance().play(R.raw.buff);

        // Druid5 doubles thorns before the temporary counter and the total are updated, so both
        // get the doubled value.
        if (player.player_bonus.contains("druid5")) value = value + value;

        if (temporary) {
            player.player_thorns_turn = player.player_thorns_turn + value;
            gameLogString.appendLine("You gain " + value + " temporary <font color=yellow>Thorns</font>");
        } else {
            gameLogString.appendLine("You gain " + value + " <font color=yellow>Thorns</font>");
        }

        player.player_thorns = player.player_thorns + value;
        setBuffIcon();

        if (skill_druid && !beastDruid){
            druidValue = druidValue + value;
            if (druidValue >= druidRequired){
                textViewDruid.setText(String.valueOf(druidRequired));
                transform.setVisibility(View.VISIBLE);
                transformButton.setClickable(true);
                transformButton.setBackgroundResource(R.drawable.button_transform);
            } else {
                textViewDruid.setText(String.valueOf(druidValue));
            }
        }
    }

    private String getTaskState(AsyncTask<?, ?, ?> task) {
        if (task == null) {
            return "null";
        }
        // Cancelled is checked before the status because a cancelled task can still report RUNNING
        // until its work returns.
        if (task.isCancelled()) {
            return "cancelled";
        }
        return task.getStatus().name();
    }

    public static void handleScoreSubmitted(GameActivity activity, Task<SignInResult> task) {
        activity.onScoreSubmitted(task);
    }

    private void onScoreSubmitted(Task<SignInResult> task) {
        // Account data is fetched only for a successful, authenticated result; anything else is
        // logged as a warning with the task's exception.
        if (task.isSuccessful() && task.getResult() != null && task.getResult().authenticated) {
            GetAccountData();
        } else {
            Log.w("PlayGames", "Score not submitted: player is not authenticated", task.getException());
        }
    }

    /**
     * True while any end-of-turn or enemy-turn task is still pending and not cancelled.
     */
    private boolean hasActiveEnemyTurnTask() {
        return isTaskActive(taskEndTurnCardDamage)
                || isTaskActive(taskEndTurnSkill)
                || isTaskActive(taskEndTurnReset)
                || isTaskActive(taskEndTurnCheckPoison)
                || isTaskActive(taskStartEnemyTurn);
    }

    private boolean hasAnyValidEnemySlot(String intent1, String intent2, String intent3) {
        return isValidEnemySlot(intent1)
                || isValidEnemySlot(intent2)
                || isValidEnemySlot(intent3);
    }

    private boolean isValidEnemySlot(String intent) {
        // "null" is treated as a literal string value meaning an empty slot. The argument itself
        // must not be null, or isEmpty throws.
        return !intent.isEmpty() && !intent.equals("null");
    }

    private void logEnemyTurnState(String stage) {
        String enemyState = (enemy1 != null ? (enemy1.isAlive + ":" + enemy1.intent) : "null")
                + "|"
                + (enemy2 != null ? (enemy2.isAlive + ":" + enemy2.intent) : "null")
                + "|"
                + (enemy3 != null ? (enemy3.isAlive + ":" + enemy3.intent) : "null");
        String taskState = "card=" + getTaskState(taskEndTurnCardDamage)
                + ",skill=" + getTaskState(taskEndTurnSkill)
                + ",reset=" + getTaskState(taskEndTurnReset)
                + ",poison=" + getTaskState(taskEndTurnCheckPoison)
                + ",enemy=" + getTaskState(taskStartEnemyTurn);

        // Custom keys are overwritten on each call, so a crash report holds only the latest stage
        // and state.
        mFirebaseCrashlytics.setCustomKey("enemy_turn_stage", stage);
        mFirebaseCrashlytics.setCustomKey(
                "enemy_turn_state",
                "counter=" + threadCounter
                        + ",started=" + threadStarted
                        + ",paused=" + mPaused
                        + ",finished=" + mFinished
                        + ",extra=" + isExtraTurn
                        + ",hit=" + hitValue
                        + ",enemy=" + enemyState
                        + ",tasks=" + taskState
        );
        // Queue a log entry stamped with the time elapsed since the reporter started
        String logMessage = ErrorLogger.join("enemy_turn:", stage);
        CrashReporterCore core = mFirebaseCrashlytics.core;
        // The log entry is stamped with milliseconds elapsed since the reporter core started, then
        // handed to its common worker.
        long elapsed = System.currentTimeMillis() - core.startTime;
        ((WorkerQueue) core.workers.commonWorker).submit(new LogTask(core, elapsed, logMessage));
    }

    /**
     * Game log text is built with HTML font tags by the gain methods above.
     */
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private Player player = new Player();

    private int player_quest_strength_30, player_quest_shield_100, player_quest_shield_200, player_quest_resistance_30;

    private int temporaryHp = 0;

    private boolean isSkillOpen;
    private int globalturn = 0;

    private int attackCardsPlayedTurn = 0;
    private int magicCardsPlayedTurn = 0;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    /**
     * These static forwarders give other classes access to private members and methods of a given
     * activity instance.
     */
    public static void runGainDoubleDamage(GameActivity activity) {
        activity.gainDoubleDamage(true);
    }

    public static void runDismissVictoryDialog(GameActivity activity) {
        activity.dismissVictoryDialog();
    }

    public static void runGainImmune(GameActivity activity) {
        activity.gainImmune();
    }

    public static void runGainArmored(GameActivity activity, int value) {
        activity.gainArmored(value);
    }

    public static void runGainManaOvercharged(GameActivity activity) {
        activity.gainManaOvercharged(true);
    }

    public static void runDruidBeastHumanForm(GameActivity activity, boolean asyncTask) {
        activity.druidBeastHumanForm(asyncTask);
    }
    // Skill variables
    private int currentDepth = 0;
    private int currentRock = 0;

    private void minerDepth(){
        // Depth 0 also counts as a multiple of 5, so this fires at depth 0, 5, 10 and so on.
        if (currentDepth % 5 == 0){
            // With miner4, an extra card is evoked with different flags. Each evoke increments
            // currentRock, so the count can rise by 2 in one step.
            if (player.player_bonus.contains("miner4")) {
                evokeCard(globalCardList.get(383), false, false, false, true);
                currentRock++;
            }
            evokeCard(globalCardList.get(383), false, true, false, false);
            currentRock++;
            effectClassFront.setVisibility(View.VISIBLE);
            effectClassFront.setImageResource(R.drawable.sprite_animation_aura_miner);
            ((AnimationDrawable) effectClassFront.getDrawable()).start();
        }
    }

    private Boolean is_tournament;
    private boolean tournamentResistance = false, tournamentStrength = false, tournamentShield = false;

    public static boolean getSkillWarrior(GameActivity activity) {
        return activity.skill_warrior;
    }

    public static boolean getSkillWandCombat(GameActivity activity) {
        return activity.skill_wand_combat;
    }

    public static boolean getSkillWandMagic(GameActivity activity) {
        return activity.skill_wand_magic;
    }

    public static boolean getSkillWarden(GameActivity activity) {
        return activity.skill_warden;
    }

    public static boolean getSkillVampiricDagger(GameActivity activity) {
        return activity.skill_vampiric_dagger;
    }

    public static boolean getSkillWeakVortex(GameActivity activity) {
        return activity.skill_weak_vortex;
    }

    public static void setHitValue(GameActivity activity, int hitValue) {
        activity.hitValue = hitValue;
    }

    public static void setEnemySpeed(GameActivity activity, boolean enemySpeed) {
        activity.enemy_speed = enemySpeed;
    }

    public static RecyclerView getRecyclerViewPlayer(GameActivity activity) {
        return activity.mRecyclerViewPlayer;
    }

    public static void scrollGameOverToBottom(ScrollView scrollView) {
        scrollGameOverDialogToBottom(scrollView);
    }

    public static int getMaxhpTimes(GameActivity activity) {
        return activity.maxhp_times;
    }

    public static boolean isAutoTurn(GameActivity activity) {
        return activity.auto_turn;
    }

    public static MediaPlayer getMediaPlayer(GameActivity activity) {
        return activity.mediaPlayer;
    }
    public static void scrollToViewBottom(ScrollView scrollView, TextView textView) {
        scrollInfoDialogToBottom(scrollView, textView);
    }
    public static boolean isPaused(GameActivity activity) {
        return activity.mPaused;
    }

    public static Object getPauseLock(GameActivity activity) {
        return activity.mPauseLock;
    }

    public static Animation getAnimBlink(GameActivity activity) {
        return activity.animBlink;
    }

    public static int getAttackCardsPlayedTurn(GameActivity activity) {
        return activity.attackCardsPlayedTurn;
    }

    public static int getMagicCardsPlayedTurn(GameActivity activity) {
        return activity.magicCardsPlayedTurn;
    }

    public static void setDungeonScore(GameActivity activity, int score) {
        activity.dungeon_score = score;
    }

    public static void setGlobalTurn(GameActivity activity, int turn) {
        activity.globalturn = turn;
    }

    public static void setEnemyDistance2(GameActivity activity, boolean enemyDistance) {
        activity.enemy_distance = enemyDistance;
    }

    public static void setEnemyAbilityValue(GameActivity activity, int value) {
        activity.enemyAbilityValue = value;
    }

    private boolean malusActive = false;

    private boolean threadStarted = false;

    // Lock object to synchronize pause logic
    private final Object mPauseLock = new Object();
    // Pause flag
    private boolean mPaused = false;
    private boolean mFinished = false;

    private void initializeBlocks(LinearLayout container, List<ImageView> store, int numberGroup) {
        // Clearing both the list and the container first keeps repeated calls from stacking
        // blocks.
        store.clear();
        container.removeAllViews();

        for (int i = 0; i < numberGroup; i++) {
            ImageView block = new ImageView(this);
            // Zero width with weight 1 gives every block an equal share of the container's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
            );
            block.setLayoutParams(layoutParams);
            block.setScaleType(ImageView.ScaleType.FIT_XY);
            block.setPadding(4, 4, 4, 4);
            block.setImageResource(R.drawable.holy_bar_off);
            store.add(block);
            container.addView(block);
        }
    }

    private boolean isTaskActive(AsyncTask<?, ?, ?> task) {
        // True only for a task that exists, is not cancelled and has not finished.
        return task != null
                && !task.isCancelled()
                && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    private void horizontalVerticalSkillLayout() {
        if(isSkillOpen){
            // A view must be detached from its parent before addView on another one. In this
            // branch the scroll view is reattached first, then the flexbox is moved from
            // skillLayout into it.
            skillLayout.addView(scrollSkillLayout);
            skillLayout.removeView(skillLayoutFlexbox);
            scrollSkillLayout.addView(skillLayoutFlexbox);
            isSkillOpen = false;
            openSkillBtn.setImageResource(android.R.drawable.arrow_down_float);
            skillLayoutFlexbox.setBackgroundResource(0);
        } else {
            // The flexbox is removed from the scroll view before it is added to skillLayout, for
            // the same parent rule.
            scrollSkillLayout.removeView(skillLayoutFlexbox);
            skillLayout.addView(skillLayoutFlexbox);
            skillLayout.removeView(scrollSkillLayout);
            isSkillOpen = true;
            openSkillBtn.setImageResource(android.R.drawable.arrow_up_float);
            skillLayoutFlexbox.setBackgroundResource(R.drawable.bg_color);
        }
        // The open or closed state is saved with a synchronous commit so the next run restores the
        // same layout.
        editor.putBoolean("isSkillOpen", isSkillOpen);
        editor.commit();

        // The scroll update waits 100 ms so it runs after the reparented views have been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSkillLayoutScroll(GameActivity.this, isSkillOpen(GameActivity.this));
            }
        }, 100);
    }

    private void onExpDialogDismissed(DialogInterface dialog) {
        // Closing the experience dialog abandons the rewarded ad flow.
        AdsFlow.abandonRewarded(this);
    }

    private void onExpDialogConfirm(View view) {
        // Players who are not eligible for ads get the reward directly, without the video dialog.
        if (AdsEligibility.shouldShowAds(this)){
            showVideoDialog();
        } else {
            GiveReward();
        }
    }

    private static void scrollInfoDialogToBottom(ScrollView scrollView,  TextView textView) {
        // This scrolls to the text view's bottom edge, so the scroll view shows the end of the
        // text.
        scrollView.scrollTo(0, textView.getBottom());
    }

    private static void scrollGameOverDialogToBottom(ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private CrashReporter mFirebaseCrashlytics;
}
