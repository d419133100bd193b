package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.Arrays;
import java.util.Random;
import unnamed.AchievementService;
import unnamed.DelimitedAppender;
import unnamed.StringFormatter;

/**
 * Game screen. It keeps the player's status badges and the enemies' intent icons in step with the
 * Player and EnemyCard state.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    // Classes
    private Player player = new Player();

    // Standard Int
    private int void_mode;
    private int tower_mode;
    private int hell_mode;
    private int difficulty_mode;

    /**
     * A single counter for the whole activity, shared by banana_power and infernal_inscription and
     * by every enemy that uses it.
     */
    private int enemyAbilityValue = 0;
    /**
     * One-shot flag, consumed by the next setEnemySequences call on an enemy with skull_break.
     */
    private boolean skull_break_active = false;
    private int overcharged_electrify = 0;
    private boolean skill_warden = false;

    // Textview
    private TextView textViewPlayerResistance;
    private TextView textViewPlayerWeak;
    private TextView textViewPlayerFrail;
    private TextView textViewPlayerBlock;
    private TextView textViewPlayerBlind;
    private TextView textViewPlayerWound;
    private TextView textViewPlayerCurse;
    private TextView textViewPlayerOvercharge;
    private TextView textViewPlayerStrength;
    private TextView textViewPlayerThorn;
    private TextView textViewPlayerSilence;
    private TextView textViewPlayerPermashield;

    // Badge
    private RelativeLayout badgeResistance;
    private RelativeLayout badgeWeak;
    private RelativeLayout badgeFrail;
    private RelativeLayout badgeBlock;
    private RelativeLayout badgeOvercharge;
    private RelativeLayout badgeStrength;
    private RelativeLayout badgeThorn;
    private RelativeLayout badgeSilence;
    private RelativeLayout badgePermashield;
    private RelativeLayout badgeBlind;
    private RelativeLayout badgeWound;
    private RelativeLayout badgeCurse;

    // ImageView
    private ImageView badgeDouble;
    private ImageView badgeImmune;
    private ImageView badgeDodge;

    // Progressbar
    private ProgressBar progressPlayer;

    //Hell randomizer
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * 0 means no hell seed has been chosen yet; see setEnemySequences.
     */
    private int enemy_intent_seed;

    //Golden armor animation
    AnimationDrawable immuneAnimation = null;

    /**
     * Refreshes buff badges. A buff count at or below 0 is reset to 0 as a side effect, so
     * negative values never carry into later turns. Flag buffs only toggle visibility.
     */
    public void setBuffIcon() {

        //Player Strength
        if(player.player_strength > 0) {

            // This runs on every refresh while strength stays at 1000 or more, not once.
            if(player.player_strength >= 1000)
                AchievementService.getInstance().unlock(getString(R.string.achievement_its_over_1000));

            textViewPlayerStrength.setText(Utils.formatNumber(player.player_strength));
            badgeStrength.setVisibility(View.VISIBLE);
        }
        else {
            player.player_strength = 0;
            badgeStrength.setVisibility(View.GONE);
        }

        //Player Resistance
        if(player.player_resistance > 0) {
            textViewPlayerResistance.setText(Utils.formatNumber(player.player_resistance));
            badgeResistance.setVisibility(View.VISIBLE);
        }
        else {
            player.player_resistance = 0;
            badgeResistance.setVisibility(View.GONE);
        }

        //Player Thorn
        if(player.player_thorns > 0) {
            textViewPlayerThorn.setText(Utils.formatNumber(player.player_thorns));
            badgeThorn.setVisibility(View.VISIBLE);
        }
        else {
            player.player_thorns = 0;
            badgeThorn.setVisibility(View.GONE);
        }

        //Player Armored
        if(player.player_armored > 0) {
            textViewPlayerPermashield.setText(Utils.formatNumber(player.player_armored));
            badgePermashield.setVisibility(View.VISIBLE);
        } else {
            player.player_armored = 0;
            badgePermashield.setVisibility(View.GONE);
        }
        //Player Double
        if(player.player_double || player.player_double_turn) {
            badgeDouble.setVisibility(View.VISIBLE);
        }
        else
            badgeDouble.setVisibility(View.GONE);

        //Player Overcharge
        if(player.player_overcharged || player.player_overcharged_combat) {
            // The number shown comes from overcharged_electrify, not from a Player field, and
            // appears for both the turn-long and the combat-long overcharge.
            textViewPlayerOvercharge.setText(Utils.formatNumber(overcharged_electrify));
            badgeOvercharge.setVisibility(View.VISIBLE);
        }
        else
            badgeOvercharge.setVisibility(View.GONE);

        //Player Immune
        if(player.player_immune)
            badgeImmune.setVisibility(View.VISIBLE);
        else
            badgeImmune.setVisibility(View.GONE);

        //Player Dodge
        if(player.player_dodge)
            badgeDodge.setVisibility(View.VISIBLE);
        else
            badgeDodge.setVisibility(View.GONE);

    }

    /**
     * Refreshes debuff badges. Unlike the buffs, values at or below 0 are only hidden, never
     * reset.
     */
    public void setDebuffIcon() {

        //Player Weakness
        if(player.player_weak > 0) {
            textViewPlayerWeak.setText(String.valueOf(player.player_weak));
            badgeWeak.setVisibility(View.VISIBLE);
        }
        else
            badgeWeak.setVisibility(View.GONE);

        //Player Frail
        if(player.player_frail > 0) {
            textViewPlayerFrail.setText(String.valueOf(player.player_frail));
            badgeFrail.setVisibility(View.VISIBLE);
        }
        else
            badgeFrail.setVisibility(View.GONE);

        //Player Block
        if(player.player_block > 0) {
            textViewPlayerBlock.setText(String.valueOf(player.player_block));
            badgeBlock.setVisibility(View.VISIBLE);
        }
        else
            badgeBlock.setVisibility(View.GONE);

        //Player Silence
        if(player.player_silence > 0) {
            textViewPlayerSilence.setText(String.valueOf(player.player_silence));
            badgeSilence.setVisibility(View.VISIBLE);
        }
        else
            badgeSilence.setVisibility(View.GONE);

        //Player Curse
        if(player.player_curse > 0) {
            textViewPlayerCurse.setText(String.valueOf(player.player_curse));
            badgeCurse.setVisibility(View.VISIBLE);
            // The health bar drawable is replaced on every refresh, so the curse color appears and
            // disappears together with the curse count.
            Drawable drawable_curse_life = getResources().getDrawable(R.drawable.bar_progress_curse);
            progressPlayer.setProgressDrawable(drawable_curse_life);
        }
        else {
            badgeCurse.setVisibility(View.GONE);
            Drawable drawable_life = getResources().getDrawable(R.drawable.bar_progress_life);
            progressPlayer.setProgressDrawable(drawable_life);
        }

        //Player Blind
        if(player.player_blind > 0) {
            textViewPlayerBlind.setText(String.valueOf(player.player_blind));
            badgeBlind.setVisibility(View.VISIBLE);

        }
        else
            badgeBlind.setVisibility(View.GONE);

        //Player Wound
        if(player.player_wound > 0) {
            textViewPlayerWound.setText(String.valueOf(player.player_wound));
            badgeWound.setVisibility(View.VISIBLE);
        }
        else
            badgeWound.setVisibility(View.GONE);

    }

    /**
     * Picks and shows an enemy's intent for the given 0-based turn, which indexes the sequence
     * directly, so the caller must keep it below the sequence length. enemy_turn is the 1-based
     * count used for the attack ramp: turn 2 gives enemy_turn 3.
     */
    public void setEnemySequences(EnemyCard enemy, int turn) {
        int enemy_turn = turn+1;

        //Seq Characteristics
        if(enemy.isAlive) {
            String[] str = enemy.sequences.split("\\|");
            Log.i("hellRandomizer", "" + enemy_intent_seed);

            if(hell_mode == 1){
                // A seed of 0 means none has been chosen yet. The new seed is saved with commit()
                // so the same value is read back later instead of a new one being drawn.
                if (enemy_intent_seed == 0){
                    enemy_intent_seed = new Random().nextInt();
                    editor = sharedpreferences.edit();
                    editor.putInt("enemy_intent_seed", enemy_intent_seed);
                    editor.commit();
                }
                str = enemy.GetHellSequence(enemy_intent_seed);
                Log.i("hellRandomizer", "" + enemy_intent_seed);
                Log.i("hellRandomizer", "normal: " + Arrays.toString(enemy.sequences.split("\\|")));
                Log.i("hellRandomizer", "shuffled: " + Arrays.toString(str));
                Log.i("hellRandomizer", "turn:" + str[turn]);
            }

            // The attack bump writes to enemy.attack, so it lasts for the rest of the fight and
            // runs before the intent text so the shown damage already includes it. Hell mode adds
            // 1 on turns 3, 6, 9; normal mode on turns 9, 18 (5, 10 at difficulty 10+); void and
            // tower on turns 9, 18 whatever the difficulty.
            if(hell_mode == 1) {
                //Ogni 3 turni aumenta danno dei nemici
                if (enemy_turn % 3 == 0) {
                    enemy.attack += 1;
                }
            }
            else if(void_mode == 0 && tower_mode == 0) {
                //Ogni 9 turni aumenta danno dei nemici (ogni 5 con difficoltà 10+)
                if (difficulty_mode >= 10) {
                    if (enemy_turn % 5 == 0) {
                        enemy.attack += 1;
                    }
                } else if (enemy_turn % 9 == 0)
                    enemy.attack += 1;
            }
            else{
                if (enemy_turn % 9 == 0) {
                    enemy.attack += 1;
                }
            }

            // These overrides must run before the intent dispatch below, so the double-attack icon
            // is shown and "da" is what gets stored in enemy.intent.
            if(enemy.innate.contains("lizard_heat")) {
                if(enemy.burn > 0 && str[turn].equals("a")) {
                    str[turn] = "da";
                }
            }

            if(enemy.innate.contains("ice_core")) {
                if(enemy.life <= enemy.maxLife/2 && str[turn].equals("a")) {
                    str[turn] = "da";
                }
            }

            // Unlike the two checks above, this one replaces any intent, not only "a". The flag is
            // cleared here, so it fires once per activation.
            if(enemy.innate.contains("skull_break")) {
                if(skull_break_active) {
                    str[turn] = "da";
                    skull_break_active = false;
                }
            }

            if(str[turn].equals("p")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                enemy.textEnemyIntent.setText("");

                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_pause));
            }
            else if(str[turn].equals("a")) {

                //Banana power doubles the attack from the second to the fifth attack intent
                if("banana_power".equals(enemy.innate)){
                    if(enemyAbilityValue > 0 && enemyAbilityValue < 5)
                        enemy.attack *= 2;
                    enemyAbilityValue += 1;
                }

                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);

                // Infernal inscription shows the multi-hit form only after the counter has moved
                // past 0. The hit count shown is the counter plus one, so a counter of 2 reads
                // "x3".
                if((enemy.innate.contains("multiple_hit") || enemy.innate.contains("triforce")) || (enemy.innate.contains("infernal_inscription") && enemyAbilityValue > 0)) {
                    StringBuilder builder = new StringBuilder();
                    StringFormatter.appendDamage(this, enemy, enemy.attack, builder, "x");
                    if(enemy.innate.contains("infernal_inscription"))
                        enemy.textEnemyIntent.setText(builder.append(enemyAbilityValue + 1).toString());
                    else
                        DelimitedAppender.appendAndSetText(builder, enemy.times, enemy.textEnemyIntent);
                }
                else
                    StringFormatter.setDamageText(this, enemy, enemy.attack, enemy.textEnemyIntent);
                StringBuilder description = new StringBuilder();
                description.append(getString(R.string.intent_attack)).append(" ");
                StringFormatter.appendDamage(this, enemy, enemy.attack, description, " ");
                enemy.textEnemyIntent.setContentDescription(description.append(getString(R.string.Damage)).toString());

            }

            //Double attack
            else if(str[turn].equals("da")){

                // With warden1 active against a rooted enemy, the double attack is drawn with the
                // single-attack icon and plain damage text.
                if(skill_warden && player.player_bonus.contains("warden1") && enemy.isRooted) {
                    enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage, 0, 0, 0);
                    if((enemy.innate.contains("multiple_hit") || enemy.innate.contains("triforce"))) {
                        StringBuilder builder = new StringBuilder();
                        StringFormatter.appendDamage(this, enemy, enemy.attack, builder, "x");
                        DelimitedAppender.appendAndSetText(builder, enemy.times, enemy.textEnemyIntent);
                    }
                    else
                        StringFormatter.setDamageText(this, enemy, enemy.attack, enemy.textEnemyIntent);
                }
                else {
                    enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage_double, 0, 0, 0);

                    enemy.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy, enemy.attack * 2)));
                }
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_attack) + " " + checkEnemyDamageWeak(enemy, enemy.attack * 2) + " " + getString(R.string.Damage));
            }
            else if(str[turn].equals("s")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_shield, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.armor));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_shield) + " " + enemy.armor + " " + getString(R.string.Shield));
            }
            else if(str[turn].equals("sa")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_shield_all, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.armor));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_shield) + " " + enemy.armor + " " + getString(R.string.Shield));
            }
            else if(str[turn].equals("h")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_heal, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.heal));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_heal) + " " + enemy.heal);
            }
            else if(str[turn].equals("ha")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_heal_all, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.heal));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_heal) + " " + enemy.heal);
            }
            else if(str[turn].equals("e")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_evoke, 0, 0, 0);
                enemy.textEnemyIntent.setText("");
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_evoke));
            }
            else if(str[turn].equals("wa")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.weakness));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }
            else if(str[turn].equals("ws")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.frail));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }
            else if(str[turn].equals("cc")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.curse));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }

            else if(str[turn].equals("bd")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.blind));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }
            else if(str[turn].equals("bk")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.block));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }
            else if(str[turn].equals("sl")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.silence));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }
            else if(str[turn].equals("wd")) {
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_negate, 0, 0, 0);
                enemy.textEnemyIntent.setText(String.valueOf(enemy.wound));
                enemy.textEnemyIntent.setContentDescription(getString(R.string.intent_negative));
            }

            //Player blind hides the enemy intent
            if(player.player_blind > 0) {
                enemy.textEnemyIntent.setText("");
                enemy.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
            }

            //Enemy Intent
            enemy.intent = str[turn]; //Intent

            //ANIMATION
            if(enemy.innate.contains("golden_armor")) {
                // The immune sprite shows only on a pause intent and is hidden on every other
                // turn. The cast expects sprite_animation_immune to load as an AnimationDrawable.
                if (enemy.intent.equals("p")) {
                    enemy.imageEnemyPermaSprite.setImageResource(R.drawable.sprite_animation_immune);
                    enemy.imageEnemyPermaSprite.setVisibility(View.VISIBLE);
                    immuneAnimation = (AnimationDrawable) enemy.imageEnemyPermaSprite.getDrawable();
                    immuneAnimation.start();
                } else
                    enemy.imageEnemyPermaSprite.setVisibility(View.GONE);
            }
        }
    }

}
