/*
 * Moves, draws, saves and loads the city's ships. Each ship is in the handler's list and in the
 * list of the controller at index ship.controller, and spawn and load also claim its tile. The
 * update worker calls every controller's update at most once per second of animation time and
 * advances each ship's progress. When a ship reaches a tile, the worker moves the tile claim
 * forward before onTarget picks the next direction or ends the ship. Ships that a controller marks
 * invalid are removed on the next update, and all of this runs under the city lock.
 */
package info.zenromex.theotown.theotownmod.components.traffic;

import info.zenromex.theotown.theotownmod.components.traffic.shipcontroller.ShipController;
import info.zenromex.theotown.theotownmod.components.traffic.shipcontroller.ShipSpawner;
import info.zenromex.theotown.theotownmod.components.traffic.shipcontroller.YachtController;
import info.zenromex.theotown.theotownmod.draft.ShipDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Ship;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ships on the water. A ship sails from tile to tile; tile.ship is set on the tile it is leaving,
 * and its controller picks the next direction whenever it has reached the next tile. The controller
 * index is the ship's controller value; yachts are controller 0.
 */
public final class ShipTrafficHandler extends TrafficHandler implements ShipSpawner {
	/**
	 * Tiles per second of animation time
	 */
	private static final float SPEED = 0.8f;

	/**
	 * Animation time between two updates of the controllers
	 */
	private static final int UPDATE_INTERVAL = 1000;

	private List<Ship> ships = new ArrayList<>();
	private List<ShipController> controllers = new ArrayList<>();
	/**
	 * Animation time of the last controller update, or -1 before the first.
	 */
	private int lastUpdate = -1;

	public ShipTrafficHandler(City city) {
		super(city);
		// Index 0, matching the yacht controller value.
		controllers.add(new YachtController(city, this));

		workers.add(new CyclicWorker(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}));
	}

	@Override
	public Ship spawn(ShipDraft draft, int x, int y, int target) {
		// Returns null for a missing draft, a controller index out of range, a tile off the map,
		// or a tile that already holds a ship.
		if (draft == null || target < 0 || target >= controllers.size() || !city.isValid(x, y))
			return null;
		Tile tile = city.getTile(x, y);
		if (tile.ship != null)
			return null;
		// Picks a random look among the sets of four frames: 12 frames give 3 choices, and fewer
		// than 4 frames give only 0.
		Ship ship = new Ship(draft, x, y, target, Resources.RND.nextInt(Math.max(draft.frames.length / 4, 1)));
		// Added before onTarget so the controller finds the ship in its list. If the controller
		// marks it invalid, the ship is taken out again and null is returned.
		add(ship);
		// The controller gives the first direction
		controllers.get(target).onTarget(ship);
		if (ship.invalid) {
			remove(ship);
			return null;
		}
		return ship;
	}

	private void add(Ship ship) {
		// Claims the tile without checking it; spawn and load check first that it is free.
		city.getTile(ship.x, ship.y).ship = ship;
		ships.add(ship);
		controllers.get(ship.controller).ships.add(ship);
	}

	private void remove(Ship ship) {
		// Marks the ship so that anything still holding it can see it is gone.
		ship.invalid = true;
		if (city.isValid(ship.x, ship.y) && city.getTile(ship.x, ship.y).ship == ship)
			city.getTile(ship.x, ship.y).ship = null;
		ships.remove(ship);
		controllers.get(ship.controller).ships.remove(ship);
	}

	private void update() {
		synchronized (city) {
			int delta = nextTimeDelta();
			int time = getTime();
			// Also runs on the first call and whenever animation time jumps backwards.
			if (lastUpdate < 0 || time - lastUpdate >= UPDATE_INTERVAL || time < lastUpdate) {
				lastUpdate = time;
				for (int i = 0; i < controllers.size(); i++)
					controllers.get(i).update();
			}

			// Walks backwards so removals don't skip the next ship. The size check covers a
			// controller removing several ships at once.
			for (int i = ships.size() - 1; i >= 0; i--) {
				if (i >= ships.size())
					continue;
				Ship ship = ships.get(i);
				// Controllers mark ships invalid rather than removing them, and such ships are
				// taken out here.
				if (ship.invalid) {
					remove(ship);
					continue;
				}
				// At 0.8 tiles per second, a 500 ms delta adds 0.4.
				ship.p += SPEED * delta / 1000f;
				if (ship.p < 1f)
					continue;

				// The ship has reached the next tile
				int x = ship.x + Direction.differenceX(ship.dir);
				int y = ship.y + Direction.differenceY(ship.dir);
				// Releases the tile left behind and claims the reached tile if it is free, before
				// onTarget gives the next direction.
				if (city.getTile(ship.x, ship.y).ship == ship)
					city.getTile(ship.x, ship.y).ship = null;
				if (city.isValid(x, y) && city.getTile(x, y).ship == null)
					city.getTile(x, y).ship = ship;
				controllers.get(ship.controller).onTarget(ship);
				// A ship that got no new direction ends here
				if (ship.invalid || ship.p >= 1f || !city.isValid(ship.x, ship.y)) {
					// Releases the claim on the reached tile, since remove only clears the tile at
					// the ship's own position.
					if (city.isValid(x, y) && city.getTile(x, y).ship == ship)
						city.getTile(x, y).ship = null;
					remove(ship);
				}
			}
		}
	}

	public void draw(int x, int y, Ship ship, Drawer drawer) {
		ShipDraft draft = ship.draft;
		int dir = ship.dir;
		float p = Math.min(ship.p, 1f);
		// The offset is taken from tile x, y, so the ship can be drawn from a tile other than its
		// own.
		float fx = ship.x - x + 0.5f + Direction.differenceX(dir) * p;
		float fy = ship.y - y + 0.5f + Direction.differenceY(dir) * p;
		float rx = CarTrafficHandler.rotateX(fx, fy, drawer.rotation);
		float ry = CarTrafficHandler.rotateY(fx, fy, drawer.rotation);
		int dirIndex = Direction.toIndex(Direction.rotateCW(dir, drawer.rotation));
		// Frame set times four plus direction, so frame set 1 facing index 2 uses frame 6.
		int[] frames = draft.frames;
		drawer.draw(Resources.IMAGE_WORLD, (rx + ry) * 16, (rx - ry) * 8,
				frames[(ship.frame * 4 + dirIndex) % frames.length]);
	}

	@Override
	public void save(JsonWriter writer) throws IOException {
		synchronized (city) {
			// One array of ships per controller, since a ship doesn't save its controller
			writer.name("ships");
			writer.beginArray();
			for (int i = 0; i < controllers.size(); i++) {
				List<Ship> list = controllers.get(i).ships;
				writer.beginArray();
				for (int j = 0; j < list.size(); j++) {
					Ship ship = list.get(j);
					writer.beginObject();
					writer.name("id").value(ship.draft.id);
					writer.name("x").value(ship.x);
					writer.name("y").value(ship.y);
					writer.name("frame").value(ship.frame);
					writer.name("dir").value(ship.dir);
					// Progress is saved as whole percent, truncated: 0.456 becomes 45.
					writer.name("p").value((int) (ship.p * 100));
					writer.name("data").value(ship.data);
					writer.endObject();
				}
				writer.endArray();
			}
			writer.endArray();
		}
	}

	@Override
	public void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "ships":
					reader.beginArray();
					// The controller index comes from the inner array's position, and empty arrays
					// keep later indices aligned.
					int controller = 0;
					while (reader.hasNext()) {
						reader.beginArray();
						while (reader.hasNext()) {
							reader.beginObject();
							Ship ship = new Ship(reader);
							reader.endObject();
							ship.controller = controller;
							// Ships of an unknown controller, off the map, or on a tile that is
							// already taken are dropped.
							if (controller < controllers.size() && city.isValid(ship.x, ship.y)
									&& city.getTile(ship.x, ship.y).ship == null)
								add(ship);
						}
						reader.endArray();
						controller++;
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
			}
		}
	}
}
