package it.talnovio.heroesadventurecard.Activities;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.R;

/**
 * Enemy card layouts register this activity as their drag listener when they are revived.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    /**
     * End-of-turn step for the enemy side. onPreExecute applies the innate effects blaze, undead
     * and ghost_image on the UI thread. doInBackground then waits out any pause, publishes
     * progress so poison is applied, and sleeps. onPostExecute starts the enemy turn.
     */
    public class TaskEndTurnCheckPoison extends AsyncTask<Integer, Void, Boolean> {
        @Override
        public Boolean doInBackground(Integer... integers) {
            try {
                // Blocks this worker thread while isPaused is true. The while loop re-checks the
                // flag after every wakeup, so waking only continues the turn once the flag is
                // cleared under the same lock. An interrupt during wait is swallowed and the loop
                // keeps waiting.
                synchronized (getPauseLock()) {
                    while (isPaused) {
                        try {
                            getPauseLock().wait();
                        } catch (InterruptedException e) {
                            // Ignora e continua finché non viene risvegliato
                        }
                    }
                }
                // checkPoison runs on the UI thread through onProgressUpdate before the sleep, so
                // the poison result stays on screen for the whole delay.
                publishProgress();
                // DELAY CONTROLLATO: Rispetta il PAUSE
                if (isFastSpeedEnabled) {
                    if (isSkillPirate) {
                        Thread.sleep(1200);
                    } else {
                        Thread.sleep(800);
                    }
                } else {
                    Thread.sleep(1600);
                }

                // A pause requested during the sleep is honoured here, before onPostExecute chains
                // into the enemy turn.
                synchronized (getPauseLock()) {
                    while (isPaused) {
                        try { getPauseLock().wait(); }
                        catch (InterruptedException e) { }
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                // threadCounter is reset before the next task is created, so the enemy turn starts
                // counting from zero for enemyTurnIndex.
                threadCounter = 0;
                taskStartEnemyTurn = new TaskStartEnemyTurn();
                taskStartEnemyTurn.execute(enemyTurnIndex);
                return;
            }
            Log.d("TASK", "onPostExecute error");
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            checkPoison();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each end of turn, a living third enemy with blaze raises enemyAbilityValue by one.
            // After 800 ms it summons its call into the first dead slot, checking first and then
            // second. If both are alive, nothing is summoned. call is copied into a final local
            // because the Runnable reads it later. The no-argument Handler binds to the UI looper,
            // since onPreExecute runs there.
            if (enemyCard_third.isAlive) {
                if (enemyCard_third.innate.contains("blaze")) {
                    enemyAbilityValue++;
                    enemyCard_third.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                    final String call = enemyCard_third.call;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!enemyCard_first.isAlive) {
                                populateEnemy(call, "null", "null", true);
                            } else {
                                if (!enemyCard_second.isAlive) {
                                    populateEnemy("null", call, "null", true);
                                }
                            }
                        }
                    }, 800);
                }
            }
            // An inactive undead card counts innateValue down once per turn. It revives only when
            // the count reaches exactly 0. It comes back with maxLife/2 in integer division (15
            // gives 7) and a pause intent, shown as the blind icon while the player is blinded.
            // The drag listener is set again so cards can be dropped on it, and its normal image
            // is restored by resource name.
            if ("undead".equals(enemyCard_first.innate) && !enemyCard_first.isActive) {
                enemyCard_first.innateValue--;
                enemyCard_first.textEnemyInnate.setText(String.valueOf(enemyCard_first.innateValue));
                if (enemyCard_first.innateValue == 0) {
                    enemyCard_first.isAlive = true;
                    enemyCard_first.isActive = true;
                    enemyCard_first.life = (enemyCard_first.maxLife)/2;
                    reviveEnemyCard(enemyCard_first, 0);
                    enemyCard_first.textEnemyHp.setVisibility(View.VISIBLE);
                    enemyCard_first.progressEnemy.setVisibility(View.VISIBLE);
                    enemyCard_first.textEnemyIntent.setVisibility(View.VISIBLE);
                    enemyCard_first.imageEnemyCard.setColorFilter(null);
                    enemyCard_first.textEnemyInnate.setText("");
                    enemyCard_first.intent = "p";
                    if (player.player_blind > 0) {
                        enemyCard_first.textEnemyIntent.setText("");
                        enemyCard_first.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
                    } else {
                        enemyCard_first.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                        enemyCard_first.textEnemyIntent.setText("");
                    }

                    // Abilita interazione col drag
                    enemyCard_first.layout.setOnDragListener(GameActivity.this);

                    // Cambia immagine carta nemico
                    enemyCard_first.imageEnemyCard.setImageResource(GameActivity.this.getResources().getIdentifier(
                            "drawable/" + enemyCard_first.image, null, GameActivity.this.getPackageName()));
                }
            }
            if ("undead".equals(enemyCard_second.innate) && !enemyCard_second.isActive) {
                enemyCard_second.innateValue--;
                enemyCard_second.textEnemyInnate.setText(String.valueOf(enemyCard_second.innateValue));
                if (enemyCard_second.innateValue == 0) {
                    enemyCard_second.isAlive = true;
                    enemyCard_second.isActive = true;
                    enemyCard_second.life = (enemyCard_second.maxLife)/2;
                    reviveEnemyCard(enemyCard_second, 0);
                    enemyCard_second.textEnemyHp.setVisibility(View.VISIBLE);
                    enemyCard_second.progressEnemy.setVisibility(View.VISIBLE);
                    enemyCard_second.textEnemyIntent.setVisibility(View.VISIBLE);
                    enemyCard_second.imageEnemyCard.setColorFilter(null);
                    enemyCard_second.textEnemyInnate.setText("");
                    enemyCard_second.intent = "p";
                    if (player.player_blind > 0) {
                        enemyCard_second.textEnemyIntent.setText("");
                        enemyCard_second.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
                    } else {
                        enemyCard_second.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                        enemyCard_second.textEnemyIntent.setText("");
                    }

                    // Abilita interazione col drag
                    enemyCard_second.layout.setOnDragListener(GameActivity.this);

                    // Cambia immagine carta nemico
                    enemyCard_second.imageEnemyCard.setImageResource(GameActivity.this.getResources().getIdentifier(
                            "drawable/" + enemyCard_second.image, null, GameActivity.this.getPackageName()));
                }
            }
            if ("undead".equals(enemyCard_third.innate) && !enemyCard_third.isActive) {
                enemyCard_third.innateValue--;
                enemyCard_third.textEnemyInnate.setText(String.valueOf(enemyCard_third.innateValue));
                if (enemyCard_third.innateValue == 0) {
                    enemyCard_third.isAlive = true;
                    enemyCard_third.isActive = true;
                    enemyCard_third.life = (enemyCard_third.maxLife)/2;
                    reviveEnemyCard(enemyCard_third, 0);
                    enemyCard_third.textEnemyHp.setVisibility(View.VISIBLE);
                    enemyCard_third.progressEnemy.setVisibility(View.VISIBLE);
                    enemyCard_third.textEnemyIntent.setVisibility(View.VISIBLE);
                    enemyCard_third.imageEnemyCard.setColorFilter(null);
                    enemyCard_third.textEnemyInnate.setText("");
                    enemyCard_third.intent = "p";
                    if (player.player_blind > 0) {
                        enemyCard_third.textEnemyIntent.setText("");
                        enemyCard_third.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
                    } else {
                        enemyCard_third.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                        enemyCard_third.textEnemyIntent.setText("");
                    }

                    // Abilita interazione col drag
                    enemyCard_third.layout.setOnDragListener(GameActivity.this);

                    // Cambia immagine carta nemico
                    enemyCard_third.imageEnemyCard.setImageResource(GameActivity.this.getResources().getIdentifier(
                            "drawable/" + enemyCard_third.image, null, GameActivity.this.getPackageName()));
                }
            }
            // Non-original ghost_image copies vanish at the end of every turn. Their statuses are
            // zeroed and their badges hidden. The drag listener is removed at once so nothing can
            // be dropped during the 1000 ms fade, and the view becomes GONE only when the fade
            // ends.
            if ("ghost_image".equals(enemyCard_first.innate) && !enemyCard_first.isOriginal) {
                enemyCard_first.isAlive = false;
                enemyCard_first.isAimed = false;
                enemyCard_first.shield = 0;
                enemyCard_first.mark = 0;
                enemyCard_first.poison = 0;
                enemyCard_first.burn = 0;
                enemyCard_first.weak = 0;
                enemyCard_first.electrify = 0;
                enemyCard_first.bleed = 0;
                enemyCard_first.layout_weak.setVisibility(View.GONE);
                enemyCard_first.layout_poison.setVisibility(View.GONE);
                enemyCard_first.layout_burn.setVisibility(View.GONE);
                enemyCard_first.layout_electrify.setVisibility(View.GONE);
                enemyCard_first.layout_bleed.setVisibility(View.GONE);
                enemyCard_first.layout_aimed.setVisibility(View.GONE);
                enemyCard_first.layout.setOnDragListener(null);
                enemyCard_first.layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        enemyCard_first.layout.setVisibility(View.GONE);
                    }});
            }
            if ("ghost_image".equals(enemyCard_second.innate) && !enemyCard_second.isOriginal) {
                enemyCard_second.isAlive = false;
                enemyCard_second.isAimed = false;
                enemyCard_second.shield = 0;
                enemyCard_second.mark = 0;
                enemyCard_second.poison = 0;
                enemyCard_second.burn = 0;
                enemyCard_second.weak = 0;
                enemyCard_second.electrify = 0;
                enemyCard_second.bleed = 0;
                enemyCard_second.layout_weak.setVisibility(View.GONE);
                enemyCard_second.layout_poison.setVisibility(View.GONE);
                enemyCard_second.layout_burn.setVisibility(View.GONE);
                enemyCard_second.layout_electrify.setVisibility(View.GONE);
                enemyCard_second.layout_bleed.setVisibility(View.GONE);
                enemyCard_second.layout_aimed.setVisibility(View.GONE);
                enemyCard_second.layout.setOnDragListener(null);
                enemyCard_second.layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        enemyCard_second.layout.setVisibility(View.GONE);
                    }});
            }
            if ("ghost_image".equals(enemyCard_third.innate) && !enemyCard_third.isOriginal) {
                enemyCard_third.isAlive = false;
                enemyCard_third.isAimed = false;
                enemyCard_third.shield = 0;
                enemyCard_third.mark = 0;
                enemyCard_third.poison = 0;
                enemyCard_third.burn = 0;
                enemyCard_third.weak = 0;
                enemyCard_third.electrify = 0;
                enemyCard_third.bleed = 0;
                enemyCard_third.layout_weak.setVisibility(View.GONE);
                enemyCard_third.layout_poison.setVisibility(View.GONE);
                enemyCard_third.layout_burn.setVisibility(View.GONE);
                enemyCard_third.layout_electrify.setVisibility(View.GONE);
                enemyCard_third.layout_bleed.setVisibility(View.GONE);
                enemyCard_third.layout_aimed.setVisibility(View.GONE);
                enemyCard_third.layout.setOnDragListener(null);
                enemyCard_third.layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        enemyCard_third.layout.setVisibility(View.GONE);
                    }});
            }
        }
    }

    /**
     * Player end-of-turn cleanup. onPreExecute resets turn values, settles the hand and redraws
     * it. The background thread waits out any pause and a short delay. onPostExecute then hands
     * control to either another player turn or the enemy turn.
     */
    public class TaskEndTurnReset extends AsyncTask<Integer, Void, Boolean> {
        @Override
        public Boolean doInBackground(Integer... integers) {
            try {
                synchronized (getPauseLock()) {
                    while (isPaused) {
                        try {
                            getPauseLock().wait();
                        } catch (InterruptedException e) {
                            // Ignora e continua finché non viene risvegliato
                        }
                    }
                }
                // DELAY CONTROLLATO: Rispetta il PAUSE
                if (isFastSpeedEnabled) {
                    // The reset delay is 600 ms at fast speed and 1000 ms at normal speed.
                    Thread.sleep(600);
                } else {
                    Thread.sleep(1000);
                }

                // A pause taken during the sleep holds the turn change here.
                synchronized (getPauseLock()) {
                    while (isPaused) {
                        try { getPauseLock().wait(); }
                        catch (InterruptedException e) { }
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Turn values and end-of-turn debuffs are processed while the old hand still exists.
            // The hand goes back to cardPile only when the player is neither a beast druid nor
            // blocked. Otherwise the cards are not returned to the pile.
            resetTurnValue();
            triggerEndTurnDebuff();
            // The immune badge stays visible only while player_immune is still set after the
            // end-of-turn debuffs.
            if (!player.player_immune) {
                badge_immune.setVisibility(View.GONE);
            }

            // ====================================================================
            // FASE 0: LOGICA DI SCARTO
            // ====================================================================

            if (!beastDruid && !isTurnBlocked) {
                // CASO 1: Non sei un druido e non eri bloccato
                // -> RILANCIA LE CARTE NEL DECK
                cardPile.addAll(handCardArrayList);
            } else {
                // CASO 2: Due sottocasi
                if (beastDruid) {
                    // 2A: Eri un druido -> Applica la trasformazione
                    runDruidBeastHumanForm(false);
                } else {
                    // 2B: Non eri un druido: le carte in mano non tornano nel deck
                    resetDruidState();
                }
            }

            // ====================================================================
            // FASE 1: LOGICA GRAFICA E RESET STANDARD
            // ====================================================================

            // Svuota la mano
            handCardArrayList.clear();

            // Riempi la mano con quattro carte vuote
            handCardArrayList.add(new HeroCard(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
            // The hand always holds four entries. Empty HeroCard objects fill the slots so the
            // adapter keeps four positions to redraw.
            handCardArrayList.add(new HeroCard(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
            handCardArrayList.add(new HeroCard(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
            handCardArrayList.add(new HeroCard(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));

            // Forza l'aggiornamento adapter
            cardAdapter.updateAllCardsWithRotation(true);

            // Aggiorna testo contatore pozzo
            cardCountText.setText(String.valueOf(cardPile.size()));

            // The enemy-turn banner appears only when isExtraTurn is 0. Any value other than 1
            // still leads to prepareEnemyTurn in onPostExecute.
            if (isExtraTurn == 0)  {
                showTurn(R.string.message_enemy_turn, false);
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                // Clears a player damage flash left from the last hit before the next turn starts.
                if (damageEffectPlayer.getVisibility() == View.VISIBLE) { damageEffectPlayer.setVisibility(View.INVISIBLE); }
                if (isExtraTurn == 1) {
                    // startPlayerTurn runs before setExtraTurn, so the new turn starts while
                    // isExtraTurn is still 1.
                    startPlayerTurn();
                    setExtraTurn();
                } else {
                    prepareEnemyTurn();
                }
            } else {
                // In caso di errore
                Log.d("TASK", "onPostExecute error");
            }
        }
    }
}
