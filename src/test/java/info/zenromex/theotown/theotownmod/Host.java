package info.zenromex.theotown.theotownmod;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;

import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.WaitingStage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.ui.TextField;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the game's host under Robolectric, as the Launcher and the job tests use it: builds MainActivity with the
 * billing stand-in bound, plays the GL thread on the activity's own renderer (surface created and changed, a frame per
 * step, the main looper idled between frames) and sends touches and keys the way the device does.
 */
public final class Host {

	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;

	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public final Stapel2DGameContext context;
	public final GameStack stack;
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private PrintStream log;
	private int framesDone;
	private Stage lastTop;
	private float lastTapX, lastTapY;
	/** The device's clock after the last frame */
	private long clock;

	private Host() {
		// The activity keeps its stack in a static field to survive recreation; each start begins afresh.
		ReflectionHelpers.setStaticField(MainActivity.class, "master", null);
		InAppBillingService.register(RuntimeEnvironment.getApplication());
		show(Robolectric.buildActivity(MainActivity.class).setup());
		context = ReflectionHelpers.getField(activity, "context");
		stack = ReflectionHelpers.getField(activity, "stack");
	}

	/**
	 * What a device has before the game starts, set up by Robolectric for the start and for every test: the public
	 * pictures folder lies in the external storage (the screenshot provider's external-path stands for it), and the
	 * media player knows each track's length.
	 */
	public static final class Device implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
			ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
				@Override
				public ShadowMediaPlayer.MediaInfo get(DataSource source) {
					return new ShadowMediaPlayer.MediaInfo(5000, 0);
				}
			});
		}
	}

	/** Takes the shown activity's GL view and gives it a new surface, as the device does when it shows it. */
	private void show(ActivityController<MainActivity> shown) {
		controller = shown.windowFocusChanged(true);
		activity = controller.get();
		view = ReflectionHelpers.getField(activity, "view");
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
	}

	/** The user leaves the app: the activity pauses, loses its window's focus and stops. */
	public void pause() {
		controller.pause().windowFocusChanged(false).stop();
		ShadowLooper.idleMainLooper();
	}

	/** The user comes back to the app: the activity starts and resumes, and its window gets a new surface. */
	public void resume() {
		show(controller.restart().resume());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The system's part when the alarms the game set come due: each one's broadcast reaches its receiver, and the
	 * services started then run.
	 */
	public void fireAlarms() {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
			send(alarm.operation);
		}
	}

	/** The notifications shown in the shade. */
	public StatusBarNotification[] notifications() {
		return ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	/** The user taps (follows) or dismisses a notification of the shade. */
	public void notification(StatusBarNotification shown, boolean follow) {
		Notification notification = shown.getNotification();
		if (!follow || (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(shown.getTag(), shown.getId());
		}
		send(follow ? notification.contentIntent : notification.deleteIntent);
	}

	/**
	 * Sends a pending intent as the system does: a broadcast reaches its receiver, an activity is shown over the
	 * game's (which stops), and the services started then run on their own threads.
	 */
	public void send(PendingIntent pending) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = Shadows.shadowOf(pending).getSavedIntent();
		if (Shadows.shadowOf(pending).isActivity()) {
			if (resumed()) {
				pause();
			}
			show(Robolectric.buildActivity(MainActivity.class, intent).setup());
		} else {
			((BroadcastReceiver) ReflectionHelpers.callConstructor(component(intent))).onReceive(app, intent);
		}
		for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
			// The billing binding names no component of the game
			if (started.getComponent() != null) {
				Service service = Robolectric.buildService(component(started).asSubclass(Service.class), started)
						.create().startCommand(0, 1).get();
				if (service instanceof IntentService) {
					Shadows.shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
				}
			}
		}
		frames(1);
	}

	/**
	 * The next activity the game started in another app, as its instrumentation recorded it (the game's activity keeps
	 * the instrumentation of the test that started it), or null.
	 */
	public Intent nextStartedActivity() {
		Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
		return ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(instrumentation), "getNextStartedActivity");
	}

	private static Class<?> component(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the game; with a log, each change of the top stage is printed to it. */
	public static Host start(PrintStream log) {
		Host host = new Host();
		host.log = log;
		return host;
	}

	/**
	 * Starts the game and goes on to the region screen, where most jobs begin: the first start opens the region's
	 * starter city with its tutorial, which the user leaves by the region button.
	 */
	public static Host start() {
		Host host = start(null);
		// Where the region shown has no starter city, the region stays on top.
		if (host.playUntil(GameStage.class, 200)) {
			host.frames(3);
		}
		host.toRegion();
		return host;
	}

	/**
	 * Leaves the city on top by its region button (on the region screen itself nothing is tapped), saving it where it
	 * asks, and plays until the region screen has built its page and its dialogs.
	 */
	public RegionStage toRegion() {
		if (top() instanceof GameStage) {
			tap("cmdRegion");
			// Without auto save the city asks whether to keep the changes
			String save = context.translate(R.string.dialog_closecity_cmdsave);
			if (find(save) != null) {
				tap(save);
			}
		}
		RegionStage region = untilLoaded(RegionStage.class, 400);
		frames(5);
		return region;
	}

	/** Plays frames until the top stage is of the given class, letting a waiting stage (load, save) end its thread. */
	private boolean playUntil(Class<? extends Stage> type, int max) {
		for (int i = 0; i < max && !type.isInstance(stack.peek()); i++) {
			framesWaiting(1);
		}
		return type.isInstance(stack.peek());
	}

	/** Plays n frames as a device does, whose frames take long enough for a waiting stage's thread to end. */
	public void framesWaiting(int n) {
		for (int i = 0; i < n; i++) {
			if (stack.peek() instanceof WaitingStage) {
				try {
					((Thread) ReflectionHelpers.getField(stack.peek(), "worker")).join(60000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			frames(1);
		}
	}

	/** Plays frames until the top stage is of the given class, letting a waiting stage end its thread; fails after max. */
	public <T extends Stage> T untilLoaded(Class<T> type, int max) {
		playUntil(type, max);
		return until(type, 1);
	}

	/**
	 * Robolectric starts each test's clock afresh, while the tests of a class share one game: the device's clock goes
	 * on from where the last frame left it.
	 */
	private void keepClock() {
		long now = SystemClock.uptimeMillis();
		if (now < clock) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(clock - now));
		}
	}

	/** Lets ms milliseconds pass on the device's clock. */
	public void advance(long ms) {
		keepClock();
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	/** True while the game's activity is resumed, the only time a device draws its frames. */
	private boolean resumed() {
		return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
	}

	/**
	 * Plays n frames, idling the main looper between them; returns the frames played so far. While the game's
	 * activity is not resumed (the app in the background), only the main looper is idled, since a device draws no frame
	 * for it.
	 */
	public int frames(int n) {
		for (int i = 0; i < n && resumed(); i++) {
			keepClock();
			ShadowLooper.idleMainLooper();
			renderer.onDrawFrame(null);
			clock = SystemClock.uptimeMillis();
			framesDone++;
			Stage top = stack.peek();
			if (top != lastTop && log != null) {
				log.println("stage: " + (top == null ? "none" : nameOf(top)) + " at frame " + framesDone);
			}
			lastTop = top;
		}
		ShadowLooper.idleMainLooper();
		return framesDone;
	}

	/** Plays frames until the top stage is of the given class; fails after max frames. */
	public <T extends Stage> T until(Class<T> type, int max) {
		for (int i = 0; i < max && !type.isInstance(stack.peek()); i++) {
			frames(1);
		}
		if (!type.isInstance(stack.peek())) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + nameOf(stack.peek()));
		}
		return type.cast(stack.peek());
	}

	public Stage top() {
		return stack.peek();
	}

	/** Taps at virtual game coordinates, as screen() prints them. */
	public void tap(float x, float y) {
		lastTapX = x * WIDTH / context.engine.calculatedWidth;
		lastTapY = y * HEIGHT / context.engine.calculatedHeight;
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Taps the middle of a gadget. */
	public void tap(Gadget gadget) {
		tap(gadget.getAbsoluteX() + gadget.getWidth() / 2f, gadget.getAbsoluteY() + gadget.getHeight() / 2f);
	}

	/** Taps the visible gadget of the top stage with this id or text; fails if there is none. */
	public void tap(String idOrText) {
		Gadget gadget = find(idOrText);
		if (gadget == null) {
			throw new AssertionError("no visible gadget " + idOrText + " on " + nameOf(top()));
		}
		tap(gadget);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(2);
		for (int step = 1; step <= 10; step++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	/** Presses and releases a key, by its KeyEvent name without KEYCODE_ (BACK, MENU...). */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(2);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(2);
	}

	/**
	 * Types into the text field the game shows, the one last tapped when several are shown; returns false when none
	 * is shown.
	 */
	public boolean type(String text) {
		EditText field = null;
		ViewGroup layout = TextField.mainLayout;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof EditText && child.getVisibility() == View.VISIBLE && (field == null || !tapped(field))) {
				field = (EditText) child;
			}
		}
		if (field == null) {
			return false;
		}
		field.setText(text);
		frames(3);
		return true;
	}

	/** True if the last tap lies on the field (TextField sizes it with setWidth and setHeight). */
	private boolean tapped(EditText field) {
		return lastTapX >= field.getX() && lastTapX < field.getX() + field.getMaxWidth()
				&& lastTapY >= field.getY() && lastTapY < field.getY() + field.getMaxHeight();
	}

	/** Touches the screen at virtual game coordinates (a MotionEvent action: down, move, up) without playing a frame. */
	public void touch(int action, float x, float y) {
		float px = x * WIDTH / context.engine.calculatedWidth;
		float py = y * HEIGHT / context.engine.calculatedHeight;
		keepClock();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/** The GUI root of a stage (its field gui), or null. */
	public static Gadget guiOf(Stage stage) {
		for (Class<?> type = stage == null ? null : stage.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals("gui") && Gadget.class.isAssignableFrom(field.getType())) {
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

	/** The last visible gadget (the one drawn on top) of the top stage with this id or text, or null. */
	public Gadget find(String idOrText) {
		return find(guiOf(top()), idOrText);
	}

	/** The last visible gadget with this id or text in the gadget's tree, or null. */
	public static Gadget find(Gadget gadget, String idOrText) {
		if (gadget == null || !gadget.isVisible()) {
			return null;
		}
		Gadget found = idOrText.equals(gadget.id) || idOrText.equals(textOf(gadget)) ? gadget : null;
		for (int i = 0; i < gadget.countChildren(); i++) {
			Gadget inner = find(gadget.getChild(i), idOrText);
			if (inner != null) {
				found = inner;
			}
		}
		return found;
	}

	/** Prints the top stage's class and its visible gadgets: class, id, text and absolute bounds. */
	public void screen(PrintStream out) {
		Stage top = top();
		out.println("screen: " + (top == null ? "none" : nameOf(top)) + " after " + framesDone + " frames");
		Gadget gui = guiOf(top);
		if (gui != null) {
			print(out, gui, 1);
		}
		// What the user hears
		MediaPlayer player = ReflectionHelpers.getField(MusicBox.getInstance(), "player");
		out.println("music: " + (player == null ? "none" : Shadows.shadowOf(player).getState()));
	}

	private static void print(PrintStream out, Gadget gadget, int depth) {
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
			print(out, gadget.getChild(i), depth + 1);
		}
	}

	/** The class name without its package, so anonymous classes show as Outer$N. */
	public static String nameOf(Object object) {
		if (object == null) {
			return "none";
		}
		String name = object.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static String textOf(Gadget gadget) {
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
