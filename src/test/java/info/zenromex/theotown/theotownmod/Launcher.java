package info.zenromex.theotown.theotownmod;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.ui.TextField;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.android.vending.billing.InAppBillingService;

/**
 * Starts the game as its host would: builds MainActivity under Robolectric with the billing stand-in bound, plays the
 * GL thread on the activity's own renderer and feeds input from the script named by -Dlaunch.script
 * (see README.md). Without a script it runs until the region screen shows, prints it and stops.
 * Run: mvn -q test -Dtest=Launcher -Dlaunch.script=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static final int WIDTH = 1280;
	private static final int HEIGHT = 720;
	private static final int MAX_START_FRAMES = 5000;

	private final PrintStream out = System.out;
	private ActivityController<MainActivity> controller;
	private GLSurfaceView.Renderer renderer;
	private GLSurfaceView view;
	private Stapel2DGameContext context;
	private GameStack stack;

	@Test
	public void launch() throws IOException {
		ShadowLog.stream = System.out;
		start();
		String script = System.getProperty("launch.script");
		if (script == null || script.isEmpty()) {
			while (!(stack.peek() instanceof RegionStage) && frames(1) < MAX_START_FRAMES) {
				// wait for the region screen
			}
			screen();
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

	private void start() {
		InAppBillingService.register(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		view = ReflectionHelpers.getField(activity, "view");
		context = ReflectionHelpers.getField(activity, "context");
		stack = ReflectionHelpers.getField(activity, "stack");
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
	}

	private int framesDone;
	private Stage lastTop;

	/** Plays n frames, idling the main looper between them; returns the frames played so far. */
	private int frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper();
			renderer.onDrawFrame(null);
			framesDone++;
			Stage top = stack.peek();
			if (top != lastTop) {
				out.println("stage: " + (top == null ? "none" : nameOf(top)) + " at frame " + framesDone);
				lastTop = top;
			}
		}
		ShadowLooper.idleMainLooper();
		return framesDone;
	}

	private void run(String[] command) {
		String[] args = command.length > 1 ? command[1].split("\\s+") : new String[0];
		if (command[0].equals("frames")) {
			frames(Integer.parseInt(args[0]));
		} else if (command[0].equals("tap")) {
			touch(MotionEvent.ACTION_DOWN, args[0], args[1]);
			frames(2);
			touch(MotionEvent.ACTION_UP, args[0], args[1]);
			frames(2);
		} else if (command[0].equals("drag")) {
			touch(MotionEvent.ACTION_DOWN, args[0], args[1]);
			frames(2);
			for (int step = 1; step <= 10; step++) {
				float x = Float.parseFloat(args[0]) + (Float.parseFloat(args[2]) - Float.parseFloat(args[0])) * step / 10;
				float y = Float.parseFloat(args[1]) + (Float.parseFloat(args[3]) - Float.parseFloat(args[1])) * step / 10;
				touch(MotionEvent.ACTION_MOVE, String.valueOf(x), String.valueOf(y));
				frames(1);
			}
			touch(MotionEvent.ACTION_UP, args[2], args[3]);
			frames(2);
		} else if (command[0].equals("key")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + args[0]);
			controller.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			frames(2);
			controller.get().onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			frames(2);
		} else if (command[0].equals("type")) {
			EditText field = lastVisibleEditText(TextField.mainLayout);
			if (field == null) {
				out.println("no text field shown");
			} else {
				field.setText(command.length > 1 ? command[1] : "");
				frames(3);
			}
		} else if (command[0].equals("screen")) {
			screen();
		} else {
			out.println("unknown command " + command[0]);
		}
	}

	/** Sends a touch at virtual game coordinates, as screen prints them. */
	private void touch(int action, String x, String y) {
		float px = Float.parseFloat(x) * WIDTH / context.engine.calculatedWidth;
		float py = Float.parseFloat(y) * HEIGHT / context.engine.calculatedHeight;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	private static EditText lastVisibleEditText(ViewGroup group) {
		EditText found = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText && child.getVisibility() == View.VISIBLE) {
				found = (EditText) child;
			}
		}
		return found;
	}

	private void screen() {
		Stage top = stack.peek();
		out.println("screen: " + (top == null ? "none" : nameOf(top)) + " after " + framesDone + " frames");
		Gadget gui = top == null ? null : guiOf(top);
		if (gui != null) {
			print(gui, 1);
		}
	}

	private static Gadget guiOf(Stage stage) {
		for (Class<?> type = stage.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Gadget.class.isAssignableFrom(field.getType()) && field.getName().equals("gui")) {
					field.setAccessible(true);
					try {
						return (Gadget) field.get(stage);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return null;
	}

	private void print(Gadget gadget, int depth) {
		if (!gadget.isVisible()) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(nameOf(gadget));
		if (gadget.id != null) {
			line.append(" id=").append(gadget.id);
		}
		String text = textOf(gadget);
		if (text != null && !text.isEmpty()) {
			line.append(" text=\"").append(text).append('"');
		}
		line.append(" [").append(gadget.getAbsoluteX()).append(',').append(gadget.getAbsoluteY()).append(' ')
				.append(gadget.getWidth()).append('x').append(gadget.getHeight()).append(']');
		out.println(line);
		for (int i = 0; i < gadget.countChildren(); i++) {
			print(gadget.getChild(i), depth + 1);
		}
	}

	/** The class name without its package, so anonymous classes show as Outer$N. */
	private static String nameOf(Object object) {
		String name = object.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static String textOf(Gadget gadget) {
		try {
			Object text = gadget.getClass().getMethod("getText").invoke(gadget);
			return text instanceof String ? (String) text : null;
		} catch (ReflectiveOperationException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
