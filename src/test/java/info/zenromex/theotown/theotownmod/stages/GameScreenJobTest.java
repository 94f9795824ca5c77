package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.cityinfo.BudgetCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.GeneralCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RankCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.StatisticsCityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.tools.BuildingTool;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;
import info.zenromex.theotown.theotownmod.ui.DiamondShopDialog;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.FastForwardDialog;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The city screen from the start (jobs D1-D3 and the buttons of the overlay): a city founded from the region, then
 * used with taps and keys on its HUD.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenJobTest {

	private static Player p;

	private static GameStage inCity() {
		p = Player.start();
		p.inCity("d1", GameMode.EASY);
		return p.stage();
	}

	@Test
	public void enteringACityBuildsTheGameScreenWithItsMusic() {
		inCity();
		for (String id : new String[] { "cmdMenu", "cmdRegion", "cmdMinimap", "cmdBuild", "cmdRCI", "cmdBudget",
				"cmdDiamondShop", "cmdCityName", "cmdRating", "cmdRank" }) {
			assertNotNull(id, p.host.find(id));
		}
		assertNotNull(p.find(DateIndicator.class));
		assertEquals(MusicBox.TYPE_GAME, (int) (Integer) ReflectionHelpers.getField(MusicBox.getInstance(), "currentType"));
	}

	@Test
	public void dragPansAndThePlusAndMinusKeysZoomWithinLimits() {
		City city = inCity().city;
		Host host = p.host;

		float shiftX = city.iso.absShiftX, shiftY = city.iso.absShiftY;
		host.drag(640, 360, 540, 300);
		assertNotEquals(shiftX, city.iso.absShiftX, 1f);
		assertNotEquals(shiftY, city.iso.absShiftY, 1f);

		// Powers of two from 0.25 to 4.
		city.iso.setAbsScale(1, 1);
		host.key("PLUS");
		assertEquals(2f, city.iso.absScaleX, 0f);
		host.key("PLUS");
		host.key("PLUS");
		assertEquals(4f, city.iso.absScaleX, 0f);
		for (int i = 0; i < 5; i++) {
			host.key("MINUS");
		}
		assertEquals(0.25f, city.iso.absScaleX, 0f);
		city.iso.setAbsScale(1, 1);
	}

	@Test
	public void theMinimapTurnsZoomsCentresAndMovesTheView() {
		GameStage stage = inCity();
		Host host = p.host;
		City city = stage.city;

		// The notification bar lies over the minimap's buttons until its minute is over.
		p.play(1, 61000);
		// The minimap button and the M key show and hide it.
		Settings.showMinimap = false;
		host.tap("cmdMinimap");
		assertTrue(Settings.showMinimap);
		host.key("M");
		assertFalse(Settings.showMinimap);
		host.key("M");
		Gadget panel = stage.minimap.getParent();
		assertTrue(panel.isVisible());
		Gadget turnRight = panel.getChild(1), minus = panel.getChild(2), centre = panel.getChild(3), plus = panel.getChild(4),
				turnLeft = panel.getChild(5);

		host.drag(640, 360, 540, 300);
		host.frames(30);
		host.tap(centre);
		assertEquals(city.width / 2f, city.iso.absToIsoX(640f, 360f), 0.5f);
		assertEquals(city.height / 2f, city.iso.absToIsoY(640f, 360f), 0.5f);

		// Turning keeps the tile in the middle of the screen.
		host.drag(640, 360, 600, 330);
		host.frames(30);
		float midX = city.rotatedToOriginalX(city.iso.absToIsoX(640f, 360f), city.iso.absToIsoY(640f, 360f));
		float midY = city.rotatedToOriginalY(city.iso.absToIsoX(640f, 360f), city.iso.absToIsoY(640f, 360f));
		host.tap(turnRight);
		assertEquals(1, city.rotation);
		assertEquals(midX, city.rotatedToOriginalX(city.iso.absToIsoX(640f, 360f), city.iso.absToIsoY(640f, 360f)), 1.5f);
		assertEquals(midY, city.rotatedToOriginalY(city.iso.absToIsoX(640f, 360f), city.iso.absToIsoY(640f, 360f)), 1.5f);
		host.tap(turnLeft);
		host.tap(turnLeft);
		assertEquals(3, city.rotation);
		host.tap(turnRight);
		assertEquals(0, city.rotation);

		host.tap(plus);
		assertEquals(2f, city.iso.absScaleX, 0f);
		host.tap(minus);
		host.tap(minus);
		host.tap(minus);
		assertEquals(0.25f, city.iso.absScaleX, 0f);
		city.iso.setAbsScale(1, 1);

		// A tap on the minimap's lower left corner moves the view to the map's corner at 0, 0.
		host.tap(stage.minimap.getAbsoluteX() + 1, stage.minimap.getAbsoluteY() + stage.minimap.getHeight() - 1);
		assertEquals(0.5f, city.iso.absToIsoX(640f, 360f), 1f);
		assertEquals(0.5f, city.iso.absToIsoY(640f, 360f), 1f);
	}

	@Test
	public void speedButtonsSetTheGameSpeed() {
		GameStage stage = inCity();
		Host host = p.host;
		DefaultDate date = stage.date;
		DateIndicator indicator = p.find(DateIndicator.class);
		// Without the slow speed feature: pause, play, fast, fastest.
		assertEquals(4, indicator.countChildren());

		host.tap(indicator.getChild(0));
		assertEquals(2, date.speed);
		long day = date.absoluteDay;
		p.play(1, 5000);
		assertEquals(day, date.absoluteDay);

		host.tap(indicator.getChild(2));
		assertEquals(1, date.speed);
		p.play(1, 1000);
		assertEquals(day + 1, date.absoluteDay);

		host.tap(indicator.getChild(1));
		assertEquals(0, date.speed);
	}

	@Test
	public void fastestSpeedWithoutDaysOffersThemAndUsesADayPerGameDay() {
		GameStage stage = inCity();
		Host host = p.host;
		DefaultDate date = stage.date;
		GameHandler handler = GameHandler.getInstance();
		DateIndicator indicator = p.find(DateIndicator.class);
		date.speed = 0;
		assertEquals(0, handler.fastForwardDays);

		// Without fast-forward days the fastest button opens the offer and leaves the speed.
		host.tap(indicator.getChild(3));
		FastForwardDialog offer = p.find(FastForwardDialog.class);
		assertNotNull(offer);
		assertEquals(0, date.speed);

		// The first pack, bought with diamonds, gives 7 days and switches to the fastest speed.
		List<SpendDiamondsButton> packs = Player.findAll(offer, SpendDiamondsButton.class);
		host.tap(packs.get(0));
		assertEquals(7, handler.fastForwardDays);
		assertEquals(3, date.speed);
		assertFalse(offer.isVisible());

		// Each game day at the fastest speed uses one up; with none left the speed falls back to play.
		for (int i = 6; i >= 0; i--) {
			p.play(1, 450);
			assertEquals(i, handler.fastForwardDays);
		}
		assertEquals(0, date.speed);
	}

	@Test
	public void statusBarFieldsOpenTheirPages() {
		inCity();
		Host host = p.host;

		host.tap(p.find(DateIndicator.class).getAbsoluteX() + 30, 710);
		assertTrue(host.until(CityInfoStage.class, 10).currentCityInfo instanceof StatisticsCityInfo);
		inCity();

		host.tap("cmdBudget");
		assertTrue(host.until(CityInfoStage.class, 10).currentCityInfo instanceof BudgetCityInfo);
		inCity();

		host.tap("cmdDiamondShop");
		assertNotNull(p.find(DiamondShopDialog.class));
	}

	@Test
	public void overlayButtonsReachWhatTheyName() {
		GameStage stage = inCity();
		Host host = p.host;

		host.tap("cmdMenu");
		assertEquals(p.text(R.string.menu_title), p.find(Dialog.class).lblTitle.getText());
		inCity();

		host.tap("cmdCityName");
		assertTrue(host.until(CityInfoStage.class, 10).currentCityInfo instanceof GeneralCityInfo);
		inCity();
		host.tap("cmdRank");
		assertTrue(host.until(CityInfoStage.class, 10).currentCityInfo instanceof RankCityInfo);
		inCity();

		// A building tool brings its confirm and frame turn buttons over the notification bar.
		p.choose("DecorationCollector", "$decores00");
		BuildingTool tool = (BuildingTool) stage.city.components[13];
		int frame = ReflectionHelpers.getField(tool, "frame");
		host.tap("cmdNext");
		assertEquals((frame + 1) % 2, (int) (Integer) ReflectionHelpers.getField(tool, "frame"));
		host.tap("cmdPrev");
		assertEquals(frame, (int) (Integer) ReflectionHelpers.getField(tool, "frame"));
		int buildings = stage.city.buildings.size();
		host.tap("cmdBuildTool");
		assertEquals(buildings + 1, stage.city.buildings.size());

		// The region button closes the city, saved, and goes back to the region.
		inCity();
		p.toRegion();
		assertTrue(host.top() instanceof RegionStage);
	}
}
