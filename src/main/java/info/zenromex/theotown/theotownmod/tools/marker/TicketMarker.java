/*
 * Shades occupied buildings by their reachability, keeping the base class's green color and eye
 * icon.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class TicketMarker extends BuildingMarker {
	@Override
	public final boolean buildingIsInvolved(Building building) {
		return building.getCurrentPeople() > 0;
	}

	@Override
	public final float getInvolvedIntensity(Building building) {
		return building.reachability;
	}
}
