package info.zenromex.theotown.theotownmod.util;

import java.util.Iterator;
import java.util.List;

/**
 * Reusable iterator over a list that stops instead of throwing when the list shrinks
 * while iterating.
 */
public final class SafeListAccessor<T> implements Iterable<T>, Iterator<T> {

	private int index;
	private T next;
	public List<T> list;

	public SafeListAccessor(List<T> list) {
		this.list = list;
	}

	/** Returns the i-th element of the list, or null if the access throws an
	 * ArrayIndexOutOfBoundsException.*/
	public final T get(int i) {
		T result = null;
		try {
			result = list.get(i);
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return result;
	}

	@Override
	public final boolean hasNext() {
		// A cached element is kept until next() takes it, so repeated hasNext() calls don't skip
		// elements. A null element ends the iteration.
		if (next == null) {
			if (index < list.size()) {
				try {
					next = list.get(index);
					index++;
				} catch (ArrayIndexOutOfBoundsException e) {
					next = null;
				}
			}
		}
		return next != null;
	}

	@Override
	public final Iterator<T> iterator() {
		// Returns this object, so only one iteration can run at a time.
		index = 0;
		next = null;
		return this;
	}

	@Override
	public final T next() {
		if (next == null)
			throw new IllegalStateException("hasNext() has to be called first!");
		
		T result = next;
		next = null;
		return result;
	}
}
