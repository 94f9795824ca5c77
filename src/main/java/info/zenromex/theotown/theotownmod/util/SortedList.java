/*
 * An ArrayList kept in ascending order of an int key that the Interpreter derives from each
 * element. add inserts each element at its binary-search position.
 */
package info.zenromex.theotown.theotownmod.util;

import java.util.ArrayList;

public final class SortedList<E> extends ArrayList<E> {

	public static interface Interpreter<E> {
		public int interprete(E e);
	}

	private Interpreter<E> interpreter;
	
	public SortedList(Interpreter<E> interpreter) {
		this.interpreter = interpreter;
	}

	@Override
	public final boolean add(E e) {
		// Only this add keeps the order; the index-taking add and the other inherited mutators
		// insert as given.
		add(getIndexOfValue(interpreter.interprete(e)), e);
		return true;
	}

	/** Returns null instead of throwing on an invalid index */
	@Override
	public final E get(int i) {
		E v = null;
		try {
			v = super.get(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	public final int getIndexOfValue(int value) {
		// Binary search over [min, max). It returns the index of an element with an equal key or,
		// if none exists, the first index with a greater key. For example, keys 1, 3, 5 and value
		// 4 give 2. With duplicate keys, any one of the equal elements may be found.
		int min = 0, max = size();

		while (min < max) {
			int mid = (min + max) / 2;
			E e = get(mid);
			int mapping = interpreter.interprete(e);

			if (mapping > value)
				max = mid;
			else if (mapping < value)
				min = mid + 1;
			else
				max = min = mid;
		}
		return min;
	}
}
