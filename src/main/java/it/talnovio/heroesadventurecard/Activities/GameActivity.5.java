package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import unnamed.AchievementService;
import unnamed.DelimitedAppender;
import unnamed.StringFormatter;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private int enemyAbilityValue = 0;

    private boolean malusActive = false;

    private boolean enemyDamaged = false;

    private boolean ritualActive = true;

    private boolean immuneActive = false;

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private Player player = new Player();

    private boolean isCombatCard = false;

    private int playedWound = 0;

    private int matchManaUsed = 0;

    private int totalDamageSingleCard = 0;

    private int highestDamage = 0;

    private int damageTaken = 0;

    private boolean skill_assassin = false;

    private int attackSavedPosition = 0;

    private boolean warriorbonusTriggered = false;

    private int attackWarrior = 0;

    private boolean barbarian_active_berserk = false;

    private int position;

    private TextView textViewBonus, textViewBonus2, textViewWarden, textCoin,  textGem, textViewDeathDiary;


    private boolean skill_warden = false;

    private int wardenValue = 0;

    private boolean skill_pirate = false;

    private boolean skill_earth_strike = false;

    private boolean skill_thunder_strike = false;

    private boolean skill_infernal_skull = false;

    private boolean skill_death_diary = false;

    private int deadly_notes, permanent_resistance, permanent_strength, deadly_notes_count = 0;

    private int increase_damage_mecha = 4;

    private FontHelper fh;

    private SharedPreferences sharedpreferences;
    private int difficulty_mode;

    private SharedPreferences.Editor editor;

    /**
     * Resolves one hit on enemyCard and returns "kill" if it killed the enemy, otherwise "".
     * typeDamage 0 and 1 both count as attacks throughout. The result stays "" whenever dmg is 0
     * or the enemy was already dead, so every kill-gated reward below also needs damage on a
     * living enemy.
     */
    private String applyDamage(EnemyCard enemyCard, int damage, final int cardEffect, final int typeDamage, boolean damageModifier, int increaseValue) {
        // Parametri
        // enemy_card: Carta nemico selezionata
        // damage: danno inflitto
        // cardEffect: tipo effetto della carta
        // typeDamage: tipo di danno (0 e 1 attacco, 2 skill, 3 veleno, 4 brucia, 5 spine, 6 sanguinamento, 7 elettrificato)
        int dmg = 0;

        //TextView
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView textViewDamage = new TextView(GameActivity.this);
        textViewDamage.setLayoutParams(params);
        textViewDamage.setGravity(Gravity.CENTER);

        //BONUS Warrior: Quarta carta attacco sullo stesso nemico: danno doppio.
        if (player.player_bonus.contains("warrior5")) {
            if (typeDamage == 1 || typeDamage == 0) {
                // attackSavedPosition 0 means no target yet. The first combat-card attack locks
                // onto that enemy. Hits on other enemies are not counted and do not reset the
                // counter.
                if (isCombatCard && (attackSavedPosition == enemyCard.position || attackSavedPosition == 0)) {
                    attackSavedPosition = enemyCard.position;
                    if (++attackWarrior == 4) {
                        warriorbonusTriggered = true;
                        attackWarrior = 0;
                        if (player.player_bonus_extra == 5)
                            textViewBonus.setText(String.valueOf(0));
                        if (player.player_bonus_extra2 == 5)
                            textViewBonus2.setText(String.valueOf(attackWarrior));
                    } else {
                        if (player.player_bonus_extra == 5) {
                            textViewBonus.setText(String.valueOf(attackWarrior));
                        }
                        if (player.player_bonus_extra2 == 5)
                            textViewBonus2.setText(String.valueOf(attackWarrior));
                    }
                }

                // On the fourth hit only type 1 damage is doubled, e.g. 7 becomes 14. Both attack
                // types are still forced through checkModificatoriDanno instead of the shield
                // calculation.
                if (warriorbonusTriggered) {
                    if (typeDamage != 0){
                        damage = damage + damage;
                    }
                    warriorbonusTriggered = false;
                    damageModifier = true;
                }
            }
        }

        //Verifica scudi
        if (!damageModifier) {
            dmg = calculateDamageAfterShield(enemyCard, damage, typeDamage);
        } else {
            dmg = checkModificatoriDanno(enemyCard, damage, typeDamage);
        }
        //Immuni Ice power
        if (enemyCard.innate.contains("ice_power") && immuneActive) {
            dmg = 0;
        }
        //Frost aura: immune a elettrificato
        if ((enemyCard.innate.contains("frost_aura") && dmg > 0 && typeDamage == 7)) {
            dmg = 0;
        }
        //Legendary dragon: dimezza il danno che non viene da attacco
        if ("legendary_dragon".equals(enemyCard.innate) && typeDamage != 1 && typeDamage != 0 && dmg > 0) {
            // Integer division rounds down, e.g. 7 becomes 3.
            dmg = dmg / 2;
        }
        //Tipo Molten: Gli attacchi da brucia non possono danneggiare.
        if (enemyCard.innate.contains("molten") && typeDamage == 4 && dmg > 0) {
            dmg = 0;
        }
        //Flame Power: Immune brucia.
        if (enemyCard.innate.contains("flame_power") && typeDamage == 4 && dmg > 0) {
            dmg = 0;
        }
        //Casi speciali, non danneggiare qualora intent sia su pause
        if (enemyCard.innate.contains("golden_armor") && enemyCard.intent.equals("p")) {
            dmg = 0;
        }
        //Ritual sacrifice
        if (enemyCard.innate.contains("ritual_sacrifice") && ritualActive) {
            dmg = 0;
        }
        //Help: nessun danno tranne che dall'effetto 16.
        if (enemyCard.innate.contains("help") && ritualActive && cardEffect != 16) {
            dmg = 0;
        }
        //Gestione DAMAGE BLOCK: max 5 danno
        if (enemyCard.innate.contains("damage_block") && dmg > 5) {
            dmg = 5;
        }

        if ("totem_protection".equals(enemyCard.innate) && (enemy1.isAlive || enemy3.isAlive)) {
            dmg = 0;
        }

        if ("sword_radiance".equals(enemyCard.innate)) {
            if(enemy1.isAlive && enemy1.name.equals("Sword Sentinel")) {
                dmg = 0;
            } else if(enemy2.isAlive && enemy2.name.equals("Sword Sentinel")) {
                dmg = 0;
            } else if(enemy3.isAlive && enemy3.name.equals("Sword Sentinel")) {
                dmg = 0;
            }
        }

        //Non subisce danno se non da ethereal
        if (enemyCard.innate.contains("ethereal") && !enemyCard.innate.contains("ethereal_blade")) {
            if (cardEffect != 15)
                dmg = 0;
        }

        //Dark Ghost: il danno subito colpisce anche enemy3.
        if (enemyCard.name.equals("Dark Ghost")) {
            // Dark Ghost passes its final damage on to enemy3 as skill damage with effect 15, so
            // ethereal does not block it. It takes the non-modifier shield path again.
            applyDamage(enemy3, dmg, 15, 2, false, 1);
        }

        if (enemyCard.name.equals("Mushroom Guard")) {
            if(enemy2.isAlive) {
                // enemy2's maximum life is raised by the damage dealt before it is healed by the
                // same amount.
                enemy2.maxLife = enemy2.maxLife + dmg;
                applyHeal(enemy2, false, dmg);
            }
        }

        //Logica visualizzazione TextView
        textViewDamage.setText(String.valueOf(dmg));
        textViewDamage.setTextColor(Color.WHITE);
        textViewDamage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        fh.setFont(textViewDamage);
        textViewDamage.setShadowLayer(3, 0, 0, getResources().getColor(R.color.red));

        //BONUS WARDEN Root: Danno carte.
        if (skill_warden && enemyCard.isRooted && dmg > 0) {
            wardenValue++;
            textViewWarden.setText(String.valueOf(wardenValue));
        }

        //ASSASSIN BONUS: Ogni volta che colpisci un nemico, viene marchiato.
        if (skill_assassin && isCombatCard && dmg > 0 && (typeDamage == 1 || typeDamage == 0)) {
            //BONUS assassin5: 3 di sanguinamento se il nemico è in pausa.
            if (player.player_bonus.contains("assassin5") && enemyCard.intent.equals("p")) {
                applyBleed(enemyCard, 3);
            }

            checkAssassinMark(enemyCard, false);
        }

        //Bonus BARBARIAN
        if (player.player_bonus.contains("barbarian3")) {
            if (barbarian_active_berserk && dmg > 0 && (typeDamage == 1 || typeDamage == 0)) {
                if (player.player_strength > 0) {
                    applyBleed(enemyCard, player.player_strength);
                }
            }
        }

        //Salva il danno più alto
        if (dmg > highestDamage)
            highestDamage = dmg;

        // The floating label is added even when dmg is 0, so blocked hits show "0".
        enemyCard.relativeEnemy.addView(textViewDamage);
        animationTextOrientation(textViewDamage, enemyCard.position, enemyCard.relativeEnemy);

        if (dmg > 0) {
            // Sums damage over successive calls for the same card. It is not reset in this method.
            totalDamageSingleCard += dmg;

            showDamageEffect(cardEffect, enemyCard);
        }

        //Effetto 24: cura il player del danno inflitto.
        if (dmg > 0) {
            if (cardEffect == 24) {
                playerHeal(false, dmg, 1);
            }
        }

        //MAGMA SKIN: danneggiarlo applica un debuff al player.
        if (dmg > 0) {
            if (enemyCard.innate.contains("magma_skin") && cardEffect != 3) {
                applyDebuffPlayer(1, 1);
            }
        }

        //Sentinel Eye: colpito in mischia passa ad attaccare e applica un debuff al player.
        String check = "";
        if (dmg > 0) {
            if (enemyCard.innate.contains("sentinel_eye")) {
                if (typeDamage == 1 || typeDamage == 0) {
                    // While the player is blind the intent text is cleared, but the intent still
                    // becomes attack.
                    if (player.player_blind > 0) {
                        enemyCard.textEnemyIntent.setText("");

                    } else {
                        enemyCard.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);

                        if (enemyCard.innate.contains("multiple_hit") || enemyCard.innate.contains("triforce") || (enemyCard.innate.contains("infernal_inscription") && enemyAbilityValue > 0)) {
                            if (enemyCard.innate.contains("infernal_inscription")) {
                                StringBuilder builder = new StringBuilder();
                                StringFormatter.appendAttack(this, enemyCard, enemyCard.attack, builder, "x");
                                enemyCard.textEnemyIntent.setText(builder.append(enemyAbilityValue + 1).toString());

                            } else {
                                StringBuilder builder = new StringBuilder();
                                StringFormatter.appendAttack(this, enemyCard, enemyCard.attack, builder, "x");
                                DelimitedAppender.appendAndSetText(builder, enemyCard.times, enemyCard.textEnemyIntent);

                            }
                        } else {
                            StringFormatter.showAttack(this, enemyCard, enemyCard.attack, enemyCard.textEnemyIntent);
                        }
                    }
                    enemyCard.intent = "a";

                    applyDebuffPlayer(2, 1);
                }
            }
        }

        //TRICK OF DEATH: Ogni volta che il nemico viene danneggiato.
        if (dmg > 0) {
            if (enemyCard.innate.contains("trick_death")) {
                enemyDamaged = true;
            }
        }


        //Good colpito: passa ad attaccare, il bad (enemy2) se vivo va in pausa.
        if (dmg > 0) {
            // Effect 3 never triggers the swap. Only enemy2 is checked for the "bad" partner,
            // which is paused.
            if ("good".equals(enemyCard.innate) && cardEffect != 3) {
                if (player.player_blind > 0) {
                    enemyCard.textEnemyIntent.setText("");

                } else {
                    enemyCard.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    StringFormatter.showAttack(this, enemyCard, enemyCard.attack, enemyCard.textEnemyIntent);
                }

                enemyCard.intent = "a";

                if (enemy2.isAlive) {
                    if ("bad".equals(enemy2.innate)) {
                        if (player.player_blind > 0) {
                            enemy2.textEnemyIntent.setText("");

                        } else {
                            enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                            enemy2.textEnemyIntent.setText("");
                        }
                        enemy2.intent = "p";
                    }
                }
            }
        }

        //Immunity defense: guadagna 3 scudi quando subisce danno
        if (dmg > 0) {
            if (enemyCard.innate.contains("immunity_defense")) {
                gainShield(enemyCard, true, 3, 4);
            }
        }

        //Desert Resilience: Guadagna 5 scudi ogni volta che viene colpito da un attacco.
        if (dmg > 0) {
            if (enemyCard.innate.contains("desert_resilience") && (typeDamage == 1 || typeDamage == 0)) {
                gainShield(enemyCard, true, 5, 4);
            }
        }

        //Ethereal Blades:
        if (dmg > 0) {
            if (enemyCard.innate.contains("ethereal_blades") && (typeDamage == 1 || typeDamage == 0)) {
                // enemyAbilityValue is one field shared by every enemy ability counter in this
                // activity, not a per-enemy value.
                enemyAbilityValue++;
                enemyCard.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            }
        }

        //Infernal Inscription:
        if (dmg > 0) {
            if (enemyCard.innate.contains("infernal_inscription") && (typeDamage == 1 || typeDamage == 0)) {
                // Capped at 3. An attacking enemy2 shows its attack as x(value + 1), e.g. value 2
                // shows "x3".
                if (enemyAbilityValue < 3) {
                    enemyAbilityValue++;
                    enemyCard.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                    if (enemy2.intent.equals("a")) {
                        StringBuilder builder = new StringBuilder();
                        StringFormatter.appendAttack(this, enemy2, enemy2.attack, builder, "x");
                        enemy2.textEnemyIntent.setText(builder.append(enemyAbilityValue + 1).toString());
                    }
                }
            }
        }

        //Iron Body: ogni colpo incrementa il contatore.
        if (dmg > 0) {
            if (enemyCard.innate.contains("iron_body")) {
                enemyAbilityValue++;
                enemyCard.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            }
        }

        //Smoke Curtain:
        if (dmg > 0) {
            if (enemyCard.innate.contains("smoke_curtain")) {
                // Capped at 2.
                if (enemyAbilityValue < 2) {
                    enemyAbilityValue++;
                    enemyCard.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                }
            }
        }

        //DRUID II: il danno da spine avvelena
        if (dmg > 0) {
            if (player.player_bonus.contains("druid2") && typeDamage == 5)
                applyPoison(enemyCard, dmg);
        }

        //Controlla Elettrificato.
        if (dmg > 0 && (typeDamage == 1 || typeDamage == 0)) {
            // Each attack hit on an electrified enemy deals its electrify value as electrify
            // damage, then spends one stack. The pre-decrement shows the new count. The stack is
            // clamped at 0 and hidden when used up.
            if (enemyCard.electrify > 0) {
                damageAllUniqueDamage(enemyCard.electrify, 6, 7, false, 1);
                enemyCard.textEnemyElectrify.setText(String.valueOf(--enemyCard.electrify));
                if (enemyCard.electrify <= 0) {
                    enemyCard.layout_electrify.setVisibility(View.GONE);
                    enemyCard.electrify = 0;
                }
            }
        }

        //WIZARD IV: il danno da veleno attiva l'elettrificato
        if (player.player_bonus.contains("wizard4") && dmg > 0 && typeDamage == 3) {

            if (enemyCard.electrify > 0) {
                damageAllUniqueDamage(enemyCard.electrify, 6, 7, false, 1);
                decreaseElectrify(enemyCard);
            }
        }

        //Visualizza messaggio e rimuovi hp alla carta nemica.
        if (dmg > 0 && enemyCard.isAlive) {
            if (typeDamage == 4) {
                gameLogString.appendLine(enemyCard.name + " receives <font color=#e43507>" + dmg + " damage</font> from burn");
            } else if (typeDamage == 3) {
                gameLogString.appendLine(enemyCard.name + " receives <font color=#58a828>" + dmg + " damage</font> from poison");
            } else if (typeDamage == 7) {
                gameLogString.appendLine(enemyCard.name + " receives <font color=#f9d256>" + dmg + " damage</font> from electrify");
            } else if (typeDamage == 6) {
                gameLogString.appendLine(enemyCard.name + " receives <font color=#e3342f>" + dmg + " damage</font> from bleed");
            } else if (typeDamage == 5) {
                gameLogString.appendLine(enemyCard.name + " receives <font color=#526944>" + dmg + " damage</font> from thorns");
            } else if (typeDamage == 2) {
                gameLogString.appendLine(enemyCard.name + " receives <font color=#99ccff>" + dmg + " damage</font> from skill");
            } else {
                gameLogString.appendLine(enemyCard.name + " receives " + dmg +" damage");
            }

            // setEnemyHp is called only for a living target, so this is the only place check can
            // become "kill".
            check = setEnemyHp(enemyCard, dmg, 0);
            if (check.equals("kill")) {
                gameLogString.appendLine(enemyCard.name + "<b> killed</b>");
            }

            //OBLIVION
            if (malusActive && player.oblivion_level > 0) {
                // Integer percentage of the damage dealt, e.g. level 15 and 10 dmg gives 150/100 =
                // 1. With 6 dmg it gives 90/100 = 0, so nothing is dealt or logged. It reduces to
                // nothing unless malusActive.
                int oblivion_dmg = player.oblivion_level * dmg / 100;
                if(oblivion_dmg > 0) {
                    gameLogString.appendLine("OBLIVION DAMAGE");
                    // Calcola armatura
                    oblivion_dmg = calculateDamageAfterShield(null, oblivion_dmg, 2);
                    playerHpProgress(oblivion_dmg, 0, 22);
                }
            }

        }

        //Achievement Poison
        if (dmg >= 100 && typeDamage == 3) {
            AchievementService.getInstance().unlock(getString(R.string.achievement_poison_sting));
        }
        //Achievement Bruciato
        if (dmg >= 100 && typeDamage == 4) {
            AchievementService.getInstance().unlock(getString(R.string.achievement_heat_stroke));
        }
        //Achievement Spine
        if (dmg >= 100 && typeDamage == 5) {
            AchievementService.getInstance().unlock(getString(R.string.achievement_porcupine));
        }

        //Se usi skill Infernal skull
        if (dmg > 0) {
            if (skill_infernal_skull && typeDamage == 4) {
                sacrificeHp(1);
            }
        }

        //Paladin II: Quando un nemico subisce danno da brucia guadagni 1 hp
        if (dmg > 0) {
            if (player.player_bonus.contains("paladin2") && typeDamage == 4) {
                playerHeal(false, 1, 2);
            }
        }

        //Cultist V: il sanguinamento cura 2 hp, se uccide dà più mana.
        if (dmg > 0) {
            if (player.player_bonus.contains("cultist5") && typeDamage == 6) {
                playerHeal(false, 2, 2);
                if (check.equals("kill")) {
                    // A bleed kill raises both current and maximum mana by 1.
                    player.player_mana++;
                    player.player_maxMana++;
                }
            }
        }

        //LOGICA SKILL EARTH STRIKE: colpendo in mischia aggiungo scudi e spine (3 se overcharged, altrimenti 1)
        if (dmg > 0) {
            if (skill_earth_strike && (typeDamage == 1 || typeDamage == 0)) {
                int earth_strike_value = 1;
                // Overcharged gives 3 thorns and 3 shield instead of 1 and 1.
                if (player.player_overcharged) {
                    earth_strike_value = 3;
                }
                gainThorns(earth_strike_value, true);
                gainShield(null, true, earth_strike_value, 2);
            }
        }

        //LOGICA SKILL PIRATE: rimuove il mirino dalla carta uccisa.
        if (skill_pirate && check.equals("kill") && enemyCard.isAimed) {
            enemyCard.isAimed = false;
            enemyCard.layout_aimed.setVisibility(View.INVISIBLE);
        }

        //Skill WARDEN: Libero carta
        if (skill_warden && check.equals("kill") && enemyCard.isRooted) {
            enemyCard.isRooted = false;
        }

        // Quest rewards need enemyAbilityValue above 0 plus a kill from this hit. Values kept in
        // preferences are saved with commit, which writes synchronously.
        if (enemyCard.innate.contains("quest_butler") && enemyAbilityValue > 0 && check.equals("kill")) {
            Log.d("TOWER", "quest butler");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            // Adds a tenth of the run's coins with integer division, e.g. 250 gives 25. The stored
            // run total is then zeroed.
            player.player_coin = player.tower_run_coin / 10 + player.player_coin;
            editor.putInt("tower_run_coin", 0);
            textCoin.setText(String.valueOf(player.player_coin));
            editor.commit();
        }
        if (enemyCard.innate.contains("quest_difficulty") && enemyAbilityValue > 0 && check.equals("kill")) {
            Log.d("TOWER", "quest difficulty");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            // Lowers the stored difficulty by 2 on each completion.
            difficulty_mode = difficulty_mode - 2;
            editor.putInt("difficulty_mode", difficulty_mode);
            editor.commit();
        }
        //Quest Floreal -> 20% cura
        if (enemyCard.innate.contains("quest_floreal") && enemyAbilityValue > 0 && check.equals("kill") && cardEffect == 4) {
            Log.d("TOWER", "quest floreal");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            // 20% of max life rounded down, e.g. 55 gives 11.
            playerHeal(false, player.player_maxLife * 20 / 100, 2);
        }
        //Quest damage +1 strength
        if (enemyCard.innate.contains("quest_damage") && enemyAbilityValue > 0 && check.equals("kill") && dmg >= 90) {
            Log.d("TOWER", "quest damage");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            permanent_strength= permanent_strength + 1;
            editor.putInt("permanent_strength", permanent_strength);
            editor.commit();
        }
        //Quest mana + 5 gemme
        if (enemyCard.innate.contains("quest_mana") && enemyAbilityValue > 0 && check.equals("kill") && matchManaUsed >= 20) {
            Log.d("TOWER", "quest mana");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            player.player_gem = player.player_gem + 5;
            textGem.setText(String.valueOf(player.player_gem));
            editor.commit();
        }
        //Quest blood +3 vita
        if (enemyCard.innate.contains("quest_blood") && enemyAbilityValue > 0 && check.equals("kill") && playedWound >= 10) {
            Log.d("TOWER", "quest blood");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            player.player_maxLife = player.player_maxLife + 3;
            // These changes touch only the in-memory player. Nothing is written to preferences
            // here.
            player.player_life = player.player_life + 3;
        }
        //Quest block 1 resistenza permanente
        if (enemyCard.innate.contains("quest_block") && enemyAbilityValue > 0 && check.equals("kill") && damageTaken <= sharedpreferences.getInt("damage_taken", 0)) {
            Log.d("TOWER", "quest block");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            permanent_resistance = permanent_resistance + 1;
            editor.putInt("permanent_resistance", permanent_resistance);
            editor.commit();
        }
        //Quest shield cura = scudi
        if (enemyCard.innate.contains("quest_shield") && enemyAbilityValue > 0 && check.equals("kill")) {
            Log.d("TOWER", "quest shield");
            showMessage(getString(R.string.quest_complete), false, R.drawable.levelup, 0, 0, 0, 1100);
            playerHeal(false, player.player_shield, 2);
        }
        //Skill death diary
        if (skill_death_diary && check.equals("kill") && typeDamage != 1 && deadly_notes_count < 3 && deadly_notes < 60) {
            deadly_notes_count++;
            deadly_notes++;
            textViewDeathDiary.setText(String.valueOf(deadly_notes));
        }

        return check;
    }

    /**
     * Adds enemy stacks after bonuses: thunder strike adds 1 before wizard1 doubles, e.g. 2
     * becomes 3 and then 6.
     */
    private void applyElectrify(EnemyCard enemy_card, int electrify_value) {
        int total_electrify =  electrify_value;
        if (skill_thunder_strike) {total_electrify++;} //BONUS
        //BONUS WIZARD 1 Danno doppio.
        if (player.player_bonus.contains("wizard1")) {
            if (player.player_overcharged) {total_electrify = total_electrify + total_electrify;}
        }
        //Manticore: Ogni volta che applichi elettrificato prendi 2 danni
        if (enemy_card.innate.contains("manticore_stinger")) {
            // Manticore damages the player on every application, even when the total ends up 0.
            playerHpProgress(calculateDamageAfterShield(null, 2, 0), 0, 1);
        }

        if (total_electrify > 0) {
            gameLogString.appendLine("Applied " + total_electrify + " <font color=yellow>Electrify</font> to " + enemy_card.name);
            applyEnemyCounterEffect(enemy_card, true, 0, 0, 0, total_electrify, 0);
            // Only applications that actually add stacks raise the mecha damage counter.
            increase_damage_mecha++;
        }
    }
}
