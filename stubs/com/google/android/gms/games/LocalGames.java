/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The state of the local games service for this process. */
final class LocalGames {
    static final String TAG = "PlayGames";
    static final Player LOCAL_PLAYER = new Player("local_player", "Local player");

    static Context appContext;
    static boolean signedIn;
    static final Set<String> unlocked = new LinkedHashSet<>();
    static final Map<String, Integer> steps = new LinkedHashMap<>();
    static final Map<String, Long> bestScores = new LinkedHashMap<>();

    private LocalGames() {
    }

    static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException(
                    "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
        }
    }

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /** Records a call when a player is signed in; a signed-out call is dropped, as the service does. */
    static synchronized boolean record(String call) {
        if (!signedIn) {
            Log.i(TAG, "ignored (not signed in): " + call);
            return false;
        }
        Log.i(TAG, call);
        return true;
    }
}
