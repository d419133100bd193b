/*
 * Wraps a call and its captured argument as a Runnable, with kind picking the target. It either
 * handles a finished setup for a connection with its BillingResult, or retries a failed receipt
 * for a delivery with its Receipt.
 */
package it.talnovio.heroesadventurecard.Billing;

import com.android.billingclient.api.BillingResult;

public final class DispatchRunnable implements Runnable {
    public final byte kind;                 // 0: BillingService.Connection with a BillingResult, otherwise BillingService.ReceiptDelivery with a Receipt
    public final Object owner;
    public final Object argument;            // captured BillingResult / Receipt

    public DispatchRunnable(Object owner, Object argument, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object argument = this.argument;
        Object owner = this.owner;
        // Kind 0 selects the connection branch and every other value falls to the default, so
        // owner and argument must then be a ReceiptDelivery and a Receipt or the casts throw.
        switch (kind) {
            case 0:
                BillingService.Connection.onSetupFinishedResult((BillingService.Connection) owner, (BillingResult) argument);
                return;
            default:
                BillingService.ReceiptDelivery.retryReceiptOnFailure((BillingService.ReceiptDelivery) owner, (BillingService.Receipt) argument);
                return;
        }
    }
}
