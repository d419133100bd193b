/*
 * Holds the player's mutable run and combat state as public fields with no methods. Every counter,
 * flag and label starts at 0, false or null and is read and written directly by callers.
 */
package it.talnovio.heroesadventurecard.Classes;

public class Player {
    /**
     * Integer counters such as life, mana, currencies and per-turn values. Nothing in this class
     * keeps life within maxLife or mana within maxMana.
     */
    public int player_life, player_maxLife, player_block, player_resistance, player_strength, player_armored, player_mana, player_maxMana, player_frail,
            player_weak, player_wound, player_silence, player_curse, player_blind, player_coin, player_gem, player_shield, player_thorns, malus_level, malus_value,
            oblivion_level, player_cardsPlayedTurn, player_cardsPlayedPosition, player_resistance_turn, player_strength_turn, tower_run_coin, player_thorns_turn, player_bonus_extra, player_bonus_extra2, upgrade_service_count, played_type;
    public boolean player_immune, player_hypnosis, player_double, player_chain, player_slot_0, player_slot_1, player_slot_2, player_slot_3,
            player_freeze, player_dodge, player_rune_1, player_rune_2, player_rune_3, player_rune_4
            , player_skill_upgrade, player_silence_combat, player_frail_combat, player_blind_combat, player_wound_combat, player_overcharged, player_overcharged_combat, player_double_turn;
    public String player_class, lvl_rune_1, lvl_rune_2, lvl_rune_3, lvl_rune_4, player_bonus, player_skill_upgrade_monk;
    public boolean monkMeditation;
}
