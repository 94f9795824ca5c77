/*
 * Draws a one-pixel-high strip by stretching the plain rectangle frame over the gadget's bounds,
 * in the colour held in the public field, which callers may change between draws.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

/**
 * A line one pixel high at x = 0, filled with a single colour.
 */
public final class FilledRect extends Gadget {

	public Color color = Colors.WHITE;

	public FilledRect(int y, int width, Gadget parent) {
		super(0, y, width, 1, parent);
	}

	@Override
	public final void draw(int offX, int offY) {
		Engine e = skin.engine;
		e.setColor(color);
		e.drawImage(Resources.IMAGE_WORLD, x + offX, y + offY, width, height, Resources.FRAME_RECT);
		// Resets to the skin's default colour so later drawing is not tinted.
		e.setColor(skin.colorDefault);
	}
}
