/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The local player once signed in (or for a v1 client given an account); otherwise a sign-in error. */
    public Task<Player> getCurrentPlayer() {
        synchronized (LocalGames.class) {
            if (account == null && !LocalGames.signedIn) return LocalGames.signInRequired();
        }
        return Tasks.forResult(LocalGames.LOCAL_PLAYER);
    }
}
