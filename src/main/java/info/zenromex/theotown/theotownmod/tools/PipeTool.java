package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.tools.marker.WaterPipeMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

// A tool for water pipes
public final class PipeTool extends TwoModesTool {

	/**
	 * Each build refills this list and the confirm action of the connect dialog reads it later.
	 * The next build clears it.
	 */
	List<ConnectionCandidate> connectionCandidates = new ArrayList<>();
	
	// The water pipe which should be build
	private PipeDraft draft;
	// The price for the current selection.
	private int price;
	
	// Constructor
	public PipeTool(PipeDraft draft) {
		this.draft = draft;
		setMarker(new WaterPipeMarker());
		setHasToBeLine(true);
	}
	
	/**
	 * Stores the price as a side effect. build spends the price from the last isValid call, so
	 * this must run for the same selection first. A line whose start equals its end is rejected
	 * here; a single tile goes through the two-argument variant.
	 */
	@Override
	protected boolean isValid(int startX, int startY, int endX, int endY) {
		// Get the price
		price = modifier.getPrice(draft, startX, startY, endX, endY);
		// Check if buildable and the budget can afford the price
		return modifier.isBuildableAccess(startX, startY, endX, endY) && (startX != endX || startY != endY) && getBudget().canSpend(price);
	}
	
	@Override
	protected boolean isValid(int startX, int startY) {
		// Get the price
		price = modifier.getPrice(draft, startX, startY, startX, startY);
		// Check if buildable and the budget can afford the price
		return modifier.isBuildableAccess(startX, startY, startX, startY) && getBudget().canSpend(price);
	}
	
	@Override
	protected void build(int startX, int startY, int endX, int endY) {
		// Drops candidates from an earlier build so they are not offered again.
		connectionCandidates.clear();
		// Spend the price to the budget
		getBudget().spend(price, endX, endY);
		// Build
		modifier.build(draft, startX, startY, endX, endY);
		// Save candidates for connection
		if (startX != endX || startY != endY) {
			// The selection is a line, so this is the drag direction. The end tile is checked one
			// step further along it, the start tile one step back.
			int dir = Direction.fromDifferential(endX - startX, endY - startY);
			addCandidate(startX, startY, Direction.opposite(dir));
			addCandidate(endX, endY, dir);
		}
		// Play sound
		playSound(Resources.SOUND_BUILD_WATER, endX, endY);
		// Ask whether the candidates should be connected
		if (!connectionCandidates.isEmpty() && questionListener != null) {
			// Asked only when at least one line end is a pipe at the map edge that is not yet open
			// towards it, and a listener exists.
			questionListener.ask(Resources.ICON_CITY, R.string.dialog_connect_title, R.string.dialog_connect_text, new Runnable() {
				@Override
				public void run() {
					// Connect the candidates
					for (ConnectionCandidate c : connectionCandidates) {
						// The pipe is taken out of city.pipes before connectionDir changes and
						// added back after. connectionDir is set to this single direction,
						// replacing its earlier value.
						city.pipes.remove(c.pipe);
						c.pipe.connectionDir = c.dir;
						city.pipes.add(c.pipe);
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
	
	// Adds a candidate to the candidate list if the given coordinates are valid
	private void addCandidate(int x, int y, int dir) {
		// Only pipes on the map edge can connect outwards. Interior tiles and pipes already open
		// that way are skipped.
		Pipe pipe = city.getTile(x, y).pipe;
		// The candidate is valid if there's a water pipe at the coordinates,
		// the next tile in the given direction lies outside the map and
		// the pipe is not already connected in that direction
		if (pipe == null
				|| city.isValid(x + Direction.differenceX(dir), y + Direction.differenceY(dir))
				|| Direction.isIn(dir, pipe.connectionDir))
			return;
		ConnectionCandidate candidate = new ConnectionCandidate();
		candidate.pipe = pipe;
		candidate.dir = dir;
		connectionCandidates.add(candidate);
	}
	
	/**
	 * For a marked building, the ground of every covered tile is drawn first, so the pipes under
	 * it show.
	 */
	@Override
	public void drawBuilding(int x, int y, Tile tile, Drawer drawer) {
		Building b = tile.building;
		// Draw all tiles which are covered by the building if it is marked
		if (getMarker().markBuilding(tile)) {
			// Save the current engine color
			Engine engine = drawer.engine;
			// drawZone sets the engine color to white on pipe tiles, so the current color is saved
			// and restored afterwards.
			int r = engine.r;
			int g = engine.g;
			int bl = engine.b;
			// Get the tile with the lowest coordinates according to the current rotation
			int originalX = city.originalToRotatedX(x, y);
			int originalY = city.originalToRotatedY(x, y);
			// Iterate over all tiles which are covered by the building
			for (int yy = b.draft.height - 1; yy >= 0; yy--) {
				for (int xx = 0; xx < b.draft.width; xx++) {
					// Get the real coordinates
					int realX = city.rotatedToOriginalX(originalX + xx, originalY + yy);
					int realY = city.rotatedToOriginalY(originalX + xx, originalY + yy);
					// Get the tile at the coordinates
					Tile groundTile = city.getTile(realX, realY);
					// Shift the drawer by the coordinate differences
					drawer.setShiftToTile(xx, yy);
					// Draw the ground
					drawZone(x + xx, y + yy, groundTile, drawer);
				}
			}
			// Reset the engine to the original values
			engine.setColor(r, g, bl);
			// Resets the shift so the building itself is drawn at its own tile, not at the last
			// covered tile.
			drawer.resetShift();
		}
		// Draw the building
		super.drawBuilding(x, y, tile, drawer);
	}
	
	@Override
	public void drawGround(int x, int y, Tile tile, Drawer drawer) {
		// On pipe tiles the water ground borders and the pipe replace the normal ground.
		Pipe pipe = tile.pipe;
		// If the tile contains a water pipe, draw water on the ground
		if (pipe != null) {
			// Water ground borders
			drawWaterGroundBorders(tile, drawer);
			// Draw the pipe
			pipe.draw(drawer);
		} else
			super.drawGround(x, y, tile, drawer);
	}
	
	@Override
	public void drawZone(int x, int y, Tile tile, Drawer drawer) {
		// The tile contains a water pipe?
		if (tile.pipe != null) {
			// Reset the engine color
			drawer.engine.setColor(Colors.WHITE);
			// Draw the pipe
			tile.pipe.draw(drawer);
		} else
			super.drawZone(x, y, tile, drawer);
	}
	
	@Override
	public void drawRoad(int x, int y, Tile tile, Drawer drawer, int part) {
		// The tile contains a water pipe?
		Pipe pipe = tile.pipe;
		// Only part 0 is replaced by the pipe. Other parts are drawn normally, so the pipe is
		// drawn once per tile.
		if (pipe != null && part == 0)
			// Draw the pipe
			pipe.draw(drawer);
		else
			super.drawRoad(x, y, tile, drawer, part);
	}
	
	/**
	 * Skipped on pipe tiles so the overlay does not cover the pipe.
	 */
	@Override
	protected void drawMarkerOverlay(int x, int y, Tile tile, Drawer drawer) {
		// The overlay should be skipped if the tile contains a pipe
		if (tile.pipe == null)
			super.drawMarkerOverlay(x, y, tile, drawer);
	}

	@Override
	public int getIcon() {
		return Resources.ICON_WATER;
	}

	@Override
	public String getName() {
		return new DraftLocalizer(city.translator).getTitle(draft);
	}
	
	@Override
	public void drawOnTop(int x, int y, Tile tile, Drawer drawer) {
		// Only mode 1 draws markers. Each valid tile of the candidate line gets one.
		switch (mode) {
		case 1:
			// Draw the marker for the current drag tile if it is selected
			if (x == selectedX && y == selectedY)
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			else if (isValid(selectedX, selectedY, x, y)) {
				Engine engine = drawer.engine;
				// Checkerboard shading by parity: (2,2) is white, (2,3) is light gray.
				engine.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
				// Frame +3 marks a tile that already holds a pipe, +1 a free tile.
				if (modifier.isValid(x, y) && modifier.city.getTile(x, y).pipe != null)
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 3);
				else
					drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
				// Restores white so later draws are not tinted.
				engine.setColor(Colors.WHITE);
			}
			break;
		default:
			// Draw nothing
			break;
		}
	}
	
	// This class represents a candidate for the connection dialog
	static final class ConnectionCandidate {
		int dir;
		Pipe pipe;
	}

}
