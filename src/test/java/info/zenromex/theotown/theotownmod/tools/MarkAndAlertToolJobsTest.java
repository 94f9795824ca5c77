package info.zenromex.theotown.theotownmod.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.CarController;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Car;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.tools.marker.ProtectedMarker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs E7 (overlays and protection) and E8 (alerts and rockets, the fire brigade's trip), from the start in a sandbox
 * city with a road, a fire department, power and water, and a raw industrial building.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkAndAlertToolJobsTest {

	private static Player p;

	private static City city() {
		p = Player.start();
		if (p.inCity("1234", GameMode.SANDBOX)) {
			p.line("TransportCollector", "$road01", 2, 16, 12, 16);
			p.place("FireDepCollector", "$firedepartment00", 4, 17);
			p.place("EnergyCollector", "$windturbine00", 6, 17);
			p.place("WaterCollector", "$waterpump00", 7, 17);
			// Of the three raw building tabs the industrial one comes last
			p.place("RawBuildingCollector", "$ind00", 3, 15);
		}
		return p.city();
	}

	@Test
	public void theProtectionToolTogglesProtectionOfZoneBuildingsOnly() {
		City city = city();
		Building factory = city.getTile(3, 15).building;
		Building fireDepartment = city.getTile(4, 17).building;
		// New zone buildings start protected when the setting for it is on (the default)
		boolean protectedAtFirst = factory.untouchable;
		p.choose("ViewMarkerCollector", "$marker_protectedmarker");
		MarkTool tool = (MarkTool) city.components[13];
		assertTrue(tool.marker instanceof ProtectedMarker);

		p.tapTile(3, 15);
		p.tapTile(4, 17);
		assertEquals(!protectedAtFirst, factory.untouchable);
		assertFalse(fireDepartment.untouchable);
		p.tapTile(3, 15);
		assertEquals(protectedAtFirst, factory.untouchable);
		if (!factory.untouchable) {
			p.tapTile(3, 15);
		}
		assertEquals(1f, tool.marker.getIntensity(city.getTile(3, 15), 3, 15), 0f);
		assertEquals(0f, tool.marker.getIntensity(city.getTile(4, 17), 4, 17), 0f);

		// A road drawn across it leaves the protected building standing
		p.line("TransportCollector", "$road01", 3, 14, 3, 15);
		assertSame(factory, city.getTile(3, 15).building);
		assertNull(city.getTile(3, 15).getRoad(0));
	}

	@Test
	public void anInfluenceOverlayShowsTheInfluenceAroundItsSource() {
		City city = city();
		p.choose("ViewMarkerCollector", city.translator.translate(InfluenceType.FIREDEPARTMENT.nameId));
		p.host.frames(20);
		p.finishWork();
		MarkTool tool = (MarkTool) city.components[13];
		InfluenceMarker marker = (InfluenceMarker) tool.marker;
		assertEquals(InfluenceType.FIREDEPARTMENT.ordinal(), marker.influences.data[0]);
		float near = marker.overlayAlpha(city.getTile(8, 19), 8, 19);
		float far = marker.overlayAlpha(city.getTile(28, 28), 28, 28);
		assertTrue(near + " near, " + far + " far", near > far);
	}

	@Test
	public void aFireAlertSendsTheFireBrigadeWhichPutsOutTheFireAndDrivesBack() {
		City city = city();
		Building church = p.place("ReligionCollector", "$church00", 10, 17);
		p.use("CatastropheCollector", "$disaster_fire", 10, 17);
		assertTrue(church.burning);

		p.openTab("AlertCollector");
		// Without a SWAT building its alert is locked: it has no select button
		p.tapEntry("$alert_swat00");
		assertNull(p.host.find("cmdSelectableSelect$alert_swat00"));
		p.select("$alert_fire00");
		p.tapTile(10, 17);
		DefaultTraffic traffic = (DefaultTraffic) city.components[7];
		assertTrue(traffic.actionPlaceController.isTypeActive[ActionPlaceType.FIRE]);
		CarController fireCars = null;
		for (CarController controller : traffic.carHandler.carControllers) {
			if (controller.getName().equals("FireCarController")) {
				fireCars = controller;
			}
		}

		// Fire trucks with sirens leave the station, work at the church and put the fire out; the alert ends when the
		// last truck at work there is done
		p.play(10, 100);
		List<Car> trucks = new ArrayList<Car>();
		for (Car car : fireCars.cars) {
			if (car.isImportant) {
				trucks.add(car);
			}
		}
		assertFalse(trucks.isEmpty());
		boolean arrived = false;
		for (int i = 0; i < 100 && (church.burning || traffic.actionPlaceController.isTypeActive[ActionPlaceType.FIRE]); i++) {
			p.host.frames(20);
			for (Car car : fireCars.cars) {
				arrived |= car.paused && car.x / 2 == 10 && car.y / 2 == 16;
			}
		}
		assertTrue(arrived);
		assertFalse(church.burning);
		assertFalse(traffic.actionPlaceController.isTypeActive[ActionPlaceType.FIRE]);
		// Then they drive back and leave the map at the station
		for (int i = 0; i < 60 && !trucks.get(0).invalid; i++) {
			p.play(5, 100);
		}
		assertTrue(trucks.get(0).invalid);
	}

	@Test
	public void aRocketFliesFromTheLauncherToTheViewCentreAndDestroysWhatItHits() {
		City city = city();
		p.buyFeature("$feature_military00");
		// By the road, near the wind turbine and the pump
		p.line("MilitaryCollector", "$zonemilitary", 9, 15, 9, 15);
		p.place("MilitaryCollector", "$mltry_rocketlauncher00", 9, 15);
		assertEquals(BuildingType.MILITARY, city.getTile(9, 15).building.draft.buildingType);
		// Across the lake; placing it centres the view there
		Building church = p.place("ReligionCollector", "$church00", 30, 11);

		p.choose("AlertCollector", "$mltry_rocketlauncher00");
		p.host.tap("cmdLaunchRocket");
		for (int i = 0; i < 100 && city.getTile(30, 11).building == church; i++) {
			p.host.frames(5);
		}
		assertEquals(BuildingType.DESTROYED, city.getTile(30, 11).building.draft.buildingType);
		// A launcher now and then also strikes a tile within its reach by itself: the other tests found a city without
		// one
		p.toRegion();
	}
}
