package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.DelimitedAppender;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private boolean cultistLight;
    private String player_deck;
    private String player_deck_check;
    private String player_world;
    private int enemyType;
    /**
     * A Boolean unboxed in onPause and onResume. It must be assigned before the first lifecycle
     * callback, or the unboxing throws.
     */
    private Boolean is_tournament;

    // REGOLE DUNGEON
    private int player_dungeon_rules = 0;

    private boolean malusActive = false;
    private int malusValue = 0;

    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);

    private int cardAngelsGlobal = 0;
    private int cardDemonsGlobal = 0;
    private int cardFairiesGlobal = 0;
    private int cardBeastmenGlobal = 0;
    private int cardRobotsGlobal = 0;
    private int cardAncientsGlobal = 0;
    private int cardElvesGlobal = 0;
    private int cardDwarvesGlobal = 0;

    private Player player = new Player();

    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();

    /**
     * Must be assigned before onPause, which calls isPlaying without a null check.
     */
    private MediaPlayer mediaPlayer = null;

    // QUEST

    private boolean quest_kill_3 = false;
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

    // SKILL

    private boolean skill_paladin = false;
    private boolean skill_monk = false;
    private boolean skill_warden = false;
    private boolean skill_cultist = false;
    private boolean skill_runemaster = false;

    private boolean skill_dark_sigil = false;
    private boolean skill_opal_stone = false;

    // DIALOGS

    private Dialog dialogPause;

    // PAUSED

    private final Object mPauseLock = new Object();
    private boolean mFinished = false;
    private boolean mPaused = false;

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CARDS", "onPause");
        // The lobby timer runs only outside tournaments. It is stopped here and restarted in
        // onResume.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mPaused = true;
        // The flag is written again under mPauseLock so that threads synchronizing on the lock see
        // the change.
        synchronized (mPauseLock) {
            mPaused = true;
        }
        if (!is_tournament) {
            ((MyApplication) getApplication()).getTimerRun().stopTimer();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("CARDS", "onRestart");
        if (!SoundManager.isMusicMuted()) {
            // Music restarts from the beginning rather than resuming where onPause left it.
            // onResume runs after this as well.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    @Override
    public void onResume() {
        Log.d("CARDS", "onResume");
        super.onResume();
        // An empty hand while the game is not finished is treated as lost state, and the player is
        // sent back to the splash screen.
        if (handCardArrayList.isEmpty() || handCardArrayList.size() == 0) {
            if (!mFinished) {
                Intent intent = new Intent(GameActivity.this, SplashActivity.class);
                // Execution goes on after finish(), so dialogPause and is_tournament must already
                // be set even on this path.
                finish();
                startActivity(intent);
            }
        }
        Utils.hideSystemUI(this);
        mPaused = false;
        // Clearing the flag under mPauseLock before notifyAll means any thread woken from a wait
        // on the lock rechecks and reads false.
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
        if (dialogPause.isShowing()) {
            dialogPause.dismiss();
        }
        if (!is_tournament) {
            ((MyApplication) getApplication()).getTimerRun().startTimer(GameActivity.this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("CARDS", "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    public void payCardCost(HeroCard card_effect) {
        Log.d("COST", "-> " + player.player_cardsPlayedTurn);
        // A corrupted card under cultist costs 2 HP instead of 1 mana, unless dark sigil makes the
        // first card of the turn free. Either way its corruption is cleared.
        if (skill_cultist && card_effect.isCorrupted() && !cultistLight) {
            if (skill_dark_sigil && player.player_cardsPlayedTurn == 1) {
                // no cost
            } else {
                sacrificeHp(2);
            }
            card_effect.setCorrupted(false);
            if (player.player_bonus.contains("cultist2")) {
                if (enemy1.isAlive) applyBurn(enemy1, 1);
                if (enemy2.isAlive) applyBurn(enemy2, 1);
                if (enemy3.isAlive) applyBurn(enemy3, 1);
            }
        } else {
            if (skill_dark_sigil && player.player_cardsPlayedTurn == 1) {
                // no cost
            } else {
                setMana(-1, true);
            }
        }
        // Dark mode clears the corruption in the branch above, so this block runs only in light
        // mode. There a corrupted card still pays the usual mana (free as the first card with dark
        // sigil), and then heals.
        if (skill_cultist && card_effect.isCorrupted() && cultistLight) {
            playerHeal(false, 2, 2);
            card_effect.setCorrupted(false);
            if (player.player_bonus.contains("cultist2")) {
                if (enemy1.isAlive) applyBurn(enemy1, 1);
                if (enemy2.isAlive) applyBurn(enemy2, 1);
                if (enemy3.isAlive) applyBurn(enemy3, 1);
            }
        }
    }

    private int deckSize;

    /**
     * Each call appends to the piles and the race counters without clearing them.
     */
    public void populateDeck() {
        upgradeCardDeckMultiple();
        // split takes a regex, so the pipe must be escaped. Every part must be a numeric index
        // into globalCardList. An empty deck string gives one empty part, which makes parseInt
        // throw.
        String[] deckParts = player_deck.split("\\|");
        player_deck_check = player_deck;
        // deckSize counts only the cards listed in player_deck, start_exile ones included. Cards
        // added below by evokeCard or the malus loops are not counted.
        deckSize = deckParts.length;
        HeroCard tempCard;
        for (int i = 0; i < deckParts.length; i++) {
            tempCard = globalCardList.get(Integer.parseInt(deckParts[i]));
            // SKILL RUNEMASTER
            if (skill_runemaster) {
                // Rune levels are stored as strings. Level 1 or below keeps the card's base
                // values. With level 3: Rune King shield becomes 7, Rune Protector damage 4, Rune
                // Queen weak 3 and Rune Elite damage 7.
                if (tempCard.name.equals("Rune King") && Integer.parseInt(player.lvl_rune_1) > 1) {
                    tempCard.shield = String.valueOf(Integer.parseInt(player.lvl_rune_1) + 4);
                }
                if (tempCard.name.equals("Rune Protector") && Integer.parseInt(player.lvl_rune_2) > 1) {
                    tempCard.damage = String.valueOf(Integer.parseInt(player.lvl_rune_2) + 1);
                }
                if (tempCard.name.equals("Rune Queen") && Integer.parseInt(player.lvl_rune_3) > 1) {
                    tempCard.weak = String.valueOf(Integer.parseInt(player.lvl_rune_3));
                }
                if (tempCard.name.equals("Rune Elite") && Integer.parseInt(player.lvl_rune_4) > 1) {
                    tempCard.damage = String.valueOf(Integer.parseInt(player.lvl_rune_4) + 4);
                }
            }
            // SKILL MONK
            if (skill_monk) {
                // Only one upgrade string can match. Type "1" cards without knowledge gain courage
                // plus the style, and courage is added only if missing.
                if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_1") && tempCard.type.equals("1") && !tempCard.text.contains("knowledge") && !tempCard.text.contains("crane_style")) {
                    if (tempCard.text.contains("courage")) {
                        tempCard.text = tempCard.text + "|" + "crane_style";
                    } else {
                        tempCard.text = tempCard.text + "|" + "courage" + "|" + "crane_style";
                    }
                }
                if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_2") && tempCard.type.equals("1") && !tempCard.text.contains("knowledge") && !tempCard.text.contains("tiger_style")) {
                    if (tempCard.text.contains("courage")) {
                        tempCard.text = tempCard.text + "|" + "tiger_style";
                    } else {
                        tempCard.text = tempCard.text + "|" + "courage" + "|" + "tiger_style";
                    }
                }
                if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_3") && tempCard.type.equals("2") && !tempCard.text.contains("courage") && !tempCard.text.contains("viper_style")) {
                    if (tempCard.text.contains("knowledge")) {
                        tempCard.text = tempCard.text + "|" + "viper_style";
                    } else {
                        // The knowledge value is set to 2 only when the knowledge tag is newly
                        // added. Cards that already had knowledge keep their own value.
                        tempCard.text = tempCard.text + "|" + "knowledge" + "|" + "viper_style";
                        tempCard.knowledge = "2";
                    }
                }
                if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_4") && tempCard.type.equals("2") && !tempCard.text.contains("courage") && !tempCard.text.contains("mantis_style")) {
                    if (tempCard.text.contains("knowledge")) {
                        tempCard.text = tempCard.text + "|" + "mantis_style";
                    } else {
                        tempCard.text = tempCard.text + "|" + "knowledge" + "|" + "mantis_style";
                        tempCard.knowledge = "2";
                    }
                }
                // Unlike the other styles, this upgrade applies to any card type that lacks
                // knowledge.
                if (player.player_skill_upgrade_monk.equals("upgrade_skill_monk_5") && !tempCard.text.contains("knowledge") && !tempCard.text.contains("panda_style")) {
                    if (tempCard.text.contains("courage")) {
                        tempCard.text = tempCard.text + "|" + "panda_style";
                    } else {
                        tempCard.text = tempCard.text + "|" + "courage" + "|" + "panda_style";
                    }
                }
            }
            // Everything above this copy edits the HeroCard stored in globalCardList, not a
            // private copy. A card index that appears twice in the deck therefore finds its monk
            // tag already added, and the contains checks stop it being appended a second time.
            tempCard = new HeroCard(tempCard);
            // start_exile cards begin in the exile pile instead of the draw pile, but addCounter
            // still counts them.
            if (tempCard.text.contains("start_exile"))
                exileCardArrayList.add(tempCard);
            else
                drawCardArrayList.add(tempCard);
            addCounter(tempCard);
            // QUEST
            if (tempCard.text.contains("quest_kill_3")) {
                quest_kill_3 = true;
                quest_kill_3_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_kill_6")) {
                quest_kill_6 = true;
                quest_kill_6_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_burn_50")) {
                quest_burn_50 = true;
                quest_burn_50_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_burn_100")) {
                quest_burn_100 = true;
                quest_burn_100_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_burn_200")) {
                quest_burn_200 = true;
                quest_burn_200_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_poison_100")) {
                quest_poison_100 = true;
                quest_poison_100_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_poison_200")) {
                quest_poison_200 = true;
                quest_poison_200_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_strength_30")) {
                quest_strength_30 = true;
                quest_strength_30_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_resistance_30")) {
                quest_resistance_30 = true;
                quest_resistance_30_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_shield_100")) {
                quest_shield_100 = true;
                quest_shield_100_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_shield_200")) {
                quest_shield_200 = true;
                quest_shield_200_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_fairy_30")) {
                quest_fairy_30 = true;
                quest_fairy_30_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_beastman_30")) {
                quest_beastman_30 = true;
                quest_beastman_30_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_magic_50")) {
                quest_magic_50 = true;
                quest_magic_50_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_magic_30")) {
                quest_magic_30 = true;
                quest_magic_30_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_blood_50")) {
                quest_blood_50 = true;
                quest_blood_50_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_spirit_combat_20")) {
                quest_spirit_combat_20 = true;
                quest_spirit_combat_20_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_spirit_magic_20")) {
                quest_spirit_magic_20 = true;
                quest_spirit_magic_20_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_spirit_defense_20")) {
                quest_spirit_defense_20 = true;
                quest_spirit_defense_20_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_space_commander")) {
                quest_space_commander = true;
                quest_space_commander_id = Integer.parseInt(tempCard.id);
            }
            if (tempCard.text.contains("quest_parrot_trainer")) {
                quest_parrot_trainer = true;
                quest_parrot_trainer_id = Integer.parseInt(tempCard.id);
            }
            // The full-party quests are told apart by card name, not by tag.
            if (tempCard.text.contains("quest_full_party")) {
                if (tempCard.name.contains("Magic Fox")) {
                    quest_full_party_fox = true;
                    quest_full_party_fox_id = Integer.parseInt(tempCard.id);
                }
                if (tempCard.name.contains("Magic Bird")) {
                    quest_full_party_bird = true;
                    quest_full_party_bird_id = Integer.parseInt(tempCard.id);
                }
                if (tempCard.name.contains("Magic Cat")) {
                    quest_full_party_cat = true;
                    quest_full_party_cat_id = Integer.parseInt(tempCard.id);
                }
            }
        }

        // RULES DUNGEON -> 5
        if (is_tournament && player_dungeon_rules == 5) {
            // These evokes come after the deck loop, so they add to the piles without counting
            // toward deckSize.
            if (enemyType == 6 || enemyType == 7) {
                evokeCard(globalCardList.get(286), false, false, false, true);
                evokeCard(globalCardList.get(287), false, false, false, true);
            }
        }

        // SKILL WARDEN
        if (skill_warden && player.player_bonus.contains("warden2")) {
            // This stacks with dungeon rule 5. In a tournament with both active against enemyType
            // 6 or 7, each card is evoked twice.
            evokeCard(globalCardList.get(286), false, false, false, true);
            if (enemyType == 6 || enemyType == 7) {
                evokeCard(globalCardList.get(287), false, false, false, true);
            }
        }

        // MALUS
        if (malusActive && player_world.equals("reignofdead")) {
            // paladin5 cancels the malus for both worlds and shows a message instead.
            if (skill_paladin && player.player_bonus.contains("paladin5")) {
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0, 0, 600L);
            } else {
                // Adds malusValue cards. A value of 0 or less adds none.
                for (int i = 1; i <= malusValue; i++) {
                    drawCardArrayList.add((HeroCard) DelimitedAppender.itemAt(3, globalCardList));
                }
            }
        }
        if (malusActive && player_world.equals("landofgiants")) {
            if (skill_paladin && player.player_bonus.contains("paladin5")) {
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0, 0, 600L);
            } else {
                for (int i = 1; i <= malusValue; i++) {
                    drawCardArrayList.add((HeroCard) DelimitedAppender.itemAt(8, globalCardList));
                }
            }
        }

        // SKILL OPAL STONE
        if (skill_opal_stone) {
            cardAngelsGlobal += 2;
            cardDemonsGlobal += 2;
            cardFairiesGlobal += 2;
            cardBeastmenGlobal += 2;
            cardRobotsGlobal += 2;
            cardAncientsGlobal += 2;
            cardElvesGlobal += 2;
            cardDwarvesGlobal += 2;
        }
    }
}
