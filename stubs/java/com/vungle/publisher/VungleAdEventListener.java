// Stand-in for the Vungle SDK's ad event listener (com.vungle.publisher.VungleAdEventListener).
package com.vungle.publisher;

/**
 * Told about the ads of each placement.
 */
public interface VungleAdEventListener {

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onUnableToPlayAd(String placementId, String reason);

    void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);
}
