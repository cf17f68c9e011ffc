// Stand-in for the game-services helper (sign-in, achievements, leaderboards; not available
// here). It never signs in, hands the UI requests to its listener, and keeps the achievements and
// scores it was given.
package s5;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServicesHelper {
    public interface Listener {
        void showAchievements();

        void showLeaderboards();

        void onSignInStateChanged();
    }

    /** Achievement ids unlocked, in order. */
    public static final List<String> unlocked = new CopyOnWriteArrayList<>();
    /** Last score submitted, by leaderboard id. */
    public static final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private Listener listener;

    public GameServicesHelper(Activity activity) {
    }

    public void setup(GameServicesHelper helper, int clients, boolean option1, boolean option2, String extra) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static boolean isSignedIn() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showAchievements() {
        listener.showAchievements();
    }

    public void showLeaderboard() {
        listener.showLeaderboards();
    }

    public void unlockAchievement(String id, boolean incremental, int steps) {
        unlocked.add(id);
    }

    public void submitScore(String leaderboardId, int score) {
        scores.put(leaderboardId, score);
    }
}
