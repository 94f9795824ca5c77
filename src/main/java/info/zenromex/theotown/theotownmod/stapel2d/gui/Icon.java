/*
 * Draws one frame of the skin image inside the gadget's box, placed by fractional alignment, and
 * then draws its children; a frame of -1 draws only the children.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

public class Icon extends Gadget
{
	protected int frame;
	protected float alignmentX, alignmentY;
	
	public Icon(int frame, int x, int width, int height, Gadget parent)
	{
		super(x, 0, width, height, parent);
		this.frame = frame;
		alignmentX = 0.5f;
		alignmentY = 0.5f;
	}
	
	@Override
	public void draw(int offX, int offY)
	{
		if(frame != -1)
		{
			Image img = skin.img;
			
			float fw = img.getWidth(frame);
			float fh = img.getHeight(frame);			
			
			// Alignment 0 puts the frame at the left edge and 1 at the right. With width 40, frame
			// width 16 and alignment 0.5, the offset is round(0.5 * 24) = 12.
			float drawX = x + offX + Math.round(alignmentX * (width - fw));
			float drawY = y + offY + Math.round(alignmentY * (height - fh));
			
			drawIcon(skin.img, drawX + img.getHandleX(frame), drawY + img.getHandleY(frame), frame);
		}
		
		
		drawChildren(offX, offY);
	}
	
	protected void drawIcon(Image image, float x, float y, int frame)
	{
		skin.engine.drawImage(image, x, y, frame);
	}
	
	public final void setAlignment(float x, float y)
	{
		alignmentX = x;
		alignmentY = y;
	}
	
	public final void setFrame(int frame)
	{
		this.frame = frame;
	}
}
