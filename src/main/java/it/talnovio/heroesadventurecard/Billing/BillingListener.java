/*
 * Adapts one object to two callback interfaces, a purchase-acknowledgement response and an
 * offer-event recorder, and forwards each to a static handler together with the shared service.
 * The target must match the callback used: a BillingService.Receipt for acknowledgements, an
 * Activity for recording, or the cast throws ClassCastException.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class BillingListener implements AcknowledgePurchaseResponseListener, BillingUi.OfferRecorder {
    public final BillingService service;
    public final Object target;

    public BillingListener(BillingService service, Object target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingService.Receipt purchase = (BillingService.Receipt) target;
        BillingService.acknowledgeResult(service, purchase, billingResult);
    }

    @Override
    public void record(String eventName, Bundle bundle) {
        Activity activity = (Activity) target;
        BillingUi.logOfferEvent(service, activity, eventName, bundle);
    }
}
