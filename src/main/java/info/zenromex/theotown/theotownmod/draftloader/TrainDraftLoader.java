/*
 * Builds a TrainDraft for entries tagged "train". It reads the frames and a mandatory capacity,
 * then adds the draft to Drafts.TRAINS.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.TrainDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class TrainDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"train"};
	}

	@Override
	public Draft load() throws JSONException {
		TrainDraft draft = new TrainDraft();
		loadDefaults(draft);
		draft.frames = loadFrames("frames");
		// "capacity" has no default: getInt throws JSONException when it is missing or not a
		// number, and the draft is then never registered.
		draft.capacity = src.getInt("capacity");
		Drafts.TRAINS.add(draft);
		return draft;
	}
	
}
