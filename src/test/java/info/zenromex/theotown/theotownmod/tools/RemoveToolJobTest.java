package info.zenromex.theotown.theotownmod.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.CityDriver;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job E6: the remove tab's removers, from the start in a new city of easy mode. */
@RunWith(RobolectricTestRunner.class)
public class RemoveToolJobTest {

	private static CityDriver city;

	private static CityDriver city() {
		if (city == null) {
			Host host = Host.start();
			city = new CityDriver(host).create(R.string.gamemode_easy);
		}
		return city;
	}

	private static long estate() {
		return ((Budget) city.city.components[0]).getEstate();
	}

	private static Tile tile(int x, int y) {
		return city.city.getTile(x, y);
	}

	@Before
	public void resumeClock() {
		CityDriver.resumeClock();
	}

	@After
	public void keepClock() {
		CityDriver.keepClock();
	}

	@Test
	public void aDragTakesOneItemOffEachTileAndRefundsHalfABuilding() {
		city();
		// A road with a wire across it, a small mountain below it, a tree at 2|12
		city.drag("cmdTransportCollector", "$road00", 2, 13, 8, 13);
		city.drag("cmdEnergyCollector", "$wire00", 6, 12, 6, 14);
		city.build("cmdDecorationCollector", "$decosmallmountain00", 3, 14);
		assertNotNull(tile(2, 12).tree);
		assertNotNull(tile(6, 13).wire);
		assertNotNull(tile(4, 15).building);
		long before = estate();
		// Half the price one more mountain would cost now; the wire goes as one line and refunds half its price once
		Budget budget = (Budget) city.city.components[0];
		int refund = budget.getPrice(tile(3, 14).building.draft, 1) / 2 + tile(6, 13).wire.draft.price / 2;

		city.host.tap("cmdRemoveCollector");
		city.host.tap("cmdSelectableSelect$Remove$All");
		city.tapTile(2, 12);
		city.tapTile(8, 14);

		assertNull(tile(2, 12).tree);
		assertNull(tile(3, 13).getRoad(0));
		assertNull(tile(4, 15).building);
		assertNull(tile(6, 13).wire);
		assertNull(tile(6, 14).wire);
		// The wire went first on the crossing; its road stays for the next drag
		assertNotNull(tile(6, 13).getRoad(0));
		assertEquals(before + refund, estate());

		city.tapTile(6, 13);
		city.tapTile(6, 13);
		assertNull(tile(6, 13).getRoad(0));
	}

	@Test
	public void aRectangleOfMoreThan15TilesRemovesNothing() {
		city();
		city.drag("cmdTransportCollector", "$road00", 2, 17, 12, 17);
		city.host.tap("cmdRemoveCollector");
		city.host.tap("cmdSelectableSelect$Remove$All");
		city.tapTile(2, 17);
		city.tapTile(12, 2);

		assertNotNull(tile(2, 17).getRoad(0));
		assertNotNull(tile(12, 17).getRoad(0));
	}

	@Test
	public void theZoneRemoverUnzonesAndThePipeRemoverTakesOnlyPipes() {
		city();
		city.openTab("cmdZoneCollector");
		city.select("$zoneresidential");
		city.tapTile(9, 15);
		city.tapTile(11, 16);
		city.drag("cmdWaterCollector", "$pipe00", 9, 18, 12, 18);
		city.drag("cmdTransportCollector", "$road00", 9, 19, 12, 19);
		assertEquals(Zone.RESIDENTIAL, tile(10, 16).zone);
		assertNotNull(tile(10, 18).pipe);

		city.host.tap("cmdRemoveCollector");
		city.select("cmdSelectableSelect$Remove$Zone");
		city.tapTile(9, 15);
		city.tapTile(11, 16);
		assertEquals(Zone.NONE, tile(10, 16).zone);

		city.host.tap("cmdRemoveCollector");
		city.select("cmdSelectableSelect$Remove$Pipe");
		city.tapTile(9, 18);
		city.tapTile(12, 19);
		assertNull(tile(10, 18).pipe);
		assertTrue(tile(10, 19).hasRoad());
	}
}
