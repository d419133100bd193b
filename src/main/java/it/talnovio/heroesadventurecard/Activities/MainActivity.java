/*
 * Launch activity that shows a loading image, runs the ads consent flow and places a HomeFragment
 * in the container when it is first created. It applies a language stored in the "save_adventure"
 * preferences and starts looping ambient music unless SoundManager reports music as muted. On API
 * 33 and above, while the "canAskNotificationsPerm" flag allows it, it asks for the notification
 * permission through EasyPermissions, whose callbacks write the outcome back to the same
 * preferences. The music is paused in onPause, restarted from the beginning in onRestart and
 * released in onDestroy. A flag recording a Play Games sign-in request is kept across recreation
 * in the saved-state bundle.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.ump.FormError;
import com.squareup.picasso.Picasso;

import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Schermata iniziale: mostra l'immagine di caricamento e apre la schermata principale
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Same preference file name as CardPagerActivity, so both activities read and write the same
     * saved data.
     */
    public static final String mypreference = "save_adventure";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    private static final String xmlNamespace = null;

    /**
     * Whether the user has deliberately tried to sign in with Play Games.
     */
    private boolean playGamesSignInRequested;

    /**
     * Null when MediaPlayer.create fails or after releaseMediaPlayer, so every use checks for null
     * first.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * The request code 0x45 must match the code passed to directRequestPermissions and
     * onRequestPermissionsResult below, so the result is routed back to this request.
     */
    @AfterPermissionGranted(0x45)
    public void askForNotificationsPerm()
    {
        // POST_NOTIFICATIONS exists only from API 33; on older versions nothing is asked.
        if (Build.VERSION.SDK_INT >= 33)
        {
            String[] perms = {Manifest.permission.POST_NOTIFICATIONS};
            if (!EasyPermissions.hasPermissions(this, perms))
            {
                PermissionHelper<?> permissionHelper = PermissionHelper.newInstance(this);
                String rationale = getString(R.string.notification_rationale);

                if (rationale == null)
                    rationale = permissionHelper.getContext().getString(pub.devrel.easypermissions.R.string.rationale_ask);
                String positiveButton = permissionHelper.getContext().getString(android.R.string.ok);
                String negativeButton = permissionHelper.getContext().getString(android.R.string.cancel);
                String[] perm = perms.clone();
                // If the permission is granted by now, a results array filled with
                // PERMISSION_GRANTED is passed to EasyPermissions, so the usual granted callback
                // runs without showing any dialog.
                if(EasyPermissions.hasPermissions(permissionHelper.getContext(), perm.clone()))
                {
                    int[] grantResults = new int[perm.clone().length];
                    for(int i = 0; i < perm.clone().length; ++i)
                    {
                        grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    }
                    EasyPermissions.onRequestPermissionsResult(0x45, perm.clone(), grantResults, this);

                }else
                {
                    String[] permslist = perm.clone();
                    boolean shouldShowRationale = false;
                    // One permission that needs a rationale is enough to show the rationale
                    // dialog, so the loop stops at the first one.
                    for (String perm2 : permslist) {

                        if (permissionHelper.shouldShowRequestPermissionRationale(perm2)) {
                            shouldShowRationale = true;
                            break;
                        }
                    }

                    if (shouldShowRationale) {
                        // The -1 is the dialog theme; accepting or refusing the rationale leads to
                        // onRationaleAccepted or onRationaleDenied.
                        permissionHelper.showRequestPermissionRationale(rationale, positiveButton, negativeButton, -1, 0x45, permslist);
                    }else
                    {
                        // The system dialog result comes back through onRequestPermissionsResult
                        // with the same 0x45 code.
                        permissionHelper.directRequestPermissions(0x45, permslist);
                    }
                }

            }
        }
    }

    /**
     * Restituisce il media player per la musica di gioco.
     *
     * @return lettore della musica ambientale.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Set by markPlayGamesSignInRequested and restored from the bundle in onCreate.
     */
    public boolean hasRequestedPlayGamesSignIn() {
        return playGamesSignInRequested;
    }

    public void markPlayGamesSignInRequested() {
        playGamesSignInRequested = true;
    }

    /**
     * Si raccoglie il consenso della privacy, si applica la lingua scelta e si avvia la musica
     *
     * @param savedInstanceState precedente istanza
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sign-in flag is restored only when the activity is recreated; on a fresh start it
        // stays false.
        if (savedInstanceState != null) {
            playGamesSignInRequested =
                    savedInstanceState.getBoolean(STATE_PLAY_GAMES_SIGN_IN_REQUESTED, false);
        }

        setContentView(R.layout.activity_main);
        ImageView image = findViewById(R.id.image_main);
        Picasso.get().load(R.drawable.loading_screen).into(image);

        GoogleMobileAdsConsentManager googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(this);

        // Consent form errors go to onConsentFormError, which only logs them.
        googleMobileAdsConsentManager.gatherConsent(
                this,
                MainActivity::onConsentFormError);

        // On recreation the fragment manager restores the fragment it already holds, so a new
        // HomeFragment is added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new HomeFragment(), "HOME")
                    .commit();
        }
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        String lang = sharedpreferences.getString("language", "default");
        // "default" keeps the system language; any other value replaces the default locale.
        if (!"default".equals(lang)){

            Locale locale;

            // "it" becomes new Locale("it") and "pt-BR" becomes new Locale("pt", "BR"); in a value
            // with more dashes only the first two parts are used.
            if(!lang.contains("-")){
                locale = new Locale(lang);
            }else{
                locale = new Locale(lang.split("-")[0], lang.split("-")[1]);
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            // Updating the resources configuration makes later resource lookups in this activity
            // use the chosen locale.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // Initialize MediaPlayer safely: create may return null and playback may fail.
        mediaPlayer = MediaPlayer.create(this, R.raw.ambient_music);
        if (mediaPlayer != null) {
            try {
                // Looping is set even when music is muted, so a later start in onRestart still
                // loops.
                mediaPlayer.setLooping(true);
                if (!SoundManager.isMusicMuted()) {
                    mediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                Log.w("MUSIC", "Menu music unavailable", e);
                releaseMediaPlayer();
            }
        } else {
            Log.w("MUSIC", "MediaPlayer.create returned null for menu music");
        }

        // Defaults to true; onRationaleDenied sets it to false, and from then on onCreate no
        // longer asks.
        if(this.sharedpreferences.getBoolean("canAskNotificationsPerm", true))
        {
            askForNotificationsPerm();
        }
        else
            Log.d("Notifications", "Notifications permission cant ask");
    }

    /**
     * Static so it can be passed as a method reference; a null error is ignored.
     */
    public static void onConsentFormError(FormError error) {
        if (error != null) {
            Log.w(
                    ContentValues.TAG,
                    String.format("Consent flow failed: %s", error.getErrorCode()));
        }
    }

    /**
     * Bundle key shared by onCreate and onSaveInstanceState.
     */
    private static final String STATE_PLAY_GAMES_SIGN_IN_REQUESTED =
            "play_games_sign_in_requested";

    /**
     * Torna alla schermata home; se già in quella schermata si esce direttamente dall'applicazione.
     */
    @Override
    public void onBackPressed() {
        // From any other fragment, back puts a new HomeFragment in place without using the back
        // stack; only from the home screen does the default behaviour close the activity.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment instanceof HomeFragment) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HomeFragment(), "HOME")
                    .commit();
        }
    }

    /**
     * Si nasconde l'interfaccia di sistema
     */

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSystemUI(MainActivity.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(MainActivity.this);
        }
    }

    /**
     * Si rilascia il lettore della musica
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Safe to call when the player is already null.
        releaseMediaPlayer();
    }

    /**
     * The field is set to null even when release throws, so later calls do nothing.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (RuntimeException e) {
                Log.w("MUSIC", "Unable to release menu music", e);
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, results, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Both values go through the same editor, so the single apply on the next line saves them
        // together.
        this.editor.putBoolean("notificationPermissionDenied", false);
        this.editor.putBoolean("enabled_notification", true).apply();
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        // canAskNotificationsPerm is left unchanged here, so the next onCreate asks again.
        this.editor.putBoolean("notificationPermissionDenied", true);
        this.editor.putBoolean("enabled_notification", false).apply();
        Log.d("Notifications", "Denied permission");
    }

    @Override
    public void onRationaleDenied(int requestCode)
    {
        // Clearing this flag is what stops onCreate from asking on later launches.
        this.editor.putBoolean("canAskNotificationsPerm", false);
        this.editor.putBoolean("enabled_notification", false).apply();
        Log.d("Notifications", "Denied rationale");
    }
    @Override
    public void onRationaleAccepted(int requestCode)
    {
        Log.d("Notifications", "Accepted rationale");
        // Only records the acceptance; the grant or denial arrives later through
        // onRequestPermissionsResult.
        this.editor.putBoolean("notificationRationaleAccepted", true).apply();
    }

    /**
     * Se si torna nella pagina principale, la musica in loop riprende dall'inizio
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Seeking to 0 before start makes the menu music begin again from the start instead of
        // resuming.
        if (!SoundManager.isMusicMuted() && mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.w("MUSIC", "Unable to restart menu music", e);
            }
        }
    }

    /**
     * Se l'applicazione viene sospesa, la musica ambientale si ferma
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            try {
                // Pauses only a playing player; onRestart later seeks back to the start.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Log.w("MUSIC", "Unable to pause menu music", e);
            }
        }
    }

    /**
     * Si salva se è stato richiesto l'accesso a Play Games
     *
     * @param outState salvataggio
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The flag is stored before calling super so it goes into the same bundle that onCreate
        // reads.
        outState.putBoolean(STATE_PLAY_GAMES_SIGN_IN_REQUESTED, playGamesSignInRequested);
        super.onSaveInstanceState(outState);
    }
}
