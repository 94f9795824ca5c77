/*
 * Icon drawn over a black copy shifted one pixel right and down, giving a drop shadow; the skin's
 * default colour is restored for the icon itself.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;

public final class ShadowedIcon extends Icon {
	
	public ShadowedIcon(int draft, int layerMask, int facing, Gadget parent) {
		super(draft, 0, layerMask, facing, parent);
	}
	
	@Override
	protected final void drawIcon(Image icon, float posX, float posY, int frame) {
		skin.engine.setColor(Colors.BLACK);
		skin.engine.drawImage(icon, posX + 1, posY + 1, frame);
		skin.engine.setColor(skin.colorDefault);
		skin.engine.drawImage(icon, posX, posY, frame);
	}
}
