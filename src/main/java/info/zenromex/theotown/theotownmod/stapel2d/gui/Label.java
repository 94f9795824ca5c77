/*
 * Draws a single text string in its box through the skin's engine, using a font, a colour and a
 * fractional alignment, and then draws its children. By default the text is left-aligned and
 * vertically centred in the skin's default font. The colour is built from a copy of the skin's
 * default font colour.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

public class Label extends Gadget
{
	protected String text;
	protected float alignmentX, alignmentY;
	protected Image font;
	protected Color color;
	
	public Label(String text, int x, int y, int width, int height, Gadget parent)
	{
		super(x, y, width, height, parent);
		this.text = text;
		alignmentX = 0f;
		alignmentY = 0.5f;
		font = skin.fontDefault;
		color = new Color(skin.colorFontDefault.copy());
	}
	
	@Override
	public void draw(int offX, int offY)
	{
		// Draw text (if not null)
		String text = getText();
		// Text, colour and alignment are all read through getters, so a subclass that overrides
		// them changes what is drawn.
		if(text != null)
			drawText(font, getColor(), text, getX() + offX, getY() + offY, getWidth(), getHeight(), getAlignmentX(), getAlignmentY());
		
		// Draw children
		drawChildren(offX, offY);
	}
	
	protected void drawText(Image font, Color color, String text, float x, float y, float width, float height, float alignmentX, float alignmentY)
	{
		// The colour's alpha becomes the engine transparency for this call, and the reset below
		// sets it back to 255.
		skin.engine.setColor(color);
		skin.engine.setTransparency(color.a);
		skin.engine.drawText(font, text, x, y, width, height, alignmentX, alignmentY);
		
		skin.engine.setColor(skin.colorDefault); // Reset colour and transparency
		skin.engine.setTransparency(255);
	}
	
	public float getAlignmentX()
	{
		return alignmentX;
	}
	
	public float getAlignmentY()
	{
		return alignmentY;
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public final Image getFont()
	{
		return font;
	}
	
	public String getText()
	{
		return text;
	}
	
	public final void setAlignment(float x, float y)
	{
		alignmentX = x;
		alignmentY = y;
	}
	
	public final void setColor(Color color)
	{
		this.color = color;
	}
	
	public void setFont(Image font)
	{
		this.font = font;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
}
