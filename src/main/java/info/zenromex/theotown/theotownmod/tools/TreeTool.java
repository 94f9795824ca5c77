/*
 * Plants trees over a rectangle picked with two clicks: the first valid tile becomes one corner
 * and the second closes the rectangle, after which TwoModesTool.onClick calls the four-argument
 * isValid and then build. Both sum getPrice only over tiles that are buildable and empty, and
 * build plants only on those tiles. While a corner is selected, drawBefore fills a 29 by 29 table
 * of cumulative rectangle prices on each draw, so drawOnTop can mark every hovered end tile the
 * budget could pay for. The price field is overwritten by each isValid call and by drawOnTop.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.MathUtil;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class TreeTool extends TwoModesTool {
	/**
	 * Half-width of the price table: 2 * 14 + 1 = 29 cells per side, matching the size of the
	 * prices array.
	 */
	private static final int AREA_RADIUS = 14;
	/**
	 * Largest allowed rectangle side in tiles; a side is the larger offset plus one, so offsets of
	 * up to 13 pass.
	 */
	private static final int AREA_SIZE = 14;

	private TreeDraft draft;
	private int price;
	/**
	 * Cell (rx + 14) + (ry + 14) * 29 holds the total price of the rectangle spanned from the
	 * selected tile to offset (rx, ry).
	 */
	private int[] prices = new int[29 * 29];
	/**
	 * When zero or more, this frame is forced onto each planted tree; a negative value keeps the
	 * frame that modifier.build chose.
	 */
	private int frame;

	public TreeTool(TreeDraft draft, int frame) {
		this.draft = draft;
		this.frame = frame;
	}

	@Override
	protected void build(int x1, int y1, int x2, int y2) {
		// The signs let corners come in any order; a zero sign becomes one so a loop with x1 == x2
		// still runs once and stops at x2 + 1.
		int signX = (int) Math.signum(x2 - x1);
		int signY = (int) Math.signum(y2 - y1);
		if (signX == 0)
			signX = 1;
		if (signY == 0)
			signY = 1;

		int successes = 0;
		price = 0;

		int x = x1;
		int y = y1;
		// Example: x1 = 5 and x2 = 3 give signX = -1, visiting 5, 4 and 3 and stopping at 2.
		while (x != x2 + signX) {
			y = y1;
			while (y != y2 + signY) {
				if (modifier.isBuildableEmpty(x, y)) {
					successes++;

					// The price is summed again here rather than reused from isValid, so spend
					// charges exactly for the tiles planted.
					price += modifier.getPrice(draft, x, y);
					Tree tree = modifier.build(draft, x, y);
					if (frame >= 0)
						tree.frame = frame;
				}

				y += signY;
			}
			x += signX;
		}

		getBudget().spend(price, x2, y2);

		if (successes > 0)
			playSound(Resources.SOUND_BUILD, x2, y2, 1, 1);
	}

	@Override
	public void drawBefore(Engine e) {
		super.drawBefore(e);

		if (mode != 1)
			return;

		// cumulative prices of the areas spanned from the selected tile outwards
		for (int rsy = -AREA_RADIUS; rsy <= AREA_RADIUS; rsy++) {
			for (int rsx = -AREA_RADIUS; rsx <= AREA_RADIUS; rsx++) {
				// Offsets are visited in the order 0, -1 … -14, then 1 … 14, so the neighbour one
				// step closer to the selected tile is always filled before the cell that reads it;
				// rsx = -14 gives rx = 0, and rsx = 0 gives rx = -14.
				int rx = rsx <= 0 ? (-AREA_RADIUS - rsx) : rsx;
				int ry = rsy <= 0 ? (-AREA_RADIUS - rsy) : rsy;
				int lx = rx + AREA_RADIUS;
				int ly = ry + AREA_RADIUS;
				int x = selectedX + rx;
				int y = selectedY + ry;
				if (!city.isValid(x, y))
					continue;

				// sx and sy point back toward the selected tile, and the sum follows
				// inclusion-exclusion. Example: rx = 2, ry = -1 gives sum = P(1, -1) + P(2, 0) -
				// P(1, 0), plus the tile's own price.
				int sx = -MathUtil.signum(rx);
				int sy = -MathUtil.signum(ry);
				int sum = 0;
				if (sx != 0)
					sum += prices[lx + sx + ly * (2 * AREA_RADIUS + 1)];
				if (sy != 0)
					sum += prices[lx + (ly + sy) * (2 * AREA_RADIUS + 1)];
				if (sx * sy != 0)
					sum -= prices[lx + sx + (ly + sy) * (2 * AREA_RADIUS + 1)];

				// Only buildable empty tiles add their price, matching the sum in the
				// four-argument isValid.
				if (modifier.isBuildableEmpty(x, y))
					sum += modifier.getPrice(draft, x, y);

				prices[lx + ly * (2 * AREA_RADIUS + 1)] = sum;
			}
		}
	}

	@Override
	public void drawOnTop(int x, int y, Tile tile, Drawer d) {
		switch (mode) {
		case 0:
			// In mode 0, frame +21 marks each tile that can't start a rectangle, because it is
			// either occupied or unaffordable.
			if (!isValid(x, y))
				d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 21);
			break;
		case 1:
			if (x == selectedX && y == selectedY) {
				d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			} else if (!isValid(x, y)) {
				d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 21);
			} else {
				boolean affordable;
				// Example: with selected tile (10, 10) and tile (12, 9), the index is 16 + 13 * 29
				// = 393, the total for x 10..12 and y 9..10.
				if (Math.max(Math.abs(x - selectedX), Math.abs(y - selectedY)) + 1 > AREA_SIZE) {
					affordable = false;
				} else {
					price = prices[x - selectedX + AREA_RADIUS + (y - selectedY + AREA_RADIUS) * (2 * AREA_RADIUS + 1)];
					affordable = getBudget().canSpend(price);
				}
				if (affordable)
					d.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 17);
			}

			break;
		}
	}
	
	@Override
	public void drawTree(int x, int y, Tile tile, Drawer d) {
		tile.tree.draw(d);
	}

	@Override
	public String getName() {
		return new DraftLocalizer(city.translator).getTitle(draft);
	}

	@Override
	public int getIcon() {
		return Resources.ICON_TERRAIN;
	}

	@Override
	protected boolean isValid(int x, int y) {
		// Stores this tile's price in the shared field even when the tile is not buildable.
		price = modifier.getPrice(draft, x, y);
		return modifier.isBuildableEmpty(x, y) && getBudget().canSpend(price);
	}

	@Override
	protected boolean isValid(int x1, int y1, int x2, int y2) {
		price = 0;

		// A rectangle whose longer side exceeds 14 tiles is rejected before any summing, which
		// leaves price at 0.
		if (Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) + 1 > AREA_SIZE)
			return false;

		int signX = (int) Math.signum(x2 - x1);
		int signY = (int) Math.signum(y2 - y1);
		if (signX == 0)
			signX = 1;
		if (signY == 0)
			signY = 1;

		int x = x1;
		int y = y1;
		while (x != x2 + signX) {
			y = y1;
			while (y != y2 + signY) {
				if (modifier.isBuildableEmpty(x, y))
					price += modifier.getPrice(draft, x, y);

				y += signY;
			}
			x += signX;
		}

		return getBudget().canSpend(price);
	}

}
