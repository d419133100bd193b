package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.transition.TransitionManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import unnamed.DelimitedAppender;
import unnamed.DoubleExpClickListener;
import unnamed.ErrorLogger;
import unnamed.GameActivityDismissListener;
import unnamed.ScrollToBottomRunnable;
import unnamed.StringFormatter;

/**
 * Game screen that shows the end-of-game experience dialog and the in-game info dialog with the
 * game log, turn number and per-race card counts.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private RelativeLayout relativeLevel;
    private RelativeLayout relativeExp;
    private TextView textViewScore;
    private TextView textViewLevel;
    private TextView textViewExp;
    private ProgressBar progressLevel;
    private ImageView levelUpSprite;
    private ImageView levelUpImage;
    private AnimationDrawable levelUpAnimation;
    private SharedPreferences sharedpreferences;
    private Dialog dialogExp;
    private int doubleExpValue;
    private Button doubleExp;
    private String expRewardOpportunityKey;
    private int previousScore;
    private int previousLevel;
    /**
     * Game log rendered as HTML in the info dialog, built with a limit of 100.
     */
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    private int cardAngelsGlobal = 0;
    private int cardDemonsGlobal = 0;
    private int cardFairiesGlobal = 0;
    private int cardBeastmenGlobal = 0;
    private int cardRobotsGlobal = 0;
    private int cardAncientsGlobal = 0;
    private int cardElvesGlobal = 0;
    private int cardDwarvesGlobal = 0;
    private Player player = new Player();
    /**
     * Zero-based, so the info dialog shows globalturn + 1 as the turn number.
     */
    private int globalturn = 0;
    private int totalCardsPlayed = 0;
    private int global_score;
    private int global_level;
    private FontHelper fh;

    /**
     * Shows the full-screen experience dialog. The bar first shows the card's previous score
     * (currentScore at currentCardLevel), then global_score at global_level. Level thresholds are
     * 2000 below level 5, 3000 below 10, 4000 below 20 and 5000 from 20 up.
     */
    public void showExpDialog(int xp, int currentScore, int currentCardLevel) {

        dialogExp = new Dialog(GameActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogExp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog can only be left through its own buttons.
        dialogExp.setCancelable(false);
        dialogExp.setContentView(R.layout.dialog_exp);
        dialogExp.setOnDismissListener(new GameActivityDismissListener(this, (byte) 0));

        // Kept in fields for the double-experience button handler.
        doubleExpValue = xp;
        previousScore = currentScore;
        previousLevel = currentCardLevel;

        relativeExp = dialogExp.findViewById(R.id.relativeExp);
        levelUpSprite = dialogExp.findViewById(R.id.imageViewSprite);
        levelUpImage = dialogExp.findViewById(R.id.imageViewLevel);

        textViewScore = dialogExp.findViewById(R.id.textViewScore);
        fh.setFont(textViewScore);
        textViewExp = dialogExp.findViewById(R.id.textViewExp);
        fh.setFont(textViewExp);
        // Users who bought double experience see the gain marked as x2.
        if (sharedpreferences.getBoolean("purchasedDoubleExp", false))
            textViewExp.setText("Exp +" + xp + " x2");
        else
            textViewExp.setText("Exp +" + xp);

        textViewLevel = dialogExp.findViewById(R.id.textViewLevel);
        fh.setFont(textViewLevel);
        textViewLevel.setText(String.valueOf(currentCardLevel));

        // These texts are replaced further down with global_score and its threshold.
        if (currentCardLevel < 5) {
            textViewScore.setText(currentScore + " / 2000");
        } else if (currentCardLevel < 10) {
            textViewScore.setText(currentScore + " / 3000");
        } else if (currentCardLevel < 20) {
            textViewScore.setText(currentScore + " / 4000");
        } else if (currentCardLevel >= 20) {
            textViewScore.setText(currentScore + " / 5000");
        }

        relativeLevel = dialogExp.findViewById(R.id.relativeLevel);
        progressLevel = dialogExp.findViewById(R.id.progressLevel);

        float previousPercent = 0;

        // Percent of the threshold for the current level. For example, 1500 points at level 3
        // gives 1500 / 2000 * 100 = 75, and 1000 at level 12 gives 1000 / 4000 * 100 = 25.
        if (currentCardLevel < 5)
            previousPercent = ((currentScore) / (float) 2000) * 100;
        else if (currentCardLevel < 10)
            previousPercent = ((currentScore) / (float) 3000) * 100;
        else if (currentCardLevel < 20)
            previousPercent = ((currentScore) / (float) 4000) * 100;
        else if (currentCardLevel < 20)
            previousPercent = 100.0f;
        else if (currentCardLevel >= 20)
            previousPercent = ((currentScore) / (float) 5000) * 100;

        // The previous value is applied first so that the update to the global score below follows
        // it on the same bar.
        TransitionManager.beginDelayedTransition(relativeExp, new ProgressTransition());
        progressLevel.setProgress(Math.round(previousPercent));

        int nextMax;

        // Same thresholds as above, applied to the current global level and score.
        if (global_level < 5) {
            nextMax = 2000;
            float percent = ((global_score) / (float) nextMax) * 100;
            TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
            progressLevel.setProgress(Math.round(percent));

        } else if (global_level < 10) {
            nextMax = 3000;
            float percent = ((global_score) / (float) nextMax) * 100;
            TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
            progressLevel.setProgress(Math.round(percent));
        } else if (global_level < 20) {
            nextMax = 4000;
            float percent = ((global_score) / (float) nextMax) * 100;
            TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
            progressLevel.setProgress(Math.round(percent));
        } else if (global_level >= 20) {
            nextMax = 5000;
            float percent = ((global_score) / (float) nextMax) * 100;
            TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
            progressLevel.setProgress(Math.round(percent));
        }

        if (global_level < 5) {
            StringFormatter.appendAndSetText(new StringBuilder(), global_score, " / 2000", textViewScore);
        } else if (global_level < 10) {
            StringFormatter.appendAndSetText(new StringBuilder(), global_score, " / 3000", textViewScore);
        } else if (global_level < 20) {
            StringFormatter.appendAndSetText(new StringBuilder(), global_score, " / 4000", textViewScore);
        } else if (global_level >= 20) {
            StringFormatter.appendAndSetText(new StringBuilder(), global_score, " / 5000", textViewScore);
        }
        textViewLevel.setText(String.valueOf(global_level));

        // Plays the level-up badge and sprite only when the global level is above the level the
        // card had before.
        if (global_level > currentCardLevel) {
            levelUpImage.setImageResource(R.drawable.badge_level_up);
            levelUpSprite.setImageResource(R.drawable.sprite_animation_levelup);
            levelUpAnimation = (AnimationDrawable) levelUpSprite.getDrawable();
            levelUpAnimation.start();

        }

        Button mainMenuButton = dialogExp.findViewById(R.id.mainMenuBtn);
        fh.setFont(mainMenuButton);
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending rewarded ad is abandoned before leaving the screen.
                AdsFlow.abandonRewarded(GameActivity.this);
                getDialogExp(GameActivity.this).dismiss();
                // Unpauses the game and wakes every thread waiting on the pause lock. The flag is
                // set again inside the lock so that waiters see it before notifyAll.
                setPaused(GameActivity.this, false);
                synchronized (getPauseLock(GameActivity.this)) {
                    setPaused(GameActivity.this, false);
                    getPauseLock(GameActivity.this).notifyAll();
                }
                // Each pending turn task is cleared so none of them runs after this activity is
                // finished.
                clearAsyncTask(getTaskStartEnemyTurn(GameActivity.this));
                clearAsyncTask(getTaskEndTurnCardDamage(GameActivity.this));
                clearAsyncTask(getTaskEndTurnCheckPoison(GameActivity.this));
                clearAsyncTask(getTaskEndTurnReset(GameActivity.this));
                clearAsyncTask(getTaskEndTurnSkill(GameActivity.this));
                SoundManager.getInstance().play(R.raw.click);
                Intent i = new Intent(GameActivity.this, MainActivity.class);
                // The activity is finished before MainActivity starts, so going back will not
                // return to this game.
                finish();
                startActivity(i);
                // An exception from the transition override is ignored, so navigation still
                // completes.
                try {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }
            }
        });

        doubleExp = dialogExp.findViewById(R.id.doubleExpBtn);
        fh.setFont(doubleExp);

        // The button is hidden when the stored ads_game_exp_reward value equals this game's key.
        if (expRewardOpportunityKey.equals(sharedpreferences.getString("ads_game_exp_reward", "")))
            doubleExp.setVisibility(View.GONE);
        doubleExp.setOnClickListener(new DoubleExpClickListener(this, (byte) 15));

        dialogExp.show();
    }

    /**
     * Shows the game info dialog with the log, party value, turn, cards played and per-race
     * counts.
     */
    public void showGameInfoDialog() {
        final Dialog dialogGameInfo = new Dialog(GameActivity.this);
        dialogGameInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, and tapping anywhere on the layout also dismisses it.
        dialogGameInfo.setCancelable(true);
        dialogGameInfo.setContentView(R.layout.dialog_game_info);
        try {
            // A transparent window background lets the layout's own background show. Any failure
            // is logged and the dialog is still shown.
            dialogGameInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        RelativeLayout layoutGameInfo = dialogGameInfo.findViewById(R.id.dialogGameInfo);
        layoutGameInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogGameInfo.dismiss();
            }
        });

        ScrollView mScrollView = dialogGameInfo.findViewById(R.id.scroll_view);

        TextView titleStats = dialogGameInfo.findViewById(R.id.titleStats);
        fh.setFont(titleStats);

        TextView mTextView = dialogGameInfo.findViewById(R.id.scrollable_text_view);
        fh.setFont(mTextView);
        mTextView.setText(Utils.fromHtml(gameLogString.getText()));

        // Posted so that it runs after the text has been laid out in the scroll view.
        mScrollView.post(new ScrollToBottomRunnable(mScrollView, mTextView, (byte) 23));

        TextView party = dialogGameInfo.findViewById(R.id.textViewParty);
        fh.setFont(party);
        party.setText("PARTY VALUE: " + checkParty());

        TextView turn = dialogGameInfo.findViewById(R.id.textViewTurn);
        fh.setFont(turn);
        turn.setText("TURN N°: " + (globalturn + 1));

        TextView cardsPlayedTotal = dialogGameInfo.findViewById(R.id.textViewPlayedTotal);
        fh.setFont(cardsPlayedTotal);
        DelimitedAppender.setTextWithValue(new StringBuilder("PLAYED TOTAL: "), totalCardsPlayed, cardsPlayedTotal);

        TextView cardsPlayedTurn = dialogGameInfo.findViewById(R.id.textViewPlayedTurn);
        fh.setFont(cardsPlayedTurn);
        DelimitedAppender.setTextWithValue(new StringBuilder("PLAYED TURN: "), player.player_cardsPlayedTurn, cardsPlayedTurn);

        TextView ancients = dialogGameInfo.findViewById(R.id.textViewAncient);
        fh.setFont(ancients);
        // A nonzero race count is rendered in green through HTML, and zero is plain text.
        if (cardAncientsGlobal > 0)
            ancients.setText(Utils.fromHtml("ANCIENT: <font color=green>" + cardAncientsGlobal + "</font>"));
        else
            ancients.setText("ANCIENT: " + cardAncientsGlobal);

        TextView angels = dialogGameInfo.findViewById(R.id.textViewAngel);
        fh.setFont(angels);
        if (cardAngelsGlobal > 0)
            angels.setText(Utils.fromHtml("ANGEL: <font color=green>" + cardAngelsGlobal + "</font>"));
        else
            angels.setText("ANGEL: " + cardAngelsGlobal);

        TextView beastmen = dialogGameInfo.findViewById(R.id.textViewBeastman);
        fh.setFont(beastmen);
        if (cardBeastmenGlobal > 0)
            beastmen.setText(Utils.fromHtml("BEASTMAN: <font color=green>" + cardBeastmenGlobal + "</font>"));
        else
            beastmen.setText("BEASTMAN: " + cardBeastmenGlobal);

        TextView demons = dialogGameInfo.findViewById(R.id.textViewDemon);
        fh.setFont(demons);
        if (cardDemonsGlobal > 0)
            demons.setText(Utils.fromHtml("DEMON: <font color=green>" + cardDemonsGlobal + "</font>"));
        else
            demons.setText("DEMON: " + cardDemonsGlobal);

        TextView elves = dialogGameInfo.findViewById(R.id.textViewElf);
        fh.setFont(elves);
        if (cardElvesGlobal > 0)
            elves.setText(Utils.fromHtml("ELF: <font color=green>" + cardElvesGlobal + "</font>"));
        else
            elves.setText("ELF: " + cardElvesGlobal);

        TextView fairies = dialogGameInfo.findViewById(R.id.textViewFairy);
        fh.setFont(fairies);
        if (cardFairiesGlobal > 0)
            fairies.setText(Utils.fromHtml("FAIRY: <font color=green>" + cardFairiesGlobal + "</font>"));
        else
            fairies.setText("FAIRY: " + cardFairiesGlobal);

        TextView robots = dialogGameInfo.findViewById(R.id.textViewRobot);
        fh.setFont(robots);
        if (cardRobotsGlobal > 0)
            robots.setText(Utils.fromHtml("ROBOT: <font color=green>" + cardRobotsGlobal + "</font>"));
        else
            robots.setText("ROBOT: " + cardRobotsGlobal);

        TextView dwarves = dialogGameInfo.findViewById(R.id.textViewDwarf);
        fh.setFont(dwarves);
        if (cardDwarvesGlobal > 0)
            dwarves.setText(Utils.fromHtml("DWARF: <font color=green>" + cardDwarvesGlobal + "</font>"));
        else
            dwarves.setText("DWARF: " + cardDwarvesGlobal);

        dialogGameInfo.show();
    }
}
