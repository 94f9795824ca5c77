package info.zenromex.theotown.theotownmod;

import android.app.Instrumentation;
import android.content.Intent;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.ConsoleStage;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.LoadCityStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.SettingsStage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps the player takes on the way to the menu, service and tutorial jobs, done with taps and typing through Host.
 */
public final class GroupISteps {

	private GroupISteps() {
	}

	/** Taps an entry of a list the top stage shows (a menu cell, a settings line) by its text, scrolled into view. */
	public static void tapEntry(Host host, String text) {
		if (!tapEntry(host, Host.guiOf(host.top()), text, true)) {
			throw new AssertionError("no list entry " + text + " on " + Host.nameOf(host.top()));
		}
	}

	/** True if a list the top stage shows has a visible entry with this text. */
	public static boolean hasEntry(Host host, String text) {
		return tapEntry(host, Host.guiOf(host.top()), text, false);
	}

	private static boolean tapEntry(Host host, Gadget gadget, String text, boolean tap) {
		if (!gadget.isVisible()) {
			return false;
		}
		for (int i = gadget.countChildren() - 1; i >= 0; i--) {
			if (tapEntry(host, gadget.getChild(i), text, tap)) {
				return true;
			}
		}
		return gadget instanceof ListBox && tapEntry(host, (ListBox) gadget, text, tap);
	}

	private static boolean tapEntry(Host host, ListBox box, String text, boolean tap) {
		for (int i = 0; i < box.countItems(); i++) {
			List<ListItem> cells = cellsOf(box.getItem(i));
			for (int c = 0; c < cells.size(); c++) {
				if (box.getItem(i).isVisible() && text.equals(ReflectionHelpers.getField(cells.get(c), "text"))) {
					if (tap) {
						tapItem(host, box, i, c, cells.size());
					}
					return true;
				}
			}
		}
		return false;
	}

	/** Taps a row (by its index) of the last list the top stage shows, for rows drawn without a text of their own. */
	public static void tapRow(Host host, int index) {
		ListBox box = lastList(Host.guiOf(host.top()), null);
		tapItem(host, box, index, 0, 1);
	}

	private static ListBox lastList(Gadget gadget, ListBox found) {
		if (gadget.isVisible()) {
			if (gadget instanceof ListBox) {
				found = (ListBox) gadget;
			}
			for (int i = 0; i < gadget.countChildren(); i++) {
				found = lastList(gadget.getChild(i), found);
			}
		}
		return found;
	}

	private static void tapItem(Host host, ListBox box, int index, int cell, int cells) {
		int total = 0;
		int itemY = 0;
		for (int i = 0; i < box.countItems(); i++) {
			ListItem item = box.getItem(i);
			int height = item.isVisible() ? item.getHeight(i == box.selectedItem) : 0;
			itemY += i < index ? height : 0;
			total += height;
		}
		int height = box.getItem(index).getHeight(index == box.selectedItem);
		// Scrolled as a drag leaves it: the entry in view, the list within its ends
		if (itemY + box.shiftY < 0 || itemY + box.shiftY + height > box.getClientHeight()) {
			box.shiftY = Math.max(Math.min(0, box.getClientHeight() - total), -itemY);
			host.frames(2);
		}
		int cellWidth = box.getClientWidth() / cells;
		host.tap(box.getAbsoluteX() + cell * cellWidth + cellWidth / 2f,
				box.getAbsoluteY() + Math.round(box.shiftY) + itemY + height / 2f);
	}

	/** The cells of a menu row (a GroupItem holds them in its field items), or the item itself. */
	private static List<ListItem> cellsOf(ListItem item) {
		for (Class<?> type = item.getClass(); type != ListItem.class; type = type.getSuperclass()) {
			if (type.getSimpleName().equals("GroupItem")) {
				return ReflectionHelpers.getField(item, "items");
			}
		}
		return Collections.singletonList(item);
	}

	/** Taps the right-most button of the notification bar (the first action, e.g. OK). */
	public static void tapNotificationAction(Host host) {
		Gadget action = rightmost(Host.guiOf(host.top()), null);
		if (action == null) {
			throw new AssertionError("no notification action on " + Host.nameOf(host.top()));
		}
		host.tap(action);
	}

	private static Gadget rightmost(Gadget gadget, Gadget found) {
		if (!gadget.isVisible()) {
			return found;
		}
		if (Host.nameOf(gadget).equals("NotificationBar$2")
				&& (found == null || gadget.getAbsoluteX() > found.getAbsoluteX())) {
			found = gadget;
		}
		for (int i = 0; i < gadget.countChildren(); i++) {
			found = rightmost(gadget.getChild(i), found);
		}
		return found;
	}

	/** Taps the middle of a map tile of the city shown. */
	public static void tapTile(Host host, City city, int x, int y) {
		IsoConverter iso = city.iso;
		host.tap(iso.isoToAbsX(x + 0.5f, y + 0.5f), iso.isoToAbsY(x + 0.5f, y + 0.5f));
	}

	/** Lets the waiting stage on top (save, load) finish its thread, then plays until a stage of type is on top. */
	public static <T extends Stage> T finishWaiting(Host host, Class<T> type) {
		T stage = host.untilLoaded(type, 50);
		// The stage builds its page in its first frames.
		host.frames(2);
		return stage;
	}

	/**
	 * The next activity the game started, as its instrumentation recorded it (the game's activity keeps the
	 * instrumentation of the test that started it).
	 */
	public static Intent nextStartedActivity(Host host) {
		Instrumentation instrumentation = ReflectionHelpers.getField(host.activity, "mInstrumentation");
		return ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(instrumentation), "getNextStartedActivity");
	}

	/** Forgets the activities started so far (the start asks for the storage permission). */
	public static void forgetStartedActivities(Host host) {
		while (nextStartedActivity(host) != null) {
			continue;
		}
	}

	/** Plays frames while the game clock runs, ms per frame (Host itself does not move the clock). */
	public static void play(Host host, int frames, int ms) {
		for (int i = 0; i < frames; i++) {
			ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
			host.frames(1);
		}
	}

	/** Closes the "Got it" dialog the region screen shows on the first start. */
	public static void closeDialog(Host host) {
		if (host.find(host.context.translate(R.string.control_gotit)) != null) {
			host.tap(host.context.translate(R.string.control_gotit));
		}
	}

	/** Region screen: turns on debug mode and experimental features in the settings (for the console). */
	public static void enableConsole(Host host) {
		if (Settings.debugMode && Settings.experimentalFeatures) {
			return;
		}
		closeDialog(host);
		host.tap(13, 707);
		tapEntry(host, host.context.translate(R.string.settings_title));
		host.until(SettingsStage.class, 10);
		// Both are in the category "Other", which opens on a tap and closes when the page is rebuilt
		String other = host.context.translate(R.string.settings_category_other);
		if (!Settings.debugMode) {
			tapEntry(host, other);
			tapEntry(host, host.context.translate(R.string.settings_debugmode));
		}
		if (!Settings.experimentalFeatures) {
			if (!hasEntry(host, host.context.translate(R.string.settings_experimental))) {
				tapEntry(host, other);
			}
			tapEntry(host, host.context.translate(R.string.settings_experimental));
		}
		host.tap(host.context.translate(R.string.control_back));
		host.until(RegionStage.class, 10);
	}

	/** Region screen: creates a small city of this name from this seed, without trees and decorations. */
	public static GameStage newCity(Host host, String name, String seed) {
		closeDialog(host);
		host.tap(host.context.translate(R.string.createcity_title));
		host.frames(5);
		Gadget seedLabel = host.find(host.context.translate(R.string.createcity_seed));
		host.tap(seedLabel.getAbsoluteX() + seedLabel.getWidth() + 100, seedLabel.getAbsoluteY() + 15);
		host.type(seed);
		// The generator starts from the last city's choices
		if (Settings.trees) {
			host.tap(host.context.translate(R.string.createcity_trees));
		}
		if (Settings.decos) {
			host.tap(host.context.translate(R.string.createcity_decos));
		}
		host.tap(host.context.translate(R.string.control_continue));
		host.frames(5);
		Gadget nameLabel = host.find(host.context.translate(R.string.createcity_cityname));
		host.tap(nameLabel.getAbsoluteX() + nameLabel.getWidth() + 100, nameLabel.getAbsoluteY() + 15);
		host.type(name);
		host.tap(host.context.translate(R.string.createcity_start));
		return host.until(GameStage.class, 100);
	}

	/** In a city: runs a console command and returns its reply, back in the city with the menu closed. */
	public static String console(Host host, String command) {
		host.tap("cmdMenu");
		tapEntry(host, host.context.translate(R.string.menu_console));
		ConsoleStage console = host.until(ConsoleStage.class, 10);
		host.tap((Gadget) ReflectionHelpers.getField(console, "textField"));
		host.type(command);
		// The text is the back button's label; the play button is in the third part of the control line
		Gadget back = host.find(host.context.translate(R.string.about_cmdback)).getParent();
		host.tap(back.getParent().getParent().getChild(2).getChild(0));
		String transcript = ReflectionHelpers.getField(console, "text");
		host.tap(back);
		host.until(GameStage.class, 10);
		// The console entry leaves the menu open
		host.key("BACK");
		return transcript.substring(transcript.lastIndexOf("> ")).split("\n")[1];
	}

	/** In a city: leaves it by the region button, which saves it. */
	public static RegionStage leaveCity(Host host) {
		host.tap("cmdRegion");
		return finishWaiting(host, RegionStage.class);
	}

	/** Region screen: loads the city of this name. */
	public static GameStage loadCity(Host host, String name) {
		host.tap(host.context.translate(R.string.loadcity_title));
		host.until(LoadCityStage.class, 10);
		host.frames(3);
		// A tap on the entry selected already loads it
		tapEntry(host, name);
		if (host.top() instanceof LoadCityStage) {
			host.tap(host.context.translate(R.string.loadcity_load));
		}
		return finishWaiting(host, GameStage.class);
	}
}
