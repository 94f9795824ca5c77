package info.zenromex.theotown.theotownmod.stages;

import com.vungle.publisher.VungleInitListener;

/**
 * Minimal Vungle init callback needed to initialize Vungle.
 */
public final class VungleInitCallback implements VungleInitListener {

	/**
	 * Init results are ignored here; availability is tracked through VungleAdEventCallback.
	 */
	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(Throwable e) {

	}

}
