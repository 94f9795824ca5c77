/*
 * Warps a diamond-square field by itself: each output cell reads the field at a position whose two
 * coordinates are first looked up in that same field, passed through curry and scaled to the map
 * size. getInterpolatedValue accepts any real coordinate by wrapping and mirroring it into the
 * grid, then blends the four surrounding cells bilinearly.
 */
package info.zenromex.theotown.theotownmod.terrain;

import java.util.Random;

public final class FancyTerrainGenerator extends TerrainGenerator
{
	private static float curry(float d)
	{
		return d * d * (3.f * d - 2.f);
	}
	
	private static float getInterpolatedValue(TerrainGenerator tg, float x, float y)
	{
		int width = tg.width;
		int height = tg.height;
		
		while (x < -width / 2)
			x += width;
		while (x >= width + width / 2)
			x -= width;
		while (y < -height / 2)
			y += height;
		while (y >= height + height / 2)
			y -= height;
		// Mirrors into 0 to size-1: with width 10, x = -3 becomes 3 and x = 12 becomes 6.
		x = width - 1 - Math.abs(width - 1 - Math.abs(x));
		y = height - 1 - Math.abs(height - 1 - Math.abs(y));
		
		int floorX = (int)Math.floor(x);
		int floorY = (int)Math.floor(y);
		int ceilX = (int)Math.ceil(x);
		int ceilY = (int)Math.ceil(y);
		float dx = x - floorX;
		float dy = y - floorY;
		
		float value = 0;
		value += tg.getValue(floorX, floorY) * (1.f - dx) * (1.f - dy);
		value += tg.getValue(floorX, ceilY) * (1.f - dx) * dy;
		value += tg.getValue(ceilX, floorY) * dx * (1.f - dy);
		value += tg.getValue(ceilX, ceilY) * dx * dy;
		return value;
	}
	
	public FancyTerrainGenerator(int width, int height)
	{
		super(width, height);
	}
	
	@Override
	public final void generate(Random random)
	{
		DiamondSquareTerrainGenerator[] tgs = new DiamondSquareTerrainGenerator[1];
		tgs[0] = new DiamondSquareTerrainGenerator(width, height);
		// Three corners start at 1 and the (size,size) corner at 0.
		tgs[0].cornerValues = new float[] {1, 1, 1, 0};
		tgs[0].generate(random);
		
		float scale = 0.5f;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
			{
				float fx = x * scale;
				float fy = y * scale;
				fx = (width - 1) * curry(getInterpolatedValue(tgs[0], fx, fy));
				// This still reads the unscaled fy; shifting x by width samples another region, so
				// the two warp coordinates differ.
				fy = (height - 1) * curry(getInterpolatedValue(tgs[0], (tgs[0].width + x) * scale, fy));
				setValue(x, y, getInterpolatedValue(tgs[0], fx, fy));
			}
	}
}
