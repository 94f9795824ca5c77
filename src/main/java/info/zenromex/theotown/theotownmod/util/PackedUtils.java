/*
 * Reads a raw Android resource through UnpackedInputStream and returns its text, with each line
 * ending in '\n'.
 */
package info.zenromex.theotown.theotownmod.util;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class PackedUtils {

	public static String readPackedTextFile(int resource, Resources resources) {
		// Load text file
		BufferedReader reader = new BufferedReader(new InputStreamReader(new UnpackedInputStream(resources.openRawResource(resource))));
		StringBuilder builder = new StringBuilder(1024);

		try {
			// Line breaks are normalized to '\n', and a final newline is added even if the source
			// has none.
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				builder.append('\n');
				line = reader.readLine();
			}
		} catch (IOException e) {
			// IO errors become unchecked exceptions that carry the resource id.
			throw new RuntimeException("loadTextFile(" + resource + "): ", e);
		}

		// Close the reader
		try {
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("loadTextFile(" + resource + "): ", e);
		}

		return builder.toString();
	}
}
