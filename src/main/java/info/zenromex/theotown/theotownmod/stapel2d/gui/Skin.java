/*
 * Holds the drawing resources that gadgets share: the engine, the image whose frames the np fields
 * index as nine-patches, three fonts, and the default drawing and text colours.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

public final class Skin
{
	public Image img;
	public Engine engine;
	public Color colorDefault;
	public int npPanel, npWindow, npButtonDefault, npButtonDown, npButtonMarked, npListBox, npListItemDefault, npListItemSelected;
	public int npProgressBar, npProgressBarFilled, npRect, npWhiteSpace;
	public Image fontDefault, fontBig, fontSmall;
	public Color colorFontDefault;
}
