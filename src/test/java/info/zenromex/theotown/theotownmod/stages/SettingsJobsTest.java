package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.GroupISteps;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.UiSteps;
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

	private static Host host;

	static Host host() {
		if (host == null) {
			host = Host.start();
			GroupISteps.closeDialog(host);
		}
		return host;
	}

	private static String text(int id) {
		return host.context.translate(id);
	}

	private static void openSettings() {
		host.until(RegionStage.class, 10);
		host.tap(13, Host.HEIGHT - 13);
		UiSteps.tapRow(host, UiSteps.topList(host), text(R.string.settings_title));
		host.until(SettingsStage.class, 10);
	}

	private static ListBox list() {
		return ((SettingsStage) host.top()).listBox;
	}

	/** Opens or closes a group by its header (a setting may have the same name). */
	private static void tapGroup(int title) {
		ListBox list = list();
		for (int i = 0; i < list.countItems(); i++) {
			if (list.getItem(i).getClass().getSimpleName().equals("CategoryItem")
					&& text(title).equals(UiSteps.textOf(list.getItem(i)))) {
				UiSteps.tapRow(host, list, i, 0.5f);
				return;
			}
		}
		throw new AssertionError("no group " + text(title));
	}

	private static void tapSetting(int title) {
		UiSteps.tapRow(host, list(), text(title));
	}

	@Test
	public void eachGroupsSettingsAreSavedOnLeavingAndReadBackOnTheNextStart() {
		host();
		openSettings();
		tapGroup(R.string.settings_category_graphics);
		tapSetting(R.string.settings_drawcars);
		tapGroup(R.string.settings_category_graphics);

		tapGroup(R.string.settings_category_ui);
		tapSetting(R.string.settings_topstatusbar);
		tapGroup(R.string.settings_category_ui);

		tapGroup(R.string.settings_category_audio);
		tapSetting(R.string.settings_music);
		tapGroup(R.string.settings_category_audio);

		tapGroup(R.string.settings_category_other);
		// Winter offers auto, on and off; off is the rightmost.
		UiSteps.tapRow(host, list(), UiSteps.indexOf(list(), text(R.string.settings_winter)), 0.99f);
		tapSetting(R.string.settings_debugmode);
		// Debug mode offers the experimental switch, which adds its own group.
		tapSetting(R.string.settings_experimental);
		tapGroup(R.string.settings_category_other);

		tapGroup(R.string.settings_experimental);
		tapSetting(R.string.settings_hide_rank_features);
		tapSetting(R.string.settings_useservices);

		assertFalse(Settings.drawCars);
		assertTrue(Settings.topStatusbar);
		assertFalse(Settings.music);
		assertEquals(2, Settings.winter);
		assertFalse(WinterManager.isWinter());
		assertTrue(Settings.debugMode);
		assertTrue(Settings.experimentalFeatures);
		assertTrue(Settings.hideRankFeature);
		assertFalse(GameHandler.useServices);

		host.tap(text(R.string.control_back));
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
		host();
		openSettings();
		tapGroup(R.string.settings_category_other);
		// Off first: auto follows the month the test runs in.
		int row = UiSteps.indexOf(list(), text(R.string.settings_winter));
		UiSteps.tapRow(host, list(), row, 0.99f);
		float[] rain = rainFrame();
		row = UiSteps.indexOf(list(), text(R.string.settings_winter));
		// The choices auto, on and off start where the row drew them.
		int[] starts = ReflectionHelpers.getField(list().getItem(row), "startX");
		UiSteps.tapRow(host, list(), row, (starts[1] + 12f) / list().getWidth());
		assertEquals(1, Settings.winter);
		assertTrue(WinterManager.isWinter());
		assertFalse(Arrays.equals(rain, rainFrame()));

		row = UiSteps.indexOf(list(), text(R.string.settings_winter));
		UiSteps.tapRow(host, list(), row, 0.99f);
		assertEquals(2, Settings.winter);
		assertFalse(WinterManager.isWinter());
		assertTrue(Arrays.equals(rain, rainFrame()));
		host.tap(text(R.string.control_back));
	}

	@Test
	public void resetToDefaultsAsksFirstAndKeepsTheCounters() {
		host();
		openSettings();
		tapGroup(R.string.settings_category_graphics);
		tapSetting(R.string.settings_drawcars);
		boolean changed = Settings.drawCars;
		int games = Settings.gameCounter;

		host.tap(text(R.string.settings_defaults));
		Dialog dialog = UiSteps.find(host, Dialog.class);
		assertNotNull(dialog);
		host.tap(text(R.string.control_cancel));
		assertFalse(dialog.isVisible());
		assertEquals(changed, Settings.drawCars);

		host.tap(text(R.string.settings_defaults));
		// The dialog's button lies on top of the page's button of the same name.
		host.tap(text(R.string.settings_defaults));
		assertFalse(dialog.isVisible());
		assertTrue(Settings.drawCars);
		assertFalse(Settings.debugMode);
		assertEquals(games, Settings.gameCounter);
		host.tap(text(R.string.control_back));
		Settings.load(host.activity);
		assertTrue(Settings.drawCars);
		assertFalse(Settings.debugMode);
	}
}
