/*
 * Marks untouchable buildings in blue at full intensity.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class ProtectedMarker extends BuildingMarker {

	@Override
	public final boolean buildingIsInvolved(Building building) {
		return building.untouchable;
	}

	@Override
	public final Color getColor() {
		return Colors.BLUE;
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_UNTOUCHABLE;
	}

	@Override
	public final float getInvolvedIntensity(Building building) {
		// Every involved building gets the same value, so the shading is on or off rather than
		// graded.
		return 1f;
	}

	@Override
	public final boolean markBuilding(Tile tile) {
		// Overrides the base class, which never marks. The null check is needed because the tile
		// may be empty.
		Building building = tile.building;
		return building != null && building.untouchable;
	}
	
}
