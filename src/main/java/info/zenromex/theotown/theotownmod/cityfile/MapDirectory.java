/*
 * Manages one folder of .city save files, either the default maps folder or a named region under
 * TheoTown on external storage. It falls back to app-internal storage when the external folder is
 * not writable. Construction picks the folder, moves cities out of the internal folder when the
 * external one is used, and loads light info for each city, sorted newest first. A region can be
 * refilled from a bundled zip resource filtered by a predicate. Its lock and waiting state is kept
 * in region.json through RegionInformation.
 */
package info.zenromex.theotown.theotownmod.cityfile;

import android.os.Environment;
import android.util.Log;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.Tuple;
import info.zenromex.theotown.theotownmod.util.Files;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapDirectory {

	/**
	 * Folder in use; it becomes the internal folder when external access fails.
	 */
	public File dir;
	private List<File> mapFiles = new ArrayList<>();
	public List<CityKeeper> maps = new ArrayList<>();
	private Stapel2DGameContext context;
	/**
	 * Set when the external folder could not be created or written, so saves go to internal
	 * storage.
	 */
	public boolean noMemoryAccess;

	/**
	 * Resource id of a zip to restore from, or -1 when there is none.
	 */
	private int sourceZipFile;

	private MapDirectory(String dirPath, Stapel2DGameContext context, int sourceZipFile) {
		this.context = context;
		this.sourceZipFile = sourceZipFile;
		// The external path is tried first; the internal path is both the fallback and the
		// migration source.
		dir = new File(Environment.getExternalStorageDirectory() + File.separator + "TheoTown" + File.separator + dirPath);
		File internalDir = new File(context.context.getFilesDir(), dirPath);
		if (!dir.exists())
			dir.mkdirs();
		if (dir.exists() && dir.canWrite()) {
			Resources.createNoMediaFile(dir);
		} else {
			noMemoryAccess = true;
			dir = internalDir;
			if (!dir.exists())
				dir.mkdirs();
		}
		// Migration runs only when the external folder is in use, moving cities saved earlier in
		// internal storage out to it.
		if (!dir.equals(internalDir)) {
			migrateCities(internalDir, dir);
		}
		reload();
	}

	/**
	 * Copies each .city file and deletes the source only after a successful copy. It then tries to
	 * remove the source folder, which fails while any file, such as a failed copy, is left in it.
	 */
	private static void migrateCities(File from, File to) {
		if (from.exists() && to.exists()) {
			int migrated = 0;
			int noMigrated = 0;
			for (File f : from.listFiles()) {
				if (f.isFile() && f.getName().endsWith(".city")) {
					if (Files.copyFile(f, new File(to, f.getName()))) {
						f.delete();
						migrated++;
					} else {
						noMigrated++;
					}
				}
			}
			Log.i("MAP MIGRATION", "Migrated " + migrated + " maps, failed on " + noMigrated);
			if (from.delete())
				Log.i("MAP MIGRATION", "Migration successful");
			else
				Log.i("MAP MIGRATION", "Failed on directory removement");
		}
	}

	/**
	 * Deletes entries one by one; File.delete cannot remove a subfolder that is not empty.
	 */
	public final void deleteAnything() {
		for (File f : dir.listFiles())
			f.delete();
	}

	/**
	 * A city is recoverable when a sibling with .backup appended exists, e.g. a.city.backup for
	 * a.city.
	 */
	public static boolean canRecoverFile(File file) {
		return new File(file.getPath() + ".backup").exists();
	}

	/**
	 * Rebuilds both lists from disk. Cities whose light info stays null after loading are left out
	 * of maps.
	 */
	public final void reload() {
		mapFiles.clear();
		maps.clear();

		for (File f : dir.listFiles()) {
			if (f.isFile() && f.getName().endsWith(".city")) {
				mapFiles.add(f);
			}
		}

		for (File f : mapFiles) {
			CityKeeper map = new CityKeeper(f, context);
			map.loadLightInfo();
			if (map.info != null) {
				maps.add(map);
			}
		}

		Collections.sort(maps, new Comparator<CityKeeper>() {
			@Override
			public int compare(CityKeeper lhs, CityKeeper rhs) {
				// Newest lastModified first. Signum keeps a large long difference from being
				// truncated by the int cast; e.g. a gap of 5e9 ms gives 1 or -1.
				return (int) Math.signum(rhs.info.lastModified - lhs.info.lastModified);
			}
		});
	}

	/**
	 * Linear search by file name only; returns null when no loaded city matches.
	 */
	public final CityKeeper getMapByFileName(String fileName) {
		for (CityKeeper map : maps)
			if (map.file.getName().equals(fileName))
				return map;
		return null;
	}

	/**
	 * Matches by File equality, which compares paths, so the argument must use the same path form
	 * as dir.
	 */
	public final CityKeeper getMap(File file) {
		for (CityKeeper map : maps)
			if (map.file.equals(file))
				return map;
		return null;
	}

	private static final int BUFFER_SIZE = 256 * 1024;

	/**
	 * Streams each zip entry into dir under its entry name when the predicate accepts the entry
	 * and its target. An existing target is deleted first, and if that delete fails the whole
	 * restore stops. Reload runs afterwards so the lists include restored files. Nothing happens
	 * without a source zip.
	 */
	public final void restoreFromZipSource(Predicate<Tuple<ZipEntry, File>> predicate) {
		if (sourceZipFile != -1) {
			ZipInputStream zipStream = new ZipInputStream(context.openStream(sourceZipFile));
			byte[] buffer = new byte[BUFFER_SIZE];
			try {
				ZipEntry entry = null;
				while ((entry = zipStream.getNextEntry()) != null) {
					File targetFile = new File(dir, entry.getName());
					if (!predicate.apply(new Tuple<>(entry, targetFile)))
						continue;
					if (targetFile.exists()) {
						if (!targetFile.delete())
							break;
					}
					BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(targetFile));
					try {
						// ZipInputStream.available returns 0 once the current entry is fully read,
						// so this loop copies exactly one entry.
						while (zipStream.available() > 0) {
							int bytes = zipStream.read(buffer, 0, BUFFER_SIZE);
							if (bytes <= 0)
								break;
							outStream.write(buffer, 0, bytes);
						}
					} finally {
						outStream.close();
					}
					Log.i("MapDirectory", "Restored file " + targetFile.getName());
				}
				zipStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					zipStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			reload();
		}
	}

	private File getRegionFile() {
		return new File(dir, "region.json");
	}

	/**
	 * Reads region.json against the current maps list. When the file is missing, a default region
	 * is built and written at once, so its new id is stored. Returns null if the file cannot be
	 * read or parsed.
	 */
	public final RegionInformation getRegionInformation() {
		RegionInformation information = null;
		File regionFile = getRegionFile();

		if (regionFile.exists()) {
			String json = Files.readTextFile(regionFile);
			if (json != null) {
				try {
					information = new RegionInformation(new JSONObject(json), maps);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				information = new RegionInformation(new JSONObject("{}"), maps);
				saveRegionInformation(information);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return information;
	}

	/**
	 * Writes the name, id and per-city state keyed by file name. An unlocked city gets a sign over
	 * its name, and a waiting city gets a second sign over name, start and duration.
	 * RegionInformation checks both on load, so these formats must match there.
	 */
	public final boolean saveRegionInformation(RegionInformation regionInformation) {
		boolean succes = false;
		try {
			File regionFile = getRegionFile();
			JSONObject regionJSON = new JSONObject();
			regionJSON.put("name", regionInformation.name);
			regionJSON.put("id", regionInformation.id);
			JSONObject citiesJSON = new JSONObject();
			for (RegionInformation.CityInformation information : regionInformation.nameToInformation.values()) {
				JSONObject cityJSON = new JSONObject();
				cityJSON.put("locked", information.locked);
				cityJSON.put("created", information.created);
				if (!information.locked)
					cityJSON.put("sign", regionInformation.generateSign(information.name));
				if (information.waiting) {
					cityJSON.put("waiting", information.waiting);
					cityJSON.put("waiting time", information.waitingTime);
					cityJSON.put("waiting start", information.waitingStart);
					cityJSON.put("sign waiting", regionInformation.generateSign(information.name + "," + information.waitingStart + "," + information.waitingTime));
				}
				citiesJSON.put(information.name, cityJSON);
			}
			regionJSON.put("cities", citiesJSON);
			succes = Files.writeTextFile(regionFile, regionJSON.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return succes;
	}

	public final boolean hasSource() {
		return sourceZipFile != -1;
	}

	/**
	 * Lists subfolder names of the external regions folder. The list is empty when that folder is
	 * missing or not writable, and regions kept in internal storage are never listed.
	 */
	public static List<String> collectRegions() {
		File regionsDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "TheoTown" + File.separator + "regions");
		List<String> regions = new ArrayList<>();
		if (regionsDirectory.exists() && regionsDirectory.isDirectory() && regionsDirectory.canWrite()) {
			for (File regionDirectory : regionsDirectory.listFiles()) {
				if (regionDirectory.isDirectory())
					regions.add(regionDirectory.getName());
			}
		}
		return regions;
	}

	public static MapDirectory getDefault(Stapel2DGameContext context) {
		return new MapDirectory("maps", context, -1);
	}

	/**
	 * Appends New until the name is unused, e.g. Foo, then FooNew, then FooNewNew.
	 */
	public static MapDirectory getNewRegion(String name, Stapel2DGameContext context) {
		List<String> regions = collectRegions();
		while (regions.contains(name))
			name += "New";
		return getRegion(name, context, -1);
	}

	public static MapDirectory getRegion(String name, Stapel2DGameContext context, int sourceZipFile) {
		return new MapDirectory("regions" + File.separator + name, context, sourceZipFile);
	}

	/**
	 * Keeps only ASCII letters, digits and underscores, then appends _new until no file exists;
	 * "My City!" becomes MyCity.city, or MyCity_new.city if that exists.
	 */
	public final File findFileForNewCity(String cityName) {
		cityName = cityName.replaceAll("[^a-zA-Z0-9_]", "");
		while (true) {
			File file = new File(dir, cityName + ".city");
			if (!file.exists()) {
				return file;
			}
			cityName += "_new";
		}
	}

	/**
	 * Compares display names from light info, not file names.
	 */
	public final boolean isNameInUse(String name) {
		for (CityKeeper city : maps) {
			if (city.info.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
}
