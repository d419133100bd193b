package it.talnovio.heroesadventurecard.Billing;

import java.util.HashSet;
import java.util.Set;

/**
 * In-memory source of truth for owned products. Refresh results may only replace a scope that
 * has not changed since that refresh started, so revocations cannot be undone by older responses.
 */
final class PurchaseOwnership {
    private final Set<String> owned;
    /**
     * Grows on every scope-changing grant and every revoke. Refresh callers read version() at
     * start and pass it back to restore.
     */
    private long version;

    public PurchaseOwnership(Set<String> initialOwned) {
        owned = new HashSet<>(initialOwned);
    }

    public boolean grant(Set<String> ids, boolean mutatesScope) {
        if (mutatesScope) version++;
        // True only when at least one id was not owned yet.
        return owned.addAll(ids);
    }

    public Set<String> products() {
        return new HashSet<>(owned);
    }

    public boolean restore(Set<String> published, boolean mutatesScope, long observedVersion) {
        // A stale result, where the version moved or the scope is not mutated, is dropped and
        // returns false.
        if (!mutatesScope || observedVersion != version) return false;
        owned.clear();
        owned.addAll(published);
        return true;
    }

    public boolean restoreScope(Set<String> published, Set<String> scope, boolean mutatesScope,
            long observedVersion) {
        if (!mutatesScope || observedVersion != version) return false;
        owned.removeAll(scope);
        // Only ids inside scope are replaced. Published ids outside scope are ignored.
        for (String id : published) if (scope.contains(id)) owned.add(id);
        return true;
    }

    public void revoke(Set<String> ids) {
        version++;
        owned.removeAll(ids);
    }

    public long version() {
        return version;
    }
}
