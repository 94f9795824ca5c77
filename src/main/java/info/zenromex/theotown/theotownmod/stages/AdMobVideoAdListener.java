/*
 * Keeps AdMobVideoAdStage.loaded in step with the video: true once loaded, false once opened or
 * failed, so a stage's isLoaded reports only a video ready to show.
 */
package info.zenromex.theotown.theotownmod.stages;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import info.zenromex.theotown.theotownmod.Analytics;

/**
 * Forwards AdMob's rewarded video events into the static state of AdMobVideoAdStage. A closed
 * video is followed by loading the next one.
 */
public final class AdMobVideoAdListener implements RewardedVideoAdListener {

	@Override
	public void onRewardedVideoAdLoaded() {
		AdMobVideoAdStage.loaded = true;
	}

	@Override
	public void onRewardedVideoAdOpened() {
		// An opened video is used up, so stages report not loaded until onRewardedVideoAdClosed
		// has requested the next one and it has arrived.
		AdMobVideoAdStage.loaded = false;
	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		AdMobVideoAdStage.loadAd();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// successHandler stays null until the first AdMobVideoAdStage is constructed.
		if (AdMobVideoAdStage.successHandler != null) {
			AdMobVideoAdStage.successHandler.set(Boolean.FALSE);
		}
		Analytics.instance.logEvent("AdMob Ad", "Rewarded", "");
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		AdMobVideoAdStage.loaded = false;
	}

}
