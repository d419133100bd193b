/*
 * Interface the billing code calls in place of the Play Billing client; each method mirrors the
 * client call of the same name with its listener, and Factory builds an instance bound to the
 * listener that receives purchase updates.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

/** Small seam over the Play Billing client. */
interface BillingGateway {
    interface Factory {
        /**
         * The purchase-update listener is fixed at creation, because purchase results arrive
         * through it rather than through a per-call callback.
         */
        BillingGateway create(PurchasesUpdatedListener listener);
    }

    boolean isReady();
    void startConnection(BillingClientStateListener listener);
    void queryPurchasesAsync(String productType, PurchasesResponseListener listener);
    void queryProductDetailsAsync(QueryProductDetailsParams params,
                                  ProductDetailsResponseListener listener);
    /**
     * The returned result covers only the launch; the purchase outcome arrives later through the
     * factory's listener.
     */
    BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
    void acknowledgePurchase(AcknowledgePurchaseParams params,
                             AcknowledgePurchaseResponseListener listener);
}
