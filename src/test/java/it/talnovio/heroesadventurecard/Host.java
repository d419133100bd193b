package it.talnovio.heroesadventurecard;

import com.squareup.picasso.PicassoProvider;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

/** The host's part, as Android does it before and around the program: nothing of the game itself. */
public final class Host {
    private Host() {}

    /** Starts the manifest's content providers (Robolectric 4.18 does not). */
    public static void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The phone plays the app's sound files (a minute long each).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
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
}
