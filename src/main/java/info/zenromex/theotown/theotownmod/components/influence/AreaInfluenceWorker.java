/*
 * Adds distance-weighted influence values into a shared short buffer for a rectangular sub-area of
 * the map. applyInfluence spreads a source's strength over a disc, clips it to both the area
 * bounds and the city bounds, and adds into target at index i + j * width for the given layer.
 * calculateBaseInfluences walks every city tile and hands each one to addBaseInfluenceFromTile.
 */
package info.zenromex.theotown.theotownmod.components.influence;

import info.zenromex.theotown.theotownmod.components.DefaultInfluence;

/**
 * Calculates influences for a rectangular area of the city map.
 */
public final class AreaInfluenceWorker extends DefaultInfluence {

	private int startX = 0;
	private int startY;

	private int endX;
	private int endY;

	private int width;
	private int height;

	private short[][] target;

	public AreaInfluenceWorker(int startY, int endX, int endY, int width,
                               int height, short[][] colors) {
		super(0, 0);
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.width = width;
		this.height = height;
		target = colors;
	}

	@Override
	public final void applyInfluence(int x, int y, int layer, int strength) {
		int radius = getInfluenceRadius(strength);
		int radiusSquare = radius * radius;

		int minI;
		int minJ;
		int maxI;
		int maxJ;

		// Nothing is written when strength is zero or the radius is zero or less.
		if (radius <= 0 || strength == 0)
			return;

		// @formatter:off
		minI = Math.max(x - radius, Math.max(0, startX));
	    minJ = Math.max(y - radius, Math.max(0, startY));
	    maxI = Math.min(x + radius, Math.min(city.width - 1, endX - 1));
	    maxJ = Math.min(y + radius, Math.min(city.height - 1, endY - 1));
	    // @formatter:on

		for (int j = minJ, iStart, iEnd, tile, dy, dx; j <= maxJ; j++) {
			dy = j - y;

			// Half width of the circle in this row
			tile = Math.round((float) Math
					.ceil(Math.sqrt((radiusSquare - dy * dy))));

			iStart = Math.max(minI, x - tile);
			iEnd = Math.min(maxI, x + tile);

			for (int i = iStart; i <= iEnd; i++) {

				dx = i - x;
				if (dx * dx + dy * dy > radiusSquare)
					continue;

				// The value falls off with squared distance and is clamped to ±100. Strength 100
				// at dx = dy = 1 gives 5000 / 3 = 1666, which is clamped to 100. Strength 4 at dx
				// = 3 gives 200 / 10 = 20.
				int influence = (strength * 50 / (dx * dx + dy
						* dy + 1));

				influence = (influence > 0 ? 1 : -1)
						* Math.min(Math.abs(influence), 100);

				target[i + j * width][layer] += influence;
			}
		}
	}
	
	public final void calculateBaseInfluences() {
		int width = city.width;
		int height = city.height;

		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				addBaseInfluenceFromTile(city.getTile(x, y), x, y);
	}

}
