/*
 * Collects the buildings whose centre tile lies in a circle around (x, y) on the city map. When
 * more than 160 are found, it keeps exactly 160 of them, chosen at random and still in scan order.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class BuildingSampler {
	public City city;
	public List<Building> buildings;
	public int radius;
	public int x, y;
	public Random rnd;
	
	public BuildingSampler(City city, int radius, int x, int y) {
		this.city = city;
		this.buildings = city.buildings;
		this.radius = radius;
		this.x = x;
		this.y = y;
		rnd = new Random();
	}
	
	/**
	 * Uniformly samples at most 160 buildings whose center lies in the area
	 */
	public List<Building> sample() {
		List<Building> list = new ArrayList<Building>();
		for (int oy = -radius; oy<=radius; oy++)
			for (int ox = -radius; ox<=radius; ox++) {
				// Tiles outside the circle or off the map are skipped. For example, with radius 2
				// the offset (2, 1) is dropped because 4+1=5 is greater than 4.
				if (ox*ox+oy*oy>radius*radius || !city.isValid(x+ox, y+oy))
					continue;
				Building b = city.getTile(x+ox, y+oy).building;
				// A building counts only on the tile at its origin plus half its size, so a
				// multi-tile building appears once. For example, a 3x3 building at (10, 10) is
				// counted only at (11, 11).
				if (b != null && x+ox == b.x+b.draft.width/2 && y+oy == b.y+b.draft.height/2)
					list.add(b);
			}
		if (list.size() > 160) {
			List<Building> buffer = new ArrayList<Building>(160);
			int j = 0;
			for (int i = 0; i<list.size() && buffer.size()<160; i++) {
				// Since i equals buffer.size()+j, the denominator is the number of items not yet
				// examined, so each item is kept with probability slots left / items left. With
				// 200 found, the first item is kept with chance 160/200. Once the items left equal
				// the slots left, the probability reaches 1 and all remaining items are taken.
				float probability = (160-buffer.size())/((float)list.size()-buffer.size()-j);
				if (probability >= 1 || probability > rnd.nextFloat())
					buffer.add(list.get(i));
				else
					j++;
			}
			return buffer;
		}
		return list;
	}
}
