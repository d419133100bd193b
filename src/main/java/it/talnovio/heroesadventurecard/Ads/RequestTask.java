package it.talnovio.heroesadventurecard.Ads;

/** Runnable that dispatches a request or controller task selected by an action code. */
public final class RequestTask implements Runnable {
    public final byte action;
    public final Object target;

    public RequestTask(final Object target, final byte action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Code 0 casts target to Request; any other code casts it to FullscreenController. A
        // mismatched target throws ClassCastException.
        switch (action) {
            case 0 -> AdsCoordinator.Request.dispatch((AdsCoordinator.Request) target);
            default -> FullscreenController.runDeferred((FullscreenController) target);
        }
    }
}
