/*
 * Implements BillingGateway over one Play BillingClient, passing each call straight through so
 * that result codes and callbacks arrive exactly as the client delivers them. The client
 * reconnects automatically, accepts pending one-time purchases, and sends every purchase update to
 * the listener given at construction.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Adapter produzione. Ogni chiamata asincrona conserva il result code reale: nessuna
 * callback Play viene mai sostituita con OK sintetico.
 */
final class PlayBillingGateway implements BillingGateway {
    private final BillingClient client;

    public PlayBillingGateway(Context context, PurchasesUpdatedListener listener) {
        // Auto reconnection lets calls made after a disconnect re-establish the service. Pending
        // purchases are enabled for one-time products only.
        client = BillingClient.newBuilder(context)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(listener)
                .build();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // The listener receives the setup result and any disconnection notices.
        client.startConnection(listener);
    }

    @Override
    public boolean isReady() {
        return client.isReady();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        client.queryProductDetailsAsync(params, listener);
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        // Suspended subscriptions are included only when querying the SUBS type; for other types
        // the flag is false.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .includeSuspendedSubscriptions(BillingClient.ProductType.SUBS.equals(productType))
                .build(), listener);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns only whether the flow could be launched; the purchase outcome arrives later
        // through the PurchasesUpdatedListener.
        return client.launchBillingFlow(activity, params);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        // The listener receives the acknowledgement's real result code.
        client.acknowledgePurchase(params, listener);
    }
}
