package it.talnovio.heroesadventurecard.Activities;

import android.content.SharedPreferences;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    /**
     * Group counters read by checkTarget as multipliers.
     */
    private int cardAngelsGlobal = 0;
    private int cardDemonsGlobal = 0;
    private int cardFairiesGlobal = 0;
    private int cardBeastmenGlobal = 0;
    private int cardRobotsGlobal = 0;
    private int cardAncientsGlobal = 0;
    private int cardElvesGlobal = 0;
    private int cardDwarvesGlobal = 0;
    private int cardWukongGlobal = 0;
    private int cardWaspGlobal = 0;
    private int cardSkeletonGlobal = 0;
    private int cardSwordsmanGlobal = 0;
    private int cardGoblinGlobal = 0;

    private Player player = new Player();
    private int damageTaken = 0;

    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();
    private int currentDepth = 0;

    private SharedPreferences sharedpreferences;
    private boolean checkActiveRune = false;
    private Boolean is_tournament;

    /**
     * Read by checkTarget for "target_sigils".
     */
    private int sigils = 0;

    /**
     * Each rune slot toggles. A call with its id while the flag is set uses it up: the flag is
     * cleared, the effect fires, and a card is evoked only if checkActiveRune was set. A call
     * while the flag is clear re-arms it. Ids other than "0" to "3" only clear checkActiveRune.
     * rune must not be null.
     */
    public void checkRune(String rune) {
        if (rune.equals("0") && player.player_rune_1) {
            player.player_rune_1 = false;
            triggerRuneGreen();
            if (checkActiveRune) {
                // With runemaster5 and at least one debuff, entry 371 is evoked instead of the
                // rune's own entry. runemaster4 doubles either evoke, and the message shows the
                // count.
                if (totalDebuff() > 0 && player.player_bonus.contains("runemaster5")) {
                    // globalCardList must hold at least 372 entries, since entries 273 to 276 and
                    // 371 are read by index.
                    evokeCard(globalCardList.get(371), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(371), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    }
                } else {
                    evokeCard(globalCardList.get(273), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(273), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_green_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_green_evoke, 0, 0, 0, 1000);
                    }
                }
                checkActiveRune = false;
            }
        } else if (rune.equals("0") && !player.player_rune_1) {
            player.player_rune_1 = true;
        }

        if (rune.equals("1") && player.player_rune_2) {
            player.player_rune_2 = false;
            triggerRuneRed();
            if (checkActiveRune) {
                if (totalDebuff() > 0 && player.player_bonus.contains("runemaster5")) {
                    evokeCard(globalCardList.get(371), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(371), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    }
                } else {
                    evokeCard(globalCardList.get(274), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(274), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_red_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_red_evoke, 0, 0, 0, 1000);
                    }
                }
                checkActiveRune = false;
            }
        } else if (rune.equals("1") && !player.player_rune_2) {
            player.player_rune_2 = true;
        }

        if (rune.equals("2") && player.player_rune_3) {
            player.player_rune_3 = false;
            triggerRuneBlue();
            if (checkActiveRune) {
                if (totalDebuff() > 0 && player.player_bonus.contains("runemaster5")) {
                    evokeCard(globalCardList.get(371), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(371), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    }
                } else {
                    evokeCard(globalCardList.get(275), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(275), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_blu_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_blu_evoke, 0, 0, 0, 1000);
                    }
                }
                checkActiveRune = false;
            }
        } else if (rune.equals("2") && !player.player_rune_3) {
            player.player_rune_3 = true;
        }

        if (rune.equals("3") && player.player_rune_4) {
            player.player_rune_4 = false;
            triggerRedYellow();
            if (checkActiveRune) {
                if (totalDebuff() > 0 && player.player_bonus.contains("runemaster5")) {
                    evokeCard(globalCardList.get(371), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(371), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_black_evoke, 0, 0, 0, 1000);
                    }
                } else {
                    evokeCard(globalCardList.get(276), false, true, false, false);
                    if (player.player_bonus.contains("runemaster4")) {
                        evokeCard(globalCardList.get(276), false, true, false, false);
                        showMessage(" + 2", false, R.drawable.rune_yellow_evoke, 0, 0, 0, 1000);
                    } else {
                        showMessage(" + 1", false, R.drawable.rune_yellow_evoke, 0, 0, 0, 1000);
                    }
                }
                checkActiveRune = false;
            }
        } else if (rune.equals("3") && !player.player_rune_4) { player.player_rune_4 = true;
        }
        // Clearing this on every call, even when no rune matched or the matched rune was only
        // re-armed, means a pending evoke never carries over into a later call.
        checkActiveRune = false;
    }

    /**
     * Returns the value named by c.multipliertarget, or 0 when no name matches. multipliertarget
     * must not be null, since equals is called on it.
     */
    public int checkTarget(HeroCard c) {
        int result = 0;
        if (c.multipliertarget.equals("target_skeleton")) {
            result = cardSkeletonGlobal;
        } else if (c.multipliertarget.equals("target_shield")) {
            result = player.player_shield;
        } else if (c.multipliertarget.equals("target_depth")) {
            result = currentDepth;
        } else if (c.multipliertarget.equals("target_taken_damage")) {
            // is_tournament must be set before this branch runs, because unboxing a null Boolean
            // throws. The offset comes from "tournamentDamageTaken" in tournament mode and from
            // "damage_taken" otherwise. For example, a stored 12 and a damageTaken of 20 give 8.
            int offset = !is_tournament ? sharedpreferences.getInt("damage_taken", 0) : sharedpreferences.getInt("tournamentDamageTaken", 0);
            result = damageTaken - offset;
        } else if (c.multipliertarget.equals("target_exile")) {
            result = exileCardArrayList.size();
        } else if (c.multipliertarget.equals("target_four_exile")) {
            // Integer division: 9 exiled cards give 2, and fewer than 4 give 0.
            result = exileCardArrayList.size() / 4;
        } else if (c.multipliertarget.equals("target_five_thorns")) {
            // Also integer division: 14 thorns give 2, and fewer than 5 give 0.
            result = player.player_thorns / 5;
        } else if (c.multipliertarget.equals("target_grave")) {
            result = discardCardArrayList.size();
        } else if (c.multipliertarget.equals("target_deck")) {
            result = drawCardArrayList.size();
        } else if (c.multipliertarget.equals("target_played")) {
            result = player.player_cardsPlayedTurn;
        } else if (c.multipliertarget.equals("target_mana")) {
            result = player.player_mana;
        } else if (c.multipliertarget.equals("target_angels")) {
            result = cardAngelsGlobal;
        } else if (c.multipliertarget.equals("target_demons")) {
            result = cardDemonsGlobal;
        } else if (c.multipliertarget.equals("target_fairies")) {
            result = cardFairiesGlobal;
        } else if (c.multipliertarget.equals("target_beastmen")) {
            result = cardBeastmenGlobal;
        } else if (c.multipliertarget.equals("target_beastmen_fairies")) {
            // Combined targets add two group counts, so a card tagged with both groups may be
            // counted twice if the counters hold it in both.
            result = cardBeastmenGlobal + cardFairiesGlobal;
        } else if (c.multipliertarget.equals("target_ancients_fairies")) {
            result = cardAncientsGlobal + cardFairiesGlobal;
        } else if (c.multipliertarget.equals("target_angels_demons")) {
            result = cardAngelsGlobal + cardDemonsGlobal;
        } else if (c.multipliertarget.equals("target_dwarves_elves")) {
            result = cardDwarvesGlobal + cardElvesGlobal;
        } else if (c.multipliertarget.equals("target_beastmen_elves")) {
            result = cardBeastmenGlobal + cardElvesGlobal;
        } else if (c.multipliertarget.equals("target_robots")) {
            result = cardRobotsGlobal;
        } else if (c.multipliertarget.equals("target_ancients")) {
            result = cardAncientsGlobal;
        } else if (c.multipliertarget.equals("target_elves")) {
            result = cardElvesGlobal;
        } else if (c.multipliertarget.equals("target_dwarves")) {
            result = cardDwarvesGlobal;
        } else if (c.multipliertarget.equals("target_party")) {
            result = checkParty();
        } else if (c.multipliertarget.equals("target_duplicate")) {
            // Names are matched by substring in this order, so a name containing two of these
            // counts as the first. Any other card counts as 1.
            if (c.name.contains("Wukong")) {
                result = cardWukongGlobal;
            } else if (c.name.contains("Wasp")) {
                result = cardWaspGlobal;
            } else if (c.name.contains("Masked Swordsman")) {
                result = cardSwordsmanGlobal;
            } else if (c.name.contains("Goading Goblin")) {
                result = cardGoblinGlobal;
            } else {
                result = 1;
            }
        } else if (c.multipliertarget.equals("target_hand_angel")) {
            int angels = 0;
            // Counts by the tag text inside the card name, not by its type.
            for (HeroCard card : handCardArrayList) { if (card.name.contains("[ANGEL]")) angels += 1; }
            result = angels;
        } else if (c.multipliertarget.equals("target_hand_beastmen")) {
            int beastmans = 0;
            for (HeroCard card : handCardArrayList) { if (card.name.contains("[BEASTMAN]")) beastmans += 1; }
            result = beastmans;
        } else if (c.multipliertarget.equals("target_attack")) {
            int attacks = 0;
            for (HeroCard card : handCardArrayList) {
                // Type "1" is counted as an attack here, and type "2" is counted as magic in the
                // next branch.
                if (card.type.equals("1")) attacks += 1;
            }
            result = attacks;
        } else if (c.multipliertarget.equals("target_magic")) {
            int magic = 0;
            for (HeroCard card : handCardArrayList) {
                if (card.type.equals("2")) magic += 1;
            }
            result = magic;
        } else if (c.multipliertarget.equals("target_debuff")) {
            result = totalDebuff();
        } else if (c.multipliertarget.equals("target_gems")) {
            result = player.player_gem;
        } else if (c.multipliertarget.equals("target_sigils")) {
            result = sigils;
        }
        return result;
    }

    /**
     * Each call lowers weak by 1 on every living enemy that has any, and hides its indicator once
     * it reaches 0. Dead enemies keep their count unchanged.
     */
    public void checkWeak() {
        if (enemy1.isAlive && enemy1.weak > 0) {
            enemy1.weak -= 1;
            enemy1.textEnemyWeak.setText(String.valueOf(enemy1.weak));
            if (enemy1.weak <= 0) {
                enemy1.layout_weak.setVisibility(View.GONE);
                enemy1.weak = 0;
            }
        }

        if (enemy2.isAlive && enemy2.weak > 0) {
            enemy2.weak -= 1;
            enemy2.textEnemyWeak.setText(String.valueOf(enemy2.weak));
            if (enemy2.weak <= 0) {
                enemy2.layout_weak.setVisibility(View.GONE);
                enemy2.weak = 0;
            }
        }
        if (enemy3.isAlive && enemy3.weak > 0) {
            enemy3.weak -= 1;
            enemy3.textEnemyWeak.setText(String.valueOf(enemy3.weak));
            if (enemy3.weak <= 0) {
                enemy3.layout_weak.setVisibility(View.GONE);
                enemy3.weak = 0;
            }
        }
    }

}
