/*
 * Keeps one application-wide coordinator that decides when fullscreen ads may be requested and
 * drives each rewarded or interstitial request from start to reward delivery. Consent results
 * choose the ad units through MetaConsentRouting and gate SDK initialization. request() reserves
 * the opportunity in pending, makes it the single active request, arms a timeout and hands it to a
 * per-unit FullscreenController. The controller then calls back into tryShow, reward, hidden and
 * fullscreenClosed. Earned rewards go to RewardLedger and AdsExpReward before the session is told.
 * Each consent change bumps consentGeneration, which makes every older request dead.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import it.talnovio.heroesadventurecard.Helper.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Coordinates the MAX SDK, consent changes, fullscreen ad requests and the reward ledger. */
public final class AdsCoordinator implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily by get() and kept for the life of the process.
     */
    private static AdsCoordinator instance;
    final Context context;
    final RewardLedger ledger;
    /**
     * Main-looper handler that runs posted eligibility refreshes and SDK init results, and
     * schedules each request's timeout runnable.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field because SharedPreferences keeps change listeners only weakly, so a lambda
     * with no other reference could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Keyed by ad unit id, so placements that resolve to the same unit share one controller and
     * its loaded ad.
     */
    private final Map<String, FullscreenController> controllers = new HashMap<>();
    /**
     * Requests keyed by opportunity, plus any native ad bound to them; reserve() lets only one
     * request own an opportunity at a time.
     */
    private final PendingAdRequests<Request> pending = new PendingAdRequests<>();
    private final MetaConsentRouting routing = new MetaConsentRouting();
    /** Opportunities a screen has prepared (or preloaded) an ad for, per screen and placement. */
    private final AdPreloadRegistry<Activity> prepared = new AdPreloadRegistry<>();
    /**
     * Insertion-ordered and duplicate-free, so adding the same listener twice still runs it once
     * per notification.
     */
    private final Set<Runnable> stateListeners = new LinkedHashSet<>();
    /**
     * The one request currently loading or showing; while set, request() answers BUSY. release()
     * clears it, except while its fullscreen ad is open.
     */
    private Request active;
    private boolean initialized;
    private boolean initializing;
    private boolean consentReady;
    private boolean sdkTestModeEnabled;
    /**
     * Incremented by invalidateAds(); each Request copies it at creation, and a mismatch makes
     * live() fail and tryShow() ignore the request.
     */
    private long consentGeneration;

    /**
     * get() passes the application context, so the cast to Application holds. Staged EXP rewards
     * the ledger already marks as earned are applied before any new request can run.
     */
    private AdsCoordinator(Context context) {
        this.context = context;
        ledger = new RewardLedger(context);
        AdsExpReward.recover(context, ledger::isEarned);
        ((Application) context).registerActivityLifecycleCallbacks(this);
        preferenceListener = (preferences, key) -> {
            // Reacts only to ad settings, purchase flags and the debug switch, so unrelated
            // preference writes trigger no refresh.
            if (key == null || (!key.startsWith("ads_") && !key.endsWith("_ads_enabled")
                    && !key.startsWith("purchased") && !key.equals("showAdsDebug"))) return;
            // Posted, so the refresh runs on the main thread even if the write happened elsewhere.
            handler.post(this::refreshEligibility);
        };
        AdsConfig.preferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static synchronized AdsCoordinator get(Context context) {
        if (instance == null) instance = new AdsCoordinator(context.getApplicationContext());
        return instance;
    }

    /**
     * Ads stop while the consent form is in progress: consentReady goes false and every pending
     * request and controller is torn down.
     */
    public void onConsentFlowStarted() {
        consentReady = false;
        invalidateAds();
        refreshEligibility();
    }

    public void onConsentFlowFinished(boolean available) {
        onConsentFlowFinished(available, false);
    }

    /**
     * consentReady stays false while routing and privacy flags are updated, and is set to the
     * result only after AdsPrivacyBridge.apply. Ads are invalidated only when the routing switched
     * to or from the Meta units, because loaded ads belong to the old units.
     */
    public void onConsentFlowFinished(boolean available, boolean manualFix) {
        consentReady = false;
        boolean previousProvider = routing.usesMetaUnits();
        boolean consentNotRequired = UserMessagingPlatform.getConsentInformation(context)
                .getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
        routing.update(MetaConsentRouting.consent(
                PreferenceManager.getDefaultSharedPreferences(context).getAll(),
                consentNotRequired, manualFix));
        if (previousProvider != routing.usesMetaUnits()) invalidateAds();
        AdsPrivacyBridge.apply(context);
        consentReady = available;
        initializeIfEligible();
        refreshEligibility();
    }

    /**
     * Starts SDK initialization at most once: it needs consent, an SDK key, the global ads_enabled
     * flag and routing approval for this device. The initializing flag stops a second start before
     * the callback arrives.
     */
    private void initializeIfEligible() {
        if (!consentReady || initialized || initializing) return;
        if (AdsConfig.sdkKey(context).isEmpty()
                || !AdsConfig.preferences(context).getBoolean("ads_enabled", true)) return;
        if (!routing.mayInitializeOnDevice(AppLovinSdkUtils.isEmulator(),
                manifestTestEnvironment())) return;
        // The routing supplies the unit ids to initialize with; an empty list leaves the SDK
        // uninitialized, and a later eligibility refresh can try again.
        List<String> units = routing.beginInitialization();
        if (units.isEmpty()) return;
        initializing = true;
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().setEnabled(false);
        sdk.getSettings().setVerboseLogging(false);
        AppLovinSdkInitializationConfiguration configuration =
                AppLovinSdkInitializationConfiguration.builder(AdsConfig.sdkKey(context))
                        .setMediationProvider("max")
                        .setAdUnitIds(units).build();
        // The completion is posted to the main handler so the init state changes on the same
        // thread as the rest of the coordinator.
        sdk.initialize(configuration, config -> handler.post(() -> handleSdkInitialized(config)));
    }

    /**
     * Reads the applovin.sdk.is_test_environment manifest flag. If the package info cannot be
     * found, it treats the build as a test environment.
     */
    private boolean manifestTestEnvironment() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;
            return metadata != null && metadata.getBoolean(
                    "applovin.sdk.is_test_environment", false);
        } catch (PackageManager.NameNotFoundException ignored) {
            return true;
        }
    }

    /**
     * Records the SDK's own test-mode flag, which canRequestAds passes to the routing's test-mode
     * check.
     */
    private void handleSdkInitialized(AppLovinSdkConfiguration configuration) {
        initializing = false;
        initialized = true;
        sdkTestModeEnabled = configuration.isTestModeEnabled();
        refreshEligibility();
    }

    /**
     * The generation is bumped first so stale callbacks already queued are rejected. Pending
     * requests end as errors with CONSENT_CHANGED. active is cleared directly because release()
     * keeps a request with an open fullscreen ad. Copies are iterated so callbacks that change the
     * collections don't break the loops.
     */
    private void invalidateAds() {
        consentGeneration++;
        for (Request request : pending.snapshot()) finish(request, "CONSENT_CHANGED", true);
        active = null;
        for (FullscreenController controller : new ArrayList<>(controllers.values())) {
            controller.destroy();
        }
        controllers.clear();
        for (Runnable listener : new ArrayList<>(stateListeners)) listener.run();
    }

    public boolean isInitialized() {
        return initialized;
    }

    long getConsentGeneration() {
        return consentGeneration;
    }

    public String adUnitId(AdPlacement placement) {
        return routing.adUnitId(placement);
    }

    /**
     * Every gate must pass. An empty unit id means the current routing has no unit for this
     * placement, and a no-ads purchase makes AdsEligibility.shouldShowAds false.
     */
    public boolean canRequestAds(AdPlacement placement) {
        return initialized && consentReady && !adUnitId(placement).isEmpty()
                && routing.allowRequestsInTestMode(false, sdkTestModeEnabled)
                && AdsConfig.testConfigurationReady(context)
                && AdsEligibility.shouldShowAds(context)
                && AdsConfig.enabled(context, placement);
    }

    /**
     * True if any placement of the same format resolves to this unit and may request ads. For
     * example, a unit shared by two interstitial placements stays usable while either one is
     * enabled.
     */
    public boolean canUseUnit(String adUnitId, AdPlacement.Format format) {
        for (AdPlacement placement : AdPlacement.values()) {
            if (placement.format == format && adUnitId.equals(adUnitId(placement))
                    && canRequestAds(placement)) return true;
        }
        return false;
    }

    /**
     * live() may abandon a request whose activity or session has gone, so this check can end that
     * request as a side effect.
     */
    public boolean hasPending(String opportunity) {
        Request request = pending.opportunity(opportunity);
        return request != null && live(request);
    }

    /**
     * Runs after any setting, consent or init change. A waiting active request that can no longer
     * be served ends: with a courtesy reward when ads are off by purchase, otherwise as
     * UNAVAILABLE. Controllers whose unit became unusable are destroyed, unless their ad is on
     * screen.
     */
    public void refreshEligibility() {
        initializeIfEligible();
        if (active != null && active.state.isWaiting() && !canRequestAds(active.placement)) {
            if (!AdsEligibility.shouldShowAds(context)) courtesy(active, "NO_ADS_PURCHASE");
            else finish(active, "UNAVAILABLE", false);
        }
        for (FullscreenController controller : new ArrayList<>(controllers.values())) {
            if (!canUseUnit(controller.adUnitId, controller.format) && !controller.isShowing()) {
                controller.destroy();
                controllers.remove(controller.adUnitId);
            }
        }
        for (Runnable listener : new ArrayList<>(stateListeners)) listener.run();
    }

    public void addStateListener(Runnable listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(Runnable listener) {
        stateListeners.remove(listener);
    }

    public void showDebugger(Activity activity) {
    }

    /**
     * A preload without an opportunity registers under the empty opportunity, which is also what
     * hasPreparedOpportunity(null) looks up.
     */
    public void preload(Activity activity, AdPlacement placement) {
        if (placement.format != AdPlacement.Format.BANNER && canRequestAds(placement)
                && usable(activity)) controller(placement).preload(activity, placement, placement.placement,
                prepared.register(activity, placement, "").opportunity);
    }

    /**
     * Skips opportunities the ledger has completed. It loads under the logical placement derived
     * from the opportunity, so analytics can tell similar uses of one placement apart.
     */
    public void preload(Activity activity, AdPlacement placement, String opportunity) {
        if (placement.format != AdPlacement.Format.BANNER && canRequestAds(placement)
                && usable(activity) && !ledger.isCompleted(opportunity)) {
            controller(placement).preload(activity, placement,
                    AdLoadTiming.logicalPlacement(placement, opportunity),
                    prepared.register(activity, placement, opportunity).opportunity);
        }
    }

    /** Marks the opportunity as one this screen may show, then preloads for it when ads can be had. */
    public void prepare(Activity activity, AdPlacement placement, String opportunity) {
        // Registration happens even when ads can't be requested yet, so the screen counts as
        // prepared. The preload itself still runs only when canRequestAds allows.
        if (placement.format == AdPlacement.Format.BANNER || ledger.isCompleted(opportunity)) return;
        prepared.register(activity, placement, opportunity);
        preload(activity, placement, opportunity);
    }

    boolean hasPreparedOpportunity(Activity activity, AdPlacement placement, String opportunity) {
        return activity != null && prepared.contains(activity, placement, opportunity == null ? "" : opportunity);
    }

    /** A rewarded ad closed before its reward leaves its request behind; a new try drops it. */
    public void retireClosedUnrewarded(String opportunity) {
        Request request = pending.opportunity(opportunity);
        if (request != null && request.state.stage == RewardTransaction.Stage.HIDDEN
                && !request.state.hasEarned()) {
            abandon(request);
        }
    }

    /** True when this session's reward came through one of its own requests here. */
    public boolean sessionGranted(AdsFlow.Session callback) {
        // Logs reward_granted on every call that finds an earned request for the session, not only
        // the first.
        for (Request request : pending.snapshot()) {
            if (request.callback.get() == callback && request.state.hasEarned()) {
                logRequest("reward_granted", request, "GRANTED", 0);
                return true;
            }
        }
        return false;
    }

    void expireWaiting(Request request) {
        timeout(request);
    }

    /**
     * The order of checks matters. BUSY comes before any ledger lookup. A completed opportunity is
     * refused. An earned but undelivered one is delivered without a new ad. reserve() fails when
     * another request already owns the opportunity. active is set before the eligibility checks so
     * courtesy() and finish() can release it through the normal path.
     */
    public void request(AdsFlow.Session callback, Activity activity, AdPlacement placement,
                 String opportunity) {
        if (!usable(activity) || active != null) {
            callback.finish("BUSY");
            return;
        }
        if (ledger.isCompleted(opportunity)) {
            callback.finish("ALREADY_GRANTED");
            return;
        }
        if (ledger.isEarned(opportunity)) {
            callback.deliver();
            return;
        }

        // Uses elapsedRealtime so clock changes can't move the deadline. The same timeout length
        // arms the handler callback below.
        long deadline = AdsConfig.timeoutMillis(context) + SystemClock.elapsedRealtime();
        Request request = new Request(activity, callback, placement, opportunity, deadline);
        if (!pending.reserve(opportunity, request)) {
            callback.finish("CANCELLED");
            return;
        }
        active = request;
        if (!AdsEligibility.shouldShowAds(context)) {
            courtesy(request, "NO_ADS_PURCHASE");
            return;
        }
        if (!canRequestAds(placement)) {
            finish(request, "UNAVAILABLE", false);
            return;
        }
        if (!Utils.isInternetAvailable(context)) {
            finish(request, "OFFLINE", false);
            return;
        }

        // The session is told it is loading before the timeout is armed and the controller is
        // asked to load.
        callback.loading();
        handler.postDelayed(request.timeout, AdsConfig.timeoutMillis(context));
        controller(placement).request(request);
    }

    public void bindAd(Request request, Object nativeAd) {
        pending.bind(request.opportunity, nativeAd);
    }

    public Request requestForAd(Object nativeAd) {
        return pending.ad(nativeAd);
    }

    /**
     * Ends every pending request on a unit whose controller has been torn down.
     */
    public void controllerDestroyed(String adUnitId) {
        for (Request request : pending.snapshot()) {
            if (request.adUnitId.equals(adUnitId)) finish(request, "CANCELLED", false);
        }
    }

    /**
     * Ignores stale calls: a request that is no longer active or waiting, one from an older
     * consent generation, or one whose unit differs from this controller or from the current
     * routing.
     */
    public void tryShow(FullscreenController controller, Request request) {
        if (active != request || !request.state.isWaiting()
                || request.generation != consentGeneration
                || !controller.adUnitId.equals(request.adUnitId)
                || !request.adUnitId.equals(adUnitId(request.placement))) return;
        Activity activity = request.activity.get();
        boolean alive = usable(activity) && request.callback.get() != null
                && request.callback.get().usable() && canRequestAds(request.placement);
        if (!alive) {
            finish(request, "CANCELLED", false);
            return;
        }
        // A load that arrives after the deadline is handled as a timeout, even if the timeout
        // runnable hasn't run yet.
        if (SystemClock.elapsedRealtime() >= request.state.deadline) {
            timeout(request);
            return;
        }
        // If the ad isn't ready or the state refuses to start showing, it returns without ending
        // the request, and the armed timeout still applies.
        if (!controller.ready() || !request.state.beginShow(SystemClock.elapsedRealtime())) return;
        // Keeps the request active through release() calls until fullscreenClosed, so no second
        // request can start over an open ad.
        request.fullscreenOpen = true;
        handler.removeCallbacks(request.timeout);
        AdsFlow.Session callback = request.callback.get();
        if (callback != null) callback.showing();
        controller.show(request, activity);
    }

    public void fullscreenClosed(Request request) {
        if (request == null) return;
        request.fullscreenOpen = false;
        release(request);
    }

    /**
     * hide() receives whether this is an interstitial and returns false when the close is not a
     * valid transition. Earned rewards are stored and the EXP applied before delivery. An
     * unrewarded rewarded ad stays pending in the HIDDEN stage until retireClosedUnrewarded or
     * another cleanup removes it.
     */
    public void hidden(Request request) {
        if (!live(request)) return;
        if (!request.state.hide(request.placement.format
                == AdPlacement.Format.INTERSTITIAL)) return;
        if (request.state.hasEarned()) {
            ledger.earn(request.opportunity);
            AdsExpReward.apply(context, request.opportunity);
        }
        release(request);
        if (request.state.hasEarned()) {
            deliver(request);
        } else {
            AdsFlow.Session callback = request.callback.get();
            if (callback != null) {
                if (request.placement.format == AdPlacement.Format.INTERSTITIAL) {
                    callback.finish("DISPLAY_FAILED");
                } else callback.closedWithoutReward();
            }
        }
        refreshEligibility();
    }

    /**
     * The reward callback may come before or after the close. If the ad is already hidden,
     * delivery happens here; otherwise hidden() delivers. Repeating AdsExpReward.apply is harmless
     * because it checks its consumption marker.
     */
    public void reward(Request request) {
        if (!live(request) || !request.state.reward()) return;
        ledger.earn(request.opportunity);
        AdsExpReward.apply(context, request.opportunity);
        logRequest("reward_earned", request, "EARNED", 0);
        if (request.state.stage == RewardTransaction.Stage.HIDDEN) deliver(request);
    }

    /**
     * Only a request still waiting for its ad can be cancelled; one already showing is left to
     * finish.
     */
    public void cancel(AdsFlow.Session callback) {
        if (active == null || active.callback.get() != callback) return;
        if (active.state.isWaiting()) finish(active, "CANCELLED", false);
    }

    /**
     * Drops the session's requests without calling back into it, since the session is going away.
     */
    public void sessionDisposed(AdsFlow.Session callback) {
        for (Request request : pending.snapshot()) {
            if (request.callback.get() == callback) {
                release(request);
                pending.remove(request);
            }
        }
    }

    public void abandon(AdsFlow.Session callback) {
        for (Request request : pending.snapshot()) {
            if (request.callback.get() == callback) abandon(request);
        }
    }

    /**
     * Creates the controller for the placement's current unit on first use.
     */
    private FullscreenController controller(AdPlacement placement) {
        String adUnit = adUnitId(placement);
        FullscreenController controller = controllers.get(adUnit);
        if (controller == null) {
            controller = new FullscreenController(this, adUnit, placement.format);
            controllers.put(adUnit, controller);
        }
        return controller;
    }

    /**
     * A request is live only while it still owns its opportunity in pending, belongs to the
     * current consent generation, and its activity and session are alive. Failing the last checks
     * abandons it.
     */
    private boolean live(Request request) {
        if (request == null || pending.opportunity(request.opportunity) != request) return false;
        Activity activity = request.activity.get();
        AdsFlow.Session callback = request.callback.get();
        boolean alive = request.generation == consentGeneration && activity != null
                && !activity.isFinishing() && !activity.isDestroyed()
                && callback != null && callback.alive();
        if (!alive) abandon(request);
        return alive;
    }

    /**
     * claim() succeeds only once, so a reward reached through both reward() and hidden() is
     * delivered a single time.
     */
    private void deliver(Request request) {
        if (!live(request) || !request.state.hasEarned()) return;
        AdsFlow.Session callback = request.callback.get();
        if (callback == null || !request.state.claim()) return;
        pending.unbind(request);
        callback.deliver();
    }

    public void logRequest(String event, Request request, String result, int candidates) {
        AdsAnalytics.event(context, event, request.placement, request.adUnitId,
                request.logicalPlacement, request.requestId,
                SystemClock.elapsedRealtime() - request.startedAt, request.network,
                result, candidates);
    }

    /**
     * Grants the reward without showing an ad: it records it in the ledger, applies EXP, logs the
     * reason, then delivers.
     */
    public void courtesy(Request request, String reason) {
        if (!live(request) || !request.state.courtesy()) return;
        ledger.earn(request.opportunity);
        AdsExpReward.apply(context, request.opportunity);
        logRequest("reward_courtesy", request, reason, 0);
        release(request);
        deliver(request);
    }

    /**
     * error selects fail() over cancel(). The request is then released, removed from pending, and
     * the session receives the code.
     */
    public void finish(Request request, String code, boolean error) {
        if (error) request.state.fail();
        else request.state.cancel();
        release(request);
        pending.remove(request);
        AdsFlow.Session callback = request.callback.get();
        if (callback != null) callback.finish(code);
    }

    /**
     * Unlike finish(), the session is disposed instead of being given a result code.
     */
    private void abandon(Request request) {
        request.state.abandon();
        release(request);
        pending.remove(request);
        AdsFlow.Session callback = request.callback.get();
        if (callback != null) callback.dispose();
    }

    /**
     * Lifecycle-aware activities must be at least RESUMED. Others only need to be neither
     * finishing nor destroyed.
     */
    public static boolean usable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && (!(activity instanceof LifecycleOwner) || ((LifecycleRegistry) ((LifecycleOwner) activity)
                .getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
    }

    /**
     * Removes the pending timeout and frees the active slot, unless a fullscreen ad is still open.
     */
    private void release(Request request) {
        handler.removeCallbacks(request.timeout);
        if (active == request && !request.fullscreenOpen) active = null;
    }

    /**
     * When loading had begun and the request could still be served online in a usable activity, it
     * ends with a courtesy reward instead of UNAVAILABLE.
     */
    private void timeout(Request request) {
        if (active != request || !request.state.isWaiting()) return;
        if (request.loadStarted && canRequestAds(request.placement)
                && Utils.isInternetAvailable(context) && usable(request.activity.get())) {
            courtesy(request, "COURTESY_TIMEOUT");
        } else {
            finish(request, "UNAVAILABLE", false);
        }
    }

    /**
     * A finishing activity abandons its rewarded requests. A waiting active request for the paused
     * activity is cancelled, while one that has begun showing is left alone.
     */
    @Override public void onActivityPaused(Activity activity) {
        if (activity.isFinishing()) abandonRewarded(activity);
        if (active != null && active.activity.get() == activity && active.state.isWaiting()) {
            finish(active, "CANCELLED", false);
        }
    }

    public void abandonRewarded(Activity activity) {
        for (Request request : pending.snapshot()) {
            if (request.activity.get() == activity
                    && request.placement.format == AdPlacement.Format.REWARDED) abandon(request);
        }
    }

    /**
     * Controllers are told too, since they may hold the destroyed activity as the owner of a
     * preload.
     */
    @Override public void onActivityDestroyed(Activity activity) {
        abandonRewarded(activity);
        if (active != null && active.activity.get() == activity && active.state.isWaiting()) {
            finish(active, "CANCELLED", false);
        }
        for (FullscreenController controller : controllers.values()) {
            controller.ownerDestroyed(activity);
        }
    }

    /**
     * Lets controllers act for an owner activity that is back in the foreground.
     */
    @Override public void onActivityResumed(Activity activity) {
        for (FullscreenController controller : new ArrayList<>(controllers.values())) {
            controller.ownerResumed(activity);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedState) {
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Carries one ad attempt. The unit id and consent generation are fixed at creation, so later
     * routing or consent changes make it stale rather than moving it.
     */
    public final class Request {
        final long generation = getConsentGeneration();
        final String requestId = java.util.UUID.randomUUID().toString();
        final long startedAt = SystemClock.elapsedRealtime();
        final WeakReference<Activity> activity;
        final WeakReference<AdsFlow.Session> callback;
        final AdPlacement placement;
        final String adUnitId;
        final String opportunity;
        final String logicalPlacement;
        final RewardTransaction state;
        /**
         * One runnable per request, so handler.removeCallbacks cancels exactly this request's
         * timeout.
         */
        final Runnable timeout = this::expire;
        String network = "";
        int lastLoadError;
        boolean loadStarted;
        boolean fullscreenOpen;

        public Request(Activity activity, AdsFlow.Session callback, AdPlacement placement,
                String opportunity, long deadline) {
            this.activity = new WeakReference<>(activity);
            this.callback = new WeakReference<>(callback);
            this.placement = placement;
            this.adUnitId = adUnitId(placement);
            this.opportunity = opportunity;
            // EXP placements split by opportunity: an id containing ":tower_exp" logs as
            // tower_double_exp, any other as game_double_exp. Other placements use their own
            // placement name.
            this.logicalPlacement = placement == AdPlacement.EXP
                    ? opportunity.contains(":tower_exp") ? "tower_double_exp" : "game_double_exp"
                    : placement.placement;
            state = new RewardTransaction(deadline);
        }

        private void expire() {
            timeout(this);
        }
    }
}
