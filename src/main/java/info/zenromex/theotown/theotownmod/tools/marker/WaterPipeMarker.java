/*
 * Works like the plain water view, except that pipe tiles are shaded at half intensity and
 * destroyed buildings count as bare tiles. The overlay hides only dry, bare, unzoned land.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class WaterPipeMarker implements BuildToolMarker {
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
		Building building = tile.building;
		// This check comes first, so a pipe tile reads 0.5 whatever its water state. Otherwise a
		// destroyed building falls back to the tile's own flag.
		if (tile.pipe != null)
			return .5f;
		else if (building == null || building.draft.buildingType == BuildingType.DESTROYED)
			return (tile.hasWater) ? 1f : 0f;
		else
			return building.hasWater ? 1f : 0f;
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
		Building building = tile.building;
		// Gives 0 only when intensity is 0 on an unzoned tile with no standing building. Pipes,
		// zoned tiles and live buildings stay opaque.
		return (getIntensity(tile, x, y) > 0f || tile.zone != Zone.NONE || (building != null && building.draft.buildingType != BuildingType.DESTROYED)) ? 1f : 0f;
	}

	@Override
	public final float overlayTempAlpha(Tile tile, int x, int y) {
		return overlayAlpha(tile, x, y);
	}
	
	@Override
	public final boolean useOverlay(Tile tile) {
		return true;
	}
}
