/*
 * Shades road tiles by free capacity. Each of up to two roads on a tile contributes 1 minus its
 * traffic amount, and the smaller value wins. Buildings are never marked or ignored, and the
 * overlay shows only on tiles with a road.
 */
package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class TrafficMarker implements BuildToolMarker {

	@Override
	public final float getBuildingIntensity(Tile tile) {
		return 0f;
	}

	@Override
	public final Color getColor() {
		return Colors.GREEN;
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_TRANSPORT;
	}

	@Override
	public final float getIntensity(Tile tile, int x, int y) {
		Road road1 = tile.getRoad(0);
		Road road2 = tile.getRoad(1);
		
		float value1 = 1f;
		if (road1 != null)
			value1 = 1f - road1.trafficAmount;
		
		// For example, traffic of 0.2 and 0.6 gives min(0.8, 0.4) = 0.4. A tile with no road
		// returns 1.
		return road2 != null ? Math.min(1f - road2.trafficAmount, value1) : value1;
	}

	@Override
	public final float getTempIntensity(Tile tile, int x, int y) {
		return getIntensity(tile, x, y);
	}

	@Override
	public final boolean ignoreBuilding(Tile tile) {
		return false;
	}

	@Override
	public final boolean markBuilding(Tile tile) {
		return false;
	}

	@Override
	public final float overlayAlpha(Tile tile, int x, int y) {
		return tile.hasRoad() ? 1f : 0f;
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
