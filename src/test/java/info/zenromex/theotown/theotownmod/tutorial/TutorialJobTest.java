package info.zenromex.theotown.theotownmod.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GroupISteps;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * I8: a city whose tutorial stage the console sets walks through the tutorial's steps in the real game stage.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {

	private static Host host;

	static Host host() {
		if (host == null) {
			host = Host.start();
			host.until(RegionStage.class, 100);
			host.frames(3);
			GroupISteps.enableConsole(host);
		}
		return host;
	}

	/** Region screen: a new city with its tutorial stage set by the console, saved and loaded again. */
	private static GameStage tutorialCity(String name, String stage) {
		if (host().top() instanceof GameStage) {
			GroupISteps.leaveCity(host);
		}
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

	@Test
	public void stepsReactOnlyToTheirButtonsAndTilesAreSavedAndSkipped() {
		GameStage game = tutorialCity("Tutorial town", "$start00");
		City city = game.city;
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

		// The step is saved with the city and resumed
		GroupISteps.leaveCity(host);
		game = GroupISteps.loadCity(host, "Tutorial town");
		assertEquals("$build03", stage());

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
		GroupISteps.leaveCity(host);
		GroupISteps.loadCity(host, "Tutorial town");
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
