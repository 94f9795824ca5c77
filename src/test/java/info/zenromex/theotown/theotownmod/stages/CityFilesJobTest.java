package info.zenromex.theotown.theotownmod.stages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.MapSize;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Signs;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Sign;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.VersionManager;
import info.zenromex.theotown.theotownmod.ui.TextField;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The city file jobs from the start: create a free city, save it (menu, on leaving, on pause), load it from the list
 * (old-version confirm, recover after a damaged file, logged as an exception), copy and delete it, and close it with
 * keep or discard.
 */
@RunWith(RobolectricTestRunner.class)
public class CityFilesJobTest {

	private static Player p;
	private static Host host;

	/** At the region screen, its dialogs closed. */
	private static void atRegion() {
		p = Player.start();
		host = p.host;
		p.toRegion();
	}

	private static File mapsDir() {
		return MapDirectory.getDefault(host.context).dir;
	}

	/** Founds a city named so from the region screen and plays it. */
	private static GameStage createCity(String name) {
		atRegion();
		return p.found("1", name, GameMode.EASY);
	}

	private static int saveCounterOf(File file) {
		CityKeeper keeper = new CityKeeper(file, host.context);
		keeper.loadLightInfo();
		return ReflectionHelpers.<Integer>getField(keeper.info, "saveCounter");
	}

	/**
	 * Waits for the save that leaving the app starts in a thread of its own: until the file counts that many saves
	 * (or ten seconds pass), then until the saving ends, pictures included.
	 */
	private static void savedAgain(File file, int count) throws InterruptedException {
		for (int i = 0; i < 200 && (!file.exists() || saveCounterOf(file) < count); i++) {
			Thread.sleep(50);
		}
		CityKeeper.waitForSaving();
	}

	@Test
	public void createCityWithItsOptionsOpensTheGeneratedMapAndKeepsTheChoices() {
		atRegion();
		host.tap(p.text(R.string.createcity_title));
		CreateCityStageExt ext = host.until(CreateCityStageExt.class, 20);
		host.tap(ext.tfSeed);
		host.type("seed 42");
		host.tap(p.text(R.string.createcity_sizebig));
		p.withoutTreesAndDecorations();
		host.tap(p.text(R.string.control_continue));
		CreateCityStage create = host.until(CreateCityStage.class, 20);

		// Too short a name: the invalid-name dialog opens, names the rule, and nothing is created.
		host.tap(create.tfName);
		host.type("ab");
		host.tap(p.text(R.string.createcity_start));
		assertTrue(host.top() instanceof CreateCityStage);
		assertNotNull(host.find(p.text(R.string.dialog_invalidcityname_title)));
		assertNotNull(host.find(p.text(R.string.dialog_invalidcityname_text)));
		assertTrue(p.text(R.string.dialog_invalidcityname_text).contains("3 to 30 characters"));
		host.tap(p.text(R.string.dialog_invalidcityname_cmdok));

		host.tap(create.tfName);
		host.type("Options Town");
		host.tap(p.text(R.string.gamemode_sandbox));
		host.tap(p.text(R.string.createcity_start));
		GameStage game = host.until(GameStage.class, 50);

		City city = game.city;
		assertEquals("Options Town", city.name);
		assertEquals("seed 42", city.seed);
		assertEquals(MapSize.BIG.width, city.width);
		assertEquals(GameMode.SANDBOX, city.mode);
		int trees = 0;
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				trees += city.getTile(x, y).tree != null ? 1 : 0;
			}
		}
		assertEquals(0, trees);
		assertEquals(0, city.buildings.size());
		// A generated landscape, not a flat field.
		Set<String> grounds = new HashSet<>(Arrays.asList(grounds(city)));
		assertTrue(grounds.toString(), grounds.size() > 1);
		// The choices are the defaults of the next creation.
		assertEquals(MapSize.BIG.ordinal(), Settings.mapSize);
		assertEquals(GameMode.SANDBOX.ordinal(), Settings.gameMode);
		assertFalse(Settings.trees);
		assertFalse(Settings.decos);

		atRegion();
		assertTrue(new File(mapsDir(), "OptionsTown.city").isFile());
	}

	@Test
	public void menuSaveAndLeavingTheGameWriteTheCityFile() throws Exception {
		GameStage game = createCity("Saved Town");
		File file = game.cityKeeper.file;
		assertFalse(file.exists());

		p.menu(p.text(R.string.menu_save));
		assertTrue(host.top() instanceof SaveWaitingStage);
		host.untilLoaded(GameStage.class, 20);
		assertEquals(1, saveCounterOf(file));
		// The city is remembered as the last one, and the come-back notification is set for three days later.
		assertEquals(file.getAbsolutePath(), GameHandler.getInstance().lastCityPath);
		AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
		// For a few frames after a save the game saves no other time.
		host.frames(15);

		// Leaving the app with the game on top saves it in the background; with the minimap option the preview and
		// the minimap are also written as pictures.
		Settings.saveMinimap = true;
		host.controller.pause();
		savedAgain(file, 2);
		Settings.saveMinimap = false;
		host.controller.resume();
		host.frames(5);
		assertEquals(2, saveCounterOf(file));
		assertTrue(new File(file + ".png").length() > 0);
		assertTrue(new File(file + "mm.png").length() > 0);

		// Leaving the app while another stage is over the game saves it through the leave-app hook.
		host.tap("cmdCityName");
		host.frames(5);
		assertTrue(host.top() instanceof CityInfoStage);
		host.controller.pause();
		savedAgain(file, 3);
		host.controller.resume();
		host.frames(5);
		assertEquals(3, saveCounterOf(file));
		host.key("BACK");
		host.until(GameStage.class, 10);
	}

	@Test
	public void savedCityLoadsBackWithItsTilesBuildingsRoadsBudgetDateAndSigns() throws Exception {
		GameStage game = createCity("Round Trip");
		City city = game.city;
		// Paused (the first speed button), so the date and the budget stay as saved.
		host.tap(104, 710);
		// Roads and buildings are placed the way the road and building tools place them.
		CityModifier modifier = new CityModifier(city);
		int built = 0;
		for (int y = 2; y < city.height - 4 && built < 2; y += 6) {
			for (int x = 2; x < city.width - 8 && built < 2; x += 8) {
				boolean land = true;
				for (int i = 0; i < 6; i++) {
					land &= modifier.isBuildableEmpty(x + i, y) && modifier.isBuildableEmpty(x + i, y + 1);
				}
				if (land) {
					modifier.roadBuilder.draft = Drafts.ROADS.get(0);
					modifier.roadBuilder.setLine(x, y, x + 5, y);
					modifier.roadBuilder.isBuildable();
					modifier.roadBuilder.build();
					BuildingDraft draft = (BuildingDraft) Drafts.RESIDENTIALS.get(0);
					modifier.build(draft, x, y + 1);
					built++;
				}
			}
		}
		assertEquals(2, built);
		((Signs) city.components[18]).addSign(new Sign("Main street", 4.5f, 7.25f));
		((Budget) city.components[0]).spend(1234);
		host.frames(3);

		atRegion();
		long estate = ((Budget) city.components[0]).getEstate();
		long day = ((Date) city.components[1]).getAbsoluteDay();
		List<String> buildings = describe(city, true);
		List<String> roads = describe(city, false);
		String[] grounds = grounds(city);

		City loaded = p.load("Round Trip").city;

		assertArrayEquals(grounds, grounds(loaded));
		assertEquals(buildings, describe(loaded, true));
		assertEquals(roads, describe(loaded, false));
		assertEquals(estate, ((Budget) loaded.components[0]).getEstate());
		assertEquals(day, ((Date) loaded.components[1]).getAbsoluteDay());
		List<Sign> signs = ReflectionHelpers.getField(loaded.components[18], "signs");
		assertEquals(1, signs.size());
		assertEquals("Main street", signs.get(0).text);
		assertEquals(4.5f, signs.get(0).x, 0f);
		assertEquals(7.25f, signs.get(0).y, 0f);
	}

	private static String[] grounds(City city) {
		String[] grounds = new String[city.width * city.height];
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				Tile tile = city.getTile(x, y);
				grounds[y * city.width + x] = tile.ground.draft.id + " " + tile.ground.height + " " + tile.zone;
			}
		}
		return grounds;
	}

	private static List<String> describe(City city, boolean buildings) {
		List<String> list = new ArrayList<>();
		if (buildings) {
			for (Building building : city.buildings) {
				list.add(building.draft.id + "@" + building.x + "," + building.y + " " + building.frame);
			}
		} else {
			for (int y = 0; y < city.height; y++) {
				for (int x = 0; x < city.width; x++) {
					Road road = city.getTile(x, y).getRoad(0);
					if (road != null) {
						list.add(road.draft.id + "@" + road.x + "," + road.y + " " + road.frame);
					}
				}
			}
		}
		Collections.sort(list);
		return list;
	}

	@Test
	public void oldVersionAsksBeforeLoadingAndADamagedFileIsRecoveredFromItsBackup() throws Exception {
		// A city saved by version 250 when it was closed.
		GameStage game = createCity("Old Town");
		int version = VersionManager.getInstance().info.versionCode;
		VersionManager.getInstance().info.versionCode = 250;
		try {
			atRegion();
		} finally {
			VersionManager.getInstance().info.versionCode = version;
		}

		p.listCities("Old Town");
		host.tap(p.text(R.string.loadcity_load));
		assertNotNull(host.find(p.text(R.string.dialog_oldmap_title)));
		assertTrue(host.top() instanceof LoadCityStage);
		host.tap(p.text(R.string.dialog_oldmap_cmdproceed));
		game = host.untilLoaded(GameStage.class, 20);
		host.frames(2);
		assertEquals("Old Town", game.city.name);

		// Closing saves it again and keeps the file it was opened from as .backup. Then the city file is damaged: its
		// load fails on the worker thread, which the analytics log as an exception.
		File file = game.cityKeeper.file;
		atRegion();
		assertTrue(new File(file.getPath() + ".backup").exists());
		RandomAccessFile damaged = new RandomAccessFile(file, "rw");
		damaged.setLength(damaged.length() - 200);
		damaged.close();

		p.listCities("Old Town");
		host.tap(p.text(R.string.loadcity_load));
		host.untilLoaded(LoadCityStage.class, 20);
		host.frames(3);
		assertNotNull(host.find(p.text(R.string.loadcity_errordialog_title)));
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("&ec=Exception"));
		host.tap(p.text(R.string.loadcity_errordialog_cmdrecover));
		game = host.untilLoaded(GameStage.class, 20);
		host.frames(2);
		assertEquals("Old Town", game.city.name);
		assertFalse(new File(file.getPath() + ".backup").exists());
	}

	@Test
	public void withoutCitiesTheListOffersToCreateOne() throws Exception {
		atRegion();
		for (File file : mapsDir().listFiles()) {
			file.delete();
		}
		host.tap(p.text(R.string.loadcity_title));
		host.until(LoadCityStage.class, 20);
		host.frames(2);
		assertNotNull(host.find(p.text(R.string.dialog_nocities_title)));
		host.tap(p.text(R.string.dialog_nocities_cmdnewcity));
		host.until(CreateCityStageExt.class, 20);
	}

	@Test
	public void copyAndDeleteACityFromTheList() throws Exception {
		createCity("Copy Town");
		atRegion();

		p.listCities("Copy Town");
		// The copy icon left of Load.
		host.tap(742, 592);
		// The name with the next free number is suggested; too short a name hides OK.
		assertEquals("Copy Town2", p.find(TextField.class).text);
		assertNotNull(host.find(p.text(R.string.dialog_copycity_cmdok)));
		host.type("ab");
		assertNull(host.find(p.text(R.string.dialog_copycity_cmdok)));
		host.type("Copy Town Two");
		host.tap(p.text(R.string.dialog_copycity_cmdok));
		host.untilLoaded(LoadCityStage.class, 20);
		host.frames(5);
		File copy = new File(mapsDir(), "CopyTownTwo.city");
		assertTrue(copy.isFile());
		CityKeeper keeper = new CityKeeper(copy, host.context);
		keeper.loadLightInfo();
		assertEquals("Copy Town Two", keeper.info.name);

		p.listCities("Copy Town Two");
		// The trash icon left of the copy icon.
		host.tap(710, 592);
		host.tap(p.text(R.string.loadcity_deletedialog_cmddelete));
		host.frames(3);
		assertFalse(copy.exists());
		assertTrue(new File(mapsDir(), "CopyTown.city").exists());
	}

	@Test
	public void closingACityKeepsOrDiscardsItsChanges() throws Exception {
		createCity("Close Town");
		atRegion();
		File file = new File(mapsDir(), "CloseTown.city");
		byte[] opened = Files.readAllBytes(file.toPath());
		// Auto save off, as the settings stage sets it with experimental features on.
		boolean autoSave = Settings.autoSave;
		Settings.autoSave = false;
		try {
			p.load("Close Town");
			host.frames(20);
			host.tap("cmdRegion");
			host.tap(p.text(R.string.dialog_closecity_cmddontsave));
			host.untilLoaded(RegionStage.class, 20);
			assertArrayEquals(opened, Files.readAllBytes(file.toPath()));

			p.load("Close Town");
			host.frames(20);
			host.tap("cmdRegion");
			host.tap(p.text(R.string.dialog_closecity_cmdsave));
			host.untilLoaded(RegionStage.class, 20);
			assertEquals(2, saveCounterOf(file));
		} finally {
			Settings.autoSave = autoSave;
		}
	}
}
