package info.zenromex.theotown.theotownmod.components;

import static info.zenromex.theotown.theotownmod.components.SimulationJobTest.date;
import static info.zenromex.theotown.theotownmod.components.SimulationJobTest.people;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A city that grows (H2, H4, H9) from the start: an easy city over the small map's dry land, homes left of the middle
 * road, shops right of it, factories along the south, a pipe network with two pumps that reaches every zone, wind
 * turbines, a school, a high school and parks, is founded from the region screen and left running for game days.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowingCityJobTest {

	private static Player p;
	private static Building school;

	static City city() {
		if (p != null) {
			return p.city();
		}
		p = Player.start();
		final City city = p.found("1", null, GameMode.EASY).city;
		p.line("TransportCollector", "$road00", 11, 1, 11, 24);
		for (int y = 4; y <= 20; y += 8) {
			p.line("TransportCollector", "$road00", 1, y, 22, y);
		}
		p.line("ZoneCollector", "$zoneresidential", 1, 1, 10, 3);
		p.line("ZoneCollector", "$zoneresidential", 1, 5, 10, 11);
		p.line("ZoneCollector", "$zoneresidential", 1, 13, 10, 19);
		p.line("ZoneCollector", "$zonecommercial", 12, 1, 22, 3);
		p.line("ZoneCollector", "$zonecommercial", 12, 5, 22, 8);
		p.line("ZoneCollector", "$zonecommercial", 13, 9, 22, 11);
		p.line("ZoneCollector", "$zoneindustrial", 1, 21, 10, 24);
		p.line("ZoneCollector", "$zoneindustrial", 12, 21, 22, 24);
		// Water reaches four tiles from a pipe; the pumps stand by the road and the pipes.
		p.line("WaterCollector", "$pipe00", 11, 2, 11, 23);
		for (int y : new int[] { 2, 8, 16, 23 }) {
			p.line("WaterCollector", "$pipe00", 1, y, 22, y);
		}
		p.place("WaterCollector", "$waterpump00", 12, 17);
		p.place("WaterCollector", "$waterpump00", 12, 19);
		for (int x = 13; x <= 20; x++) {
			p.place("EnergyCollector", "$windturbine00", x, 19);
		}
		school = p.place("EducationCollector", "$school02", 12, 13);
		p.place("ParkCollector", "$park00", 12, 9);
		p.place("ParkCollector", "$park00", 12, 11);
		// Homes of the second level need both schools; the high school comes with the rank of a small village.
		p.await(150, new Player.Condition() {
			@Override
			public boolean holds() {
				return city.rank.ordinal >= 2;
			}
		});
		p.place("EducationCollector", "$school01", 14, 13);
		return city;
	}

	@Test
	public void withWaterToSpareEveryBuildingHasWaterAndEducatedPeopleFillTheSchool() {
		final City city = city();
		final DefaultPeople people = (DefaultPeople) city.components[9];
		// Each home of seven needs a school place, and the places the school gives let educated people move in.
		p.await(300, new Player.Condition() {
			@Override
			public boolean holds() {
				return people(city) >= 300 && people.getPeople(1) > 0 && school.usedAspectAmount[0] > 0;
			}
		});
		// Each building is counted once, so the pumps make more than all of them use.
		DefaultWater water = (DefaultWater) city.components[8];
		assertTrue(water.consumedWater(-1) < water.availableWater());
		for (Building building : city.buildings) {
			if (building.built && building.getWater() < 0) {
				assertTrue(building + " has no water", building.hasWater);
			}
		}
	}

	@Test
	public void aCityOf350PeopleCatchesFireByItself() {
		final City city = city();
		DefaultCatastrophe catastrophe = (DefaultCatastrophe) city.components[6];
		FireDisaster fire = catastrophe.getDisaster(FireDisaster.class);
		assertTrue(Settings.catastrophes && Settings.disasterFire);
		p.await(600, new Player.Condition() {
			@Override
			public boolean holds() {
				return people(city) >= 350;
			}
		});
		// A fire breaks out at random, more likely the more people live in the city.
		long lastDisaster = catastrophe.lastDisaster;
		for (int day = 0; day < 6000 && !fire.isActive(); day++) {
			lastDisaster = catastrophe.lastDisaster;
			p.days(1);
		}
		assertTrue(fire.isActive());
		assertTrue(people(city) >= 350);
		assertTrue(date(city).absoluteDay - lastDisaster >= 13);
	}
}
