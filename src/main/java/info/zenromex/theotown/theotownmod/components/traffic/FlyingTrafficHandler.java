/*
 * Moves, draws, saves and loads the city's flying objects. Each object is in the handler's list
 * and also in the list of the controller whose index is its controllerId, so every add and remove
 * changes both lists. The update worker advances each object's progress p by its speed. Once p
 * reaches 1, the controller's onTarget either gives the next step or removes the object, and the
 * handler then moves the tile claim to the new tile or drops the object. The daily worker runs
 * nextDay on every controller, and the building controller spawns helicopters and airplanes there.
 * Both workers hold the city lock while they change the lists.
 */
package info.zenromex.theotown.theotownmod.components.traffic;

import info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller.FlyingObjectController;
import info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller.RocketController;
import info.zenromex.theotown.theotownmod.draft.AnimationSpot;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.FlyingObjectDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.FlyingObject;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helicopters, airplanes and rockets. A flying object moves from tile to tile with its speed in
 * tiles per second; tile.flyingObject is set on the tile it is leaving, and its controller gives
 * the next step whenever a step is done. Controller 0 flies the objects that buildings spawn
 * (the spawn values of their drafts), controller 1 the rockets.
 */
public final class FlyingTrafficHandler extends TrafficHandler {
	/**
	 * The index of a controller in this list must equal the id it was given, because add, remove
	 * and update look controllers up by FlyingObject.controllerId.
	 */
	public List<FlyingObjectController> controllers = new ArrayList<>();

	private List<FlyingObject> objects = new ArrayList<>();

	public FlyingTrafficHandler(City city) {
		super(city);
		controllers.add(new BuildingFlyingObjectController(city, this, 0));
		controllers.add(new RocketController(city, this, 1));

		workers.add(new CyclicWorker(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}));
		// Runs once per new day. The city lock keeps nextDay from spawning objects while update
		// walks the lists.
		daylyWorkers.add(new CyclicWorker(new Runnable() {
			@Override
			public void run() {
				synchronized (FlyingTrafficHandler.this.city) {
					for (int i = 0; i < controllers.size(); i++)
						controllers.get(i).nextDay();
				}
			}
		}));
	}

	/**
	 * Puts a new flying object of the controller at tile x, y.
	 */
	public FlyingObject spawn(FlyingObjectDraft draft, int x, int y, int dir, int height, int controllerId) {
		FlyingObject object = new FlyingObject(draft, x, y, dir, height, controllerId);
		add(object);
		// Returned so the controller can set speed, target height and data right after spawning.
		return object;
	}

	private void add(FlyingObject object) {
		objects.add(object);
		controllers.get(object.controllerId).objects.add(object);
		// Only the first object on a tile claims it. A second object on the same tile stays in the
		// lists, but draw reads only tile.flyingObject and so doesn't show it there.
		if (city.isValid(object.x, object.y) && city.getTile(object.x, object.y).flyingObject == null)
			city.getTile(object.x, object.y).flyingObject = object;
	}

	public void remove(FlyingObject object) {
		// Clears the tile only if this object holds it, so another object's claim survives.
		if (city.isValid(object.x, object.y) && city.getTile(object.x, object.y).flyingObject == object)
			city.getTile(object.x, object.y).flyingObject = null;
		objects.remove(object);
		controllers.get(object.controllerId).objects.remove(object);
	}

	private void update() {
		synchronized (city) {
			float seconds = nextTimeDelta() / 1000f;
			// Walks backwards so that removing the current object doesn't skip the next one. The
			// size check below covers onTarget removing several objects at once.
			for (int i = objects.size() - 1; i >= 0; i--) {
				if (i >= objects.size())
					continue;
				FlyingObject object = objects.get(i);
				// nextTimeDelta caps the delta at one second. For example, a helicopter at 1.5
				// tiles per second gains 0.3 in a 200 ms update.
				object.p += object.speed * seconds;
				if (object.p < 1f)
					continue;

				// The tile being left, kept so its claim can be released after onTarget has moved
				// the object.
				int x = object.x;
				int y = object.y;
				controllers.get(object.controllerId).onTarget(object);
				// onTarget may already have removed the object, for example a helicopter whose
				// building is gone.
				if (!objects.contains(object))
					continue;
				// An object that got no next step, or left the map, ends here
				if (object.p >= 1f || !city.isValid(object.x, object.y)) {
					// The old tile is cleared here because remove below only clears the tile at
					// the object's new position.
					if (city.isValid(x, y) && city.getTile(x, y).flyingObject == object)
						city.getTile(x, y).flyingObject = null;
					remove(object);
					continue;
				}
				// Hands the claim over: the old tile is released, and the new tile is taken only
				// if no other object holds it.
				if (x != object.x || y != object.y) {
					if (city.isValid(x, y) && city.getTile(x, y).flyingObject == object)
						city.getTile(x, y).flyingObject = null;
					Tile tile = city.getTile(object.x, object.y);
					if (tile.flyingObject == null)
						tile.flyingObject = object;
				}
			}
		}
	}

	public static void draw(Tile tile, Drawer drawer) {
		FlyingObject object = tile.flyingObject;
		if (object == null)
			return;
		FlyingObjectDraft draft = object.draft;
		int dir = object.dir;
		// Clamped so that progress beyond 1 doesn't draw the object past the next tile.
		float p = Math.min(object.p, 1f);
		// Starts at the tile centre and moves along dir by p. With differenceX 1 and p 0.5, fx is
		// 1.0, the edge shared with the next tile.
		float fx = 0.5f + Direction.differenceX(dir) * p;
		float fy = 0.5f + Direction.differenceY(dir) * p;
		float rx = CarTrafficHandler.rotateX(fx, fy, drawer.rotation);
		float ry = CarTrafficHandler.rotateY(fx, fy, drawer.rotation);
		// Height is interpolated toward nextHeight in the same way and lifts the sprite upwards on
		// screen.
		float height = object.height + (object.nextHeight - object.height) * p;
		// Isometric projection of the rotated offset: 16 pixels across and 8 down per unit.
		float x = (rx + ry) * 16;
		float y = (rx - ry) * 8 - height;

		// Four frames per animation step, one for each direction
		int[] frames = draft.frames;
		int dirIndex = Direction.toIndex(Direction.rotateCW(object.visibleDir, drawer.rotation));
		int steps = Math.max(frames.length / 4, 1);
		// One animation step per 100 ms of drawer time. With 8 frames there are 2 steps, so at
		// time 250 the step is 0 and the frame index is dirIndex.
		int step = (drawer.time / 100) % steps;
		drawer.draw(Resources.IMAGE_WORLD, x, y, frames[(step * 4 + dirIndex) % frames.length]);

		List<AnimationSpot> spots = draft.animation;
		if (spots != null) {
			for (int i = 0; i < spots.size(); i++) {
				AnimationSpot spot = spots.get(i);
				int[] spotFrames = spot.draft.frames;
				// Each spot runs its own cycle, offset by shift. Speed 1 at time 1000 gives 5,
				// which with 3 frames picks frame 2.
				int frame = (Math.round(spot.draft.speed * drawer.time / 200f) + spot.shift) % spotFrames.length;
				drawer.draw(Resources.IMAGE_WORLD, x + spot.x, y + spot.y, spotFrames[frame]);
			}
		}
	}

	@Override
	public void save(JsonWriter writer) throws IOException {
		// Holds the city lock so the list can't change while it is written.
		synchronized (city) {
			writer.name("objects");
			writer.beginArray();
			for (int i = 0; i < objects.size(); i++) {
				writer.beginObject();
				objects.get(i).save(writer);
				writer.endObject();
			}
			writer.endArray();
		}
	}

	@Override
	public void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "objects":
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						FlyingObject object = new FlyingObject(reader);
						reader.endObject();
						// Objects whose draft didn't load or whose controller index is out of
						// range are dropped, since add looks up their controller by that index.
						if (object.draft != null && object.controllerId >= 0 && object.controllerId < controllers.size())
							add(object);
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
			}
		}
	}

	/**
	 * Helicopters and airplanes of the buildings whose drafts have spawn values: each working
	 * building starts one with its spawn probability per day. A helicopter circles within the
	 * spawn radius at the spawn height and lands at its building again; an airplane of an airport
	 * climbs away in the airport's direction and leaves the map. FlyingObject.data holds the
	 * packed position of the building, data2 the steps a helicopter has left before it returns.
	 */
	private static final class BuildingFlyingObjectController extends FlyingObjectController {
		/**
		 * Tiles per second, added to p in update.
		 */
		private static final float HELICOPTER_SPEED = 1.5f;
		private static final float AIRPLANE_SPEED = 3f;

		/**
		 * Buildings of this draft are skipped in nextDay.
		 */
		private BuildingDraft launcherDraft;

		BuildingFlyingObjectController(City city, FlyingTrafficHandler handler, int id) {
			super(city, handler, id);
			// Its rockets belong to the rocket controller
			launcherDraft = (BuildingDraft) Drafts.ALL.get("$mltry_rocketlauncher00");
		}

		/**
		 * Linear scan of this controller's objects for one spawned by the building at this packed
		 * position, which limits each building to one object at a time.
		 */
		private boolean hasObject(long buildingId) {
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i).data == buildingId)
					return true;
			}
			return false;
		}

		@Override
		public void nextDay() {
			for (Building building : new SafeListAccessor<>(city.buildings)) {
				if (building == null)
					continue;
				BuildingDraft draft = building.draft;
				// spawnProb is a daily chance: at 0.25, a working building starts an object on
				// about one day in four.
				if (draft.spawnProb <= 0 || draft == launcherDraft || !building.isWorking()
						|| Resources.RND.nextFloat() >= draft.spawnProb)
					continue;
				long buildingId = City.pack(building.x, building.y);
				if (hasObject(buildingId))
					continue;
				boolean airplane = draft.buildingType == BuildingType.AIRPORT;
				// Uses draft index 2 for airplanes and 0 for helicopters. A missing draft spawns
				// nothing.
				FlyingObjectDraft objectDraft = getDraft(airplane ? 2 : 0);
				if (objectDraft == null)
					continue;
				// 1 shifted by 0 to 3 gives one of the directions 1, 2, 4 or 8. An airplane's
				// direction comes from the building's frame, and a helicopter's is random.
				int dir = airplane ? 1 << (building.frame % 4) : 1 << Resources.RND.nextInt(4);
				// Starts over the building's middle tile, for example x + 1 for a width of 3, on
				// the ground at height 0.
				FlyingObject object = handler.spawn(objectDraft, building.x + draft.width / 2,
						building.y + draft.height / 2, dir, 0, id);
				object.data = buildingId;
				if (airplane) {
					object.speed = AIRPLANE_SPEED;
					// Airplanes climb in quarter steps, the first one to a quarter of the spawn
					// height.
					object.nextHeight = Math.round(draft.spawnHeight / 4);
					object.data2 = 0;
				} else {
					object.speed = HELICOPTER_SPEED;
					object.nextHeight = Math.round(draft.spawnHeight);
					// Number of circling steps before returning: a spawn radius of 2.4 rounds to
					// 2, giving 8 steps.
					object.data2 = 4 * Math.max(Math.round(draft.spawnRadius), 1);
				}
			}
		}

		@Override
		public void onTarget(FlyingObject object) {
			// The tile the object has just reached, from which the next step starts.
			int x = object.x + Direction.differenceX(object.dir);
			int y = object.y + Direction.differenceY(object.dir);
			int homeX = City.unpackX((int) object.data);
			int homeY = City.unpackY((int) object.data);
			Building home = city.isValid(homeX, homeY) ? city.getTile(homeX, homeY).building : null;
			if (object.draft.flyingType == 2) {
				// Straight on, climbing to the spawn height
				int height = home != null ? Math.round(home.draft.spawnHeight) : object.nextHeight;
				// Each step climbs a quarter of the spawn height, at least 1, up to the full
				// height, so a spawn height of 40 gives 10, 20, 30, 40. The direction never
				// changes, so the airplane flies straight until it leaves the map.
				object.flyTo(object.dir, object.dir, Math.min(object.nextHeight + Math.max(height / 4, 1), height));
				return;
			}
			if (home == null) {
				// Without its building, a helicopter has nowhere to land, so it is dropped.
				handler.remove(object);
				return;
			}
			int height = Math.round(home.draft.spawnHeight);
			if (object.data2 > 0) {
				object.data2--;
				int radius = Math.max(Math.round(home.draft.spawnRadius), 1);
				List<Integer> dirs = new ArrayList<>();
				// Tries the directions 1, 2, 4 and 8 except turning back. It keeps those that stay
				// inside the map and within radius tiles of the building's position, measured as
				// the larger of the x and y distances.
				for (int dir = 1; dir <= 8; dir <<= 1) {
					int x2 = x + Direction.differenceX(dir);
					int y2 = y + Direction.differenceY(dir);
					if (dir != Direction.opposite(object.dir) && city.isValid(x2, y2)
							&& Math.max(Math.abs(x2 - homeX), Math.abs(y2 - homeY)) <= radius)
						dirs.add(dir);
				}
				if (!dirs.isEmpty()) {
					int dir = dirs.get(Resources.RND.nextInt(dirs.size()));
					object.flyTo(dir, dir, height);
					return;
				}
				// No direction is left, so the helicopter stops circling and heads home now.
				object.data2 = 0;
			}
			// Back home
			int dir = getDirTo(x, y, homeX + home.draft.width / 2, homeY + home.draft.height / 2);
			if (dir != 0) {
				object.flyTo(dir, dir, height);
			} else if (object.dir != 0 || object.nextHeight > 0) {
				// Lands on the spot
				object.flyTo(0, object.visibleDir, 0);
			} else {
				// Already landed and not moving, so the flight is over.
				handler.remove(object);
			}
		}
	}
}
