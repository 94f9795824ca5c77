/*
 * Checks under Robolectric that the app's packaged resources match what sits in the source tree.
 * setUp takes a fresh application context and its Resources before each test, and every test reads
 * through them. Raw and drawable resources are checked by assertSource, which finds the file in a
 * folder whose name up to the first dot is the resource's entry name, reads the resource through
 * readAll (unpacking it first when packed) and compares the bytes. The descriptor and theme tests
 * query the same Resources for what the media classes and AppCompat need at run time.
 */
package info.zenromex.theotown.theotownmod;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;

import info.zenromex.theotown.theotownmod.util.UnpackedInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The resources job: every string of R.java resolves, every raw and drawable the code opens is there
 * (packed ones read back through the game's UnpackedInputStream to their plain source), sounds and music
 * can be opened as file descriptors (stored uncompressed), and the activity gets a Theme.AppCompat theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Packed raw ids: content, shaders and world-texture tiles. */
	private static final int[][] PACKED_RAW = {{0x7f070000, 0x7f07002e}, {0x7f070030, 0x7f070035},
			{0x7f070049, 0x7f07004f}, {0x7f07007b, 0x7f070084}};
	/** Plain raw ids: music and the sample plugin files. */
	private static final int[][] PLAIN_RAW = {{0x7f070036, 0x7f070045}, {0x7f070047, 0x7f070048}};

	private Context context;
	private Resources resources;

	@Before
	public void setUp() {
		// The application context until MainActivity compiles.
		context = RuntimeEnvironment.getApplication();
		resources = context.getResources();
	}

	@Test
	public void everyStringResolves() throws IllegalAccessException {
		// R's fields are static ints, so getInt(null) reads each id; an empty string fails with
		// the field's name as its message.
		for (Field field : R.string.class.getDeclaredFields()) {
			String text = resources.getString(field.getInt(null));
			assertFalse(field.getName(), text.isEmpty());
		}
	}

	@Test
	public void everyRawAndDrawableOpensAsItsSource() throws Exception {
		// Both ends of each range are included; an id in a range with no resource entry makes
		// getResourceEntryName throw in assertSource.
		for (int[] range : PACKED_RAW) {
			for (int id = range[0]; id <= range[1]; id++) {
				assertSource(id, "src/main/packed/raw", true);
			}
		}
		for (int[] range : PLAIN_RAW) {
			for (int id = range[0]; id <= range[1]; id++) {
				assertSource(id, "src/main/res/raw", false);
			}
		}
		// Every id declared in R.raw is also checked as plain, in addition to the numeric ranges
		// above.
		for (Field field : R.raw.class.getDeclaredFields()) {
			assertSource(field.getInt(null), "src/main/res/raw", false);
		}
		for (Field field : R.drawable.class.getDeclaredFields()) {
			int id = field.getInt(null);
			// Only this drawable is read from the packed folder and unpacked; all others must
			// equal their plain files byte for byte.
			if (id == R.drawable.phoenix) {
				assertSource(id, "src/main/packed/drawable-nodpi", true);
			} else {
				assertSource(id, "src/main/res/drawable-nodpi", false);
			}
		}
	}

	@Test
	public void soundsAndMusicOpenAsFileDescriptors() throws IllegalAccessException, IOException {
		// SoundPool.load and MediaPlayer.create need openRawResourceFd, which fails on compressed entries.
		List<Integer> ids = new ArrayList<Integer>();
		for (Field field : R.raw.class.getDeclaredFields()) {
			ids.add(field.getInt(null));
		}
		// Only the first plain range is added here; the second one is not opened as a descriptor.
		for (int id = PLAIN_RAW[0][0]; id <= PLAIN_RAW[0][1]; id++) {
			ids.add(id);
		}
		for (int id : ids) {
			AssetFileDescriptor descriptor = resources.openRawResourceFd(id);
			assertNotNull(resources.getResourceEntryName(id), descriptor);
			// A zero length would mean an entry without data, which the players could not use.
			assertTrue(descriptor.getLength() > 0);
			descriptor.close();
		}
	}

	@Test
	public void activityThemeIsAppCompat() throws PackageManager.NameNotFoundException {
		// The theme comes from the manifest's entry for MainActivity; NameNotFoundException fails
		// the test if that activity is not declared.
		int theme = context.getPackageManager()
				.getActivityInfo(new ComponentName(context, context.getPackageName() + ".MainActivity"), 0).getThemeResource();
		Resources.Theme activityTheme = resources.newTheme();
		activityTheme.applyStyle(theme, true);
		// AppCompatActivity refuses to start without this attribute in its theme.
		TypedArray a = activityTheme.obtainStyledAttributes(android.support.v7.appcompat.R.styleable.AppCompatTheme);
		try {
			assertTrue(a.hasValue(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar));
			// The default true means a missing value also fails; together with the line before,
			// windowActionBar must be set and set to false.
			assertFalse(a.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar, true));
			assertTrue(a.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowNoTitle, false));
			assertTrue(a.hasValue(android.support.v7.appcompat.R.styleable.AppCompatTheme_colorPrimary));
		} finally {
			a.recycle();
		}
	}

	private void assertSource(int id, String folder, boolean packed) throws IOException {
		String name = resources.getResourceEntryName(id);
		File source = null;
		// The folder is relative to the working directory, and listFiles gives null when it does
		// not exist there, which the next line reports.
		File[] files = new File(folder).listFiles();
		assertNotNull(folder, files);
		for (File file : files) {
			String fileName = file.getName();
			int dot = fileName.indexOf('.');
			// Only the part before the first dot counts, so a file such as name.9.png matches the
			// entry name; when several files match, the last one listed is used.
			if ((dot < 0 ? fileName : fileName.substring(0, dot)).equals(name)) {
				source = file;
			}
		}
		if (source == null) {
			fail(String.format("0x%08x %s has no source in %s", id, name, folder));
		}
		InputStream in = resources.openRawResource(id);
		// Packed resources are stored transformed, so they are compared after UnpackedInputStream
		// turns them back into the source bytes.
		byte[] read = readAll(packed ? new UnpackedInputStream(in) : in);
		assertArrayEquals(name, Files.readAllBytes(source.toPath()), read);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		// Only read(byte[], ...) is used: UnpackedInputStream's single-byte read is not meant for this.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer, 0, buffer.length)) > 0) {
			out.write(buffer, 0, count);
		}
		// Closing here also closes the stream wrapped by UnpackedInputStream.
		in.close();
		return out.toByteArray();
	}
}
