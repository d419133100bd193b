/*
 * A fake billing gateway for tests that answers each call with an OK result and records the
 * purchases a test makes. Code under test stores its PurchasesUpdatedListener in updates. A test
 * then calls buy, which builds a Purchase from JSON, adds it to owned and pushes it to that
 * listener at once. Later calls to queryPurchasesAsync return a copy of owned. Connection setup,
 * the billing flow and acknowledgement succeed at once on the caller's thread, and product details
 * come back empty.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tests only: a store that answers OK and reports the purchases a test makes. The only paid answer there is. */
final class PaidGateway implements BillingGateway {
    /**
     * One shared result reused by every answer, so each response code a caller reads is
     * BillingResponseCode.OK.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    /**
     * Grows by one for each buy call and is not cleared here; queries hand out copies, so a
     * listener that changes its list leaves this one as it was.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Not set in this class; buy calls it directly, so calling buy before it is set throws a
     * NullPointerException.
     */
    PurchasesUpdatedListener updates;

    /** The store completes a purchase of the product, as after a checkout. */
    Purchase buy(String productId, String token) throws Exception {
        // Delegates with state 0, the purchased state.
        return buy(productId, token, 0);
    }

    /** purchaseState as Play writes it: 0 purchased, 4 pending. */
    Purchase buy(String productId, String token, int state) throws Exception {
        // The JSON sets orderId to "GPA." plus the token, and acknowledged to false, so the code
        // sees an unacknowledged purchase; buy("x", "t") gives purchaseToken "t" and signature
        // "sig-t".
        Purchase purchase = new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":false}", "sig-" + token);
        owned.add(purchase);
        // The listener runs synchronously, before buy returns the purchase.
        updates.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        return purchase;
    }

    @Override public boolean isReady() { return true; }

    @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(OK); }

    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned));
    }

    @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // Both lists are empty, so no product details or prices reach the caller.
        listener.onProductDetailsResponse(OK, QueryProductDetailsResult.create(new ArrayList<>(), new ArrayList<>()));
    }

    /**
     * Returns OK without notifying updates; a test finishes the checkout by calling buy itself.
     */
    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return OK; }

    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Answers OK without touching the stored purchase, whose JSON still says acknowledged
        // false.
        listener.onAcknowledgePurchaseResponse(OK);
    }
}
