/*
 * Runs in-app purchases through one shared service: a Play connection is opened on demand and
 * callers queued for it are released together when setup finishes, the catalogue and both kinds of
 * owned purchases are queried together, and checkout goes from a single-product details query to a
 * launched billing flow. Purchase updates, setup results and query answers from the gateway are
 * posted to the main-thread handler before they change the service's flags, catalogue or
 * ownership. A purchase seen unacknowledged is queued in a JSON outbox in the preferences, sent to
 * the receipt server and acknowledged with Play. The receipt leaves the outbox only when the
 * server accepts it. Listeners hear every state change and every purchase outcome.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import it.talnovio.heroesadventurecard.Analytics.CheckoutSchema;
import it.talnovio.heroesadventurecard.Analytics.MonetizationAnalytics;
import it.talnovio.heroesadventurecard.Helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one purchase service of the process: catalogue, ownership (kept in BillingPreferences and
 * PurchaseOwnership), checkout, acknowledgement and the receipt outbox synced to the game's
 * receipt server. Play calls reach it through a BillingGateway; its state changes on the main
 * thread.
 */
public final class BillingService {
    private static final String TAG = "BillingService";
    /**
     * Preference key of the outbox, stored as a JSON array; persistOutbox writes exactly "[]" when
     * nothing waits, which lets it detect emptiness by string comparison.
     */
    private static final String OUTBOX = "billing_outbox_v1";
    /**
     * Unique work name given to BillingRetryWork.enqueue both at construction and after a failed
     * delivery.
     */
    private static final String RETRY_WORK = "billing-receipt-outbox";
    private static final int OK = BillingClient.BillingResponseCode.OK;
    /**
     * Process-wide instance built by get; the package-private constructor lets another gateway
     * factory be supplied instead.
     */
    private static BillingService instance;

    final Context context;
    /**
     * Main-looper handler: gateway callbacks are re-posted here, and delayed acknowledgement and
     * reconnection retries are scheduled through it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private final BillingPreferences store;
    private final PurchaseOwnership ownership;
    private final BillingGateway gateway;
    private final ReceiptTransport transport;
    /** Guards the outbox, which lives in the preferences only, so every instance sees the same one. */
    private static final Object OUTBOX_LOCK = new Object();
    /**
     * Insertion-ordered set, so a listener added twice is notified once, in the order it was first
     * added.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    /**
     * Product details by product id, filled by catalogLoaded and by each checkout's own details
     * query; entries are only added or replaced, so a later failed query keeps the last known
     * offers.
     */
    private final Map<String, ProductDetails> catalog = new HashMap<>();
    /** Waiting for a connection: each gets the setup result. */
    private final List<Connected> waiting = new ArrayList<>();
    /**
     * True from startConnection until setup finishes or the service disconnects; while set,
     * further whenConnected callers only queue instead of opening another connection.
     */
    private boolean connecting;
    private boolean catalogLoading;
    /**
     * Cleared by whichever ownership query (in-app or subscription) answers first, or by a failed
     * setup.
     */
    private boolean ownershipLoading;
    private boolean purchaseInProgress;
    /**
     * Consecutive retryable setup failures, fed to BillingRetryPolicy.delayMillis for the next
     * reconnect delay; reset by a successful setup and by retry.
     */
    private int connectAttempt;
    /**
     * Context of the checkout currently open in Play, taken and cleared by onPurchasesUpdated to
     * tag the result with its source and intent id; null for an unprompted update, which is then
     * labelled channel "store".
     */
    private Launch launching;

    private BillingService(Context context) {
        this(context, listener -> new PlayBillingGateway(context, listener));
    }

    /**
     * The factory builds the gateway around a listener that re-posts every purchase update onto
     * the main thread before onPurchasesUpdated runs.
     */
    BillingService(Context context, BillingGateway.Factory gateways) {
        // The application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        store = new BillingPreferences(prefs);
        // Ownership starts from the products last saved in the preferences, so owned items are
        // known before any store answer.
        ownership = new PurchaseOwnership(store.owned());
        transport = ReceiptHttpTransport.defaultTransport(true);
        gateway = gateways.create((result, purchases) ->
                handler.post(() -> onPurchasesUpdated(result, purchases)));
        // A non-empty outbox left from an earlier run is reported to the boot receiver and
        // schedules retry work at once, without waiting for a new purchase.
        boolean outstanding = hasOutstanding();
        BillingBootReceiver.outboxLoaded(this.context, outstanding);
        if (outstanding) BillingRetryWork.enqueue(this.context, RETRY_WORK);
    }

    /**
     * Synchronized so two first callers cannot build two services; the context of any later call
     * is ignored.
     */
    public static synchronized BillingService get(Context context) {
        if (instance == null) instance = new BillingService(context.getApplicationContext());
        return instance;
    }

    /** The game's receipt sender, for a purchase made outside this service. */
    public static ReceiptTransport receiptTransport() {
        return ReceiptHttpTransport.defaultTransport(true);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean recordsAnalytics() {
        return true;
    }

    public boolean isPurchaseInProgress() {
        return purchaseInProgress;
    }

    public boolean isCatalogLoading() {
        return catalogLoading;
    }

    /** "owned" (bought or granted by the server), "unknown" while the first look-up runs, else "not_owned". */
    public String offerEntitlementState(String sku) {
        // A sku counts as owned if the store reported it or BillingPreferences holds an
        // entitlement for it; e.g. a sku in neither gives "unknown" while ownershipLoading is set
        // and "not_owned" afterwards.
        if (ownership.products().contains(sku) || store.entitlements().has(sku)) return "owned";
        return ownershipLoading ? "unknown" : "not_owned";
    }

    /** The offer of a product in the catalogue; null until the store has listed it. */
    public ProductDetails.OneTimePurchaseOfferDetails getOffer(String sku) {
        ProductDetails details = catalog.get(sku);
        return details == null ? null : Utils.pickBestOneTimeOffer(details);
    }

    /** Asked again after the catalogue could not be had. */
    public void retry() {
        // Restarting the count means the next retryable setup failure is scheduled with
        // delayMillis(1), since setupFinished increments before computing the delay.
        connectAttempt = 0;
        refresh();
    }

    /** Loads the catalogue and what the store says is owned; connects first when needed. */
    public void refresh() {
        // Both flags are set before anything is queried, so the listeners notified below already
        // see loading; the answers or a failed setup clear them.
        catalogLoading = true;
        ownershipLoading = true;
        // A new connection refreshes by itself once set up (Connection.onSetupRefresh).
        if (gateway.isReady()) queryAll();
        else whenConnected(setup -> { });
        notifyState();
    }

    public void launchPurchase(Activity activity, String sku, String source, LaunchCallback callback) {
        launchPurchase(activity, sku, source, "", callback);
    }

    public void launchPurchase(Activity activity, String sku, String source, String offerInstanceId,
                               LaunchCallback callback) {
        // A fresh intent id ties every analytics event of this one checkout together, from the tap
        // through launch, purchase and grant.
        String intentId = UUID.randomUUID().toString();
        MonetizationAnalytics.checkout(context, "tap", intentId, sku, source, OK, "requested", null,
                offerInstanceId);
        // Set before connecting, so isPurchaseInProgress is true during the connection and details
        // query; each early exit below, a refused launch or the purchase update clears it.
        purchaseInProgress = true;
        notifyState();
        whenConnected(setup -> {
            // A failed setup ends the checkout here, and the caller receives the setup result
            // itself as the launch result.
            if (setup.getResponseCode() != OK) {
                purchaseInProgress = false;
                MonetizationAnalytics.checkout(context, "connection", intentId, sku, source,
                        setup.getResponseCode(), "failed", null, offerInstanceId);
                callback.onLaunchResult(setup);
                notifyState();
                return;
            }
            // Details are queried again for this single sku rather than read from the cached
            // catalogue, and the answer is handled on the main thread.
            gateway.queryProductDetailsAsync(detailsParams(Collections.singleton(sku)),
                    (result, details) -> handler.post(() -> handleProductDetailsResult(activity, result,
                            details, callback, this, sku, source, offerInstanceId, intentId)));
        });
    }

    /** Picks the product's one-time offer and opens Play's checkout with it. */
    public static void handleProductDetailsResult(Activity activity, BillingResult result,
            QueryProductDetailsResult details, LaunchCallback callback, BillingService service,
            String sku, String source, String offerInstanceId, String intentId) {
        // Scans the whole list, so if several entries share the sku the last one wins; an error or
        // a null result leaves product null.
        ProductDetails product = null;
        if (result.getResponseCode() == OK && details != null) {
            for (ProductDetails item : details.getProductDetailsList()) {
                if (sku.equals(item.getProductId())) product = item;
            }
        }
        ProductDetails.OneTimePurchaseOfferDetails offer =
                product == null ? null : Utils.pickBestOneTimeOffer(product);
        if (offer == null) {
            service.purchaseInProgress = false;
            // A store error is passed on unchanged; an OK answer without a matching product or
            // offer becomes ITEM_UNAVAILABLE, so the callback always gets a non-OK code on this
            // path.
            BillingResult unavailable = result.getResponseCode() != OK ? result
                    : BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
            MonetizationAnalytics.checkout(service.context, "catalog", intentId, sku, source,
                    unavailable.getResponseCode(), "unavailable", null, offerInstanceId);
            callback.onLaunchResult(unavailable);
            service.notifyState();
            return;
        }
        // The fresh details replace the cached entry that getOffer reads.
        service.catalog.put(sku, product);
        MonetizationAnalytics.checkoutOffer(service.context, intentId, sku, source, offerInstanceId,
                offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .setOfferToken(offer.getOfferToken())
                                .build()))
                .build();
        // Recorded before the flow opens so the later purchase update can pick up this checkout's
        // source, intent id and offer instance.
        service.launching = new Launch(sku, source, intentId, offerInstanceId);
        BillingResult launch = service.gateway.launchBillingFlow(activity, params);
        // If Play refuses to open the flow, the launch context and in-progress flag are cleared at
        // once; on OK both stay set until onPurchasesUpdated.
        if (launch.getResponseCode() != OK) {
            service.purchaseInProgress = false;
            service.launching = null;
        }
        MonetizationAnalytics.checkout(service.context, "launch", intentId, sku, source,
                launch.getResponseCode(), launch.getResponseCode() == OK ? "launched" : "failed", null,
                offerInstanceId);
        callback.onLaunchResult(launch);
        service.notifyState();
    }

    /** Play's answer to an acknowledgement: on OK the purchase is granted; transient errors retry. */
    public static void acknowledgeResult(BillingService service, Receipt receipt, BillingResult result) {
        int code = result.getResponseCode();
        MonetizationAnalytics.acknowledgement(service.context, receipt.intentId, receipt.productId(), code,
                receipt.attempt);
        if (code == OK) {
            // Only Play's OK to the acknowledgement grants the products; the receipt server's
            // answer only decides when the receipt leaves the outbox.
            service.grant(receipt);
        } else if (BillingResultPolicy.isRetryable(code)) {
            // The count rises before the delay is computed, so with receipts starting at 1 the
            // first retry waits delayMillis(2); the count is not written to the outbox JSON, so a
            // reloaded receipt starts again at 1.
            receipt.attempt++;
            service.handler.postDelayed(() -> service.acknowledge(receipt),
                    BillingRetryPolicy.delayMillis(receipt.attempt));
        } else {
            // Non-retryable errors end the attempt with a non-pending, unacknowledged event; a
            // queued receipt stays in the outbox.
            service.notifyPurchase(receipt.productId(), false, false, receipt.channel, code);
        }
    }

    public boolean hasOutstanding() {
        // Reads the preferences on each call; an outbox that cannot be parsed yields only the
        // receipts read before the error.
        return !loadOutbox().isEmpty();
    }

    /** Sends every receipt still in the outbox; onDone runs once all of them have been answered. */
    public void retryOutstanding(Runnable onDone) {
        List<Receipt> receipts = loadOutbox();
        if (receipts.isEmpty()) {
            onDone.run();
            return;
        }
        // One counter shared by every delivery; e.g. with three receipts onDone runs when the
        // third answer, accepted or failed, comes in. It is atomic so the count holds on whatever
        // thread each answer arrives.
        AtomicInteger remaining = new AtomicInteger(receipts.size());
        Runnable one = () -> {
            if (remaining.decrementAndGet() == 0) onDone.run();
        };
        for (Receipt receipt : receipts) send(receipt, one);
    }

    private void whenConnected(Connected next) {
        // Already connected: the callback runs synchronously with a synthetic OK result.
        if (gateway.isReady()) {
            next.onConnected(BillingResult.newBuilder().setResponseCode(OK).build());
            return;
        }
        // Every caller queues, but only the first starts a connection; setupFinished hands all
        // queued callers the same result.
        waiting.add(next);
        if (connecting) return;
        connecting = true;
        gateway.startConnection(new Connection(this));
    }

    private void setupFinished(BillingResult result) {
        connecting = false;
        int code = result.getResponseCode();
        if (code != OK) {
            // The store cannot be reached: nothing owned is given up, the catalogue stays as it was.
            catalogLoading = false;
            ownershipLoading = false;
            MonetizationAnalytics.checkout(context, "connection", "", "", "refresh", code, "failed");
            if (BillingResultPolicy.isRetryable(code)) {
                // Retryable failures schedule a full refresh after an increasing attempt number,
                // e.g. the third consecutive failure waits delayMillis(3); refresh sets the
                // loading flags again and reconnects.
                handler.postDelayed(this::refresh, BillingRetryPolicy.delayMillis(++connectAttempt));
            }
        } else {
            connectAttempt = 0;
        }
        // Waiters are copied and the list cleared before callbacks run, so a callback that queues
        // again is not touched by this loop.
        List<Connected> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (Connected next : ready) next.onConnected(result);
        notifyState();
    }

    private void disconnected() {
        // Clearing the flag lets the next whenConnected start a new connection; waiters already
        // queued stay until a setup result arrives.
        connecting = false;
        notifyState();
    }

    private void queryAll() {
        // Read once before the three queries go out, so both ownership answers pass the same
        // observed version to restoreScope.
        long observed = ownership.version();
        // Every sellable sku in one request, answered on the main thread by catalogLoaded.
        gateway.queryProductDetailsAsync(detailsParams(BillingProducts.SELLABLE),
                (result, details) -> handler.post(() -> catalogLoaded(result, details)));
        queryOwned(BillingClient.ProductType.INAPP, BillingProducts.RESTORABLE_INAPP, observed);
        queryOwned(BillingClient.ProductType.SUBS, BillingProducts.RESTORABLE_SUBS, observed);
    }

    private void catalogLoaded(BillingResult result, QueryProductDetailsResult details) {
        catalogLoading = false;
        boolean ok = result.getResponseCode() == OK && details != null;
        if (ok) {
            // Each listed product's formatted price is cached in the preferences under its price
            // key, all written in one asynchronous apply.
            SharedPreferences.Editor prices = prefs.edit();
            for (ProductDetails product : details.getProductDetailsList()) {
                catalog.put(product.getProductId(), product);
                ProductDetails.OneTimePurchaseOfferDetails offer = Utils.pickBestOneTimeOffer(product);
                if (offer != null) {
                    prices.putString(BillingProducts.pricePreference(product.getProductId()),
                            offer.getFormattedPrice());
                }
            }
            prices.apply();
        }
        // One analytics event per sellable sku through getOffer, so a sku missing from this answer
        // but cached earlier still reports its offer and price.
        for (String sku : BillingProducts.SELLABLE) {
            ProductDetails.OneTimePurchaseOfferDetails offer = getOffer(sku);
            MonetizationAnalytics.catalogResult(context, sku, result.getResponseCode(), offer != null,
                    offer == null ? -1 : offer.getPriceAmountMicros(),
                    offer == null ? "" : offer.getPriceCurrencyCode());
        }
        // The second argument tells whether an ownership answer had already arrived before the
        // catalogue.
        MonetizationAnalytics.ownershipResolution(context, ok, !ownershipLoading);
        notifyState();
    }

    private void queryOwned(String type, Set<String> scope, long observed) {
        gateway.queryPurchasesAsync(type, (result, purchases) -> handler.post(() -> {
            ownershipLoading = false;
            // Only the store's own OK answer may replace what is owned; any error keeps it.
            if (result.getResponseCode() != OK || purchases == null) {
                notifyState();
                return;
            }
            // Only purchased and acknowledged items are passed as published ownership; pending or
            // unacknowledged ones are handled by handlePurchase below.
            Set<String> published = new HashSet<>();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                    published.addAll(purchase.getProducts());
                }
            }
            // The answer is applied only within this product type's restorable scope; products and
            // entitlements are saved and reported only when restoreScope reports a change.
            if (ownership.restoreScope(published, scope, true, observed)) {
                store.replaceOwned(ownership.products());
                reportEntitlements();
            }
            for (Purchase purchase : purchases) {
                // Unacknowledged purchases found here take the same queue, send and acknowledge
                // path as new ones, with channel "restore" and no intent id.
                if (!purchase.isAcknowledged()) handlePurchase(purchase, "restore", "", true);
            }
            notifyState();
        }));
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Launch launch = launching;
        launching = null;
        purchaseInProgress = false;
        String channel = launch == null ? "store" : launch.source;
        String intentId = launch == null ? "" : launch.intentId;
        int code = result.getResponseCode();
        // Each purchase in an OK update is handled on its own; otherwise one cancelled or failed
        // event goes out for the launched sku, or with no sku when nothing was launched.
        if (code == OK && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase, channel, intentId, false);
        } else {
            String sku = launch == null ? "" : launch.sku;
            MonetizationAnalytics.checkout(context, "purchased", intentId, sku, channel, code,
                    code == BillingClient.BillingResponseCode.USER_CANCELED ? "cancelled" : "failed",
                    null, launch == null ? "" : launch.offerInstanceId);
            notifyPurchase(sku, false, false, channel, code);
        }
        notifyState();
    }

    private void handlePurchase(Purchase purchase, String channel, String intentId, boolean restored) {
        // The first product id labels analytics and events; a purchase without products is
        // labelled with an empty id.
        String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        // A pending purchase only notifies listeners with pending set; nothing is queued, sent or
        // acknowledged until it arrives again as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            MonetizationAnalytics.checkout(context, "pending", intentId, productId, channel, OK, "pending");
            notifyPurchase(productId, true, false, channel, OK);
            return;
        }
        // Any other state, such as Play's unspecified state, is dropped without an event.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        MonetizationAnalytics.checkout(context, "purchased", intentId, productId, channel, OK,
                restored ? "restored" : "purchased",
                CheckoutSchema.PurchaseMetadata.fromOrder(purchase.getOrderId(),
                        BillingProducts.RESTORABLE_SUBS.contains(productId) ? "subscription_initial" : "inapp",
                        purchase.getPurchaseTime()));
        Receipt receipt = new Receipt(purchase, channel, intentId);
        // An already acknowledged purchase is granted at once, without being queued or sent to the
        // receipt server.
        if (purchase.isAcknowledged()) {
            grant(receipt);
            return;
        }
        // A purchase seen for the first time goes to the receipt server as well.
        synchronized (OUTBOX_LOCK) {
            List<Receipt> outbox = loadOutbox();
            boolean known = false;
            for (Receipt queued : outbox) known |= queued.token.equals(receipt.token);
            if (!known) {
                outbox.add(receipt);
                persistOutbox(outbox);
            }
        }
        // Sending and acknowledging start together; neither waits for the other.
        send(receipt, null);
        acknowledge(receipt);
    }

    private void acknowledge(Receipt receipt) {
        gateway.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(receipt.token).build(), new BillingListener(this, receipt));
    }

    private void grant(Receipt receipt) {
        // Only ids in BillingProducts.KNOWN are granted; e.g. a receipt listing a known id and an
        // unknown one grants only the known id.
        Set<String> products = new HashSet<>(receipt.products);
        products.retainAll(BillingProducts.KNOWN);
        ownership.grant(products, true);
        store.grant(products);
        MonetizationAnalytics.checkout(context, "grant", receipt.intentId, receipt.productId(), receipt.channel,
                OK, "granted");
        reportEntitlements();
        notifyPurchase(receipt.productId(), false, true, receipt.channel, OK);
        notifyState();
    }

    private void reportEntitlements() {
        BillingEntitlements entitlements = store.entitlements();
        MonetizationAnalytics.updateEntitlements(context, entitlements.removeAds, entitlements.doubleExp,
                entitlements.powerLevel, entitlements.legacyUnlockAll, null);
    }

    private void send(Receipt receipt, Runnable onDone) {
        // The signed purchase JSON and its signature go to the server with the stored Play user
        // id, or the default when none is saved.
        transport.send(receipt.productId(), prefs.getString("googlePlayUser", ""), receipt.channel,
                receipt.originalJson, receipt.signature, new ReceiptDelivery(this, receipt, onDone));
    }

    private void delivered(Receipt receipt) {
        synchronized (OUTBOX_LOCK) {
            List<Receipt> outbox = loadOutbox();
            boolean removed = false;
            // Walks backwards so removing by index skips no entry, and drops every entry with this
            // token; the outbox is written only if something was removed.
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i).token.equals(receipt.token)) {
                    outbox.remove(i);
                    removed = true;
                }
            }
            if (removed) persistOutbox(outbox);
        }
    }

    private List<Receipt> loadOutbox() {
        List<Receipt> outbox = new ArrayList<>();
        synchronized (OUTBOX_LOCK) {
            try {
                // A missing key reads as an empty outbox.
                JSONArray saved = new JSONArray(prefs.getString(OUTBOX, "[]"));
                for (int i = 0; i < saved.length(); i++) outbox.add(Receipt.fromJson(saved.getJSONObject(i)));
            } catch (JSONException e) {
                Log.w(TAG, "unreadable receipt outbox", e);
            }
        }
        return outbox;
    }

    /** Writes the outbox; the boot receiver is kept enabled exactly while receipts wait. */
    private void persistOutbox(List<Receipt> outbox) {
        boolean has = !outbox.isEmpty();
        // Read before the write so afterPersist can tell a change of state, e.g. from empty to
        // non-empty when the first receipt is queued.
        boolean had = !prefs.getString(OUTBOX, "[]").equals("[]");
        JSONArray saved = new JSONArray();
        for (Receipt receipt : outbox) saved.put(receipt.toJson());
        // The receiver hooks bracket the write, and commit finishes the write before afterPersist
        // runs.
        BillingBootReceiver.beforePersist(context, has);
        prefs.edit().putString(OUTBOX, has ? saved.toString() : "[]").commit();
        BillingBootReceiver.afterPersist(context, has, had);
    }

    private void notifyState() {
        // Iterates a copy so a listener may add or remove listeners while it is being notified.
        for (Listener listener : new ArrayList<>(listeners)) listener.onBillingStateChanged();
    }

    private void notifyPurchase(String productId, boolean pending, boolean acknowledged, String channel,
                                int code) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseEvent(productId, pending, acknowledged, channel, code);
        }
    }

    /**
     * Every product is requested as INAPP, so the details cover one-time products only.
     */
    private static QueryProductDetailsParams detailsParams(Set<String> skus) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    public interface Listener {
        void onBillingStateChanged();

        void onPurchaseEvent(String productId, boolean pending, boolean acknowledged, String eventChannel,
                             int responseCode);
    }

    public interface LaunchCallback {
        void onLaunchResult(BillingResult result);
    }

    private interface Connected {
        void onConnected(BillingResult setup);
    }

    /**
     * send passes the product id as inapp and the checkout channel as screen.
     */
    public interface ReceiptTransport {
        void send(String inapp, String user, String screen, String signedData, String signature,
                  Callback callback);

        interface Callback {
            void onFailure();

            void onResponse(int statusCode, String body);
        }
    }

    private static final class Launch {
        final String sku;
        final String source;
        final String intentId;
        final String offerInstanceId;

        Launch(String sku, String source, String intentId, String offerInstanceId) {
            this.sku = sku;
            this.source = source;
            this.intentId = intentId;
            this.offerInstanceId = offerInstanceId;
        }
    }

    /** One purchase as the outbox keeps it and the receipt server receives it. */
    public static final class Receipt {
        final String token;
        final List<String> products;
        final String orderId;
        final String originalJson;
        final String signature;
        final long purchaseTime;
        final String channel;
        final String intentId;
        /**
         * Starts at 1 and rises with each retryable acknowledgement error; toJson does not write
         * it.
         */
        int attempt = 1;

        Receipt(Purchase purchase, String channel, String intentId) {
            this(purchase.getPurchaseToken(), purchase.getProducts(), purchase.getOrderId(),
                    purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseTime(),
                    channel, intentId);
        }

        private Receipt(String token, List<String> products, String orderId, String originalJson,
                        String signature, long purchaseTime, String channel, String intentId) {
            this.token = token;
            // The product list is copied into a new ArrayList, so adding to or removing from the
            // caller's list afterwards does not alter this receipt.
            this.products = new ArrayList<>(products);
            // A null order id is kept as an empty string, so the receipt always holds a non-null
            // order id.
            this.orderId = orderId == null ? "" : orderId;
            this.originalJson = originalJson;
            this.signature = signature;
            this.purchaseTime = purchaseTime;
            this.channel = channel;
            this.intentId = intentId;
        }

        String productId() {
            return products.isEmpty() ? "" : products.get(0);
        }

        JSONObject toJson() {
            try {
                return new JSONObject().put("token", token).put("products", new JSONArray(products))
                        .put("orderId", orderId).put("json", originalJson).put("signature", signature)
                        .put("time", purchaseTime).put("channel", channel).put("intent", intentId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Token, products and json are required and throw when absent, which ends loadOutbox at
         * that entry; the other fields fall back to defaults.
         */
        static Receipt fromJson(JSONObject saved) throws JSONException {
            List<String> products = new ArrayList<>();
            JSONArray ids = saved.getJSONArray("products");
            for (int i = 0; i < ids.length(); i++) products.add(ids.getString(i));
            return new Receipt(saved.getString("token"), products, saved.optString("orderId"),
                    saved.getString("json"), saved.optString("signature"), saved.optLong("time"),
                    saved.optString("channel"), saved.optString("intent"));
        }
    }

    /** The connection to Play: its answers are handed to the main thread by BillingTask and DispatchRunnable. */
    static final class Connection implements BillingClientStateListener {
        final BillingService service;

        Connection(BillingService service) {
            this.service = service;
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            // The setup result is handed to the main thread instead of being handled on the
            // gateway's callback thread.
            service.handler.post(new DispatchRunnable(this, result, (byte) 0));
        }

        @Override
        public void onBillingServiceDisconnected() {
            service.handler.post(new BillingTask(service, (byte) 1));
        }

        /**
         * setupFinished runs first so every queued caller gets the result; only on OK is a further
         * task posted.
         */
        static void onSetupFinishedResult(Connection connection, BillingResult result) {
            connection.service.setupFinished(result);
            if (result.getResponseCode() == OK) connection.service.handler.post(new BillingTask(connection, (byte) 0));
        }

        static void onSetupRefresh(Connection connection) {
            connection.service.queryAll();
        }

        static void notifyDisconnected(BillingService service) {
            service.disconnected();
        }
    }

    /** The receipt server's answer for one receipt: accepted ones leave the outbox, the rest wait for the retry work. */
    static final class ReceiptDelivery implements ReceiptTransport.Callback {
        final BillingService service;
        final Receipt receipt;
        final Runnable onDone;

        ReceiptDelivery(BillingService service, Receipt receipt, Runnable onDone) {
            this.service = service;
            this.receipt = receipt;
            this.onDone = onDone;
        }

        @Override
        public void onFailure() {
            service.handler.post(new DispatchRunnable(this, receipt, (byte) 1));
            // onDone runs right away rather than after the posted task, so retryOutstanding counts
            // a failed receipt as answered.
            if (onDone != null) onDone.run();
        }

        @Override
        public void onResponse(int statusCode, String body) {
            // Only a response ReceiptSyncResponse accepts removes the receipt; any other status or
            // body is logged and handled as a failure.
            if (ReceiptSyncResponse.isAccepted(statusCode, body)) {
                service.delivered(receipt);
                if (onDone != null) onDone.run();
            } else {
                Log.w(TAG, "receipt not accepted: " + statusCode + " " + body);
                onFailure();
            }
        }

        static void retryReceiptOnFailure(ReceiptDelivery delivery, Receipt receipt) {
            // Retry work is enqueued only if the outbox, read from the preferences at that moment,
            // still holds receipts.
            if (delivery.service.hasOutstanding()) BillingRetryWork.enqueue(delivery.service.context, RETRY_WORK);
        }
    }
}
