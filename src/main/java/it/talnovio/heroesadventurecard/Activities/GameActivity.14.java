package it.talnovio.heroesadventurecard.Activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.tasks.TaskCompletionSource;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.TimerHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.List;
import unnamed.AchievementService;
import unnamed.ErrorLogger;
import unnamed.IntentTextHelper;
import unnamed.PlayGamesClient;
import unnamed.StringFormatter;
import unnamed.SubmitScoreListener;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private SharedPreferences sharedpreferences; //è il riferimento al file di salvataggio condiviso
    private FontHelper fh;
    private RelativeLayout relativePlayer;
    private Dialog dialogGameOver;
    private Dialog dialogTournamentGameOver;
    private Dialog dialogPause;
    private Dialog dialogCardDraw;
    private ImageView damageEffectPlayer;
    private TextView textDamagePlayer; //Il numero che mostra il danno ricevuo dal Player
    private TextView textViewAntimonsterMine; //anti-monster mine indicator
    private Dialog dialogExp;
    private String player_world;
    private String player_deck, player_deck_check; //La stringa che contiene tutti i codici delle carte del player
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    public TextView textTime; //text timer in the game
    private TextView textGem; //text gem
    private int previousScore, previousLevel; //store previous score and level of player
    private int temporaryHp = 0;
    //Campo utilizzato per gestire la posizione del danno (alternata destra/sinistra)
    private int damageOrientationLeft = 60;
    private int damageOrientationCenter = 60;
    private int damageOrientationRight = 60;
    private int enemyAbilityValue = 0;
    private int crowdValue = 3;

    //Player
    private Player player = new Player();
    private boolean royalGift = true;
    private boolean ritualActive = true;

    //TASK
    private TaskStartEnemyTurn taskStartEnemyTurn = null;
    private TaskEndTurnReset taskEndTurnReset = null;
    private TaskEndTurnSkill taskEndTurnSkill = null;

    //debuff handling
    private boolean player_debuff_frail = false;
    private boolean player_debuff_wound = false;
    private boolean player_debuff_weak = false;

    //ability active
    private boolean skill_assassin = false;
    private boolean skill_paladin = false;
    private boolean skill_monk = false;
    private boolean skill_engineer = false;

    //flag
    private boolean skill_meteor_storm = false;
    private boolean skill_earth_trap = false;
    private boolean skill_antimonster_mine = false;
    private boolean skill_invisibility_potion = false;

    /**
     * Floats a damage number over one enemy card, then removes it. skillCode 0 or 1 marks normal
     * damage, which drifts sideways. Any other code marks skill damage, which rises straight up
     * and lasts longer.
     */
    private void showFloatingTextDamage(EnemyCard enemyCardOn, String damageText, int skillCode) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT); //mettiamo al centro

        //COSTRUZIONE DEL TEXT VIEW CHE CONTERRà IL DANNO (che si preparerà ad andare sul mostro relativo alla card)
        final TextView virtualTextView = new TextView(GameActivity.this);
        virtualTextView.setText(damageText);
        virtualTextView.setGravity(Gravity.CENTER);
        virtualTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        fh.setFont(virtualTextView);

        //Posizione del danno...
        long duration = 1000;
        float position = 0;

        //The text color, different for every skillCode(colors are set in color.xml)
        if (skillCode == 1 || skillCode == 0) {
            virtualTextView.setTextColor(Color.WHITE);
            virtualTextView.setShadowLayer(3, 0, 0, getResources().getColor(R.color.normaltraccia)); //colorare qui il contorno!
        } else if (skillCode == getResources().getColor(R.color.poisontraccia)) {
            virtualTextView.setTextColor(Color.WHITE);
            virtualTextView.setShadowLayer(3, 0, 0, getResources().getColor(R.color.poisontraccia)); //colorare qui il contorno!
        } else {
            virtualTextView.setTextColor(Color.WHITE);
            virtualTextView.setShadowLayer(3, 0, 0, getResources().getColor(R.color.skilltraccia)); //colorare qui il contorno!
        }

        virtualTextView.setLayoutParams(params); //ridefiniamo la virtual text view con i parametri che abbiamo creato (messi al centro)
        // The text is centered in the enemy's own layout, so the translations below are offsets
        // from the card's center.
        enemyCardOn.relativeEnemy.addView(virtualTextView);  //aggiungiamo la virtualTextview nel layout del mostro a cui si riferisce del damageText

        // Each enemy slot (1, 2, 3) keeps its own left/right state, so hits on one card never
        // shift the drift on another. A position outside 1-3 keeps the defaults: no sideways drift
        // and 1000 ms.
        if (enemyCardOn.position == 1) {
            // Skill damage sets the state to 1. Since that is not 0, the next normal hit on this
            // card drifts right (+60).
            if (skillCode != 1 && skillCode != 0) {
                damageOrientationLeft = 1;
                duration = 1500;
            } else {
                // State 0 sends this hit left (-60) and stores 2. Any other state sends it right
                // (+60) and stores 0. From the initial 60 the sequence is right, left, right, and
                // so on.
                if (damageOrientationLeft == 0) {
                    damageOrientationLeft = 2;
                    position = -60;
                } else {
                    damageOrientationLeft = 0;
                    position = 60;
                }
            }
        }

        if (enemyCardOn.position == 2) {
            if (skillCode != 1 && skillCode != 0) {
                damageOrientationCenter = 1;
                duration = 1500;
            } else {
                if (damageOrientationCenter == 0) {
                    damageOrientationCenter = 2;
                    position = -60;
                } else {
                    damageOrientationCenter = 0;
                    position = 60;
                }
            }
        }

        if (enemyCardOn.position == 3) {
            //i danni normali si alternano a destra e a sinistra
            if (skillCode != 1 && skillCode != 0) {
                damageOrientationRight = 1;
                duration = 1500;
            } else {
                if (damageOrientationRight == 0) {
                    damageOrientationRight = 2;
                    position = -60;
                } else {
                    damageOrientationRight = 0;
                    position = 60;
                }
            }
        }

        //ANIMAZIONE DEL TESTO D'UN DANNO (relativo però alla carta...)

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(virtualTextView, "translationY", 50f, -100f); //testo che sale (50f giù e poi -100 su partendo da 50f)
        animatorY.setDuration(duration);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(virtualTextView, "translationX", 0f, position);
        animatorX.setDuration(500);

        // With one value, the scale animates from the view's current 1.0 to about 2.54 within the
        // first 500 ms. The rise keeps going after the growth ends.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(virtualTextView, "scaleX", 2.5384615384615385f); //scaleX
        animatorScaleX.setDuration(500);

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(virtualTextView, "scaleY", 2.5384615384615385f); //scaleY
        animatorScaleY.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorY, animatorX, animatorScaleX, animatorScaleY); // contemporaneamente le animazioni
        animatorSet.start();
        // The listener is attached right after start(). The end callback arrives in a later frame,
        // so the removal below still runs.
        animatorSet.addListener(new Animator.AnimatorListener() { //questo serve a rimuovere la animator view una volta finita l'animazione
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this removal, every hit would leave a scaled TextView inside the enemy
                // layout.
                enemyCardOn.relativeEnemy.removeView(virtualTextView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Offered when sending the score failed. It cannot be cancelled, so the player has to choose:
     * retry, or give up and get the main menu button back.
     */
    private void showResendNotification() {
        final Dialog dialog = new Dialog(GameActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //elimino titolo e status bar
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        //tutti i font
        TextView textTitle = dialog.findViewById(R.id.dialogTitle);
        fh.setFont(textTitle);
        TextView textView = dialog.findViewById(R.id.dialogMessage);
        fh.setFont(textView);
        textTitle.setText(R.string.error);
        textView.setText(R.string.connection_send_score_error);

        //definisco i bottoni e li rendo funzionanti
        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                // Declining is where the main menu button on the tournament game-over dialog
                // becomes visible.
                getDialogTournamentGameOver(GameActivity.this).findViewById(R.id.mainMenuBtn).setVisibility(View.VISIBLE);
            }
        });
        Button btnYes = dialog.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                // The retry sends the score currently held by the activity.
                new SetDungeonScore(getScore(GameActivity.this)).execute();
            }
        });
        fh.setFont(btnNo);
        fh.setFont(btnYes);
        dialog.show();
    }

    /**
     * Asks to confirm surrender. Confirming opens the tournament game-over dialog with true. Back
     * or No just closes this dialog.
     */
    private void showSurrenderDialog() {
        final Dialog dialog = new Dialog(GameActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //elimino titolo e status bar
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        //tutti i font
        TextView textTitle = dialog.findViewById(R.id.dialogTitle);
        fh.setFont(textTitle);
        textTitle.setText(R.string.title_confirm);

        TextView textView = dialog.findViewById(R.id.dialogMessage);
        fh.setFont(textView);
        textView.setText(R.string.btn_surrender);

        //definisco i bottoni e li rendo funzionanti
        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });
        Button btnYes = dialog.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                showGameOverTournamentDialog(true);
            }
        });
        fh.setFont(btnNo);
        fh.setFont(btnYes);
        dialog.show();
    }

    /**
     * Offers a video in exchange for experience. The title is hidden and the message carries a
     * media icon above the text.
     */
    private void showVideoDialog() {
        final Dialog dialog = new Dialog(GameActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //elimino titolo e status bar
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        //tutti i font
        TextView textTitle = dialog.findViewById(R.id.dialogTitle);
        textTitle.setVisibility(View.GONE);
        TextView textView = dialog.findViewById(R.id.dialogMessage);
        textView.setText(R.string.message_video_exp);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_media, 0, 0);
        fh.setFont(textView);

        //definisco i bottoni e li rendo funzionanti
        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
            }
        });
        Button btnYes = dialog.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();
                showExpRewardAds(GameActivity.this);
            }
        });
        fh.setFont(btnNo);
        fh.setFont(btnYes);
        dialog.show();
    }

    /**
     * Shows the elapsed time right away, then hands textTime to the timer held by the application
     * so the timer can update it from then on.
     */
    private void startUpdateTextTime() {
        MyApplication app = ((MyApplication) getApplication());
        final TimerHelper timervar = app.getTimerRun();
        final long seconds = timervar.seconds;
        textTime.setText(TimerHelper.fromSecondsToStringShort(seconds));
        timervar.timerText = textTime;
    }

    private void submitScoreWithPlayGames() {
        final PlayGamesClient client = AchievementService.getPlayGames().client; //questo ci serve per i punteggi!
        TaskCompletionSource source = (TaskCompletionSource) client.pendingSource.get();
        // Completion is reported to SubmitScoreListener with code 12, and the activity is bound as
        // the lifecycle owner of the listener.
        PlayGamesClient.getTask(client.gamesClient, source).addOnCompleteListener(this, new SubmitScoreListener(this, (byte) 12));
    }

    /**
     * Deals 10% of max life, rounded. For example, max life 75 gives 7.5, which rounds to 8, and
     * max life 30 gives 3.
     */
    private void sunBlessedDamage() {
        randomDamageDebuff((int) Math.round(player.player_maxLife * 10.0 / 100.0), 0, 0, 0, 0, 0, 0, 0,
                3, 2, Boolean.FALSE, 1); //DANNO DELL'ABILITA' AL PLAYER
    }

    /**
     * Static accessors give classes outside the activity access to its private state. Each one
     * takes the activity instance explicitly.
     */
    public static int getCrowdValue(GameActivity a) { return a.crowdValue; }
    public static Player getPlayer(GameActivity a) { return a.player; }
    public static TaskEndTurnReset getTaskEndTurnReset(GameActivity a) { return a.taskEndTurnReset; }
    public static void setPlayerDebuffFrail(GameActivity a) { a.player_debuff_frail = true; }
    public static void callHorizontalVerticalSkillLayout(GameActivity a) { a.horizontalVerticalSkillLayout(); }

    //mostra l'intento di attacco del nemico provocato
    private void tauntEnemy(EnemyCard enemyCard) {
        if (!enemyCard.innate.contains("snow_footprint")) {
            // While the player is blind the number is blanked, but the intent is still set to
            // attack below.
            if (player.player_blind > 0) {
                enemyCard.textEnemyIntent.setText("");
            } else {
                enemyCard.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                // infernal_inscription shows multiple hits only once enemyAbilityValue is above 0.
                // At 0 it falls back to single damage text, unless multiple_hit or triforce is
                // also present.
                if (!enemyCard.innate.contains("multiple_hit") && !enemyCard.innate.contains("triforce")
                        && (!enemyCard.innate.contains("infernal_inscription") || enemyAbilityValue <= 0)) {
                    IntentTextHelper.setDamageText(this, enemyCard, enemyCard.attack, enemyCard.textEnemyIntent);
                } else if (enemyCard.innate.contains("infernal_inscription")) {
                    StringBuilder builder = new StringBuilder();
                    IntentTextHelper.appendDamageText(this, enemyCard, enemyCard.attack, builder, "x");
                    enemyCard.textEnemyIntent.setText(builder.append(enemyAbilityValue + 1).toString());
                } else {
                    StringBuilder builder = new StringBuilder();
                    IntentTextHelper.appendDamageText(this, enemyCard, enemyCard.attack, builder, "x");
                    StringFormatter.appendAndSetText(builder, enemyCard.times, enemyCard.textEnemyIntent);
                }
            }
            enemyCard.intent = "a";
            if (enemyCard.innate.contains("golden_armor")) {
                enemyCard.imageEnemyPermaSprite.setVisibility(View.GONE);
            }
            // Earth trap grants 3 thorns for every enemy taunted, so taunting several enemies
            // stacks thorns.
            if (skill_earth_trap) {
                gainThorns(3, false);
            }
        }
    }

    //conta i buff attivi sul player
    private int totalBuff() {
        Player player = this.player;
        int total = player.player_strength > 0 ? 1 : 0;
        if (player.player_resistance > 0) {
            total++;
        }
        if (player.player_thorns > 0) {
            total++;
        }
        if (player.player_overcharged) {
            total++;
        }
        if (player.player_immune) {
            total++;
        }
        if (player.player_dodge) {
            total++;
        }
        if (player.player_double || player.player_double_turn) {
            total++;
        }
        return player.player_armored > 0 ? total + 1 : total;
    }

    //conta i debuff attivi sul player
    private int totalDebuff() {
        Player player = this.player;
        int total = player.player_wound > 0 ? 1 : 0;
        if (player.player_silence > 0) {
            total++;
        }
        if (player.player_block > 0) {
            total++;
        }
        if (player.player_blind > 0) {
            total++;
        }
        if (player.player_weak > 0) {
            total++;
        }
        if (player.player_frail > 0) {
            total++;
        }
        return player.player_curse > 0 ? total + 1 : total;
    }

    public static ImageView getDamageEffectPlayer(GameActivity a) { return a.damageEffectPlayer; }
    public static String getPlayerWorld(GameActivity a) { return a.player_world; }
    public static TaskEndTurnSkill getTaskEndTurnSkill(GameActivity a) { return a.taskEndTurnSkill; }
    public static void setPlayerDebuffWeak(GameActivity a) { a.player_debuff_weak = true; }
    public static void forwardEnemyTurnState(GameActivity a, String t) { a.logEnemyTurnState(t); }

    /**
     * Blocks below filled are shown as on and the rest as off. filled at or above the list size
     * lights all of them, and 0 or less turns all off.
     */
    private void updateBlocksProgressExtra(List<ImageView> blocks, int filled) {
        for (int index = 0; index < blocks.size(); index++) {
            if (index < filled) {
                // If several class skills are active, the last match wins (monk over assassin over
                // paladin). If none is active, filled blocks keep whatever image they had.
                if (skill_paladin) {
                    blocks.get(index).setImageResource(R.drawable.holy_bar_on);
                }
                if (skill_assassin) {
                    blocks.get(index).setImageResource(R.drawable.dodge_bar_on);
                }
                if (skill_monk) {
                    blocks.get(index).setImageResource(R.drawable.ki_bar_on);
                }
            } else {
                // The off image is the same for every class.
                blocks.get(index).setImageResource(R.drawable.holy_bar_off);
            }
        }
    }

    /**
     * A quest upgrade replaces the card's code with the next one. For example, 150 becomes 151.
     * The same replacement is applied to player_deck and player_deck_check, so both stay in step.
     */
    private void upgradeCardDeck(int cardCode) {
        Log.d("QUESTUPGRADE", "upgradeCardDeck");
        SoundManager.getInstance().play(R.raw.quest_complete);
        gameLogString.appendLine("You completed a quest");
        showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1500L);
        int upgradedCode = cardCode + 1;
        player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, String.valueOf(cardCode), upgradedCode + "|");
        player_deck_check = Utils.replaceStringFunctionFirstOcc(player_deck_check, String.valueOf(cardCode), upgradedCode + "|");
        findAndUpgradeCard(cardCode);
    }

    //le carte 277-281 insieme diventano la carta 282
    private void upgradeCardDeckMultiple() {
        if (player_deck.contains("277") && player_deck.contains("278") && player_deck.contains("279")
                && player_deck.contains("280") && player_deck.contains("281")) {
            Log.d("QUESTUPGRADE", "upgradeCardDeckMultiple");
            SoundManager.getInstance().play(R.raw.quest_complete);
            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "277", "");
            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "278", "");
            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "279", "");
            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "280", "");
            player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "281", "");
            player_deck = StringFormatter.concat(new StringBuilder(), player_deck, "282|");
            // The achievement is granted only when the engineer skill is active at the moment of
            // the merge.
            if (skill_engineer) {
                AchievementService.getAchievements().unlock(getString(R.string.achievement_scrap_mechanic));
            }
        }
    }

    public static Dialog getDialogCardDraw(GameActivity a) { return a.dialogCardDraw; }
    public static int getPreviousLevel(GameActivity a) { return a.previousLevel; }
    public static TaskStartEnemyTurn getTaskStartEnemyTurn(GameActivity a) { return a.taskStartEnemyTurn; }
    public static void setPlayerDebuffWound(GameActivity a) { a.player_debuff_wound = true; }
    public static void callMonkMeditateForm(GameActivity a) { a.monkMeditateForm(true); }
    public static Dialog getDialogExp(GameActivity a) { return a.dialogExp; }
    public static int getPreviousScore(GameActivity a) { return a.previousScore; }
    public static int getTemporaryHp(GameActivity a) { return a.temporaryHp; }
    public static void clearRoyalGift(GameActivity a) { a.royalGift = false; }
    public static void healPlayerUnflagged(GameActivity a, int configA, int configB) { a.playerHeal(false, configA, configB); }
    public static Dialog getDialogGameOver(GameActivity a) { return a.dialogGameOver; }
    public static RelativeLayout getRelativePlayer(GameActivity a) { return a.relativePlayer; }
    public static TextView getTextDamagePlayer(GameActivity a) { return a.textDamagePlayer; }
    public static void clearSkillAntimonsterMine(GameActivity a) { a.skill_antimonster_mine = false; }
    public static void progressPlayerHp(GameActivity a, int configA, int configB) { a.playerHpProgress(configA, 0, configB); }
    public static Dialog getDialogPause(GameActivity a) { return a.dialogPause; }
    public static boolean isRitualActive(GameActivity a) { return a.ritualActive; }
    public static TextView getTextGem(GameActivity a) { return a.textGem; }
    public static void clearSkillInvisibilityPotion(GameActivity a) { a.skill_invisibility_potion = false; }
    public static void callRandomDebuff(GameActivity a) { a.randomDebuff(); }
    public static Dialog getDialogTournamentGameOver(GameActivity a) { return a.dialogTournamentGameOver; }
    public static SharedPreferences getSharedPreferences2(GameActivity a) { return a.sharedpreferences; }
    public static TextView getTextViewAntimonsterMine(GameActivity a) { return a.textViewAntimonsterMine; }
    public static void clearSkillMeteorStorm(GameActivity a) { a.skill_meteor_storm = false; }
    public static void callRemoveBuffs(GameActivity a) { a.removeBuffs(false); }
}
