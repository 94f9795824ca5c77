package info.zenromex.theotown.theotownmod.components.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.PlayedCity;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceController;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller.RocketController;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.map.objects.FlyingObject;
import info.zenromex.theotown.theotownmod.map.objects.Ship;
import info.zenromex.theotown.theotownmod.map.objects.Train;
import info.zenromex.theotown.theotownmod.resources.Features;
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
 * Traffic and transport (job H5) from the start: a sandbox city with homes and shops, power and water, a bus depot,
 * two railway stations joined by a railway and a marina; its cars, buses, trains and yachts move, the fire alert sends
 * the fire brigade, rocket launchers fire and all of it is saved and loaded with the city.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficJobTest {

	private static Host host;
	private static PlayedCity city;
	/** The storage the test runner gave the test that founded the city; each test gets its own. */
	private static File storage;

	/** Founds the city once and builds it: one main road along y = 20 with everything on it. */
	static PlayedCity city() {
		if (city == null) {
			if (host == null) {
				host = Host.start();
			}
			PlayedCity c = PlayedCity.found(host, R.string.gamemode_sandbox);
			c.line("TransportCollector", "$road00", 2, 20, 22, 20);
			c.line("ZoneCollector", "$zoneresidential", 3, 21, 6, 23);
			c.line("ZoneCollector", "$zonecommercial", 15, 21, 19, 23);
			c.line("WaterCollector", "$pipe00", 3, 22, 19, 22);
			c.line("TransportCollector", "$road00", 12, 20, 12, 26);
			c.place("EnergyCollector", "$windturbine00", 10, 21);
			c.place("WaterCollector", "$waterpump00", 11, 21);
			c.place("TransportCollector", "$busdepot00", 8, 21);
			// The stations lay their rails north to south; the railway joins their northern ends.
			c.place("TransportCollector", "$railwaystation00", 2, 18);
			c.place("TransportCollector", "$railwaystation00", 18, 18);
			c.line("TransportCollector", "$rail00", 3, 17, 19, 17);
			c.place("SportCollector", "$marina00", 10, 25);
			city = c;
			storage = Environment.getExternalStorageDirectory();
			return city;
		}
		return city.resume();
	}

	static CarTrafficHandler cars(PlayedCity c) {
		return ((DefaultTraffic) c.city.components[7]).carHandler;
	}

	/**
	 * Lets days pass until a car of the draft is on the road (a null draft: a trip car between buildings), in steps of
	 * a tenth of a second: trips are made every half second of game time.
	 */
	static Car awaitCar(PlayedCity c, String draftId, int maxDays) {
		for (int day = 0; day <= maxDays; day++) {
			for (Car car : new ArrayList<Car>(cars(c).cars)) {
				boolean trip = car.controller < 0 && car.draft.id.matches("\\$car(res|com|ind)0\\d");
				if (draftId == null ? trip : car.draft.id.equals(draftId)) {
					return car;
				}
			}
			c.time(2000);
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
	static boolean drive(PlayedCity c) {
		Map<Car, Integer> progress = new HashMap<Car, Integer>();
		for (Car car : new ArrayList<Car>(cars(c).cars)) {
			progress.put(car, car.prog);
		}
		c.time(1000);
		for (Car car : progress.keySet()) {
			if (car.prog > progress.get(car)) {
				return true;
			}
		}
		return false;
	}

	/** The cars on the roads, by id: draft, sub tile, progress on the way, controller */
	static Map<Integer, String> describe(PlayedCity c) {
		Map<Integer, String> cars = new HashMap<Integer, String>();
		for (Car car : cars(c).cars) {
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
		PlayedCity c = city();

		awaitCar(c, null, 90);
		awaitCar(c, "$carbus00", 5);
		assertTrue(drive(c));
		for (Car car : new ArrayList<Car>(cars(c).cars)) {
			assertTrue(car.draft.id, onRoad(c.city, car));
		}

		// One train per station runs on the railway, the marina's yachts sail on the sea.
		List<Train> trains = trains(c.city);
		assertTrue(trains.size() >= 1 && trains.size() <= 2);
		List<Ship> ships = ships(c.city);
		assertFalse(ships.isEmpty());
		Map<Object, String> places = new HashMap<Object, String>();
		for (Train train : trains) {
			places.put(train, train.x + "," + train.y);
		}
		for (Ship ship : ships) {
			places.put(ship, ship.x + "," + ship.y);
		}
		c.time(8000);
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
		c.days(1);
		float busiest = cars(c).trafficAmountWorker.badRoad.trafficAmount;
		assertTrue(busiest > 0);
	}

	@Test
	public void theFireAlertSendsTheFireBrigadeWhichPutsTheFireOut() {
		PlayedCity c = city();
		Building station = c.city.getTile(21, 21).building;
		if (station == null) {
			station = c.place("FireDepCollector", "$firedepartment00", 21, 21);
			c.days(1);
		}
		assertEquals(BuildingType.FIRE_BRIGADE, station.draft.buildingType);
		Building house = null;
		for (int i = 0; i < 30 && house == null; i++) {
			for (Building building : c.city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
				if (building != null && building.built && !building.burning && building.x <= 6) {
					house = building;
				}
			}
			c.days(1);
		}
		assertNotNull(house);

		// A fire set with the disaster tool, then the alert on the house
		c.show(house.x + 0.5f, house.y + 0.5f, false);
		c.choose("CatastropheCollector", "$disaster_fire");
		c.tapTile(house.x, house.y);
		c.host.key("BACK");
		assertTrue(house.burning);
		c.choose("AlertCollector", "$alert_fire00");
		c.tapTile(house.x, house.y);
		c.host.key("BACK");
		ActionPlaceController places = ((DefaultTraffic) c.city.components[7]).actionPlaceController;
		assertTrue(places.isTypeActive[ActionPlaceType.FIRE]);

		// Fire trucks with sirens leave the station, work at the house and put the fire out.
		c.time(1000);
		List<Car> trucks = new ArrayList<Car>();
		for (Car car : cars(c).cars) {
			if (car.draft.id.equals("$carfire00") && car.isImportant) {
				trucks.add(car);
			}
		}
		assertFalse(trucks.isEmpty());
		for (int i = 0; i < 60 && house.burning; i++) {
			c.time(500);
		}
		assertFalse(house.burning);
		assertFalse(places.isTypeActive[ActionPlaceType.FIRE]);
		// Then they drive back and leave the map at the station.
		for (int i = 0; i < 60 && !trucks.get(0).invalid; i++) {
			c.time(500);
		}
		assertTrue(trucks.get(0).invalid);
	}

	@Test
	public void rocketLaunchersFireRocketsThatStrikeTheirTarget() {
		PlayedCity c = city();
		Building launcher = c.city.getTile(20, 4).building;
		if (launcher == null) {
			// The military feature as the features page buys it. The launcher gets a road, power and water of its own
			// in the north, where its rockets (spawn radius 6) don't reach the city.
			GameHandler.getInstance().buyFeature(Features.getInstance().FEATURE_MILITARY.get());
			c.line("TransportCollector", "$road00", 18, 3, 26, 3);
			c.place("EnergyCollector", "$windturbine00", 23, 4);
			c.place("WaterCollector", "$waterpump00", 24, 4);
			c.line("MilitaryCollector", "$zonemilitary", 20, 4, 20, 4);
			launcher = c.place("MilitaryCollector", "$mltry_rocketlauncher00", 20, 4);
		}
		assertEquals("$mltry_rocketlauncher00", launcher.draft.id);

		RocketController rockets = (RocketController) ((DefaultTraffic) c.city.components[7]).flyingObjectHandler.controllers
				.get(1);
		for (int day = 0; day < 150 && rockets.objects.isEmpty(); day++) {
			c.days(1);
		}
		assertFalse(rockets.objects.isEmpty());
		FlyingObject rocket = rockets.objects.get(0);
		int targetX = City.unpackX((int) rocket.data);
		int targetY = City.unpackY((int) rocket.data);
		assertTrue(Math.max(Math.abs(targetX - 20), Math.abs(targetY - 4)) <= 6);
		int highest = 0;
		for (int i = 0; i < 100 && rockets.objects.contains(rocket); i++) {
			highest = Math.max(highest, rocket.height);
			c.time(200);
		}
		assertFalse(rockets.objects.contains(rocket));
		assertEquals(Math.round(launcher.draft.spawnHeight), highest);
		// It struck its target: a meteorite impact there.
		MeteoriteDisaster impact = ((DefaultCatastrophe) c.city.components[6]).getDisaster(MeteoriteDisaster.class);
		assertTrue(impact.isActive());
		int[] location = impact.getLocation();
		assertEquals(targetX, location[0]);
		assertEquals(targetY, location[1]);
	}

	@Test
	public void trafficIsSavedAndLoadedWithTheCity() {
		if (city != null && !Environment.getExternalStorageDirectory().equals(storage)) {
			// Founded in another test's storage, where this test's load list doesn't look
			city.closeWithSave();
			city = null;
		}
		PlayedCity c = city();
		awaitCar(c, null, 90);

		// Paused, so that nothing moves while the city is closed and opened again (the pause is saved with it)
		c.host.tap(PlayedCity.find(Host.guiOf(c.stage), DateIndicator.class).getChild(0));
		c.time(500);
		Map<Integer, String> saved = describe(c);
		assertFalse(saved.isEmpty());
		List<String> trains = describe(trains(c.city));
		List<String> ships = describe(ships(c.city));
		c.closeWithSave();

		// All there again, where they were (spawners may have added more at once).
		PlayedCity loaded = c.load();
		city = loaded;
		assertTrue(loaded.city != c.city);
		Map<Integer, String> restored = describe(loaded);
		for (Integer id : saved.keySet()) {
			assertEquals(saved.get(id), restored.get(id));
		}
		assertTrue(describe(trains(loaded.city)).containsAll(trains));
		assertTrue(describe(ships(loaded.city)).containsAll(ships));

		// and they drive on.
		loaded.host.tap(PlayedCity.find(Host.guiOf(loaded.stage), DateIndicator.class).getChild(1));
		assertTrue(drive(loaded));
	}
}
