/*
 * Relays Vungle ad events to the static state of VungleVideoAdStage. A successful view passes the
 * click flag to its successHandler and logs it, availability updates set its loaded flag, and
 * playback failures are only logged.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.util.Log;

import com.vungle.publisher.VungleAdEventListener;

import info.zenromex.theotown.theotownmod.Analytics;

public final class VungleAdEventCallback implements VungleAdEventListener {

	@Override
	public void onAdStart(String placement) {
		
	}
	
	@Override
	public void onAdEnd(String placement, boolean wasSuccessfulView, boolean app) {
		if (wasSuccessfulView) {
			if (VungleVideoAdStage.successHandler != null) {
				VungleVideoAdStage.successHandler.set(Boolean.valueOf(app));
			}
			Analytics.instance.logEvent("Vungle Ad", (app ? "Clicked" : "Not clicked"), "");
		}
	}

	@Override
	public void onUnableToPlayAd(String placement, String reason) {
		Log.i("Vungle", reason);
	}

	@Override
	public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
		// The placement id is ignored, so an update for any placement sets the single shared flag.
		VungleVideoAdStage.loaded = isAdAvailable;
	}

}
