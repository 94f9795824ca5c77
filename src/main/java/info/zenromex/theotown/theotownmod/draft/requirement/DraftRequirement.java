/*
 * Parses a draft's list of typed requirements from JSON and reports whether a city meets all of
 * them.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import info.zenromex.theotown.theotownmod.map.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DraftRequirement {
	public List<SingleRequirement> singleRequirements;

	public DraftRequirement(JSONObject data) throws JSONException {
		singleRequirements = new ArrayList<SingleRequirement>();

		JSONArray array = data.getJSONArray("requirements");
		for (int i = 0; i < array.length(); i++) {
			JSONObject singleData = array.getJSONObject(i);
			// The type string must match a RequirementFactory constant name exactly, or valueOf
			// throws.
			RequirementFactory requirementFactory = RequirementFactory.valueOf(singleData.getString("type"));
			singleRequirements.add(requirementFactory.getRequirement(singleData.getJSONObject("data")));
		}
	}

	public final boolean isFulfilled(City city) {
		for (SingleRequirement requirement : singleRequirements) {
			// An unmet requirement is forgiven only when the city mode reports no requirements and
			// that requirement is auto-fulfilled in sandbox mode.
			if (!requirement.isFullfilled(city))
				if (city.mode.hasRquirements() || !requirement.autoFullfilledInSandboxMode())
					return false;
		}
		return true;
	}
}
