/*
 * Horizontal bar, 100x10 by default, that draws a color-tinted empty nine-patch and a filled
 * nine-patch whose width grows with progress.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

public class ProgressBar extends Gadget {

	protected float progress;
	public Color color = Colors.MARINE_BLUE;

	public ProgressBar(int x, int y, Gadget parent) {
		super(x, y, 100, 10, parent);
	}

	@Override
	public final void draw(int xOffset, int yOffset) {
		Engine e = skin.engine;
		e.setColor(color);
		drawNinePatch(xOffset, yOffset, skin.npProgressBar);
		// The filled width is 10 + (width - 10) * progress. On a 100 px bar, progress 0 gives 10
		// px, 0.5 gives 55 px and 1 gives 100 px; progress is not clamped.
		drawNinePatch(xOffset, yOffset, Math.round(10 + (width - 10) * progress), height, skin.npProgressBarFilled);
		e.setColor(skin.colorDefault);
	}
}
