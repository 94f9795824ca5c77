/*
 * Requires a minimum number of working buildings of one building draft, read from JSON as an id
 * and an optional count defaulting to 1; the draft is resolved from Drafts.ALL on first use and
 * retried until found.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuildingRequirement extends SingleRequirement {
	private String draftId;
	private BuildingDraft draft;
	private int count;

	public BuildingRequirement(JSONObject data) throws JSONException {
		draftId = data.getString("id");
		count = data.optInt("count", 1);

		resolveDraft();
	}

	/**
	 * Keeps the first successful lookup; an unknown id leaves draft null so later calls try again.
	 */
	private void resolveDraft() {
		if (draft != null)
			return;

		if (Drafts.ALL.containsKey(draftId))
			draft = (BuildingDraft) Drafts.ALL.get(draftId);
	}

	@Override
	public boolean isFullfilled(City city) {
		resolveDraft();
		// Shadows the field; e.g. target 2 with three such buildings, one not working, counts 2
		// and passes.
		int count = 0;
		for (Building b : new SafeListAccessor<>(city.buildings.getBuildingsOfDraft(draft))) {
			if (b.isWorking())
				count++;
		}
		return count >= this.count;
	}

	@Override
	public String localize(Translator translator) {
		resolveDraft();
		return String.format(translator.translate(R.string.requirement_building),
				new DraftLocalizer(translator).getTitle(draft));
	}

}
