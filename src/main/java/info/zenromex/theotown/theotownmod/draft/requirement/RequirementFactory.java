/*
 * Maps each requirement type name in JSON to the constructor of its SingleRequirement subclass.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DraftRequirement selects a constant with valueOf, so constant names are the literal type strings
 * accepted in data; a new type needs a constant here.
 */
public enum RequirementFactory {
	HABITANT_COUNT {
		@Override
		public SingleRequirement getRequirement(JSONObject data) throws JSONException {
			return new HabitantCountSingleRequirement(data);
		}
	},
	BUILDING {
		@Override
		public SingleRequirement getRequirement(JSONObject data) throws JSONException {
			return new BuildingRequirement(data);
		}
	},
	RANK {
		@Override
		public SingleRequirement getRequirement(JSONObject data) throws JSONException {
			return new RankRequirement(data);
		}
	},
	FEATURE {
		@Override
		public SingleRequirement getRequirement(JSONObject data) throws JSONException {
			return new FeatureRequirement(data);
		}
	};

	public abstract SingleRequirement getRequirement(JSONObject data) throws JSONException;
}
