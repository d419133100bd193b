/*
 * Persists, for each reward request id, whether the reward was earned or completed, in a private
 * SharedPreferences file. Each id is stored under the hex SHA-256 of its UTF-8 bytes, with the
 * value "earned" or "done". earn never overwrites "done", and no method removes an entry, so
 * completion is final.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import unnamed.ExceptionHandler;

final class RewardLedger {
    private final SharedPreferences preferences;

    public RewardLedger(Context context) {
        preferences = context.getSharedPreferences("max_reward_transactions", Context.MODE_PRIVATE);
    }

    public boolean isCompleted(String requestId) {
        // An unknown id reads as "", which is neither completed nor earned.
        return "done".equals(preferences.getString(key(requestId), ""));
    }

    public boolean isEarned(String requestId) {
        return "earned".equals(preferences.getString(key(requestId), ""));
    }

    public void earn(String requestId) {
        if (!isCompleted(requestId)) {
            // commit writes synchronously, so the state is stored before the call returns.
            preferences.edit().putString(key(requestId), "earned").commit();
        }
    }

    public void complete(String requestId) {
        preferences.edit().putString(key(requestId), "done").commit();
    }

    private String key(String requestId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(requestId.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte value : digest) {
                // & 0xff turns a byte such as -1 into 255, so it prints as ff. The 32 digest bytes
                // give a 64-character key.
                builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }
}
