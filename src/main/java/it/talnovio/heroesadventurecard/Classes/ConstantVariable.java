/*
 * Holds shared string keys and integer codes grouped by name prefix, plus a constructor that only
 * prints its argument. Values repeat across groups and sometimes within one, so a code means
 * something only next to the group it is compared with.
 */
package it.talnovio.heroesadventurecard.Classes;

public class ConstantVariable {
    /**
     * Keys are compared as plain strings; the five monk upgrade keys differ only in their trailing
     * digit.
     */
    public static final String MYSTERY_BOX = "mystery_box";
    public static final String EXCHANGE_COIN = "exchange_coin";
    public static final String EXCHANGE_GEM = "exchange_gem";
    public static final String HEAL = "heal";
    public static final String FORGE_SWORD = "forge_sword";
    public static final String FORGE_ARMOR = "forge_armor";
    public static final String FOOD = "food";
    public static final String SACRIFICE = "sacrifice";
    public static final String REMOVE = "remove";
    public static final String REFRESH_CARD = "refresh_card";
    public static final String REFRESH_SKILL = "refresh_skill";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_MONK_1 = "upgrade_skill_monk_1";
    public static final String UPGRADE_MONK_2 = "upgrade_skill_monk_2";
    public static final String UPGRADE_MONK_3 = "upgrade_skill_monk_3";
    public static final String UPGRADE_MONK_4 = "upgrade_skill_monk_4";
    public static final String UPGRADE_MONK_5 = "upgrade_skill_monk_5";
    public static final String TRANSFORM = "transform";
    public static final String DUPLICATE = "duplicate";
    /**
     * NOTFOUND/FOUND and NOTAVAILABLE/AVAILABLE share 0 and 1; ACQUIRED extends the availability
     * scale to 2.
     */
    public static final int NOTFOUND = 0;
    public static final int FOUND = 1;
    public static final int NOTAVAILABLE = 0;
    public static final int AVAILABLE = 1;
    public static final int ACQUIRED = 2;
    /**
     * These codes run from 0 to 7 without a gap, then DUNGEON jumps to 9; no constant in this
     * group uses 8.
     */
    public static final int CLASS = 0;
    public static final int MAP = 1;
    public static final int TREASURE = 2;
    public static final int MERCHANT = 3;
    public static final int REWARD = 4;
    public static final int ENEMY = 5;
    public static final int ELITE = 6;
    public static final int BOSS = 7;
    public static final int DUNGEON = 9;
    public static final int EFFECT_NORMAL = 1;
    public static final int EFFECT_SACRIFICE = 2;
    public static final int EFFECT_SKILL = 3;
    public static final int EFFECT_POISON = 4;
    public static final int EFFECT_BURN = 5;
    public static final int EFFECT_THUNDER = 6;
    public static final int EFFECT_ASSASSIN = 7;
    public static final int EFFECT_ARROW = 8;
    public static final int EFFECT_INK = 9;

    /**
     * These effect codes break from the 1 to 9 run above, and 88 lies far beyond both.
     */
    public static final int EFFECT_THORN = 19;
    public static final int EFFECT_DARK_GHOST = 15;
    public static final int EFFECT_LAST_STAND = 88;

    /**
     * Damage kinds use 0 to 5, 7 and 20 to 25 with no value repeated inside this group; the
     * sources CARD_DAMAGE and SKILL_DAMAGE sit in the same number space as the kinds.
     */
    public static final int POISON_DAMAGE = 3;
    public static final int BURN_DAMAGE = 4;
    public static final int ELECTRIFY_DAMAGE = 7;
    public static final int CURSE_DAMAGE = 21;
    public static final int BLEED_DOUBLE_DAMAGE = 23;
    public static final int VAMPIRE_DAMAGE = 24;
    public static final int NOIMMUNE_DAMAGE = 25;
    public static final int THORN_DAMAGE = 5;

    public static final int WOUND_DAMAGE = 20;
    public static final int OBLIVION_DAMAGE = 22;
    public static final int IMMUTABLE_DAMAGE = 0;

    public static final int CARD_DAMAGE = 1;
    public static final int SKILL_DAMAGE = 2;

    /**
     * Shield codes are declared out of numeric order: OBLIVION_SHIELD is 3 and ENEMY_SHIELD is 4.
     */
    public static final int IMMUTABLE_SHIELD = 0;

    public static final int CARD_SHIELD = 1;
    public static final int SKILL_SHIELD = 2;
    public static final int ENEMY_SHIELD = 4;
    public static final int OBLIVION_SHIELD = 3;

    public static final int CARD_HEAL = 1;
    public static final int SKILL_HEAL = 2;


    /**
     * BERSERK_HEAL continues the heal scale after SKILL_HEAL and shares 3 with BLOCK.
     */
    public static final int BLOCK = 3;
    public static final int BERSERK_HEAL = 3;

    /**
     * Status codes use 1, 2 and 4 to 7 in no set order, and none is 3.
     */
    public static final int CURSE = 5;
    public static final int BLIND = 7;
    public static final int WOUND = 6;
    public static final int FRAIL = 2;

    public static final int WEAKNESS = 1;
    /**
     * BLEED_DAMAGE sits with the status codes and shares 6 with WOUND, so one switch over these
     * values cannot hold a case label for both.
     */
    public static final int BLEED_DAMAGE = 6;
    public static final int SILENCE = 4;

    /**
     * Rarity ranks rise from 1 to 5, so numeric order matches the order listed.
     */
    public static final int COMMON = 1;
    public static final int UNCOMMON = 2;
    public static final int RARE = 3;
    public static final int PLATINUM = 4;
    public static final int DIAMOND = 5;

    /**
     * LEFT to RIGHT run 1 to 3, and ENTER and LEAVE reuse 2 and 3.
     */
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;

    public static final int ENTER = 2;
    public static final int LEAVE = 3;

    /**
     * Special room codes sit in the 20s to 40s, clear of the base codes 0 to 9; the merchant
     * variants 30 to 32 are declared after the tower codes 33 to 36.
     */
    public static final int TREASURE_SECRET_DEFAULT = 20;
    public static final int TREASURE_SECRET_FINAL = 21;
    public static final int TREASURE_SECRET = 22;
    public static final int TREASURE_MIMIC = 27;
    public static final int TOWER_ENTRANCE_SKILL = 33;
    public static final int TOWER_ENTRANCE_CARD = 34;
    public static final int TOWER_MERCHANT = 35;
    public static final int TOWER_END_BONUS = 36;
    public static final int VOID_REWARD_ENEMY = 40;
    public static final int VOID_REWARD_ELITE = 41;
    public static final int VOID_REWARD_BOSS = 42;
    public static final int MERCHANT_ENDLESS = 30;
    public static final int MERCHANT_EVIL = 31;
    public static final int MERCHANT_VOID = 32;

    /**
     * Among themselves these use 8, 10 to 14 and 16 to 18 with no repeat, though MIMIC shares 8
     * with EFFECT_ARROW.
     */
    public static final int RITUAL = 16;
    public static final int HOLY = 18;
    public static final int PIRATE = 17;
    public static final int MITRA = 12;
    public static final int LASER = 13;
    public static final int CANNON = 11;
    public static final int NECROMANCY = 10;
    public static final int BITE = 14;
    public static final int MIMIC = 8;

    /**
     * NUKE lies outside every other range in this class.
     */
    public static final int NUKE = 111;


    /**
     * Constructing an instance just prints the given value to standard output; every other member
     * is static, so the object holds no state.
     */
    public ConstantVariable(int constant) {
        System.out.println("constant :" + constant);

    }

}
