/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
