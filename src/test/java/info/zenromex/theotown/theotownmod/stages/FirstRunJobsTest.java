/*
 * Sets up one player's start for all four tests. host() stores the settings of a player first seen
 * at version 200 whose last start crashed on the texture, lays out a plugin folder, starts the app
 * and waits for the welcome. Every test calls host() first and then checks what that single start
 * left behind: loaded data, the low colour fallback, the plugin's drafts and bitmap, and the
 * welcome's present. Only the last test taps anything, and it ends in the region's starter city.
 */
package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draftloader.PluginHelper;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.ShaderRepository;
import info.zenromex.theotown.theotownmod.resources.TaskManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Loading, plugins and the welcome (A2-A4) on the start of a player from an old version whose last start crashed
 * while loading the world texture, and who has a plugin of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {

	/**
	 * Name of the preferences file that the start reads; the fallback test reads the same file
	 * back.
	 */
	private static final String SETTINGS = "info.zenromex.theotown.theotownmod.settings";

	private static Host host;
	private static File plugin;

	static Host host() throws Exception {
		// The host is static and checked for null, so the preferences and plugin files are written
		// and the app is started only once, whichever test runs first.
		if (host == null) {
			// commit writes synchronously, so the values are stored before Host.start reads them.
			RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
					.putInt("first version", 200)
					.putBoolean("chrash on texture load", true)
					.commit();
			plugin = new File(Environment.getExternalStorageDirectory(), "TheoTown/plugins/town");
			plugin.mkdirs();
			// Three drafts, of which only the hedge is active and not premium. Because of the
			// trailing // remark, the loader has to accept comments for errorOccured to stay
			// false.
			write("town.json", "[\n"
					+ "  {\"id\": \"$town_hedge00\", \"type\": \"decoration\", \"width\": 1, \"height\": 1,\n"
					+ "   \"frames\": [{\"bmp\": \"hedge.png\"}], \"price\": 30}, // a hedge\n"
					+ "  {\"id\": \"$town_old00\", \"type\": \"decoration\", \"active\": false},\n"
					+ "  {\"id\": \"$town_gold00\", \"type\": \"decoration\", \"premium\": true}\n"
					+ "]\n");
			// A loadable draft in a file whose name starts with _, which the plugin test expects
			// to be skipped.
			write("_draft.json", "[{\"id\": \"$town_draft00\", \"type\": \"decoration\", \"width\": 1, \"height\": 1,"
					+ " \"frames\": [{\"bmp\": \"hedge.png\"}]}]");
			// A blank 32 by 24 picture; its size is what the plugin test finds again in the
			// bitmap's entry.
			ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB), "png", new File(plugin, "hedge.png"));
			host = Host.start(null);
			host.until(WelcomeStage.class, 100);
		}
		return host;
	}

	private static void write(String name, String text) throws Exception {
		java.nio.file.Files.write(new File(plugin, name).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void loadingFillsTheGameData() throws Exception {
		host();
		assertFalse(PluginHelper.errorOccured());
		assertEquals(4096, Resources.TEXTURE_WORLD.width);
		assertFalse(Drafts.RESIDENTIALS.isEmpty());
		assertFalse(Drafts.COMMERCIALS.isEmpty());
		assertFalse(Drafts.INDUSTRIALS.isEmpty());
		Map<Integer, List<Integer>> tapes = ReflectionHelpers.getField(MusicBox.getInstance(), "tapes");
		assertEquals(16, tapes.get(MusicBox.TYPE_GAME).size());
		assertEquals(30, Resources.SOUND_THUNDER - Resources.SOUND_CLICK);
		assertEquals(4, ShaderRepository.getInstance().countShaders());
		assertEquals(200, Settings.firstVersion);
	}

	@Test
	public void aCrashWhileLoadingTheTextureFallsBackToLowColourDepth() throws Exception {
		host();
		// The crash flag seeded in host() makes this start use 16-bit colour and turn blur off.
		assertTrue(Settings.useLowColorDepth);
		assertFalse(Settings.useBlur);
		assertTrue(Resources.TEXTURE_WORLD.toString().contains("depth: 16"));
		// This start got through, so the flag is cleared and the fallback kept
		SharedPreferences settings = host.activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Each default is the opposite of the expected value, so each check passes only if the key
		// is stored with that value.
		assertFalse(settings.getBoolean("chrash on texture load", true));
		assertTrue(settings.getBoolean("use low color depth3", false));
	}

	@Test
	public void aPluginFolderLoadsItsActiveDraftsAndBitmaps() throws Exception {
		host();
		BuildingDraft hedge = (BuildingDraft) Drafts.ALL.get("$town_hedge00");
		assertNotNull(hedge);
		assertTrue(Drafts.DECORATION.contains(hedge));
		int[] place = PluginHelper.getAddedBitmaps().get(new File(plugin, "hedge.png").getAbsolutePath());
		// The first two entries must be at least 3072 and 2048; the last two must equal the
		// picture's 32 by 24.
		assertTrue(place[0] >= 3072 && place[1] >= 2048);
		assertEquals(32, place[2]);
		assertEquals(24, place[3]);

		// Inactive and premium drafts and files starting with _ are left out
		assertNull(Drafts.ALL.get("$town_old00"));
		assertNull(Drafts.ALL.get("$town_gold00"));
		assertNull(Drafts.ALL.get("$town_draft00"));
	}

	@Test
	public void anOldPlayerIsWelcomedWithAPresent() throws Exception {
		host();
		SharedPreferences game = host.activity.getSharedPreferences("info.zenromex.theotown.theotownmod.game",
				Context.MODE_PRIVATE);
		// Read before the welcome, so the reward is checked as a rise of 100 over whatever was
		// stored.
		int earned = game.getInt("not synced earned diamonds", 0);

		// An old player is thanked and given 100 diamonds
		host.tap(host.context.translate(R.string.control_gotit));
		// The tap on got it has completed the old player task, and the present dialog is open.
		assertTrue(TaskManager.getInstance().TASK_OLD_PLAYER_REWARD.completed);
		assertNotNull(host.find(host.context.translate(R.string.dialog_present_title)));
		host.tap(host.context.translate(R.string.dialog_present_cmdok));
		assertEquals(earned + 100, game.getInt("not synced earned diamonds", 0));

		// With no dialog left the welcome ends on the region, which opens its starter city
		host.untilLoaded(GameStage.class, 400);
		// The shader choice is offered only on GPUs with 8192 pixel textures; this one has 4096
		assertTrue(TaskManager.getInstance().TASK_CHOSE_SHADER.completed);
	}
}
