package info.zenromex.theotown.theotownmod.stapel2d.util;

/**
 * A rectangle in screen pixels.
 */
public final class ScreenRect {
	public int x, y, width, height;

	public ScreenRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not.
	 */
	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
