/*
 * Drives tools that act in two clicks. In mode 0 the tool waits for a start tile accepted by
 * isValid(x, y). In mode 1 it takes the end tile, optionally snaps it, checks the pair and calls
 * build, then returns to mode 0 whether or not anything was built. Subclasses supply the
 * single-tile check and build, and line tools also set hasToBeLine and lineWidth.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.map.Tile;

public abstract class TwoModesTool extends BuildTool {
	/**
	 * When set, the end point is snapped in onClick, and the base pair check requires the shorter
	 * extent plus one to equal lineWidth.
	 */
	protected boolean hasToBeLine;
	protected int lineWidth = 1;
	protected int selectedX;
	protected int selectedY;

	/**
	 * 0 means no start tile yet; 1 means the start tile is held in selectedX and selectedY.
	 */
	protected int mode = 0;

	@Override
	public void onClick(int x, int y, Tile tile, float tx, float ty, int relX, int relY) {
		switch (mode) {
		case 0:
			if (isValid(x, y)) {
				mode = 1;
				selectedX = x;
				selectedY = y;
			}
			break;
		case 1:
			if (hasToBeLine) {
				int dx = x - selectedX;
				int dy = y - selectedY;

				if (lineWidth == 1) {
					// auto-correct to a straight line

					if (dx != 0 && dy != 0 && Math.abs(dx) + Math.abs(dy) > 2 && Math.min(Math.abs(dx), Math.abs(dy)) == 1) {
						// giving the end point the benefit of the doubt and just
						// picking the longer wire portion
						if (Math.abs(dx) == 1)
							dx = 0;
						if (Math.abs(dy) == 1)
							dy = 0;

						x = selectedX + dx;
						y = selectedY + dy;
					}
				} else {
					// auto-correct to line width

					if (Math.max(Math.abs(dx), Math.abs(dy)) + 1 > lineWidth) {
						if (Math.abs(dx) > Math.abs(dy)) {
							if (Math.abs(lineWidth - 1 - dy) == 1)
								dy = lineWidth - 1;
							else if (Math.abs(1 - lineWidth - dy) == 1)
								dy = 1 - lineWidth;
						} else if (Math.abs(dy) > Math.abs(dx)) {
							if (Math.abs(lineWidth - 1 - dx) == 1)
								dx = lineWidth - 1;
							else if (Math.abs(1 - lineWidth - dx) == 1)
								dx = 1 - lineWidth;
						}

						x = selectedX + dx;
						y = selectedY + dy;
					}
				}
			}

			if (isValid(selectedX, selectedY, x, y)) {
				build(selectedX, selectedY, x, y);
			}
			// A failed check also resets to mode 0, so the start tile must be picked again.
			mode = 0;
			break;
		}
	}

	protected final void setLineWidth(int w) {
		lineWidth = w;
	}

	protected final void setHasToBeLine(boolean b) {
		hasToBeLine = b;
	}

	protected final void playSound(int s, int x, int y) {
		int minX = Math.min(selectedX, x);
		int minY = Math.min(selectedY, y);
		int maxX = Math.max(selectedX, x);
		int maxY = Math.max(selectedY, y);
		// Plays over the inclusive bounding box of the selected tile and (x, y).
		playSound(s, minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	protected boolean isValid(int x0, int y0, int x, int y) {
		// With lineWidth 1, the shorter extent must be 0, which means a straight row or column.
		return !hasToBeLine || Math.min(Math.abs(x - x0), Math.abs(y - y0)) + 1 == lineWidth;
	}

	protected abstract void build(int x0, int y0, int x, int y);

	protected abstract boolean isValid(int x, int y);
}
