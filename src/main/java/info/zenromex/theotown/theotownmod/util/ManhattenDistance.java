/*
 * Distance as the sum of the absolute x and y offsets; for example, (3, -4) gives 7.
 */
package info.zenromex.theotown.theotownmod.util;

public final class ManhattenDistance extends Distance {

	@Override
	public final int get(int x, int y) {
		return Math.abs(x) + Math.abs(y);
	}
}
