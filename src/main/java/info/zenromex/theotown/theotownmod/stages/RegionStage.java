/*
 * Shows one region as an isometric board of city maps, where each map file named "x_y.city" takes
 * the cell at (x, y) and as many cells as its tile size divided by 64. Players can select maps,
 * unlock them on a timer, create, reset and open cities. prepare builds the region list and calls
 * selectRegion, which sets mapDirectory and regionInformation and rebuilds maps and board through
 * createBoard. enter then makes the previews, the unlock counters and the whole GUI, and leave
 * releases the previews again. Opening a city goes through loadCity, which loads the keeper behind
 * a LoadWaitingStage, links the board neighbors through connectNeighbors and pushes a GameStage.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.text.format.DateUtils;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.cityfile.NotExistingPredicate;
import info.zenromex.theotown.theotownmod.cityfile.MapFilePredicate;
import info.zenromex.theotown.theotownmod.cityfile.MapPreviewRenderer;
import info.zenromex.theotown.theotownmod.cityfile.RegionInformation;
import info.zenromex.theotown.theotownmod.cityfile.RegionInformation.CityInformation;
import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.components.DefaultBuildMask;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.DefaultDemand;
import info.zenromex.theotown.theotownmod.components.DefaultSigns;
import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.DefaultStatistics;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.DefaultTransportation;
import info.zenromex.theotown.theotownmod.components.DefaultWeather;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.notification.DefaultNotificator;
import info.zenromex.theotown.theotownmod.creation.CityCreator;
import info.zenromex.theotown.theotownmod.creation.CityProgressLogger;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.maploader.LightCityInfo;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchPoint;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.tools.DefaultTool;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.GameMenuBuilder;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.RenameDialogBuilder;
import info.zenromex.theotown.theotownmod.ui.ScrollableTextFrame;
import info.zenromex.theotown.theotownmod.ui.ShadowedLabel;
import info.zenromex.theotown.theotownmod.ui.TaskCompletionDialogShower;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.ui.TouchPane;
import info.zenromex.theotown.theotownmod.util.Drawing;
import info.zenromex.theotown.theotownmod.util.LineLayoutFiller;
import info.zenromex.theotown.theotownmod.util.NameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RegionStage extends BaseStage {
	/**
	 * One entry per map file whose name, before the first dot, has an underscore after its first
	 * character and two parts that parse as integers. It is replaced as a whole by each
	 * createBoard call.
	 */
	private List<Map> maps;
	/**
	 * Indexed [x][y] in cells. A map larger than one cell is stored in every cell it covers, so
	 * code that needs the map's origin compares map.x and map.y with the cell. Empty cells hold
	 * null.
	 */
	Map[][] board;
	/**
	 * Board size in cells: the largest x + width and y + height over all maps, so 0 when the
	 * region has no board maps.
	 */
	int width;
	int height;

	/**
	 * Set by tapping the board. It is cleared by selectRegion, by a tap outside the board and
	 * after a reset, and enter preselects the map of lastLoaded.
	 */
	Map selectedMap;

	MapDirectory mapDirectory;
	/**
	 * Keeper whose City stays in memory after leaving the game, so that loadCity can reopen the
	 * same file without loading it again. disposeLastCity frees it.
	 */
	CityKeeper lastLoaded;
	List<MapDirectory> regions = new ArrayList<MapDirectory>();
	int currentRegionIndex;
	RegionInformation regionInformation;
	int inhabitants;

	/**
	 * Recomputed by updateStats. The difference between the two is the number of locked maps now
	 * counting down, which is held below MAX_CONCURRENT_WAITING.
	 */
	int unlockedMaps, unlockedOrWaitingMaps;

	IsoConverter iso;
	private TouchPane touchPane;
	/**
	 * Scroll momentum in screen pixels, set from a single dragging finger and decayed every frame
	 * in onUpdate.
	 */
	private float movementX, movementY;

	/**
	 * Limits how many maps may wait to unlock at once.
	 */
	private final int MAX_CONCURRENT_WAITING = 2;
	/**
	 * One board cell covers 64 map tiles.
	 */
	private final int TILES_PER_UNIT = 64;

	public RegionStage(Stapel2DGameContext context) {
		super(context);
	}

	/**
	 * Needs maps from createBoard. The renderers made here are freed again by releasePreviews,
	 * which leave calls.
	 */
	final void createPreviews() {
		for (final Map map : maps) {
			map.renderer = new MapPreviewRenderer(map.keeper, engine);
		}
	}

	/**
	 * Opens the city at lastCityPath. It falls back to "7_4.city" of the current region when the
	 * path is empty, or when the file belongs to this region and its map is still locked or not
	 * yet created.
	 */
	private void loadLastCity() {
		String lastFile = GameHandler.getInstance().lastCityPath;
		boolean fileValid = !lastFile.isEmpty();

		if (fileValid) {
			CityKeeper map = mapDirectory.getMap(new File(lastFile));
			if (map != null && regionInformation != null) {
				CityInformation info = regionInformation.getCityInformation(map);
				// Stays true only for a map that is unlocked and already created. A file not found
				// in this directory keeps fileValid true and is opened from its path below.
				fileValid = !(info.locked || !info.created);
			}
		}

		if (!fileValid)
			loadCity(mapDirectory.getMapByFileName("7_4.city"), null);
		else {
			CityKeeper map = mapDirectory.getMap(new File(lastFile));
			if (map == null)
				map = new CityKeeper(new File(lastFile), context);
			loadCity(map, null);
		}
	}

	/**
	 * Example: "3_2.city" with a 128 by 64 tile city gives x 3, y 2, width 2 and height 1. It
	 * covers cells (3,2) and (4,2), so the board grows to at least 5 by 3.
	 */
	final void createBoard() {
		List<Map> result = new ArrayList<Map>();
		width = 0;
		height = 0;
		for (CityKeeper map : mapDirectory.maps) {
			String filename = map.file.getName();
			String prefix = filename.substring(0, filename.indexOf('.'));
			// Only names with an underscore after at least one character are placed on the board.
			// Other map files stay in the directory but get no cell.
			if (prefix.indexOf('_') > 0) {
				LightCityInfo info = map.info;
				try {
					int x = Integer.valueOf(prefix.substring(0, prefix.indexOf('_')));
					int y = Integer.valueOf(prefix.substring(prefix.indexOf('_') + 1));
					int width = info.width / TILES_PER_UNIT;
					int height = info.height / TILES_PER_UNIT;
					this.width = Math.max(this.width, x + width);
					this.height = Math.max(this.height, y + height);
					Map entry = new Map();
					entry.keeper = map;
					entry.x = x;
					entry.y = y;
					entry.width = width;
					entry.height = height;
					result.add(entry);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		maps = result;

		// When two maps claim the same cell, the one later in maps wins that cell.
		board = new Map[width][height];
		for (Map map : maps) {
			for (int y = map.y; y < map.y + map.height; y++)
				for (int x = map.x; x < map.x + map.width; x++)
					board[x][y] = map;
		}
	}

	/**
	 * A map's place on the board in cells, with its keeper and the preview renderer that exists
	 * between createPreviews and releasePreviews.
	 */
	private static final class Map {
		int x, y, width, height;
		CityKeeper keeper;
		MapPreviewRenderer renderer;

		/**
		 * Trading relations between neighbors are looked up by this string, so it changes whenever
		 * a map's position or size changes.
		 */
		final String getId() {
			return "$Map(" + x + "|" + y + "|" + width + "|" + height + ")";
		}
	}

	/**
	 * Rebuilds myCity.neighbors from the cells around the map on the board. It is run on every
	 * load or reopen, so the list is cleared first.
	 */
	private void connectNeighbors(Map map) {
		Set<Map> neighbors = new HashSet<Map>();
		// Scans the ring one cell wide around the map, clipped to the board edges.
		for (int y = Math.max(map.y - 1, 0); y <= Math.min(map.y + map.height, height - 1); y++)
			for (int x = Math.max(map.x - 1, 0); x <= Math.min(map.x + map.width, width - 1); x++) {
				// Only cells around the map count
				if (x >= map.x && y >= map.y && x != map.x + map.width && y != map.y + map.height)
					continue;
				// Skip the diagonal corners
				if ((x - map.x == y - map.y) || (x - map.x == map.height - 1 - y + map.y))
					continue;
				if (board[x][y] == null)
					continue;
				// A set, so a larger neighbor that touches several ring cells is added once.
				neighbors.add(board[x][y]);
			}
		LightCityInfo myInfo = map.keeper.info;
		City myCity = map.keeper.getCity();
		myCity.neighbors.clear();
		for (Map neighbor : neighbors) {
			LightCityInfo na = neighbor.keeper.info;
			// Tile offset from the neighbor's origin to this map's origin. For a map at (3,2) and
			// a neighbor at (4,2) this gives shiftX -64 and shiftY 0.
			int shiftX = (map.x - neighbor.x) * TILES_PER_UNIT;
			int shiftY = (map.y - neighbor.y) * TILES_PER_UNIT;
			na.applyConnections(myCity, shiftX, shiftY);

			TradingRelation r = null;
			// Takes the relation from whichever side was modified later. A relation taken from the
			// neighbor is mirrored, so its energyExport of 10 becomes -10 seen from this city.
			if (myInfo.lastModified > na.lastModified)
				r = myInfo.getTradingRelation(neighbor.getId());
			else {
				r = na.getTradingRelation(map.getId());
				if (r != null) {
					TradingRelation reversed = new TradingRelation();
					reversed.id = neighbor.getId();
					reversed.energyExport = -r.energyExport;
					reversed.waterExport = -r.waterExport;
					r = reversed;
				}
			}
			// With no stored relation on either side, an empty one keyed by the neighbor's id is
			// used.
			if (r == null) {
				r = new TradingRelation();
				r.id = neighbor.getId();
			}
			// The negated shift gives the neighbor's offset from this map, and the created flag
			// tells whether the neighbor already holds a city.
			NeighborCity city = new NeighborCity(na, -shiftX, -shiftY, r,
					regionInformation.getCityInformation(neighbor.keeper).created, map.getId());
			myCity.neighbors.add(city);
		}
	}

	/**
	 * Locked maps are ignored, and created maps load at once. An empty map first gets a dialog for
	 * the name and game mode, and the new city is set up after loading.
	 */
	private void openMap(final Map map) {
		if (isLocked(map))
			return;

		final CityInformation info_ = regionInformation.getCityInformation(map.keeper);
		if (info_.created) {
			loadCity(map.keeper, null);
			return;
		}

		final Dialog dialog = new Dialog(Resources.ICON_CITY, context
				.translate(R.string.createcity_title), "", gui);
		Panel panel = dialog.contentPane;
		LineLayoutFiller filler = new LineLayoutFiller(30, panel);
		filler.setTargetSize(0, 80);

		filler.setTargetSize(2, 30);
		filler.addLabel(context.translate(R.string.createcity_cityname));

		final TextField field = new TextField(0, 0, 0, 0, panel);
		field.setText(NameGenerator.generateFiltered());
		filler.addGadget(field);
		filler.addButton(Resources.ICON_RANDOM, "", new Runnable() {
			@Override
			public void run() {
				field.setText(NameGenerator.generateFiltered());
			}
		});
		filler.finalizeLine();
		filler.setTargetSize(0, 0);
		filler.setTargetSize(2, 0);

		// One-element arrays let the anonymous buttons change the chosen mode, and call a runnable
		// that is assigned only after the description frame exists. The mode starts as EASY.
		final GameMode[] modes = new GameMode[] { GameMode.EASY };
		final Runnable[] optionsChanged = new Runnable[1];
		for (final GameMode mode : new GameMode[] { GameMode.EASY,
				GameMode.MIDDLE, GameMode.HARD }) {
			filler.addGadget(new IconButton(mode.getIcon(), context
					.translate(mode.localizationId), 0, 0, 0, 0, panel) {
				@Override
				protected void onClick() {
					super.onClick();
					modes[0] = mode;
					optionsChanged[0].run();
				}

				@Override
				protected boolean isPressed() {
					// Shows the button of the current mode as held down.
					return super.isPressed() || modes[0] == mode;
				}
			});

		}
		filler.finalizeLine();

		// The last line takes all the remaining height, so the mode description fills the rest of
		// the dialog.
		filler.lineHeight = filler.getVerticalSpace();
		final ScrollableTextFrame frame = new ScrollableTextFrame("",
				0, 0, 0, 0, panel);
		frame.setShowBorder();
		frame.setFont(Resources.skin.fontSmall);
		filler.addGadget(frame);
		filler.finalizeLine();

		optionsChanged[0] = new Runnable() {
			@Override
			public void run() {
				frame.setText(context
						.translate(modes[0].descId));
			}
		};
		optionsChanged[0].run();

		new IconButton(Resources.ICON_PLAY,
				context.translate(R.string.createcity_start), 0, 0, 0,
				30, dialog.lineControl.thirdPart, (byte) 0) {
			@Override
			public boolean isEnabled() {
				// The start button stays disabled until the typed name passes
				// CityKeeper.isCityNameValid.
				return CityKeeper.isCityNameValid(field.text);
			}

			@Override
			protected void onClick() {
				super.onClick();
				final String text = field.text;
				final GameMode mode = modes[0];
				// The map is marked created and the region saved before loading starts.
				info_.created = true;
				mapDirectory
						.saveRegionInformation(regionInformation);
				// Runs after the keeper has a City. It swaps the loaded components for fresh
				// defaults, so the map's content starts as a new game with the chosen name, mode
				// and starting money.
				loadCity(map.keeper, o -> {
					City city = ((CityKeeper) o).getCity();
					city.name = text;
					city.mode = mode;
					CityCreator creator = new CityCreator(
							context);
					// Read before DefaultDate is replaced. With absoluteDay 500, a building with
					// buildDay 480 ends up at -20, which keeps its age relative to the new date.
					long day = ((DefaultDate) city.components[CityComponent.TYPE_DATE]).absoluteDay;
					city.applyComponent(new DefaultDate());
					city.applyComponent(new DefaultDemand());
					city.applyComponent(new DefaultManagement());
					city.applyComponent(new DefaultTraffic());
					city.applyComponent(new DefaultBudget(
							city.mode.moneyAtStart));
					city.applyComponent(new DefaultNotificator(city));
					city.applyComponent(new DefaultWeather());

					DefaultTool t = new DefaultTool();
					city.defaultTool = t;
					city.applyComponent(t);

					city.applyComponent(new DefaultBuildMask());
					city.applyComponent(new DefaultSoundManager());
					city.applyComponent(new DefaultTransportation());
					city.applyComponent(new DefaultStatistics());
					city.applyComponent(new DefaultSigns());
					city.lastSimulationTimestamp = 0;
					city.setViewToCenter();
					city.iso.setAbsScale(0.5f, 0.5f);

					// Fix age
					for (Building b : city.buildings)
						b.buildDay += -day;

					city.prepare(new CityProgressLogger(creator));
				});
				// The dialog closes as soon as loading has been queued.
				dialog.free();
			}
		}.marked = true;

		dialog.cancelButton = new Button(0, 0, 0, 0, panel) {
			@Override
			protected void onClick() {
				super.onClick();
				dialog.free();
			}
		};

		dialog.setVisible(true);
	}

	/**
	 * A null keeper is ignored. If the file is not on the board, loadedMap stays null and no neighbors
	 * are connected.
	 */
	final void loadCity(final CityKeeper keeper, final Setter<CityKeeper> afterLoading) {
		if (keeper == null)
			return;
		// Finds the board entry for this file, which connectNeighbors needs.
		Map map = null;
		for (Map m : maps)
			if (m.keeper.file.equals(keeper.file)) {
				map = m;
				break;
			}
		final Map loadedMap = map;

		// Reopening the city still held in memory skips loading. It only waits behind a
		// LoadWaitingStage while a save is running.
		if (lastLoaded != null && lastLoaded.getCity() != null
				&& lastLoaded.file.equals(keeper.file)) {
			Runnable openGame = new Runnable() {
				@Override
				public void run() {
					// On this path the callback sees the already loaded city before neighbors are
					// linked and the GameStage is pushed.
					if (afterLoading != null)
						afterLoading.set(keeper);

					if (loadedMap != null)
						connectNeighbors(loadedMap);

					stack.push(new GameStage(context, lastLoaded));
				}

			};
			if (CityKeeper.isSaving()) {
				stack.push(new LoadWaitingStage(context, new Thread() {
					@Override
					public void run() {
						CityKeeper.waitForSaving();
					}
				}, openGame, keeper));
			} else
				openGame.run();
		} else {
			// Otherwise a background thread waits for saves to finish and frees the previously
			// kept city before loading this one, so only one City is held at a time.
			stack.push(new LoadWaitingStage(context, new Thread() {
				@Override
				public void run() {
					CityKeeper.waitForSaving();
					if (lastLoaded != null && lastLoaded.getCity() != null) {
						lastLoaded.getCity().dispose();
						lastLoaded.setCity(null);
					}
					// lastLoaded is set again only in the completion runnable, and only when
					// loading produced a City.
					lastLoaded = null;

					// Neighbor linking is given to the keeper through beforeCityPreparationCall,
					// not run after load as on the reuse path.
					keeper.beforeCityPreparationCall = new Setter<City>() {
						@Override
						public void set(City o) {
							if (loadedMap != null)
								connectNeighbors(loadedMap);
						}
					};
					keeper.load();

					// The setup callback is skipped when loading gave no City.
					if (keeper.getCity() != null && afterLoading != null)
						afterLoading.set(keeper);
				}

			}, new Runnable() {
				@Override
				public void run() {
					// If loading failed, no GameStage is pushed and the region screen stays.
					if (keeper.getCity() != null) {
						lastLoaded = keeper;
						stack.push(new GameStage(context, keeper));
					}
				}
			}, keeper));
		}
	}

	/**
	 * Frees the kept city. It is called before switching region, leaving for the create or load
	 * stages, and resetting a map, so a later open cannot reuse stale data.
	 */
	final void disposeLastCity() {
		if (lastLoaded != null) {
			if (lastLoaded.getCity() != null) {
				lastLoaded.getCity().dispose();
				lastLoaded.setCity(null);
			}
			lastLoaded = null;
		}
	}

	@Override
	public void enter() {
		super.enter();
		createPreviews();
		updateStats();

		touchPane = new TouchPane(gui) {
			@Override
			protected void clickAt(int x, int y) {
				// Converts the tap to board coordinates. A value exactly at width or height is
				// pulled back one, so a tap on the far edge still hits the last row or column.
				float isoX = iso.absToIsoX(x, y);
				float isoY = iso.absToIsoY(x, y);
				if (isoX >= RegionStage.this.width)
					isoX--;
				if (isoY >= RegionStage.this.height)
					isoY--;
				int tileX = (int) isoX;
				int tileY = (int) isoY;
				if (tileX < 0 || tileY < 0 || tileX >= RegionStage.this.width
						|| tileY >= RegionStage.this.height)
					selectedMap = null;
				else {
					Map previousSelection = selectedMap;
					selectedMap = board[tileX][tileY];
					// The sound plays only when a different, non-empty cell is chosen.
					if (selectedMap != null && selectedMap != previousSelection)
						SoundPlayer.instance.play(Resources.SOUND_BUILD_LAND, SoundType.GAME);
				}
			};
		};

		// Preselects the map of the city last played, so the view opens centered on it.
		if (lastLoaded != null)
			for (Map p : maps)
				if (p.keeper.file.equals(lastLoaded.file)) {
					selectedMap = p;
					break;
				}

		iso = new IsoConverter();
		iso.view = new ScreenRect(0, 0, gui.getClientWidth(), gui.getClientHeight());
		// Without a selection the view shifts left by (width + height) * 8. For an 8 by 8 board
		// that is 128.
		if (selectedMap == null)
			iso.setAbsShift(-(width + height) * 32 / 4, 0f);
		else {
			// Center of the selected map in board units, turned into screen space and shifted to
			// the middle of the view.
			float x = selectedMap.x + selectedMap.width / 2f;
			float y = selectedMap.y + selectedMap.height / 2f;
			float centerX = iso.isoToAbsX(x, y) - iso.view.width / 2;
			float centerY = iso.isoToAbsY(x, y) - iso.view.height / 2;
			iso.setAbsShift(-centerX, -centerY);
		}
		iso.setAbsScale(2f, 2f);

		Gadget menu = new Button(0, 0, 26, 26, gui) {
			@Override
			public void draw(int offsetX, int offsetY) {
				// Draws only the children, so the button shows its icon without a frame.
				drawChildren(offsetX, offsetY);
			}

			@Override
			protected void onClick() {
				super.onClick();
				GameMenuBuilder.build(gui, null, context, new Setter<Stage>() {
					@Override
					public void set(Stage o) {
						stack.push(o);
					}
				});
			}
		};
		((Button) menu).setIcon(Resources.ICON_MENU);
		menu.setPosition(0, gui.getClientHeight() - menu.getHeight());

		Label nameLabel = new ShadowedLabel(regionInformation.name, 26, gui.getClientHeight() - 30,
				gui.getClientWidth(), 20, gui);
		nameLabel.setAlignment(0f, 1f);
		nameLabel.setFont(Resources.skin.fontBig);
		nameLabel.setColor(Colors.WHITE);
		// The edit button sits right after the drawn width of the region name.
		new Button(Math.round(nameLabel.getFont().getWidth(nameLabel.getText()))
				+ nameLabel.getX(), nameLabel.getY(), 20, 20, gui) {
			@Override
			public void draw(int offsetX, int offsetY) {
				Engine engine = skin.engine;
				engine.setScale(0.5f, 0.5f);
				engine.drawImage(Resources.IMAGE_WORLD, x + offsetX, y + offsetY, width, height,
						0.5f, 0.5f, Resources.ICON_EDIT);
				engine.setScale(1f, 1f);
			}

			@Override
			protected void onClick() {
				super.onClick();
				RenameDialogBuilder builder = new RenameDialogBuilder(gui, context);
				builder.filter = new Predicate<String>() {
					@Override
					public boolean apply(String p1) {
						return CityKeeper.isCityNameValid(p1);
					}
				};
				builder.onOk = new RenameDialogBuilder.Consumer<String>() {
					@Override
					public void accept(String p1) {
						// Saves the new name, then rebuilds the screen so the label shows it.
						regionInformation.name = p1;
						mapDirectory.saveRegionInformation(regionInformation);
						leave();
						enter();
					}
				};
				builder.build(Resources.ICON_REGION,
						context.translate(R.string.dialog_renameregion_title),
						context.translate(R.string.dialog_renameregion_text),
						regionInformation.name).setVisible(true);
			}
		};
		new ShadowedLabel("", 26, gui.getClientHeight() - 10, gui.getClientWidth(), 10, gui) {
			{
				setAlignment(0f, 1f);
				setColor(Colors.WHITE);
			}

			@Override
			protected void onUpdate() {
				super.onUpdate();
				// Reformatted every frame, so it follows the value updateStats last stored.
				setText(String.format(context.translate(R.string.game_habitants), inhabitants));
			}
		};

		// Floats above the selected map, with a line down to the map's center. Its contents are
		// rebuilt only when the selection or its waiting flag changes, tracked by builtMap and
		// builtWaiting.
		new Panel(0, 0, 140, 80, gui) {
			boolean builtWaiting;
			Map builtMap;
			int mapX, mapY;
			{
				setPadding(2);
			}

			@Override
			public void draw(int offsetX, int offsetY) {
				Engine engine = skin.engine;
				Drawing.drawLine(x + offsetX + width / 2, y + offsetY + height, mapX, mapY - 5,
						engine);
				engine.setTransparency(200);
				drawNinePatch(offsetX, offsetY, Resources.NP_PANEL_FRAMED);
				engine.setTransparency(255);
				drawChildren(offsetX, offsetY);
			};

			@Override
			public boolean isVisible() {
				// A locked map with no unlocked neighbor and no countdown gets no panel.
				return selectedMap != null
						&& (!isLocked(selectedMap) || isUnlockable(selectedMap) || isWaitingToUnlock(selectedMap));
			}

			@Override
			public void setPosition(int x, int y) {
				if (isVisible()) {
					// Keeps the visible panel inside its parent's client area.
					x = Math.max(Math.min(x, getParent().getClientWidth() - getWidth()), 0);
					y = Math.max(Math.min(y, getParent().getClientHeight() - getHeight()), 0);
				}
				super.setPosition(x, y);
			}

			@Override
			protected void onUpdate() {
				super.onUpdate();
				if (isVisible()) {
					float x = selectedMap.x + selectedMap.width / 2f;
					float y = selectedMap.y + selectedMap.height / 2f;
					mapX = (int) iso.isoToAbsX(x, y);
					mapY = (int) iso.isoToAbsY(x, y);
					// Centered 20 pixels above the map's center point.
					setPosition(mapX - width / 2, mapY - height - 20);

					CityInformation info_$ = regionInformation
							.getCityInformation(selectedMap.keeper);
					if (selectedMap != builtMap || info_$.waiting != builtWaiting) {
						removeAllChildren();
						LightCityInfo info = selectedMap.keeper.info;
						final CityInformation info_ = regionInformation
								.getCityInformation(selectedMap.keeper);
						final StringBuilder textBuilder = new StringBuilder();
						ElementLine line = new ElementLine(0, 0, getClientHeight() - 30,
								getClientWidth(), 30, this);
						Getter<String> getter = null;
						if (info_.locked) {
							if (isWaitingToUnlock(selectedMap)) {
								getter = new Getter<String>() {
									@Override
									public String get() {
										// Remaining time is clamped to zero, so the label never
										// shows a time in the past.
										int ms = info_.timeUntilUnlockInMS();
										if (ms < 0)
											ms = 0;
										long time = Calendar.getInstance().getTimeInMillis();
										return DateUtils.getRelativeTimeSpanString(ms + time, time,
												DateUtils.SECOND_IN_MILLIS,
												DateUtils.FORMAT_ABBREV_RELATIVE).toString();
									}
								};
								new IconButton(Resources.ICON_PLAYFAST,
										context.translate(R.string.region_speedup), 0, 0, 30, 30,
										line.thirdPart, (byte) 0) {
									@Override
									protected void onClick() {
										super.onClick();
										new BuyOrVideoDialog(Resources.ICON_PLAYFAST,
												context.translate(R.string.dialog_unlocktime_title),
												context.translate(R.string.dialog_unlocktime_text),
												gui, 20, new Setter<Object>() {
													@Override
													public void set(Object p1) {
														// Each reward takes 30 minutes off the remaining
														// countdown, then saves and refreshes the counters.
														info_.setTimeUntilUnlock(info_.timeUntilUnlockInMS() - 30 * 60 * 1000);
														mapDirectory
																.saveRegionInformation(regionInformation);
														updateStats();
													}
												}, new Setter<Stage>() {
													@Override
													public void set(Stage p1) {
														stack.push(p1);
													}
												}, context, "shorten unlock city time").setVisible(true);
									}
								};
								textBuilder.append(context.translate(R.string.region_waitingtime));
							} else if (isUnlockable(selectedMap)) {
								// Needs 3000 inhabitants per map already unlocked or waiting, so
								// 6000 with two. The && binds tighter, so with no unlocked or
								// waiting map the button always shows, and otherwise the waiting
								// count must also stay below MAX_CONCURRENT_WAITING.
								int needed = 3 * 1000 * unlockedOrWaitingMaps;
								boolean enoughInhabitants = needed <= inhabitants
										&& unlockedOrWaitingMaps - unlockedMaps < MAX_CONCURRENT_WAITING
										|| unlockedOrWaitingMaps == 0;
								if (enoughInhabitants) {
									new IconButton(
											Resources.ICON_UNLOCK,
											context.translate(R.string.region_unlock),
											0,
											0,
											30,
											30,
											line.thirdPart,
											(byte) 0) {
										@Override
										protected void onClick() {
											super.onClick();
											// Starts a one-hour countdown. onUpdate unlocks a
											// waiting map once timeUntilUnlockInMS reaches zero.
											info_.setTimeUntilUnlock(60 * 60 * 1000);
											mapDirectory
													.saveRegionInformation(regionInformation);
											updateStats();
											// Rebuild the panel
											builtMap = null;
										}
									};
								} else if (unlockedOrWaitingMaps - unlockedMaps >= MAX_CONCURRENT_WAITING)
									textBuilder.append(String.format(
											context.translate(R.string.region_maxconcurrentunlocks),
											MAX_CONCURRENT_WAITING));
								else
									textBuilder.append(String.format(
											context.translate(R.string.region_neededinhabitants),
											needed));
							}
						} else if (info_.created) {
							// A created map shows its city name as the title, with its inhabitants
							// and game mode below.
							getter = new StaticGetter<>(info.name);
							textBuilder.append(String.format(
									context.translate(R.string.game_habitants), info.habitants));
							textBuilder.append("\n");
							textBuilder.append(context.translate(R.string.createcity_gamemode));
							textBuilder.append(' ');
							textBuilder.append(context.translate(info.gameMode.localizationId));

							// Reset is offered only when the directory has a zip source to restore
							// the map from.
							if (mapDirectory.hasSource())
								new IconButton(Resources.ICON_TRASH, "", 0, 0, 30, 30,
										line.thirdPart) {
									@Override
									protected void onClick() {
										super.onClick();
										Dialog dialog = new Dialog(Resources.PEOPLE_LAYWER,
												context.translate(R.string.dialog_resetcity_title),
												context.translate(R.string.dialog_resetcity_text),
												gui);
										dialog.addCancelButton(
												Resources.ICON_CANCEL,
												context.translate(R.string.control_cancel)).marked = true;
										dialog.addButton(Resources.ICON_REMOVE,
												context.translate(R.string.dialog_resetcity_cmdreset),
												new Runnable() {
													@Override
													public void run() {
														// The kept city is freed first so it cannot be
														// reopened from memory. Then only this map's file is
														// restored, the map is marked not created, and the
														// board and previews are rebuilt.
														disposeLastCity();
														mapDirectory.restoreFromZipSource(new MapFilePredicate(
																mapDirectory, selectedMap.keeper));
														info_.created = false;
														mapDirectory
																.saveRegionInformation(regionInformation);
														releasePreviews();
														createBoard();
														createPreviews();
														selectedMap = null;
													}
												}, false);
										dialog.setVisible(true);
									}
								};

							new IconButton(Resources.ICON_PLAY,
									context.translate(R.string.region_play), 0, 0, 30, 30,
									line.thirdPart, (byte) 0) {
								@Override
								protected void onClick() {
									super.onClick();
									openMap(selectedMap);
								}
							};
						} else {
							new IconButton(Resources.ICON_CITY, context
									.translate(R.string.createcity_title), 0, 0, 30, 30,
									line.thirdPart) {
								@Override
								protected void onClick() {
									super.onClick();
									openMap(selectedMap);
								}
							};
						}

						// The info frame starts 12 pixels lower when a title label is shown.
						int titlePartHeight = 0;
						if (getter != null) {
							// Title
							final Getter<String> title = getter;
							Label label = new Label(title.get(), 0, 0, getClientWidth(), 0, this) {
								@Override
								protected void onUpdate() {
									super.onUpdate();
									setText(title.get());
								}
							};
							label.setAlignment(0.5f, 0f);
							titlePartHeight = 12;
						}

						// Infos
						ScrollableTextFrame frame = new ScrollableTextFrame(textBuilder.toString(),
								0, titlePartHeight, getClientWidth(), getClientHeight()
										- titlePartHeight - 30, this);
						frame.setShowBorder();
						frame.setFont(skin.fontSmall);

						builtMap = selectedMap;
						builtWaiting = info_.waiting;
					}
				} else
					setPosition(0, -height - 1000);
			}

		};
		new IconButton(Resources.ICON_CITY, context.translate(R.string.createcity_title), 0, 0,
				100, 30, gui) {
			@Override
			protected void onClick() {
				super.onClick();
				// The kept city is freed before leaving for the other stages.
				disposeLastCity();
				stack.push(new CreateCityStage(context));
			}
		};
		new IconButton(Resources.ICON_LOAD, context.translate(R.string.loadcity_title), 0, 30, 100,
				30, gui) {
			@Override
			protected void onClick() {
				super.onClick();
				disposeLastCity();
				stack.push(new LoadCityStage(context));
			}
		};
		new Button(gui.getClientWidth() - 26, 0, 26, 26, gui) {
			@Override
			protected void onClick() {
				super.onClick();
				// The close button in the top right corner opens the last city, like back does.
				loadLastCity();
			}

			@Override
			public void draw(int offsetX, int offsetY) {
				skin.engine.drawImage(Resources.IMAGE_WORLD, x + offsetX, y + offsetY,
						Resources.FRAME_CLOSE_BUTTON);
			}
		};

		if (regions.size() > 1) {
			new IconButton(Resources.ICON_PREVIOUS, "", gui.getClientWidth() - 60,
					gui.getClientHeight() - 30, 30, 30, gui) {
				@Override
				protected void onClick() {
					super.onClick();
					// leave releases the previews of the maps shown so far, before selectRegion
					// replaces them. Wraps around: from index 0 with 3 regions this gives 2.
					leave();
					selectRegion((currentRegionIndex - 1 + regions.size())
							% regions.size());
					enter();
				}
			};
			new IconButton(Resources.ICON_NEXT, "", gui.getClientWidth() - 30,
					gui.getClientHeight() - 30, 30, 30, gui) {
				@Override
				protected void onClick() {
					super.onClick();
					leave();
					// Wraps forward, so index 2 of 3 regions goes to 0.
					selectRegion((currentRegionIndex + 1) % regions.size());
					enter();
				}
			};
		}

		TaskCompletionDialogShower.showDialog(R.string.task_openworld_title, R.string.task_openworld_text,
				context, gui, TaskManager.getInstance().TASK_OPEN_WORLD);
	}

	/**
	 * Reads the locked flag from regionInformation, so it always follows the latest saved unlock
	 * state.
	 */
	final boolean isLocked(Map map) {
		return regionInformation.getCityInformation(map.keeper).locked;
	}

	/**
	 * The first map can be unlocked anywhere while nothing is unlocked or waiting. After that a
	 * map needs an unlocked neighbor in the same edge ring that connectNeighbors uses, and a
	 * neighbor that is only waiting does not count.
	 */
	final boolean isUnlockable(Map map) {
		if (unlockedOrWaitingMaps == 0)
			return true;
		for (int y = Math.max(map.y - 1, 0); y <= Math.min(map.y + map.height, height - 1); y++)
			for (int x = Math.max(map.x - 1, 0); x <= Math.min(map.x + map.width, width - 1); x++) {
				if (x >= map.x && y >= map.y && x != map.x + map.width && y != map.y
						+ map.height)
					continue;
				if ((x - map.x == y - map.y) || (x - map.x == map.height - 1 - y + map.y))
					continue;
				Map neighbor = board[x][y];
				if (neighbor != null && !isLocked(neighbor))
					return true;
			}
		return false;
	}

	final boolean isWaitingToUnlock(Map map) {
		return regionInformation.getCityInformation(map.keeper).waiting;
	}

	@Override
	public void leave() {
		super.leave();
		releasePreviews();
	}

	@Override
	public void onBack() {
		if (isDialogOpen())
			super.onBack();
		else
			loadLastCity();
	}

	@Override
	public void onUpdate() {
		boolean change = false;
		for (int i = 0; i < maps.size(); i++) {
			Map map = maps.get(i);
			CityInformation info = regionInformation.getCityInformation(map.keeper);
			if (info.waiting && info.timeUntilUnlockInMS() <= 0) {
				info.waiting = false;
				info.locked = false;
				change = true;
			}
		}
		if (change) {
			mapDirectory.saveRegionInformation(regionInformation);
			updateStats();
		}

		drawBackground();
		engine.setTransparency(100);
		engine.setColor(Colors.BLACK);
		engine.drawImage(Resources.IMAGE_WORLD, 0, 0, gui.getWidth(), gui.getHeight(),
				Resources.FRAME_RECT);
		engine.setTransparency(255);
		engine.setColor(Colors.WHITE);

		List<TouchPoint> active = touchPane.activeTouchPoints;
		// One finger sets the momentum from its speed, and a second finger stops it. With no
		// touch, the old momentum carries on and decays.
		if (active.size() == 1) {
			TouchPoint a = active.get(0);
			movementX = a.getXSpeed() * engine.getWidthRatio();
			movementY = a.getYSpeed() * engine.getHeightRatio();
		} else if (active.size() > 1) {
			movementX = movementY = 0;
		}

		if (Math.max(Math.abs(movementX), Math.abs(movementY)) >= 0.01f) {
			// After moving, the view center is pulled back into the range -1 to width by -1 to
			// height in board units, so the board cannot be scrolled fully out of view.
			iso.setAbsShift(iso.absShiftX + movementX / iso.absScaleX, iso.absShiftY + movementY
					/ iso.absScaleY);

			float x = iso.view.width / 2f;
			float y = iso.view.height / 2f;
			float isoX = iso.absToIsoX(x, y);
			float isoY = iso.absToIsoY(x, y);
			float clampedX = Math.max(Math.min(isoX, width), -1f);
			float clampedY = Math.max(Math.min(isoY, height), -1f);
			float clampedAbsX = iso.isoToAbsX(clampedX, clampedY);
			float clampedAbsY = iso.isoToAbsY(clampedX, clampedY);
			iso.setAbsShift(iso.absShiftX + (x - clampedAbsX) / iso.absScaleX, iso.absShiftY
					+ (y - clampedAbsY) / iso.absScaleY);

			// Momentum drops to a thousandth per second of frame time; at 16 ms that is about 0.895
			// per frame.
			float scale = (float) Math.pow(0.001f, context.deltaTime);
			movementX *= scale;
			movementY *= scale;
		}

		// Small leftovers are zeroed so that scrolling comes to a full stop.
		if (Math.max(Math.abs(movementX), Math.abs(movementY)) < 0.1f)
			movementX = movementY = 0;

		// Without smooth scrolling the momentum from this frame's drag has already been applied,
		// and nothing carries into the next frame.
		if (!Settings.smoothScrolling) {
			movementX = movementY = 0;
		}

		float zoomX = iso.absScaleX;
		float zoomY = iso.absScaleY;

		// Visit the board diagonal by diagonal
		int x = 0;
		int y = height;

		int add = 0;
		// For a 2 by 2 board the walk visits (0,1), then (0,0) and (1,1), then (1,0). Each pass
		// starts on the left or top edge, so every diagonal is drawn once, in order from back to
		// front.
		while (x < width && y >= 0) {
			int cellX = x - Math.min(x, y);
			int cellY = y - Math.min(x, y);
			while (cellX < width && cellY < height) {
				Map map = board[cellX++][cellY++];
				// A map that covers several cells is drawn only when the walk reaches its origin
				// cell.
				if (map == null || map.x != cellX - 1 || map.y != cellY - 1)
					continue;
				// The selected map is raised by 2 pixels.
				float lift = selectedMap == map ? -2f : 0f;
				float offX = iso.isoToAbsX(cellX - 1, cellY - 1);
				float offY = iso.isoToAbsY(cellX - 1, cellY - 1) + lift;

				// One cell is drawn 32 screen pixels wide at scale 1.
				float drawWidth = map.width * zoomX * 32;
				float drawHeight = map.height * zoomY * 32;

				// Draw the borders around the city
				for (int tileY = map.y + map.height - 1; tileY >= map.y; tileY--) {
					for (int tileX = map.x; tileX < map.x + map.width; tileX++) {
						float screenX = iso.isoToAbsX(tileX, tileY);
						float screenY = iso.isoToAbsY(tileX, tileY) + lift;
						// Unselected maps get border tiles only on cells in the last board column
						// or the first row. The selected map gets them on every cell, with an
						// additive highlight.
						if (tileX != width - 1 && tileY != 0 && selectedMap != map)
							continue;
						engine.drawImage(Resources.IMAGE_WORLD, screenX, screenY,
								Resources.FRAME_REGION_BORDER);
						if (selectedMap == map) {
							engine.setAdditive(150);
							engine.drawImage(Resources.IMAGE_WORLD, screenX, screenY,
									Resources.FRAME_REGION_BORDER);
							engine.setAdditive(0);
						}
					}
				}

				// Previews are uploaded lazily, once the renderer has data ready. A map with no
				// uploaded preview draws only its borders.
				if (map.renderer.readyForUpload())
					map.renderer.upload();
				if (map.renderer.isUploaded) {
					// Locked maps that cannot be unlocked yet are tinted dark grey.
					if (isLocked(map) && !isUnlockable(map) && !isWaitingToUnlock(map))
						engine.setColor(Colors.DARK_GREY);
					engine.drawImage(map.renderer.image, offX, offY, drawWidth, drawHeight, 0);
					if (selectedMap == map) {
						engine.setAdditive(150);
						engine.drawImage(map.renderer.image, offX, offY, drawWidth, drawHeight, 0);
						engine.setAdditive(0);
					}
					if (isLocked(map) && (isUnlockable(map) || isWaitingToUnlock(map))) {
						engine.setColor(Colors.WHITE);
						engine.setScale(0.5f, 0.5f);
						engine.setTransparency(255);
						// The lock icon fades while the countdown limit is reached, but the clock
						// on a waiting map stays at full strength.
						if (!isWaitingToUnlock(map) && unlockedOrWaitingMaps - unlockedMaps >= MAX_CONCURRENT_WAITING)
							engine.setTransparency(100);
						engine.drawImage(Resources.IMAGE_WORLD, offX, offY, drawWidth, 0, 0.5f,
								0.5f,
								isWaitingToUnlock(map) ? Resources.ICON_CLOCK
										: Resources.ICON_LOCKED);
						engine.setScale(1f, 1f);
					}

					// Four faint black lines trace the diamond outline of the map.
					engine.setColor(Colors.BLACK);
					engine.setTransparency(32);
					Drawing.drawLine(offX, offY, offX + drawWidth / 2f, offY - drawHeight / 4f,
							engine);
					Drawing.drawLine(offX, offY, offX + drawWidth / 2f, offY + drawHeight / 4f,
							engine);
					Drawing.drawLine(offX + drawWidth, offY, offX + drawWidth / 2f, offY
							- drawHeight / 4f, engine);
					Drawing.drawLine(offX + drawWidth, offY, offX + drawWidth / 2f, offY
							+ drawHeight / 4f, engine);
					engine.setColor(Colors.WHITE);
					engine.setTransparency(255);
				}
			}
			x += add;
			y -= 1 - add;
			add = 1 - add;
		}

		engine.setTransparency(255);
	}

	@Override
	public void prepare() {
		super.prepare();
		List<String> regionNames = MapDirectory.collectRegions();
		if (!regionNames.contains("default"))
			regionNames.add("default");
		for (String s : regionNames)
			regions.add(s.equals("default") ? MapDirectory.getRegion(s, context,
					R.drawable.default_city_icon) : MapDirectory.getRegion(s, context, -1));

		String lastPath = GameHandler.getInstance().lastCityPath;
		int selected = 0;
		for (int i = 0; i < regions.size(); i++) {
			final MapDirectory region = regions.get(i);
			if (region.hasSource())
				region.restoreFromZipSource(new NotExistingPredicate(region));

			if (!lastPath.isEmpty() && region.getMap(new File(lastPath)) != null)
				selected = i;
		}
		selectRegion(selected);

		// With auto loading on, the last city opens straight away instead of the region screen.
		if (Settings.autoLoading)
			loadLastCity();
	}

	/**
	 * Frees all renderers, and drops the preview pixels of every map except the selected one.
	 * Called from leave and after a reset.
	 */
	final void releasePreviews() {
		for (Map map : maps) {
			if (map.renderer != null) {
				map.renderer.release();
				map.renderer = null;
			}
			if (map != selectedMap) {
				LightCityInfo info = map.keeper.info;
				info.setPreviewData(null, info.previewWidth, info.previewHeight);
			}
		}
	}

	final void selectRegion(int currentRegionIndex) {
		// The kept city is freed only on a real switch. The first call from prepare with index 0
		// matches the default field value and keeps it.
		if (currentRegionIndex != this.currentRegionIndex)
			disposeLastCity();

		this.currentRegionIndex = currentRegionIndex;
		this.mapDirectory = regions.get(currentRegionIndex);
		regionInformation = mapDirectory.getRegionInformation();
		selectedMap = null;
		createBoard();
	}

	/**
	 * Only unlocked maps add their inhabitants, and waiting maps count toward
	 * unlockedOrWaitingMaps alone.
	 */
	final void updateStats() {
		inhabitants = 0;
		unlockedMaps = 0;
		unlockedOrWaitingMaps = 0;
		for (Map map : maps) {
			if (!isLocked(map) || isWaitingToUnlock(map))
				unlockedOrWaitingMaps++;
			if (!isLocked(map)) {
				unlockedMaps++;
				inhabitants += map.keeper.info.habitants;
			}
		}
	}
}
