// Stand-in for the game-services clients (play-services-games, not available here):
// getAchievementsClient's getAchievementsIntent and getLeaderboardsClient's
// getAllLeaderboardsIntent give, as finished tasks, Intents that carry the actions below.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    public static final class AchievementsClient {
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent(ACTION_ACHIEVEMENTS));
        }
    }

    public static final class LeaderboardsClient {
        public Task<Intent> getAllLeaderboardsIntent() {
            return Tasks.forResult(new Intent(ACTION_LEADERBOARDS));
        }
    }

    private Games() {
    }

    /**
     * The activity and account are ignored and the task is already complete; the real client is
     * bound to the signed-in account and its task can fail.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
