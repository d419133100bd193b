package it.talnovio.heroesadventurecard.Activities;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.TimerHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import unnamed.ViewBottomScroller;
import unnamed.AchievementService;

public class GameActivity extends AppCompatActivity implements View.OnDragListener{

    private Dialog dialogGameOver;

    private Player player = new Player();

    private boolean mFinished = false;
    private FontHelper fh;
    private boolean isGameOverGlobal = false;

    private String enemyComplete;

    private int enemyType;

    private String player_floor;
    private String player_world;
    private String player_deck;
    private String player_skill;
    private int difficulty_mode;
    private int global_level;
    private int global_score;
    private int previousScore;
    private int previousLevel;
    private int tower_mode;
    private boolean tower_easy;
    private int void_mode;
    private int hell_mode;

    private int totalScore;
    private int totalCardsPlayed = 0;
    private int totalEnemyKilled = 0;
    private int totalEliteKilled = 0;
    private int totalElite1Killed = 0;
    private int totalElite2Killed = 0;
    private int totalElite3Killed = 0;
    private int totalElite4Killed = 0;
    private int totalElite5Killed = 0;
    private int totalBossKilled = 0;
    private int totalFloorClimbed = 0;
    private int totalGoldEarned = 0;
    private int totalGemsEarned = 0;
    private int highestDamage = 0;
    private int damageTaken = 0;
    private int treasureOpened = 0;

    private ArrayList<Skill> globalSkillList = new ArrayList<Skill>();
    private ArrayList<HeroCard> globalCardList = new ArrayList<HeroCard>();

    /*USED FOR THE SAVING OF ALL THE TEXT INSIDE THE BATTLE LOG*/
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Builds and shows the end-of-run dialog. isGameOver true means a victory: victory background,
     * achievement checks, an extra boss kill, the 10% bonus and the "game_victory" event. False
     * means a defeat, logged with the enemy that ended the run. This method also awards exp and
     * builds the shareable run summary.
     */
    public void showGameOverDialog(boolean isGameOver) {

        isGameOverGlobal = isGameOver;
        mFinished = true;

        /*CALCULATE SCORE*/
        int totalScore = 0;

        dialogGameOver = new Dialog(GameActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogGameOver.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the back key cannot close it. It is left only through
        // the main menu button.
        dialogGameOver.setCancelable(false);
        dialogGameOver.setContentView(R.layout.dialog_game_over);

        MyApplication myApplication = (MyApplication) GameActivity.this.getApplication();
        TimerHelper myTimerHelper = myApplication.getTimerRun();
        myTimerHelper.stopTimer();
        Log.i("TIMER", "END TIMER: " + myTimerHelper.seconds + " s");

        String defeat_floors = getString(R.string.defeat_floors);
        String defeat_kills = getString(R.string.defeat_kills);
        String defeat_world1_elite_kills = getString(R.string.defeat_world1_elite_kills);
        String defeat_world2_elite_kills = getString(R.string.defeat_world2_elite_kills);
        String defeat_world3_elite_kills = getString(R.string.defeat_world3_elite_kills);
        String defeat_world4_elite_kills = getString(R.string.defeat_world4_elite_kills);
        String defeat_world5_elite_kills = getString(R.string.defeat_world5_elite_kills);
        String defeat_elite_kills = getString(R.string.defeat_elite_kills);
        String defeat_bosse_kills = getString(R.string.defeat_bosse_kills);
        String defeat_cards = getString(R.string.defeat_cards);
        String defeat_gold = getString(R.string.defeat_gold);
        String defeat_gem = getString(R.string.defeat_gem);
        String defeat_inferno_bonus = getString(R.string.defeat_inferno_bonus);
        String defeat_victory_bonus = getString(R.string.defeat_victory_bonus);
        String defeat_score = getString(R.string.defeat_score);
        String defeat_time = getString(R.string.defeat_time);
        String defeat_damage = getString(R.string.defeat_damage);
        String defeat_damage_taken = getString(R.string.defeat_damage_taken);
        String defeat_chest = getString(R.string.defeat_chest);

        // Floors are worth 1 point each when tower_mode is 1 and 5 points otherwise. For example,
        // 12 floors give 12 or 60 points.
        int totalFloorScore;
        if (tower_mode == 1)
            totalFloorScore = totalFloorClimbed;
        else
            totalFloorScore = totalFloorClimbed*5;

        int totalEnemyKilledScore = totalEnemyKilled*2;
        int totalEliteKilledScore = 0;
        int totalElite1KilledScore = 0;
        int totalElite2KilledScore = 0;
        int totalElite3KilledScore = 0;
        int totalElite4KilledScore = 0;
        int totalElite5KilledScore = 0;

        // Classic runs weight elites by world: 10 per world-1 elite up to 50 per world-5 elite, so
        // two world-3 elites give 60. Void or tower runs use the flat totalEliteKilled count at 30
        // each.
        if (void_mode == 0 && tower_mode == 0) {
            totalElite1KilledScore = totalElite1Killed * 10;
            totalElite2KilledScore = totalElite2Killed * 20;
            totalElite3KilledScore = totalElite3Killed * 30;
            totalElite4KilledScore = totalElite4Killed * 40;
            totalElite5KilledScore = totalElite5Killed * 50;
        }else{
            totalEliteKilledScore = totalEliteKilled * 30;
        }

        int totalBossKilledScore;

        totalScore = totalFloorScore + totalEnemyKilledScore + totalElite1KilledScore + totalElite2KilledScore + totalElite3KilledScore
                + totalElite4KilledScore + totalElite5KilledScore + totalEliteKilledScore;

        /*ACHIEVEMENT MANAGER*/
        if (isGameOver) {
            // split takes a regex, so the pipe separator must be escaped. The number of entries
            // decides the skill-collector (over 20) and incompetent (exactly 1) achievements.
            String[] deckList = player_skill.split("\\|");
            if (deckList.length > 20)
                AchievementService.getInstance().unlock(getString(R.string.achievement_skill_collector));
            if (deckList.length == 1)
                AchievementService.getInstance().unlock(getString(R.string.achievement_incompetent));

            deckList = player_deck.split("\\|");
            boolean noSuperRare = true;
            boolean equipSameCards = false;
            for (int i = 0; i < deckList.length; i++) {
                for (int i2 = i + 1; i2 < deckList.length; i2++) {
                    // Each deck entry must be a decimal index into globalCardList. A non-numeric
                    // entry throws NumberFormatException, and an index outside the list throws
                    // IndexOutOfBoundsException.
                    HeroCard card1 = globalCardList.get(Integer.parseInt(deckList[i]));
                    if (card1.rarity.equals("2") || card1.rarity.equals("98")) {
                        noSuperRare = false;
                    }
                    if (card1.rarity.equals("3") || card1.rarity.equals("99")) {
                        noSuperRare = false;
                    }

                    // Any two equal card ids in the deck count as a duplicate and block the
                    // one-of-a-kind and card-collector achievements.
                    if (i2 != i)
                        if (deckList[i2].equals(deckList[i]))
                            equipSameCards = true;
                }
            }
            if (noSuperRare) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_cheapskate));
            }

            if (!equipSameCards) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_one_of_a_kind));
                // Card collector needs at least 50 deck entries with no duplicates.
                if (deckList.length >= 50)
                    AchievementService.getInstance().unlock(getString(R.string.achievement_card_collector));
            }

            if (player.player_life == 1)
                AchievementService.getInstance().unlock(getString(R.string.achievement_not_even_close));

            if (damageTaken == 0)
                AchievementService.getInstance().unlock(getString(R.string.achievement_untouchable));

            if (totalCardsPlayed == 0)
                AchievementService.getInstance().unlock(getString(R.string.achievement_pacifist));

            // A victory counts the final boss here. This must stay before the boss score on the
            // next lines, so the win adds 100 points and the dialog and share text show the extra
            // kill.
            totalBossKilled++;
        }

        totalBossKilledScore = totalBossKilled*100;

        // Gold is worth a quarter point with integer division, so 10 gold gives 2 points and 3
        // gold gives 0. Gems are worth 5 each.
        int totalGoldEarnedScore = totalGoldEarned/4;
        int totalGemsEarnedScore = totalGemsEarned*5;

        // In void mode, gems add nothing to the score.
        if (void_mode == 1)
            totalGemsEarnedScore = 0;

        totalScore = totalScore + totalBossKilledScore + totalGoldEarnedScore + totalGemsEarnedScore;

        // The multiplier is 1 + 0.1 per difficulty level. For example, difficulty 3 gives 1.3, so
        // a score of 200 becomes 260. It is applied only when tower_mode is 0, and its value is
        // also shown as "x1.3".
        float infernoBonusFloat = (float) (1 + (difficulty_mode * 0.1));
        int victoryBonus = 0;

        // The field is set before the tower check, so tower runs keep the score without the
        // multiplier. The local totalScore shadows this field throughout the method.
        this.totalScore = totalScore;
        if (tower_mode == 0){
            totalScore = Math.round(totalScore * infernoBonusFloat);
            this.totalScore = totalScore;
        }

        // The bonus is 10% of the score after the inferno multiplier, with integer division. For
        // example, 263 gives 26.
        if (isGameOver)
            victoryBonus = totalScore*10/100;

        ScrollView scrollView = (ScrollView) dialogGameOver.findViewById(R.id.scroll_view);
        TextView textView = (TextView) dialogGameOver.findViewById(R.id.scrollable_text_view);
        fh.setFont(textView);
        textView.setText(Utils.fromHtml(gameLogString.getText()));
        // Scrolling is posted so it runs after the log text has been laid out; the view then shows
        // the latest lines.
        scrollView.post(new ViewBottomScroller(scrollView, (byte) 13));

        /*VISIBILITY OF FIRE BONUS*/
        RelativeLayout infernoLayout = (RelativeLayout) dialogGameOver.findViewById(R.id.infernoLayout);
        if (difficulty_mode > 0)
            infernoLayout.setVisibility(View.VISIBLE);
        else
            infernoLayout.setVisibility(View.GONE);

        /*Background based on victory or defeat*/
        RelativeLayout gameOverLayout = (RelativeLayout) dialogGameOver.findViewById(R.id.layoutGameOver);
        if (isGameOver) {
            gameOverLayout.setBackgroundResource(R.drawable.game_over_victory);
        } else {
            gameOverLayout.setBackgroundResource(R.drawable.game_over_defeat);
        }

        Bundle bundle = new Bundle();

        /*GAME MODE ANALYTICS*/
        TextView textMode = (TextView) dialogGameOver.findViewById(R.id.textmode);
        fh.setFont(textMode);
        if (hell_mode > 0){
            textMode.setText("MODE HELL");
            bundle.putString("game_type", "hell");
        }else if (void_mode > 0) {
            textMode.setText("MODE VOID");
            bundle.putString("game_type", "void");
        }else if (tower_mode > 0) {
            if (tower_easy)
                textMode.setText("MODE TOWER SERENITY");
            else
                textMode.setText("MODE TOWER NEMESIS");

            bundle.putString("game_type","tower");

            // In a tower run, the coins held at the end are stored and committed synchronously
            // before the dialog continues.
            editor.putInt("tower_run_coin", player.player_coin);
            editor.commit();
        } else {
            textMode.setText("MODE CLASSIC");
            bundle.putString("game_type","classic");
        }

        /*------------------------IMAGE CLASS SELECT------------------*/
        ImageView imageClass = (ImageView) dialogGameOver.findViewById(R.id.imageClass);
        if (player.player_class.equals("warrior")) {
            imageClass.setImageResource(R.drawable.choose_warrior);
        } else if (player.player_class.equals("assassin")) {
            imageClass.setImageResource(R.drawable.choose_assassin);
        } else if (player.player_class.equals("paladin")) {
            imageClass.setImageResource(R.drawable.choose_paladin);
        } else if (player.player_class.equals("wizard")) {
            imageClass.setImageResource(R.drawable.choose_wizard);
        } else if (player.player_class.equals("necromancer")) {
            imageClass.setImageResource(R.drawable.choose_necromancer);
        } else if (player.player_class.equals("shaman")) {
            imageClass.setImageResource(R.drawable.choose_shaman);
        } else if (player.player_class.equals("ranger")) {
            imageClass.setImageResource(R.drawable.choose_ranger);
        } else if (player.player_class.equals("druid")) {
            imageClass.setImageResource(R.drawable.choose_druid);
        } else if (player.player_class.equals("engineer")) {
            imageClass.setImageResource(R.drawable.choose_engineer);
        } else if (player.player_class.equals("barbarian")) {
            imageClass.setImageResource(R.drawable.choose_barbarian);
        } else if (player.player_class.equals("pirate")) {
            imageClass.setImageResource(R.drawable.choose_pirate);
        } else if (player.player_class.equals("runemaster")) {
            imageClass.setImageResource(R.drawable.choose_runemaster);
        } else if (player.player_class.equals("warden")) {
            imageClass.setImageResource(R.drawable.choose_warden);
        } else if (player.player_class.equals("cultist")) {
            imageClass.setImageResource(R.drawable.choose_cultist);
        } else if (player.player_class.equals("monk")) {
            imageClass.setImageResource(R.drawable.choose_monk);
        } else if (player.player_class.equals("miner")) {
            imageClass.setImageResource(R.drawable.choose_miner);
        }

        bundle.putString("player_class",player.player_class);
        bundle.putString("class_modifier",player.player_class + ":" + player.player_bonus );
        bundle.putInt("game_inferno",difficulty_mode);
        bundle.putInt("player_level",global_level);

        // Run time is read from preferences, not from the timer stopped above. The fallback of
        // 7200 seconds means a missing value can never meet the 900-second (15-minute) limit for
        // the fast-fingers achievement.
        int finalSeconds = (int) sharedpreferences.getLong("timerRunSeconds",7200);

        if (finalSeconds < 900) {
            if (isGameOver) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_fast_fingers));
            }
        }

        try
        {
            // If the package lookup fails, the exception is only printed, so the event is still
            // sent, just without app_version.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            bundle.putInt("app_version",versionCode);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (isGameOver) {
            // The victory bonus goes only into the field, not into the local totalScore. It must
            // be added before submitScoreWithPlayGames, the exp award and the score animation
            // below, because all of them read this.totalScore.
            this.totalScore = totalScore + victoryBonus;
            mFirebaseAnalytics.a(bundle,"game_victory");
        }
        else {
            bundle.putString("enemy_defeat",enemyComplete);
            mFirebaseAnalytics.a(bundle,"game_defeat");
        }

        // This runs after this.totalScore includes any victory bonus.
        submitScoreWithPlayGames();

        /*------------------------FLOOR DATA------------------*/
        TextView labelFloorCameClimbed = (TextView) dialogGameOver.findViewById(R.id.textFloorClimbed);
        TextView textFloorCameClimbed = (TextView) dialogGameOver.findViewById(R.id.valueFloorClimbed);

        fh.setFont(labelFloorCameClimbed);
        fh.setFont(textFloorCameClimbed);

        String textDefeatFloorLabel = defeat_floors + " (";
        labelFloorCameClimbed.setText(textDefeatFloorLabel + totalFloorClimbed + ")");
        textFloorCameClimbed.setText(String.valueOf(totalFloorScore));

        if (tower_mode == 1){
            RelativeLayout layoutFloor = (RelativeLayout) dialogGameOver.findViewById(R.id.floorLayout);
            layoutFloor.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

        /*------------------------ENEMY KILLED DATA------------*/
        TextView labelEnemyKilled = (TextView) dialogGameOver.findViewById(R.id.textEnemyKilled);
        TextView textEnemyKilled = (TextView) dialogGameOver.findViewById(R.id.valueEnemyKilled);

        fh.setFont(labelEnemyKilled);
        fh.setFont(textEnemyKilled);

        String textDefeatKillLabel = defeat_kills + " (";
        labelEnemyKilled.setText(textDefeatKillLabel + totalEnemyKilled + ")");
        textEnemyKilled.setText(String.valueOf(totalEnemyKilledScore));

        /*------------------------WORLD1 ELITE KILLED DATA----------------*/
        TextView labelWorld1EliteKilled = (TextView) dialogGameOver.findViewById(R.id.textWorld1EliteKilled);
        TextView textWorld1EliteKilled = (TextView) dialogGameOver.findViewById(R.id.valueWorld1EliteKilled);

        fh.setFont(labelWorld1EliteKilled);
        fh.setFont(textWorld1EliteKilled);

        // In void or tower runs, the world-1 row is reused for the combined elite count, and the
        // world 2 to 5 rows are hidden.
        if (void_mode == 0 && tower_mode == 0) {
            labelWorld1EliteKilled.setText(defeat_world1_elite_kills + " (" + totalElite1Killed + ")");
            textWorld1EliteKilled.setText(String.valueOf(totalElite1KilledScore));
        } else {
            labelWorld1EliteKilled.setText(defeat_elite_kills + " (" + totalEliteKilled + ")");
            textWorld1EliteKilled.setText(String.valueOf(totalEliteKilledScore));
        }

        /*------------------------WORLD2 ELITE KILLED DATA----------------*/
        TextView labelWorld2EliteKilled = (TextView) dialogGameOver.findViewById(R.id.textWorld2EliteKilled);
        TextView textWorld2EliteKilled = (TextView) dialogGameOver.findViewById(R.id.valueWorld2EliteKilled);

        fh.setFont(labelWorld2EliteKilled);
        fh.setFont(textWorld2EliteKilled);

        if (void_mode == 0 && tower_mode == 0) {
            labelWorld2EliteKilled.setText(defeat_world2_elite_kills + " (" + totalElite2Killed + ")");
            textWorld2EliteKilled.setText(String.valueOf(totalElite2KilledScore));
        } else {
            labelWorld2EliteKilled.setVisibility(View.GONE);
            textWorld2EliteKilled.setVisibility(View.GONE);
        }

        /*------------------------WORLD3 ELITE KILLED DATA----------------*/
        TextView labelWorld3EliteKilled = (TextView) dialogGameOver.findViewById(R.id.textWorld3EliteKilled);
        TextView textWorld3EliteKilled = (TextView) dialogGameOver.findViewById(R.id.valueWorld3EliteKilled);

        fh.setFont(labelWorld3EliteKilled);
        fh.setFont(textWorld3EliteKilled);

        if (void_mode == 0 && tower_mode == 0) {
            labelWorld3EliteKilled.setText(defeat_world3_elite_kills + " (" + totalElite3Killed + ")");
            textWorld3EliteKilled.setText(String.valueOf(totalElite3KilledScore));
        } else {
            labelWorld3EliteKilled.setVisibility(View.GONE);
            textWorld3EliteKilled.setVisibility(View.GONE);
        }

        /*------------------------WORLD4 ELITE KILLED DATA----------------*/
        TextView labelWorld4EliteKilled = (TextView) dialogGameOver.findViewById(R.id.textWorld4EliteKilled);
        TextView textWorld4EliteKilled = (TextView) dialogGameOver.findViewById(R.id.valueWorld4EliteKilled);

        fh.setFont(labelWorld4EliteKilled);
        fh.setFont(textWorld4EliteKilled);

        if (void_mode == 0 && tower_mode == 0) {
            labelWorld4EliteKilled.setText(defeat_world4_elite_kills + " (" + totalElite4Killed + ")");
            textWorld4EliteKilled.setText(String.valueOf(totalElite4KilledScore));
        } else {
            labelWorld4EliteKilled.setVisibility(View.GONE);
            textWorld4EliteKilled.setVisibility(View.GONE);
        }

        /*------------------------WORLD5 ELITE KILLED DATA----------------*/
        TextView labelWorld5EliteKilled = (TextView) dialogGameOver.findViewById(R.id.textWorld5EliteKilled);
        TextView textWorld5EliteKilled = (TextView) dialogGameOver.findViewById(R.id.valueWorld5EliteKilled);

        fh.setFont(labelWorld5EliteKilled);
        fh.setFont(textWorld5EliteKilled);

        if (void_mode == 0 && tower_mode == 0) {
            labelWorld5EliteKilled.setText(defeat_world5_elite_kills + " (" + totalElite5Killed + ")");
            textWorld5EliteKilled.setText(String.valueOf(totalElite5KilledScore));
        } else {
            labelWorld5EliteKilled.setVisibility(View.GONE);
            textWorld5EliteKilled.setVisibility(View.GONE);
        }

        /*------------------------BOSS KILLED DATA----------------*/
        TextView labelBossKilled = (TextView) dialogGameOver.findViewById(R.id.textBossKilled);
        TextView textBossKilled = (TextView) dialogGameOver.findViewById(R.id.valueBossKilled);

        fh.setFont(labelBossKilled);
        fh.setFont(textBossKilled);

        String textDefeatBossKillLabel = defeat_bosse_kills + " (";
        labelBossKilled.setText(textDefeatBossKillLabel + totalBossKilled + ")");
        textBossKilled.setText(String.valueOf(totalBossKilledScore));

        /*------------------------CARDS PLAYED DATA----------------*/
        TextView labelCardsPlayed = (TextView) dialogGameOver.findViewById(R.id.textCardsPlayed);

        fh.setFont(labelCardsPlayed);

        String textDefeatCardsPlayedLabel = defeat_cards + " (";
        labelCardsPlayed.setText(textDefeatCardsPlayedLabel + totalCardsPlayed + ")");

        /*------------------------GOLD EARNED DATA----------------*/
        TextView labelGoldEarned = (TextView) dialogGameOver.findViewById(R.id.textGoldEarned);
        TextView textGoldEarned = (TextView) dialogGameOver.findViewById(R.id.valueGoldEarned);

        fh.setFont(labelGoldEarned);
        fh.setFont(textGoldEarned);

        String textDefeatGoldEarnedLabel = defeat_gold + " (";
        labelGoldEarned.setText(textDefeatGoldEarnedLabel + totalGoldEarned + ")");
        textGoldEarned.setText(String.valueOf(totalGoldEarnedScore));

        /*------------------------GEM EARNED DATA----------------*/
        TextView labelGemEarned = (TextView) dialogGameOver.findViewById(R.id.textGemEarned);
        TextView textGemEarned = (TextView) dialogGameOver.findViewById(R.id.valueGemEarned);

        fh.setFont(labelGemEarned);
        fh.setFont(textGemEarned);

        // This row's visibility follows the stored "void_mode" preference, not the void_mode field
        // used for the score.
        if (sharedpreferences.getInt("void_mode", 0) == 0) {
            labelGemEarned.setText(defeat_gem + " (" + totalGemsEarned + ")");
            textGemEarned.setText(String.valueOf(totalGemsEarnedScore));
        } else {
            labelGemEarned.setVisibility(View.GONE);
            textGemEarned.setVisibility(View.GONE);
        }

        /*------------------------INFERNO DATA----------------*/
        TextView labelInfernoBonus = (TextView) dialogGameOver.findViewById(R.id.textInfernoBonus);
        TextView textInfernoBonus = (TextView) dialogGameOver.findViewById(R.id.valueInfernoBonus);

        fh.setFont(labelInfernoBonus);
        fh.setFont(textInfernoBonus);

        String textDefeatInfernoBonusLabel = defeat_inferno_bonus + " (";
        labelInfernoBonus.setText(textDefeatInfernoBonusLabel + difficulty_mode + ")");
        textInfernoBonus.setText("x" + infernoBonusFloat);

        if (tower_mode == 1) {
            labelInfernoBonus.setVisibility(View.GONE);
            textInfernoBonus.setVisibility(View.GONE);
        }

        /*------------------------VICTORY BONUS DATA----------------*/
        TextView labelVictoryBonus = (TextView) dialogGameOver.findViewById(R.id.textVictoryBonus);
        TextView textVictoryBonus = (TextView) dialogGameOver.findViewById(R.id.valueVictoryBonus);

        fh.setFont(labelVictoryBonus);
        fh.setFont(textVictoryBonus);

        // The label states 10% on its own; it must be kept in step with the bonus calculation
        // above.
        labelVictoryBonus.setText(defeat_victory_bonus + " (10%)");
        textVictoryBonus.setText(String.valueOf(victoryBonus));

        if (tower_mode == 1) {
                labelVictoryBonus.setVisibility(View.GONE);
                textVictoryBonus.setVisibility(View.GONE);
        }

        /*------------------------TOTAL SCORE DATA----------------*/
        TextView labelFinalScore = (TextView) dialogGameOver.findViewById(R.id.textFinalScore);
        final TextView textFinalScore = (TextView) dialogGameOver.findViewById(R.id.valueFinalScore);

        fh.setFont(labelFinalScore);
        fh.setFont(textFinalScore);

        labelFinalScore.setText(defeat_score);


        /*------------------------FINAL TIME DATA----------------*/
        TextView labelFinalTime = (TextView) dialogGameOver.findViewById(R.id.textFinalTime);
        fh.setFont(labelFinalTime);
        String timerString = this.sharedpreferences.getString("timerRunString", "00:00:00");

        String textDefeatTimeLabel = defeat_time + " (";
        labelFinalTime.setText(textDefeatTimeLabel + timerString + ")");

        /*------------------------HIGHEST DAMAGE DATA----------------*/
        TextView labelHighestDamage = (TextView) dialogGameOver.findViewById(R.id.textHighestDamage);

        fh.setFont(labelHighestDamage);

        String textDefeatHighestDamageLabel = defeat_damage + " (";
        labelHighestDamage.setText(textDefeatHighestDamageLabel + highestDamage + ")");

        /*------------------------TOTAL DAMAGE TAKEN DATA----------------*/
        TextView labelTotalDamageTaken = (TextView) dialogGameOver.findViewById(R.id.textDamageTaken);

        fh.setFont(labelTotalDamageTaken);

        String textDefeatTotalDamageTakenLabel = defeat_damage_taken + " (";
        labelTotalDamageTaken.setText(textDefeatTotalDamageTakenLabel + damageTaken + ")");

        /*------------------------CHEST OPENED DATA----------------*/
        TextView labelTotalChest = (TextView) dialogGameOver.findViewById(R.id.textTotalChest);

        fh.setFont(labelTotalChest);

        String textDefeatTotalChestLabel = defeat_chest + " (";
        labelTotalChest.setText(textDefeatTotalChestLabel + treasureOpened + ")");

        /*--------------EXP SYSTEM----------------------*/
        previousScore = global_score;
        previousLevel = global_level;

        // Purchased double exp doubles only the amount handed to setGameOver. The displayed,
        // submitted and shared score stays this.totalScore.
        boolean purchasedDoubleExp = sharedpreferences.getBoolean("purchasedDoubleExp", false);
        if (purchasedDoubleExp)
            setGameOver(this.totalScore * 2, isGameOverGlobal);
        else
            setGameOver(this.totalScore, isGameOverGlobal);

        // Counts the displayed score up from 0 to the final value over 3 seconds.
        ValueAnimator animator = ValueAnimator.ofInt(0, this.totalScore);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textFinalScore.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();

        // Builds "score/seconds/cards/gold", for example "260/845/120/400", and logs it with its
        // SHA-1. Nothing else uses it.
        StringBuilder stringToCrypt = new StringBuilder();
        stringToCrypt.append(this.totalScore);
        stringToCrypt.append("/");
        stringToCrypt.append(finalSeconds);
        stringToCrypt.append("/");
        stringToCrypt.append(totalCardsPlayed);
        stringToCrypt.append("/");
        stringToCrypt.append(totalGoldEarned);

        Log.i("CRYPT", stringToCrypt.toString());
        Log.i("CRYPT", Utils.stringToSHA1(stringToCrypt.toString()));

        /*---------SHARE STRING-----------------------*/
        StringBuilder shareTextString = new StringBuilder();
        // The share text is wrapped in a "```md" code block so the aligned columns keep their
        // spacing when pasted.
        shareTextString.append("```md\n");

        if (tower_mode > 0)
            shareTextString.append("------------------- TOWER -------------------\n---------------------------------------------\n");
        else {
            if (isGameOver)
                shareTextString.append("------------------ VICTORY ------------------\n---------------------------------------------\n");
            else
                shareTextString.append("------------------- DEFEAT ------------------\n+++++++++++++++++++++++++++++++++++++++++++++\n");
        }

        shareTextString.append("< USER >                         ");
        shareTextString.append(this.sharedpreferences.getString("googlePlayUser", "Guest"));
        shareTextString.append("\n");

        Date date = new Date();
        String strDateFormat = "MM/dd/yy HH:mm";
        // The date uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
        String formattedDate= dateFormat.format(date);

        shareTextString.append("< DATE TIME >                    " + formattedDate);
        shareTextString.append("\n");

        if (hell_mode > 0)
            shareTextString.append("< GAME MODE >                    HELL\n");
        else if (void_mode > 0)
            shareTextString.append("< GAME MODE >                    VOID\n");
        else if (tower_mode > 0)
            if (tower_easy)
                shareTextString.append("< GAME MODE >                    TOWER SERENITY\n");
            else
                shareTextString.append("< GAME MODE >                    TOWER NEMESIS\n");
        else
            shareTextString.append("< GAME MODE >                    CLASSIC\n");

        if (difficulty_mode == 0)
            shareTextString.append("< DIFFICULTY >                   NORMAL\n");
        else {
            if (tower_mode > 0) {
                shareTextString.append("< DIFFICULTY >                   " + difficulty_mode);
                shareTextString.append("\n");
            } else {
                shareTextString.append("< DIFFICULTY >                   INFERNO " + difficulty_mode);
                shareTextString.append("\n");
            }
        }

        shareTextString.append("< CLASS >                        " + player.player_class.toUpperCase());
        shareTextString.append("\n");

        if (player.player_bonus_extra == 0)
            shareTextString.append("< CLASS BONUS >                  NONE\n");
        else {
            // The class bonus name is looked up at runtime as a string resource
            // "badge_title_<class>_<bonus>". If no such resource exists, getIdentifier returns 0
            // and getString throws Resources.NotFoundException.
            String player_bonus_text = getString(getResources().getIdentifier("badge_title_" + player.player_class + "_" + player.player_bonus_extra, "string",
                    getPackageName()));
            shareTextString.append("< CLASS BONUS >                  " + player_bonus_text.toUpperCase());
            shareTextString.append("\n");
        }

        // A second class bonus line appears only when hell_mode is exactly 1.
        if (hell_mode == 1) {
            if (player.player_bonus_extra2 == 0)
                shareTextString.append("< CLASS BONUS 2>                  NONE\n");
            else {
                String player_bonus_text2 = getString(getResources().getIdentifier("badge_title_" + player.player_class + "_" + player.player_bonus_extra2, "string",
                        getPackageName()));
                shareTextString.append("< CLASS BONUS 2>                  " + player_bonus_text2.toUpperCase());
                shareTextString.append("\n");
            }
        }

        if (!isGameOver) {
            if (tower_mode > 0){
                // The tower stage number comes from the stored tower count, which defaults to 1
                // when it was never saved.
                shareTextString.append("< STAGE >                        " + sharedpreferences.getInt("totalTowerFound", 1) + "-"
                        + player_floor + " (" + Utils.FromMobTypeToString(enemyType) + ")");
                shareTextString.append("\n");
            }else {
                shareTextString.append("< STAGE >                        " + Utils.FromWorldNameToInt(player_world) + "-"
                        + player_floor + " (" + Utils.FromMobTypeToString(enemyType) + ")");
                shareTextString.append("\n");
            }
        }

        if (tower_mode > 0) {
            shareTextString.append("< FLOORS CLIMBED >               " + totalFloorClimbed);
            shareTextString.append("\n");
        }else {
            shareTextString.append("< TOTAL SCORE >                  " + this.totalScore);
            shareTextString.append("\n");
        }

        shareTextString.append("< TIME >                         " + this.sharedpreferences.getString("timerRunString", "0:00:00"));
        shareTextString.append("\n+++++++++++++++++++++++++++++++++++++++++++++\n");

        if (player.player_skill_upgrade)
            shareTextString.append("< CLASS UPGRADE >                YES\n");
        else
            shareTextString.append("< CLASS UPGRADE >                NO\n");

        shareTextString.append("< SKILLS >");
        shareTextString.append(" ");
        String[] skillList = player_skill.split("\\|");
        // The first skill entry is left out of the shared skill list, and the separator is placed
        // only between listed names.
        for (int i = 0; i < skillList.length; i++) {
            if (i > 0){
                shareTextString.append(globalSkillList.get(Integer.parseInt(skillList[i])).name);
                if (i != skillList.length - 1) {
                    shareTextString.append(" - ");
                }
            }
        }
        shareTextString.append("\n< DECK >");
        shareTextString.append(" ");
        String[] deckList = player_deck.split("\\|");
        for (int i = 0; i < deckList.length; i++) {
            // Asterisks in card names are shown as "I" in the shared deck list.
            shareTextString.append(globalCardList.get(Integer.parseInt(deckList[i])).name.replace("*", "I"));
            if (i != deckList.length - 1) {
                shareTextString.append(" - ");
            }
        }

        shareTextString.append("\n+++++++++++++++++++++++++++++++++++++++++++++\n");
        if (tower_mode <= 0) {
            shareTextString.append("< FLOORS CLIMBED >               " + totalFloorClimbed);
            shareTextString.append("\n");
        }
        shareTextString.append("< NORMAL ENEMIES KILLED >        " + totalEnemyKilled);
        shareTextString.append("\n");
        if (void_mode == 0 && tower_mode == 0) {
            // Classic runs report the sum of the per-world counts; other modes report the single
            // elite counter used for scoring.
            shareTextString.append("< ELITE KILLED >                 " + (totalElite1Killed + totalElite2Killed + totalElite3Killed + totalElite4Killed + totalElite5Killed));
            shareTextString.append("\n");
        } else {
            shareTextString.append("< ELITE KILLED >                 " + totalEliteKilled);
            shareTextString.append("\n");
        }

        shareTextString.append("< BOSS KILLED >                  " + totalBossKilled);
        shareTextString.append("\n");
        shareTextString.append("< GOLD EARNED >                  " + totalGoldEarned);
        shareTextString.append("\n");
        shareTextString.append("< GEMS EARNED >                  " + totalGemsEarned);
        shareTextString.append("\n");
        shareTextString.append("< CARDS PLAYED >                 " + totalCardsPlayed);
        shareTextString.append("\n");
        shareTextString.append("< HIGHEST DAMAGE >               " + highestDamage);
        shareTextString.append("\n");
        shareTextString.append("< DAMAGE TAKEN >                 " + damageTaken);
        shareTextString.append("\n");
        shareTextString.append("< CHEST OPENED >                 " + treasureOpened);
        shareTextString.append("\n");

        try
        {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            shareTextString.append("< GAME VERSION >                 " + versionName);
            shareTextString.append("\n");
        }
        catch (PackageManager.NameNotFoundException e) {

        }
        shareTextString.append("< VERIFICATION CODE >            _replaceme_\n```");

        // The verification code is a SHA-1 over the share text with spaces, newlines and backticks
        // stripped, taken while the "_replaceme_" placeholder is still in place. Only then is the
        // placeholder swapped for the hash. Anyone checking the code must put the placeholder back
        // and strip the same characters before hashing. Any change to the share text's wording or
        // layout changes every code.
        String encriptedString = Utils.stringToSHA1(shareTextString.toString().replace(" ", "").replace("\n","").replace("`",""));
        Log.i("verification_fun", shareTextString.toString().replace(" ", "").replace("\n","").replace("`",""));
        Log.i("verification_fun", "code:" + encriptedString);
        // Held in a final local so the share button's listener can capture it.
        String finalString = shareTextString.toString().replace("_replaceme_",encriptedString);

        Button mainMenu = (Button) dialogGameOver.findViewById(R.id.mainMenuBtn);
        fh.setFont(mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                // The dialog is dismissed first. Then the pause flag is cleared and every thread
                // waiting on the pause lock is woken, so none stays blocked once the pending turn
                // tasks are cleared. Only after that does the exp dialog open.
                GameActivity.getDialogGameOver(GameActivity.this).dismiss();

                GameActivity.setPaused(GameActivity.this, false);
                // The flag is set again inside the lock so the change and notifyAll happen under
                // the same monitor the waiters hold.
                synchronized (GameActivity.getPauseLock(GameActivity.this)) {
                    GameActivity.setPaused(GameActivity.this, false);
                    GameActivity.getPauseLock(GameActivity.this).notifyAll();
                }

                clearAsyncTask(GameActivity.getTaskStartEnemyTurn(GameActivity.this));
                clearAsyncTask(GameActivity.getTaskEndTurnCardDamage(GameActivity.this));
                clearAsyncTask(GameActivity.getTaskEndTurnCheckPoison(GameActivity.this));
                clearAsyncTask(GameActivity.getTaskEndTurnReset(GameActivity.this));
                clearAsyncTask(GameActivity.getTaskEndTurnSkill(GameActivity.this));
                GameActivity activity = GameActivity.this;
                activity.showExpDialog(GameActivity.getTotalScore(activity), GameActivity.getPreviousScore(GameActivity.this),
                        GameActivity.getPreviousLevel(GameActivity.this));
            }
        });

        Button share = (Button) dialogGameOver.findViewById(R.id.shareBtn);
        fh.setFont(share);
        share.setText(Utils.capitalize(share.getText().toString()));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rogue Adventure run details");
                sendIntent.putExtra(Intent.EXTRA_TEXT, finalString);
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            }
        });

        dialogGameOver.show();
    }

}
