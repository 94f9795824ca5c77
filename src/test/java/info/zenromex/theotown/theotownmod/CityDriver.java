package info.zenromex.theotown.theotownmod;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.ui.ToolSelector;
import info.zenromex.theotown.theotownmod.ui.selectable.DefaultSelectable;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays a city as a user does for the build tool and tile dialog tests: creates one from the region screen, taps
 * tiles, opens build tabs and picks entries of their lists. Tiles are tapped at their middle on the screen, as the
 * city's own converter places them (the view is not rotated).
 */
public final class CityDriver {

	/** The landscape of this seed has land left and below of a lake, and no water at tiles 2..12 | 13..20. */
	private static final String SEED = "1234";

	private static long clock;

	public final Host host;
	public GameStage stage;
	public City city;

	public CityDriver(Host host) {
		this.host = host;
	}

	/**
	 * Creates a small city of the given mode (R.string.gamemode_easy...) from the region screen, with the seed above and no
	 * random decorations, and waits for its game screen.
	 */
	public CityDriver create(int modeNameId) {
		if (host.top() instanceof GameStage) {
			host.tap("cmdRegion");
			// Without auto save the city asks whether to keep the changes
			String save = host.context.translate(R.string.dialog_closecity_cmdsave);
			if (host.find(save) != null) {
				host.tap(save);
			}
		}
		// Leaving a city saves it on a worker, which takes real time
		for (long end = System.currentTimeMillis() + 20000; !(host.top() instanceof RegionStage) && System.currentTimeMillis() < end;) {
			host.frames(1);
			sleep(5);
		}
		host.until(RegionStage.class, 1);
		host.frames(3);
		String gotIt = host.context.translate(R.string.control_gotit);
		if (host.find(gotIt) != null) {
			host.tap(gotIt);
		}
		host.tap(host.context.translate(R.string.createcity_title));
		host.frames(3);
		host.tap(find(Host.guiOf(host.top()), TextField.class));
		host.type(SEED);
		host.tap(host.context.translate(R.string.createcity_sizesmall));
		host.tap(host.context.translate(R.string.createcity_decos));
		host.tap(host.context.translate(R.string.control_continue));
		host.frames(3);
		host.tap(host.context.translate(modeNameId));
		host.tap(host.context.translate(R.string.createcity_start));
		stage = host.until(GameStage.class, 400);
		city = stage.city;
		host.frames(5);
		return this;
	}

	/**
	 * Robolectric starts each test's clock afresh, while the game's clock runs on: to be called before each test of a
	 * class that shares one game, so that the clock goes on from where the last test left it.
	 */
	public static void resumeClock() {
		if (SystemClock.uptimeMillis() < clock) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(clock - SystemClock.uptimeMillis()));
		}
	}

	/** To be called after each test of a class that shares one game. */
	public static void keepClock() {
		clock = SystemClock.uptimeMillis();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drags the map (with a tool that doesn't move itself) until the tile is well inside the screen. */
	public void show(int x, int y) {
		for (int tries = 0; tries < 8; tries++) {
			float screenX = city.iso.isoToAbsX(x + 0.5f, y + 0.5f);
			float screenY = city.iso.isoToAbsY(x + 0.5f, y + 0.5f);
			if (screenX > 150 && screenX < Host.WIDTH - 150 && screenY > 100 && screenY < Host.HEIGHT - 150) {
				return;
			}
			float dx = Math.max(Math.min(Host.WIDTH / 2 - screenX, 400), -400);
			float dy = Math.max(Math.min(Host.HEIGHT / 2 - screenY, 200), -200);
			host.drag(Host.WIDTH / 2 - dx / 2, Host.HEIGHT / 2 - dy / 2, Host.WIDTH / 2 + dx / 2, Host.HEIGHT / 2 + dy / 2);
			host.frames(60);
		}
		throw new AssertionError("tile " + x + "|" + y + " not brought into view");
	}

	public void tapTile(int x, int y) {
		host.tap(city.iso.isoToAbsX(x + 0.5f, y + 0.5f), city.iso.isoToAbsY(x + 0.5f, y + 0.5f));
	}

	/** Opens a tab of the build menu by its id (cmdFireDepCollector...) unless it is open. */
	public void openTab(String id) {
		if (host.find(id) == null) {
			host.tap("cmdBuild");
		}
		Gadget tab = host.find(id);
		if (!(tab instanceof ToolSelector && ((ToolSelector) tab).isPressed())) {
			host.tap(id);
		}
	}

	/** The entry list shown, or null. */
	public Selector selector() {
		return find(Host.guiOf(host.top()), Selector.class);
	}

	public Selectable entry(int index) {
		Selector.SelectableItemWrapper item = (Selector.SelectableItemWrapper) selector().listBox.getItem(index);
		return ((Selector.SelectableItem) item.getInnerItem()).selectable;
	}

	/**
	 * Taps the entry of the shown list with this select button id; for drafts the id is "cmdSelectableSelect" and the
	 * draft id, which may be given alone.
	 */
	public void tapEntry(String id) {
		String selectId = selectId(id);
		ListBox list = selector().listBox;
		for (int i = 0; i < list.countItems(); i++) {
			Selectable selectable = entry(i);
			if (selectable instanceof DefaultSelectable && selectId.equals(((DefaultSelectable) selectable).getSelectId())) {
				tapItem(list, i);
				return;
			}
		}
		throw new AssertionError("no entry " + id);
	}

	/** Taps the entry of the shown list with this title. */
	public void tapEntryTitled(String title) {
		ListBox list = selector().listBox;
		for (int i = 0; i < list.countItems(); i++) {
			if (title.equals(entry(i).getTitle())) {
				tapItem(list, i);
				return;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** Shows the entry in the panel of the list (tapping it unless shown) and taps its select button. */
	public void select(String id) {
		if (host.find(selectId(id)) == null) {
			tapEntry(id);
		}
		host.tap(selectId(id));
	}

	private static String selectId(String id) {
		return id.startsWith("cmd") ? id : "cmdSelectableSelect" + id;
	}

	/** Taps item index of a list box, as the list draws it, first scrolling it into view by dragging the list. */
	public void tapItem(ListBox list, int index) {
		for (int tries = 0; tries < 10; tries++) {
			int y = itemY(list, index);
			int bottom = list.getAbsoluteY() + list.getHeight() - list.getPaddingBottom();
			int top = list.getAbsoluteY() + list.getPaddingTop();
			int height = list.getItem(index).getHeight(false);
			if (y >= top && y + Math.min(height, 10) <= bottom) {
				break;
			}
			int distance = y < top ? Math.min(top - y, list.getHeight() / 2) : -Math.min(y + height - bottom, list.getHeight() / 2);
			int middle = top + (bottom - top) / 2;
			host.drag(list.getAbsoluteX() + 20, middle, list.getAbsoluteX() + 20, middle + distance);
			host.frames(40);
		}
		host.tap(list.getAbsoluteX() + 20, itemY(list, index) + 3);
	}

	private static int itemY(ListBox list, int index) {
		int y = list.getAbsoluteY() + list.getPaddingTop() + Math.round(list.shiftY);
		for (int i = 0; i < index; i++) {
			y += list.getItem(i).getHeight(i == list.selectedItem);
		}
		return y;
	}

	/**
	 * Places a building: picks it, moves the preview away, then taps the tile twice (the first tap centres the view
	 * and the preview there, the second builds). The building covers x|y as its upper left tile, or, wider than 2
	 * tiles, as its middle.
	 */
	public void build(String tab, String draftId, int x, int y) {
		openTab(tab);
		select(draftId);
		tapTile(x < city.width / 2 ? x + 8 : x - 8, y);
		tapTile(x, y);
		tapTile(x, y);
	}

	/** Draws a line or rectangle tool (roads, zones...) from one tile to another. */
	public void drag(String tab, String draftId, int x1, int y1, int x2, int y2) {
		openTab(tab);
		select(draftId);
		tapTile(x1, y1);
		tapTile(x2, y2);
	}

	/**
	 * Buys a feature for diamonds unless it is bought, as a user does: the menu's features entry (row 1, right of
	 * save), the feature's entry, its buy button, and back to the city.
	 */
	public void buyFeature(String featureId) {
		FeatureDraft feature = (FeatureDraft) Drafts.ALL.get(featureId);
		if (feature.isUnlocked()) {
			return;
		}
		host.tap("cmdMenu");
		ListBox menu = null;
		for (ListBox box : findAll(Host.guiOf(host.top()), ListBox.class, new ArrayList<ListBox>())) {
			if (box.countItems() > 0 && box.getItem(0).getClass().getSimpleName().equals("GroupItem")) {
				menu = box;
			}
		}
		host.tap(menu.getAbsoluteX() + menu.getWidth() * 3 / 4, menu.getAbsoluteY() + menu.getPaddingTop() + 10);
		host.frames(3);
		tapEntryTitled(new DraftLocalizer(city.translator).getTitle(feature));
		host.tap("cmdSelectableSelect");
		host.tap(host.context.translate(R.string.control_back));
		host.until(GameStage.class, 20);
	}

	private static <T> List<T> findAll(Gadget gadget, Class<T> type, List<T> found) {
		if (gadget.isVisible()) {
			if (type.isInstance(gadget)) {
				found.add(type.cast(gadget));
			}
			for (int i = 0; i < gadget.countChildren(); i++) {
				findAll(gadget.getChild(i), type, found);
			}
		}
		return found;
	}

	/** The visible button of the top stage with this text, or null. */
	public Button button(String text) {
		for (Button button : findAll(Host.guiOf(host.top()), Button.class, new ArrayList<Button>())) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/** The first visible gadget of this class in the tree, or null. */
	public static <T> T find(Gadget gadget, Class<T> type) {
		if (gadget == null || !gadget.isVisible()) {
			return null;
		}
		if (type.isInstance(gadget)) {
			return type.cast(gadget);
		}
		for (int i = 0; i < gadget.countChildren(); i++) {
			T found = find(gadget.getChild(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
