package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.ui.DebugInfo;
import info.zenromex.theotown.theotownmod.ui.DebugLayer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The developer features from the start: the console with each of its commands, from the region and in a city, and
 * the debug overlay. Both need debug mode and experimental features, which the settings stage turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleJobTest {

	private static Host host;

	static Host host() {
		if (host == null) {
			host = Host.start();
			Settings.debugMode = true;
			Settings.experimentalFeatures = true;
		}
		return host;
	}

	private static String tr(int id) {
		return host().context.translate(id);
	}

	/** Brings the game back to the region screen, closing an open city with its save. */
	private static void atRegion() throws InterruptedException {
		host();
		for (int i = 0; i < 10 && !(host.top() instanceof RegionStage); i++) {
			if (host.top() instanceof GameStage) {
				host.tap("cmdRegion");
			} else if (host.find(tr(R.string.control_back)) != null) {
				host.tap(tr(R.string.control_back));
			}
			if (host.top() instanceof WaitingStage) {
				((WaitingStage) host.top()).worker.join();
			}
			host.frames(3);
		}
		host.frames(3);
		if (host.find(tr(R.string.control_gotit)) != null) {
			host.tap(tr(R.string.control_gotit));
		}
	}

	/** Taps a cell of the open menu dialog (row, column 0 or 1), scrolling its list to it first. */
	private static void tapMenu(int row, int column) {
		ListBox box = CityFilesJobTest.findGadget(Host.guiOf(host.top()), ListBox.class);
		int rowTop = box.getAbsoluteY() + 36 * row;
		if (rowTop + 36 > box.getAbsoluteY() + box.getHeight()) {
			float x = box.getAbsoluteX() + 20;
			host.drag(x, box.getAbsoluteY() + box.getHeight() - 10, x, box.getAbsoluteY() + 10);
			host.frames(60);
		}
		float x = box.getAbsoluteX() + box.getWidth() / 4f * (1 + 2 * column);
		host.tap(x, rowTop + Math.round(box.shiftY) + 18);
	}

	/** Types a command into the console, runs it and returns what it printed. */
	private static String run(String command) {
		ConsoleStage console = (ConsoleStage) host.top();
		String before = ReflectionHelpers.getField(console, "text");
		host.tap(console.textField);
		host.type(command);
		Gadget field = console.textField;
		host.tap(field.getAbsoluteX() + field.getWidth() + 2 + 16, field.getAbsoluteY() + field.getHeight() / 2f);
		String after = ReflectionHelpers.getField(console, "text");
		assertTrue(after.startsWith(before + "> " + command + "\n"));
		return after.substring(before.length() + command.length() + 3);
	}

	private static ConsoleStage consoleFromRegion() throws InterruptedException {
		atRegion();
		host.tap(13, 707);
		// Outside a city the menu holds Features, Achievements, links, About and Settings, then the console.
		tapMenu(4, 0);
		return host.until(ConsoleStage.class, 10);
	}

	@Test
	public void consoleAnswersHelloHelpAndPtAndReportsWhatItDoesNotGet() throws InterruptedException {
		consoleFromRegion();
		assertEquals("42\n", run("hello"));
		assertTrue(run("help").contains("cr:{name:\"Region name\",seed:\"42\",size:4,maps:[0,0,4]}"));
		assertEquals("I don't get you\n", run("foo"));
		// Malformed JSON is reported, not thrown.
		assertTrue(run("cr:{name:\"x\"").startsWith("Unterminated object"));
		assertTrue(host.top() instanceof ConsoleStage);

		run("pt");
		host.frames(3);
		assertTrue(host.top() instanceof PluginTextureStage);
		// The texture view has no way back (no button, back does nothing there); the test takes it off itself.
		host.stack.pop();
		host.until(ConsoleStage.class, 10);
	}

	@Test
	public void crWritesARegionOfGeneratedCitiesThatLrListsAndRrRemoves() throws InterruptedException {
		consoleFromRegion();
		assertEquals("Region Test Region successfully created. You have to restart to see any effect.\n",
				run("cr:{name:\"Test Region\",seed:\"42\",size:2,maps:[0,0,1,1,0,1]}"));
		MapDirectory region = MapDirectory.getRegion("Test Region", host.context, -1);
		assertEquals("Test Region", region.getRegionInformation().name);
		assertEquals(2, region.maps.size());
		for (String name : new String[] {"0_0.city", "1_0.city"}) {
			CityKeeper keeper = region.getMapByFileName(name);
			assertEquals(64, keeper.info.width);
			keeper.load();
			City city = keeper.getCity();
			assertEquals(64, city.height);
			assertEquals("42", city.seed);
		}

		assertTrue(run("lr").contains("Test Region - Test Region\n"));
		assertEquals("Couldn't find a region directory named nothere\n", run("rr:\"nothere\""));
		assertEquals("Removed region Test Region - Test Region\n", run("rr:\"Test Region\""));
		assertFalse(region.dir.exists());
		assertFalse(run("lr").contains("Test Region"));
	}

	@Test
	public void inACityTheConsoleSetsTheTutorialStageAndTheDebugOverlayShows() throws InterruptedException {
		atRegion();
		host.tap(tr(R.string.createcity_title));
		host.until(CreateCityStageExt.class, 20);
		host.tap(tr(R.string.control_continue));
		host.until(CreateCityStage.class, 20);
		host.tap(tr(R.string.createcity_start));
		GameStage game = host.until(GameStage.class, 50);
		host.frames(3);

		assertNull(CityFilesJobTest.findGadget(Host.guiOf(game), DebugLayer.class));
		host.tap("cmdMenu");
		// In a city the menu rows are Save, Screenshots, Achievements, links, About and Settings, DEBUG, console.
		tapMenu(5, 0);
		DebugLayer layer = CityFilesJobTest.findGadget(Host.guiOf(game), DebugLayer.class);
		assertNotNull(layer);
		List<DebugInfo> infos = ReflectionHelpers.getField(layer, "infos");
		StringBuilder lines = new StringBuilder();
		for (DebugInfo info : infos) {
			lines.append(info.getText()).append('\n');
		}
		assertTrue(lines.toString(), lines.indexOf("Virt. res. 1280x720\n") >= 0);
		assertTrue(lines.toString(), lines.indexOf("#Buildings: " + game.city.buildings.size() + ", #Roads: 0\n") >= 0);

		host.tap("cmdMenu");
		tapMenu(6, 0);
		host.until(ConsoleStage.class, 10);
		assertEquals("Set tutorial stage to $build00\n", run("settut:\"$build00\""));
		assertEquals("$build00", game.city.cityInfo.tutorialStage);
	}

}
