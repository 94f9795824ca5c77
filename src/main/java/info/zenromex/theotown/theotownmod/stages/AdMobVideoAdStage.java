package info.zenromex.theotown.theotownmod.stages;

import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.Loadable;

/**
 * A virtual stage that presents you a rewarded video ad from AdMob.
 */
public final class AdMobVideoAdStage extends Stage implements Loadable {

	/**
	 * Shared by all instances, like the other video stages. loaded and successHandler are used by
	 * the listener AdMobVideoAdListener; each constructor call replaces successHandler.
	 */
	public static RewardedVideoAd mAd;
	public static Handler handler;
	static boolean loaded;
	static Setter<Boolean> successHandler;

	public AdMobVideoAdStage(Setter<Boolean> successHandler) {
		AdMobVideoAdStage.successHandler = successHandler;
	}

	/**
	 * Requests the next video. It is called before handler is set, so it does not use it.
	 */
	public static void loadAd() {
		mAd.loadAd("YOUR_ADMOB_VIDEO_UNIT_ID", new AdRequest.Builder().build());
	}

	@Override
	public void prepare() {

	}

	@Override
	public String toString() {
		return "AdMob";
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void enter() {
		// The ad is shown on the handler's thread while the stage pops itself at once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mAd.isLoaded()) {
					mAd.show();
				}
			}
		});
		stack.pop();
	}

	@Override
	public void update() {

	}

	@Override
	public void leave() {

	}

	@Override
	public void drop() {

	}

}
