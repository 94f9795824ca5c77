/*
 * Integer sign helper returning 1, -1 or 0 for positive, negative or zero.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public final class MathUtil {
	public static int signum(int x) {
		return x > 0 ? 1 : (x < 0 ? -1 : 0);
	}
}
