/*
 * Builds a BusStopDraft: 1x1 size and zero prices by default, a required capacity and freshly
 * loaded influences, then adds it to Drafts.BUSSTOPS.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class BusStopDraftLoader extends DraftLoader {

	@Override
	public final String[] getLoadingTags() {
		return new String[] { "bus stop" };
	}

	@Override
	public final Draft load() throws JSONException {
		BusStopDraft draft = new BusStopDraft();

		super.loadDefaults(draft);

		draft.frames = super.loadFrames("frames");
		draft.width = src.optInt("width", 1);
		draft.height = src.optInt("height", 1);
		draft.price = src.optInt("price", 0);
		draft.monthlyPrice = src.optInt("monthly price", 0);
		// Capacity has no default, so a missing key throws a JSONException.
		draft.capacity = src.getInt("capacity");
		draft.influenceInduceVector = super.loadInfluences();

		Drafts.BUSSTOPS.add(draft);

		return draft;
	}
}
