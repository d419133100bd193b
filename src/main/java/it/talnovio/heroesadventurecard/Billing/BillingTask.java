/*
 * Wraps one of two BillingService.Connection static calls as a Runnable, chosen by kind: a setup
 * refresh for a connection or a disconnect notice for a service.
 */
package it.talnovio.heroesadventurecard.Billing;

public final class BillingTask implements Runnable {
    public final byte kind;                 // 0: owner is a BillingService.Connection, otherwise a BillingService
    public final Object owner;

    public BillingTask(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object owner = this.owner;
        // Any kind other than 0 falls to the default branch, so owner must then be a
        // BillingService or the cast throws.
        switch (kind) {
            case 0:
                BillingService.Connection.onSetupRefresh((BillingService.Connection) owner);
                return;
            default:
                BillingService.Connection.notifyDisconnected((BillingService) owner);
                return;
        }
    }
}
