/*
 * Shows power coverage. Empty unzoned tiles read as full intensity, and every other tile takes its
 * intensity from the overlay alpha. That alpha grows with the occupation count the Power component
 * reports for the tile. Buildings that draw power are marked.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Power;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class PowerMarker implements BuildToolMarker {
	private Power power;
	
	public PowerMarker(City city) {
		// The city component in slot 5 is cast to Power, so that slot must hold a Power instance
		// or construction throws.
		this.power = (Power) city.components[5];
	}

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
		return Resources.ICON_ENERGY;
	}

	@Override
	public final float getIntensity(Tile tile, int x, int y) {
		return tile.zone == Zone.NONE && tile.building == null ? 1f : overlayAlpha(tile, x, y);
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
		return tile.building.getPower() > 0f;
	}

	@Override
	public final float overlayAlpha(Tile tile, int x, int y) {
		// Unpowered tiles get 0. Otherwise the count is divided by 6 and capped at 1, so 3 gives
		// 0.5 and 8 gives 1.
		return tile.hasPower ? Math.min((float) power.getOccupationCount(x, y) / 6f, 1f) : 0f;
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
