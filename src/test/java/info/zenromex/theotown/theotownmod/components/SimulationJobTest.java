package info.zenromex.theotown.theotownmod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.RankStage;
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

	private static Player p;

	/** The city of the tests in the mode, founded and built when another one is open. */
	static City city(GameMode mode) {
		p = Player.start();
		if (p.inCity("1", mode)) {
			mainStreet(p);
			p.line("ZoneCollector", "$zoneindustrial", 15, 17, 20, 19);
		}
		return p.city();
	}

	/** Builds a main road along y = 20 with homes and shops below it, a pipe, a wind turbine and a water pump. */
	public static void mainStreet(Player p) {
		p.line("TransportCollector", "$road00", 2, 20, 22, 20);
		p.line("ZoneCollector", "$zoneresidential", 3, 21, 6, 23);
		p.line("ZoneCollector", "$zonecommercial", 15, 21, 19, 23);
		p.line("WaterCollector", "$pipe00", 3, 22, 19, 22);
		p.place("EnergyCollector", "$windturbine00", 10, 21);
		p.place("WaterCollector", "$waterpump00", 11, 21);
	}

	static City city() {
		return city(GameMode.EASY);
	}

	static DefaultDate date(City city) {
		return (DefaultDate) city.components[1];
	}

	static int people(City city) {
		return ((DefaultPeople) city.components[9]).getPeople();
	}

	static int count(City city, BuildingType type) {
		int count = 0;
		for (Building building : city.buildings.getBuildingsOfType(type)) {
			count += building != null ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theDateRunsAtPlaySpeedInMonthsOfThirtyDays() {
		City city = city();
		DefaultDate date = date(city);
		DefaultStatistics statistics = (DefaultStatistics) city.components[17];

		// At play speed a day passes in two seconds.
		assertEquals(0, date.speed);
		long day = date.absoluteDay;
		p.play(200, 100);
		// Each frame also takes the 16 ms the frame limiter waits: 200 frames are 23.2 s.
		assertEquals(day + 11, date.absoluteDay, 1);
		// Every component had its day: the statistics recorded the day that ended.
		assertEquals(date.absoluteDay - 1, statistics.getDay(statistics.countEntries(0) - 1, 0));

		// The 30th day of a month is followed by the first of the next.
		while (date.day != 30) {
			p.days(1);
		}
		int month = date.month;
		p.days(1);
		assertEquals(1, date.day);
		assertEquals(month % 12 + 1, date.month);
	}

	@Test
	public void zonedLandGrowsHousesThatPeopleMoveInto() {
		final City city = city();
		DefaultDemand demand = (DefaultDemand) city.components[10];

		p.await(60, new Player.Condition() {
			@Override
			public boolean holds() {
				return count(city, BuildingType.RESIDENTIAL) >= 3 && people(city) > 0;
			}
		});
		// Factories follow the shops, which need goods.
		p.await(90, new Player.Condition() {
			@Override
			public boolean holds() {
				return count(city, BuildingType.INDUSTRIAL) > 0;
			}
		});
		Building factory = city.buildings.getBuildingsOfType(BuildingType.INDUSTRIAL).get(0);
		assertEquals(Zone.INDUSTRIAL, city.getTile(factory.x, factory.y).zone);
		// Grown on the zone, from drafts that are unlocked
		for (Building house : city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
			assertEquals(Zone.RESIDENTIAL, city.getTile(house.x, house.y).zone);
			assertTrue(house.draft.isUnlocked());
		}
		float[] residential = demand.residential.clone();
		p.days(5);
		assertFalse(Arrays.equals(residential, demand.residential));

		// While a disaster is on, nothing new is built (a meteorite, far from the city).
		p.use("CatastropheCollector", "$disaster_meteorite", 27, 12);
		MeteoriteDisaster meteorite = ((DefaultCatastrophe) city.components[6]).getDisaster(MeteoriteDisaster.class);
		assertTrue(meteorite.isActive());
		int buildings = count(city, BuildingType.RESIDENTIAL) + count(city, BuildingType.COMMERCIAL);
		int activeDays = 0;
		for (; activeDays < 20 && meteorite.isActive(); activeDays++) {
			p.days(1);
			assertTrue(count(city, BuildingType.RESIDENTIAL) + count(city, BuildingType.COMMERCIAL) <= buildings);
		}
		assertTrue(activeDays > 1);
	}

	@Test
	public void theEstateChangesEachDayByAThirtiethOfTheMonthlyBalance() {
		DefaultBudget budget = (DefaultBudget) city().components[0];

		// Each day the budget works out the monthly balance; a thirtieth of it is added the day after next.
		p.days(1);
		long balance = balance(budget);
		p.days(1);
		long estate = budget.getEstate();
		p.days(1);
		assertEquals(balance / 30f, budget.getEstate() - estate, 1.5f);

		// Days of double income (as the daily present gives) double what the taxes bring. The budget's worker works out
		// the balance beside the day's turn, so the days around the one measured are doubled too.
		GameHandler.getInstance().doubleIncomeDays = 6;
		p.days(2);
		long doubled = balance(budget) + income(budget);
		p.days(1);
		estate = budget.getEstate();
		p.days(1);
		assertEquals(doubled / 30f, budget.getEstate() - estate, 1.5f);
		GameHandler.getInstance().doubleIncomeDays = 0;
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
		final City city = city();
		final Building turbine = city.getTile(10, 21).building;
		final Building pump = city.getTile(11, 21).building;
		assertEquals("$windturbine00", turbine.draft.id);

		// A house has neither power nor water until the turbine is built, and the pump runs on power.
		p.await(60, new Player.Condition() {
			@Override
			public boolean holds() {
				return count(city, BuildingType.RESIDENTIAL) > 0;
			}
		});
		if (turbine.inConstruction()) {
			p.days(1);
			for (Building house : city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
				if (house.built) {
					assertFalse(house.hasPower);
				}
			}
		}
		p.await(60, new Player.Condition() {
			@Override
			public boolean holds() {
				return turbine.built && pump.built;
			}
		});
		p.days(2);
		// The turbine, once built, makes noise around it.
		DefaultInfluence influence = (DefaultInfluence) city.components[2];
		assertTrue(influence.getInfluence(10, 22, InfluenceType.NOISE.ordinal()) > 0);
		assertEquals(0f, influence.getInfluence(26, 5, InfluenceType.NOISE.ordinal()), 0f);
		assertTrue(turbine.isWorking());
		assertTrue(pump.isWorking());
		for (Building building : city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL)) {
			assertTrue(building.hasPower);
			assertTrue(building.hasWater);
		}
	}

	@Test
	public void weatherFollowsTheGameTime() {
		City city = city();
		DefaultWeather weather = (DefaultWeather) city.components[12];
		DefaultDate date = date(city);
		DateIndicator speeds = p.find(DateIndicator.class);

		int time = weather.time;
		int animation = date.animationTime;
		p.play(30, 100);
		assertTrue(weather.time > time);
		assertEquals(date.animationTime - animation, weather.time - time);

		// Paused, the weather stands still.
		p.host.tap(speeds.getChild(0));
		time = weather.time;
		p.play(30, 100);
		assertEquals(time, weather.time);
		p.host.tap(speeds.getChild(1));

		// While it rains, the rain sound loops; dry weather ends it.
		Map<Integer, ?> loops = ReflectionHelpers.getField(city.components[15], "idToSoundSource");
		for (int i = 0; i < 300 && rain(weather) <= 0; i++) {
			p.play(10, 100);
		}
		assertTrue(rain(weather) > 0);
		assertNotNull(ReflectionHelpers.getField(weather, "soundSource"));
		assertTrue(loops.containsKey(Resources.SOUND_RAIN));
		for (int i = 0; i < 300 && rain(weather) >= 0; i++) {
			p.play(10, 100);
		}
		p.play(2, 100);
		assertNull(ReflectionHelpers.getField(weather, "soundSource"));
		assertFalse(loops.containsKey(Resources.SOUND_RAIN));
	}

	static float rain(DefaultWeather weather) {
		return ReflectionHelpers.callInstanceMethod(weather, "getRain");
	}

	@Test
	public void aNewRankShowsTheRankPageAndABuildingUnlocksAnother() {
		City city = city();
		final BuildingDraft weatherMachine = (BuildingDraft) Drafts.ALL.get("$weather_machine00");
		assertFalse(weatherMachine.isUnlocked());

		// 30 people make a hamlet: the rank page comes up and pays its award.
		if (city.rank.ordinal == 0) {
			for (int day = 0; day < 120 && !(p.host.top() instanceof RankStage); day++) {
				p.play(20, 100);
			}
			assertTrue(p.host.top() instanceof RankStage);
			assertEquals("$rnk_hamlet", city.rank.id);
			assertTrue(people(city) >= 30);
			p.acknowledgeRank();
		}

		// A working town hall unlocks the weather machine, and a notice tells so.
		p.place("PublicCollector", "$townhall00", 12, 18);
		p.await(80, new Player.Condition() {
			@Override
			public boolean holds() {
				return weatherMachine.isUnlocked();
			}
		});
		// The notification bar shows one notice at a time: those before it are closed.
		final String notice = String.format(p.text(R.string.notify_requirementbuilding), "Weather machine");
		p.await(20, new Player.Condition() {
			@Override
			public boolean holds() {
				if (p.host.find(notice) == null) {
					p.tapNotificationAction();
				}
				return p.host.find(notice) != null;
			}
		});
	}

	@Test
	public void statisticsRecordOneValueADay() {
		City city = city();
		DefaultStatistics statistics = (DefaultStatistics) city.components[17];
		int entries = statistics.countEntries(0);
		p.days(3);
		assertEquals(entries + 3, statistics.countEntries(0));
		int last = entries + 2;
		// The value at the end of each day, with that day
		assertEquals(date(city).absoluteDay - 1, statistics.getDay(last, 0));
		assertEquals(people(city), statistics.getValue(last, 0));
		assertEquals(((DefaultBudget) city.components[0]).getEstate(), statistics.getValue(last, 13));
		assertEquals(city.roads.size(), statistics.getValue(last, 19));
	}

	@Test
	public void aNuclearPlantThatLosesItsWaterCatchesFire() {
		// In sandbox, where the plant needs no rank
		final City city = city(GameMode.SANDBOX);
		// Up north, away from the pipe along the main road; the plant powers its pump.
		p.line("TransportCollector", "$road00", 18, 3, 26, 3);
		Building plant = p.place("EnergyCollector", "$nuclearplant00", 20, 4);
		p.place("WaterCollector", "$waterpump00", 23, 4);
		p.days(7);
		assertTrue(plant.isWorking());
		assertFalse(plant.burning);

		p.line("RemoveCollector", "$Remove$All", 23, 4, 23, 4);
		p.await(5, new Player.Condition() {
			@Override
			public boolean holds() {
				return city.getTile(20, 4).building.burning;
			}
		});
		assertFalse(plant.hasWater);
		// While it burns, the day is stamped as one with a disaster, which holds off the automatic ones.
		p.days(1);
		assertTrue(((DefaultCatastrophe) city.components[6]).lastDisaster >= date(city).absoluteDay - 1);
		assertTrue(((DefaultCatastrophe) city.components[6]).getDisaster(FireDisaster.class).isActive());
	}
}
