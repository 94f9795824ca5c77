package info.zenromex.theotown.theotownmod.components;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.components.traffic.TrafficHandler;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.CreateCityStage;
import info.zenromex.theotown.theotownmod.stages.CreateCityStageExt;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.LoadCityStage;
import info.zenromex.theotown.theotownmod.stages.RankStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;
import info.zenromex.theotown.theotownmod.ui.IconRadioButton;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableDraft;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * A city played from the program's start as a user does, for the simulation job tests: founded from the region screen
 * (seed 1, small, no decorations, so the map is the same each time), built with the build menu and the taps on its
 * tiles, then left running for game days. The land around tiles (2..20, 17..25) is dry; the sea lies south.
 */
public final class PlayedCity {

	public final Host host;
	public final GameStage stage;
	public final City city;

	private PlayedCity(Host host, GameStage stage) {
		this.host = host;
		this.stage = stage;
		this.city = stage.city;
	}

	/** Founds a new city in the given mode (a R.string.gamemode_* id) from the region screen and enters it. */
	public static PlayedCity found(Host host, int mode) {
		host.until(RegionStage.class, 100);
		// Settings as the user may choose them: energy saving (on by default) pauses the power and water workers for
		// two real seconds after each run, smooth scrolling lets the map glide on after a drag.
		Settings.energySaving = false;
		Settings.smoothScrolling = false;
		host.frames(3);
		if (host.find(tr(host, R.string.control_gotit)) != null) {
			host.tap(tr(host, R.string.control_gotit));
		}
		host.tap(tr(host, R.string.createcity_title));
		host.until(CreateCityStageExt.class, 20);
		host.frames(3);
		Gadget seed = host.find(tr(host, R.string.createcity_seed));
		host.tap(seed.getAbsoluteX() + 200, seed.getAbsoluteY() + seed.getHeight() / 2);
		host.type("1");
		host.tap(tr(host, R.string.createcity_sizesmall));
		// Without decorations (the choice is kept from the last city), so that nothing random stands on the land
		Gadget decorations = host.find(tr(host, R.string.createcity_decos));
		while (!(decorations instanceof IconRadioButton)) {
			decorations = decorations.getParent();
		}
		if (((IconRadioButton) decorations).isPressed()) {
			host.tap(decorations);
		}
		host.tap(tr(host, R.string.control_continue));
		host.until(CreateCityStage.class, 20);
		host.frames(3);
		host.tap(tr(host, mode));
		host.tap(tr(host, R.string.createcity_start));
		GameStage stage = host.until(GameStage.class, 100);
		host.frames(3);
		return new PlayedCity(host, stage);
	}

	/**
	 * Goes on with the city in a later test: the test runner starts each test with its clock afresh, which the
	 * game's date would take for time running backwards, so the clock is first set forward to where the date left it.
	 * A game left paused is played on.
	 */
	public PlayedCity resume() {
		DefaultDate date = (DefaultDate) city.components[1];
		long lastUpdate = ReflectionHelpers.getField(date, "lastUpdate");
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(lastUpdate - SystemClock.uptimeMillis(), 0)));
		if (date.speed == 2) {
			host.tap(find(Host.guiOf(stage), DateIndicator.class).getChild(1));
		}
		return this;
	}

	static String tr(Host host, int id) {
		return host.context.translate(id);
	}

	public void tapTile(int x, int y) {
		host.tap(city.iso.isoToAbsX(x + 0.5f, y + 0.5f), city.iso.isoToAbsY(x + 0.5f, y + 0.5f));
	}

	/**
	 * Drags the map, as the user pans with the default tool, until the point x, y (in tiles) is in the middle of the
	 * screen, or only near it (away from the bars) when not exact.
	 */
	public void show(float x, float y, boolean exact) {
		show(host, city, x, y, exact);
	}

	/** Drags the map of the city shown until the point x, y (in tiles) is in the middle of the screen (or near it). */
	public static void show(Host host, City city, float x, float y, boolean exact) {
		for (int i = 0; i < 5; i++) {
			float dx = 640 - city.iso.isoToAbsX(x, y);
			float dy = 360 - city.iso.isoToAbsY(x, y);
			if (exact ? Math.abs(dx) < 1 && Math.abs(dy) < 1 : Math.abs(dx) < 200 && Math.abs(dy) < 120) {
				return;
			}
			host.drag(640, 360, 640 + Math.max(Math.min(dx, 500), -500), 360 + Math.max(Math.min(dy, 300), -300));
		}
	}

	/** Opens the build menu's tab of the collector and selects the draft's entry. */
	public void choose(String collector, String draftId) {
		choose(host, collector, draftId);
	}

	/** Opens the build menu's tab of the collector and selects the draft's entry, scrolling the list to it. */
	public static void choose(Host host, String collector, String draftId) {
		if (host.find("cmd" + collector) == null) {
			host.tap("cmdBuild");
		}
		host.tap("cmd" + collector);
		if (host.find("cmdSelectableSelect" + draftId) == null) {
			Selector selector = find(Host.guiOf(host.top()), Selector.class);
			int y = selector.listBox.getAbsoluteY() + selector.listBox.getPaddingTop() + Math.round(selector.listBox.shiftY);
			for (int i = 0; i < selector.listBox.countItems(); i++) {
				Selectable item = ((Selector.SelectableItem) ((Selector.SelectableItemWrapper) selector.listBox.getItem(i))
						.getInnerItem()).selectable;
				if (item instanceof SelectableDraft && draftId.equals(((SelectableDraft) item).getDraft().id)) {
					host.tap(selector.listBox.getAbsoluteX() + 20, y + 3);
					break;
				}
				y += selector.listBox.getItem(i).getHeight(i == selector.listBox.selectedItem);
			}
		}
		host.tap("cmdSelectableSelect" + draftId);
	}

	/** Builds a line or rectangle tool's draft (road, zone, wire, pipe) from one tile to another with two taps. */
	public void line(String collector, String draftId, int x1, int y1, int x2, int y2) {
		show((x1 + x2) / 2f + 0.5f, (y1 + y2) / 2f + 0.5f, false);
		choose(collector, draftId);
		tapTile(x1, y1);
		tapTile(x2, y2);
		host.key("BACK");
	}

	/**
	 * Places a building with its top left corner at x, y: the building tool shows it where the middle of the screen
	 * is, so the map is panned there first, then the build button builds it. Returns the building there.
	 */
	public Building place(String collector, String draftId, int x, int y) {
		BuildingDraft draft = (BuildingDraft) Drafts.ALL.get(draftId);
		show(x + draft.width / 2f, y + draft.height / 2f, true);
		choose(collector, draftId);
		host.tap("cmdBuildTool");
		host.key("BACK");
		return city.getTile(x, y).building;
	}

	/** Demolishes what stands on the tile with the remove tool (its first entry, the general remover). */
	public void demolish(int x, int y) {
		show(x + 0.5f, y + 0.5f, false);
		host.tap("cmdRemoveCollector");
		if (host.find("cmdSelectableSelect$Remove$All") == null) {
			Selector selector = find(Host.guiOf(host.top()), Selector.class);
			host.tap(selector.listBox.getAbsoluteX() + 20, selector.listBox.getAbsoluteY() + selector.listBox.getPaddingTop() + 3);
		}
		host.tap("cmdSelectableSelect$Remove$All");
		tapTile(x, y);
		tapTile(x, y);
		host.key("BACK");
	}

	/**
	 * Lets n game days pass at play speed, two seconds each, and waits for the work of each day to end. A new rank is
	 * acknowledged as the user does; a day that passes without the city (under the rank page) is made up.
	 */
	public void days(int n) {
		DefaultDate date = (DefaultDate) city.components[1];
		long day = date.absoluteDay + n;
		for (int i = 0; i < 2 * n + 5 && date.absoluteDay < day; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
			host.frames(1);
			finishWork();
			if (host.top() instanceof RankStage) {
				acknowledgeRank();
			}
		}
	}

	/** Closes the rank page, and the task dialog on it where there is one. */
	public void acknowledgeRank() {
		acknowledgeRank(host);
	}

	/** Closes the rank page on top, and the task dialog on it where there is one. */
	public static void acknowledgeRank(Host host) {
		host.frames(2);
		if (host.find(tr(host, R.string.control_gotit)) != null) {
			host.tap(tr(host, R.string.control_gotit));
		}
		host.tap(tr(host, R.string.control_ok));
		host.until(GameStage.class, 10);
	}

	/** Lets ms milliseconds pass in frames of a tenth of a second. */
	public void time(int ms) {
		for (int t = 0; t < ms; t += 100) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			host.frames(1);
		}
		finishWork();
	}

	/** Waits for the city's workers (components and traffic handlers) to end their runs. */
	public void finishWork() {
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

	/** Closes the city with its save, back to the region screen. */
	public void closeWithSave() {
		host.tap("cmdRegion");
		if (host.find(tr(host, R.string.dialog_closecity_cmdsave)) != null) {
			host.tap(tr(host, R.string.dialog_closecity_cmdsave));
		}
		host.untilLoaded(RegionStage.class, 500);
		host.frames(3);
	}

	/** Opens the saved city again from the region screen's load list: taps its entry, then the load button. */
	public PlayedCity load() {
		host.tap(tr(host, R.string.loadcity_title));
		LoadCityStage list = host.until(LoadCityStage.class, 20);
		host.frames(3);
		ListBox box = ReflectionHelpers.getField(list, "listBox");
		MapDirectory directory = ReflectionHelpers.getField(list, "mapDirectory");
		int y = box.getAbsoluteY() + Math.round(box.shiftY);
		for (int i = 0; i < box.countItems(); i++) {
			if (directory.maps.get(i).info.name.equals(city.name)) {
				// A tap on the entry already selected would load it at once.
				if (i != box.selectedItem) {
					host.tap(box.getAbsoluteX() + 100, y + 10);
					host.frames(30);
				}
				break;
			}
			y += box.getItem(i).getHeight(i == box.selectedItem);
		}
		host.tap(tr(host, R.string.loadcity_load));
		GameStage stage = host.untilLoaded(GameStage.class, 500);
		host.frames(2);
		return new PlayedCity(host, stage);
	}

	/** The first visible gadget of the class under root, or null. */
	public static <T> T find(Gadget root, Class<T> type) {
		if (root == null || !root.isVisible()) {
			return null;
		}
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; i < root.countChildren(); i++) {
			T found = find(root.getChild(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
