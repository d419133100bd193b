package it.talnovio.heroesadventurecard.Activities;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GameActivity extends AppCompatActivity implements View.OnDragListener {

    /**
     * Runs the score upload off the UI thread. The String arguments passed to execute are not
     * read.
     */
    public class SaveData extends AsyncTask<String, Void, String> {

        /**
         * These fields are overwritten from preferences on every run.
         */
        String gPlayId, gPlayUser;

        // Uploads the per-class completion progress (normal, hell and void) to the score server.
        @Override
        public String doInBackground(String... strings) {

            // A missing key reads as 0, so a class never finished on this device still fills its
            // slot with 0 and the list keeps its length.
            int complete_warrior_b = getSharedPreferences2(GameActivity.this).getInt("warrior_complete", 0);
            int complete_assassin_b = getSharedPreferences2(GameActivity.this).getInt("assassin_complete", 0);
            int complete_paladin_b = getSharedPreferences2(GameActivity.this).getInt("paladin_complete", 0);
            int complete_wizard_b = getSharedPreferences2(GameActivity.this).getInt("wizard_complete", 0);
            int complete_necro_b = getSharedPreferences2(GameActivity.this).getInt("necromancer_complete", 0);
            int complete_shaman_b = getSharedPreferences2(GameActivity.this).getInt("shaman_complete", 0);
            int complete_ranger_b = getSharedPreferences2(GameActivity.this).getInt("ranger_complete", 0);
            int complete_druid_b = getSharedPreferences2(GameActivity.this).getInt("druid_complete", 0);
            int complete_engineer_b = getSharedPreferences2(GameActivity.this).getInt("engineer_complete", 0);
            int complete_barb_b = getSharedPreferences2(GameActivity.this).getInt("barbarian_complete", 0);
            int complete_pirate_b = getSharedPreferences2(GameActivity.this).getInt("pirate_complete", 0);
            int complete_runemaster_b = getSharedPreferences2(GameActivity.this).getInt("runemaster_complete", 0);
            int complete_warden_b = getSharedPreferences2(GameActivity.this).getInt("warden_complete", 0);
            int complete_cultist_b = getSharedPreferences2(GameActivity.this).getInt("cultist_complete", 0);
            int complete_monk_b = getSharedPreferences2(GameActivity.this).getInt("monk_complete", 0);
            int complete_miner_b = getSharedPreferences2(GameActivity.this).getInt("miner_complete", 0);

            int complete_warrior_c = getSharedPreferences2(GameActivity.this).getInt("warrior_complete_hell", 0);
            int complete_assassin_c = getSharedPreferences2(GameActivity.this).getInt("assassin_complete_hell", 0);
            int complete_paladin_c = getSharedPreferences2(GameActivity.this).getInt("paladin_complete_hell", 0);
            int complete_wizard_c = getSharedPreferences2(GameActivity.this).getInt("wizard_complete_hell", 0);
            int complete_necro_c = getSharedPreferences2(GameActivity.this).getInt("necromancer_complete_hell", 0);
            int complete_shaman_c = getSharedPreferences2(GameActivity.this).getInt("shaman_complete_hell", 0);
            int complete_ranger_c = getSharedPreferences2(GameActivity.this).getInt("ranger_complete_hell", 0);
            int complete_druid_c = getSharedPreferences2(GameActivity.this).getInt("druid_complete_hell", 0);
            int complete_engineer_c = getSharedPreferences2(GameActivity.this).getInt("engineer_complete_hell", 0);
            int complete_barb_c = getSharedPreferences2(GameActivity.this).getInt("barbarian_complete_hell", 0);
            int complete_pirate_c = getSharedPreferences2(GameActivity.this).getInt("pirate_complete_hell", 0);
            int complete_runemaster_c = getSharedPreferences2(GameActivity.this).getInt("runemaster_complete_hell", 0);
            int complete_warden_c = getSharedPreferences2(GameActivity.this).getInt("warden_complete_hell", 0);
            int complete_cultist_c = getSharedPreferences2(GameActivity.this).getInt("cultist_complete_hell", 0);
            int complete_monk_c = getSharedPreferences2(GameActivity.this).getInt("monk_complete_hell", 0);
            int complete_miner_c = getSharedPreferences2(GameActivity.this).getInt("miner_complete_hell", 0);

            int complete_warrior_d = getSharedPreferences2(GameActivity.this).getInt("warrior_complete_void", 0);
            int complete_assassin_d = getSharedPreferences2(GameActivity.this).getInt("assassin_complete_void", 0);
            int complete_paladin_d = getSharedPreferences2(GameActivity.this).getInt("paladin_complete_void", 0);
            int complete_wizard_d = getSharedPreferences2(GameActivity.this).getInt("wizard_complete_void", 0);
            int complete_necro_d = getSharedPreferences2(GameActivity.this).getInt("necromancer_complete_void", 0);
            int complete_shaman_d = getSharedPreferences2(GameActivity.this).getInt("shaman_complete_void", 0);
            int complete_ranger_d = getSharedPreferences2(GameActivity.this).getInt("ranger_complete_void", 0);
            int complete_druid_d = getSharedPreferences2(GameActivity.this).getInt("druid_complete_void", 0);
            int complete_engineer_d = getSharedPreferences2(GameActivity.this).getInt("engineer_complete_void", 0);
            int complete_barb_d = getSharedPreferences2(GameActivity.this).getInt("barbarian_complete_void", 0);
            int complete_pirate_d = getSharedPreferences2(GameActivity.this).getInt("pirate_complete_void", 0);
            int complete_runemaster_d = getSharedPreferences2(GameActivity.this).getInt("runemaster_complete_void", 0);
            int complete_warden_d = getSharedPreferences2(GameActivity.this).getInt("warden_complete_void", 0);
            int complete_cultist_d = getSharedPreferences2(GameActivity.this).getInt("cultist_complete_void", 0);
            int complete_monk_d = getSharedPreferences2(GameActivity.this).getInt("monk_complete_void", 0);
            int complete_miner_d = getSharedPreferences2(GameActivity.this).getInt("miner_complete_void", 0);

            StringBuilder result = new StringBuilder();

            HttpURLConnection urlConnection = null;

            try {

                gPlayId = getSharedPreferences2(GameActivity.this).getString("googlePlayId", null);
                // The user name defaults to "" so URLEncoder.encode never receives null. The id's
                // null default serves as the skip signal instead.
                gPlayUser = getSharedPreferences2(GameActivity.this).getString("googlePlayUser", "");

                // With no stored Google Play id, nothing is sent and the task returns an empty
                // string.
                if (gPlayId != null) {
                    // A fresh install reports level 1 and score 0.
                    int gLevel = getSharedPreferences2(GameActivity.this).getInt("global_level", 1);
                    int gExp = getSharedPreferences2(GameActivity.this).getInt("global_score", 0);

                    // Worked example: if only warrior has 3 completions, this gives
                    // "3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0", which is always sixteen values.
                    String inf = complete_warrior_b + "," + complete_assassin_b + "," + complete_paladin_b + "," + complete_wizard_b + "," + complete_necro_b + "," + complete_shaman_b + "," + complete_ranger_b + "," + complete_druid_b + "," + complete_engineer_b + "," + complete_barb_b + "," + complete_pirate_b + "," + complete_runemaster_b + "," + complete_warden_b + "," + complete_cultist_b + "," + complete_monk_b + "," + complete_miner_b;
                    String hell = complete_warrior_c + "," + complete_assassin_c + "," + complete_paladin_c + "," + complete_wizard_c + "," + complete_necro_c + "," + complete_shaman_c + "," + complete_ranger_c + "," + complete_druid_c + "," + complete_engineer_c + "," + complete_barb_c + "," + complete_pirate_c + "," + complete_runemaster_c + "," + complete_warden_c + "," + complete_cultist_c + "," + complete_monk_c + "," + complete_miner_c;
                    String voidd = complete_warrior_d + "," + complete_assassin_d + "," + complete_paladin_d + "," + complete_wizard_d + "," + complete_necro_d + "," + complete_shaman_d + "," + complete_ranger_d + "," + complete_druid_d + "," + complete_engineer_d + "," + complete_barb_d + "," + complete_pirate_d + "," + complete_runemaster_d + "," + complete_warden_d + "," + complete_cultist_d + "," + complete_monk_d + "," + complete_miner_d;

                    // Only id and user pass through URLEncoder. The three lists need no encoding
                    // because they hold just digits, commas and minus signs. Each list links a
                    // value to its class only by position, so all three must keep the same
                    // sixteen-class order.
                    URL url = new URL("https://api.cardgame.example/update_game.php?id=" + URLEncoder.encode(gPlayId, "UTF-8") + "&level=" + gLevel + "&exp=" + gExp + "&inf=" + inf + "&hell=" + hell + "&user=" + URLEncoder.encode(gPlayUser, "UTF-8") + "&void=" + voidd);
                    // The connection is wrapped by Firebase Performance so the call is recorded.
                    // The cast holds because the URL is https.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // The request is actually sent here. A response other than 200 leaves the body
                    // unread and the result empty.
                    int code = urlConnection.getResponseCode();
                    if (code == 200) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = "";

                        // Lines are joined with no separator, so any newlines in the reply are
                        // dropped.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        in.close();
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This runs after success, a non-200 reply or an IOException, so the connection is
                // released on every path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // The result is empty when there is no id, on a non-200 reply, or on an exception.
            // Callers cannot tell these cases apart.
            return result.toString();
        }

        /**
         * The server reply is discarded, so an upload failure has no visible effect.
         */
        @Override
        public void onPostExecute(String s) {

        }
    }
}
