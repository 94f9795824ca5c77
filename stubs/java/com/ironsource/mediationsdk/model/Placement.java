// Stand-in for the IronSource SDK's ad placement (com.ironsource.mediationsdk.model.Placement).
package com.ironsource.mediationsdk.model;

/**
 * A named place in the app where an ad may be shown.
 */
public final class Placement {
    public final String mPlacementName;

    public Placement(String placementName) {
        this.mPlacementName = placementName;
    }
}
