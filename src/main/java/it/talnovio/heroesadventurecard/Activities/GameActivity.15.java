package it.talnovio.heroesadventurecard.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import it.talnovio.heroesadventurecard.Ads.AdsExpReward;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import unnamed.AchievementHelper;

public class GameActivity extends AppCompatActivity implements View.OnDragListener
{
    // ________________________ _declare

    private RelativeLayout relativeLevel;
    private ProgressBar progressLevel;
    private TextView textViewScore;
    private TextView textViewLevel;
    private ImageView levelUpImage;
    private ImageView levelUpSprite;
    private AnimationDrawable levelUpAnimation;
    private Button doubleExp;

    private int global_score;
    private int global_level;
    private int previousLevel;

    private int doubleExpValue;
    private TextView textViewExp;

    boolean isRewardGiven = false;
    private String expRewardOpportunityKey;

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
    private int cardPenguinGlobal = 0;

    private SharedPreferences sharedpreferences;

    // ________________________ methods 

    public void GiveReward()
    {
        // SET SPECIAL REWARD
        if (!isRewardGiven)
        {
            // A stored key equal to this opportunity's key means its reward was already applied,
            // so the ad step is skipped and only the display is refreshed.
            if(!expRewardOpportunityKey.equals( sharedpreferences.getString("ads_game_exp_reward","") ))
            {
                    // The amount passed is doubleExpValue, doubled again when the double-exp
                    // purchase is owned.
                    AdsExpReward.prepare(GameActivity.this, expRewardOpportunityKey, (doubleExpValue * (sharedpreferences.getBoolean("purchasedDoubleExp",false)?2:1)), "ads_game_exp_reward");
                    // Returning before isRewardGiven is set leaves the reward open, so a later
                    // call can try again.
                    if(!AdsExpReward.apply(GameActivity.this, expRewardOpportunityKey))
                        return;

            }

            // ok shown
            isRewardGiven = true;

            //Load saved score and level from preferences
            global_score = sharedpreferences.getInt("global_score", 0);
            // Score and level are read back only after the reward step, so the bar shows the saved
            // totals; with nothing saved they are 0 and 1.
            global_level = sharedpreferences.getInt("global_level", 1);

            doubleExp.setVisibility(View.GONE);

            //set textview message for experience earned
            if(sharedpreferences.getBoolean("purchasedDoubleExp",false))
                textViewExp.setText("Exp +" + doubleExpValue + " x4");
            else textViewExp.setText("Exp +" + doubleExpValue + " x2");

            Utils.showToast(getApplicationContext(),"** EXP DOUBLED **");

            //set exp/levelup bar
            float experience = 100;
            // The divisor per level band must match the totals written to textViewScore below. For
            // example, score 1500 at level 3 gives 1500 / 2000 * 100 = 75.
            if (global_level < 5) {
                experience = ((float) global_score / (float) 2000) * 100;
            } else if (global_level < 10) {
                experience = ((float) global_score / (float) 3000) * 100;
            } else if (global_level < 20) {
                experience = ((float) global_score / (float) 4000) * 100;
            } else if (global_level >= 20) {
                experience = ((float) global_score / (float) 5000) * 100;
            }

            //progressBar animation
            TransitionManager.beginDelayedTransition(relativeLevel, new ProgressTransition());
            progressLevel.setProgress(Math.round(experience));

            //set textview message for score/exp earned
            if (global_level < 5)
                textViewScore.setText(global_score + " / " + "2000");
            else if (global_level < 10)
                textViewScore.setText(global_score + " / " + "3000");
            else if (global_level < 20)
                textViewScore.setText(global_score + " / " + "4000");
            else if (global_level >= 20)
                textViewScore.setText(global_score + " / " + "5000");

            //set textview message for level earned
            textViewLevel.setText(String.valueOf(global_level));

            // The level-up badge and sprite are shown only when the saved level is above
            // previousLevel.
            if (global_level > previousLevel) {
                levelUpImage.setImageResource(R.drawable.badge_level_up);
                levelUpSprite.setImageResource(R.drawable.sprite_animation_levelup);

                //assign animation to sprite
                levelUpAnimation = (AnimationDrawable) levelUpSprite.getDrawable();
                // The cast holds only while sprite_animation_levelup is an animation-list
                // drawable.
                levelUpAnimation.start();
            }
        }
    }

    /**
     * Tags are checked independently, so a name holding several of them raises each matching
     * counter. The contains checks are case-sensitive.
     */
    public void addCounter(HeroCard targetHeroCard)
    {
        // count angels
        if (targetHeroCard.name.contains("[ANGEL]"))
            cardAngelsGlobal++;

        // count demons
        if (targetHeroCard.name.contains("[DEMON]"))
            cardDemonsGlobal++;

        // count fairies
        if (targetHeroCard.name.contains("[FAIRY]"))
            cardFairiesGlobal++;

        // count beast men
        if (targetHeroCard.name.contains("[BEASTMAN]"))
            cardBeastmenGlobal++;

        // count robots
        if (targetHeroCard.name.contains("[ROBOT]"))
            cardRobotsGlobal++;

        // count ancients
        if (targetHeroCard.name.contains("[ANCIENT]"))
            cardAncientsGlobal++;

        // count elves
        if (targetHeroCard.name.contains("[ELF]"))
            cardElvesGlobal++;

        // count dwarves
        if (targetHeroCard.name.contains("[DWARF]"))
            cardDwarvesGlobal++;

        // count wukong
        if (targetHeroCard.name.contains("Wukong"))
            cardWukongGlobal++;

        // count wasp
        if (targetHeroCard.name.contains("Wasp"))
            cardWaspGlobal++;

        // count skeleton
        if (targetHeroCard.name.contains("Skeleton Fighter"))
            cardSkeletonGlobal++;

        // count swordsman
        if (targetHeroCard.name.contains("Masked Swordsman"))
            cardSwordsmanGlobal++;

        // count goblin
        if (targetHeroCard.name.contains("Goading Goblin"))
            cardGoblinGlobal++;

        // count penguin
        if (targetHeroCard.name.contains("Penguin"))
        {
            cardPenguinGlobal++;
            // Once the count reaches 100, every further Penguin card calls unlockAchievement
            // again. The counter starts at 0 in each activity instance.
            if(cardPenguinGlobal >= 100)
                AchievementHelper.getInstance().unlockAchievement(getString(R.string.achievement_antartica));
        }
    }

    // other tools

    public int adjustAlpha(int color, float factor)
    {
        // The factor scales only the alpha channel. For example, alpha 255 with factor 0.5 gives
        // round(127.5) = 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public void animateImageView(final ImageView view, int color)
    {
        // The color argument is a color resource id, not a color value.
        final int iHighlightColor = getResources().getColor(color);
        final Object existingAnimator = view.getTag(R.id.tag_image_tint_animator);
        // A tint still running from an earlier call is cancelled first, so two animators never
        // write the same color filter.
        if (existingAnimator instanceof ValueAnimator)
            ((ValueAnimator) existingAnimator).cancel();
        view.clearAnimation();
        view.setColorFilter(null);
        final ValueAnimator colorAnim = ValueAnimator.ofFloat(0f, 1f);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float mul = (Float) animation.getAnimatedValue();
                int alpha = adjustAlpha(iHighlightColor, mul);
                view.setColorFilter(alpha, PorterDuff.Mode.SRC_ATOP);
            }
        });
        colorAnim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                view.setColorFilter(null);
                // The tag is cleared only if it still points to this animator, so a finishing
                // older animator cannot drop a newer one's tag.
                if (view.getTag(R.id.tag_image_tint_animator) == colorAnim)
                    view.setTag(R.id.tag_image_tint_animator, null);
            }
            @Override public void onAnimationCancel(Animator animation) {
                view.setColorFilter(null);
                if (view.getTag(R.id.tag_image_tint_animator) == colorAnim)
                    view.setTag(R.id.tag_image_tint_animator, null);
            }
            @Override public void onAnimationStart(Animator animation) {
                // The tag is set when the animation starts, which makes this the animator a later
                // call will cancel.
                view.setTag(R.id.tag_image_tint_animator, colorAnim);
            }
        });
        colorAnim.setDuration(500);
        // The tint fades in over 500 ms and then back out over 500 ms, about 1 s in total, and the
        // filter is cleared at the end.
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setRepeatCount(1);
        colorAnim.start();
    }
}
