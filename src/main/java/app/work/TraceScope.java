/*
 * Opens a named android.os.Trace section when built and ends it in close. It does so only on API
 * 18 or later with the nts.enable_tracing flag on. Use it in try-with-resources so that begin and
 * end pair up on the same thread.
 */
package app.work;

import android.annotation.TargetApi;
import android.os.Trace;

import java.io.Closeable;

import app.flags.Flag;
import app.flags.FlagFactory;

import app.platform.BuildVersion;

public final class TraceScope implements Closeable {
    private static final Flag<Boolean> tracingFlag;
    private final boolean tracingEnabled;

    @TargetApi(18)
    public TraceScope(String sectionName) {
        boolean enabled;
        if (BuildVersion.isAtLeastApi18() && tracingFlag.get()) {
            enabled = true;
        } else {
            enabled = false;
        }

        this.tracingEnabled = enabled;
        if (this.tracingEnabled) {
            // trace section names are cut to 127 characters
            enabled = sectionName.length() > 127;
            if (enabled) {
                // A 200 character name keeps its first 127 characters.
                sectionName = sectionName.substring(0, 127);
            }

            Trace.beginSection(sectionName);
        }

    }

    /**
     * Ends a section only if the constructor began one.
     */
    @TargetApi(18)
    public final void close() {
        if (this.tracingEnabled) {
            Trace.endSection();
        }

    }

    static {
        // Created once at class load, with a default of true.
        tracingFlag = FlagFactory.getInstance().createFlag("nts.enable_tracing", true);
    }
}
