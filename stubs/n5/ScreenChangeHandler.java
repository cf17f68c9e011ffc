// Stand-in for the ad SDK's screen-change hook (not available here). It does nothing.
package n5;

import android.content.Context;

public final class ScreenChangeHandler {
    private ScreenChangeHandler() {
    }

    public static void onScreenChange(Context context) {
    }
}
