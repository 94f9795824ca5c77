package info.zenromex.theotown.theotownmod.components.traffic;

import info.zenromex.theotown.theotownmod.components.traffic.traincontroller.TrainSpawner;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.TrainDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.TrainPathfinding;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Train;
import info.zenromex.theotown.theotownmod.map.objects.Way;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Trains between the railway stations. A train moves over half tile cells like the train
 * pathfinding; its locomotive is at x, y and its wagons follow on the cells of its last
 * directions. tile.trains[level] holds the train in each of the tile's four cells.
 * <p>
 * A train without way waits at a station: Train.data then holds the animation time it arrived.
 * After the stop it takes on the waiting passengers and leaves for another station.
 */
public final class TrainTrafficHandler extends TrafficHandler implements TrainSpawner {
	/**
	 * Cells per second of animation time, and the change of speed per second
	 */
	private static final float MAX_SPEED = 4f;
	private static final float ACCELERATION = 2f;

	private static final int STOP_TIME = 4000;

	/**
	 * A train that couldn't move for this long is taken off the rails
	 */
	private static final int STUCK_TIME = 20000;

	private static final int UPDATE_INTERVAL = 1000;

	/**
	 * Cells covered by a train: two for the locomotive, two for the wagon
	 */
	private static final int LENGTH = 4;

	private List<Train> trains = new ArrayList<>();
	private TrainPathfinding pathfinding;
	private int lastUpdate = -1;

	public TrainTrafficHandler(City city) {
		super(city);
		pathfinding = new TrainPathfinding(city);

		workers.add(new CyclicWorker(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}));
	}

	private static Train[] getSlots(Tile tile, int level) {
		if (tile.trains[level] == null)
			tile.trains[level] = new Train[4];
		return tile.trains[level];
	}

	/**
	 * Sets or clears the train in the cells of the locomotive and the wagons.
	 */
	private void occupy(Train train, boolean set) {
		int x = train.x;
		int y = train.y;
		for (int k = 0; k < LENGTH; k++) {
			if (k > 0) {
				int dir = train.lastDirs[k - 1];
				if (dir == 0)
					break;
				x -= Direction.differenceX(dir);
				y -= Direction.differenceY(dir);
			}
			if (x < 0 || y < 0 || !city.isValid(x >> 1, y >> 1))
				break;
			Train[] slots = getSlots(city.getTile(x >> 1, y >> 1), train.groundLevel);
			int slot = (x & 1) + ((y & 1) << 1);
			if (set)
				slots[slot] = train;
			else if (slots[slot] == train)
				slots[slot] = null;
		}
	}

	/**
	 * Places a train on a free cell of the rail at tile x, y. It leaves as soon as its stop is
	 * over.
	 */
	@Override
	public void spawn(TrainDraft draft, int x, int y) {
		if (city.isValid(x, y))
			spawn(draft, x, y, city.getTile(x, y).rail[0] != null ? 0 : 1);
	}

	/** Places the train on the rail of this level, so a station's trains are counted on its level. */
	private void spawn(TrainDraft draft, int x, int y, int level) {
		if (draft == null)
			return;
		Tile tile = city.getTile(x, y);
		if (tile.rail[level] == null)
			return;
		Train[] slots = getSlots(tile, level);
		for (int i = 0; i < 4; i++) {
			if (slots[i] == null) {
				Train train = new Train(draft, 2 * x + (i & 1), 2 * y + (i >> 1));
				train.groundLevel = level;
				train.data = getTime() - STOP_TIME;
				trains.add(train);
				occupy(train, true);
				return;
			}
		}
	}

	/**
	 * Routes the train to the rail of tile x, y. Without way it keeps waiting.
	 */
	@Override
	public void driveTo(Train train, int x, int y) {
		Way way = findWay(train, x, y);
		if (way != null) {
			train.way = way;
			train.wayIndex = 0;
			train.p = 0;
			train.data = getTime();
		}
	}

	@Override
	public void remove(Train train) {
		train.valid = false;
		occupy(train, false);
		trains.remove(train);
	}

	/**
	 * Best first search over the cells of the train's rail level from the locomotive's cell to
	 * any cell of tile tx, ty. The visited array keeps the direction each cell was entered by,
	 * which is followed back to build the way.
	 */
	private Way findWay(Train train, int tx, int ty) {
		TrainPathfinding pf = pathfinding;
		pf.groundLevel = train.groundLevel;
		pf.sx = train.x;
		pf.sy = train.y;
		pf.tx = tx;
		pf.ty = ty;
		int rowLength = 2 * pf.width;
		Way way = null;
		// Direction 0 marks the start cell
		if (pf.addPoint(train.x, train.y, 0, 15, 0) != null) {
			while (!pf.q.isEmpty()) {
				TrainPathfinding.Point point = pf.q.poll();
				int x = point.xy % rowLength;
				int y = point.xy / rowLength;
				if (x >> 1 == tx && y >> 1 == ty && point.length > 0) {
					way = trace(x, y, point.length);
					pf.unusedPoints.add(point);
					break;
				}
				for (int dir = 1; dir <= 8; dir <<= 1) {
					if ((point.dir & dir) != 0) {
						// No turning back on the spot
						pf.addPoint(x + Direction.differenceX(dir), y + Direction.differenceY(dir), dir,
								15 & ~Direction.opposite(dir), point.length + 1);
					}
				}
				pf.unusedPoints.add(point);
			}
		}

		while (!pf.q.isEmpty())
			pf.unusedPoints.add(pf.q.poll());
		IntList touched = pf.touchedTilesXY;
		for (int i = 0; i < touched.size; i++) {
			int xy = touched.data[i];
			pf.visited[xy % rowLength][xy / rowLength] = -1;
		}
		touched.size = 0;
		return way;
	}

	private Way trace(int x, int y, int length) {
		TrainPathfinding pf = pathfinding;
		Way way = new Way(length);
		for (int i = 0; i < length && (x != pf.sx || y != pf.sy); i++) {
			int dir = pf.visited[x][y];
			way.addDir(dir);
			x -= Direction.differenceX(dir);
			y -= Direction.differenceY(dir);
		}
		if (x != pf.sx || y != pf.sy)
			return null;
		way.setStart(pf.sx, pf.sy, pf.groundLevel);
		return way;
	}

	private void update() {
		synchronized (city) {
			int delta = nextTimeDelta();
			int time = getTime();
			if (lastUpdate < 0 || time - lastUpdate >= UPDATE_INTERVAL || time < lastUpdate) {
				lastUpdate = time;
				updateStations(time);
			}

			for (int i = trains.size() - 1; i >= 0; i--) {
				if (i >= trains.size())
					continue;
				Train train = trains.get(i);
				if (!train.valid) {
					remove(train);
					continue;
				}
				if (train.way == null)
					continue;
				if (train.wayIndex >= train.way.size) {
					stop(train, time);
					continue;
				}
				moveTrain(train, delta, time);
			}
		}
	}

	/**
	 * The rail tiles of a railway station on the given level, packed
	 */
	private IntList getRailTiles(Building station, int level) {
		IntList list = new IntList();
		for (int x = station.x; x < station.x + station.draft.width; x++) {
			for (int y = station.y; y < station.y + station.draft.height; y++) {
				if (city.getTile(x, y).rail[level] != null)
					list.add(City.pack(x, y));
			}
		}
		return list;
	}

	private List<Building> getStations(int level) {
		List<Building> stations = new ArrayList<>();
		List<Building> all = city.buildings.getBuildingsOfType(BuildingType.RAILWAY_STATION);
		for (int i = 0; i < all.size(); i++) {
			Building station = all.get(i);
			if (station != null && station.isWorking() && getRailTiles(station, level).size > 0)
				stations.add(station);
		}
		return stations;
	}

	/**
	 * Keeps one train per station with rails, and sends the trains whose stop is over to
	 * another station.
	 */
	private void updateStations(int time) {
		// Rails on the ground and elevated rails
		for (int level = 0; level < 2; level++) {
			List<Building> stations = getStations(level);
			int count = 0;
			for (int i = 0; i < trains.size(); i++) {
				if (trains.get(i).groundLevel == level)
					count++;
			}
			if (stations.size() >= 2 && count < stations.size() && !Drafts.TRAINS.isEmpty()) {
				Building station = stations.get(Resources.RND.nextInt(stations.size()));
				IntList tiles = getRailTiles(station, level);
				int tile = tiles.data[Resources.RND.nextInt(tiles.size)];
				spawn(Drafts.TRAINS.get(Resources.RND.nextInt(Drafts.TRAINS.size())), City.unpackX(tile),
						City.unpackY(tile), level);
			}
		}

		List<Train> list = new ArrayList<>(trains);
		for (int i = 0; i < list.size(); i++) {
			Train train = list.get(i);
			if (train.way != null || time - train.data < STOP_TIME)
				continue;
			List<Building> targets = getStations(train.groundLevel);
			Building current = city.getTile(train.x >> 1, train.y >> 1).building;
			targets.remove(current);
			for (int tries = 0; tries < 3 && train.way == null && !targets.isEmpty(); tries++) {
				Building target = targets.remove(Resources.RND.nextInt(targets.size()));
				IntList tiles = getRailTiles(target, train.groundLevel);
				int tile = tiles.data[Resources.RND.nextInt(tiles.size)];
				driveTo(train, City.unpackX(tile), City.unpackY(tile));
			}
			// A train that reaches no other station leaves the rails
			if (train.way == null)
				remove(train);
		}
	}

	private void moveTrain(Train train, int delta, int time) {
		float seconds = delta / 1000f;
		// Brakes so that it comes to a halt at the end of its way
		float left = train.way.size - train.wayIndex - train.p;
		float speed = Math.min(train.speed + ACCELERATION * seconds, MAX_SPEED);
		speed = Math.min(speed, Math.max((float) Math.sqrt(2 * ACCELERATION * left), 0.5f));
		train.speed = speed;
		train.p += speed * seconds;
		while (train.p >= 1f) {
			if (!step(train, time)) {
				train.p = 1f;
				train.speed = 0f;
				break;
			}
			train.p -= 1f;
			if (!train.valid)
				return;
			if (train.wayIndex >= train.way.size) {
				stop(train, time);
				return;
			}
		}
		if (time - train.data > STUCK_TIME)
			remove(train);
	}

	/**
	 * Moves the locomotive one cell along the way and the wagons after it. Returns false if the
	 * train must wait or was removed.
	 */
	private boolean step(Train train, int time) {
		int dir = train.way.getDir(train.wayIndex);
		int x = train.x + Direction.differenceX(dir);
		int y = train.y + Direction.differenceY(dir);
		if (x < 0 || y < 0 || !city.isValid(x >> 1, y >> 1)) {
			remove(train);
			return false;
		}
		Tile tile = city.getTile(x >> 1, y >> 1);
		if (tile.rail[train.groundLevel] == null) {
			remove(train);
			return false;
		}
		Train other = getSlots(tile, train.groundLevel)[(x & 1) + ((y & 1) << 1)];
		if (other != null && other != train)
			return false;
		occupy(train, false);
		train.x = x;
		train.y = y;
		System.arraycopy(train.lastDirs, 0, train.lastDirs, 1, train.lastDirs.length - 1);
		train.lastDirs[0] = dir;
		train.wayIndex++;
		train.data = time;
		occupy(train, true);
		return true;
	}

	/**
	 * Ends the way. At a railway station the train takes on the passengers waiting there.
	 */
	private void stop(Train train, int time) {
		Building building = city.getTile(train.x >> 1, train.y >> 1).building;
		if (building != null && building.draft.buildingType == BuildingType.RAILWAY_STATION) {
			building.waiting = Math.max(building.waiting - train.draft.capacity, 0);
		}
		train.pause(train.lastDirs[0]);
		train.wayIndex = 0;
		train.speed = 0;
		train.p = 0;
		train.data = time;
	}

	/**
	 * Draws the parts of the trains in the four cells of the tile's rail on level index.
	 */
	public static void draw(Tile tile, int index, Drawer drawer) {
		Train[] slots = tile.trains[index];
		Rail rail = tile.rail[index];
		if (slots == null || rail == null)
			return;
		for (int slot = 0; slot < 4; slot++) {
			Train train = slots[slot];
			if (train == null)
				continue;
			int cellX = 2 * rail.x + (slot & 1);
			int cellY = 2 * rail.y + (slot >> 1);
			// Find which part of the train is in this cell
			int x = train.x;
			int y = train.y;
			int part = -1;
			for (int k = 0; k < LENGTH; k++) {
				if (k > 0) {
					int dir = train.lastDirs[k - 1];
					if (dir == 0)
						break;
					x -= Direction.differenceX(dir);
					y -= Direction.differenceY(dir);
				}
				if (x == cellX && y == cellY) {
					part = k;
					break;
				}
			}
			if (part < 0)
				continue;

			// The part moves towards the cell of the part before it
			Way way = train.way;
			int dir;
			float p;
			if (part > 0) {
				dir = train.lastDirs[part - 1];
				p = way != null && train.p < 1f ? train.p : 0f;
			} else if (way != null && train.wayIndex < way.size) {
				dir = way.getDir(train.wayIndex);
				// A train with full progress is waiting, so it stays on its cell
				p = train.p < 1f ? train.p : 0f;
			} else {
				dir = train.getCurrentDir();
				p = 0f;
			}
			float fx = (cellX + 0.5f + Direction.differenceX(dir) * p) / 2f - rail.x;
			float fy = (cellY + 0.5f + Direction.differenceY(dir) * p) / 2f - rail.y;
			float rx = CarTrafficHandler.rotateX(fx, fy, drawer.rotation);
			float ry = CarTrafficHandler.rotateY(fx, fy, drawer.rotation);
			int dirIndex = Direction.toIndex(Direction.rotateCW(dir, drawer.rotation));
			int[] frames = train.draft.frames;
			// Frames 0-3 are the locomotive, 4-7 the wagon if there are
			int frame = part >= 2 && frames.length >= 8 ? 4 + dirIndex : dirIndex;
			drawer.draw(Resources.IMAGE_WORLD, (rx + ry) * 16, (rx - ry) * 8 - rail.draft.pileHeight,
					frames[frame % frames.length]);
		}
	}

	@Override
	public void save(JsonWriter writer) throws IOException {
		synchronized (city) {
			writer.name("trains");
			writer.beginArray();
			for (int i = 0; i < trains.size(); i++) {
				Train train = trains.get(i);
				writer.beginObject();
				writer.name("id").value(train.draft.id);
				writer.name("x").value(train.x);
				writer.name("y").value(train.y);
				if (train.way != null) {
					writer.name("wy");
					writer.beginObject();
					train.way.save(writer);
					writer.endObject();
				}
				writer.name("dir").value(train.dir);
				writer.name("p").value((int) (train.p * 100));
				writer.name("way index").value(train.wayIndex);
				writer.name("data").value(train.data);
				writer.name("controller id").value(train.controllerId);
				writer.name("ground level").value(train.groundLevel);
				writer.name("last dir");
				writer.beginArray();
				for (int j = 0; j < train.lastDirs.length; j++)
					writer.value(train.lastDirs[j]);
				writer.endArray();
				writer.name("speed").value((int) (train.speed * 100));
				writer.endObject();
			}
			writer.endArray();
		}
	}

	@Override
	public void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "trains":
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						Train train = new Train(reader);
						reader.endObject();
						if (train.draft != null && train.x >= 0 && train.y >= 0 && city.isValid(train.x >> 1, train.y >> 1)
								&& city.getTile(train.x >> 1, train.y >> 1).rail[train.groundLevel] != null) {
							trains.add(train);
							occupy(train, true);
						}
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
			}
		}
	}
}
