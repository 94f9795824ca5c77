package info.zenromex.theotown.theotownmod;


import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.traffic.TrafficHandler;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.ConsoleStage;
import info.zenromex.theotown.theotownmod.stages.CreateCityStage;
import info.zenromex.theotown.theotownmod.stages.CreateCityStageExt;
import info.zenromex.theotown.theotownmod.stages.FeaturesStage;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.LoadCityStage;
import info.zenromex.theotown.theotownmod.stages.RankStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.SettingsStage;
import info.zenromex.theotown.theotownmod.stages.WaitingStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.ui.ToolSelector;
import info.zenromex.theotown.theotownmod.ui.selectable.DefaultSelectable;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * What a player does in the game for the job tests, each step once, with taps, drags, keys and typing through Host:
 * founds, enters, leaves and loads cities, taps tiles, chooses entries of the build menu, places buildings and draws
 * lines, lets game days and time pass, taps the rows of the game's lists and finds gadgets on the screen.
 */
public final class Player {

	private static Player started;

	public final Host host;

	public Player(Host host) {
		this.host = host;
	}

	/**
	 * The game of the test class, started at the first call (at the region screen, its greeting closed); the game keeps
	 * static state, so a test JVM starts it once and its tests share it.
	 */
	public static Player start() {
		if (started == null) {
			started = new Player(Host.start());
			started.closeDialog();
		}
		return started;
	}

	public String text(int id) {
		return host.context.translate(id);
	}

	/** Closes the "Got it" dialog (the region's greeting, a hint) where one is shown. */
	private void closeDialog() {
		if (host.find(text(R.string.control_gotit)) != null) {
			host.tap(text(R.string.control_gotit));
		}
	}

	/**
	 * Leaves the pages over a city or the region screen (their back or cancel button, or Back), letting a waiting stage
	 * (save, load) end first.
	 */
	private void backOut() {
		for (int i = 0; i < 10 && !(host.top() instanceof GameStage) && !(host.top() instanceof RegionStage); i++) {
			if (host.find(text(R.string.control_back)) != null) {
				host.tap(text(R.string.control_back));
			} else if (host.find(text(R.string.control_cancel)) != null) {
				host.tap(text(R.string.control_cancel));
			} else if (!(host.top() instanceof WaitingStage)) {
				host.key("BACK");
			}
			host.framesWaiting(1);
		}
	}

	/**
	 * Back to the region screen: pages are left, a city is left by its region button (saved), and the greeting is
	 * closed.
	 */
	public RegionStage toRegion() {
		backOut();
		RegionStage region = host.toRegion();
		closeDialog();
		return region;
	}

	/** The game stage on the stack (also under a page or a dialog), or null. */
	public GameStage stage() {
		for (int i = host.stack.stages.size() - 1; i >= 0; i--) {
			if (host.stack.stages.get(i) instanceof GameStage) {
				return (GameStage) host.stack.stages.get(i);
			}
		}
		return null;
	}

	/** The city of the game stage on the stack, or null. */
	public City city() {
		return stage() == null ? null : stage().city;
	}

	/**
	 * Founds a small city from the region screen (an open city is left first) with the seed, without trees and
	 * decorations so that the land is the same each time, with the name (or the one offered, for null) and the mode.
	 * Energy saving (which pauses the power and water workers for two real seconds after each run) and smooth
	 * scrolling (the map gliding on after a drag) are off, as the user may choose them.
	 */
	public GameStage found(String seed, String name, GameMode mode) {
		toRegion();
		Settings.energySaving = false;
		Settings.smoothScrolling = false;
		host.tap(text(R.string.createcity_title));
		host.until(CreateCityStageExt.class, 20);
		host.frames(3);
		host.tap(find(TextField.class));
		host.type(seed);
		host.tap(text(R.string.createcity_sizesmall));
		withoutTreesAndDecorations();
		host.tap(text(R.string.control_continue));
		host.until(CreateCityStage.class, 20);
		host.frames(3);
		if (name != null) {
			host.tap(findAll(Host.guiOf(host.top()), TextField.class).get(0));
			host.type(name);
		}
		host.tap(text(mode.localizationId));
		host.tap(text(R.string.createcity_start));
		GameStage stage = host.untilLoaded(GameStage.class, 400);
		host.frames(3);
		return stage;
	}

	/** On the first page of a new city: no trees and no decorations (the choices start from the last city's). */
	public void withoutTreesAndDecorations() {
		if (Settings.trees) {
			host.tap(text(R.string.createcity_trees));
		}
		if (Settings.decos) {
			host.tap(text(R.string.createcity_decos));
		}
	}

	/**
	 * Brings a city of the mode on screen with the default tool, no dialog and the UI shown: pages over the city are
	 * left, a city of another mode is left for the region, and there a new one is founded from the seed. Returns true
	 * when it founded the city.
	 */
	public boolean inCity(String seed, GameMode mode) {
		Settings.hideUI = false;
		backOut();
		closeDialogs();
		boolean found = !(host.top() instanceof GameStage) || city().mode != mode;
		if (found) {
			found(seed, null, mode);
			closeDialogs();
		}
		defaultTool();
		return found;
	}

	private void closeDialogs() {
		for (int i = 0; i < 5 && host.top() instanceof GameStage && ((GameStage) host.top()).isDialogOpen(); i++) {
			host.key("BACK");
		}
	}

	/**
	 * Opens the load list from the region screen and selects the city of this name (a tap on the entry already
	 * selected would load it).
	 */
	public LoadCityStage listCities(String name) {
		toRegion();
		host.tap(text(R.string.loadcity_title));
		LoadCityStage stage = host.until(LoadCityStage.class, 20);
		host.frames(30);
		if (indexOf(topList(), name) != topList().selectedItem) {
			tapRow(name);
		}
		return stage;
	}

	/** Loads the city of this name from the region screen's load list. */
	public GameStage load(String name) {
		listCities(name);
		host.tap(text(R.string.loadcity_load));
		GameStage stage = host.untilLoaded(GameStage.class, 500);
		host.frames(3);
		return stage;
	}

	/** Where the point x, y of the map (in tiles of the map unturned) lies on the screen, as the view shows it. */
	private float[] onScreen(float x, float y) {
		City city = city();
		float rx = city.originalToRotatedX(x, y), ry = city.originalToRotatedY(x, y);
		return new float[] { city.iso.isoToAbsX(rx, ry), city.iso.isoToAbsY(rx, ry) };
	}

	/** Taps the middle of a tile of the map. */
	public void tapTile(int x, int y) {
		float[] at = onScreen(x + 0.5f, y + 0.5f);
		host.tap(at[0], at[1]);
	}

	/** Drops a tool (Back) and closes an open menu (a tap on its pressed button), as a drag then pans the map. */
	private void defaultTool() {
		City city = city();
		if (city.components[13] != city.defaultTool) {
			host.key("BACK");
		}
		for (ToolSelector button : findAll(Host.guiOf(host.top()), ToolSelector.class)) {
			if (button.isPressed()) {
				host.tap(button);
				return;
			}
		}
	}

	/**
	 * Pans the map with drags until the point x, y (in tiles) lies in the middle of the screen, or, not exact, near it
	 * (away from the bars).
	 */
	public void show(float x, float y, boolean exact) {
		defaultTool();
		for (int i = 0; i < 5; i++) {
			float[] at = onScreen(x, y);
			float dx = Host.WIDTH / 2 - at[0], dy = Host.HEIGHT / 2 - at[1];
			if (exact ? Math.abs(dx) < 1 && Math.abs(dy) < 1 : Math.abs(dx) < 200 && Math.abs(dy) < 120) {
				return;
			}
			host.drag(640, 360, 640 + Math.max(Math.min(dx, 500), -500), 360 + Math.max(Math.min(dy, 300), -300));
		}
	}

	/** Opens a tab of the build menu or of the side bar by its name (TransportCollector...) unless it is open. */
	public void openTab(String tab) {
		if (host.find("cmd" + tab) == null) {
			host.tap("cmdBuild");
		}
		Gadget button = host.find("cmd" + tab);
		if (!(button instanceof ToolSelector && ((ToolSelector) button).isPressed())) {
			host.tap(button);
		}
	}

	/**
	 * Taps the entry of the selector list shown whose select id is "cmdSelectableSelect" and entry (a draft id...) or
	 * whose title is entry, scrolled into view; returns the id of its select button.
	 */
	public String tapEntry(String entry) {
		ListBox list = find(Selector.class).listBox;
		for (int i = 0; i < list.countItems(); i++) {
			Selector.SelectableItemWrapper item = (Selector.SelectableItemWrapper) list.getItem(i);
			Selectable selectable = ((Selector.SelectableItem) item.getInnerItem()).selectable;
			String id = selectable instanceof DefaultSelectable ? ((DefaultSelectable) selectable).getSelectId() : null;
			if (("cmdSelectableSelect" + entry).equals(id) || entry.equals(selectable.getTitle())) {
				tapRow(list, i, 0.5f);
				return id;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/**
	 * Selects the entry of the selector list shown as a user does: a tap on the entry shows it with its select button,
	 * a tap on that button (or a second one on the entry) selects it.
	 */
	public void select(String entry) {
		String id = tapEntry(entry);
		if (host.find(id) != null) {
			host.tap(id);
		}
	}

	/** Opens the tab and selects its entry. */
	public void choose(String tab, String entry) {
		openTab(tab);
		select(entry);
	}

	/**
	 * Places a building with its top left tile at x, y: the building tool shows it where the middle of the screen is,
	 * so the map is panned there first, then the tool's button builds it. Returns the building there.
	 */
	public Building place(String tab, String draftId, int x, int y) {
		BuildingDraft draft = (BuildingDraft) Drafts.ALL.get(draftId);
		show(x + draft.width / 2f, y + draft.height / 2f, true);
		choose(tab, draftId);
		host.tap("cmdBuildTool");
		return city().getTile(x, y).building;
	}

	/** Draws a line or rectangle tool (roads, zones, wires, trees, removers...) from one tile to another. */
	public void line(String tab, String entry, int x1, int y1, int x2, int y2) {
		show((x1 + x2) / 2f + 0.5f, (y1 + y2) / 2f + 0.5f, false);
		choose(tab, entry);
		tapTile(x1, y1);
		tapTile(x2, y2);
	}

	/** Uses a tool with one tap (a bus stop, a disaster, an alert): shows the tile, chooses the entry and taps the tile. */
	public void use(String tab, String entry, int x, int y) {
		show(x + 0.5f, y + 0.5f, false);
		choose(tab, entry);
		tapTile(x, y);
	}

	/** Plays frames while the clock runs on by ms each, then waits for the city's workers to end their runs. */
	public void play(int frames, int ms) {
		for (int i = 0; i < frames; i++) {
			host.advance(ms);
			host.frames(1);
		}
		finishWork();
	}

	/**
	 * Lets n game days pass at play speed, two seconds each, with the work of each day done. A new rank is
	 * acknowledged; a day that passes without the city (under the rank page) is made up.
	 */
	public void days(int n) {
		DefaultDate date = (DefaultDate) city().components[1];
		long day = date.absoluteDay + n;
		for (int i = 0; i < 2 * n + 5 && date.absoluteDay < day; i++) {
			play(1, 2000);
			if (host.top() instanceof RankStage) {
				acknowledgeRank();
			}
		}
	}

	/** A condition on the game, checked from day to day. */
	public interface Condition {
		boolean holds();
	}

	/** Lets days pass until the condition holds; fails after maxDays. */
	public void await(int maxDays, Condition condition) {
		for (int day = 0; day < maxDays && !condition.holds(); day++) {
			days(1);
		}
		if (!condition.holds()) {
			throw new AssertionError("not within " + maxDays + " days");
		}
	}

	/** Closes the rank page on top, and the hint on it where there is one. */
	public void acknowledgeRank() {
		host.frames(2);
		closeDialog();
		host.tap(text(R.string.control_ok));
		host.until(GameStage.class, 10);
	}

	/** Waits for the workers of the city (its components' and its traffic's) to end their runs. */
	public void finishWork() {
		City city = city();
		if (city == null) {
			return;
		}
		List<CyclicWorker> workers = new ArrayList<CyclicWorker>();
		for (CityComponent component : city.components) {
			workers.addAll(component.workers);
		}
		DefaultTraffic traffic = (DefaultTraffic) city.components[7];
		for (TrafficHandler handler : new TrafficHandler[] { traffic.carHandler, traffic.shipHandler,
				traffic.trainHandler, traffic.flyingObjectHandler }) {
			workers.addAll(handler.workers);
			workers.addAll(handler.daylyWorkers);
		}
		for (final CyclicWorker worker : workers) {
			Thread waiter = new Thread(new Runnable() {
				@Override
				public void run() {
					worker.join();
				}
			});
			waiter.start();
			try {
				waiter.join(10000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (waiter.isAlive()) {
				throw new AssertionError("a worker of the city did not end its run");
			}
		}
	}

	/** Opens the menu: the city's menu button, or the region screen's at the bottom left. */
	public void menu() {
		if (host.top() instanceof GameStage) {
			host.tap("cmdMenu");
		} else {
			host.tap(13, Host.HEIGHT - 13);
		}
	}

	/** Opens the menu and taps its entry. */
	public void menu(String entry) {
		menu();
		tapRow(entry);
	}

	/** The last visible list box of the top stage, the one drawn on top. */
	public ListBox topList() {
		return find(ListBox.class);
	}

	/** The text a row was made with. */
	private static String textOf(ListItem item) {
		return ReflectionHelpers.getField(item, "text");
	}

	/** The cells of a row of cells (a menu row holds them in its field items), or null. */
	private static List<ListItem> cells(ListItem item) {
		for (Class<?> type = item.getClass(); type != ListItem.class; type = type.getSuperclass()) {
			if (type.getSimpleName().equals("GroupItem")) {
				return ReflectionHelpers.getField(item, "items");
			}
		}
		return null;
	}

	private static int cellOf(ListItem item, String text) {
		List<ListItem> cells = cells(item);
		for (int i = 0; cells != null && i < cells.size(); i++) {
			if (text.equals(textOf(cells.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the visible rows; a row of cells gives its cells' texts joined by " | ". */
	public static List<String> rows(ListBox box) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < box.countItems(); i++) {
			if (box.getItem(i).isVisible()) {
				List<ListItem> cells = cells(box.getItem(i));
				StringBuilder row = new StringBuilder(cells == null ? textOf(box.getItem(i)) : "");
				for (int c = 0; cells != null && c < cells.size(); c++) {
					row.append(c > 0 ? " | " : "").append(textOf(cells.get(c)));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The index of the first visible row whose text, or one of whose cells' text, is the given one; -1 if none. */
	public static int indexOf(ListBox box, String text) {
		for (int i = 0; i < box.countItems(); i++) {
			ListItem item = box.getItem(i);
			if (item.isVisible() && (text.equals(textOf(item)) || cellOf(item, text) >= 0)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The visible list of the top stage, the top-most first, with a row or a cell of this text (a menu entry, a
	 * setting, a city of the load list); null if none.
	 */
	private ListBox listWith(String text) {
		List<ListBox> lists = findAll(Host.guiOf(host.top()), ListBox.class);
		for (int i = lists.size() - 1; i >= 0; i--) {
			if (indexOf(lists.get(i), text) >= 0) {
				return lists.get(i);
			}
		}
		return null;
	}

	/** Taps the row with this text (in a row of cells, the middle of that cell) of a list the top stage shows. */
	public void tapRow(String text) {
		ListBox box = listWith(text);
		if (box == null) {
			throw new AssertionError("no row " + text + " on " + Host.nameOf(host.top()));
		}
		int index = indexOf(box, text);
		int cell = cellOf(box.getItem(index), text);
		tapRow(box, index, cell < 0 ? 0.5f : (cell + 0.5f) / cells(box.getItem(index)).size());
	}

	/** Taps row index at fx of the list's width, first dragging the list while the row lies outside its view. */
	public void tapRow(ListBox box, int index, float fx) {
		for (int tries = 0; tries < 10; tries++) {
			int height = box.getItem(index).getHeight(index == box.selectedItem);
			int top = box.getAbsoluteY() + Math.round(box.shiftY);
			for (int i = 0; i < index; i++) {
				top += box.getItem(i).isVisible() ? box.getItem(i).getHeight(i == box.selectedItem) : 0;
			}
			int viewTop = box.getAbsoluteY();
			int viewBottom = viewTop + box.getClientHeight();
			if (top >= viewTop && top + height <= viewBottom) {
				host.tap(box.getAbsoluteX() + box.getWidth() * fx, top + height / 2f);
				return;
			}
			float middle = viewTop + box.getClientHeight() / 2f;
			float third = box.getClientHeight() / 3f;
			float distance = Math.max(-third, Math.min(third, middle - (top + height / 2f)));
			host.drag(box.getAbsoluteX() + 10, middle - distance / 2, box.getAbsoluteX() + 10, middle + distance / 2);
			// Lets the list coast to a stop.
			host.frames(120);
		}
		throw new AssertionError("row " + index + " does not scroll into view");
	}

	/** The last visible gadget of this class on the top stage, the one drawn on top; null if none. */
	public <T> T find(Class<T> type) {
		return find(Host.guiOf(host.top()), type);
	}

	/** The last visible gadget of this class in the gadget's tree, the one drawn on top; null if none. */
	public static <T> T find(Gadget root, Class<T> type) {
		List<T> found = findAll(root, type);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** The visible gadgets of this class in the gadget's tree, in drawing order. */
	public static <T> List<T> findAll(Gadget root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (root != null && root.isVisible()) {
			if (type.isInstance(root)) {
				found.add(type.cast(root));
			}
			for (int i = 0; i < root.countChildren(); i++) {
				found.addAll(findAll(root.getChild(i), type));
			}
		}
		return found;
	}

	/** The first visible gadget of the top stage whose class has this name (anonymous ones as Outer$N), or null. */
	public Gadget named(String name) {
		for (Gadget gadget : findAll(Host.guiOf(host.top()), Gadget.class)) {
			if (Host.nameOf(gadget).equals(name)) {
				return gadget;
			}
		}
		return null;
	}

	/** Taps the first action of the notification bar (its right-most button: OK, close...); false if none is shown. */
	public boolean tapNotificationAction() {
		Gadget action = named("NotificationBar$2");
		if (action != null) {
			host.tap(action);
		}
		return action != null;
	}

	/** Forgets the activities started so far (the start asks for the storage permission). */
	public void forgetStartedActivities() {
		while (host.nextStartedActivity() != null) {
			continue;
		}
	}

	/** On the region screen: turns on debug mode and experimental features in the settings, which offer the console. */
	public void enableConsole() {
		if (Settings.debugMode && Settings.experimentalFeatures) {
			return;
		}
		menu(text(R.string.settings_title));
		host.until(SettingsStage.class, 10);
		// Both are in the category "Other", which opens on a tap and closes when the page is rebuilt
		String other = text(R.string.settings_category_other);
		if (!Settings.debugMode) {
			tapRow(other);
			tapRow(text(R.string.settings_debugmode));
		}
		if (!Settings.experimentalFeatures) {
			if (listWith(text(R.string.settings_experimental)) == null) {
				tapRow(other);
			}
			tapRow(text(R.string.settings_experimental));
		}
		host.tap(text(R.string.control_back));
		host.until(RegionStage.class, 10);
	}

	/** Runs a command in the console shown (typed, then its play button right of the field); returns what it printed. */
	public String run(String command) {
		ConsoleStage console = (ConsoleStage) host.top();
		String before = ReflectionHelpers.getField(console, "text");
		Gadget field = ReflectionHelpers.getField(console, "textField");
		host.tap(field);
		host.type(command);
		host.tap(field.getAbsoluteX() + field.getWidth() + 2 + 16, field.getAbsoluteY() + field.getHeight() / 2f);
		String after = ReflectionHelpers.getField(console, "text");
		if (!after.startsWith(before + "> " + command + "\n")) {
			throw new AssertionError("the console did not run " + command);
		}
		return after.substring(before.length() + command.length() + 3);
	}

	/** In a city: runs a console command from the menu and returns what it printed, back in the city. */
	public String console(String command) {
		menu(text(R.string.menu_console));
		host.until(ConsoleStage.class, 10);
		String reply = run(command);
		host.tap(text(R.string.about_cmdback));
		host.until(GameStage.class, 10);
		// The console entry leaves the menu open
		host.key("BACK");
		return reply;
	}

	/**
	 * In a city: buys a feature for diamonds unless it is bought, as a user does: the menu's features entry, the
	 * feature's entry and its buy button, and back to the city.
	 */
	public void buyFeature(String featureId) {
		FeatureDraft feature = (FeatureDraft) Drafts.ALL.get(featureId);
		if (feature.isUnlocked()) {
			return;
		}
		menu(text(R.string.features_title));
		host.until(FeaturesStage.class, 10);
		host.frames(3);
		tapEntry(new DraftLocalizer(host.context).getTitle(feature));
		host.tap("cmdSelectableSelect");
		host.tap(text(R.string.control_back));
		host.until(GameStage.class, 20);
	}
}
