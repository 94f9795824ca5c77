package info.zenromex.theotown.theotownmod.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.Files;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job E6: the remove tab's removers, from the start in a new city of easy mode. */
@RunWith(RobolectricTestRunner.class)
public class RemoveToolJobTest {

	private static Player p;

	private static City city() {
		if (p == null) {
			// A plugin's rail on the ground (the game's own railway is elevated), loaded at the start
			File dir = new File(Resources.getPluginDir(), "tram");
			dir.mkdirs();
			assertTrue(Files.writeTextFile(new File(dir, "tram.json"), "[{\"id\": \"$tram00\", \"type\": \"rail\", "
					+ "\"price\": 30, \"monthly price\": 1, \"frames\": [{\"steal\": \"$rail00\", \"count\": -1}]}]"));
		}
		p = Player.start();
		p.inCity("1234", GameMode.EASY);
		return p.city();
	}

	private static long estate() {
		return ((Budget) p.city().components[0]).getEstate();
	}

	@Test
	public void aDragTakesOneItemOffEachTileAndRefundsHalfABuilding() {
		City city = city();
		// A road with a wire across it, a small mountain below it, a tree at 2|12
		p.line("TransportCollector", "$road00", 2, 13, 8, 13);
		p.line("EnergyCollector", "$wire00", 6, 12, 6, 14);
		p.place("DecorationCollector", "$decosmallmountain00", 3, 14);
		p.line("TerrainCollector", "$tree00", 2, 12, 2, 12);
		assertNotNull(city.getTile(2, 12).tree);
		assertNotNull(city.getTile(6, 13).wire);
		assertNotNull(city.getTile(4, 15).building);
		long before = estate();
		// Half the price one more mountain would cost now; the wire goes as one line and refunds half its price once
		Budget budget = (Budget) city.components[0];
		int refund = budget.getPrice(city.getTile(3, 14).building.draft, 1) / 2 + city.getTile(6, 13).wire.draft.price / 2;

		p.line("RemoveCollector", "$Remove$All", 2, 12, 8, 14);

		assertNull(city.getTile(2, 12).tree);
		assertNull(city.getTile(3, 13).getRoad(0));
		assertNull(city.getTile(4, 15).building);
		assertNull(city.getTile(6, 13).wire);
		assertNull(city.getTile(6, 14).wire);
		// The wire went first on the crossing; its road stays for the next drag
		assertNotNull(city.getTile(6, 13).getRoad(0));
		assertEquals(before + refund, estate());

		p.tapTile(6, 13);
		p.tapTile(6, 13);
		assertNull(city.getTile(6, 13).getRoad(0));
	}

	@Test
	public void aRectangleOfMoreThan15TilesRemovesNothing() {
		City city = city();
		p.line("TransportCollector", "$road00", 2, 17, 12, 17);
		p.line("RemoveCollector", "$Remove$All", 2, 17, 12, 2);

		assertNotNull(city.getTile(2, 17).getRoad(0));
		assertNotNull(city.getTile(12, 17).getRoad(0));
	}

	@Test
	public void theZoneRemoverUnzonesAndThePipeRemoverTakesOnlyPipes() {
		City city = city();
		p.line("ZoneCollector", "$zoneresidential", 9, 15, 11, 16);
		p.line("WaterCollector", "$pipe00", 9, 18, 12, 18);
		p.line("TransportCollector", "$road00", 9, 19, 12, 19);
		assertEquals(Zone.RESIDENTIAL, city.getTile(10, 16).zone);
		assertNotNull(city.getTile(10, 18).pipe);

		p.line("RemoveCollector", "$Remove$Zone", 9, 15, 11, 16);
		assertEquals(Zone.NONE, city.getTile(10, 16).zone);

		p.line("RemoveCollector", "$Remove$Pipe", 9, 18, 12, 19);
		assertNull(city.getTile(10, 18).pipe);
		assertTrue(city.getTile(10, 19).hasRoad());
	}

	@Test
	public void aRailOnTheGroundIsRemovedToo() {
		City city = city();
		p.line("TransportCollector", "$tram00", 2, 22, 6, 22);
		assertNotNull(city.getTile(4, 22).rail[0]);

		p.line("RemoveCollector", "$Remove$All", 2, 22, 6, 22);
		assertNull(city.getTile(4, 22).rail[0]);
	}
}
