/*
 * Shows one adaptive MAX banner per screen container, and lets only one controller across the
 * process hold a live banner at a time. Each controller watches its owner's lifecycle, layout
 * changes, preference changes and coordinator state, and all of these funnel into update(). update
 * decides whether to release the banner (container GONE), pause it (view INVISIBLE, refresh
 * stopped), or create or resume it. The static activeOwner and resumeSequence fields are shared by
 * every instance: the most recently resumed visible controller wins, and taking ownership releases
 * the previous owner's view.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Keeps at most one MAX banner alive and hands it to the most recently resumed
 * owner whose container is visible.
 */
public final class BannerController implements DefaultLifecycleObserver {
    private static BannerController activeOwner;
    /**
     * Grows on each resume, so a larger resumedAt means a more recent resume.
     */
    private static long resumeSequence;

    private final FrameLayout container;
    private final Lifecycle lifecycle;
    private final Context context;
    private final String placement;
    private final AdsCoordinator coordinator;
    private final SharedPreferences preferences;
    private final Runnable stateListener = this::update;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::update;

    private MaxAdView adView;
    private String adUnitId;
    private boolean destroyed;
    private boolean refreshRunning;
    private boolean resumed;
    private long resumedAt;
    private int widthDp;

    private BannerController(LifecycleOwner activity, FrameLayout container, String placement) {
        this.container = container;
        lifecycle = activity.getLifecycle();
        context = container.getContext().getApplicationContext();
        this.placement = placement;
        coordinator = AdsCoordinator.get(context);
        preferences = context.getSharedPreferences(
                "save_adventure", Context.MODE_PRIVATE);
        // Any preference change triggers update, posted to the container's queue rather than run
        // inside the change callback.
        preferenceListener = (ignored, key) -> container.post(this::update);
        // The container starts hidden and only becomes visible once update decides to show a
        // banner.
        container.setVisibility(View.GONE);
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        coordinator.addStateListener(stateListener);
        lifecycle.addObserver(this);
    }

    public static void attach(LifecycleOwner activity, FrameLayout container,
            String placement) {
        // No reference is returned. The controller stays reachable through the listeners and the
        // lifecycle observer it registered, until onDestroy removes them.
        new BannerController(activity, container, placement);
    }

    private void update() {
        if (destroyed) {
            return;
        }
        // Missing initialization, no permission to request banners, or the remove-ads purchase all
        // release the view and collapse the container.
        if (!coordinator.isInitialized()
                || !coordinator.canRequestAds(AdPlacement.BANNER)
                || AdsEligibility.hasRemoveAds(context)) {
            release();
            return;
        }
        if (!resumed) {
            pause();
            return;
        }

        BannerController owner = activeOwner;
        // Another controller wins only if it is resumed, actually on screen, and resumed more
        // recently. Example: A resumed at 1 and B at 2, both visible, so A pauses and B shows.
        if (owner != null && owner != this && owner.resumed && owner.container.isShown()
                && owner.container.getWindowVisibility() == View.VISIBLE
                && owner.resumedAt > resumedAt) {
            pause();
            return;
        }
        // The container is made VISIBLE before the isShown check, because a GONE container would
        // never report itself as shown.
        container.setVisibility(View.VISIBLE);
        if (!container.isAttachedToWindow() || !container.isShown()
                || container.getWindowVisibility() != View.VISIBLE) {
            pause();
            return;
        }

        int horizontalPadding = container.getPaddingLeft() + container.getPaddingRight();
        // The available width in dp excludes padding. Example: 1080 px width, no padding, density
        // 3.0 gives 360 dp.
        int orientationWidthDp = (int) ((container.getWidth() - horizontalPadding)
                / container.getResources().getDisplayMetrics().density);
        // Before layout the width is 0. The global layout listener calls update again once the
        // size is known.
        if (orientationWidthDp <= 0) {
            return;
        }
        if (activeOwner != this) {
            if (activeOwner != null) {
                activeOwner.release();
            }
            activeOwner = this;
        }

        // A width change, such as after rotation, or a different banner ad unit id destroys the
        // view so it can be rebuilt with the new settings.
        if (adView != null && (widthDp != orientationWidthDp
                || !coordinator.adUnitId(AdPlacement.BANNER).equals(adUnitId))) {
            releaseView();
        }
        if (adView == null) {
            widthDp = orientationWidthDp;
            createView();
            return;
        }
        adView.setVisibility(View.VISIBLE);
        // The refreshRunning flag stops startAutoRefresh from being called again on every layout
        // pass.
        if (!refreshRunning) {
            adView.startAutoRefresh();
            refreshRunning = true;
        }
    }

    private void createView() {
        MaxAdViewConfiguration configuration = MaxAdViewConfiguration.builder()
                .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                .setAdaptiveWidth(widthDp)
                .build();
        adUnitId = coordinator.adUnitId(AdPlacement.BANNER);
        MaxAdView view = new MaxAdView(adUnitId, configuration);
        adView = view;
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(widthDp, container.getContext()).getHeight();
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(container.getContext(), heightDp)));
        view.setBackgroundColor(Color.BLACK);
        view.setPlacement(placement);
        // Asks MAX to pause auto-refresh as soon as stopAutoRefresh is called.
        view.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        view.setListener(new MaxAdViewAdListener() {
            @Override public void onAdLoaded(@NonNull MaxAd ad) {
                // Callbacks from a view that has since been replaced or destroyed are ignored by
                // comparing it with the current adView.
                if (adView != view || destroyed) {
                    return;
                }
                AdsAnalytics.adLoaded(ad);
                log("ad_loaded", "loaded", 0);
                // Re-runs update so the loaded banner follows any visibility or ownership change
                // that happened during the load.
                update();
            }
            @Override public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (adView == view && !destroyed) {
                    log("ad_display_failed", "unavailable", error.getCode());
                }
            }
            @Override public void onAdLoadFailed(@NonNull String id, @NonNull MaxError error) {
                if (adView == view && !destroyed) {
                    log("ad_load_failed", "unavailable", error.getCode());
                }
            }
            @Override public void onAdDisplayed(@NonNull MaxAd ad) {}
            @Override public void onAdHidden(@NonNull MaxAd ad) {}
            @Override public void onAdClicked(@NonNull MaxAd ad) {}
            @Override public void onAdExpanded(@NonNull MaxAd ad) {}
            @Override public void onAdCollapsed(@NonNull MaxAd ad) {}
        });
        view.setRevenueListener(this::trackRevenue);
        container.addView(view);
        log("ad_request", "REQUESTED", 0);
        // Marked as running right away, so the next update does not call startAutoRefresh on a
        // view that has just started loading.
        refreshRunning = true;
        view.loadAd();
    }

    private void trackRevenue(MaxAd ad) {
        AdsAnalytics.revenue(context, ad);
    }

    private void log(String eventName, String status, int errorCode) {
        AdsAnalytics.event(context, eventName, AdPlacement.BANNER, adUnitId, placement, "",
                0L, "", status, errorCode);
    }

    private void pause() {
        if (adView == null) {
            return;
        }
        if (refreshRunning) {
            adView.stopAutoRefresh();
            refreshRunning = false;
        }
        // INVISIBLE keeps the banner's space in the layout while paused, unlike release, which
        // collapses the container.
        adView.setVisibility(View.INVISIBLE);
    }

    private void release() {
        releaseView();
        if (activeOwner == this) {
            activeOwner = null;
        }
        container.setVisibility(View.GONE);
    }

    private void releaseView() {
        MaxAdView view = adView;
        // The fields are cleared before the null check, so the refresh and unit state reset even
        // when no view exists.
        adView = null;
        adUnitId = null;
        refreshRunning = false;
        if (view == null) {
            return;
        }
        view.stopAutoRefresh();
        view.setListener(null);
        view.setRevenueListener(null);
        container.removeView(view);
        view.destroy();
    }

    @Override public void onCreate(LifecycleOwner activity) {}

    @Override public void onStart(LifecycleOwner activity) {}

    @Override public void onResume(@NonNull LifecycleOwner activity) {
        resumed = true;
        resumedAt = ++resumeSequence;
        update();
    }

    @Override public void onPause(@NonNull LifecycleOwner activity) {
        resumed = false;
        pause();
    }

    @Override public void onStop(LifecycleOwner activity) {}

    @Override public void onDestroy(@NonNull LifecycleOwner activity) {
        destroyed = true;
        resumed = false;
        coordinator.removeStateListener(stateListener);
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // Removing a listener from a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so the observer is checked first.
        if (container.getViewTreeObserver().isAlive()) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        lifecycle.removeObserver(this);
        // Releasing clears activeOwner if this controller held it, so another screen's controller
        // can take over on its next update.
        release();
    }
}
