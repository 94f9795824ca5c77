/*
 * Ring buffer queue of ints; the array doubles when full.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public final class IntQueue {
	private int[] array;
	private int tail;

	public int size;

	public IntQueue() {
		array = new int[32];
		tail = 0;
		size = 0;
	}

	public final void add(int val) {
		if (size == array.length) {
			int[] newArray = new int[array.length * 2];

			// Unwraps oldest-first into index 0 onward, so tail becomes size.
			for (int i = size - 1; i >= 0; i--) {
				tail--;
				if (tail < 0)
					tail = array.length - 1;
				newArray[i] = array[tail];
			}
			tail = size;

			array = newArray;
		}

		array[tail] = val;
		tail++;
		if (tail >= array.length)
			tail = 0;
		size++;
	}

	public final int remove() {
		// Oldest value is size slots behind tail: tail 1, size 3, length 32 gives 30.
		int index = tail - size; // Inner index
		size--;
		if (index < 0)
			index += array.length;
		return array[index];
	}
}
