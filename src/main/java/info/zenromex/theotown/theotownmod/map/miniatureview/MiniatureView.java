package info.zenromex.theotown.theotownmod.map.miniatureview;

import info.zenromex.theotown.theotownmod.map.City;

/**
 * A MiniatureView represents the city with colors, so it is useful for mini map drawing
 * on the display.
 * 
 */
public final class MiniatureView {
	protected City city;
	protected MiniatureViewColoring coloring;
	/**
	 * A single buffer is shared by every getColor call and read back before returning.
	 */
	private int[] colors;

	public MiniatureView(City city, MiniatureViewColoring coloring) {
		this.city = city;
		this.coloring = coloring;
		colors = new int[3];
	}

	public final int getColor(int x, int y) {
		coloring.getMiniatureColor(colors, city.getTile(x, y), x, y);
		// Packs alpha 0xff, then blue, green and red from high to low byte. For example, r=255,
		// g=0, b=0 gives 0xff0000ff.
		return 0xff000000 | (colors[2] << 16) | (colors[1] << 8) | colors[0];
	}
}
