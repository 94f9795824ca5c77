/*
 * Renders a scaled-down colour image of the city into data, one ARGB int per output pixel in
 * row-major order. Each pixel averages the MiniatureView colours of a block of tiles. The colours
 * come through the city's default tool or through the tool stored in its components, as
 * useDefaultTool selects.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.map.miniatureview.MiniatureView;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;

public final class MinimapRenderer {
	public int[] data;
	public boolean useDefaultTool;

	private City city;
	private int width, height;

	private boolean useViewFrame;

	public MinimapRenderer(City city) {
		this(city, city.width, city.height);
	}

	/**
	 * width and height must not exceed the city's own size, or the integer step becomes 0 and the
	 * averaging throws ArithmeticException.
	 */
	public MinimapRenderer(City city, int width, int height) {
		this.city = city;
		this.width = width;
		this.height = height;
		data = new int[width * height];
	}

	public final void render() {
		Tool tool = useDefaultTool ? city.defaultTool : (Tool) city.components[13];
		MiniatureView miniatureView = new MiniatureView(city, tool);
		ScreenRect cityView = city.view;
		IsoConverter iso = city.iso;
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Integer division sets the block size, so a 128-tile city drawn 64 pixels wide
				// averages 2x2 = 4 tiles per pixel. When the sizes don't divide evenly, the
				// leftover tiles are not sampled.
				int stepX = city.width / width;
				int stepY = city.height / height;
				int avgR = 0;
				int avgG = 0;
				int avgB = 0;
				int color = 0;
				for (int xx = 0; xx < stepX; xx++) {
					for (int yy = 0; yy < stepY; yy++) {
						color = miniatureView.getColor(city.rotatedToOriginalX(stepX * x + xx, stepY * y + yy), city.rotatedToOriginalY(stepX * x + xx, stepY * y + yy));
						avgB += color & 0xFF;
						avgG += (color >> 8) & 0xFF;
						avgR += (color >> 16) & 0xFF;
					}
				}
				avgB /= stepX * stepY;
				avgG /= stepX * stepY;
				avgR /= stepX * stepY;
				// Alpha comes from the last sampled tile, not from an average.
				int pixel = (color & 0xFF000000) | avgR << 16 | avgG << 8 | avgB;

				if (useViewFrame) {
					boolean c = cityView.contains(iso.isoToAbsX(stepX * x, stepY * y), iso.isoToAbsY(stepX * x, stepY * y));
					boolean l = cityView.contains(iso.isoToAbsX(stepX * x - stepX, stepY * y), iso.isoToAbsY(stepX * x - stepX, stepY * y));
					boolean r = cityView.contains(iso.isoToAbsX(stepX * x + stepX, stepY * y), iso.isoToAbsY(stepX * x + stepX, stepY * y));
					if (c && (!l || !r)) {
						int frameR = (((pixel >> 16) & 0xFF) + 0xFF) / 2;
						int frameG = (((pixel >> 8) & 0xFF) + 0xFF) / 2;
						int frameB = ((pixel & 0xFF) + 0xFF) / 2;

						if (!cityView.contains(iso.isoToAbsX(stepX * x, stepY * y), iso.isoToAbsY(stepX * x, stepY * y - stepY))) {
							frameR = frameG = frameB = 0xFF;
						}
						pixel = frameB << 16 | frameG << 8 | frameR | 0xFF000000;
					}
				}
				data[index] = pixel;
				index++;
			}
		}
	}
}
