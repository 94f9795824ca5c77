/*
 * Shows a Vungle video ad: enter posts a play request to the static handler and pops itself at
 * once, so the ad plays asynchronously. The loaded flag and successHandler are static and are
 * written by VungleAdEventCallback.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.os.Handler;

import com.vungle.publisher.VunglePub;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.Loadable;

/**
 * A virtual stage that presents you a video ad from Vungle.
 */
public final class VungleVideoAdStage extends Stage implements Loadable {
	
	static boolean loaded;
	public static Handler handler;
	static Setter<Boolean> successHandler;
	
	/**
	 * Overwrites the static setter, so ad results go to the setter of the most recently
	 * constructed stage.
	 */
	public VungleVideoAdStage(Setter<Boolean> successHandler) {
		VungleVideoAdStage.successHandler = successHandler;
	}
	
	@Override
	public void prepare() {

	}
	
	@Override
	public String toString() {
		return "Vungle";
	}
	
	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void enter() {
		// handler must be assigned before enter runs, or this throws NullPointerException; the
		// Runnable runs on the thread of the handler's looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				VunglePub instance = VunglePub.getInstance();
				if (instance.isAdPlayable("YOUR_VUNGLE_PLACEMENT_ID")) {
					instance.playAd("YOUR_VUNGLE_PLACEMENT_ID", instance.getGlobalAdConfig());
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
