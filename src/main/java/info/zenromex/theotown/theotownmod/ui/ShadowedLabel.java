/*
 * Label whose text is drawn over a black copy shifted one pixel right and down as a drop shadow.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;

public class ShadowedLabel extends Label {
	
	public ShadowedLabel(String text, int x, int y, int width, int height, Gadget parent) {
		super(text, x, y, width, height, parent);
	}
	
	@Override
	protected final void drawText(Image textFont, Color textColor, String text, float posX, float posY, float width, float height, float xAlign, float yAlign) {
		skin.engine.setColor(Colors.BLACK);
		// The shadow takes the text colour's alpha, so a faded label fades its shadow too.
		skin.engine.setTransparency(textColor.a);
		skin.engine.drawText(textFont, text, posX + 1, posY + 1, width, height, xAlign, yAlign);
		skin.engine.setColor(textColor);
		skin.engine.setTransparency(textColor.a);
		skin.engine.drawText(textFont, text, posX, posY, width, height, xAlign, yAlign);
		// Default colour and full opacity are restored so later drawing is not tinted or faded.
		skin.engine.setColor(skin.colorDefault);
		skin.engine.setTransparency(255);
	}
}
