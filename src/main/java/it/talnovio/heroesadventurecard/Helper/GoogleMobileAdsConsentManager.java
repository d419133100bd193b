/*
 * Runs the User Messaging Platform consent flow for the whole app through one lazily created
 * shared instance. gatherConsent requests a consent info update, waits until the launching
 * activity is resumed, shows the consent form if required, and finishLaunch then notifies every
 * listener queued during that launch. A separate path shows the privacy options form; the
 * launchInProgress and privacyInProgress flags keep the two flows from running at once. Each
 * flow's start and finish is reported to AdsCoordinator. Library callbacks and lifecycle events
 * re-enter the instance through the static entry points.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import it.talnovio.heroesadventurecard.Ads.AdsCoordinator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMobileAdsConsentManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation consentInformation;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError formError);
    }

    private final Context applicationContext;
    /**
     * Listeners from every gatherConsent call made during one launch; finishLaunch drains them
     * all.
     */
    private final List<OnConsentGatheringCompleteListener> launchListeners = new ArrayList<>();
    /**
     * Only weakly held, and replaced by each accepted gatherConsent call, so the form appears on
     * the most recent activity.
     */
    private WeakReference<Activity> launchActivity = new WeakReference<>(null);
    private boolean launchInProgress;
    private boolean privacyInProgress;
    /**
     * True only after a launch ends without error; a failed launch leaves it false so
     * gatherConsent can retry.
     */
    private boolean launchComplete;
    /**
     * Set just before the form is requested so resume events and later callers cannot show it
     * twice.
     */
    private boolean launchFormStarted;
    private boolean consentInfoUpdated;
    /**
     * At most one lifecycle is watched at a time; these two are set and cleared together.
     */
    private Lifecycle waitingLifecycle;
    private LifecycleObserver resumeObserver;

    private GoogleMobileAdsConsentManager(Context context) {
        // The application context is kept rather than the caller's, because this instance outlives
        // any activity.
        applicationContext = context.getApplicationContext();
        consentInformation = UserMessagingPlatform.getConsentInformation(applicationContext);
    }

    // Entry points used by the consent info listeners and the resume observer.
    public static void onConsentInfoUpdateFailure(GoogleMobileAdsConsentManager manager, FormError e) {
        manager.handleConsentInfoUpdateFailure(e);
    }

    public static void onResumeObserverEvent(
            GoogleMobileAdsConsentManager manager, LifecycleOwner source, Lifecycle.Event event) {
        manager.handleLifecycleEvent(source, event);
    }

    public static void onConsentInfoUpdateSuccess(GoogleMobileAdsConsentManager manager) {
        manager.handleConsentInfoUpdated();
    }

    /** Returns whether the app can request ads. */
    public boolean canRequestAds() { return consentInformation.canRequestAds(); }

    /**
     * Removes the observer only when both halves are set, then resets both so a new wait can
     * begin.
     */
    private void clearResumeObserver() {
        if (waitingLifecycle != null && resumeObserver != null) {
            waitingLifecycle.removeObserver(resumeObserver);
        }
        waitingLifecycle = null;
        resumeObserver = null;
    }
    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isResumed(Activity activity) {
        if (!isUsable(activity)) {
            return false;
        }
        if (activity instanceof LifecycleOwner) {
            Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
            // RESUMED is the highest lifecycle state, so this holds only while the activity is
            // resumed.
            return state.compareTo(Lifecycle.State.RESUMED) >= 0;
        }
        // An activity without a LifecycleOwner lifecycle counts as resumed whenever it is
        // usable.
        return true;
    }

    /**
     * Requests a consent information update and shows the consent form if required. Listeners are
     * called when the launch flow finishes; after a successful flow, later calls complete at once.
     */
    public void gatherConsent(final Activity activity, final OnConsentGatheringCompleteListener listener) {
        if (launchComplete) {
            listener.consentGatheringComplete(null);
            return;
        }
        // Rejects the call with error code 3 without queuing the listener, so it is told at once.
        if (privacyInProgress || !isUsable(activity)) {
            listener.consentGatheringComplete(
                    new FormError(3, "Consent activity unavailable"));
            return;
        }
        launchActivity = new WeakReference<>(activity);
        launchListeners.add(listener);
        // Joining a running launch: if the info update already succeeded but the form never
        // started, for example while waiting on an earlier activity, retry with this one.
        if (launchInProgress) {
            if (consentInfoUpdated && !launchFormStarted) {
                showLaunchConsentWhenResumed();
            }
            return;
        }
        // Resets per-launch flags before the asynchronous request so stale values from a previous
        // launch are not reused.
        launchInProgress = true;
        consentInfoUpdated = false;
        launchFormStarted = false;
        AdsCoordinator.get(applicationContext).onConsentFlowStarted();
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        ConsentRequestParameters params = builder.build();
        consentInformation.requestConsentInfoUpdate(activity,params,() -> onConsentInfoUpdateSuccess(this),e -> onConsentInfoUpdateFailure(this, e));
    }

    private void handleConsentInfoUpdated() {
        consentInfoUpdated = true;
        showLaunchConsentWhenResumed();
    }

    private void handleConsentInfoUpdateFailure(FormError formError) {
        // A failed update still reports the cached canRequestAds value to AdsCoordinator.
        finishLaunch(formError, consentInformation.canRequestAds());
    }

    private void handleLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            showLaunchConsentWhenResumed();
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // A destroyed activity ends the launch with an error and ads disallowed.
            finishLaunch(new FormError(3, "Consent activity unavailable"), false);
        }
    }

    private void showLaunchConsentWhenResumed() {
        // Ignores calls that arrive after the launch ended or once the form is already requested.
        if (!launchInProgress || launchFormStarted) {
            return;
        }
        final Activity activity = launchActivity.get();
        // The weak reference may have been cleared, or the activity may be finishing; either way
        // the launch fails.
        if (!isUsable(activity)) {
            finishLaunch(
                    new FormError(3, "Consent activity unavailable"),
                    false);
            return;
        }
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle.getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
                // Already waiting on this lifecycle, so a second observer is not added.
                if (waitingLifecycle == lifecycle) {
                    return;
                }
                clearResumeObserver();
                LifecycleObserver observer =
                        (LifecycleEventObserver) (source, event) -> onResumeObserverEvent(this, source, event);
                waitingLifecycle = lifecycle;
                resumeObserver = observer;
                lifecycle.addObserver(observer);
                return;
            }
        }
        clearResumeObserver();
        // Set before the library call so resume events that arrive meanwhile return at the guard.
        launchFormStarted = true;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                loadAndShowError -> finishLaunch(loadAndShowError, consentInformation.canRequestAds()));
    }

    private void finishLaunch(FormError formError, boolean canRequestAds) {
        // Makes repeat calls harmless, e.g. an ON_DESTROY event arriving after the form callback
        // already finished the launch.
        if (!launchInProgress) {
            return;
        }
        clearResumeObserver();
        launchInProgress = false;
        launchComplete = formError == null;
        launchActivity.clear();
        AdsCoordinator.get(applicationContext).onConsentFlowFinished(canRequestAds, formError == null);
        // Copies the list and clears it before notifying, so a listener that calls gatherConsent
        // again does not change the list being iterated.
        List<OnConsentGatheringCompleteListener> listeners = new ArrayList<>(launchListeners);
        launchListeners.clear();
        for (OnConsentGatheringCompleteListener listener : listeners) {
            listener.consentGatheringComplete(formError);
        }
    }

    /** Returns whether the privacy options form is required. */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Shows the privacy options form.
     *
     * <p>If a consent form is already active or the activity is not resumed, the listener is called
     * with an error instead.
     */
    public void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Refuses while either flow is active or the activity is not resumed, calling the listener
        // with error code 3.
        if (launchInProgress || privacyInProgress || !isResumed(activity)) {
            listener.onConsentFormDismissed(
                    new FormError(
                            3,
                            "Consent form already active or activity unavailable"));
            return;
        }
        privacyInProgress = true;
        AdsCoordinator.get(applicationContext).onConsentFlowStarted();
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                formError -> {
                    // Ignores a duplicate callback once this flow has finished.
                    if (!privacyInProgress) {
                        return;
                    }
                    // Cleared before notifying so the listener can start another flow right away.
                    privacyInProgress = false;
                    AdsCoordinator.get(applicationContext)
                            .onConsentFlowFinished(
                                    consentInformation.canRequestAds(), formError == null);
                    listener.onConsentFormDismissed(formError);
                });
    }
}
