package it.talnovio.heroesadventurecard.Activities;

import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import unnamed.DelimitedAppender;
import unnamed.ImageLoader;

/**
 * The three enemy slots are set up by separate, near-identical blocks. A change to one block
 * usually has to be copied to the other two, except where a slot deliberately differs (HP effects
 * in slot 2, the fusion check in slot 3).
 */
@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored", "FieldCanBeLocal", "rawtypes", "Convert2Lambda", "RedundantSuppression"})
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private FontHelper fh;
    private int difficulty_mode, tower_mode, hell_mode;
    private int void_mode;
    private String extra_elite_hell_1, extra_elite_hell_2, extra_elite_hell_3;

    // Value 8, together with a tournament, doubles every enemy's life and maxLife in
    // populateEnemy.
    private int player_dungeon_rules = 0;
    private int position;
    private int enemyType;
    // Starts at 3, the value at which neither ghost_boo nor three_eyes changes an enemy. Values 2,
    // 1 and 0 scale their effects.
    private int eyeValue = 3;

    // Placeholder cards. A slot whose id isValidEnemySlot rejects keeps whatever card was there
    // before.
    private EnemyCard enemy1 = new EnemyCard(false), enemy2 = new EnemyCard(false), enemy3 = new EnemyCard(false);
    private Player player = new Player();

    private int turn = 0;

    private boolean skill_assassin = false, skill_staff_of_curses = false, skill_staff_of_bones = false;
    private Boolean is_tournament;

    // -1 means no HP is carried over for that position. Any other value replaces the enemy's
    // current life but keeps its maxLife.
    private int dragonLeftHp = -1, dragonCenterHp = -1, dragonRightHp = -1;

    // Builds up to three enemy cards from templates in the application's list and binds each one
    // to its fixed slot views. Evoked enemies get no hell elite extras, get a pause intent and
    // skip skill selection.
    public void populateEnemy(String enemyId1, String enemyId2, String enemyId3, boolean is_evoker) {
        String elite_ids_hell_shared, elite_ids_hell_1, elite_ids_hell_2, elite_ids_hell_3;

        if (is_evoker) {
            gameLogString.appendLine("Enemy Evoked");
            elite_ids_hell_shared = "";
            elite_ids_hell_1 = "";
            elite_ids_hell_2 = "";
            elite_ids_hell_3 = "";
        } else {
            // These strings are split on "|". The leading "|" gives an empty first entry, and "||"
            // gives empty entries in between. split drops only trailing empties, so the empty
            // entries reach checkEnemyInnateExtra.
            elite_ids_hell_shared = "|ink_hit||flying||armored||immunity_defense||bite||multiple_hit||shadow_bite";

            elite_ids_hell_1 = "|spider_web||emerald_skin|snow_footprint|ice_spikes|ink_hit|shock_wave_hit|blood_drinker|flying|shield_breaker|armored||cooked_meat|debilitating_aura|immunity_defense|frog_melody|bite|sharp_blade|devour|earth_power|multiple_hit|runic_eruption|runic_absorption|shadow_bite|rock_throwing";

            elite_ids_hell_2 = "|spider_web|emerald_skin|cleanse||cold_blade|snow_footprint|ice_spikes|ink_hit|shock_wave_hit|blood_drinker|flying|shield_breaker|armored|gummy_skin|dispel_magic|cooked_meat|immunity_defense|frog_melody|bite|sharp_blade|devour|earth_power|shadow_bite|rock_throwing";

            elite_ids_hell_3 = "|spider_web|poisonous_berries||snow_footprint|ice_spikes|ink_hit|shock_wave_hit|blood_drinker|eternal_curse|flying|shield_breaker|armored|fire_breath|cooked_meat|immunity_defense|frog_melody|bite|sharp_blade|devour|void_globe|earth_power|runic_absorption|shadow_bite|curse_decay|rock_throwing";
        }

        if (isValidEnemySlot(enemyId1)) {
            // The id must parse as an int and index the template list. A non-numeric id throws
            // NumberFormatException before anything in the slot is touched.
            EnemyCard enemyTemplate = (EnemyCard) ((MyApplication) getApplication()).getEnemyCardsList().get(Integer.parseInt(enemyId1));
            // The new card is built from the template with the current difficulty, void and tower
            // modes. Later changes adjust this card's fields.
            enemy1 = new EnemyCard(enemyTemplate, difficulty_mode, void_mode, tower_mode);
            enemy1.isAlive = true;
            enemy1.isActive = true;
            enemy1.isAimed = false;
            enemy1.isRooted = false;
            enemy1.position = 1;
            enemy1.relativeEnemy = findViewById(R.id.relativeEnemy1);
            enemy1.layout = findViewById(R.id.rl1);
            enemy1.layout.setVisibility(View.VISIBLE);
            // Fades the slot to full opacity over one second after making it visible.
            enemy1.layout.animate().alpha(1).setDuration(1000);
            enemy1.progressEnemy = findViewById(R.id.progress1);
            enemy1.progressEnemy.setProgress(100);
            enemy1.textEnemyHp = findViewById(R.id.badge1_life);
            fh.setFont(enemy1.textEnemyHp);

            // is_tournament is a Boolean and must be set before this runs, because unboxing a null
            // throws. Doubling happens before the staff reductions, so those take 20% of the
            // doubled value. For example, 50 becomes 100, then 80.
            if (is_tournament && player_dungeon_rules == 8) {
                enemy1.life = enemy1.life * 2;
                enemy1.maxLife = enemy1.maxLife * 2;
            }

            if (skill_staff_of_curses && enemyType == 6) {
                // Each reduction cuts both life and maxLife by 20% of the current maxLife, using
                // integer division. With both staffs and enemyType 6 they stack: 100 becomes 80,
                // then 64 (16 off the second time, not 20).
                int damage = enemy1.maxLife * 20 / 100;
                enemy1.life -= damage;
                enemy1.maxLife -= damage;
            }

            if (skill_staff_of_bones && enemyType == 6) {
                int damage = enemy1.maxLife * 20 / 100;
                enemy1.life -= damage;
                enemy1.maxLife -= damage;
            }

            // enemyType 7 is reduced only when both staffs are held, and then only once.
            if (skill_staff_of_bones && skill_staff_of_curses && enemyType == 7) {
                int damage = enemy1.maxLife * 20 / 100;
                enemy1.life -= damage;
                enemy1.maxLife -= damage;
            }

            // A carried-over value replaces life after all maxLife changes. The bar is recomputed,
            // for example 30 of 80 gives 37.
            if (dragonLeftHp != -1) {
                enemy1.life = dragonLeftHp;
                enemy1.progressEnemy.setProgress(enemy1.life * 100 / enemy1.maxLife);
            }

            // The "life/maxLife" badge is written only after every HP change above. Any new HP
            // modifier must come before this line, or the badge will show stale numbers.
            DelimitedAppender.appendTo(new StringBuilder().append(enemy1.life).append("/"), enemy1.maxLife, enemy1.textEnemyHp);
            enemy1.imageEnemyBorder = findViewById(R.id.enemyCard1Border);
            ImageLoader.get().load(R.drawable.enemy_frame_container).into(enemy1.imageEnemyBorder);
            enemy1.imageEnemySprite = findViewById(R.id.enemySprite1);
            enemy1.imageEnemyPermaSprite = findViewById(R.id.enemyPermaSprite1);
            enemy1.imageEnemyMarkSprite = findViewById(R.id.enemyMarkSprite1);
            enemy1.imageEnemyCard = findViewById(R.id.enemyCard1);
            //noinspection DiscouragedApi
            enemy1.imageEnemyCard.setImageResource(getResources().getIdentifier("drawable/" + enemy1.image, null, getPackageName()));

            enemy1.layout.setOnDragListener(this);
            enemy1.textEnemyIntent = findViewById(R.id.badge1_move);
            fh.setFont(enemy1.textEnemyIntent);

            enemy1.imageEnemyArmor = findViewById(R.id.icon1_armor);
            enemy1.textEnemyArmor = findViewById(R.id.badge1_armor);
            fh.setFont(enemy1.textEnemyArmor);
            enemy1.textEnemyPoison = findViewById(R.id.badge1_poison);
            fh.setFont(enemy1.textEnemyPoison);
            enemy1.textEnemyBurn = findViewById(R.id.badge1_burn);
            fh.setFont(enemy1.textEnemyBurn);
            enemy1.textEnemyWeak = findViewById(R.id.badge1_weak);
            fh.setFont(enemy1.textEnemyWeak);
            enemy1.textEnemyElectrify = findViewById(R.id.badge1_electrify);
            fh.setFont(enemy1.textEnemyElectrify);
            enemy1.textEnemyBleed = findViewById(R.id.badge1_bleed);
            fh.setFont(enemy1.textEnemyBleed);

            enemy1.imageEnemyInnate = findViewById(R.id.image1_innate);
            enemy1.textEnemyInnate = findViewById(R.id.badge1_innate);
            fh.setFont(enemy1.textEnemyInnate);

            enemy1.imageEnemyInnateExtra = findViewById(R.id.image1_innate_extra);
            enemy1.textEnemyInnateExtra = findViewById(R.id.badge1_innate_extra);
            fh.setFont(enemy1.textEnemyInnateExtra);

            enemy1.enemyDamage = findViewById(R.id.textDamage1);
            fh.setFont(enemy1.enemyDamage);

            //Assassin Stuffs
            enemy1.relativeMark = findViewById(R.id.relative1Mark);
            enemy1.enemyMark1 = findViewById(R.id.enemy1Mark1);
            enemy1.enemyMark2 = findViewById(R.id.enemy1Mark2);
            enemy1.enemyMark3 = findViewById(R.id.enemy1Mark3);

            enemy1.layout_innate = findViewById(R.id.layout1_innate);
            enemy1.layout_innate_extra = findViewById(R.id.layout1_innate_extra);
            enemy1.layout_poison = findViewById(R.id.layout1_poison);
            enemy1.layout_burn = findViewById(R.id.layout1_burn);
            enemy1.layout_weak = findViewById(R.id.layout1_weak);
            enemy1.layout_electrify = findViewById(R.id.layout1_electrify);
            enemy1.layout_bleed = findViewById(R.id.layout1_bleed);
            enemy1.layout_aimed = findViewById(R.id.layout1_aimed);
            // Every new card starts unaimed, so the aimed indicator is hidden to match isAimed.
            enemy1.layout_aimed.setVisibility(View.INVISIBLE);

            checkEnemyInnate(enemy1);

            // In hell mode the extra elite list depends on enemyType: 5 uses the shared list, and
            // 6 uses the list for this slot. Any other type passes null as elite_ids.
            if (hell_mode == 1) {
                String[] elite_ids = null;

                if (enemyType == 5) {
                    elite_ids = elite_ids_hell_shared.split("\\|");
                } else if (enemyType == 6) {
                    elite_ids = elite_ids_hell_1.split("\\|");
                }

                if (!is_evoker) {
                    checkEnemyInnateExtra(enemy1, extra_elite_hell_1, elite_ids);
                } else {
                    // Evoked enemies never get an extra elite trait, so its badge is removed from
                    // the layout.
                    enemy1.layout_innate_extra.setVisibility(View.GONE);
                }
            }
            setEnemySequences(enemy1, turn);
            if (!is_evoker) {
                checkPopulateEnemySkill(enemy1);
            } else {
                // An evoked enemy starts with the pause intent "p" instead of a chosen skill. A
                // blind player sees the blind icon instead of the pause icon.
                enemy1.intent = "p";
                if (player.player_blind > 0) {
                    enemy1.textEnemyIntent.setText("");
                    enemy1.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
                } else {
                    enemy1.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                    enemy1.textEnemyIntent.setText("");
                }
            }

            // Assassin marks are reset to the empty mark0 image on every freshly populated enemy.
            if (skill_assassin && enemy1.isAlive) {
                enemy1.relativeMark.setVisibility(View.VISIBLE);
                enemy1.enemyMark1.setImageResource(R.drawable.mark0);
                enemy1.enemyMark2.setImageResource(R.drawable.mark0);
                enemy1.enemyMark3.setImageResource(R.drawable.mark0);
            }

            enemy1.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is fetched when the click happens, not captured when the listener
                    // is created. The dialog therefore shows whatever card is in the slot at that
                    // moment.
                    getViewDialog(GameActivity.this).showCardInfoDialog(GameActivity.this, getFontHelper(GameActivity.this), getEnemy1(GameActivity.this), getPlayer(GameActivity.this), null, "" + getDungeonRules(GameActivity.this), getEnemy1(GameActivity.this).intent);
                }
            });
        }

        if (isValidEnemySlot(enemyId2)) {
            EnemyCard enemyTemplate = (EnemyCard) ((MyApplication) getApplication()).getEnemyCardsList().get(Integer.parseInt(enemyId2));
            enemy2 = new EnemyCard(enemyTemplate, difficulty_mode, void_mode, tower_mode);
            enemy2.isAlive = true;
            enemy2.isActive = true;
            enemy2.isAimed = false;
            enemy2.isRooted = false;
            enemy2.position = 2;
            enemy2.relativeEnemy = findViewById(R.id.relativeEnemy2);
            enemy2.layout = findViewById(R.id.rl2);
            enemy2.layout.setVisibility(View.VISIBLE);
            enemy2.layout.animate().alpha(1).setDuration(1000);
            enemy2.progressEnemy = findViewById(R.id.progress2);
            enemy2.progressEnemy.setProgress(100);
            enemy2.textEnemyHp = findViewById(R.id.badge2_life);
            fh.setFont(enemy2.textEnemyHp);

            if (is_tournament && player_dungeon_rules == 8) {
                enemy2.life = enemy2.life * 2;
                enemy2.maxLife = enemy2.maxLife * 2;
            }

            if (skill_staff_of_curses && enemyType == 6) {
                int damage = enemy2.maxLife * 20 / 100;
                enemy2.life -= damage;
                enemy2.maxLife -= damage;
            }

            if (skill_staff_of_bones && enemyType == 6) {
                int damage = enemy2.maxLife * 20 / 100;
                enemy2.life -= damage;
                enemy2.maxLife -= damage;
            }

            if (skill_staff_of_bones && skill_staff_of_curses && enemyType == 7) {
                int damage = enemy2.maxLife * 20 / 100;
                enemy2.life -= damage;
                enemy2.maxLife -= damage;
            }

            // Slot 2 takes the carried-over centre HP before ghost_boo and three_eyes run.
            // three_eyes then overwrites life again.
            if (dragonCenterHp != -1) {
                enemy2.life = dragonCenterHp;
                enemy2.progressEnemy.setProgress(enemy2.life * 100 / enemy2.maxLife);
            }

            // ghost_boo removes a share of maxLife from current life: 25% at eyeValue 2, 50% at 1,
            // 75% at 0, and nothing at 3. For example, maxLife 200 at eyeValue 1 leaves life 100
            // lower. maxLife itself is unchanged.
            if (enemy2.innate.contains("ghost_boo")) {
                int damage = 0;
                if (eyeValue == 2) {
                    damage = (enemy2.maxLife * 25) / 100;
                } else if (eyeValue == 1) {
                    damage = (enemy2.maxLife * 50) / 100;
                } else if (eyeValue == 0) {
                    damage = (enemy2.maxLife * 75) / 100;
                }
                enemy2.life -= damage;
                enemy2.progressEnemy.setProgress(enemy2.life * 100 / enemy2.maxLife);
            }

            // three_eyes halves maxLife and doubles attack at eyeValue 2, and quarters maxLife and
            // quadruples attack at 1. For example, 90 becomes 45 and then 22 with integer
            // division. At eyeValue 0 maxLife and attack stay as they are. Every value below 3
            // resets life to maxLife, discarding earlier ghost_boo or carried-over damage.
            if (enemy2.innate.contains("three_eyes")) {
                if (eyeValue < 3) {
                    if (eyeValue == 2) {
                        enemy2.maxLife = enemy2.maxLife / 2;
                        enemy2.attack = enemy2.attack * 2;
                    } else if (eyeValue == 1) {
                        enemy2.maxLife = (enemy2.maxLife / 2) / 2;
                        enemy2.attack = enemy2.attack * 4;
                    }
                    enemy2.life = enemy2.maxLife;
                    enemy2.progressEnemy.setProgress(100);
                }
            }

            DelimitedAppender.appendTo(new StringBuilder().append(enemy2.life).append("/"), enemy2.maxLife, enemy2.textEnemyHp);
            enemy2.imageEnemyBorder = findViewById(R.id.enemyCard2Border);
            ImageLoader.get().load(R.drawable.enemy_frame_container).into(enemy2.imageEnemyBorder);
            enemy2.imageEnemySprite = findViewById(R.id.enemySprite2);
            enemy2.imageEnemyPermaSprite = findViewById(R.id.enemyPermaSprite2);
            enemy2.imageEnemyMarkSprite = findViewById(R.id.enemyMarkSprite2);
            enemy2.imageEnemyCard = findViewById(R.id.enemyCard2);
            //noinspection DiscouragedApi
            enemy2.imageEnemyCard.setImageResource(getResources().getIdentifier("drawable/" + enemy2.image, null, getPackageName()));

            enemy2.layout.setOnDragListener(this);
            enemy2.textEnemyIntent = findViewById(R.id.badge2_move);
            fh.setFont(enemy2.textEnemyIntent);

            enemy2.imageEnemyArmor = findViewById(R.id.icon2_armor);
            enemy2.textEnemyArmor = findViewById(R.id.badge2_armor);
            fh.setFont(enemy2.textEnemyArmor);
            enemy2.textEnemyPoison = findViewById(R.id.badge2_poison);
            fh.setFont(enemy2.textEnemyPoison);
            enemy2.textEnemyBurn = findViewById(R.id.badge2_burn);
            fh.setFont(enemy2.textEnemyBurn);
            enemy2.textEnemyWeak = findViewById(R.id.badge2_weak);
            fh.setFont(enemy2.textEnemyWeak);
            enemy2.textEnemyElectrify = findViewById(R.id.badge2_electrify);
            fh.setFont(enemy2.textEnemyElectrify);
            enemy2.textEnemyBleed = findViewById(R.id.badge2_bleed);
            fh.setFont(enemy2.textEnemyBleed);

            enemy2.imageEnemyInnate = findViewById(R.id.image2_innate);
            enemy2.textEnemyInnate = findViewById(R.id.badge2_innate);
            fh.setFont(enemy2.textEnemyInnate);

            enemy2.imageEnemyInnateExtra = findViewById(R.id.image2_innate_extra);
            enemy2.textEnemyInnateExtra = findViewById(R.id.badge2_innate_extra);
            fh.setFont(enemy2.textEnemyInnateExtra);

            enemy2.enemyDamage = findViewById(R.id.textDamage2);
            fh.setFont(enemy2.enemyDamage);

            //Assassin Stuffs
            enemy2.relativeMark = findViewById(R.id.relative2Mark);
            enemy2.enemyMark1 = findViewById(R.id.enemy2Mark1);
            enemy2.enemyMark2 = findViewById(R.id.enemy2Mark2);
            enemy2.enemyMark3 = findViewById(R.id.enemy2Mark3);

            enemy2.layout_innate = findViewById(R.id.layout2_innate);
            enemy2.layout_innate_extra = findViewById(R.id.layout2_innate_extra);
            enemy2.layout_poison = findViewById(R.id.layout2_poison);
            enemy2.layout_burn = findViewById(R.id.layout2_burn);
            enemy2.layout_weak = findViewById(R.id.layout2_weak);
            enemy2.layout_electrify = findViewById(R.id.layout2_electrify);
            enemy2.layout_bleed = findViewById(R.id.layout2_bleed);
            enemy2.layout_aimed = findViewById(R.id.layout2_aimed);
            enemy2.layout_aimed.setVisibility(View.INVISIBLE);

            checkEnemyInnate(enemy2);

            if (hell_mode == 1) {
                String[] elite_ids = null;

                if (enemyType == 5) {
                    elite_ids = elite_ids_hell_shared.split("\\|");
                } else if (enemyType == 6) {
                    // Slot 2 draws type 6 elite extras from its own list, not slot 1's.
                    elite_ids = elite_ids_hell_2.split("\\|");
                }

                if (!is_evoker) {
                    checkEnemyInnateExtra(enemy2, extra_elite_hell_2, elite_ids);
                } else {
                    enemy2.layout_innate_extra.setVisibility(View.GONE);
                }
            }

            setEnemySequences(enemy2, turn);
            if (!is_evoker) {
                checkPopulateEnemySkill(enemy2);
            } else {
                enemy2.intent = "p";
                if (player.player_blind > 0) {
                    enemy2.textEnemyIntent.setText("");
                    enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
                } else {
                    enemy2.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                    enemy2.textEnemyIntent.setText("");
                }
            }

            if (skill_assassin && enemy2.isAlive) {
                enemy2.relativeMark.setVisibility(View.VISIBLE);
                enemy2.enemyMark1.setImageResource(R.drawable.mark0);
                enemy2.enemyMark2.setImageResource(R.drawable.mark0);
                enemy2.enemyMark3.setImageResource(R.drawable.mark0);
            }

            enemy2.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getViewDialog(GameActivity.this).showCardInfoDialog(GameActivity.this, getFontHelper(GameActivity.this), getEnemy2(GameActivity.this), getPlayer(GameActivity.this), null, "" + getDungeonRules(GameActivity.this), getEnemy2(GameActivity.this).intent);
                }
            });

        }

        if (isValidEnemySlot(enemyId3)) {
            EnemyCard enemyTemplate = (EnemyCard) ((MyApplication) getApplication()).getEnemyCardsList().get(Integer.parseInt(enemyId3));
            enemy3 = new EnemyCard(enemyTemplate, difficulty_mode, void_mode, tower_mode);
            enemy3.isAlive = true;
            enemy3.isActive = true;
            enemy3.isAimed = false;
            enemy3.isRooted = false;
            enemy3.position = 3;
            enemy3.relativeEnemy = findViewById(R.id.relativeEnemy3);
            enemy3.layout = findViewById(R.id.rl3);
            enemy3.layout.setVisibility(View.VISIBLE);
            enemy3.layout.animate().alpha(1).setDuration(1000);
            enemy3.progressEnemy = findViewById(R.id.progress3);
            enemy3.progressEnemy.setProgress(100);
            enemy3.textEnemyHp = findViewById(R.id.badge3_life);
            fh.setFont(enemy3.textEnemyHp);

            if (is_tournament && player_dungeon_rules == 8) {
                enemy3.life = enemy3.life * 2;
                enemy3.maxLife = enemy3.maxLife * 2;
            }

            if (skill_staff_of_curses && enemyType == 6) {
                int damage = enemy3.maxLife * 20 / 100;
                enemy3.life -= damage;
                enemy3.maxLife -= damage;
            }

            if (skill_staff_of_bones && enemyType == 6) {
                int damage = enemy3.maxLife * 20 / 100;
                enemy3.life -= damage;
                enemy3.maxLife -= damage;
            }

            if (skill_staff_of_bones && skill_staff_of_curses && enemyType == 7) {
                int damage = enemy3.maxLife * 20 / 100;
                enemy3.life -= damage;
                enemy3.maxLife -= damage;
            }

            // Unlike slots 1 and 2, the right-hand carried-over HP applies only when this enemy's
            // innate is exactly "fusion".
            if (dragonRightHp != -1 && enemy3.innate.equals("fusion")) {
                enemy3.life = dragonRightHp;
                enemy3.progressEnemy.setProgress(enemy3.life * 100 / enemy3.maxLife);
            }

            DelimitedAppender.appendTo(new StringBuilder().append(enemy3.life).append("/"), enemy3.maxLife, enemy3.textEnemyHp);
            enemy3.imageEnemyBorder = findViewById(R.id.enemyCard3Border);
            ImageLoader.get().load(R.drawable.enemy_frame_container).into(enemy3.imageEnemyBorder);
            enemy3.imageEnemySprite = findViewById(R.id.enemySprite3);
            enemy3.imageEnemyPermaSprite = findViewById(R.id.enemyPermaSprite3);
            enemy3.imageEnemyMarkSprite = findViewById(R.id.enemyMarkSprite3);
            enemy3.imageEnemyCard = findViewById(R.id.enemyCard3);
            //noinspection DiscouragedApi
            enemy3.imageEnemyCard.setImageResource(getResources().getIdentifier("drawable/" + enemy3.image, null, getPackageName()));

            enemy3.layout.setOnDragListener(this);
            enemy3.textEnemyIntent = findViewById(R.id.badge3_move);
            fh.setFont(enemy3.textEnemyIntent);

            enemy3.imageEnemyArmor = findViewById(R.id.icon3_armor);
            enemy3.textEnemyArmor = findViewById(R.id.badge3_armor);
            fh.setFont(enemy3.textEnemyArmor);
            enemy3.textEnemyPoison = findViewById(R.id.badge3_poison);
            fh.setFont(enemy3.textEnemyPoison);
            enemy3.textEnemyBurn = findViewById(R.id.badge3_burn);
            fh.setFont(enemy3.textEnemyBurn);
            enemy3.textEnemyWeak = findViewById(R.id.badge3_weak);
            fh.setFont(enemy3.textEnemyWeak);
            enemy3.textEnemyElectrify = findViewById(R.id.badge3_electrify);
            fh.setFont(enemy3.textEnemyElectrify);
            enemy3.textEnemyBleed = findViewById(R.id.badge3_bleed);
            fh.setFont(enemy3.textEnemyBleed);

            enemy3.imageEnemyInnate = findViewById(R.id.image3_innate);
            enemy3.textEnemyInnate = findViewById(R.id.badge3_innate);
            fh.setFont(enemy3.textEnemyInnate);

            enemy3.imageEnemyInnateExtra = findViewById(R.id.image3_innate_extra);
            enemy3.textEnemyInnateExtra = findViewById(R.id.badge3_innate_extra);
            fh.setFont(enemy3.textEnemyInnateExtra);

            enemy3.enemyDamage = findViewById(R.id.textDamage3);
            fh.setFont(enemy3.enemyDamage);

            //Assassin Stuffs
            enemy3.relativeMark = findViewById(R.id.relative3Mark);
            enemy3.enemyMark1 = findViewById(R.id.enemy3Mark1);
            enemy3.enemyMark2 = findViewById(R.id.enemy3Mark2);
            enemy3.enemyMark3 = findViewById(R.id.enemy3Mark3);

            enemy3.layout_innate = findViewById(R.id.layout3_innate);
            enemy3.layout_innate_extra = findViewById(R.id.layout3_innate_extra);
            enemy3.layout_poison = findViewById(R.id.layout3_poison);
            enemy3.layout_burn = findViewById(R.id.layout3_burn);
            enemy3.layout_weak = findViewById(R.id.layout3_weak);
            enemy3.layout_electrify = findViewById(R.id.layout3_electrify);
            enemy3.layout_bleed = findViewById(R.id.layout3_bleed);
            enemy3.layout_aimed = findViewById(R.id.layout3_aimed);
            enemy3.layout_aimed.setVisibility(View.INVISIBLE);

            checkEnemyInnate(enemy3);

            if (hell_mode == 1) {
                String[] elite_ids = null;

                if (enemyType == 5) {
                    elite_ids = elite_ids_hell_shared.split("\\|");
                } else if (enemyType == 6) {
                    // Slot 3 draws type 6 elite extras from its own list.
                    elite_ids = elite_ids_hell_3.split("\\|");
                }

                if (!is_evoker) {
                    checkEnemyInnateExtra(enemy3, extra_elite_hell_3, elite_ids);
                } else {
                    enemy3.layout_innate_extra.setVisibility(View.GONE);
                }
            }

            setEnemySequences(enemy3, turn);

            if (!is_evoker) {
                checkPopulateEnemySkill(enemy3);
            } else {
                enemy3.intent = "p";
                if (player.player_blind > 0) {
                    enemy3.textEnemyIntent.setText("");
                    enemy3.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_blind, 0, 0, 0);
                } else {
                    enemy3.textEnemyIntent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.intent_pause, 0, 0, 0);
                    enemy3.textEnemyIntent.setText("");
                }
            }

            if (skill_assassin && enemy3.isAlive) {
                enemy3.relativeMark.setVisibility(View.VISIBLE);
                enemy3.enemyMark1.setImageResource(R.drawable.mark0);
                enemy3.enemyMark2.setImageResource(R.drawable.mark0);
                enemy3.enemyMark3.setImageResource(R.drawable.mark0);
            }
            enemy3.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getViewDialog(GameActivity.this).showCardInfoDialog(GameActivity.this, getFontHelper(GameActivity.this), getEnemy3(GameActivity.this), getPlayer(GameActivity.this), null, "" + getDungeonRules(GameActivity.this), getEnemy3(GameActivity.this).intent);
                }
            });
        }
    }

    // The field initializer runs when the activity is constructed, so the log already exists when
    // populateEnemy first appends to it, even though it is declared below.
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);

}
