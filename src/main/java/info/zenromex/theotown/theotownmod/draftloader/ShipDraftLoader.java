/*
 * Builds a ShipDraft for entries tagged "ship". It runs loadDefaults, then reads the frames and
 * the length, and adds the draft to Drafts.SHIPS before returning it.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.ShipDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class ShipDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"ship"};
	}

	@Override
	public Draft load() throws JSONException {
		ShipDraft draft = new ShipDraft();
		loadDefaults(draft);
		draft.frames = loadFrames("frames");
		// A missing or non-numeric "length" falls back to 1.
		draft.length = src.optInt("length", 1);
		Drafts.SHIPS.add(draft);
		return draft;
	}
	
}
