package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.WinterManager;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.ui.Dialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Settings (I2) from the program's start: each group, saved and read back as the next start does, and the reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private static Player p;
	private static Host host;

	private static void openSettings() {
		p = Player.start();
		host = p.host;
		host.until(RegionStage.class, 10);
		p.menu(p.text(R.string.settings_title));
		host.until(SettingsStage.class, 10);
	}

	private static ListBox list() {
		return ((SettingsStage) host.top()).listBox;
	}

	/** Taps a row: the header of a group opens or closes it, a setting switches. */
	private static void tap(int title) {
		p.tapRow(p.text(title));
	}

	@Test
	public void eachGroupsSettingsAreSavedOnLeavingAndReadBackOnTheNextStart() {
		openSettings();
		tap(R.string.settings_category_graphics);
		tap(R.string.settings_drawcars);
		tap(R.string.settings_category_graphics);

		tap(R.string.settings_category_ui);
		tap(R.string.settings_topstatusbar);
		tap(R.string.settings_category_ui);

		tap(R.string.settings_category_audio);
		tap(R.string.settings_music);
		tap(R.string.settings_category_audio);

		tap(R.string.settings_category_other);
		// Winter offers auto, on and off; off is the rightmost.
		p.tapRow(list(), Player.indexOf(list(), p.text(R.string.settings_winter)), 0.99f);
		tap(R.string.settings_debugmode);
		// Debug mode offers the experimental switch, which adds its own group.
		tap(R.string.settings_experimental);
		tap(R.string.settings_category_other);

		tap(R.string.settings_experimental);
		tap(R.string.settings_hide_rank_features);
		tap(R.string.settings_useservices);

		assertFalse(Settings.drawCars);
		assertTrue(Settings.topStatusbar);
		assertFalse(Settings.music);
		assertEquals(2, Settings.winter);
		assertFalse(WinterManager.isWinter());
		assertTrue(Settings.debugMode);
		assertTrue(Settings.experimentalFeatures);
		assertTrue(Settings.hideRankFeature);
		assertFalse(GameHandler.useServices);

		host.tap(p.text(R.string.control_back));
		host.until(RegionStage.class, 10);
		// The next start reads them through Settings.load, which first sets every default.
		Settings.load(host.activity);
		assertFalse(Settings.drawCars);
		assertTrue(Settings.topStatusbar);
		assertFalse(Settings.music);
		assertEquals(2, Settings.winter);
		assertTrue(Settings.debugMode);
		assertTrue(Settings.experimentalFeatures);
		assertTrue(Settings.hideRankFeature);
		assertFalse(host.activity.getSharedPreferences("info.zenromex.theotown.theotownmod.game", Context.MODE_PRIVATE)
				.getBoolean("google game services", true));
	}

	/** The world image's texture coordinates of the rain frame */
	private static float[] rainFrame() {
		int at = Resources.FRAME_RAIN * 8;
		return Arrays.copyOfRange(Resources.IMAGE_WORLD.uvs, at, at + 8);
	}

	@Test
	public void winterOnDrawsSnowWhereRainWasAndOffDrawsRainAgain() {
		openSettings();
		tap(R.string.settings_category_other);
		// Off first: auto follows the month the test runs in.
		int row = Player.indexOf(list(), p.text(R.string.settings_winter));
		p.tapRow(list(), row, 0.99f);
		float[] rain = rainFrame();
		row = Player.indexOf(list(), p.text(R.string.settings_winter));
		// The choices auto, on and off start where the row drew them.
		int[] starts = ReflectionHelpers.getField(list().getItem(row), "startX");
		p.tapRow(list(), row, (starts[1] + 12f) / list().getWidth());
		assertEquals(1, Settings.winter);
		assertTrue(WinterManager.isWinter());
		assertFalse(Arrays.equals(rain, rainFrame()));

		row = Player.indexOf(list(), p.text(R.string.settings_winter));
		p.tapRow(list(), row, 0.99f);
		assertEquals(2, Settings.winter);
		assertFalse(WinterManager.isWinter());
		assertTrue(Arrays.equals(rain, rainFrame()));
		host.tap(p.text(R.string.control_back));
	}

	@Test
	public void resetToDefaultsAsksFirstAndKeepsTheCounters() {
		openSettings();
		tap(R.string.settings_category_graphics);
		tap(R.string.settings_drawcars);
		boolean changed = Settings.drawCars;
		int games = Settings.gameCounter;

		host.tap(p.text(R.string.settings_defaults));
		Dialog dialog = p.find(Dialog.class);
		assertNotNull(dialog);
		host.tap(p.text(R.string.control_cancel));
		assertFalse(dialog.isVisible());
		assertEquals(changed, Settings.drawCars);

		host.tap(p.text(R.string.settings_defaults));
		// The dialog's button lies on top of the page's button of the same name.
		host.tap(p.text(R.string.settings_defaults));
		assertFalse(dialog.isVisible());
		assertTrue(Settings.drawCars);
		assertFalse(Settings.debugMode);
		assertEquals(games, Settings.gameCounter);
		host.tap(p.text(R.string.control_back));
		Settings.load(host.activity);
		assertTrue(Settings.drawCars);
		assertFalse(Settings.debugMode);
	}
}
