package it.talnovio.heroesadventurecard.Activities;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.Collections;
import unnamed.SnackBar;
import unnamed.ErrorLogger;

public class GameActivity extends AppCompatActivity implements
        View.OnDragListener {

    private GameAdapter gameAdapter;
    private TextView textViewDrawPile;
    private TextView textViewDiscardPile;
    private Button endTurn;
    private SnackBar mSnackBar;
    private Animation bounce;
    private int threadCounter;
    private int enemyToCheck;
    private boolean auto_turn;
    private String player_world;
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    private boolean damage_target_hp_kill_daze = false;
    private boolean damage_target_execute = false;
    private boolean mark_target_dodge = false;
    private boolean turnEndedCheck = false;
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    private boolean timemachineAvaible = true;
    private int cardRobotsGlobal = 0;
    private Player player = new Player();
    private String player_deck;
    private String player_deck_check;
    private TaskEndTurnCardDamage taskEndTurnCardDamage = null;
    private boolean isCombatCard = false;
    private boolean isMagicCard = false;
    private int totalDamageSingleCard = 0;
    private ArrayList<HeroCard> globalCardList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<HeroCard>();
    private boolean noDiscard = false;
    private int attackSavedPosition = 0;
    private boolean warriorbonusTriggered = false;
    private boolean totemShaman = false;
    private boolean beastDruid = false;
    private boolean triggered_companion = false;
    private boolean skill_pirate = false;
    private String treasure_relic = "";
    private boolean captain_treasure = false;
    private boolean skill_twin_sword = false;
    private boolean triggered_twin_sword = false;
    private boolean skill_bright_star = false;
    private final Object mPauseLock = new Object();
    private boolean mFinished = false;
    private boolean mPaused = false;

    /**
     * Resolves a hand card dropped onto a target. position is the card's hand index as a decimal
     * string, and enemy is "1", "2", "3" or "global". Returns false when the drop is rejected and
     * true once the card has been resolved.
     */
    public boolean resolveDrop(View v, DragEvent event, HeroCard card, String position, String enemy) {
        // Reset on every drop so that a previous card's noDiscard cannot suppress this card's
        // discard and refill.
        noDiscard = false;

        if (event == null) {
            Log.d("CARDS", "event è null");
            return false;
        }
        if (event.getClipDescription() == null) {
            Log.d("CARDS", "event.getClipDescription() è null");
            return false;
        }


        //COMBAT
        if (card.type.equals("1")) {
            isCombatCard = true;
        }
        //MAGIC
        if (card.type.equals("2")) {
            isMagicCard = true;
        }

        // While block is active, the hand slot recorded in player_cardsPlayedPosition accepts only
        // play_block cards. position must parse as an int; a non-numeric value throws
        // NumberFormatException.
        if (player.player_block > 0 && player.player_cardsPlayedPosition == Integer.parseInt(position) && !card.text.contains("play_block"))
            return false;

        gameLogString.appendLine("<font color=yellow>Card played: " + card.name + "</font>");

        if(card.text.contains("remove_thorns")){
            // Thorns are spent as a cost. With fewer than card.thorns the play is rejected, so
            // this path never takes player_thorns below zero.
            if(player.player_thorns < Integer.parseInt(card.thorns)){
                SoundManager.getInstance().play(R.raw.drag_end);
                showMessage(getString(R.string.text_impossible_play),false,0,0,0,0,800);
                return false;
            }
            else{
                player.player_thorns -= Integer.parseInt(card.thorns);
                setBuffIcon();
            }
        }

        if (enemy.equals("global") && !card.target.equals("global")) {
            // A play_no_card card with both piles non-empty skips target resolution here. The
            // play_no_card check below then rejects it with the impossible-play message instead of
            // the no-target one.
            if (!card.text.contains("play_no_card") || ((drawCardArrayList.size() <= 0 || this.discardCardArrayList.size() <= 0))) {
                // A global drop resolves only when exactly one enemy is alive. With none alive, or
                // two or more alive, the play is rejected.
                if (this.enemy1.isAlive && !this.enemy2.isAlive && !this.enemy3.isAlive) {
                    if (skill_pirate) {
                        this.enemyToCheck = 1;
                    }
                    enemy = "1";
                } else if (!this.enemy1.isAlive && this.enemy2.isAlive && !this.enemy3.isAlive) {
                    if (skill_pirate) {
                        this.enemyToCheck = 2;
                    }
                    enemy = "2";
                } else if (!this.enemy1.isAlive && !this.enemy2.isAlive && this.enemy3.isAlive) {
                    if (skill_pirate) {
                        this.enemyToCheck = 3;
                    }
                    enemy = "3";
                }else {
                    SoundManager.getInstance().play(R.raw.drag_end);
                    showMessage(getString(R.string.text_no_target), false, 0, 0, 0, 0, 600);
                    return false;
                }
            }

        } else if (enemy.equals("1") && !card.target.equals("global")) {
            if (skill_pirate) {
                if (!card.text.contains("play_no_card") || ((drawCardArrayList.size() <= 0 || this.discardCardArrayList.size() <= 0))) {
                    this.enemyToCheck = 1;
                }
            }

        } else if (enemy.equals("2") && !card.target.equals("global")) {
            if (skill_pirate) {
                if (!card.text.contains("play_no_card") || ((drawCardArrayList.size() <= 0 || this.discardCardArrayList.size() <= 0))) {
                    this.enemyToCheck = 2;
                }
            }

        } else if (enemy.equals("3") && !card.target.equals("global")) {
            if (skill_pirate) {
                if (!card.text.contains("play_no_card") || ((drawCardArrayList.size() <= 0 || this.discardCardArrayList.size() <= 0))) {
                    this.enemyToCheck = 3;
                }
            }

        }
        // Fires when the draw and discard piles are the same size, including when both are empty.
        // triggered_twin_sword is not reset in this method, so it fires once.
        if (skill_twin_sword) {
            if (this.drawCardArrayList.size() == this.discardCardArrayList.size() && !triggered_twin_sword) {
                gainStrength(2, false, true);
                gainDoubleDamage(true);
                triggered_twin_sword = true;
            }
        }
        // play_no_card cards are playable only when the draw pile or the discard pile is empty.
        if (card.text.contains("play_no_card") && ((drawCardArrayList.size() > 0 && this.discardCardArrayList.size() > 0))) {
            SoundManager.getInstance().play(R.raw.drag_end);
            showMessage(getString(R.string.text_impossible_play), false, 0, 0, 0, 0, 800);
            return false;
        }
        if (card.text.contains("unplayable_mana_explode")) {
            SoundManager.getInstance().play(R.raw.drag_end);
            showMessage(getString(R.string.text_impossible_play), false, 0, 0, 0, 0, 800);
            return false;
        }
        // While a triforce enemy is alive, the second card of the turn is played as a normal card
        if (card.text.contains("redraw") && !(this.enemy2.isAlive && this.enemy2.innate.contains("triforce") && this.player.player_cardsPlayedTurn == 2)) {
                if (skill_pirate) {
                    if (enemyToCheck == 1) {
                        checkAimed(enemy1,true);
                    }
                    if (enemyToCheck == 2) {
                        checkAimed(enemy2,true);
                    }
                    if (enemyToCheck == 3) {
                        checkAimed(enemy3,true);
                    }
                }
                // The redraw tokens are tested with separate ifs, not else-ifs, so a text holding
                // several of them runs every matching branch in this order.
                if (card.text.contains("redraw_single_scientist")) {
                    this.applyCardAttribute(card, enemy);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    // Cost is paid here because the payment near the end of this method skips
                    // every redraw_single card.
                    this.payCardCost(card);
                    ArrayList<HeroCard> cardsRobotsList = new ArrayList<HeroCard>();
                    for (HeroCard i : this.discardCardArrayList) {
                        if (i.name.contains("[ROBOT]"))
                            cardsRobotsList.add(i);
                    }

                    if (cardsRobotsList.size() > 0) {
                        int index = Utils.randomBetween(0, cardsRobotsList.size() - 1);
                        // The robot overwrites the played card's slot, so the hand size is
                        // unchanged; position must be a valid hand index.
                        this.handCardArrayList.set(Integer.parseInt(position), cardsRobotsList.get(index));
                        this.drawCardTrigger(cardsRobotsList.get(index));
                        // remove(Object) drops only the first equal entry, so a single copy leaves
                        // the discard pile even when several match.
                        this.discardCardArrayList.remove(cardsRobotsList.get(index));
                        ErrorLogger.updateCountLabel(this.discardCardArrayList, this.textViewDiscardPile);
                        if (!card.text.contains("exile"))
                            this.discardCardArrayList.add(card);
                        this.gameAdapter.updateCardWithRotation(Integer.parseInt(position));

                    } else {
                        if (!card.text.contains("exile"))
                            this.discardCardArrayList.add(card);
                        this.setHandCardArrayList("draw_pile", position);
                    }
                    this.cardsPlayedStats(card, position);
                }

                if (card.text.contains("redraw_shuffle")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    // Only the played card is exiled. The rest of the hand and the whole draw pile
                    // move to discard, which leaves the draw pile empty before the hand is
                    // refilled.
                    this.exileCard(card);
                    this.handCardArrayList.remove(card);
                    for (int i = 0; i < this.handCardArrayList.size(); i++) {
                        this.discardCardArrayList.add(this.handCardArrayList.get(i));
                    }
                    this.handCardArrayList.clear();
                    this.discardCardArrayList.addAll(this.drawCardArrayList);
                    this.drawCardArrayList.clear();

                    this.textViewDiscardPile.setText(String.valueOf(this.discardCardArrayList.size()));
                    this.setHandCardArrayList("draw_pile", null);
                }

                if (card.text.contains("redraw_single_exile_hand")) {
                    // Each dialog gets a copy of its pile, so shuffling or reversing never
                    // reorders the real pile.
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.addAll(this.handCardArrayList);
                    Collections.shuffle(listTemp);
                    this.showCardDrawDialog(card, position, "hand", listTemp);
                }
                if (card.text.contains("redraw_single_hand_grave")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.addAll(this.discardCardArrayList);
                    Collections.shuffle(listTemp);
                    this.showCardDrawDialog(card, position, "grave", listTemp);
                }
                if (card.text.contains("redraw_single_hand_deck")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.addAll(this.drawCardArrayList);
                    Collections.shuffle(listTemp);
                    this.showCardDrawDialog(card, position, "deck", listTemp);
                }
                // Exile lists are reversed so the end of exileCardArrayList is offered first; the
                // draw_exile variant keeps the stored order.
                if (card.text.contains("redraw_single_hand_exile")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.addAll(this.exileCardArrayList);
                    Collections.reverse(listTemp);
                    this.showCardDrawDialog(card, position, "destroy", listTemp);
                }
                if (card.text.contains("redraw_single_hand_draw_exile")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.addAll(this.exileCardArrayList);
                    this.showCardDrawDialog(card, position, "destroy_copy", listTemp);
                }
                if (card.text.contains("redraw_single_exile_remove")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.addAll(this.exileCardArrayList);
                    Collections.reverse(listTemp);
                    this.showCardDrawDialog(card, position, "remove", listTemp);
                }
                if (card.text.contains("redraw_single_duplicate")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    for (HeroCard i : this.discardCardArrayList) {
                        // Rarity 0 cards are never offered for duplication.
                        if (!i.rarity.equals("0")) {
                            listTemp.add(i);
                        }
                    }
                    Collections.shuffle(listTemp);

                    this.showCardDrawDialog(card, position, "duplicate", listTemp);
                }
                if (card.text.contains("redraw_single_robot")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    // These are fixed globalCardList indices, so the list needs at least 146
                    // entries or get throws IndexOutOfBoundsException. Entry 145 is offered only
                    // while timemachineAvaible is true.
                    listTemp.add(this.globalCardList.get(140));
                    listTemp.add(this.globalCardList.get(141));
                    listTemp.add(this.globalCardList.get(142));
                    listTemp.add(this.globalCardList.get(143));
                    listTemp.add(this.globalCardList.get(144));
                    if (timemachineAvaible) {
                        listTemp.add(this.globalCardList.get(145));
                    }
                    this.showCardDrawDialog(card, position, "robot", listTemp);
                }
                if (card.text.contains("redraw_single_relic")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    // Each id is matched together with its trailing '|' in treasure_relic. Relics
                    // already listed there are left out, and if all seven are listed the dialog
                    // gets an empty list.
                    if (!treasure_relic.contains("208|"))
                        listTemp.add(this.globalCardList.get(208));
                    if (!treasure_relic.contains("209|"))
                        listTemp.add(this.globalCardList.get(209));
                    if (!treasure_relic.contains("210|"))
                        listTemp.add(this.globalCardList.get(210));
                    if (!treasure_relic.contains("211|"))
                        listTemp.add(this.globalCardList.get(211));
                    if (!treasure_relic.contains("212|"))
                        listTemp.add(this.globalCardList.get(212));
                    if (!treasure_relic.contains("213|"))
                        listTemp.add(this.globalCardList.get(213));
                    if (!treasure_relic.contains("214|"))
                        listTemp.add(this.globalCardList.get(214));
                    this.showCardDrawDialog(card, position, "relic", listTemp);
                }
                if (card.text.contains("redraw_single_plant")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.add(this.globalCardList.get(193));
                    listTemp.add(this.globalCardList.get(194));
                    listTemp.add(this.globalCardList.get(195));
                    listTemp.add(this.globalCardList.get(196));
                    listTemp.add(this.globalCardList.get(197));
                    this.showCardDrawDialog(card, position, "plant", listTemp);
                }
                if (card.text.contains("redraw_single_genie")) {
                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    listTemp.add(this.globalCardList.get(398));
                    listTemp.add(this.globalCardList.get(399));
                    this.showCardDrawDialog(card, position, "genie", listTemp);
                }
                if (card.text.contains("redraw_single_ultron_battery")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    // The replacement is the globalCardList entry at the played card's numeric id
                    // plus one. card.id must parse as an int and that index must exist.
                    // cardRobotsGlobal counts these evocations.
                    this.evokeCard(this.globalCardList.get(Integer.parseInt(card.id) + 1), true, false, false, false);
                    this.handCardArrayList.set(Integer.parseInt(position), this.globalCardList.get(Integer.parseInt(card.id) + 1));
                    this.cardRobotsGlobal++;
                    this.payCardCost(card);
                }
                if (card.text.contains("redraw_single_treasure")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();
                    if (!captain_treasure) {
                        // The success chance in percent is 25 per service upgrade plus 25: 0
                        // upgrades give 25, 1 gives 50 and 3 gives 100. captain_treasure is never
                        // cleared in this method, so after one success, later treasure plays go
                        // straight to discard and redraw.
                        if (Utils.randomBetween(1, 100) <= ((25 * player.upgrade_service_count) + 25)) {
                            captain_treasure = true;
                            showMessage(getString(R.string.success), false, 0, 0, 0, 0, 1500);
                            this.discardCardArrayList.add(card);
                            this.evokeCard(this.globalCardList.get(Integer.parseInt(card.id) + 1), true, false, false, false);
                            this.handCardArrayList.set(Integer.parseInt(position), this.globalCardList.get(Integer.parseInt(card.id) + 1));
                        } else {
                            showMessage(getString(R.string.failed), false, 0, 0, 0, 0, 1500);
                            this.discardCardArrayList.add(card);
                            this.setHandCardArrayList("draw_pile", position);
                        }
                    } else {
                        this.discardCardArrayList.add(card);
                        this.setHandCardArrayList("draw_pile", position);
                    }
                    this.payCardCost(card);
                }

                if (card.text.contains("redraw_all_hand_grave")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    // The played card is still held in the hand here, so it goes to the discard
                    // pile together with the rest.
                    for (int i = 0; i < this.handCardArrayList.size(); i++) {
                        this.discardCardArrayList.add(this.handCardArrayList.get(i));
                    }
                    this.handCardArrayList.clear();

                    this.textViewDiscardPile.setText(String.valueOf(this.discardCardArrayList.size()));
                    this.setHandCardArrayList("discard_pile", null);
                }

                if (card.text.contains("redraw_all_hand_deck")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    for (int i = 0; i < this.handCardArrayList.size(); i++) {
                        this.discardCardArrayList.add(this.handCardArrayList.get(i));
                    }
                    this.handCardArrayList.clear();

                    this.textViewDiscardPile.setText(String.valueOf(this.discardCardArrayList.size()));
                    this.setHandCardArrayList("draw_pile", null);
                }
                if (card.text.contains("redraw_totem_deck")) {
                    // Unlike the other redraw branches, wound damage here is applied before the
                    // card's own attribute.
                    if (this.player.player_wound > 0)
                        this.damageWound();

                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    this.handCardArrayList.clear();

                    this.textViewDiscardPile.setText(String.valueOf(this.discardCardArrayList.size()));
                    this.setHandCardArrayList("draw_pile", null);
                    totemShaman = false;
                }
                if (card.text.contains("redraw_exile_all")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    // Every hand card, the played one included, is exiled rather than discarded.
                    for (int i = 0; i < this.handCardArrayList.size(); i++) {
                        this.exileCard(this.handCardArrayList.get(i));
                    }
                    this.handCardArrayList.clear();
                    this.setHandCardArrayList("draw_pile", null);
                }

                // beast is matched as a substring, so any text containing it takes this branch.
                // Only the played card is exiled; the rest of the hand is discarded before the
                // evoke refill keyed by card.id.
                if (card.text.contains("beast")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    this.exileCard(card);
                    this.handCardArrayList.remove(card);
                    this.discardCardArrayList.addAll(this.handCardArrayList);
                    this.handCardArrayList.clear();
                    ErrorLogger.updateCountLabel(this.discardCardArrayList, this.textViewDiscardPile);
                    this.setHandCardArrayList("evoke", card.id);
                }
                if (card.text.contains("pumpkin")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    this.exileCard(card);
                    this.handCardArrayList.remove(card);
                    for (int i = 0; i < this.handCardArrayList.size(); i++) {
                        this.discardCardArrayList.add(this.handCardArrayList.get(i));
                    }
                    this.handCardArrayList.clear();
                    ErrorLogger.updateCountLabel(this.discardCardArrayList, this.textViewDiscardPile);
                    this.setHandCardArrayList("pumpkin", card.id);
                }
                // Scientist cards skip the full-hand refresh because their branch either refreshes
                // only the replaced slot or refills it.
                if (!card.text.contains("scientist")) {
                    this.gameAdapter.updateAllCardsWithRotation(true);
                }

                if (card.text.contains("redraw_random_rare_deck")) {
                    this.applyCardAttribute(card, enemy);
                    this.cardsPlayedStats(card, position);

                    if (this.player.player_wound > 0)
                        this.damageWound();

                    ArrayList<HeroCard> listTemp = new ArrayList<HeroCard>();
                    for (HeroCard i : drawCardArrayList) {
                        // Rarity 3 and 99 count as rare. The chosen card leaves the draw pile; if
                        // none is found, the slot is refilled from the draw pile as usual.
                        if (i.rarity.equals("3") || i.rarity.equals("99")) {
                            listTemp.add(i);
                        }
                    }
                    if (listTemp.size() > 0) {
                        int index = Utils.randomBetween(0, listTemp.size() - 1);
                        this.handCardArrayList.set(Integer.parseInt(position), listTemp.get(index));
                        this.drawCardTrigger(listTemp.get(index));
                        drawCardArrayList.remove(listTemp.get(index));
                        ErrorLogger.updateCountLabel(drawCardArrayList, textViewDrawPile);
                    } else {
                        this.setHandCardArrayList("draw_pile", position);
                    }

                }

        } else {


            if (this.player.player_wound > 0)
                this.damageWound();

            if (skill_pirate) {
                if (enemyToCheck == 1) {
                    checkAimed(enemy1,true);
                }
                if (enemyToCheck == 2) {
                    checkAimed(enemy2,true);
                }
                if (enemyToCheck == 3) {
                    checkAimed(enemy3,true);
                }
            }
            this.applyCardAttribute(card, enemy);
            this.cardsPlayedStats(card, position);
            // With the ranger5 bonus, the first Companion card played is resolved twice, the
            // second time with an empty target string. triggered_companion is not reset in this
            // method, so this fires once.
            if (player.player_bonus.contains("ranger5") && card.name.contains("Companion") && !triggered_companion) {
                gameLogString.appendLine("<font color=yellow>Card played: " + card.name + "</font>");
                triggered_companion = true;
                this.applyCardAttribute(card, "");
                this.cardsPlayedStats(card, position);
            }

            // && binds tighter than ||, so when damage_target_hp_kill_daze, damage_target_execute
            // or mark_target_dodge is set, the card skips the discard path whatever its text says.
            // contains("exile") also matches the debuff_not_exile, water_not_exile,
            // mountain_not_exile and dead_not_exile tokens, which is why each of them is ruled out
            // again with its own condition.
            if (card.text.contains("exile") && !(card.text.contains("debuff_not_exile") && totalDebuff() > 0) && !(card.text.contains("space_star_power") && skill_bright_star) && !(card.text.contains("water_not_exile") && player_world.equals("water")) && !(card.text.contains("mountain_not_exile") && player_world.equals("mountainpass")) && !(card.text.contains("dead_not_exile") && player_world.equals("reignofdead")) || (damage_target_hp_kill_daze || damage_target_execute || mark_target_dodge)) {
                // The card is not discarded
                damage_target_hp_kill_daze = false;
                damage_target_execute = false;
                mark_target_dodge = false;
                Log.d("EXILE", "exile2");
            } else {
                Log.d("EXILE", "else");
                // beastDruid, noDiscard, remove_card and remove_deck keep the card out of the
                // discard pile. consume_leaf discards globalCardList entry 192 in place of the
                // played card.
                if (!beastDruid && !noDiscard && !card.text.contains("|remove_card") && !card.text.contains("|remove_deck")) {
                    if(card.text.contains("|consume_leaf")){
                        discardCard(this.globalCardList.get(192));
                    }else{
                        discardCard(card);
                    }
                }
                // With noDiscard the slot is redrawn in place, because the refill from the draw
                // pile below is skipped.
                if(noDiscard){
                    gameAdapter.updateCardWithRotation(Integer.parseInt(position));
                }

                if (card.text.contains("|remove_deck")) {
                    // Only the first occurrence of the id is removed, so one copy leaves the deck
                    // string.
                    this.player_deck = Utils.replaceStringFunctionFirstOcc(this.player_deck, card.id, "");
                }
                if (card.text.contains("|remove_card")) {
                    this.player_deck_check = Utils.replaceStringFunctionFirstOcc(this.player_deck_check, card.id, "");
                }
            }

            if (!noDiscard && !beastDruid)
                this.setHandCardArrayList("draw_pile", position);
        }
        // Cards with redraw_single in their text are never charged here, so the branches that
        // charge them call payCardCost themselves. The name test only matters when noDiscard is
        // set: Hyper Samurai, Laercolas and Gomli then skip the cost, and every other card still
        // pays.
        if (!card.text.contains("redraw_single") && (!(card.name.contains("Hyper Samurai") || card.name.contains("Laercolas") || card.name.contains("Gomli")) || !noDiscard))
            this.payCardCost(card);
        Log.d("QUESTUPGRADE", "fine carta giocata");
        checkQuestCard();
        // Per-card accumulators are cleared so the next card starts from zero.
        totalDamageSingleCard = 0;
        attackSavedPosition = 0;
        warriorbonusTriggered = false;

        // Only exactly zero mana ends the turn. With auto_turn the enemy turn starts at once;
        // otherwise the end-turn button bounces as a prompt.
        if (this.player.player_mana == 0) {

            if (auto_turn && !mFinished) {
                mSnackBar.show(3);
                turnEndedCheck = true;

                endTurn.clearAnimation();
                mPaused = false;
                // mPaused is cleared under mPauseLock, and notifyAll wakes any thread waiting on
                // that lock before the enemy-turn task starts.
                synchronized (mPauseLock) {
                    mPaused = false;
                    mPauseLock.notifyAll();
                }


                checkEndTurnWorldDebuff();
                // The button is disabled first so it cannot start a second end turn while the task
                // runs.
                this.endTurn.setClickable(false);
                endTurn.setBackgroundResource(R.drawable.button_back_disable);
                endTurn.setText(R.string.text_enemy_turn);
                threadCounter = 0;
                taskEndTurnCardDamage = new TaskEndTurnCardDamage();
                taskEndTurnCardDamage.execute(threadCounter);

            } else {
                endTurn.startAnimation(bounce);
            }

        }

        v.invalidate();
        // Many branches above change the discard pile, so its count label is refreshed again on
        // every successful play.
        ErrorLogger.updateCountLabel(this.discardCardArrayList, this.textViewDiscardPile);
        return true;
    }
}
