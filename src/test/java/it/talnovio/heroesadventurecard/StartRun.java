package it.talnovio.heroesadventurecard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import gameserver.GameServer;
import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Activities.SplashActivity;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (not a test): mvn -B test -Dtest=StartRun [-DserverVersion=238]
 * Does the host's part (providers, the looper, the game's server stand-in and the server setting), launches
 * SplashActivity and lets the program reach the home menu, saving a PNG of each screen it shows under
 * target/screens/. A serverVersion above the app's own makes the splash show its update prompt, answered "cancel".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private int shot;

    @Test
    public void start() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        long version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        GameServer server = new GameServer(Long.getLong("serverVersion", version)).start(0);
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Host.idleUntil(() -> false, 300);
            save(splash.getWindow().getDecorView(), "splash");
            Intent[] next = new Intent[1];
            Host.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            if (next[0] == null && prompt != null) {
                save(prompt.getWindow().getDecorView(), "update-prompt");
                prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                Host.idleUntil(() -> false, 100);
                next[0] = shadowOf(splash).getNextStartedActivity();
            }
            // Android starts the screen the program asked for.
            Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            Host.idleUntil(() -> main.findViewById(R.id.btnNewAdventure) != null, 5000);
            Host.idleUntil(() -> false, 300);
            save(main.getWindow().getDecorView(), "home");
        } finally {
            server.stop();
            System.clearProperty(ServerConfig.PROPERTY);
        }
    }

    private void save(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", ++shot + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
