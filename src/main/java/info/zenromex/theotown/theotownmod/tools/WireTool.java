/*
 * Builds wire lines between two clicked tiles, using TwoModesTool with hasToBeLine so the end
 * point is snapped toward a straight line. The four-argument isValid stores the segment's price,
 * and build then spends it, so build depends on onClick having run that check just before. After
 * building, a line end becomes a connection candidate when its neighbour past the line lies
 * outside the city and its wire doesn't already connect that way. The player is then asked whether
 * to connect those wires. While a line is dragged, drawOnTop previews every tile a valid segment
 * could end on.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.tools.marker.PowerMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

public final class WireTool extends TwoModesTool {
	private WireDraft draft;
	private int price;

	/**
	 * Filled by build. The yes action reads this list when it runs, not when the question is
	 * asked, and the next build clears it.
	 */
	List<ConnectionCandidate> connectionCandidates = new ArrayList<WireTool.ConnectionCandidate>();

	public WireTool(WireDraft draft) {
		this.draft = draft;
		setHasToBeLine(true);
	}

	private void addCandidate(int x, int y, int connectDir) {
		Wire wire = city.getTile(x, y).wire;
		// Skips tiles with no wire, and ends whose neighbour in connectDir is still inside the
		// city.
		if (wire == null || city.isValid(x + Direction.differenceX(connectDir), y + Direction.differenceY(connectDir)))
			return;

		if (Direction.isIn(connectDir, wire.connectionDir))
			return;

		ConnectionCandidate candidate = new ConnectionCandidate();
		candidate.wire = wire;
		candidate.dir = connectDir;
		connectionCandidates.add(candidate);
	}

	@Override
	public void bind(City c) {
		super.bind(c);
		setMarker(new PowerMarker(c));
	}

	@Override
	protected void build(int x1, int y1, int x2, int y2) {
		connectionCandidates.clear();

		// The price comes from the last isValid call; onClick makes that call right before build.
		getBudget().spend(price, x2, y2);
		modifier.build(draft, x1, y1, x2, y2);

		// collect connection candidates
		if (!(x1 == x2 && y1 == y2)) {
			int dir = Direction.fromDifferential(x2 - x1, y2 - y1);

			// The start end faces away from the line, and the far end faces along it.
			addCandidate(x1, y1, Direction.opposite(dir));
			addCandidate(x2, y2, dir);
		}

		playSound(Resources.SOUND_BUILD, x2, y2);

		if (!connectionCandidates.isEmpty() && questionListener != null) {
			Runnable yes = new Runnable() {
				
				@Override
				public void run() {
					for (ConnectionCandidate candidate : connectionCandidates) {
						city.wires.remove(candidate.wire);
						// The wire's connectionDir is replaced by this single direction, and the
						// wire is taken out of city.wires before the change and added back after
						// it.
						candidate.wire.connectionDir = candidate.dir;
						city.wires.add(candidate.wire);
					}
				}
			};
			// Answering no does nothing.
			questionListener.ask(Resources.ICON_CITY, R.string.dialog_connect_title, R.string.dialog_connect_text, yes, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void drawOnTop(int x, int y, Tile tile, Drawer d) {
		switch (mode) {
		case 1:
			// a wire line is being dragged

			if (x == selectedX && y == selectedY) {
				d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			} else if (isValid(selectedX, selectedY, x, y)) {
				Engine e = d.engine;
				// Alternating tints give a checkerboard preview; the colour is reset to white
				// afterwards so later draws aren't tinted.
				e.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
				// Frame +19 marks a tile that already has a wire, and +17 marks a new one.
				if (modifier.isWire(x, y))
					d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 3);
				else
					d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
				e.setColor(Colors.WHITE);
			}

			break;
		}
	}

	@Override
	public void drawGround(int x, int y, Tile tile, Drawer d) {
		super.drawGround(x, y, tile, d);
	}

	@Override
	public String getName() {
		return new DraftLocalizer(city.translator).getTitle(draft);
	}

	@Override
	public int getIcon() {
		return Resources.ICON_ENERGY;
	}

	@Override
	protected boolean isValid(int x, int y) {
		// Price of a one-tile segment at (x, y).
		price = modifier.getPrice(draft, x, y, x, y);

		return modifier.isWireBuildable(x, y, x, y) && getBudget().canSpend(price);
	}

	@Override
	protected boolean isValid(int x1, int y1, int x2, int y2) {
		price = modifier.getPrice(draft, x1, y1, x2, y2);

		// Zero-length segments are rejected, so clicking the start tile again only returns the
		// tool to mode 0.
		return modifier.isWireBuildable(x1, y1, x2, y2) && !(x1 == x2 && y1 == y2) && getBudget().canSpend(price);
	}

	/**
	 * Pairs a border wire with the direction it would be given if the player agrees.
	 */
	static final class ConnectionCandidate {
		Wire wire;
		int dir;
	}
}
