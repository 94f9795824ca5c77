/*
 * Appends the shorter list to the longer one in place, then spreads the appended elements evenly
 * across the result and returns the longer list.
 */
package info.zenromex.theotown.theotownmod.util;

import java.util.Collections;
import java.util.List;

public final class ListUtils {

	public static <T> List<T> mix(List<T> listA, List<T> listB) {
		if (listB.size() > listA.size()) {
			List<T> temp = listB;
			listB = listA;
			listA = temp;
		}

		int listASize = listA.size();
		int listBSize = listB.size();

		for (int i = 0; i < listB.size(); i++) {
			listA.add(listB.get(i));
		}

		int listCSize = listA.size();

		if (listBSize > 1) {
			for (int i = listASize; i < listCSize; i++) {
				// Appended element k is swapped to position k*(n-1)/(b-1). For example, sizes 4
				// and 3 give n = 7 and targets 0, 3 and 6. The long cast keeps the product from
				// overflowing int.
				Collections.swap(listA, i, (int) ((long) (i - listASize) * (listCSize - 1) / (listBSize - 1)));
			}
		}
		return listA;
	}
}
