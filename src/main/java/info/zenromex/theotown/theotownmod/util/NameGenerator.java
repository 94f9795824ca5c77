/*
 * Generates random names of 3 to 7 letters from weighted letter tables and rejects any name
 * containing a word from a block list. The first letter is drawn from one weight table and
 * capitalized. Each later letter uses another table, filtered by the previous two letters.
 * generateFiltered retries generate until no listed word appears in the lower-cased name, and
 * getProbIndex performs the weighted draw for every letter.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NameGenerator {

	/**
	 * Supplies the weight of letter index i for one draw.
	 */
	static interface ProbFilter {
		float prob(int i);
	}

	private static char[] chars = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
	/**
	 * Flags, per index of chars, the letters a, e, i, o and u, which the filter treats as vowels.
	 */
	private static boolean[] isVocal = {true, false, false, false, true, false, false, false, true, false, false, false, false, false, true, false, false, false, false, false, true, false, false, false, false, false};
	private static float[] letterProbs = {0.08f, 0.015f, 0.027f, 0.043f, 0.127f, 0.022f, 0.02f, 0.06f, 0.07f, 0.015f, 0.077f, 0.04f, 0.024f, 0.067f, 0.075f, 0.019f, 0.0009f, 0.06f, 0.063f, 0.09f, 0.027f, 0.098f, 0.024f, 0.015f, 0.02f, 0.00074f};
	private static float[] firstP = {0.11f, 0.047f, 0.035f, 0.027f, 0.02f, 0.038f, 0.02f, 0.07f, 0.06f, 0.006f, 0.006f, 0.027f, 0.044f, 0.024f, 0.063f, 0.025f, 0.0017f, 0.017f, 0.078f, 0.17f, 0.015f, 0.006f, 0.068f, 0.0001f, 0.016f, 0.003f};

	private static String generate() {
		// nextInt(5) yields 0 to 4, so names are 3 to 7 letters long.
		int len = Resources.RND.nextInt(5) + 3;
		int first = getProbIndex(new ProbFilter() {

			@Override
			public final float prob(int i) {
				return firstP[i];
			}
		}, chars.length);
		String result = "" + Character.toUpperCase(chars[first]);
		// One-element arrays let the anonymous filter read values that the loop updates.
		final int[] last = {first};
		final int[] last2 = {first};
		for (int i = 1; i < len; i++) {
			// After this shift, last holds the letter just appended and last2 holds the one before
			// it.
			last2[0] = last[0];
			last[0] = first;
			first = getProbIndex(new ProbFilter() {

				@Override
				public final float prob(int i) {
					// No two consonants in a row and no repetition of the letter before the last one
					if (isVocal[i] == isVocal[last[0]] && !isVocal[i] || last2[0] == i)
						return 0;

					return letterProbs[i];
				}
			}, chars.length);
			result += chars[first];
		}
		return result;
	}

	public static String generateFiltered() {
		List<String> badWords = new ArrayList<String>();
		
		badWords.add("sex");
		badWords.add("hitler");
		badWords.add("adolf");
		badWords.add("suck");
		badWords.add("dick");
		badWords.add("cock");
		badWords.add("porn");
		badWords.add("fuck");
		badWords.add("jew");
		badWords.add("homo");
		badWords.add("god");
		badWords.add("allah");
		badWords.add("lesbian");
		badWords.add("tits");
		badWords.add("poop");
		badWords.add("penis");
		badWords.add("vagina");
		badWords.add("orgasm");
		badWords.add("sperm");
		badWords.add("squirt");
		badWords.add("hoe");
		badWords.add("slut");
		badWords.add("shit");
		badWords.add("fick");
		badWords.add("scheis");
		badWords.add("clit");
		badWords.add("drug");
		
		String newName;
		
		boolean invalid;
		// Each attempt is independent, so the loop runs until a generated name passes the filter.
		do {
			newName = generate();
			
			invalid = false;
			for (String s : badWords) {
				// Locale.ENGLISH keeps lower-casing independent of the device locale.
				if (newName.toLowerCase(Locale.ENGLISH).contains(s)) {
					invalid = true;
					break;
				}
			}
		} while (invalid);
		
		return newName;
	}

	/**
	 * Roulette selection: sum all weights, draw a point in [0, sum) and return the first index
	 * whose running sum exceeds it. For example, weights 0.1, 0 and 0.3 with a draw of 0.2 return
	 * index 2. The final return covers float rounding where no running sum exceeds the draw.
	 */
	private static int getProbIndex(ProbFilter filter, int length) {
		float prob = 0;
		int i;
		for (i = 0; i < length; i++) {
			prob += filter.prob(i);
		}

		float rand = Resources.RND.nextFloat() * prob;

		prob = 0;
		for (i = 0; i < length; i++) {
			prob += filter.prob(i);
			if (prob > rand)
				return i;
		}
		return length - 1;
	}
}
