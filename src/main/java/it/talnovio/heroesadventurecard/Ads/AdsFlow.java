/*
 * Runs one rewarded or interstitial ad request per call and ties it to the lifecycle of the screen
 * that asked for it. Public entry points check the placement format and forward preload, prepare
 * and abandon calls to the shared AdsCoordinator. start creates a Session, registers it as a
 * lifecycle observer and hands it to the coordinator. The coordinator then drives the Session
 * through loading, showing, deliver or finish. Every path ends in dispose, which unregisters the
 * observer and tells the coordinator the session is gone.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import unnamed.LogCompat;

/**
 * Entry points for rewarded and interstitial presentations. Each request is tracked
 * by a Session bound to the owner's lifecycle.
 */
public final class AdsFlow {
    private AdsFlow() {}

    public static void preload(Activity activity, AdPlacement placement) {
        AdsCoordinator.get(activity).preload(activity, placement);
    }

    public static void preload(Activity activity, AdPlacement placement, String sessionKey) {
        // A null or empty session key is logged and the preload is skipped, so the coordinator
        // never sees a keyless rewarded preload.
        if (sessionKey == null || sessionKey.isEmpty()) {
            LogCompat.warn("Expected reward opportunity");
            return;
        }
        AdsCoordinator.get(activity).preload(activity, placement, sessionKey);
    }

    public static void prepare(Activity activity, AdPlacement placement, String sessionKey) {
        if (sessionKey == null || sessionKey.isEmpty()) {
            LogCompat.warn("Expected reward opportunity");
            return;
        }
        AdsCoordinator.get(activity).prepare(activity, placement, sessionKey);
    }

    public static void abandonRewarded(Activity activity) {
        AdsCoordinator.get(activity).abandonRewarded(activity);
    }

    public static void interstitial(Activity activity, AdPlacement placement, String context,
            Runnable onClosed, Runnable onUnavailable) {
        // The activity must itself be a LifecycleOwner, or this cast throws ClassCastException.
        interstitial(activity, (LifecycleOwner) activity, placement, context, onClosed, onUnavailable);
    }

    public static void interstitial(Activity activity, LifecycleOwner owner, AdPlacement placement,
            String context, Runnable onClosed, Runnable onUnavailable) {
        // A rewarded placement passed here is only logged, and neither callback runs.
        if (placement.format == AdPlacement.Format.INTERSTITIAL) {
            start(activity, owner, placement, context, onClosed, onUnavailable, null);
        } else {
            LogCompat.warn("Expected interstitial placement");
        }
    }

    public static void rewarded(Activity activity, AdPlacement placement, String context,
            Runnable onEarned, RewardedUi ui) {
        if (placement.format != AdPlacement.Format.REWARDED) {
            LogCompat.warn("Expected rewarded placement");
            return;
        }
        // Rewarded flows require a waiting UI, because loading() then shows it instead of a
        // progress dialog.
        if (ui == null) {
            LogCompat.warn("Expected rewarded waiting UI");
            return;
        }
        // For rewarded ads the onEarned callback goes into the Session's onEarned slot, and
        // onUnavailable stays null, so a failure never triggers a caller callback.
        start(activity, (LifecycleOwner) activity, placement, context, onEarned, null, ui);
    }

    private static void start(Activity activity, LifecycleOwner owner, AdPlacement placement,
            String context, Runnable onEarned, Runnable onUnavailable, RewardedUi ui) {
        // Requests from an owner that is not at least RESUMED are dropped silently, with no
        // callback and no Session.
        if (owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
            return;
        }
        AdsCoordinator coordinator = AdsCoordinator.get(activity);
        if (placement.format == AdPlacement.Format.REWARDED) {
            // For rewarded ads, closed unrewarded entries for this context are retired first. If a
            // request for the same context is still pending, the new call is ignored, so one
            // context never has two rewarded requests at once.
            coordinator.retireClosedUnrewarded(context);
            if (coordinator.hasPending(context)) {
                return;
            }
        }
        Session session = new Session(activity, owner, placement, context, onEarned, onUnavailable, ui);
        // The observer is registered before the request so that a pause or destroy arriving during
        // the request still reaches the Session.
        owner.getLifecycle().addObserver(session);
        session.waitingUi();
        session.coordinator.request(session, activity, placement, context);
    }

    /**
     * Holds the state of one ad request. The coordinator calls loading, showing, deliver,
     * closedWithoutReward or finish, and lifecycle events can defer a delivery or a failure until
     * the owner resumes.
     */
    public static final class Session implements LifecycleEventObserver {
        final AdsCoordinator coordinator;
        private final Activity activity;
        private final LifecycleOwner owner;
        private final AdPlacement placement;
        private final String context;
        private final RewardedUi ui;
        private Runnable onEarned;
        private Runnable onUnavailable;
        private ProgressDialog dialog;
        /**
         * Set once by dispose. After that, alive() and usable() return false, and a second dispose
         * does nothing.
         */
        private boolean disposed;
        /**
         * Records that the coordinator asked for delivery, so ON_RESUME can retry deliver() if the
         * screen was not usable at the time.
         */
        private boolean deliveryAllowed;
        /**
         * Failure reason held back while the screen is not usable, and replayed by ON_RESUME
         * through finish().
         */
        private String pendingFailure;
        private boolean uiWaiting;

        public Session(Activity activity, LifecycleOwner owner, AdPlacement placement, String context,
                Runnable onEarned, Runnable onUnavailable, RewardedUi ui) {
            this.activity = activity;
            this.owner = owner;
            this.placement = placement;
            this.context = context;
            this.onEarned = onEarned;
            this.onUnavailable = onUnavailable;
            this.ui = ui;
            coordinator = AdsCoordinator.get(activity);
        }

        /**
         * alive only checks that the session and screen are not torn down. usable also requires
         * the coordinator to accept the activity and the owner to be RESUMED.
         */
        public boolean alive() {
            return !disposed && !activity.isFinishing() && !activity.isDestroyed()
                    && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
        }

        public boolean usable() {
            return alive() && AdsCoordinator.usable(activity)
                    && owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
        }

        /**
         * Shows nothing unless usable. With a rewarded UI it shows the caller's waiting state.
         * Otherwise it shows a cancelable progress dialog whose cancel goes back to
         * coordinator.cancel.
         */
        public void loading() {
            if (!usable()) {
                return;
            }
            if (ui != null) {
                waitingUi();
                return;
            }
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.ads_flow_loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(ignored -> coordinator.cancel(this));
            dialog.show();
        }

        public void showing() {
            dismiss();
        }

        public void closedWithoutReward() {
            dismiss();
            restoreUi();
        }

        /**
         * The flag is set before the checks, so a call made while paused is retried on resume. The
         * reward callback runs only if the ledger marks this context as earned, and the ledger
         * entry is then completed so it is not granted twice.
         */
        public void deliver() {
            deliveryAllowed = true;
            dismiss();
            if (!usable() || !coordinator.ledger.isEarned(context)) {
                return;
            }
            restoreUi();
            if (onEarned != null) {
                onEarned.run();
            }
            coordinator.ledger.complete(context);
            // When the coordinator reports that this session was not the one credited with the
            // grant, a reward_granted event is logged with status RECOVERED.
            if (!coordinator.sessionGranted(this)) {
                AdsAnalytics.event(activity, "reward_granted", placement, "RECOVERED", 0);
            }
            dispose();
        }

        public void finish(String reason) {
            // A consent change is treated as a cancel, so no toast appears.
            if (reason.equals("CONSENT_CHANGED")) {
                reason = "CANCELLED";
            }
            dismiss();
            restoreUi();
            // Only these reasons trigger the toast and onUnavailable. Any other reason just tears
            // the session down silently.
            boolean handled = reason.equals("UNAVAILABLE") || reason.equals("OFFLINE")
                    || reason.equals("NO_FILL") || reason.equals("TIMEOUT")
                    || reason.equals("LOAD_FAILED") || reason.equals("DISPLAY_FAILED")
                    || reason.equals("CANCELLED") || reason.equals("BUSY");
            // If the screen is not usable but the session is still open, a handled failure with a
            // callback is parked and replayed on resume instead of being lost. Example: NO_FILL
            // arriving while paused is stored, then on ON_RESUME it shows the no-fill toast and
            // runs onUnavailable.
            if (handled && onUnavailable != null && !usable() && !disposed) {
                pendingFailure = reason;
                return;
            }
            if (usable() && handled) {
                if (!reason.equals("CANCELLED")) {
                    Utils.showToast(activity, activity.getString(failureMessage(reason)));
                }
                if (onUnavailable != null) {
                    onUnavailable.run();
                }
            }
            dispose();
        }

        /**
         * Dropping both callbacks ensures that nothing the caller supplied runs after disposal.
         */
        public void dispose() {
            if (disposed) {
                return;
            }
            disposed = true;
            dismiss();
            restoreUi();
            owner.getLifecycle().removeObserver(this);
            onEarned = null;
            onUnavailable = null;
            coordinator.sessionDisposed(this);
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            // A finishing activity abandons the request, while a plain pause cancels it. Either
            // way the dialog is dismissed, because it cannot stay over a paused screen.
            if (event == Lifecycle.Event.ON_PAUSE) {
                if (activity.isFinishing()) {
                    coordinator.abandon(this);
                } else {
                    coordinator.cancel(this);
                }
                dismiss();
            } else if (event == Lifecycle.Event.ON_RESUME) {
                if (pendingFailure != null) {
                    finish(pendingFailure);
                } else if (deliveryAllowed) {
                    deliver();
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                coordinator.abandon(this);
                dispose();
            }
        }

        private void waitingUi() {
            // The uiWaiting flag pairs each showWaiting with exactly one restore, even though
            // several paths call these methods.
            if (ui != null && !uiWaiting) {
                uiWaiting = true;
                ui.showWaiting();
            }
        }

        private void restoreUi() {
            if (uiWaiting) {
                uiWaiting = false;
                ui.restore();
            }
        }

        private void dismiss() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }

        /**
         * Maps a reason to its message. LOAD_FAILED, UNAVAILABLE and any unmatched reason fall
         * back to the generic unavailable text.
         */
        private int failureMessage(String reason) {
            if (reason.equals("OFFLINE")) {
                return R.string.ads_flow_offline;
            }
            if (reason.equals("NO_FILL")) {
                return R.string.ads_flow_no_fill;
            }
            if (reason.equals("TIMEOUT")) {
                return R.string.ads_flow_timeout;
            }
            if (reason.equals("DISPLAY_FAILED")) {
                return R.string.ads_flow_display_failed;
            }
            if (reason.equals("BUSY")) {
                return R.string.ads_flow_busy;
            }
            return R.string.ads_flow_unavailable;
        }
    }
}
