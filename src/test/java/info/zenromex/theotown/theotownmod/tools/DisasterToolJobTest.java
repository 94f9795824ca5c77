package info.zenromex.theotown.theotownmod.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.disaster.EarthQuakeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FloodingDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.NukeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.RiotDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.TornadoDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.UfoDisaster;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job E9: each disaster of the catastrophe tab started by hand, in a new sandbox city. */
@RunWith(RobolectricTestRunner.class)
public class DisasterToolJobTest {

	private static Player p;

	private static Disaster start(String id, Class<? extends Disaster> type, int x, int y) {
		p.use("CatastropheCollector", "$disaster_" + id, x, y);
		return ((DefaultCatastrophe) p.city().components[6]).getDisaster(type);
	}

	@Test
	public void eachDisasterStartsAtTheTappedTile() {
		p = Player.start();
		City city = p.found("1234", null, GameMode.SANDBOX).city;
		p.line("TransportCollector", "$road01", 2, 16, 12, 16);
		Building church = p.place("ReligionCollector", "$church00", 10, 17);
		// A fire needs a building: on empty land it starts nothing
		assertNull(city.getTile(8, 13).building);
		assertFalse(start("fire", FireDisaster.class, 8, 13).isActive());

		assertTrue(start("fire", FireDisaster.class, 10, 17).isActive());
		assertTrue(church.burning);
		assertTrue(start("riot", RiotDisaster.class, 4, 16).isActive());
		assertNotEquals(0, city.getTile(4, 16).getRoad(0).occupationType);
		assertTrue(start("meteorite", MeteoriteDisaster.class, 2, 8).isActive());
		assertTrue(start("earthquake", EarthQuakeDisaster.class, 5, 5).isActive());
		assertTrue(start("tornado", TornadoDisaster.class, 3, 25).isActive());
		assertTrue(start("flooding", FloodingDisaster.class, 28, 20).isActive());
		assertTrue(start("ufo", UfoDisaster.class, 10, 5).isActive());
		// The nuke goes last: it destroys most of the map, surely what lies within 8 tiles, like a tree planted at 25|31
		// (planted now and out of the flood's reach of 10 tiles, as the tornado and the flood take trees away)
		p.line("TerrainCollector", "$tree00", 25, 31, 25, 31);
		assertNotNull(city.getTile(25, 31).tree);
		assertTrue(start("nuke", NukeDisaster.class, 25, 28).isActive());
		assertNull(city.getTile(25, 31).tree);
	}
}
