package info.zenromex.theotown.theotownmod.tools.marker;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

/*
 * Marks tiles/buildings to highlight them during the usage of tools
 */
public interface BuildToolMarker {
	/**
	 * Colour and icon id used for this marker's highlight.
	 */
	Color getColor();
	int getIcon();
	
	/* Returns the 'intensity' of a building */
	float getBuildingIntensity(Tile tile);
	/* Returns the 'intensity' of a tile */
	float getIntensity(Tile tile, int x, int y);
	/* Variants of the intensity and overlay alpha based on temporary values */ 
	float getTempIntensity(Tile tile, int x, int y);
	/**
	 * Overlay alpha per tile. The temp variant works on temporary values, like getTempIntensity.
	 */
	float overlayTempAlpha(Tile tile, int x, int y);
	float overlayAlpha(Tile tile, int x, int y);
	/* Returns whether a building should be ignored */
	boolean ignoreBuilding(Tile tile);
	/* Returns whether a building should be marked */
	boolean markBuilding(Tile tile);
	/* Returns whether an overlay should be drawn */
	boolean useOverlay(Tile tile);
}
