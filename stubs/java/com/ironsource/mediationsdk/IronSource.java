// Stand-in for the IronSource SDK's com.ironsource.mediationsdk.IronSource, as far as the game names it.
package com.ironsource.mediationsdk;

/**
 * Holds the ad unit kinds.
 */
public final class IronSource {

    private IronSource() {
    }

    public enum AD_UNIT {
        REWARDED_VIDEO
    }
}
