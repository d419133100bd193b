package it.talnovio.heroesadventurecard.Activities;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    //Nemico 1
    private EnemyCard enemy1 = new EnemyCard(false);
    //Nemico 2
    private EnemyCard enemy2 = new EnemyCard(false);
    //Nemico 3
    private EnemyCard enemy3 = new EnemyCard(false);
    private Player player = new Player();

    public void triggerRuneBlue() {
        // Rune levels are compared as strings. A null level throws NullPointerException, and any
        // other unmatched value does nothing. Levels 3 and 4 reuse the amounts 1 and 2 but pass
        // false as the second argument.
        switch (player.lvl_rune_3) {
            case "1":
                gainStrength(1, true, true);
                gainResistance(1, true);
                break;
            case "2":
                gainStrength(2, true, true);
                gainResistance(2, true);
                break;
            case "3":
                gainStrength(1, false, true);
                gainResistance(1, false);
                break;
            case "4":
                gainStrength(2, false, true);
                gainResistance(2, false);
                break;
        }
    }

    public void triggerRuneGreen() {
        switch (player.lvl_rune_1) {
            case "1":
                gainShield(null, true, 4, 2);
                break;
            case "2":
                gainShield(null, true, 8, 2);
                break;
            case "3":
                gainShield(null, true, 12, 2);
                playerHeal(false, 1, 2);
                break;
            case "4":
                gainShield(null, true, 16, 2);
                playerHeal(false, 3, 2);
                break;
        }
    }

    public void triggerRuneRed() {
        int value = 0;
        int times = 3;
        Boolean magic = false;
        // Levels 3 and 4 apply burn to each living enemy before the damage call below. An
        // unmatched level still calls it with a value of 0.
        switch (player.lvl_rune_2) {
            case "1":
                value = 4;
                break;
            case "2":
                value = 8;
                break;
            case "3":
                if (enemy1.isAlive) {
                    applyBurn(enemy1, 3);
                }
                if (enemy2.isAlive) {
                    applyBurn(enemy2, 3);
                }
                if (enemy3.isAlive) {
                    applyBurn(enemy3, 3);
                }
                value = 12;
                break;
            case "4":
                if (enemy1.isAlive) {
                    applyBurn(enemy1, 9);
                }
                if (enemy2.isAlive) {
                    applyBurn(enemy2, 9);
                }
                if (enemy3.isAlive) {
                    applyBurn(enemy3, 9);
                }
                value = 16;
                break;
        }
        damageAllUniqueDamage(value, times, 2, magic, 1);
    }

    public void triggerRedYellow() {
        int value = 0;
        int times = 0;
        // Only levels 3 and 4 set a repeat count; levels 1 and 2 pass times = 0. An unmatched
        // level passes value 0 and times 0.
        switch (player.lvl_rune_4) {
            case "1":
                value = 10;
                break;
            case "2":
                value = 20;
                break;
            case "3":
                value = 30;
                times = 3;
                break;
            case "4":
                value = 40;
                times = 6;
                break;
        }
        randomDamageDebuff(value, 0, times, 0, 0, 0, 0, 0, 3, 2, false, 1);
    }

    public class TaskEndTurnCardDamage extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public Boolean doInBackground(Integer... integers) {

            try {

                // Waits while the game is paused. An interrupt is swallowed and the loop re-checks
                // the flag, so only a resume lets the task go on.
                synchronized (getPauseLock(GameActivity.this)) {
                    while (isPaused(GameActivity.this)) {
                        try {
                            getPauseLock(GameActivity.this).wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

                if (hand_card_arraylist.get(thread_counter).text.contains(
                    "not_played_damage")) {
                    Thread.sleep(400);
                }

                // Checked again after the sleep, so a pause that starts during it holds back
                // onPostExecute and the next chained task.
                synchronized (getPauseLock(GameActivity.this)) {
                    while (isPaused(GameActivity.this)) {
                        try {
                            getPauseLock(GameActivity.this).wait();
                        } catch (InterruptedException ignored) {
                        }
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
            Log.d("TaskEndTurnCardDamage", hand_card_arraylist.size() + " - " + thread_counter);
            // This runs on the UI thread before doInBackground, so the card's effects land first
            // and the 400 ms pause follows them. A text carrying several tags applies each
            // matching effect, in this order.
            if (hand_card_arraylist.get(thread_counter).text.contains("not_played_damage")) {
                // Integer.parseInt throws NumberFormatException if the card's damage text is not a
                // whole number; the same holds for weak and damageself below.
                int damage = calculateDamageAfterShield(null, Integer.parseInt(
                        hand_card_arraylist.get(thread_counter).damage), 0);
                progressPlayerHp(damage, 1);
            }
            if (hand_card_arraylist.get(thread_counter).text.contains("not_played_hp")) {
                gainDefaultTemporaryMaxHp();
            }
            if (hand_card_arraylist.get(thread_counter).text.contains(
                "not_played_weak_damage_all")) {
                int damage = Integer.parseInt(
                        hand_card_arraylist.get(thread_counter).damage
                );
                if (enemy1.isAlive) {
                    applyDefaultDamage(enemy1, damage, 1, 0);
                    triggerWeak(enemy1, Integer.parseInt(
                                    hand_card_arraylist.get(thread_counter).weak
                            )
                    );
                }
                if (enemy2.isAlive) {
                    applyDefaultDamage(enemy2, damage, 1, 0);
                    triggerWeak(enemy2, Integer.parseInt(
                                    hand_card_arraylist.get(thread_counter).weak
                            )
                    );
                }
                if (enemy3.isAlive) {
                    applyDefaultDamage(enemy3, damage, 1, 0);
                    triggerWeak(enemy3, Integer.parseInt(
                                    hand_card_arraylist.get(thread_counter).weak
                            )
                    );
                }
            }
            if (hand_card_arraylist.get(thread_counter).text.contains(
                "not_played_remove_shield")) {
                removeShield();
            }
            if (hand_card_arraylist.get(thread_counter).text.contains(
                "not_played_resistance_armored")) {
                runGainArmored(1);
                addResistance(1, false);
            }
            if (hand_card_arraylist.get(thread_counter).text.contains(
                    "not_played_armor_ancient")) {
                // Shield is the checkTarget result times (resistance + 2). For example, resistance
                // 1 with a target of 2 gives 6. A total of zero or less adds nothing.
                int resistance = checkResistance();

                resistance += 2;
                int total = checkTarget(hand_card_arraylist.get(thread_counter)) *
                        resistance;
                if (total >0 ) {
                    addShield(null, total, 1);
                }
            }
            if (hand_card_arraylist.get(thread_counter).text.contains(
                "not_played_sacrifice")) {
                int damage = Integer.parseInt(
                        hand_card_arraylist.get(thread_counter).damageself
                );
                applySacrifice(damage);
            }
            if (hand_card_arraylist.get(thread_counter).text.contains(
                "not_played_coin")) {
                gainOrLoseCoin(5, false);
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {

                // Each run handles one hand slot: indices 0 to 3 are processed once each, so the
                // hand must hold at least four cards. After slot 3 the counter is reset to 0
                // before the skill task reuses it.
                if (thread_counter < 3) {
                    thread_counter++;
                } else if (thread_counter >= 3) {
                    thread_counter = 0;
                    task_end_turn_skill = new TaskEndTurnSkill();
                    task_end_turn_skill.execute(thread_counter);
                    return;
                }

                task_end_turn_card_damage = new TaskEndTurnCardDamage();
                task_end_turn_card_damage.execute(thread_counter);

            } else {
                Log.d("CARDS", "onPostExecute error");
            }
        }
    }

    public class TaskStartEnemyTurn extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Captured when the task is built, so each chained task sees the current three enemy
         * fields. It is indexed by thread_counter, 0 to 2.
         */
        final EnemyCard[] enemyIds = {enemy1, enemy2, enemy3};

        @Override
        public Boolean doInBackground(Integer... integers) {

            try {
                synchronized (getPauseLock(GameActivity.this)) {
                    while (isPaused(GameActivity.this)) {
                        try {
                            getPauseLock(GameActivity.this).wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

                // A dead enemy's slot is skipped with no delay. A living one waits 1600 ms, or 800
                // ms if fast or multi-attacking, or 1200 ms with the pirate skill as well.
                if (enemyIds[thread_counter].isAlive) {
                    if (isFastEnemy || isMultipleAttack) {
                        if (isSkillPirate) {
                            Thread.sleep(1200);
                        } else {
                            Thread.sleep(800);
                        }
                    } else {
                        Thread.sleep(1600);
                    }
                }

                synchronized (getPauseLock(GameActivity.this)) {
                    while (isPaused(GameActivity.this)) {
                        try {
                            getPauseLock(GameActivity.this).wait();
                        } catch (InterruptedException ignored) {
                        }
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
            if (enemyIds[thread_counter].isAlive) {
                if (!isFinished) {
                    enemyAction(thread_counter, enemyIds[thread_counter]);
                }
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Boolean success) {

            // While attacking ("a"), the same enemy is repeated instead of advancing. With times =
            // 3 it acts three runs. Without times, multipleLimit = 2 gives 3 runs, since the limit
            // counts extra attacks.
            if (isMultipleAttack && enemyIds[thread_counter].times != 0 && "a".equals(enemyIds[thread_counter].intent)) {
                Log.d("MULTIPLE", "isMultipleattack and attack");
                incrementMultipleAttack++;
                if (incrementMultipleAttack >= enemyIds[thread_counter].times) {
                    Log.d("MULTIPLE", "incremento thread 1");
                    thread_counter++;
                    incrementMultipleAttack = 0;
                }
            } else if (isMultipleAttack && multipleLimit > 0 && "a".equals(enemyIds[thread_counter].intent)) {
                Log.d("MULTIPLE", "isMultipleattack and attack");
                incrementMultipleAttack++;
                if (incrementMultipleAttack >= multipleLimit+1) {
                    Log.d("MULTIPLE", "incremento thread 1");
                    thread_counter++;
                    incrementMultipleAttack = 0;
                }
            } else {
                Log.d("MULTIPLE", "incremento thread 2");
                thread_counter++;
            }
            Log.d("MULTIPLE", "success: " + success);
            if (success) {
                // After the third enemy the chain ends in checkBurn. Once isFinished is set, no
                // further task is started and checkBurn is skipped.
                if (thread_counter == 3) {
                    if (!isFinished) {
                        checkBurn();
                        return;
                    }
                } else {
                    if (!isFinished) {
                        Log.d("MULTIPLE", "new task");
                        task_tart_enemy_turn = new TaskStartEnemyTurn();
                        task_tart_enemy_turn.execute(thread_counter);
                    }
                }

            } else {
                Log.d("TASK", "onPostExecute error");
            }
        }
    }
}
