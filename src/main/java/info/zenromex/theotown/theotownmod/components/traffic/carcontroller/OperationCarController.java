package info.zenromex.theotown.theotownmod.components.traffic.carcontroller;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceController;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceHandler;
import info.zenromex.theotown.theotownmod.components.soundsource.AbstractTileSoundSource;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.MapArea;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.util.ListSampler;

import java.util.ArrayList;
import java.util.List;

/**
 * Cars that leave their stations for a job and come back. With an action place type (see
 * ActionPlaceType) the cars drive to the active action place of that type and solve it; with type
 * -1 they patrol roads around their station.
 * <p>
 * Car.data holds the packed position of the station, Car.data2 the state in its low byte, a flag
 * for a registered solver in bit 8 and the number of stops from bit 16 on.
 */
public abstract class OperationCarController extends CarController implements ActionPlaceHandler {
	private static final int STATE_OUT = 0;
	private static final int STATE_WORK = 1;
	private static final int STATE_HOME = 2;
	private static final long SOLVER = 0x100;

	/**
	 * Animation time a car works at its target
	 */
	private static final int WORK_TIME = 5000;

	/**
	 * Patrol targets lie within this many tiles of the station
	 */
	private static final int PATROL_RADIUS = 20;

	protected final int type;

	/**
	 * The active action place of this controller's type, or null
	 */
	protected MapArea target;

	private boolean registered;

	/**
	 * Set when the action place changes; the cars are sent on their new ways in the next update,
	 * so that all routing happens on the traffic worker.
	 */
	private volatile boolean targetChanged;

	public OperationCarController(CarSpawner spawner, int type) {
		super(spawner);
		this.type = type;
	}

	/**
	 * The siren of the cars; 0 is none.
	 */
	protected abstract int getSoundID();

	protected abstract CarDraft getCarDraft(Building station);

	protected abstract int getMaxCarCountOf(Building station);

	protected abstract List<Building> getStations();

	@Override
	public void prepare() {
		// Registering tells a loaded active action place at once.
		if (type >= 0 && !registered) {
			registered = true;
			getActionPlaceController().registerHandler(this, type);
		}
	}

	private ActionPlaceController getActionPlaceController() {
		return ((DefaultTraffic) city.components[7]).actionPlaceController;
	}

	private int getTime() {
		return ((Date) city.components[CityComponent.TYPE_DATE]).getAnimationTime();
	}

	private static int getState(Car car) {
		return (int) (car.data2 & 0xFF);
	}

	private static void setState(Car car, int state) {
		car.data2 = (car.data2 & ~0xFFL) | state;
	}

	private Building getStation(Car car) {
		int x = City.unpackX((int) car.data);
		int y = City.unpackY((int) car.data);
		if (!city.isValid(x, y))
			return null;
		Building station = city.getTile(x, y).building;
		return station != null && station.x == x && station.y == y ? station : null;
	}

	/**
	 * Picks a road the draft may use within the patrol radius of the station, or null.
	 */
	private MapArea getPatrolArea(Building station, CarDraft draft) {
		int centerX = station.x + station.draft.width / 2;
		int centerY = station.y + station.draft.height / 2;
		ListSampler<Road> sampler = new ListSampler<Road>(city.roads);
		for (int i = 0; i < 16; i++) {
			Road road = sampler.sample(Resources.RND);
			if (road != null && (road.flags & draft.flags) != 0
					&& Math.max(Math.abs(road.x - centerX), Math.abs(road.y - centerY)) <= PATROL_RADIUS) {
				MapArea area = new MapArea();
				area.add(road.x, road.y, road.level);
				return area;
			}
		}
		return null;
	}

	private MapArea getJobArea(Building station, CarDraft draft) {
		return type >= 0 ? target : getPatrolArea(station, draft);
	}

	private void sendHome(Car car) {
		setState(car, STATE_HOME);
		car.paused = false;
		car.isImportant = false;
		Building station = getStation(car);
		if (station == null) {
			spawner.remove(car);
			return;
		}
		MapArea area = new MapArea();
		area.add(station);
		if (!spawner.driveTo(car, area))
			spawner.remove(car);
	}

	private void sendOut(Car car, MapArea area) {
		setState(car, STATE_OUT);
		car.paused = false;
		if (!spawner.driveTo(car, area))
			sendHome(car);
	}

	private void playSiren(final Car car) {
		int sound = getSoundID();
		if (sound != 0 && car.isImportant) {
			((DefaultSoundManager) city.components[15]).playLoop(sound, SoundType.GAME,
					new AbstractTileSoundSource(city) {
						@Override
						public float getTileX() {
							return car.x / 2f;
						}

						@Override
						public float getTileY() {
							return car.y / 2f;
						}

						@Override
						protected boolean isValid() {
							return !car.invalid && car.isImportant;
						}
					});
		}
	}

	private int countCarsOf(Building station) {
		long stationId = City.pack(station.x, station.y);
		int count = 0;
		for (int i = 0; i < cars.size(); i++) {
			if (cars.get(i).data == stationId)
				count++;
		}
		return count;
	}

	private void finishWork(Car car) {
		car.paused = false;
		int stops = (int) (car.data2 >>> 16) + 1;
		boolean solver = (car.data2 & SOLVER) != 0;
		car.data2 = ((long) stops << 16) | getState(car);

		boolean goOn = onWorkDone((int) car.data, stops);
		Building station = getStation(car);
		MapArea area = goOn && station != null ? getJobArea(station, car.draft) : null;
		if (area != null)
			sendOut(car, area);
		else
			sendHome(car);

		// The last solver ends the action place, which sends every car home.
		if (solver)
			getActionPlaceController().unregisterSolver(type);
	}

	@Override
	public void update() {
		if (targetChanged) {
			targetChanged = false;
			onTargetChanged();
		}

		int time = getTime();
		List<Car> list = new ArrayList<>(cars);
		for (int i = 0; i < list.size(); i++) {
			Car car = list.get(i);
			if (getState(car) == STATE_WORK && car.paused && time - car.lastMovement >= WORK_TIME) {
				finishWork(car);
			}
		}

		if (type >= 0 && target == null)
			return;

		// A station draft that isn't loaded has no list
		List<Building> stations = getStations();
		if (stations == null)
			return;
		for (int i = 0; i < stations.size(); i++) {
			Building station = stations.get(i);
			if (station == null || !station.isWorking() || countCarsOf(station) >= getMaxCarCountOf(station))
				continue;
			CarDraft draft = getCarDraft(station);
			if (draft == null)
				continue;
			MapArea area = getJobArea(station, draft);
			if (area == null)
				continue;
			Car car = spawner.spawn(draft, station.x, station.y, area, id);
			if (car != null) {
				car.data = City.pack(station.x, station.y);
				car.data2 = STATE_OUT;
				car.isImportant = type >= 0;
				playSiren(car);
			}
		}
	}

	@Override
	public void onTarget(Car car) {
		if (getState(car) == STATE_OUT) {
			setState(car, STATE_WORK);
			car.paused = true;
			car.isImportant = false;
			car.lastMovement = getTime();
			if (type >= 0 && target != null) {
				getActionPlaceController().registerSolver(type);
				car.data2 |= SOLVER;
			}
		} else {
			// Back at the station
			spawner.remove(car);
		}
	}

	@Override
	public void notifyAction(MapArea mapArea, int type) {
		target = mapArea;
		targetChanged = true;
	}

	@Override
	public void notifyNoAction() {
		target = null;
		targetChanged = true;
	}

	/**
	 * A new alert resets the solver count, so no car stays registered for an old place.
	 */
	private void onTargetChanged() {
		MapArea area = target;
		List<Car> list = new ArrayList<>(cars);
		for (int i = 0; i < list.size(); i++) {
			Car car = list.get(i);
			car.data2 &= ~SOLVER;
			if (area != null) {
				car.isImportant = true;
				sendOut(car, area);
				playSiren(car);
			} else if (getState(car) != STATE_HOME) {
				sendHome(car);
			}
		}
	}
}
