// Stand-in for the Vungle SDK's entry point (com.vungle.publisher.VunglePub): it has no ads, so none is
// ever playable and none plays; it reaches no network.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Knows the placements given to init and tells the event listeners that none of them has an ad.
 */
public final class VunglePub {
    private static final String TAG = "VunglePub";

    private static VunglePub instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> listeners = new ArrayList<VungleAdEventListener>();
    private final AdConfig globalAdConfig = new AdConfig();

    private VunglePub() {
    }

    public static synchronized VunglePub getInstance() {
        if (instance == null)
            instance = new VunglePub();
        return instance;
    }

    /**
     * Init ends on the main looper: the init listener hears of success, then each event listener
     * hears that no placement has an ad available.
     */
    public void init(Context context, String appId, final String[] placementIds, final VungleInitListener initListener) {
        Log.i(TAG, "init " + appId + " " + Arrays.toString(placementIds));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null)
                    initListener.onSuccess();
                for (String placementId : placementIds) {
                    for (VungleAdEventListener listener : getListeners()) {
                        listener.onAdAvailabilityUpdate(placementId, false);
                    }
                }
            }
        });
    }

    public synchronized void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public synchronized void clearEventListeners() {
        listeners.clear();
    }

    private synchronized List<VungleAdEventListener> getListeners() {
        return new ArrayList<VungleAdEventListener>(listeners);
    }

    public boolean isAdPlayable(String placementId) {
        return false;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    /**
     * There is never an ad to play: the event listeners are told so on the main looper.
     */
    public void playAd(final String placementId, AdConfig adConfig) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : getListeners()) {
                    listener.onUnableToPlayAd(placementId, "No ad available");
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
