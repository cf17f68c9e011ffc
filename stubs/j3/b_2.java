// Stand-in for the game-services clients (not available here): a gives the achievements client,
// whose d() yields the achievements screen Intent; d gives the leaderboards client, whose a()
// yields the all-leaderboards screen Intent. The Intents carry the actions below.
package j3;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.a_2;

import n4.e_2;

public final class b_2 {
    public static final String ACTION_ACHIEVEMENTS = "j3.b_2.SHOW_ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "j3.b_2.SHOW_LEADERBOARDS";

    public static final class Achievements {
        public Task<Intent> d() {
            return new Task<>(new Intent(ACTION_ACHIEVEMENTS));
        }
    }

    public static final class Leaderboards {
        public Task<Intent> a() {
            return new Task<>(new Intent(ACTION_LEADERBOARDS));
        }
    }

    /** A task that has already succeeded with its result. */
    public static final class Task<T> {
        private final T result;

        Task(T result) {
            this.result = result;
        }

        public void g(e_2<T> listener) {
            listener.c(result);
        }
    }

    private b_2() {
    }

    public static Achievements a(Activity activity, a_2 account) {
        return new Achievements();
    }

    public static Leaderboards d(Activity activity, a_2 account) {
        return new Leaderboards();
    }
}
