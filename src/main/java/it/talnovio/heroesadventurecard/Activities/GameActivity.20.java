package it.talnovio.heroesadventurecard.Activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;
import unnamed.StringFormatter;

/**
 * Game screen. It also listens for drags onto its views.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener{
    /**
     * Countdown shared by every egg, cocoon and dna_mutation slot; see checkBurn.
     */
    private int eggValue = 3;
    private EnemyCard enemy1 = new EnemyCard(false);
    private EnemyCard enemy2 = new EnemyCard(false);
    private EnemyCard enemy3 = new EnemyCard(false);
    private Player player = new Player();
    private ArrayList<HeroCard> globalCardList = new ArrayList<>();
    private ArrayList<HeroCard> discardCardArrayList = new ArrayList<>();
    private Animation shake;
    private TextView textViewDiscardPile;

    /**
     * These three flags alter burn ticks in checkBurn: magician hat stops the stack from dropping,
     * piercing flames changes the damage flag, and infernal skull doubles damage.
     */
    private boolean skill_magician_hat = false;
    private boolean skill_piercing_flames = false;
    private boolean skill_infernal_skull = false;
    /**
     * Bound to the main looper, so the delayed turn transition runs on the UI thread.
     */
    private final Handler enemyTurnTransitionHandler = new Handler(Looper.getMainLooper());

    /**
     * Resolves the effects that close the enemy phase: burn ticks, slot 3 summons, aura damage,
     * hatching and ghost copying. One second later it advances the round counters, applies
     * start-of-round innates and starts the player's turn.
     */
    public void checkBurn() {

        // Burn damage starts at the burn stack and doubles once for inflammable or ice_core, then
        // once more for infernal skull. A burn of 5 with both deals 20. The stack then drops by 1
        // unless magician hat is set, so an unboosted 3 deals 3, 2, 1 over three rounds.
        if (getEnemy1(this).isAlive && getEnemy1(this).burn > 0) {
            int burnDamage = getEnemy1(this).burn;
            if(getEnemy1(this).innate.contains("inflammable") || getEnemy1(this).innate.contains("ice_core")){
                burnDamage += burnDamage;
            }
            if (skill_infernal_skull){
                burnDamage += burnDamage;
            }
            if(skill_piercing_flames) {
                // Piercing flames changes only the flag passed to applyDamage; the amount stays
                // the same.
                applyDamage(getEnemy1(this), burnDamage, 5, 4, true, 1);
            } else {
                applyDamage(getEnemy1(this), burnDamage, 5, 4, false, 1);
            }
            if (!skill_magician_hat) getEnemy1(this).burn -= 1;
            getEnemy1(this).textEnemyBurn.setText(String.valueOf(getEnemy1(this).burn));
            // Once burn runs out it is clamped at 0 and its badge is hidden.
            if (getEnemy1(this).burn<=0){
                getEnemy1(this).layout_burn.setVisibility(View.GONE);
                getEnemy1(this).burn = 0;
            }
        }

        if (getEnemy2(this).isAlive && getEnemy2(this).burn > 0) {
            int burnDamage = getEnemy2(this).burn;
            if(getEnemy2(this).innate.contains("inflammable") || getEnemy2(this).innate.contains("ice_core")){
                burnDamage += burnDamage;
            }
            if (skill_infernal_skull){
                burnDamage += burnDamage;
            }
            if(skill_piercing_flames) {
                applyDamage(getEnemy2(this), burnDamage, 5, 4, true, 1);
            } else {
                applyDamage(getEnemy2(this), burnDamage, 5, 4, false, 1);
            }
            if (!skill_magician_hat) getEnemy2(this).burn -= 1;
            getEnemy2(this).textEnemyBurn.setText(String.valueOf(getEnemy2(this).burn));
            if (getEnemy2(this).burn<=0){
                getEnemy2(this).layout_burn.setVisibility(View.GONE);
                getEnemy2(this).burn = 0;
            }
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).burn > 0) {
            int burnDamage = getEnemy3(this).burn;
            if(getEnemy3(this).innate.contains("inflammable") || getEnemy3(this).innate.contains("ice_core")){
                burnDamage += burnDamage;
            }
            if (skill_infernal_skull){
                burnDamage += burnDamage;
            }
            if(skill_piercing_flames) {
                applyDamage(getEnemy3(this), burnDamage, 5, 4, true, 1);
            } else {
                applyDamage(getEnemy3(this), burnDamage, 5, 4, false, 1);
            }
            if (!skill_magician_hat) getEnemy3(this).burn -= 1;
            getEnemy3(this).textEnemyBurn.setText(String.valueOf(getEnemy3(this).burn));
            if (getEnemy3(this).burn<=0){
                getEnemy3(this).layout_burn.setVisibility(View.GONE);
                getEnemy3(this).burn = 0;
            }
        }

        // Each slot 3 summon innate adds cards to the discard pile every round while slot 3 lives.
        // paladin5 blocks each of them and shows the blocked message instead. The " + N" text
        // matches the number of cards added.
        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("scarab_prophecy")){
            if (player.player_bonus.contains("paladin5")){
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0,0, 600);
            } else {
                showMessage(" + 1", false, R.drawable.evoke_scarab, 0, 0,0, 1000);
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(9, globalCardList));
                ErrorLogger.refreshDiscardPile(discardCardArrayList, textViewDiscardPile);
            }
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("poisonous_berries")){
            if (player.player_bonus.contains("paladin5")){
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0,0, 600);
            } else {
                showMessage(" + 1", false, R.drawable.evoke_16, 0, 0,0, 1000);
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(1, globalCardList));
                ErrorLogger.refreshDiscardPile(discardCardArrayList, textViewDiscardPile);
            }
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("void_globe")){
            if (player.player_bonus.contains("paladin5")){
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0,0, 600);
            } else {
                showMessage(" + 1", false, R.drawable.evoke_void, 0, 0,0, 1000);
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(4, globalCardList));
                ErrorLogger.refreshDiscardPile(discardCardArrayList, textViewDiscardPile);
            }
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("fish_eater")){
            if (player.player_bonus.contains("paladin5")){
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0,0, 600);
            } else {
                // fish_eater adds three cards, matching its " + 3" message.
                showMessage(" + 3", false, R.drawable.evoke_15, 0, 0,0, 1000);
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(2, globalCardList));
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(2, globalCardList));
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(2, globalCardList));
                ErrorLogger.refreshDiscardPile(discardCardArrayList, textViewDiscardPile);
            }
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("skeleton_army")){
            if (player.player_bonus.contains("paladin5")){
                showMessage(getString(R.string.message_blocked), false, 0, 0, 0,0, 600);
            } else {
                showMessage(" + 1", false, R.drawable.evoke_19, 0, 0,0, 1000);
                discardCardArrayList.add((HeroCard) DelimitedAppender.takeCard(3, globalCardList));
                ErrorLogger.refreshDiscardPile(discardCardArrayList, textViewDiscardPile);
            }
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("fire_breath")){
            animateImageView(getEnemy3(this).imageEnemyCard, android.R.color.holo_red_dark);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Burn is read when the runnable runs, 300 ms later, after this call has
                    // already ticked it down. A slot 3 burn of 1 has become 0 by then, so the
                    // breath deals 4, not 8.
                    int fireDamage = getEnemy3(GameActivity.this).burn > 0 ? calculateDamageAfterShield(null, 8, 0) : calculateDamageAfterShield(null, 4, 0);
                    progressPlayerHp(GameActivity.this, fireDamage, 1);;
                }
            }, 300);
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("desert_thunder")){
            int dannoThunderTotale = 0;
            // 6 damage per living slot 1 and slot 2, so 12 with both. With neither, the effect is
            // skipped, animation included.
            if (getEnemy1(this).isAlive){
                dannoThunderTotale += 6;
            }
            if (getEnemy2(this).isAlive){
                dannoThunderTotale += 6;
            }

            if (dannoThunderTotale>0) {
                animateImageView(getEnemy3(this).imageEnemyCard, android.R.color.holo_red_dark);
                final int thunderDamage = dannoThunderTotale;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressPlayerHp(GameActivity.this, calculateDamageAfterShield(null, thunderDamage, 0), 1);;
                    }
                }, 300);
            }
        }

        // Each living sword_radiance slot hits for 4, plus 4 for every other living sword_radiance
        // slot. With all three, each deals 12 for 36 in total; with slots 1 and 2 only, each deals
        // 8.
        if (getEnemy1(this).isAlive && getEnemy1(this).innate.contains("sword_radiance")){
            int swordDamage;
            if(getEnemy2(this).isAlive && getEnemy2(this).innate.contains("sword_radiance")){
                swordDamage = 8;
            } else {
                swordDamage = 4;
            }
            if(getEnemy3(this).isAlive && getEnemy3(this).innate.contains("sword_radiance")){
                swordDamage += 4;
            }
            playerHpProgress(calculateDamageAfterShield(null, swordDamage, 0), 0, 1);
        }

        if (getEnemy2(this).isAlive && getEnemy2(this).innate.contains("sword_radiance")){
            int swordDamage;
            if(getEnemy1(this).isAlive && getEnemy1(this).innate.contains("sword_radiance")){
                swordDamage = 8;
            } else {
                swordDamage = 4;
            }
            if(getEnemy3(this).isAlive && getEnemy3(this).innate.contains("sword_radiance")){
                swordDamage += 4;
            }
            playerHpProgress(calculateDamageAfterShield(null, swordDamage, 0), 0, 1);
        }

        if (getEnemy3(this).isAlive && getEnemy3(this).innate.contains("sword_radiance")){
            int swordDamage;
            if(getEnemy2(this).isAlive && getEnemy2(this).innate.contains("sword_radiance")){
                swordDamage = 8;
            } else {
                swordDamage = 4;
            }
            if(getEnemy1(this).isAlive && getEnemy1(this).innate.contains("sword_radiance")){
                swordDamage += 4;
            }
            playerHpProgress(calculateDamageAfterShield(null, swordDamage, 0), 0, 1);
        }

        // One countdown serves every egg, cocoon and dna_mutation slot, and it is decremented once
        // per call however many of them exist. Starting at 3 it reads 2, 1, 0, so they all
        // transform on the third call. Nothing here resets it, so the == 0 branches below fire
        // only on that one call.
        eggValue -= 1;

        // This matches when innate is a substring of "egg", not only when it equals it. The
        // isEmpty check is needed because every Java string contains the empty string, so a slot
        // with no innate would otherwise hatch.
        if(getEnemy3(this).isAlive && !getEnemy3(this).innate.isEmpty() && "egg".contains(getEnemy3(this).innate)){
            getEnemy3(this).textEnemyInnate.setText(String.valueOf(eggValue));

            if (eggValue == 0) {
                getEnemy3(this).shield = 0;
                getEnemy3(this).mark = 0;
                getEnemy3(this).poison = 0;
                getEnemy3(this).burn = 0;
                getEnemy3(this).weak = 0;
                getEnemy3(this).electrify = 0;
                getEnemy3(this).bleed = 0;
                getEnemy3(this).isAlive = false;
                getEnemy3(this).textEnemyArmor.setVisibility(View.GONE);
                getEnemy3(this).imageEnemyArmor.setVisibility(View.GONE);
                getEnemy3(this).layout_weak.setVisibility(View.GONE);
                getEnemy3(this).layout_poison.setVisibility(View.GONE);
                getEnemy3(this).layout_burn.setVisibility(View.GONE);
                getEnemy3(this).layout_electrify.setVisibility(View.GONE);
                getEnemy3(this).layout_bleed.setVisibility(View.GONE);
                getEnemy3(this).imageEnemyCard.setAnimation(shake);

                // The layout is hidden and the new enemy populated only when the one-second fade
                // ends.
                getEnemy3(this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getEnemy3(GameActivity.this).layout.setVisibility(View.GONE);
                        SoundManager.getInstance().play(R.raw.dragon_roar);
                        // The hatched slot 3 is refilled with the enemy whose id is one above the
                        // current one. The "null" arguments leave the other slots alone.
                        populateEnemy("null", "null", String.valueOf(getEnemy3(GameActivity.this).id + 1), true);
                    }
                });
            }
        }

        if(getEnemy2(this).isAlive && !getEnemy2(this).innate.isEmpty() && "egg".contains(getEnemy2(this).innate)){
            getEnemy2(this).textEnemyInnate.setText(String.valueOf(eggValue));

            if (eggValue == 0) {
                getEnemy2(this).shield = 0;
                getEnemy2(this).mark = 0;
                getEnemy2(this).poison = 0;
                getEnemy2(this).burn = 0;
                getEnemy2(this).weak = 0;
                getEnemy2(this).electrify = 0;
                getEnemy2(this).bleed = 0;
                getEnemy2(this).isAlive = false;
                getEnemy2(this).textEnemyArmor.setVisibility(View.GONE);
                getEnemy2(this).imageEnemyArmor.setVisibility(View.GONE);
                getEnemy2(this).layout_weak.setVisibility(View.GONE);
                getEnemy2(this).layout_poison.setVisibility(View.GONE);
                getEnemy2(this).layout_burn.setVisibility(View.GONE);
                getEnemy2(this).layout_electrify.setVisibility(View.GONE);
                getEnemy2(this).layout_bleed.setVisibility(View.GONE);
                getEnemy2(this).imageEnemyCard.setAnimation(shake);

                getEnemy2(this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getEnemy2(GameActivity.this).layout.setVisibility(View.GONE);
                        SoundManager.getInstance().play(R.raw.dragon_roar);
                        populateEnemy("null", String.valueOf(getEnemy2(GameActivity.this).id + 1), "null", true);
                    }
                });
            }
        }

        // Same substring rule and empty guard as the egg check; cocoon is only checked on slots 1
        // and 3.
        if(getEnemy1(this).isAlive && !getEnemy1(this).innate.isEmpty() && "cocoon".contains(getEnemy1(this).innate)){
            getEnemy1(this).textEnemyInnate.setText(String.valueOf(eggValue));

            if (eggValue == 0) {
                getEnemy1(this).shield = 0;
                getEnemy1(this).mark = 0;
                getEnemy1(this).poison = 0;
                getEnemy1(this).burn = 0;
                getEnemy1(this).weak = 0;
                getEnemy1(this).electrify = 0;
                getEnemy1(this).bleed = 0;
                getEnemy1(this).isAlive = false;
                getEnemy1(this).textEnemyArmor.setVisibility(View.GONE);
                getEnemy1(this).imageEnemyArmor.setVisibility(View.GONE);
                getEnemy1(this).layout_weak.setVisibility(View.GONE);
                getEnemy1(this).layout_poison.setVisibility(View.GONE);
                getEnemy1(this).layout_burn.setVisibility(View.GONE);
                getEnemy1(this).layout_electrify.setVisibility(View.GONE);
                getEnemy1(this).layout_bleed.setVisibility(View.GONE);
                getEnemy1(this).imageEnemyCard.setAnimation(shake);

                getEnemy1(this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getEnemy1(GameActivity.this).layout.setVisibility(View.GONE);
                        SoundManager.getInstance().play(R.raw.evoke);
                        // A slot 1 cocoon becomes id + 2, unlike the id + 1 used for the other
                        // slots.
                        populateEnemy(String.valueOf(getEnemy1(GameActivity.this).id + 2), "null", "null", true);
                    }
                });
            }
        }

        if(getEnemy3(this).isAlive && !getEnemy3(this).innate.isEmpty() && "cocoon".contains(getEnemy3(this).innate)){
            getEnemy3(this).textEnemyInnate.setText(String.valueOf(eggValue));

            if (eggValue == 0) {
                getEnemy3(this).shield = 0;
                getEnemy3(this).mark = 0;
                getEnemy3(this).poison = 0;
                getEnemy3(this).burn = 0;
                getEnemy3(this).weak = 0;
                getEnemy3(this).electrify = 0;
                getEnemy3(this).bleed = 0;
                getEnemy3(this).isAlive = false;
                getEnemy3(this).textEnemyArmor.setVisibility(View.GONE);
                getEnemy3(this).imageEnemyArmor.setVisibility(View.GONE);
                getEnemy3(this).layout_weak.setVisibility(View.GONE);
                getEnemy3(this).layout_poison.setVisibility(View.GONE);
                getEnemy3(this).layout_burn.setVisibility(View.GONE);
                getEnemy3(this).layout_electrify.setVisibility(View.GONE);
                getEnemy3(this).layout_bleed.setVisibility(View.GONE);
                getEnemy3(this).imageEnemyCard.setAnimation(shake);

                getEnemy3(this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getEnemy3(GameActivity.this).layout.setVisibility(View.GONE);
                        SoundManager.getInstance().play(R.raw.evoke);
                        populateEnemy("null", "null", String.valueOf(getEnemy3(GameActivity.this).id + 1), true);
                    }
                });
            }
        }

        // dna_mutation must equal innate exactly. Unlike eggs and cocoons it also clears aim, and
        // it runs on the same shared countdown.
        if(getEnemy1(this).isAlive && !getEnemy1(this).innate.isEmpty() && "dna_mutation".equals(getEnemy1(this).innate)){
            getEnemy1(this).textEnemyInnate.setText(String.valueOf(eggValue));

            if (eggValue == 0) {
                getEnemy1(this).shield = 0;
                getEnemy1(this).mark = 0;
                getEnemy1(this).poison = 0;
                getEnemy1(this).burn = 0;
                getEnemy1(this).weak = 0;
                getEnemy1(this).electrify = 0;
                getEnemy1(this).bleed = 0;
                getEnemy1(this).isAlive = false;
                getEnemy1(this).isAimed = false;
                getEnemy1(this).textEnemyArmor.setVisibility(View.GONE);
                getEnemy1(this).imageEnemyArmor.setVisibility(View.GONE);
                getEnemy1(this).layout_weak.setVisibility(View.GONE);
                getEnemy1(this).layout_poison.setVisibility(View.GONE);
                getEnemy1(this).layout_burn.setVisibility(View.GONE);
                getEnemy1(this).layout_electrify.setVisibility(View.GONE);
                getEnemy1(this).layout_bleed.setVisibility(View.GONE);
                getEnemy1(this).layout_aimed.setVisibility(View.GONE);
                getEnemy1(this).imageEnemyCard.setAnimation(shake);

                getEnemy1(this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getEnemy1(GameActivity.this).layout.setVisibility(View.GONE);
                        SoundManager.getInstance().play(R.raw.evoke);
                        populateEnemy(String.valueOf(getEnemy1(GameActivity.this).id + 1), "null", "null", true);
                    }
                });
            }
        }

        if(getEnemy2(this).isAlive && !getEnemy2(this).innate.isEmpty() && "dna_mutation".equals(getEnemy2(this).innate)){
            getEnemy2(this).textEnemyInnate.setText(String.valueOf(eggValue));

            if (eggValue == 0) {
                getEnemy2(this).shield = 0;
                getEnemy2(this).mark = 0;
                getEnemy2(this).poison = 0;
                getEnemy2(this).burn = 0;
                getEnemy2(this).weak = 0;
                getEnemy2(this).electrify = 0;
                getEnemy2(this).bleed = 0;
                getEnemy2(this).isAlive = false;
                getEnemy2(this).isAimed = false;
                getEnemy2(this).textEnemyArmor.setVisibility(View.GONE);
                getEnemy2(this).imageEnemyArmor.setVisibility(View.GONE);
                getEnemy2(this).layout_weak.setVisibility(View.GONE);
                getEnemy2(this).layout_poison.setVisibility(View.GONE);
                getEnemy2(this).layout_burn.setVisibility(View.GONE);
                getEnemy2(this).layout_electrify.setVisibility(View.GONE);
                getEnemy2(this).layout_bleed.setVisibility(View.GONE);
                getEnemy2(this).layout_aimed.setVisibility(View.GONE);
                getEnemy2(this).imageEnemyCard.setAnimation(shake);

                getEnemy2(this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getEnemy2(GameActivity.this).layout.setVisibility(View.GONE);
                        SoundManager.getInstance().play(R.raw.evoke);
                        populateEnemy("null", String.valueOf(getEnemy2(GameActivity.this).id + 1), "null", true);
                    }
                });
            }
        }

        if((getEnemy1(this).isAlive && "ghost_image".equals(getEnemy1(this).innate)) || (getEnemy2(this).isAlive && "ghost_image".equals(getEnemy2(this).innate)) || (getEnemy3(this).isAlive && "ghost_image".equals(getEnemy3(this).innate))){

            // Copy the first living ghost onto all three slots, then pick the original at random
            EnemyCard targetGhost = null;

            // targetGhost is the first living slot in order 1, 2, 3, whatever its innate is, so it
            // need not be the slot holding ghost_image. The outer condition guarantees a living
            // slot, so it is never null below.
            if (getEnemy1(this).isAlive) {
                targetGhost = getEnemy1(this);
            } else if (getEnemy2(this).isAlive) {
                targetGhost = getEnemy2(this);
            } else if (getEnemy3(this).isAlive) {
                targetGhost = getEnemy3(this);
            }

            // Only the values 1, 2 and 3 flag a slot in the branch below. Any other value leaves
            // every isOriginal as it was.
            int originalGhost = Utils.randomBetween(1, 3);

            // All three slots are refilled with the same id. The field copies that follow
            // overwrite whatever populateEnemy set for those fields, so they must stay after these
            // calls.
            populateEnemy(String.valueOf(targetGhost.id), "null", "null", true);
            populateEnemy("null", String.valueOf(targetGhost.id), "null", true);
            populateEnemy("null", "null", String.valueOf(targetGhost.id), true);

            // Aim, root, mark, life and statuses all come from targetGhost, so the three slots
            // look identical afterwards.
            getEnemy1(this).isAimed = targetGhost.isAimed;
            getEnemy2(this).isAimed = targetGhost.isAimed;
            getEnemy3(this).isAimed = targetGhost.isAimed;

            getEnemy1(this).isRooted = targetGhost.isRooted;
            getEnemy2(this).isRooted = targetGhost.isRooted;
            getEnemy3(this).isRooted = targetGhost.isRooted;

            checkBorderGhost(getEnemy1(this));
            checkBorderGhost(getEnemy2(this));
            checkBorderGhost(getEnemy3(this));

            getEnemy1(this).mark = targetGhost.mark;
            getEnemy2(this).mark = targetGhost.mark;
            getEnemy3(this).mark = targetGhost.mark;

            checkMarkGhost(getEnemy1(this));
            checkMarkGhost(getEnemy2(this));
            checkMarkGhost(getEnemy3(this));

            getEnemy1(this).life = targetGhost.life;
            getEnemy2(this).life = targetGhost.life;
            getEnemy3(this).life = targetGhost.life;

            // setEnemyHp is called with zeros here so the bars show the copied life.
            setEnemyHp(getEnemy1(this), 0, 0);
            setEnemyHp(getEnemy2(this), 0, 0);
            setEnemyHp(getEnemy3(this), 0, 0);

            removeShield(getEnemy1(this));
            removeShield(getEnemy2(this));
            removeShield(getEnemy3(this));

            applyWeak(getEnemy1(this), targetGhost.weak);
            applyWeak(getEnemy2(this), targetGhost.weak);
            applyWeak(getEnemy3(this), targetGhost.weak);

            applyPoison(getEnemy1(this), targetGhost.poison);
            applyPoison(getEnemy2(this), targetGhost.poison);
            applyPoison(getEnemy3(this), targetGhost.poison);

            applyBurn(getEnemy1(this), targetGhost.burn);
            applyBurn(getEnemy2(this), targetGhost.burn);
            applyBurn(getEnemy3(this), targetGhost.burn);

            applyElectrify(getEnemy1(this), targetGhost.electrify);
            applyElectrify(getEnemy2(this), targetGhost.electrify);
            applyElectrify(getEnemy3(this), targetGhost.electrify);

            applyBleed(getEnemy1(this), targetGhost.bleed);
            applyBleed(getEnemy2(this), targetGhost.bleed);
            applyBleed(getEnemy3(this), targetGhost.bleed);

            animateImageView(getEnemy1(this).imageEnemyCard, android.R.color.holo_purple);
            animateImageView(getEnemy2(this).imageEnemyCard, android.R.color.holo_purple);
            animateImageView(getEnemy3(this).imageEnemyCard, android.R.color.holo_purple);

            Log.d("GHOST", "original: " + originalGhost);

            // Exactly one slot is flagged original when the value is 1, 2 or 3.
            if(originalGhost == 1){
                getEnemy1(this).isOriginal = true;
                getEnemy2(this).isOriginal = false;
                getEnemy3(this).isOriginal = false;
            } else if (originalGhost == 2){
                getEnemy1(this).isOriginal = false;
                getEnemy2(this).isOriginal = true;
                getEnemy3(this).isOriginal = false;
            } else if (originalGhost == 3){
                getEnemy1(this).isOriginal = false;
                getEnemy2(this).isOriginal = false;
                getEnemy3(this).isOriginal = true;
            }
        }

        enemyTurnTransitionHandler.postDelayed(new Runnable() {
            public void run() {
                // The callback fires a second after it is posted. If by then the activity is
                // closing, the game has ended or the player list view is gone, it returns before
                // touching views or counters.
                if (isFinishing() || isDestroyed() || isFinished(GameActivity.this) || getRecyclerViewPlayer(GameActivity.this) == null) {
                    return;
                }
                // The enemy round cycles 0 to 9 and wraps to 0 after 9. The global turn advances
                // either way, but the tournament round advances only when the round does not wrap.
                // Round 9 becomes 0 with the tournament round unchanged; round 4 becomes 5 and the
                // tournament round gains 1.
                if (getEnemyRound(GameActivity.this) == 9) {
                    setEnemyRound(GameActivity.this, 0);
                    setGlobalTurn(GameActivity.this, getGlobalTurn(GameActivity.this) + 1);
                } else {
                    setEnemyRound(GameActivity.this, (getEnemyRound(GameActivity.this) + 1));
                    setGlobalTurn(GameActivity.this, getGlobalTurn(GameActivity.this) + 1);
                    if(getIsTournament(GameActivity.this)){setTournamentRound(GameActivity.this, getTournamentRound(GameActivity.this) + 1);}
                }

                // The log prints the stored turn plus one, so a stored turn of 0 appears as Turn
                // 1.
                getGameLogString(GameActivity.this).appendLine("<font color=#A9A9A9><i>== Turn " + (getGlobalTurn(GameActivity.this) + 1) + ", Your Turn ==</i></font>");

                /* Weak - Inizio */
                checkWeak();
                /* Weak - Fine */

                if (getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("infernal_inscription")){
                    // infernal_inscription zeroes the shared ability counter every round and shows
                    // the 0 on slot 2.
                    setEnemyAbilityValue(GameActivity.this, 0);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));
                }

                // Sequences are chosen from the round value after the wrap above, so round 9 is
                // followed by sequence 0.
                setEnemySequences(getEnemy1(GameActivity.this), getEnemyRound(GameActivity.this));
                setEnemySequences(getEnemy2(GameActivity.this), getEnemyRound(GameActivity.this));
                setEnemySequences(getEnemy3(GameActivity.this), getEnemyRound(GameActivity.this));


                /* FUSIONE - Inizio */
                if (getEnemy1(GameActivity.this).isAlive && getEnemy2(GameActivity.this).isAlive && getEnemy3(GameActivity.this).isAlive) {
                    // Fusion needs all three slots alive and slot 3's innate exactly "fusion". The
                    // three lives are stored first, while the slots still hold them.
                    if (getEnemy3(GameActivity.this).innate.equals("fusion")) {
                        setDragonLeftHp(GameActivity.this, getEnemy1(GameActivity.this).life);
                        setDragonCenterHp(GameActivity.this, getEnemy2(GameActivity.this).life);
                        setDragonRightHp(GameActivity.this, getEnemy3(GameActivity.this).life);

                        getEnemy1(GameActivity.this).isAlive = false;
                        getEnemy1(GameActivity.this).shield = 0;
                        getEnemy1(GameActivity.this).mark = 0;
                        getEnemy1(GameActivity.this).poison = 0;
                        getEnemy1(GameActivity.this).burn = 0;
                        getEnemy1(GameActivity.this).weak = 0;
                        getEnemy1(GameActivity.this).layout_weak.setVisibility(View.GONE);
                        getEnemy1(GameActivity.this).layout_poison.setVisibility(View.GONE);
                        getEnemy1(GameActivity.this).layout_burn.setVisibility(View.GONE);
                        // Drag listeners are removed at once so no card can be dropped on a slot
                        // during its one-second fade.
                        getEnemy1(GameActivity.this).layout.setOnDragListener(null);
                        getEnemy1(GameActivity.this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                getEnemy1(GameActivity.this).layout.setVisibility(View.GONE);
                            }
                        });

                        getEnemy2(GameActivity.this).isAlive = false;
                        getEnemy2(GameActivity.this).shield = 0;
                        getEnemy2(GameActivity.this).mark = 0;
                        getEnemy2(GameActivity.this).poison = 0;
                        getEnemy2(GameActivity.this).burn = 0;
                        getEnemy2(GameActivity.this).weak = 0;
                        getEnemy2(GameActivity.this).layout_weak.setVisibility(View.GONE);
                        getEnemy2(GameActivity.this).layout_poison.setVisibility(View.GONE);
                        getEnemy2(GameActivity.this).layout_burn.setVisibility(View.GONE);
                        getEnemy2(GameActivity.this).layout.setOnDragListener(null);
                        getEnemy2(GameActivity.this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                getEnemy2(GameActivity.this).layout.setVisibility(View.GONE);
                            }
                        });

                        getEnemy3(GameActivity.this).isAlive = false;
                        getEnemy3(GameActivity.this).shield = 0;
                        getEnemy3(GameActivity.this).mark = 0;
                        getEnemy3(GameActivity.this).poison = 0;
                        getEnemy3(GameActivity.this).burn = 0;
                        getEnemy3(GameActivity.this).weak = 0;
                        getEnemy3(GameActivity.this).layout_weak.setVisibility(View.GONE);
                        getEnemy3(GameActivity.this).layout_poison.setVisibility(View.GONE);
                        getEnemy3(GameActivity.this).layout_burn.setVisibility(View.GONE);
                        getEnemy3(GameActivity.this).layout.setOnDragListener(null);
                        getEnemy3(GameActivity.this).layout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                getEnemy3(GameActivity.this).layout.setVisibility(View.GONE);
                                SoundManager.getInstance().play(R.raw.dragon_roar);
                                // Only slot 3's fade spawns the new enemy, and only after its
                                // layout is hidden.
                                populateEnemy("null", "null", "193", true);
                            }
                        });
                    }
                }
                /* FUSIONE - Fine */

                /* WARDEN - Inizio */
                if (getSkillWarden(GameActivity.this)) {
                    // Each living rooted slot is poisoned by the warden value; with warden5 it is
                    // also bled by the same value.
                    if (getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).isRooted) {
                        triggerPoison(GameActivity.this, getEnemy1(GameActivity.this), getWardenValue(GameActivity.this));
                    }

                    if (getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).isRooted) {
                        triggerPoison(GameActivity.this, getEnemy2(GameActivity.this), getWardenValue(GameActivity.this));
                    }

                    if (getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).isRooted) {
                        triggerPoison(GameActivity.this, getEnemy3(GameActivity.this), getWardenValue(GameActivity.this));
                    }

                    if (getPlayer(GameActivity.this).player_bonus.contains("warden5")){
                        if (getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).isRooted) {
                            bleedEnemy(GameActivity.this, getEnemy1(GameActivity.this), getWardenValue(GameActivity.this));
                        }

                        if (getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).isRooted) {
                            bleedEnemy(GameActivity.this, getEnemy2(GameActivity.this), getWardenValue(GameActivity.this));
                        }

                        if (getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).isRooted) {
                            bleedEnemy(GameActivity.this, getEnemy3(GameActivity.this), getWardenValue(GameActivity.this));
                        }
                    }
                }
                /* WARDEN - Fine */

                /* ABILITA - Inizio */
                if(getEnemy1(GameActivity.this).isAlive){
                    if (getEnemy1(GameActivity.this).innate.contains("emerald_skin") && getEnemy1(GameActivity.this).poison > 0){
                        // emerald_skin shields for the current poison stack, so it adds nothing
                        // while unpoisoned.
                        addShield(GameActivity.this, getEnemy1(GameActivity.this), getEnemy1(GameActivity.this).poison, 4);
                    }
                    // king_guard shields slot 2 for 9 whenever slot 2 lives. With the innate on
                    // both slot 1 and slot 3, slot 2 gets 18.
                    if (getEnemy1(GameActivity.this).innate.contains("king_guard") && getEnemy2(GameActivity.this).isAlive){
                        addShield(GameActivity.this, getEnemy2(GameActivity.this), 9, 4);
                    }
                }
                if(getEnemy3(GameActivity.this).isAlive) {
                    if (getEnemy3(GameActivity.this).innate.contains("emerald_skin") && getEnemy3(GameActivity.this).poison > 0) {
                        addShield(GameActivity.this, getEnemy3(GameActivity.this), getEnemy3(GameActivity.this).poison, 4);
                    }
                    if (getEnemy3(GameActivity.this).innate.contains("king_guard") && getEnemy2(GameActivity.this).isAlive) {
                        addShield(GameActivity.this, getEnemy2(GameActivity.this), 9, 4);
                    }
                }

            if(getEnemy2(GameActivity.this).isAlive) {
                if (getEnemy2(GameActivity.this).innate.contains("emerald_skin") && getEnemy2(GameActivity.this).poison > 0) {
                    addShield(GameActivity.this, getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).poison, 4);
                }
                // cleanse clears slot 2's poison, burn and bleed every round.
                if (getEnemy2(GameActivity.this).innate.contains("cleanse")) {
                    getEnemy2(GameActivity.this).layout_poison.setVisibility(View.GONE);
                    getEnemy2(GameActivity.this).poison = 0;
                    getEnemy2(GameActivity.this).layout_burn.setVisibility(View.GONE);
                    getEnemy2(GameActivity.this).burn = 0;
                    getEnemy2(GameActivity.this).layout_bleed.setVisibility(View.GONE);
                    getEnemy2(GameActivity.this).bleed = 0;
                }
                // ice_core wipes slot 2's burn each round, after checkBurn has already ticked it
                // at double strength. Burn on this slot therefore deals damage on a single tick
                // only.
                if (getEnemy2(GameActivity.this).innate.contains("ice_core")) {
                    getEnemy2(GameActivity.this).layout_burn.setVisibility(View.GONE);
                    getEnemy2(GameActivity.this).burn = 0;
                }
                if (getEnemy2(GameActivity.this).innate.contains("fire_curse")) {
                    applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), 1, 3, 2);
                }
                if (getEnemy2(GameActivity.this).innate.contains("lava_eater")) {
                    // Ten percent of current life, rounded down by integer division: life 95 gives
                    // 9, and life 9 gives 0.
                    int lavaDamage = getEnemy2(GameActivity.this).life * 10 / 100;
                    int finalLavaDamage;
                    finalLavaDamage = calculateDamageAfterShield(null, lavaDamage, 0);
                    progressPlayerHp(GameActivity.this, finalLavaDamage, 1);
                }
                if (getEnemy2(GameActivity.this).innate.contains("wild_growth")) {
                    // Each round adds 10 to both max and current life and 1 to attack. The intent
                    // text is redrawn only for "a" and "da" intents, and a blinded player then has
                    // it cleared, so the blind check must stay after the redraw.
                    getEnemy2(GameActivity.this).maxLife += 10;
                    getEnemy2(GameActivity.this).life += 10;
                    getEnemy2(GameActivity.this).attack += 1;
                    if (getEnemy2(GameActivity.this).intent.equals("a")) {
                        StringFormatter.formatIntent(GameActivity.this, getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack, getEnemy2(GameActivity.this).textEnemyIntent);
                    }
                    if (getEnemy2(GameActivity.this).intent.equals("da")) {
                        getEnemy2(GameActivity.this).textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack*2)));
                    }
                    if (getPlayer(GameActivity.this).player_blind > 0){
                        getEnemy2(GameActivity.this).textEnemyIntent.setText("");
                    }
                    DelimitedAppender.appendValue(new StringBuilder().append(getEnemy2(GameActivity.this).life).append("/"), getEnemy2(GameActivity.this).maxLife, getEnemy2(GameActivity.this).textEnemyHp);
                    // The bar percent uses integer math: 57 of 80 shows 71.
                    getEnemy2(GameActivity.this).progressEnemy.setProgress(getEnemy2(GameActivity.this).life*100/getEnemy2(GameActivity.this).maxLife);
                    getEnemy2(GameActivity.this).imageEnemySprite.setImageResource(R.drawable.sprite_animation_enemy_buff);
                    AnimationDrawable frameAnimationBuffEnemy = (AnimationDrawable) getEnemy2(GameActivity.this).imageEnemySprite.getDrawable();
                    frameAnimationBuffEnemy.start();
                }
                if (getEnemy2(GameActivity.this).innate.contains("sunless_dynasty")) {
                    // Attack grows by the bonus and the enemy heals five times the bonus: a bonus
                    // of 2 gives +2 attack and a heal of 10. Nothing happens when the bonus is 0
                    // or less.
                    int sunlessBonus = getSunlessDynastyValue(GameActivity.this);
                    if (sunlessBonus > 0) {
                        getEnemy2(GameActivity.this).attack += sunlessBonus;
                        if (getEnemy2(GameActivity.this).intent.equals("a")) {
                            StringFormatter.formatIntent(GameActivity.this, getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack, getEnemy2(GameActivity.this).textEnemyIntent);
                        }
                        if (getEnemy2(GameActivity.this).intent.equals("da")) {
                            getEnemy2(GameActivity.this).textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack * 2)));
                        }
                        if (getPlayer(GameActivity.this).player_blind > 0) {
                            getEnemy2(GameActivity.this).textEnemyIntent.setText("");
                        }
                        healEnemy(GameActivity.this, getEnemy2(GameActivity.this), sunlessBonus * 5);
                    }
                }
                if(getEnemy2(GameActivity.this).innate.contains("ancestral_might")){
                    int count = 0;
                    // Counts living slots 1 and 3. Both alive passes 2 to the buff; with neither
                    // alive the buff is skipped.
                    if (getEnemy1(GameActivity.this).isAlive)count++;if (getEnemy3(GameActivity.this).isAlive)count++;
                    if (count > 0){
                        buffEnemyDamage(getEnemy2(GameActivity.this), count);
                    }
                }

            }

                if (getEnemy3(GameActivity.this).isAlive){
                    if(getEnemy3(GameActivity.this).innate.contains("judge_wand")){
                        // Costs 20 points every round slot 3 lives. The score label is rebuilt to
                        // match, in the Inferno form when a difficulty mode is set.
                        setDungeonScore(GameActivity.this, getDungeonScore(GameActivity.this) - 20);
                        if (getDifficultyMode(GameActivity.this)>0){
                            getTextGem(GameActivity.this).setText("Inferno " + Utils.romanNumerals(getDifficultyMode(GameActivity.this)) + "\n" + getDungeonScore(GameActivity.this) + " pt");
                        } else {
                            getTextGem(GameActivity.this).setText("Normal\n" + getDungeonScore(GameActivity.this) + " pt");
                        }
                    }

                }

                if(getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).innate.contains("runic_eruption")){
                    int runeDamage;
                    // Sums the shields of all living enemies, slot 1's own included. Shields of 5,
                    // 3 and 0 give 8 before the player's shield is applied.
                    runeDamage = getEnemy1(GameActivity.this).shield;
                    if (getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).shield > 0) runeDamage += getEnemy2(GameActivity.this).shield;
                    if (getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).shield > 0) runeDamage += getEnemy3(GameActivity.this).shield;
                    runeDamage = calculateDamageAfterShield(null, runeDamage, 0);
                    progressPlayerHp(GameActivity.this, runeDamage, 1);;
                }

                // Needs a living "Dragon Egg" in slot 2 or 3, but then shields every living slot 2
                // and 3 with slot 1's armor, not only the egg.
                if(getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).innate.contains("protective_mama") && ( (getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).name.equals("Dragon Egg") ) || (getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).name.equals("Dragon Egg")) )){
                    addShield(GameActivity.this, getEnemy1(GameActivity.this), getEnemy1(GameActivity.this).armor, 4);
                    if (getEnemy2(GameActivity.this).isAlive){
                        addShield(GameActivity.this, getEnemy2(GameActivity.this), getEnemy1(GameActivity.this).armor, 4);
                    }
                    if (getEnemy3(GameActivity.this).isAlive){
                        addShield(GameActivity.this, getEnemy3(GameActivity.this), getEnemy1(GameActivity.this).armor, 4);
                    }
                }

                // The whole shared ability value is added to max life, life and shield each round
                // it is positive; it is not consumed here.
                if(getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).innate.contains("bone_armor") && getEnemyAbilityValue(GameActivity.this) > 0){
                    getEnemy3(GameActivity.this).maxLife = getEnemy3(GameActivity.this).maxLife + getEnemyAbilityValue(GameActivity.this);
                    getEnemy3(GameActivity.this).life = getEnemy3(GameActivity.this).life + getEnemyAbilityValue(GameActivity.this);

                    DelimitedAppender.appendValue(new StringBuilder().append(getEnemy3(GameActivity.this).life).append("/"), getEnemy3(GameActivity.this).maxLife, getEnemy3(GameActivity.this).textEnemyHp);
                    getEnemy3(GameActivity.this).progressEnemy.setProgress(getEnemy3(GameActivity.this).life*100/getEnemy3(GameActivity.this).maxLife);
                    addShield(GameActivity.this, getEnemy3(GameActivity.this), getEnemyAbilityValue(GameActivity.this), 4);
                }


                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("absorbe")){
                    // The counter is decremented first. Starting at 3, it gives +5 attack at 2 and
                    // at 1, and kills this enemy once it is 0 or below.
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    if (getEnemyAbilityValue(GameActivity.this) > 0){
                        getEnemy2(GameActivity.this).attack += 5;
                        if(getEnemy2(GameActivity.this).intent.equals("a")){
                            StringFormatter.formatIntent(GameActivity.this, getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack, getEnemy2(GameActivity.this).textEnemyIntent);
                        }

                        if (getEnemy2(GameActivity.this).intent.equals("da")) {
                            getEnemy2(GameActivity.this).textEnemyIntent.setText(String.valueOf(checkEnemyDamageWeak(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack*2)));
                        }
                        if (getPlayer(GameActivity.this).player_blind > 0){
                            getEnemy2(GameActivity.this).textEnemyIntent.setText("");
                        }
                    } else {
                        killEnemy(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).layout);
                    }
                }

                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("thick_ice")){
                    applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), 10, 3, 2);
                }

                // Shields and hits for the stored value, then zeroes it, so each stored charge is
                // spent once.
                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("iron_body") && getEnemyAbilityValue(GameActivity.this) > 0){
                    addShield(GameActivity.this, getEnemy2(GameActivity.this), getEnemyAbilityValue(GameActivity.this), 4);
                    int ironDamage = calculateDamageAfterShield(null, getEnemyAbilityValue(GameActivity.this), 0);
                    progressPlayerHp(GameActivity.this, ironDamage, 1);;

                    setEnemyAbilityValue(GameActivity.this, 0);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));
                }

                // Counts up to 3. At exactly 3 attack is buffed and life tripled, and the < 3
                // guard keeps this from firing again. Max life stays as it is, so 40/50 becomes
                // 120/50.
                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("third_ring") && getEnemyAbilityValue(GameActivity.this) < 3){
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) + 1);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    if (getEnemyAbilityValue(GameActivity.this) == 3){
                        buffEnemyDamage(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack*3);

                        getEnemy2(GameActivity.this).life = getEnemy2(GameActivity.this).life * 3;
                        DelimitedAppender.appendValue(new StringBuilder().append(getEnemy2(GameActivity.this).life).append("/"), getEnemy2(GameActivity.this).maxLife, getEnemy2(GameActivity.this).textEnemyHp);
                        getEnemy2(GameActivity.this).progressEnemy.setProgress(getEnemy2(GameActivity.this).life*100/getEnemy2(GameActivity.this).maxLife);

                        animateImageView(getEnemy2(GameActivity.this).imageEnemyCard, android.R.color.holo_red_light);
                    }
                }

                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("friend")){
                    // friend leaves on the first round transition it is alive for.
                    killEnemy(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).layout);
                }

                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("mimic")){
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    // Kills only when the counter is exactly 0.
                    if (getEnemyAbilityValue(GameActivity.this) == 0){
                        killEnemy(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).layout);
                    }
                }

                if(getEnemy1(GameActivity.this).isAlive && getEnemy1(GameActivity.this).innate.contains("royal_gift")){
                    // Ticks only while positive, so the counter stops at 0 and clearRoyalGift runs
                    // once.
                    if (getEnemyAbilityValue(GameActivity.this) > 0) {
                        setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                        getEnemy1(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                        if (getEnemyAbilityValue(GameActivity.this) == 0) {
                            clearRoyalGift(GameActivity.this);
                        }
                    }
                }


                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("tower_climb")){
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    if (getEnemyAbilityValue(GameActivity.this) == 0){
                        killEnemy(getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).layout);
                        // Raises the difficulty by 3 and stores it in preferences. commit writes
                        // synchronously, on the main thread, before the turn continues.
                        setDifficultyMode(GameActivity.this, getDifficultyMode(GameActivity.this) + 3);
                        getPreferencesEditor(GameActivity.this).putInt("difficulty_mode", getDifficultyMode(GameActivity.this));
                        getPreferencesEditor(GameActivity.this).commit();
                    }
                }

                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("spiritual_gift") && getEnemyAbilityValue(GameActivity.this) > 0){
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                    getEnemy2(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    // Frail is applied once, on the tick that reaches 0; the > 0 guard stops
                    // further ticks.
                    if (getEnemyAbilityValue(GameActivity.this) == 0){
                        setPlayerDebuffFrail(GameActivity.this);
                    }
                }

                if(getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).innate.contains("champion_path") && getEnemyAbilityValue(GameActivity.this) > 0){
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                    getEnemy3(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    // Wound is applied once, on the tick that reaches 0; the > 0 guard stops
                    // further ticks.
                    if (getEnemyAbilityValue(GameActivity.this) == 0){
                        setPlayerDebuffWound(GameActivity.this);
                    }
                }

                if(getEnemy3(GameActivity.this).isAlive && getEnemy3(GameActivity.this).innate.contains("pumpkin")){
                    setEnemyAbilityValue(GameActivity.this, getEnemyAbilityValue(GameActivity.this) - 1);
                    getEnemy3(GameActivity.this).textEnemyInnate.setText(String.valueOf(getEnemyAbilityValue(GameActivity.this)));

                    // At 0 the pumpkin dies, then deals 40 to the player after the player's
                    // shield, and 40 to slot 2 if it lives.
                    if (getEnemyAbilityValue(GameActivity.this) == 0){
                        killEnemy(getEnemy3(GameActivity.this), getEnemy3(GameActivity.this).layout);
                        int number = calculateDamageAfterShield(null, 40, 0);
                        progressPlayerHp(GameActivity.this, number, 1);
                        if(getEnemy2(GameActivity.this).isAlive) {
                            applyDefaultDamage(GameActivity.this, getEnemy2(GameActivity.this), 40, 3, 2);
                        }
                    }
                }

                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("cursing_eye")) {
                    // Adds a random debuff only when the player has none of these seven; otherwise
                    // the enemy heals 10.
                    if (getPlayer(GameActivity.this).player_weak <= 0 && getPlayer(GameActivity.this).player_frail <= 0 && getPlayer(GameActivity.this).player_curse <= 0 && getPlayer(GameActivity.this).player_blind <= 0 && getPlayer(GameActivity.this).player_block <= 0 && getPlayer(GameActivity.this).player_silence <= 0&& getPlayer(GameActivity.this).player_wound <= 0) {
                        callRandomDebuff(GameActivity.this);
                    } else {
                        healEnemy(GameActivity.this, getEnemy2(GameActivity.this), 10);
                    }
                }

                if(getEnemy2(GameActivity.this).isAlive && getEnemy2(GameActivity.this).innate.contains("black_hole")) {
                    // Attack is set, not added, so buffs given to slot 2 earlier in this block are
                    // replaced by 10 every round.
                    getEnemy2(GameActivity.this).attack = 10;
                    if(getEnemy2(GameActivity.this).intent.equals("a")){
                        StringFormatter.formatIntent(GameActivity.this, getEnemy2(GameActivity.this), getEnemy2(GameActivity.this).attack, getEnemy2(GameActivity.this).textEnemyIntent);
                    }
                    if (getPlayer(GameActivity.this).player_blind > 0){
                        getEnemy2(GameActivity.this).textEnemyIntent.setText("");
                    }
                }

                // Armor buffs are cleared once player_armored has run out.
                if (getPlayer(GameActivity.this).player_armored <= 0){
                    clearArmorBuffs(GameActivity.this);
                }

                // Runs last so the player's turn starts only after every effect above has been
                // applied.
                startPlayerTurn();
            }
        }, 1000);
    }

}
