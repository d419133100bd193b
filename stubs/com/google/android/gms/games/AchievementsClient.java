/*
 * Stand-in for Play Games Services (com.google.android.gms:play-services-games-v2 and the v1 Games
 * entry point), which are not served here. The player is signed out until sign-in is asked
 * (GamesSignInClient.signIn or the Google Sign-In flow), then a local player. Achievement and leaderboard
 * calls of a signed-in player are recorded in memory and logged under the tag "PlayGames".
 */
package com.google.android.gms.games;

public final class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String id) {
        synchronized (LocalGames.class) {
            if (LocalGames.record("unlock " + id)) LocalGames.unlocked.add(id);
        }
    }

    public void increment(String id, int numSteps) {
        synchronized (LocalGames.class) {
            if (LocalGames.record("increment " + id + " by " + numSteps)) {
                Integer now = LocalGames.steps.get(id);
                LocalGames.steps.put(id, (now == null ? 0 : now) + numSteps);
            }
        }
    }

    public void setSteps(String id, int numSteps) {
        synchronized (LocalGames.class) {
            if (LocalGames.record("setSteps " + id + " to " + numSteps)) {
                Integer now = LocalGames.steps.get(id);
                // Steps never go down: a lower value leaves the achievement as it is.
                LocalGames.steps.put(id, Math.max(now == null ? 0 : now, numSteps));
            }
        }
    }
}
