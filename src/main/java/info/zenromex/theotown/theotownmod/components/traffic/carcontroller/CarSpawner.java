package info.zenromex.theotown.theotownmod.components.traffic.carcontroller;

import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.MapArea;
import info.zenromex.theotown.theotownmod.map.objects.Car;

/**
 * Places the cars of a controller on the roads, routes them and removes them.
 */
public interface CarSpawner {

	/**
	 * Spawns a car of the given draft on a road next to tile x, y (the ring around a building, or
	 * the road itself) and routes it to the target area. Returns null if no way was found.
	 */
	public Car spawn(CarDraft draft, int x, int y, MapArea target, int controller);

	/**
	 * Routes the car from where it stands to the target area. Returns false if no way was found.
	 */
	public boolean driveTo(Car car, MapArea target);

	public void remove(Car car);
}
