/*
 * Holds an RGBA color whose four channels always stay between 0 and 255.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

public final class Color {
	public int r, g, b, a;

	public Color(int r, int g, int b) {
		// Alpha defaults to 255.
		this(r, g, b, 255);
	}

	public Color(int r, int g, int b, int a) {
		setTo(r, g, b, a);
	}

	public Color(Color color) {
		this(color.r, color.g, color.b, color.a);
	}

	public final Color copy() {
		return new Color(r, g, b, a);
	}

	public final void setTo(int r, int g, int b, int a) {
		// Out-of-range values are clamped, not rejected: setTo(300, -5, 10, 255) stores 255, 0,
		// 10, 255.
		this.r = Math.min(Math.max(r, 0), 255);
		this.g = Math.min(Math.max(g, 0), 255);
		this.b = Math.min(Math.max(b, 0), 255);
		this.a = Math.min(Math.max(a, 0), 255);
	}
}
