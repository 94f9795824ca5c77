/*
 * Builds a ZoneDraft for entries tagged "zone" from two frame sets, "border frames" and "road
 * border frames". The draft is returned but is not added to any Drafts list here.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.ZoneDraft;

import org.json.JSONException;

public final class ZoneDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"zone"};
	}

	@Override
	public Draft load() throws JSONException {
		ZoneDraft draft = new ZoneDraft();
		loadDefaults(draft);
		draft.borderFrames = loadFrames("border frames");
		draft.roadBorderFrames = loadFrames("road border frames");
		return draft;
	}
	
}
