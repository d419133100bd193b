/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        LocalGames.checkInitialized();
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        LocalGames.checkInitialized();
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        LocalGames.checkInitialized();
        return new PlayersClient(null);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        LocalGames.checkInitialized();
        return new GamesSignInClient();
    }
}
