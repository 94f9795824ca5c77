package info.zenromex.theotown.theotownmod.components.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.SimulationJobTest;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller.RocketController;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.map.objects.FlyingObject;
import info.zenromex.theotown.theotownmod.map.objects.Ship;
import info.zenromex.theotown.theotownmod.map.objects.Train;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Traffic and transport (job H5) from the start: a sandbox city with the simulation tests' main street, a bus depot,
 * two railway stations joined by a railway and a marina; its cars, buses, trains and yachts move, rocket launchers fire
 * and all of it is saved and loaded with the city.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficJobTest {

	private static Player p;
	/** The storage the test runner gave the test that founded the city; each test gets its own. */
	private static File storage;

	/** Founds the city once and builds it: one main road along y = 20 with everything on it. */
	static City city() {
		if (p != null && p.city() != null) {
			return p.city();
		}
		p = Player.start();
		p.found("1", null, GameMode.SANDBOX);
		SimulationJobTest.mainStreet(p);
		// A park by the homes makes people happy enough to move in and shop
		p.place("ParkCollector", "$park00", 7, 22);
		p.line("TransportCollector", "$road00", 12, 20, 12, 26);
		p.place("TransportCollector", "$busdepot00", 8, 21);
		// The stations lay their rails west to east; the railway joins them.
		p.place("TransportCollector", "$railwaystation00", 2, 18);
		p.place("TransportCollector", "$railwaystation00", 18, 18);
		p.line("TransportCollector", "$rail00", 4, 19, 17, 19);
		p.place("SportCollector", "$marina00", 10, 25);
		storage = Environment.getExternalStorageDirectory();
		return p.city();
	}

	static CarTrafficHandler cars(City city) {
		return ((DefaultTraffic) city.components[7]).carHandler;
	}

	/**
	 * Lets days pass until a car of the draft is on the road (a null draft: a trip car between buildings), in steps of
	 * a tenth of a second: trips are made every half second of game time.
	 */
	static Car awaitCar(City city, String draftId, int maxDays) {
		for (int day = 0; day <= maxDays; day++) {
			for (Car car : new ArrayList<Car>(cars(city).cars)) {
				boolean trip = car.controller < 0 && car.draft.id.matches("\\$car(res|com|ind)0\\d");
				if (draftId == null ? trip : car.draft.id.equals(draftId)) {
					return car;
				}
			}
			p.play(20, 100);
		}
		throw new AssertionError("no car " + draftId + " within " + maxDays + " days");
	}

	static List<Train> trains(City city) {
		List<Train> trains = new ArrayList<Train>();
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				for (Train[] cells : city.getTile(x, y).trains) {
					for (int i = 0; cells != null && i < cells.length; i++) {
						if (cells[i] != null && !trains.contains(cells[i])) {
							trains.add(cells[i]);
						}
					}
				}
			}
		}
		return trains;
	}

	static List<Ship> ships(City city) {
		List<Ship> ships = new ArrayList<Ship>();
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				Ship ship = city.getTile(x, y).ship;
				if (ship != null) {
					assertTrue(city.getTile(x, y).ground.isWater());
					ships.add(ship);
				}
			}
		}
		return ships;
	}

	/** Lets a second pass: whether some car went on along its way meanwhile. */
	static boolean drive(City city) {
		Map<Car, Integer> progress = new HashMap<Car, Integer>();
		for (Car car : new ArrayList<Car>(cars(city).cars)) {
			progress.put(car, car.prog);
		}
		p.play(10, 100);
		for (Car car : progress.keySet()) {
			if (car.prog > progress.get(car)) {
				return true;
			}
		}
		return false;
	}

	/** The cars on the roads, by id: draft, sub tile, progress on the way, controller */
	static Map<Integer, String> describe(City city) {
		Map<Integer, String> cars = new HashMap<Integer, String>();
		for (Car car : cars(city).cars) {
			cars.put(car.id, car.draft.id + " " + car.x + "," + car.y + " " + car.prog + " " + car.controller);
		}
		return cars;
	}

	/** Where trains and ships are: x, y (and direction) */
	static List<String> describe(List<?> vehicles) {
		List<String> places = new ArrayList<String>();
		for (Object vehicle : vehicles) {
			if (vehicle instanceof Train) {
				places.add(((Train) vehicle).x + "," + ((Train) vehicle).y + " " + ((Train) vehicle).dir);
			} else {
				places.add(((Ship) vehicle).x + "," + ((Ship) vehicle).y + " " + ((Ship) vehicle).dir);
			}
		}
		return places;
	}

	static boolean onRoad(City city, Car car) {
		return city.getTile(car.x >> 1, car.y >> 1).getRoad(car.level) != null
				|| city.getTile(car.x >> 1, car.y >> 1).getRoad(0) != null;
	}

	@Test
	public void carsBusesTrainsAndYachtsMove() {
		City city = city();

		awaitCar(city, null, 90);
		awaitCar(city, "$carbus00", 5);
		assertTrue(drive(city));
		for (Car car : new ArrayList<Car>(cars(city).cars)) {
			assertTrue(car.draft.id, onRoad(city, car));
		}

		// One train per station runs on the railway, the marina's yachts sail on the sea.
		List<Train> trains = trains(city);
		assertTrue(trains.size() >= 1 && trains.size() <= 2);
		List<Ship> ships = ships(city);
		assertFalse(ships.isEmpty());
		Map<Object, String> places = new HashMap<Object, String>();
		for (Train train : trains) {
			places.put(train, train.x + "," + train.y);
		}
		for (Ship ship : ships) {
			places.put(ship, ship.x + "," + ship.y);
		}
		p.play(80, 100);
		boolean trainMoved = false;
		for (Train train : trains) {
			trainMoved |= !places.get(train).equals(train.x + "," + train.y);
		}
		boolean shipMoved = false;
		for (Ship ship : ships) {
			shipMoved |= !places.get(ship).equals(ship.x + "," + ship.y);
		}
		assertTrue(trainMoved);
		assertTrue(shipMoved);

		// Once a day the roads learn how busy they were.
		p.days(1);
		float busiest = cars(city).trafficAmountWorker.badRoad.trafficAmount;
		assertTrue(busiest > 0);
	}

	@Test
	public void rocketLaunchersFireRocketsThatStrikeTheirTarget() {
		City city = city();
		Building launcher = city.getTile(20, 4).building;
		if (launcher == null) {
			// The launcher gets a road, power and water of its own in the north, where its rockets (spawn radius 6)
			// don't reach the city.
			p.buyFeature("$feature_military00");
			p.line("TransportCollector", "$road00", 18, 3, 26, 3);
			p.place("EnergyCollector", "$windturbine00", 23, 4);
			p.place("WaterCollector", "$waterpump00", 24, 4);
			p.line("MilitaryCollector", "$zonemilitary", 20, 4, 20, 4);
			launcher = p.place("MilitaryCollector", "$mltry_rocketlauncher00", 20, 4);
		}
		assertEquals("$mltry_rocketlauncher00", launcher.draft.id);

		final RocketController rockets = (RocketController) ((DefaultTraffic) city.components[7]).flyingObjectHandler
				.controllers.get(1);
		p.await(150, new Player.Condition() {
			@Override
			public boolean holds() {
				return !rockets.objects.isEmpty();
			}
		});
		FlyingObject rocket = rockets.objects.get(0);
		int targetX = City.unpackX((int) rocket.data);
		int targetY = City.unpackY((int) rocket.data);
		assertTrue(Math.max(Math.abs(targetX - 20), Math.abs(targetY - 4)) <= 6);
		int highest = 0;
		for (int i = 0; i < 100 && rockets.objects.contains(rocket); i++) {
			highest = Math.max(highest, rocket.height);
			p.play(2, 100);
		}
		assertFalse(rockets.objects.contains(rocket));
		assertEquals(Math.round(launcher.draft.spawnHeight), highest);
		// It struck its target: a meteorite impact there.
		MeteoriteDisaster impact = ((DefaultCatastrophe) city.components[6]).getDisaster(MeteoriteDisaster.class);
		assertTrue(impact.isActive());
		int[] location = impact.getLocation();
		assertEquals(targetX, location[0]);
		assertEquals(targetY, location[1]);
	}

	@Test
	public void trafficIsSavedAndLoadedWithTheCity() {
		if (p != null && !Environment.getExternalStorageDirectory().equals(storage)) {
			// Founded in another test's storage, where this test's load list doesn't look
			p.toRegion();
		}
		City city = city();
		awaitCar(city, null, 90);

		// Paused, so that nothing moves while the city is closed and opened again (the pause is saved with it)
		p.host.tap(p.find(DateIndicator.class).getChild(0));
		p.play(5, 100);
		Map<Integer, String> saved = describe(city);
		assertFalse(saved.isEmpty());
		List<String> trains = describe(trains(city));
		List<String> ships = describe(ships(city));

		// All there again, where they were (spawners may have added more at once).
		City loaded = p.load(city.name).city;
		assertTrue(loaded != city);
		Map<Integer, String> restored = describe(loaded);
		for (Integer id : saved.keySet()) {
			assertEquals(saved.get(id), restored.get(id));
		}
		assertTrue(describe(trains(loaded)).containsAll(trains));
		assertTrue(describe(ships(loaded)).containsAll(ships));

		// and they drive on.
		p.host.tap(p.find(DateIndicator.class).getChild(1));
		assertTrue(drive(loaded));
	}
}
