package it.talnovio.heroesadventurecard.Activities;

import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import unnamed.MessageBar;

/**
 * Activity that listens for card drags onto its drop targets. A dragged card is identified by its
 * index in handCardArrayList, carried as the clip description label.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private int player_quest_strength_30;
    private int player_quest_magic_50;
    private int player_quest_burn_50;
    private int player_quest_burn_100;
    private int player_quest_burn_200;
    private int player_quest_poison_100;
    private int player_quest_poison_200;
    private int player_quest_shield_100;
    private int player_quest_shield_200;
    private int player_quest_kill_3;
    private int player_quest_kill_6;
    private int player_quest_magic_30;
    private int player_quest_resistance_30;
    private int player_quest_fairy_30;
    private int player_quest_beastman_30;
    private int player_quest_blood_50;
    private int player_quest_spirit_combat_20;
    private int player_quest_spirit_defense_20;
    private int player_quest_spirit_magic_20;
    /**
     * When true, onDrag ignores every drag event and returns false.
     */
    private boolean turnEndedCheck = false;
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    /**
     * Per-kind counters read as damage multipliers by cards whose multipliertarget names that
     * kind.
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
    private Button endTurn;
    private boolean comboTurn = false;
    private int totalDamageSingleCard = 0;
    private int enemyToCheck;
    private MessageBar mSnackBar;
    private FontHelper fh;
    private Animation animBlink;
    private ImageView imageViewMana;
    private int position;
    private SharedPreferences sharedpreferences;
    private Boolean is_tournament;
    private int damageTaken = 0;
    private TextView textViewSecondaryMiner;
    /**
     * Card piles. The drag label indexes only handCardArrayList, so the hand must not be reordered
     * while a drag is in progress.
     */
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> exileCardArrayList = new ArrayList<>();
    private boolean snackBarFired = false;
    /**
     * Starting values written into a card's damage, shield or damageself field each time a card
     * with the matching "increase_" key is picked up.
     */
    private int increase_damage = 2;
    private int increase_damage_knowledge = 4;
    private int increase_damage_losegaincoin = 4;
    private int increase_shield_losegaincoin = 4;
    private int increase_damage_weak = 4;
    private int increase_damage_holy = 4;
    private int increase_damage_sacrifice = 4;
    private int increase_damage_mecha = 4;
    private int increase_scientist = 3;
    private int increase_mechanic = 5;
    private int increase_damage_self = 5;
    private int increase_damage_zombie = 2;
    private String player_deck_check;
    private boolean skill_miner = false;
    private int currentDepth = 0;
    /**
     * Coin price of the miner's next paid play. It doubles after each paid play: 10, 20, 40, 80.
     */
    private int currentCost = 10;
    private int sigils = 0;

    /**
     * Handles one drag event for view v. On drag start it builds the card's info bar from the
     * current multipliers. On drop it plays the card through resolveDrop when mana or miner coins
     * allow it.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Defines a variable to store the action type for the incoming event
        final int action = event.getAction();
        // Returning false here also means the view gets no further events for this drag.
        if (!turnEndedCheck) {
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // End Turn stays disabled until ACTION_DRAG_ENDED re-enables it, so a turn
                    // cannot end in the middle of a drag.
                    endTurn.setClickable(false);
                    totalDamageSingleCard = 0;
                    // Non-text clips fall through to break and return false, which opts this view
                    // out of the drag.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        String KEY = event.getClipDescription().getLabel().toString();
                        HeroCard thisCard = null;
                        try {
                            // An unparsable or out-of-range label restarts the app from
                            // SplashActivity. thisCard stays null and the next line returns false.
                            thisCard = handCardArrayList.get(Integer.parseInt(KEY));
                        } catch (Exception e) {
                            final Intent mainIntent = new Intent(this, SplashActivity.class);
                            finish();
                            startActivity(mainIntent);
                        }
                        if (thisCard == null) return false;
                        // Stays 0 when no branch below matches.
                        int multiplier = 0;
                        // The first matching branch wins. The card-text checks (max-life, quest)
                        // are reached only when multipliertarget matches none of the earlier
                        // values.
                        if (thisCard.multipliertarget.equals("target_skeleton")) {
                            multiplier = cardSkeletonGlobal;
                        } else if (thisCard.multipliertarget.equals("target_duplicate")) {
                            // Each later name match overwrites an earlier one. A name that matches
                            // none of these leaves the multiplier at 0.
                            if (thisCard.name.contains("Wukong"))
                                multiplier = cardWukongGlobal;
                            if (thisCard.name.contains("Wasp"))
                                multiplier = cardWaspGlobal;
                            if (thisCard.name.contains("Masked Swordsman"))
                                multiplier = cardSwordsmanGlobal;
                            if (thisCard.name.contains("Goading Goblin"))
                                multiplier = cardGoblinGlobal;
                        } else if (thisCard.multipliertarget.equals("target_beastmen")) {
                            multiplier = cardBeastmenGlobal;
                        } else if (thisCard.multipliertarget.equals("target_robots")) {
                            multiplier = cardRobotsGlobal;
                        } else if (thisCard.multipliertarget.equals("target_fairies")) {
                            multiplier = cardFairiesGlobal;
                        } else if (thisCard.multipliertarget.equals("target_beastmen_fairies")) {
                            multiplier = cardFairiesGlobal + cardBeastmenGlobal;
                        } else if (thisCard.multipliertarget.equals("target_ancients_fairies")) {
                            multiplier = cardAncientsGlobal + cardFairiesGlobal;
                        } else if (thisCard.multipliertarget.equals("target_angels_demons")) {
                            multiplier = cardAngelsGlobal + cardDemonsGlobal;
                        } else if (thisCard.multipliertarget.equals("target_dwarves_elves")) {
                            multiplier = cardDwarvesGlobal + cardElvesGlobal;
                        } else if (thisCard.multipliertarget.equals("target_beastmen_elves")) {
                            multiplier = cardBeastmenGlobal + cardElvesGlobal;
                        } else if (thisCard.multipliertarget.equals("target_demons")) {
                            multiplier = cardDemonsGlobal;
                        } else if (thisCard.multipliertarget.equals("target_angels")) {
                            multiplier = cardAngelsGlobal;
                        } else if (thisCard.multipliertarget.equals("target_ancients")) {
                            multiplier = cardAncientsGlobal;
                        } else if (thisCard.multipliertarget.equals("target_elves")) {
                            multiplier = cardElvesGlobal;
                        } else if (thisCard.multipliertarget.equals("target_dwarves")) {
                            multiplier = cardDwarvesGlobal;
                        } else if (thisCard.multipliertarget.equals("target_gems")) {
                            multiplier = player.player_gem;
                        } else if (thisCard.multipliertarget.equals("target_sigils")) {
                            multiplier = sigils;
                        } else if (thisCard.multipliertarget.equals("target_debuff")) {
                            multiplier = totalDebuff();
                        } else if (thisCard.multipliertarget.equals("target_exile")) {
                            multiplier = exileCardArrayList.size();
                        } else if (thisCard.multipliertarget.equals("target_four_exile")) {
                            // Integer division: 9 exiled cards give 2, and 3 give 0.
                            multiplier = exileCardArrayList.size() / 4;
                        } else if (thisCard.multipliertarget.equals("target_five_thorns")) {
                            // Integer division: 14 thorns give 2.
                            multiplier = player.player_thorns / 5;
                        } else if (thisCard.multipliertarget.equals("target_grave")) {
                            multiplier = discardCardArrayList.size();
                        } else if (thisCard.multipliertarget.equals("target_party")) {
                            multiplier = checkParty();
                        } else if (thisCard.multipliertarget.equals("target_played")) {
                            multiplier = player.player_cardsPlayedTurn;
                        } else if (thisCard.text.contains("damage_target_hp_kill_daze") || thisCard.text.contains("damage_all_max_hp")) {
                            // Ten percent of max life, rounded down: max life 75 gives 7.
                            multiplier = (player.player_maxLife * 10) / 100;
                        } else if (thisCard.multipliertarget.equals("target_depth")) {
                            multiplier = currentDepth;
                        } else if (thisCard.multipliertarget.equals("target_taken_damage")) {
                            // Damage taken since the baseline stored in preferences. Tournament
                            // runs keep their baseline under a separate key.
                            if (!is_tournament)
                                multiplier = damageTaken - sharedpreferences.getInt("damage_taken", 0);
                            else
                                multiplier = damageTaken - sharedpreferences.getInt("tournamentDamageTaken", 0);
                        } else if (thisCard.multipliertarget.equals("target_hand_angel")) {
                            int angels = 0;
                            // The count covers the whole hand, including the dragged card itself
                            // when it carries the tag.
                            for (HeroCard heroCard : handCardArrayList) {
                                if (heroCard.name.contains("[ANGEL]")) {
                                    angels++;
                                }
                            }
                            multiplier = angels;
                        } else if (thisCard.multipliertarget.equals("target_hand_beastmen")) {
                            int beastmen = 0;
                            for (HeroCard heroCard : handCardArrayList) {
                                if (heroCard.name.contains("[BEASTMAN]")) {
                                    beastmen++;
                                }
                            }
                            multiplier = beastmen;
                        } else if (thisCard.multipliertarget.equals("target_attack")) {
                            int attacks = 0;
                            for (HeroCard heroCard : handCardArrayList) {
                                // Type "1" is counted as an attack and type "2" as magic. The
                                // dragged card is included.
                                if (heroCard.type.equals("1")) {
                                    attacks++;
                                }
                            }
                            multiplier = attacks;
                        } else if (thisCard.multipliertarget.equals("target_magic")) {
                            int magics = 0;
                            for (HeroCard heroCard : handCardArrayList) {
                                if (heroCard.type.equals("2")) {
                                    magics++;
                                }
                            }
                            multiplier = magics;
                        } else if (thisCard.multipliertarget.equals("1")) {
                            multiplier = 1;
                        } else if (thisCard.multipliertarget.equals("2")) {
                            multiplier = 2;
                        } else if (thisCard.multipliertarget.equals("3")) {
                            multiplier = 3;
                        } else if (thisCard.text.contains("quest_kill_3")) {
                            multiplier = player_quest_kill_3;
                        } else if (thisCard.text.contains("quest_kill_6")) {
                            multiplier = player_quest_kill_6;
                        } else if (thisCard.text.contains("quest_magic_30")) {
                            multiplier = player_quest_magic_30;
                        } else if (thisCard.text.contains("quest_magic_50")) {
                            multiplier = player_quest_magic_50;
                        } else if (thisCard.text.contains("quest_burn_50")) {
                            multiplier = player_quest_burn_50;
                        } else if (thisCard.text.contains("quest_burn_100")) {
                            multiplier = player_quest_burn_100;
                        } else if (thisCard.text.contains("quest_burn_200")) {
                            multiplier = player_quest_burn_200;
                        } else if (thisCard.text.contains("quest_poison_100")) {
                            multiplier = player_quest_poison_100;
                        } else if (thisCard.text.contains("quest_poison_200")) {
                            multiplier = player_quest_poison_200;
                        } else if (thisCard.text.contains("quest_shield_100")) {
                            multiplier = player_quest_shield_100;
                        } else if (thisCard.text.contains("quest_shield_200")) {
                            multiplier = player_quest_shield_200;
                        } else if (thisCard.text.contains("quest_strength_30")) {
                            multiplier = player_quest_strength_30;
                        } else if (thisCard.text.contains("quest_resistance_30")) {
                            multiplier = player_quest_resistance_30;
                        } else if (thisCard.text.contains("quest_fairy_30")) {
                            multiplier = player_quest_fairy_30;
                        } else if (thisCard.text.contains("quest_beastman_30")) {
                            multiplier = player_quest_beastman_30;
                        } else if (thisCard.text.contains("quest_blood_50")) {
                            multiplier = player_quest_blood_50;
                        } else if (thisCard.text.contains("quest_spirit_combat_20")) {
                            multiplier = player_quest_spirit_combat_20;
                        } else if (thisCard.text.contains("quest_spirit_magic_20")) {
                            multiplier = player_quest_spirit_magic_20;
                        } else if (thisCard.text.contains("quest_spirit_defense_20")) {
                            multiplier = player_quest_spirit_defense_20;
                        }
                        // This mutates the card in the hand, so both the info bar and the later
                        // drop use the current counter values. The specific keys are tested first
                        // because each one contains "increase_damage".
                        if (thisCard.text.contains("increase_damage")) {
                            if (thisCard.text.contains("increase_damage_sacrifice"))
                                thisCard.damage = String.valueOf(increase_damage_sacrifice);
                            else if (thisCard.text.contains("increase_damage_knowledge"))
                                thisCard.damage = String.valueOf(increase_damage_knowledge);
                            else if (thisCard.text.contains("increase_damage_losegaincoin"))
                                thisCard.damage = String.valueOf(increase_damage_losegaincoin);
                            else if (thisCard.text.contains("hand_electrify_increase_damage"))
                                thisCard.damage = String.valueOf(increase_damage_mecha);
                            else if (thisCard.text.contains("increase_damage_holy"))
                                thisCard.damage = String.valueOf(increase_damage_holy);
                            else if (thisCard.text.contains("increase_damage_weak"))
                                thisCard.damage = String.valueOf(increase_damage_weak);
                            else if (thisCard.text.contains("increase_damage_zombie")) {
                                // The zombie counter sets bleed as well as damage.
                                thisCard.damage = String.valueOf(increase_damage_zombie);
                                thisCard.bleed = String.valueOf(increase_damage_zombie);
                            } else
                                thisCard.damage = String.valueOf(increase_damage);

                        }
                        // Runs after the increase block, so these fixed druid values win over any
                        // value set above.
                        if (thisCard.name.equals("Swipe") && player.player_bonus.contains("druid1")) {
                            thisCard.damage = "16";
                            thisCard.damageother = "10";
                            thisCard.bleed = "4";
                        }
                        if (thisCard.name.equals("Bite") && player.player_bonus.contains("druid1")) {
                            thisCard.damage = "8";
                            thisCard.heal = "4";
                            thisCard.bleed = "6";
                        }
                        if (thisCard.text.contains("increase_scientist"))
                            thisCard.shield = String.valueOf(increase_scientist);

                        if (thisCard.text.contains("increase_shield_losegaincoin"))
                            thisCard.shield = String.valueOf(increase_shield_losegaincoin);

                        // This runs after the increase_damage block and overwrites damage if both
                        // keys are present.
                        if (thisCard.text.contains("increase_mechanic"))
                            thisCard.damage = String.valueOf(increase_mechanic);
                        if (thisCard.text.contains("increase_use_damage"))
                            thisCard.damageself = String.valueOf(increase_damage_self);
                        String comboCheckText = "";
                        //region PLAYER COMBO AND CHECK FOR COLOR CHANGE
                        if (!thisCard.combo.equals("")) {
                            StringBuilder comboText = new StringBuilder();
                            String[] compareArray = thisCard.times.split(",");
                            String[] comboTokenArray = thisCard.combo.split(",");
                            String[] deckCheckTokenArray = player_deck_check.split("\\|");
                            List<String> comboListShow = new ArrayList<>(Arrays.asList(compareArray));
                            List<String> comboListCards = new ArrayList<>(Arrays.asList(comboTokenArray));
                            List<String> comboListDeckRemaining = new ArrayList<>(Arrays.asList(deckCheckTokenArray));
                            int comboCounter = 0;
                            for (int index = 0; index < comboListShow.size(); index++) {
                                if (comboListDeckRemaining.contains(comboListShow.get(index))) {
                                    comboText.append("<font color=" + "green" + ">" + comboListCards.get(index) + "</font>");
                                    comboCounter++;
                                } else {
                                    comboText.append("<font color=" + "red" + ">" + comboListCards.get(index) + "</font>");
                                }
                                if (index + 1 < comboListShow.size()) {
                                    comboText.append(",");
                                } else {
                                    // comboTurn is true only when every entry was found. Example:
                                    // times "a,b" with deck check "a|c" gives one green, one red
                                    // and false. comboTurn is written only for cards that have a
                                    // combo.
                                    if (comboCounter == comboListShow.size()) {
                                        comboTurn = true;
                                    } else {
                                        comboTurn = false;
                                    }
                                }
                            }
                            comboCheckText = comboText.toString();
                        }
                        //endregion
                        if (!snackBarFired) {
                            SoundManager.getInstance().play(R.raw.drag_start);
                            // Under hypnosis the card text is hidden behind "???".
                            if (!player.player_hypnosis) {
                                if (thisCard.name.equals("Captain of the Pirates")) {
                                    mSnackBar = MessageBar.make(v, Utils.fromHtml(Utils.composeCardText(getBaseContext(), thisCard, player.player_resistance, player.player_strength, player.player_weak, player.player_frail, player.upgrade_service_count, comboCheckText, player.player_cardsPlayedTurn, player.monkMeditation)), -2);
                                } else {
                                    if (thisCard.text.contains("damage_shield_coin")) {
                                        // One step per 100 coins, capped at 50: 2750 coins give
                                        // 27, and 8000 give 50.
                                        int pure_multiplier = player.player_coin / 100;
                                        if (pure_multiplier > 50) {
                                            pure_multiplier = 50;
                                        }
                                        mSnackBar = MessageBar.make(v, Utils.fromHtml(Utils.composeCardText(getBaseContext(), thisCard, player.player_resistance, player.player_strength, player.player_weak, player.player_frail, pure_multiplier, comboCheckText, player.player_cardsPlayedTurn, player.monkMeditation)), -2);
                                    } else
                                        mSnackBar = MessageBar.make(v, Utils.fromHtml(Utils.composeCardText(getBaseContext(), thisCard, player.player_resistance, player.player_strength, player.player_weak, player.player_frail, multiplier, comboCheckText, player.player_cardsPlayedTurn, player.monkMeditation)), -2);
                                }
                            } else {
                                mSnackBar = MessageBar.make(v, "???", -2);
                            }
                            View sbView = mSnackBar.view;
                            sbView.setBackgroundResource(R.drawable.snack_background);
                            // The bar's view must contain Material's snackbar_text id for this
                            // lookup and the styling below.
                            TextView tvInfo = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
                            tvInfo.setMaxLines(6);
                            tvInfo.setMinLines(3);
                            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.btn_text_size));
                            fh.setFont(tvInfo);
                            tvInfo.setShadowLayer(6, 3, 3, getResources().getColor(R.color.black));
                            tvInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tvInfo.setGravity(Gravity.CENTER);
                            mSnackBar.show();
                            snackBarFired = true;
                        }
                        v.invalidate();
                        // Returning true keeps this view registered for the rest of the drag.
                        return true;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Tags "1" to "3" map to the three enemies. Any other tag announces nothing,
                    // but it must not be null.
                    String TAG2 = v.getTag().toString();
                    if (TAG2.equals("1"))
                        announce(v, "Enemy " + enemy1.name + ", remaining HP " + enemy1.life);
                    if (TAG2.equals("2"))
                        announce(v, "Enemy " + enemy2.name + ", remaining HP " + enemy2.life);
                    if (TAG2.equals("3"))
                        announce(v, "Enemy " + enemy3.name + ", remaining HP " + enemy3.life);
                    v.invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;
                case DragEvent.ACTION_DROP: {
                    snackBarFired = false;
                    enemyToCheck = 0;
                    // Unlike drag start, a bad label here is not caught and throws.
                    String KEY = event.getClipDescription().getLabel().toString();
                    String TAG = v.getTag().toString();
                    position = Integer.parseInt(KEY);
                    HeroCard thisCard = handCardArrayList.get(Integer.parseInt(KEY));
                    if (player.player_mana > 0) {
                        return resolveDrop(v, event, thisCard, KEY, TAG);
                    }
                    // Without mana, a miner can still play dwarf and excavation cards by paying coins
                    if (skill_miner && player.player_skill_upgrade
                            && (thisCard.name.contains("DWARF") || thisCard.name.contains("Excavation"))
                            && player.player_coin >= currentCost) {
                        boolean dropResolved = resolveDrop(v, event, thisCard, KEY, TAG);
                        // Coins are charged and the price doubled only when the drop actually
                        // resolved.
                        if (dropResolved) {
                            gainOrLoseCoin(currentCost, false);
                            currentCost = currentCost + currentCost;
                            textViewSecondaryMiner.setText(String.valueOf(currentCost));
                        }
                        return dropResolved;
                    }
                    // A miner card that cannot be afforded gets the no-money message instead of
                    // the mana blink.
                    if (skill_miner && player.player_skill_upgrade
                            && (thisCard.name.contains("DWARF") || thisCard.name.contains("Excavation"))) {
                        SoundManager.getInstance().play(R.raw.drag_end);
                        showMessage(getString(R.string.text_no_money), false, 0, 0, 0, 0, 800L);
                        return false;
                    }
                    SoundManager.getInstance().play(R.raw.drag_end);
                    imageViewMana.startAnimation(animBlink);
                    showMessage(getString(R.string.no_mana), false, 0, 0, 0, 0, 600L);
                    return false;
                }
                case DragEvent.ACTION_DRAG_ENDED:
                    snackBarFired = false;
                    v.invalidate();
                    // getResult() is true only when a drop target accepted the card.
                    if (event.getResult()) {
                        Log.d("CARDS", "Carte cimitero: " + discardCardArrayList.size());
                        Log.d("CARDS", "Carte mazzo: " + drawCardArrayList.size());
                    } else {
                        Log.d("CARDS", "The drop didn't work.");
                    }
                    int TIME = 400; // time in milliseconds
                    // Hides the damage effect and message text 400 ms after the drag ends, leaving
                    // them briefly visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDamageEffectPlayer(GameActivity.this).setVisibility(View.INVISIBLE);
                            getMessageText(GameActivity.this).setVisibility(View.INVISIBLE);
                        }
                    }, TIME);
                    mSnackBar.dismiss(3);
                    endTurn.setClickable(true);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    snackBarFired = false;
                    v.invalidate();
                    return true;
                default:
                    SoundManager.getInstance().play(R.raw.drag_end);
                    snackBarFired = false;
                    Log.e("CARDS", "Unknown action type received by OnDragListener.");
                    break;
            }
        }
        // Reached when the turn has ended, the clip is not plain text, or the action is unknown.
        return false;
    }
}
