/*
 * Holds a width-by-height float field indexed data[x][y], which subclasses fill in generate
 * through setValue. The other methods rescale the finished field, or, through getNiveau, find the
 * level that a given share of cells lies below.
 */
package info.zenromex.theotown.theotownmod.terrain;

import java.util.Random;

public abstract class TerrainGenerator
{
	int width;
	int height;
	public float[][] data;
	
	public TerrainGenerator(int width, int height)
	{
		this.width = width;
		this.height = height;
		data = new float[width][height];
	}
	
	private float getMaxValue()
	{
		float max = data[0][0];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				max = Math.max(max, data[x][y]);
		
		return max;
	}
	
	public final void add(float offset)
	{
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data[x][y] += offset;
	}
	
	public abstract void generate(Random random);
	
	public final float getMinValue()
	{
		float min = data[0][0];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				min = Math.min(min, data[x][y]);
		
		return min;
	}
	
	public final float getNiveau(float dryness)
	{
		float min = getMinValue();
		float max = getMaxValue();
		
		float avg = (max + min) / 2f;
		// This bisects on the level: for min 0, max 1 and dryness 0.3, if 60% of cells lie below
		// 0.5, max becomes 0.5 and the next guess is 0.25; it stops once the interval is at most
		// 0.04 wide.
		while (avg - min > 0.02f)
		{
			int count = 0;
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					if (data[x][y] < avg)
						count ++;

			float dry = count / (float)(width * height);
			
			if (dry > dryness)
				max = avg;
			else
				min = avg;
			
			avg = (max + min) / 2f;
		}
		return avg;
	}
	
	public final float getValue(int x, int y)
	{
		return data[x][y];
	}
	
	public final void multiply(float factor)
	{
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data[x][y] *= factor;
	}
	
	public final void normalize()
	{
		// When every value is equal, max - min is zero and each cell becomes NaN.
		float min = getMinValue();
		float max = getMaxValue();
		
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data[x][y] = (data[x][y] - min) / (max - min);
	}
	
	protected final void setValue(int x, int y, float value)
	{
		data[x][y] = value;
	}
}
