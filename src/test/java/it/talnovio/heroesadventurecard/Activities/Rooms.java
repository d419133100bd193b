package it.talnovio.heroesadventurecard.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.talnovio.heroesadventurecard.Ads.AdsCoordinator;
import it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;

/** What the merchant, treasure and secret room tests share: a saved run, opening a room, taps. */
final class Rooms {
    private Rooms() {}

    /** A warrior run on floor 3 as the map leaves it in "save_adventure", tutorials already seen. */
    static SharedPreferences run() {
        shown = null;
        Host.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_adventure", 0);
        prefs.edit().clear().putString("player_class", "warrior").putString("player_deck", "0|1|2|3|4|5|6|")
                .putString("player_skill", "0|").putString("player_world", "forest").putString("player_floor", "3")
                .putInt("player_coin", 500).putInt("player_gem", 20).putInt("player_life", 30)
                .putInt("player_maxlife", 50).putInt("global_level", 2).putBoolean("player_tutorial_merchant", true)
                .putBoolean("player_tutorial_treasure", true).commit();
        return prefs;
    }

    private static ActivityController<?> shown;

    /** Opens a room as the map does; the room shown before goes away, as it finished when it started this one. */
    static <T extends Activity> T open(Class<T> room, Intent intent) {
        if (shown != null) shown.pause().stop().destroy();
        intent.setClass(RuntimeEnvironment.getApplication(), room);
        ActivityController<T> controller = Robolectric.buildActivity(room, intent).setup();
        shown = controller;
        return controller.get();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps Ok on the dialog shown last. */
    static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** The consent flow MainActivity runs at start (the UMP stand-in: not required) lets the ad stand-in start. */
    static void adsReady(Activity activity) {
        GoogleMobileAdsConsentManager.getInstance(activity).gatherConsent(activity, error -> { });
        Host.idleUntil(() -> AdsCoordinator.get(activity).isInitialized(), 5000);
    }

    /** The screen the room started, or null. */
    static String next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
