/*
 * Accepts a zip entry only when its target file is the given city's file, so a restore filtered by
 * it rewrites just that one city. Its type fits the filter of MapDirectory.restoreFromZipSource.
 */
package info.zenromex.theotown.theotownmod.cityfile;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.stapel2d.util.Tuple;

import java.io.File;
import java.util.zip.ZipEntry;

public final class MapFilePredicate implements Predicate<Tuple<ZipEntry, File>> {
	final MapDirectory outer;
	final CityKeeper map;

	public MapFilePredicate(MapDirectory mapDirectory, CityKeeper map) {
		super();
		this.outer = mapDirectory;
		this.map = map;
	}

	@Override
	public boolean apply(Tuple<ZipEntry, File> object) {
		// File equality compares paths, so both paths must be built from the same directory form.
		return object.second.equals(map.file);
	}
}
