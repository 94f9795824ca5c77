/*
 * Drives the console through a Player. Each test gets a fresh player at the region with the
 * console enabled, sends command lines with run or console, and compares the text that comes back.
 * The city test founds a city first and reads the overlay's lines from its private list. The cr
 * test also reopens what the command wrote through MapDirectory and CityKeeper, so it checks the
 * files as well as the reply.
 */
package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.ui.DebugInfo;
import info.zenromex.theotown.theotownmod.ui.DebugLayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The developer features from the start: the console with each of its commands, from the region and in a city, and
 * the debug overlay. Both need debug mode and experimental features, which the settings turn on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleJobTest {

	/**
	 * Replaced by every call to region(), so the helpers and assertions that use it only work
	 * after that call.
	 */
	private static Player p;

	/** At the region screen with debug mode and experimental features on. */
	private static Host region() {
		p = Player.start();
		p.toRegion();
		p.enableConsole();
		return p.host;
	}

	/**
	 * Opens the console through the region menu entry and waits, with a limit of 10, for the
	 * ConsoleStage to be on top. The tests ignore the returned stage and talk to it through p.
	 */
	private static ConsoleStage consoleFromRegion() {
		Host host = region();
		p.menu(p.text(R.string.menu_console));
		return host.until(ConsoleStage.class, 10);
	}

	@Test
	public void consoleAnswersHelloHelpAndPtAndReportsWhatItDoesNotGet() {
		consoleFromRegion();
		assertEquals("42\n", p.run("hello"));
		assertTrue(p.run("help").contains("cr:{name:\"Region name\",seed:\"42\",size:4,maps:[0,0,4]}"));
		assertEquals("I don't get you\n", p.run("foo"));
		// Malformed JSON is reported, not thrown.
		assertTrue(p.run("cr:{name:\"x\"").startsWith("Unterminated object"));
		Host host = p.host;
		assertTrue(host.top() instanceof ConsoleStage);

		p.run("pt");
		host.frames(3);
		assertTrue(host.top() instanceof PluginTextureStage);
		// The texture view has no way back (no button, back does nothing there); the test takes it off itself.
		host.stack.pop();
		host.until(ConsoleStage.class, 10);
	}

	@Test
	public void crWritesARegionOfGeneratedCitiesThatLrListsAndRrRemoves() {
		consoleFromRegion();
		// Six numbers give two maps. They are named after the first two numbers of each group of
		// three (0_0 and 1_0), and each is 64 tiles wide and high with the given seed.
		assertEquals("Region Test Region successfully created. You have to restart to see any effect.\n",
				p.run("cr:{name:\"Test Region\",seed:\"42\",size:2,maps:[0,0,1,1,0,1]}"));
		MapDirectory region = MapDirectory.getRegion("Test Region", p.host.context, -1);
		assertEquals("Test Region", region.getRegionInformation().name);
		assertEquals(2, region.maps.size());
		for (String name : new String[] {"0_0.city", "1_0.city"}) {
			CityKeeper keeper = region.getMapByFileName(name);
			assertEquals(64, keeper.info.width);
			// The width comes from the info that getMapByFileName returns; height and seed are
			// checked on the city after a full load.
			keeper.load();
			City city = keeper.getCity();
			assertEquals(64, city.height);
			assertEquals("42", city.seed);
		}

		assertTrue(p.run("lr").contains("Test Region - Test Region\n"));
		// An unknown name gives a message rather than an error. The real removal deletes the
		// region's directory, so lr no longer lists it.
		assertEquals("Couldn't find a region directory named nothere\n", p.run("rr:\"nothere\""));
		assertEquals("Removed region Test Region - Test Region\n", p.run("rr:\"Test Region\""));
		assertFalse(region.dir.exists());
		assertFalse(p.run("lr").contains("Test Region"));
	}

	@Test
	public void inACityTheConsoleSetsTheTutorialStageAndTheDebugOverlayShows() {
		region();
		GameStage game = p.found("1", null, GameMode.EASY);

		assertNull(Player.find(Host.guiOf(game), DebugLayer.class));
		p.menu("DEBUG");
		DebugLayer layer = Player.find(Host.guiOf(game), DebugLayer.class);
		assertNotNull(layer);
		// The overlay keeps its infos privately. Their texts are joined with a newline each, so
		// indexOf matches whole lines.
		List<DebugInfo> infos = ReflectionHelpers.getField(layer, "infos");
		StringBuilder lines = new StringBuilder();
		for (DebugInfo info : infos) {
			lines.append(info.getText()).append('\n');
		}
		assertTrue(lines.toString(), lines.indexOf("Virt. res. 1280x720\n") >= 0);
		assertTrue(lines.toString(), lines.indexOf("#Buildings: " + game.city.buildings.size() + ", #Roads: 0\n") >= 0);

		assertEquals("Set tutorial stage to $build00\n", p.console("settut:\"$build00\""));
		assertEquals("$build00", game.city.cityInfo.tutorialStage);
	}
}
