package info.zenromex.theotown.theotownmod.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GroupISteps;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.PlayedCity;
import info.zenromex.theotown.theotownmod.map.City;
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

	private static Host host;

	/** The first start, which ends in the starter city */
	static Host host() {
		if (host == null) {
			host = Host.start(null);
			host.untilLoaded(GameStage.class, 400);
			host.frames(3);
		}
		return host;
	}

	/** Region screen: a new city with its tutorial stage set by the console, saved and loaded again. */
	private static GameStage tutorialCity(String name, String stage) {
		if (host().top() instanceof GameStage) {
			GroupISteps.leaveCity(host);
		}
		GroupISteps.closeDialog(host);
		GroupISteps.enableConsole(host);
		GameStage game = GroupISteps.newCity(host(), name, "tutorial");
		assertEquals("Set tutorial stage to " + stage, GroupISteps.console(host, "settut:\"" + stage + "\""));
		GroupISteps.leaveCity(host);
		return GroupISteps.loadCity(host, name);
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
		host.toRegion();
		GroupISteps.closeDialog(host);
		host.tap(Host.WIDTH - 13, 13);
		GameStage game = GroupISteps.finishWaiting(host, GameStage.class);
		host.frames(3);
		return game;
	}

	/** Runs first (the tests run in the order of their names), while the starter city is open. */
	@Test
	public void aNewPlayersFirstStartOpensTheStarterCityWhoseStepsReactOnlyToTheirButtonsAndTiles() throws Exception {
		GameStage game = (GameStage) host().top();
		City city = game.city;
		assertEquals("First steps", city.name);
		assertEquals("$start00", stage());
		assertTrue(logged("Begin"));

		GroupISteps.tapNotificationAction(host);
		GroupISteps.tapNotificationAction(host);
		assertEquals("$start02", stage());
		host.drag(600, 300, 700, 400);
		assertEquals("$start03", stage());
		GroupISteps.tapNotificationAction(host);
		GroupISteps.tapNotificationAction(host);
		assertEquals("$build01", stage());

		// Buttons the step does not name don't react: no city info, no menu, no road tab
		host.tap("cmdRCI");
		host.tap("cmdMenu");
		assertEquals(game, host.top());
		assertNull(host.find(host.context.translate(R.string.menu_title)));
		host.tap("cmdBuild");
		host.tap("cmdTransportCollector");
		assertNull(host.find("cmdSelectableSelect$road00"));
		host.tap("cmdZoneCollector");
		host.tap("cmdSelectableSelect$zoneresidential");

		// Outside the marked tiles nothing is built; a part of them does not finish the step
		GroupISteps.tapTile(host, city, 30, 30);
		GroupISteps.tapTile(host, city, 33, 33);
		zone(city, Zone.NONE, 30, 30, 33, 33);
		GroupISteps.tapTile(host, city, 41, 21);
		GroupISteps.tapTile(host, city, 43, 24);
		zone(city, Zone.RESIDENTIAL, 41, 21, 43, 24);
		assertEquals("$build01", stage());
		GroupISteps.tapTile(host, city, 44, 21);
		GroupISteps.tapTile(host, city, 46, 24);
		assertEquals("$build02", stage());

		host.tap("cmdBuild");
		host.tap("cmdTransportCollector");
		host.tap("cmdSelectableSelect$road00");
		GroupISteps.tapTile(host, city, 40, 20);
		GroupISteps.tapTile(host, city, 47, 20);
		GroupISteps.tapTile(host, city, 40, 25);
		GroupISteps.tapTile(host, city, 47, 25);
		assertEquals("$build02", stage());
		GroupISteps.tapTile(host, city, 40, 21);
		GroupISteps.tapTile(host, city, 40, 24);
		assertEquals("$build03", stage());

		// The first people move in as the days pass (energy saving, on by default, would pause the power worker for
		// two real seconds after each run); the camera then shows their house.
		Settings.energySaving = false;
		for (int i = 0; i < 300 && "$build03".equals(stage()); i++) {
			GroupISteps.play(host, 5, 400);
			Thread.sleep(10);
			if (host.top() instanceof RankStage) {
				PlayedCity.acknowledgeRank(host);
			}
		}
		assertEquals("$build030", stage());
		GroupISteps.tapNotificationAction(host);
		assertEquals("$build04", stage());

		// Solar panels on the marked tiles: the building tool builds where the middle of the screen is.
		// The camera shows the stage's place for a second; then the map can be panned.
		GroupISteps.play(host, 15, 100);
		PlayedCity.show(host, city, 45.5f, 49.5f, true);
		PlayedCity.choose(host, "EnergyCollector", "$solarpanels00");
		host.tap("cmdBuildTool");
		assertEquals("$solarpanels00", city.getTile(45, 49).building.draft.id);
		assertEquals("$build05", stage());

		// A power line along the marked column
		PlayedCity.choose(host, "EnergyCollector", "$wire00");
		GroupISteps.tapTile(host, city, 45, 27);
		GroupISteps.tapTile(host, city, 45, 46);
		assertEquals("$build06", stage());

		// The step is saved with the city and resumed
		game = reopen();
		assertEquals("$build06", stage());

		host.tap("cmdMenu");
		GroupISteps.tapEntry(host, host.context.translate(R.string.tutorial_cmdskip));
		assertNull(stage());
		assertNull(game.city.cityInfo.tutorialStage);
		assertTrue(logged("Skip"));
		// Building is no longer limited to marked tiles
		host.tap("cmdBuild");
		host.tap("cmdZoneCollector");
		host.tap("cmdSelectableSelect$zoneresidential");
		GroupISteps.tapTile(host, game.city, 30, 30);
		GroupISteps.tapTile(host, game.city, 31, 31);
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
		assertTrue(host.find(host.context.translate(R.string.menu_title)) != null);
		host.key("BACK");
		GroupISteps.leaveCity(host);
	}
}
