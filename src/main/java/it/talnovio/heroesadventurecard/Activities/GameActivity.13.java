package it.talnovio.heroesadventurecard.Activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;
import it.talnovio.heroesadventurecard.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import unnamed.StringFormatter;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;

/**
* Main game screen controller: hand, enemies, card dialogs, relics and combat effects.
*/
public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    // Helper for custom fonts
    private FontHelper fh;
    // Game log, one HTML line per event.
    private LineLimitedStringBuilder gameLogString = new LineLimitedStringBuilder(100);
    // Mana counter.
    private TextView textViewMana;
    // Second enemy card.
    private EnemyCard enemy2 = new EnemyCard(false);
    // Dialog for choosing a card from a pile.
    private Dialog dialogCardDraw;
    // The player instance.
    private Player player = new Player();
    // Front image for class effects (e.g. arrows).
    private ImageView effectClassFront;
    // Overlay showing damage on the player.
    private ImageView damageEffectPlayer;
    // Passed to the card list adapter.
    private int cardSkeletonGlobal = 0;
    // Ghost staff skill bonus.
    private boolean skill_ghost_staff = false;

    /**
     * Changes mana by i, which may be negative. z bypasses Silence and Overcharged. Both only
     * block positive gains, so costs are always deducted.
     */
    private void setMana(int i, boolean z) {
        Player player = this.player;
        // While silenced, a positive gain is dropped entirely, and with the ghost staff skill the
        // blocked gain triggers a damage debuff instead.
        if (player.player_silence > 0 && i > 0 && !z) {
            this.gameLogString.appendLine("No <font color=yellow>Mana</font> gained due to Silence");
            showMessage(getString(R.string.silenced), false, 0, 0, 0, 0, 800L);
            if (this.skill_ghost_staff) {
                randomDamageDebuff(11, 0, 0, 0, 0, 0, 0, 0, 3, 2, false, 1);
                return;
            }
            return;
        }
        // When overcharged, a positive gain goes to gainManaOvercharged and player_mana is left as
        // it was.
        if (player.player_overcharged && i > 0 && !z) {
            gainManaOvercharged(false);
            return;
        }
        if (i > 0) {
            StringFormatter.appendFormatted("You gain ", i, " <font color=yellow>Mana</font>", this.gameLogString);
        }
        Player player2 = this.player;
        player2.player_mana += i;
        // Only the lower bound is enforced here: 2 mana plus -5 leaves 0, not -3.
        if (player2.player_mana < 0) {
            this.player.player_mana = 0;
        }
        TextView textView = this.textViewMana;
        StringBuilder sb = new StringBuilder();
        sb.append(this.player.player_mana);
        sb.append("/");
        DelimitedAppender.appendToView(sb, this.player.player_maxMana, textView);
        // The gain effect plays only for positive changes, after the counter has been redrawn as
        // "mana/max".
        if (i > 0) {
            gainManaEffect();
        }
    }

    // Shows a dialog to pick a card from a pile; "where" selects what happens to the picked card.
    private void showCardDrawDialog(HeroCard card, String handPosition, String where, ArrayList<HeroCard> cardDrawList) {
        if (isFinishing() || isDestroyed()) {
            Log.w("CARD_DIALOG", "Skipping card dialog because activity is finishing or destroyed");
            return;
        }
        // Any earlier pick dialog is closed first, so at most one is tracked in dialogCardDraw.
        dismissCardDrawDialog();
        final Dialog dialog = new Dialog(this);
        this.dialogCardDraw = dialog;
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // window throws.
        dialog.requestWindowFeature(1);
        this.dialogCardDraw.setContentView(R.layout.tab_choose_card);
        this.dialogCardDraw.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // A dialog replaced by a newer one may be dismissed later. Only the current dialog
                // may clear the shared state, or a stale dismiss would reset the state of the new
                // dialog.
                if (GameActivity.getDialogCardDraw(GameActivity.this) == dialog) {
                    GameActivity.onCardDrawDialogDismissed(GameActivity.this);
                }
            }
        });
        try {
            // A transparent window background lets the layout's own frame show. If this fails, the
            // error is logged and the dialog still opens.
            this.dialogCardDraw.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Dialog "), "ErrorDialog");
        }
        TextView textView = (TextView) this.dialogCardDraw.findViewById(R.id.textRemoveTransformDuplicate);
        StringBuilder sb = new StringBuilder();
        // The "choose from" prefix is added only when a card triggered the dialog. The modes that
        // build a new StringBuilder drop that prefix, and an unknown mode keeps just the prefix or
        // an empty title.
        if (card != null) {
            sb.append(getString(R.string.text_game_chose_from));
            sb.append(" ");
        }
        if (where.equals("deck")) {
            sb.append(getString(R.string.text_game_draw_pile));
        } else if (where.equals("grave") || where.equals("duplicate")) {
            sb.append(getString(R.string.text_game_discard_pile));
        } else if (where.equals("destroy") || where.equals("remove") || where.equals("destroy_copy")) {
            sb.append(getString(R.string.text_game_exile_pile));
        } else if (where.equals("robot")) {
            sb = new StringBuilder();
            sb.append(getString(R.string.text_game_activation));
        } else if (where.equals("plant") || where.equals("genie")) {
            sb = new StringBuilder();
            sb.append(getString(R.string.text_merchant_transform_title));
        } else if (where.equals("spell")) {
            sb = new StringBuilder();
            sb.append(getString(R.string.text_game_spell));
        } else if (where.equals("relic")) {
            sb = new StringBuilder();
            sb.append(getString(R.string.text_game_relic));
        }
        textView.setText(sb);
        this.fh.setFont(textView);
        ((Button) this.dialogCardDraw.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        ListGenericCardAdapter listGenericCardAdapter = new ListGenericCardAdapter(this, cardDrawList, this.cardSkeletonGlobal);
        listGenericCardAdapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {
            public void onItemClick(View view, int i) {
                ArrayList list = cardDrawList;
                // A click may report a position outside the list, e.g. during a layout change.
                // Such clicks are logged and ignored.
                if (list == null || i < 0 || i >= list.size()) {
                    ArrayList list1 = cardDrawList;
                    Log.w("CARD_DIALOG", "Ignoring invalid card selection at position " + i + " with size " + (list1 == null ? -1 : list1.size()));
                    return;
                }
                HeroCard selectedCard = (HeroCard) cardDrawList.get(i);
                // With a null card, a pick does nothing except in "spell" mode.
                if (card != null || where.equals("spell")) {
                    // In every other mode the picked card replaces the hand slot. handPosition
                    // must be a decimal index string, or parseInt throws NumberFormatException.
                    if (!where.equals("remove") && !where.equals("duplicate") && !where.equals("relic") && !where.equals("spell")) {
                        // Card 145 runs its effect before it is placed into the hand.
                        if (selectedCard.id.equals("145")) {
                            GameActivity.runCard145Effect(GameActivity.this);
                        }
                        GameActivity.getHandCardArrayList(GameActivity.this).set(Integer.parseInt(handPosition), selectedCard);
                        // The trigger uses the global card list entry at the card's id, so every
                        // id must be a valid index into that list.
                        GameActivity.this.drawCardTrigger((HeroCard) GameActivity.getGlobalCardList(GameActivity.this).get(Integer.parseInt(selectedCard.id)));
                    }
                    if (where.equals("deck")) {
                        GameActivity.getDeckList(GameActivity.this).remove(selectedCard);
                        GameActivity.getDeckCountView(GameActivity.this).setText(String.valueOf(GameActivity.getDeckList(GameActivity.this).size()));
                        GameActivity.getGraveCountView(GameActivity.this).setText(String.valueOf(GameActivity.getGraveList(GameActivity.this).size()));
                    } else if (where.equals("grave")) {
                        GameActivity.getGraveList(GameActivity.this).remove(selectedCard);
                        GameActivity.getGraveCountView(GameActivity.this).setText(String.valueOf(GameActivity.getGraveList(GameActivity.this).size()));
                    } else if (where.equals("duplicate")) {
                        // One copy is made per point of current mana, so with 0 mana nothing is
                        // duplicated and the grave count is only refreshed.
                        for (int i2 = 0; i2 < GameActivity.getPlayer(GameActivity.this).player_mana; i2++) {
                            GameActivity.this.duplicateCard(selectedCard);
                        }
                        GameActivity.getGraveCountView(GameActivity.this).setText(String.valueOf(GameActivity.getGraveList(GameActivity.this).size()));
                    } else if (where.equals("destroy_copy")) {
                        // The exile pile size is checked before the selected card is removed from
                        // it. A rarity "0" card is never copied back to the deck.
                        if (!selectedCard.rarity.equals("0") && GameActivity.getExileList(GameActivity.this).size() <= 1) {
                            GameActivity.this.deckCard(selectedCard);
                            GameActivity.this.addCounter(selectedCard);
                            GameActivity.getDeckCountView(GameActivity.this).setText(String.valueOf(GameActivity.getDeckList(GameActivity.this).size()));
                        }
                        // Card id 136 lowers the necromancy points by its damage value, which must
                        // parse as an int. This happens both here and in "destroy".
                        if (Integer.parseInt(selectedCard.id) == 136) {
                            GameActivity gameActivity = GameActivity.this;
                            GameActivity.setNecromancyPoints(gameActivity, GameActivity.getNecromancyPoints(gameActivity) - Integer.parseInt(selectedCard.damage));
                            GameActivity.getNecromancyPointsView(GameActivity.this).setText(String.valueOf(GameActivity.getNecromancyPoints(GameActivity.this)));
                        }
                        GameActivity.getExileList(GameActivity.this).remove(selectedCard);
                        GameActivity.getExileCountView(GameActivity.this).setText(String.valueOf(GameActivity.getExileList(GameActivity.this).size()));
                    } else if (where.equals("destroy")) {
                        GameActivity.getExileList(GameActivity.this).remove(selectedCard);
                        GameActivity.getExileCountView(GameActivity.this).setText(String.valueOf(GameActivity.getExileList(GameActivity.this).size()));
                        if (Integer.parseInt(selectedCard.id) == 136) {
                            GameActivity gameActivity2 = GameActivity.this;
                            GameActivity.setNecromancyPoints(gameActivity2, GameActivity.getNecromancyPoints(gameActivity2) - Integer.parseInt(selectedCard.damage));
                            GameActivity.getNecromancyPointsView(GameActivity.this).setText(String.valueOf(GameActivity.getNecromancyPoints(GameActivity.this)));
                        }
                    } else if (where.equals("remove")) {
                        GameActivity.getExileList(GameActivity.this).remove(selectedCard);
                        GameActivity.getExileCountView(GameActivity.this).setText(String.valueOf(GameActivity.getExileList(GameActivity.this).size()));
                        GameActivity.this.removeCard(selectedCard);
                    } else if (!where.equals("relic")) {
                        where.equals("spell");
                    }
                    // The first chain handles the picked card. This second chain decides what
                    // becomes of the card that opened the dialog.
                    if (where.equals("remove")) {
                        GameActivity.getGraveList(GameActivity.this).add(card);
                        GameActivity.getGraveCountView(GameActivity.this).setText(String.valueOf(GameActivity.getGraveList(GameActivity.this).size()));
                        // In "remove" mode the played card goes to the discard pile and its hand
                        // slot is refilled from the draw pile.
                        GameActivity.this.setHandCardArrayList("draw_pile", handPosition);
                    } else if (where.equals("relic")) {
                        if (GameActivity.this.checkRelicEmpty()) {
                            GameActivity.setRelicState(GameActivity.this, "reset");
                            GameActivity.this.setHandCardArrayList("draw_pile", handPosition);
                        } else {
                            GameActivity.getGraveList(GameActivity.this).add(card);
                            GameActivity.getGraveCountView(GameActivity.this).setText(String.valueOf(GameActivity.getGraveList(GameActivity.this).size()));
                            GameActivity.this.setHandCardArrayList("draw_pile", handPosition);
                        }
                    } else if (where.equals("duplicate")) {
                        GameActivity.this.setHandCardArrayList("draw_pile", handPosition);
                    } else if (where.equals("robot")) {
                        SoundManager.getInstance().play(R.raw.activation);
                        GameActivity.setCardRobotsGlobal(GameActivity.this, GameActivity.getCardRobotsGlobal(GameActivity.this) + 1);
                        GameActivity.getGameAdapter(GameActivity.this).updateCardWithRotation(Integer.parseInt(handPosition));
                    } else if (where.equals("plant") || where.equals("genie")) {
                        SoundManager.getInstance().play(R.raw.quest_complete);
                        GameActivity.getGameAdapter(GameActivity.this).updateCardWithRotation(Integer.parseInt(handPosition));
                    } else if (where.equals("spell")) {
                        SoundManager.getInstance().play(R.raw.quest_complete);
                    } else if (where.equals("destroy_copy")) {
                        GameActivity.getGameAdapter(GameActivity.this).updateCardWithRotation(Integer.parseInt(handPosition));
                    } else {
                        // A card whose text contains "exile" skips the discard pile.
                        // "dead_not_exile" also contains "exile", so such cards reach the discard
                        // pile only when the world is "reignofdead". Here card is never null,
                        // because the null-card "spell" case is handled above.
                        if (!card.text.contains("exile") || (card.text.contains("dead_not_exile") && GameActivity.getPlayerWorld(GameActivity.this).equals("reignofdead"))) {
                            GameActivity.getGraveList(GameActivity.this).add(card);
                            GameActivity.getGraveCountView(GameActivity.this).setText(String.valueOf(GameActivity.getGraveList(GameActivity.this).size()));
                        }
                        GameActivity.getGameAdapter(GameActivity.this).updateCardWithRotation(Integer.parseInt(handPosition));
                    }
                    // The dialog is dismissed before wound damage, stats and cost are applied.
                    // Because it is still current, its dismiss listener runs and clears the
                    // tracked dialog.
                    GameActivity.getDialogCardDraw(GameActivity.this).dismiss();
                    if (GameActivity.getPlayer(GameActivity.this).player_wound > 0) {
                        GameActivity.this.damageWound();
                    }
                    GameActivity.applyEmptyCardAttribute(GameActivity.this, card);
                    GameActivity.this.cardsPlayedStats(card, String.valueOf(handPosition));
                    if (where.equals("relic")) {
                        if (selectedCard.id.equals("208")) {
                            // The relic state is a list of picked relic ids, each followed by "|",
                            // e.g. "208|213|". Every known id also applies one player debuff with
                            // its own code.
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "208|");
                            GameActivity.this.randomDamageDebuff(30, 0, 0, 0, 0, 0, 0, 1, 1, 1, false, 1);
                            GameActivity.this.applyDebuffPlayer(2, 1);
                        } else if (selectedCard.id.equals("209")) {
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "209|");
                            GameActivity.this.gainOrLoseCoin(20, true);
                            GameActivity.this.applyDebuffPlayer(5, 1);
                        } else if (selectedCard.id.equals("210")) {
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "210|");
                            GameActivity.healPlayerUnflagged(GameActivity.this, 8, 1);
                            GameActivity.this.applyDebuffPlayer(6, 1);
                        } else if (selectedCard.id.equals("211")) {
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "211|");
                            if (GameActivity.getEnemyOne(GameActivity.this).isAlive) {
                                GameActivity.applyEnemyEffect(GameActivity.this, GameActivity.getEnemyOne(GameActivity.this));
                            }
                            if (GameActivity.getEnemyTwo(GameActivity.this).isAlive) {
                                GameActivity.applyEnemyEffect(GameActivity.this, GameActivity.getEnemyTwo(GameActivity.this));
                            }
                            if (GameActivity.getEnemyThree(GameActivity.this).isAlive) {
                                GameActivity.applyEnemyEffect(GameActivity.this, GameActivity.getEnemyThree(GameActivity.this));
                            }
                            GameActivity.this.applyDebuffPlayer(3, 1);
                        } else if (selectedCard.id.equals("212")) {
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "212|");
                            GameActivity.runAllEnemyTrigger(GameActivity.this);
                            GameActivity.this.applyDebuffPlayer(4, 1);
                        } else if (selectedCard.id.equals("213")) {
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "213|");
                            GameActivity.runGainDoubleDamage(GameActivity.this);
                            GameActivity.removeOvercharged(GameActivity.this);
                            GameActivity.this.applyDebuffPlayer(7, 1);
                        } else if (selectedCard.id.equals("214")) {
                            GameActivity.setRelicState(GameActivity.this, GameActivity.getRelicState(GameActivity.this) + "214|");
                            GameActivity.runGainArmored(GameActivity.this, 2);
                            GameActivity.this.applyDebuffPlayer(1, 1);
                        }
                        // When the relic slots were empty, the state is "reset" and the new id is
                        // appended to it (e.g. "reset" + "208|" = "reset208|"). This check then
                        // wipes the whole string, including that new id.
                        if (GameActivity.getRelicState(GameActivity.this).contains("reset")) {
                            GameActivity.setRelicState(GameActivity.this, "");
                        }
                        // The pirate value goes up by one for every relic pick, whatever the relic
                        // id.
                        GameActivity.setPirateValue(GameActivity.this, GameActivity.getPirateValue(GameActivity.this) + 1);
                        GameActivity.getPirateValueView(GameActivity.this).setText(String.valueOf(GameActivity.getPirateValue(GameActivity.this)));
                    }
                    // Duplicating is free. Every other pick charges the played card's cost after
                    // all the effects above.
                    if (!where.equals("duplicate")) {
                        GameActivity.this.payCardCost(card);
                    }
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) this.dialogCardDraw.findViewById(R.id.recyclerviewremove);
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        recyclerView.setAdapter(listGenericCardAdapter);
        // The activity can start finishing while the dialog is being built. Showing a dialog on a
        // finishing activity throws WindowManager.BadTokenException, so the show is cancelled
        // here.
        if (isFinishing() || isDestroyed()) {
            // The dialog goes through dismissCardDrawDialog only when it is still the tracked one.
            // Otherwise it is dismissed directly.
            if (this.dialogCardDraw == dialog) {
                dismissCardDrawDialog();
            } else if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.w("CARD_DIALOG", "Skipping card dialog show because activity is finishing or destroyed");
            return;
        }
        dialog.show();
    }

    /**
     * i selects the sound and sprite animation. Each target drawable must be an AnimationDrawable,
     * or the cast throws. Codes 19 and any unlisted code play the same slash.
     */
    private void showDamageEffect(int i, EnemyCard enemyCard) {
        if (i == 5) {
            SoundManager.getInstance().play(R.raw.damage_burn);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_burn);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 4) {
            SoundManager.getInstance().play(R.raw.damage_poison);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_poison);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 14) {
            SoundManager.getInstance().play(R.raw.monster_bite);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_bite);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 6) {
            SoundManager.getInstance().play(R.raw.lightning);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_electric);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 18) {
            SoundManager.getInstance().play(R.raw.lightning);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_holy);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 10) {
            // Necromancy plays no sound.
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_necromancy);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 7) {
            // The assassin mark plays on the mark sprite, so the hit sprite stays free.
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemyMarkSprite.setImageResource(R.drawable.sprite_animation_assassin);
            ((AnimationDrawable) enemyCard.imageEnemyMarkSprite.getDrawable()).start();
        } else if (i == 8) {
            // Code 8 animates the shared front image and plays no sound. It and code 16 are the
            // only branches that never touch enemyCard.
            this.effectClassFront.setImageResource(R.drawable.sprite_animation_arrow);
            ((AnimationDrawable) this.effectClassFront.getDrawable()).start();
        } else if (i == 17) {
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_explosion);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 11) {
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_cannon);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 111) {
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_nuke);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 12) {
            SoundManager.getInstance().play(R.raw.rifle);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_mitra);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 13) {
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_laser);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else if (i == 16) {
            SoundManager.getInstance().play(R.raw.swish_attack);
            // Code 16 always animates the second enemy, whichever enemyCard is passed.
            this.enemy2.imageEnemySprite.setImageResource(R.drawable.sprite_animation_ritual_evil);
            ((AnimationDrawable) this.enemy2.imageEnemySprite.getDrawable()).start();
        } else if (i == 19) {
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_slash);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        } else {
            SoundManager.getInstance().play(R.raw.swish_attack);
            enemyCard.imageEnemySprite.setImageResource(R.drawable.sprite_animation_slash);
            ((AnimationDrawable) enemyCard.imageEnemySprite.getDrawable()).start();
        }
    }

    private void showDamageEffectBorder(boolean z) {
        SoundManager.getInstance().play(R.raw.swish_attack);
        ImageView weakReference = new WeakReference<>(this.damageEffectPlayer).get();
        // If the player damage overlay is not set, only the sound plays.
        if (weakReference != null) {
            weakReference.setImageResource(R.drawable.sprite_animation_damage_player);
            ((AnimationDrawable) weakReference.getDrawable()).start();
        }
    }
}
