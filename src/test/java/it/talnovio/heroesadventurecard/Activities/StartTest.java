/*
 * Robolectric tests that drive the app's start from SplashActivity to the home screen, along with
 * the home settings and the "continue" routing. Before each test, a local GameServer is started
 * and its address is handed to the app through a system property. After each test, the server is
 * stopped and the property is cleared. Each test builds activities, runs the paused main looper by
 * hand, and then checks three things: the intents the activities start, the dialogs they show, and
 * the "save_adventure" preferences the app shares with the tests.
 */
package it.talnovio.heroesadventurecard.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import gameserver.GameServer;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;
import it.talnovio.heroesadventurecard.TowerMode.TowerEndActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerEntranceActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerMerchantActivity;
import it.talnovio.heroesadventurecard.VoidMode.VoidRewardActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start (splash, version check, notification permission, home), the home settings and "continue". */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A fresh server for each test. It reports the installed version unless a test raises it with
     * setVersion.
     */
    private GameServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads and writes. Tests seed it before an activity starts
     * and read it back afterwards.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The server gets the installed version, so the splash sees no update unless a test
        // changes it. Passing 0 and then reading baseUrl() hands the server's actual address to
        // the app.
        server = new GameServer(version()).start(0);
        // Must be set before any activity is built, so the app's ServerConfig points at this
        // server and not at another address.
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test or test class does not reach a server that has already
        // stopped.
        System.clearProperty(ServerConfig.PROPERTY);
    }

    /** The installed version, which the splash compares with the server's. */
    private long version() throws Exception {
        // getLongVersionCode returns the manifest's version code. The splash compares this number
        // with the server's, so the server is built with it.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    }

    /** Runs what is due on the main looper, its clock held (the splash's 5 s fallback never fires), until a value comes. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls for up to 30 s of real time, sleeping 20 ms between rounds, so work finishing off
        // the main thread has time to post its result. idle() runs only tasks already due and
        // never advances the clock, so timed fallbacks never fire. After the timeout it returns
        // null, which the caller's assertions then catch.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
        }
        return null;
    }

    private Intent splashLeadsTo() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity stays null until the splash starts an activity, so the poll ends
        // on the first navigation.
        return await(() -> shadowOf(splash).getNextStartedActivity());
    }

    private ActivityController<MainActivity> home() {
        // setup() takes the activity through create, start, resume and visible. The extra idle
        // runs the tasks those steps posted, such as fragment transactions, before the test
        // inspects the screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void startReachesHome() throws Exception {
        Intent next = splashLeadsTo();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so any extras it carries reach home
        // as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HOME") instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.btnNewAdventure).isShown());
    }

    @Test
    public void newerServerVersionShowsUpdatePrompt() throws Exception {
        // A server version one higher than the installed one is the case in which the splash shows
        // the update prompt.
        server.setVersion(version() + 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog prompt = await(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.update_available), shadowOf(prompt).getTitle().toString());
        // the splash's 5 s fallback leaves the answer to the player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(prompt.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Only after the negative button is clicked does the splash go on to MainActivity.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutServerStartStillGoesHome() throws Exception {
        // With the server stopped, the version request fails. Because await never advances the
        // clock, a non-null intent proves that the failure path itself navigated, not the 5 s
        // fallback.
        server.stop();
        Intent next = splashLeadsTo();
        assertNotNull("the failed version check goes home before the 5 s fallback", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startAsksTheNotificationPermissionOnceAnswered() {
        MainActivity main = home().get();
        // The first home start requests POST_NOTIFICATIONS. The request's code and permissions are
        // reused below to answer it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // The phone's dialog answers "allow".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric does not deliver permission results by itself, so the callback is invoked by
        // hand after the grant. It should store enabled_notification as true.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("enabled_notification", false));

        // A refused rationale is not asked again.
        main.onRationaleDenied(asked.requestCode);
        // After a refused rationale and a denied permission, a new home start must not request the
        // permission again. A null last request checks this.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(home().get()).getLastRequestedPermission());
    }

    @Test
    public void musicAndSoundTogglesPersist() {
        MainActivity main = home().get();
        // Music is already playing when home opens with no saved mute flags.
        assertTrue(main.getMediaPlayer().isPlaying());
        main.findViewById(R.id.switchMusic).performClick();
        main.findViewById(R.id.switchSound).performClick();
        assertFalse(main.getMediaPlayer().isPlaying());
        assertTrue(prefs.getBoolean("isMusicMuted", false));
        assertTrue(prefs.getBoolean("isSoundMuted", false));

        // The next start reads them back: the music stays off and home shows both switches off.
        SoundManager.initialize(app);
        MainActivity again = home().get();
        assertFalse(again.getMediaPlayer().isPlaying());
        assertFalse(((CompoundButton) again.findViewById(R.id.switchMusic)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switchSound)).isChecked());
    }

    @Test
    public void languageChangeApplies() {
        ActivityController<MainActivity> main = home();
        main.get().findViewById(R.id.btnLanguage).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // The item index is looked up by the code "it" in language_codes, so the test does not
        // depend on the order of the list.
        String[] codes = app.getResources().getStringArray(R.array.language_codes);
        shadowOf(languages).clickOnItem(java.util.Arrays.asList(codes).indexOf("it"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("it", prefs.getString("language", null));
        // The locale must reach the activity's own configuration, not only the saved preference.
        // The home fragment must also be shown again afterwards.
        assertEquals("it", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("HOME") instanceof HomeFragment);
    }

    @Test
    public void continueRoutesEachSavedRoomToItsScreen() {
        // Each row holds a saved room number, the screen that continue must open, and optionally
        // an extra's key and expected value; a null key means no extra is checked. For example,
        // room 27 must open TreasureActivity with treasureType 8, while rooms 32 and 42 both open
        // VoidRewardActivity, with enemy_type 32 and 7.
        Object[][] routes = {
                {1, BuchheimWalkerActivity.class, null, null},
                {2, TreasureActivity.class, null, null},
                {27, TreasureActivity.class, "treasureType", 8},
                {3, MerchantActivity.class, null, null},
                {31, MerchantActivity.class, "evilMerchant", true},
                {4, CardPagerActivity.class, null, null},
                {6, GameActivity.class, "enemyType", 6},
                {20, TreasureSecretDefaultActivity.class, null, null},
                {21, TreasureSecretFinalActivity.class, null, null},
                {22, TreasureSecretActivity.class, null, null},
                {24, TreasureSecretLavaActivity.class, null, null},
                {26, TreasureSecretMausoleumActivity.class, null, null},
                {32, VoidRewardActivity.class, "enemy_type", 32},
                {42, VoidRewardActivity.class, "enemy_type", 7},
                {34, TowerEntranceActivity.class, "type", 34},
                {35, TowerMerchantActivity.class, null, null},
                {36, TowerEndActivity.class, null, null},
        };
        for (Object[] route : routes) {
            // match_finished false makes continue visible. is_endless_mode is set true so that the
            // check below proves that continue clears it. commit() writes synchronously, so the
            // next home reads these values.
            prefs.edit().putInt("player_saved_room", (Integer) route[0]).putBoolean("match_finished", false)
                    .putBoolean("is_endless_mode", true).commit();
            MainActivity main = home().get();
            View btnContinue = main.findViewById(R.id.btnContinue);
            assertTrue(btnContinue.isShown());
            btnContinue.performClick();
            Intent room = shadowOf(main).getNextStartedActivity();
            String name = "room " + route[0];
            assertEquals(name, ((Class<?>) route[1]).getName(), room.getComponent().getClassName());
            // A non-null resolveActivity result shows that the target is declared in the manifest,
            // so the intent would also open on a device.
            assertNotNull(name + " is a screen of the manifest", app.getPackageManager().resolveActivity(room, 0));
            // The extra is compared with equals against the boxed Integer or Boolean in the row.
            if (route[2] != null) assertEquals(name, route[3], room.getExtras().get((String) route[2]));
            // Continue closes home after starting the room, and it resets is_endless_mode to
            // false.
            assertTrue(main.isFinishing());
            assertFalse(prefs.getBoolean("is_endless_mode", true));
        }
        // Once the match is finished, a new home hides the continue button.
        prefs.edit().putBoolean("match_finished", true).commit();
        assertFalse(home().get().findViewById(R.id.btnContinue).isShown());
    }
}
