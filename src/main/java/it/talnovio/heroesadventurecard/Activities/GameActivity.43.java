package it.talnovio.heroesadventurecard.Activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.AchievementService;
import unnamed.StringFormatter;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private Player player = new Player();

    private int deckSize;
    private String player_deck;
    private int difficulty_mode;
    private int tournament_difficulty_reset;

    private Dialog dialogTournamentGameOver;

    private TextView textCoin;
    private TextView textHp;

    private int dungeon_score = 0;
    private int totalGoldEarned = 0;
    private int highestDamage = 0;
    private int damageTaken = 0;
    private int treasureOpened = 0;
    private int totalScore;

    private FontHelper fh;

    private int tournamentEnemyKilled = 0;
    private int tournamentEliteKilled = 0;
    private int tournamentBossKilled = 0;
    private int tournamentCardsCollected = 0;
    private int tournamentReroll = 0;
    private int tournamentIncreaseHp = 0;
    private boolean tournamentHeal = false;
    private int tournamentPoison = 0;
    private int tournamentBurn = 0;
    private boolean tournamentBuff = false;
    private boolean tournamentDebuff = false;
    private boolean tournamentStrength = false;
    private boolean tournamentResistance = false;
    private boolean tournamentShield = false;
    private boolean tournamentCardsTurn = false;
    private boolean tournament1TurnBoss = false;
    private boolean tournamentEliteDamage = false;
    private boolean tournamentBossDamage = false;

    private ArrayList<HeroCard> globalCardList = new ArrayList<HeroCard>();

    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    private boolean mFinished = false;

    /**
     * Builds and shows the full-screen tournament end dialog. On victory it computes the final
     * score from the dungeon score, every earned bonus and the difficulty bonus; it submits the
     * score, updates the best difficulty and animates the total. On defeat it shows only the kill
     * counts. Both outcomes reset the saved run and leave through the main menu button.
     */
    public void showGameOverTournamentDialog(boolean isDefeat) {
        // This is set first, before any view work, so the rest of the activity sees the match as
        // over even if building the dialog fails.
        mFinished = true;
        dialogTournamentGameOver = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogTournamentGameOver.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed with back, so the main menu button is the only way out.
        dialogTournamentGameOver.setCancelable(false);
        dialogTournamentGameOver.setContentView(R.layout.dialog_tournament_game_over);
        final TextView textResult = dialogTournamentGameOver.findViewById(R.id.textVictory);
        fh.setFont(textResult);
        // Only a victory unlocks the achievement and earns score, bonuses and a leaderboard
        // submission.
        if(!isDefeat) {
            AchievementService.getInstance().unlock(1, getString(R.string.achievement_challenger));
            textResult.setText("VICTORY");
            final String defeatKillString = getString(R.string.defeat_kills);
            final String defeatEliteKillString = getString(R.string.defeat_elite_kills);
            final String defeatBosseKillString = getString(R.string.defeat_bosse_kills);
            String defeatBonusDifficultyString = getString(R.string.defeat_bonus_difficulty);
            // Points per kill are 20 for enemies, 50 for elites and 100 for bosses. For example, 3
            // enemies, 1 elite and 1 boss give 60, 50 and 100.
            int defeatKill = tournamentEnemyKilled * 20;
            int defeatEliteKill = tournamentEliteKilled * 50;
            int defeatBosseKill = tournamentBossKilled * 100;
            RelativeLayout bonusCardEarned = dialogTournamentGameOver.findViewById(R.id.bonusCardEarned);
            RelativeLayout bonusNoCard = dialogTournamentGameOver.findViewById(R.id.bonusNoCard);
            RelativeLayout bonusNoDuplicate = dialogTournamentGameOver.findViewById(R.id.bonusNoDuplicate);
            RelativeLayout bonusRareCard = dialogTournamentGameOver.findViewById(R.id.bonusRareCard);
            RelativeLayout bonusRaceCard = dialogTournamentGameOver.findViewById(R.id.bonusRaceCard);
            RelativeLayout bonusTreasure = dialogTournamentGameOver.findViewById(R.id.bonusTreasure);
            RelativeLayout bonusReroll = dialogTournamentGameOver.findViewById(R.id.bonusReroll);
            RelativeLayout bonusIncreaseHp = dialogTournamentGameOver.findViewById(R.id.bonusIncreaseHp);
            RelativeLayout bonusHeal = dialogTournamentGameOver.findViewById(R.id.bonusHeal);
            RelativeLayout bonusHp = dialogTournamentGameOver.findViewById(R.id.bonusHp);
            RelativeLayout bonusFull = dialogTournamentGameOver.findViewById(R.id.bonusFull);
            RelativeLayout bonusCoin = dialogTournamentGameOver.findViewById(R.id.bonusCoin);
            RelativeLayout bonusCoinUnspent = dialogTournamentGameOver.findViewById(R.id.bonusCoinUnspent);
            RelativeLayout bonusPoison = dialogTournamentGameOver.findViewById(R.id.bonusPoison);
            RelativeLayout bonusBurn = dialogTournamentGameOver.findViewById(R.id.bonusBurn);
            RelativeLayout bonusCardsTurn = dialogTournamentGameOver.findViewById(R.id.bonusCardsTurn);
            RelativeLayout bonusDamage = dialogTournamentGameOver.findViewById(R.id.bonusDamage);
            RelativeLayout bonusShield = dialogTournamentGameOver.findViewById(R.id.bonusShield);
            RelativeLayout bonusBuffs = dialogTournamentGameOver.findViewById(R.id.bonusBuffs);
            RelativeLayout bonusDebuffs = dialogTournamentGameOver.findViewById(R.id.bonusDebuffs);
            RelativeLayout bonusStrength = dialogTournamentGameOver.findViewById(R.id.bonusStrength);
            RelativeLayout bonusResistance = dialogTournamentGameOver.findViewById(R.id.bonusResistance);
            RelativeLayout bonusNoDamage = dialogTournamentGameOver.findViewById(R.id.bonusNoDamage);
            RelativeLayout bonusEliteDamage = dialogTournamentGameOver.findViewById(R.id.bonusEliteDamage);
            RelativeLayout bonusBossDamage = dialogTournamentGameOver.findViewById(R.id.bonusBossDamage);
            RelativeLayout bonus1TurnBoss = dialogTournamentGameOver.findViewById(R.id.bonus1TurnBoss);
            final String defeatScoreString = getString(R.string.defeat_score);
            String defeatBonusCardString = "";
            int defeatBonusCard = 0;
            // The tiers are strictly greater-than and checked from the top down, so only the
            // highest tier applies. A deck of exactly 50 gets 800, not 1600, and a deck of 20 or
            // fewer gets nothing with its row left hidden.
            if (deckSize > 50) {
                defeatBonusCardString = getString(R.string.defeat_bonus_cards_deck_50);
                defeatBonusCard = 1600;
                bonusCardEarned.setVisibility(View.VISIBLE);
            }
            else if (deckSize > 40) {
                defeatBonusCardString = getString(R.string.defeat_bonus_cards_deck_40);
                defeatBonusCard = 800;
                bonusCardEarned.setVisibility(View.VISIBLE);
            }
            else if (deckSize > 30) {
                defeatBonusCardString = getString(R.string.defeat_bonus_cards_deck_30);
                defeatBonusCard = 400;
                bonusCardEarned.setVisibility(View.VISIBLE);
            }
            else if (deckSize > 20) {
                defeatBonusCardString = getString(R.string.defeat_bonus_cards_deck_20);
                defeatBonusCard = 200;
                bonusCardEarned.setVisibility(View.VISIBLE);
            }
            String defeatBonusNoCardString = "";
            int defeatBonusNoCard = 0;
            if (tournamentCardsCollected == 0) {
                defeatBonusNoCardString = getString(R.string.defeat_bonus_no_cards);
                defeatBonusNoCard = 700;
                bonusNoCard.setVisibility(View.VISIBLE);
            }
            // The deck is a pipe-separated list of indexes into globalCardList. The pipe is
            // escaped because split takes a regex. An empty deck string or any entry that is not
            // an in-range integer throws here, before the dialog is shown.
            String[] ids_deck = player_deck.split("\\|");
            HeroCard tempCard;
            int cardsCommonRareLegendary = 0;
            int cardsRace = 0;
            int cardsRaceAngels = 0;
            int cardsRaceBeasts = 0;
            int cardsRaceDemons = 0;
            int cardsRaceFairies = 0;
            int cardsRaceRobots = 0;
            int cardsRaceAncients = 0;
            int cardsRaceElves = 0;
            int cardsRaceDwarves = 0;
            boolean file_no_errors = true;
            for (int i = 0; i < ids_deck.length; i++) {
                // A card is looked up by parsed index for each deck entry; duplicates are looked
                // up once per occurrence.
                tempCard = globalCardList.get(Integer.parseInt(ids_deck[i]));
                //RARITY
                if (tempCard.rarity.equals("3") || tempCard.rarity.equals("99")) {
                    cardsCommonRareLegendary++;
                }
                //RACE
                if (tempCard.name.contains("[ANGEL]")) {
                    cardsRaceAngels = 1;
                }
                if (tempCard.name.contains("[DEMON]")) {
                    cardsRaceDemons = 1;
                }
                if (tempCard.name.contains("[FAIRY]")) {
                    cardsRaceFairies = 1;
                }
                if (tempCard.name.contains("[BEASTMAN]")) {
                    cardsRaceBeasts = 1;
                }
                if (tempCard.name.contains("[ROBOT]")) {
                    cardsRaceRobots = 1;
                }
                if (tempCard.name.contains("[ANCIENT]")) {
                    cardsRaceAncients = 1;
                }
                if (tempCard.name.contains("[ELF]")) {
                    cardsRaceElves = 1;
                }
                if (tempCard.name.contains("[DWARF]")) {
                    cardsRaceDwarves = 1;
                }
                int j = i + 1;
                //DUPLICATE
                for (int k = j; k < ids_deck.length; k++){
                    if(k != i){
                        if(ids_deck[k].equals(ids_deck[i])){
                            file_no_errors = false;
                        }
                    }
                }
            }
            // 0 means a deck with no race tags and 8 means one of each race; only these two values
            // earn a bonus.
            cardsRace = cardsRaceBeasts + cardsRaceDemons + cardsRaceAngels + cardsRaceFairies + cardsRaceRobots + cardsRaceAncients + cardsRaceElves + cardsRaceDwarves;
            String defeatBonusNoDuplicateString = "";
            int defeatBonusNoDuplicate = 0;
            if (file_no_errors) {
                defeatBonusNoDuplicateString = getString(R.string.defeat_bonus_no_duplicate);
                defeatBonusNoDuplicate = 500;
                bonusNoDuplicate.setVisibility(View.VISIBLE);
            }
            String defeatBonusRareString = "";
            int defeatBonusRare = 0;
            if (cardsCommonRareLegendary <= 2) {
                defeatBonusRareString = getString(R.string.defeat_bonus_rare_card);
                defeatBonusRare = 500;
                bonusRareCard.setVisibility(View.VISIBLE);
            }
            String defeatBonusRaceString = "";
            int defeatBonusRace = 0;
            // Only the two extremes score: a deck with no race tags (300) or one with all eight
            // races (600). Decks with 1 to 7 races get nothing.
            if (cardsRace == 0) {
                defeatBonusRaceString = getString(R.string.defeat_bonus_neutral);
                defeatBonusRace = 300;
                bonusRaceCard.setVisibility(View.VISIBLE);
            } else if (cardsRace == 8) {
                defeatBonusRaceString = getString(R.string.defeat_bonus_race);
                defeatBonusRace = 600;
                bonusRaceCard.setVisibility(View.VISIBLE);
            }
            String defeatBonusTreasureString = "";
            int defeatBonusTreasure = 0;
            // Thresholds are inclusive: 10 chests, 8 rerolls or 8 HP increases are enough.
            if (treasureOpened >= 10) {
                defeatBonusTreasureString = getString(R.string.defeat_bonus_chest);
                defeatBonusTreasure = 500;
                bonusTreasure.setVisibility(View.VISIBLE);
            }
            String defeatBonusRerollString = "";
            int defeatBonusReroll = 0;
            if (tournamentReroll >= 8) {
                defeatBonusRerollString = getString(R.string.defeat_bonus_reroll);
                defeatBonusReroll = 400;
                bonusReroll.setVisibility(View.VISIBLE);
            }
            // This and the 8-or-more check above cannot both be true, so they safely share one row
            // and one variable. From 1 to 7 rerolls earns no reroll bonus and the row stays
            // hidden.
            if (tournamentReroll == 0) {
                defeatBonusRerollString = getString(R.string.defeat_bonus_no_reroll);
                defeatBonusReroll = 200;
                bonusReroll.setVisibility(View.VISIBLE);
            }
            String defeatBonusHpString = "";
            int defeatBonusHp = 0;
            if (tournamentIncreaseHp >= 8) {
                defeatBonusHpString = getString(R.string.defeat_bonus_increase_hp);
                defeatBonusHp = 400;
                bonusIncreaseHp.setVisibility(View.VISIBLE);
            }
            String defeatBonusHealString = "";
            int defeatBonusHeal = 0;
            // The bonus is for never healing during the run, so it holds while the flag is still
            // false.
            if (tournamentHeal == false) {
                defeatBonusHealString = getString(R.string.defeat_bonus_no_heal);
                defeatBonusHeal = 500;
                bonusHeal.setVisibility(View.VISIBLE);
            }
            String defeatBonusPlayerHpString = "";
            int defeatBonusPlayerHp = 0;
            // Integer division rounds half of max life down. For example, with a max of 25 the
            // threshold is 12, so 12 HP already earns the bonus.
            if (player.player_life >= player.player_maxLife / 2) {
                defeatBonusPlayerHpString = getString(R.string.defeat_bonus_50_hp);
                defeatBonusPlayerHp = 150;
                bonusHp.setVisibility(View.VISIBLE);
            }
            String defeatBonusFullString = "";
            int defeatBonusFull = 0;
            if (player.player_life == player.player_maxLife) {
                defeatBonusFullString = getString(R.string.defeat_bonus_full_hp);
                defeatBonusFull = 300;
                bonusFull.setVisibility(View.VISIBLE);
            }
            // This check runs after the full-HP check and reuses its variables, so when max life
            // is 1 both conditions hold and the 1 HP bonus (600) replaces the full HP bonus (300)
            // instead of adding to it.
            if (player.player_life == 1) {
                defeatBonusFullString = getString(R.string.defeat_bonus_1_hp);
                defeatBonusFull = 600;
                bonusFull.setVisibility(View.VISIBLE);
            }
            String defeatBonusCoinString = "";
            int defeatBonusCoin = 0;
            // Gold earned across the run and coins still held are checked separately, so both
            // bonuses can apply together.
            if (totalGoldEarned >= 1000) {
                defeatBonusCoinString = getString(R.string.defeat_bonus_coin);
                defeatBonusCoin = 100;
                bonusCoin.setVisibility(View.VISIBLE);
            }
            String defeatBonusUnspentCoinString = "";
            int defeatBonusUnspentCoin = 0;
            if (player.player_coin >= 500) {
                defeatBonusUnspentCoinString = getString(R.string.defeat_bonus_coin_unspent);
                defeatBonusUnspentCoin = 250;
                bonusCoinUnspent.setVisibility(View.VISIBLE);
            }
            String defeatBonusPoisonString = "";
            int defeatBonusPoison = 0;
            // Poison and burn each need 500 or more in total to earn their 100.
            if (tournamentPoison >= 500) {
                defeatBonusPoisonString = getString(R.string.defeat_bonus_poison);
                defeatBonusPoison = 100;
                bonusPoison.setVisibility(View.VISIBLE);
            }
            String defeatBonusBurnString = "";
            int defeatBonusBurn = 0;
            if (tournamentBurn >= 500) {
                defeatBonusBurnString = getString(R.string.defeat_bonus_burn);
                defeatBonusBurn = 100;
                bonusBurn.setVisibility(View.VISIBLE);
            }
            String defeatBonusCardsTurnString = "";
            int defeatBonusCardsTurn = 0;
            if (tournamentCardsTurn) {
                defeatBonusCardsTurnString = getString(R.string.defeat_bonus_cards_turn);
                defeatBonusCardsTurn = 500;
                bonusCardsTurn.setVisibility(View.VISIBLE);
            }
            String defeatBonusDamageString = "";
            int defeatBonusDamage = 0;
            // Inclusive: a single hit of 99 damage earns the bonus.
            if (highestDamage >= 99) {
                defeatBonusDamageString = getString(R.string.defeat_bonus_damage);
                defeatBonusDamage = 300;
                bonusDamage.setVisibility(View.VISIBLE);
            }
            String defeatBonusShieldString = "";
            int defeatBonusShield = 0;
            if (tournamentShield) {
                defeatBonusShieldString = getString(R.string.defeat_bonus_shield);
                defeatBonusShield = 100;
                bonusShield.setVisibility(View.VISIBLE);
            }
            String defeatBonusBuffsString = "";
            int defeatBonusBuff = 0;
            if (tournamentBuff) {
                defeatBonusBuffsString = getString(R.string.defeat_bonus_buffs);
                defeatBonusBuff = 500;
                bonusBuffs.setVisibility(View.VISIBLE);
            }
            String defeatBonusDebuffsString = "";
            int defeatBonusDebuff = 0;
            if (tournamentDebuff) {
                defeatBonusDebuffsString = getString(R.string.defeat_bonus_debuffs);
                defeatBonusDebuff = 500;
                bonusDebuffs.setVisibility(View.VISIBLE);
            }
            String defeatBonusStrengthString = "";
            int defeatBonusStrength = 0;
            if (tournamentStrength) {
                defeatBonusStrengthString = getString(R.string.defeat_bonus_strength);
                defeatBonusStrength = 100;
                bonusStrength.setVisibility(View.VISIBLE);
            }
            String defeatBonusResistanceString = "";
            int defeatBonusResistance = 0;
            if (tournamentResistance) {
                defeatBonusResistanceString = getString(R.string.defeat_bonus_resistance);
                defeatBonusResistance = 100;
                bonusResistance.setVisibility(View.VISIBLE);
            }
            String defeatBonusNoDamageString = "";
            int defeatBonusNoDamage = 0;
            // This is the largest single bonus (2000) and needs damageTaken to be exactly 0 for
            // the whole run.
            if (damageTaken == 0) {
                defeatBonusNoDamageString = getString(R.string.defeat_bonus_no_damage);
                defeatBonusNoDamage = 2000;
                bonusNoDamage.setVisibility(View.VISIBLE);
            }
            String defeatBonusEliteDamageString = "";
            int defeatBonusEliteDamage = 0;
            if (tournamentEliteDamage) {
                defeatBonusEliteDamageString = getString(R.string.defeat_bonus_elite_no_damage);
                defeatBonusEliteDamage = 100;
                bonusEliteDamage.setVisibility(View.VISIBLE);
            }
            String defeatBonusBossDamageString = "";
            int defeatBonusBossDamage = 0;
            if (tournamentBossDamage) {
                defeatBonusBossDamageString = getString(R.string.defeat_bonus_boss_no_damage);
                defeatBonusBossDamage = 200;
                bonusBossDamage.setVisibility(View.VISIBLE);
            }
            String defeatBonusOneTurnBossString = "";
            int defeatBonusOneTurnBoss = 0;
            if (tournament1TurnBoss) {
                defeatBonusOneTurnBossString = getString(R.string.defeat_bonus_boss_1_turn);
                defeatBonusOneTurnBoss = 400;
                bonus1TurnBoss.setVisibility(View.VISIBLE);
            }
            // All bonuses default to 0 and only the ones whose condition held are non-zero, so
            // hidden rows add nothing. defeatBonusHp is the HP-increase bonus, not the
            // remaining-HP bonus, which is defeatBonusPlayerHp.
            totalScore = dungeon_score + defeatBonusCard + defeatBonusNoCard + defeatBonusNoDuplicate + defeatBonusRare + defeatBonusRace + defeatBonusTreasure + defeatBonusReroll + defeatBonusHeal + defeatBonusPlayerHp + defeatBonusFull + defeatBonusCoin + defeatBonusUnspentCoin + defeatBonusPoison +
                    defeatBonusBurn + defeatBonusCardsTurn + defeatBonusDamage + defeatBonusShield + defeatBonusBuff + defeatBonusDebuff + defeatBonusStrength + defeatBonusResistance + defeatBonusNoDamage + defeatBonusHp + defeatBonusEliteDamage +
                    defeatBonusBossDamage + defeatBonusOneTurnBoss;
            // This unlocks for difficulty 100 or more, whatever the score.
            if(difficulty_mode >= 100) {
                AchievementService.getInstance().unlockSimple(getString(R.string.achievement_tournament_expert));
            }
            // The difficulty bonus is 100 per level and is added after the bonus sum. For example,
            // difficulty 12 adds 1200, and the submitted and animated score already includes it.
            int defeatBonusDifficulty = difficulty_mode * 100;
            totalScore = totalScore + defeatBonusDifficulty;
            final TextView textDiff = dialogTournamentGameOver.findViewById(R.id.textDifficulty);
            final TextView bonus_difficulty = dialogTournamentGameOver.findViewById(R.id.valueDifficulty);
            fh.setFont(textDiff);
            textDiff.setText(ErrorLogger.appendLabel(fh, bonus_difficulty, defeatBonusDifficultyString, " (").append(difficulty_mode).append(")").toString());
            DelimitedAppender.appendAndSet(new StringBuilder("+"), defeatBonusDifficulty, bonus_difficulty);
            String googlePlay = sharedpreferences.getString("googlePlayUser", null);
            // The score is submitted only when a non-null, non-empty user name is stored.
            // Otherwise the score is shown locally and never sent.
            if (googlePlay != null && !sharedpreferences.getString("googlePlayUser", "").equals("")) {
                GameActivity.SetDungeonScore task = new GameActivity.SetDungeonScore(totalScore);
                task.execute();
                Log.i("Tournament", "score inviato");
            }
            int d = 0;
            // Best difficulty is stored per tournament under a key built from the id. An unset id
            // falls back to 100, so such runs all share one key.
            int tournament_id = sharedpreferences.getInt("tournament_id", 100);
            d = sharedpreferences.getInt("tournament_difficulty_max_" + tournament_id, 0);
            // The comparison is >=, so an equal value is written again; the stored maximum never
            // decreases.
            if(tournament_difficulty_reset >= d){
                // This key must match the one read above, "tournament_difficulty_max_" followed by
                // the id, or the stored maximum would never be found again.
                sharedpreferences.edit().putInt(StringFormatter.concat("tournament_difficulty_max_", tournament_id),tournament_difficulty_reset).apply();
            }

            final TextView textEnemyKilled = dialogTournamentGameOver.findViewById(R.id.textEnemyKilled);
            final TextView bonus_enemyKilled = dialogTournamentGameOver.findViewById(R.id.valueEnemyKilled);
            fh.setFont(textEnemyKilled);
            bonus_enemyKilled.setText(ErrorLogger.appendCount(ErrorLogger.appendLabel(fh, bonus_enemyKilled, defeatKillString, " ("), tournamentEnemyKilled, ")", textEnemyKilled, defeatKill));

            final TextView textEliteKilled = dialogTournamentGameOver.findViewById(R.id.textEliteKilled);
            final TextView bonus_eliteKilled = dialogTournamentGameOver.findViewById(R.id.valueEliteKilled);
            fh.setFont(textEliteKilled);
            bonus_eliteKilled.setText(ErrorLogger.appendCount(ErrorLogger.appendLabel(fh, bonus_eliteKilled, defeatEliteKillString, " ("), tournamentEliteKilled, ")", textEliteKilled, defeatEliteKill));

            final TextView textBosseKilled = dialogTournamentGameOver.findViewById(R.id.textBossKilled);
            final TextView bonus_bosseKilled = dialogTournamentGameOver.findViewById(R.id.valueBossKilled);
            fh.setFont(textBosseKilled);
            bonus_bosseKilled.setText(ErrorLogger.appendCount(ErrorLogger.appendLabel(fh, bonus_bosseKilled, defeatBosseKillString, " ("), tournamentBossKilled, ")", textBosseKilled, defeatBosseKill));

            final TextView textBonus_CardEarned = dialogTournamentGameOver.findViewById(R.id.textCardEarned);
            final TextView bonus_cardEarned = dialogTournamentGameOver.findViewById(R.id.valueCardEarned);
            fh.setFont(textBonus_CardEarned);
            StringFormatter.setBonusRow(fh, bonus_cardEarned, textBonus_CardEarned, defeatBonusCardString, defeatBonusCard);

            final TextView textBonus_NoCard = dialogTournamentGameOver.findViewById(R.id.textNoCard);
            final TextView bonus_noCard = dialogTournamentGameOver.findViewById(R.id.valueNoCard);
            fh.setFont(textBonus_NoCard);
            StringFormatter.setBonusRow(fh, bonus_noCard, textBonus_NoCard, defeatBonusNoCardString, defeatBonusNoCard);

            final TextView textBonus_NoDuplicate = dialogTournamentGameOver.findViewById(R.id.textNoDuplicate);
            final TextView bonus_noDuplicate = dialogTournamentGameOver.findViewById(R.id.valueNoDuplicate);
            fh.setFont(textBonus_NoDuplicate);
            StringFormatter.setBonusRow(fh, bonus_noDuplicate, textBonus_NoDuplicate, defeatBonusNoDuplicateString, defeatBonusNoDuplicate);

            final TextView textBonus_RareCard = dialogTournamentGameOver.findViewById(R.id.textRareCard);
            final TextView bonus_rareCard = dialogTournamentGameOver.findViewById(R.id.valueRareCard);
            fh.setFont(textBonus_RareCard);
            StringFormatter.setBonusRow(fh, bonus_rareCard, textBonus_RareCard, defeatBonusRareString, defeatBonusRare);

            final TextView textBonus_RaceCard = dialogTournamentGameOver.findViewById(R.id.textRaceCard);
            final TextView bonus_raceCard = dialogTournamentGameOver.findViewById(R.id.valueRaceCard);
            fh.setFont(textBonus_RaceCard);
            StringFormatter.setBonusRow(fh, bonus_raceCard, textBonus_RaceCard, defeatBonusRaceString, defeatBonusRace);

            final TextView textBonus_Treasure = dialogTournamentGameOver.findViewById(R.id.textTreasure);
            final TextView bonus_treasure = dialogTournamentGameOver.findViewById(R.id.valueTreasure);
            fh.setFont(textBonus_Treasure);
            StringFormatter.setBonusRow(fh, bonus_treasure, textBonus_Treasure, defeatBonusTreasureString, defeatBonusTreasure);

            final TextView textBonus_Reroll = dialogTournamentGameOver.findViewById(R.id.textReroll);
            final TextView bonus_reroll = dialogTournamentGameOver.findViewById(R.id.valueReroll);
            fh.setFont(textBonus_Reroll);
            StringFormatter.setBonusRow(fh, bonus_reroll, textBonus_Reroll, defeatBonusRerollString, defeatBonusReroll);

            final TextView textBonus_IncreaseHp = dialogTournamentGameOver.findViewById(R.id.textIncreaseHp);
            final TextView bonus_increaseHp = dialogTournamentGameOver.findViewById(R.id.valueIncreaseHp);
            fh.setFont(textBonus_IncreaseHp);
            StringFormatter.setBonusRow(fh, bonus_increaseHp, textBonus_IncreaseHp, defeatBonusHpString, defeatBonusHp);

            final TextView textBonus_Heal = dialogTournamentGameOver.findViewById(R.id.textHeal);
            final TextView bonus_heal = dialogTournamentGameOver.findViewById(R.id.valueHeal);
            fh.setFont(textBonus_Heal);
            StringFormatter.setBonusRow(fh, bonus_heal, textBonus_Heal, defeatBonusHealString, defeatBonusHeal);

            final TextView textBonus_PlayerHp = dialogTournamentGameOver.findViewById(R.id.textHp);
            final TextView bonus_playerHp = dialogTournamentGameOver.findViewById(R.id.valueHp);
            fh.setFont(textBonus_PlayerHp);
            StringFormatter.setBonusRow(fh, bonus_playerHp, textBonus_PlayerHp, defeatBonusPlayerHpString, defeatBonusPlayerHp);

            final TextView textBonus_Full = dialogTournamentGameOver.findViewById(R.id.textFull);
            final TextView bonus_full = dialogTournamentGameOver.findViewById(R.id.valueFull);
            fh.setFont(textBonus_Full);
            StringFormatter.setBonusRow(fh, bonus_full, textBonus_Full, defeatBonusFullString, defeatBonusFull);

            final TextView textBonus_Coin = dialogTournamentGameOver.findViewById(R.id.textCoin);
            final TextView bonus_coin = dialogTournamentGameOver.findViewById(R.id.valueCoin);
            fh.setFont(textBonus_Coin);
            StringFormatter.setBonusRow(fh, bonus_coin, textBonus_Coin, defeatBonusCoinString, defeatBonusCoin);

            final TextView textBonus_UnspentCoin = dialogTournamentGameOver.findViewById(R.id.textCoinUnspent);
            final TextView bonus_unspentCoin = dialogTournamentGameOver.findViewById(R.id.valueCoinUnspent);
            fh.setFont(textBonus_UnspentCoin);
            StringFormatter.setBonusRow(fh, bonus_unspentCoin, textBonus_UnspentCoin, defeatBonusUnspentCoinString, defeatBonusUnspentCoin);

            final TextView textBonus_Poison = dialogTournamentGameOver.findViewById(R.id.textPoison);
            final TextView bonus_poison = dialogTournamentGameOver.findViewById(R.id.valuePoison);
            fh.setFont(textBonus_Poison);
            StringFormatter.setBonusRow(fh, bonus_poison, textBonus_Poison, defeatBonusPoisonString, defeatBonusPoison);

            final TextView textBonus_Burn = dialogTournamentGameOver.findViewById(R.id.textBurn);
            final TextView bonus_burn = dialogTournamentGameOver.findViewById(R.id.valueBurn);
            fh.setFont(textBonus_Burn);
            StringFormatter.setBonusRow(fh, bonus_burn, textBonus_Burn, defeatBonusBurnString, defeatBonusBurn);

            final TextView textBonus_CardsTurn = dialogTournamentGameOver.findViewById(R.id.textCardsTurn);
            final TextView bonus_cardsTurn = dialogTournamentGameOver.findViewById(R.id.valueCardsTurn);
            fh.setFont(textBonus_CardsTurn);
            StringFormatter.setBonusRow(fh, bonus_cardsTurn, textBonus_CardsTurn, defeatBonusCardsTurnString, defeatBonusCardsTurn);

            final TextView textBonus_Damage = dialogTournamentGameOver.findViewById(R.id.textDamage);
            final TextView bonus_damage = dialogTournamentGameOver.findViewById(R.id.valueDamage);
            fh.setFont(textBonus_Damage);
            StringFormatter.setBonusRow(fh, bonus_damage, textBonus_Damage, defeatBonusDamageString, defeatBonusDamage);

            final TextView textBonus_Shield = dialogTournamentGameOver.findViewById(R.id.textShield);
            final TextView bonus_shield = dialogTournamentGameOver.findViewById(R.id.valueShield);
            fh.setFont(textBonus_Shield);
            StringFormatter.setBonusRow(fh, bonus_shield, textBonus_Shield, defeatBonusShieldString, defeatBonusShield);

            final TextView textBonus_Buffs = dialogTournamentGameOver.findViewById(R.id.textBuffs);
            final TextView bonus_buffs = dialogTournamentGameOver.findViewById(R.id.valueBuffs);
            fh.setFont(textBonus_Buffs);
            StringFormatter.setBonusRow(fh, bonus_buffs, textBonus_Buffs, defeatBonusBuffsString, defeatBonusBuff);

            final TextView textBonus_Debuffs = dialogTournamentGameOver.findViewById(R.id.textDebuffs);
            final TextView bonus_debuffs = dialogTournamentGameOver.findViewById(R.id.valueDebuffs);
            fh.setFont(textBonus_Debuffs);
            StringFormatter.setBonusRow(fh, bonus_debuffs, textBonus_Debuffs, defeatBonusDebuffsString, defeatBonusDebuff);

            final TextView textBonus_Strength = dialogTournamentGameOver.findViewById(R.id.textStrength);
            final TextView bonus_strength = dialogTournamentGameOver.findViewById(R.id.valueStrength);
            fh.setFont(textBonus_Strength);
            StringFormatter.setBonusRow(fh, bonus_strength, textBonus_Strength, defeatBonusStrengthString, defeatBonusStrength);

            final TextView textBonus_Resistance = dialogTournamentGameOver.findViewById(R.id.textResistance);
            final TextView bonus_resistance = dialogTournamentGameOver.findViewById(R.id.valueResistance);
            fh.setFont(textBonus_Resistance);
            StringFormatter.setBonusRow(fh, bonus_resistance, textBonus_Resistance, defeatBonusResistanceString, defeatBonusResistance);

            final TextView textBonus_NoDamage = dialogTournamentGameOver.findViewById(R.id.textNoDamage);
            final TextView bonus_noDamage = dialogTournamentGameOver.findViewById(R.id.valueNoDamage);
            fh.setFont(textBonus_NoDamage);
            StringFormatter.setBonusRow(fh, bonus_noDamage, textBonus_NoDamage, defeatBonusNoDamageString, defeatBonusNoDamage);

            final TextView textBonus_EliteDamage = dialogTournamentGameOver.findViewById(R.id.textEliteDamage);
            final TextView bonus_eliteDamage = dialogTournamentGameOver.findViewById(R.id.valueEliteDamage);
            fh.setFont(textBonus_EliteDamage);
            StringFormatter.setBonusRow(fh, bonus_eliteDamage, textBonus_EliteDamage, defeatBonusEliteDamageString, defeatBonusEliteDamage);

            final TextView textBonus_BossDamage = dialogTournamentGameOver.findViewById(R.id.textBossDamage);
            final TextView bonus_bossDamage = dialogTournamentGameOver.findViewById(R.id.valueBossDamage);
            fh.setFont(textBonus_BossDamage);
            StringFormatter.setBonusRow(fh, bonus_bossDamage, textBonus_BossDamage, defeatBonusBossDamageString, defeatBonusBossDamage);

            final TextView textBonus_1TurnBoss = dialogTournamentGameOver.findViewById(R.id.text1TurnBoss);
            final TextView bonus_1TurnBoss = dialogTournamentGameOver.findViewById(R.id.value1TurnBoss);
            fh.setFont(textBonus_1TurnBoss);
            StringFormatter.setBonusRow(fh, bonus_1TurnBoss, textBonus_1TurnBoss, defeatBonusOneTurnBossString, defeatBonusOneTurnBoss);

            final TextView textFinalScore = dialogTournamentGameOver.findViewById(R.id.textFinalScore);
            final TextView bonus_finalScore = dialogTournamentGameOver.findViewById(R.id.valueFinalScore);
            fh.setFont(textFinalScore);
            fh.setFont(bonus_finalScore);
            textFinalScore.setText(defeatScoreString);
            // The displayed total counts up from 0 to the final score over 3 seconds. Each frame
            // writes the current value, so a score of 0 simply shows 0.
            ValueAnimator vA = ValueAnimator.ofInt(0, totalScore);
            vA.setDuration(3000);
            vA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    bonus_finalScore.setText(animation.getAnimatedValue().toString());
                }
            });
            vA.start();
        }
        else {
            // On defeat nothing is scored or submitted. The value column is emptied and only the
            // kill counts remain in the labels.
            ImageView imgDefeat = dialogTournamentGameOver.findViewById(R.id.imgDefeat);
            imgDefeat.setVisibility(View.VISIBLE);
            textResult.setText("DEFEAT");
            final String defeatKillString = getString(R.string.defeat_kills);
            final String defeatEliteKillString = getString(R.string.defeat_elite_kills);
            final String defeatBosseKillString = getString(R.string.defeat_bosse_kills);

            final TextView textEnemyKilled = dialogTournamentGameOver.findViewById(R.id.textEnemyKilled);
            final TextView bonus_enemyKilled = dialogTournamentGameOver.findViewById(R.id.valueEnemyKilled);
            fh.setFont(textEnemyKilled);
            StringFormatter.setDefeatRow(ErrorLogger.appendLabel(fh, bonus_enemyKilled, defeatKillString, " ("), tournamentEnemyKilled, ")", textEnemyKilled);
            bonus_enemyKilled.setText("");

            final TextView textEliteKilled = dialogTournamentGameOver.findViewById(R.id.textEliteKilled);
            final TextView bonus_eliteKilled = dialogTournamentGameOver.findViewById(R.id.valueEliteKilled);
            fh.setFont(textEliteKilled);
            StringFormatter.setDefeatRow(ErrorLogger.appendLabel(fh, bonus_eliteKilled, defeatEliteKillString, " ("), tournamentEliteKilled, ")", textEliteKilled);
            bonus_eliteKilled.setText("");

            final TextView textBosseKilled = dialogTournamentGameOver.findViewById(R.id.textBossKilled);
            final TextView bonus_bosseKilled = dialogTournamentGameOver.findViewById(R.id.valueBossKilled);
            fh.setFont(textBosseKilled);
            StringFormatter.setDefeatRow(ErrorLogger.appendLabel(fh, bonus_bosseKilled, defeatBosseKillString, " ("), tournamentBossKilled, ")", textBosseKilled);
            bonus_bosseKilled.setText("");
        }
        // These resets run after both victory and defeat. They mark the run finished and clear its
        // deck, chests, rerolls, HP increases, heal flag and gold, so a finished tournament cannot
        // be resumed. commit writes synchronously, so the reset is on disk before the user can
        // leave through the button.
        editor.putInt("dungeon_saved_room", 0);
        editor.putBoolean("dungeon_match_finished", true);
        editor.putString("dungeon_deck", "");
        // This stores the text "null", not a null value, so any reader must compare against that
        // string.
        editor.putString("tournament_extra", "null");
        editor.putInt("dungeon_chest_open", 0);
        editor.putInt("dungeon_reroll", 0);
        editor.putInt("dungeon_increase_hp", 0);
        editor.putBoolean("dungeon_heal", false);
        editor.putInt("dungeonGoldEarned", 0);
        editor.commit();
        Button btnMainMenu = dialogTournamentGameOver.findViewById(R.id.mainMenuBtn);
        fh.setFont(btnMainMenu);
        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes so its window is not left
                // attached to a finishing activity.
                getDialogTournamentGameOver(GameActivity.this).dismiss();
                setPaused(GameActivity.this, false);
                // The pause flag is cleared and waiters on the pause lock are woken, so any thread
                // blocked while paused can run on and end instead of waiting forever.
                synchronized (getPauseLock(GameActivity.this)) {
                    setPaused(GameActivity.this, false);
                    getPauseLock(GameActivity.this).notifyAll();
                }
                // Pending turn tasks are cleared before leaving so none of them runs its steps
                // against this finished activity.
                clearAsyncTask(getTaskStartEnemyTurn(GameActivity.this));
                clearAsyncTask(getTaskEndTurnCardDamage(GameActivity.this));
                clearAsyncTask(getTaskEndTurnCheckPoison(GameActivity.this));
                clearAsyncTask(getTaskEndTurnReset(GameActivity.this));
                clearAsyncTask(getTaskEndTurnSkill(GameActivity.this));
                SoundManager.getInstance().play(R.raw.click);
                Intent mainActivity = new Intent(GameActivity.this, MainActivity.class);
                // CLEAR_TOP reuses an existing main menu and drops the activities above it, so
                // back does not return to the finished game.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
                GameActivity.this.finish();
                // Any failure when setting the fade transition is ignored so navigation still
                // completes.
                try {
                    GameActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e){
                }
            }
        });
        dialogTournamentGameOver.show();
    }

}
