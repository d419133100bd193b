package it.talnovio.heroesadventurecard.Activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.ErrorLogger;
import unnamed.Messages;
import unnamed.StringFormatter;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private Player player = new Player();

    private int playedWound = 0;

    private FontHelper fh;

    private TextView textViewDiscardPile, textViewBonus, textViewBonus2;
    public TextView textTime;

    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<HeroCard>();

    private boolean player_barbarian_immortal = true;

    /**
     * The log keeps a bounded history. The builder is created with a limit of 100.
     */
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private boolean switchTurn = false;

    private Dialog dialogPause;
    private boolean auto_turn, show_timer, enemy_speed, enemy_distance, skill_magic_mirror;
    private Boolean is_tournament;

    /**
     * Builds the pause dialog and wires each control to both live state and saved preferences. fh
     * must be set before this runs. is_tournament must be non-null, because it is unboxed when the
     * surrender button is set up.
     */
    public void createPauseDialog() {
        dialogPause = new Dialog(this);
        dialogPause.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPause.setContentView(R.layout.dialog_pause);
        // The transparent background is only cosmetic. If it fails, the error is logged and the
        // dialog is still built.
        try {
            dialogPause.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        Button closeButton = dialogPause.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                setPaused(GameActivity.this, false);
                // wake the threads waiting on the pause lock
                synchronized (getPauseLock(GameActivity.this)) {
                    setPaused(GameActivity.this, false);
                    getPauseLock(GameActivity.this).notifyAll();
                }
                // The timer is restarted only outside tournaments. Tournament play never restarts
                // it from this dialog.
                if (!getIsTournament(GameActivity.this)) {
                    ((MyApplication) getApplication()).getTimerRun().startTimer(GameActivity.this);
                }
                getDialogPause(GameActivity.this).dismiss();
            }
        });
        Button surrenderButton = dialogPause.findViewById(R.id.btnSurrender);
        fh.setFont(surrenderButton);
        // The surrender button is only made visible in tournaments. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (is_tournament)
            surrenderButton.setVisibility(View.VISIBLE);
        surrenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                getDialogPause(GameActivity.this).dismiss();
                runSurrender(GameActivity.this);
            }
        });
        Button quitButton = dialogPause.findViewById(R.id.btnQuit);
        fh.setFont(quitButton);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Waiters on the pause lock are released before the pending tasks are cleared and
                // the activity finishes. This way no worker is left blocked in wait() on a lock
                // nobody will notify again.
                getDialogPause(GameActivity.this).dismiss();
                setPaused(GameActivity.this, false);
                synchronized (getPauseLock(GameActivity.this)) {
                    setPaused(GameActivity.this, false);
                    getPauseLock(GameActivity.this).notifyAll();
                }
                clearAsyncTask(getTaskStartEnemyTurn(GameActivity.this));
                clearAsyncTask(getTaskEndTurnCardDamage(GameActivity.this));
                clearAsyncTask(getTaskEndTurnCheckPoison(GameActivity.this));
                clearAsyncTask(getTaskEndTurnReset(GameActivity.this));
                clearAsyncTask(getTaskEndTurnSkill(GameActivity.this));
                SoundManager.getInstance().play(R.raw.click);
                Intent intent = new Intent(GameActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and drops the activities
                // above it. This keeps the back stack from returning to this finished game.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GameActivity.this.finish();
                try {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) { }
            }
        });
        Button continueButton = dialogPause.findViewById(R.id.btnContinue);
        fh.setFont(continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                setPaused(GameActivity.this, false);
                synchronized (getPauseLock(GameActivity.this)) {
                    setPaused(GameActivity.this, false);
                    getPauseLock(GameActivity.this).notifyAll();
                }
                if (!getIsTournament(GameActivity.this)) {
                    ((MyApplication) getApplication()).getTimerRun().startTimer(GameActivity.this);
                }
                getDialogPause(GameActivity.this).dismiss();
            }
        });
        Button buttonShowTutorial = dialogPause.findViewById(R.id.btnTutorial);
        buttonShowTutorial.setVisibility(View.VISIBLE);
        fh.setFont(buttonShowTutorial);
        buttonShowTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                ViewDialog.showTutorialDialog(GameActivity.this, getPrefsEditor(GameActivity.this), 5, getFontHelper(GameActivity.this), 3, getString(R.string.tutorial_fight_1), false);
            }
        });
        TextView textViewPause = dialogPause.findViewById(R.id.textPause);
        fh.setFont(textViewPause);
        TextView textViewMusic = dialogPause.findViewById(R.id.textViewMusic);
        fh.setFont(textViewMusic);
        TextView textViewSound = dialogPause.findViewById(R.id.textViewSound);
        fh.setFont(textViewSound);
        TextView textViewTimer = dialogPause.findViewById(R.id.textViewTimer);
        fh.setFont(textViewTimer);
        TextView textViewSpeed = dialogPause.findViewById(R.id.textViewSpeed);
        fh.setFont(textViewSpeed);
        TextView textViewDistance = dialogPause.findViewById(R.id.textViewDistance);
        fh.setFont(textViewDistance);
        TextView textView = dialogPause.findViewById(R.id.textViewTurn);
        fh.setFont(textView);
        final Button switchMusic = dialogPause.findViewById(R.id.switchMusic);
        fh.setFont(switchMusic);
        if (SoundManager.isMusicMuted()) {
            switchMusic.setBackgroundResource(R.drawable.off_container_asset);
        } else {
            switchMusic.setBackgroundResource(R.drawable.on_container_asset);
        }
        switchMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute state is read fresh on every click rather than cached. This keeps the
                // button in step with changes made through SoundManager elsewhere.
                if (SoundManager.isMusicMuted()) {
                    SoundManager.toggleMusicMute(false, getMediaPlayer(GameActivity.this));
                    switchMusic.setBackgroundResource(R.drawable.on_container_asset);
                } else {
                    SoundManager.toggleMusicMute(true, getMediaPlayer(GameActivity.this));
                    switchMusic.setBackgroundResource(R.drawable.off_container_asset);
                }
            }
        });
        final Button switchSound = dialogPause.findViewById(R.id.switchSound);
        fh.setFont(switchSound);
        if (SoundManager.isSoundMuted()) {
            switchSound.setBackgroundResource(R.drawable.off_container_asset);
        } else {
            switchSound.setBackgroundResource(R.drawable.on_container_asset);
        }
        switchSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SoundManager.isSoundMuted()) {
                    SoundManager.toggleSoundMute(false);
                    switchSound.setBackgroundResource(R.drawable.on_container_asset);
                } else {
                    SoundManager.toggleSoundMute(true);
                    switchSound.setBackgroundResource(R.drawable.off_container_asset);
                }
            }
        });
        final Button switchTimer = dialogPause.findViewById(R.id.switchTimer);
        fh.setFont(switchTimer);
        // The button's tag string is its only state. The click handler compares against exactly
        // "on" and "off", so both places must use the same literals.
        if (!show_timer) {
            switchTimer.setBackgroundResource(R.drawable.off_container_asset);
            switchTimer.setTag("off");
        } else {
            switchTimer.setBackgroundResource(R.drawable.on_container_asset);
            switchTimer.setTag("on");
        }
        switchTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle is written with commit(), which saves synchronously. The preference
                // is stored before the handler returns.
                if (switchTimer.getTag().equals("off")) {
                    getPrefsEditor(GameActivity.this).putBoolean("isTimer", true);
                    getPrefsEditor(GameActivity.this).commit();
                    switchTimer.setTag("on");
                    switchTimer.setBackgroundResource(R.drawable.on_container_asset);
                    textTime.setVisibility(View.VISIBLE);
                } else {
                    getPrefsEditor(GameActivity.this).putBoolean("isTimer", false);
                    getPrefsEditor(GameActivity.this).commit();
                    switchTimer.setTag("off");
                    switchTimer.setBackgroundResource(R.drawable.off_container_asset);
                    textTime.setVisibility(View.GONE);
                }
            }
        });
        final Button switchSpeed = dialogPause.findViewById(R.id.switchSpeed);
        fh.setFont(switchSpeed);
        // Tag "2" stands for isFast true and "1" for false. The handler flips between them and
        // saves the new value.
        if (enemy_speed) {
            switchSpeed.setBackgroundResource(R.drawable.speed_control_2_asset);
            switchSpeed.setTag("2");
        } else {
            switchSpeed.setBackgroundResource(R.drawable.speed_control_1_asset);
            switchSpeed.setTag("1");
        }
        switchSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchSpeed.getTag().equals("1")) {
                    setEnemySpeed(GameActivity.this, true);
                    getPrefsEditor(GameActivity.this).putBoolean("isFast", isEnemySpeed(GameActivity.this));
                    getPrefsEditor(GameActivity.this).commit();
                    switchSpeed.setTag("2");
                    switchSpeed.setBackgroundResource(R.drawable.speed_control_2_asset);
                } else {
                    setEnemySpeed(GameActivity.this, false);
                    getPrefsEditor(GameActivity.this).putBoolean("isFast", isEnemySpeed(GameActivity.this));
                    getPrefsEditor(GameActivity.this).commit();
                    switchSpeed.setTag("1");
                    switchSpeed.setBackgroundResource(R.drawable.speed_control_1_asset);
                }
            }
        });
        final Button switchDistance = dialogPause.findViewById(R.id.switchDistance);
        fh.setFont(switchDistance);
        // Tag "2" stands for isClose true and uses the speed_control_3 image. Tag "1" stands for
        // false.
        if (enemy_distance) {
            switchDistance.setBackgroundResource(R.drawable.speed_control_3_asset);
            switchDistance.setTag("2");
        } else {
            switchDistance.setBackgroundResource(R.drawable.speed_control_1_asset);
            switchDistance.setTag("1");
        }
        switchDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchDistance.getTag().equals("1")) {
                    setEnemyDistance2(GameActivity.this, true);
                    getPrefsEditor(GameActivity.this).putBoolean("isClose", isEnemyDistance(GameActivity.this));
                    getPrefsEditor(GameActivity.this).commit();
                    switchDistance.setTag("2");
                    switchDistance.setBackgroundResource(R.drawable.speed_control_3_asset);
                } else {
                    setEnemyDistance2(GameActivity.this, false);
                    getPrefsEditor(GameActivity.this).putBoolean("isClose", isEnemyDistance(GameActivity.this));
                    getPrefsEditor(GameActivity.this).commit();
                    switchDistance.setTag("1");
                    switchDistance.setBackgroundResource(R.drawable.speed_control_1_asset);
                }
                Log.d("DIMENSION", "-->"+isEnemyDistance(GameActivity.this));
                // After each toggle the layout is refreshed with the value just stored. The view
                // therefore matches the saved preference.
                setDistanceView(GameActivity.this, isEnemyDistance(GameActivity.this));
            }
        });

        final Switch switchTurn = dialogPause.findViewById(R.id.switchTurn);
        fh.setFont(switchTurn);
        // This local Switch shadows the boolean field of the same name. Inside the listener below,
        // switchTurn means this widget, not the field.
        if (auto_turn) {
            switchTurn.setChecked(true);
            switchTurn.setText("AUTO");
        } else {
            switchTurn.setChecked(false);
            switchTurn.setText("MANUAL");
        }
        switchTurn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    setAutoTurn(GameActivity.this, true);
                    getPrefsEditor(GameActivity.this).putBoolean("isAuto", isAutoTurn(GameActivity.this));
                    getPrefsEditor(GameActivity.this).commit();
                    switchTurn.setText("AUTO");
                } else {
                    setAutoTurn(GameActivity.this, false);
                    getPrefsEditor(GameActivity.this).putBoolean("isAuto", isAutoTurn(GameActivity.this));
                    getPrefsEditor(GameActivity.this).commit();
                    switchTurn.setText("MANUAL");
                }
            }
        });
        // Back or an outside tap resumes play here. Unlike close and continue, this path does not
        // restart the timer.
        dialogPause.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setPaused(GameActivity.this, false);
                synchronized (getPauseLock(GameActivity.this)) {
                    setPaused(GameActivity.this, false);
                    getPauseLock(GameActivity.this).notifyAll();
                }
                getDialogPause(GameActivity.this).dismiss();
            }
        });
    }

    /**
     * Hits each living enemy once, independently. If damage is 0 or negative, nobody is hit and
     * every result stays "". applyDamage reports a kill with the exact string "kill".
     */
    public void damageAllUniqueDamage(int damage, int pierce, int def_ally_mana, Boolean armor_piercing, int enrage) {
        String result1, result2, result3;
        // pierce 23 doubles the damage against bleeding enemies
        if (enemy1.isAlive && damage > 0) {
            // For example, a damage of 5 becomes 10 against an enemy with any bleed, and stays 5
            // against one without.
            if (pierce == 23 && enemy1.bleed > 0) {
                result1 = applyDamage(enemy1, (damage * 2), pierce, def_ally_mana, armor_piercing, enrage);
            } else {
                result1 = applyDamage(enemy1, damage, pierce, def_ally_mana, armor_piercing, enrage);
            }
        } else {
            result1 = "";
        }
        if (enemy2.isAlive && damage > 0) {
            if (pierce == 23 && enemy2.bleed > 0) {
                result2 = applyDamage(enemy2, (damage * 2), pierce, def_ally_mana, armor_piercing, enrage);
            } else {
                result2 = applyDamage(enemy2, damage, pierce, def_ally_mana, armor_piercing, enrage);
            }
        } else {
            result2 = "";
        }
        if (enemy3.isAlive && damage > 0) {
            if (pierce == 23 && enemy3.bleed > 0) {
                result3 = applyDamage(enemy3, (damage * 2), pierce, def_ally_mana, armor_piercing, enrage);
            } else {
                result3 = applyDamage(enemy3, damage, pierce, def_ally_mana, armor_piercing, enrage);
            }
        } else {
            result3 = "";
        }
        // BARBARIAN LAST STAND
        if (pierce == 88) {
            // This fires once even if several enemies die in the same call. It sets life to
            // exactly 1 and clears the immortal flag. Each bonus badge is swapped only when its
            // slot holds 5.
            if (result1.equals("kill") || result2.equals("kill") || result3.equals("kill")) {
                gameLogString.appendLine("Barbarian Last Stand bonus triggered");
                player.player_life = 1;
                player_barbarian_immortal = false;
                if (player.player_bonus_extra == 5)
                    textViewBonus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.badge_skill_barbarian_5_used, 0, 0, 0);
                if (player.player_bonus_extra2 == 5)
                    textViewBonus2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.badge_skill_barbarian_5_used, 0, 0, 0);
                gainDodge();
            }
        }
    }

    /**
     * A wound deals 1, or 2 while enemy2 is alive with laceration. Only enemy2 is checked. Outside
     * tournaments, necromancer1 turns the wound into a heal of the same amount, and only there is
     * playedWound counted.
     */
    public void damageWound() {
        int amount = 1;
        if (enemy2.isAlive && enemy2.innate.contains("laceration")) {
            amount = 2;
        }
        if (!is_tournament) {
            if (player.player_bonus.contains("necromancer1")) {
                playerHeal(false, amount, 2);
            } else {
                StringFormatter.appendFormatted("You receive <font color=#cc33ff>", amount, "</font> damage from Wound", gameLogString);
                playerHpProgress(amount, 0, 20);
            }
            playedWound++;
        } else {
            StringFormatter.appendFormatted("You receive <font color=#cc33ff>", amount, "</font> damage from Wound", gameLogString);
            playerHpProgress(amount, 0, 20);
        }
    }

    /**
     * Appends to the end of the draw pile.
     */
    public void deckCard(HeroCard card) {
        drawCardArrayList.add(card);
    }

    /**
     * Lowers electrify by one. The label is written before the clamp. At 0 or below the badge is
     * hidden and the field is reset to 0, so a later call starts again from 0.
     */
    public void decreaseElectrify(EnemyCard enemyCard) {
        int electrify = enemyCard.electrify - 1;
        enemyCard.electrify = electrify;
        enemyCard.textEnemyElectrify.setText(String.valueOf(electrify));
        if (enemyCard.electrify <= 0) {
            enemyCard.layout_electrify.setVisibility(View.GONE);
            enemyCard.electrify = 0;
        }
    }

    /**
     * Every card entering the discard pile goes through here, so the pile label stays current.
     */
    public void discardCard(HeroCard card) {
        discardCardArrayList.add(card);
        ErrorLogger.updateDiscardPile(discardCardArrayList, textViewDiscardPile);
    }

    /**
     * Each text key is tested on its own. A card whose text holds several keys triggers all of
     * them, in this order. The numeric fields are parsed with parseInt, which throws
     * NumberFormatException if a field is empty or not a number.
     */
    public void drawCardTrigger(HeroCard card) {
        if (card.text.contains("draw_gain_mana_resistance")) {
            setMana(Integer.parseInt(card.mana), false);
            gainResistance(Integer.parseInt(card.resistance), true);
        }
        if (card.text.contains("draw_heal_shield_poison")) {
            playerHeal(false, Integer.parseInt(card.heal), 1);
            gainShield(null, true, Integer.parseInt(card.shield), 0);
            randomDamageDebuff(0, 0, 0, Integer.parseInt(card.poison), 0, 0, 0, 0, 1, 1, false, 1);
        }
        if (card.text.contains("draw_shield_thorns")) {
            gainShield(null, true, player.player_thorns, 0);
        }
        if (card.text.contains("draw_heal_shield_enemy")) {
            // Only enemy3 is healed and shielded, with fixed values of 4, and only while it is
            // alive.
            if (enemy3.isAlive) {
                applyHeal(enemy3, false, 4);
                gainShield(enemy3, true, 4, 4);
            }
        }
        // Fires for any card whose name contains "[ROBOT]" when the engineer5 bonus is held, in
        // addition to the card's own triggers.
        if (player.player_bonus.contains("engineer5") && card.name.contains("[ROBOT]")) {
            randomDamageDebuff(6, 0, 1, 0, 0, 0, 0, 0, 13, 2, false, 1);
        }

        // VOID GLOBE
        if (card.name.equals("Void Globe")) {
            // Raises both max and current life by 10, so the bar moves up in proportion. For
            // example, 20/40 (50%) becomes 30/50, which the integer division shows as 60. This
            // stacks on every Void Globe draw.
            if (enemy1.isAlive && enemy1.innate.equals("void_energy")) {
                enemy1.maxLife += 10;
                enemy1.life += 10;
                TextView textViewEnemyHp = enemy1.textEnemyHp;
                Messages.setHpText(new StringBuilder().append(enemy1.life).append("/"), enemy1.maxLife, textViewEnemyHp);
                enemy1.progressEnemy.setProgress(enemy1.life * 100 / enemy1.maxLife);
                buffEnemyDamage(enemy1, 3);
                enemy1.imageEnemySprite.setImageResource(R.drawable.sprite_animation_black_hole);
                AnimationDrawable ad = (AnimationDrawable) enemy1.imageEnemySprite.getDrawable();
                ad.start();
            }
        }

    }

    /**
     * Puts an uncorrupted copy of the card into the discard pile, not the draw pile. Each
     * exile_weak_damage card already in exile fires once per copy.
     */
    public void duplicateCard(HeroCard card) {
        int size = exileCardArrayList.size();
        // The exile size is read once before the loop, so only cards in exile at the start are
        // counted.
        for (int i = 0; i < size; i++) {
            HeroCard exileCard = exileCardArrayList.get(i);
            if (exileCard.text.contains("exile_weak_damage")) {
                randomDamageDebuff(4, 4, 0, 0, 0, 0, 0, 0, 1, 0, false, 1);
            }
        }
        gameLogString.appendLine(card.name + " <font color=yellow>Duplicated</font>");
        HeroCard duplicateCard = new HeroCard(card);
        duplicateCard.setCorrupted(false);
        discardCard(duplicateCard);
        addCounter(duplicateCard);
        // the magic mirror skill duplicates the card a second time
        if (skill_magic_mirror) {
            int mirrorSize = exileCardArrayList.size();
            for (int i = 0; i < mirrorSize; i++) {
                HeroCard exileCard = exileCardArrayList.get(i);
                if (exileCard.text.contains("exile_weak_damage")) {
                    randomDamageDebuff(4, 4, 0, 0, 0, 0, 0, 0, 1, 0, false, 1);
                }
            }
            gameLogString.appendLine(card.name + " <font color=yellow>Duplicated</font>");
            HeroCard duplicateMagicMirrorCard = new HeroCard(card);
            duplicateMagicMirrorCard.setCorrupted(false);
            discardCard(duplicateMagicMirrorCard);
            addCounter(duplicateMagicMirrorCard);
        }
    }

}
