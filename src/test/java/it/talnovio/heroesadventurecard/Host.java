package it.talnovio.heroesadventurecard;

import android.animation.ValueAnimator;
import androidx.startup.InitializationProvider;
import com.squareup.picasso.PicassoProvider;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part, as Android does it before and around the program: nothing of the game itself. */
public final class Host {
    private Host() {}

    /**
     * Starts the manifest's content providers (Robolectric 4.18 does not). Each start is a new process on Android,
     * so the process-wide singletons a previous test left (they hold its Application) are dropped first.
     */
    public static void start() {
        newProcess();
        previousThreadsEnded();
        validatedNetwork();
        windowsShown();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(InitializationProvider.class);
        // The phone plays the app's sound files (a minute long each).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Animator duration scale off, as on test phones: an endless animator (the home's promo icon) ends at
        // once instead of keeping the looper busy for ever.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
    }

    /** Runs the main looper while real time passes, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // the program's own work may interrupt the main thread (a cancelled call): the wait goes on
            }
        }
        return true;
    }

    private static final String[] SINGLETONS = {
            "it.talnovio.heroesadventurecard.Ads.AdsCoordinator#instance",
            "it.talnovio.heroesadventurecard.Billing.BillingService#instance",
            "it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager#instance",
            "com.applovin.sdk.AppLovinSdk#instance",
            "androidx.startup.AppInitializer#sInstance",
            "androidx.work.impl.WorkManagerImpl#sDelegatedInstance",
            "androidx.work.impl.WorkManagerImpl#sDefaultInstance"};

    /** Activities of the current process, as the window manager knows them. */
    private static final java.util.List<android.app.Activity> ACTIVITIES = new java.util.ArrayList<>();

    private static void newProcess() {
        // The previous process is gone, and its windows with it: none of them may still be laid out or drawn.
        for (android.app.Activity old : ACTIVITIES) {
            android.view.View decor = old.getWindow().peekDecorView();
            if (decor == null || decor.getViewRootImpl() == null) continue;
            // its message queue went with it, and the traversal it had scheduled there
            org.robolectric.util.ReflectionHelpers.setField(decor.getViewRootImpl(), "mTraversalScheduled", false);
            old.getWindowManager().removeViewImmediate(decor);
        }
        ACTIVITIES.clear();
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
        // the Play Games service's state for this app: signed out, nothing recorded yet
        Class<?> games = org.robolectric.util.ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                "com.google.android.gms.games.LocalGames");
        org.robolectric.util.ReflectionHelpers.setStaticField(games, "signedIn", false);
        for (String recorded : new String[] {"unlocked", "steps", "bestScores"}) {
            Object record = org.robolectric.util.ReflectionHelpers.getStaticField(games, recorded);
            if (record instanceof java.util.Collection) ((java.util.Collection<?>) record).clear();
            else ((java.util.Map<?, ?>) record).clear();
        }
    }

    /**
     * A new process has none of the AsyncTask threads the previous one left running (a run timer loops until its
     * screen pauses, and screens of earlier tests never pause): left running, they would fill the pool and hold
     * every later task.
     */
    private static void previousThreadsEnded() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsyncTask #")) thread.interrupt();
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

    /**
     * The window manager makes a resumed activity's window visible; Robolectric leaves the window visibility GONE,
     * so code that checks getWindowVisibility() (banners) would never see its view on screen.
     */
    private static void windowsShown() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(android.app.Activity activity) {
                android.view.View decor = activity.getWindow().getDecorView();
                Runnable show = () -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(),
                        "dispatchAppVisibility", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
                if (decor.getViewRootImpl() != null) show.run();
                else decor.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
                    @Override public void onViewAttachedToWindow(android.view.View view) {
                        view.removeOnAttachStateChangeListener(this);
                        view.post(show);
                    }
                    @Override public void onViewDetachedFromWindow(android.view.View view) { }
                });
            }
            @Override public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
                ACTIVITIES.add(activity);
            }
            @Override public void onActivityStarted(android.app.Activity activity) { }
            @Override public void onActivityPaused(android.app.Activity activity) { }
            @Override public void onActivityStopped(android.app.Activity activity) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) { }
            @Override public void onActivityDestroyed(android.app.Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }
}
