package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.Random;
import unnamed.ImageLoader;

/**
 * Per-battle combat state. The innate counters below start at defaults that checkEnemyInnate may
 * overwrite when an enemy is set up.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private SharedPreferences.Editor editor;
    private String extra_elite_hell_1;
    private String extra_elite_hell_2;
    private String extra_elite_hell_3;
    private Boolean is_tournament;
    private String player_floor;
    private int position;
    private int saved_steal_1;
    private int saved_steal_2;
    private TextView textViewSapphireMedallion;
    private int player_dungeon_rules = 0;
    /**
     * Default 3 is what the "egg" innate shows. "cocoon" and "dna_mutation" raise it to 4 instead.
     */
    private int eggValue = 3;
    private int eyeValue = 3;
    private int enemyAbilityValue = 0;
    private int crowdValue = 3;
    private int swarmValue = 6;
    private int swarmSpiderValue = 9;
    /**
     * Stays true until a "spider_swarm", "swarm" or "crowd" innate sets it to false.
     */
    private boolean swarmFinished = true;
    private boolean isMultipleAttack = false;
    private boolean bladeActive = false;
    private EnemyCard enemy2 =  new EnemyCard(false);
    private Player player = new Player();
    private ArrayList<HeroCard> globalCardList = new ArrayList();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList();
    private boolean skill_warden = false;
    private boolean skill_shadow_cage = false;
    private boolean skill_acid_arrow = false;
    private boolean skill_electrified_arrow = false;
    private boolean skill_cursed_arrow = false;
    private boolean skill_sapphire_medallion = false;
    private int medallion = 0;

    /**
     * Runs every debuff-triggered effect in a fixed order. The icon refresh comes last, after all
     * bonus effects have run.
     */
    public void checkDebuffEffect() {
        SoundManager.getInstance().play(R.raw.debuff);

        // is_tournament is a boxed Boolean, so it must be set before this runs; unboxing null
        // throws NullPointerException.
        if (is_tournament && player_dungeon_rules == 3){
            sacrificeHp(3);
            gainStrength(3, true, true);
        }
        if (player.player_bonus.contains("paladin5")){
            gainTemporaryMaxHp(4);
        }
        if (player.player_bonus.contains("necromancer1")){
            gainStrength(1, false, true);
        }
        if (player.player_bonus.contains("necromancer5")){
            // Reads a fixed index, so globalCardList must hold at least 377 cards.
            evokeCard(globalCardList.get(376),false,false,true, false);
        }
        // The arrow skills scale with the current debuff count. With 2 debuffs, cursed uses 14 in
        // its first slot, electrified 2 in its third and acid 6 in its fourth.
        if (skill_cursed_arrow) {
            randomDamageDebuff(totalDebuff() * 7, 0, 0, 0 ,0, 0,0, 0, 3,2, false, 1);
        }
        if (skill_electrified_arrow) {
            randomDamageDebuff(0,0, totalDebuff(),0,0, 0,0, 0,3,2, false, 1);
        }
        if (skill_acid_arrow) {
            randomDamageDebuff(0,0,0,totalDebuff() * 3,0, 0,0, 0,3,2, false, 1);
        }
        if (skill_sapphire_medallion) {
            // Pre-increment, so the label shows the count including this debuff.
            textViewSapphireMedallion.setText(String.valueOf(++medallion));
        }

        setDebuffIcon();
    }
    /**
     * Reduces an enemy's outgoing damage. Weak gives 30%, or 50% with shadow cage. Warden on a
     * rooted enemy adds 20 points: 50%, or 70% with shadow cage. Without weak, warden on a rooted
     * enemy still gives 20%. Example with damage 10: weak alone 10 - 3 = 7, weak + shadow cage 5,
     * no weak + warden + rooted 8.
     */
    public int checkEnemyDamageWeak(EnemyCard enemyCard, int damage) {
        if (enemyCard.weak > 0) {
            if (skill_shadow_cage) {
                // Non-short-circuit &, so isRooted is read even when skill_warden is false; the
                // result is the same as &&.
                if (skill_warden & enemyCard.isRooted) {
                    damage = damage - (int) Math.round(damage * 70 / 100.0);
                }
                else {
                    damage = damage - (int) Math.round(damage * 50 / 100.0);
                }
            }
            else {
                if (skill_warden & enemyCard.isRooted) {
                    damage = damage - (int) Math.round(damage * 50 / 100.0);
                }
                else {
                    damage = damage - (int) Math.round(damage * 30 / 100.0);
                }
            }
            // The reduction never turns a positive value negative. This clamp only catches
            // negative input: -10 with weak gives -10 - (-3) = -7, which becomes 0.
            if (damage < 0) {
                damage = 0;
            }

            return damage;
        }
        if (skill_warden & enemyCard.isRooted) {
            damage = damage - (int) Math.round(damage * 20 / 100.0);
        }
        if (damage < 0) {
            damage = 0;
        }
        return damage;
    }
    public void checkEnemyInnate(EnemyCard enemy) {
        // The layout is shown first and hidden only when innate is empty.
        enemy.layout_innate.setVisibility(View.VISIBLE);
        if (!enemy.innate.isEmpty()){
            int resourceId;
            // Every innate containing "quest" shares one icon. Every other innate needs a drawable
            // named innate_<innate>.
            if (enemy.innate.contains("quest"))
                resourceId = getResources().getIdentifier("drawable/innate_quest", null, getPackageName());
            else
                resourceId = getResources().getIdentifier("drawable/innate_"+enemy.innate, null, getPackageName());
            ImageLoader.getInstance()
                    .load(resourceId)
                    .into(enemy.imageEnemyInnate);

            // These are independent ifs, so the else-if chain below can still overwrite
            // enemyAbilityValue for the same innate string.
            if (enemy.innate.contains("quest_mana") || enemy.innate.contains("quest_weak") || enemy.innate.contains("quest_floreal") || enemy.innate.contains("quest_damage") || enemy.innate.contains("quest_block") || enemy.innate.contains("quest_flame") || enemy.innate.contains("quest_thorn") || enemy.innate.contains("quest_blood")){
                enemyAbilityValue = 6;
                enemy.textEnemyInnate.setText(String.valueOf(6));
            }
            if (enemy.innate.contains("quest_shield") || enemy.innate.contains("quest_difficulty")){
                enemyAbilityValue = 1;
                enemy.textEnemyInnate.setText(String.valueOf(1));
            }
            if (enemy.innate.contains("quest_butler")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            if (enemy.innate.contains("predator_call")){
                enemyAbilityValue = 2;
                enemy.textEnemyInnate.setText(String.valueOf(2));
            }

            // Matching uses contains() because innates may be joined with "|" by
            // checkEnemyInnateExtra. Only the first matching branch of this chain runs.
            if (enemy.innate.contains("awakening")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("scary_presence")){
                enemyAbilityValue = 2;
                enemy.textEnemyInnate.setText(String.valueOf(2));
            }
            else if (enemy.innate.contains("sea_wave")){
                enemyAbilityValue = 2;
                enemy.textEnemyInnate.setText(String.valueOf(2));
            }
            else if (enemy.innate.contains("quake_step")){
                enemyAbilityValue = 2;
                enemy.textEnemyInnate.setText(String.valueOf(2));
            }
            else if (enemy.innate.contains("freezing_wind")){
                player.player_freeze = false;

                enemyAbilityValue = 2;
                enemy.textEnemyInnate.setText(String.valueOf(2));
            }
            else if (enemy.innate.contains("chains_forgotten")){
                player.player_chain = false;
            }
            else if (enemy.innate.contains("hand_creation")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("blaze")){
                enemyAbilityValue = 1;
                enemy.textEnemyInnate.setText(String.valueOf(1));
            }
            else if (enemy.innate.contains("third_ring")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("three_eyes")){
                enemy.textEnemyInnate.setText(String.valueOf(eyeValue));
            }
            else if (enemy.innate.contains("cocoon")){
                eggValue = 4;
                enemy.textEnemyInnate.setText(String.valueOf(4));
            }
            else if (enemy.innate.contains("egg")){
                enemy.textEnemyInnate.setText(String.valueOf(eggValue));
            }
            else if (enemy.innate.contains("dna_mutation")){
                eggValue = 4;
                enemy.textEnemyInnate.setText(String.valueOf(4));
            }
            else if (enemy.innate.contains("armored")){
                gainShield(enemy, true, enemy.armor, 4);
            }
            else if (enemy.innate.contains("fissure")){
                enemyAbilityValue = 9;
                enemy2.textEnemyInnate.setText(String.valueOf(9));
            }
            else if (enemy.innate.contains("multiple_hit")){
                isMultipleAttack = true;
            }
            else if (enemy.innate.contains("triforce")){
                isMultipleAttack = true;
            }
            else if (enemy.innate.contains("infernal_inscription")){
                isMultipleAttack = true;
            }
            else if (enemy.innate.contains("absorbe")){
                enemyAbilityValue = 9;
                enemy.textEnemyInnate.setText(String.valueOf(9));
            }
            else if (enemy.innate.contains("mimic")){
                enemyAbilityValue = 5;
                enemy.textEnemyInnate.setText(String.valueOf(5));
            }
            else if (enemy.innate.contains("tower_climb")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("royal_gift")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("spiritual_gift")){
                enemyAbilityValue = 7;
                enemy.textEnemyInnate.setText(String.valueOf(7));

                gainStrength(7, false, true);
            }
            else if (enemy.innate.contains("pumpkin")){
                enemyAbilityValue = 4;
                enemy.textEnemyInnate.setText(String.valueOf(4));
            }
            else if (enemy.innate.contains("void_blade")){
                bladeActive = true;
            }
            else if (enemy.innate.contains("ice_power")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("flame_power")){
                enemy.textEnemyInnate.setText("2");
            }
            else if (enemy.innate.contains("ice_terror")){
                enemy.textEnemyInnate.setText("0");
            }
            else if (enemy.innate.contains("call_terror")){
                enemyAbilityValue = 2;
                enemy.textEnemyInnate.setText(String.valueOf(2));
            }
            else if (enemy.innate.contains("spider_swarm")){
                enemy.textEnemyInnate.setText(String.valueOf(swarmSpiderValue));

                swarmFinished = false;
            }
            else if (enemy.innate.contains("swarm")){
                enemy.textEnemyInnate.setText(String.valueOf(swarmValue));

                swarmFinished = false;
            }
            else if (enemy.innate.contains("crowd")){
                enemy.textEnemyInnate.setText(String.valueOf(crowdValue));

                swarmFinished = false;
            }
            else if (enemy.innate.contains("smoke_curtain")){
                enemy.textEnemyInnate.setText("0");
            }
            else if (enemy.innate.contains("frost_aura")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("frost_nova")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("ghost_image")){
                enemy.isOriginal = true;
            }
            else if (enemy.innate.contains("bone_armor")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("damage_absorption")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("black_breath")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("black_obelisk")){
                enemyAbilityValue = 3;
                enemy.textEnemyInnate.setText(String.valueOf(3));
            }
            else if (enemy.innate.contains("sinking_vortex")){
                enemyAbilityValue = 9;
                enemy.textEnemyInnate.setText(String.valueOf(9));
            }
            else if (enemy.innate.contains("hypnosis")){
                player.player_hypnosis = true;
            }
            else if (enemy.innate.contains("ethereal_blades")){
                enemyAbilityValue = 1;
                enemy.textEnemyInnate.setText(String.valueOf(1));
            }
            else if (enemy.innate.contains("runic_absorption")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("infernal_inscription")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("iron_body")){
                enemyAbilityValue = 0;
                enemy.textEnemyInnate.setText(String.valueOf(0));
            }
            else if (enemy.innate.contains("champion_path")){
                enemyAbilityValue = 5;
                enemy.textEnemyInnate.setText(String.valueOf(5));

                gainOvercharged(false);

                // player_floor must be a numeric string, or parseInt throws NumberFormatException.
                // On floor 5 the attack rises by 5.
                enemy.attack = enemy.attack + Integer.parseInt(player_floor);
            }
            else if (enemy.innate.contains("broodmother")){
                Random ran = new Random();
                int x;
                // steal two cards from the draw pile, or restore the ones already stolen
                if (saved_steal_1 == -1){
                    // Needs at least two cards in the draw pile, since nextInt(0) throws. The
                    // second pick is made after the first card is removed, so it never repeats it.
                    x = ran.nextInt(drawCardArrayList.size());
                    editor.putInt("saved_steal_1", Integer.parseInt(drawCardArrayList.get(x).id));
                    saved_steal_1 = Integer.parseInt(drawCardArrayList.get(x).id);
                    removeCounter(drawCardArrayList.get(x));
                    drawCardArrayList.remove(x);
                    x = ran.nextInt(drawCardArrayList.size());
                    editor.putInt("saved_steal_2", Integer.parseInt(drawCardArrayList.get(x).id));
                    saved_steal_2 = Integer.parseInt(drawCardArrayList.get(x).id);
                    removeCounter(drawCardArrayList.get(x));
                    drawCardArrayList.remove(x);
                    // commit() writes synchronously, so the stolen ids are stored before the
                    // battle goes on.
                    editor.commit();
                }
                else {
                    // Uses the saved id as an index into globalCardList, so a card's id must equal
                    // its position in that list.
                    drawCardArrayList.remove(globalCardList.get(saved_steal_1));
                    drawCardArrayList.remove(globalCardList.get(saved_steal_2));
                    removeCounter(globalCardList.get(saved_steal_1));
                    removeCounter(globalCardList.get(saved_steal_2));
                }

                final EnemyCard enemyCard = enemy;

                // After one second, every enemy slot that is no longer alive is refilled with this
                // enemy's call. Both checks run, so both slots can be refilled.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!getEnemyOne(GameActivity.this).isAlive){
                            populateEnemy(enemyCard.call, "null","null", true);
                        }
                        if (!getEnemyTwo(GameActivity.this).isAlive){
                            populateEnemy("null", enemyCard.call, "null", true);
                        }
                    }
                }, 1000);
            }
        }
        else
            enemy.layout_innate.setVisibility(View.GONE);
    }
    /**
     * Adds a second innate to an enemy and persists the result per position. A null array leaves
     * the enemy unchanged.
     */
    public void checkEnemyInnateExtra(EnemyCard enemy, final String saved_innate, String[] array) {
        if(array != null) {
            // An empty saved_innate means no extra innate has been rolled yet for this enemy.
            if (saved_innate.isEmpty()) {
                int x;
                x = Utils.randomBetween(0, array.length - 1);
                String extra_innate = array[x];
                if (!extra_innate.isEmpty() && !extra_innate.equals(enemy.innate)){
                    // These four enemies never keep an extra innate; "none" is stored for them.
                    if (enemy.name.equals("Giant Spined Turtle") || enemy.name.equals("Hibaku") || enemy.name.equals("Strange Mushroom") || enemy.name.equals("Zombie")){
                        populateEnemyInnateExtra(enemy, "");
                        extra_innate = "none";
                    }
                    else {
                        if (!enemy.innate.isEmpty()) {
                            // "|" separates innates so the contains() checks in checkEnemyInnate
                            // still match each part.
                            enemy.innate = enemy.innate + "|";
                        }
                        enemy.innate = enemy.innate + array[x];
                        populateEnemyInnateExtra(enemy, array[x]);
                    }
                }
                else {
                    extra_innate = "none";
                }
                // Only positions 1 to 3 are persisted; other positions roll again each time.
                if (enemy.position == 1) {
                    editor.putString("extra_elite_hell_1", extra_innate);
                }
                else if (enemy.position == 2) {
                    editor.putString("extra_elite_hell_2", extra_innate);
                }
                else if (enemy.position == 3) {
                    editor.putString("extra_elite_hell_3", extra_innate);
                }
                editor.commit();
            }
            else {
                // saved_innate is used only for positions outside 1 to 3. Otherwise the stored
                // field for that position wins.
                String extra_innate = saved_innate;
                if (enemy.position == 1) {
                    extra_innate = extra_elite_hell_1;
                }
                else if (enemy.position == 2) {
                    extra_innate = extra_elite_hell_2;
                }
                else if (enemy.position == 3) {
                    extra_innate = extra_elite_hell_3;
                }
                // "none" marks a roll that produced no extra innate, so nothing is appended.
                if (!extra_innate.equals("none")) {
                    if (!enemy.innate.isEmpty()) {
                        enemy.innate = enemy.innate + "|";
                    }
                    enemy.innate = enemy.innate + extra_innate;
                    populateEnemyInnateExtra(enemy, extra_innate);
                }
            }
        }
    }
}
