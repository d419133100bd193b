package it.talnovio.heroesadventurecard.Billing;

/**
 * Every non-zero kind calls notifyDisconnected. A wrong owner type surfaces as ClassCastException
 * only when run executes.
 */
public final class BillingTask implements Runnable {
    public final byte kind;                 // 0: owner is a BillingService$2, otherwise a BillingService
    public final Object owner;

    public BillingTask(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                BillingService$2.onSetupRefresh((BillingService$2) owner);
                return;
            default:
                BillingService$2.notifyDisconnected((BillingService) owner);
                return;
        }
    }
}
