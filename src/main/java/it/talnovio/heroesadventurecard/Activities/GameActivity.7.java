package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.AchievementService;
import unnamed.ErrorLogger;
import unnamed.FlexItemLayoutParams;
import unnamed.Messages;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private SharedPreferences.Editor editor;


    private FontHelper fh;
    private TextView textViewBonus, textViewBonus2;
    private TextView textViewDiscardPile;
    private int deadly_notes;
    FlexboxLayout skillLayoutFlexbox;
    FlexItemLayoutParams skillLayoutParamsFlexbox;
    private String player_world;
    /**
     * A single counter shared by several innates. frost_nova raises it, ethereal_blades uses it as
     * retaliation damage, and smoke_curtain and confusing reset it to 0.
     */
    private int enemyAbilityValue = 0; // Valore generico delle abilità nemici
    private boolean malusActive = false;
    private int malusValue = 0;
    private int malusCounter = 0;
    private int enemyType;


    private Boolean is_tournament;

    private EnemyCard enemy1 = new EnemyCard(false) ;
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);


    private Player player = new Player();
    private boolean tournamentBuff = false;
    private boolean tournamentDebuff = false;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();

    // Quest progress counters
    private int player_quest_beastman_30;
    private int player_quest_blood_50;
    private int player_quest_burn_100;
    private int player_quest_burn_200;
    private int player_quest_burn_50;
    private int player_quest_fairy_30;
    private int player_quest_full_party_bird;
    private int player_quest_full_party_cat;
    private int player_quest_full_party_fox;
    private int player_quest_kill_3;
    private int player_quest_kill_6;
    private int player_quest_magic_30;
    private int player_quest_magic_50;
    private int player_quest_parrot_trainer;
    private int player_quest_poison_100;
    private int player_quest_poison_200;
    private int player_quest_resistance_30;
    private int player_quest_shield_100;
    private int player_quest_shield_200;
    private int player_quest_space_commander;
    private int player_quest_spirit_combat_20;
    private int player_quest_spirit_defense_20;
    private int player_quest_spirit_magic_20;
    private int player_quest_strength_30;

    // Active quests and the card they upgrade
    private boolean quest_kill_3 = false;
    /**
     * The card id passed to upgradeCardDeck when this quest completes. The same pairing holds for
     * every other quest field below.
     */
    private int quest_kill_3_id = 0;
    private boolean quest_kill_6 = false;
    private int quest_kill_6_id = 0;
    private boolean quest_magic_50 = false;
    private int quest_magic_50_id = 0;
    private boolean quest_magic_30 = false;
    private int quest_magic_30_id = 0;
    private boolean quest_burn_50 = false;
    private int quest_burn_50_id = 0;
    private boolean quest_burn_100 = false;
    private int quest_burn_100_id = 0;
    private boolean quest_burn_200 = false;
    private int quest_burn_200_id = 0;
    private boolean quest_poison_100 = false;
    private int quest_poison_100_id = 0;
    private boolean quest_poison_200 = false;
    private int quest_poison_200_id = 0;
    private boolean quest_shield_100 = false;
    private int quest_shield_100_id = 0;
    private boolean quest_shield_200 = false;
    private int quest_shield_200_id = 0;
    private boolean quest_strength_30 = false;
    private int quest_strength_30_id = 0;
    private boolean quest_resistance_30 = false;
    private int quest_resistance_30_id = 0;
    private boolean quest_fairy_30 = false;
    private int quest_fairy_30_id = 0;
    private boolean quest_beastman_30 = false;
    private int quest_beastman_30_id = 0;
    private boolean quest_blood_50 = false;
    private int quest_blood_50_id = 0;
    private boolean quest_spirit_combat_20 = false;
    private int quest_spirit_combat_20_id = 0;
    private boolean quest_spirit_magic_20 = false;
    private int quest_spirit_magic_20_id = 0;
    private boolean quest_spirit_defense_20 = false;
    private int quest_spirit_defense_20_id = 0;
    private boolean quest_parrot_trainer = false;
    private int quest_parrot_trainer_id = 0;
    private boolean quest_space_commander = false;
    private int quest_space_commander_id = 0;
    private boolean quest_full_party_fox = false;
    private int quest_full_party_fox_id = 0;
    private boolean quest_full_party_bird = false;
    private int quest_full_party_bird_id = 0;
    private boolean quest_full_party_cat = false;
    private int quest_full_party_cat_id = 0;


    //SKILL
    private boolean skill_kraken_tentacle = false;
    private boolean skill_bone_axe= false;
    private boolean skill_death_diary = false;
    private boolean skill_shadow_cage = false;
    private boolean skill_dark_grasp = false;
    /**
     * Starts true, so the deadly_bait penalty is available from the first turn.
     */
    private boolean deadly_bait_active = true;


    /**
     * Runs at the end of the turn. Each world malus applies only while malusActive is true and its
     * own condition holds: no mana in water, no shield on the mountain pass, and the counter
     * reaching 0 on the volcano.
     */
    private void checkEndTurnWorldDebuff(){
        if (malusActive && player_world.equals("water") && player.player_mana == 0){
               playerHpProgress(malusValue, 0, 1);
        }
        if (malusActive && player_world.equals("mountainpass") && player.player_shield == 0){
              playerHpProgress(malusValue, 0, 25);
        }
        if (malusActive && player_world.equals("volcano") && malusCounter == 0){
                // The volcano hit is 3 and passes through the player's shield first, unlike the
                // water and mountain pass hits, which go in unchanged.
                int damage = calculateDamageAfterShield(null, 3, 0);
               playerHpProgress(damage, 0, 1);
        }

        if (totalBuff() >= 5 && totalDebuff() >= 5){
            AchievementService.getInstance().unlock(getString(R.string.achievement_everything_or_nothing));
        }

        //Check Tournament achievement
        if (is_tournament && totalDebuff() >= 5 && !tournamentDebuff){
            tournamentDebuff = true;
            editor.putBoolean("tournamentDebuff", true);
            editor.commit();
        }
        if (is_tournament && totalBuff() >= 5 && !tournamentBuff){
            tournamentBuff = true;
            editor.putBoolean("tournamentBuff", true);
            editor.commit();
        }

    }

    /**
     * Applies the player's boosts, then the enemy's innate reductions and retaliations, and
     * returns the damage that should actually land. damageType 1 and 0 count as hits for almost
     * every innate, 2 only matters for dark_cloak, and 7 only for the twister reflection. The
     * order is part of the result: 20 base with a double turn is 40, aimed with pirate3 adds 50%
     * to make 60, and a weak player halves that to 30.
     */
    private int checkModificatoriDanno(final EnemyCard enemyCard, int actualDamage, int damageType) {
        int damage = actualDamage;
        // Boost danno giocatore
        if ((player.player_double || player.player_double_turn) && damageType == 1) {
            damage *= 2;
        }
            if (enemyCard.isAimed && (damageType == 1 || damageType == 0)){
                int percentage = (player.player_bonus.contains("pirate3")) ? 50 :  30;
                damage += (int) Math.round(damage * (double) percentage / 100.0);
            }

            if (enemyCard.weak > 0){
                if (skill_dark_grasp && (damageType == 1 || damageType == 0)){
                    int percentage = (skill_shadow_cage) ? 50 :  30;
                    damage += (int) Math.round(damage * (double) percentage / 100.0);
            }
        }
        // Riduzione danno giocatore
        damage = (player.player_weak > 0 && damageType == 1) ? damage / 2 : damage;

        // CHECK INNATE & DAMAGE DEBUFF
        if (enemyCard.innate.contains("smoke_curtain") && enemyAbilityValue >= 2 && (damageType == 1 || damageType == 0)){
            showMessage(getString(R.string.message_dodged), false, 0, 0, 0, 0, 600);
            damage = 0;
            enemyAbilityValue = 0;
            enemyCard.textEnemyInnate.setText("0");
        } else {

            // A 20% dodge on type 0 or 1 hits. It returns 0 at once, so none of the later innate
            // effects run, and it also deals 3 to the player through shield.
            if (enemyCard.innate.contains("confusing") && (damageType == 1 || damageType == 0) && Utils.randomBetween(1,100) <= 20){
                showMessage(getString(R.string.message_dodged), false, 0, 0, 0, 0, 600);
                enemyAbilityValue = 0;
                enemyCard.textEnemyInnate.setText("0");
                animateImageView(enemyCard.imageEnemyCard, android.R.color.holo_red_dark);
                playerHpProgress(calculateDamageAfterShield(null, 3, 2), 0, 1);
                return 0;
            }


            if (enemyCard.innate.contains("dark_cloak") && damageType == 2
                    ){
                return 0;
            }

            // Deadly Bait
            if (damage > 0 && enemyCard.innate.contains("deadly_bait") && enemyCard.intent.equals("p") && player.player_cardsPlayedTurn == 0 && (damageType == 1 || damageType == 0) && deadly_bait_active == true){
                playerHpProgress(player.player_life / 2, 0, 1);
                deadly_bait_active = false;
            }

            // Reductions compound instead of adding up, and each one rounds. For 100 damage,
            // flying takes off 33 to leave 67, then tough_skin takes off round(33.5) = 34 to leave
            // 33.
            if (enemyCard.innate.contains("flying") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                damage -= (int) Math.round(damage * 33.0 / 100.0);
            }
            if (enemyCard.innate.contains("manticore_stinger") && (damageType == 1 || damageType == 0)){
                damage -= (int) Math.round(damage * 30.0 / 100.0);
            }
            if (enemyCard.innate.contains("twister") && enemyCard.intent.equals("a") && (damageType == 1 || damageType == 0)){
                damage -= (int) Math.round(damage * 30.0 / 100.0);
            }
            if (enemyCard.innate.contains("tough_skin") && (damageType == 1 || damageType == 0)){
                damage -= (int) Math.round(damage * 50.0 / 100.0);
            }
                if (enemyCard.innate.contains("desert_resilience") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                damage -= (int) Math.round(damage * 50.0 / 100.0);
            }
            // With paladin5 the extra card is not added to the discard pile.
            if (enemyCard.innate.equals("spores") && (damageType == 1 || damageType == 0)){
                if (player.player_bonus.contains("paladin5")){
                    showMessage(getString(R.string.message_blocked), false, 0, 0, 0, 0, 600);
                } else {
                    showMessage(" + 1", false, R.drawable.evoke_spores, 0, 0, 0, 1000);
                    discardCardArrayList.add((HeroCard) Messages.getCard(6, globalCardList));
                    ErrorLogger.updateView(discardCardArrayList, textViewDiscardPile);
                }
            }


            // Each hit of type 0 or 1 raises the shared counter by one and shows it on the enemy
            // card.
            if (enemyCard.innate.contains("frost_nova") && (damageType == 1 || damageType == 0)){
                enemyAbilityValue = enemyAbilityValue + 1;
                enemyCard.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            }
            if (enemyCard.innate.contains("spined_skin") && (damageType == 1 || damageType == 0)){
                playerHpProgress(calculateDamageAfterShield(null,1, 2), 0, 1);
            }
            if (enemyCard.innate.contains("ethereal_blades") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                playerHpProgress(calculateDamageAfterShield(null,enemyAbilityValue, 2), 0, 1);
            }
            if (enemyCard.innate.contains("spiny_carapace") && enemyCard.shield > 0 && (damageType == 1 || damageType == 0)){
                playerHpProgress(calculateDamageAfterShield(null,7, 2), 0, 1);
            }

            // Reflects 30% of the damage as it stands after the reductions above, not of the
            // original hit.
            if (damage > 0 && enemyCard.innate.contains("reflect_damage") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                playerHpProgress(calculateDamageAfterShield(null,(int) Math.round(damage * 30.0 / 100.0), 2), 0, 1);
            }

            // Absorbs the whole hit as healing for the enemy and lands nothing. Unlike most checks
            // here it applies to every damageType.
            if (damage > 0 && enemyCard.innate.contains("monolith_core") && enemyCard.intent.equals("p")){
                applyHeal(enemyCard, false, damage);
                damage = 0;
            }

            // A twister enemy that is attacking sends type 7 damage back to the player in full,
            // through shield.
            if (damage > 0 && enemyCard.innate.contains("twister") && enemyCard.intent.equals("a") && damageType == 7){
                playerHpProgress(calculateDamageAfterShield(null,damage, 2), 0, 1);
            }


            if (enemyCard.innate.contains("electric_field") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                playerHpProgress(calculateDamageAfterShield(null,5, 2), 0, 1);
            }
            if (enemyCard.innate.contains("frog_melody") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                applyDebuffPlayer(4, 1);
            }
            if (enemyCard.innate.contains("cannibal_rage") && enemyCard.intent.equals("p") && (damageType == 1 || damageType == 0)){
                applyDebuffPlayer(6, 1);
            }
            // A full mark doubles the damage and is consumed
            if (enemyCard.mark == 10 && damage > 0 && (damageType == 1 || damageType == 0)){
                damage *= 2;
                enemyCard.mark = 0;
                enemyCard.relativeMark.setVisibility(View.GONE);
            }
        }
        return damage;
    }


    /**
     * Start-of-match skill effects. Death diary damages every enemy by the deadly_notes amount,
     * and the bone axe and kraken only act against enemyType 6 or 7, or 7 alone.
     */
    private void checkStartMatchSkill() {
        if (skill_death_diary) {
            damageAllUniqueDamage(deadly_notes, 3, 2, false, 1);
        }


        // The strength gain is counted after the 30 damage, so enemies killed by the axe do not
        // contribute. With three enemies and one killed, strength rises by 2.
        if (skill_bone_axe && (enemyType == 6 || enemyType == 7)) {
            damageAllUniqueDamage(30, 3, 2, false, 1);

            int numEnemiesAlive = 0;

            if (enemy1.isAlive) {numEnemiesAlive += 1;}
            if (enemy2.isAlive) {numEnemiesAlive += 1;}
            if (enemy3.isAlive) {numEnemiesAlive += 1;}

            if (numEnemiesAlive > 0){
                gainStrength(numEnemiesAlive, false, true);
            }
        }

        if (skill_kraken_tentacle && enemyType == 7){
            // The heal is delayed by 1000 ms, posted on the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    healPlayerUnflagged(GameActivity.this, 20, 2);
                }
            }, 1000);
        }
    }


    /**
     * Each completed quest upgrades its card once, then its flag and counter are cleared so it
     * cannot fire again. If several complete together, the upgrades run in the order listed here.
     */
    private void checkQuestCard() {
        Log.d("QUESTUPGRADE", "checkQuestCard");
        if (quest_kill_3 && player_quest_kill_3 >= 3) {
            upgradeCardDeck(quest_kill_3_id);
            quest_kill_3 = false;
            player_quest_kill_3 = 0;
        }
        if (quest_kill_6 && player_quest_kill_6 >= 6) {
            upgradeCardDeck(quest_kill_6_id);
            quest_kill_6 = false;
            player_quest_kill_6 = 0;
        }
        if (quest_burn_50 && player_quest_burn_50 >= 50) {
            upgradeCardDeck(quest_burn_50_id);
            quest_burn_50 = false;
            player_quest_burn_50 = 0;
        }
        if (quest_burn_100 && player_quest_burn_100 >= 100) {
            upgradeCardDeck(quest_burn_100_id);
            quest_burn_100 = false;
            player_quest_burn_100 = 0;
        }
        if (quest_burn_200 && player_quest_burn_200 >= 200) {
            upgradeCardDeck(quest_burn_200_id);
            quest_burn_200 = false;
            player_quest_burn_200 = 0;
        }
        if (quest_poison_100 && player_quest_poison_100 >= 100) {
            upgradeCardDeck(quest_poison_100_id);
            quest_poison_100 = false;
            player_quest_poison_100 = 0;
        }
        if (quest_poison_200 && player_quest_poison_200 >= 200) {
            upgradeCardDeck(quest_poison_200_id);
            quest_poison_200 = false;
            player_quest_poison_200 = 0;
        }
        if (quest_shield_100 && player_quest_shield_100 >= 100) {
            upgradeCardDeck(quest_shield_100_id);
            quest_shield_100 = false;
            player_quest_shield_100 = 0;
        }
        if (quest_shield_200 && player_quest_shield_200 >= 200) {
            upgradeCardDeck(quest_shield_200_id);
            quest_shield_200 = false;
            player_quest_shield_200 = 0;
        }
        if (quest_fairy_30 && player_quest_fairy_30 >= 30) {
            upgradeCardDeck(quest_fairy_30_id);
            quest_fairy_30 = false;
            player_quest_fairy_30 = 0;
        }
        if (quest_beastman_30 && player_quest_beastman_30 >= 30) {
            upgradeCardDeck(quest_beastman_30_id);
            quest_beastman_30 = false;
            player_quest_beastman_30 = 0;
        }
        if (quest_spirit_combat_20 && player_quest_spirit_combat_20 >= 20) {
            upgradeCardDeck(quest_spirit_combat_20_id);
            quest_spirit_combat_20 = false;
            player_quest_spirit_combat_20 = 0;
        }
        if (quest_spirit_magic_20 && player_quest_spirit_magic_20 >= 20) {
            upgradeCardDeck(quest_spirit_magic_20_id);
            quest_spirit_magic_20 = false;
            player_quest_spirit_magic_20 = 0;
        }
        if (quest_spirit_defense_20 && player_quest_spirit_defense_20 >= 20) {
            upgradeCardDeck(quest_spirit_defense_20_id);
            quest_spirit_defense_20 = false;
            player_quest_spirit_defense_20 = 0;
        }
        // The magic_50 quest completes at 70 and magic_30 at 50, not at the numbers in their
        // names.
        if (quest_magic_50 && player_quest_magic_50 >= 70) {
            upgradeCardDeck(quest_magic_50_id);
            quest_magic_50 = false;
            player_quest_magic_50 = 0;
        }
        if (quest_magic_30 && player_quest_magic_30 >= 50) {
            upgradeCardDeck(quest_magic_30_id);
            quest_magic_30 = false;
            player_quest_magic_30 = 0;
        }
        if (quest_strength_30 && player_quest_strength_30 >= 30) {
            upgradeCardDeck(quest_strength_30_id);
            quest_strength_30 = false;
            player_quest_strength_30 = 0;
        }
        if (quest_resistance_30 && player_quest_resistance_30 >= 30) {
            upgradeCardDeck(quest_resistance_30_id);
            quest_resistance_30 = false;
            player_quest_resistance_30 = 0;
        }
        if (quest_blood_50 && player_quest_blood_50 >= 50) {
            upgradeCardDeck(quest_blood_50_id);
            quest_blood_50 = false;
            player_quest_blood_50 = 0;
        }
        // These quests are one-shot events, so any count of 1 or more completes them.
        if (quest_space_commander && player_quest_space_commander >= 1) {
            upgradeCardDeck(quest_space_commander_id);
            quest_space_commander = false;
            player_quest_space_commander = 0;
        }
        if (quest_parrot_trainer && player_quest_parrot_trainer >= 1) {
            upgradeCardDeck(quest_parrot_trainer_id);
            quest_parrot_trainer = false;
            player_quest_parrot_trainer = 0;
        }
        if (quest_full_party_fox && player_quest_full_party_fox >= 1) {
            upgradeCardDeck(quest_full_party_fox_id);
            quest_full_party_fox = false;
            player_quest_full_party_fox = 0;
        }
        if (quest_full_party_bird && player_quest_full_party_bird >= 1) {
            upgradeCardDeck(quest_full_party_bird_id);
            quest_full_party_bird = false;
            player_quest_full_party_bird = 0;
        }
        if (quest_full_party_cat && player_quest_full_party_cat >= 1) {
            upgradeCardDeck(quest_full_party_cat_id);
            quest_full_party_cat = false;
            player_quest_full_party_cat = 0;
        }
    }

    /**
     * Accepts null. cancel(true) may interrupt the task's thread if it is running.
     */
    public static void clearAsyncTask(AsyncTask<?,?,?> task) {
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
    }


    /**
     * Adds one badge icon for each extra class bonus greater than 0. The drawable and the title
     * are looked up by the name badge_skill_<class>_<n> or badge_title_<class>_<n>. getIdentifier
     * returns 0 when no such resource exists, which leaves the icon without a drawable and makes
     * getString fail on click.
     */
    private void createIconBonusClassSkill() {
        if (player.player_bonus_extra > 0) {
            textViewBonus = new TextView(GameActivity.this);
            fh.setFont(textViewBonus);
            textViewBonus.setTextColor(Color.WHITE);
            textViewBonus.setShadowLayer(6, 3, 3, getResources().getColor(R.color.black));
            textViewBonus.setLayoutParams(skillLayoutParamsFlexbox);
            textViewBonus.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/badge_skill_" + player.player_class + "_" + player.player_bonus_extra, null, getPackageName()), 0, 0, 0);
            skillLayoutFlexbox.addView(textViewBonus);
            textViewBonus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the player again at click time, so the dialog reflects the bonus as it
                    // is then, not as it was when the icon was made.
                    int rp_id = getResources().getIdentifier("badge_title_" + getPlayer(GameActivity.this).player_class + "_" + getPlayer(GameActivity.this).player_bonus_extra, "string", getPackageName());
                    Skill textIconSkill = new Skill("0", "", getString(rp_id), "badge_skill_" + getPlayer(GameActivity.this).player_class + "_" + getPlayer(GameActivity.this).player_bonus_extra, "badge_skill_" + getPlayer(GameActivity.this).player_class + "_" + getPlayer(GameActivity.this).player_bonus_extra, "", "", "");
                    getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getFontHelper(GameActivity.this), getPlayer(GameActivity.this), false, textIconSkill, "");
                }
            });
        }

        if (player.player_bonus_extra2 > 0) {
            textViewBonus2 = new TextView(GameActivity.this);
            fh.setFont(textViewBonus2);
            textViewBonus2.setTextColor(Color.WHITE);
            textViewBonus2.setShadowLayer(6, 3, 3, getResources().getColor(R.color.black));
            textViewBonus2.setLayoutParams(skillLayoutParamsFlexbox);
            textViewBonus2.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/badge_skill_" + player.player_class + "_" + player.player_bonus_extra2, null, getPackageName()), 0, 0, 0);
            skillLayoutFlexbox.addView(textViewBonus2);
            textViewBonus2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int rp_id2 = getResources().getIdentifier("badge_title_" + getPlayer(GameActivity.this).player_class + "_" + getPlayer(GameActivity.this).player_bonus_extra2, "string", getPackageName());
                    Skill textIconSkill2 = new Skill("0", "", getString(rp_id2), "badge_skill_" + getPlayer(GameActivity.this).player_class + "_" + getPlayer(GameActivity.this).player_bonus_extra2, "badge_skill_" + getPlayer(GameActivity.this).player_class + "_" + getPlayer(GameActivity.this).player_bonus_extra2, "", "", "");
                    getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getFontHelper(GameActivity.this), getPlayer(GameActivity.this), false, textIconSkill2, "");
                }
            });
        }
    }



    /**
     * Every skill icon shares skillLayoutParamsFlexbox. The drawable is resolved by name from
     * skill.image, so a missing resource leaves the icon without an image.
     */
    private void createIconSkills(TextView textIcon, String value, final Skill skill){
        fh.setFont(textIcon);
        textIcon.setTextColor(Color.WHITE);
        textIcon.setShadowLayer(6, 3, 3, getResources().getColor(R.color.black));
        textIcon.setText(value);
        textIcon.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" +skill.image, null, getPackageName()), 0, 0, 0);
        textIcon.setLayoutParams(skillLayoutParamsFlexbox);
        skillLayoutFlexbox.addView(textIcon);
        textIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getFontHelper(GameActivity.this), getPlayer(GameActivity.this), false, skill, "");
            }
        });
    }


}
