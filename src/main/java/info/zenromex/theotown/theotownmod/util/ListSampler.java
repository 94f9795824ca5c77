/*
 * Picks a uniformly random element from a list it holds by reference, or returns null when the
 * list is empty.
 */
package info.zenromex.theotown.theotownmod.util;

import java.util.List;
import java.util.Random;

public final class ListSampler<T> {

	private List<T> sampledList;

	public ListSampler(List<T> sampleList) {
		this.sampledList = sampleList;
	}

	public final T sample(Random rand) {
		try {
			int numSamples = sampledList.size();
			if (numSamples <= 0)
				return null;

			// An IndexOutOfBoundsException, such as when the list shrinks between size and get,
			// also yields null.
			int i = rand.nextInt(numSamples);
			return sampledList.get(i);
		} catch (IndexOutOfBoundsException e) {
		}
		return null;
	}
}
