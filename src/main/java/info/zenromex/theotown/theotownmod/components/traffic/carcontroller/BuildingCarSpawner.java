package info.zenromex.theotown.theotownmod.components.traffic.carcontroller;

import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Way;

/**
 * Spawns the cars of trips between buildings. Either building may be null where one end is a road
 * into a neighbor city; the position and level then name that road.
 */
public interface BuildingCarSpawner {

	public void spawn(CarDraft draft, Building start, Building target, int startX, int startY, int startLevel,
			int targetX, int targetY, int targetLevel);

	/**
	 * Spawns a car on a way that was found before.
	 */
	public void spawn(CarDraft draft, int startX, int startY, int targetX, int targetY, Way way);
}
