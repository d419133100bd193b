package it.talnovio.heroesadventurecard.Activities;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import it.talnovio.heroesadventurecard.Adapters.GameAdapter;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import unnamed.AchievementService;
import unnamed.StringFormatter;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;


/**
 * Combat screen that moves HeroCards between draw, hand and discard piles and shows the player's
 * life and mana; it also listens for drag events.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    private int temporaryHp = 0;
    private int cardFairiesGlobal = 0;
    private Player player = new Player();
    private int cardsToDraw = 4;

    private GameAdapter gameAdapter;

    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> drawCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> handCardArrayList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();


    private TextView textViewDrawPile;
    private TextView textViewDiscardPile;
    private boolean cardsSoundFired = false;


    private TextView textViewPlayerHp;
    private TextView textHp;
    private ProgressBar progressPlayer;
    private TextView textViewMana;
    private boolean player_genie_active = false;
    private boolean totemShaman = false;

    private boolean skill_ice_king_sword = false;
    private boolean skill_key_portal = false;
    private boolean skill_circular_shield = false;
    private boolean skill_circular_strike = false;
    private int randomHandExile;

    /**
     * Draws cards into the hand according to source: "draw_pile", "discard_pile", "totem",
     * "evoke", "pumpkin", or any other value, in which case param is the hand index to replace.
     * For "evoke", "pumpkin" and the index case, param must parse as an int.
     */
    public void setHandCardArrayList (String source, String param) {
        Random random = new Random();
        // Refill the draw pile from the discard pile when it runs empty
        if (drawCardArrayList.size() == 0 && !source.equals("discard_pile")) {
            drawCardArrayList.addAll (discardCardArrayList);
            discardCardArrayList.clear();

            if (!cardsSoundFired){
                SoundManager.getInstance().play(R.raw.shuffle);
                cardsSoundFired = true;
            }
            Collections.shuffle(drawCardArrayList);

            if (skill_circular_shield) gainShield(null, true, 10,2);
            if (skill_circular_strike) randomDamageDebuff(
                    10,0,0,0,0,0,0,0,3,2,false,1);
        }



        if (source.equals("draw_pile") &&
                (param == null || param.equals("first_time") || param.equals("saved_card"))) {

            if ("first_time".equals(param)){
                Collections.shuffle(drawCardArrayList);
                saveCombatCard(drawCardArrayList);
                Log.d("CARDS", "Primo ingresso in partita");
            } else if ("saved_card".equals(param)) {
                Log.d("CARDS", "carte già salvate in precedenza");
            }

            if (!cardsSoundFired){
                SoundManager.getInstance().play(R.raw.shuffle);
                cardsSoundFired = true;
            }

            // Fixed indices into globalCardList, so the list must hold at least 398 cards. The
            // param check keeps the recursive null-param draws below from evoking these again.
            if (skill_ice_king_sword && ("first_time".equals(param) || "saved_card".equals(param)))
                evokeCard(globalCardList.get(117), true,
                        false, false, false);
            if (skill_key_portal && ("first_time".equals(param) || "saved_card".equals(param)))
                evokeCard (globalCardList.get(118), true,
                        false, false, false);
            if (player_genie_active && ("first_time".equals(param) || "saved_card".equals(param)))
                evokeCard (globalCardList.get(397), true,
                        false, false, false);


            // Still empty after the refill means both piles were empty. A card comes from
            // getCardFrom instead: 7 when cardFairiesGlobal is at least 8, otherwise 5.
            if (drawCardArrayList.size() == 0) {

                if (cardFairiesGlobal >= 8) {
                    handCardArrayList.add((HeroCard) DelimitedAppender.getCardFrom(7,globalCardList));
                    evokeCard ((HeroCard) DelimitedAppender.getCardFrom(7,globalCardList), true,
                            false, false, false);
                    AchievementService.getInstance().unlock(getString(R.string.achievement_fish_hero));
                } else {
                    handCardArrayList.add((HeroCard) DelimitedAppender.getCardFrom(5,globalCardList));
                    evokeCard ((HeroCard) DelimitedAppender.getCardFrom(5,globalCardList), true,
                            false, false, false);
                }

            } else {
                // The trigger runs while the card is still on top of the draw pile; removal comes
                // last.
                handCardArrayList.add(drawCardArrayList.get(0));
                drawCardTrigger (drawCardArrayList.get(0));
                drawCardArrayList.remove(0);
            }

            while (handCardArrayList.size() < cardsToDraw) setHandCardArrayList("draw_pile", null);
            DelimitedAppender.setTextWithMax(new StringBuilder().append(player.player_mana).append("/"), player.player_maxMana, textViewMana);

        } else if (source.equals("discard_pile")) {
            // Throws if the discard pile is empty, and the loop below keeps drawing until the hand
            // reaches cardsToDraw. Enough discarded cards must exist, since no refill runs for
            // this source.
            int temp = random.nextInt(discardCardArrayList.size());
            handCardArrayList.add(discardCardArrayList.get(temp));
            drawCardTrigger (discardCardArrayList.get(temp));
            discardCardArrayList.remove(temp);

            while (handCardArrayList.size() < cardsToDraw) setHandCardArrayList("discard_pile", null);
        } else if (source.equals("totem")) {
            evokeCard (globalCardList.get(288), true,
                    false, false, false);
            evokeCard (globalCardList.get(289), true,
                    false, false, false);
            evokeCard (globalCardList.get(290), true,
                    false, false, false);
            evokeCard (globalCardList.get(291), true,
                    false, false, false);
            totemShaman = true;
        } else if (source.equals("evoke")) {
            int tmp = Integer.parseInt (param);
            evokeCard (globalCardList.get(tmp+1), true,
                    false, false, false);
            evokeCard (globalCardList.get(tmp+2), true,
                    false, false, false);
            evokeCard (globalCardList.get(tmp+3), true,
                    false, false, false);
            evokeCard (globalCardList.get(tmp+4), true,
                    false, false, false);
        } else if (source.equals("pumpkin")) {
            // Adds the same card four times. It does not check cardsToDraw and does not evoke.
            int tmp = Integer.parseInt (param);
            handCardArrayList.add(globalCardList.get(tmp+1));
            handCardArrayList.add(globalCardList.get(tmp+1));
            handCardArrayList.add(globalCardList.get(tmp+1));
            handCardArrayList.add(globalCardList.get(tmp+1));
        } else {
            // Replace the card at the given hand position; an "exile_random_hand" card also replaces a random one
            boolean isExiledDeck = false;
            // randomHandExile must already hold a valid hand index here; it is not set in this
            // method.
            if (handCardArrayList.get (Integer.parseInt(param)).text.contains("exile_random_hand")) {
                isExiledDeck = true;
                if (drawCardArrayList.size() == 0) {
                    if (cardFairiesGlobal >= 8) {
                        handCardArrayList.set(randomHandExile, (HeroCard) DelimitedAppender.getCardFrom(7,globalCardList));
                        evokeCard ((HeroCard) DelimitedAppender.getCardFrom(7,globalCardList), true,
                                false, false, false);
                        AchievementService.getInstance().unlock(getString(R.string.achievement_fish_hero));
                    } else {
                        handCardArrayList.set(randomHandExile, (HeroCard) DelimitedAppender.getCardFrom(5,globalCardList));
                        evokeCard ((HeroCard) DelimitedAppender.getCardFrom(5,globalCardList), true,
                                false, false, false);
                    }
                } else {
                    handCardArrayList.set(randomHandExile, drawCardArrayList.get(0));
                    drawCardTrigger (drawCardArrayList.get(0));
                    drawCardArrayList.remove(0);
                }
                // Refills again so the replacement of the card at param below still has a pile to
                // draw from.
                if (drawCardArrayList.size() == 0 && !source.equals("discard_pile")) {
                    drawCardArrayList.addAll (discardCardArrayList);
                    discardCardArrayList.clear();

                    if (!cardsSoundFired){
                        SoundManager.getInstance().play(R.raw.shuffle);
                        cardsSoundFired = true;
                    }
                    Collections.shuffle(drawCardArrayList);

                    if (skill_circular_shield) gainShield(null, true, 10,2);
                    if (skill_circular_strike) randomDamageDebuff(
                            10,0,0,0,0,0,0,0,3,2,false,1);
                }
            }

            if (drawCardArrayList.size() == 0) {
                if (cardFairiesGlobal >= 8) {
                    handCardArrayList.set(Integer.parseInt(param), (HeroCard) DelimitedAppender.getCardFrom(7,globalCardList));
                    evokeCard ((HeroCard) DelimitedAppender.getCardFrom(7,globalCardList), true,
                            false, false, false);
                    AchievementService.getInstance().unlock(getString(R.string.achievement_fish_hero));
                } else {
                    handCardArrayList.set(Integer.parseInt(param), (HeroCard) DelimitedAppender.getCardFrom(5,globalCardList));
                    evokeCard ((HeroCard) DelimitedAppender.getCardFrom(5,globalCardList), true,
                            false, false, false);
                }
            } else {

                handCardArrayList.set(Integer.parseInt(param), drawCardArrayList.get(0));
                drawCardTrigger (drawCardArrayList.get(0));
                drawCardArrayList.remove(0);

            }

            // An exile replaced two positions, so both are refreshed. Otherwise only the played
            // slot is redrawn.
            if (isExiledDeck) gameAdapter.updateAllCardsPosition(
                    Integer.parseInt(param), randomHandExile);
            else gameAdapter.updateCardWithRotation(Integer.parseInt(param));
        }
        // Runs after every call, including the nested ones, so the counters track each single
        // draw.
        ErrorLogger.showCardCount(drawCardArrayList, textViewDrawPile);
        ErrorLogger.showCardCount(discardCardArrayList, textViewDiscardPile);
        cardsSoundFired=false;
    }

    /**
     * Shows player life as text and as a percentage bar. player_maxLife must be non-zero, or the
     * integer division throws.
     */
    public void setHpProgressBar() {
        if(temporaryHp > 0){
            DelimitedAppender.setTextWithMax(new StringBuilder().append(player.player_life).append("/"), player.player_maxLife, textViewPlayerHp);
            // Integer percent, truncated: life 37 of max 80 gives 3700 / 80 = 46.
            progressPlayer.setProgress(player.player_life * 100 / player.player_maxLife);
            // With temporary HP the max is shown split into base plus bonus. For example, max 60
            // with temporaryHp 10 builds "\n(50+", and 10 and ")" are passed on to be appended.
            StringFormatter.setTextWithBonus(new StringBuilder().append(player.player_life).append("/").append(player.player_maxLife)
                            .append("\n(").append(player.player_maxLife-temporaryHp).append("+"),
                    temporaryHp, ")",
                    textHp);
        }else {
            DelimitedAppender.setTextWithMax(new StringBuilder().append(player.player_life).append("/"), player.player_maxLife, textViewPlayerHp);
            progressPlayer.setProgress(player.player_life * 100 / player.player_maxLife);
            DelimitedAppender.setTextWithMax(new StringBuilder().append(player.player_life).append("/"), player.player_maxLife, textHp);
        }

    }




}
