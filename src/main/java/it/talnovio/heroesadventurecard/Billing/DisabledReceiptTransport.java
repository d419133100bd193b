/*
 * Receipt transport that sends nothing: every send reports failure to its callback at once and
 * ignores the receipt fields.
 */
package it.talnovio.heroesadventurecard.Billing;

public final class DisabledReceiptTransport implements BillingService.ReceiptTransport {
    @Override
    public final void send(String inapp, String user, String screen, String receipt, String signature,
                           BillingService.ReceiptTransport.Callback callback) {
        ReceiptHttpTransport.notifyFailure(inapp, user, screen, receipt, signature, callback);
    }
}
