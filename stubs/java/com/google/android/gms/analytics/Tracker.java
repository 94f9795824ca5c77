// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: each hit is written to
// android.util.Log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends hits together with the parameters set on it.
 */
public final class Tracker {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    Tracker() {
    }

    /**
     * Sets a parameter for every hit sent after this.
     */
    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.putAll(hit);
        Log.i("Tracker", "hit " + all);
    }
}
