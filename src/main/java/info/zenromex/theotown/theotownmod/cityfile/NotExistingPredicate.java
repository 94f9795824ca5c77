/*
 * Accepts a zip entry only when its target file does not exist yet, so a restore with it fills in
 * missing cities and leaves existing ones alone.
 */
package info.zenromex.theotown.theotownmod.cityfile;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.stapel2d.util.Tuple;

import java.io.File;
import java.util.zip.ZipEntry;

public final class NotExistingPredicate implements Predicate<Tuple<ZipEntry, File>> {
	final MapDirectory outer;

	public NotExistingPredicate(MapDirectory mapDirectory) {
		super();
		this.outer = mapDirectory;
	}

	@Override
	public boolean apply(Tuple<ZipEntry, File> object) {
		return !object.second.exists();
	}
}
