package it.talnovio.heroesadventurecard.Activities;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private SharedPreferences.Editor editor;
    private ImageView imagePlayerArmor;
    private TextView textViewPlayerArmor;
    private TextView textViewWizard;
    private TextView textViewTower;
    private TextView textViewMiner;
    private ImageView class_skill_1;
    private ImageView class_skill_2;
    private ImageView class_skill_3;
    private Animation startRotateAnimation;
    private TextView textViewShuriken, textViewKunai, textViewShell, textViewExplosiveShot, textViewFreezingShot, textViewBookMagic;
    private ImageView ball;

    private int player_quest_magic_30, player_quest_shield_100, player_quest_shield_200, player_quest_fairy_30, player_quest_beastman_30;
    private int player_quest_spirit_combat_20, player_quest_spirit_magic_20, player_quest_spirit_defense_20, player_quest_parrot_trainer, player_quest_space_commander;
    private int player_quest_magic_50, player_quest_full_party_fox, player_quest_full_party_bird, player_quest_full_party_cat;
    private String player_world;
    private int tower_bonus;
    private Boolean is_tournament;

    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    private int bladeMagicValue = 0;
    private int bladeCombatValue = 0;
    /**
     * One counter is shared by every enemy innate in cardsPlayedStats: frost aura, runic
     * absorption and ice terror raise it, and fissure lowers it. An enemy carrying a raising
     * innate and fissure would see the two cancel.
     */
    private int enemyAbilityValue = 0;
    private boolean malusActive = false;
    private int malusValue = 0;
    private int malusCounter = 0;
    private boolean bladeActive = false;

    private List<ImageView> blocks = new ArrayList<>();

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private int cardBeastmenGlobal = 0;

    private Player player = new Player();

    private int attackCardsPlayedTurn = 0;
    private int magicCardsPlayedTurn = 0;
    private int magicCardsPlayed = 0;
    private int attackCardsPlayed = 0;
    private int magicPoints = 0;
    private int energySphere = 0;
    private int matchManaUsed = 0, matchCardsPlayed = 0;
    private int totalCardsPlayed = 0;
    private boolean tournamentCardsTurn = false;

    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();

    private boolean quest_magic_30 = false;
    private boolean quest_magic_50 = false;
    private boolean quest_shield_100 = false;
    private boolean quest_shield_200 = false;
    private boolean quest_fairy_30 = false;
    private boolean quest_beastman_30 = false;
    private boolean quest_spirit_combat_20 = false;
    private boolean quest_spirit_magic_20 = false;
    private boolean quest_spirit_defense_20 = false;
    private boolean quest_parrot_trainer = false;
    private boolean quest_space_commander = false;
    private boolean quest_full_party_fox = false;
    private boolean quest_full_party_bird = false;
    private boolean quest_full_party_cat = false;

    private boolean skill_warrior = false;

    private boolean skill_paladin = false;
    private int holyValue = 0;

    private boolean skill_wizard = false;
    private boolean skill_miner = false;
    private int currentDepth = 0;
    private boolean skill_ranger = false;
    private boolean skill_runemaster = false;
    private boolean skill_engineer = false;
    /**
     * Each entry is the card type the engineer needs next: 1 for combat, 2 for magic, as compared
     * in cardsPlayedStats.
     */
    private int[] engineer_sequence = new int[3];
    private boolean[] engineer_sequence_done = new boolean[]{false, false, false};
    private boolean skill_multishot = false;
    private boolean skill_earth_punch = false;
    private boolean skill_ghost_spear = false;

    private boolean skill_weak_dagger = false;
    private boolean skill_burn_dagger = false;
    private boolean skill_thunder_dagger = false;
    private boolean skill_rock_dagger = false;
    private boolean skill_mana_dagger = false;
    private boolean skill_war_hatchet = false;
    private boolean skill_thunder_axe = false;
    private boolean triggered_thunder_axe = false;

    private boolean skill_explosive_shot = false;
    private boolean skill_freezing_shot = false;
    private boolean skill_solid_shell = false;
    private int cardShell = 0;

    private boolean skill_shuriken_attack = false;
    private boolean skill_kunai_attack = false;
    private boolean skill_book_magic = false;

    /**
     * Runs once for each card played. fromBlock must be a numeric string, because combat and magic
     * cards parse it with Integer.parseInt. Type "1" is a combat card and "2" a magic card; any
     * other type skips both branches but still gets the shared effects after them.
     */
    public void cardsPlayedStats(HeroCard heroCard, String fromBlock) {


        //Add player cards played stat
        if(heroCard.type.equals("1")) {
            attackCardsPlayed++;
            attackCardsPlayedTurn++;
            player.player_cardsPlayedPosition = Integer.parseInt(fromBlock);


            //Frost Aura innate
            if (enemy2.isAlive && enemy2.innate.contains("frost_aura")) {
                // Frost aura counts combat cards only, on the shared innate counter.
                enemyAbilityValue = enemyAbilityValue + 1;
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            }


            //THUNDER AXE
            if(skill_thunder_axe){
                // triggered_thunder_axe limits this to one trigger for as long as the flag stays
                // true, even if more combat cards are played while overcharged.
                if(player.player_overcharged && !triggered_thunder_axe) {
                    gainManaOvercharged(false);
                    if(enemy1.isAlive && enemy1.electrify>0)
                        applyDamage(enemy1,7,3,2,false,1);
                    if(enemy2.isAlive && enemy2.electrify>0)
                        applyDamage(enemy2,7,3,2,false,1);
                    if(enemy3.isAlive && enemy3.electrify>0)
                        applyDamage(enemy3,7,3,2,false,1);
                    triggered_thunder_axe = true;
                }
            }

            //WAR HATCHET / TWIN BLADES
            if (bladeActive || skill_war_hatchet) {
                // A combat card resets the magic count, so only three cards of the same type in a
                // row reach 3. For example, combat, combat, magic, combat leaves the combat count
                // at 1.
                bladeCombatValue = bladeCombatValue + 1;
                bladeMagicValue = 0;
                if (bladeCombatValue == 3) {
                    if(bladeActive) {
                        playerHpProgress(calculateDamageAfterShield(null, 6, 0), 0, 25);
                        bladeCombatValue = 0;
                    }
                    if(skill_war_hatchet){
                        gainOvercharged(false);
                        gainDoubleDamage(true);
                    }
                }
            }

            // Dagger effects apply only to the first combat card counted this turn, when the
            // per-turn counter has just become 1.
            if(attackCardsPlayedTurn == 1) {
                //WEAK DAGGER
                if (skill_weak_dagger) {
                    randomDamageDebuff(0, 2, 0, 0, 0, 0, 0, 0, 3, 2, false, 1);
                }
                //BURN DAGGER
                if (skill_burn_dagger) {
                    randomDamageDebuff(0, 0, 0, 0, 3, 0, 0, 0, 3, 2, false, 1);
                }
                //THUNDER DAGGER
                if (skill_thunder_dagger) {
                    randomDamageDebuff(0, 0, 2, 0, 0, 0, 0, 0, 3, 2, false, 1);
                    gainOvercharged(false);
                }
                //ROCK DAGGER
                if (skill_rock_dagger) {
                    gainShield(null, true, 4, 2);
                    gainThorns(4,true);
                }
                //MANA DAGGER
                if (skill_mana_dagger) {
                    setMana(1, true);
                    applyDebuffPlayer(4, 1);
                }
            }

            //SHURIKEN
            if(skill_shuriken_attack){
                textViewShuriken.setText(String.valueOf(attackCardsPlayedTurn));
                // Triggers on the 4th, 8th and 12th combat card of the turn, and so on.
                if(attackCardsPlayedTurn % 4 == 0)
                    gainStrength(1,false,true);
            }

            //KUNAI
            if(skill_kunai_attack){
                textViewKunai.setText(String.valueOf(attackCardsPlayedTurn));
                if(attackCardsPlayedTurn % 4 == 0)
                    gainResistance(1,false);
            }

            //PALADIN
            if(skill_paladin && player.player_bonus.contains("paladin4")){
                gainTemporaryMaxHp(1);
            }

            //WARRIOR

            if(skill_warrior){
                // Frail halves the shield with integer division. With no resistance, 1/2 = 0, so
                // no shield is gained, and the quest counters below add 0.
                int shield_amount = 1 + checkResistance();
                if(player.player_frail>0)
                    shield_amount = shield_amount / 2;

                if(shield_amount > 0) {
                    gameLogString.appendLine("You gain " + shield_amount + " <font color=yellow>Shield</font>");
                    player.player_shield = player.player_shield + shield_amount;

                    //OBLIVION
                    if(malusActive && player.oblivion_level>0){
                        // Multiplying before dividing keeps small values from rounding to 0 too
                        // early. For example, oblivion level 5 and shield 4 give 5*10*4/100 = 2
                        // per enemy, while level 2 and shield 3 give 60/100 = 0, so no enemy
                        // shield.
                        int oblivion_shield = player.oblivion_level * 10 * shield_amount / 100;
                        if(oblivion_shield > 0){
                            gameLogString.appendLine("OBLIVION SHIELD");
                            if(enemy1.isAlive)
                                gainShield(enemy1,true,oblivion_shield,4);
                            if(enemy2.isAlive)
                                gainShield(enemy2,true,oblivion_shield,4);
                            if(enemy3.isAlive)
                                gainShield(enemy3,true,oblivion_shield,4);
                        }
                    }

                    textViewPlayerArmor.setText(String.valueOf(player.player_shield));
                    textViewPlayerArmor.setVisibility(View.VISIBLE);
                    imagePlayerArmor.setVisibility(View.VISIBLE);
                }
                if(skill_earth_punch)
                    randomDamageDebuff(2,0,0,0,0,0,0,0,3,2,false,1);
                if(player.player_bonus.contains("warrior4"))
                    gainStrength(2,true,true);

                if(quest_shield_100)
                    player_quest_shield_100 = player_quest_shield_100 + shield_amount;
                if(quest_shield_200)
                    player_quest_shield_200 = player_quest_shield_200 + shield_amount;
            }

            //RANGER
            if(skill_ranger) {
                // The base value is 6 with ranger1 and 3 without it; ranger3 adds the current
                // strength. Each further level of upgrade_service_count repeats the hit, up to
                // three in total. For example, with ranger1, ranger3 and strength 2, each hit
                // deals 8.
                int ranger_val = player.player_bonus.contains("ranger1")? 6:3;
                if (player.player_bonus.contains("ranger3"))
                    ranger_val = ranger_val + player.player_strength;

                randomDamageDebuff(ranger_val, 0, 0, 0, 0, 0, 0, 0, 8, 2, true, 1);
                if(player.upgrade_service_count >= 1) {
                    ranger_val = player.player_bonus.contains("ranger1")? 6:3;
                    if (player.player_bonus.contains("ranger3"))
                        ranger_val = ranger_val + player.player_strength;
                    randomDamageDebuff(ranger_val, 0, 0, 0, 0, 0, 0, 0, 8, 2, true, 1);
                }
                if(player.upgrade_service_count >= 2){
                    ranger_val = player.player_bonus.contains("ranger1")? 6:3;
                    if (player.player_bonus.contains("ranger3"))
                        ranger_val = ranger_val + player.player_strength;
                    randomDamageDebuff(ranger_val, 0, 0, 0, 0, 0, 0, 0, 8, 2, true, 1);
                }
            }

            //ENGINEER
            if(skill_engineer && !heroCard.name.contains("Time Machine Prototype")) {
                if (!engineer_sequence_done[0]) {
                    if (engineer_sequence[0] == 1) {
                        SoundManager.getInstance().play(R.raw.gear);
                        class_skill_1.startAnimation(startRotateAnimation);
                        engineer_sequence_done[0] = true;
                    }
                } else if (!engineer_sequence_done[1]) {
                    if (engineer_sequence[1] == 1) {
                        SoundManager.getInstance().play(R.raw.gear);
                        class_skill_2.startAnimation(startRotateAnimation);
                        engineer_sequence_done[1] = true;
                    }
                } else if (!engineer_sequence_done[2]) {
                    if (engineer_sequence[2] == 1) {
                        class_skill_3.startAnimation(startRotateAnimation);
                        engineer_sequence_done[2] = true;
                        engineerGearActivation();
                    }
                }
            }

            //RUNEMASTER
            if(skill_runemaster){
                checkRune(fromBlock);
            }

        } else if(heroCard.type.equals("2")) {
            magicCardsPlayed++;
            magicCardsPlayedTurn++;
            player.player_cardsPlayedPosition = Integer.parseInt(fromBlock);

            //HOLY
            if(skill_paladin){
                if(holyValue>0){
                    // Holy deals 10% of max life, rounded down, for example 45 max life gives 4.
                    // The damage lands before the charge is spent, and holyValue is clamped so it
                    // never goes below 0.
                    int lifePercent = player.player_maxLife * 10 / 100;
                    randomDamageDebuff(lifePercent, 0, 0, 0, 0, 0, 0, 0, 1, 2, false, 1);
                }
                holyValue--;
                if(holyValue <=0) {
                    holyValue = 0;
                }
                updateBlocksProgressExtra(blocks, holyValue);
            }

            //TWIN BLADES
            if (bladeActive || skill_war_hatchet) {
                bladeMagicValue = bladeMagicValue + 1;
                bladeCombatValue = 0;
                if (bladeMagicValue == 3) {
                    if(bladeActive) {
                        playerHpProgress(calculateDamageAfterShield(null, 6, 0), 0, 25);
                        bladeMagicValue = 0;
                    }
                    if(skill_war_hatchet){
                        gainOvercharged(false);
                        gainDoubleDamage(true);
                    }
                }
            }

            if(player.player_bonus.contains("warrior4"))
                gainResistance(2,true);

            //WIZARD MANA
            if(skill_wizard) {
                //Energy sphere poison
                if(energySphere > 0 && player.player_bonus.contains("wizard4")) {
                    if(enemy1.isAlive) {
                        applyPoison(enemy1, energySphere);
                    }
                    if(enemy2.isAlive) {
                        applyPoison(enemy2, energySphere);
                    }
                    if(enemy3.isAlive) {
                        applyPoison(enemy3, energySphere);
                    }
                }

                magicPoints = magicPoints + 1;
                textViewWizard.setText(String.valueOf(magicPoints));
                if(player.player_bonus.contains("wizard3")){
                    // The thresholds use exact equality, so each fires once, as magicPoints passes
                    // 5, 10 and 15 (or only 5 and 10 without wizard3). globalCardList must hold at
                    // least 130 cards for get(129).
                    if(magicPoints == 15){
                        energySphere = 3;
                        ball.setImageResource(R.drawable.wizard_ball_bonus_3);
                        if(player.player_bonus.contains("wizard2")) {
                            evokeCard(globalCardList.get(129),false,false,false,true);
                        }
                    } else if(magicPoints == 10){
                        energySphere = 2;
                        ball.setImageResource(R.drawable.wizard_ball_bonus_2);
                        if(player.player_bonus.contains("wizard2")) {
                            evokeCard(globalCardList.get(129),false,false,false,true);
                        }
                    } else if(magicPoints == 5){
                        energySphere = 1;
                        ball.setImageResource(R.drawable.wizard_ball_bonus_1);
                        if(player.player_bonus.contains("wizard2")) {
                            evokeCard(globalCardList.get(129),false,false,false,true);
                        }
                    }
                } else {
                    if(magicPoints == 10){
                        energySphere = 2;
                        ball.setImageResource(R.drawable.wizard_ball_2);
                        if(player.player_bonus.contains("wizard2")) {
                            showMessage(" + 1",false, R.drawable.wiz_1,0,0,0,1000L);
                            evokeCard(globalCardList.get(129),false,false,false,true);
                        }
                    } else if(magicPoints == 5){
                        energySphere = 1;
                        ball.setImageResource(R.drawable.wizard_ball_1);
                        if(player.player_bonus.contains("wizard2")) {
                            evokeCard(globalCardList.get(129),false,false,false,true);
                        }
                    }
                }
            }

            //ENGINEER
            if(skill_engineer && !heroCard.name.contains("Time Machine Prototype")) {
                if (!engineer_sequence_done[0]) {
                    if (engineer_sequence[0] == 2) {
                        SoundManager.getInstance().play(R.raw.gear);
                        class_skill_1.startAnimation(startRotateAnimation);
                        engineer_sequence_done[0] = true;
                    }
                } else if (!engineer_sequence_done[1]) {
                    if (engineer_sequence[1] == 2) {
                        SoundManager.getInstance().play(R.raw.gear);
                        class_skill_2.startAnimation(startRotateAnimation);
                        engineer_sequence_done[1] = true;
                    }
                } else if (!engineer_sequence_done[2]) {
                    if (engineer_sequence[2] == 2) {
                        class_skill_3.startAnimation(startRotateAnimation);
                        engineer_sequence_done[2] = true;
                        engineerGearActivation();
                    }
                }
            }

            //RUNEMASTER
            if(skill_runemaster){
                checkRune(fromBlock);
            }

            //BOOK OF MAGIC
            if(skill_book_magic) {
                textViewBookMagic.setText(String.valueOf(magicCardsPlayedTurn));
                if (magicCardsPlayedTurn % 4 == 0)
                    playerHeal(false,4, 2);
            }

            if (quest_magic_30 && heroCard.type.equals("2")) {
                player_quest_magic_30++;
            }
            if (quest_magic_50 && heroCard.type.equals("2")) {
                player_quest_magic_50++;
            }
        }

        //MINER
        if(skill_miner){
            // DWARF cards always deepen the mine, whatever their type. With miner2, any card whose
            // name holds both "[" and "]" also counts.
            if(heroCard.name.contains("DWARF")) {
                currentDepth++;
                textViewMiner.setText(String.valueOf(currentDepth));
                minerDepth();
            } else if(player.player_bonus.contains("miner2") && heroCard.name.contains("[") && heroCard.name.contains("]")){
                currentDepth++;
                textViewMiner.setText(String.valueOf(currentDepth));
                minerDepth();
            }
        }

        //SOLID SHELL
        if (skill_solid_shell) {
            cardShell++;
            // The counter wraps at 10: the tenth card resets it to 0 and grants 10 shield.
            if (cardShell == 10) {
                cardShell = 0;
                textViewShell.setText(String.valueOf(0));
                gainShield(null,true,10,2);
            } else {
                textViewShell.setText(String.valueOf(cardShell));
            }
        }

        //hand_robot_duplicate_damage
        boolean robot_duplicate = false;
        // The flag is set when any card in hand carries the duplicate text and the played card is
        // a [ROBOT]. Cards with rarity "0" are never duplicated. Each duplicate costs 2 HP after
        // shield, and heals 2 back while overcharged.
        for(HeroCard h : handCardArrayList){
            if(h.text.contains("hand_robot_duplicate_damage") && heroCard.name.contains("[ROBOT]"))
                robot_duplicate = true;
        }
        if(robot_duplicate && !heroCard.rarity.equals("0")){
            duplicateCard(heroCard);
            playerHpProgress(calculateDamageAfterShield(null, 2, 0), 0, 1);
            if(player.player_overcharged){
                playerHeal(false,2,1);
            }
        }

        //Effects of cards held in hand
        for(HeroCard h : handCardArrayList){
            if(h.text.contains("hand_play_beast") && heroCard.name.contains("[BEASTMAN]")) {
                cardBeastmenGlobal = cardBeastmenGlobal + 1;
                sacrificeHp(1);
            }

            if(h.text.contains("hand_play_party") && heroCard.name.contains("[") && heroCard.name.contains("]")) {
                playerHeal(false, 1, 1);
            }

            if(h.text.contains("hand_duplicate")) {
                sacrificeHp(1);
            }
        }

        //QUEST STATS TRACK
        if (quest_fairy_30 && heroCard.name.contains("[FAIRY]")) {
            player_quest_fairy_30++;
        }
        if (quest_beastman_30 && heroCard.name.contains("[BEASTMAN]")) {
            player_quest_beastman_30++;
        }

        if (quest_spirit_combat_20 && heroCard.name.contains("Spirit of Combat")) {
            player_quest_spirit_combat_20++;
        }
        if (quest_spirit_magic_20 && heroCard.name.contains("Spirit of Magic")) {
            player_quest_spirit_magic_20++;
        }
        if (quest_spirit_defense_20 && heroCard.name.contains("Spirit of Defense")) {
            player_quest_spirit_defense_20++;
        }

        if (quest_space_commander && heroCard.name.contains("Space Commander")) {
            player_quest_space_commander++;
        }
        if (quest_parrot_trainer && heroCard.name.contains("Parrot Trainer")) {
            player_quest_parrot_trainer++;
        }
        if(quest_full_party_fox && heroCard.name.contains("Magic Fox")){
            int total_party = checkParty();
            // The quest counts only when checkParty returns exactly 8.
            if(total_party == 8)
                player_quest_full_party_fox++;
        }
        if(quest_full_party_bird && heroCard.name.contains("Magic Bird")){
            int total_party = checkParty();
            if(total_party == 8)
                player_quest_full_party_bird++;
        }
        if(quest_full_party_cat && heroCard.name.contains("Magic Cat")){
            int total_party = checkParty();
            if(total_party == 8)
                player_quest_full_party_cat++;
        }

        //TOURNAMENT 10 CARDS PER TURN
        player.player_cardsPlayedTurn = player.player_cardsPlayedTurn + 1;
        // is_tournament is a Boolean, so it must be set before the first card or unboxing throws.
        // The tournamentCardsTurn guard writes the preference only once, and commit saves it
        // synchronously.
        if(is_tournament && player.player_cardsPlayedTurn >= 10 && !tournamentCardsTurn) {
            tournamentCardsTurn = true;
            editor.putBoolean("tournamentCardsTurn", true);
            editor.commit();
        }

        //STATS
        totalCardsPlayed++;
        matchCardsPlayed++;
        matchManaUsed++;

        //EXPLOSIVE SHOT
        if (skill_explosive_shot) {
            textViewExplosiveShot.setText(String.valueOf(matchCardsPlayed));
            // Explosive and freezing shot read the same match counter, so both fire together on
            // cards 10, 20, 30 and so on.
            if (matchCardsPlayed % 10 == 0){
                if(enemy1.isAlive)
                    applyDamage(enemy1,10,3,2,false,1);
                if(enemy2.isAlive)
                    applyDamage(enemy2,10,3,2,false,1);
                if(enemy3.isAlive)
                    applyDamage(enemy3,10,3,2,false,1);
            }
        }

        //FREEZING SHOT
        if (skill_freezing_shot) {
            textViewFreezingShot.setText(String.valueOf(matchCardsPlayed));
            if (matchCardsPlayed % 10 == 0)
                randomDamageDebuff(0,0,0,0,0,1,0,0,3,2,false,1);
        }

        //Desert malus countdown
        if(malusActive && player_world.equals("desert")) {
            malusCounter--;
            if(malusCounter>=0)
                textViewTower.setText(String.valueOf(malusCounter));
            if(malusCounter==0){
                applyDebuffPlayer(1,2);
                malusCounter = malusValue;
                textViewTower.setText(String.valueOf(malusCounter));
            }
        }

        //Runic Absorption innate
        if(enemy2.isAlive && enemy2.innate.contains("runic_absorption") || (enemy3.isAlive && enemy3.innate.contains("runic_absorption"))){
            enemyAbilityValue++;
            if(enemy2.isAlive)
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            if(enemy3.isAlive)
                enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
        }

        //Fissure innate
        if (enemy2.isAlive && enemy2.innate.contains("fissure")) {
            enemyAbilityValue = enemyAbilityValue - 1;
            if(enemyAbilityValue>=0)
                enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
            // This fires only when the count lands exactly on 0. Further cards push it below 0,
            // where the label stops updating and nothing fires again until the counter is set back
            // above 0.
            if(enemyAbilityValue == 0){
                try {
                    Thread.sleep(200);

                    SoundManager.getInstance().play(R.raw.roar);
                    animateImageView(enemy2.imageEnemyCard, android.R.color.holo_red_light);
                    applyDebuffPlayer(3,2);
                    enemy2.intent = "a";
                    // While the player is blind, the new attack intent is set but not shown.
                    if(player.player_blind>0) {
                        enemy2.textEnemyIntent.setText("");
                    } else {
                        enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_damage,0,0,0);
                        enemy2.textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(enemy2, enemy2.attack)));
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        //Ice Terror innate (enemy 2)
        if (enemy2.isAlive && enemy2.innate.contains("ice_terror")) {
            enemyAbilityValue = enemyAbilityValue + 1;
            // If enemy2 and enemy3 both have ice_terror, the shared counter rises by 2 per card,
            // and exactly one of the two checks lands on an even number. From 0, enemy2 makes 1
            // (no debuff) and enemy3 makes 2 (debuff), so the player is debuffed once per card,
            // not twice.
            if(enemyAbilityValue % 2 == 0) {
                applyDebuffPlayer(3,1);
                applyDebuffPlayer(2,1);
            }
            enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
        }

        //Ice Terror innate (enemy 3)
        if (enemy3.isAlive && enemy3.innate.contains("ice_terror")) {
            enemyAbilityValue = enemyAbilityValue + 1;
            if(enemyAbilityValue % 2 == 0) {
                applyDebuffPlayer(3,1);
                applyDebuffPlayer(2,1);
            }
            enemy3.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
        }

        //MULTISHOT
        if (skill_multishot)
            damageAllUniqueDamage(1,3,2,false, 1);

        //Tower bonus 19: poison all enemies
        if(tower_bonus == 19) {
            if(enemy1.isAlive)
                applyPoison(enemy1,1);
            if(enemy2.isAlive)
                applyPoison(enemy2,1);
            if(enemy3.isAlive)
                applyPoison(enemy3,1);
        }

        //GHOST SPEAR
        if(player.player_block > 0 && skill_ghost_spear)
            randomDamageDebuff(11,0,0,0,0,0,0,0,3,2,false, 1);

    }


}
