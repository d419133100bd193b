/*
 * Manages one AppLovin MAX ad unit, either rewarded or interstitial, through loading, holding a
 * ready ad, showing it and closing it, on behalf of AdsCoordinator. A load is started either by a
 * preload tied to an owner activity or by a user request kept in waiting. request shows a cached
 * ad through coordinator.tryShow or starts a load, and handleAdLoaded passes a fresh ad to a
 * request that is still waiting. SDK callbacks are reposted to the coordinator's handler, so state
 * here changes on that handler's thread. Failed loads are spaced out by AdLoadTiming through the
 * shared retry runnable, and destroy sets a flag that the handlers check before acting.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import it.talnovio.heroesadventurecard.Helper.Utils;

import java.lang.ref.WeakReference;
import java.util.UUID;

final class FullscreenController implements MaxRewardedAdListener {
    final String adUnitId;
    final AdPlacement.Format format;
    private final AdsCoordinator coordinator;
    private final MaxRewardedAd rewarded;
    private final MaxInterstitialAd interstitial;
    /**
     * Held weakly so a finished owner activity can be collected. It starts as an empty reference,
     * so get() returns null and the field itself is never null.
     */
    private WeakReference<Activity> preloadOwner = new WeakReference<>(null);
    private AdPlacement preloadPlacement;
    private String preloadLogicalPlacement;
    private String preloadOpportunity;
    /**
     * Holds at most one user request; a new call to request replaces the previous one.
     */
    private AdsCoordinator.Request waiting;
    private AdsCoordinator.Request showingRequest;
    /**
     * A loaded ad that has not been shown yet. show moves it into showingAd so one loaded ad is
     * not handed out twice.
     */
    private MaxAd readyAd;
    /**
     * Set together with showingRequest in show and cleared together in closeFullscreen; it marks
     * which ad's callbacks belong to the current display.
     */
    private MaxAd showingAd;
    private boolean loading;
    private AdPlacement loadingPlacement;
    private String loadingLogicalPlacement;
    private long loadStartedAt;
    /**
     * A new random token for each load, so all analytics events of one load, and requests that
     * join it, can be tied together.
     */
    private String loadToken;
    private String loadSource;
    private String loadUserRequestToken;
    private final AdLoadTiming timing = new AdLoadTiming();
    /**
     * One shared instance is needed so removeCallbacks can cancel a queued retry; a new lambda
     * each time would not match it.
     */
    private final Runnable retry = this::load;
    private boolean destroyed;

    public FullscreenController(AdsCoordinator coordinator, String adUnitId, AdPlacement.Format format) {
        this.coordinator = coordinator;
        this.adUnitId = adUnitId;
        this.format = format;
        // Only one of rewarded and interstitial is non-null, and every method that calls the SDK
        // picks the object by testing rewarded != null.
        if (format == AdPlacement.Format.REWARDED) {
            rewarded = MaxRewardedAd.getInstance(adUnitId, coordinator.context);
            rewarded.setListener(this);
            rewarded.setRevenueListener(ad -> AdsAnalytics.revenue(coordinator.context, ad));
            interstitial = null;
        } else {
            interstitial = new MaxInterstitialAd(adUnitId, coordinator.context);
            interstitial.setListener(this);
            interstitial.setRevenueListener(ad -> AdsAnalytics.revenue(coordinator.context, ad));
            rewarded = null;
        }
    }

    /**
     * Records who the preload is for, then tries a load; the checks in load and useful decide
     * whether one actually starts.
     */
    public void preload(Activity activity, AdPlacement placement, String logicalPlacement, String opportunityId) {
        preloadOwner = new WeakReference<>(activity);
        preloadPlacement = placement;
        preloadLogicalPlacement = logicalPlacement;
        preloadOpportunity = opportunityId;
        load();
    }

    public boolean ready() {
        // Needs both the stored readyAd and the SDK's own isReady, so an ad the SDK no longer
        // reports as ready counts as not ready even while readyAd is set.
        return !destroyed && readyAd != null && (rewarded != null ? rewarded.isReady() : interstitial.isReady());
    }

    public String availability() {
        return ready() ? "READY" : loading ? "LOADING" : "NOT_READY";
    }

    public boolean isShowing() {
        return showingAd != null;
    }

    public void ownerResumed(Activity activity) {
        if (preloadOwner.get() == activity) {
            load();
        }
    }

    /**
     * The owner is compared by identity, so only the activity that preloaded clears the preload
     * state.
     */
    public void ownerDestroyed(Activity activity) {
        if (preloadOwner.get() == activity) {
            preloadOwner.clear();
            preloadPlacement = null;
            preloadLogicalPlacement = null;
            preloadOpportunity = null;
            // Cancels any queued backoff retry; a later preload or request schedules its own.
            coordinator.handler.removeCallbacks(retry);
        }
    }

    public void request(AdsCoordinator.Request request) {
        waiting = request;
        if (loading) {
            // Marks that a load is already running for this request.
            request.loadStarted = true;
        }
        if (ready()) {
            request.network = readyAd.getNetworkName();
        }
        coordinator.logRequest("ad_ready_at_request", request, availability(), 0);
        // loadToken is set once any load has started, so a request that arrives during a load or
        // with a cached ad is logged as joining it. Its age comes from loadStartedAt: a load
        // started at 10000 ms and joined at 12500 ms logs 2500.
        if ((loading || ready()) && loadToken != null) {
            AdsAnalytics.loadEvent(coordinator.context, "ad_load_joined", request.placement, adUnitId,
                    request.logicalPlacement, loadToken, Math.max(0L, SystemClock.elapsedRealtime() - loadStartedAt),
                    request.network, ready() ? "CACHED_READY" : "LOADING", 0, loadSource, request.requestId);
        }
        // When AdLoadTiming reports the unit invalid, the request finishes as UNAVAILABLE at once
        // instead of starting a load.
        if (timing.invalidUnit()) {
            waiting = null;
            coordinator.finish(request, "UNAVAILABLE", false);
            return;
        }
        if (ready()) {
            coordinator.tryShow(this, request);
        } else {
            // true marks the load as user-driven, and AdLoadTiming.mayLoad receives that flag when
            // applying backoff.
            load(true);
        }
    }

    public void show(AdsCoordinator.Request request, Activity activity) {
        waiting = null;
        showingRequest = request;
        // The ad is moved out of readyAd and bound to the request before showAd, so callbacks that
        // arrive during display already find it.
        showingAd = readyAd;
        coordinator.bindAd(request, showingAd);
        readyAd = null;
        try {
            if (rewarded != null) {
                rewarded.showAd(request.logicalPlacement, activity);
            } else {
                interstitial.showAd(request.logicalPlacement, activity);
            }
        } catch (RuntimeException e) {
            coordinator.logRequest("ad_display_failed", request, "SDK_EXCEPTION", 0);
            closeFullscreen(showingAd);
            coordinator.finish(request, "DISPLAY_FAILED", true);
            load();
        }
    }

    public void destroy() {
        // Set first so callbacks already posted to the handler see it and return. Listeners are
        // detached before the SDK object is destroyed.
        destroyed = true;
        coordinator.controllerDestroyed(adUnitId);
        coordinator.handler.removeCallbacks(retry);
        preloadOwner.clear();
        preloadPlacement = null;
        preloadLogicalPlacement = null;
        preloadOpportunity = null;
        waiting = null;
        showingAd = null;
        showingRequest = null;
        if (rewarded != null) {
            rewarded.setListener(null);
            rewarded.setRevenueListener(null);
            rewarded.destroy();
        } else {
            interstitial.setListener(null);
            interstitial.setRevenueListener(null);
            interstitial.destroy();
        }
    }

    /**
     * Returns true when the backoff forbids loading now; in that case a retry is scheduled
     * for when the backoff delay has passed.
     */
    public static boolean deferLoadForBackoff(AdLoadTiming timing, long now, boolean userRequest, Handler handler,
            Runnable retry) {
        if (timing.mayLoad(now, userRequest)) {
            return false;
        }
        long delay = timing.retryDelay(now);
        // With a delay of zero or less nothing is queued, but the load is still refused and waits
        // for a later resume, request or callback.
        if (delay > 0L) {
            // Removing first keeps at most one retry queued.
            handler.removeCallbacks(retry);
            handler.postDelayed(retry, delay);
        }
        return true;
    }

    private void load() {
        load(false);
    }

    private void load(boolean userRequest) {
        long now = SystemClock.elapsedRealtime();
        // A waiting request past its deadline is expired first, so it neither keeps the load
        // useful nor gets linked to this load.
        if (waiting != null && waiting.state.isWaiting() && now >= waiting.state.deadline) {
            coordinator.expireWaiting(waiting);
        }
        if (waiting != null && !waiting.state.isWaiting()) {
            waiting = null;
        }
        // Only one load runs at a time. None starts while an ad is cached or on screen, or when
        // neither a waiting request nor the preload can use it.
        if (destroyed || loading || ready() || isShowing() || !useful()) {
            return;
        }
        if (!coordinator.canUseUnit(adUnitId, format) || !Utils.isInternetAvailable(coordinator.context)) {
            return;
        }
        if (deferLoadForBackoff(timing, SystemClock.elapsedRealtime(), userRequest, coordinator.handler, retry)) {
            return;
        }
        // Starting a load directly replaces any queued retry.
        coordinator.handler.removeCallbacks(retry);
        loading = true;
        // A request that is still waiting takes priority over the preload for the placement,
        // source and request id recorded with this load. A pure preload logs "PRELOAD" with an
        // empty request token.
        loadingPlacement = waiting != null && waiting.state.isWaiting() ? waiting.placement : preloadPlacement;
        loadingLogicalPlacement = waiting != null && waiting.state.isWaiting() ? waiting.logicalPlacement : preloadLogicalPlacement;
        loadStartedAt = SystemClock.elapsedRealtime();
        loadToken = UUID.randomUUID().toString();
        loadSource = waiting != null && waiting.state.isWaiting() ? "USER_REQUEST" : "PRELOAD";
        loadUserRequestToken = waiting != null && waiting.state.isWaiting() ? waiting.requestId : "";
        if (waiting != null && waiting.state.isWaiting()) {
            waiting.loadStarted = true;
        }
        logLoad("ad_load_started", "REQUESTED", 0, "");
        try {
            if (rewarded != null) {
                rewarded.loadAd();
            } else {
                interstitial.loadAd();
            }
        } catch (RuntimeException e) {
            loadFailed("SDK_EXCEPTION", 0, false);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Each acting callback is posted to the handler instead of running on the SDK's calling
        // thread.
        coordinator.handler.post(() -> handleAdLoaded(ad));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        coordinator.handler.post(() -> handleAdLoadFailed(error));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        coordinator.handler.post(() -> handleAdDisplayed(ad));
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        coordinator.handler.post(() -> handleAdHidden(ad));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Same cleanup as the exception path in show, but logged with the SDK's error code.
        coordinator.handler.post(() -> {
            if (destroyed) {
                return;
            }
            closeFullscreen(ad);
            AdsCoordinator.Request request = requestFor(ad);
            if (request != null) {
                log("ad_display_failed", "DISPLAY_FAILED", error.getCode(), request);
                coordinator.finish(request, "DISPLAY_FAILED", true);
            }
            load();
        });
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        coordinator.handler.post(() -> handleUserRewarded(ad));
    }

    private void handleAdLoaded(MaxAd ad) {
        if (destroyed) {
            return;
        }
        // A stale request is dropped first, so tryShow runs only for a request that is still
        // waiting; otherwise the ad stays in readyAd for a later request.
        if (waiting != null && !waiting.state.isWaiting()) {
            waiting = null;
        }
        loading = false;
        readyAd = ad;
        AdsAnalytics.adLoaded(ad);
        // Reports success to AdLoadTiming and cancels any queued retry.
        timing.loaded();
        coordinator.handler.removeCallbacks(retry);
        if (waiting != null) {
            waiting.network = ad.getNetworkName();
        }
        logLoad("ad_loaded", "READY", 0, ad.getNetworkName());
        if (waiting != null) {
            coordinator.tryShow(this, waiting);
        }
    }

    private void handleAdLoadFailed(MaxError error) {
        if (destroyed) {
            return;
        }
        // Code 204 is labelled NO_FILL, and -5603 is passed as a configuration failure, which
        // skips the automatic retry at the end of loadFailed.
        loadFailed(error.getCode() == 204 ? "NO_FILL" : "LOAD_FAILED",
                error.getCode(), error.getCode() == -5603);
    }

    private void handleAdDisplayed(MaxAd ad) {
        AdsCoordinator.Request request = requestFor(ad);
        if (request != null && request.state.displayed()) {
            request.network = ad.getNetworkName();
            log("ad_displayed", "DISPLAYED", 0, request);
        }
    }

    private void handleAdHidden(MaxAd ad) {
        if (destroyed) {
            return;
        }
        // Clears the display state before load runs, because load returns early while isShowing is
        // true.
        closeFullscreen(ad);
        AdsCoordinator.Request completed = requestFor(ad);
        if (completed != null) {
            log("ad_closed", "HIDDEN", 0, completed);
            coordinator.hidden(completed);
        }
        load();
    }

    private AdsCoordinator.Request requestFor(MaxAd ad) {
        if (destroyed) {
            return null;
        }
        return coordinator.requestForAd(ad);
    }

    private void closeFullscreen(MaxAd ad) {
        // Ignores callbacks for any ad other than the one on screen. A second call for the same ad
        // also returns here, because showingAd is null by then, so fullscreenClosed runs once per
        // display.
        if (showingAd != ad) {
            return;
        }
        coordinator.fullscreenClosed(showingRequest);
        showingAd = null;
        showingRequest = null;
    }

    private void handleUserRewarded(MaxAd ad) {
        coordinator.reward(requestFor(ad));
    }

    private void loadFailed(String reason, int applovinError, boolean configurationFailure) {
        if (waiting != null && !waiting.state.isWaiting()) {
            waiting = null;
        }
        loading = false;
        readyAd = null;
        logLoad("ad_load_failed", reason, applovinError, "");
        long now = SystemClock.elapsedRealtime();
        // timing.failed returns the backoff delay, which is used both to test the waiting
        // request's deadline and to schedule the retry.
        long delay = timing.failed(now, configurationFailure);
        AdsCoordinator.Request completed = waiting;
        if (completed != null && completed.state.isWaiting()) {
            completed.lastLoadError = applovinError;
            // The waiting request is kept for a retry only for codes -1000 and -1001, when the
            // delay fits its deadline and its placement, activity and network still allow ads.
            boolean retryScheduled = (applovinError == -1000 || applovinError == -1001)
                    && AdLoadTiming.retryFitsDeadline(now, completed.state.deadline, delay)
                    && coordinator.canRequestAds(completed.placement)
                    && AdsCoordinator.usable(completed.activity.get())
                    && Utils.isInternetAvailable(coordinator.context);
            if (retryScheduled) {
                coordinator.logRequest("ad_request_retry", completed, "RETRY_SCHEDULED", applovinError);
            } else if (applovinError == 204
                    && coordinator.canRequestAds(completed.placement)
                    && AdsCoordinator.usable(completed.activity.get())
                    && Utils.isInternetAvailable(coordinator.context)) {
                // A no-fill, when everything else is usable, goes to coordinator.courtesy instead
                // of finishing as a failure.
                coordinator.courtesy(completed, "COURTESY_NO_FILL");
            } else {
                // The offline check comes first. Code 204 with no network gives OFFLINE, and with
                // network but an unusable activity gives NO_FILL.
                String state = !Utils.isInternetAvailable(coordinator.context)
                        || applovinError == -1009 ? "OFFLINE"
                        : applovinError == 204 ? "NO_FILL"
                        : applovinError == -1001 ? "TIMEOUT" : "LOAD_FAILED";
                coordinator.finish(completed, state, false);
            }
            // The request is released unless a retry is coming for it.
            if (!retryScheduled) {
                waiting = null;
            }
        }
        // The automatic retry also serves preloads, but it is skipped after a configuration
        // failure or when nothing wants an ad any more.
        if (!configurationFailure && useful() && coordinator.canUseUnit(adUnitId, format)) {
            coordinator.handler.removeCallbacks(retry);
            coordinator.handler.postDelayed(retry, delay);
        }
    }

    private void log(String name, String state, int code, AdsCoordinator.Request request) {
        if (request != null) {
            coordinator.logRequest(name, request, state, code);
        }
    }

    private void logLoad(String name, String state, int code, String network) {
        // Nothing is logged until a load has set loadingPlacement.
        if (loadingPlacement == null) {
            return;
        }
        AdsAnalytics.loadEvent(coordinator.context, name, loadingPlacement, adUnitId,
                loadingLogicalPlacement, loadToken, Math.max(0L, SystemClock.elapsedRealtime() - loadStartedAt),
                network, state, code, loadSource, loadUserRequestToken);
    }

    private boolean useful() {
        Activity activity = preloadOwner.get();
        // A waiting request with a usable activity and an allowed placement is enough on its own.
        if ((waiting != null && waiting.state.isWaiting() && AdsCoordinator.usable(waiting.activity.get())
                && coordinator.canRequestAds(waiting.placement))) {
            return true;
        }
        // Otherwise the preload needs a placement, a usable owner, allowed ads, a prepared
        // opportunity, and an opportunity id that is empty or not yet completed in the ledger. An
        // id already marked done makes this false, so no load starts.
        return preloadPlacement != null && AdsCoordinator.usable(activity) && coordinator.canRequestAds(preloadPlacement)
                && coordinator.hasPreparedOpportunity(activity, preloadPlacement, preloadOpportunity)
                && (preloadOpportunity == null || preloadOpportunity.isEmpty()
                || !coordinator.ledger.isCompleted(preloadOpportunity));
    }
}
