/*
 * Counts inserted non-negative keys and answers how many are less than or equal to a key. It keeps
 * a prefix-count array in which entry k holds the number of inserted keys up to k.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

public final class LEQCounter {

	private IntList arr = new IntList();
	public int total;

	public LEQCounter() {
		arr.add(0);
		total = 0;
	}

	public final int countLessEqual(int key) {
		// Keys must be non-negative. A key past the array reads the last entry, which equals
		// total.
		return arr.data[Math.min(key, arr.size - 1)];
	}

	public final void insert(int key) {
		// Grow by repeating the last count so the new entries stay correct prefix counts. Insert
		// takes time linear in the key.
		while (arr.size - 1 < key)
			arr.add(arr.data[arr.size - 1]);

		for (int i = key; i < arr.size; i++)
			arr.data[i]++;
		total++;
	}
}
