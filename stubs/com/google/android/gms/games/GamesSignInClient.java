/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        synchronized (LocalGames.class) {
            return Tasks.forResult(new AuthenticationResult(LocalGames.signedIn));
        }
    }

    /** Asking to sign in signs the local player in. */
    public Task<AuthenticationResult> signIn() {
        synchronized (LocalGames.class) {
            LocalGames.signedIn = true;
        }
        Log.i(LocalGames.TAG, "signed in as " + LocalGames.LOCAL_PLAYER.getDisplayName());
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
