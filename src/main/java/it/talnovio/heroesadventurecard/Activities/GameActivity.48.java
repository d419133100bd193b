package it.talnovio.heroesadventurecard.Activities;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    public class TaskEndTurnSkill extends AsyncTask<Integer, Void, Boolean> {
        @Override
        public Boolean doInBackground(Integer... TaskNumber) {
            try {
                synchronized (getPauseLock(GameActivity.this)) {
                    while (isPaused(GameActivity.this)) {
                        try {
                            getPauseLock(GameActivity.this).wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // Wait depending on the active skills
                if (isSkillHaste(GameActivity.this)) {
                    if (isSkillPirate(GameActivity.this)) {
                        Thread.sleep(1000);
                    } else {
                        Thread.sleep(200);
                    }
                } else {
                    Thread.sleep(800);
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
        public void onPostExecute(Boolean result) {
            setThreadCounter(GameActivity.this, getThreadCounter(GameActivity.this) + 1);
            if (result) {
                if (getThreadCounter(GameActivity.this) == 2) {
                    setThreadCounter(GameActivity.this, 0);
                    setTaskEndTurnReset(GameActivity.this, new TaskEndTurnReset());
                    getTaskEndTurnReset(GameActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    setTaskEndTurnSkill(GameActivity.this, new TaskEndTurnSkill());
                    getTaskEndTurnSkill(GameActivity.this).execute(getThreadCounter(GameActivity.this));
                }
            } else {
                Log.d("TASK", "onPostExecute error");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getThreadCounter(GameActivity.this) == 0) {
                if (getPlayer(GameActivity.this).player_bonus.contains("warrior3")) {

                    randomDamageDebuff(getPlayer(GameActivity.this).player_shield, 0, 0, 0, 0, 0, 0, 0, 3, 2, false, 1);
                }

                if (isSkillPaladin(GameActivity.this)) {
                    if (getHolyValue(GameActivity.this) > 0) {
                        if (isSkillPaladin(GameActivity.this)) {
                            setIncreaseDamageHoly(GameActivity.this, getHolyValue(GameActivity.this) + getIncreaseDamageHoly(GameActivity.this));
                        }
                        healPlayerUnflagged(GameActivity.this, getHolyValue(GameActivity.this), 2);
                        if (getPlayer(GameActivity.this).player_bonus.contains("paladin2")) {
                            if (getEnemy1(GameActivity.this).isAlive) {
                                burnEnemy(GameActivity.this, getEnemy1(GameActivity.this), getHolyValue(GameActivity.this));
                            }
                            if (getEnemy2(GameActivity.this).isAlive) {
                                burnEnemy(GameActivity.this, getEnemy2(GameActivity.this), getHolyValue(GameActivity.this));
                            }
                            if (getEnemy3(GameActivity.this).isAlive) {
                                burnEnemy(GameActivity.this, getEnemy3(GameActivity.this), getHolyValue(GameActivity.this));
                            }
                        }
                    }
                    if (getPlayer(GameActivity.this).player_skill_upgrade) {
                        int shield = getPlayer(GameActivity.this).player_maxLife * 10 / 100;
                        if (shield > 0) {
                            addShield(GameActivity.this, null, shield, 2);
                        }
                    }
                    if (getPlayer(GameActivity.this).player_bonus.contains("paladin4")) {

                        int random_damage = getPlayer(GameActivity.this).player_maxLife - getPlayer(GameActivity.this).player_life;

                        randomDamageDebuff(random_damage, 0, 0, 0, 0, 0, 0, 0, 3, 2, false, 1);
                    }
                }
                if (isSkillPirate(GameActivity.this)) {
                    if (getPirateValue(GameActivity.this) > 0) {
                        if (getEnemy1(GameActivity.this).isAlive) {
                            if (getEnemy1(GameActivity.this).isAimed) {
                                fireCannons(GameActivity.this, getEnemy1(GameActivity.this));
                            }
                        }
                        if (getEnemy2(GameActivity.this).isAlive) {
                            if (getEnemy2(GameActivity.this).isAimed) {
                                fireCannons(GameActivity.this, getEnemy2(GameActivity.this));
                            }
                        }
                        if (getEnemy3(GameActivity.this).isAlive) {
                            if (getEnemy3(GameActivity.this).isAimed) {
                                fireCannons(GameActivity.this, getEnemy3(GameActivity.this));
                            }
                        }
                    }
                }
                if (isSkillGears(GameActivity.this)) {
                    getGearStates(GameActivity.this)[0] = false;
                    getGearStates(GameActivity.this)[1] = false;
                    getGearStates(GameActivity.this)[2] = false;
                    getClassSkill1(GameActivity.this).clearAnimation();
                    getClassSkill2(GameActivity.this).clearAnimation();
                    getClassSkill3Image(GameActivity.this).clearAnimation();
                    getClassSkill1(GameActivity.this).setImageResource(R.drawable.gear_none);
                    getClassSkill2(GameActivity.this).setImageResource(R.drawable.gear_none);
                    getClassSkill3Image(GameActivity.this).setImageResource(R.drawable.gear_none);
                }
            } else if (getThreadCounter(GameActivity.this) == 1) {
                if (getPlayer(GameActivity.this).player_overcharged) {
                    runGainManaOvercharged(GameActivity.this);
                }
                if (getSkillSacredTunic(GameActivity.this) && getMaxhpTimes(GameActivity.this) > 0
                        && getPlayer(GameActivity.this).player_maxLife - getTemporaryHp(GameActivity.this) < 100) {
                    setMaxhpTimes(GameActivity.this, getMaxhpTimes(GameActivity.this) - 1);
                    getPlayer(GameActivity.this).player_maxLife++;
                    setHpProgressBar();
                }
                if (getSkillWandCombat(GameActivity.this)) {
                    damageAllUniqueDamage(getAttackCardsPlayedTurn(GameActivity.this), 3, 2, false, 1);
                    if (getPlayer(GameActivity.this).player_overcharged) {
                        if (getAttackCardsPlayedTurn(GameActivity.this) > 0) {
                            damageAllUniqueDamage(3, 3, 2, false, 1);
                        }
                    }
                }
                if (getSkillWandMagic(GameActivity.this)) {
                    damageAllUniqueDamage(getMagicCardsPlayedTurn(GameActivity.this), 3, 2, false, 1);
                    if (getPlayer(GameActivity.this).player_overcharged) {
                        if (getMagicCardsPlayedTurn(GameActivity.this) > 0) {
                            damageAllUniqueDamage(3, 3, 2, false, 1);
                        }
                    }
                }
                if (isSkillThunderBlast(GameActivity.this)) {
                    if (getPlayer(GameActivity.this).player_cardsPlayedTurn == 0) {

                        damageAllUniqueDamage(20, 3, 2, false, 1);
                        if (getEnemy1(GameActivity.this).isAlive) {
                            electrifyEnemy(GameActivity.this, getEnemy1(GameActivity.this), 2);
                        }
                        if (getEnemy2(GameActivity.this).isAlive) {
                            electrifyEnemy(GameActivity.this, getEnemy2(GameActivity.this), 2);
                        }
                        if (getEnemy3(GameActivity.this).isAlive) {
                            electrifyEnemy(GameActivity.this, getEnemy3(GameActivity.this), 2);
                        }
                    }
                }
                if (isSkillMonk(GameActivity.this)) {
                    if (getPlayer(GameActivity.this).player_bonus.contains("monk2")) {
                        if (getPlayer(GameActivity.this).player_cardsPlayedTurn == 0 && !isMonkBlocked(GameActivity.this)) {

                            runGainImmune(GameActivity.this);
                            getPlayer(GameActivity.this).player_maxLife -= 3;
                            if (getPlayer(GameActivity.this).player_maxLife < 1) {
                                getPlayer(GameActivity.this).player_maxLife = 1;
                            }
                            if (getPlayer(GameActivity.this).player_maxLife < getPlayer(GameActivity.this).player_life) {
                                getPlayer(GameActivity.this).player_life = getPlayer(GameActivity.this).player_maxLife;
                            }
                            setHpProgressBar();
                            applyMonkPenalty(GameActivity.this);
                        }
                    }
                }
                if (getPlayer(GameActivity.this).player_bonus.contains("cultist3")) {
                    int bleed = 0;

                    if (getEnemy1(GameActivity.this).isAlive) {
                        bleed += getEnemy1(GameActivity.this).bleed;
                    }
                    if (getEnemy2(GameActivity.this).isAlive) {
                        bleed += getEnemy2(GameActivity.this).bleed;
                    }
                    if (getEnemy3(GameActivity.this).isAlive) {
                        bleed += getEnemy3(GameActivity.this).bleed;
                    }
                    if (bleed > 0) {
                        addShield(GameActivity.this, null, bleed, 2);
                    }
                }
                if (getPlayer(GameActivity.this).player_bonus.contains("engineer1")) {

                    addShield(GameActivity.this, null, getCardRobotsGlobal(GameActivity.this), 2);
                }
                if (isSkillFortress(GameActivity.this)) {
                    if (getPlayer(GameActivity.this).player_shield == 0) {

                        addShield(GameActivity.this, null, 15, 2);
                    }
                }
                if (isSkillLivingMana(GameActivity.this)) {
                    if (getPlayer(GameActivity.this).player_mana > 0) {
                        damageAllUniqueDamage(8, 3, 2, false, 1);
                    }
                }
                if (isSkillPowerBattery(GameActivity.this)) {
                    if (getPlayer(GameActivity.this).player_mana > 0) {

                        gainStrengthFor(GameActivity.this, getPlayer(GameActivity.this).player_mana, false);
                    }
                }

                if (isSkillManaStone(GameActivity.this)) {
                    if (getPlayer(GameActivity.this).player_mana > 0) {

                        addShield(GameActivity.this, null, getPlayer(GameActivity.this).player_mana * 8, 2);
                    }
                }

                if (isSkillPoisonAttack(GameActivity.this)) {
                    if (getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).intent.equals("p")) {
                        triggerPoison(GameActivity.this, getEnemy1(GameActivity.this), 3);
                    }
                    if (getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).intent.equals("p")) {
                        triggerPoison(GameActivity.this, getEnemy2(GameActivity.this), 3);
                    }
                    if (getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).intent.equals("p")) {
                        triggerPoison(GameActivity.this, getEnemy3(GameActivity.this), 3);
                    }
                }

                if (isSkillParty(GameActivity.this)) {
                    int party = checkParty();
                    if (party > 0) {
                        if (getEnemy1(GameActivity.this).isAlive) {
                            triggerPoison(GameActivity.this, getEnemy1(GameActivity.this), party);
                        }
                        if (getEnemy2(GameActivity.this).isAlive) {
                            triggerPoison(GameActivity.this, getEnemy2(GameActivity.this), party);
                        }
                        if (getEnemy3(GameActivity.this).isAlive) {
                            triggerPoison(GameActivity.this, getEnemy3(GameActivity.this), party);
                        }
                    }
                }
                if (isSkillMultiplyDamage(GameActivity.this)) {
                    int damage = getDamageStacks(GameActivity.this);
                    damageAllUniqueDamage(damage * 7, 3, 2, false, 1);
                }
                if (getSkillWeakVortex(GameActivity.this)) {

                    if (getEnemy1(GameActivity.this).isAlive) {
                        if (getEnemy1(GameActivity.this).weak > 0) {
                            applyDefaultDamage(GameActivity.this, getEnemy1(GameActivity.this), getEnemy1(GameActivity.this).weak, 3, 2);
                        }
                    }
                    if (getEnemy2(GameActivity.this).isAlive) {
                        if (getEnemy2(GameActivity.this).weak > 0) {
                            applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).weak, 3, 2);
                        }
                    }
                    if (getEnemy3(GameActivity.this).isAlive) {
                        if (getEnemy3(GameActivity.this).weak > 0) {
                            applyDefaultDamage(GameActivity.this, getEnemy3(GameActivity.this), getEnemy3(GameActivity.this).weak, 3, 2);
                        }
                    }
                }
                if (isSkillMasterToxins(GameActivity.this)) {
                    boolean makeItRain = false;
                    if (getEnemy1(GameActivity.this).isAlive) {
                        if (getEnemy1(GameActivity.this).poison > 0 && getEnemy1(GameActivity.this).weak > 0) {
                            makeItRain = true;
                        }
                    }
                    if (getEnemy2(GameActivity.this).isAlive) {
                        if (getEnemy2(GameActivity.this).poison > 0 && getEnemy2(GameActivity.this).weak > 0) {
                            makeItRain = true;
                        }
                    }
                    if (getEnemy3(GameActivity.this).isAlive) {
                        if (getEnemy3(GameActivity.this).poison > 0 && getEnemy3(GameActivity.this).weak > 0) {
                            makeItRain = true;
                        }
                    }
                    if (makeItRain) {

                        gainStrengthFor(GameActivity.this, 1, false);

                        addResistance(GameActivity.this, 1, false);
                    } else {
                        callRemoveBuffs(GameActivity.this);
                    }
                }
                if (getSkillVampiricDagger(GameActivity.this)) {
                    int o = 0;
                    ArrayList handCards = getHandCardArrayList(GameActivity.this);
                    for (Object card : handCards) {
                        if (((HeroCard) card).type.equals("1")) {
                            o++;
                        }
                    }
                    if (o > 0) {
                        healPlayerUnflagged(GameActivity.this, o, 2);
                        if (getEnemy1(GameActivity.this).isAlive) {
                            bleedEnemy(GameActivity.this, getEnemy1(GameActivity.this), o);
                        }
                        if (getEnemy2(GameActivity.this).isAlive) {
                            bleedEnemy(GameActivity.this, getEnemy2(GameActivity.this), o);
                        }
                        if (getEnemy3(GameActivity.this).isAlive) {
                            bleedEnemy(GameActivity.this, getEnemy3(GameActivity.this), o);
                        }
                    }
                }
            }
        }
    }

    public class SetDungeonScore extends AsyncTask<String, Void, String> {
        int dID;
        String gUser;
        String gID;
        int dScore;
        int dDiffLevel;
        Button menu;

        public SetDungeonScore(int num) {
            dScore = num;
        }

        @Override
        public String doInBackground(String... params) {
            String result = "";
            HttpURLConnection urlConnection = null;

            try {
                if (!gUser.equals("")) {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL("https://api.cardgame.example/dungeon.php?" +
                            "fun=1&score=" + dScore + "&user=" + URLEncoder.encode(gUser, "UTF-8") +
                            "&dungeon=" + dID + "&idg=" + URLEncoder.encode(gID, "UTF-8")
                            + "&diff=" + dDiffLevel + "&pass=" + Utils.GeneratePassword(dScore, gUser, dID)).openConnection());

                    if (urlConnection.getResponseCode() == 200) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        // convert inputstream to string
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null)
                            result += line;
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                Log.i("SetDungeonScore", "RESULT: " + result);
                if (result.equals("UPDATED") || result.equals("CREATED")) {
                    getPreferencesEditor(GameActivity.this).putInt("tournament_bestPos", dScore);
                    getPreferencesEditor(GameActivity.this).commit();
                }
                if (result.equals("UPDATED") || result.equals("CREATED") || result.equals("NOT UPDATED") ||
                        result.equals("ENDED")) {

                    menu.setVisibility(View.VISIBLE);
                } else onTournamentScoreFailed(GameActivity.this);


            } else {
                onTournamentScoreFailed(GameActivity.this);
            }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            gUser = getSharedPreferences2(GameActivity.this).getString("googlePlayUser", "");
            gID = getSharedPreferences2(GameActivity.this).getString("googlePlayId", "");
            dID = getSharedPreferences2(GameActivity.this).getInt("tournament_id", 0);
            dDiffLevel = getSharedPreferences2(GameActivity.this).getInt("difficulty_level", 1);
            menu = (Button) getDialogTournamentGameOver(GameActivity.this).findViewById(R.id.mainMenuBtn);
            menu.setVisibility(View.INVISIBLE);
        }
    }
}
