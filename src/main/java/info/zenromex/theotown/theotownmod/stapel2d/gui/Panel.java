/*
 * Draws the skin's panel nine-patch as its background and then its children, taking its touch
 * handling from the sensitive base class.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

public class Panel extends SensitiveGadget 
{	
	public Panel(int x, int y, int width, int height, Gadget parent)
	{
		super(x, y, width, height, parent);
	}
	
	@Override
	public void draw(int offX, int offY)
	{
		drawNinePatch(offX, offY, skin.npPanel);
		drawChildren(offX, offY);
	}
}
