package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import unnamed.ImageLoader;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private SharedPreferences sharedpreferences;
    private int tower_mode;
    private Boolean is_tournament;
    private int player_dungeon_rules = 0;
    private int malusValue = 0;
    private int dungeon_mana = 1;
    private boolean isMultipleAttack = false;

    private Player player = new Player();

    public void populateEnemyInnateExtra(EnemyCard enemycard, String enemyInnate){

        enemycard.layout_innate_extra.setVisibility(View.VISIBLE);

        // An empty innate hides the layout shown above; a null innate throws.
        if(!enemyInnate.isEmpty()) {
            // For "armored" this looks up drawable/innate_armored.
            int resID = getResources().getIdentifier("drawable/innate_" + enemyInnate, null, getPackageName());
            ImageLoader.get().load(resID).into(enemycard.imageEnemyInnateExtra);

            if (enemyInnate.equals("armored")) {
                // An armor of 0 falls back to 10 shield.
                if (enemycard.armor == 0)
                    gainShield(enemycard, true, 10, 4);
                else
                    gainShield(enemycard, true, enemycard.armor, 4);
            }

            if (enemyInnate.equals("multiple_hit")) {
                enemycard.times = 2;
                // The activity-wide flag stays true after this call; nothing here clears it.
                this.isMultipleAttack = true;
            }
        } else
            enemycard.layout_innate_extra.setVisibility(View.GONE);

    }

    /**
     * Clears per-fight statuses before loading the stored stats.
     */
    public void populatePlayer() {
        player.player_strength = 0;
        player.player_resistance = 0;
        player.player_thorns = 0;
        player.player_armored = 0;
        player.player_weak = 0;
        player.player_frail = 0;
        player.player_block = 0;
        player.player_silence = 0;
        player.player_wound = 0;
        player.player_curse = 0;
        player.player_blind = 0;
        player.player_cardsPlayedPosition = -1;
        player.played_type = 0;
        player.monkMeditation = false;

        // is_tournament must be set before this call, since unboxing a null Boolean throws.
        // Tournament runs read the dungeon_* keys and start with 100 life instead of 50.
        if (!is_tournament) {
            player.player_bonus_extra = sharedpreferences.getInt("extra_bonus", 0);
            player.player_bonus_extra2 = sharedpreferences.getInt("extra_bonus2", 0);
            player.player_bonus = sharedpreferences.getString("class_bonus", "");
            player.player_class = sharedpreferences.getString("player_class", "");
            player.player_coin = sharedpreferences.getInt("player_coin", 50);
            player.player_gem = sharedpreferences.getInt("player_gem", 1);
            player.player_life = sharedpreferences.getInt("player_life", 50);
            player.player_maxLife = sharedpreferences.getInt("player_maxlife", 50);
            player.player_mana = sharedpreferences.getInt("player_mana", 3);
            player.player_maxMana = sharedpreferences.getInt("player_maxmana", 3);

        } else {
            player.player_class = sharedpreferences.getString("dungeon_class", "");
            player.player_bonus = "";
            player.player_bonus_extra = 0;
            player.player_bonus_extra2 = 0;
            player.player_coin = sharedpreferences.getInt("dungeon_coin", 0);
            player.player_gem = sharedpreferences.getInt("dungeon_gem", 1);
            player.player_life = sharedpreferences.getInt("dungeon_life", 100);
            player.player_maxLife = sharedpreferences.getInt("dungeon_maxlife", 100);
            player.player_mana = sharedpreferences.getInt("dungeon_mana", 3);
            player.player_maxMana = sharedpreferences.getInt("dungeon_maxmana", 3);
        }

        // Tower fields are only written in tower mode; otherwise they keep their previous values.
        if (tower_mode == 1) {
            player.tower_run_coin = sharedpreferences.getInt("tower_run_coin", 0);
            player.oblivion_level = sharedpreferences.getInt("tower_oblivion", 0);
            player.malus_level = sharedpreferences.getInt("tower_next_malus", 0);
            player.malus_value = malusValue;
        }

        // Runs after both branches so dungeon rule 2 replaces whatever mana and max mana were just
        // loaded; moving it earlier would let the stored values win.
        if (player_dungeon_rules == 2) {
            player.player_mana = dungeon_mana;
            player.player_maxMana = dungeon_mana;
        }
    }
}
