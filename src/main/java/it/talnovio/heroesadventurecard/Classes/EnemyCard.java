/*
 * Models one enemy in combat in two forms: a template parsed from text columns by the String
 * constructor, and a per-fight copy built from a template by the copy constructor, which raises
 * life, attack, armor and heal by floor and world. The copy keeps the template's identity, innate
 * and debuff values. It starts with zeroed status counters, null views, position 0 and isAlive
 * false. Public fields mix combat state (life, shield, status counters, intent, position) with the
 * Android views that show this enemy, and no constructor assigns the views. GetHellSequence
 * reorders the pipe-separated move list from a seed.
 */
package it.talnovio.heroesadventurecard.Classes;

import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class EnemyCard {
    public int id;
    public String name;
    public String image;
    public int life;
    public int maxLife;
    /**
     * Status counters. The String constructor sets them to 0 and the copy constructor leaves them
     * at Java's default 0, so every new card starts with none.
     */
    public int shield;
    public int poison;
    public int burn;
    public int weak;
    public int electrify;
    public int bleed;
    public int mark;
    /**
     * Scaled by the copy constructor, then possibly replaced by an innate override.
     */
    public int attack;
    public int times;
    public int armor;
    public int heal;
    public String innate;
    public String call;
    /**
     * Pipe-separated move codes, split by GetHellSequence.
     */
    public String sequences;
    public String intent;
    public int position;
    public boolean isAlive;
    public boolean isAimed;
    public boolean isOriginal;
    /**
     * Views for this enemy's on-screen card. No constructor assigns them, and toString prints only
     * some of them.
     */
    public RelativeLayout relativeEnemy, layout, relativeMark, layout_bleed, layout_weak, layout_poison,
            layout_burn, layout_aimed, layout_electrify, layout_innate, layout_innate_extra;
    public ImageView imageEnemyCard, imageEnemyArmor, imageEnemyInnate, imageEnemyInnateExtra, imageEnemySprite,
            imageEnemyPermaSprite, imageEnemyBorder, imageEnemyMarkSprite, imageMoveSprite, enemyMark1, enemyMark2,
            enemyMark3;
    public TextView textEnemyHp, textEnemyArmor, textEnemyPoison, textEnemyBurn, textEnemyWeak, textEnemyElectrify,
            textEnemyBleed, textEnemyInnate, textEnemyInnateExtra, textEnemyIntent, enemyDamage;
    public ProgressBar progressEnemy;
    public String world;
    /**
     * Debuff values copied unchanged into fight copies. The String constructor needs each one as a
     * numeric string.
     */
    public int weakness, frail, block, silence, curse, blind, wound;
    public boolean isActive, isRooted;
    public int aimed, innateValue;

    /**
     * Sets only isAlive. Every other field keeps its Java default of 0, false or null.
     */
    public EnemyCard(boolean isAlive) {
        this.isAlive = isAlive;
    }

    /**
     * Builds a fight copy of a template. currentFloor drives scaling, isVoid == 1 makes the void1
     * world scale like forest, swamp and treasure, and just_in_case == 1 selects a separate
     * formula. The template's world and innate must be non-null, because both are dereferenced.
     */
    public EnemyCard(EnemyCard enemyCard, int currentFloor, int isVoid, int just_in_case) {

        id = enemyCard.id;
        name = enemyCard.name;
        image = enemyCard.image;
        Log.d("ENEMY", enemyCard.toString());
        // In this branch the floor is first lowered by 1, 2 or 3 for the listed worlds, so those
        // worlds scale from a smaller floor. A floor pushed below zero gives a life multiplier
        // under 1. For example, floor 1 in reignofdead becomes -2, so a base life of 40 becomes
        // (int)(40*0.9) = 36.
        if (just_in_case == 1) {
            if (enemyCard.world.equals("water") || enemyCard.world.equals("desert") || enemyCard.world.equals("mountainpass"))
                currentFloor--;
            if (enemyCard.world.equals("lostworld") || enemyCard.world.equals("volcano"))
                currentFloor -= 2;
            if (enemyCard.world.equals("reignofdead") || enemyCard.world.equals("landofdragons"))
                currentFloor -= 3;
            // Magic Strawberry keeps all its template stats unscaled in this branch.
            if (enemyCard.name.equals("Magic Strawberry")) {
                life = enemyCard.life;
                maxLife = enemyCard.life;
                attack = enemyCard.attack;
                armor = enemyCard.armor;
                heal = enemyCard.heal;
            } else {
                Log.d("ENEMY", "-->" + currentFloor);
                // Life grows 5% per floor and is truncated to an int. A base of 40 on floor 10
                // gives 40*1.5 = 60, and maxLife gets the same value.
                life = (int) (enemyCard.life * (1 + (currentFloor * 0.05)));
                maxLife = (int) (enemyCard.life * (1 + (currentFloor * 0.05)));
                // The caps run after scaling, so these two named enemies never exceed 300 and 50
                // life in this branch.
                if (enemyCard.name.equals("Lava Eater") && life > 300) {
                    life = 300;
                    maxLife = 300;
                }
                if (enemyCard.name.equals("Wood Elemental") && life > 50) {
                    life = 50;
                    maxLife = 50;
                }
                int baseAttack = enemyCard.attack, baseArmor = enemyCard.armor, baseHeal = enemyCard.heal;
                double scale = 1 + (currentFloor * 0.025);
                // Each stat takes the larger of 2.5% growth per floor and a flat floor/4 bonus, so
                // small stats still rise. For a base attack of 8 on floor 12, (int)(8*1.3) = 10
                // loses to 8+3 = 11, giving 11. A base of 0 keeps the product at 0, so the flat
                // bonus decides.
                attack = Math.max((int) (baseAttack * scale), baseAttack + currentFloor / 4);
                armor = Math.max((int) (baseArmor * scale), baseArmor + currentFloor / 4);
                heal = Math.max((int) (baseHeal * scale), baseHeal + currentFloor / 4);
            }
        } else {
            // These three names keep their template life on every floor. Their attack, armor and
            // heal still scale in the block below.
            if (enemyCard.name.equals("Void Absorber") || enemyCard.name.equals("Sacrificial Victim") || enemyCard.name.equals("Magic Strawberry")) {
                life = enemyCard.life;
                maxLife = enemyCard.life;
            } else {
                Log.d("ENEMY", "-->" + currentFloor);
                // Forest, swamp, treasure and void1 (only when isVoid == 1) stop growing past
                // floor 10 and use a fixed 1.5x life.
                if (currentFloor > 10 && (enemyCard.world.equals("forest") || enemyCard.world.equals("swamp") || enemyCard.world.equals("treasure") || (isVoid == 1 && enemyCard.world.equals("void1")))) {
                    life = (int) (enemyCard.life * 1.5);
                    maxLife = (int) (enemyCard.life * 1.5);
                } else if (enemyCard.world.equals("forest") || enemyCard.world.equals("swamp") || enemyCard.world.equals("treasure") || (isVoid == 1 && enemyCard.world.equals("void1"))) {
                    life = (int) (enemyCard.life * (1 + (currentFloor * 0.05)));
                    maxLife = (int) (enemyCard.life * (1 + (currentFloor * 0.05)));
                } else {
                    // Every other world grows 10% per floor. A base of 30 on floor 6 gives
                    // (int)(30*1.6) = 48.
                    life = (int) (enemyCard.life * (1 + (currentFloor * 0.1)));
                    maxLife = (int) (enemyCard.life * (1 + (currentFloor * 0.1)));
                    if (enemyCard.name.equals("Lava Eater") && life > 300) {
                        life = 300;
                        maxLife = 300;
                    }
                }
            }
            // Stats use the same world split as life. Past floor 10 they get a fixed +2/+3/+3, at
            // or below it floor/5 and floor/4, and in other worlds floor/2. For example, floor 10
            // in forest adds 2 to each stat, and floor 11 jumps to +2/+3/+3.
            if (currentFloor > 10 && (enemyCard.world.equals("forest") || enemyCard.world.equals("swamp") || enemyCard.world.equals("treasure") || (isVoid == 1 && enemyCard.world.equals("void1")))) {
                attack = enemyCard.attack + 2;
                armor = enemyCard.armor + 3;
                heal = enemyCard.heal + 3;
            } else if (enemyCard.world.equals("forest") || enemyCard.world.equals("swamp") || enemyCard.world.equals("treasure") || (isVoid == 1 && enemyCard.world.equals("void1"))) {
                attack = enemyCard.attack + (currentFloor / 5);
                armor = enemyCard.armor + (currentFloor / 4);
                heal = enemyCard.heal + (currentFloor / 4);
            } else {
                attack = enemyCard.attack + (currentFloor / 2);
                armor = enemyCard.armor + (currentFloor / 2);
                heal = enemyCard.heal + (currentFloor / 2);
            }
        }
        // The remaining template fields are copied as they are. Status counters, intent, position,
        // flags and views are not copied.
        times = enemyCard.times;
        innate = enemyCard.innate;
        weakness = enemyCard.weakness;
        frail = enemyCard.frail;
        block = enemyCard.block;
        silence = enemyCard.silence;
        curse = enemyCard.curse;
        blind = enemyCard.blind;
        wound = enemyCard.wound;
        call = enemyCard.call;
        sequences = enemyCard.sequences;
        world = enemyCard.world;
        // The innate overrides run last, so they replace any scaled value: a spiritual_gift enemy
        // ends with 777 life and 7 attack on any floor. contains matches substrings, so an innate
        // naming several tokens triggers each matching override, and the later one wins for
        // attack.
        if (innate.contains("black_hole"))
            attack = 10;
        if (innate.contains("clockwork_beam"))
            attack = 5;
        if (innate.contains("spiritual_gift")) {
            life = 777;
            maxLife = 777;
            attack = 7;
        }
    }

    /**
     * Builds a template from text columns. A null or empty id, life, attack, times, armor or heal
     * becomes 0, and life sets both life and maxLife. The seven debuff columns are parsed without
     * that check, so each must be an integer string, or parseInt throws NumberFormatException.
     */
    public EnemyCard(String id_, String name_, String image_, String life_, String attack_, String times_, String armor_, String heal_,
                     String innate_, String call_, String weakness_, String frail_, String block_, String silence_,
                     String curse_, String blind_, String wound_, String world_, String sequences_) {
        if (id_ == null || id_.equals("")) {
            this.id = 0;
        } else {
            this.id = Integer.parseInt(id_);
        }
        this.name = name_;
        this.image = image_;
        if (life_ == null || life_.equals("")) {
            this.life = 0;
            this.maxLife = 0;
        } else {
            this.life = Integer.parseInt(life_);
            this.maxLife = Integer.parseInt(life_);
        }
        this.shield = 0;
        this.poison = 0;
        this.burn = 0;
        this.weak = 0;
        this.electrify = 0;
        this.bleed = 0;
        this.mark = 0;
        if (attack_ == null || attack_.equals("")) {
            this.attack = 0;
        } else {
            this.attack = Integer.parseInt(attack_);
        }
        if (times_ == null || times_.equals("")) {
            this.times = 0;
        } else {
            this.times = Integer.parseInt(times_);
        }
        if (armor_ == null || armor_.equals("")) {
            this.armor = 0;
        } else {
            this.armor = Integer.parseInt(armor_);
        }
        if (heal_ == null || heal_.equals("")) {
            this.heal = 0;
        } else {
            this.heal = Integer.parseInt(heal_);
        }
        this.innate = innate_;
        this.call = call_;
        this.weakness = Integer.parseInt(weakness_);
        this.frail = Integer.parseInt(frail_);
        this.block = Integer.parseInt(block_);
        this.silence = Integer.parseInt(silence_);
        this.curse = Integer.parseInt(curse_);
        this.blind = Integer.parseInt(blind_);
        this.wound = Integer.parseInt(wound_);
        world = world_;
        sequences = sequences_;

    }

    /**
     * Splits sequences on '|' and swaps each position with an index drawn from a generator seeded
     * with seed. The order therefore depends only on the sequences string and the seed, and the
     * same pair reproduces it.
     */
    public String[] GetHellSequence(int seed) {
        String[] seqs = sequences.split("\\|");
        Random generator = new Random();
        for (int i = 0; i < seqs.length; i++) {
            generator.setSeed(seed);
            int swapIndex = generator.nextInt(seqs.length);
            String temp = seqs[swapIndex];
            seqs[swapIndex] = seqs[i];
            seqs[i] = temp;
        }
        // the first move must not be "da": swap it with the first later move that isn't
        if (seqs[0].equals("da")) {
            Log.i("hellRandomizer", "DA on first move");
            // If entries 1 to 4 are all da, no branch matches and da stays as the first move.
            if (!seqs[1].equals("da")) {
                seqs[0] = seqs[1];
                seqs[1] = "da";
            } else if (!seqs[2].equals("da")) {
                seqs[0] = seqs[2];
                seqs[2] = "da";
            } else if (!seqs[3].equals("da")) {
                seqs[0] = seqs[3];
                seqs[3] = "da";
            } else if (!seqs[4].equals("da")) {
                seqs[0] = seqs[4];
                seqs[4] = "da";
            }
        }
        return seqs;
    }

    @Override
    public String toString() {
        // The copy constructor logs its template through this method. Views print through their
        // own toString, while world, the debuff values, aimed, innateValue and isRooted are left
        // out.
        return "EnemyCard{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", life=" + life +
                ", maxLife=" + maxLife +
                ", shield=" + shield +
                ", poison=" + poison +
                ", burn=" + burn +
                ", weak=" + weak +
                ", electrify=" + electrify +
                ", bleed=" + bleed +
                ", mark=" + mark +
                ", attack=" + attack +
                ", times=" + times +
                ", armor=" + armor +
                ", heal=" + heal +
                ", innate='" + innate + '\'' +
                ", call='" + call + '\'' +
                ", sequences='" + sequences + '\'' +
                ", intent='" + intent + '\'' +
                ", position=" + position +
                ", isActive=" + isActive +
                ", isAlive=" + isAlive +
                ", isAimed=" + isAimed +
                ", isOriginal=" + isOriginal +
                ", relativeEnemy=" + relativeEnemy +
                ", layout=" + layout +
                ", imageEnemyCard=" + imageEnemyCard +
                ", textEnemyHp=" + textEnemyHp +
                ", imageEnemyArmor=" + imageEnemyArmor +
                ", textEnemyArmor=" + textEnemyArmor +
                ", textEnemyPoison=" + textEnemyPoison +
                ", textEnemyBurn=" + textEnemyBurn +
                ", textEnemyWeak=" + textEnemyWeak +
                ", textEnemyElectrify=" + textEnemyElectrify +
                ", textEnemyBleed=" + textEnemyBleed +
                ", textEnemyInnate=" + textEnemyInnate +
                ", textEnemyIntent=" + textEnemyIntent +
                ", enemyDamage=" + enemyDamage +
                ", progressEnemy=" + progressEnemy +
                '}';
    }
}
