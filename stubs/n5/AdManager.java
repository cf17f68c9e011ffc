// Stand-in for the interstitial ad SDK (not available here). It shows no ad, so it never
// consumes the back key.
package n5;

import android.app.Activity;
import android.content.Context;

public final class AdManager {
    public static boolean enabled;

    private AdManager() {
    }

    public static void init(Activity activity, String adUnitId, String configUrl) {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setContext(Context context) {
    }

    public static boolean handleBackPressed() {
        return false;
    }
}
