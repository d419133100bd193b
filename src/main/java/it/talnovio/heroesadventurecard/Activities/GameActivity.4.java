package it.talnovio.heroesadventurecard.Activities;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;

/**
 * Game screen and drag target. Holds the combat state for the player, the three enemy slots and
 * the draw, hand, discard and exile piles, which card effects move cards between.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener{

    private SharedPreferences sharedpreferences;
    private TextView textViewMiner;
    private TextView textViewPirate;
    private TextView textViewWarden;
    private TextView textViewPlayerOvercharge;
    private RelativeLayout badgeThorn;
    private int currentDepth = 0;
    /**
     * Depth resources spent and produced in a chain by the depth tokens: rock, then gold, then
     * balor.
     */
    private int currentRock = 0;
    private int currentGold = 0;
    private int currentBalor = 0;
    private boolean barbarian_active_berserk = false;
    private int wardenValue = 0;
    private int pirateValue = 0;
    private Boolean is_tournament;
    private TextView textViewMana;
    private TextView textViewDrawPile;
    private TextView textViewDiscardPile;
    private TextView textViewExilePile;
    private int player_quest_kill_3;
    private int player_quest_kill_6;
    private int randomHandExile;
    private int enemyType;
    private String player_world;
    private String player_deck;
    private Button endTurn;
    private int position;
    private boolean triggered_captain = false;
    private boolean captain_treasure = false;
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    private TextView textViewSapphireMedallion;
    private int medallion = 0;
    private boolean damage_target_hp_kill_daze = false;
    private boolean checkActiveRune = false;
    private boolean skill_engineer = false;

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    /**
     * Engineer gear order, one entry per class skill slot. 1 is shown as combat and any other
     * value as magic. engineer_sequence_done tracks which steps are complete.
     */
    private int[] engineer_sequence = new int[3];
    private int isExtraTurn = 0;
    private boolean[] engineer_sequence_done = {false, false, false};
    private ImageView class_skill_1;
    private ImageView class_skill_2;
    private ImageView class_skill_3;
    private boolean mark_target_dodge = false;
    /**
     * Remaining uses of each limited evoke token.
     */
    private int cat_times = 3;
    private int chimera_times = 1;
    private int soul_times = 1;
    private int spirit_times = 1;
    private int wizard_times = 1;
    private int drake_times = 1;
    private boolean before_card_overcharged = false;
    private boolean skill_black_shield = false;
    private boolean skill_priest_staff = false;
    private boolean skill_ice_king_sword = false;
    private boolean skill_toxic_aura = false;
    private boolean skill_flame_aura = false;
    private boolean skill_toxic_leaf = false;
    private boolean skill_shaman = false;
    private boolean skill_monk = false;
    private boolean skill_first_strike = false;
    private boolean skill_shooting_target = false;
    private boolean skill_bright_star = false;
    /**
     * Growing damage values read by the increase_damage_* cards. Only increase_damage_knowledge
     * and increase_damage_self are raised in applyCardAttribute.
     */
    private int increase_damage_knowledge = 4;
    private int increase_damage_losegaincoin = 4;
    private int increase_damage_weak = 4;
    private int increase_damage_holy = 4;
    private int increase_damage_sacrifice = 4;
    private int increase_damage_mecha = 4;
    private int increase_damage_self = 5;
    private int increase_damage_zombie = 2;
    private int cardAngelsGlobal = 0;
    private int cardDemonsGlobal = 0;
    private int cardFairiesGlobal = 0;
    private int cardBeastmenGlobal = 0;
    private int cardRobotsGlobal = 0;
    private int cardAncientsGlobal = 0;
    private int cardSkeletonGlobal = 0;
    private List<ImageView> blocks = new ArrayList<>();
    /**
     * Sacrifices stacked by the ancient and demon sacrifice tokens, spent and reset by
     * "sacrifice_bleed".
     */
    private int sacrifice_time_dwarf = 0;
    private Player player = new Player();
    private boolean comboTurn = false;
    private boolean noDiscard = false;
    private int monkValue = 0;
    private int monkValueTotal = 0;
    private boolean isCombatCard = false;
    private boolean isMagicCard = false;
    private int magicPoints = 0;
    private int holyValue = 0;
    private boolean skill_wizard = false;
    private int energySphere = 0;
    private int overcharged_electrify = 0;
    private int matchManaUsed = 0;
    private int totalDamageSingleCard = 0;
    private int damageTaken = 0;
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();

    /**
     * Resolves one played card. card.text is a list of effect tokens separated by "|", applied
     * strictly left to right, so token order on a card is part of its behaviour. targetEnemy "1",
     * "2" or "3" selects enemy1, enemy2 or enemy3; any other value leaves target null, so a card
     * whose tokens read or damage target must be played with one of those three values. A break
     * stops the remaining tokens but not the shaman and monk steps after the loop.
     */
    private void applyCardAttribute(HeroCard card, String targetEnemy){

        EnemyCard target = null;

        if(targetEnemy.equals("1"))
            target = enemy1;
        else if(targetEnemy.equals("2"))
            target = enemy2;
        else if(targetEnemy.equals("3"))
            target = enemy3;

        // Snapshot taken before any token runs. Tokens of this very card, such as "overcharged",
        // can change player_overcharged later in the loop.
        before_card_overcharged = player.player_overcharged;

        String textC = card.text;
        // split takes a regex, and a bare "|" would match the empty string between every
        // character, so the pipe has to be escaped.
        String[] result = textC.split("\\|");

        // last heal amount of this card, heal_enemy_alive adds on top of it
        int healTotal = 0;

        for (int x = 0; x < result.length; x++) {

            // The triforce check sits inside the loop but ends in a break, so it cancels the whole
            // card. While enemy2 is alive with the "triforce" innate and player_cardsPlayedTurn
            // equals 2, no token applies. The card is only exiled, the purple flash plays, and the
            // loop stops.
            if(enemy2.isAlive){
                if(enemy2.innate.contains("triforce") && player.player_cardsPlayedTurn == 2){

                    // This is a substring test on the whole text, so any token containing "exile"
                    // counts here, including names such as "exile_random_hand" or
                    // "debuff_not_exile".
                    if(card.text.contains("exile")){
                        exileCard(card);
                    }

                    animateImageView(enemy2.imageEnemyCard, android.R.color.holo_purple);
                    break;
                }
            }

            // "courage" is a gate. It passes only while player_cardsPlayedTurn is 0, or during
            // monk meditation. On failure the loop stops, so tokens before the gate have already
            // applied and tokens after it never do.
            if(result[x].equals("courage")){
                if(player.player_cardsPlayedTurn > 0 && !player.monkMeditation)
                    break;
            }

            if(result[x].equals("courage") && skill_first_strike){
                randomDamageDebuff(0,0,4,0,0,
                        0,0,0,3,2,false, 1);
                gainOrLoseCoin(2, true);
            }

            // Each passed gate gives one ki point until monkValue reaches monkValueTotal, and none
            // during meditation.
            if(skill_monk){
                if(result[x].equals("courage")){
                    if(!player.monkMeditation && monkValue < monkValueTotal)
                        gainKiPoint(1);
                }
            }

            // "knowledge" gates on cards already played this turn. With card.knowledge "2" the
            // tokens after it apply only from the third card of the turn onward. card.knowledge
            // must parse as an integer whenever this token is present, or parseInt throws.
            if(result[x].equals("knowledge")){
                if(player.player_cardsPlayedTurn < Integer.parseInt(card.knowledge) && !player.monkMeditation)
                    break;
            }

            if(skill_monk){
                if(result[x].equals("knowledge")){
                    if(!player.monkMeditation && monkValue < monkValueTotal)
                        gainKiPoint(1);
                }
            }

            // unmet combo: skip ahead to the following courage / knowledge entry
            if(result[x].equals("combo") && !comboTurn){

                if(card.text.contains("courage") || card.text.contains("knowledge")){

                    if(result[x+2].equals("courage") || result[x+2].equals("knowledge")){
                        Log.d("MONK", "+2 " + result[x+2]);
                        x++;
                    }
                    else if(result[x+3].equals("courage") || result[x+3].equals("knowledge")){
                        Log.d("MONK", "+3 " + result[x+3]);
                        x = x + 2;
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
                continue;
            }

            // single party check, skips ahead like an unmet combo
            if(result[x].equals("single_party") && checkParty() > 1){

                if(card.text.contains("courage") || card.text.contains("knowledge")){

                    if(result[x+2].equals("courage") || result[x+2].equals("knowledge")){
                        Log.d("MONK", "+2 " + result[x+2]);
                        x++;
                    }
                    else if(result[x+3].equals("courage") || result[x+3].equals("knowledge")){
                        Log.d("MONK", "+3 " + result[x+3]);
                        x = x + 2;
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
                continue;
            }

            // "null" entries are placeholders and skip this whole block. Tokens from
            // "overcharged_double_electrify" onward sit outside it, but they still only react to
            // their own names.
            if(!result[x].equals("null")){

                if(result[x].equals("no_discard"))
                    noDiscard = true;

                if(result[x].equals("black_shield_power"))
                    if(skill_black_shield) {
                        sacrificeHp(2);
                        noDiscard = true;
                    }

                if(result[x].equals("demon_debuff_double")){

                    // With checkTarget(card) 0 the card grants its strength and resistance. Any
                    // other value debuffs the player instead, using the same first call as
                    // "weak_self".
                    if(checkTarget(card) == 0){
                        gainStrength(Integer.parseInt(card.strength),false, false);
                        gainResistance(Integer.parseInt(card.resistance),false);
                    }else {
                        applyDebuffPlayer(1,2);
                        applyDebuffPlayer(2,2);
                    }
                }

                if(result[x].equals("elf_debuff"))
                    if(checkTarget(card) > 0){
                        applyDebuffPlayer(1,2);
                        applyDebuffPlayer(2,2);
                    }


                // Each sacrifice here adds to sacrifice_time_dwarf, which "sacrifice_bleed" later
                // spends.
                if(result[x].equals("ancient_poison_sacrifice"))
                    if(cardAncientsGlobal > 0){
                        if(enemy1.isAlive)
                            applyPoison(enemy1,6);
                        if(enemy2.isAlive)
                            applyPoison(enemy2,6);
                        if(enemy3.isAlive)
                            applyPoison(enemy3,6);

                        sacrificeHp(Integer.parseInt(card.damageself));
                        sacrifice_time_dwarf++;
                    }

                if(result[x].equals("demon_burn_sacrifice"))
                    if(cardDemonsGlobal > 0){
                        if(enemy1.isAlive)
                            applyBurn(enemy1,6);
                        if(enemy2.isAlive)
                            applyBurn(enemy2,6);
                        if(enemy3.isAlive)
                            applyBurn(enemy3,6);

                        sacrificeHp(Integer.parseInt(card.damageself));
                        sacrifice_time_dwarf++;
                    }

                // Worked example: after two sacrifices and with card.bleed 3, each living enemy
                // gains 6 bleed and the player gains 2 mana. The counter then resets to 0, so the
                // payout happens once per stack of sacrifices.
                if(result[x].equals("sacrifice_bleed"))
                    if(sacrifice_time_dwarf > 0){
                        if(enemy1.isAlive)
                            applyBleed(enemy1,Integer.parseInt(card.bleed) * sacrifice_time_dwarf);
                        if(enemy2.isAlive)
                            applyBleed(enemy2,Integer.parseInt(card.bleed) * sacrifice_time_dwarf);
                        if(enemy3.isAlive)
                            applyBleed(enemy3,Integer.parseInt(card.bleed) * sacrifice_time_dwarf);

                        setMana(sacrifice_time_dwarf,false);
                        sacrifice_time_dwarf = 0;
                    }

                if(result[x].equals("priest_power"))
                    if(skill_priest_staff) {
                        duplicateCard(card);
                    }

                // card.shield plus resistance can come to zero or less, and then no shield is
                // given. The same guard recurs in the shield branches below.
                if(result[x].equals("toxic_aura_shield_power"))
                    if(skill_toxic_aura) {
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();

                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }

                if(result[x].equals("flame_aura_shield_power"))
                    if(skill_flame_aura) {
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();

                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }

                if(result[x].equals("toxic_leaf_weak_power"))
                    if(skill_toxic_leaf)
                        applyDamage(target, target.weak, 1, 0, false, 1);

                // Every aimed living enemy is hit. Only when none is aimed does a single random
                // hit land instead.
                if(result[x].equals("shooting_target_aimed_damage"))
                    if(skill_shooting_target){
                        int damage = Integer.parseInt(card.damage) + player.player_strength;
                        boolean applied = false;

                        if(enemy1.isAlive)
                            if(enemy1.isAimed) {
                                applyDamage(enemy1, damage, 1, 1, true, 1);
                                applied = true;
                            }

                        if(enemy2.isAlive)
                            if(enemy2.isAimed){
                                applyDamage(enemy2, damage, 1, 1, true, 1);
                                applied = true;
                            }

                        if(enemy3.isAlive)
                            if(enemy3.isAimed) {
                                applyDamage(enemy3, damage, 1, 1, true, 1);
                                applied = true;
                            }

                        if(!applied)
                            randomDamageDebuff(damage, 0, 0, 0, 0,
                                    0, 0, 1, 1, 1,true, 1);
                    }

                if(result[x].equals("penguin_power"))
                    if(skill_ice_king_sword) {
                        gainStrength(Integer.parseInt(card.strength),false, false);
                        duplicateCard(card);
                    }

                if (result[x].equals("strength") || result[x].equals("strength_x")) {

                    if(result[x].equals("strength_x")){
                        int strength = Integer.parseInt(card.strength);
                        gainStrength(strength * checkTarget(card),false, false);
                    }else
                        gainStrength(Integer.parseInt(card.strength),false, false);
                }

                if (result[x].equals("strength_turn") || result[x].equals("strength_x_turn")) {

                    if(result[x].equals("strength_x_turn")){
                        int strength = Integer.parseInt(card.strength);
                        gainStrength(strength * checkTarget(card),true, false);
                    }else
                        gainStrength(Integer.parseInt(card.strength),true, false);
                }

                // Counts [BEASTMAN] cards in exile. Those whose name contains "Doll" are worth 3
                // and the rest 1, so one Doll and two others give 5 strength and 5 resistance.
                if (result[x].equals("exile_beast_strength_resistance")) {
                    int bonus = 0;

                    for(HeroCard heroCard : exileCardArrayList){
                        if(heroCard.name.contains("[BEASTMAN]")){
                            if(heroCard.name.contains("Doll"))
                                bonus = bonus + 3;
                            else
                                bonus++;
                        }
                    }

                    gainStrength(bonus, false, false);
                    gainResistance(bonus, false);

                }

                if (result[x].equals("resistance_ki")) {
                    gainResistance(monkValue, true);
                }

                if (result[x].equals("resistance") || result[x].equals("resistance_x")) {

                    if(result[x].equals("resistance_x")){
                        int resistance = Integer.parseInt(card.resistance);
                        gainResistance(resistance * checkTarget(card),false);
                    }else
                        gainResistance(Integer.parseInt(card.resistance),false);
                }

                if (result[x].equals("resistance_turn") || result[x].equals("resistance_x_turn")) {

                    if(result[x].equals("resistance_x_turn")){
                        int resistance = Integer.parseInt(card.resistance);
                        gainResistance(resistance * checkTarget(card),true);
                    }else
                        gainResistance(Integer.parseInt(card.resistance),true);
                }

                // The player's current value is passed as the gain amount.
                if (result[x].equals("double_resistance")) {
                    gainResistance(player.player_resistance, false);
                }

                if (result[x].equals("double_strength")) {
                    gainStrength(player.player_strength, false, false);
                }

                if (result[x].equals("double_buff")) {
                    gainStrength(player.player_strength, false, false);
                    gainResistance(player.player_resistance, false);
                    gainThorns(player.player_thorns, false);
                    gainArmored(player.player_armored);

                    // The electrify charge is doubled here directly, and its text view is updated
                    // by hand because no gain method is used.
                    overcharged_electrify = overcharged_electrify + overcharged_electrify;
                    textViewPlayerOvercharge.setText(Utils.formatNumber(overcharged_electrify));
                }

                if (result[x].equals("thorns") || result[x].equals("thorns_x")) {

                    if(result[x].equals("thorns_x")){
                        int thorns = Integer.parseInt(card.thorns);
                        gainThorns(thorns * checkTarget(card),false);
                    }else
                        gainThorns(Integer.parseInt(card.thorns),false);
                }

                if (result[x].equals("thorns_turn") || result[x].equals("thorns_x_turn")) {

                    if(result[x].equals("thorns_x_turn")){
                        int thorns = Integer.parseInt(card.thorns);
                        gainThorns(thorns * checkTarget(card),true);
                    }else
                        gainThorns(Integer.parseInt(card.thorns),true);
                }

                if (result[x].equals("cursed_strength")) {
                    if(player.player_curse > 0)
                    gainStrength(Integer.parseInt(card.strength),false, false);
                }

                if (result[x].equals("cursed_resistance")) {
                    if(player.player_curse > 0)
                    gainResistance(Integer.parseInt(card.resistance),false);
                }

                if (result[x].equals("cursed_thorns")) {
                    if(player.player_curse > 0)
                    gainThorns(Integer.parseInt(card.thorns),false);
                }

                if (result[x].equals("cursed_poison")) {
                    if(player.player_curse > 0)
                    applyPoison(target, Integer.parseInt(card.poison));
                }

                // Max life and current life both rise by the current mana, and mana is not spent.
                // At 3 mana, 40/50 becomes 43/53.
                if (result[x].equals("hp_mana")) {
                    player.player_maxLife = player.player_maxLife + player.player_mana;
                    player.player_life = player.player_life + player.player_mana;
                    setHpProgressBar();
                }

                if (result[x].equals("damage_equal_thorns"))
                    applyDamage(target, player.player_thorns, 1, 0, false, 1);

                if (result[x].equals("damage_all_equal_thorns"))
                    damageAllUniqueDamage(player.player_thorns, 1, 0, false, 1);

                if (result[x].equals("damage_equal_shield"))
                    applyDamage(target, player.player_shield, 1, 1, false, 1);

                if (result[x].equals("damage_random_equal_shield"))
                    randomDamageDebuff(player.player_shield, 0, 0, 0, 0,
                            0, 0, 0, 1, 1,false, 1);

                if (result[x].equals("damage_all_equal_shield"))
                    damageAllUniqueDamage(player.player_shield, 1, 1, false, 1);

                if (result[x].equals("damage_random_burn_electrify")) {

                    int total = 0;

                    if(enemy1.isAlive)
                        total = total + enemy1.burn + enemy1.electrify;
                    if(enemy2.isAlive)
                        total = total + enemy2.burn + enemy2.electrify;
                    if(enemy3.isAlive)
                        total = total + enemy3.burn + enemy3.electrify;

                    randomDamageDebuff(total, 0, 0, 0, 0,
                            0, 0, 0, 1, 0,false, 1);
                }

                if (result[x].equals("damage_weak_all")) {

                        if(enemy1.isAlive)
                            applyDamage(enemy1,enemy1.weak,1,0,false, 1);

                        if(enemy2.isAlive)
                            applyDamage(enemy2,enemy2.weak,1,0,false, 1);

                        if(enemy3.isAlive)
                            applyDamage(enemy3,enemy3.weak,1,0,false, 1);
                }

                if (result[x].equals("damage_above_burn_electrify")) {

                    if(enemy1.isAlive)
                        if(enemy1.burn > 9 || enemy1.electrify > 9)
                            applyDamage(enemy1, 9, 1, 1, false, 1);
                    if(enemy2.isAlive)
                        if(enemy2.burn > 9 || enemy2.electrify > 9)
                            applyDamage(enemy2, 9, 1, 1, false, 1);
                    if(enemy3.isAlive)
                        if(enemy3.burn > 9 || enemy3.electrify > 9)
                            applyDamage(enemy3, 9, 1, 1, false, 1);
                }

                if (result[x].equals("damage_debuff")) {
                   applyDamage(target, target.weak + target.burn + target.poison,1,0,false, 1);
                }

                // Deals the player's missing life to all enemies. At 30/50 that is 20 damage each.
                if (result[x].equals("damage_all_hp"))
                    damageAllUniqueDamage(player.player_maxLife - player.player_life, 1, 0, false, 1);

                if (result[x].equals("damage_magic_point"))
                    damageAllUniqueDamage(magicPoints, 1, 0, false, 1);

                // The gear is activated once more unless the third step is already done. All three
                // steps are then cleared and a new random combat/magic order is rolled and shown.
                if (result[x].equals("complete_gears")) {
                    // combat / magic

                    if(!engineer_sequence_done[2])
                        engineerGearActivation();

                    engineer_sequence_done[0] = false;
                    engineer_sequence_done[1] = false;
                    engineer_sequence_done[2] = false;

                    class_skill_1.clearAnimation();
                    class_skill_2.clearAnimation();
                    class_skill_3.clearAnimation();

                    class_skill_1.setImageResource(R.drawable.gear_none);
                    class_skill_2.setImageResource(R.drawable.gear_none);
                    class_skill_3.setImageResource(R.drawable.gear_none);

                    for(int i = 0; i < engineer_sequence.length; i++){
                        engineer_sequence[i] = Utils.randomBetween(1, 2);
                    }

                    // A value of 1 shows the combat gear, and any other value shows the magic
                    // gear.
                    if(engineer_sequence[0] == 1){
                        class_skill_1.setImageResource(R.drawable.gear_combat);
                    }else {
                        class_skill_1.setImageResource(R.drawable.gear_magic);
                    }

                    if(engineer_sequence[1] == 1){
                        class_skill_2.setImageResource(R.drawable.gear_combat);
                    }else {
                        class_skill_2.setImageResource(R.drawable.gear_magic);
                    }

                    if(engineer_sequence[2] == 1){
                        class_skill_3.setImageResource(R.drawable.gear_combat);
                    }else {
                        class_skill_3.setImageResource(R.drawable.gear_magic);
                    }

                }

                if (result[x].equals("overcharged_resistance")) {
                    if(player.player_overcharged){
                        gainResistance(2, true);
                    }
                }

                if (result[x].equals("overcharged_strength")) {
                    if(player.player_overcharged){
                        gainStrength(2, true, false);
                    }
                }

                if (result[x].equals("overcharged_armored")) {
                    if(player.player_overcharged)
                        gainArmored(1);
                }

                if (result[x].equals("overcharged_bleed")) {
                    if(player.player_overcharged)
                        applyBleed(target, Integer.parseInt(card.bleed));
                }

                if (result[x].equals("temporary_hp_party")) {
                    gainTemporaryMaxHp(checkParty());
                }

                if (result[x].equals("space_star_power")) {
                    if(skill_bright_star)
                        gainTemporaryMaxHp(6);
                }

                // The poison value is read before it is cleared. The spread burn also reaches the
                // source target if it is still alive.
                if (result[x].equals("remove_poison_add_burn_all")) {
                    int poison_r = target.poison;
                    target.layout_poison.setVisibility(View.GONE);
                    target.poison = 0;

                    if(poison_r > 0){
                        if(enemy1.isAlive)
                            applyBurn(enemy1, poison_r);
                        if(enemy2.isAlive)
                            applyBurn(enemy2, poison_r);
                        if(enemy3.isAlive)
                            applyBurn(enemy3, poison_r);
                    }
                }

                if (result[x].equals("remove_burn_add_poison_all")) {
                    int burn_r = target.burn;
                    target.layout_burn.setVisibility(View.GONE);
                    target.burn = 0;

                    if(burn_r > 0){
                        if(enemy1.isAlive)
                            applyPoison(enemy1, burn_r);
                        if(enemy2.isAlive)
                            applyPoison(enemy2, burn_r);
                        if(enemy3.isAlive)
                            applyPoison(enemy3, burn_r);
                    }
                }

                // Sums burn on living enemies without clearing it and hits all enemies for that
                // sum. Burn of 3 and 5 gives 8 damage to each.
                if (result[x].equals("totem_fire"))
                {
                    int totalBurn = 0;

                    if(enemy1.isAlive)
                        totalBurn = totalBurn + enemy1.burn;
                    if(enemy2.isAlive)
                        totalBurn = totalBurn + enemy2.burn;
                    if(enemy3.isAlive)
                        totalBurn = totalBurn + enemy3.burn;

                    if(totalBurn > 0){
                        damageAllUniqueDamage(totalBurn, 1, 0, false, 1);
                    }
                }

                // Burn is summed and cleared on every living enemy, then the full sum is added as
                // poison to each one. Burn of 3 and 5 becomes 8 poison on both.
                if (result[x].equals("totem_earth"))
                {
                    int totalBurn = 0;

                    if(enemy1.isAlive) {
                        totalBurn = totalBurn + enemy1.burn;
                        enemy1.layout_burn.setVisibility(View.GONE);
                        enemy1.burn = 0;
                    }

                    if(enemy2.isAlive) {
                        totalBurn = totalBurn + enemy2.burn;
                        enemy2.layout_burn.setVisibility(View.GONE);
                        enemy2.burn = 0;
                    }

                    if(enemy3.isAlive) {
                        totalBurn = totalBurn + enemy3.burn;
                        enemy3.layout_burn.setVisibility(View.GONE);
                        enemy3.burn = 0;
                    }

                    if(totalBurn > 0) {
                        if (enemy1.isAlive)
                            applyPoison(enemy1, totalBurn);

                        if (enemy2.isAlive)
                            applyPoison(enemy2, totalBurn);

                        if (enemy3.isAlive)
                            applyPoison(enemy3, totalBurn);
                    }
                }

                if (result[x].equals("totem_thunder"))
                {
                    // The target's burn is consumed and dealt at four times its value in random
                    // hits. Burn 5 gives 20.
                    int dmg = target.burn;
                    target.layout_burn.setVisibility(View.GONE);
                    target.burn = 0;

                    randomDamageDebuff(dmg*4,0,0,0,0,
                            0,0,0,6,1,false, 1);
                }

                // The three remove_burn_* tokens all clear the target's burn first and convert the
                // old value. Nothing is gained when the burn was 0.
                if (result[x].equals("remove_burn_shield"))
                {
                    int shieldG = target.burn;
                    target.layout_burn.setVisibility(View.GONE);
                    target.burn = 0;

                    if(shieldG > 0)
                        gainShield(null,true, shieldG, 0);
                }

                if (result[x].equals("remove_burn_resistance"))
                {
                    int resistanceG = target.burn;
                    target.layout_burn.setVisibility(View.GONE);
                    target.burn = 0;

                    if(resistanceG > 0)
                        gainResistance(resistanceG,true);
                }

                if (result[x].equals("remove_burn_strength"))
                {
                    int strengthG = target.burn;
                    target.layout_burn.setVisibility(View.GONE);
                    target.burn = 0;

                    if(strengthG > 0)
                        gainStrength(strengthG,true, false);
                }

                if (result[x].equals("remove_weak_heal_strength"))
                {
                    int strengthG = target.weak;
                    target.layout_weak.setVisibility(View.GONE);
                    target.weak = 0;

                    if(strengthG > 0){
                        gainStrength(strengthG,true, false);

                        // The comparison uses a double so odd maxima are not rounded down. With
                        // max 25 the threshold is 12.5, so life 12 heals and 13 does not. The
                        // other "half" and "quarter" checks follow the same rule.
                        if(player.player_life < player.player_maxLife / 2.0){
                            playerHeal(false, strengthG, 1);
                        }
                    }
                }

                if (result[x].equals("damage_weak"))
                {
                    int dmg = target.weak;
                    applyDamage(target, dmg, 1, 0, false, 1);
                }

                if (result[x].equals("damage_poison"))
                {
                    int dmg = target.poison;
                    applyDamage(target, dmg, 1, 0, false, 1);
                }

                if (result[x].equals("damage_burn"))
                {
                    int dmg = target.burn;
                    applyDamage(target, dmg, 1, 0, false, 1);
                }

                if (result[x].equals("damage_burn_all"))
                {
                    if(enemy1.isAlive) {
                        int dmg1 = enemy1.burn;
                        applyDamage(enemy1, dmg1, 1, 0, false, 1);
                    }
                    if(enemy2.isAlive) {
                        int dmg2 = enemy2.burn;
                        applyDamage(enemy2, dmg2, 1, 0, false, 1);
                    }
                    if(enemy3.isAlive) {
                        int dmg3 = enemy3.burn;
                        applyDamage(enemy3, dmg3, 1, 0, false, 1);
                    }
                }

                if (result[x].equals("damage_bleed"))
                {
                    int dmg = target.bleed;
                    applyDamage(target, dmg, 1, 0, false, 1);
                }

                if (result[x].equals("damage_bleed_all"))
                {
                    if(enemy1.isAlive) {
                        int totalBleed1 = enemy1.bleed;
                        applyDamage(enemy1, totalBleed1, 1, 0, false, 1);
                    }
                    if(enemy2.isAlive) {
                        int totalBleed2 = enemy2.bleed;
                        applyDamage(enemy2, totalBleed2, 1, 0, false, 1);
                    }
                    if(enemy3.isAlive) {
                        int totalBleed3 = enemy3.bleed;
                        applyDamage(enemy3, totalBleed3, 1, 0, false, 1);
                    }
                }

                if (result[x].equals("target_poison_add_damage")) {

                    int dmgCard;

                    if(target.poison > 0)
                        dmgCard = (Integer.parseInt(card.damage) + player.player_strength) * 2;
                    else
                        dmgCard = Integer.parseInt(card.damage) + player.player_strength;

                    applyDamage(target, dmgCard,1,1,false, 1);
                }

                if (result[x].equals("hand_robot_add_damage")) {

                    boolean found = false;

                    for(HeroCard heroCard : handCardArrayList){
                        if(heroCard.name.contains("[ROBOT]"))
                            found = true;
                    }

                    int dmgCard;

                    if(found)
                        dmgCard = (Integer.parseInt(card.damage) + player.player_strength) * 2;
                    else
                        dmgCard = Integer.parseInt(card.damage) + player.player_strength;

                    applyDamage(target, dmgCard,1,1,false, 1);
                }

                if (result[x].equals("hand_rare_str_res")) {

                    boolean rare = false; // str
                    boolean elf = false; // resis

                    for(HeroCard heroCard : handCardArrayList){
                        if(heroCard.rarity.equals("3") || heroCard.rarity.equals("99")){
                            rare = true;
                            if(heroCard.name.contains("[ELF]"))
                                elf = true;
                        }
                    }

                    if(rare)
                        gainStrength(1, false, false);

                    if(elf)
                        gainResistance(1,false);
                }

                if (result[x].equals("target_burn_damage")) {

                    if(target.burn > 0) {
                        int dmg = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, dmg, 1, 1, false, 1);
                    }
                }

                if (result[x].equals("target_burn_weak")) {

                    if(target.burn > 0)
                        applyWeak(target, Integer.parseInt(card.weak));
                }

                if (result[x].equals("target_burn_shield")) {

                    if(target.burn > 0){
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }
                }

                if (result[x].equals("target_shield_add_damage")) {

                    int damage;

                    if(target.shield > 0)
                        damage = (Integer.parseInt(card.damage) + player.player_strength) * 2;
                    else
                        damage = Integer.parseInt(card.damage) + player.player_strength;

                    applyDamage(target, damage,1,1,false, 1);
                }

                if (result[x].equals("target_shield_damage_other")) {

                    if(target.isAlive && target.shield > 0){
                        int damage = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, damage,1,1,false, 1);

                        EnemyCard currentTarget = target;
                        damage = Integer.parseInt(card.damageother) + player.player_strength;

                        if(enemy1.isAlive)
                            if(currentTarget.position != 1)
                                applyDamage(enemy1,damage,1,1,false, 1);

                        if(enemy2.isAlive)
                            if(currentTarget.position != 2)
                                applyDamage(enemy2,damage,1,1,false, 1);

                        if(enemy3.isAlive)
                            if(currentTarget.position != 3)
                                applyDamage(enemy3,damage,1,1,false, 1);
                    }else {
                        int damage = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, damage,1,1,false, 1);
                    }
                }

                if (result[x].equals("target_shield_thorns_turn")) {

                    if(target.isAlive && target.shield > 0)
                        gainThorns(Integer.parseInt(card.thorns), true);
                }

                if (result[x].equals("target_attack_shield_damage")) {

                    if(target.intent.equals("a") || target.intent.equals("da")){
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }else {
                        int dmg = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, dmg, 1, 1, false, 1);
                    }
                }

                if (result[x].equals("target_attack_double_triple")) {

                    int dmg = Integer.parseInt(card.damage) + player.player_strength;

                    if(target.intent.equals("a")){
                        dmg = (Integer.parseInt(card.damage) + player.player_strength) * 2;
                    }else if(target.intent.equals("da")){
                        dmg = (Integer.parseInt(card.damage) + player.player_strength) * 3;
                    }

                    applyDamage(target, dmg, 1, 1, false, 1);
                }

                if (result[x].equals("target_attack_heal_shield")) {

                    if(target.intent.equals("a") || target.intent.equals("da")) {
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    }else {
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }
                }

                if (result[x].equals("target_attack_heal_poison")) {

                    if(target.intent.equals("a") || target.intent.equals("da")) {

                        if(card.text.contains("cursed_double")){
                            if(player.player_curse > 0){
                                playerHeal(false, Integer.parseInt(card.heal) * 2, 1);
                            }else {
                                playerHeal(false, Integer.parseInt(card.heal), 1);
                            }
                        }else {
                            playerHeal(false, Integer.parseInt(card.heal), 1);
                        }
                    }else {
                        if(card.text.contains("cursed_double")){
                            if(player.player_curse > 0){
                                applyPoison(target, Integer.parseInt(card.poison) * 2);
                            }else {
                                applyPoison(target, Integer.parseInt(card.poison));
                            }
                        }else {
                            applyPoison(target, Integer.parseInt(card.poison));
                        }
                    }
                }

                if (result[x].equals("target_attack_electrify_heal")) {

                    if(target.intent.equals("a") || target.intent.equals("da")) {
                        applyElectrify(target, Integer.parseInt(card.electrify));
                    }else {
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    }
                }

                if (result[x].equals("target_attack_damage_daze")) {

                    int totalDamageU = 0;
                    boolean damage = false;

                    if(target.intent.equals("a")) {
                        totalDamageU = checkEnemyDamageWeak(target, target.attack);
                        damage = true;
                    }

                    if(target.intent.equals("da")) {
                        totalDamageU = checkEnemyDamageWeak(target, target.attack * 2);
                        damage = true;
                    }

                    if(damage){
                        damageAllUniqueDamage(totalDamageU,1,0,false, 1);
                    }else{
                        removeIntent(target);
                    }
                }

                if (result[x].equals("target_wait_damage_daze")) {

                    if (target.intent.equals("p")) {
                        int dmg = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, dmg, 1, 1, false, 1);
                    }else {
                        removeIntent(target);
                    }
                }

                if (result[x].equals("target_poison_shield_damage")) {

                    if (target.poison > 0) {

                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }else {
                        int dmg = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, dmg, 1, 1, false,1);
                    }
                }

                if (result[x].equals("damage_weak_shield_damage")) {

                    if (target.weak > 0) {

                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }else {
                        int dmg = Integer.parseInt(card.damage) + player.player_strength;
                        applyDamage(target, dmg, 1, 1, false,1);
                    }
                }

                if (result[x].equals("target_weak_totem")) {

                    int shieldGain = target.weak;
                }

                if (result[x].equals("target_poison_heal_poison")) {

                    if (target.poison > 0) {
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    }else {
                        applyPoison(target, Integer.parseInt(card.poison));
                    }
                }

                if (result[x].equals("overcharged_electrify_energy")) {

                    if(energySphere > 0 && player.player_overcharged && target.isAlive) {
                        applyElectrify(target, energySphere);
                    }
                }

                // The increase_damage_* and druid branches below write into card.damage,
                // card.bleed and card.heal. That mutates the HeroCard object itself, so the new
                // value stays with the card for later plays. When several of these markers are
                // present, the last assignment wins.
                if (result[x].equals("damage_target") || result[x].equals("damage_x_target")) {

                    if(card.name.equals("Red Fish")){
                        if(enemy3.isAlive)
                            applyHeal(target,false, enemy3.heal);
                    }

                    if(card.text.contains("increase_damage_holy")){
                        card.damage = String.valueOf(increase_damage_holy);
                    }

                    if(card.text.contains("increase_damage_losegaincoin")){
                        card.damage = String.valueOf(increase_damage_losegaincoin);
                    }

                    if(card.text.contains("increase_damage_sacrifice")){
                        card.damage = String.valueOf(increase_damage_sacrifice);
                    }

                    if(card.text.contains("increase_damage_knowledge")){
                        card.damage = String.valueOf(increase_damage_knowledge);
                    }

                    if(card.text.contains("hand_electrify_increase_damage")){
                        card.damage = String.valueOf(increase_damage_mecha);
                    }

                    if(card.text.contains("increase_damage_zombie")){
                        card.damage = String.valueOf(increase_damage_zombie);
                        card.bleed = String.valueOf(increase_damage_zombie);
                    }

                    if(card.name.equals("Bite") && player.player_bonus.contains("druid1"))
                        card.damage = "8";

                    int total_dmg = 0;

                    // Worked example with damage 3, strength 2 and checkTarget 4. The plain x form
                    // gives (3+2)*4 = 20. With affect_strength_resistance and checkResistance() 1
                    // it gives (3+2+1)*4 = 24. bleed_double_damage then doubles either result when
                    // the target has bleed.
                    if(!card.multipliertarget.isEmpty() && result[x].equals("damage_x_target")){

                        if(card.text.contains("affect_strength_resistance")){

                            total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                            total_dmg = checkResistance() + total_dmg;
                            total_dmg = total_dmg * checkTarget(card);
                        }else{
                            total_dmg = (Integer.parseInt(card.damage) + player.player_strength) * checkTarget(card);
                        }

                        if(card.text.contains("bleed_double_damage"))
                            if(target.bleed > 0)
                                total_dmg = total_dmg + total_dmg;

                    }else {
                        // Triple damage needs at least 3 strength. For example, damage 4 with
                        // strength 3 gives (4+3)*3 = 21. strength_triple_damage is not checked on
                        // the x path above.
                        if(card.text.contains("strength_triple_damage") && player.player_strength >= 3){

                            total_dmg = (Integer.parseInt(card.damage) + player.player_strength) * 3;
                        }else {

                            if(card.text.contains("affect_strength_resistance")){
                                total_dmg = Integer.parseInt(card.damage) + player.player_strength + checkResistance();
                            }else {
                                total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                            }
                        }
                    }

                    // The energy bonus adds one extra base hit per sphere on top of the result
                    // above. Damage 5, strength 1 and 2 spheres add 6*2 = 12.
                    if(skill_wizard && card.text.contains("additional_damage_energy") && energySphere > 0)
                        total_dmg = total_dmg + (Integer.parseInt(card.damage) + player.player_strength) * energySphere;

                    if(card.text.contains("damage_shield_coin")){

                        // One extra damage per 100 coins, using integer division. 2550 coins gives
                        // 25, and 7000 coins reaches the cap.
                        int dmgCoinBonus = player.player_coin / 100;
                        if(dmgCoinBonus > 50) dmgCoinBonus = 50; // cap extra damage of 50
                        total_dmg = total_dmg + dmgCoinBonus;
                    }

                    String afterDamageString;
                    // This needs a hand card with id "139" and at least one [ROBOT] in exile. One
                    // of them is picked at random and moved from exile to discard before the hit
                    // below. The same object is removed and then added, so it is never in both
                    // piles.
                    if(skill_engineer && card.text.contains("repair_gear")){

                        boolean gear = false;
                        for(HeroCard heroCard : handCardArrayList){
                            if(heroCard.id.equals("139")){
                                gear = true;
                            }
                        }

                        if(gear) {
                            ArrayList<HeroCard> tmp = new ArrayList<>();

                            for(HeroCard heroCard : exileCardArrayList){
                                if(heroCard.name.contains("[ROBOT]"))
                                    tmp.add(heroCard);
                            }

                            if(tmp.size() > 0){
                                int robot = Utils.randomBetween(0, tmp.size() - 1);
                                exileCardArrayList.remove(tmp.get(robot));
                                // Each pile change is followed by ErrorLogger.updateCount with
                                // that pile and its text view, as elsewhere in this method.
                                ErrorLogger.updateCount(exileCardArrayList, textViewExilePile);

                                discardCardArrayList.add(tmp.get(robot));
                                ErrorLogger.updateCount(discardCardArrayList, textViewDiscardPile);
                            }
                        }
                    }

                    if(card.text.contains("damage_pierce")) {
                        afterDamageString = applyDamage(target, total_dmg,1,1,true, 1);
                    }else {
                        if(card.name.equals("Bite"))
                            afterDamageString = applyDamage(target, total_dmg,14,1,false, 1);
                        else
                            afterDamageString = applyDamage(target, total_dmg,1,1,false, 1);
                    }

                    // applyDamage reports a killing blow by returning "kill". The quest counters
                    // and the mana refill below only react to that value.
                    if(afterDamageString.equals("kill")) {
                        if(card.text.contains("quest_kill_3"))
                            player_quest_kill_3++;

                        if(card.text.contains("quest_kill_6"))
                            player_quest_kill_6++;

                        if(card.text.contains("kill_no_discard_mana") && comboTurn){

                            SoundManager.getInstance().play(R.raw.buff);

                            // Mana is only raised to the maximum when it is not already above it,
                            // so surplus mana is kept. noDiscard is set on a qualifying kill
                            // either way.
                            if(player.player_mana <= player.player_maxMana){
                                player.player_mana = player.player_maxMana;
                                textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                                gainManaEffect();

                                gameLogString.appendLine("<font color=yellow>Mana</font> replenished");
                            }
                            noDiscard = true;
                        }
                    }
                }

                if (result[x].equals("kill_damage_target")) {
                    // skip if full hp
                    if(target.life < target.maxLife && enemyType != 6 && enemyType != 7)
                        setEnemyHp(target, target.life, 0);
                }

                if (result[x].equals("damage_target_kill_dodge")) {

                    if(card.text.contains("increase_damage_weak")){
                        card.damage = String.valueOf(increase_damage_weak);
                    }

                    String afterDamageString = applyDamage(target, Integer.parseInt(card.damage) + player.player_strength,
                            1,1,false, 1);

                    if(afterDamageString.equals("kill"))
                        gainDodge();
                }

                if (result[x].equals("damage_berserk_shield")) {

                    if(barbarian_active_berserk) {
                        int shieldGainE = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGainE > 0)
                            gainShield(null,true, shieldGainE, 1);

                        // The quarter-life check uses a double. With max 50 the limit is 12.5, so
                        // the extra hit needs 12 life or less.
                        if(player.player_life <= player.player_maxLife / 4.0)
                            applyDamage(target, Integer.parseInt(card.damage) + player.player_strength,
                                    1, 1, false, 1);
                    }
                }

                if (result[x].equals("berserk_sacrifice_double_damage")) {

                    if(barbarian_active_berserk) {
                        if(player.player_life <= player.player_maxLife / 4.0)
                            gainDoubleDamage(true);
                        else
                            gainStrength(2, true, false);
                    }
                }

                // With an empty draw pile the hit doubles and weak 2 is added. Seven discarded
                // cards give 14 damage instead of 7.
                if (result[x].equals("damage_equal_discard")) {

                    if(drawCardArrayList.size() == 0) {
                        applyDamage(target, discardCardArrayList.size() * 2,1,1,false, 1);
                        applyWeak(target, 2);
                    }
                    else
                        applyDamage(target, discardCardArrayList.size(), 1, 1, false, 1);
                }

                if (result[x].equals("damage_all_equal_discard"))
                    damageAllUniqueDamage(discardCardArrayList.size(), 1, 0, false, 1);

                if (result[x].equals("berserk_damage_all_str_res") && barbarian_active_berserk)
                    damageAllUniqueDamage(player.player_strength + checkResistance(), 1,1,false, 1);

                if (result[x].equals("transform_skeleton_discard")){

                    // Every card in discard that is not a Skeleton Warrior is replaced by the same
                    // shared entry, globalCardList.get(4), and each replacement raises
                    // cardSkeletonGlobal by one.
                    for(int i = 0; i < discardCardArrayList.size(); i++){
                        if(!discardCardArrayList.get(i).name.contains("Skeleton Warrior")){
                            discardCardArrayList.set(i, globalCardList.get(4));
                            cardSkeletonGlobal++;
                        }
                    }
                }

                if (result[x].equals("add_skeleton")){
                    exileCard(globalCardList.get(4));
                    cardSkeletonGlobal++;
                }

                if (result[x].equals("damage_x_skeleton")) {

                    int total_dmg = checkTarget(card);
                    applyDamage(target, total_dmg,1,0,false, 1);
                }

                if (result[x].equals("curse_self"))
                    applyDebuffPlayer(5, 2);

                if (result[x].equals("silence_self"))
                    applyDebuffPlayer(4, 2);

                if (result[x].equals("wound_self"))
                    applyDebuffPlayer(6, 2);

                if (result[x].equals("weak_self"))
                    applyDebuffPlayer(1, 2);

                if (result[x].equals("random_debuff_self"))
                    randomDebuff();

                // The discard pile is appended to the cards already in the draw pile, and the
                // shuffle then mixes the whole pile.
                if (result[x].equals("shuffle")){
                    drawCardArrayList.addAll(discardCardArrayList);
                    discardCardArrayList.clear();
                    ErrorLogger.updateCount(discardCardArrayList, textViewDiscardPile);
                    ErrorLogger.updateCount(drawCardArrayList, textViewDrawPile);

                    Collections.shuffle(drawCardArrayList);
                }

                if (result[x].equals("extra_turn")){
                    isExtraTurn = 1;
                    endTurn.setBackgroundResource(R.drawable.button_back_active_extra);
                }

                if (result[x].equals("replenish_mana")){

                    if(player.player_mana <= player.player_maxMana){
                        player.player_mana = player.player_maxMana;
                        textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                        gainManaEffect();

                        gameLogString.appendLine("<font color=yellow>Mana</font> replenished");
                    }
                }

                if (result[x].equals("heal_full"))
                    playerHeal(false, player.player_maxLife, 1);

                // Depth bands are 0–19, 20–49 and 50 or more. The tokens for each band do nothing
                // outside it, so a card can list all three and only one applies.
                if (result[x].equals("damage_depth_1")){
                    if(currentDepth <= 19)
                        applyDamage(target, Integer.parseInt(card.damage) + player.player_strength,
                                1, 1, false, 1);
                }

                if (result[x].equals("damage_depth_2")){
                    if(currentDepth > 19 && currentDepth <= 49)
                        applyDamage(target, (Integer.parseInt(card.damage) * 2) + player.player_strength,
                                1, 1, false, 1);
                }

                if (result[x].equals("damage_depth_3")){
                    // At depth 50 or more the doubled hit repeats twice and stops once the target
                    // is dead.
                    if(currentDepth > 49)
                        for(int i = 0; i < 2; i++)
                            if(target.isAlive)
                            applyDamage(target, (Integer.parseInt(card.damage) * 2) + player.player_strength,
                                    1, 1, false, 1);
                }

                if (result[x].equals("shield_depth_1")){
                    if(currentDepth <= 19) {
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }
                }

                if (result[x].equals("shield_depth_2")){
                    if(currentDepth > 19 && currentDepth <= 49){
                        int shieldGain = (Integer.parseInt(card.shield) * 2) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }
                }

                if (result[x].equals("shield_depth_3"))
                    if(currentDepth > 49){
                        int shieldGain = Integer.parseInt(card.shield) * 2 + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);

                        randomDamageDebuff(player.player_shield, 0, 0, 0, 0,
                                0, 0, 0, 1, 1,false, 1);
                    }

                if (result[x].equals("weak_depth_1")){
                    if(currentDepth <= 19){
                        applyWeak(target, Integer.parseInt(card.weak));
                    }
                }

                if (result[x].equals("weak_depth_2")){
                    if(currentDepth > 19 && currentDepth <= 49){
                        applyWeak(target, Integer.parseInt(card.weak));
                        applyBurn(target, Integer.parseInt(card.burn));
                    }
                }

                if (result[x].equals("weak_depth_3")){
                    if(currentDepth > 49){
                        applyWeak(target, Integer.parseInt(card.weak) * 2);
                        applyBurn(target, Integer.parseInt(card.burn) * 2);
                    }
                }

                // Depth resources form a chain. gain_shield_depth spends a rock and, at depth 20
                // or more, yields gold. gain_coin_depth spends gold and, at 50 or more, yields
                // balor. damage_all_depth spends balor. The amounts use integer halves, so depth
                // 35 gives 17.
                if (result[x].equals("gain_shield_depth")){
                    currentRock = currentRock - 1;

                    int gainShield = currentDepth / 2;
                    if(gainShield > 0)
                        gainShield(null, true, gainShield,0);

                    if(currentDepth >= 20){
                        evokeCard(globalCardList.get(384), false, true, false, false);
                        currentGold = currentGold + 1;
                    }
                }

                if (result[x].equals("gain_coin_depth")){
                    currentGold = currentGold - 1;

                    gainOrLoseCoin(currentDepth / 2, true);

                    // Besides the balor, the evoke here also adds one to both the ancient and
                    // demon counters, which other tokens check.
                    if(currentDepth >= 50){
                        evokeCard(globalCardList.get(385), false, true, false, false);
                        currentBalor = currentBalor + 1;
                        cardAncientsGlobal = cardAncientsGlobal + 1;
                        cardDemonsGlobal = cardDemonsGlobal + 1;
                    }
                }

                // The same half-depth value is dealt to all enemies and also added as burn. At
                // depth 41, every living enemy takes 20 damage and 20 burn.
                if (result[x].equals("damage_all_depth")){
                    currentBalor = currentBalor - 1;

                    int total_dmg = currentDepth / 2;
                    damageAllUniqueDamage(total_dmg,1,0,false, 1);

                    if(enemy1.isAlive)
                        applyBurn(enemy1, total_dmg);
                    if(enemy2.isAlive)
                        applyBurn(enemy2, total_dmg);
                    if(enemy3.isAlive)
                        applyBurn(enemy3, total_dmg);
                }

                if (result[x].equals("damage_target_kill_permanent_buff")){
                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    String afterDamageString = applyDamage(target, total_dmg,1,1,false, 1);
                    if(afterDamageString.equals("kill")) {
                        player.player_maxMana++;
                        gainStrength(1,false, false);
                        gainResistance(1,false);
                    }
                }

                if (result[x].equals("damage_target_kill_no_discard_mana")){
                    int total_dmg;

                    if(player.player_overcharged){
                        total_dmg = (Integer.parseInt(card.damage) * 2) + player.player_strength;
                    }else {
                        total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                    }

                    String afterDamageString = applyDamage(target, total_dmg,
                            1,1,false, 1);

                    if(afterDamageString.equals("kill")) {

                        SoundManager.getInstance().play(R.raw.buff);

                        if(player.player_mana <= player.player_maxMana){
                            player.player_mana = player.player_maxMana;
                            textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                            gainManaEffect();

                            gameLogString.appendLine("<font color=yellow>Mana</font> replenished");
                        }
                        noDiscard = true;
                    }
                }

                if (result[x].equals("damage_target_kill_strength_resistance")){
                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    String afterDamageString = applyDamage(target, total_dmg,1,1,false, 1);
                    if(afterDamageString.equals("kill")) {
                      gainStrength(Integer.parseInt(card.strength),false, false);
                      gainResistance(Integer.parseInt(card.resistance),false);
                    }
                }

                if (result[x].equals("damage_target_kill_heal")){
                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    String afterDamageString = applyDamage(target, total_dmg,1,1,false, 1);
                    if(afterDamageString.equals("kill")) {
                      int heal = Integer.parseInt(card.heal);
                      playerHeal(false,heal, 1);
                      healTotal = heal;
                    }
                }

                // Damage is 10 % of max life with integer division, so 57 max life gives 5. A kill
                // removes the intent of every living enemy and exiles this card.
                if (result[x].equals("damage_target_hp_kill_daze")){
                    int total_dmg = player.player_maxLife * 10 / 100;

                    String afterDamageString = applyDamage(target, total_dmg,1,0,false, 1);
                    if(afterDamageString.equals("kill")) {

                        if(enemy1.isAlive){
                            removeIntent(enemy1);
                        }

                        if(enemy2.isAlive){
                            removeIntent(enemy2);
                        }

                        if(enemy3.isAlive){
                            removeIntent(enemy3);
                        }

                        exileCard(card);
                        damage_target_hp_kill_daze = true;
                    }
                }

                if (result[x].equals("damage_other")) {

                    // Both values are written into the card, so the override stays on the card
                    // object.
                    if(card.name.equals("Swipe") && player.player_bonus.contains("druid1")) {
                        card.damage = "16";
                        card.damageother = "10";
                    }

                    if(card.image.contains("eng_evoke"))
                        applyDamage(target, Integer.parseInt(card.damage) + player.player_strength,
                                11,1,false, 1);
                    else
                        applyDamage(target, Integer.parseInt(card.damage) + player.player_strength,
                                1,1,false, 1);

                    // The other enemies are told apart by position, and each living one takes
                    // damageother + strength.
                    EnemyCard currentTarget = target;
                    int damage = Integer.parseInt(card.damageother) + player.player_strength;

                    if(enemy1.isAlive)
                        if(currentTarget.position != 1)
                            applyDamage(enemy1,damage,1,1,false, 1);

                    if(enemy2.isAlive)
                        if(currentTarget.position != 2)
                            applyDamage(enemy2,damage,1,1,false, 1);

                    if(enemy3.isAlive)
                        if(currentTarget.position != 3)
                            applyDamage(enemy3,damage,1,1,false, 1);
                }

                if (result[x].equals("damage_all") || result[x].equals("damage_x_all")) {

                   boolean affectHpShield = false;

                int total_dmg;

                if(!card.multipliertarget.isEmpty() && result[x].equals("damage_x_all")){

                    // The damage_x_all formula mirrors damage_x_target: (damage + strength [+
                    // resistance]) * checkTarget(card).
                    if(card.text.contains("affect_strength_resistance")){

                        total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                        total_dmg = checkResistance() + total_dmg;
                        total_dmg = total_dmg * checkTarget(card);
                    }else {
                        total_dmg = (Integer.parseInt(card.damage) + player.player_strength) * checkTarget(card);
                    }
                }else if(card.text.contains("strength_affect")){
                    // With strength_affect, strength is counted three times and the base damage
                    // once. Damage 5 with strength 2 gives 11.
                    total_dmg = Integer.parseInt(card.damage) + (player.player_strength * 3);
                }else {
                    if(card.text.contains("affect_strength_resistance")){
                        total_dmg = Integer.parseInt(card.damage) + player.player_strength +
                                checkResistance();
                        // The shield is only granted on the affect_strength_resistance path, and
                        // only when the card has gain_shield_damage. The berserk variant
                        // additionally needs berserk to be active.
                        affectHpShield = card.text.contains("gain_shield_damage") &&
                                (!card.text.contains("berserk_gain_shield_damage") || barbarian_active_berserk);
                    }else {
                        if(card.text.contains("cursed_double") && player.player_curse > 0){
                            total_dmg = (Integer.parseInt(card.damage) * 2) + player.player_strength;
                        }else {
                            total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                        }
                    }
                }

                   // The inner if has braces, so the following else pairs with the damage_pierce
                   // check. damage_pierce picks the first pair of calls, otherwise
                   // bleed_double_damage picks the second form, and otherwise the plain call runs.
                   if(card.text.contains("damage_pierce"))
                    if(card.image.contains("eng_evoke")) {
                        damageAllUniqueDamage(total_dmg,13,1,true, 1);
                    }else {
                        damageAllUniqueDamage(total_dmg,1,1,true, 1);
                    }
                else
                if(card.text.contains("bleed_double_damage"))
                   damageAllUniqueDamage(total_dmg,23,1,false, 1);
                else
                   damageAllUniqueDamage(total_dmg,1,1,false, 1);

                // shield from the damage dealt, gained after the damage
                if(affectHpShield)
                  gainShield(null, true, totalDamageSingleCard, 1);

                }

                if (result[x].equals("crane_style")) {

                    int shieldGain = 5 + checkResistance();
                    gainShield(null,true, shieldGain, 1);
                }

                if (result[x].equals("tiger_style")) {

                    int totalDamage = player.player_strength + 2;

                    randomDamageDebuff(totalDamage,0,0,0,0,
                            0,0,0,1,1,false, 2);
                }

                if (result[x].equals("viper_style")) {

                    if(enemy1.isAlive){
                        applyWeak(enemy1, 1);
                        applyPoison(enemy1, 1);
                    }

                    if(enemy2.isAlive){
                        applyWeak(enemy2, 1);
                        applyPoison(enemy2, 1);
                    }

                    if(enemy3.isAlive){
                        applyWeak(enemy3, 1);
                        applyPoison(enemy3, 1);
                    }
                }

                if (result[x].equals("mantis_style")) {

                    if(enemy1.isAlive || enemy2.isAlive || enemy3.isAlive){

                        int totalDamage = player.player_maxLife - player.player_life;

                        EnemyCard target_mantis = enemyHighestHP();
                        applyDamage(target_mantis, totalDamage, 1, 1, false, 1);
                    }
                }

                if (result[x].equals("panda_style")) {

                    playerHeal(false, 1, 1);
                }

                // The bonus is raised only after any "damage_target" earlier in the same text has
                // read it. With a starting value of 4, a card whose text has "damage_target"
                // before "increase_damage_knowledge" deals 4 now and 8 on its next play.
                if (result[x].equals("increase_damage_knowledge")){
                    increase_damage_knowledge = increase_damage_knowledge + 4;
                }

                if (result[x].equals("damage_all_max_hp"))
                    damageAllUniqueDamage(player.player_maxLife * 10 / 100, 1, 0, false, 1);

                if (result[x].equals("damage_rooted")) {

                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    if(enemy1.isAlive)
                        if(enemy1.isRooted)
                            applyDamage(enemy1, total_dmg, 1, 1, false, 1);

                    if(enemy2.isAlive)
                        if(enemy2.isRooted)
                            applyDamage(enemy2, total_dmg, 1, 1, false, 1);

                    if(enemy3.isAlive)
                        if(enemy3.isRooted)
                            applyDamage(enemy3, total_dmg, 1, 1, false, 1);
                }

                if(result[x].equals("damage_random")){
                    int totalDamage = Integer.parseInt(card.damage) + player.player_strength;

                    randomDamageDebuff(totalDamage,0,0,0,0,
                            0,0,0,1,1,false, 1);
                }

                if(result[x].equals("damage_x_random")){
                    int totalDamage =  (Integer.parseInt(card.damage) + player.player_strength) * checkTarget(card);

                    randomDamageDebuff(totalDamage,0,0,0,0,
                            0,0,0,1,1,false, 1);
                }

                if(result[x].equals("damage_weak_random")){
                    int totalDamage =  Integer.parseInt(card.damage) + player.player_strength;

                    randomDamageDebuff(totalDamage,Integer.parseInt(card.weak),0,0,0,
                            0,0,0,1,1,false, 1);
                }

                if(result[x].equals("damage_poison_random")){
                    int totalDamage =  Integer.parseInt(card.damage) + player.player_strength;

                    randomDamageDebuff(totalDamage,0,0, Integer.parseInt(card.poison),0,
                            0,0,0,1,1,false, 1);
                }

                if(result[x].equals("damage_poison_x_times")){
                    int totalDamage =  Integer.parseInt(card.damage) + player.player_strength;
                    int poison = Integer.parseInt(card.poison);

                    for(int t = 0; t < 3; t++){
                        randomDamageDebuff(totalDamage,0,0, poison,0,
                            0,0,0,1,1,false, 1);
                    }
                }

                if(result[x].equals("damage_weak_x_times")){
                    int totalDamage =  Integer.parseInt(card.damage) + player.player_strength;
                    int weak = Integer.parseInt(card.weak);

                    for(int t = 0; t < 3; t++){
                        randomDamageDebuff(totalDamage,weak,0,0,0,
                            0,0,0,1,1,false, 1);
                    }
                }

                // overcharged_double doubles only the base damage, and strength is added once.
                // Damage 3 and strength 2 give 8 instead of 5.
                if(result[x].equals("damage_random_x_times")){

                    int dannoRandom;
                    final HeroCard cardFinal = card;

                    if(card.text.contains("overcharged_double") && player.player_overcharged){
                        dannoRandom = (Integer.parseInt(card.damage) * 2) + player.player_strength;
                    }else {
                        dannoRandom = Integer.parseInt(card.damage) + player.player_strength;
                    }

                    for(int t = 0; t < Integer.parseInt(card.times); t++){
                        // Each hit is posted with the same 400 ms delay, so all of them run after
                        // this method has returned. They therefore come after every later token
                        // and after the shaman and monk steps below. dannoRandom is fixed when the
                        // card is played, so strength changes made later by this card do not reach
                        // these hits.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if(cardFinal.image.contains("eng_evoke")) {
                                            randomDamageDebuff(dannoRandom, 0, 0, 0, 0,
                                                    0, 0, 0, 12, 1, false, 1);
                                        }
                                        else {
                                            randomDamageDebuff(dannoRandom, 0, 0, 0, 0,
                                                    0, 0, 0, 1, 1, false, 1);
                                        }

                                    }
                                }, 400L);
                    }

                }

                // The shield amount is granted card.times times, or once when that field is empty,
                // and never when it is not positive.
                if(result[x].equals("shield_x_times")){
                    int totalDamage;

                    if(!card.multipliertarget.isEmpty()){
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        totalDamage = shieldGain * checkTarget(card);
                    }else {
                        totalDamage = Integer.parseInt(card.shield) + checkResistance();
                    }

                    if(totalDamage > 0){
                        int shieldAvailable = 1;

                        if(!card.times.isEmpty())
                            shieldAvailable = Integer.parseInt(card.times);

                        for (int t = 0; t < shieldAvailable; t++)
                            gainShield(null, true, totalDamage, 1);

                    }
                }

                if(result[x].equals("damage_x_times_skeleton")){

                    ArrayList<HeroCard> tmp = new ArrayList<>();
                    int total_dmg = 0;

                    for(HeroCard heroCard : exileCardArrayList){
                        if(heroCard.name.contains("Skeleton Warrior")){
                            total_dmg++;
                            cardSkeletonGlobal--;
                            tmp.add(heroCard);
                        }
                    }

                    // remove all skeleton warriors
                    exileCardArrayList.removeAll(tmp);
                    ErrorLogger.updateCount(exileCardArrayList, textViewExilePile);

                    for(int i = 0; i < total_dmg; i++){
                        int dannoRandom = total_dmg;

                        // These hits are delayed like the other repeated random hits. For 3 exiled
                        // Skeleton Warriors this queues 3 hits of 3 damage each, and all of them
                        // land after the card has finished resolving.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        randomDamageDebuff(dannoRandom,0,0,0,0,
                                                0,0,0,1,1,false, 1);

                                    }
                                }, 400L);
                    }
                }

                // The hit count starts at card.times, or 1 when that field is empty. overcharged_x
                // adds 1, beast_damage with any beastman adds 1, and berserk_x adds 2. For
                // example, times 2 while overcharged and berserk gives 5 hits. The loop stops
                // hitting once the target dies.
                if(result[x].equals("damage_target_x_times")){

                    int times = 1;
                    int total_dmg = 0;

                    if(!card.times.isEmpty())
                        times = Integer.parseInt(card.times);

                    if(card.text.contains("overcharged_x") && player.player_overcharged)
                        times++;

                    if(card.text.contains("beast_damage") && cardBeastmenGlobal > 0)
                        times++;

                    if(card.text.contains("berserk_x") && barbarian_active_berserk)
                        times = times + 2;

                    if(card.text.contains("strength_affect")){
                        total_dmg = Integer.parseInt(card.damage) + (player.player_strength * 3);
                    }else {
                        if(card.text.contains("affect_strength_resistance")){
                            total_dmg = Integer.parseInt(card.damage) + player.player_strength +
                                    checkResistance();
                        }else {
                            total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                        }
                    }

                    for (int t = 0; t < times; t++){
                        if(target.isAlive)
                            applyDamage(target, total_dmg, 1, 1, false, 1);
                    }

                }

                if (result[x].equals("damage_target_x_times_kill_no_discard_mana")) {

                    int times = 1;

                    // The damage is fixed before the loop. Every kill refills mana as above, and
                    // hits stop once the target dies.
                    if(!card.times.isEmpty())
                        times = Integer.parseInt(card.times);

                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    for (int t = 0; t < times; t++){

                        if(target.isAlive) {
                            String afterDamageString = applyDamage(target, total_dmg, 1,
                                    1, false, 1);

                            if(afterDamageString.equals("kill")) {

                                SoundManager.getInstance().play(R.raw.buff);

                                if (player.player_mana <= player.player_maxMana) {
                                    player.player_mana = player.player_maxMana;
                                    textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                                    gainManaEffect();

                                    gameLogString.appendLine("<font color=yellow>Mana</font> replenished");
                                }
                                noDiscard = true;
                            }
                        }
                    }
                }

                if (result[x].equals("damage_burn_x_times")) {

                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;
                    int burn = Integer.parseInt(card.burn);

                    // one hit per demon card
                    for(int i =  0; i < cardDemonsGlobal; i++){
                        randomDamageDebuff(total_dmg,0,0,0,burn,
                                0,0,0,1,1,false, 1);
                    }
                }

                if (result[x].equals("damage_x_times_x")) {

                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    // The loop bound calls checkTarget(card) again on every pass rather than once
                    // up front.
                    for(int i =  0; i < checkTarget(card); i++){
                        if(target.isAlive) {

                            String afterDamageString;

                            if(card.image.contains("eng_evoke"))
                                afterDamageString = applyDamage(target, total_dmg,12,1,false, 1);
                            else
                                afterDamageString = applyDamage(target, total_dmg,1,1,false, 1);

                            if(afterDamageString.equals("kill")){
                                if(card.text.contains("kill_no_discard_mana") && comboTurn){

                                    SoundManager.getInstance().play(R.raw.buff);

                                    if(player.player_mana <= player.player_maxMana){
                                        player.player_mana = player.player_maxMana;
                                        textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                                        gainManaEffect();

                                        gameLogString.appendLine("<font color=yellow>Mana</font> replenished");
                                    }

                                    noDiscard = true;
                                }
                            }
                        }
                    }
                }

                // Counts the living enemies that have electrify, then hits the chosen target once
                // per such enemy. With two electrified enemies alive, the target takes two
                // piercing hits.
                if (result[x].equals("damage_electrify_x_times")) {
                    int times = 0;

                    if(enemy1.isAlive)
                        if(enemy1.electrify > 0)
                            times++;

                    if(enemy2.isAlive)
                        if(enemy2.electrify > 0)
                            times++;

                    if(enemy3.isAlive)
                        if(enemy3.electrify > 0)
                            times++;

                    if(times > 0){

                        int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                        for(int i =  0; i < times; i++){
                            if(target.isAlive)
                                applyDamage(target, total_dmg, 1, 1, true, 1);
                        }
                    }
                }

                if(result[x].equals("damage_mark_x")){

                    // The mark count is read once before the loop, so marks changed by these hits
                    // do not change the number of hits.
                    int marks = target.mark;
                    int total_dmg = Integer.parseInt(card.damage) + player.player_strength;

                    for(int i = 0; i < marks; i++){
                        if(target.isAlive)
                        applyDamage(target, total_dmg, 1, 1, false, 1);
                    }
                }

                if(result[x].equals("damage_all_x_cannon")) {

                    // One full all-enemy hit per upgrade plus one, so 2 upgrades give 3 waves.
                    int multiplier = player.upgrade_service_count + 1;
                    int total_dmg = (Integer.parseInt(card.damage) + player.player_strength);

                    for(int i =  0; i < multiplier; i++){
                        damageAllUniqueDamage(total_dmg,1,1,false, 1);
                    }
                }

                if(result[x].equals("curse_burn_all_x_cannon")) {

                    if(player.player_curse > 0){

                        int multiplier = player.upgrade_service_count + 1;

                        if(enemy1.isAlive)
                            applyBurn(enemy1, Integer.parseInt(card.burn) * multiplier);
                        if(enemy2.isAlive)
                            applyBurn(enemy2, Integer.parseInt(card.burn) * multiplier);
                        if(enemy3.isAlive)
                            applyBurn(enemy3, Integer.parseInt(card.burn) * multiplier);
                    }
                }

                if(result[x].equals("burn_hp_all")){

                    int total_burn = player.player_maxLife - player.player_life;

                    if(total_burn > 0){
                        if(enemy1.isAlive)
                            applyBurn(enemy1, total_burn);
                        if(enemy2.isAlive)
                            applyBurn(enemy2, total_burn);
                        if(enemy3.isAlive)
                            applyBurn(enemy3, total_burn);
                    }
                }

                // With increase_use_damage the card costs the current amount and then raises it by
                // 5 for the next use, giving 5, 10, 15 and so on.
                if (result[x].equals("damage_self")) {
                    if(card.text.contains("increase_use_damage")){
                        card.damageself = String.valueOf(increase_damage_self);
                        increase_damage_self = increase_damage_self + 5;
                    }
                     sacrificeHp(Integer.parseInt(card.damageself));
                }

                // Half of the target's current life, rounded down, so 15 life takes 7.
                if (result[x].equals("damage_half")) {
                    int dmgHalf = target.life / 2;
                    applyDamage(target, dmgHalf,1,0,false, 1);
                }

                if (result[x].equals("gain_ki")) {
                    if(!player.monkMeditation)
                        gainKiPoint(1);
                }

            if (result[x].equals("lose_depth")) {

                // Depth halves with integer division, so 37 becomes 18.
                currentDepth = currentDepth / 2;
                textViewMiner.setText(String.valueOf(currentDepth));
            }

            if (result[x].equals("gain_holy")) {

                // Adds 2 only while holy is at most 2, so the value goes 0, 2, 4 and then stops at
                // 4.
                if(holyValue <= 2) {
                    holyValue = holyValue + 2;

                    updateBlocksProgressExtra(blocks, holyValue);
                }
            }

            if (result[x].equals("gain_shield") || result[x].equals("gain_x_shield")) {
                int shieldFinal;

                // Multipliers naming skeletons are excluded, and such cards fall back to the
                // single shield amount.
                if(!card.multipliertarget.isEmpty() &&
                        !card.multipliertarget.contains("skeleton") &&
                        result[x].equals("gain_x_shield")){
                    int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                    shieldFinal = shieldGain * checkTarget(card);
                }else
                    shieldFinal = Integer.parseInt(card.shield) + checkResistance();

                // One extra shield per 100 coins, capped like the damage bonus, so 2550 coins
                // gives 25.
                if(card.text.contains("damage_shield_coin")){
                    int coinExtraShield = player.player_coin / 100;
                    if(coinExtraShield > 50) coinExtraShield = 50; // cap extra shield of 50

                    shieldFinal = shieldFinal + coinExtraShield;
                }

                if(shieldFinal > 0)
                    gainShield(null, true, shieldFinal, 1);
            }

            if (result[x].equals("gain_shield_holy")) {

                // Shield scales with the holy value. (3 + 1) * 4 gives 16, and with holy 0 nothing
                // is gained.
                int shieldGain = (Integer.parseInt(card.shield) + checkResistance()) * holyValue;
                if(shieldGain > 0)
                    gainShield(null,true, shieldGain, 1);
            }

            if (result[x].equals("gain_shield_hp")) {

                int shieldGainE = player.player_maxLife * 10 / 100;
                shieldGainE = shieldGainE + checkResistance();
                if(shieldGainE > 0)
                    gainShield(null,true, shieldGainE, 1);
            }

            if (result[x].equals("gain_shield_taken_damage")) {

                int dmg_taken_swift;
                // This takes the damage taken since the stored baseline, read from a different key
                // in tournaments. is_tournament must be set before this runs, since unboxing a
                // null Boolean throws.
                if(!is_tournament)
                    dmg_taken_swift = damageTaken - sharedpreferences.getInt("damage_taken", 0);
                else
                    dmg_taken_swift = damageTaken - sharedpreferences.getInt("tournamentDamageTaken", 0);

                if(dmg_taken_swift > 0)
                    gainShield(null,true, dmg_taken_swift, 0);
            }

            if (result[x].equals("enemy_shield")) {

                // Frail halves the shield with integer division, so 7 becomes 3.
                int totalShieldE = Integer.parseInt(card.shield) + checkResistance();

                // CHECK IF FRAIL
                if(player.player_frail > 0)
                    totalShieldE = totalShieldE / 2;

                if(totalShieldE > 0){
                    if(enemy1.isAlive)
                        gainShield(enemy1, true, totalShieldE , 4);
                    if(enemy2.isAlive)
                        gainShield(enemy2, true, totalShieldE , 4);
                    if(enemy3.isAlive)
                        gainShield(enemy3, true, totalShieldE, 4);
                }
            }

            if (result[x].equals("double_shield")) {
                gainShield(null,true, player.player_shield, 1);
            }

            if (result[x].equals("remove_self_shield")) {
                removeShield(null);
            }

            if (result[x].equals("remove_self_armored")) {
                removeArmored(null);
            }

            if (result[x].equals("remove_self_thorns")) {

                player.player_thorns = 0;
                player.player_thorns_turn = 0;
                badgeThorn.setVisibility(View.GONE);
            }

                if (result[x].equals("remove_hp_shield")) {
                    // shield equal to hp minus one, no resistance bonus
                    int total = player.player_life - 1;
                    gainShield(null,true, total, 1);
                    playerHpProgress(total, 0, 2);
                }

                if (result[x].equals("remove_target_shield")) {
                    removeShield(target);
                }

                if (result[x].equals("remove_all_shield")) {
                    if(enemy1.isAlive)
                        removeShield(enemy1);
                    if(enemy2.isAlive)
                        removeShield(enemy2);
                    if(enemy3.isAlive)
                        removeShield(enemy3);
                }

                if (result[x].equals("consume_medallion")) {
                    medallion = medallion - 10;
                    textViewSapphireMedallion.setText(String.valueOf(medallion));
                }

                if (result[x].equals("replace_intent")) {
                    removeIntent(target);
                }

                if (result[x].equals("replace_all_intent")) {
                    if(enemy1.isAlive)
                        removeIntent(enemy1);
                    if(enemy2.isAlive)
                        removeIntent(enemy2);
                    if(enemy3.isAlive)
                        removeIntent(enemy3);
                }

                if (result[x].equals("replace_attack"))
                    if(target.isAlive)
                        tauntEnemy(target);

                if (result[x].equals("replace_all_attack")) {
                    if(enemy1.isAlive)
                        tauntEnemy(enemy1);
                    if(enemy2.isAlive)
                        tauntEnemy(enemy2);
                    if(enemy3.isAlive)
                        tauntEnemy(enemy3);
                }

            // Coins equal card.mana times current mana, and the mana is then dropped to 0. Card
            // mana 5 at 4 mana gives 20 coins. Unlike "empty_mana", this does not add to
            // matchManaUsed.
            if (result[x].equals("gain_coin_mana")) {

                int manaGoldCoin = player.player_mana;
                gainOrLoseCoin(Integer.parseInt(card.mana) * manaGoldCoin, true);

                player.player_mana = 0;
                textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                gainManaEffect();
            }

            if (result[x].equals("lose_coin")) {
                gainOrLoseCoin(Integer.parseInt(card.mana), false);
            }

            if (result[x].equals("gain_mana") || result[x].equals("gain_x_mana")) {

                int manaFinal;

                if (result[x].equals("gain_x_mana")) {
                    manaFinal = Integer.parseInt(card.mana) * checkTarget(card);
                } else {
                    manaFinal = Integer.parseInt(card.mana);
                }

                setMana(manaFinal, false);
            }

            // The mana removed here counts toward the match total before the pool is cleared.
            if (result[x].equals("empty_mana")) {
                matchManaUsed = matchManaUsed + player.player_mana;
                player.player_mana = 0;

                textViewMana.setText(player.player_mana + "/" + player.player_maxMana);
                gainManaEffect();
            }

            if (result[x].equals("overcharged"))
                gainOvercharged(false);

            if (result[x].equals("heal_damage")) {
                applyDamage(target, Integer.parseInt(card.damage) + player.player_strength,
                        24,1,false, 1);
            }

                if (result[x].equals("heal")) {

                    if(card.name.equals("Bite") && player.player_bonus.contains("druid1"))
                        card.heal = "4";

                    int healFinal = Integer.parseInt(card.heal);
                    playerHeal(false, healFinal, 1);
                    healTotal = healFinal;
                }

                if (result[x].equals("cursed_heal")) {
                    if(player.player_curse > 0){
                        int healCurse = Integer.parseInt(card.heal);
                        playerHeal(false, healCurse, 1);
                    }
                }

                if (result[x].equals("corrupted_hand_heal")) {

                    boolean corrupted = false;
                    for(HeroCard heroCard : handCardArrayList){
                        if(heroCard.isCorrupted())
                            corrupted = true;
                    }

                    if(corrupted)
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                }

                if (result[x].equals("corrupted_hand_taunt")) {

                    boolean corrupted = false;
                    for(HeroCard heroCard : handCardArrayList){
                        if(heroCard.isCorrupted())
                            corrupted = true;
                    }

                    if(corrupted)
                        if(target.isAlive)
                        tauntEnemy(target);
                }

                if (result[x].equals("corrupted_hand_bleed")) {

                    boolean corrupted = false;
                    for(HeroCard heroCard : handCardArrayList){
                        if(heroCard.isCorrupted())
                            corrupted = true;
                    }

                    if(corrupted){
                        if(enemy1.isAlive)
                        applyBleed(enemy1, 1);
                        if(enemy2.isAlive)
                        applyBleed(enemy2, 1);
                        if(enemy3.isAlive)
                        applyBleed(enemy3, 1);
                    }
                }

                if (result[x].equals("heal_x")) {
                    int healF = Integer.parseInt(card.heal) * checkTarget(card);
                    playerHeal(false, healF, 1);
                    healTotal = healF;
                }

                if (result[x].equals("heal_x_times")){
                    int healX = Integer.parseInt(card.heal);
                    for(int b = 0; b < cardAngelsGlobal; b++){
                        playerHeal(false, healX, 1);
                    }
                }

                // Per living enemy, card.heal is added to the heal already recorded for this card.
                // With heal 3, an earlier "heal" of 3 and two enemies alive, the heal is 9.
                if (result[x].equals("heal_enemy_alive"))
                {
                    if(enemy1.isAlive)
                        healTotal = Integer.parseInt(card.heal) + healTotal;

                    if(enemy2.isAlive)
                        healTotal = Integer.parseInt(card.heal) + healTotal;

                    if(enemy3.isAlive)
                        healTotal = Integer.parseInt(card.heal) + healTotal;

                    playerHeal(false, healTotal, 1);
                }

                if (result[x].equals("heal_remove_debuff_heal"))
                {
                    int totalHealE;

                    // When checkTarget(card) is 0 the plain heal is used instead of zero.
                    if(checkTarget(card) > 0)
                    totalHealE = Integer.parseInt(card.heal) * checkTarget(card);
                    else
                    totalHealE = Integer.parseInt(card.heal);

                    playerHeal(false, totalHealE, 1);
                    removeDebuff();
                    healTotal = totalHealE;
                }

                if (result[x].equals("debuff_heal_zombie")) {

                    // evoke one card per debuff and heal that much
                    if(totalDebuff() > 0){

						int totalDebuff = totalDebuff();

						for(int b = 0; b < totalDebuff; b++){
							evokeCard(globalCardList.get(376), false, false, true, false);
						}

                        playerHeal(false, totalDebuff, 1);
                    }else {
						// wound yourself if there's no debuff
                        applyDebuffPlayer(6, 1);
                    }
                }

                if (result[x].equals("remove_debuff")) {
                    removeDebuff();

                    if(card.text.contains("overcharged_heal")){
                        if(player.player_overcharged){
                            playerHeal(false, Integer.parseInt(card.heal), 1);
                        }
                    }
                }

                if (result[x].equals("target_weak_resistance_weak")) {

					if (target.weak > 0) {
						gainResistance(Integer.parseInt(card.resistance), true);
					}else {
                        if(enemy1.isAlive)
                            applyWeak(enemy1, 2);
                        if(enemy2.isAlive)
                            applyWeak(enemy2, 2);
                        if(enemy3.isAlive)
                            applyWeak(enemy3, 2);
                    }
				}

                if (result[x].equals("target_weak_mana_weak")) {

					if (target.weak > 0) {
                        setMana(Integer.parseInt(card.mana), false);
					}else {
                        if(enemy1.isAlive)
                            applyWeak(enemy1, 2);
                        if(enemy2.isAlive)
                            applyWeak(enemy2, 2);
                        if(enemy3.isAlive)
                            applyWeak(enemy3, 2);
                    }
				}

                if (result[x].equals("target_rooted_point")) {
                    if(target.isRooted){
                        wardenValue = wardenValue + 2;
                        textViewWarden.setText(String.valueOf(wardenValue));
                    }
                }

                if (result[x].equals("weak"))
                    applyWeak(target, Integer.parseInt(card.weak));

                if (result[x].equals("weak_all")){
                    int weak = Integer.parseInt(card.weak);

                    if(enemy1.isAlive)
                        applyWeak(enemy1, weak);
                    if(enemy2.isAlive)
                        applyWeak(enemy2, weak);
                    if(enemy3.isAlive)
                        applyWeak(enemy3, weak);
                }

                if (result[x].equals("weak_berserk_immune")){
                    int weak = Integer.parseInt(card.weak);

                    if(enemy1.isAlive)
                        applyWeak(enemy1, weak);
                    if(enemy2.isAlive)
                        applyWeak(enemy2, weak);
                    if(enemy3.isAlive)
                        applyWeak(enemy3, weak);

                    if(barbarian_active_berserk){
                        if(player.player_life <= player.player_maxLife / 4.0) {
                            gainImmune();
                        }else {
                            gainDodge();
                        }
                    }
                }

                if (result[x].equals("weak_all_9")){

                    if(enemy1.isAlive)
                        applyWeak(enemy1, 9);
                    if(enemy2.isAlive)
                        applyWeak(enemy2, 9);
                    if(enemy3.isAlive)
                        applyWeak(enemy3, 9);
                }

                // The x form only multiplies when the card has a multiplier target. Otherwise
                // card.poison is used as is.
                if (result[x].equals("poison") || result[x].equals("poison_x_target")) {

                    int totalPoisonF;
                    if(!card.multipliertarget.isEmpty() && result[x].equals("poison_x_target")){
                        totalPoisonF = Integer.parseInt(card.poison) * checkTarget(card);
                    }else
                        totalPoisonF = Integer.parseInt(card.poison);

                    applyPoison(target, totalPoisonF);
                }

                if (result[x].equals("debuff_poison"))
                    if(totalDebuff() > 0)
                        if(target.isAlive)
                            applyPoison(target, 2);

                if (result[x].equals("double_bleed"))
                    applyBleed(target, target.bleed);

                if (result[x].equals("double_poison"))
                    applyPoison(target, target.poison);

                if (result[x].equals("triple_poison_instead"))
                    applyPoison(target, target.poison / 2);

                if (result[x].equals("poison_all") || result[x].equals("poison_x_all")) {

                    int totalPoisonA;
                    if(!card.multipliertarget.isEmpty() && result[x].equals("poison_x_all")){
                        // The cursed bonus is skipped on the x path and replaces the plain amount
                        // otherwise. The burn_all branch follows the same rule.
                        totalPoisonA = Integer.parseInt(card.poison) * checkTarget(card);
                    }else if(card.text.contains("cursed_double") && player.player_curse > 0){
                        totalPoisonA = Integer.parseInt(card.poison) * 2;
                    }else
                        totalPoisonA = Integer.parseInt(card.poison);

                    if(enemy1.isAlive)
                        applyPoison(enemy1, totalPoisonA);

                    if(enemy2.isAlive)
                        applyPoison(enemy2, totalPoisonA);

                    if(enemy3.isAlive)
                        applyPoison(enemy3, totalPoisonA);
                }

                if (result[x].equals("poison_rooted")) {

                    int total_poison = Integer.parseInt(card.poison);

                    if(enemy1.isAlive)
                        if(enemy1.isRooted)
                            applyPoison(enemy1, total_poison);

                    if(enemy2.isAlive)
                        if(enemy2.isRooted)
                            applyPoison(enemy2, total_poison);

                    if(enemy3.isAlive)
                        if(enemy3.isRooted)
                            applyPoison(enemy3, total_poison);
                }

                if (result[x].equals("burn") || result[x].equals("burn_x_target")) {

                    int totalBurnF;
                    if(!card.multipliertarget.isEmpty() && result[x].equals("burn_x_target")){
                        totalBurnF = Integer.parseInt(card.burn) * checkTarget(card);
                    }else
                        totalBurnF = Integer.parseInt(card.burn);

                    applyBurn(target, totalBurnF);
                }

                if (result[x].equals("burn_coin")) {
                    applyBurn(target, player.player_coin / 10);
                }

                if (result[x].equals("debuff_burn")){
                    if(totalDebuff() > 0){
                        if(enemy1.isAlive)
                            applyBurn(enemy1, 4);
                        if(enemy2.isAlive)
                            applyBurn(enemy2, 4);
                        if(enemy3.isAlive)
                            applyBurn(enemy3, 4);
                    }
                }

                // On the first card of the turn the target gains twice its current burn, and later
                // it gains just its current burn. Burn 4 goes to 12 or to 8.
                if (result[x].equals("double_burn")) {

                    if(player.player_cardsPlayedTurn > 0){
                        if(target.burn > 0)
                            applyBurn(target, target.burn);
                    }else {
                        int total_burn = target.burn * 2;
                        if(total_burn > 0)
                            applyBurn(target, total_burn);
                    }
                }

                if (result[x].equals("burn_all") || result[x].equals("burn_x_all")) {

                    int totalBurnA;
                    if(!card.multipliertarget.isEmpty() && result[x].equals("burn_x_all")){
                        totalBurnA = Integer.parseInt(card.burn) * checkTarget(card);
                    }else if(card.text.contains("cursed_double") && player.player_curse > 0){
                        totalBurnA = Integer.parseInt(card.burn) * 2;
                    }else
                        totalBurnA = Integer.parseInt(card.burn);

                    if(enemy1.isAlive)
                        applyBurn(enemy1, totalBurnA);

                    if(enemy2.isAlive)
                        applyBurn(enemy2, totalBurnA);

                    if(enemy3.isAlive)
                        applyBurn(enemy3, totalBurnA);
                }

                if (result[x].equals("bleed_x_all")) {

                    int totalBleedA = Integer.parseInt(card.bleed) * checkTarget(card);

                    if(enemy1.isAlive)
                        applyBleed(enemy1, totalBleedA);

                    if(enemy2.isAlive)
                        applyBleed(enemy2, totalBleedA);

                    if(enemy3.isAlive)
                        applyBleed(enemy3, totalBleedA);
                }

                if (result[x].equals("bleed_x_target")) {
                   int bleed = Integer.parseInt(card.bleed) * checkTarget(card);
                   applyBleed(target, bleed);
                }

            if (result[x].equals("bleed"))
                applyBleed(target, Integer.parseInt(card.bleed));

            if (result[x].equals("bleed_all")){

                if(enemy1.isAlive)
                    applyBleed(enemy1, Integer.parseInt(card.bleed));
                if(enemy2.isAlive)
                    applyBleed(enemy2, Integer.parseInt(card.bleed));
                if(enemy3.isAlive)
                    applyBleed(enemy3, Integer.parseInt(card.bleed));
            }

                // Heals 1 per bleeding living enemy, not the bleed amount.
                if (result[x].equals("bleed_heal")){

                    int total_bleed = 0;

                    if(enemy1.isAlive)
                        if(enemy1.bleed > 0)
                            total_bleed++;
                    if(enemy2.isAlive)
                        if(enemy2.bleed > 0)
                            total_bleed++;
                    if(enemy3.isAlive)
                        if(enemy3.bleed > 0)
                            total_bleed++;

                    if(total_bleed > 0)
                        playerHeal(false, total_bleed, 1);
                }

                if (result[x].equals("debuff_bleed") && totalDebuff() > 0)
                    if(target.isAlive)
                    applyBleed(target, 2);

                if (result[x].equals("lostworld_strength_debuff") && player_world.equals("lostworld") && totalDebuff() > 0)
                    gainStrength(totalDebuff(), false, false);

                if (result[x].equals("target_aimed_bleed")) {
                    if(target.isAimed)
                        applyBleed(target, Integer.parseInt(card.bleed));
                    else
                        checkAimed(target,false);
                }

                if (result[x].equals("electrify")) {
                  applyElectrify(target, Integer.parseInt(card.electrify));
                }

                if (result[x].equals("electrify_all")) {

                    if(enemy1.isAlive)
                        applyElectrify(enemy1, Integer.parseInt(card.electrify));

                    if(enemy2.isAlive)
                    applyElectrify(enemy2, Integer.parseInt(card.electrify));

                    if(enemy3.isAlive)
                    applyElectrify(enemy3, Integer.parseInt(card.electrify));
                }

                if (result[x].equals("damage_electrify")) {
                    applyDamage(target, target.electrify,1,0,false, 1);
                }

                if (result[x].equals("duplicate_deck_discard")) {
                    // One duplicate per 5 cards left in the draw pile, with integer division, so
                    // 14 cards give 2.
                    int cardToDuplicate = drawCardArrayList.size() / 5;

                    for(int i = 0; i < cardToDuplicate; i++){
                        duplicateCard(card);
                    }
                }

                if (result[x].equals("duplicate"))
                    duplicateCard(card);

                if (result[x].equals("cursed_duplicate"))
                    if(player.player_curse > 0)
                    duplicateCard(card);

                if (result[x].equals("overcharged_duplicate")){
                    if(player.player_overcharged){
                        duplicateCard(card);
                    }
                }

                if (result[x].equals("all_ex_draw")) {

                    if(exileCardArrayList.size() > 0){
                        drawCardArrayList.addAll(exileCardArrayList);
                        Collections.shuffle(drawCardArrayList);
                        exileCardArrayList.clear();
                        ErrorLogger.updateCount(exileCardArrayList, textViewExilePile);
                    }
                }

                if (result[x].equals("all_ex_discard")) {

                    if(exileCardArrayList.size() > 0){
                        discardCardArrayList.addAll(exileCardArrayList);
                        Collections.shuffle(discardCardArrayList);
                        exileCardArrayList.clear();
                        ErrorLogger.updateCount(exileCardArrayList, textViewExilePile);
                    }
                }

                if (result[x].equals("unlimited_shield"))
                    gainArmored(Integer.parseInt(card.armored));

                if (result[x].equals("armored_x")) {
                    int armoredF = Integer.parseInt(card.armored) * checkTarget(card);
                    gainArmored(armoredF);
                }

                if (result[x].equals("immune")){
                    gainImmune();
                }

                if (result[x].equals("double_damage_turn"))
                    gainDoubleDamage(true);

                if (result[x].equals("double_damage_combat"))
                    gainDoubleDamage(false);

                // The chance is 25 % plus 25 % per upgrade, so 1 upgrade gives 50 % and 3 or more
                // always succeed. After one success captain_treasure blocks further rolls. The
                // evoked card is the globalCardList entry at this card's id + 1.
                if (result[x].equals("evoke_treasure")){

                    if(!captain_treasure){

                        int captainChances = 25 + (25 * player.upgrade_service_count);
                        if(Utils.randomBetween(1, 100) <= captainChances){

                            captain_treasure = true;
                            showMessage(getString(R.string.success),false, 0,0,0,0, 1500L);
                            evokeCard(globalCardList.get(Integer.parseInt(card.id) + 1),false, false, false, true);
                        }else {
                            showMessage(getString(R.string.failed),false, 0,0,0,0, 1500L);
                        }
                    }
                }

                // One evoke per card currently in exile, and each one also adds to the robot
                // counter.
                if (result[x].equals("evoke_hound_exiled")){
                    for(int i = 0; i < exileCardArrayList.size(); i++){
                        evokeCard(globalCardList.get(Integer.parseInt(card.id) + 1),false, true, false, false);
                        cardRobotsGlobal = cardRobotsGlobal + 1;
                    }
                }

                if (result[x].equals("evoke_cactus")){
                    for(int i = 0; i < checkTarget(card); i++){
                        evokeCard(globalCardList.get(356),false, true, false, false);
                    }
                }

                if (result[x].equals("evoke_blue_bug") || result[x].equals("evoke_red_flower") || result[x].equals("evoke_oracle_guardian")){
                    for(int i = 0; i < cardFairiesGlobal; i++){
                        evokeCard(globalCardList.get(Integer.parseInt(card.id) + 1),false, true, false, false);
                    }
                }

                if (result[x].equals("evoke_peas") || result[x].equals("evoke_dog")){
                    for(int i = 0; i < checkTarget(card); i++){
                        evokeCard(globalCardList.get(Integer.parseInt(card.id) + 1),false, true, false, false);
                    }
                }

                if (result[x].equals("evoke_demon_pawn")){
                    evokeCard(globalCardList.get(Integer.parseInt(card.id) + 1),false, true, false, false);
                    evokeCard(globalCardList.get(Integer.parseInt(card.id) + 1),false, true, false, false);
                    cardDemonsGlobal = cardDemonsGlobal + 2;
                }

                // The spirit, wizard, drake, chimera, cat and soul evokes each spend a counter and
                // stop at 0. Cat starts at 3 and the others at 1.
                if (result[x].equals("evoke_spirit")){
                    if(spirit_times > 0){
                        spirit_times--;
                        evokeCard(globalCardList.get(228),false, true, false, false);
                        cardAncientsGlobal = cardAncientsGlobal + 1;
                    }
                }

                if (result[x].equals("evoke_wizard")){
                    if(wizard_times > 0){
                        wizard_times--;
                        evokeCard(globalCardList.get(256),false, true, false, false);
                    }
                }

                if (result[x].equals("evoke_drake")){
                    if(drake_times > 0){
                        drake_times--;
                        evokeCard(globalCardList.get(130),false, false, false, true);
                    }
                }

                if (result[x].equals("evoke_chimera")){
                    if(chimera_times > 0){
                        chimera_times--;
                        evokeCard(globalCardList.get(268),false, true, false, false);
                    }
                }

                if(result[x].equals("evoke_cat")){
                    if(cat_times > 0){
                        cat_times--;
                        evokeCard(globalCardList.get(319), false, false, true, false);
                    }
                }

                if (result[x].equals("evoke_progeny")){
                    evokeCard(globalCardList.get(340),false, false, true, false);
                }

                if(result[x].equals("evoke_soul")){
                    if(soul_times > 0){
                        soul_times--;
                        evokeCard(globalCardList.get(359),false, false, true, false);
                        cardAncientsGlobal = cardAncientsGlobal + 1;
                    }
                }

                if (result[x].equals("evoke_hippocampus")) {
                    evokeCard(globalCardList.get(346),false, false, false, true);
                }

                if (result[x].equals("evoke_flame")){
                    evokeCard(globalCardList.get(354),false, true, false, false);
                    cardAncientsGlobal = cardAncientsGlobal + 1;
                }

                // Exile happens unless one of the card's opt-outs applies: any player debuff, the
                // bright star skill, or the matching world (water, mountainpass or reignofdead).
                if (result[x].equals("exile")){

                    if(!card.text.contains("debuff_not_exile") || !(totalDebuff() > 0))
                    if(!card.text.contains("space_star_power") || !skill_bright_star)
                    if(!card.text.contains("water_not_exile") || !player_world.equals("water"))
                    if(!card.text.contains("mountain_not_exile") || !player_world.equals("mountainpass"))
                    if(!card.text.contains("dead_not_exile") || !player_world.equals("reignofdead"))
                        exileCard(card);
                }

                // The robot is added straight to the draw pile. The deck string is changed by
                // passing each of "261" to "265" to replaceStringFunctionFirstOcc and then
                // appending "266|".
                if (result[x].equals("evoke_permanent_robot")){

                    drawCardArrayList.add(globalCardList.get(266));
                    ErrorLogger.updateCount(drawCardArrayList, textViewDrawPile);

                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "261", "");
                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "262", "");
                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "263", "");
                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "264", "");
                    player_deck = Utils.replaceStringFunctionFirstOcc(player_deck, "265", "");
                    player_deck = DelimitedAppender.concat(new StringBuilder(), player_deck, "266|");

                    cardRobotsGlobal++;
                }

                if (result[x].equals("exile_random_hand")){
                    // Draws 0 to 3 until the result differs from the played card's position, then
                    // exiles that hand card.
                    randomHandExile = Utils.randomBetween(0, 3);
                    while(randomHandExile == position)
                        randomHandExile = Utils.randomBetween(0, 3);

                    exileCard(handCardArrayList.get(randomHandExile));
                }

                if (result[x].equals("life_below_armored_above_hp")){

                    if(player.player_life < player.player_maxLife / 2.0)
                        gainArmored(1);
                    else{
                        gainTemporaryMaxHp(4);
						sacrificeHp(Integer.parseInt(card.damageself));
					}
                }

                if (result[x].equals("life_below_heal_above_hp")){

                    if(player.player_life < player.player_maxLife / 2.0)
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    else {
                        gainTemporaryMaxHp(4);
						sacrificeHp(Integer.parseInt(card.damageself));
					}
                }

                if (result[x].equals("life_below_heal_above_shield")){

                    if(player.player_life < player.player_maxLife / 2.0)
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    else {
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }
                }

                if (result[x].equals("life_below_heal_above_poison")){

                    if(player.player_life < player.player_maxLife / 2.0)
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    else {
                        if(enemy1.isAlive)
                            applyPoison(enemy1, Integer.parseInt(card.poison));
                        if(enemy2.isAlive)
                            applyPoison(enemy2, Integer.parseInt(card.poison));
                        if(enemy3.isAlive)
                            applyPoison(enemy3, Integer.parseInt(card.poison));
                    }
                }

                if (result[x].equals("life_below_shield_above_armored")){

                    if(player.player_life < player.player_maxLife / 2.0){
                        int shieldGain = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGain > 0)
                            gainShield(null,true, shieldGain, 1);
                    }else {
                        gainArmored(Integer.parseInt(card.armored));
                    }
                }

                if (result[x].equals("life_below_heal_above_damage")){

                    if(player.player_life < player.player_maxLife / 2.0)
                        playerHeal(false, Integer.parseInt(card.heal), 1);
                    else
                        sacrificeHp(Integer.parseInt(card.damageself));
                }

                if (result[x].equals("mark_target")) {
                    if(target.isAlive)
                        checkAssassinMark(target, true);
                }

                if (result[x].equals("shield_mark")) {

                    int shieldGainE = (Integer.parseInt(card.shield) + checkResistance()) * target.mark;
                    if(shieldGainE > 0)
                        gainShield(null,true, shieldGainE, 1);
                }

                if (result[x].equals("weak_shield_mark")) {

                    applyWeak(target, target.mark);

                    int shieldGainE = (Integer.parseInt(card.shield) + checkResistance()) * target.mark;
                    if(shieldGainE > 0)
                        gainShield(null,true, shieldGainE, 1);
                }

                // The trigger tokens apply only while the target has 0 or 1 marks.
                if (result[x].equals("mark_trigger_poison")) {

                    if(target.isAlive)
                        if(target.mark == 0 || target.mark == 1)
                            applyPoison(target, Integer.parseInt(card.poison));
                }

                if (result[x].equals("mark_trigger_shield")) {

                    if(target.mark == 0 || target.mark == 1){
                        int shieldGainE = Integer.parseInt(card.shield) + checkResistance();
                        if(shieldGainE > 0)
                            gainShield(null,true, shieldGainE, 1);
                    }
                }

                if (result[x].equals("mark_trigger_mark")) {

                    if(enemy1.isAlive)
                        if(enemy1.mark == 0)
                            checkAssassinMark(enemy1, true);
                    if(enemy2.isAlive)
                        if(enemy2.mark == 0)
                            checkAssassinMark(enemy2, true);
                    if(enemy3.isAlive)
                        if(enemy3.mark == 0)
                            checkAssassinMark(enemy3, true);
                }

                if (result[x].equals("weak_mark")) {
                    applyWeak(target, target.mark);
                }

                // Reaching 3 marks grants dodge and exiles this card. Fewer marks only add a mark.
                if (result[x].equals("mark_remove_dodge")) {
                   if(target.isAlive)
                    if(target.mark == 3){
                        gainDodge();
                        exileCard(card);
                        mark_target_dodge = true;
                    }else {
                        checkAssassinMark(target,true);
                    }
                }

                if (result[x].equals("gain_dodge")) {
                    gainDodge();
                }

                if (result[x].equals("shield_cannon")) {

                    // Shield is multiplied by upgrade_service_count + 1. (4 + 1) * 3 gives 15.
                    int total_shield = (Integer.parseInt(card.shield) + checkResistance()) *
                            (player.upgrade_service_count + 1);

                    if(total_shield > 0)
                    gainShield(null,true, total_shield, 1);
                }

                if (result[x].equals("weak_cannon")) {
                    applyWeak(target, player.upgrade_service_count + 1);
                }

                // After the treasure has been found, the first captain play also grants 1 mana.
                // triggered_captain keeps it from repeating.
                if (result[x].equals("pirate_captain")){
                    pirateValue = pirateValue + (player.upgrade_service_count + 1);
                    textViewPirate.setText(String.valueOf(pirateValue));

                    if(captain_treasure){
                        if(!triggered_captain){
                            setMana(1,false);
                            triggered_captain = true;
                        }
                    }
                }

                if (result[x].equals("pirate_cannon_charge")){
                    pirateValue = pirateValue + 1;
                    textViewPirate.setText(String.valueOf(pirateValue));
                }

                if (result[x].equals("cursed_x_cannon_charge")){

                    // Adds (upgrades + 1) * 2 and doubles that while cursed. With 1 upgrade that
                    // is 4, or 8 when cursed.
                    pirateValue = pirateValue + (player.upgrade_service_count + 1) * 2;
                    if(player.player_curse > 0)
                        pirateValue = pirateValue + (player.upgrade_service_count + 1) * 2;

                    textViewPirate.setText(String.valueOf(pirateValue));
                }

                if (result[x].equals("random_aimed")) {

                    randomDamageDebuff(0,0,0,
                            0,0,0,0, 1, 1, 1 ,false, 1);
                }

                if (result[x].equals("target_aimed")) {

                    checkAimed(target, false);
                }

                if (result[x].equals("rune_trigger_evoke")) {
                   checkActiveRune = true;
                }

                if (result[x].equals("trigger_rune_green")) {
                    triggerRuneGreen();
                }

                if (result[x].equals("trigger_rune_red")) {
                    triggerRuneRed();
                }

                if (result[x].equals("trigger_rune_blu")) {
                    triggerRuneBlue();
                }

                if (result[x].equals("trigger_rune_yellow")) {
                    triggerRedYellow();
                }

                // Black fires all four rune triggers in the order green, red, blue, yellow.
                if (result[x].equals("trigger_rune_black")) {
                    triggerRuneGreen();
                    triggerRuneRed();
                    triggerRuneBlue();
                    triggerRedYellow();
                }
            }

            if(result[x].equals("overcharged_double_electrify") && player.player_overcharged){

                if(enemy1.isAlive)
                    applyElectrify(enemy1, 2);

                if(enemy2.isAlive)
                    applyElectrify(enemy2, 2);

                if(enemy3.isAlive)
                    applyElectrify(enemy3, 2);
            }

            if (result[x].equals("remove_card")) {
                removeCard(card);
            }

        }

        // Runs once per card after the loop, even when a gate or triforce stopped it early.
        // Upgraded, it burns every living enemy for 2. Otherwise it sends one random burn of 2.
        if(skill_shaman)
            if(player.player_skill_upgrade){

                if(enemy1.isAlive)
                    applyBurn(enemy1,2);
                if(enemy2.isAlive)
                    applyBurn(enemy2,2);
                if(enemy3.isAlive)
                    applyBurn(enemy3,2);
            }else {
                randomDamageDebuff(0,0,0,0,2,
                        0,0,0, 3,2,false, 1);
            }

        // The combat/magic flags apply only to the card being resolved.
        isCombatCard = false;
        isMagicCard = false;

        // During meditation each played card removes one monk point after all of its effects.
        if(skill_monk && player.monkMeditation)
        removeMonkPoint();
    }
}
