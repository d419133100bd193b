package it.talnovio.heroesadventurecard;

import androidx.startup.InitializationProvider;
import com.squareup.picasso.PicassoProvider;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The host's part, as Android does it before and around the program: nothing of the game itself. */
public final class Host {
    private Host() {}

    /**
     * Starts the manifest's content providers (Robolectric 4.18 does not). Each start is a new process on Android,
     * so the process-wide singletons a previous test left (they hold its Application) are dropped first.
     */
    public static void start() {
        newProcess();
        validatedNetwork();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** Runs the main looper while real time passes, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
        return true;
    }

    private static final String[] SINGLETONS = {
            "it.talnovio.heroesadventurecard.Ads.AdsCoordinator#instance",
            "it.talnovio.heroesadventurecard.Billing.BillingService#instance",
            "it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager#instance",
            "com.applovin.sdk.AppLovinSdk#instance"};

    private static void newProcess() {
        for (String singleton : SINGLETONS) {
            try {
                java.lang.reflect.Field field = Class.forName(singleton.substring(0, singleton.indexOf('#')))
                        .getDeclaredField(singleton.substring(singleton.indexOf('#') + 1));
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone's network is connected and validated (Robolectric leaves it unvalidated; WorkManager waits for it). */
    private static void validatedNetwork() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }
}
