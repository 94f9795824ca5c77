/*
 * Layers a build-tool marker overlay on top of the default minimap color. When a marker is set,
 * marked buildings are painted white. Unzoned empty tiles and ignored buildings get the overlay
 * blended half-and-half with the default color. Other overlay tiles take the overlay color
 * outright, and tiles without an overlay keep the default color.
 */
package info.zenromex.theotown.theotownmod.map.miniatureview;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.tools.marker.BuildToolMarker;

public final class MarkerMiniatureViewColoring extends DefaultMiniatureViewColoring {
	public BuildToolMarker marker;

	@Override
	public final void getMiniatureColor(int[] colors, Tile tile, int x, int y) {
		super.getMiniatureColor(colors, tile, x, y);

		// With no marker set, the default colors pass through unchanged.
		if (marker != null) {
			int red = colors[0], green = colors[1], blue = colors[2];
			Building building = tile.building;
			if (building != null && marker.markBuilding(tile)) {
				red = green = blue = 255;
			} else {
				boolean used = (tile.zone == Zone.NONE && building == null)
						|| (building != null && marker.ignoreBuilding(tile));
				if (used || !marker.useOverlay(tile)) {
					if (marker.useOverlay(tile)) {
						// Blend the overlay color half with the default color
						float alpha = marker.overlayAlpha(tile, x, y);
						// Capped intensity is split into two weights: at 0.25 the marker gets 0.5
						// and red gets 1, and at 0.75 the marker gets 1 and red gets 0.5.
						float intensity = Math.min(marker.getIntensity(tile, x, y), 1);

						Color c1 = marker.getColor();
						Color c2 = Colors.RED;
						float c1Intensity = Math.min(1, intensity * 2);
						float c2Intensity = Math.min(1, 2 - intensity * 2);
						// Alpha fades the weighted colors toward white, so an alpha of 0 yields
						// 255.
						int newRed = Math.round((c1.r * c1Intensity + c2.r * c2Intensity) * alpha + (1 - alpha) * 255);
						int newGreen = Math.round((c1.g * c1Intensity + c2.g * c2Intensity) * alpha + (1 - alpha) * 255);
						int newBlue = Math.round((c1.b * c1Intensity + c2.b * c2Intensity) * alpha + (1 - alpha) * 255);
						// Averaging with the default result keeps half of the underlying map color
						// visible.
						red = (red + newRed) / 2;
						green = (green + newGreen) / 2;
						blue = (blue + newBlue) / 2;
					}
				} else {
					// Overlay tiles that are neither marked nor blended take the overlay color
					// alone.
					float alpha = marker.overlayAlpha(tile, x, y);
					float intensity = Math.min(marker.getIntensity(tile, x, y), 1);

					Color c1 = marker.getColor();
					Color c2 = Colors.RED;
					float c1Intensity = Math.min(1, intensity * 2);
					float c2Intensity = Math.min(1, 2 - intensity * 2);
					red = Math.round((c1.r * c1Intensity + c2.r * c2Intensity) * alpha + (1 - alpha) * 255);
					green = Math.round((c1.g * c1Intensity + c2.g * c2Intensity) * alpha + (1 - alpha) * 255);
					blue = Math.round((c1.b * c1Intensity + c2.b * c2Intensity) * alpha + (1 - alpha) * 255);
				}
			}
			colors[0] = red;
			colors[1] = green;
			colors[2] = blue;
		}
	}
}
