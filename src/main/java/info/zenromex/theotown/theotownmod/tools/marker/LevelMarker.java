/*
 * Shades buildings with the rci flag by their level, in three steps.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class LevelMarker extends BuildingMarker {

	@Override
	public final boolean buildingIsInvolved(Building building) {
		return building.draft.buildingType.rci;
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_LEVEL;
	}

	@Override
	public final float getInvolvedIntensity(Building building) {
		float value = 0f;
		// Level 1 maps to 0.5 and level 2 maps to 1. Every other level, such as 0 or 3, stays at
		// 0.
		switch (building.getLevel()) {
		case 1:
			value = 0.5f;
			break;

		case 2:
			value = 1f;
		}
		return value;
	}
	
}
