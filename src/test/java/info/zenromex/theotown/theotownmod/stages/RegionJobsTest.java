package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.RegionInformation.CityInformation;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.draftloader.PluginHelper;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.PlayVideoAdButton;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableDraft;
import info.zenromex.theotown.theotownmod.util.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The region jobs from the start (B1-B6): browsing the bundled region, unlocking and speeding up a slot, founding,
 * playing and resetting a city, renaming and switching regions; with a city open, pausing and resuming the app (A1)
 * and the sample plugin's draft in the build menu (A3). Besides the bundled region the player has made a region
 * "second" by copying two bundled cities into a folder of their own, and has 100 diamonds for the speed-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionJobsTest {

	private static final String GAME = "info.zenromex.theotown.theotownmod.game";

	private static Player p;
	private static Host host;

	static Host host() throws Exception {
		if (p == null) {
			// A player who has earned 100 diamonds before
			RuntimeEnvironment.getApplication().getSharedPreferences(GAME, Context.MODE_PRIVATE).edit()
					.putInt("not synced earned diamonds", 100).commit();
			File second = new File(Environment.getExternalStorageDirectory(), "TheoTown/regions/second");
			second.mkdirs();
			java.nio.file.Files.write(new File(second, "0_0.city").toPath(), bundled("6_4.city"));
			java.nio.file.Files.write(new File(second, "1_0.city").toPath(), bundled("8_4.city"));
			p = Player.start();
			host = p.host;
		}
		return host;
	}

	/** An entry of the bundled region's zip. */
	static byte[] bundled(String name) throws Exception {
		ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getResources()
				.openRawResource(R.drawable.default_city_icon));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().equals(name)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
						out.write(buffer, 0, n);
					}
					return out.toByteArray();
				}
			}
		} finally {
			zip.close();
		}
		throw new IOException("no " + name + " in the bundled region");
	}

	/** Plays frames until a stage of this type is on top, letting the workers of waiting stages finish first. */
	static <T extends Stage> T after(Class<T> type) {
		T stage = host.untilLoaded(type, 200);
		// The stage builds its page in its first frames.
		host.frames(5);
		return stage;
	}

	/** Goes back to the region screen (closing a city by its status-bar button) and closes its dialogs. */
	static RegionStage region() throws Exception {
		host();
		return p.toRegion();
	}

	/** Shows the region of this folder, stepping through the regions with the next button. */
	static RegionStage region(String folder) throws Exception {
		RegionStage region = region();
		for (int i = 0; i < region.regions.size() && !region.mapDirectory.dir.getName().equals(folder); i++) {
			host.tap(Host.WIDTH - 15, Host.HEIGHT - 15);
		}
		assertEquals(folder, region.mapDirectory.dir.getName());
		return region;
	}

	static CityKeeper keeper(RegionStage region, String file) {
		return region.mapDirectory.getMapByFileName(file);
	}

	static CityInformation info(RegionStage region, String file) {
		return region.regionInformation.getCityInformation(keeper(region, file));
	}

	static JSONObject regionJson(RegionStage region) throws Exception {
		return new JSONObject(Files.readTextFile(new File(region.mapDirectory.dir, "region.json")));
	}

	/** Taps the middle of a slot "x_y.city" of one board cell. */
	static void tapSlot(RegionStage region, String file) {
		float x = Integer.parseInt(file.substring(0, file.indexOf('_'))) + 0.5f;
		float y = Integer.parseInt(file.substring(file.indexOf('_') + 1, file.indexOf('.'))) + 0.5f;
		host.tap(region.iso.isoToAbsX(x, y), region.iso.isoToAbsY(x, y));
	}

	/** The info panel of the selected slot, or null while it is hidden. */
	static Panel panel(RegionStage region) {
		Gadget gui = Host.guiOf(region);
		for (int i = 0; i < gui.countChildren(); i++) {
			Gadget child = gui.getChild(i);
			if (child instanceof Panel && !(child instanceof Dialog) && child.isVisible()) {
				return (Panel) child;
			}
		}
		return null;
	}

	/** Speeds the wait of the selected slot up with diamonds. */
	static void speedUpWithDiamonds(RegionStage region) {
		host.tap(Host.find(panel(region), p.text(R.string.region_speedup)));
		host.tap(Player.find(Host.guiOf(region), SpendDiamondsButton.class));
	}

	/** Unlocks the starter slot 7_4 of the bundled region as a player does: the free first unlock and two speed-ups. */
	static RegionStage unlocked() throws Exception {
		RegionStage region = region("default");
		if (info(region, "7_4.city").locked) {
			tapSlot(region, "7_4.city");
			if (!info(region, "7_4.city").waiting) {
				host.tap(Host.find(panel(region), p.text(R.string.region_unlock)));
			}
			speedUpWithDiamonds(region);
			speedUpWithDiamonds(region);
			host.frames(3);
		}
		assertFalse(info(region, "7_4.city").locked);
		return region;
	}

	/** Founds a city in slot 7_4 of the bundled region through the slot's dialog. */
	static GameStage found(String name, String mode) throws Exception {
		RegionStage region = unlocked();
		tapSlot(region, "7_4.city");
		host.tap(Host.find(panel(region), p.text(R.string.createcity_title)));
		host.type(name);
		host.tap(mode);
		host.tap(p.text(R.string.createcity_start));
		return after(GameStage.class);
	}

	/** Slot 7_4 of the bundled region with a founded city. */
	static RegionStage created() throws Exception {
		RegionStage region = unlocked();
		if (!info(region, "7_4.city").created) {
			found("Neustadt", p.text(R.string.gamemode_easy));
			region = region();
		}
		return region;
	}

	/** Resets the city of slot 7_4 of the bundled region by the panel's trash button, confirming or cancelling. */
	static void reset(RegionStage region, boolean confirm) {
		tapSlot(region, "7_4.city");
		host.tap(Player.findAll(panel(region), IconButton.class).get(0));
		host.tap(p.text(confirm ? R.string.dialog_resetcity_cmdreset : R.string.control_cancel));
	}

	/** Plays the city of slot 7_4 of the bundled region from its panel. */
	static GameStage play(RegionStage region) throws Exception {
		tapSlot(region, "7_4.city");
		host.tap(Host.find(panel(region), p.text(R.string.region_play)));
		return after(GameStage.class);
	}

	static int saveCounter(File file) {
		CityKeeper keeper = new CityKeeper(file, host.context);
		keeper.loadLightInfo();
		return ReflectionHelpers.getField(keeper.info, "saveCounter");
	}

	@Test
	public void theBundledRegionIsRestoredAndBrowsed() throws Exception {
		RegionStage region = region("default");
		// Its one-time dialog on opening the world was closed with "Got it"
		assertTrue(TaskManager.getInstance().TASK_OPEN_WORLD.completed);

		// The bundled cities were restored into the region's folder on the first start
		File dir = region.mapDirectory.dir;
		assertTrue(new File(dir, "6_4.city").exists());
		assertTrue(new File(dir, "8_4.city").exists());
		assertArrayEquals(bundled("7_3.city"), java.nio.file.Files.readAllBytes(new File(dir, "7_3.city").toPath()));
		// The starter city at 7|4 and three cities beside it
		assertEquals(4, region.mapDirectory.maps.size());
		assertEquals(9, region.width);
		assertEquals(5, region.height);

		// A drag pans the board
		float shiftX = region.iso.absShiftX;
		host.drag(640, 360, 700, 380);
		assertNotEquals(shiftX, region.iso.absShiftX, 0.01f);

		// A tap selects a slot and shows its panel; a tap beside the board takes the selection away
		tapSlot(region, "7_3.city");
		assertNotNull(region.selectedMap);
		assertNotNull(panel(region));
		host.tap(region.iso.isoToAbsX(-3, -3), region.iso.isoToAbsY(-3, -3));
		assertNull(region.selectedMap);
		assertNull(panel(region));

		// Once the starter city is unlocked, each city beside it is offered for 3000 inhabitants, which the region
		// doesn't have
		region = unlocked();
		for (String file : new String[] {"6_4.city", "8_4.city", "7_3.city"}) {
			tapSlot(region, file);
			assertNull(file, Host.find(panel(region), p.text(R.string.region_unlock)));
			assertNotNull(file, Host.find(panel(region), String.format(p.text(R.string.region_neededinhabitants), 3000)));
		}
	}

	@Test
	public void aSlotIsUnlockedAndTheWaitSpedUp() throws Exception {
		RegionStage region = region("second");
		SharedPreferences game = host.activity.getSharedPreferences(GAME, Context.MODE_PRIVATE);

		// The first unlock is free and starts a one-hour wait, stored signed in region.json
		tapSlot(region, "0_0.city");
		host.tap(Host.find(panel(region), p.text(R.string.region_unlock)));
		CityInformation info = info(region, "0_0.city");
		assertTrue(info.waiting);
		assertTrue(info.locked);
		JSONObject stored = regionJson(region).getJSONObject("cities").getJSONObject("0_0.city");
		assertEquals(60 * 60 * 1000, stored.getInt("waiting time"));
		assertTrue(stored.has("sign waiting"));

		// The neighbour of a slot still waiting can't be unlocked: its panel stays hidden
		tapSlot(region, "1_0.city");
		assertNotNull(region.selectedMap);
		assertNull(panel(region));

		// No video is ready: watching one changes nothing
		tapSlot(region, "0_0.city");
		host.tap(Host.find(panel(region), p.text(R.string.region_speedup)));
		host.tap(Player.find(Host.guiOf(region), PlayVideoAdButton.class));
		assertSame(region, host.top());
		assertTrue(info.timeUntilUnlockInMS() > 55 * 60 * 1000);

		// 20 diamonds take 30 minutes off
		int spent = game.getInt("not synced spend diamonds", 0);
		speedUpWithDiamonds(region);
		assertTrue(info.timeUntilUnlockInMS() <= 30 * 60 * 1000);
		assertTrue(info.timeUntilUnlockInMS() > 25 * 60 * 1000);
		assertEquals(spent + 20, game.getInt("not synced spend diamonds", 0));

		// Another speed-up ends the wait and the slot unlocks
		speedUpWithDiamonds(region);
		host.frames(2);
		assertFalse(info.locked);
		assertFalse(info.waiting);
		stored = regionJson(region).getJSONObject("cities").getJSONObject("0_0.city");
		assertFalse(stored.getBoolean("locked"));
		assertTrue(stored.has("sign"));
	}

	@Test
	public void aCityIsFoundedInAnUnlockedSlot() throws Exception {
		RegionStage region = unlocked();
		if (info(region, "7_4.city").created) {
			reset(region, true);
		}

		// Too short a name keeps the start button disabled
		tapSlot(region, "7_4.city");
		host.tap(Host.find(panel(region), p.text(R.string.createcity_title)));
		host.type("ab");
		host.tap(p.text(R.string.createcity_start));
		assertSame(region, host.top());
		assertFalse(info(region, "7_4.city").created);

		host.type("Neustadt");
		host.tap(p.text(R.string.gamemode_hard));
		host.tap(p.text(R.string.createcity_start));
		assertTrue(info(region, "7_4.city").created);
		assertTrue(regionJson(region).getJSONObject("cities").getJSONObject("7_4.city").getBoolean("created"));
		GameStage game = after(GameStage.class);

		City city = game.cityKeeper.getCity();
		assertEquals(new File(region.mapDirectory.dir, "7_4.city"), game.cityKeeper.file);
		assertEquals("Neustadt", city.name);
		assertEquals(GameMode.HARD, city.mode);
		assertEquals(GameMode.HARD.moneyAtStart, ((Budget) city.components[0]).getEstate());
		assertSame(city.defaultTool, city.components[13]);

		// Leaving the city saves it under its new name
		region = region();
		CityKeeper saved = new CityKeeper(new File(region.mapDirectory.dir, "7_4.city"), host.context);
		saved.loadLightInfo();
		assertEquals("Neustadt", saved.info.name);
	}

	@Test
	public void aCityIsPlayedAndTheLastOneReturnedTo() throws Exception {
		RegionStage region = created();
		File file = new File(region.mapDirectory.dir, "7_4.city");

		GameStage game = play(region);
		assertEquals(file, game.cityKeeper.file);
		// Its neighbours on the board are linked to it
		assertEquals(3, game.cityKeeper.getCity().neighbors.size());

		region = region();
		assertEquals(file.getAbsolutePath(), GameHandler.getInstance().lastCityPath);

		// The top right button goes back to the last city, and so does Back
		host.tap(Host.WIDTH - 13, 13);
		assertSame(game.cityKeeper, after(GameStage.class).cityKeeper);
		region();
		host.key("BACK");
		assertEquals(file, after(GameStage.class).cityKeeper.file);
	}

	@Test
	public void aCityIsResetFromTheBundledZip() throws Exception {
		RegionStage region = created();
		File file = new File(region.mapDirectory.dir, "7_4.city");

		// Cancelling keeps the city
		reset(region, false);
		assertTrue(info(region, "7_4.city").created);

		reset(region, true);
		assertArrayEquals(bundled("7_4.city"), java.nio.file.Files.readAllBytes(file.toPath()));
		assertFalse(info(region, "7_4.city").created);
		assertFalse(regionJson(region).getJSONObject("cities").getJSONObject("7_4.city").getBoolean("created"));
		assertNull(region.selectedMap);
		assertEquals(4, region.mapDirectory.maps.size());
	}

	@Test
	public void aRegionIsRenamedAndAnotherOneShown() throws Exception {
		RegionStage region = region("default");
		// The edit button follows the region's name
		Gadget gui = Host.guiOf(region);
		Gadget edit = null;
		for (int i = 1; i < gui.countChildren(); i++) {
			if (region.regionInformation.name.equals(Host.textOf(gui.getChild(i - 1)))) {
				edit = gui.getChild(i);
			}
		}

		// Too short a name hides the rename button
		host.tap(edit);
		host.type("ab");
		assertNull(host.find(p.text(R.string.dialog_rename_cmdok)));
		host.type("Heimat");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertEquals("Heimat", region.regionInformation.name);
		assertEquals("Heimat", regionJson(region).getString("name"));
		assertNotNull(host.find("Heimat"));

		// The next button shows the other region and drops the city loaded from this one, and this one's previews
		List<Object> shown = new ArrayList<>(ReflectionHelpers.<List<Object>>getField(region, "maps"));
		host.tap(Host.WIDTH - 15, Host.HEIGHT - 15);
		assertEquals("second", region.mapDirectory.dir.getName());
		assertNull(region.lastLoaded);
		for (Object map : shown) {
			assertNull(ReflectionHelpers.getField(map, "renderer"));
		}
		assertEquals(2, region.mapDirectory.maps.size());
		assertNotNull(host.find(region.regionInformation.name));
	}

	@Test
	public void pausingTheAppPausesMusicAndSoundsAndSavesTheOpenCity() throws Exception {
		// The host's media player plays any tape for a minute
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		// The start asked for the storage permission
		assertEquals(54334, Shadows.shadowOf(host.activity).getLastRequestedPermission().requestCode);

		GameStage game = play(created());
		MusicBox music = MusicBox.getInstance();
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(music, "player").isPlaying());
		File file = game.cityKeeper.file;
		int saves = saveCounter(file);

		host.controller.pause();
		assertNull(ReflectionHelpers.getField(music, "player"));
		assertNull(ReflectionHelpers.getField(SoundPlayer.instance, "soundPool"));
		// The open city is saved in the background
		for (int i = 0; i < 200 && saveCounter(file) == saves; i++) {
			Thread.sleep(50);
		}
		assertEquals(saves + 1, saveCounter(file));

		host.controller.resume();
		host.frames(3);
		assertSame(game, host.top());
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(music, "player").isPlaying());
		assertNotNull(ReflectionHelpers.getField(SoundPlayer.instance, "soundPool"));

		// Without the window's focus the city is drawn but not simulated
		DefaultDate date = (DefaultDate) game.cityKeeper.getCity().components[1];
		host.controller.windowFocusChanged(false);
		long day = date.absoluteDay;
		p.play(5, 3000);
		assertEquals(day, date.absoluteDay);
		host.controller.windowFocusChanged(true);
		p.play(5, 3000);
		assertTrue(date.absoluteDay > day);
	}

	@Test
	public void theSamplePluginsDraftIsInItsBuildMenu() throws Exception {
		// A new city of its own: the city founded in the starter slot goes on with the tutorial, which hides the menu
		RegionStage region = region();
		host.tap(region.iso.isoToAbsX(-3, -3), region.iso.isoToAbsY(-3, -3));
		p.found("1", null, GameMode.EASY);
		p.openTab("ParkCollector");
		Selector parks = p.find(Selector.class);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < parks.listBox.countItems(); i++) {
			Selector.SelectableItemWrapper item = (Selector.SelectableItemWrapper) parks.listBox.getItem(i);
			ids.add(((SelectableDraft) ((Selector.SelectableItem) item.getInnerItem()).selectable).getDraft().id);
		}
		assertTrue(ids.toString(), ids.contains("$sample_park00"));

		// Its bitmap was packed into the plugin area of the world texture
		int[] place = null;
		for (String path : PluginHelper.getAddedBitmaps().keySet()) {
			if (path.endsWith("/plugins/sample/sample_bmp.png")) {
				place = PluginHelper.getAddedBitmaps().get(path);
			}
		}
		assertTrue(place[0] >= 3072 && place[1] >= 2048);
	}
}
