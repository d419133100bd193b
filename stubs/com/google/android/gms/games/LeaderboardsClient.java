/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

public final class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (LocalGames.class) {
            if (LocalGames.record("submitScore " + leaderboardId + " " + score)) {
                Long best = LocalGames.bestScores.get(leaderboardId);
                if (best == null || score > best) LocalGames.bestScores.put(leaderboardId, score);
            }
        }
    }
}
