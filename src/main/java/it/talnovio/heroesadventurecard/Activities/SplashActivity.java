/*
 * Shows a splash screen, starts loading hero cards and skills on a background thread, and compares
 * the installed version code with a number fetched over HTTP. If the fetched number is higher and
 * the activity is not finishing, it shows an update dialog. Otherwise it opens MainActivity
 * through launchHome, which the launchedHome flag limits to one launch. A 5 s main-looper timer
 * also calls launchHome if nothing has launched home yet and no dialog is showing. onRestart runs
 * the version check again.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.Picasso;

import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set only inside launchHome. Both launchHome and the 5 s fallback read it, so MainActivity
     * starts at most once.
     */
    boolean launchedHome = false;
    /**
     * Stays null until the update dialog is shown; the fallback timer treats null as no dialog
     * waiting.
     */
    Dialog dialog;
    Long latestVersion;
    /**
     * Left null if the package lookup fails, but getLatestVersion is then skipped, so the
     * comparison in onResponse only runs once this has been set.
     */
    Long currentVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Typeface customfont = Typeface.createFromAsset(getAssets(), "dpcomic.ttf");
        TextView loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(customfont);
        ImageView splashImageView= findViewById(R.id.image_splash);
        try {
            // An IllegalStateException while loading the image goes to Crashlytics instead of
            // stopping the splash.
            Picasso.get().load(R.drawable.loading_screen).into(splashImageView);
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Started before the version check so data loading overlaps the network wait.
        preloadGameData();

        getCurrentVersion();

        // Fall back to the home screen if the version check takes too long
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The same flag is set by every other path into launchHome, so this
                        // fallback only fires if nothing has launched home after 5 s. It does
                        // not fire while the update dialog is still waiting for an answer.
                        if (!launchedHome && (dialog == null || !dialog.isShowing())) {
                            launchHome();
                            Log.i("getLatestVersionLong", "5 sec timeout");
                        }
                    }
                },  5000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-runs the check when the activity comes back, for example from the store page;
        // launchHome does nothing if home was already launched.
        getCurrentVersion();
    }

    private void getCurrentVersion() {
        PackageInfo pInfo = null;
        PackageManager manager = this.getPackageManager();
        try {
            pInfo = manager.getPackageInfo(
                    this.getPackageName(), 0);
          // From API 28 the long version code is read; older releases widen the int versionCode to
          // long.
          if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
				currentVersion = pInfo.getLongVersionCode();
          } else {
				currentVersion = (long) pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // pInfo is null only when the lookup threw; the network check is then skipped and home
        // opens at once.
        if(pInfo != null) {
            getLatestVersion();
        } else {
            launchHome();
        }
    }

    private void getLatestVersion() {

        // Retrieves the latest published version code from the version endpoint
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The 3 s call limit is shorter than the 5 s fallback, so a stalled request normally
        // reaches onFailure first.
        clientBuilder.callTimeout(3000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ServerConfig.url("https://api.version-host.example/versionLong.php"));
        Request request = requestBuilder.build();

        // Both callbacks run off the main thread, which is why every launchHome call below is
        // wrapped in runOnUiThread.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("getLatestVersionLong", "onFailure");
                runOnUiThread(() -> launchHome());
            }

        @Override
	public void onResponse(Call call, Response response) throws IOException {
    try (ResponseBody body = response.body()) {
			if (!response.isSuccessful()) {
				// A non-2xx status is thrown here and caught below, which routes it to launchHome.
				throw new IOException("Unexpected code " + response);
			} else if (body != null) {
				// The whole body must parse as a number. For example, "42" gives 42, while extra
				// text throws NumberFormatException and ends in the catch below.
				latestVersion = Long.valueOf(body.string());
				Log.i("getLatestVersionLong", "" + latestVersion);

				if (latestVersion == null) {
					runOnUiThread(() -> launchHome());
					return;
				}

				Log.d("getLatestVersionLong", "Current: " + currentVersion + " Latest: " + latestVersion);

				// Example: installed 41 and published 42 shows the dialog; 42 against 42 opens
				// home.
				if (currentVersion < latestVersion) {
					if (!isFinishing()) {
						Log.i("getLatestVersionLong", "updateDialog");
						// Called from the network thread; showUpdateDialog posts the actual show()
						// to the main looper itself.
						showUpdateDialog();
					} else {
						runOnUiThread(() -> launchHome());
					}
				} else {
					runOnUiThread(() -> launchHome());
				}
			}
	} catch (Exception e) {
		// String.valueOf turns a null message into "null", so concat cannot throw inside the
		// handler.
		String message = String.valueOf(e.getMessage());
		Log.i("getLatestVersionLong", "catch:".concat(message));

		runOnUiThread(() -> launchHome());
	}
}

        });
    }

    private void launchHome() {
        Log.d("launchHome", "+1");
        if(!launchedHome) {
            launchedHome = true;
            final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // Any exception from overridePendingTransition below is ignored, so a missing
            // animation never blocks the launch.
            finish();
            startActivity(intent);

            try {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (Exception ignored) {
            }
            Log.d("launchHome", "---> launchedHome OK");
        }
    }

    private void preloadGameData() {
        Thread loadThread = new Thread(() -> {
            // getHeroCardsList and getHeroSkillList are called only for what they do on
            // MyApplication; their return values are not used here.
            loadGameData();
        }, "splash-preload-thread");
        loadThread.start();
    }

    private void loadGameData() {
        try {

            MyApplication myApplication = (MyApplication) getApplication();
            myApplication.getHeroCardsList();
            myApplication.getHeroSkillList();

        } catch (Exception e) {
            // A failure is only reported, and the splash flow goes on without waiting for this
            // thread.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void showUpdateDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);

        alertDialogBuilder.setTitle(getString(R.string.update_available));

        alertDialogBuilder.setPositiveButton(R.string.update, (dialog, which) -> {
            // The market: scheme is tried first; if no app handles it, ActivityNotFoundException
            // falls back to the web store URL.
            final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(marketIntent);
            }catch(ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            // Dismisses the dialog passed to the listener without calling launchHome, so the
            // splash stays behind the store until onRestart checks again.
            dialog.dismiss();
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            launchHome();

        });
        // Back presses and outside touches cannot close the dialog; only its two buttons do.
        alertDialogBuilder.setCancelable(false);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Storing the shown dialog lets the fallback timer see it is showing and hold off
                // launching home.
                dialog = alertDialogBuilder.show();

            }
        });

    }
}
