// Stand-in for the ad SDK's screen-change hook (not available here). It only counts the calls.
package n5;

import android.content.Context;

public final class ScreenChangeHandler {
    public static int calls;

    private ScreenChangeHandler() {
    }

    public static void onScreenChange(Context context) {
        calls++;
    }
}
