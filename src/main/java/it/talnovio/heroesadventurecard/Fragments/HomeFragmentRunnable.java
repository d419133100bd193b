package it.talnovio.heroesadventurecard.Fragments;

/** Runs one of two HomeFragment callbacks, selected by {@code switching_field}. */
public final class HomeFragmentRunnable implements Runnable {
    public final byte switching_field;
    public final HomeFragment fragment;

    public HomeFragmentRunnable(HomeFragment fragment, byte switchingField) {
        this.switching_field = switchingField;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 shows the home offer; every other byte value, negative ones included, shows the
        // cross-promo.
        switch (switching_field) {
            case 0:
                fragment.showHomeOffer();
                return;
            default:
                fragment.showPromo();
                return;
        }
    }
}
