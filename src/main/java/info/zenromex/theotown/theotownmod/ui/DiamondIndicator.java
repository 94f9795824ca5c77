/*
 * Draws the status bar's diamond field each frame: a translucent dark frame, a diamond icon and
 * the localized diamond count from the game handler. The gadget's width follows the drawn text,
 * and a change of width asks the parent to lay out again. The tutorial's diamond flag decides both
 * visibility and the pointing arrow.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.Drawing;
import info.zenromex.theotown.theotownmod.util.Localizer;

/**
 * Status bar field with the player's diamonds.
 */
public class DiamondIndicator extends Button {

	public DiamondIndicator(Gadget parent) {
		super(0, 0, 40, 20, parent);
	}

	@Override
	public void draw(int posX, int posY) {
		posX += this.x;
		posY += this.y;
		Engine engine = this.skin.engine;
		Image font = this.skin.fontSmall;

		engine.setColor(Colors.BLACK);
		engine.setTransparency(150);
		// Transparency 150 gives a see-through backdrop inset one pixel on each side; colour and
		// transparency are reset right after so the icon and text draw opaque.
		engine.drawImage(Resources.IMAGE_WORLD, posX + 1, posY + 1, width - 2, height - 2, Resources.FRAME_RECT);
		engine.setColor(Colors.WHITE);
		engine.setTransparency(255);
		engine.setScale(0.5f, 0.5f);
		engine.drawImage(Resources.IMAGE_WORLD, posX, posY, 20, 20, 0.5f, 0.5f, Resources.ICON_DIAMOND);
		engine.setScale(1, 1);

		String text = Localizer.localizeDiamonds(GameHandler.getInstance().getDiamonds());
		engine.drawText(font, text, posX + 20, posY, 0, height, 0, 0.5f);

		// The width follows the text; the line is laid out again only when it changes.
		int newWidth = (int) (20 + font.getWidth(text) + 5);
		// For example, text 30 px wide gives 20 + 30 + 5 = 55, replacing the 40 set in the
		// constructor.
		if (newWidth != width) {
			width = newWidth;
			parent.layout();
		}

		if (Tutorial.isMarked(Tutorial.FLAG_DIAMONDS)) {
			// Passes the parent's offset back, since posX and posY already include x and y.
			Drawing.drawArrow(posX - x, posY - y, this, 2);
		}
	}

	@Override
	public boolean isVisible() {
		return Tutorial.isVisible(Tutorial.FLAG_DIAMONDS);
	}
}
