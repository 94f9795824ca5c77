/*
 * Builds a SiteDraft for entries tagged "site". After loadDefaults only its "frames" are read,
 * then the draft is added to Drafts.SITES and returned.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.SiteDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class SiteDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"site"};
	}

	@Override
	public Draft load() throws JSONException {
		SiteDraft draft = new SiteDraft();
		loadDefaults(draft);
		draft.frames = loadFrames("frames");
		Drafts.SITES.add(draft);
		return draft;
	}
	
}
