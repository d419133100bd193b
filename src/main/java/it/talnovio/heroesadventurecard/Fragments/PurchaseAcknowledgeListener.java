/*
 * Forwards each Play Billing purchase-acknowledgement result to a static handler on HomeFragment,
 * so it can be passed wherever an acknowledgement listener is expected.
 */
package it.talnovio.heroesadventurecard.Fragments;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    /**
     * Hands the acknowledgement result unchanged to HomeFragment.handleAcknowledgeResult.
     */
    public final void onAcknowledgePurchaseResponse(BillingResult it) {
        HomeFragment.handleAcknowledgeResult(it);
    }
}
