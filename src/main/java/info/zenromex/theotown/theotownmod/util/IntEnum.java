/*
 * Hands out increasing int ids, starting at 0, from one static counter shared by every subclass.
 */
package info.zenromex.theotown.theotownmod.util;

public class IntEnum {

	protected static int count = 0;

	protected static int allocate() {
		return count++;
	}
}
