// Stand-in for the analytics SDK (not available here). It sends nothing; it keeps the parameters
// of the events logged, in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    public static final List<Bundle> eventParams = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * The event name is dropped here; the real SDK logs events under their name.
     */
    public void logEvent(String name, Bundle params) {
        eventParams.add(params);
    }
}
