package info.zenromex.theotown.theotownmod.components.traffic.shipcontroller;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Ship;

import java.util.ArrayList;
import java.util.List;

/**
 * Spawns the ships of one kind and steers them. The ship handler moves the ships and keeps the
 * ships list; the index of the controller in the handler is the ship's controller value.
 */
public abstract class ShipController {
	protected City city;
	protected ShipSpawner spawner;

	/**
	 * Ships of this controller that are on the map
	 */
	public final List<Ship> ships = new ArrayList<>();

	protected ShipController(City city, ShipSpawner spawner) {
		this.city = city;
		this.spawner = spawner;
	}

	/**
	 * Open water on the map: no building, no road on the water level and no other ship.
	 */
	protected boolean isSuitableForShip(int x, int y) {
		if (!city.isValid(x, y))
			return false;
		Tile tile = city.getTile(x, y);
		return tile.ground.isWater() && tile.building == null && tile.getRoad(0) == null && tile.ship == null;
	}

	/**
	 * Called when the ship has reached the next tile. Either ship.setTarget(dir) is called or the
	 * ship is marked invalid.
	 */
	public abstract void onTarget(Ship ship);

	/**
	 * Called regularly by the ship handler.
	 */
	public abstract void update();
}
