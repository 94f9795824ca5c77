/*
 * Fills a square grid of side 2^k+1 with diamond-square noise, then copies its top-left
 * width-by-height part into the inherited data. Each pass of generate first sets square centres
 * from their four corners, then sets edge midpoints from their neighbours through
 * getSquareAverage. It adds noise whose amplitude is multiplied by noiseFactor after each pass,
 * and getAverage skips any point that falls off the grid.
 */
package info.zenromex.theotown.theotownmod.terrain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public final class DiamondSquareTerrainGenerator extends TerrainGenerator
{
	private float noiseFactor = 0.5f;
	
	/**
	 * If set, entries 0 to 3 seed (0,0), (size,0), (0,size) and (size,size); otherwise four random
	 * values are drawn.
	 */
	float[] cornerValues;
	
	public DiamondSquareTerrainGenerator(int width, int height)
	{
		super(width, height);
	}
	
	private static float getAverage(Iterable<Integer> xList, Iterable<Integer> yList, float[][] map)
	{
		int count = 0;
		float value = 0;
		
		int width = map.length;
		int height = map[0].length;
		
		Iterator<Integer> xi = xList.iterator();
		Iterator<Integer> yi = yList.iterator();
		
		while (xi.hasNext() && yi.hasNext())
		{
			int x = xi.next();
			int y = yi.next();
			
			if (x >= 0 && y >= 0
					&& x < width && y < height)
			{
				value += map[x][y];
				count++;
			}
		}
		
		// If every point lies off the grid, the zero count makes this return NaN.
		return value / count;
	}
	
	private static float getSquareAverage(int left, int bottom, int size, float[][] map)
	{
		Collection<Integer> xPoints = new ArrayList<Integer>(4);
		Collection<Integer> yPoints = new ArrayList<Integer>(4);
		
		int s = size / 2;
		
		xPoints.add(left + s);	yPoints.add(bottom);
		xPoints.add(left);		yPoints.add(bottom + s);
		xPoints.add(left + size);	yPoints.add(bottom + s);
		xPoints.add(left + s);	yPoints.add(bottom + size);
		
		return getAverage(xPoints, yPoints, map);
	}
	
	@Override
	public final void generate(Random random)
	{
		// For a 100 by 60 field the loop stops at 128, giving a 129 by 129 map that covers both
		// dimensions.
		int size = 1;
		while (size + 1 < Math.max(width, height))
			size *= 2;
		
		float[][] map = new float[size + 1][size + 1];
		float[] corners = cornerValues == null ? new float[]{random.nextFloat(), random.nextFloat(), random.nextFloat(), random.nextFloat()}  : cornerValues;
		
		map[0][0] = corners[0];
		map[size][0] = corners[1];
		map[0][size] = corners[2];
		map[size][size] = corners[3];
		size++;
		
		int step = size - 1;
		float factor = noiseFactor;
		
		while (step > 1)
		{
			for (int start = 0; start + 1 < size; start += step)
				for (int i = 0; i + 1 < size; i += step)
				{
					int x = i + step / 2;
					int y = start + step / 2;
					
					Collection<Integer> xPoints = new ArrayList<Integer>(4);
					Collection<Integer> yPoints = new ArrayList<Integer>(4);
					
					xPoints.add(i);				yPoints.add(start);
					xPoints.add(i + step);		yPoints.add(start);
					xPoints.add(i);				yPoints.add(start + step);
					xPoints.add(i + step);		yPoints.add(start + step);
					
					// The term 1 - 2r lies in (-1, 1], so each value ends within factor of its
					// average; factor is 0.5 on the first pass and 0.25 on the next.
					map[x][y] = getAverage(xPoints, yPoints, map) + (1.f - 2.f * random.nextFloat()) * factor;
				}
			
			// Midpoints of vertical edges are set here and those of horizontal edges below; a
			// point on the grid border has one neighbour off the grid and averages the other
			// three.
			for (int start = 0; start + 1 < size; start += step)
				for (int i = 0; i < size; i += step)
				{
					int x = i;
					int y = start + step / 2;
					
					int left = x - step / 2;
					int bottom = y - step / 2;
					map[x][y] = getSquareAverage(left, bottom, step, map) + (1.f - 2.f * random.nextFloat()) * factor;
				}
			
			for (int start = 0; start < size; start += step)
				for (int i = 0; i + 1 < size; i += step)
				{
					int x = i + step / 2;
					int y = start;
					
					int left = x - step / 2;
					int bottom = y - step / 2;
					map[x][y] = getSquareAverage(left, bottom, step, map) + (1.f - 2.f * random.nextFloat()) * factor;
				}
			
			step /= 2;
			factor *= noiseFactor;
		}
		
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				setValue(x, y, map[x][y]);
	}

}
