/*
 * Shades buildings with the rci flag that have an attribute container, using the container's
 * happiness value.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class HappinessMarker extends BuildingMarker {
	@Override
	public final boolean buildingIsInvolved(Building building) {
		return building.draft.buildingType.rci
				&& building.attributeContainer != null;
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_HAPPINESS;
	}

	@Override
	public final float getInvolvedIntensity(Building building) {
		ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
		// The 0.5 fallback is reached only through getBuildingIntensity, because getIntensity
		// first requires a container via buildingIsInvolved.
		return container != null ? container.getHappiness() : 0.5f;
	}
	
}
