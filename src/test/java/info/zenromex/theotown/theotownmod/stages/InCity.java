package info.zenromex.theotown.theotownmod.stages;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.selectable.DefaultSelectable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * The way into a city for the job tests of the city screen and its tools, as a user goes: a new city founded from
 * the region (seed typed, small map, no trees or decorations), then taps on the HUD, the build menu and the map.
 * One game start per test JVM, shared by the methods of a test class.
 */
public final class InCity {

	private static Host host;
	private static long clock;

	private InCity() {
	}

	public static Host host() {
		if (host == null) {
			host = Host.start();
		}
		// Robolectric starts each test's clock afresh; the game's clock runs on from where the last test left it.
		if (SystemClock.uptimeMillis() < clock) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(clock - SystemClock.uptimeMillis()));
		}
		return host;
	}

	/** To be called after each test, so that the next one goes on at the same time. */
	public static void keepClock() {
		clock = SystemClock.uptimeMillis();
	}

	public static GameStage inCity() {
		return inCity(GameMode.EASY);
	}

	/**
	 * Brings a city of the mode on screen with the default tool and no dialog: a city of another mode is closed
	 * through the region button, and a new one is founded from the region.
	 */
	public static GameStage inCity(GameMode mode) {
		Host host = host();
		waitForWorker();
		for (int i = 0; i < 5 && !(host.top() instanceof GameStage) && !(host.top() instanceof RegionStage); i++) {
			host.key("BACK");
			waitForWorker();
		}
		if (host.top() instanceof GameStage && ((GameStage) host.top()).city.mode != mode) {
			closeDialogs((GameStage) host.top());
			leaveCity();
		}
		if (host.top() instanceof RegionStage) {
			host.frames(3);
			if (host.find("Got it") != null) {
				host.tap("Got it");
			}
			host.tap("New city");
			host.until(CreateCityStageExt.class, 20);
			host.frames(3);
			Gadget seed = host.find("Seed");
			host.tap(seed.getAbsoluteX() + 200, seed.getAbsoluteY() + 15);
			host.type("d1");
			host.tap("Small");
			if (Settings.trees) {
				host.tap("Trees");
			}
			if (Settings.decos) {
				host.tap("Decorations");
			}
			host.tap("Continue");
			host.until(CreateCityStage.class, 20);
			host.frames(3);
			host.tap(host.context.translate(mode.localizationId));
			host.tap("Start");
			host.until(GameStage.class, 100);
			host.frames(3);
		}
		GameStage stage = (GameStage) host.top();
		closeDialogs(stage);
		if (stage.city.components[13] != stage.city.defaultTool) {
			host.key("BACK");
		}
		Settings.hideUI = false;
		return stage;
	}

	private static void closeDialogs(GameStage stage) {
		for (int i = 0; i < 5 && stage.isDialogOpen(); i++) {
			host.key("BACK");
		}
	}

	/** Taps the pause button of the date, so that the day, and with it the budget, stands still. */
	public static void pause() {
		host.tap(find(DateIndicator.class).getChild(0));
	}

	/** Goes back to the region with the region button, saving the city. */
	public static void leaveCity() {
		GameStage stage = (GameStage) host.top();
		host.tap("cmdRegion");
		if (stage.isDialogOpen()) {
			host.tap(stage.context.translate(R.string.dialog_closecity_cmdsave));
		}
		waitForWorker();
	}

	/** Plays frames while a waiting stage is on top, giving its worker (a save, a load) real time to finish. */
	public static void waitForWorker() {
		for (int i = 0; i < 1000 && host.top() instanceof WaitingStage; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			host.frames(1);
		}
	}

	/** Lets the clock run on by ms and plays a frame. */
	public static void passTime(int ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		host.frames(1);
	}

	/** The last visible gadget of the class under root (the one drawn on top), or null. */
	public static <T extends Gadget> T find(Gadget root, Class<T> type) {
		if (!root.isVisible()) {
			return null;
		}
		T found = type.isInstance(root) ? type.cast(root) : null;
		for (int i = 0; i < root.countChildren(); i++) {
			T inner = find(root.getChild(i), type);
			if (inner != null) {
				found = inner;
			}
		}
		return found;
	}

	/** The visible gadgets of the class under root, in drawing order. */
	public static <T extends Gadget> List<T> findAll(Gadget root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (root.isVisible()) {
			if (type.isInstance(root)) {
				found.add(type.cast(root));
			}
			for (int i = 0; i < root.countChildren(); i++) {
				found.addAll(findAll(root.getChild(i), type));
			}
		}
		return found;
	}

	/** The last visible gadget of the class on the top stage, or null. */
	public static <T extends Gadget> T find(Class<T> type) {
		return find(Host.guiOf(host.top()), type);
	}

	/** Taps a list row where the list draws it, at a fraction of the row's width. */
	public static void tapRow(ListBox box, int index, float across) {
		int y = box.getAbsoluteY() + box.getPaddingTop() + Math.round(box.shiftY);
		for (int i = 0; i < index; i++) {
			y += box.getItem(i).getHeight(i == box.selectedItem);
		}
		y += box.getItem(index).getHeight(index == box.selectedItem) / 2;
		host.tap(box.getAbsoluteX() + box.getPaddingLeft() + box.getClientWidth() * across, y);
	}

	/** Opens a tab of the build menu (or a selector of the side bar) and chooses the entry with this select id. */
	public static void choose(String selector, String selectId) {
		if (selector.endsWith("Collector") && host.find("cmd" + selector) == null) {
			host.tap("cmdBuild");
		}
		host.tap("cmd" + selector);
		ListBox list = find(Selector.class).listBox;
		for (int i = 0; i < list.countItems(); i++) {
			Selector.SelectableItemWrapper row = (Selector.SelectableItemWrapper) list.getItem(i);
			Object selectable = ((Selector.SelectableItem) row.getInnerItem()).selectable;
			if (selectable instanceof DefaultSelectable && ((DefaultSelectable) selectable).getSelectId().equals(selectId)) {
				// A tap on the entry already shown selects it at once; on another one it shows the select button.
				tapRow(list, i, 0.5f);
				if (host.find(selectId) != null) {
					host.tap(selectId);
				}
				return;
			}
		}
		throw new AssertionError("no entry " + selectId + " in " + selector);
	}

	/** Taps the middle of a map tile (original coordinates). */
	public static void tapTile(City city, int x, int y) {
		float rx = city.originalToRotatedX(x + 0.5f, y + 0.5f), ry = city.originalToRotatedY(x + 0.5f, y + 0.5f);
		host.tap(city.iso.isoToAbsX(rx, ry), city.iso.isoToAbsY(rx, ry));
	}
}
