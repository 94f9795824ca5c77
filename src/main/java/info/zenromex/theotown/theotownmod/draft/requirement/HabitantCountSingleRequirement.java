/*
 * Requires a weighted population: JSON gives a target count and three class weights (factor0 to
 * factor2, default 1), and the check sums weight times people per class against the target.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;

import org.json.JSONException;
import org.json.JSONObject;

public final class HabitantCountSingleRequirement extends SingleRequirement {
	private int count;
	private int[] factors;

	public HabitantCountSingleRequirement(JSONObject data) throws JSONException {
		count = data.getInt("count");
		factors = new int[3];
		for (int i = 0; i < factors.length; i++)
			factors[i] = data.optInt("factor" + i, 1);
	}

	@Override
	public boolean isFullfilled(City city) {
		People people = (People) city.components[9];
		// Example: factors {1,2,3} with 10, 5 and 2 people sums 10+10+6=26, meeting a count of 26.
		int citizenCount = 0;
		for (int s = 0; s < 3; s++) {
			citizenCount += factors[s] * people.getPeople(s);
		}
		return citizenCount >= count;
	}

	@Override
	public String localize(Translator translator) {
		int weightSum = 0;
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < factors.length; i++) {
			weightSum += factors[i];
			max = Math.max(max, factors[i]);
			min = Math.min(min, factors[i]);
		}
		// With no weight above 1, a sum of 3 means all three weights are 1, and a sum of 1 picks
		// the text from the first index holding 1, e.g. {0,1,0} gives the middle text.
		if (max == 1) {
			if (weightSum == 3)
				// All people
				return String.format(translator.translate(R.string.requirement_peoplecount_all), count);

			else if (weightSum == 1) {
				if (factors[0] == 1)
					// Only poor
					return String.format(translator.translate(R.string.requirement_peoplecount_poor), count);

				else if (factors[1] == 1)
					// Only middle
					return String.format(translator.translate(R.string.requirement_peoplecount_middle), count);

				else
					// Only rich
					return String.format(translator.translate(R.string.requirement_peoplecount_rich), count);
			}
		}

		// Any other weighting, such as {2,1,1}, gets this fixed text.
		return "May not localize requirement :'(";
	}
}
