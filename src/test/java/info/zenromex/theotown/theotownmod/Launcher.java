package info.zenromex.theotown.theotownmod;

import android.app.Notification;
import android.app.QueuedWork;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import info.zenromex.theotown.theotownmod.stages.GameStage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as its host would (see Host) and feeds input from the script named by -Dlaunch.script, one command
 * a line: frames N, tap X Y, drag X1 Y1 X2 Y2, key NAME, type TEXT, screen, texts, sleep MS, pause, resume, alarms,
 * notification open|dismiss. Without a script it runs until the first city shows (the first start opens the region's
 * starter city with its tutorial), prints it and stops. The game's log goes to standard output. With
 * -Dlaunch.data=DIR the app's storage is kept in DIR between runs, as a device keeps it: its own files and preferences
 * are read from DIR/data before the start and written back at the end, and the external storage is DIR/external.
 * Run: mvn -q test -Dtest=Launcher -Dlaunch.script=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowEngine.class, instrumentedPackages = "info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine")
public class Launcher {

	private static final int MAX_START_FRAMES = 5000;

	private final PrintStream out = System.out;
	private Host host;

	@Test
	public void launch() throws IOException {
		ShadowLog.stream = out;
		String data = System.getProperty("launch.data");
		File saved = data == null || data.isEmpty() ? null : new File(data).getAbsoluteFile();
		File dataDir = RuntimeEnvironment.getApplication().getDataDir();
		if (saved != null) {
			// The external storage lies in DIR itself, at the same place in each run, as the game keeps paths into it
			File external = new File(saved, "external");
			ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_FILES_DIR", external.toPath());
			ShadowEnvironment.setExternalStorageDirectory(external.toPath());
			copy(new File(saved, "data"), dataDir);
		}
		host = Host.start(out);
		try {
			run(System.getProperty("launch.script"));
		} finally {
			if (saved != null) {
				// Preferences applied in the background are written first
				QueuedWork.waitToFinish();
				delete(new File(saved, "data"));
				copy(dataDir, new File(saved, "data"));
			}
		}
	}

	private void run(String script) throws IOException {
		if (script == null || script.isEmpty()) {
			host.untilLoaded(GameStage.class, MAX_START_FRAMES);
			host.frames(3);
			host.screen(out);
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(script));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				out.println("> " + line);
				run(line.split("\\s+", 2));
				// No other app runs on this host: what the game opens in one is printed
				for (Intent intent; (intent = host.nextStartedActivity()) != null; ) {
					out.println("opens: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
				}
			}
		} finally {
			reader.close();
		}
	}

	private void run(String[] command) {
		String[] args = command.length > 1 ? command[1].split("\\s+") : new String[0];
		if (command[0].equals("frames")) {
			host.framesWaiting(Integer.parseInt(args[0]));
		} else if (command[0].equals("tap")) {
			host.tap(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
		} else if (command[0].equals("drag")) {
			host.drag(Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]), Float.parseFloat(args[3]));
		} else if (command[0].equals("key")) {
			host.key(args[0]);
		} else if (command[0].equals("type")) {
			if (!host.type(command.length > 1 ? command[1] : "")) {
				out.println("no text field shown");
			}
		} else if (command[0].equals("screen")) {
			host.screen(out);
		} else if (command[0].equals("texts")) {
			texts();
		} else if (command[0].equals("sleep")) {
			try {
				Thread.sleep(Long.parseLong(args[0]));
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} else if (command[0].equals("pause")) {
			host.pause();
		} else if (command[0].equals("resume")) {
			host.resume();
		} else if (command[0].equals("alarms")) {
			List<StatusBarNotification> before = Arrays.asList(host.notifications());
			host.fireAlarms();
			for (StatusBarNotification shown : host.notifications()) {
				if (!before.contains(shown)) {
					out.println("notification: " + shown.getNotification().extras.getString(Notification.EXTRA_TITLE)
							+ " | " + shown.getNotification().extras.getString(Notification.EXTRA_TEXT));
				}
			}
		} else if (command[0].equals("notification")) {
			StatusBarNotification[] shown = host.notifications();
			if (shown.length == 0) {
				out.println("no notification shown");
			} else {
				host.notification(shown[shown.length - 1], args[0].equals("open"));
			}
		} else {
			out.println("unknown command " + command[0]);
		}
	}

	/** Plays one frame and prints each text the engine draws in it with its position, by y, then x. */
	private void texts() {
		ShadowEngine.record();
		host.frames(1);
		List<Object[]> texts = ShadowEngine.texts;
		ShadowEngine.texts = null;
		Collections.sort(texts, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				int byY = Float.compare((Float) a[1], (Float) b[1]);
				return byY != 0 ? byY : Float.compare((Float) a[0], (Float) b[0]);
			}
		});
		for (Object[] text : texts) {
			out.println("text [" + text[0] + "," + text[1] + "] \"" + text[2] + "\"");
		}
	}

	/** Copies a folder with its files into another; a missing folder copies nothing. */
	private static void copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copy(file, target);
			} else {
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
