/*
 * Two numeric helpers: clamping a long into int range, and a smooth curve over x.
 */
package info.zenromex.theotown.theotownmod.util;

public final class Functions {

	public static int castToIntClamped(long value) {
		value = Math.max(value, Integer.MIN_VALUE);
		value = Math.min(value, Integer.MAX_VALUE);
		return (int) value;
	}

	public static float interpolate(float x) {
		float x2 = x * x;
		// Equals 4x²(1-x) + x⁴, which is 0 at x=0 and 1 at x=1. For example, x=0.5 gives 0.5 +
		// 0.0625 = 0.5625.
		return (1 - x) * 4 * x2 + x2 * x2;
	}
}
