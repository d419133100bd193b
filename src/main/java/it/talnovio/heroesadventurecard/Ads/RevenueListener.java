package it.talnovio.heroesadventurecard.Ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

/** Revenue listener that forwards paid revenue to one of two handlers selected by an action code. */
public final class RevenueListener implements MaxAdRevenueListener {
    public final byte action;
    public final AdsCoordinator coordinator;

    public RevenueListener(final AdsCoordinator coordinator, final byte action) {
        this.action = action;
        this.coordinator = coordinator;
    }

    @Override
    public final void onAdRevenuePaid(MaxAd ad) {
        // Code 0 goes to the first revenue handler. Every other byte, not just 1, goes to the
        // second.
        switch (action) {
            case 0 -> FullscreenController.onFirstRevenuePaid(coordinator, ad);
            default -> FullscreenController.onSecondRevenuePaid(coordinator, ad);
        }
    }
}
