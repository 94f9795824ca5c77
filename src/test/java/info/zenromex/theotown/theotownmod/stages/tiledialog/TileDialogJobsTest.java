package info.zenromex.theotown.theotownmod.stages.tiledialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.DefaultWeather;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarController;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.TankController;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;
import info.zenromex.theotown.theotownmod.tools.MarkTool;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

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

	private static Player p;

	/** A sandbox city with roads crossing at 11|16, a bus stop, power, water and the buildings the dialogs manage. */
	private static City sandbox() {
		p = Player.start();
		if (p.inCity("1234", GameMode.SANDBOX)) {
			p.buyFeature("$feature_military00");
			p.line("TransportCollector", "$road01", 2, 16, 12, 16);
			p.line("TransportCollector", "$road01", 11, 13, 11, 18);
			// Over the lake from 16|18 to 27|18
			p.line("TransportCollector", "$road01", 11, 18, 29, 18);
			p.use("TransportCollector", "$busstop00", 9, 16);
			p.place("EnergyCollector", "$windturbine00", 2, 17);
			p.place("WaterCollector", "$waterpump00", 3, 17);
			// Of the three raw building tabs the industrial one comes last
			p.place("RawBuildingCollector", "$ind00", 4, 17);
			p.place("PublicCollector", "$townhall00", 5, 17);
			// The weather machine needs the town hall, which unlocks it with the next day
			for (int i = 0; i < 300 && !Drafts.ALL.get("$weather_machine00").isUnlocked(); i++) {
				p.host.frames(1);
			}
			p.place("PublicCollector", "$weather_machine00", 7, 17);
			p.place("SportCollector", "$footballstadion00", 6, 11);
			p.line("MilitaryCollector", "$zonemilitary", 2, 12, 3, 13);
			p.place("MilitaryCollector", "$mltry_hq00", 2, 12);
			p.line("MilitaryCollector", "$mltry_road00", 4, 11, 4, 15);
			p.line("MilitaryCollector", "$mltry_road00", 2, 11, 12, 11);
			p.host.frames(100);
		}
		return p.city();
	}

	/** Taps a tile with the default tool (back drops any other tool) and returns the dialog it opens, or null. */
	private static Dialog inspect(int x, int y) {
		p.show(x + 0.5f, y + 0.5f, false);
		p.tapTile(x, y);
		p.host.frames(2);
		return p.find(Dialog.class);
	}

	private static void close() {
		p.host.key("BACK");
		p.host.frames(2);
	}

	@Test
	public void tappingATileShowsWhatIsThereAndLogsIt() {
		City city = sandbox();
		ShadowLog.clear();
		Dialog dialog = inspect(2, 17);
		assertEquals(new DraftLocalizer(city.translator).getTitle(Drafts.ALL.get("$windturbine00")),
				dialog.lblTitle.getText());
		assertTrue(ShadowLog.getLogsForTag("TileLogger").get(0).msg.contains("Information for (2, 17)"));
		// Its only influence is shown on the map at once
		assertTrue(city.components[13] instanceof MarkTool);
		close();

		// Plain land has nothing to tell
		assertNull(inspect(6, 14));
	}

	@Test
	public void aBuildingIsRenamedFromItsDialogAndAnEmptyNameRestoresItsOwn() {
		Building hall = sandbox().getTile(5, 17).building;
		Host host = p.host;
		String ownName = inspect(5, 17).lblTitle.getText();
		host.tap(ownName);
		host.tap(p.find(TextField.class));
		host.type("Hall of Fame");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertEquals("Hall of Fame", hall.name);
		assertNotNull(host.find("Hall of Fame"));
		close();

		host.tap(inspect(5, 17).lblTitle);
		host.tap(p.find(TextField.class));
		host.type("  ");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertNull(hall.name);
		assertNotNull(host.find(ownName));
		close();
	}

	@Test
	public void theDialogProtectsZoneBuildingsAndBuysUpgrades() {
		City city = sandbox();
		Host host = p.host;
		Building factory = city.getTile(4, 17).building;
		boolean protectedAtFirst = factory.untouchable;
		inspect(4, 17);
		host.tap(p.text(R.string.buildinginfo_untouchable));
		assertEquals(!protectedAtFirst, factory.untouchable);
		close();

		Building stadium = city.getTile(7, 12).building;
		inspect(7, 12);
		host.tap(String.format(p.text(R.string.buildinginfo_upgrades), 0, 1));
		host.tap("cmdSelectableSelect$footballstadion00_lights");
		assertTrue(stadium.hasUpgrade((UpgradeDraft) stadium.draft.upgrades.get(0)));
		close();
	}

	@Test
	public void theWeatherMachineLocksTheWeatherUntilReleased() {
		DefaultWeather weather = (DefaultWeather) sandbox().components[12];
		Host host = p.host;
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
		DefaultTraffic traffic = (DefaultTraffic) sandbox().components[7];
		Host host = p.host;
		TankController tanks = null;
		for (CarController controller : traffic.carHandler.carControllers) {
			if (controller instanceof TankController) {
				tanks = (TankController) controller;
			}
		}
		inspect(2, 12);
		host.tap(p.text(R.string.buildinginfo_patrol));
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
		Road crossing = sandbox().getTile(11, 16).getRoad(0);
		Host host = p.host;
		boolean lights = crossing.hasTrafficLights();
		String on = p.text(R.string.roadinfo_trafficlights_on);
		String off = p.text(R.string.roadinfo_trafficlights_off);
		inspect(11, 16);
		host.tap(lights ? on : off);
		assertEquals(!lights, crossing.hasTrafficLights());
		close();

		// A plain stretch of road has no lights to switch
		inspect(6, 16);
		assertNull(host.find(on));
		assertNull(host.find(off));
		close();

		Dialog stop = inspect(9, 16);
		assertEquals(p.text(R.string.busstopinfo_title), stop.lblTitle.getText());
		String text = Player.find(stop.lblText, TextFrame.class).getText();
		assertTrue(text, text.contains("0 of 20"));
		close();
	}

	@Test
	public void aNewBridgeTypeSpreadsAlongTheBridge() {
		City city = sandbox();
		Host host = p.host;
		Road middle = city.getTile(21, 18).getRoad(1);
		assertEquals(0, middle.bridgeType);
		inspect(21, 18);
		host.tap(p.text(R.string.roadinfo_bridgetype));
		p.tapRow(p.find(Selector.class).listBox, 1, 0.5f);
		host.tap("cmdSelectableSelect$road01");
		for (int x = 16; x <= 27; x++) {
			assertEquals(1, city.getTile(x, 18).getRoad(1).bridgeType);
		}
		// The roads on land keep theirs
		assertEquals(0, city.getTile(12, 18).getRoad(0).bridgeType);
	}

	@Test
	public void aBuildingUnderConstructionIsFinishedForDiamonds() {
		p = Player.start();
		Host host = p.host;
		p.found("1234", null, GameMode.EASY);
		Building turbine = p.place("EnergyCollector", "$windturbine00", 6, 14);
		assertTrue(turbine.inConstruction());
		inspect(6, 14);
		host.tap(p.text(R.string.dialog_buildnow_title));
		// No ad video is ready to skip 30 days instead
		Gadget video = host.find(String.format(p.text(R.string.dialog_skipbuildtime_ad), 30)).getParent();
		assertFalse(video.isEnabled());
		host.tap(p.find(SpendDiamondsButton.class));
		assertFalse(turbine.inConstruction());
		assertTrue(host.top() instanceof GameStage);
	}
}
