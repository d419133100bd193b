package it.talnovio.heroesadventurecard.Activities;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;
import unnamed.ImageLoader;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private LinearLayout blockContainer;
    private List<ImageView> blocks = new ArrayList<>();
    private boolean skill_spiked_armor, skill_spiked_shield, skill_ball_chain, skill_leather_helmet, skill_leather_boots, skill_power_battery,skill_life_sword,
            skill_stone_skin, skill_stone_skin_active, skill_jade_egg, skill_snail_shell, skill_purple_potion, skill_piece_coal, skill_bird_beak,
            skill_destroyed_shield, skill_strange_potion, skill_sacred_tunic, skill_double_edge_blade, skill_invisibility_potion;
    private boolean skill_spiked_gloves, skill_knowledge_of_strength, skill_knowledge_of_resistance, skill_warrior,bonus_strength, bonus_resistance,
            player_miner_used, skill_miner, player_telescope_active, skill_monk, player_monk_trained, skill_diamond_shield, skill_shaman,
            skill_cardpedia, skill_assassin, skill_paladin, skill_druid, skill_tower_shield, skill_barbarian, barbarian_active_berserk, skill_life_sword_active;
    private Boolean is_tournament;
    private boolean player_debuff_frail, player_debuff_wound, player_debuff_weak, player_debuff_curse;
    private String player_world;
    private int tower_mode, tower_bonus,knowledge_strength, assassinvalue, monkValue, monkValueTotal, totalFloorClimbed, knowledge_resistance,
            permanent_thorns, permanent_armored, permanent_resistance, permanent_strength, holyValue,  totalBlocksBar, currentDepth;
    private int player_dungeon_rules = 0, malusValue = 0, malusCounter = 0;
    private boolean malusActive = false;
    private ImageView effectClassBack, imageViewClass;
    private AnimationDrawable classAnimation;
    private TextView textViewMonk, textGem;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private Player player = new Player();
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    /**
     * Applies every start-of-combat effect in a fixed order. Later checks read state that earlier
     * ones change, such as life, debuffs and the berserk flag, so reordering the blocks changes
     * the results.
     */
    public void checkInitialSkill(){

        if(skill_destroyed_shield) {
            gainImmune();
            applyDebuffPlayer(2,2);
        }

        // With one or more gems, the shield equals the gem count. With 0 or fewer gems, no shield
        // is given and the count is raised by one instead.
        if(skill_diamond_shield) {
            if(player.player_gem > 0)
                gainShield(null, true, player.player_gem, 2);
            else
                textGem.setText(String.valueOf(++player.player_gem));
        }

        if(skill_tower_shield) {
            if(enemy1.isAlive) tauntEnemy(enemy1);
            if(enemy2.isAlive) tauntEnemy(enemy2);
            if(enemy3.isAlive) tauntEnemy(enemy3);
            gainShield(null, true,totalFloorClimbed,2);
        }

        if(skill_cardpedia) {
            int shield = checkParty();
            // Shield is 4 per party count, e.g. 3 gives 12. It is skipped when the count is 0 or
            // negative.
            if(shield*4 > 0)gainShield(null, true,shield*4,2);
        }

        if(skill_bird_beak) {
            applyDebuffPlayer(4,1);
            gainShield(null, true,8,2);
        }
        // These pending debuff flags are consumed here, so each is applied once and then cleared.
        if(player_debuff_frail){
            applyDebuffPlayer(1,7);
            applyDebuffPlayer(2,7);
            player_debuff_frail = false;
        }
        if(player_debuff_wound){
            applyDebuffPlayer(4,5);
            applyDebuffPlayer(6,5);
            player_debuff_wound = false;
        }
        if(player_debuff_weak){
            applyDebuffPlayer(1,3);
            player_debuff_weak = false;
        }
        if(player_debuff_curse){
            applyDebuffPlayer(5,6);
            player_debuff_curse = false;
        }

        if(skill_power_battery) {
            gainOvercharged(true);
        }

        if(bonus_strength) {
            gainStrength(1,false, true);
        }

        if(bonus_resistance) {
            gainResistance(1,false);
        }

        if(player_telescope_active) {
            setMana(2,true);
        }

        if(player_miner_used) {
            gainStrength(2,false, true);
            applyDebuffPlayer(5,2);
        }

        if(player_monk_trained) {
            setMana(1,true);
        }

        if(skill_knowledge_of_strength) {
            gainStrength(knowledge_strength,false,true);
        }

        if(skill_knowledge_of_resistance) {
            gainResistance(knowledge_resistance,false);
        }

        if(skill_sacred_tunic) {
            // Life is forced to 1 before the life checks below run. After this, life sword can
            // only trigger when max life is 1, and stone skin and berserk trigger whenever max
            // life is 2 or more.
            player.player_life = 1;
            setHpProgressBar();
            gainShield(null, true,player.player_maxLife,2);
            gainArmored(5);
        }

        if(skill_life_sword) {
            // Triggers only at exactly full life.
            if(player.player_life == player.player_maxLife) {
                gainStrength(5,false, true);
                skill_life_sword_active = true;
            }
        }

        if(skill_stone_skin) {
            // Integer division rounds the threshold down, e.g. max life 25 allows 12 or less.
            if(player.player_life <= player.player_maxLife/2) {
                gainResistance(3,false);
                skill_stone_skin_active = true;
            }
        }

        if(skill_spiked_armor) {
            gainThorns(4, false);
        }

        if(skill_spiked_shield) {
            gainThorns(3, false);
        }

        if(skill_spiked_gloves) {
            gainThorns(2, false);
        }

        if(skill_ball_chain) {
            setMana(2,true);
            applyDebuffPlayer(3,2);
        }

        if(skill_snail_shell) {
            gainArmored(2);
            // Needs both snail shell and strange potion. Reads the fixed index 357, so
            // globalCardList must hold at least 358 cards or get throws IndexOutOfBoundsException.
            if(skill_strange_potion){
                evokeCard(globalCardList.get(357),false,false,false,true);
            }
        }

        if(skill_piece_coal) {
            gainResistance(2,false);
            randomDebuff();
            randomDebuff();
        }

        if(skill_double_edge_blade) {
            gainStrength(2,false, true);
            applyDebuffPlayer(1,2);
        }

        if(skill_strange_potion) {
            applyDebuffPlayer(5,3);
        }

        if(skill_leather_helmet) {
            gainStrength(3,true,true);
            applyDebuffPlayer(2,2);
        }

        if(skill_leather_boots) {
            gainStrength(2,true,true);
            applyDebuffPlayer(2,2);
        }
        // This is in addition to each item's own effect above.
        if(skill_leather_helmet && skill_leather_boots) {
            setMana(1,true);
        }

        if(skill_purple_potion) {
            // Must run after every step above that applies player debuffs, since the bonus counts
            // them. Moving it earlier lowers the gain.
            int totalDebuff = totalDebuff();
            gainStrength(totalDebuff,true,true);
            gainResistance(totalDebuff,true);
        }

        if(skill_invisibility_potion) {
            gainDodge();
        }

        if(skill_jade_egg) {
            // Heals 1 per living poisoned enemy, e.g. two such enemies heal 2.
            int total = 0;
            if(enemy1.isAlive && enemy1.poison>0) total++;
            if(enemy2.isAlive && enemy2.poison>0) total++;
            if(enemy3.isAlive && enemy3.poison>0) total++;
            if(total> 0)playerHeal(false,total,2);
        }

        if(tower_mode == 1) {
            if(tower_bonus == 6) gainThorns(5,false);
            if(tower_bonus == 12) gainStrength(3,false,true);
            if(tower_bonus == 13) gainResistance(3,false);
            if(tower_bonus == 14) setMana(1,true);
            if(permanent_strength > 0) gainStrength(permanent_strength,false,true);
            if(permanent_resistance > 0) gainResistance(permanent_resistance,false);
            if(permanent_thorns > 0) gainThorns(permanent_thorns,false);
            if(permanent_armored > 0) gainArmored(permanent_armored);

            if(malusActive) {
                // player_world must be non-null here, or equals throws NullPointerException.
                if (player_world.equals("forest")) {
                    setMana(-1,true);
                    // Only the forest malus counts down malusCounter on each call. The other
                    // worlds leave it unchanged.
                    malusCounter--;
                }
                if (player_world.equals("lostworld")) {
                    applyDebuffPlayer(2, malusValue);
                    applyDebuffPlayer(6, malusValue);
                }
                if (player_world.equals("landofdragons")) {
                    applyDebuffPlayer(3, malusValue);
                    applyDebuffPlayer(4, malusValue);
                }
            }
        }

        // -- Controlli Abilità Classe Eroe --
        if(skill_warrior) {
            if(player.player_bonus.contains("warrior1")) {
                gainResistance(2,false);
                gainArmored(2);
            }
        }

        if(skill_miner) {
            if(player.player_bonus.contains("miner5")) {
                // Integer division: depth 37 gives 3 resistance and no strength. Depth 55 gives 5
                // resistance and 5 strength.
                int toughness = currentDepth / 10;
                if(toughness > 0) {
                    gainResistance(toughness, false);
                    if(currentDepth >= 50) gainStrength(toughness, false, true);
                }
            }
        }

        if(skill_assassin) {
            if(player.player_bonus.contains("assassin1")) {
                if(enemy1.isAlive) { checkAssassinMark(enemy1,true); applyWeak(enemy1,1);}
                if(enemy2.isAlive) { checkAssassinMark(enemy2,true); applyWeak(enemy2,1);}
                if(enemy3.isAlive) { checkAssassinMark(enemy3,true); applyWeak(enemy3,1);}
            }
        }

        // The paladin, upgraded assassin and monk blocks all reuse the same container and blocks
        // list. When more than one applies, totalBlocksBar keeps the value of the last one run.
        if(skill_paladin) {
            holyValue = 4;
            totalBlocksBar = 4;
            blockContainer = findViewById(R.id.block_progress_bar);
            initializeBlocks(blockContainer, blocks, totalBlocksBar);
            updateBlocksProgressExtra(blocks, holyValue);
        }

        if(skill_assassin && player.player_skill_upgrade) {
            totalBlocksBar = 3;
            blockContainer = findViewById(R.id.block_progress_bar);
            initializeBlocks(blockContainer, blocks, totalBlocksBar);
            updateBlocksProgressExtra(blocks, assassinvalue);
        }

        if(skill_monk) {
            totalBlocksBar = monkValueTotal;
            blockContainer = findViewById(R.id.block_progress_bar);
            initializeBlocks(blockContainer, blocks, monkValueTotal);
            // monkValue is set before the bar update so the bar shows 3.
            if(player.player_bonus.contains("monk2")) {
                monkValue = 3;
                textViewMonk.setText(String.valueOf(monkValue));
            }
            updateBlocksProgressExtra(blocks, monkValue);
        }

        if(skill_shaman) {
            if(player.player_bonus.contains("shaman3")) {
                applyDebuffPlayer(5,2);
            }
            if(player.player_bonus.contains("shaman1")) {
                // The total is counted before any burn is applied, so each living enemy gets the
                // same amount: 2 per living enemy, e.g. three alive gives 6 each.
                int value = 0;
                if(enemy1.isAlive) value += 2;
                if(enemy2.isAlive) value += 2;
                if(enemy3.isAlive) value += 2;
                if(enemy1.isAlive) applyBurn(enemy1,value);
                if(enemy2.isAlive) applyBurn(enemy2,value);
                if(enemy3.isAlive) applyBurn(enemy3,value);
            }
        }

        if(skill_druid) {
            if(player.player_bonus.contains("druid4")) {
                gainArmored(1);
            }
        }

        if(skill_barbarian) {
            // The same rounded-down half-life threshold as stone skin.
            if(player.player_life <= player.player_maxLife/2) {
                gainStrength(1,false,true);
                if(player.player_bonus.contains("barbarian4")) gainResistance(1,false);
                barbarian_active_berserk = true;
            }
            // barbarian_active_berserk is only ever set true here, never cleared. A value left
            // true from before also removes intents and shows the berserk image.
            if(player.player_bonus.contains("barbarian1") && barbarian_active_berserk) {
                if(enemy1.isAlive) removeIntent(enemy1);
                if(enemy2.isAlive) removeIntent(enemy2);
                if(enemy3.isAlive) removeIntent(enemy3);
            }
            if(barbarian_active_berserk) {
                ImageLoader.getInstance().load(R.drawable.choose_barbarian_berserk)
                        .into(imageViewClass);
                effectClassBack.setVisibility(View.VISIBLE);
                classAnimation.start();
            }
            else {
                effectClassBack.setVisibility(View.GONE);
                ImageLoader.getInstance().load(R.drawable.choose_barbarian)
                        .into(imageViewClass);
            }
        }

        // Only the second enemy slot is checked for this innate.
        if(enemy2.isAlive && enemy2.innate.contains("into_darkness")) {
            applyDebuffPlayer(7,10);
            applyDebuffPlayer(4,10);
        }

        // is_tournament is a Boolean, so it must be set before this call. Unboxing null throws
        // NullPointerException.
        if(is_tournament) {
            if(player_dungeon_rules == 8) {
                gainDoubleDamage(false);
            }
        }
    }

}
