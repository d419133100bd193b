package it.talnovio.heroesadventurecard.Ads;

/** Runnable that dispatches one of two coordinator tasks selected by an action code. */
public final class CoordinatorTask implements Runnable {
    public final byte action;
    public final AdsCoordinator coordinator;

    public CoordinatorTask(final AdsCoordinator coordinator, final byte action) {
        this.action = action;
        this.coordinator = coordinator;
    }

    @Override
    public final void run() {
        // Only code 0 selects the primary task; every other byte runs the secondary one.
        switch (action) {
            case 0 -> AdsCoordinator$1.runPrimaryTask(coordinator);
            default -> AdsCoordinator$1.runSecondaryTask(coordinator);
        }
    }
}
