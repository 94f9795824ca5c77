package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

// A tool for rails
public final class RailTool extends TwoModesTool {

	/**
	 * Filled by each build with rail ends at the map edge that are not yet connected outwards.
	 */
	List<ConnectionCandidate> connectionCandidates = new ArrayList<>();

	// The rail which should be build
	private RailDraft draft;
	// The price for the current selection.
	private int price;

	// Constructor
	public RailTool(RailDraft draft) {
		this.draft = draft;
		setHasToBeLine(true);
	}
	
	@Override
	public void bind(City city) {
		super.bind(city);
		// Set in bind because InfluenceMarker needs the city, which is unknown at construction.
		setMarker(new InfluenceMarker(city, InfluenceType.PASSENGER_TRAIN));
	}
	
	/**
	 * Stores the price as a side effect. build spends the price from the last isValid call. Unlike
	 * pipes, buildability depends on the draft.
	 */
	@Override
	protected boolean isValid(int startX, int startY, int endX, int endY) {
		// Get the price
		price = modifier.getPrice(draft, startX, startY, endX, endY);
		// Check if buildable and the budget can afford the price
		return modifier.isBuildable(draft, startX, startY, endX, endY) && (startX != endX || startY != endY) && getBudget().canSpend(price);
	}

	@Override
	protected boolean isValid(int startX, int startY) {
		// Get the price
		price = modifier.getPrice(draft, startX, startY, startX, startY);
		// Check if buildable and the budget can afford the price
		return modifier.isBuildable(draft, startX, startY, startX, startY) && getBudget().canSpend(price);
	}

	@Override
	protected void build(int startX, int startY, int endX, int endY) {
		connectionCandidates.clear();
		// Spend the price to the budget
		getBudget().spend(price);
		// Build
		modifier.build(draft, startX, startY, endX, endY);
		// Save candidates for connection
		if (startX != endX || startY != endY) {
			int dir = Direction.fromDifferential(endX - startX, endY - startY);
			// Only rails on the draft's ground level are checked for connection.
			addCandidate(startX, startY, draft.groundLevel, Direction.opposite(dir));
			addCandidate(endX, endY, draft.groundLevel, dir);
		}
		// Play sound
		playSound(Resources.SOUND_BUILD, endX, endY);
		connectionCandidates.isEmpty();
	}
	
	// Adds a candidate to the candidate list if the given coordinates are valid
	private void addCandidate(int x, int y, int level, int dir) {
		// Rails are stored per level, so level must be a valid index into the tile's rail array.
		Rail rail = city.getTile(x, y).rail[level];
		// The candidate is valid if there's a rail at the coordinates,
		// the next tile in the given direction lies outside the map and
		// the rail is not already connected in that direction
		if (rail == null
				|| city.isValid(x + Direction.differenceX(dir), y + Direction.differenceY(dir))
				|| Direction.isIn(dir, rail.connectionDir))
			return;
		ConnectionCandidate candidate = new ConnectionCandidate();
		candidate.rail = rail;
		candidate.dir = dir;
		connectionCandidates.add(candidate);
	}

	@Override
	public void drawOnTop(int x, int y, Tile tile, Drawer drawer) {
		switch (mode) {
		case 1:
			// Draw the marker for the current drag tile if it is selected
			if (x == selectedX && y == selectedY)
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			else if (isValid(selectedX, selectedY, x, y)) {
				Engine engine = drawer.engine;
				// Checkerboard shading by parity: (1,1) is white, (1,2) is light gray.
				engine.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
				engine.setColor(Colors.WHITE);
			}
			break;
		default:
			// Draw nothing
			break;
		}
	}
	
	@Override
	public int getIcon() {
		return Resources.ICON_TRANSPORT;
	}

	@Override
	public String getName() {
		return new DraftLocalizer(city.translator).getTitle(draft);
	}

	// This class represents a candidate for a connection
	private static final class ConnectionCandidate {
		int dir;
		Rail rail;
	}

}
