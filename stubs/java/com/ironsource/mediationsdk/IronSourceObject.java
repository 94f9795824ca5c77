// Stand-in for the IronSource SDK's core (com.ironsource.mediationsdk.IronSourceObject) with the inner parts
// the game reaches into: it gets no server configuration (it reaches no network), so no rewarded video is ever
// available and none is shown.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.Arrays;

/**
 * The SDK's single object: init, show and the parts it keeps (logger, listeners, server response).
 */
public final class IronSourceObject {
    private static IronSourceObject instance;

    public final IronSourceLogger mLoggerManager = new IronSourceLogger();
    public final ListenersWrapper mListenersWrapper = new ListenersWrapper();

    /**
     * The configuration the server sent at init. It stays null: no server is asked.
     */
    public ServerResponse currentServerResponse;

    private IronSourceObject() {
    }

    public static synchronized IronSourceObject getInstance() {
        if (instance == null)
            instance = new IronSourceObject();
        return instance;
    }

    /**
     * No configuration arrives, so the listener is told that no rewarded video is available.
     */
    public void init(Activity activity, String appKey, IronSource.AD_UNIT... adUnits) {
        mLoggerManager.log(IronSourceLogger.IronSourceTag.API, "init(" + appKey + ", " + Arrays.toString(adUnits) + ")", 1);
        mListenersWrapper.onRewardedVideoAvailabilityChanged(false);
    }

    public boolean isRewardedVideoConfigurationsReady() {
        return currentServerResponse != null;
    }

    public void showRewardedVideo(String placementName) {
        mListenersWrapper.onRewardedVideoAdShowFailed(ErrorBuilder.buildInitFailedError("no rewarded video for " + placementName, "Rewarded Video"));
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    /**
     * Hands the SDK's events to the app's listener on the main looper.
     */
    public static final class ListenersWrapper {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public RewardedVideoListener mRewardedVideoListener;

        public void onRewardedVideoAvailabilityChanged(final boolean available) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedVideoListener != null)
                        mRewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
                }
            });
        }

        public void onRewardedVideoAdShowFailed(final IronSourceError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedVideoListener != null)
                        mRewardedVideoListener.onRewardedVideoAdShowFailed(error);
                }
            });
        }
    }

    /**
     * What the server sent at init.
     */
    public static final class ServerResponse {
        public Configurations mConfigurations;
    }

    public static final class Configurations {
        public RewardedVideoConfigurations mRewardedVideoConfig;
    }

    public static final class RewardedVideoConfigurations {
        public Placement mDefaultRVPlacement;
    }
}
