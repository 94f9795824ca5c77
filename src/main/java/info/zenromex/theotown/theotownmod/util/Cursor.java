package info.zenromex.theotown.theotownmod.util;

/**
 * Cursor capable of organizing two dimensional cell data.
 * Aux method for structuring tabular data, graphs and other
 * point based representations.
 */
public final class Cursor
{
	public float startX;
	private float startY;
	public float x;
	public float y;
	
	// Sets default values to 0
	public Cursor()
	{
		
	}
	
	/**
	 * Also records the start point, so startX can be used to return to the row start.
	 */
	public final void resetTo(float x, float y)
	{
		this.x = x;
		this.y = y;
		
		startX = x;
		startY = y;
	}

	public final void moveX(float width)
	{
		x += width;
	}
	
	/**
	 * The clone gets only x and y; startX and startY stay 0.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException
	{
		Cursor clone = new Cursor();
		clone.x += x;
		clone.y += y;
		return clone;
	}
	
	@Override
	public final String toString()
	{
		return "Cursor at (" + x + "|" + y + ")";
	}
}
