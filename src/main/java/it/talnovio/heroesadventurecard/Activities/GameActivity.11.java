package it.talnovio.heroesadventurecard.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import it.talnovio.heroesadventurecard.TowerMode.TowerMerchantActivity;
import java.util.ArrayList;
import unnamed.ImageLoader;
import unnamed.ImageTransformTransition;
import unnamed.SceneTransitions;
import unnamed.TransformTransition;
import unnamed.TransitionGroup;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    //UTILITY CLASSES
    //create a string builder to hold the game log, limited to 100 lines
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

    //shared preferences editor used to save the game state
    private SharedPreferences.Editor editor;

    //temporary MaxHp removed when leaving the battle
    private int temporaryHp = 0;

    //SACRIFICE
    //swarm value
    private int swarmValue = 6;

    //CARD BASE CLASS HANDLING
    //enemy cards
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private Player player = new Player();

    //Null Async Tasks
    private TaskStartEnemyTurn taskStartEnemyTurn = null;
    private TaskEndTurnCardDamage taskEndTurnCardDamage = null;
    private TaskEndTurnCheckPoison taskEndTurnCheckPoison = null;
    private TaskEndTurnReset taskEndTurnReset = null;
    private TaskEndTurnSkill taskEndTurnSkill = null;

    //number of cards to draw, could change due to card effects
    private int cardsToDraw = 4;

    //number of times max hp can be raised
    private int maxhp_times = 5;


    //STATISTICS IN GAME

    //save cards played during the game
    private int totalCardsPlayed = 0;

    //save the current gold earned during the game
    private int totalGoldEarned = 0;

    //save the current gems earned during the game
    private int totalGemsEarned = 0;

    //save the highest damage dealt to enemy
    private int highestDamage = 0;

    //save the damage taken by player
    private int damageTaken = 0;

    //ARRAY LISTS WITH HERO CARDS OBJECT

    //global card list
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();

    //deck card arrayList
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();

    //cards in hand
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();

    //RELATIVE LAYOUT
    //for player card part on bottom right screen
    private RelativeLayout relativePlayer;

    //IMAGE VIEW
    //player class image and its effects
    private ImageView imageViewClass;
    private ImageView effectClassBack;
    private ImageView effectClassFront;
    private ImageView damageEffectPlayer;
    private ImageView class_skill_1;
    private ImageView class_skill_2;

    //animation of the player class effect
    private AnimationDrawable classAnimation;

    //shake animation on player death
    private Animation shake;

    //TEXT VIEW
    //TextView in Combat
    //game pause
    private Button pause;

    //show effect damage above life bar
    private TextView textDamagePlayer;

    //show active bonus with set possession
    private TextView textViewBonus;

    //show active bonus with set possession 2
    private TextView textViewBonus2;

    //show necromancy points
    private TextView textViewNecromancer;

    //show active skill
    private TextView textViewIceBlock;
    private TextView textViewElectrostatic;
    private TextView textViewSanctuary;
    private TextView textViewPhoenix;
    private TextView textViewRoc;

    //ACHIEVEMENT VALUE
    //save number of killed monster
    private int player_quest_kill_3;
    private int player_quest_kill_6;

    private int player_quest_magic_50;
    private int player_quest_magic_30;

    private int player_quest_burn_50;
    private int player_quest_burn_100;
    private int player_quest_burn_200;

    private int player_quest_poison_100;
    private int player_quest_poison_200;

    //save shield (quest)
    private int player_quest_shield_100;
    private int player_quest_shield_200;

    //save strength (quest)
    private int player_quest_strength_30;

    //save resistance (quest)
    private int player_quest_resistance_30;

    //save fairy cards detected
    private int player_quest_fairy_30;

    //save beastman cards detected
    private int player_quest_beastman_30;

    private int player_quest_blood_50;

    private int player_quest_spirit_combat_20;

    private int player_quest_spirit_magic_20;

    private int player_quest_spirit_defense_20;

    //SPACE
    private int player_quest_space_commander;

    //JUNGLE
    private int player_quest_parrot_trainer;

    //save total fox played in single battle
    private int player_quest_full_party_fox;

    //save total bird played in single battle
    private int player_quest_full_party_bird;

    //save total cat played in single battle
    private int player_quest_full_party_cat;

    //VALUE STORED
    private String player_floor;
    private String player_deck;
    private String player_world;

    //PLAYER
    //player has an active Telescope
    private boolean player_telescope_active = false;

    //player is immortal for the sanctuary reward
    private boolean player_blessing_sanctuary = true;

    //player is immortal for the phoenix ability
    private boolean player_phoenix_feather = true;

    //player is immortal for the roc ability
    private boolean player_roc_feather = true;


    //merchant blessing state
    private int tower_merchant_blessing = 0;

    //player can't die with necromancer bonus
    private boolean player_necromancer_immortal = true;

    //player can't die with barbarian bonus active
    private boolean player_barbarian_immortal = true;

    //player performs self heal action while using Monk class
    private boolean player_monk_trained = false;

    //player has incur in frail debuff during trial
    private boolean player_debuff_frail = false;

    //player has incur in wound debuff during trial
    private boolean player_debuff_wound = false;

    //player has incur in weak debuff during trial
    private boolean player_debuff_weak = false;

    //player has incur in curse debuff
    private boolean player_debuff_curse = false;

    //VALUE IN COMBAT
    //necromancer player has the skill active
    private boolean skill_necromancer = false;

    //number of necromancy point gained by player while dealing damage
    private int necromancyPoints = 0;

    //pirate value gained as player played
    private int pirateValue = 0;

    //barbarian player has the skill active
    private boolean skill_barbarian = false;

    //barbarian player has entered in berserk state (hp at or under 50%)
    private boolean barbarian_active_berserk = false;

    //DEMON EXTENSION
    //card with this skill gives 5 strength while the player is at full hp
    private boolean skill_life_sword = false;
    private boolean skill_life_sword_active = false;

    //card with this skill gives 3 resistance while the player is at or under half hp
    private boolean skill_stone_skin = false;
    private boolean skill_stone_skin_active = false;

    //card with this skill turns healing over max hp into shield
    private boolean skill_demon_blood = false;

    //ROBOT EXTENSION
    //card with this skill gains a charge each time the player takes damage
    private boolean skill_electrostatic_field = false;

    //value on Electrostatic Field
    private int valueElectrostatic = 0;

    //DRAGON EXTENSION
    //blocks the next damage taken
    private boolean skill_ice_block = false;

    //revive skills
    private boolean skill_blessing_sanctuary = false;

    private boolean skill_phoenix_feather = false;

    private boolean skill_roc_feather = false;

    //keeps the player at 1 hp when lethal damage of status 20 or 21 is taken
    private boolean skill_vial_life = false;

    //battle is over
    private boolean mFinished = false;

    /**
     * Applies one hit and/or heal to the player. oldValue is the incoming damage and newHealth the
     * healing, both in hp. status names the source: 2 and 25 pass through Immune and Ice Block, 9
     * shows ink, 22 shows the tesla ball, 20 and 21 can be held at 1 hp by Vial of Life, and 3
     * caps the result at half max hp. If life reaches 0, the revive checks run in a fixed order
     * before the game is lost.
     */
    private void playerHpProgress(int oldValue, int newHealth, int status){

        //GAME----------
        //if player take damage....
        if (oldValue > 0) {

            //show direct damage above life bar
            textDamagePlayer.setVisibility(View.VISIBLE);

            //CHANGE SCENE TO HIT
            TransitionGroup setScene = new TransitionGroup();
            // The transition is registered before beginDelayed, so the 500 ms hit animation covers
            // the layout changes made later in this call.
            setScene.addImageTransform(new ImageTransformTransition());
            setScene.addTransform(new TransformTransition((byte) 0));
            setScene.setDuration(500L);

            //TRANSITION PLAYER IMAGE
            SoundManager.getInstance().play(R.raw.swish_attack);
            SceneTransitions.beginDelayed(relativePlayer, setScene);

            //if player has the immune state, don't get damage...
            if (player.player_immune && status != 2 && status != 25) {

                showMessage(getString(R.string.message_blocked), false, 0, 0, 0, 0, 600);
                textDamagePlayer.setText("0");
                gameLogString.appendLine("Blocked by Immune");

                //if player has the Ice Block Skill, don't get damage...
            } else if (skill_ice_block && status != 2 && status != 25) {

                gameLogString.appendLine("Blocked by Ice Block Skill");
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0, 0, 600);
                textDamagePlayer.setText("0");

                //if there is not immune or block state print damage received
            } else {

                //...show damage above UI player hp
                if(!(player.player_immune) && status != 22)
                {
                    damageEffectPlayer.setVisibility(View.VISIBLE);
                }

                // This shows the incoming amount before Immune or Ice Block are applied below. The
                // blocked branches above already wrote "0".
                textDamagePlayer.setText("-" + oldValue);

                //check if one enemy alive
                if (status == 20) {
                    if (enemy2.isAlive && enemy2.innate.contains("drain_blood")) {
                        applyHeal(enemy2, false, 1);
                    } else if (enemy3.isAlive && "ugly".equals(enemy3.innate)) {
                        applyDebuffPlayer(1, 1);
                    }

                    //CANNIBAL BOOST
                    if (enemy2.isAlive && enemy2.innate.contains("cannibal_rage")) {
                        buffEnemyDamage(enemy2, 1);
                    } else if (enemy3.isAlive && "ugly".equals(enemy3.innate)) {
                        applyDebuffPlayer(1, 1);
                    }

                } else if (enemy3.isAlive && "ugly".equals(enemy3.innate)) {
                    applyDebuffPlayer(1, 1);
                }

                //APPLY ANIMATION HP LOSS
                //if hp is lost by ink effect, show ink splash
                if (status == 9) {
                    SoundManager.getInstance().play(R.raw.splat);
                    damageEffectPlayer.setImageResource(R.drawable.sprite_animation_ink);
                    // The cast assumes the drawable resources are animation-lists.
                    AnimationDrawable mAnimationPlayer = (AnimationDrawable) damageEffectPlayer.getDrawable();
                    mAnimationPlayer.start();

                    //if hp is lost by shock effect, show lightning ball
                } else if (status == 22) {
                    effectClassFront.setImageResource(R.drawable.sprite_animation_tesla_ball);
                    AnimationDrawable mAnimationPlayerClass = (AnimationDrawable) effectClassFront.getDrawable();
                    mAnimationPlayerClass.start();

                    //if hp is lost by sacrifice effect, show Sacrifice ball
                } else if (status == 2) {
                    effectClassFront.setImageResource(R.drawable.sprite_animation_sacrifice);
                    AnimationDrawable mAnimationPlayerClass = (AnimationDrawable) effectClassFront.getDrawable();
                    mAnimationPlayerClass.start();

                    //if hp is lost by direct damage...
                    showDamageEffectBorder(false);
                }else{

                    //if hp is lost by direct damage...
                    showDamageEffectBorder(false);
                }
            }

            textDamagePlayer.setTextColor(Color.RED);
            textDamagePlayer.setVisibility(View.INVISIBLE);

        }


        //IMMUNE STATE
        if (player.player_immune && oldValue > 0 && status != 2 && status != 25) {
            oldValue = 0;
        }

        //ACTIVE ICE BLOCK SKILL
        if (skill_ice_block && oldValue > 0 && status != 2 && status != 25) {
            skill_ice_block = false;
            textViewIceBlock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_28_used, 0, 0, 0);
            oldValue = 0;
        }

        //ACTIVE ELECTROSTATIC FIELD SKILL
        if (oldValue > 0 && skill_electrostatic_field) {
            valueElectrostatic++;
            textViewElectrostatic.setText(String.valueOf(valueElectrostatic));
        }

        //UPDATE PLAYER LIFE
        damageTaken += oldValue;
        player.player_life -= oldValue;

        //CHECK VIAL OF LIFE SKILL
        if ((status == 20 || status == 21) && player.player_life <= 0 && skill_vial_life) {
            player.player_life = 1;
        }

        //apply healing
        player.player_life += newHealth;

        //cap life at half max hp
        if(status == 3)
        {
            // Both sides come out equal, because integer maxLife*50/100 equals maxLife/2. Example:
            // max 45 gives a cap of 22.
            if(player.player_life > (player.player_maxLife/2))
            {
                player.player_life = player.player_maxLife * 50 / 100;
            }
        }

        //BARBARIAN CHECK
        if (player.player_life <= 0 && player.player_bonus.contains("barbarian5") && player_barbarian_immortal) {
            damageAllUniqueDamage(player.player_maxLife, 88, 2, false, 1);
        }

        //NECROMANCER CHECK
        if (player.player_life <= 0) {
            // The Necromancer revive is one-shot per battle, because player_necromancer_immortal
            // is cleared.
            if (skill_necromancer && player.player_bonus.contains("necromancer3") && player_necromancer_immortal) {
                gameLogString.appendLine("Necromancer Second Wing bonus" + " triggered");
                player.player_life = 1;
                player_necromancer_immortal = false;

                // The used badge goes on whichever bonus slot holds bonus 3. Both are updated if
                // both match.
                if(player.player_bonus_extra == 3)
                {
                    textViewBonus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.badge_skill_necromancer_3_used, 0, 0, 0);
                }
                if(player.player_bonus_extra2 == 3)
                {
                    textViewBonus2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.badge_skill_necromancer_3_used, 0, 0, 0);
                }

                //double necromancy point
                necromancyPoints += necromancyPoints;
                //print necromancy point
                textViewNecromancer.setText(String.valueOf(necromancyPoints));
            } else {

                //CHECK IF PLAYER HAS MARKET BLESSING
                if (tower_merchant_blessing == 1) {

                    //save the new player value in shared preferences, move to the merchant
                    editor.putInt("tower_merchant_blessing_2", 2);

                    //save game stats for resume
                    editor.putInt("totalCardsPlayed", totalCardsPlayed);
                    editor.putInt("high_damage", highestDamage);
                    editor.putInt("damage_taken", damageTaken);
                    editor.putInt("totalGoldEarned", totalGoldEarned);
                    editor.putInt("totalGemsEarned", totalGemsEarned);

                    //save the floor and deck in shared preferences
                    editor.putString("player_floor", player_floor);
                    editor.putString("player_deck", player_deck);
                    editor.putString("player_class", player.player_class);
                    editor.putString("player_world", player_world);

                    //save changing in player values (maxlife)
                    editor.putInt("player_coin", player.player_coin);
                    editor.putInt("player_gem", player.player_gem);
                    // The battle-only max hp bonus is removed before saving, so it does not carry
                    // out of the battle. Life is clamped to the reduced max.
                    player.player_maxLife -= temporaryHp;
                    if (player.player_life > player.player_maxLife) {
                        player.player_life = player.player_maxLife;
                    }

                    editor.putInt("player_maxlife", player.player_maxLife);
                    // Life is stored as 1 regardless of the player_life value computed above.
                    editor.putInt("player_life", 1);

                    //save class quests for activations
                    editor.putInt("player_quest_kill_3", player_quest_kill_3);
                    editor.putInt("player_quest_kill_6", player_quest_kill_6);
                    editor.putInt("player_quest_magic_50", player_quest_magic_50);
                    editor.putInt("player_quest_magic_30", player_quest_magic_30);
                    editor.putInt("player_quest_burn_50", player_quest_burn_50);
                    editor.putInt("player_quest_burn_100", player_quest_burn_100);
                    editor.putInt("player_quest_burn_200", player_quest_burn_200);
                    editor.putInt("player_quest_poison_100", player_quest_poison_100);
                    editor.putInt("player_quest_poison_200", player_quest_poison_200);
                    editor.putInt("player_quest_shield_100", player_quest_shield_100);
                    editor.putInt("player_quest_shield_200", player_quest_shield_200);
                    editor.putInt("player_quest_strength_30", player_quest_strength_30);
                    editor.putInt("player_quest_resistance_30", player_quest_resistance_30);

                    //save fairy bonus values
                    editor.putInt("player_quest_fairy_30", player_quest_fairy_30);

                    //save beastman bonus values
                    editor.putInt("player_quest_beastman_30", player_quest_beastman_30);

                    //save Spirit books values
                    editor.putInt("player_quest_blood_50", player_quest_blood_50);
                    editor.putInt("player_quest_spirit_combat_20", player_quest_spirit_combat_20);
                    editor.putInt("player_quest_spirit_magic_20", player_quest_spirit_magic_20);
                    editor.putInt("player_quest_spirit_defense_20", player_quest_spirit_defense_20);

                    //save Artifact bonus values
                    editor.putInt("player_quest_space_commander", player_quest_space_commander);
                    editor.putInt("player_quest_parrot_trainer", player_quest_parrot_trainer);

                    //save Full Party bonus values
                    editor.putInt("player_quest_full_party_fox", player_quest_full_party_fox);
                    editor.putInt("player_quest_full_party_bird", player_quest_full_party_bird);
                    editor.putInt("player_quest_full_party_cat", player_quest_full_party_cat);

                    //clear battle progresses
                    //Enemy
                    editor.putString("player_saved_enemy_left", "");
                    editor.putString("player_saved_enemy_center", "");
                    editor.putString("player_saved_enemy_right", "");

                    //Deck
                    editor.putString("player_saved_deck_order", "");

                    //Enemy Intent
                    editor.putInt("enemy_intent_seed", 0);

                    //Engineer reaction
                    editor.putInt("engineer_saved_initial1", 0);
                    editor.putInt("engineer_saved_initial2", 0);
                    editor.putInt("engineer_saved_initial3", 0);

                    //Infernal battle
                    editor.putString("extra_elite_hell_1", "");
                    editor.putString("extra_elite_hell_2", "");
                    editor.putString("extra_elite_hell_3", "");

                    //debuff incurred during the trial
                    editor.putBoolean("player_debuff_frail", player_debuff_frail);
                    editor.putBoolean("player_debuff_wound", player_debuff_wound);
                    editor.putBoolean("player_debuff_weak", player_debuff_weak);
                    editor.putBoolean("player_debuff_curse", player_debuff_curse);

                    // These flags are reset only when they were set. If unset, the stored values
                    // are left untouched.
                    if (player_telescope_active) {
                        editor.putBoolean("player_telescope_active", false);
                    }

                    if (player_monk_trained) {
                        editor.putBoolean("monk_trained", false);
                    }

                    editor.putBoolean("player_phoenix_feather", player_phoenix_feather);
                    editor.putBoolean("player_roc_feather", player_roc_feather);
                    editor.putBoolean("player_blessing_sanctuary", player_blessing_sanctuary);
                    // commit() writes synchronously, so the values are on disk before the activity
                    // finishes and the merchant screen reads them.
                    editor.commit();

                    // Pending turn tasks are cancelled so none of them act on this battle after it
                    // has ended.
                    clearAsyncTask(taskStartEnemyTurn);
                    clearAsyncTask(taskEndTurnCardDamage);
                    clearAsyncTask(taskEndTurnCheckPoison);
                    clearAsyncTask(taskEndTurnReset);
                    clearAsyncTask(taskEndTurnSkill);

                    SoundManager.getInstance().play(R.raw.click);
                    Intent merchantIntent = new Intent(GameActivity.this, TowerMerchantActivity.class);
                    finish();
                    startActivity(merchantIntent);

                } else {

                    //CHECK IF PLAYER HAS SANCTUARY BLESSING
                    if (player_blessing_sanctuary && skill_blessing_sanctuary) {
                        gameLogString.appendLine("Blessing of Sanctuary" + " triggered");
                        player.player_life = 1;
                        gainImmune();
                        gainStrength(2, false, true);
                        gainResistance(2, false);
                        skill_blessing_sanctuary = false;
                        player_blessing_sanctuary = false;
                        textViewSanctuary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_42_used, 0, 0, 0);
                    } else {

                        //CHECK IF PLAYER HAS THE PHOENIX BLESSING
                        if (player_phoenix_feather && skill_phoenix_feather) {
                            gameLogString.appendLine("Phoenix Feather" + " triggered");
                            SoundManager.getInstance().play(R.raw.buff);
                            // maxLife*50 is an integer, then divided by a double and rounded.
                            // Example: max 45 gives 2250/100.0 = 22.5, which rounds to 23.
                            player.player_life = (int) Math.round(player.player_maxLife * 50 / 100.00);

                            if (player.player_life > player.player_maxLife) {
                                player.player_life = player.player_maxLife;
                            }

                            skill_phoenix_feather = false;
                            player_phoenix_feather = false;
                            textViewPhoenix.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_43_used, 0, 0, 0);
                        } else {

                            //CHECK IF PLAYER HAS THE ROC BLESSING
                            if (player_roc_feather && skill_roc_feather) {
                                gameLogString.appendLine("Roc's Feather" + " triggered");
                                player.player_life = 1;
                                gainShield(null, true, 100, 2);
                                gainArmored(1);
                                skill_roc_feather = false;
                                player_roc_feather = false;
                                textViewRoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skill_102_used, 0, 0, 0);

                            } else {

                                //GAME OVER SEQUENCE---------------
                                gameLogString.appendLine("You died");

                                // mFinished marks the battle as over.
                                mFinished = true;

                                SoundManager.getInstance().play(R.raw.defeat);

                                imageViewClass.setAnimation(shake);
                                // The player panel fades over 1000 ms and is then removed from
                                // layout.
                                relativePlayer.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        getRelativePlayer(GameActivity.this).setVisibility(View.GONE);
                                    }
                                });

                                clearAsyncTask(taskStartEnemyTurn);
                                clearAsyncTask(taskEndTurnCardDamage);
                                clearAsyncTask(taskEndTurnCheckPoison);
                                clearAsyncTask(taskEndTurnReset);
                                clearAsyncTask(taskEndTurnSkill);

                                // The dialog waits 1000 ms, the same length as the fade, so it
                                // appears after the player panel has gone.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(getMediaPlayer(GameActivity.this).isPlaying()) {

                                            getMediaPlayer(GameActivity.this).pause();
                                        }

                                        // Tournament runs show their own defeat dialog instead of
                                        // the normal game over.
                                        if(!getIsTournament(GameActivity.this)) {

                                            showGameOverDialog(false);
                                        //declare global defeat in tournament mode
                                        }else{

                                            showGameOverTournamentDialog(true);
                                        }
                                    }
                                }, 1000);
                                }
                            }
                        }
                    }
                }


        } else {

            //if player has reached the max hp
            if (player.player_life > player.player_maxLife) {

                if (skill_demon_blood) {
                    //gain shield from the overheal and set the new life value
                    int overHeal = player.player_life - player.player_maxLife;
                    player.player_life = player.player_maxLife;
                    gainShield(null, true, overHeal, 2);
                } else {
                    player.player_life = player.player_maxLife;
                }
            }
        }

        //refresh hp bar
        setHpProgressBar();

        //ACTION DONE AFTER HP PROGRESS
        //DEMON EXTENSION
        // set the sword skill for full hp
        if (skill_life_sword && !skill_life_sword_active && player.player_life == player.player_maxLife) {
            gainStrength(5, false, true);
            skill_life_sword_active = true;
        }

        if (skill_life_sword && skill_life_sword_active && player.player_life != player.player_maxLife) {
            // The bonus is removed by subtracting directly, to undo exactly the 5 added above.
            player.player_strength -= 5;
            setBuffIcon();
            skill_life_sword_active = false;
        }

        // set the stone skin skill for remaining hp
        if (skill_stone_skin && !skill_stone_skin_active && player.player_life <= player.player_maxLife / 2) {
            gainResistance(3, false);
            skill_stone_skin_active = true;
        }

        if (skill_stone_skin && skill_stone_skin_active && player.player_life > player.player_maxLife / 2) {
            // Subtracting 3 matches the 3 granted above. The active flag pairs each gain with one
            // removal.
            player.player_resistance -= 3;
            setBuffIcon();
            skill_stone_skin_active = false;
        }


        //BARBARIAN BERSERK
        if (skill_barbarian && !barbarian_active_berserk && player.player_life <= player.player_maxLife / 2) {
            barbarian_active_berserk = true;
        }

        if (skill_barbarian && barbarian_active_berserk && player.player_life > player.player_maxLife / 2) {
            barbarian_active_berserk = false;
        }

        // The class image and fire effect are refreshed on every call, not only when berserk
        // changes.
        if(skill_barbarian) {
            if (barbarian_active_berserk) {
                ImageLoader.getInstance().load(R.drawable.choose_barbarian_berserk).into(imageViewClass);
                //show surrounding fire effect
                effectClassBack.setVisibility(View.VISIBLE);
                classAnimation.start();
            } else {
                effectClassBack.setVisibility(View.GONE);
                ImageLoader.getInstance().load(R.drawable.choose_barbarian).into(imageViewClass);
            }
        }
    }

    //prepare the hand for the next hand
    private void populateCombatCard(String saveCardBuffer) {

        //populate player hand when combat start...
        if (saveCardBuffer.equals("")) {

            //check it the hand is already full
            if (handCardArrayList.size() < cardsToDraw) {

                //set the new hand
                setHandCardArrayList("draw_pile", "first_time");
            }

            //...populate the player hand with the same card of previous combat
        } else {

            // The pipe is escaped because split takes a regular expression. An unescaped "|" would
            // split between every character.
            String[] elements = saveCardBuffer.split("\\|");

            ArrayList<HeroCard> savedCardList = new ArrayList<>();
            // The saved list replaces the draw pile rather than being appended to it.
            drawCardArrayList = new ArrayList<>();

            //store the cards in drawCardArrayList
            for (int i = 0; i < elements.length; i++) {
                //fetch the selected card from global list
                HeroCard heroCard = globalCardList.get(Integer.parseInt(elements[i]));
                // Each pile entry is a new HeroCard object built from the global entry, so the
                // pile never holds the global list's own instances.
                HeroCard tempCard = new HeroCard(heroCard);
                drawCardArrayList.add(tempCard);
            }

            //set the draw pile and the new hand
            setHandCardArrayList("draw_pile", "saved_card");
        }
    }

    /**
     * The static accessors below take the activity explicitly and read or write its private combat
     * fields directly.
     */
    public static ImageView getClassSkill1(GameActivity gameActivity) {
        return gameActivity.class_skill_1;
    }

    public static int getNecromancyPoints(GameActivity gameActivity) {
        return gameActivity.necromancyPoints;
    }

    public static int getSwarmValue(GameActivity gameActivity) {
        return gameActivity.swarmValue;
    }
    /**
     * Overwrites the remaining number of max hp raises. It is not added to the current count.
     */
    public static void setMaxhpTimes(GameActivity gameActivity, int newValue) {
        gameActivity.maxhp_times = newValue;
    }
    /**
     * Always passes the third gainStrength argument as true, the same value used by the Life Sword
     * and Sanctuary calls above.
     */
    public static void gainStrengthFor(GameActivity gameActivity, int valueStrength, boolean strengthBuff) {
        gameActivity.gainStrength(valueStrength, strengthBuff, true);
    }
    public static ImageView getClassSkill2(GameActivity gameActivity) {
        return gameActivity.class_skill_2;
    }
    public static int getPirateValue(GameActivity gameActivity) {
        return gameActivity.pirateValue;
    }
    public static TaskEndTurnCardDamage getTaskEndTurnCardDamage(GameActivity gameActivity) {
        return gameActivity.taskEndTurnCardDamage;
    }
    public static void setNecromancyPoints(GameActivity gameActivity, int necromancyPoints) {
        gameActivity.necromancyPoints = necromancyPoints;
    }

    /**
     * Grants the default 5 points of battle-only max hp. Leaving the battle through the merchant
     * path subtracts the amount accumulated in temporaryHp.
     */
    public static void gainDefaultTemporaryMaxHp(GameActivity gameActivity) {
        gameActivity.gainTemporaryMaxHp(5);
    }

}
