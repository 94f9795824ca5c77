/*
 * Lets the player drag out roads, including wide roads split into one-way lanes, and build them at
 * a chosen height mode. While dragging, isValid prices each end tile and caches the result under
 * the current start tile. For wide roads it first calls calculateLanes to split the drag into lane
 * segments, then calls setBuilderMode to set the levels for each lane. build spends the price that
 * isValid last stored, so a successful isValid for the same endpoints must come just before it.
 * The modifier's one RoadBuilder is reconfigured (draft, line, levels) before every use, because
 * all lanes share it. After building, road ends on the map border that face off the map can be
 * joined outward if the player agrees.
 */
package info.zenromex.theotown.theotownmod.tools;

import android.util.Log;
import android.util.SparseIntArray;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.ToolAction;
import info.zenromex.theotown.theotownmod.map.modifier.RoadBuilder;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.tools.marker.TrafficMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

public final class RoadTool extends TwoModesTool {

	/**
	 * True when the drag started at the larger x (horizontal road) or larger y (vertical road);
	 * setBuilderMode uses it so ramps follow the drag instead of the lane layout.
	 */
	private boolean invertedLanes;
	/**
	 * Flat lane list, four ints per lane (x1, y1, x2, y2): opposite-running pairs first, then the
	 * middle lane of an odd width, if any, last. Rebuilt by calculateLanes.
	 */
	private IntList lanes = new IntList();
	RoadDraft draft;
	/**
	 * Height mode set by the mode actions, matching their icons: 0 ground, 1 bridge, 2 air, 3 up,
	 * 4 down.
	 */
	int level = 0;

	/**
	 * Packed start tile that the entries in tileToPrice belong to; -1 means none.
	 */
	private int calculatedPos = -1;
	/**
	 * Packed end tile to price for the start tile in calculatedPos; -1 marks an end that cannot be
	 * built, and isValid reads missing keys as -2.
	 */
	private SparseIntArray tileToPrice = new SparseIntArray();

	/**
	 * Price of the last line checked by isValid; build spends this value.
	 */
	private int price;
	/**
	 * Border road ends found by the last build, offered for joining in its question dialog.
	 */
	List<ConnectionCandidate> connectionCandidates = new ArrayList<RoadTool.ConnectionCandidate>();

	/**
	 * Created only for drafts wider than one tile; when non-empty, the middle lane of an odd-width
	 * road becomes a row of these buildings instead of road.
	 */
	private List<BuildingDraft> decorations;
	private List<RoadDraft> decorationRoads;

	boolean singleLaneMode = false;

	public RoadTool(RoadDraft draft) {
		super();
		this.draft = draft;
		setHasToBeLine(true);
		setLineWidth(draft.width);
		if (Settings.showTrafficMarkerInRoadTool) {
			setMarker(new TrafficMarker());
		}

		// Decoration ids are looked up in Drafts.ALL and sorted by draft type; an id of neither
		// type is only logged.
		if (draft.width > 1) {
			decorations = new ArrayList<BuildingDraft>();
			decorationRoads = new ArrayList<RoadDraft>();
			for (String decoID : draft.decorationBuildingIds) {
				Draft deco = Drafts.ALL.get(decoID);
				if (deco instanceof BuildingDraft) {
					decorations.add((BuildingDraft) deco);
				} else if (deco instanceof RoadDraft) {
					decorationRoads.add((RoadDraft) deco);
				} else {
					Log.e("Road Tool", "Could not find decoration " + decoID + " for road " + draft.id);
				}
			}
			if (!decorationRoads.isEmpty())
				decorations.clear(); // Decoration roads have higher priority than the buildings
		}

		if (draft.autoJoin) {
			actions.add(new ToolAction() {
				@Override
				public boolean isPressed() {
					return Settings.roadAutoJoin;
				}

				@Override
				public String getId() {
					return "cmdAutoJoinRoad";
				}

				@Override
				public int getIcon() {
					return Resources.ICON_ROADAUTOJOIN;
				}

				@Override
				public void onClick() {
					Settings.roadAutoJoin = !Settings.roadAutoJoin;
				}
			});
		}

		if (draft.trafficLights != null) {
			actions.add(new ToolAction() {
				@Override
				public boolean isPressed() {
					return Settings.autoTrafficLights;
				}

				@Override
				public String getId() {
					return "cmdTrafficLightsOff";
				}

				@Override
				public int getIcon() {
					return Settings.autoTrafficLights ? Resources.ICON_TRAFFIC_LIGHTS_ON : Resources.ICON_TRAFFIC_LIGHTS_OFF;
				}

				@Override
				public void onClick() {
					Settings.autoTrafficLights = !Settings.autoTrafficLights;
				}
			});
		}

		// One action per height level; each shows as pressed while level equals its value.
		if (draft.hasBridge()) {
			addModeAction(Resources.ICON_ROAD_DOWN, 4);
			addModeAction(Resources.ICON_ROAD_AIR, 2);
			addModeAction(Resources.ICON_ROAD_UP, 3);
			addModeAction(Resources.ICON_ROAD_BRIDGE, 1);
			addModeAction(Resources.ICON_ROAD_GROUND, 0);

		}

		if (draft.width > 1) {
			actions.add(new ToolAction() {
				@Override
				public boolean isPressed() {
					return singleLaneMode;
				}

				@Override
				public String getId() {
					return "cmdSingleLane";
				}

				@Override
				public int getIcon() {
					return Resources.ICON_SINGLELANE;
				}

				@Override
				public void onClick() {
					singleLaneMode = !singleLaneMode;
					// The drag is checked against the new width, and the cached prices belong to
					// the old width, so the cache is dropped.
					setLineWidth(getRoadWidth());
					resetCalculation();
				}
			});
		}

	}

	final int getRoadWidth() {
		return singleLaneMode ? 1 : draft.width;
	}

	/**
	 * Clicking sets level and clears the price cache, because buildability and price depend on the
	 * height mode.
	 */
	private void addModeAction(final int icon, final int thisLevel) {
		actions.add(new ToolAction() {
			@Override
			public boolean isPressed() {
				return level == thisLevel;
			}

			@Override
			public boolean isVisible() {
				return draft.hasBridge();
			}

			@Override
			public String getId() {
				return null;
			}

			@Override
			public int getIcon() {
				return icon;
			}

			@Override
			public void onClick() {
				level = thisLevel;
				resetCalculation();
			}
		});
	}

	@Override
	protected boolean isValid(int x1, int y1, int x2, int y2) {
		if (!super.isValid(x1, y1, x2, y2)) {
			return false;
		}

		int pos1 = City.pack(x1, y1);
		int pos2 = City.pack(x2, y2);

		int roadWidth = getRoadWidth();

		// Drop cached prices when the start position has changed
		if (calculatedPos != pos1) {
			calculatedPos = pos1;
			tileToPrice.clear();
		}

		// Reuse a price that was calculated before for this end position
		price = tileToPrice.get(pos2, -2);
		if (price != -2) {
			// A cached -1 fails without touching the budget; a cached price is still checked
			// against the current budget, which can change while the price stays valid.
			return price >= 0 && getBudget().canSpend(price);
		}

		// The shared builder may still hold another draft, so the draft is set again on every
		// call.
		RoadBuilder builder = modifier.roadBuilder;
		builder.draft = draft;

		if (roadWidth == 1) { // No special lane calculation
			builder.setLine(x1, y1, x2, y2);
			// setBuilderMode comes after setLine because it reads the builder's length.
			setBuilderMode(0);
			if (!builder.isBuildable()) {
				tileToPrice.put(pos2, -1);
				return false;
			}

			price = (int) builder.price;
			tileToPrice.put(pos2, price);

			return getBudget().canSpend(price);
		}

		calculateLanes(x1, y1, x2, y2);

		// A drag that doesn't match the road width yields no lanes; this result isn't cached, so
		// it is recomputed on the next call.
		if (lanes.isEmpty()) {
			return false;
		}

		price = 0;

		for (int i = 0; i < lanes.size / 4; i++) {
			int x1b = lanes.data[i * 4];
			int y1b = lanes.data[i * 4 + 1];
			int x2b = lanes.data[i * 4 + 2];
			int y2b = lanes.data[i * 4 + 3];

			// The middle lane exists only for an odd lane count and is always last: width 3 gives
			// three lanes, index 2 is middle. When decorations replace it, it adds no cost.
			boolean isMiddleLane = i == lanes.size / 4 - 1 && (lanes.size / 4) % 2 == 1;
			if (isMiddleLane && !decorations.isEmpty()) {
				continue;
			}

			builder.setLine(x1b, y1b, x2b, y2b);
			setBuilderMode(i);
			// One unbuildable lane makes the whole drag unbuildable and is cached as -1.
			if (!builder.isBuildable()) {
				tileToPrice.put(pos2, -1);
				return false;
			}

			price += builder.price;
		}

		tileToPrice.put(pos2, price);

		return getBudget().canSpend(price);
	}

	@Override
	protected boolean isValid(int x, int y) {
		RoadBuilder builder = modifier.roadBuilder;
		builder.draft = draft;
		builder.setLine(x, y, x, y);
		setBuilderMode(0);

		if (!builder.isBuildable()) {
			return false;
		}

		price = (int) builder.price;

		return getBudget().canSpend(price);
	}

	@Override
	protected void build(int x1, int y1, int x2, int y2) {
		// Spends the price left by the most recent isValid call, which must have checked these
		// same endpoints.
		getBudget().spend(price, x2, y2);

		int roadWidth = getRoadWidth();
		RoadBuilder builder = modifier.roadBuilder;
		// Cleared per build, so the dialog offers only ends of this road.
		connectionCandidates.clear();

		if (roadWidth == 1) { // No special lane calculation, use straightforward method
			builder.draft = draft;

			builder.setLine(x1, y1, x2, y2);
			setBuilderMode(0);

			builder.build();

			setTrafficLights(x1, y1, builder);
			// The start end points against the build direction and the far end along it;
			// addCandidate keeps them only when they face off the map.
			addCandidate(x1, y1, builder.getLevel(0), Direction.opposite(builder.getDir()));
			addCandidate(x2, y2, builder.getLevel(builder.getLength() - 1), builder.getDir());
		} else {
			calculateLanes(x1, y1, x2, y2);

			for (int i = 0; i < lanes.size / 4; i++) {
				int x1b = lanes.data[i * 4];
				int y1b = lanes.data[i * 4 + 1];
				int x2b = lanes.data[i * 4 + 2];
				int y2b = lanes.data[i * 4 + 3];

				boolean isMiddleLane = i == lanes.size / 4 - 1 && (lanes.size / 4) % 2 == 1;

				if (isMiddleLane && !decorations.isEmpty()) { // Place decoration instead of road
					// Lane length in tiles: a lane from (2,5) to (6,5) has size 5, with its
					// direction taken from the differential (4,0).
					int size = y1b == y2b ? Math.abs(x2b - x1b) + 1 : Math.abs(y2b - y1b) + 1;
					int dir = Direction.fromDifferential(x2b - x1b, y2b - y1b);

					for (int j = 0; j < size; j++) {
						int x = x1b + j * Direction.differenceX(dir);
						int y = y1b + j * Direction.differenceY(dir);
						// Buildings cycle through the decoration list and frames through each
						// building's frames; with two decorations, tile j = 5 uses decoration 1.
						BuildingDraft building = decorations.get(j % decorations.size());
						if (modifier.isBuildable(building, x, y)) {
							modifier.build(building, x, y).frame = j % building.frames.length;
						}
					}
				} else {
					// For drafts that may not cross other roads, existing roads along the lane are
					// adjusted and the lane's ends are pulled back where they meet junctions.
					if (!draft.allowCrossing) {
						int dir = Direction.fromDifferential(x2b - x1b, y2b - y1b);
						int axis = Direction.axis(dir);
						int deltaX = Direction.differenceX(dir);
						int deltaY = Direction.differenceY(dir);
						int laneRotation = Direction.turnCCW(dir);
						int size = Math.abs(x2b - x1b + y2b - y1b) + 1;
						int x = x1b;
						int y = y1b;

						// Fit the lane length
						builder.draft = draft;
						builder.setLine(x1b, y1b, x2b, y2b);
						setBuilderMode(i);
						// Its result is ignored; the call fills in the per-tile levels that
						// getLevel reads in the loop below.
						builder.isBuildable();// calculate builder.price

						for (int j = 0; j < size; j++) {
							Road road = city.getTile(x, y).getRoad(builder.getLevel(j));
							// Interior tiles that already have road lose the connection bit for
							// the lane's counterclockwise side; the first and last tiles keep
							// theirs.
							if (j > 0 && j < size - 1 && road != null) {
								road.alignTo((road.frame % 16) & ~laneRotation);
							}

							// If the road lineWidth - 1 steps from the start would have more than
							// two directions once this lane's axis is added, the start moves
							// forward by lineWidth - 1 tiles. Example: lineWidth 2, heading east,
							// a junction at j = 1 moves x1b up by 1. It applies only when the lane
							// is long enough.
							if (j == lineWidth - 1 && j < size - lineWidth + 1 && road != null && Direction.countDirections((road.frame % 16) | axis) > 2) {
								x1b += (lineWidth - 1) * deltaX;
								y1b += (lineWidth - 1) * deltaY;
							}

							// Same check at the far end, pulling x2b/y2b back by lineWidth - 1
							// tiles toward the start.
							if (j == size - lineWidth && j > lineWidth - 1 && road != null && Direction.countDirections((road.frame % 16) | axis) > 2) {
								x2b -= (lineWidth - 1) * deltaX;
								y2b -= (lineWidth - 1) * deltaY;
							}

							x += deltaX;
							y += deltaY;
						}
					}

					// The endpoints may have been trimmed, so the line and its levels are set
					// again before building.
					builder.draft = draft;
					builder.setLine(x1b, y1b, x2b, y2b);
					setBuilderMode(i);
					builder.build();

					setTrafficLights(x1b, y1b, builder);
					addCandidate(x1b, y1b, builder.getLevel(0), Direction.opposite(builder.getDir()));
					addCandidate(x2b, y2b, builder.getLevel(builder.getLength() - 1), builder.getDir());
				}
			}
		}

		playSound(Resources.SOUND_BUILD, x2, y2);

		// Ask the player if he wants to auto join the road with neighbour roads
		if (!connectionCandidates.isEmpty() && questionListener != null) {
			// The yes-runnable reads connectionCandidates when the player answers, not when the
			// dialog opens.
			questionListener.ask(Resources.ICON_CITY, R.string.dialog_connectroad_title, R.string.dialog_connectroad_text, new Runnable() {
				@Override
				public void run() {
					for (ConnectionCandidate candidate : connectionCandidates) {
						// Each road is taken out of city.roads while its connection and traffic
						// lights change, then added back.
						city.roads.remove(candidate.road);
						candidate.road.setConnection(candidate.dir);
						if (candidate.road.mayHaveTrafficLights())
							candidate.road.setTrafficLights(Settings.autoTrafficLights);
						city.roads.add(candidate.road);
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					// Do nothing
				}
			});
		}
	}

	@Override
	public void onClick(int x, int y, Tile tile, float focusX, float focusY, int pixelX, int pixelY) {
		// The cache is cleared before the superclass handles the click, so no price cached before
		// this click is reused.
		resetCalculation();
		super.onClick(x, y, tile, focusX, focusY, pixelX, pixelY);
	}

	final void resetCalculation() {
		tileToPrice.clear();
		calculatedPos = -1;
	}

	@Override
	public void drawRoad(int x, int y, Tile tile, Drawer drawer, int dLevel) {
		Road road = tile.getRoad(dLevel);
		road.draw(drawer, tile.ground.isWater());
		traffic.drawRoad(x, y, road, drawer);
		road.drawForeground(drawer);

		// Mode 0 picks the tool mark from the road's four connection bits, rotated to the view;
		// mode 1 marks the selected tile, invalid ends and valid ends.
		switch (mode) {
		case 0: {
			drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + Direction.rotateCW(road.frame % 16, drawer.rotation));
			break;
		}
		case 1: {
			if (x == selectedX && y == selectedY) {
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			} else if (!isValid(selectedX, selectedY, x, y)) {
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 4);
			} else {
				Engine engine = drawer.engine;
				// Alternating white and light gray by (x + y) parity gives a checkerboard tint.
				engine.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 3);
				engine.setColor(Colors.WHITE);
			}
			break;
		}
		}
	}

	@Override
	public void drawOnTop(int x, int y, Tile tile, Drawer drawer) {
		switch (mode) {
		case 1: {
			if (selectedX == x && selectedY == y) {
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			} else if (isValid(selectedX, selectedY, x, y)) {
				Engine engine = drawer.engine;
				engine.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
				engine.setColor(Colors.WHITE);
			} else {
				// Mark tiles in line with the selection for wide roads
				int length = getRoadWidth();
				// A zero offset on either axis means the tile shares a row or column with the
				// selection.
				if (length > 1 && Math.min(Math.abs(x - selectedX), Math.abs(y - selectedY)) == 0) {
					Engine engine = drawer.engine;
					engine.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 10);
					engine.setColor(Colors.WHITE);
				}
			}
			break;
		}
		}
	}

	// Calculates how many lanes to build and where the lanes begin and end
	private void calculateLanes(int x1, int y1, int x2, int y2) {
		// Emptied first; if the drag shape doesn't fit the width, the list stays empty.
		lanes.size = 0;
		final int deltaX = Math.abs(x2 - x1);
		final int deltaY = Math.abs(y2 - y1);
		final int roadWidth = getRoadWidth();

		// The drag must span exactly the width across and at least one tile more along. Example:
		// width 2, (0,0) to (5,1) gives deltaX 5 and deltaY 1, so the road is horizontal, with
		// lane 0 from (0,0) to (5,0) and lane 1 from (5,1) to (0,1).
		if (Math.min(deltaX, deltaY) == roadWidth - 1 && Math.max(deltaX, deltaY) > roadWidth - 1) {
			int tx = Math.min(x1, x2);
			int ty = Math.min(y1, y2);
			int tx2 = Math.max(x1, x2);
			int ty2 = Math.max(y1, y2);

			// Pair i uses row ty + i from tx to tx2 and row ty2 - i back from tx2 to tx, working
			// inward from both edges.
			if (deltaX > deltaY) {
				for (int i = 0; i < roadWidth / 2; i++) {
					lanes.add(tx);
					lanes.add(ty + i);
					lanes.add(tx2);
					lanes.add(ty + i);
					lanes.add(tx2);
					lanes.add(ty2 - i);
					lanes.add(tx);
					lanes.add(ty2 - i);
				}
				// For an odd width, the centre row runs from tx to tx2.
				if (roadWidth % 2 == 1) {
					lanes.add(tx);
					lanes.add(ty + roadWidth / 2);
					lanes.add(tx2);
					lanes.add(ty + roadWidth / 2);
				}
				invertedLanes = tx != x1;
			} else {
				// Vertical pairs: column tx2 - i runs ty to ty2 and column tx + i runs ty2 to ty;
				// the centre column, if any, runs ty to ty2.
				for (int i = 0; i < roadWidth / 2; i++) {
					lanes.add(tx2 - i);
					lanes.add(ty);
					lanes.add(tx2 - i);
					lanes.add(ty2);
					lanes.add(tx + i);
					lanes.add(ty2);
					lanes.add(tx + i);
					lanes.add(ty);
				}
				if (roadWidth % 2 == 1) {
					lanes.add(tx + roadWidth / 2);
					lanes.add(ty);
					lanes.add(tx + roadWidth / 2);
					lanes.add(ty2);
				}
				invertedLanes = ty != y1;
			}
		}

		if (roadWidth > 1 && Settings.leftSideTraffic) {
			// roadWidth / 2 * 2 counts only the paired lanes (2 for width 3), so each of their
			// start and end points are swapped and the middle lane keeps its direction.
			for (int i = 0; i < roadWidth / 2 * 2; i++) {
				int x1b = lanes.data[i * 4];
				int y1b = lanes.data[i * 4 + 1];
				lanes.data[i * 4] = lanes.data[i * 4 + 2];
				lanes.data[i * 4 + 1] = lanes.data[i * 4 + 3];
				lanes.data[i * 4 + 2] = x1b;
				lanes.data[i * 4 + 3] = y1b;
			}
		}
	}

	/**
	 * @param lane
	 *            Specifies which lane the builder shall use
	 */
	private void setBuilderMode(int lane) {
		// Lanes that run against the drag are "left", flipped by invertedLanes: those with an odd
		// index, or with left-side traffic an even one; the middle lane of an odd width runs
		// with it. Example: width 2 gives lane 0 false, lane 1 true. Reads builder.getLength(), so
		// call this only after setLine.
		int laneCount = lanes.size / 4;
		boolean middle = laneCount % 2 == 1 && lane == laneCount - 1;
		boolean left = getRoadWidth() > 1 ? (!middle && (lane % 2 == 1) != Settings.leftSideTraffic) ^ invertedLanes : false;
		RoadBuilder builder = modifier.roadBuilder;

		// Level 0 makes no change here.
		switch (level) {
		case 1:
			builder.setInnerLevels(lineWidth + 1);
			break;
		case 2:
			builder.setLevels();
			break;
		case 3:
			// Ramps need at least two tiles. Up mode passes the last index to lanes running with
			// the drag and 0 to left lanes, so every lane is raised at the drag's end: width 2
			// dragged from x=0 to x=5 gives lane 0 index 4 and lane 1 index 0, both at x = 5.
			if (builder.getLength() >= 2) {
				if (left == false) {
					builder.setLevel(1, builder.getLength() - 1);
				} else {
					builder.setLevel(1, 0);
				}
			}
			break;
		case 4:
			// Down mode uses the opposite choice, so the raised side is at the drag's start.
			if (builder.getLength() >= 2) {
				if (left == true) {
					builder.setLevel(1, builder.getLength() - 1);
				} else {
					builder.setLevel(1, 0);
				}
			}
			break;
		}
	}

	/**
	 * Sets the traffic lights of a newly built road, based on the settings
	 */
	private void setTrafficLights(int x, int y, RoadBuilder builder) {
		// Walks the tiles of the line just built, looking each one up at its own level from
		// builder.getLevel(j).
		int dir = builder.getDir();
		int deltaX = Direction.differenceX(dir);
		int deltaY = Direction.differenceY(dir);

		int length = builder.getLength();
		for (int j = 0; j < length; j++) {
			Road road = city.getTile(x + j * deltaX, y + j * deltaY).getRoad(builder.getLevel(j));
			if (road != null && road.mayHaveTrafficLights()) {
				road.setTrafficLights(Settings.autoTrafficLights);
			}
		}
	}

	/**
	 * Remembers a road at the map border that might require auto joining / connecting with neighbour roads
	 */
	private void addCandidate(int x, int y, int dLevel, int connectionDir) {
		// Only tiles on the map's outer edge qualify.
		if ((x == 0 || y == 0 || x == city.width - 1 || y == city.height - 1) == false) {
			return;
		}

		int x2 = x + Direction.differenceX(connectionDir);
		int y2 = y + Direction.differenceY(connectionDir);
		// The neighbour in connectionDir must lie off the map; for example, a road ending at x =
		// city.width - 1 and heading east.
		if (city.isValid(x2, y2)) {
			return;
		}

		Road road = city.getTile(x, y).getRoad(dLevel);
		// The road must be at ground level and not already connected in that direction.
		if (road == null || road.dLevel != 0 || Direction.isIn(connectionDir, road.connectionDir)) {
			return;
		}

		if (road.draft.connectable) {
			ConnectionCandidate candidate = new ConnectionCandidate();
			candidate.road = road;
			candidate.dir = connectionDir;
			connectionCandidates.add(candidate);
		}
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_TRANSPORT;
	}

	@Override
	public final String getName() {
		return new DraftLocalizer(city.translator).getTitle(draft);
	}
	
	/**
	 * A border road and the direction to add to its connections if the player agrees.
	 */
	static final class ConnectionCandidate {
		Road road;
		int dir;
	}
}
