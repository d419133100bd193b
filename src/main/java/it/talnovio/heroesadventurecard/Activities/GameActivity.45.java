package it.talnovio.heroesadventurecard.Activities;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.List;
import unnamed.DelimitedAppender;
import unnamed.ImageLoader;
import unnamed.ErrorLogger;

public class GameActivity extends AppCompatActivity implements
        View.OnDragListener {

    // Damage dealt to all enemies by the Death Diary skill
    private int deadly_notes;
    // Container of the transform / meditate button
    private RelativeLayout transform;
    private Button transformButton, endTurn;
    private GameAdapter gameAdapter;
    private String player_world;
    private TextView textViewMana;
    private TextView textViewTower;
    private TextView textViewWarden;
    private TextView textViewExilePile;
    private TextView textViewDiscardPile;
    private TextView textViewMeteor;
    private TextView textViewPerfectCrystal;
    private TextView textViewRingInvisibility;
    private TextView textViewLure;
    private TextView textViewWaterGeyser;
    private TextView textViewEarthTrap;
    private boolean turnEndedCheck = false;
    private boolean threadStarted = false;
    private int enemyAbilityValue = 0;
    private boolean malusActive = false;
    private int malusValue = 0;
    private int malusCounter = 0;
    private List<ImageView> blocks = new ArrayList<>();
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    // Scrollable list of hand cards in the player's area
    private RecyclerView mRecyclerViewPlayer;
    private int cardElvesGlobal = 0;
    private Player player = new Player();
    private int turn = 0;
    private int globalturn = 0;
    // monk: meditation becomes available once monkValue reaches monkValueTotal
    private boolean skill_monk = false;
    private int monkValue = 0, monkValueTotal = 0;
    private int energySphere = 0;
    // Card piles
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();
    // for paladin skill state
    private boolean skill_paladin = false;
    private int holyValue = 0;
    // for wizard skill state
    private boolean skill_wizard = false;
    // for shaman skill state
    private boolean skill_shaman = false;
    // Shows the shaman counter
    private TextView textViewShaman;
    private int shamanValue = 1;
    // for warden skill state
    private boolean skill_warden = false;
    private int wardenValue = 0;
    // for cultist skill state
    private boolean skill_cultist = false;
    private boolean cultistLight;
    // for druid skill state
    private boolean skill_druid = false;
    private int druidValue = 0;
    private int druidRequired = 10;
    // Engineer gear slots showing combat or magic gear icons
    private ImageView class_skill_1;
    private ImageView class_skill_2;
    private ImageView class_skill_3;
    private boolean skill_engineer, skill_barbarian, skill_mana_sword, skill_jade_egg, skill_dark_elves_boots, skill_wood_elves_boots, skill_toxic_globe, skill_finisher, skill_purple_potion, skill_bird_beak, skill_cardpedia, skill_shooting_target, skill_death_diary, skill_electrostatic_field, skill_bright_star, barbarian_active_berserk, skill_water_geyser, skill_earth_trap, skill_lure, skill_perfect_crystal, skill_ring_invisibility, skill_meteor_storm;
    private int[] engineer_sequence = new int[3];
    private int valueManaSword = 0;
    private int valueElectrostatic = 0;
    private int brightness = 0;
    private boolean skill_assassin = false;
    private boolean skill_necromancer = false;
    private boolean mFinished = false;

    public void startPlayerTurn(){

        // The activity may already be closing when a delayed turn start arrives. Touching views or
        // the adapter then would fail.
        if (isFinishing() || isDestroyed() || mRecyclerViewPlayer == null){return;}

        // Reset turn state flags.
        turnEndedCheck = false;
        threadStarted = false;

        // Stop if the game is finished
        if (mFinished){return;}

        showTurn(R.string.message_your_turn, false);

        // Check malus effect for world.
        if (malusActive && player_world.equals("forest")){
            // Forest shows the counter before it is decremented. Volcano shows it after.
            textViewTower.setText(String.valueOf(malusCounter));
            if (malusCounter > 0){
                // While the forest counter is above zero, each turn start costs 1 mana.
                setMana(-1, true);
                malusCounter--;
            }
        }
        if (malusActive && player_world.equals("volcano")){
            if (malusCounter > 0){
                malusCounter--;
                textViewTower.setText(String.valueOf(malusCounter));
            }
        }

        // Check quest status during player turn.
        if (enemy2.isAlive && enemy2.innate.contains("quest")){
            // The quest countdown stops at 0. Once it reaches 0 the failed icon stays and the text
            // is emptied.
            if (enemyAbilityValue > 0){
                enemyAbilityValue--;
                if (enemyAbilityValue == 0){
                    // If its 0 that means the "turns to solve" are exhausted so change innate
                    ImageLoader.get().load(R.drawable.innate_quest_failed).into(enemy2.imageEnemyInnate);
                    enemy2.textEnemyInnate.setText("");
                } else {
                    // If its not 0 carry on decreasing the turns to solve it.
                    enemy2.textEnemyInnate.setText(String.valueOf(enemyAbilityValue));
                }
            }
        }

        // Mana sword
        if (skill_mana_sword && valueManaSword > 0){
            setMana(valueManaSword, true);
            valueManaSword = 0;
        }
        // Bird Beak
        if (skill_bird_beak){
            applyDebuffPlayer(4, 1);
            gainShield(null, true, 8, 2);
        }
        // CardPedia
        if (skill_cardpedia){
            // Gives 4 shield per party count, so a count of 3 gives 12. A count of 0 gives no
            // shield.
            int s = checkParty()*4;
            if (s > 0)
                gainShield(null, true, s, 2);
        }
        // Bright Star
        if (skill_bright_star){
            if (brightness > 0)
                gainTemporaryMaxHp(brightness);
        }

        // Wizard
        if (skill_wizard && energySphere > 0){
            if (player.player_skill_upgrade){
                setMana(energySphere, true);
            }
            if (player.player_bonus.contains("wizard5")){
                // Scales with spheres: 3 spheres give 15 shield and 3 weak on each living enemy.
                gainShield(null, true, (energySphere*5), 2);
                if (enemy1.isAlive){
                    applyWeak(enemy1, energySphere);
                }
                if (enemy2.isAlive){
                    applyWeak(enemy2, energySphere);
                }
                if (enemy3.isAlive){
                    applyWeak(enemy3, energySphere);
                }
            }
            if (player.player_bonus.contains("wizard3")){
                playerHpProgress(energySphere, 0, 1);
            }
        }

        // Barbarian berserk
        if (skill_barbarian && barbarian_active_berserk){
            gainStrength(1, false, true);
            if (player.player_bonus.contains("barbarian4")){
                gainResistance(1, false);
            }
        }
        // Paladin
        // Check paladin to apply holy gain.
        if (skill_paladin){
            // Holy is set to 4 each turn, not added to, so unused holy does not carry over.
            holyValue = 4;
            updateBlocksProgressExtra(blocks, 4);
        }

        // Engineer: roll a random sequence of combat (1) or magic (2) gears and show it in the class skill slots.
        if (skill_engineer){
            int e = 0;
            while (e < 3){
                // Gear 1 shows the combat icon. Any other value shows the magic icon.
                engineer_sequence[e] = Utils.randomBetween(1, 2);
                e++;
            }
            if (engineer_sequence[0] == 1)
                class_skill_1.setImageResource(R.drawable.gear_combat);
            else
                class_skill_1.setImageResource(R.drawable.gear_magic);
            if (engineer_sequence[1] == 1)
                class_skill_2.setImageResource(R.drawable.gear_combat);
            else
                class_skill_2.setImageResource(R.drawable.gear_magic);
            if (engineer_sequence[2] == 1)
                class_skill_3.setImageResource(R.drawable.gear_combat);
            else
                class_skill_3.setImageResource(R.drawable.gear_magic);
        }

        // Warden
        // With the upgrade, gain warden value for each rooted enemy.
        if (skill_warden){
            if (player.player_skill_upgrade){
                // Each living rooted enemy adds 2. With two rooted enemies the value grows by 4
                // per turn.
                if (enemy1.isAlive && enemy1.isRooted){wardenValue = wardenValue + 2;}
                if (enemy2.isAlive && enemy2.isRooted){wardenValue = wardenValue + 2;}
                if (enemy3.isAlive && enemy3.isRooted){wardenValue = wardenValue + 2;}
                textViewWarden.setText(String.valueOf(wardenValue));
            }
            // CHECK FOR ROOTS
            if (player.player_bonus.contains("warden3")){
                int tot = 0;
                if (enemy1.isAlive && enemy1.isRooted){
                    tot++;
                }
                if (enemy2.isAlive && enemy2.isRooted){
                    tot++;
                }
                if (enemy3.isAlive && enemy3.isRooted){
                    tot++;
                }
                if (tot > 0){
                    // Heals 1 per living rooted enemy, so two rooted enemies heal 2.
                    int h = tot;
                    playerHeal(false, h, 2);
                }
            }
        }

        // Immunity lasts until the start of the next player turn.
        if (player.player_immune){
            player.player_immune = false;
            setBuffIcon();
        }

        // Check exile pile for abilities.
        if (!exileCardArrayList.isEmpty()){
            boolean exileSpecialCheck = false;
            for (HeroCard q : exileCardArrayList){
                if (q.text.contains("exile_mana_heal_party")) {
                    setMana(1, false);
                    int h = checkParty();
                    playerHeal(false, h, 1);
                }
                if (q.name.contains("Plague Zombie")){
                    if (enemy1.isAlive){
                        applyPoison(enemy1, 1);
                    }
                    if (enemy2.isAlive){
                        applyPoison(enemy2, 1);
                    }
                    if (enemy3.isAlive){
                        applyPoison(enemy3, 1);
                    }
                }
                if (q.text.contains("exile_discard_random")){
                    exileSpecialCheck = true;
                }
            }
            // A card with exile_discard_random moves one random exiled card, not named Sesshuma,
            // back to the discard pile. The pick can be the triggering card itself.
            if (exileSpecialCheck) {
                if (exileCardArrayList.size() > 1) {
                    int z = Utils.randomBetween(0, (exileCardArrayList.size() - 1));
                    while (exileCardArrayList.get(z).name.contains("Sesshuma")){
                        z = Utils.randomBetween(0, (exileCardArrayList.size() - 1));
                    }
                    discardCardArrayList.add(exileCardArrayList.get(z));
                    exileCardArrayList.remove(exileCardArrayList.get(z));
                }
                else {
                    // With exactly one exiled card, that card is dropped from the exile pile after
                    // removeCounter instead of being moved to discard. The Necromancer damage
                    // fires only on this path.
                    HeroCard hero1 = exileCardArrayList.get(0);
                    removeCounter(hero1);
                    // Check for necromancer skill
                    if (skill_necromancer){damageNecro();}
                    exileCardArrayList.remove(exileCardArrayList.get(0));
                    ErrorLogger.showSize(exileCardArrayList, textViewExilePile);
                }
                ErrorLogger.showSize(exileCardArrayList, textViewExilePile);
                ErrorLogger.showSize(discardCardArrayList, textViewDiscardPile);
            }
        }

        // Druid
        // Remove the thorns gained this turn unless the druid3 bonus keeps them.
        if (!skill_druid || !player.player_bonus.contains("druid3")){
            player.player_thorns = player.player_thorns-player.player_thorns_turn;
            player.player_thorns_turn = 0;
        }

        // Reduce the armored counter.
        if (player.player_armored > 0){
            player.player_armored = player.player_armored - 1;
        }

        // Toxic globe
        // Check if toxic globe is present and if so apply 2 poison to all foes.
        if (skill_toxic_globe){
            if (enemy1.isAlive){
                applyPoison(enemy1, 2);
            }
            if (enemy2.isAlive){
                applyPoison(enemy2, 2);
            }
            if (enemy3.isAlive){
                applyPoison(enemy3, 2);
            }
        }

        // Finisher
        // Check if finisher is present and if present check if living enemies are all under half hp
        // If so set double damage.
        if (skill_finisher){
            boolean e1, e2, e3;
            // Integer division rounds half the max life down, so with maxLife 15 the bar is 7 and
            // life must be 6 or less. A dead enemy counts as met, so with every enemy dead the
            // double damage is still gained.
            e1 = !enemy1.isAlive || enemy1.life < (enemy1.maxLife / 2);
            e2 = !enemy2.isAlive || enemy2.life < (enemy2.maxLife / 2);
            e3 = !enemy3.isAlive || enemy3.life < (enemy3.maxLife / 2);
            if (e1 && e2 && e3){
                gainDoubleDamage(true);
            }
        }

        // Purple potion: gain strength and resistance equal to the total debuffs
        if (skill_purple_potion){
            int t = totalDebuff();
            gainStrength(t, true, true);
            gainResistance(t, true);
        }

        // Electrostatic field.
        // Check if present and if so electrify all living enemies.
        if (skill_electrostatic_field){
            if (valueElectrostatic > 0){
                if (enemy1.isAlive){
                    applyElectrify(enemy1, valueElectrostatic);
                }
                if (enemy2.isAlive){
                    applyElectrify(enemy2, valueElectrostatic);
                }
                if (enemy3.isAlive){
                    applyElectrify(enemy3, valueElectrostatic);
                }
            }
        }

        // Update buff icons.
        setBuffIcon();
        // Clear the handCardArrayList for card choose.
        handCardArrayList.clear();

        // Assassin
        // With the assassin1 bonus, mark and weaken all enemies.
        if (skill_assassin && player.player_bonus.contains("assassin1")){
            if (enemy1.isAlive){
                checkAssassinMark(enemy1, true);
                applyWeak(enemy1, 1);
            }
            if (enemy2.isAlive){
                checkAssassinMark(enemy2, true);
                applyWeak(enemy2, 1);
            }
            if (enemy3.isAlive){
                checkAssassinMark(enemy3, true);
                applyWeak(enemy3, 1);
            }
        }

        // Shaman
        // Check for skill shaman
        if (skill_shaman){
            // The counter cycles 1→2→3→4→1. The totem hand is dealt only on the turn it moves from
            // 3 to 4, which is every fourth turn. The other turns draw from the draw pile.
            if (shamanValue == 3){
                shamanValue++;
                setHandCardArrayList("totem", null);
                // The mana label is rebuilt as "mana/max" after the totem hand is dealt.
                DelimitedAppender.appendAndSetText(new StringBuilder().append(player.player_mana).append("/"),
                        player.player_maxMana, textViewMana);
            } else if (shamanValue >= 4){
                setHandCardArrayList("draw_pile", null);
                shamanValue = 1;
            } else {
                shamanValue++;
                setHandCardArrayList("draw_pile", null);
            }
            textViewShaman.setText(String.valueOf(shamanValue));
        } else {
            setHandCardArrayList("draw_pile", null);
        }
        // A new adapter is built after the hand is filled, so the list shows the new cards.
        gameAdapter = new GameAdapter(this, handCardArrayList, player);
        mRecyclerViewPlayer.setAdapter(gameAdapter);

        // Elves boots: gain 4 shield per weakened (dark) or poisoned (wood) enemy;
        // with cardElvesGlobal also damage those enemies by their weak or poison value.
        if (skill_dark_elves_boots){
            // Each living weakened enemy adds 4 shield, so two give 8.
            int shi = 0;
            if (enemy1.isAlive && enemy1.weak > 0){
                // Present so shield +4.
                shi = shi + 4;
            }
            if (enemy2.isAlive && enemy2.weak > 0){
                // Present so shield +4.
                shi = shi + 4;
            }
            if (enemy3.isAlive && enemy3.weak > 0){
                // Present so shield +4.
                shi = shi + 4;
            }
            if (shi > 0){
                gainShield(null, true, shi, 2);
            }

            // With cardElvesGlobal set, each weakened enemy also takes damage equal to its weak
            // stacks.
            if (cardElvesGlobal > 0){
                if (enemy1.isAlive && enemy1.weak > 0){
                    applyDamage(enemy1, enemy1.weak, 3, 2, false, 1);
                }
                if (enemy2.isAlive && enemy2.weak > 0){
                    applyDamage(enemy2, enemy2.weak, 3, 2, false, 1);
                }
                if (enemy3.isAlive && enemy3.weak > 0){
                    applyDamage(enemy3, enemy3.weak, 3, 2, false, 1);
                }
            }
        }
        if (skill_wood_elves_boots){
            int shi = 0;
            if (enemy1.isAlive && enemy1.poison > 0){
                // Present so shield +4.
                shi = shi + 4;
            }
            if (enemy2.isAlive && enemy2.poison > 0){
                // Present so shield +4.
                shi = shi + 4;
            }
            if (enemy3.isAlive && enemy3.poison > 0){
                // Present so shield +4.
                shi = shi + 4;
            }
            if (shi > 0){
                gainShield(null, true, shi, 2);
            }
            // With cardElvesGlobal set, each poisoned enemy takes damage equal to its poison
            // stacks.
            if (cardElvesGlobal > 0){
                if (enemy1.isAlive && enemy1.poison > 0){
                    applyDamage(enemy1, enemy1.poison, 3, 2, false, 1);
                }
                if (enemy2.isAlive && enemy2.poison > 0){
                    applyDamage(enemy2, enemy2.poison, 3, 2, false, 1);
                }
                if (enemy3.isAlive && enemy3.poison > 0){
                    applyDamage(enemy3, enemy3.poison, 3, 2, false, 1);
                }
            }
        }

        // Jade egg.
        // if present check for poison on enemies and apply heal according to total poisoned enemies.
        if (skill_jade_egg){
            // Heals 1 per living poisoned enemy.
            int e = 0;
            if (enemy1.isAlive && enemy1.poison > 0){
                // Enemy poisoned
                e++;
            }
            if (enemy2.isAlive && enemy2.poison > 0){
                // Enemy poisoned
                e++;
            }
            if (enemy3.isAlive && enemy3.poison > 0){
                // Enemy poisoned
                e++;
            }
            if (e > 0){playerHeal(false, e, 2);}
        }

        // Shooting target
        if (skill_shooting_target){
            randomDamageDebuff(0, 0, 0, 0, 0, 0, 0, 1, 3, 2, false, 1);
        }
        // Death Diary
        if (skill_death_diary){
            damageAllUniqueDamage(deadly_notes, 3, 2, false, 1);
        }

        // Skill 26 meteor storm.
        // On the 8th turn deal 80 damage to all enemies.
        if (skill_meteor_storm){
            // Meteor Storm and the water and earth counters use turn, while the crystal, ring and
            // lure counters use globalturn. Changing either field shifts different skills.
            int progress = turn+1;
            textViewMeteor.setText(String.valueOf(progress));
            // The storm fires only when progress is exactly 8, so it happens once per count.
            if (progress == 8){
                // The 800 ms delay makes the storm damage land after this method has finished
                // setting up the hand and buttons.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.damageAllUniqueDamage(80, 3, 2, false, 1);
                        GameActivity.clearSkillMeteorStorm(GameActivity.this);
                        GameActivity.getMeteorTextView(GameActivity.this)
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_26_used, 0, 0, 0);
                    }
                }, 800);
            }
        }

        // Perfect crystal.
        // check if present and if so proceed with check for turn count % 5.
        // proceed with immune gain.
        if (skill_perfect_crystal){
            int progress = globalturn+1;
            textViewPerfectCrystal.setText(String.valueOf(progress));
            // Perfect Crystal grants immunity on turns 5, 10, 15 and so on.
            if ((progress % 5) == 0){
                gainImmune();
            }
        }

        // Ring of invisibility.
        // Check if present and if so proceed with check for turn count % 4.
        // proceed with dodge gain.
        if (skill_ring_invisibility){
            int progress = globalturn+1;
            textViewRingInvisibility.setText(String.valueOf(progress));
            // Ring of Invisibility grants dodge on turns 4, 8, 12 and so on.
            if ((progress % 4) == 0){
                gainDodge();
            }
        }


        // Lure. check if present and if so proceed with check for turn count % 4.
        // proceed with gain taunt and shield.
        if (skill_lure){
            int progress = globalturn+1;
            textViewLure.setText(String.valueOf(progress));
             // Every fourth turn gives 20 shield and taunts each living enemy.
             if ((progress % 4) == 0){
                 gainShield(null, true, 20, 2);
                 if (enemy1.isAlive){tauntEnemy(enemy1);}
                 if (enemy2.isAlive){tauntEnemy(enemy2);}
                 if (enemy3.isAlive){tauntEnemy(enemy3);}
             }
        }

        // Water geyser.
        // Every 2 turns do damage and heal; with electrostatic field also evoke a card.
        if (skill_water_geyser){
            int progress = turn+1;
            textViewWaterGeyser.setText(String.valueOf(progress));
            // Water Geyser fires on even turns. With the electrostatic field it also evokes a card
            // taken from the fixed slot in globalCardList.
            if ((progress % 2) == 0){
                randomDamageDebuff(8, 0, 0, 0, 0, 0, 0, 0, 3, 2, false, 1);
                playerHeal(false, 2, 2);
                if (skill_electrostatic_field){
                    evokeCard(globalCardList.get(355), false, true, false, false);
                }
            }
        }

        // Earth trap.
        // Every 3 turns apply random damage.
        if (skill_earth_trap){
            int progress = turn+1;
            textViewEarthTrap.setText(String.valueOf(progress));
            // Earth Trap fires on turns 3, 6, 9 and so on.
            if ((progress % 3) == 0){
                randomDamageDebuff(0, 0, 0, 0, 0, 0, 1, 0, 3, 2, false, 1);
            }
        }

        // Check for tower malus effect according to level.
        if (malusActive && player_world.equals("swamp")){
            // The counter rises by 1 each turn and resets after the effect. With malusValue 3 the
            // malus hits on turns 3, 6, 9. A malusValue below 1 is never reached.
            malusCounter++;
            textViewTower.setText(String.valueOf(malusCounter));
            if (malusCounter == malusValue){
                applyDebuffPlayer(5, 2);
                malusCounter = 0;
            }
        }
        if (malusActive && player_world.equals("runicdungeon")){
            malusCounter++;
            textViewTower.setText(String.valueOf(malusCounter));
            if (malusCounter == malusValue){
                if(enemy1.isAlive){gainShield(enemy1, true, 9, 4);}
                if(enemy2.isAlive){gainShield(enemy2, true, 9, 4);}
                if(enemy3.isAlive){gainShield(enemy3, true, 9, 4);}
                malusCounter = 0;
            }
        }

        // Enable the class transform button where available.
        // Check for druid
        if (skill_druid && druidValue >= druidRequired){
            transformButton.setClickable(true);
            transformButton.setBackgroundResource(R.drawable.button_transform);
        }
        // Check for monk
        if (skill_monk && monkValue >= monkValueTotal){
            // The meditate button is offered only when the monk is not already meditating.
            if (!player.monkMeditation) {
                transform.setVisibility(View.VISIBLE);
                transformButton.setClickable(true);
                transformButton.setBackgroundResource(R.drawable.button_meditate);
            }
        }
        // Check for cultist
        if (skill_cultist){
            transformButton.setClickable(true);
            // The button image depends on cultistLight: the light image when it is false and the
            // dark image when it is true.
            if(!cultistLight){
                transformButton.setBackgroundResource(R.drawable.button_cultist_light);
            }
            if(cultistLight){
                transformButton.setBackgroundResource(R.drawable.button_cultist_dark);}
        }

        // Give control back to the player.
        endTurn.setClickable(true);
        endTurn.setBackgroundResource(R.drawable.button_back_active);
        endTurn.setText(R.string.text_end_turn);
    }
}
