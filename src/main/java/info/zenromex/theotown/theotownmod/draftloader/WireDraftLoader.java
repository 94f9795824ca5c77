/*
 * Builds a WireDraft for entries tagged "wire". It reads size, spacing limits and prices, then
 * adds the draft to Drafts.WIRES.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class WireDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"wire"};
	}

	@Override
	public Draft load() throws JSONException {
		WireDraft draft = new WireDraft();
		loadDefaults(draft);
		draft.frames = loadFrames("frames");
		// Width and height default to 1 and both prices to 0. "spacing" and "max spacing" below
		// are mandatory: getInt throws JSONException if either is absent.
		draft.width = src.optInt("width", 1);
		draft.height = src.optInt("height", 1);
		draft.spacing = src.getInt("spacing");
		draft.maxSpacing = src.getInt("max spacing");
		draft.price = src.optInt("price", 0);
		draft.monthlyPrice = src.optInt("monthly price", 0);
		Drafts.WIRES.add(draft);
		return draft;
	}
	
}
