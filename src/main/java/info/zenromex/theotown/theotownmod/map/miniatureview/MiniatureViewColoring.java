package info.zenromex.theotown.theotownmod.map.miniatureview;

import info.zenromex.theotown.theotownmod.map.Tile;

/**
 * The colors array needs at least three entries: index 0 red, 1 green, 2 blue.
 */
public interface MiniatureViewColoring {

	/**
	 * Gets the color for a tile.
	 * 
	 * @param colors
	 *            An array which receives the red, green and blue components
	 * @param tile
	 *            The tile for which the color should be retrieved
	 * @param x
	 *            The x map coordinate of the tile
	 * @param y
	 *            The y map coordinate of the tile
	 */
	public void getMiniatureColor(int[] colors, Tile tile, int x, int y);

}
