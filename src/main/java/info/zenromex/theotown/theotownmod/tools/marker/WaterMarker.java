/*
 * Shows water supply as 0 or 1 per tile, using the building's flag when a building stands there
 * and the tile's flag otherwise. The overlay is drawn only on tiles with a pipe and is always
 * opaque. Buildings with positive water or negative waterWaste are marked.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class WaterMarker implements BuildToolMarker {
	@Override
	public final float getBuildingIntensity(Tile tile) {
		return 1f;
	}
	
	@Override
	public final Color getColor() {
		return Colors.BLUE;
	}
	
	@Override
	public final int getIcon() {
		return Resources.ICON_WATER;
	}
	
	@Override
	public final float getIntensity(Tile tile, int x, int y) {
		return (tile.building != null ? (!tile.building.hasWater) : (!tile.hasWater)) ? 0f : 1f;
	}
	
	@Override
	public final float getTempIntensity(Tile tile, int x, int y) {
		return getIntensity(tile, x, y);
	}
	
	@Override
	public final boolean ignoreBuilding(Tile tile) {
		// Reads tile.building without a null check, as markBuilding also does, so callers pass
		// only tiles that hold a building.
		return tile.building.draft.buildingType == BuildingType.DESTROYED;
	}

	@Override
	public final boolean markBuilding(Tile tile) {
		return tile.building.getWater() > 0 || tile.building.draft.waterWaste < 0;
	}
	
	@Override
	public final float overlayAlpha(Tile tile, int x, int y) {
		return 1f;
	}

	@Override
	public final float overlayTempAlpha(Tile tile, int x, int y) {
		return 1f;
	}
	
	@Override
	public final boolean useOverlay(Tile tile) {
		return tile.pipe != null;
	}
}
