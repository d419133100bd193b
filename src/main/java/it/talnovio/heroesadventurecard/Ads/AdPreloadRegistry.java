/*
 * Records, per owner and per placement, one preload entry and the opportunity string it serves.
 * register creates or reuses entries, contains and the three remove forms match on owner,
 * placement, opportunity or format, and snapshot copies every entry into a list. Owners are weak
 * map keys, so a garbage-collected owner drops out with its entries.
 */
package it.talnovio.heroesadventurecard.Ads;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Tracks which caller owns a placement preload and which opportunity it serves. */
final class AdPreloadRegistry<O> {
    public static final class Entry<O> {
        /**
         * Held weakly because entries are values in a WeakHashMap keyed by the owner; a strong
         * reference here would keep that key alive.
         */
        final WeakReference<O> owner;
        final AdPlacement placement;
        final String opportunity;
        boolean exposed;

        public Entry(O owner, AdPlacement placement, String opportunity) {
            this.owner = new WeakReference<>(owner);
            this.placement = placement;
            this.opportunity = opportunity;
        }

        /**
         * Returns true only on the first call, so each entry is counted as exposed once.
         */
        public boolean expose() {
            if (exposed)
                return false;
            exposed = true;
            return true;
        }
    }

    private final Map<O, Map<AdPlacement, Entry<O>>> owners = new WeakHashMap<>();

    public AdPreloadRegistry() {
    }

    public boolean contains(O owner, AdPlacement placement, String opportunity) {
        Map<AdPlacement, Entry<O>> placements = owners.get(owner);
        Entry<O> entry = placements == null ? null : placements.get(placement);
        return entry != null && entry.opportunity.equals(opportunity);
    }

    public Entry<O> register(O owner, AdPlacement placement, String opportunity) {
        Map<AdPlacement, Entry<O>> placements = owners.get(owner);
        if (placements == null) {
            placements = new EnumMap<>(AdPlacement.class);
            owners.put(owner, placements);
        }
        Entry<O> existing = placements.get(placement);
        // An empty opportunity reuses any existing entry for the placement; a different non-empty
        // one replaces it with a fresh, unexposed entry.
        if (existing != null && (opportunity.isEmpty() || existing.opportunity.equals(opportunity)))
            return existing;
        Entry<O> entry = new Entry<>(owner, placement, opportunity);
        placements.put(placement, entry);
        return entry;
    }

    public void remove(O owner) {
        owners.remove(owner);
    }

    public void remove(O owner, AdPlacement placement, String opportunity) {
        Map<AdPlacement, Entry<O>> placements = owners.get(owner);
        if (placements != null) {
            Entry<O> entry = placements.get(placement);
            // An entry registered for another opportunity stays; the owner's map is dropped once
            // no placements remain.
            if (entry != null && entry.opportunity.equals(opportunity))
                placements.remove(placement);
            if (placements.isEmpty())
                owners.remove(owner);
        }
    }

    public void remove(O owner, AdPlacement.Format format) {
        Map<AdPlacement, Entry<O>> placements = owners.get(owner);
        if (placements == null)
            return;
        // Iterates over a copy of the keys so removing from the map during the loop cannot fail.
        for (AdPlacement placement : new ArrayList<>(placements.keySet())) {
            if (placement.format == format)
                placements.remove(placement);
        }
        if (placements.isEmpty())
            owners.remove(owner);
    }

    public List<Entry<O>> snapshot() {
        List<Entry<O>> snapshot = new ArrayList<>();
        for (Map<AdPlacement, Entry<O>> placements : owners.values())
            snapshot.addAll(placements.values());
        return snapshot;
    }
}
