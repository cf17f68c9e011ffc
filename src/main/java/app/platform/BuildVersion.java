/*
 * Reports whether the device runs Android API level 18 or newer.
 */
package app.platform;

import android.os.Build;

public final class BuildVersion {
    private BuildVersion() {
    }

    public static boolean isAtLeastApi18() {
        return Build.VERSION.SDK_INT >= 18;
    }
}
