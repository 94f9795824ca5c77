/*
 * Abstract city component that keeps per-tile influence values, added and removed tile by tile,
 * with final helpers that sample an area's centre tile.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public abstract class Influence extends CityComponent {

	abstract public void addBaseInfluenceFromTile(Tile tile, int tx, int ty);

	abstract public void removeBaseInfluenceFromTile(Tile tile, int tx, int ty);

	abstract public float getTempInfluence(int tx, int ty, int influenceType);

	abstract public float getInfluence(int tx, int ty, int influenceType);

	abstract public void getGeneralInfluences(float[] buffer);

	/**
	 * Samples the centre tile, rounding down for even sizes. For example, a 4x3 area at (10,20)
	 * reads tile (11,21).
	 */
	public final float getInfluence(int tx, int ty, int width, int height,
			int type) {
		return getInfluence(tx + (width - 1) / 2, ty + (height - 1) / 2, type);
	}

	/**
	 * Uses the building's position and its draft's width and height.
	 */
	public final float getInfluence(Building building, int type) {
		return getInfluence(building.x, building.y, building.draft.width,
				building.draft.height, type);
	}

	@Override
	public final int getType() {
		return TYPE_INFLUENCE;
	}
}
