/*
 * Wraps one fullscreen ad event as a Runnable for a FullscreenController, so the event can be
 * handed to whatever runs it later. Action codes 0 to 3 select loaded, displayed, hidden and
 * clicked, with the payload cast to MaxAd; any other code selects failure, with the payload cast
 * to MaxError.
 */
package it.talnovio.heroesadventurecard.Ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

/** Runnable that forwards one fullscreen ad event, selected by an action code, to the controller. */
public final class FullscreenEventTask implements Runnable {
    public final byte action;
    public final FullscreenController controller;
    /**
     * Typed only as Object, so the payload must match the action code or run() throws
     * ClassCastException.
     */
    public final Object payload;

    public FullscreenEventTask(final FullscreenController controller, final Object payload, final byte action) {
        this.action = action;
        this.controller = controller;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> FullscreenController.notifyAdLoaded(controller, (MaxAd) payload);
            case 1 -> FullscreenController.notifyAdDisplayed(controller, (MaxAd) payload);
            case 2 -> FullscreenController.notifyAdHidden(controller, (MaxAd) payload);
            case 3 -> FullscreenController.notifyAdClicked(controller, (MaxAd) payload);
            default -> FullscreenController.notifyAdFailed(controller, (MaxError) payload);
        }
    }
}
