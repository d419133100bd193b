package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import it.talnovio.heroesadventurecard.VoidMode.VoidRewardActivity;
import java.util.ArrayList;
import unnamed.AchievementService;
import unnamed.BounceTransition;
import unnamed.ChangeBoundsTransition;
import unnamed.ErrorLogger;
import unnamed.FadeTransition;
import unnamed.PulseInterpolator;
import unnamed.SlideTransition;
import unnamed.TransitionBuilder;
import unnamed.TransitionManagerHelper;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private int enemyType;
    private Dialog dialogVictory;

    private Player player;
    private String player_world;

    private Boolean is_tournament;
    private Boolean is_tournament_end = false;

    private int hell_mode;
    private int void_mode; // Void Mode Flag
    private int tower_mode;
    private String enemyComplete;
    private int tower_bonus;

    private boolean hasSpoken;

    private FontHelper fh;

    private int turnBoss = 1;
    private int damageTaken;
    private int damageEliteTaken;
    private int damageBossTaken;

    private int player_secret_kraken_active;
    private int player_secret_skorpion_active;

    private SharedPreferences.Editor editor;

    // Tournament achievements
    private int tournamentBossKilled;
    private boolean tournament1TurnBoss;
    private boolean tournamentEliteDamage;
    private boolean tournamentBossDamage;

    private TextView message_turn;
    private RelativeLayout layoutEffectTurn;

    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private boolean skill_pickpocket;
    private boolean skill_block_gems;

    private TextView message_text;
    private RelativeLayout layoutEffectMessage;

    public GameActivity() {
        this.hell_mode = 0;       // Initialize Hell Mode
        this.void_mode = 0; // Initialize Void Mode
        this.tower_mode = 0;
        this.tower_bonus = 0;

        this.hasSpoken = false;

        this.player = new Player();
        this.tournamentBossKilled = 0;
        this.tournament1TurnBoss = false;
        this.tournamentEliteDamage = false;
        this.tournamentBossDamage = false;
        this.player_secret_kraken_active = 0;
        this.player_secret_skorpion_active = 0;

    }

    public void showMessage(String message, boolean show, int drawableLeft, int drawableTop, int drawableRight, int drawableBottom, long delay) {
        message_text.setText(message);
        message_text.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        message_text.setVisibility(View.VISIBLE);

        TransitionBuilder builder = new TransitionBuilder();
        builder.add(new FadeTransition(0.7f));
        ChangeBoundsTransition transition = new ChangeBoundsTransition();
        builder.add(transition);
        builder.setStartDelay(delay);
        if(show) {
            builder.setSlideEdge(new SlideTransition((byte) 2));
        } else {
            builder.setSlideEdge(new SlideTransition((byte) 0));
        }

        // Visibility is applied after the transition begins. With show false, the message first
        // becomes visible and is then set invisible.
        TransitionManagerHelper.beginTransition(layoutEffectMessage, builder);
        int visibility = View.VISIBLE;
        if (!show) {
            visibility = View.INVISIBLE;
        }
        message_text.setVisibility(visibility);
    }

    public void showTurn(int turno, boolean player) {
        // setText with an int looks up a string resource, so turno must be a string resource id,
        // not a turn number.
        message_turn.setText(turno);
        message_turn.setVisibility(View.VISIBLE);

        // hasSpoken stays true for the life of this activity, so the boss laughs on the first turn
        // message only.
        if(enemyType == 7 && !hasSpoken) { // Il boss parla solo una volta
            SoundManager.getInstance().play(R.raw.laugh);
            message_turn.startAnimation(shakeError());
            hasSpoken = true;
        }

        TransitionBuilder builder = new TransitionBuilder();
        BounceTransition transition = new BounceTransition();
        transition.transitionMode = BounceTransition.MODE_BOUNCE;
        transition.interpolator = new PulseInterpolator((byte) 1);
        builder.add(transition);
        builder.duration = 1500L;
        builder.setStartDelay(500L);
        if(player) {
            builder.setSlideEdge(new SlideTransition((byte) 2));
        } else {
            builder.setSlideEdge(new SlideTransition((byte) 0));
        }

        TransitionManagerHelper.beginTransition(layoutEffectTurn, builder);
        // The final visibility is set after beginTransition. Passing false hides the turn message
        // once the transition starts.
        int visibility = View.VISIBLE;
        if (!player) {
            visibility = View.INVISIBLE;
        }
        message_turn.setVisibility(visibility);
    }

    public void showVictoryDialog() {
        // No dialog is built once the activity is going away. Any dialog left over is still
        // dismissed.
        if (isFinishing() || isDestroyed()) {
            Log.w("VICTORY_DIALOG", "Skipping victory dialog because activity is finishing or destroyed");
            dismissVictoryDialog();
            return;
        }
        // The hand is emptied before any reward or navigation happens.
        handCardArrayList.clear();
        SoundManager.getInstance().play(R.raw.victory);

        // Invoco ora per pulire il dialog brutalmente
        dismissVictoryDialog();
        dialogVictory = new Dialog(GameActivity.this);
        dialogVictory.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so tapping victoryLayout is the only way to leave it.
        dialogVictory.setCancelable(false);
        dialogVictory.setContentView(R.layout.dialog_victory);

        dialogVictory.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearVictoryDialog(GameActivity.this);
            }
        });

        try {
            dialogVictory.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView victoryCoin = dialogVictory.findViewById(R.id.victoryCoin);
        fh.setFont(victoryCoin);

        TextView victoryGem = dialogVictory.findViewById(R.id.victoryGem);
        fh.setFont(victoryGem);

        TextView victorySkill = dialogVictory.findViewById(R.id.victorySkill);
        fh.setFont(victorySkill);

        TextView victoryContinue = dialogVictory.findViewById(R.id.textVictoryContinue);
        fh.setFont(victoryContinue);

        // The base coins depend on the mode: hell mode has the lowest range, tower mode the
        // highest, and hell mode is checked first.
        int coin, gem;
        if(hell_mode == 1) {
            coin = Utils.randomBetween(10, 15);
        } else if(tower_mode == 1) {
            coin = Utils.randomBetween(25, 35); // In modalità Torre, vieni riccompensato di più
        } else {
            coin = Utils.randomBetween(20, 30);
        }

        // The tower bonus is added before the pirate check, so that check doubles it too.
        if(tower_bonus == 15) {
            coin = coin + Utils.randomBetween(25,35);
        }

        // Controllo se la modalità pirata è attiva
        if(player.player_bonus.contains("pirate1")) {
            // The pirate bonus doubles every coin gained up to this point.
            coin = coin + coin;
        }

        // enemyComplete and player_world must be non-null, since equals is called on them.
        if(enemyComplete.equals("28-28-28")) {
            // Unlock achievement
            AchievementService.getInstance().addProgress(3, getString(R.string.achievement_poor_devs));
        }

        // Gems are rolled only for elite (6) and boss (7) kills outside a tournament. Any other
        // victory gives 1 gem with skill_block_gems, or else 0 and the gem row is hidden.
        if((enemyType == 7 || enemyType == 6) && !is_tournament) {
            if (hell_mode > 0) {
                gem = 1;
            } else {
                gem = Utils.randomBetween(1, 2);
            }
            // The kraken reward takes precedence over the scorpion one. If neither equals 2, the
            // skill row is hidden.
            if(player_secret_kraken_active == 2) {
                victorySkill.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_25, 0, 0, 0);
                victorySkill.setText(" Kraken Tentacle");
            } else if(player_secret_skorpion_active == 2) {
                victorySkill.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_101, 0, 0, 0);
                victorySkill.setText(" Scorpion Claw");
            } else {
                victorySkill.setVisibility(View.GONE);
            }
        } else {
            if (skill_block_gems) {
                gem = 1;
            } else {
                gem = 0;
                victoryGem.setVisibility(View.GONE);
            }
        }

        if(skill_pickpocket) {
            // Integer division rounds the pickpocket bonus down, and it comes after the pirate
            // doubling, so it is half of the doubled amount: a base of 20 doubled to 40 becomes
            // 60, and an odd 25 becomes 37.
            coin = coin + coin / 2;
        }

        if(enemyType == 5) {
            // Unlock achievement
            AchievementService.getInstance().addProgress(1, getString(R.string.achievement_enemy_killer));
        }
        if(enemyType == 6) {
            // Unlock achievement
            AchievementService.getInstance().addProgress(1, getString(R.string.achievement_elite_killer));
        }
        if(enemyType == 7) {
            // Unlock achievement
            AchievementService.getInstance().addProgress(1, getString(R.string.achievement_boss_killer));
        }

        // is_tournament is a Boolean and is unboxed here and above, so it must be set before this
        // runs or a NullPointerException is thrown.
        if(!is_tournament) {
            setVictory(coin, gem);//set value for each win
        } else {
            setVictoryTournament(coin);//set value for each win
            // Se è un torneo, aggiorno gli achievement
            if(enemyType == 7 && turnBoss == 1 && !tournament1TurnBoss) {
                tournament1TurnBoss = true;
                editor.putBoolean("tournament1TurnBoss", tournament1TurnBoss);
                editor.commit();
            }

            if(enemyType == 7 && damageTaken == damageBossTaken && !tournamentBossDamage) {
                tournamentBossDamage = true;
                editor.putBoolean("tournamentBossDamage", tournamentBossDamage);
                editor.commit();
            }

            if(enemyType == 6 && damageTaken == damageEliteTaken && !tournamentEliteDamage) {
                tournamentEliteDamage = true;
                editor.putBoolean("tournamentEliteDamage", tournamentEliteDamage);
                editor.commit();
            }
        }

        // On the tournament final boss and on a non-tournament final-world boss, a game-over
        // dialog replaces the victory dialog, which stays built but is never shown.
        if(enemyType == 7 && player_world.equals("tournamentfinal") && is_tournament && is_tournament_end) {

            if(turnBoss == 1) {
                // Unlock achievement
                AchievementService.getInstance().unlock(getString(R.string.achievement_youve_been_judged));
            }
            tournamentBossKilled++;
            showGameOverTournamentDialog(false);
        } else if(enemyType == 7 &&
                (player_world.equals("lostcathedral") || player_world.equals("infestedlair") || player_world.equals("void4")) &&
                !is_tournament) { // Mondo Hell and Void Mode Handling
            if (hell_mode > 0) {
                // Unlock achievement
                AchievementService.getInstance().unlock(getString(R.string.achievement_hell_apprentice));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_hell_veteran));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_hell_champion));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_hell_god));
            } else if(void_mode > 0) {
                // Sblocca l'achievement per la Modalità Void
                AchievementService.getInstance().unlock(getString(R.string.achievement_void_apprentice));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_void_veteran));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_void_champion));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_void_god));
            } else if(void_mode == 0 && hell_mode == 0 && tower_mode == 0) {
                // Sblocca gli achievement della modalità normale
                AchievementService.getInstance().unlock(getString(R.string.achievement_apprentice));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_veteran));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_champion));
                AchievementService.getInstance().addProgress(1, getString(R.string.achievement_god));
            }

            showGameOverDialog(true);
        } else {
            victoryCoin.setText(" +" + coin);
            victoryGem.setText(" + " + gem);

            // In void mode gems are hidden even when one was rolled.
            if(void_mode == 1) {
                victoryGem.setVisibility(View.GONE);
            }

            LinearLayout victoryLayout = dialogVictory.findViewById(R.id.victoryLayout);
            victoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    runDismissVictoryDialog(GameActivity.this);

                    /////////////////////Clear all/////////////////////////////////
                    setPaused(GameActivity.this, false);

                    // notifyAll must run while holding the pause lock, or it throws
                    // IllegalMonitorStateException. Clearing the pause flag under the same lock
                    // lets threads waiting on that lock see it cleared when they wake.
                    synchronized (getPauseLock(GameActivity.this)) {

                        setPaused(GameActivity.this, false);

                        getPauseLock(GameActivity.this).notifyAll();
                    }

                    // Chiudo i task se ancora attivi
                    clearAsyncTask(getTaskStartEnemyTurn(GameActivity.this));
                    clearAsyncTask(getTaskEndTurnCardDamage(GameActivity.this));
                    clearAsyncTask(getTaskEndTurnCheckPoison(GameActivity.this));
                    clearAsyncTask(getTaskEndTurnReset(GameActivity.this));
                    clearAsyncTask(getTaskEndTurnSkill(GameActivity.this));

                    SoundManager.getInstance().play(R.raw.click);
                    Intent map;
                    // A tournament always goes to BuchheimWalkerActivity. Otherwise, hell mode
                    // with reward type 8 goes to the treasure screen, before the void and Buchheim
                    // checks.
                    if (!getIsTournament(GameActivity.this)) { // Se NON sei nel torneo pesco
                        if(getHellMode(GameActivity.this) == 1 && getRewardType(GameActivity.this) == 8) { // se sei in hell mode e l'ultimo nemico nel mondo ti dà un tesoro
                            map = new Intent(GameActivity.this, TreasureActivity.class);
                            // treasureType is only passed when the treasure count is above zero.
                            if(getTreasureCount(GameActivity.this) > 0) {
                                map.putExtra("treasureType", getRewardType(GameActivity.this));
                            }
                        } else {
                            // Controllo se la Modalità Void è attiva
                            if(getVoidMode(GameActivity.this) == 1) {
                                // Prima passa per il VoidRewardActivity per scegliere la reward
                                map = new Intent(GameActivity.this, VoidRewardActivity.class);
                                map.putExtra("enemy_type", getRewardType(GameActivity.this)); // Passa il tipo di nemico sconfitto
                            } else if (getBuchheimMode(GameActivity.this) == 1) {
                                map = new Intent(GameActivity.this, BuchheimWalkerActivity.class);
                            } else {
                                map = new Intent(GameActivity.this, CardPagerActivity.class);
                            }
                        }
                    } else {
                        map = new Intent(GameActivity.this, BuchheimWalkerActivity.class);
                    }

                    runDismissVictoryDialog(GameActivity.this);

                    // Chiudi GameActivity
                    finish();

                    // overridePendingTransition comes right after startActivity so the fade
                    // applies to this switch. An exception from it is ignored so that navigation
                    // still goes ahead.
                    startActivity(map);
                    // override the transition animation
                    try {
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception ignored) {

                    }
                }
            });

            // This is checked again just before show, because showing a dialog for a finishing or
            // destroyed activity throws a window token error.
            if (isFinishing() || isDestroyed()) {
                Log.w("VICTORY_DIALOG", "Skipping victory dialog show because activity is finishing or destroyed");
                dismissVictoryDialog();
                return;
            }

            dialogVictory.show();
        }
    }

}
