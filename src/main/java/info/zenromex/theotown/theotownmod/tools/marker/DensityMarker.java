/*
 * Shades buildings with the rci flag by their people count, fading from 1 toward 0 as they fill
 * up.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class DensityMarker extends BuildingMarker {

	@Override
	public final boolean buildingIsInvolved(Building building) {
		return building.draft.buildingType.rci;
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_DENSITY;
	}

	@Override
	public final float getInvolvedIntensity(Building building) {
		// For example, 0 people gives 1 and 100 people gives exp(-1), about 0.37.
		return (float) Math.exp(-0.01f * building.getOverallPeople());
	}
	
}
