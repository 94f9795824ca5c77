/*
 * Requires a feature draft to be unlocked; the feature is looked up by id in Drafts.ALL on first
 * use by any method and cached once found.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeatureRequirement extends SingleRequirement {
	private String featureId;
	private FeatureDraft feature;

	public FeatureRequirement(JSONObject data) throws JSONException {
		featureId = data.getString("id");
	}

	/**
	 * Unlike the base default, an unmet feature is never excused in sandbox mode, so
	 * DraftRequirement fails on it in every mode.
	 */
	@Override
	public boolean autoFullfilledInSandboxMode() {
		return false;
	}

	public FeatureDraft getFeature() {
		if (feature == null)
			feature = (FeatureDraft) Drafts.ALL.get(featureId);

		return feature;
	}

	@Override
	public boolean isFullfilled(City city) {
		if (feature == null)
			feature = (FeatureDraft) Drafts.ALL.get(featureId);

		// An id not in Drafts.ALL yields null, which counts as not fulfilled rather than failing.
		return feature != null && feature.isUnlocked();
	}

	@Override
	public String localize(Translator translator) {
		if (feature == null)
			feature = (FeatureDraft) Drafts.ALL.get(featureId);

		return String.format(translator.translate(R.string.requirement_feature),
				new DraftLocalizer(translator).getTitle(feature));
	}

	@Override
	public boolean isImportant() {
		return true;
	}
}
