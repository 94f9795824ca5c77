/*
 * Shows a rewarded video through the IronSource SDK as a stage that pops itself right after asking
 * the SDK to play. init must be called once with an activity. It installs a listener by writing
 * directly into the SDK object's listener wrapper field, then starts the SDK for the rewarded
 * video unit only. The listener keeps availability in a static flag that isLoaded reports, and on
 * a reward it calls the success handler given to the most recent constructor. Because both the
 * handler and the flag are static, only the latest stage instance receives reward callbacks.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceObject;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.Loadable;

public final class IronSrcVideoAdStage extends Stage implements Loadable {

    /**
     * This is static so the listener, installed once in init, can reach the handler of the newest
     * instance. Each constructor overwrites it.
     */
    private static Setter<Boolean> successHandler;

    /**
     * Changed only by the SDK availability callback, and false until the SDK reports a video.
     */
    private static boolean available = false;

    public IronSrcVideoAdStage(Setter<Boolean> successHandler) {
        IronSrcVideoAdStage.successHandler = successHandler;
    }

    public static void init(Activity activity) {
        RewardedVideoListener listener = new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                available = b;
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Guarded because a reward can arrive before any stage has been constructed. The
                // handler receives false here.
                if (successHandler != null)
                    successHandler.set(false);
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }
        };

        IronSourceObject obj = IronSourceObject.getInstance();

        // Activate the callbacks
        obj.mLoggerManager.log(IronSourceLogger.IronSourceTag.API, "setRewardedVideoListener(RVListener)", 1);
        obj.mListenersWrapper.mRewardedVideoListener = listener;

        // A single-entry array limits initialization to the rewarded video ad unit.
        IronSource.AD_UNIT[] formats = new IronSource.AD_UNIT[1];
        formats[0] = IronSource.AD_UNIT.REWARDED_VIDEO;
        IronSourceObject.getInstance().init(activity, "YOUR_IRONSOURCE_APP_KEY", formats);
    }

    @Override
    public String toString() {
        return "IronSrc";
    }

    @Override
    public boolean isLoaded() {
        // Reflects the last availability callback. There is no separate loading step, which is why
        // prepare is empty.
        return available;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void enter() {
        IronSourceObject obj = IronSourceObject.getInstance();

        // Try to show the ad
        try {
            obj.mLoggerManager.log(IronSourceLogger.IronSourceTag.API, "showRewardedVideo()", 1);
            // If configurations are not ready, the failure callback is raised through the wrapper
            // instead of showing a video. The listener installed in init does nothing on show
            // failures.
            if (!obj.isRewardedVideoConfigurationsReady()) {
                obj.mListenersWrapper.onRewardedVideoAdShowFailed(ErrorBuilder.buildInitFailedError("showRewardedVideo can't be called before the Rewarded Video ad unit initialization completed successfully", "Rewarded Video"));
            } else {
                // Uses the default placement from the server response. If it is null, no video is
                // shown and no failure is reported.
                Placement placement = obj.currentServerResponse.mConfigurations.mRewardedVideoConfig.mDefaultRVPlacement;
                if (placement != null) {
                    obj.showRewardedVideo(placement.mPlacementName);
                }
            }
        } catch (Exception ex) {
            // Any exception while showing is logged and reported as the same initialization
            // failure.
            obj.mLoggerManager.logException(IronSourceLogger.IronSourceTag.API, "showRewardedVideo()", ex);
            obj.mListenersWrapper.onRewardedVideoAdShowFailed(ErrorBuilder.buildInitFailedError("showRewardedVideo can't be called before the Rewarded Video ad unit initialization completed successfully", "Rewarded Video"));
        }

        // The stage pops right after the show request, whatever the outcome, so it never stays on
        // screen. The reward arrives later through the listener.
        stack.pop();
    }

    @Override
    public void leave() {
    }

    @Override
    public void update() {
    }

    @Override
    public void drop() {
    }
}
