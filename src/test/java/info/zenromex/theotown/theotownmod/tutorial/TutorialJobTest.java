package info.zenromex.theotown.theotownmod.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RankStage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * I8: the first start opens the region's starter city, whose tutorial walks the new player through its steps in the
 * real game stage; a city whose tutorial stage the console sets runs it too.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialJobTest {

	private static Player p;
	private static Host host;

	/** The first start, which ends in the starter city */
	static Host host() {
		if (p == null) {
			p = new Player(Host.start(null));
			host = p.host;
			host.untilLoaded(GameStage.class, 400);
			host.frames(3);
		}
		return host;
	}

	/** A new city with its tutorial stage set by the console, saved and loaded again. */
	private static GameStage tutorialCity(String name, String stage) {
		host();
		p.toRegion();
		p.enableConsole();
		p.found("tutorial", name, GameMode.EASY);
		assertEquals("Set tutorial stage to " + stage + "\n", p.console("settut:\"" + stage + "\""));
		return p.load(name);
	}

	private static String stage() {
		Tutorial tutorial = Tutorial.getInstance();
		return tutorial.active && tutorial.activeStage != null ? tutorial.activeStage.id : null;
	}

	private static boolean logged(String action) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains("&ec=Tutorial") && item.msg.contains("&ea=" + action + ",")) {
				return true;
			}
		}
		return false;
	}

	private static void zone(City city, Zone zone, int x0, int y0, int x1, int y1) {
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				assertEquals(x + "," + y, zone, city.getTile(x, y).zone);
			}
		}
	}

	/** Leaves the city for the region screen, whose top right button opens the last city again. */
	private static GameStage reopen() {
		p.toRegion();
		host.tap(Host.WIDTH - 13, 13);
		GameStage game = host.untilLoaded(GameStage.class, 50);
		host.frames(5);
		return game;
	}

	/** Runs first (the tests run in the order of their names), while the starter city is open. */
	@Test
	public void aNewPlayersFirstStartOpensTheStarterCityWhoseStepsReactOnlyToTheirButtonsAndTiles() {
		GameStage game = (GameStage) host().top();
		City city = game.city;
		assertEquals("First steps", city.name);
		assertEquals("$start00", stage());
		assertTrue(logged("Begin"));

		p.tapNotificationAction();
		p.tapNotificationAction();
		assertEquals("$start02", stage());
		host.drag(600, 300, 700, 400);
		assertEquals("$start03", stage());
		p.tapNotificationAction();
		p.tapNotificationAction();
		assertEquals("$build01", stage());

		// Buttons the step does not name don't react: no city info, no menu, no road tab
		host.tap("cmdRCI");
		host.tap("cmdMenu");
		assertEquals(game, host.top());
		assertNull(host.find(p.text(R.string.menu_title)));
		host.tap("cmdBuild");
		host.tap("cmdTransportCollector");
		assertNull(host.find("cmdSelectableSelect$road00"));
		host.tap("cmdZoneCollector");
		host.tap("cmdSelectableSelect$zoneresidential");

		// Outside the marked tiles nothing is built; a part of them does not finish the step
		p.tapTile(30, 30);
		p.tapTile(33, 33);
		zone(city, Zone.NONE, 30, 30, 33, 33);
		p.tapTile(41, 21);
		p.tapTile(43, 24);
		zone(city, Zone.RESIDENTIAL, 41, 21, 43, 24);
		assertEquals("$build01", stage());
		p.tapTile(44, 21);
		p.tapTile(46, 24);
		assertEquals("$build02", stage());

		p.choose("TransportCollector", "$road00");
		p.tapTile(40, 20);
		p.tapTile(47, 20);
		p.tapTile(40, 25);
		p.tapTile(47, 25);
		assertEquals("$build02", stage());
		p.tapTile(40, 21);
		p.tapTile(40, 24);
		assertEquals("$build03", stage());

		// The first people move in as the days pass (energy saving, on by default, would pause the power worker for
		// two real seconds after each run); the camera then shows their house.
		Settings.energySaving = false;
		for (int i = 0; i < 300 && "$build03".equals(stage()); i++) {
			p.play(5, 400);
			if (host.top() instanceof RankStage) {
				p.acknowledgeRank();
			}
		}
		assertEquals("$build030", stage());
		p.tapNotificationAction();
		assertEquals("$build04", stage());

		// Solar panels on the marked tiles: the building tool builds where the middle of the screen is.
		// The camera shows the stage's place for a second; then the map can be panned.
		p.play(15, 100);
		assertEquals("$solarpanels00", p.place("EnergyCollector", "$solarpanels00", 45, 49).draft.id);
		assertEquals("$build05", stage());

		// A power line along the marked column
		p.line("EnergyCollector", "$wire00", 45, 27, 45, 46);
		assertEquals("$build06", stage());

		// The step is saved with the city and resumed
		game = reopen();
		assertEquals("$build06", stage());

		p.menu(p.text(R.string.tutorial_cmdskip));
		assertNull(stage());
		assertNull(game.city.cityInfo.tutorialStage);
		assertTrue(logged("Skip"));
		// Building is no longer limited to marked tiles
		p.line("ZoneCollector", "$zoneresidential", 30, 30, 31, 31);
		zone(game.city, Zone.RESIDENTIAL, 30, 30, 31, 31);
		reopen();
		assertFalse(Tutorial.getInstance().active);
	}

	@Test
	public void anUnknownStoredStageEndsTheTutorial() {
		GameStage game = tutorialCity("Lost tutorial", "$nosuchstage");

		assertFalse(Tutorial.getInstance().active);
		assertNull(game.city.cityInfo.tutorialStage);
		assertTrue(logged("Completed"));
		host.tap("cmdMenu");
		assertTrue(host.find(p.text(R.string.menu_title)) != null);
		host.key("BACK");
		p.toRegion();
	}
}
