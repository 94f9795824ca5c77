package info.zenromex.theotown.theotownmod.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultSigns;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Sign;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The build tools from the start (jobs E1-E5): in a city founded from the region, a tool is chosen in the build
 * menu and used with taps on the map (first and last tile of a rectangle or line; a building is placed where the
 * view is centred and confirmed with the tool's OK button). Native graphics give the fonts their sizes, by which
 * a tap finds a sign.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildToolJobTest {

	private static Player p;

	private static long estate(City city) {
		return ((Budget) city.components[0]).getEstate();
	}

	/** A city of the mode on screen, paused (the first speed button), so that the day and the budget stand still. */
	private static City paused(GameMode mode) {
		p = Player.start();
		p.inCity("d1", mode);
		City city = p.city();
		p.host.tap(p.find(DateIndicator.class).getChild(0));
		return city;
	}

	@Test
	public void terrainToolsReshapeTheLandAndPlantTrees() {
		City city = paused(GameMode.EASY);
		long money = estate(city);

		p.line("TerrainCollector", "$terrainwater", 14, 22, 16, 23);
		for (int x = 14; x <= 16; x++) {
			assertTrue(city.getTile(x, 22).ground.isWater());
			assertTrue(city.getTile(x, 23).ground.isWater());
		}
		assertEquals(money - 6 * 1000, estate(city));

		// Water over water converts nothing and costs nothing.
		p.line("TerrainCollector", "$terrainwater", 14, 22, 15, 22);
		assertEquals(money - 6 * 1000, estate(city));

		p.line("TerrainCollector", "$terrainland", 14, 23, 16, 23);
		assertFalse(city.getTile(15, 23).ground.isWater());
		assertTrue(city.getTile(15, 22).ground.isWater());
		assertEquals(money - 9 * 1000, estate(city));

		p.line("TerrainCollector", "$ground02", 20, 22, 21, 22);
		assertEquals("$ground02", city.getTile(21, 22).ground.draft.id);

		money = estate(city);
		p.line("TerrainCollector", "$tree00", 8, 24, 10, 26);
		for (int x = 8; x <= 10; x++) {
			for (int y = 24; y <= 26; y++) {
				assertEquals("$tree00", city.getTile(x, y).tree.draft.id);
			}
		}
		assertEquals(money - 9 * 20, estate(city));
	}

	@Test
	public void everyBeachTilePaidForGetsABeach() {
		City city = paused(GameMode.EASY);
		long money = estate(city);
		// 24|5 touches the lake, the two tiles below it do not
		p.line("ParkCollector", "$beach00", 24, 5, 24, 7);
		assertEquals("$beachnearwater00", city.getTile(24, 5).building.draft.id);
		assertEquals("$beach00", city.getTile(24, 6).building.draft.id);
		assertEquals("$beach00", city.getTile(24, 7).building.draft.id);
		// 100 a beach, and a fifth of that more for each one before it
		assertEquals(money - 3 * 100 - (1 + 2) * 20, estate(city));
	}

	@Test
	public void transportToolsBuildRoadsBridgesBusStopsRailsAndStations() {
		City city = paused(GameMode.EASY);
		long money = estate(city);

		// Row 8 crosses a channel at x = 16: a dirt road has no bridge, a town road bridges it.
		p.line("TransportCollector", "$road00", 12, 8, 20, 8);
		assertFalse(city.getTile(12, 8).hasRoad());
		assertEquals(money, estate(city));

		p.line("TransportCollector", "$road01", 12, 8, 20, 8);
		for (int x = 12; x <= 20; x++) {
			assertTrue("road at " + x, city.getTile(x, 8).hasRoad());
		}
		// the road over the water is the bridge
		assertTrue(city.getTile(16, 8).ground.isWater());
		// 8 tiles of road at 25 and the bridge at 100
		assertEquals(money - 8 * 25 - 100, estate(city));

		// A bus stop goes on a road, not on bare land.
		money = estate(city);
		p.use("TransportCollector", "$busstop00", 19, 9);
		assertEquals(0, city.busStops.size());
		p.tapTile(19, 8);
		assertEquals(1, city.busStops.size());
		assertNotNull(city.getTile(19, 8).getRoad(0).busStop);
		assertEquals(money - 50, estate(city));

		money = estate(city);
		p.line("TransportCollector", "$rail00", 10, 27, 18, 27);
		for (int x = 10; x <= 18; x++) {
			assertNotNull("rail at " + x, city.getTile(x, 27).rail[1]);
		}
		// 30 for each of the 8 steps between the 9 tiles
		assertEquals(money - 8 * 30, estate(city));

		money = estate(city);
		Building station = p.place("TransportCollector", "$railwaystation00", 22, 24);
		assertEquals("$railwaystation00", station.draft.id);
		assertEquals(money - 3000, estate(city));
	}

	@Test
	public void zoneToolMarksZonesOnLandOnly() {
		City city = paused(GameMode.EASY);
		long money = estate(city);

		p.line("ZoneCollector", "$zoneresidential", 4, 28, 7, 30);
		for (int x = 4; x <= 7; x++) {
			for (int y = 28; y <= 30; y++) {
				assertEquals(Zone.RESIDENTIAL, city.getTile(x, y).zone);
			}
		}
		// Automatic roads run along the near sides: 12 zone tiles at 100 (no residential zone yet), 8 road tiles at 10.
		assertTrue(city.getTile(3, 28).hasRoad());
		assertTrue(city.getTile(5, 27).hasRoad());
		assertEquals(money - 12 * 100 - 8 * 10, estate(city));

		// Water takes no zone.
		money = estate(city);
		p.line("ZoneCollector", "$zonecommercial", 20, 2, 22, 3);
		assertEquals(Zone.NONE, city.getTile(21, 2).zone);
		assertEquals(money, estate(city));
	}

	@Test
	public void powerAndWaterReachAServiceBuildingThroughWiresAndPipes() {
		City city = paused(GameMode.EASY);

		p.line("TransportCollector", "$road00", 2, 21, 26, 21);
		long money = estate(city);
		Building turbine = p.place("EnergyCollector", "$windturbine00", 3, 20);
		assertEquals(money - 1200, estate(city));
		Building police = p.place("PoliceCollector", "$police00", 25, 20);
		// Within the turbine's reach, the pump gets power to work.
		Building pump = p.place("WaterCollector", "$waterpump00", 7, 20);
		assertNotNull(turbine);
		assertNotNull(pump);
		assertNotNull(police);

		// Built and simulated for 40 days, the station far from both stays without power and water, and does not work.
		p.host.tap(p.find(DateIndicator.class).getChild(1));
		p.play(40, 2100);
		assertFalse(police.inConstruction());
		waitFor(police, false);
		assertFalse(police.isWorking());

		p.line("EnergyCollector", "$wire00", 3, 19, 25, 19);
		assertNotNull(city.getTile(14, 19).wire);
		// Water runs along the pipe from the pump's own pipe piece, so the pipe starts next to the pump.
		p.line("WaterCollector", "$pipe00", 8, 20, 24, 20);
		assertNotNull(city.getTile(14, 20).pipe);
		waitFor(police, true);
		assertTrue(city.getTile(14, 19).hasPower);
	}

	/** Lets days pass until the utility workers have given the building power and water (or not). */
	private static void waitFor(final Building building, final boolean supplied) {
		p.await(200, new Player.Condition() {
			@Override
			public boolean holds() {
				return building.hasPower == supplied && building.hasWater == supplied;
			}
		});
	}

	@Test
	public void aBuildingBeyondTheBudgetAsksForMoneyAndIsNotBuilt() {
		City city = paused(GameMode.HARD);

		p.place("EnergyCollector", "$coalplant00", 8, 24);
		long money = estate(city);
		int buildings = city.buildings.size();
		p.place("EnergyCollector", "$coalplant00", 20, 24);
		BuyOrVideoDialog offer = p.find(BuyOrVideoDialog.class);
		assertNotNull(offer);
		p.host.key("BACK");
		assertFalse(offer.isVisible());
		assertEquals(buildings, city.buildings.size());
		assertEquals(money, estate(city));
	}

	@Test
	public void signsArePlacedEditedAndDeleted() {
		p = Player.start();
		p.inCity("d1", GameMode.EASY);
		City city = p.city();
		Host host = p.host;
		List<Sign> signs = ReflectionHelpers.getField(city.components[18], "signs");
		int count = signs.size();

		p.use("DecorationCollector", "sign_tool", 18, 25);
		// An empty text cannot be confirmed.
		host.type("");
		assertNull(host.find(p.text(R.string.dialog_rename_cmdok)));
		host.type("Main street");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertEquals(count + 1, signs.size());
		Sign sign = signs.get(count);
		assertEquals("Main street", sign.text);
		assertEquals(18f, sign.x, 0f);
		assertEquals(25f, sign.y, 0f);

		// A tap on the sign's text edits it.
		DefaultSigns component = (DefaultSigns) city.components[18];
		float sx = city.iso.isoToAbsX(18, 25), sy = city.iso.isoToAbsY(18, 25) - 3;
		assertSame(sign, component.getSignAt(Math.round(sx), Math.round(sy)));
		host.tap(sx, sy);
		host.type("Harbour road");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertEquals("Harbour road", sign.text);
		assertEquals(count + 1, signs.size());

		host.tap(sx, sy);
		host.tap(p.text(R.string.dialog_editsign_delete));
		assertEquals(count, signs.size());
	}
}
