/*
 * Places the children one after another in a row (alignment 0) or a column (alignment 1) after the
 * base layout runs. Consecutive children are separated by space pixels, and the whole run is
 * shifted by align times the free space.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

/**
 * Ein Gadget, das seine Kinder relativ zu einander in einer Reihe anordnet.
 */
public final class LineLayout extends Gadget
{
	private float align;
	private int alignment;
	private int space;
	public LineLayout(float align, int alignment, Gadget parent)
	{
		super(parent);
		this.align = align;
		this.alignment = alignment;
		space = 0;
	}
	@Override
	public final void layout()
	{
		super.layout();
		// Starting at -space cancels the gap after the last child. Example: width 100, children 20
		// and 30 wide, space 0 and align 0.5 give pos = 0.5 * 50 = 25.
		int totalWidth = -space;
		int totalHeight = -space;
		for(Gadget g : children)
		{
			totalWidth += g.getWidth() + space;
			totalHeight += g.getHeight() + space;
		}
		// Any other alignment value leaves every child where it was.
		switch(alignment)
		{
		case 0: // horizontal
			int pos = (int) (align * (getWidth() - totalWidth));
			for(Gadget g : children)
			{
				g.setPosition(pos, g.getY());
				pos += g.getWidth() + space;
			}
			break;
		case 1: // vertical
			pos = (int) (align * (getHeight() - totalHeight));
			for(Gadget g : children)
			{
				g.setPosition(g.getX(), pos);
				pos += g.getHeight() + space;
			}
			break;
		}
	}
}
