/*
 * Requires the city to have reached at least a given rank, comparing the ordinal of the city's
 * rank with that of the rank draft named in JSON, which is resolved lazily from Drafts.ALL.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankRequirement extends SingleRequirement {
	String rankId;
	RankDraft rank;

	public RankRequirement(JSONObject data) throws JSONException {
		rankId = data.getString("id");
	}

	/**
	 * Repeats the base default: an unmet rank is excused in sandbox mode.
	 */
	@Override
	public boolean autoFullfilledInSandboxMode() {
		return true;
	}

	private void resolveDraft() {
		if (rank != null)
			return;

		if(Drafts.ALL.containsKey(rankId))
			rank = (RankDraft) Drafts.ALL.get(rankId);
	}

	public RankDraft getRank() {
		resolveDraft();
		return rank;
	}

	@Override
	public boolean isFullfilled(City city) {
		resolveDraft();
		// An unresolved id is treated as an error here rather than as unmet.
		if (rank == null)
			throw new IllegalStateException("Rank " + rankId + " could not be resolved");
		return city.rank.ordinal >= rank.ordinal;
	}

	@Override
	public String localize(Translator translator) {
		resolveDraft();
		// The format receives the rank title looked up by id and the rank ordinal.
		return String.format(translator.translate(R.string.requirement_rank),
				new DraftLocalizer(translator).getTitle(rankId), rank.ordinal);
	}
}
