/*
 * Represents one row of a list box. It holds a text and a visibility flag, draws itself at the
 * position and size it is given, reports its height and receives clicks. The base version draws
 * its text at the top-left in the default font and colour, always reports a height of 20 pixels
 * and ignores clicks.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

public class ListItem
{
	protected String text;
	protected boolean visible;
	
	public ListItem(String text)
	{
		this.text = text;
		visible = true;
	}
	
	protected static void drawBackground(boolean selected, int index,
			int x, int y, int width, int height, Skin skin,
			Color alt1, Color alt2)
	{
		// Even indexes use alt1 and odd indexes use alt2, which stripes the rows. The selected
		// flag picks the nine-patch, and the colour is reset afterwards.
		skin.engine.setColor((index % 2 == 0) ? alt1 : alt2);
		skin.engine.drawNinePatch(skin.img, x, y, width, height,
				selected ? skin.npListItemSelected : skin.npListItemDefault);
		skin.engine.setColor(skin.colorDefault);
	}
	
	protected static void drawText(Skin skin, Image font, String text,
			int x, int y, int width, int height,
			float alignHor, float alignVert)
	{
		skin.engine.drawText(font, text, x, y, width, height, alignHor, alignVert);
	}	
	
	public void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin)
	{
		skin.engine.setColor(skin.colorFontDefault);
		// Only the text, x and y are used here, so width, height, selected and index matter only
		// to subclasses.
		skin.engine.drawText(skin.fontDefault, text, x, y);
		skin.engine.setColor(skin.colorDefault);
	}
	
	protected void drawBackground(boolean selected, int index, int x, int y, int width, int height, Skin skin)
	{
		drawBackground(selected, index, x, y, width, height, skin, Colors.WHITE, Colors.MARINE_BLUE_LIGHT);
	}
	
	public int getHeight(boolean selected)
	{
		return 20;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void onClick(int x, int y)
	{
		
	}
	
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}
}
