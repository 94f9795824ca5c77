package info.zenromex.theotown.theotownmod.stapel2d.util;

/**
 * A class to easily select an entry with a minimum weight
 */
public final class MinimumSelector<T> {
	private T selectedItem;
	/**
	 * Starts at Float.MAX_VALUE, so a weight not below that, or NaN, is never selected.
	 */
	public float minValue;
	private int assumptionCount;

	public MinimumSelector() {
		clear();
	}

	/**
	 * Select a new item, if its weight is smaller than the current minimum
	 */
	public final boolean assume(T item, float weight) {
		if (item == null)
			throw new IllegalArgumentException("Item may not be null!");

		assumptionCount++;

		// Strict comparison: on ties the first assumed item is kept.
		if (weight < minValue) {
			minValue = weight;
			selectedItem = item;

			return true;
		} else
			return false;

	}

	public final void clear() {
		selectedItem = null;
		minValue = Float.MAX_VALUE;
		assumptionCount = 0;
	}

	public final T getMinimum() {
		if (selectedItem != null)
			return selectedItem;
		else
			throw new IllegalStateException("No item assumed!");
	}

	public final boolean hasResult() {
		return selectedItem != null;
	}
}
