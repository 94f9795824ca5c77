package info.zenromex.theotown.theotownmod.components.traffic;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultTransportation;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.components.disaster.CrimeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.BuildingCarSpawner;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarController;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarSpawner;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.OperationCarController;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.RangerCarController;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.TankController;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.CarAnimationSpot;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.MapArea;
import info.zenromex.theotown.theotownmod.map.Pathfinding;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.RoadOccupationType;
import info.zenromex.theotown.theotownmod.map.objects.Way;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.WinterManager;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.ListSampler;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Cars on the roads. A car moves over sub tiles (two per tile edge) along a way found by the
 * pathfinding. Every sub tile holds at most one car per road level; carArray keeps them, four slots
 * per tile, so a car waits while the next sub tile is taken or the traffic light is red.
 * <p>
 * Cars come from the trips of the transportation component, from the car spawners of building
 * drafts and from the car controllers (rangers, fire brigade, police, medics, swat, tanks).
 */
public final class CarTrafficHandler extends TrafficHandler implements CarSpawner, BuildingCarSpawner {
	/**
	 * Sub tiles per second of animation time at speed 1
	 */
	private static final float SUB_TILES_PER_SECOND = 5f;

	/**
	 * A car that did not move for this long is taken off the map
	 */
	private static final int STUCK_TIME = 30000;

	/**
	 * Animation time between two trip updates of the transportation and the controllers
	 */
	private static final int UPDATE_INTERVAL = 500;

	/**
	 * Milliseconds of path search per run for the trips of the transportation, and at most for
	 * one search
	 */
	private static final int PATHFINDING_BUDGET = 5;
	private static final int SEARCH_TIME = 10;

	private static final int MAX_REQUESTS = 64;

	public List<Car> cars = new ArrayList<>();
	public List<CarController> carControllers = new ArrayList<>();

	public int width;
	public int levelStride;
	/**
	 * Four slots per tile and road level, one for each sub tile
	 */
	public Car[] carArray;

	public TrafficAmountWorker trafficAmountWorker;

	private Pathfinding pathfinding;

	/**
	 * Animation time in which cars stood on each tile and level since the last traffic amount
	 * update, and the time that passed
	 */
	private int[] occupation;
	private int occupationTime;

	private int nextId;
	private int lastUpdate = -1;
	private Deque<Request> requests = new ArrayDeque<>();

	public CarTrafficHandler(City city) {
		super(city);
		width = city.width;
		levelStride = city.width * city.height * 4;
		carArray = new Car[2 * levelStride];
		occupation = new int[2 * city.width * city.height];
		pathfinding = new Pathfinding(city);

		addController(new RangerCarController(this));
		addController(new ServiceCarController(this, ActionPlaceType.FIRE, BuildingType.FIRE_BRIGADE, "$carfire00",
				"FireCarController"));
		addController(new ServiceCarController(this, ActionPlaceType.POLICE, BuildingType.POLICE, "$carpolice00",
				"PoliceCarController"));
		addController(new ServiceCarController(this, ActionPlaceType.MEDIC, BuildingType.MEDIC, "$carmedic00",
				"MedicCarController"));
		addController(new ServiceCarController(this, ActionPlaceType.SWAT, BuildingType.SWAT, "$carswat00",
				"SWATCarController"));
		addController(new TankController(this));
		addController(new BuildingSpawnerCarController(this));

		workers.add(new CyclicWorker(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}));
		trafficAmountWorker = new TrafficAmountWorker();
		daylyWorkers.add(trafficAmountWorker);
	}

	private void addController(CarController controller) {
		controller.bind(city, carControllers.size());
		carControllers.add(controller);
	}

	@Override
	public void prepare() {
		for (int i = 0; i < carControllers.size(); i++) {
			carControllers.get(i).prepare();
		}
	}

	private int getSlot(int x, int y, int level) {
		return ((width * (y >> 1) + (x >> 1)) << 2) + level * levelStride + (x & 1) + ((y & 1) << 1);
	}

	/**
	 * The road a car at this tile and level drives on. On level 1 without a road it is the ramp
	 * below, as in the pathfinding.
	 */
	private Road getRoad(int x, int y, int level) {
		if (!city.isValid(x, y))
			return null;
		Tile tile = city.getTile(x, y);
		Road road = tile.getRoad(level);
		if (road == null && level == 1) {
			road = tile.getRoad(0);
			if (road != null && road.dLevel == 0)
				road = null;
		}
		return road;
	}

	private void update() {
		synchronized (city) {
			int delta = nextTimeDelta();
			int time = getTime();

			processRequests();

			if (lastUpdate < 0 || time - lastUpdate >= UPDATE_INTERVAL || time < lastUpdate) {
				lastUpdate = time;
				((DefaultTransportation) city.components[16]).updateCars(cars.size(), this);
				for (int i = 0; i < carControllers.size(); i++) {
					carControllers.get(i).update();
				}
			}

			moveCars(delta, time);
		}
	}

	private void moveCars(int delta, int time) {
		for (int i = cars.size() - 1; i >= 0; i--) {
			if (i >= cars.size())
				continue;
			Car car = cars.get(i);
			if (car.invalid) {
				remove(car);
				continue;
			}
			if (car.paused)
				continue;
			if (car.way == null || car.prog >= car.way.size) {
				arrive(car);
				continue;
			}
			int tileX = car.x >> 1;
			int tileY = car.y >> 1;
			Road road = getRoad(tileX, tileY, car.level);
			if (road == null) {
				remove(car);
				continue;
			}
			occupation[width * tileY + tileX + car.level * (levelStride >> 2)] += delta;

			float speed = getSpeed(car, road);
			car.lastSpeed += (speed - car.lastSpeed) * Math.min(delta / 500f, 1f);
			car.p += car.lastSpeed * SUB_TILES_PER_SECOND * delta / 1000f;
			while (car.p >= 1f) {
				if (!step(car, time)) {
					car.p = 1f;
					car.lastSpeed = 0f;
					break;
				}
				car.p -= 1f;
				if (car.invalid || car.prog >= car.way.size) {
					car.p = 0f;
					break;
				}
			}

			if (!car.invalid && !car.paused && time - car.lastMovement > STUCK_TIME) {
				remove(car);
			}
		}
		occupationTime += delta;
	}

	private static float getSpeed(Car car, Road road) {
		float speed = car.draft.speed * (WinterManager.isWinter() ? road.draft.speedWinter : road.draft.speed);
		if (road.occupationType != 0) {
			speed *= RoadOccupationType.getCarSpeed(road.occupationType);
		}
		return speed;
	}

	/**
	 * Phases 0 and 2 of the lights are green, the first for the x axis, the second for the y axis.
	 */
	private static boolean isGreen(Road road, int dir, int time) {
		int phase = road.getTrafficLightFrame(time);
		return phase == 0 && (dir & 5) != 0 || phase == 2 && (dir & 10) != 0;
	}

	/**
	 * Moves the car one sub tile along its way. Returns false if the car must wait or was removed.
	 */
	private boolean step(Car car, int time) {
		int dir = car.way.getDir(car.prog);
		int x = car.x + Direction.differenceX(dir);
		int y = car.y + Direction.differenceY(dir);
		int tileX = car.x >> 1;
		int tileY = car.y >> 1;
		int nextTileX = x >> 1;
		int nextTileY = y >> 1;
		if (x < 0 || y < 0 || !city.isValid(nextTileX, nextTileY)) {
			remove(car);
			return false;
		}
		int level = car.level;
		if (nextTileX != tileX || nextTileY != tileY) {
			// Level changes like in the pathfinding: up when leaving a ramp in its direction, down
			// when entering a ramp from above.
			Road road = getRoad(tileX, tileY, level);
			Tile nextTile = city.getTile(nextTileX, nextTileY);
			if (level == 0 && road != null && road.dLevel != 0 && road.dLevel == dir) {
				level = 1;
			} else if (level == 1 && nextTile.getRoad(1) == null) {
				Road road0 = nextTile.getRoad(0);
				if (road0 != null && road0.dLevel == Direction.opposite(dir)) {
					level = 0;
				}
			}
			Road nextRoad = getRoad(nextTileX, nextTileY, level);
			if (nextRoad == null) {
				remove(car);
				return false;
			}
			// Cars with siren ignore the lights
			if (!car.isImportant && nextRoad.hasTrafficLights() && !isGreen(nextRoad, dir, time)) {
				return false;
			}
		}
		int slot = getSlot(x, y, level);
		if (carArray[slot] != null && carArray[slot] != car) {
			return false;
		}
		int oldSlot = getSlot(car.x, car.y, car.level);
		if (carArray[oldSlot] == car) {
			carArray[oldSlot] = null;
		}
		carArray[slot] = car;
		car.x = x;
		car.y = y;
		car.level = level;
		car.prog++;
		car.lastMovement = time;
		return true;
	}

	/**
	 * The car reached the end of its way. Cars of a controller are handed to it, the others have
	 * made their trip.
	 */
	private void arrive(Car car) {
		if (car.controller >= 0 && car.controller < carControllers.size()) {
			carControllers.get(car.controller).onTarget(car);
			if (!car.invalid && !car.paused && (car.way == null || car.prog >= car.way.size)) {
				remove(car);
			}
		} else {
			remove(car);
		}
	}

	/**
	 * Searches a way from the start area to the target area for the draft's road flags. Returns
	 * null if there is none; pathfinding.shortcut then tells whether the areas are next to each
	 * other.
	 */
	private Way findWay(CarDraft draft, MapArea start, MapArea target, int maxMillis) {
		// Start parcels are checked against the flags and measured against the targets as they are
		// queued, so both are set first
		pathfinding.roadFlags = draft.flags;
		pathfinding.addTarget(target);
		for (int i = 0; i < start.parcels.size; i++) {
			pathfinding.addStartParcel(start.getParcelX(i), start.getParcelY(i), start.getParcelLevel(i));
		}
		pathfinding.calculate(maxMillis);
		return pathfinding.getResult();
	}

	private static MapArea getArea(City city, int x, int y, int level) {
		MapArea area = new MapArea();
		if (city.isValid(x, y)) {
			area.add(x, y, city.getTile(x, y), level);
		}
		return area;
	}

	/**
	 * Puts a new car at the start of the way. Returns null if that sub tile is taken.
	 */
	private Car place(CarDraft draft, Way way, int controller) {
		Car car = new Car(draft, way, Resources.RND.nextInt(Math.max(draft.frames.length / 4, 1)), controller, nextId++);
		int slot = getSlot(car.x, car.y, car.level);
		if (car.x < 0 || car.y < 0 || !city.isValid(car.x >> 1, car.y >> 1) || carArray[slot] != null) {
			return null;
		}
		car.lastMovement = getTime();
		carArray[slot] = car;
		cars.add(car);
		if (controller >= 0 && controller < carControllers.size()) {
			carControllers.get(controller).cars.add(car);
		}
		return car;
	}

	@Override
	public Car spawn(CarDraft draft, int x, int y, MapArea target, int controller) {
		Way way = findWay(draft, getArea(city, x, y, 0), target, SEARCH_TIME);
		return way != null ? place(draft, way, controller) : null;
	}

	@Override
	public boolean driveTo(Car car, MapArea target) {
		pathfinding.roadFlags = car.draft.flags;
		pathfinding.addTarget(target);
		pathfinding.addStartParcel(car.x, car.y, car.level);
		pathfinding.calculate(SEARCH_TIME);
		Way way = pathfinding.getResult();
		if (way == null) {
			if (!pathfinding.shortcut)
				return false;
			// Already next to the target: an empty way, so the car arrives at once
			way = new Way(0);
			way.setStart(car.x, car.y, car.level);
		}
		int oldSlot = getSlot(car.x, car.y, car.level);
		if (carArray[oldSlot] == car) {
			carArray[oldSlot] = null;
		}
		car.driveTo(way);
		carArray[getSlot(car.x, car.y, car.level)] = car;
		return true;
	}

	@Override
	public void remove(Car car) {
		car.invalid = true;
		if (car.x >= 0 && car.y >= 0 && city.isValid(car.x >> 1, car.y >> 1)) {
			int slot = getSlot(car.x, car.y, car.level);
			if (carArray[slot] == car) {
				carArray[slot] = null;
			}
		}
		cars.remove(car);
		if (car.controller >= 0 && car.controller < carControllers.size()) {
			carControllers.get(car.controller).cars.remove(car);
		}
	}

	/**
	 * Trips are searched on the worker within a time budget, so they are queued here.
	 */
	@Override
	public void spawn(CarDraft draft, Building start, Building target, int startX, int startY, int startLevel,
			int targetX, int targetY, int targetLevel) {
		if (draft != null && requests.size() < MAX_REQUESTS) {
			Request request = new Request();
			request.draft = draft;
			request.start = start;
			request.target = target;
			request.startArea = getArea(city, startX, startY, startLevel);
			request.targetArea = getArea(city, targetX, targetY, targetLevel);
			requests.add(request);
		}
	}

	@Override
	public void spawn(CarDraft draft, int startX, int startY, int targetX, int targetY, Way way) {
		if (draft != null) {
			place(draft, way, -1);
		}
	}

	private void processRequests() {
		long start = SystemClock.uptimeMillis();
		while (!requests.isEmpty() && SystemClock.uptimeMillis() - start < PATHFINDING_BUDGET) {
			Request request = requests.poll();
			// Every search gets the full time, so a failed trip really found no way
			Way way = findWay(request.draft, request.startArea, request.targetArea, SEARCH_TIME);
			if (way != null) {
				Car car = place(request.draft, way, -1);
				DefaultTransportation.connect(request.start, request.target);
				if (car != null) {
					addFoundWay(request.draft, way, car.frame);
				}
			} else if (pathfinding.shortcut) {
				// Next door: the trip is made without a car
				DefaultTransportation.connect(request.start, request.target);
			} else {
				if (request.start != null)
					request.start.addReachability(-0.1f);
				if (request.target != null)
					request.target.addReachability(-0.1f);
			}
		}
	}

	/**
	 * Keeps the way for the transportation to use again. Its ends are the road tiles where it
	 * starts and ends, so it stays valid while these are roads without a building.
	 */
	private void addFoundWay(CarDraft draft, Way way, int frame) {
		int x = way.startX;
		int y = way.startY;
		for (int i = 0; i < way.size; i++) {
			int dir = way.getDir(i);
			x += Direction.differenceX(dir);
			y += Direction.differenceY(dir);
		}
		DefaultTransportation.FoundWay foundWay = new DefaultTransportation.FoundWay();
		foundWay.startX = way.startX >> 1;
		foundWay.startY = way.startY >> 1;
		foundWay.targetX = x >> 1;
		foundWay.targetY = y >> 1;
		if (!city.isValid(foundWay.targetX, foundWay.targetY))
			return;
		foundWay.start = city.getTile(foundWay.startX, foundWay.startY).building;
		foundWay.target = city.getTile(foundWay.targetX, foundWay.targetY).building;
		foundWay.way = way;
		foundWay.carDraft = draft;
		foundWay.frame = frame;
		((DefaultTransportation) city.components[16]).foundWays.addLast(foundWay);
	}

	/**
	 * Draws the cars on the road of tile renderX, renderY. With double car drawing the cars that
	 * are entering this tile from a neighbor are drawn here too, so the road drawn later doesn't
	 * cover them.
	 */
	public void draw(int renderX, int renderY, Road road, Drawer drawer) {
		int offset = ((width * renderY + renderX) << 2) + road.level * levelStride;
		for (int i = 0; i < 4; i++) {
			Car car = carArray[offset + i];
			if (car != null) {
				drawCar(car, renderX, renderY, road, drawer);
			}
		}
		if (Settings.doubleCarDrawing) {
			for (int dir = 1; dir <= 8; dir <<= 1) {
				int x = renderX + Direction.differenceX(dir);
				int y = renderY + Direction.differenceY(dir);
				if (!city.isValid(x, y))
					continue;
				int neighborOffset = ((width * y + x) << 2) + road.level * levelStride;
				for (int i = 0; i < 4; i++) {
					Car car = carArray[neighborOffset + i];
					if (car != null && car.p > 0f && car.p < 1f && getNextTileIndex(car) == width * renderY + renderX) {
						drawCar(car, renderX, renderY, road, drawer);
					}
				}
			}
		}
	}

	private int getNextTileIndex(Car car) {
		Way way = car.way;
		int prog = car.prog;
		if (way == null || prog >= way.size)
			return -1;
		int dir = way.getDir(prog);
		return width * ((car.y + Direction.differenceY(dir)) >> 1) + ((car.x + Direction.differenceX(dir)) >> 1);
	}

	private static int getDrawDir(Car car) {
		Way way = car.way;
		int prog = car.prog;
		if (way == null || way.size == 0)
			return 1;
		return way.getDir(Math.min(prog, way.size - 1));
	}

	private void drawCar(Car car, int renderX, int renderY, Road road, Drawer drawer) {
		CarDraft draft = car.draft;
		int dir = getDrawDir(car);
		// A car with full progress is waiting, so it stays on its sub tile
		float p = car.paused || car.way == null || car.prog >= car.way.size || car.p >= 1f ? 0f : car.p;
		// Position in the tile, 0..1 on both axes of the original orientation
		float fx = (car.x + 0.5f + Direction.differenceX(dir) * p) / 2f - renderX;
		float fy = (car.y + 0.5f + Direction.differenceY(dir) * p) / 2f - renderY;

		float height = road.level * road.draft.bridgeHeight;
		if (road.dLevel != 0) {
			height += getRampPart(road.dLevel, fx, fy) * road.draft.bridgeHeight;
		}

		float rx = rotateX(fx, fy, drawer.rotation);
		float ry = rotateY(fx, fy, drawer.rotation);
		float screenX = (rx + ry) * 16;
		float screenY = (rx - ry) * 8 - height;

		int dirIndex = Direction.toIndex(Direction.rotateCW(dir, drawer.rotation));
		int[] frames = draft.frames;
		drawer.draw(Resources.IMAGE_WORLD, screenX, screenY, frames[(car.frame * 4 + dirIndex) % frames.length]);

		List<CarAnimationSpot> spots = draft.animationSpots;
		if (spots != null) {
			for (int i = 0; i < spots.size(); i++) {
				CarAnimationSpot spot = spots.get(i);
				if (spot.draft == null || spot.important && !car.isImportant)
					continue;
				int spotX = 0;
				int spotY = 0;
				// One position per direction, or one for all
				if (spot.pos.size >= 8) {
					spotX = spot.pos.data[2 * dirIndex];
					spotY = spot.pos.data[2 * dirIndex + 1];
				} else if (spot.pos.size >= 2) {
					spotX = spot.pos.data[0];
					spotY = spot.pos.data[1];
				}
				int[] spotFrames = spot.draft.frames;
				int frame = Math.round(spot.draft.speed * drawer.time / 200f) % spotFrames.length;
				drawer.draw(Resources.IMAGE_WORLD, screenX + spotX, screenY + spotY, spotFrames[frame]);
			}
		}
	}

	/**
	 * How far up the ramp the position in the tile is, 0..1
	 */
	static float getRampPart(int upDir, float fx, float fy) {
		switch (upDir) {
			case 1:
				return fx;
			case 2:
				return fy;
			case 4:
				return 1 - fx;
			default:
				return 1 - fy;
		}
	}

	/**
	 * Rotates a position in a tile (0..1 on both axes) into the view, like City.originalToRotated
	 * does for tiles.
	 */
	static float rotateX(float fx, float fy, int rotation) {
		switch (rotation) {
			case 1:
				return fy;
			case 2:
				return 1 - fx;
			case 3:
				return 1 - fy;
			default:
				return fx;
		}
	}

	static float rotateY(float fx, float fy, int rotation) {
		switch (rotation) {
			case 1:
				return 1 - fx;
			case 2:
				return 1 - fy;
			case 3:
				return fx;
			default:
				return fy;
		}
	}

	@Override
	public void save(JsonWriter writer) throws IOException {
		synchronized (city) {
			writer.name("cars");
			writer.beginArray();
			for (int i = 0; i < cars.size(); i++) {
				Car car = cars.get(i);
				if (car.invalid || car.way == null)
					continue;
				writer.beginObject();
				writer.name("draft").value(car.draft.id);
				writer.name("x").value(car.x);
				writer.name("y").value(car.y);
				writer.name("lvl").value(car.level);
				writer.name("wy");
				writer.beginObject();
				car.way.save(writer);
				writer.endObject();
				writer.name("prg2").value(car.prog);
				writer.name("frame").value(car.frame);
				writer.name("p").value(car.p * 100);
				writer.name("ls").value(Math.round(car.lastSpeed * 100));
				writer.name("last movement").value(car.lastMovement);
				writer.name("controller").value(car.controller);
				writer.name("id").value(car.id);
				writer.name("paused").value(car.paused);
				writer.name("important").value(car.isImportant);
				writer.name("data").value(car.data);
				writer.name("data2").value(car.data2);
				writer.endObject();
			}
			writer.endArray();

			writer.name("next id").value(nextId);

			writer.name("controllers");
			writer.beginObject();
			for (int i = 0; i < carControllers.size(); i++) {
				CarController controller = carControllers.get(i);
				writer.name(controller.getName());
				writer.beginObject();
				controller.save(writer);
				writer.endObject();
			}
			writer.endObject();
		}
	}

	@Override
	public void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "cars":
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						Car car = new Car(reader);
						reader.endObject();
						addLoadedCar(car);
					}
					reader.endArray();
					break;
				case "next id":
					nextId = reader.nextInt();
					break;
				case "controllers":
					reader.beginObject();
					while (reader.hasNext()) {
						CarController controller = getController(reader.nextName());
						if (controller != null) {
							reader.beginObject();
							controller.load(reader);
							reader.endObject();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					break;
				default:
					reader.skipValue();
			}
		}
	}

	private CarController getController(String name) {
		for (int i = 0; i < carControllers.size(); i++) {
			if (carControllers.get(i).getName().equals(name))
				return carControllers.get(i);
		}
		return null;
	}

	/**
	 * Cars of unknown drafts, without way or off the roads are dropped.
	 */
	private void addLoadedCar(Car car) {
		if (car.draft == null || car.way == null || car.x < 0 || car.y < 0
				|| getRoad(car.x >> 1, car.y >> 1, car.level) == null) {
			return;
		}
		int slot = getSlot(car.x, car.y, car.level);
		if (carArray[slot] != null) {
			return;
		}
		if (car.controller >= carControllers.size()) {
			car.controller = -1;
		}
		carArray[slot] = car;
		cars.add(car);
		if (car.controller >= 0) {
			carControllers.get(car.controller).cars.add(car);
		}
		nextId = Math.max(nextId, car.id + 1);
	}

	/**
	 * A trip of the transportation waiting for its path search
	 */
	private static final class Request {
		CarDraft draft;
		Building start, target;
		MapArea startArea, targetArea;
	}

	/**
	 * Computes once a day how busy each road was, from the time cars stood on it, and keeps the
	 * busiest road.
	 */
	public final class TrafficAmountWorker extends CyclicWorker implements Runnable {
		public Road badRoad;

		TrafficAmountWorker() {
			super();
			setTask(this);
		}

		@Override
		public void run() {
			synchronized (city) {
				int time = occupationTime;
				if (time <= 0)
					return;
				int tiles = levelStride >> 2;
				Road worst = null;
				for (int i = 0; i < city.roads.size(); i++) {
					Road road = city.roads.get(i);
					// Two cars all the time on a tile is full traffic
					float amount = Math.min(occupation[width * road.y + road.x + road.level * tiles] / (2f * time), 1f);
					road.trafficAmount = 0.5f * road.trafficAmount + 0.5f * amount;
					if (worst == null || road.trafficAmount > worst.trafficAmount)
						worst = road;
				}
				Arrays.fill(occupation, 0);
				occupationTime = 0;
				badRoad = worst;
			}
		}
	}

	/**
	 * Fire brigade, police, medic and swat cars: they drive to the action place of their type
	 * and solve it there.
	 */
	private static final class ServiceCarController extends OperationCarController {
		private final BuildingType stationType;
		private final String carDraftId;
		private final String name;

		ServiceCarController(CarSpawner spawner, int type, BuildingType stationType, String carDraftId, String name) {
			super(spawner, type);
			this.stationType = stationType;
			this.carDraftId = carDraftId;
			this.name = name;
		}

		@Override
		protected int getSoundID() {
			if (type == ActionPlaceType.FIRE)
				return Resources.SOUND_CAR_FIRE;
			if (type == ActionPlaceType.MEDIC)
				return Resources.SOUND_CAR_MEDIC;
			return Resources.SOUND_CAR_POLICE;
		}

		@Override
		protected CarDraft getCarDraft(Building station) {
			return (CarDraft) Drafts.ALL.get(carDraftId);
		}

		@Override
		protected int getMaxCarCountOf(Building station) {
			return 2;
		}

		@Override
		protected List<Building> getStations() {
			return city.buildings.getBuildingsOfType(stationType);
		}

		/**
		 * Solves what there is to solve at and next to the tiles of the action place.
		 */
		@Override
		public boolean onWorkDone(int buildingId, int param) {
			MapArea area = target;
			if (area == null)
				return false;
			DefaultCatastrophe catastrophe = (DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE];
			for (int i = 0; i < area.parcels.size; i++) {
				int tileX = area.getParcelX(i) / 2;
				int tileY = area.getParcelY(i) / 2;
				for (int dir = 0; dir <= 8; dir = dir == 0 ? 1 : dir << 1) {
					int x = tileX + Direction.differenceX(dir);
					int y = tileY + Direction.differenceY(dir);
					if (!city.isValid(x, y))
						continue;
					Tile tile = city.getTile(x, y);
					Building building = tile.building;
					Road road = tile.getRoad(0);
					if (type == ActionPlaceType.FIRE) {
						if (building != null && building.burning)
							catastrophe.getDisaster(FireDisaster.class).removeFire(building);
					} else if (type == ActionPlaceType.MEDIC) {
						if (building != null)
							building.ill = false;
					} else {
						// Police and swat end crimes and clear protests and riots from the roads
						if (building != null && building.crime != null)
							catastrophe.getDisaster(CrimeDisaster.class).removeCrime(building);
						if (road != null)
							road.occupationType = 0;
					}
				}
			}
			return false;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	/**
	 * Cars of the car spawners of building drafts. Each spawner keeps up to count cars on the way
	 * from its building to a building of one of its target drafts within radius, or to a road
	 * within radius without targets, and back. Car.data holds the packed position of the building,
	 * Car.data2 the spawner index and in bit 8 whether the car is on its way back.
	 */
	private static final class BuildingSpawnerCarController extends CarController {
		private static final long BACK = 0x100;

		BuildingSpawnerCarController(CarSpawner spawner) {
			super(spawner);
		}

		@Override
		public String getName() {
			return "BuildingSpawnerCarController";
		}

		@Override
		public void update() {
			for (Building building : new SafeListAccessor<>(city.buildings)) {
				if (building == null || building.draft.carSpawners == null || !building.isWorking())
					continue;
				long buildingId = City.pack(building.x, building.y);
				BuildingDraft.CarSpawnerDraft[] spawners = building.draft.carSpawners;
				for (int s = 0; s < spawners.length; s++) {
					BuildingDraft.CarSpawnerDraft spawnerDraft = spawners[s];
					if (spawnerDraft.cars.length == 0 || countCars(buildingId, s) >= spawnerDraft.count)
						continue;
					MapArea target = getTarget(building, spawnerDraft);
					if (target == null)
						continue;
					CarDraft draft = spawnerDraft.cars[Resources.RND.nextInt(spawnerDraft.cars.length)];
					Car car = spawner.spawn(draft, building.x, building.y, target, id);
					if (car != null) {
						car.data = buildingId;
						car.data2 = s;
					}
				}
			}
		}

		private int countCars(long buildingId, int spawnerIndex) {
			int count = 0;
			for (int i = 0; i < cars.size(); i++) {
				Car car = cars.get(i);
				if (car.data == buildingId && (car.data2 & 0xFF) == spawnerIndex)
					count++;
			}
			return count;
		}

		private MapArea getTarget(Building building, BuildingDraft.CarSpawnerDraft spawnerDraft) {
			MapArea area = new MapArea();
			if (spawnerDraft.targetIds != null) {
				ProbabilitySelector<Building> selector = new ProbabilitySelector<>(Resources.RND);
				for (int i = 0; i < spawnerDraft.targetIds.length; i++) {
					BuildingDraft targetDraft = (BuildingDraft) Drafts.ALL.get(spawnerDraft.targetIds[i]);
					if (targetDraft == null)
						continue;
					for (Building target : new SafeListAccessor<>(city.buildings.getBuildingsOfDraft(targetDraft))) {
						if (target != null && target != building
								&& city.distance.get(building, target) <= spawnerDraft.radius)
							selector.insert(target, 1f);
					}
				}
				if (!selector.hasResult())
					return null;
				area.add(selector.selected);
				return area;
			}
			ListSampler<Road> sampler = new ListSampler<Road>(city.roads);
			for (int i = 0; i < 16; i++) {
				Road road = sampler.sample(Resources.RND);
				if (road != null && city.distance.get(building, road.x, road.y) <= spawnerDraft.radius) {
					area.add(road.x, road.y, road.level);
					return area;
				}
			}
			return null;
		}

		@Override
		public void onTarget(Car car) {
			if ((car.data2 & BACK) != 0) {
				spawner.remove(car);
				return;
			}
			car.data2 |= BACK;
			int x = City.unpackX((int) car.data);
			int y = City.unpackY((int) car.data);
			Building building = city.isValid(x, y) ? city.getTile(x, y).building : null;
			if (building == null) {
				spawner.remove(car);
				return;
			}
			MapArea area = new MapArea();
			area.add(building);
			if (!spawner.driveTo(car, area))
				spawner.remove(car);
		}

		@Override
		public boolean onWorkDone(int buildingId, int param) {
			return false;
		}
	}
}
