package it.talnovio.heroesadventurecard.Activities;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.R;
import unnamed.DelimitedAppender;

/**
 * Each of the three enemy slots is a fixed field, and innate abilities are matched by substring of
 * the innate text.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private int cardAngelsGlobal,cardDemonsGlobal,cardFairiesGlobal,cardBeastmenGlobal,cardRobotsGlobal,cardAncientsGlobal,cardElvesGlobal,cardDwarvesGlobal;
    private Player player = new Player();
    private TextView textViewMana;
    /**
     * eyeValue counts down once per three_eyes or ghost_boo death. enemyAbilityValue is one
     * counter shared by bone_armor and the fusion innates.
     */
    private int eyeValue = 3,enemyAbilityValue = 0;
    private boolean skill_assassin = false,callTerror = true,ritualActive = true;
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    /**
     * Relic ids are stored with a trailing "|", so lookups search for the id plus "|".
     */
    private String treasure_relic = "";


    /**
     * Wall skills only hit a living enemy. toxic_globe applies even to a dead one, and
     * shooting_target fires without touching this enemy. With both toxic skills, poison is applied
     * twice, once with 4 and once with 2.
     */
    public void checkPopulateEnemySkill(final EnemyCard enemyghost){
        if (skill_toxic_wall && enemyghost.isAlive){
            applyPoison(enemyghost,4);
        }
        if (skill_burning_wall && enemyghost.isAlive){
            applyBurn(enemyghost,4);
        }
        if (skill_chain_lightning && enemyghost.isAlive){
            applyElectrify(enemyghost,4);
        }
        if (skill_shooting_target){
            randomDamageDebuff(0,0,0,0,0,0,0,1,3,2,false,1);
        }
        if (skill_shadow_wall && enemyghost.isAlive){
            applyWeak(enemyghost,4);
        }
        if (skill_frost_nova && enemyghost.isAlive){
            removeIntent(enemyghost);
        }
        if (skill_toxic_globe){
            applyPoison(enemyghost,2);
        }
    }

    /**
     * Resistance doubles only when all three heavy skills are held, so 5 becomes 10.
     */
    public int checkResistance(){
        if (skill_heavy_helmet && skill_heavy_armor && skill_heavy_shield){
            return player.player_resistance*2;
        }else {
            return player.player_resistance;
        }
    }

    /**
     * Counts how many of the eight races have at least one card, giving 0 to 8.
     */
    public int checkParty(){
        int nSpine = 0;
        if (cardAncientsGlobal > 0){
            nSpine++;
        }
        if (cardAngelsGlobal > 0){
            nSpine++;
        }
        if (cardBeastmenGlobal > 0){
            nSpine++;
        }
        if (cardElvesGlobal >0){
            nSpine++;
        }
        if (cardFairiesGlobal >0){
            nSpine++;
        }
        if (cardRobotsGlobal >0){
            nSpine++;
        }
        if (cardDemonsGlobal > 0){
            nSpine++;
        }
        if (cardDwarvesGlobal > 0){
            nSpine++;
        }
        return nSpine;
    }

    private boolean skill_heavy_helmet,skill_heavy_armor,skill_heavy_shield,skill_toxic_wall,skill_burning_wall,skill_shadow_wall,skill_frost_nova,
            skill_chain_lightning, skill_toxic_globe, skill_magician_hat,skill_shooting_target;

    // True when all relics 208 to 214 are owned
    public boolean checkRelicEmpty(){
        int counterRelic = 1;
        if (treasure_relic.contains("208|")){
            counterRelic++;
        }
        if (treasure_relic.contains("209|")){
            counterRelic++;
        }
        if (treasure_relic.contains("210|")){
            counterRelic++;
        }
        if (treasure_relic.contains("211|")){
            counterRelic++;
        }
        if (treasure_relic.contains("212|")){
            counterRelic++;
        }
        if (treasure_relic.contains("213|")){
            counterRelic++;
        }
        if (treasure_relic.contains("214|")){
            counterRelic++;
        }
        return counterRelic == 7;
    }

    /**
     * Damage equals the current stack, and the stack then drops by one. With magician hat the
     * stack never drops, so it ticks every turn.
     */
    public void checkPoison(){
        if (enemy1.isAlive && enemy1.poison>0) {
            if (enemy1.innate.contains("emerald_skin")) {
                // Integer division, so a stack of 5 deals 2.
                applyDamage(enemy1,enemy1.poison / 2, 4,3,true,1);
            } else {
                applyDamage(enemy1,enemy1.poison, 4,3,true,1);
            }
            if (!skill_magician_hat){
                enemy1.poison = enemy1.poison - 1;
            }

            enemy1.textEnemyPoison.setText(String.valueOf(enemy1.poison));
            // Once the stack reaches zero the counter is hidden.
            if (enemy1.poison <=0) {
                enemy1.layout_poison.setVisibility(View.GONE);
                enemy1.poison = 0;
            }
        }
        if (enemy2.isAlive && enemy2.poison>0) {
            if (enemy2.innate.contains("emerald_skin")) {
                applyDamage(enemy2,enemy2.poison / 2, 4,3,true,1);
            } else {
                applyDamage(enemy2,enemy2.poison, 4,3,true,1);
            }
            if (!skill_magician_hat){
                enemy2.poison = enemy2.poison - 1;
            }
            enemy2.textEnemyPoison.setText(String.valueOf(enemy2.poison));
            if (enemy2.poison <=0) {
                enemy2.layout_poison.setVisibility(View.GONE);
                enemy2.poison = 0;
            }
        }
        if (enemy3.isAlive && enemy3.poison>0) {
            if (enemy3.innate.contains("emerald_skin")) {
                applyDamage(enemy3,enemy3.poison / 2,4,3,true,1);
            } else {
                applyDamage(enemy3,enemy3.poison,4,3,true,1);
            }
            if (!skill_magician_hat){
                enemy3.poison = enemy3.poison - 1;
            }
            enemy3.textEnemyPoison.setText(String.valueOf(enemy3.poison));
            if (enemy3.poison <=0) {
                enemy3.layout_poison.setVisibility(View.GONE);
                enemy3.poison = 0;
            }
        }
    }

    /**
     * Marks 0 to 3 fill that many pips. Any other value leaves the images unchanged. Nothing is
     * drawn without skill_assassin.
     */
    public void checkMarkGhost(final EnemyCard enemyghost){
        if (enemyghost.isAlive && skill_assassin){
            if (enemyghost.mark == 0){
                enemyghost.enemyMark1.setImageResource(R.drawable.mark0);
                enemyghost.enemyMark2.setImageResource(R.drawable.mark0);
                enemyghost.enemyMark3.setImageResource(R.drawable.mark0);
                enemyghost.relativeMark.setVisibility(View.VISIBLE);
            }
            if (enemyghost.mark == 1){
                enemyghost.enemyMark1.setImageResource(R.drawable.mark1);
                enemyghost.enemyMark2.setImageResource(R.drawable.mark0);
                enemyghost.enemyMark3.setImageResource(R.drawable.mark0);
                enemyghost.relativeMark.setVisibility(View.VISIBLE);
            }
            if (enemyghost.mark == 2){
                enemyghost.enemyMark1.setImageResource(R.drawable.mark1);
                enemyghost.enemyMark2.setImageResource(R.drawable.mark1);
                enemyghost.enemyMark3.setImageResource(R.drawable.mark0);
                enemyghost.relativeMark.setVisibility(View.VISIBLE);
            }
            if (enemyghost.mark == 3){
                enemyghost.enemyMark1.setImageResource(R.drawable.mark1);
                enemyghost.enemyMark2.setImageResource(R.drawable.mark1);
                enemyghost.enemyMark3.setImageResource(R.drawable.mark1);
                enemyghost.relativeMark.setVisibility(View.VISIBLE);
            }
        }
    }

    // Applies the effects triggered by an enemy's death; returns the id of the enemy to call in, or null
    public String checkInnateOnDeath(final EnemyCard enemyghost) {
        // Every effect above the first return runs before a call-in id is chosen, so moving a
        // return upward would skip them.
        if (enemy3.isAlive && enemy3.innate.contains("wolf_leather")){
            try {
                // Each triggered group sleeps 200 ms on the calling thread, so several matching
                // innates add up.
                Thread.sleep(200);
                gainShield(enemy3,true,10,4);
            } catch (InterruptedException e) {
            }
        }

        // Because this is a substring check, an innate of rage_vengence also matches here, so that
        // enemy gets the +3 as well as the buff below.
        if (enemy1.isAlive && enemy1.innate.contains("rage") || (enemy2.isAlive && enemy2.innate.contains("rage")) || (enemy3.isAlive && enemy3.innate.contains("rage"))) {
            try {
                Thread.sleep(200);
                SoundManager.getInstance().play(R.raw.roar);
                if (enemy1.isAlive && enemy1.innate.contains("rage")) {
                    buffEnemyDamage(enemy1, 3);
                }if (enemy2.isAlive && enemy2.innate.contains("rage")) {
                    buffEnemyDamage(enemy2, 3);
                }if (enemy3.isAlive && enemy3.innate.contains("rage")) {
                    buffEnemyDamage(enemy3, 3);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If slot 1 or slot 3 has the innate, both living enemies in those slots gain the dead
        // enemy's attack. Slot 2 is never buffed here.
        if (enemy1.isAlive && enemy1.innate.contains("rage_vengence") || (enemy3.isAlive && enemy3.innate.contains("rage_vengence"))) {
            try {
                Thread.sleep(200);
                SoundManager.getInstance().play(R.raw.roar);
                if (enemy1.isAlive) {
                    buffEnemyDamage(enemy1, enemyghost.attack);
                }
                if (enemy3.isAlive) {
                    buffEnemyDamage(enemy3, enemyghost.attack);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each living sonic_alarm enemy applies both debuffs again, so two such enemies stack them
        // twice.
        if (enemy1.isAlive && enemy1.innate.contains("sonic_alarm") || (enemy2.isAlive && enemy2.innate.contains("sonic_alarm")) || (enemy3.isAlive && enemy3.innate.contains("sonic_alarm"))){
            try {
                Thread.sleep(200);
                if (enemy1.isAlive && enemy1.innate.contains("sonic_alarm")) {
                    applyDebuffPlayer(2,1);
                    applyDebuffPlayer(4,1);
                }
                if (enemy2.isAlive && enemy2.innate.contains("sonic_alarm")) {
                    applyDebuffPlayer(2,1);
                    applyDebuffPlayer(4,1);
                }
                if (enemy3.isAlive && enemy3.innate.contains("sonic_alarm")) {
                    applyDebuffPlayer(2,1);
                    applyDebuffPlayer(4,1);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (enemyghost.innate.contains("saprofagus")){
            try {
                Thread.sleep(200);
                SoundManager.getInstance().play(R.raw.saprofagus);
                if (enemy1.isAlive) {
                    // Life is doubled without a cap. 30 of 40 becomes 60/40, and the bar is set to
                    // 150.
                    enemy1.life = 2*enemy1.life;
                    enemy1.textEnemyHp.setText(enemy1.life + "/" + enemy1.maxLife);
                    enemy1.progressEnemy.setProgress(enemy1.life * 100 / enemy1.maxLife);
                    animateImageView(enemy1.imageEnemyCard, android.R.color.holo_red_light);
                }
                if (enemy2.isAlive) {
                    enemy2.life = 2*enemy2.life;
                    enemy2.textEnemyHp.setText(enemy2.life + "/" + enemy2.maxLife);
                    enemy2.progressEnemy.setProgress(enemy2.life * 100 / enemy2.maxLife);
                    animateImageView(enemy2.imageEnemyCard, android.R.color.holo_red_light);
                }
                if (enemy3.isAlive) {
                    enemy3.life = 2*enemy3.life;
                    enemy3.textEnemyHp.setText(enemy3.life + "/" + enemy3.maxLife);
                    enemy3.progressEnemy.setProgress(enemy3.life * 100 / enemy3.maxLife);
                    animateImageView(enemy3.imageEnemyCard, android.R.color.holo_red_light);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (enemyghost.innate.contains("electroshock")){
            applyDebuffPlayer(3,2);
        }
        if (enemyghost.innate.contains("fear")){
            applyDebuffPlayer(1,2);
        }
        if (enemyghost.innate.contains("bone_explosion")){
            applyDebuffPlayer(6,2);
            if (enemy3.isAlive && enemy3.innate.contains("bone_armor")) {
                // Bone armor grows by 3 for each bone_explosion death and shares its counter with
                // the fusion innates below.
                enemyAbilityValue = enemyAbilityValue + 3;
                enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            }

        }
        if (enemyghost.innate.contains("crowd")){
            if (enemy1.isAlive) {
                applyHeal(enemy1,false,enemy1.maxLife);
            }
            if (enemy2.isAlive) {
                applyHeal(enemy2,false,enemy2.maxLife );
            }
            if (enemy3.isAlive) {
                applyHeal(enemy3,false,enemy3.maxLife);
            }
        }

        if (enemyghost.innate.contains("mana_void")){
            // Max mana drops by one per death with no lower bound, and the label is redrawn as
            // mana/maxMana.
            player.player_maxMana--;
            DelimitedAppender.setValueText(new StringBuilder().append(player.player_mana).append("/"),player.player_maxMana,textViewMana);
        }
        // Only the death of the enemy in position 3 affects minions, and only those in slots 1 and
        // 2.
        if (enemyghost.position == 3) {
            if (enemy1.isAlive && enemy1.innate.contains("minion")) {
                setEnemyHp(enemy1,enemy1.life,0);
            }
            if (enemy2.isAlive && enemy2.innate.contains("minion")) {
                setEnemyHp(enemy2,enemy2.life,0);
            }
        }
        if (enemyghost.innate.contains("dead_tentacle")) {
            if (enemy1.isAlive && (enemy1.innate.contains("minion") || enemy1.name.contains("Tentacle"))) {
                setEnemyHp(enemy1,enemy1.life,0);
            }
            if (enemy2.isAlive && (enemy2.innate.contains("minion") || enemy2.name.contains("Tentacle"))) {
                setEnemyHp(enemy2,enemy2.life,0);
            }
            if (enemy3.isAlive && (enemy3.innate.contains("minion") || enemy3.name.contains("Tentacle"))) {
                setEnemyHp(enemy3,enemy3.life,0);
            }
        }
        // Unlike dead_tentacle, only slots 1 and 3 are checked.
        if (enemyghost.innate.contains("sinking_vortex")) {
            if (enemy1.isAlive && (enemy1.innate.contains("minion") || enemy1.name.contains("Tentacle"))) {
                setEnemyHp(enemy1,enemy1.life,0);
            }
            if (enemy3.isAlive && (enemy3.innate.contains("minion") || enemy3.name.contains("Tentacle"))) {
                setEnemyHp(enemy3,enemy3.life,0);
            }
        }
        // Returns the next id and switches the ritual off. The two named variants first apply
        // their extra debuffs or damage.
        if (enemyghost.innate.contains("evolve_death") || enemyghost.innate.contains("help") || enemyghost.innate.contains("chains_eternity") || enemyghost.innate.contains("pressure_tanker")) {
            ritualActive = false;
            if (enemyghost.innate.contains("chains_eternity")){
                applyDebuffPlayer(3,2);
                applyDebuffPlayer(7,2);
            }
            if (enemyghost.innate.contains("pressure_tanker")){
                playerHpProgress(calculateDamageAfterShield(null, 20, 0), 0, 1);
                applyDebuffPlayer(7,2);
            }
            return String.valueOf(enemyghost.id + 1);
        }
        if (enemyghost.innate.contains("three_eyes")) {
            // Starting from 3, the first two deaths return this id and the third falls through.
            eyeValue--;
            if (eyeValue > 0) {
                ritualActive = false;
                return String.valueOf(enemyghost.id);
            }
        }
        if (enemyghost.innate.contains("ghost_boo")) {
            // With >= 0, three deaths from 3 return this id and only a fourth falls through. This
            // counter is shared with three_eyes.
            eyeValue--;
            if (eyeValue >= 0) {
                ritualActive = false;
                return String.valueOf(enemyghost.id);
            }
        }
        // Exact match, not substring. callTerror makes this fire at most once, and only while
        // enemyAbilityValue is 0.
        if ("call_terror".equals(enemyghost.innate) && enemyAbilityValue == 0 && callTerror) {
            callTerror = false;
            return String.valueOf(enemyghost.call);
        }
        if (enemyghost.innate.contains("decomposable")) {
            return String.valueOf(enemyghost.call);
        }
        if (enemyghost.innate.contains("into_darkness")) {
            return String.valueOf(enemyghost.call);
        }
        if (enemyghost.innate.contains("dismantle")) {
            return String.valueOf(enemyghost.call);
        }
        if (enemyghost.innate.contains("evil_fusion")) {
            // Only the third death returns the next id. Deaths before and after it fall through.
            enemyAbilityValue++;
            if (enemyAbilityValue == 3) {
                return String.valueOf(enemyghost.id + 1);
            }
        }
        if (enemyghost.innate.contains("bone_fusion")) {
            enemyAbilityValue++;
            // Only the second death returns the next id.
            if (enemyAbilityValue == 2) {
                return String.valueOf(enemyghost.id + 1);
            }
        }
        if (enemyghost.innate.contains("snow_fusion")) {
            enemyAbilityValue++;
            if (enemyAbilityValue == 2) {
                // The counter is reset, so every second death returns the call.
                enemyAbilityValue = 0;
                return enemyghost.call;
            }
        }
        // These run only if no branch above has returned. An enemy that also carries a call-in
        // innate never explodes.
        if (enemyghost.innate.contains("explosive")) {
            damageAllUniqueDamage(10, 11, 2, false, 1);
        }
        if (enemyghost.innate.contains("electroblast")) {
            damageAllUniqueDamage(9, 1, 2, false, 1);
            playerHpProgress(calculateDamageAfterShield(null, 9, 0), 0, 1);
        }
        return null;
    }

}
