package it.talnovio.heroesadventurecard.Fragments;

/** Runs one of two HomeFragment callbacks, selected by {@code switching_field}. */
public final class HomeFragmentRunnable implements Runnable {
    public final byte switching_field;
    public final HomeFragment fragment;

    public HomeFragmentRunnable(HomeFragment f, byte b) {
        this.switching_field = b;
        fragment = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.switching_field;
        HomeFragment f = fragment;
        // Only 0 runs HomeFragment$4.run; every other byte value, negative ones included, runs
        // HomeFragment$5.run.
        switch (b) {
            case 0:
                HomeFragment$4.run(f);
                return;
            default:
                HomeFragment$5.run(f);
                return;
        }
    }
}
