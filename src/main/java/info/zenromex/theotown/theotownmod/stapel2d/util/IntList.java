package info.zenromex.theotown.theotownmod.stapel2d.util;

import java.util.Arrays;

public final class IntList {
	/**
	 * Only the first size entries are meaningful; the array may be longer.
	 */
	public int[] data	;
	public int size;

	public IntList() {
		this(16);
	}

	public IntList(int capacity) {
		data = new int[capacity];
		size = 0;
	}

	private void increaseSize() {
		// Math.max lets a zero capacity grow to 1 instead of staying 0.
		data = Arrays.copyOf(data, Math.max(data.length * 2, 1));
	}

	public final void add(int i) {
		if (size >= data.length) // Enlarge
			increaseSize();

		data[size] = i;
		size++;
	}

	public final void addFirst(int i) {
		if (size >= data.length) // Enlarge
			increaseSize();

		// Shifts from the end so no entry is overwritten before it is moved.
		for (int n = size - 1; n >= 0; n--)
			data[n + 1] = data[n];

		data[0] = i;

		size++;
	}

	public final boolean isEmpty() {
		return size == 0;
	}

	/** Reduce the internal array to exactly hold the size amount of values */
	public final int[] reduce() {
		if (size < data.length)
			data = Arrays.copyOf(data, size);
		return data;
	}

	/** Remove a index and return the old value */
	public final int remove(int index) {
		int ret = data[index];
		for (; index < size - 1; index++)
			data[index] = data[index + 1];

		size--;

		return ret;
	}
}
