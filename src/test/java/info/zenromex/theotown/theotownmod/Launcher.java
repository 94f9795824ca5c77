package info.zenromex.theotown.theotownmod;

import info.zenromex.theotown.theotownmod.stages.GameStage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as its host would (see Host) and feeds input from the script named by -Dlaunch.script, one command
 * a line: frames N, tap X Y, drag X1 Y1 X2 Y2, key NAME, type TEXT, screen. Without a script it runs until the
 * first city shows (the first start opens the region's starter city with its tutorial), prints it and stops. The game's log goes to standard output.
 * Run: mvn -q test -Dtest=Launcher -Dlaunch.script=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static final int MAX_START_FRAMES = 5000;

	private final PrintStream out = System.out;
	private Host host;

	@Test
	public void launch() throws IOException {
		ShadowLog.stream = out;
		host = Host.start(out);
		String script = System.getProperty("launch.script");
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
		} else {
			out.println("unknown command " + command[0]);
		}
	}
}
