package info.zenromex.theotown.theotownmod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.RankStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The simulation's jobs from the start (H1-H4, H6-H9): an easy city with a road, homes, shops, factories, a wind turbine, a
 * water pump and a pipe is founded from the region screen and left running for game days.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationJobTest {

	private static Host host;
	private static PlayedCity city;
	private static int cityMode;

	/** The city of the tests in the mode (a R.string.gamemode_* id), founded and built when another one is open. */
	static PlayedCity city(int mode) {
		if (city != null && cityMode == mode) {
			return city.resume();
		}
		if (host == null) {
			host = Host.start();
		} else {
			city.closeWithSave();
		}
		PlayedCity c = PlayedCity.found(host, mode);
		c.line("TransportCollector", "$road00", 2, 20, 22, 20);
		c.line("ZoneCollector", "$zoneresidential", 3, 21, 6, 23);
		c.line("ZoneCollector", "$zonecommercial", 15, 21, 19, 23);
		c.line("ZoneCollector", "$zoneindustrial", 15, 17, 20, 19);
		c.line("WaterCollector", "$pipe00", 3, 22, 19, 22);
		c.place("EnergyCollector", "$windturbine00", 10, 21);
		c.place("WaterCollector", "$waterpump00", 11, 21);
		city = c;
		cityMode = mode;
		return c;
	}

	static PlayedCity city() {
		return city(R.string.gamemode_easy);
	}

	static DefaultDate date(PlayedCity c) {
		return (DefaultDate) c.city.components[1];
	}

	static DefaultBudget budget(PlayedCity c) {
		return (DefaultBudget) c.city.components[0];
	}

	static int people(PlayedCity c) {
		return ((DefaultPeople) c.city.components[9]).getPeople();
	}

	static int count(PlayedCity c, BuildingType type) {
		int count = 0;
		for (Building building : c.city.buildings.getBuildingsOfType(type)) {
			count += building != null ? 1 : 0;
		}
		return count;
	}

	/** The first visible gadget of the (anonymous) class, by its name without package, or null. */
	static Gadget findByClass(Gadget gadget, String name) {
		if (gadget == null || !gadget.isVisible()) {
			return null;
		}
		if (Host.nameOf(gadget).equals(name)) {
			return gadget;
		}
		for (int i = 0; i < gadget.countChildren(); i++) {
			Gadget found = findByClass(gadget.getChild(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets days pass until the condition holds; fails after maxDays. */
	interface Condition {
		boolean holds();
	}

	static void await(PlayedCity c, int maxDays, Condition condition) {
		for (int day = 0; day < maxDays && !condition.holds(); day++) {
			c.days(1);
		}
		assertTrue("not within " + maxDays + " days", condition.holds());
	}

	@Test
	public void theDateRunsAtPlaySpeedInMonthsOfThirtyDays() {
		PlayedCity c = city();
		DefaultDate date = date(c);
		DefaultStatistics statistics = (DefaultStatistics) c.city.components[17];
		DateIndicator speeds = PlayedCity.find(Host.guiOf(c.stage), DateIndicator.class);

		// Paused, no day passes; at play speed one in two seconds.
		c.host.tap(speeds.getChild(0));
		assertEquals(2, date.speed);
		long day = date.absoluteDay;
		c.time(6000);
		assertEquals(day, date.absoluteDay);
		c.host.tap(speeds.getChild(1));
		assertEquals(0, date.speed);
		c.time(20000);
		// Each frame also takes the 16 ms the frame limiter waits: 200 frames are 23.2 s.
		assertEquals(day + 11, date.absoluteDay, 1);
		// Every component had its day: the statistics recorded the day that ended.
		assertEquals(date.absoluteDay - 1, statistics.getDay(statistics.countEntries(0) - 1, 0));

		// The 30th day of a month is followed by the first of the next.
		while (date.day != 30) {
			c.days(1);
		}
		int month = date.month;
		c.days(1);
		assertEquals(1, date.day);
		assertEquals(month % 12 + 1, date.month);
	}

	@Test
	public void zonedLandGrowsHousesThatPeopleMoveInto() {
		PlayedCity c = city();
		DefaultDemand demand = (DefaultDemand) c.city.components[10];

		await(c, 60, new Condition() {
			@Override
			public boolean holds() {
				return count(c(), BuildingType.RESIDENTIAL) >= 3 && people(c()) > 0;
			}
		});
		// Factories follow the shops, which need goods.
		await(c, 90, new Condition() {
			@Override
			public boolean holds() {
				return count(c(), BuildingType.INDUSTRIAL) > 0;
			}
		});
		assertEquals(Zone.INDUSTRIAL, c.city.getTile(c.city.buildings.getBuildingsOfType(BuildingType.INDUSTRIAL).get(0).x,
				c.city.buildings.getBuildingsOfType(BuildingType.INDUSTRIAL).get(0).y).zone);
		// Grown on the zone, from drafts that are unlocked
		for (Building house : c.city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
			assertEquals(Zone.RESIDENTIAL, c.city.getTile(house.x, house.y).zone);
			assertTrue(house.draft.isUnlocked());
		}
		float[] residential = demand.residential.clone();
		c.days(5);
		assertFalse(Arrays.equals(residential, demand.residential));

		// While a disaster is on, nothing new is built (a meteorite, far from the city).
		c.choose("CatastropheCollector", "$disaster_meteorite");
		c.show(27.5f, 12.5f, false);
		c.tapTile(27, 12);
		c.host.key("BACK");
		MeteoriteDisaster meteorite = ((DefaultCatastrophe) c.city.components[6]).getDisaster(MeteoriteDisaster.class);
		assertTrue(meteorite.isActive());
		int buildings = count(c, BuildingType.RESIDENTIAL) + count(c, BuildingType.COMMERCIAL);
		int activeDays = 0;
		for (; activeDays < 20 && meteorite.isActive(); activeDays++) {
			c.days(1);
			assertTrue(count(c, BuildingType.RESIDENTIAL) + count(c, BuildingType.COMMERCIAL) <= buildings);
		}
		assertTrue(activeDays > 1);
	}

	/** The city of the running test, for conditions */
	static PlayedCity c() {
		return city;
	}

	@Test
	public void theEstateChangesEachDayByAThirtiethOfTheMonthlyBalance() {
		PlayedCity c = city();
		DefaultBudget budget = budget(c);

		// Each day the budget works out the monthly balance; a thirtieth of it is added the day after next.
		c.days(1);
		long balance = balance(budget);
		c.days(1);
		long estate = budget.getEstate();
		c.days(1);
		assertEquals(balance / 30f, budget.getEstate() - estate, 1.5f);

		// Days of double income (as the daily present gives) double what the taxes bring.
		GameHandler.getInstance().doubleIncomeDays = 3;
		c.days(1);
		long doubled = balance(budget) + income(budget);
		c.days(1);
		estate = budget.getEstate();
		c.days(1);
		assertEquals(doubled / 30f, budget.getEstate() - estate, 1.5f);
	}

	static long income(DefaultBudget budget) {
		long income = 0;
		for (BudgetItem item : budget.getIncomeItems()) {
			income += item.getAmount();
		}
		return income;
	}

	/** The monthly balance the budget shows: income and spending items */
	static long balance(DefaultBudget budget) {
		long balance = income(budget);
		for (BudgetItem item : budget.getSpendingItems()) {
			balance += item.getAmount();
		}
		return balance;
	}

	@Test
	public void powerAndWaterReachTheBuildingsOnceTheirPlantsAreBuilt() {
		PlayedCity c = city();
		final Building turbine = c.city.getTile(10, 21).building;
		final Building pump = c.city.getTile(11, 21).building;
		assertEquals("$windturbine00", turbine.draft.id);

		// A house has neither power nor water until the turbine is built, and the pump runs on power.
		await(c, 60, new Condition() {
			@Override
			public boolean holds() {
				return count(c(), BuildingType.RESIDENTIAL) > 0;
			}
		});
		if (turbine.inConstruction()) {
			c.days(1);
			for (Building house : c.city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
				if (house.built) {
					assertFalse(house.hasPower);
				}
			}
		}
		await(c, 60, new Condition() {
			@Override
			public boolean holds() {
				return turbine.built && pump.built;
			}
		});
		c.days(2);
		// The turbine, once built, makes noise around it.
		DefaultInfluence influence = (DefaultInfluence) c.city.components[2];
		assertTrue(influence.getInfluence(10, 22, InfluenceType.NOISE.ordinal()) > 0);
		assertEquals(0f, influence.getInfluence(26, 5, InfluenceType.NOISE.ordinal()), 0f);
		assertTrue(turbine.isWorking());
		assertTrue(pump.isWorking());
		for (Building building : c.city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
			assertTrue(building.hasPower);
			assertTrue(building.hasWater);
		}

		// A police station far from the zones, the turbine and the pipe gets neither.
		c.line("TransportCollector", "$road00", 24, 4, 28, 4);
		Building police = c.place("PoliceCollector", "$police00", 26, 5);
		await(c, 40, new Condition() {
			@Override
			public boolean holds() {
				return c().city.getTile(26, 5).building.built;
			}
		});
		c.days(2);
		assertFalse(police.hasPower);
		assertFalse(police.hasWater);
		assertFalse(police.isWorking());
	}

	@Test
	public void weatherFollowsTheGameTime() {
		PlayedCity c = city();
		DefaultWeather weather = (DefaultWeather) c.city.components[12];
		DefaultDate date = date(c);
		DateIndicator speeds = PlayedCity.find(Host.guiOf(c.stage), DateIndicator.class);

		int time = weather.time;
		int animation = date.animationTime;
		c.time(3000);
		assertTrue(weather.time > time);
		assertEquals(date.animationTime - animation, weather.time - time);

		// Paused, the weather stands still.
		c.host.tap(speeds.getChild(0));
		time = weather.time;
		c.time(3000);
		assertEquals(time, weather.time);
		c.host.tap(speeds.getChild(1));

		// While it rains, the rain sound loops; dry weather ends it.
		Map<Integer, ?> loops = ReflectionHelpers.getField(c.city.components[15], "idToSoundSource");
		for (int i = 0; i < 300 && rain(weather) <= 0; i++) {
			c.time(1000);
		}
		assertTrue(rain(weather) > 0);
		assertNotNull(ReflectionHelpers.getField(weather, "soundSource"));
		assertTrue(loops.containsKey(Resources.SOUND_RAIN));
		for (int i = 0; i < 300 && rain(weather) >= 0; i++) {
			c.time(1000);
		}
		c.time(200);
		assertNull(ReflectionHelpers.getField(weather, "soundSource"));
		assertFalse(loops.containsKey(Resources.SOUND_RAIN));
	}

	static float rain(DefaultWeather weather) {
		return ReflectionHelpers.callInstanceMethod(weather, "getRain");
	}

	@Test
	public void aNewRankShowsTheRankPageAndABuildingUnlocksAnother() {
		PlayedCity c = city();
		final BuildingDraft weatherMachine = (BuildingDraft) Drafts.ALL.get("$weather_machine00");
		assertFalse(weatherMachine.isUnlocked());

		// 30 people make a hamlet: the rank page comes up and pays its award.
		if (c.city.rank.ordinal == 0) {
			for (int day = 0; day < 120 && !(c.host.top() instanceof RankStage); day++) {
				c.time(2000);
			}
			assertTrue(c.host.top() instanceof RankStage);
			assertEquals("$rnk_hamlet", c.city.rank.id);
			assertTrue(people(c) >= 30);
			c.acknowledgeRank();
		}

		// A working town hall unlocks the weather machine, and a notice tells so.
		c.place("PublicCollector", "$townhall00", 12, 18);
		await(c, 80, new Condition() {
			@Override
			public boolean holds() {
				return weatherMachine.isUnlocked();
			}
		});
		// The notification bar shows one notice at a time: those before it are closed.
		final String notice = String.format(PlayedCity.tr(c.host, R.string.notify_requirementbuilding), "Weather machine");
		await(c, 20, new Condition() {
			@Override
			public boolean holds() {
				Gadget close = findByClass(Host.guiOf(c().stage), "NotificationBar$2");
				if (c().host.find(notice) == null && close != null) {
					c().host.tap(close);
				}
				return c().host.find(notice) != null;
			}
		});
	}

	@Test
	public void statisticsRecordOneValueADay() {
		PlayedCity c = city();
		DefaultStatistics statistics = (DefaultStatistics) c.city.components[17];
		int entries = statistics.countEntries(0);
		c.days(3);
		assertEquals(entries + 3, statistics.countEntries(0));
		int last = entries + 2;
		// The value at the end of each day, with that day
		assertEquals(date(c).absoluteDay - 1, statistics.getDay(last, 0));
		assertEquals(people(c), statistics.getValue(last, 0));
		assertEquals(budget(c).getEstate(), statistics.getValue(last, 13));
		assertEquals(c.city.roads.size(), statistics.getValue(last, 19));
	}

	@Test
	public void aNuclearPlantThatLosesItsWaterCatchesFire() {
		// In sandbox, where the plant needs no rank
		PlayedCity c = city(R.string.gamemode_sandbox);
		// Up north, away from the pipe along the main road; the plant powers its pump.
		c.line("TransportCollector", "$road00", 18, 3, 26, 3);
		Building plant = c.place("EnergyCollector", "$nuclearplant00", 20, 4);
		c.place("WaterCollector", "$waterpump00", 23, 4);
		c.days(7);
		assertTrue(plant.isWorking());
		assertFalse(plant.burning);

		c.demolish(23, 4);
		await(c, 5, new Condition() {
			@Override
			public boolean holds() {
				return c().city.getTile(20, 4).building.burning;
			}
		});
		assertFalse(plant.hasWater);
		// While it burns, the day is stamped as one with a disaster, which holds off the automatic ones.
		c.days(1);
		assertTrue(((DefaultCatastrophe) c.city.components[6]).lastDisaster >= date(c).absoluteDay - 1);
		assertTrue(((DefaultCatastrophe) c.city.components[6]).getDisaster(FireDisaster.class).isActive());
	}
}
