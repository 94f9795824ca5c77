/*
 * Base for markers that shade only buildings. Subclasses decide which buildings are involved and
 * how strongly, and the final methods here turn that into tile intensity and overlay alpha. The
 * temp variants delegate to the normal ones, so both views show the same result.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

/**
 * Base class for marker that just highlight involved buildings
 */
public abstract class BuildingMarker implements BuildToolMarker {

	@Override
	public final float getBuildingIntensity(Tile tile) {
		// Unlike getIntensity, this skips the buildingIsInvolved check, so a subclass's
		// getInvolvedIntensity must cope with any building.
		Building building = tile.building;
		return building != null ? getInvolvedIntensity(building) : 0f;
	}

	@Override
	public Color getColor() {
		return Colors.GREEN;
	}

	@Override
	public int getIcon() {
		return Resources.ICON_EYE;
	}

	@Override
	public final float getIntensity(Tile tile, int x, int y) {// filter out non-involved buildings
		// A tile with no building, or with a building that is not involved, gets 0.
		Building building = tile.building;
		return building != null && buildingIsInvolved(building) ? getInvolvedIntensity(building) : 0f;
	}
	
	@Override
	public final float getTempIntensity(Tile tile, int x, int y) {
		return getIntensity(tile, x, y);
	}

	@Override
	public final boolean ignoreBuilding(Tile tile) {
		Building building = tile.building;
		return building == null || building.draft.buildingType == BuildingType.DESTROYED;
	}

	@Override
	public boolean markBuilding(Tile tile) {
		return false;
	}
	
	@Override
	public final float overlayAlpha(Tile tile, int x, int y) {
		Building building = tile.building;
		// The overlay is fully opaque exactly on involved buildings and 0 elsewhere, which matches
		// the filter in getIntensity.
		return building != null && buildingIsInvolved(building) ? 1f : 0f;
	}

	@Override
	public final float overlayTempAlpha(Tile tile, int x, int y) {
		return overlayAlpha(tile, x, y);
	}
	
	@Override
	public final boolean useOverlay(Tile tile) {
		return true;
	}
	
	/**
	 * Must accept any non-null building, because getIntensity and overlayAlpha call it on whatever
	 * stands on the tile.
	 */
	public abstract boolean buildingIsInvolved(Building building);
	public abstract float getInvolvedIntensity(Building building);
}
