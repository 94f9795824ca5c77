package info.zenromex.theotown.theotownmod.stapel2d.util;

import java.util.Random;

/**
 * A easy way of selecting an entry from a group. Every entry may have a positive probability and it's possible that no entry is selected
 * This selector can even select more than one results if you like that it should do so
 */
public final class ProbabilitySelector<T> {
	/**
	 * Sum of all accepted probabilities at this level.
	 */
	private float probSum;
	public T selected;
	private float selectedProb;
	private Random rnd;
	private int objCount;

	/**
	 * Chain of resultCount levels. Each level keeps one entry from those the outer levels passed
	 * on.
	 */
	private ProbabilitySelector<T> inner;

	public ProbabilitySelector(Random rnd) {
		this(rnd, 1);
	}

	public ProbabilitySelector(Random rnd, int resultCount) {
		this.rnd = rnd;

		if (resultCount > 1)
			inner = new ProbabilitySelector<T>(rnd, resultCount - 1);

		clear();
	}

	private int getDepth() {
		return inner == null ? 1 : inner.getDepth() + 1;
	}

	public final void clear() {
		ProbabilitySelector<T> s = this;
		while (true) {
			s.probSum = 0;
			s.selected = null;
			s.selectedProb = 0;
			s.objCount = 0;
			if (s.inner == null)
				break;
			s = s.inner;
		}
	}

	/**
	 * Index 0 is this level and index n is n steps down. Negative indices or ones beyond the depth
	 * throw.
	 */
	public final T getResult(int index) {
		ProbabilitySelector<T> s = this;
		for (; index >= 0; index--) {
			if ((index > 0) && (s.inner == null))
				throw new IllegalArgumentException("Tried to access index " + index + " on selector of depth " + s.getDepth());
			if (index == 0)
				return s.selected;
			s = s.inner;
		}
		throw new IllegalArgumentException("Index may not be nagative but is " + index);
	}

	public final int getResultCount() {
		// Stops counting at the first level without a result.
		return !hasResult() ? 0 : (inner == null ? 1 : inner.getResultCount() + 1);
	}

	public final boolean hasResult() {
		return objCount > 0;
	}

	/**
	 * Probabilities of zero or less are ignored, and the object is returned unchanged.
	 */
	public final T insert(T obj, float prob) {
		if (prob > 0) {
			probSum += prob;

			objCount++;

			// The entry that is passed on to the inner selector
			T rObj = obj;
			float rProb = prob;
			// The new entry replaces the selection with chance prob/probSum. After A(1), B(3)
			// takes over with chance 3/4.
			if (rnd.nextFloat() * probSum <= prob) {
				rObj = this.selected;
				rProb = this.selectedProb;

				this.selected = obj;
				this.selectedProb = prob;
			}

			// Whichever entry lost is offered to the inner level with its own probability.
			if (inner != null)
				inner.insert(rObj, rProb);

			return rObj;
		} else
			return obj;
	}

	@Override
	public final String toString() {
		return "Probability selector selected " + (hasResult() ? selected.toString() : "NOTHING") + " out of " + objCount + " objects. Probability sum is " + probSum;
	}
}
