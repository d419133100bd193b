/*
 * Runs two cross-promotion surfaces for another app: a card that slides into a panel and hides
 * itself after a timeout, and a floating icon whose label grows open and folds shut again. Every
 * pending Runnable and running Animator is kept as a view tag under its own id, so the cancel
 * methods and helpers can find and stop it later, and a repeated show call replaces the earlier
 * one. The static flags clickedThisSession and expandedThisSession are shared by both surfaces and
 * every panel for the life of the process. Every tap that opens the store goes through openStore,
 * which sets the click flag, logs an analytics event, hides the card panel if there is one and
 * launches the listing.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.talnovio.heroesadventurecard.Ads.AdsConfig;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.R;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import unnamed.LogHelper;

/**
 * Cross-promo for HookBay (it.talnovio.hookbay). Two surfaces are
 * driven from here:
 *
 * <ul>
 *   <li>the promo card ({@link #show} / {@link #cancel}), shown over a
 *       panel;</li>
 *   <li>the floating promo ({@link #showFloating} /
 *       {@link #cancelFloating}), an icon whose label auto-expands at most
 *       once per session.</li>
 * </ul>
 *
 * Both open the store listing via market://, falling back to the web
 * listing.
 *
 * A promo is shown only while remote config "hookbay_promo_enabled"
 * (default true) allows it, remove-ads was not bought and HookBay is not
 * installed; this is re-checked on every show.
 */
public final class HookBayPromo {

    /**
     * Duration in ms of the card's fade and slide, used both on entry and on the animated hide.
     */
    private static final long ANIM_MS = 350;
    /**
     * The exit Runnable fires this long after the entry starts, so the 350 ms entry is counted
     * inside the 8000 ms.
     */
    private static final long VISIBLE_MS = 8000;
    /**
     * Floating timings in ms: the label stays open 4500 before the timed collapse, and the first
     * auto-expand waits 1200 after showFloating. The width growth runs 450, and each wiggle is
     * rescheduled 2000 after the last one started, so a 700 ms tilt is followed by 1300 ms of
     * rest.
     */
    private static final long FLOAT_EXPANDED_MS = 4500;
    private static final long FLOAT_EXPAND_DELAY_MS = 1200;
    private static final long FLOAT_REVEAL_MS = 450;
    private static final long FLOAT_SHAKE_EVERY_MS = 2000;
    private static final String TAG = "HookBayPromo";

    /**
     * Key read from the AdsConfig preferences; both a missing key and a failed read count as
     * enabled.
     */
    public static final String RC_ENABLED = "hookbay_promo_enabled";

    /**
     * Used for the install check and as the id in the store query.
     */
    public static final String PACKAGE = "it.talnovio.hookbay";

    /**
     * Passed in as the campaign, logged as the "placement" parameter and handed to
     * LogHelper.campaignQuery for the referrer.
     */
    public static final String PLACEMENT_GAME_OVER = "game_over";
    public static final String PLACEMENT_HOME = "home";

    /**
     * Set once the store was opened; stops the card and the label's
     * auto-expand for the rest of the process.
     */
    private static boolean clickedThisSession;

    /** Set once the floating label has expanded. */
    private static boolean expandedThisSession;

    /**
     * Static-only holder; it has no instances.
     */
    private HookBayPromo() {}

    /**
     * Shows the promo over {@code panel} after {@code delayMs}, unless this
     * session already clicked or the promo is not eligible. Idempotent:
     * cancels and replaces any previously scheduled promo on the same panel.
     */
    public static void show(ViewGroup panel, String campaign, long delayMs) {
        if (panel == null) return;
        // Cancelling first drops any pending enter or exit Runnable and sets the panel to GONE.
        // This happens even when a check below returns early, which leaves the panel hidden.
        cancel(panel);
        if (clickedThisSession) return;
        if (!isEligible(panel.getContext())) return;

        // An already inflated card is reused, so the outline clipping and the font are set up only
        // when the card is first inflated.
        View card = panel.findViewById(R.id.hookbay_promo_card);

        if (card == null) {
            // Inflating with attachToRoot false and then calling addView gives the card the
            // panel's layout params without attaching it twice.
            card = LayoutInflater.from(panel.getContext()).inflate(R.layout.view_hookbay_promo, panel, false);
            panel.addView(card);

            View icon = card.findViewById(R.id.hookbay_promo_icon);
            if (icon != null) icon.setClipToOutline(true);

            TextView title = card.findViewById(R.id.hookbay_promo_title);
            if (title != null) new FontHelper(panel.getContext()).setFont(title);
        }

        // The listener replaces the panel's bottom padding with the navigation bar inset, and
        // requestApplyInsets starts a pass right away.
        ViewCompat.setOnApplyWindowInsetsListener(panel, HookBayPromo::applyBottomInset);
        ViewCompat.requestApplyInsets(panel);
        // The listeners are set again on every call, so their lambdas capture the campaign from
        // the latest show.
        card.setOnClickListener(v -> openStoreFromCard(campaign, panel, v));

        View cta = card.findViewById(R.id.hookbay_promo_cta);
        if (cta != null) cta.setOnClickListener(v -> openStoreFromCta(campaign, panel, v));

        View close = card.findViewById(R.id.hookbay_promo_close);
        if (close != null) close.setOnClickListener(v -> dismissPromo(campaign, panel, v));

        // The lambda needs an effectively final copy because card may be reassigned above.
        View shownCard = card;
        Runnable enter = () -> showPromoCard(panel, shownCard, campaign);
        // Kept as a tag so cancel and hide can remove this exact Runnable.
        panel.setTag(R.id.hookbay_promo_enter, enter);
        // A negative delay is clamped to 0; for example -500 posts the entry to run as soon as the
        // message queue reaches it.
        panel.postDelayed(enter, Math.max(0, delayMs));
    }

    /** Removes any pending or visible promo from {@code panel}. */
    public static void cancel(ViewGroup panel) {
        if (panel == null) return;

        // Both the pending entry and the pending auto-hide are removed, so a cancelled card cannot
        // come back or hide itself later.
        removeCallback(panel, R.id.hookbay_promo_enter);
        removeCallback(panel, R.id.hookbay_promo_exit);

        View card = panel.findViewById(R.id.hookbay_promo_card);
        // Stops a running fade or slide. The card stays in the panel for reuse.
        if (card != null) card.animate().cancel();

        // The panel is hidden at once, without animation.
        panel.setVisibility(View.GONE);
    }

    /**
     * Arms the floating promo on {@code root}. Idempotent: cancels and
     * replaces any previously scheduled promo.
     */
    public static void showFloating(View root, String campaign) {
        if (root == null) return;

        // Resetting first stops the earlier bob, wiggle and timers, so repeated calls do not stack
        // animators on the icon.
        cancelFloating(root);

        // When the promo is not eligible, the whole floating root is hidden.
        if (!isEligible(root.getContext())) {
            root.setVisibility(View.GONE);
            return;
        }

        View icon = root.findViewById(R.id.hookbay_float_icon);
        View label = root.findViewById(R.id.hookbay_float_label);
        // Both views are required; if either is missing, the method returns with the root's
        // visibility unchanged.
        if (icon == null || label == null) return;

        FontHelper fonts = new FontHelper(root.getContext());
        TextView title = root.findViewById(R.id.hookbay_float_title);
        TextView text = root.findViewById(R.id.hookbay_float_text);
        if (title != null) fonts.setFont(title);
        if (text != null) fonts.setFont(text);

        // One listener is shared by the label and by the icon once the label is open.
        View.OnClickListener openStore = v -> collapseAndOpenStore(label, campaign, v);
        // While the label is closed, an icon tap expands it; once it is open, a second tap goes to
        // the store.
        icon.setOnClickListener(v -> handleFloatIconClick(label, openStore, root, campaign, v));
        label.setOnClickListener(openStore);

        // The open flag is a tag on the label itself. It is read by isLabelOpen and written by
        // revealLabel and collapseLabel.
        label.setTag(R.id.hookbay_float_open, Boolean.FALSE);
        // hidden until the first reveal
        label.setVisibility(View.INVISIBLE);
        // resetLabel sets the width back to WRAP_CONTENT and the alphas to 1, so a later reveal
        // can measure the label's natural width.
        resetLabel(label);

        root.setVisibility(View.VISIBLE);

        // Idle motion: a slow 3dp bob plus a periodic wiggle below; both are
        // cancelled in cancelFloating.
        float density = root.getResources().getDisplayMetrics().density;
        // The icon moves between -3dp and +3dp; at density 2.0 that is -6 px to 6 px, 1400 ms each
        // way, reversing forever.
        ObjectAnimator bob = ObjectAnimator.ofFloat(icon, View.TRANSLATION_Y, -3 * density, 3 * density);
        bob.setDuration(1400);
        bob.setRepeatMode(ValueAnimator.REVERSE);
        bob.setRepeatCount(ValueAnimator.INFINITE);
        bob.setInterpolator(new AccelerateDecelerateInterpolator());
        bob.start();
        // Stored so cancelFloating can cancel it.
        root.setTag(R.id.hookbay_float_bob, bob);

        Runnable wiggle = new Runnable() {
            @Override
            public void run() {
                // The chain stops rescheduling itself once the root is detached or not visible.
                // Only a new showFloating starts it again.
                if (!root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) return;

                // The pivot is set on every run because the icon's size may not be known when the
                // promo is armed. A pivot near the base makes the tilt rock from the bottom.
                icon.setPivotX(icon.getWidth() / 2f);
                icon.setPivotY(icon.getHeight() * 0.8f);

                // The angles shrink step by step, so the tilt dies down toward 0.
                ObjectAnimator tilt = ObjectAnimator.ofFloat(icon, View.ROTATION,
                        0f, -14f, 12f, -9f, 6f, -3f, 0f);
                tilt.setDuration(700);
                tilt.start();
                // Only the latest tilt is kept, replacing the previous tag.
                root.setTag(R.id.hookbay_float_wiggle, tilt);

                // The Runnable reposts itself; because the same instance is stored in the tag,
                // removeCallback ends the whole chain.
                root.postDelayed(this, FLOAT_SHAKE_EVERY_MS);
            }
        };
        root.setTag(R.id.hookbay_float_shake, wiggle);
        // The first wiggle runs 900 ms after arming.
        root.postDelayed(wiggle, 900);

        // The auto-expand is armed only if the label has not expanded and the store has not been
        // opened in this process. An icon tap can still expand it later.
        if (!expandedThisSession && !clickedThisSession) {
            Runnable expand = () -> expandIfVisible(root, label, campaign);
            root.setTag(R.id.hookbay_float_expand, expand);
            root.postDelayed(expand, FLOAT_EXPAND_DELAY_MS);
        }
    }

    /** Removes any pending or visible floating promo from {@code root}. */
    public static void cancelFloating(View root) {
        if (root == null) return;

        // Pending Runnables go first, then running animators, so nothing restarts motion after the
        // reset below.
        removeCallback(root, R.id.hookbay_float_shake);
        removeCallback(root, R.id.hookbay_float_expand);
        removeCallback(root, R.id.hookbay_float_collapse);

        cancelAnimator(root, R.id.hookbay_float_bob);
        cancelAnimator(root, R.id.hookbay_float_wiggle);
        cancelAnimator(root, R.id.hookbay_float_reveal);

        View icon = root.findViewById(R.id.hookbay_float_icon);
        if (icon != null) {
            // Zeroed after the animators are cancelled, so no further animation frame moves the
            // icon again.
            icon.setTranslationY(0f);
            icon.setRotation(0f);
        }

        View label = root.findViewById(R.id.hookbay_float_label);
        if (label != null) {
            // The label goes back to closed, hidden and full width, ready for the next reveal.
            label.setTag(R.id.hookbay_float_open, Boolean.FALSE);
            label.setVisibility(View.INVISIBLE);
            resetLabel(label);
        }
    }

    /**
     * Returns false for a null context. The package lookup runs last, and only when the remote
     * flag is on and remove-ads was not bought.
     */
    public static boolean isEligible(Context context) {
        if (context == null) return false;
        if (!isRemoteEnabled(context)) return false;
        if (AdsEligibility.hasRemoveAds(context)) return false;

        return !isInstalled(context);
    }

    private static boolean isRemoteEnabled(Context context) {
        try {
            return AdsConfig.preferences(context).getBoolean(RC_ENABLED, true);
        } catch (RuntimeException runtimeException) {
            return true;
        }
    }

    private static boolean isInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. Any other
            // runtime failure is also treated as not installed.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException none) {
            return false;
        }
    }

    private static void openStore(Context context, String campaign, ViewGroup panel) {
        // The flag is set before the launch, so the card and the auto-expand stay off even if no
        // app can open the listing.
        clickedThisSession = true;
        log(context, "hookbay_promo_click", campaign);

        // The floating path passes a null panel, so only the card surface is hidden here.
        if (panel != null) hide(panel, false);

        // Uri.encode escapes the '&' and '=' inside the campaign query, so the whole string
        // reaches the store as the single referrer value.
        String query = "details?id=" + PACKAGE + "&referrer=" + Uri.encode(
                LogHelper.campaignQuery("utm_source=rogue_adventure&utm_medium=cross_promo&utm_campaign=", campaign));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        // Limited to the store app. If it is absent, startActivity throws
        // ActivityNotFoundException and the web listing is tried next.
        market.setPackage("com.android.vending");
        // NEW_TASK lets startActivity work when the context is not an Activity.
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(market);
            return;
        } catch (ActivityNotFoundException noPlayStore) {
            // no Play Store on this device; fall through to the web listing
        }

        // The same details query is opened on the https listing.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query));
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(web);
        } catch (ActivityNotFoundException noBrowser) {
            // If neither intent resolves, only a warning is logged; the click has already been
            // counted and logged.
            Log.w(TAG, "No app can open the HookBay store page", noBrowser);
        }
    }

    private static void hide(ViewGroup panel, boolean animated) {
        removeCallback(panel, R.id.hookbay_promo_enter);
        removeCallback(panel, R.id.hookbay_promo_exit);

        View card = panel.findViewById(R.id.hookbay_promo_card);

        // The fade-out runs only when there is a card to animate and the panel is visible and
        // attached; every other case hides the panel at once.
        if (animated && card != null && panel.getVisibility() == View.VISIBLE && panel.isAttachedToWindow()) {
            // The slide distance is 48dp; at density 3.0 that is 144 px downward. showPromoCard
            // starts from the same offset.
            float drop = 48 * panel.getResources().getDisplayMetrics().density;
            card.animate()
                    .alpha(0f)
                    .translationY(drop)
                    .setDuration(ANIM_MS)
                    .withEndAction(() -> setGone(panel))
                    .start();
            return;
        }

        setGone(panel);
    }

    private static void setGone(ViewGroup panel) {
        panel.setVisibility(View.GONE);
    }

    private static void log(Context context, String event, String campaign) {
        try {
            Bundle params = new Bundle();
            params.putString("placement", campaign);

            // The placement parameter carries the campaign string.
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent(event, params);
        } catch (RuntimeException runtimeException) {
            // A failed log is swallowed with a warning, so a click still goes on to open the
            // store.
            Log.w(TAG, "Unable to log " + event, runtimeException);
        }
    }

    private static void removeCallback(View view, int tagKey) {
        Object scheduled = view.getTag(tagKey);

        // Only a Runnable is removed from the view's queue, but the tag is cleared in every case.
        if (scheduled instanceof Runnable) view.removeCallbacks((Runnable) scheduled);

        view.setTag(tagKey, null);
    }

    private static void cancelAnimator(View root, int tagKey) {
        Object animator = root.getTag(tagKey);

        // Any stored Animator is cancelled, and the tag is cleared whatever it held.
        if (animator instanceof Animator) ((Animator) animator).cancel();

        root.setTag(tagKey, null);
    }

    // ---- Label helpers ----

    private static int naturalWidth(View label) {
        // An UNSPECIFIED spec lets the label report the width its content wants with no limit from
        // the parent; this is the reveal's target width.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(spec, spec);
        return label.getMeasuredWidth();
    }

    private static int rolledWidth(View label) {
        // The collapsed label is as wide as it is tall. Clamping to at least 1 keeps the width
        // above 0 before the first layout, when the height is 0.
        return Math.max(1, label.getHeight());
    }

    private static boolean isLabelOpen(View label) {
        // A null or FALSE tag both count as closed.
        return Boolean.TRUE.equals(label.getTag(R.id.hookbay_float_open));
    }

    private static void setLabelWidth(View label, int width) {
        ViewGroup.LayoutParams params = label.getLayoutParams();

        // Skips the layout request when the width is already the target, and does nothing if the
        // label has no layout params yet.
        if (params != null && params.width != width) {
            params.width = width;
            label.setLayoutParams(params);
        }
    }

    private static void resetLabel(View label) {
        setLabelWidth(label, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setAlpha(1f);

        // The visibility is left to the caller.
        for (View text : labelTexts(label)) text.setAlpha(1f);
    }

    private static View[] labelTexts(View label) {
        View title = label.findViewById(R.id.hookbay_float_title);
        View text = label.findViewById(R.id.hookbay_float_text);

        // Both text views or none: if one is missing, the fade loops get an empty array and skip
        // the texts.
        if (title == null || text == null) return new View[0];

        return new View[] {title, text};
    }

    private static void setLabelWidthFromAnimator(View label, ValueAnimator animator) {
        // The cast holds because widthAnimator builds the animator with ofInt.
        setLabelWidth(label, (Integer) animator.getAnimatedValue());
    }

    // ---- Lambda and listener bodies ----

    private static WindowInsetsCompat applyBottomInset(View v, WindowInsetsCompat insets) {
        // bottom inset of the navigation bars
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The bottom padding is replaced, not added to, so repeated inset passes do not pile up.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
        // The insets are returned unconsumed, so the children still receive them.
        return insets;
    }

    private static void openStoreFromCard(String campaign, ViewGroup panel, View v) {
        openStore(v.getContext(), campaign, panel);
    }

    private static void openStoreFromCta(String campaign, ViewGroup panel, View v) {
        openStore(v.getContext(), campaign, panel);
    }

    private static void dismissPromo(String campaign, ViewGroup panel, View v) {
        // A dismissal does not set clickedThisSession, so a later show call can display the card
        // again.
        log(v.getContext(), "hookbay_promo_dismiss", campaign);
        hide(panel, true);
    }

    private static void showPromoCard(ViewGroup panel, View card, String campaign) {
        // Checked again when the Runnable runs. If either check fails, the panel stays GONE from
        // the earlier cancel and no exit is scheduled.
        if (!panel.isAttachedToWindow()) return;
        if (!isEligible(panel.getContext())) return;

        float drop = 48 * panel.getResources().getDisplayMetrics().density;

        // The start values are set before the panel becomes visible, so the first frame is drawn
        // at the hidden position.
        card.setAlpha(0f);
        card.setTranslationY(drop);
        panel.setVisibility(View.VISIBLE);
        // Asks for a fresh insets pass so the bottom padding is current when the card appears.
        ViewCompat.requestApplyInsets(panel);

        card.animate().alpha(1f).translationY(0f).setDuration(ANIM_MS).start();

        // One impression is logged for each time the card enters.
        log(panel.getContext(), "hookbay_promo_impression", campaign);

        Runnable exit = () -> hidePromoCard(panel);
        panel.setTag(R.id.hookbay_promo_exit, exit);
        // Kept as a tag so cancel, hide or a later show can drop the auto-hide.
        panel.postDelayed(exit, VISIBLE_MS);
    }

    private static void hidePromoCard(ViewGroup panel) {
        hide(panel, true);
    }

    private static void collapseAndOpenStore(View label, String campaign, View v) {
        // The label closes without animation, because collapseTimeout is false, before the store
        // opens.
        collapseLabel(label, false);
        openStore(v.getContext(), campaign, null);
    }

    private static void handleFloatIconClick(View label, View.OnClickListener openStore, View root, String campaign,
            View v) {
        // expandLabel also logs an impression, so each tap that opens the label counts as one.
        if (isLabelOpen(label)) openStore.onClick(v);
        else expandLabel(root, label, campaign);
    }

    private static void collapseLabelTimeout(View label) {
        collapseLabel(label, true);
    }

    private static void onLabelCollapseEnd(View label) {
        resetLabel(label);
    }

    private static void onLabelRevealEnd(View label) {
        // After the overshoot, the fixed width is released back to WRAP_CONTENT so the label
        // follows its content.
        setLabelWidth(label, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void collapseLabel(View label, boolean collapseTimeout) {
        View container = (View) label.getParent();
        // Callbacks and animators are looked up on the label's parent, the same view revealLabel
        // stores them on.
        removeCallback(container, R.id.hookbay_float_collapse);
        cancelAnimator(container, R.id.hookbay_float_reveal);
        // The open flag is cleared before any animation, so an icon tap during the fade expands
        // the label again.
        label.setTag(R.id.hookbay_float_open, Boolean.FALSE);

        int open = label.getWidth();
        int closed = rolledWidth(label);

        // Only a timed collapse animates. A store tap, an unmeasured label, a hidden label or a
        // detached label is reset at once.
        if (!collapseTimeout || label.getVisibility() != View.VISIBLE || open <= 0 || label.getHeight() <= 0
                || !label.isAttachedToWindow()) {
            label.setVisibility(View.INVISIBLE);
            resetLabel(label);
            return;
        }

        // The texts fade out together over 150 ms; the first fade starts the builder and the rest
        // join it with with().
        AnimatorSet fadeOut = new AnimatorSet();
        AnimatorSet.Builder fadeBuilder = null;

        for (View text : labelTexts(label)) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(text, View.ALPHA, text.getAlpha(), 0f);
            fade.setDuration(150);
            fadeBuilder = fadeBuilder == null ? fadeOut.play(fade) : fadeBuilder.with(fade);
        }

        // For example, a 240 px label that is 48 px tall shrinks from 240 to 48 over 300 ms,
        // speeding up as it goes.
        ValueAnimator shrink = widthAnimator(label, open, closed);
        shrink.setDuration(300);
        shrink.setInterpolator(new AccelerateInterpolator());

        AnimatorSet sequence = new AnimatorSet();
        sequence.playSequentially(fadeOut, shrink);
        sequence.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet also calls onAnimationEnd after a cancel. The flag keeps an interrupted
            // collapse from hiding a label that a new reveal is growing.
            private boolean cancelled;
            @Override public void onAnimationCancel(Animator animation) { cancelled = true; }
            @Override public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                label.setVisibility(View.INVISIBLE);
                onLabelCollapseEnd(label);
            }
        });

        sequence.start();
        // Stored under the reveal key, so the next reveal or collapse cancels it.
        container.setTag(R.id.hookbay_float_reveal, sequence);
    }

    private static ValueAnimator widthAnimator(View label, int open, int closed) {
        ValueAnimator animator = ValueAnimator.ofInt(open, closed);
        // Each frame writes the animated int straight into the layout width.
        animator.addUpdateListener(a -> setLabelWidthFromAnimator(label, a));
        return animator;
    }

    private static void revealLabel(View label) {
        int height = label.getHeight();
        // A label that has never been laid out has height 0. The reveal is then skipped and the
        // open flag is left unchanged.
        if (height <= 0) return;

        View container = (View) label.getParent();
        cancelAnimator(container, R.id.hookbay_float_reveal);
        label.setTag(R.id.hookbay_float_open, Boolean.TRUE);

        // A label that is still visible, for example in the middle of a collapse, grows from its
        // current width; otherwise it grows from its rolled width.
        int closed = label.getVisibility() == View.VISIBLE ? label.getWidth() : rolledWidth(label);
        int open = naturalWidth(label);

        label.setAlpha(1f);

        View[] texts = labelTexts(label);
        // The texts start fully transparent and fade in after the width has grown.
        for (View text : texts) text.setAlpha(0f);

        // The width is fixed before the label becomes visible, so it does not flash at full width
        // for a frame.
        setLabelWidth(label, closed);
        label.setVisibility(View.VISIBLE);

        ValueAnimator grow = widthAnimator(label, closed, open);
        grow.setDuration(FLOAT_REVEAL_MS);
        // A tension of 1.6 pushes the width past the natural width before it settles back.
        grow.setInterpolator(new OvershootInterpolator(1.6f));
        grow.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;
            @Override public void onAnimationCancel(Animator animation) { cancelled = true; }
            @Override public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                onLabelRevealEnd(label);
            }
        });

        AnimatorSet reveal = new AnimatorSet();
        AnimatorSet.Builder builder = reveal.play(grow);

        for (int i = 0; i < texts.length; i++) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(texts[i], View.ALPHA, 0f, 1f);
            fade.setDuration(260);
            // The first text fades in from 390 to 650 ms and the second from 510 to 770 ms, both
            // after the 450 ms growth.
            fade.setStartDelay(390 + (i * 120L));
            builder.with(fade);
        }

        reveal.start();
        container.setTag(R.id.hookbay_float_reveal, reveal);
    }

    private static void expandLabel(View root, View label, String campaign) {
        expandedThisSession = true;
        // The flag and the removed auto-expand keep a tap and the timer from both expanding the
        // label.
        removeCallback(root, R.id.hookbay_float_expand);

        log(root.getContext(), "hookbay_promo_impression", campaign);
        revealLabel(label);

        // An earlier pending collapse is replaced, so each expand restarts the 4500 ms countdown.
        removeCallback(root, R.id.hookbay_float_collapse);
        Runnable collapse = () -> collapseLabelTimeout(label);
        root.setTag(R.id.hookbay_float_collapse, collapse);
        root.postDelayed(collapse, FLOAT_EXPANDED_MS);
    }

    private static void expandIfVisible(View root, View label, String campaign) {
        // When the root is hidden or detached, nothing runs and expandedThisSession stays false,
        // so the next showFloating arms the auto-expand again.
        if (!root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) return;
        expandLabel(root, label, campaign);
    }

}
