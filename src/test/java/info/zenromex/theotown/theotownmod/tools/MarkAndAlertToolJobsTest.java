package info.zenromex.theotown.theotownmod.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.CityDriver;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarController;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.tools.marker.ProtectedMarker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs E7 (overlays and protection) and E8 (alerts and rockets), from the start in a sandbox city with a road, a fire
 * department, power and water, and a raw industrial building.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkAndAlertToolJobsTest {

	private static CityDriver city;

	private static CityDriver city() {
		if (city == null) {
			Host host = Host.start();
			city = new CityDriver(host).create(R.string.gamemode_sandbox);
			city.drag("cmdTransportCollector", "$road01", 2, 16, 12, 16);
			city.build("cmdFireDepCollector", "$firedepartment00", 4, 17);
			city.build("cmdEnergyCollector", "$windturbine00", 6, 17);
			city.build("cmdWaterCollector", "$waterpump00", 7, 17);
			// Of the three raw building tabs the industrial one comes last
			city.build("cmdRawBuildingCollector", "$ind00", 3, 15);
		}
		return city;
	}

	private static Tile tile(int x, int y) {
		return city.city.getTile(x, y);
	}

	private static void openView(String selectId) {
		city.host.tap("cmdViewMarkerCollector");
		city.select(selectId);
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
	public void theProtectionToolTogglesProtectionOfZoneBuildingsOnly() {
		city();
		Building factory = tile(3, 15).building;
		Building fireDepartment = tile(4, 17).building;
		// New zone buildings start protected when the setting for it is on (the default)
		boolean protectedAtFirst = factory.untouchable;
		openView("$marker_protectedmarker");
		MarkTool tool = (MarkTool) city.city.components[13];
		assertTrue(tool.marker instanceof ProtectedMarker);

		city.tapTile(3, 15);
		city.tapTile(4, 17);
		assertEquals(!protectedAtFirst, factory.untouchable);
		assertFalse(fireDepartment.untouchable);
		city.tapTile(3, 15);
		assertEquals(protectedAtFirst, factory.untouchable);
		if (!factory.untouchable) {
			city.tapTile(3, 15);
		}
		assertEquals(1f, tool.marker.getIntensity(tile(3, 15), 3, 15), 0f);
		assertEquals(0f, tool.marker.getIntensity(tile(4, 17), 4, 17), 0f);

		// A road drawn across it leaves the protected building standing
		city.drag("cmdTransportCollector", "$road01", 3, 14, 3, 15);
		assertSame(factory, tile(3, 15).building);
		assertNull(tile(3, 15).getRoad(0));
	}

	@Test
	public void anInfluenceOverlayShowsTheInfluenceAroundItsSource() {
		city();
		city.host.tap("cmdViewMarkerCollector");
		city.tapEntryTitled(city.city.translator.translate(InfluenceType.FIREDEPARTMENT.nameId));
		city.host.tap("cmdSelectableSelect");
		city.host.frames(20);
		MarkTool tool = (MarkTool) city.city.components[13];
		InfluenceMarker marker = (InfluenceMarker) tool.marker;
		assertEquals(InfluenceType.FIREDEPARTMENT.ordinal(), marker.influences.data[0]);
		float near = marker.overlayAlpha(tile(8, 19), 8, 19);
		float far = marker.overlayAlpha(tile(28, 28), 28, 28);
		assertTrue(near + " near, " + far + " far", near > far);
	}

	@Test
	public void aFireAlertSendsTheFireBrigadeWhichPutsOutTheFire() {
		city();
		city.build("cmdReligionCollector", "$church00", 10, 17);
		Building church = tile(10, 17).building;
		city.openTab("cmdCatastropheCollector");
		city.select("$disaster_fire");
		city.tapTile(10, 17);
		assertTrue(church.burning);

		city.host.tap("cmdAlertCollector");
		// Without a SWAT building its alert is locked: it has no select button
		city.tapEntry("$alert_swat00");
		assertNull(city.host.find("cmdSelectableSelect$alert_swat00"));
		city.select("$alert_fire00");
		city.tapTile(10, 17);
		DefaultTraffic traffic = (DefaultTraffic) city.city.components[7];
		assertTrue(traffic.actionPlaceController.isTypeActive[ActionPlaceType.FIRE]);
		CarController fireCars = null;
		for (CarController controller : traffic.carHandler.carControllers) {
			if (controller.getName().equals("FireCarController")) {
				fireCars = controller;
			}
		}

		boolean arrived = false;
		for (int i = 0; i < 100 && church.burning; i++) {
			city.host.frames(20);
			for (Car car : fireCars.cars) {
				arrived |= car.paused && car.x / 2 == 10 && car.y / 2 == 16;
			}
		}
		assertTrue(arrived);
		assertFalse(church.burning);
		assertFalse(traffic.actionPlaceController.isTypeActive[ActionPlaceType.FIRE]);
	}

	@Test
	public void aRocketFliesFromTheLauncherToTheViewCentreAndDestroysWhatItHits() {
		city();
		city.buyFeature("$feature_military00");
		city.openTab("cmdMilitaryCollector");
		city.select("$zonemilitary");
		city.tapTile(12, 11);
		city.tapTile(12, 11);
		city.build("cmdMilitaryCollector", "$mltry_rocketlauncher00", 12, 11);
		assertEquals(BuildingType.MILITARY, tile(12, 11).building.draft.buildingType);
		// Across the lake; placing it centres the view there
		city.build("cmdReligionCollector", "$church00", 30, 11);
		Building church = tile(30, 11).building;

		city.host.tap("cmdAlertCollector");
		city.select("$mltry_rocketlauncher00");
		city.host.tap("cmdLaunchRocket");
		for (int i = 0; i < 100 && tile(30, 11).building == church; i++) {
			city.host.frames(5);
		}
		assertEquals(BuildingType.DESTROYED, tile(30, 11).building.draft.buildingType);
	}
}
