package info.zenromex.theotown.theotownmod.stages.tiledialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.CityDriver;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.DefaultWeather;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarController;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.TankController;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;
import info.zenromex.theotown.theotownmod.tools.MarkTool;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs F1 (inspect a tile), F2 (manage a building) and F3 (roads and bus stops): the dialog the default tool opens for
 * a tapped tile. Most run in a sandbox city with one building of each kind; build now needs the construction time of
 * another mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TileDialogJobsTest {

	private static Host host;
	private static CityDriver city;

	/** A sandbox city with roads crossing at 11|16, a bus stop, power, water and the buildings the dialogs manage. */
	private static CityDriver sandbox() {
		if (host == null) {
			host = Host.start();
		}
		if (city == null || city.city.mode != GameMode.SANDBOX) {
			city = new CityDriver(host).create(R.string.gamemode_sandbox);
			city.buyFeature("$feature_military00");
			city.drag("cmdTransportCollector", "$road01", 2, 16, 12, 16);
			city.drag("cmdTransportCollector", "$road01", 11, 13, 11, 19);
			// Over the lake from 15|19 to 26|19
			city.drag("cmdTransportCollector", "$road01", 11, 19, 28, 19);
			city.openTab("cmdTransportCollector");
			city.select("$busstop00");
			city.tapTile(9, 16);
			city.build("cmdEnergyCollector", "$windturbine00", 2, 17);
			city.build("cmdWaterCollector", "$waterpump00", 3, 17);
			// Of the three raw building tabs the industrial one comes last
			city.build("cmdRawBuildingCollector", "$ind00", 4, 17);
			city.build("cmdPublicCollector", "$townhall00", 5, 17);
			// The weather machine needs the town hall, which unlocks it with the next day
			for (int i = 0; i < 300 && !Drafts.ALL.get("$weather_machine00").isUnlocked(); i++) {
				host.frames(1);
			}
			city.build("cmdPublicCollector", "$weather_machine00", 7, 17);
			city.build("cmdSportCollector", "$footballstadion00", 7, 12);
			city.openTab("cmdMilitaryCollector");
			city.select("$zonemilitary");
			city.tapTile(2, 12);
			city.tapTile(3, 13);
			city.build("cmdMilitaryCollector", "$mltry_hq00", 2, 12);
			city.drag("cmdMilitaryCollector", "$mltry_road00", 4, 11, 4, 15);
			city.drag("cmdMilitaryCollector", "$mltry_road00", 2, 11, 12, 11);
			host.frames(100);
		}
		return city;
	}

	/** Taps a tile with the default tool (back drops any other tool) and returns the dialog it opens, or null. */
	private static Dialog inspect(int x, int y) {
		if (city.city.components[13] != city.city.defaultTool) {
			host.key("BACK");
		}
		city.show(x, y);
		city.tapTile(x, y);
		host.frames(2);
		return CityDriver.find(Host.guiOf(host.top()), Dialog.class);
	}

	private static void close() {
		host.key("BACK");
		host.frames(2);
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
	public void tappingATileShowsWhatIsThereAndLogsIt() {
		sandbox();
		ShadowLog.clear();
		Dialog dialog = inspect(2, 17);
		assertEquals(new DraftLocalizer(city.city.translator).getTitle(Drafts.ALL.get("$windturbine00")),
				dialog.lblTitle.getText());
		assertTrue(ShadowLog.getLogsForTag("TileLogger").get(0).msg.contains("Information for (2, 17)"));
		// Its only influence is shown on the map at once
		assertTrue(city.city.components[13] instanceof MarkTool);
		close();

		// Plain land has nothing to tell
		assertNull(inspect(6, 14));
	}

	@Test
	public void aBuildingIsRenamedFromItsDialogAndAnEmptyNameRestoresItsOwn() {
		sandbox();
		Building hall = city.city.getTile(5, 17).building;
		String ownName = inspect(5, 17).lblTitle.getText();
		host.tap(ownName);
		host.tap(CityDriver.find(Host.guiOf(host.top()), TextField.class));
		host.type("Hall of Fame");
		host.tap(host.context.translate(R.string.dialog_rename_cmdok));
		assertEquals("Hall of Fame", hall.name);
		assertNotNull(host.find("Hall of Fame"));
		close();

		host.tap(inspect(5, 17).lblTitle);
		host.tap(CityDriver.find(Host.guiOf(host.top()), TextField.class));
		host.type("  ");
		host.tap(host.context.translate(R.string.dialog_rename_cmdok));
		assertNull(hall.name);
		assertNotNull(host.find(ownName));
		close();
	}

	@Test
	public void theDialogProtectsZoneBuildingsAndBuysUpgrades() {
		sandbox();
		Building factory = city.city.getTile(4, 17).building;
		boolean protectedAtFirst = factory.untouchable;
		inspect(4, 17);
		host.tap(host.context.translate(R.string.buildinginfo_untouchable));
		assertEquals(!protectedAtFirst, factory.untouchable);
		close();

		Building stadium = city.city.getTile(7, 12).building;
		inspect(7, 12);
		host.tap(String.format(host.context.translate(R.string.buildinginfo_upgrades), 0, 1));
		host.tap("cmdSelectableSelect$footballstadion00_lights");
		assertTrue(stadium.hasUpgrade((UpgradeDraft) stadium.draft.upgrades.get(0)));
		close();
	}

	@Test
	public void theWeatherMachineLocksTheWeatherUntilReleased() {
		sandbox();
		DefaultWeather weather = (DefaultWeather) city.city.components[12];
		Gadget buttons = inspect(7, 17).lineControl.thirdPart;
		// Sun, rain, storm, release
		host.tap(buttons.getChild(1));
		assertTrue(weather.timeLocked);
		int rain = weather.time;
		host.frames(200);
		assertEquals(rain, weather.time);

		buttons = inspect(7, 17).lineControl.thirdPart;
		host.tap(buttons.getChild(3));
		assertFalse(weather.timeLocked);
	}

	@Test
	public void theHeadquartersSendsATankOnPatrol() {
		sandbox();
		DefaultTraffic traffic = (DefaultTraffic) city.city.components[7];
		TankController tanks = null;
		for (CarController controller : traffic.carHandler.carControllers) {
			if (controller instanceof TankController) {
				tanks = (TankController) controller;
			}
		}
		inspect(2, 12);
		host.tap(host.context.translate(R.string.buildinginfo_patrol));
		assertTrue(tanks.patrol);
		close();
		// The tank sets out once its headquarters finds a military road to patrol, picked at random nearby
		for (int i = 0; i < 300 && tanks.cars.isEmpty(); i++) {
			host.frames(10);
		}
		assertFalse(tanks.cars.isEmpty());
	}

	@Test
	public void theRoadDialogSwitchesTrafficLightsAndTheBusStopDialogTellsItsUse() {
		sandbox();
		Road crossing = city.city.getTile(11, 16).getRoad(0);
		boolean lights = crossing.hasTrafficLights();
		String on = host.context.translate(R.string.roadinfo_trafficlights_on);
		String off = host.context.translate(R.string.roadinfo_trafficlights_off);
		inspect(11, 16);
		host.tap(lights ? on : off);
		assertEquals(!lights, crossing.hasTrafficLights());
		close();

		// A plain stretch of road has no lights to switch
		inspect(6, 16);
		assertNull(city.button(on));
		assertNull(city.button(off));
		close();

		Dialog stop = inspect(9, 16);
		assertEquals(host.context.translate(R.string.busstopinfo_title), stop.lblTitle.getText());
		String text = CityDriver.find(stop.lblText, TextFrame.class).getText();
		assertTrue(text, text.contains("0 of 20"));
		close();
	}

	@Test
	public void aNewBridgeTypeSpreadsAlongTheBridge() {
		sandbox();
		Road middle = city.city.getTile(20, 19).getRoad(1);
		assertEquals(0, middle.bridgeType);
		inspect(20, 19);
		host.tap(host.context.translate(R.string.roadinfo_bridgetype));
		city.tapItem(city.selector().listBox, 1);
		host.tap("cmdSelectableSelect$road01");
		for (int x = 15; x <= 26; x++) {
			assertEquals(1, city.city.getTile(x, 19).getRoad(1).bridgeType);
		}
		// The roads on land keep theirs
		assertEquals(0, city.city.getTile(12, 19).getRoad(0).bridgeType);
	}

	@Test
	public void aBuildingUnderConstructionIsFinishedForDiamonds() {
		if (host == null) {
			host = Host.start();
		}
		city = new CityDriver(host).create(R.string.gamemode_easy);
		city.build("cmdEnergyCollector", "$windturbine00", 6, 14);
		Building turbine = city.city.getTile(6, 14).building;
		assertTrue(turbine.inConstruction());
		inspect(6, 14);
		host.tap(host.context.translate(R.string.dialog_buildnow_title));
		// No ad video is ready to skip 30 days instead
		Gadget video = city.button(String.format(host.context.translate(R.string.dialog_skipbuildtime_ad), 30));
		assertFalse(video.isEnabled());
		host.tap(CityDriver.find(Host.guiOf(host.top()), SpendDiamondsButton.class));
		assertFalse(turbine.inConstruction());
		assertTrue(host.top() instanceof GameStage);
	}
}
