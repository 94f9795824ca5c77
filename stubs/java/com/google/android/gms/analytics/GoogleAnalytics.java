// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics: its trackers write hits to
// android.util.Log and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out the tracker.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * A tracker set up from the app's analytics configuration.
     */
    public Tracker newTracker() {
        return new Tracker();
    }
}
