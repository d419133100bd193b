/*
 * Adapts three boolean tests to java.util.function.Predicate through one class keyed by an action
 * code. Codes 0 and 1 pass owner and value to PendingAdRequests; any other code needs owner to be
 * a RewardLedger and value a String.
 */
package it.talnovio.heroesadventurecard.Ads;

import java.util.function.Predicate;

/** Predicate that delegates to one of three tests selected by an action code. */
public final class PendingPredicate implements Predicate {
    public final byte action;
    public final Object owner;

    public PendingPredicate(final Object owner, final byte action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final boolean test(final Object value) {
        return switch (action) {
            case 0 -> PendingAdRequests.testPrimary(owner, value);
            case 1 -> PendingAdRequests.testSecondary(owner, value);
            default -> ((RewardLedger) owner).isEarned((String) value);
        };
    }
}
