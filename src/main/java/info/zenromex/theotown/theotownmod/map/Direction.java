package info.zenromex.theotown.theotownmod.map;

/**
 * A direction is a 4 bit integer, where every bit is a direction. Direction is encoded as
 * <code>{0b0000, 0b0001, 0b0010, 0b0100, 0b1000}</code>.
 */
public final class Direction {
	public static int opposite(final int dir) {
		// This swaps bits 0-1 with bits 2-3. For example, 0b0001 becomes 0b0100 and 0b0011 becomes
		// 0b1100.
		return ((dir>>2)&0x3) + ((dir<<2)&0xf);
	}
	
	public static int axis(final int dir) {
		// This returns the direction together with its opposite. For example, 0b0010 gives 0b1010.
		return ((dir>>2)&0x3) | ((dir<<2)&0xf) | dir;
	}
	
	/**
	 * Rotates the direction counterclockwise. If the direction is none, it returns none.
	 * @param d The direction that should be rotated (left/counter-clockwise) 
	 */
	public static int turnCCW(final int d) {
		return ((d>>3) & 0x1) + ((d<<1) & 0xf);
	}
	
	/**
	 * Rotates the direction clockwise. If the direction is none, it returns none.
	 * @param d The direction that should be rotated (right/clockwise) 
	 */
	public static int turnCW(final int d) {
		return ((d&0x1) << 3) + ((d>>1) & 0x7);
	}

	/**
	 * @param steps Number of steps
	 * @return The rotated directions
	 */
	public static int rotateCCW(final int dirs, final int steps) {
		// steps must be in the range 0..4. For example, rotateCCW(0b1001, 1) gives 0b0011.
		return ((dirs << steps) & 0xf) + ((dirs & 0xf) >> (4-steps));
	}
	
	/**
	 * @param steps Number of steps
	 * @return The rotated directions
	 */
	public static int rotateCW(final int dirs, final int steps) {
		return ((dirs & 0xf) >> steps) + ((dirs << (4-steps)) & 0xf);
	}
	
	/**
	 * Bit 0x1 means +x and bit 0x4 means -x. A value with both bits set returns 1.
	 */
	public static int differenceX(final int dir) {
		if ((dir & 0x1) == 0x1)
			return 1;
		if ((dir & 0x4) == 0x4)
			return -1;
		return 0;
	}
	public static int differenceY(final int dir) {
		if ((dir & 0x2) == 0x2)
			return 1;
		if ((dir & 0x8) == 0x8)
			return -1;
		return 0;
	}
	
	/**
	 * Returns the single direction of the given difference; x is checked before y.
	 * If both are zero, 0x8 is returned.
	 */
	public static int fromDifferential(int x, int y) {
		if (x>0) return 0x1;
		if (y>0) return 0x2;
		if (x<0) return 0x4;
		return 0x8;
	}
	
	public static boolean isIn(int left, int right) {
		return (left|right) == right;
	}
	
	/**
	 * gets the index of the direction (0 - 3)
	 * none returns 0
	 */
	public static int toIndex(int dir) {
		// This maps 0x1, 0x2, 0x4 and 0x8 to 0, 1, 2 and 3. Values with several bits set give no
		// usable index.
		return ((dir>>1 & 0x1) + (dir>>2 & 0x1) * 2 + (dir>>3 & 0x1) * 3) & 0x3;
	}
	
	public static int countDirections(int dirs) {
		return (dirs & 0x1) + ((dirs >> 1) & 0x1) + ((dirs >> 2) & 0x1) + ((dirs >> 3) & 0x1);
	}
	
	public static boolean isBend(int dirs) {
		// For example, 0b0011 is a bend, while 0b0101 is a straight line because it equals its own
		// opposite.
		return countDirections(dirs) == 2 && opposite(dirs) != dirs;
	}
}
