package it.talnovio.heroesadventurecard.Ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two indexes over the same values: opportunity id to value, and SDK ad object to value matched by
 * reference identity.
 */
final class PendingAdRequests<T> {
    private final Map<String, T> opportunities = new HashMap<>();
    private final Map<Object, T> ads = new IdentityHashMap<>();

    public PendingAdRequests() {
    }

    public T opportunity(String id) {
        return opportunities.get(id);
    }

    /**
     * The first reservation wins; a duplicate id returns false and keeps the stored value.
     */
    public boolean reserve(String id, T value) {
        if (opportunities.containsKey(id)) {
            return false;
        }
        opportunities.put(id, value);
        return true;
    }

    /**
     * Identity match drops every id and ad binding that points to this exact value.
     */
    public void remove(T value) {
        opportunities.values().removeIf(stored -> testPrimary(value, stored));
        unbind(value);
    }

    public T ad(Object key) {
        return ads.get(key);
    }

    /**
     * Ignored when the id is not reserved or the key is null.
     */
    public void bind(String id, Object key) {
        T value = opportunities.get(id);
        if (value != null && key != null) {
            ads.put(key, value);
        }
    }

    public void unbind(T value) {
        ads.values().removeIf(stored -> testSecondary(value, stored));
    }

    public List<T> snapshot() {
        return new ArrayList<>(opportunities.values());
    }

    /** The test remove applies to the stored opportunities: the stored value is this exact value. */
    static boolean testPrimary(Object value, Object stored) {
        return stored == value;
    }

    /** The test unbind applies to the ad bindings: the bound value is this exact value. */
    static boolean testSecondary(Object value, Object stored) {
        return stored == value;
    }
}
