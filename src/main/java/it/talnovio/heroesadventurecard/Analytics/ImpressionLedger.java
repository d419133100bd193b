/*
 * Issues a random UUID the first time claim sees an ad object and null on later claims of that
 * same object, so each object yields at most one impression id. Keys are weak references compared
 * by identity, so tracked ads can still be garbage collected, and cleared entries are purged at
 * the next claim. loaded forgets an object so it can be claimed again, and the map is capped at
 * maximumSize by evicting the oldest claim.
 */
package it.talnovio.heroesadventurecard.Analytics;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.UUID;

import unnamed.LogCompat;

/** Weakly tracks ad objects that have already yielded one impression. */
public final class ImpressionLedger {

    private final ReferenceQueue<Object> released = new ReferenceQueue<>();
    private final LinkedHashMap<IdentityReference, String> impressions = new LinkedHashMap<>();
    private final int maximumSize;

    public ImpressionLedger(int maximumSize) {
        if (maximumSize < 1) {
            LogCompat.fail("maximumSize must be positive");
            throw null;
        }
        this.maximumSize = maximumSize;
    }

    public synchronized String claim(Object object) {
        if (object == null) return null;
        Reference<?> released;
        // A cleared reference equals only itself, so each polled reference removes exactly its own
        // stale entry.
        while ((released = this.released.poll()) != null) {
            impressions.remove(released);
        }
        IdentityReference key = new IdentityReference(object, this.released);
        if (impressions.containsKey(key)) return null;
        String id = UUID.randomUUID().toString();
        impressions.put(key, id);
        // LinkedHashMap keeps insertion order, so the first key is the oldest claim. With
        // maximumSize 2, a third claim evicts the first object, which can then be claimed again.
        if (impressions.size() > maximumSize) {
            impressions.remove(impressions.keySet().iterator().next());
        }
        return id;
    }

    public synchronized void loaded(Object object) {
        if (object != null) {
            impressions.remove(new IdentityReference(object, released));
        }
    }

    public static final class IdentityReference extends WeakReference<Object> {
        private final int identityHash;

        public IdentityReference(Object referent, ReferenceQueue<Object> queue) {
            super(referent, queue);
            identityHash = System.identityHashCode(referent);
        }

        /**
         * Two live references are equal when they point to the same object; once the referent is
         * cleared, only the same instance matches. hashCode keeps the identity hash taken at
         * construction, so it stays stable after clearing.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof IdentityReference)) return false;
            Object referent = get();
            return referent != null && referent == ((IdentityReference) other).get();
        }

        @Override
        public int hashCode() {
            return identityHash;
        }
    }
}
