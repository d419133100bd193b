/*
 * Binds purchase offers shown inside dialogs to the billing service. It keeps each offer's button
 * text and enabled state in step with entitlement and catalog state, and records analytics events
 * about the offer's exposure and outcome. Each OfferBinding registers in a static dialog-keyed
 * registry and listens to billing, lifecycle and view-attach changes, then polls every 250 ms on
 * the main looper to judge impressions. A click either records why the offer is suppressed or
 * launches checkout. Dismissals store a close reason that dispose later reports in offer_closed.
 * The static helpers build bindings, forward events to analytics only when the service allows it,
 * and turn billing response codes into toasts.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import it.talnovio.heroesadventurecard.Analytics.MonetizationAnalytics;
import it.talnovio.heroesadventurecard.Analytics.OfferExposure;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class BillingUi {
    /**
     * Bindings currently attached to each dialog, keyed by reference identity. An entry appears on
     * the first attach for a dialog and is removed when its last binding disposes, so an empty map
     * means no offer is open.
     */
    private static final Map<Dialog, List<OfferBinding>> DIALOG_OFFERS = new IdentityHashMap<>();

    private BillingUi() {
    }

    public static final class OfferBinding implements BillingService.Listener, DefaultLifecycleObserver,
            View.OnAttachStateChangeListener {
        /**
         * Random id sent with every event of this binding and passed to launchPurchase, so all
         * events of one showing share a value.
         */
        private final String instanceId = java.util.UUID.randomUUID().toString();
        private final Activity activity;
        private final LifecycleOwner owner;
        private final Dialog dialog;
        private final View target;
        private final Button label;
        private final String sku;
        private final String source;
        private final BillingService service;
        private final OfferRecorder recorder;
        private final boolean closeOnLaunch;
        private final Runnable beforeCheckout;
        /**
         * Its observe, interact and hasImpression results decide when impression and dismissal
         * events are recorded.
         */
        private final OfferExposure exposure = new OfferExposure();
        private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        /**
         * Filled once in the constructor and copied into every event's params by record.
         */
        private final Bundle policy = new Bundle();
        /**
         * Set on the first offer_shown, so that event fires at most once per binding.
         */
        private boolean legacyShown;
        /**
         * Set once by dispose. After that, polling, purchase callbacks and UI updates do nothing.
         */
        private boolean closed;
        /**
         * Last reported suppression. It suppresses repeat offer_suppressed events until eligible()
         * resets it.
         */
        private String lastSuppression = "";
        /**
         * Reported by dispose. It keeps this default when the view detaches without a cancel,
         * dismissOffer or destroy having set another reason.
         */
        private String closeReason = "window_closed";
        private boolean eligibleLogged;
        /**
         * Reposts itself every 250 ms until closed. dispose also removes pending posts, and the
         * closed check covers a run already dispatched.
         */
        private final Runnable poll = new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                observe();
                handler.postDelayed(this, 250);
            }
        };

        public OfferBinding(Activity activity, LifecycleOwner owner, Dialog dialog, View target, Button label,
                String sku, String source, BillingService service, OfferRecorder recorder,
                boolean closeOnLaunch, Runnable beforeCheckout) {
            this.activity = activity;
            this.owner = owner;
            this.dialog = dialog;
            this.target = target;
            this.label = label;
            this.sku = sku;
            this.source = source;
            this.service = service;
            this.recorder = recorder;
            this.closeOnLaunch = closeOnLaunch;
            this.beforeCheckout = beforeCheckout;
            SharedPreferences prefs =
                    activity.getSharedPreferences("monetization_analytics", Context.MODE_PRIVATE);
            // Only the home_alert source carries remote-config details. remove_ads_alert_frequency
            // is left out entirely when no frequency was stored, and the fetch time reads 0 when
            // absent.
            if ("home_alert".equals(source)) {
                policy.putString("config_source", prefs.getString("offer_config_source", "unavailable"));
                policy.putString("offer_policy_version", "home_frequency_v1");
                if (prefs.contains("offer_config_frequency")) {
                    policy.putInt("remove_ads_alert_frequency",
                            prefs.getInt("offer_config_frequency", 20));
                }
                policy.putLong("config_fetch_time_ms", prefs.getLong("offer_config_fetch_time_ms", 0));
            } else {
                policy.putString("config_source", "not_applicable");
                policy.putString("offer_policy_version", "manual_surface_v1");
            }
        }

        /**
         * Wires this binding into the registry, lifecycle, view and service listeners, then
         * installs the click handler and starts polling.
         */
        public void attach() {
            List<OfferBinding> bindings = DIALOG_OFFERS.get(dialog);
            if (bindings == null) {
                bindings = new ArrayList<>();
                DIALOG_OFFERS.put(dialog, bindings);
                // Installed only by the first binding of a dialog, and it replaces any cancel
                // listener set on the dialog before. A back press or outside tap marks every
                // binding of the dialog so dispose reports back_or_outside.
                dialog.setOnCancelListener(ignored -> {
                    List<OfferBinding> current = DIALOG_OFFERS.get(dialog);
                    if (current != null) {
                        // Iterates a copy so the registry list can change during the loop.
                        for (OfferBinding offer : new ArrayList<>(current)) {
                            offer.closeReason = "back_or_outside";
                        }
                    }
                });
            }
            bindings.add(this);
            owner.getLifecycle().addObserver(this);
            target.addOnAttachStateChangeListener(this);
            service.addListener(this);
            (label != null ? label : target).setOnClickListener(ignored -> {
                String suppression = suppression();
                if (!suppression.isEmpty()) {
                    suppressed(suppression);
                    if ("catalog_unavailable".equals(suppression)) {
                        service.retry();
                    }
                    update();
                    return;
                }
                // Resets lastSuppression, so a later suppression is recorded again.
                eligible();
                // A click can itself count as the first impression, recorded before offer_clicked.
                if (exposure.interact()) {
                    record("offer_impression", "interaction");
                }
                record("offer_clicked", "requested");
                if (beforeCheckout != null) {
                    beforeCheckout.run();
                }
                // The result is ignored after close or while the activity is finishing. OK with
                // closeOnLaunch dismisses the dialog as checkout_launched; other codes go to
                // showPurchaseError, which stays silent for USER_CANCELED.
                service.launchPurchase(activity, sku, source, instanceId, result -> {
                    if (closed || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (closeOnLaunch) {
                            dismissOffer(dialog, "checkout_launched");
                        }
                    } else {
                        showPurchaseError(activity, result);
                    }
                });
            });
            // Shows the current state at once, then asks the service to refresh and starts the
            // visibility poll.
            update();
            service.refresh();
            handler.post(poll);
        }

        @Override
        public void onStart(LifecycleOwner owner) {
        }

        @Override
        public void onResume(LifecycleOwner owner) {
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            // Feeds a not-visible sample, so a visibility run interrupted by pausing does not
            // carry over.
            exposure.observe(0, false);
        }

        @Override
        public void onStop(LifecycleOwner owner) {
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            // Overrides any earlier reason; dispose runs only once, whichever callback comes
            // first.
            closeReason = "lifecycle";
            dispose();
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
        }

        @Override
        public void onBillingStateChanged() {
            update();
        }

        @Override
        public void onPurchaseEvent(String productId, boolean pending, boolean acknowledged,
                String eventChannel, int responseCode) {
            // Events for other products, or arriving after close, are ignored.
            if (closed || !sku.equals(productId)) {
                return;
            }
            update();
            // The pending toast and the auto-dismiss fire only for events from this binding's own
            // source channel while its dialog is showing.
            if (pending && source.equals(eventChannel) && dialog.isShowing()) {
                android.widget.Toast.makeText(
                        activity,
                        R.string.billing_pending,
                        android.widget.Toast.LENGTH_LONG).show();
            }
            if (acknowledged && source.equals(eventChannel) && dialog.isShowing()) {
                dismissOffer(dialog, "entitlement_granted");
            }
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            update();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Detaching, including through dialog dismissal, ends the binding with the current
            // closeReason.
            dispose();
        }

        /**
         * Idempotent through closed. Events are recorded before the listeners are removed.
         * offer_dismissed is added only when an impression occurred and the close was user-driven
         * (declined, back_or_outside or close_button). Dropping the dialog's entry once its list
         * is empty makes hasOpenOffer false.
         */
        private void dispose() {
            if (closed) {
                return;
            }
            closed = true;
            handler.removeCallbacks(poll);
            record("offer_closed", closeReason);
            if (exposure.hasImpression() && ("declined".equals(closeReason)
                    || "back_or_outside".equals(closeReason)
                    || "close_button".equals(closeReason))) {
                record("offer_dismissed", closeReason);
            }
            service.removeListener(this);
            owner.getLifecycle().removeObserver(this);
            target.removeOnAttachStateChangeListener(this);
            List<OfferBinding> bindings = DIALOG_OFFERS.get(dialog);
            if (bindings != null) {
                bindings.remove(this);
                if (bindings.isEmpty()) {
                    DIALOG_OFFERS.remove(dialog);
                }
            }
        }

        /**
         * Runs on each poll tick. Eligibility or suppression is recorded only while the offer is
         * really shown: the dialog is showing, the view is attached, the owner is at least RESUMED
         * and the view has window focus.
         */
        private void observe() {
            boolean shown = dialog.isShowing()
                    && target.isAttachedToWindow()
                    && owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0
                    && target.hasWindowFocus();
            String suppression = suppression();
            if (shown) {
                if (suppression.isEmpty()) {
                    eligible();
                } else {
                    suppressed(suppression);
                }
            }
            boolean visible = false;
            Rect localVisibleArea = new Rect();
            // The target counts as visible when at least half its area is on screen. For example,
            // a 200x100 view has 20000 px; a 200x50 visible rect gives 10000, and 10000*2 >=
            // 20000, so it is visible. Longs keep the products from overflowing int.
            if (target.isShown() && target.getWidth() > 0 && target.getHeight() > 0
                    && target.getGlobalVisibleRect(localVisibleArea)) {
                long visibleArea = (long) localVisibleArea.width() * localVisibleArea.height();
                long fullArea = (long) target.getWidth() * target.getHeight();
                visible = visibleArea * 2 >= fullArea;
            }
            // exposure receives a timestamped sample that is true only when shown, unsuppressed
            // and visible, and it reports when an impression should be recorded.
            if (exposure.observe(android.os.SystemClock.elapsedRealtime(),
                    shown && suppression.isEmpty() && visible)) {
                record("offer_impression", "visible_50pct_1s");
            }
        }

        /**
         * monetization_eligible is recorded at most once per binding.
         */
        private void eligible() {
            lastSuppression = "";
            if (eligibleLogged) {
                return;
            }
            eligibleLogged = true;
            record("monetization_eligible", "eligible");
        }

        /**
         * Each event starts from a copy of policy plus per-event fields. offer_id is the sku's
         * text after its last dot joined to source: "pack.gold" with "shop" gives "gold_shop". A
         * sku without a dot is kept whole, since lastIndexOf returns -1. Price fields are added
         * only when a cached offer exists.
         */
        private void record(String eventName, String outcome) {
            Bundle params = new Bundle(policy);
            params.putInt("offer_schema_version", 1);
            params.putString("offer_instance_id", instanceId);
            params.putString("offer_id", sku.substring(sku.lastIndexOf('.') + 1) + "_" + source);
            params.putString("product_id", sku);
            params.putString("origin", source);
            params.putString("outcome", outcome);
            params.putString("entitlement_state", service.offerEntitlementState(sku));
            params.putString("payment_status", "unverified");
            com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails offer =
                    service.getOffer(sku);
            if (offer != null) {
                params.putLong("price_micros", offer.getPriceAmountMicros());
                params.putString("price_currency", offer.getPriceCurrencyCode());
                params.putString("price_basis", "cached_store_offer");
            }
            recorder.record(eventName, params);
        }

        /**
         * Repeats of the same reason in a row are recorded once.
         */
        private void suppressed(String reason) {
            if (reason.equals(lastSuppression)) {
                return;
            }
            lastSuppression = reason;
            record("offer_suppressed", reason);
        }

        /**
         * Returns the first blocking reason in priority order: owned, ownership unknown, purchase
         * in progress, then missing offer (loading or unavailable). An empty string means the
         * offer can be bought.
         */
        private String suppression() {
            String entitlement = service.offerEntitlementState(sku);
            if ("owned".equals(entitlement)) {
                return "already_owned";
            }
            if ("unknown".equals(entitlement)) {
                return "ownership_unknown";
            }
            if (service.isPurchaseInProgress()) {
                return "purchase_in_progress";
            }
            if (service.getOffer(sku) == null) {
                return service.isCatalogLoading() ? "catalog_loading" : "catalog_unavailable";
            }
            return "";
        }

        /**
         * Sets the label text from the suppression state. The label and target are enabled when
         * the offer is purchasable or when the catalog is unavailable, so a tap can trigger a
         * retry.
         */
        private void update() {
            if (closed || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            String suppression = suppression();
            boolean retryable = "catalog_unavailable".equals(suppression);
            if (label != null) {
                com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails offer =
                        service.getOffer(sku);
                if ("already_owned".equals(suppression)) {
                    label.setText(R.string.shop_owned);
                } else if ("ownership_unknown".equals(suppression)
                        || "catalog_loading".equals(suppression)) {
                    label.setText(R.string.billing_loading);
                } else if (offer == null) {
                    label.setText(R.string.billing_retry);
                } else {
                    // Banner bindings (closeOnLaunch) wrap the price in a buy template; plain
                    // buttons show only the formatted price.
                    label.setText(closeOnLaunch
                            ? activity.getString(
                                    R.string.remove_ads_buy_price, offer.getFormattedPrice())
                            : offer.getFormattedPrice());
                }
                label.setEnabled(suppression.isEmpty() || retryable);
            }
            target.setEnabled(suppression.isEmpty() || retryable);
            // offer_shown is recorded the first time the offer is purchasable while attached.
            if (suppression.isEmpty() && target.isAttachedToWindow() && !legacyShown) {
                legacyShown = true;
                record("offer_shown", "attached_legacy");
            }
        }
    }

    /**
     * Receives every event a binding records, along with its full parameter bundle.
     */
    public interface OfferRecorder {
        void record(String eventName, Bundle params);
    }

    public static void logOfferEvent(
            BillingService service, Activity activity, String eventName, Bundle params) {
        recordOfferEvent(service, activity, eventName, params);
    }

    public static void handleBuyResult(
            Activity activity, Runnable onSuccess, BillingResult result) {
        onBuyResult(activity, onSuccess, result);
    }

    /**
     * Uses the activity's shared BillingService and the analytics recorder.
     */
    public static void bindOffer(
            Activity activity,
            LifecycleOwner owner,
            Dialog dialog,
            Button buyButton,
            String sku,
            String source) {
        bindOffer(activity, owner, dialog, buyButton, sku, source,
                BillingService.get(activity));
    }

    public static void bindOffer(
            Activity activity,
            LifecycleOwner owner,
            Dialog dialog,
            Button buyButton,
            String sku,
            String source,
            BillingService service) {
        bindOffer(activity, owner, dialog, buyButton, sku, source, service,
                recorder(activity, service));
    }

    /**
     * The banner view is the target and the button is the label. Successful checkout closes the
     * dialog, and onCheckoutRequested runs just before launch.
     */
    public static void bindBannerOffer(
            Activity activity,
            LifecycleOwner owner,
            Dialog dialog,
            View banner,
            Button buyButton,
            String sku,
            String source,
            Runnable onCheckoutRequested) {
        BillingService service = BillingService.get(activity);
        bindBannerOffer(activity, owner, dialog, banner, buyButton, sku, source, service,
                recorder(activity, service), onCheckoutRequested);
    }

    public static void bindBannerOffer(
            Activity activity,
            LifecycleOwner owner,
            Dialog dialog,
            View banner,
            Button buyButton,
            String sku,
            String source,
            BillingService service,
            OfferRecorder recorder,
            Runnable onCheckoutRequested) {
        new OfferBinding(
                activity,
                owner,
                dialog,
                banner,
                buyButton,
                sku,
                source,
                service,
                recorder,
                true,
                onCheckoutRequested).attach();
    }

    /**
     * The same button is both target and label. Checkout leaves the dialog open and no hook runs
     * first.
     */
    public static void bindOffer(
            Activity activity,
            LifecycleOwner owner,
            Dialog dialog,
            Button offerButton,
            String sku,
            String source,
            BillingService service,
            OfferRecorder recorder) {
        new OfferBinding(
                activity,
                owner,
                dialog,
                offerButton,
                offerButton,
                sku,
                source,
                service,
                recorder,
                false,
                null).attach();
    }

    /**
     * Buys directly, without a binding or offer analytics. onSuccess runs only on an OK launch
     * result, and nothing starts if the activity is already finishing.
     */
    public static void buy(Activity activity, String sku, String source, Runnable onSuccess) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        BillingService service = BillingService.get(activity);
        service.launchPurchase(activity, sku, source, result ->
                handleBuyResult(activity, onSuccess, result));
    }

    /**
     * Routes a binding's events through logOfferEvent for this activity and service.
     */
    private static OfferRecorder recorder(Activity activity, BillingService service) {
        return (eventName, params) -> logOfferEvent(service, activity, eventName, params);
    }

    private static void onBuyResult(Activity activity, Runnable onSuccess, BillingResult result) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (onSuccess != null) onSuccess.run();
            return;
        }
        showError(activity, result);
    }

    private static void recordOfferEvent(
            BillingService service, Activity activity, String eventName, Bundle params) {
        // Events reach analytics only when the service reports that it records analytics.
        if (service.recordsAnalytics()) {
            MonetizationAnalytics.offerEvent(activity, eventName, params);
        }
    }

    public static void showPurchaseError(Activity activity, BillingResult result) {
        showError(activity, result);
    }

    /**
     * USER_CANCELED returns without a toast. Connection-type codes share one message, and any
     * other code gets the generic purchase error.
     */
    private static void showError(Activity activity, BillingResult result) {
        int code = result.getResponseCode();
        int message;
        switch (code) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                message = R.string.billing_already_owned;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                message = R.string.billing_unavailable;
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                message = R.string.billing_connection_error;
                break;
            default:
                message = R.string.billing_purchase_error;
        }
        android.widget.Toast.makeText(
                activity,
                message,
                android.widget.Toast.LENGTH_LONG).show();
    }

    public static boolean hasOpenOffer() {
        return !DIALOG_OFFERS.isEmpty();
    }

    /**
     * Sets the reason on every binding before dismissing, so dispose records it when the dismissal
     * detaches the views.
     */
    public static void dismissOffer(Dialog dialog, String reason) {
        List<OfferBinding> offers = DIALOG_OFFERS.get(dialog);
        if (offers != null) {
            for (OfferBinding offer : new ArrayList<>(offers)) {
                offer.closeReason = reason;
            }
        }
        dialog.dismiss();
    }

    /**
     * Returns the live registry, not a copy.
     */
    public static Map<Dialog, List<OfferBinding>> getDialogOffers() {
        return DIALOG_OFFERS;
    }

}
