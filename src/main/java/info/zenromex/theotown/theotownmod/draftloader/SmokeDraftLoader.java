/*
 * Builds a SmokeDraft for entries tagged "smoke". It loads frames with a custom image handle,
 * reads speed and scale, and adds the draft to Drafts.SMOKES.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class SmokeDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"smoke"};
	}

	@Override
	public Draft load() throws JSONException {
		SmokeDraft draft = new SmokeDraft();
		loadDefaults(draft);
		// The handle sits at the horizontal centre and the bottom edge of each image; for example,
		// a 16x24 image gets handle (8, 24).
		draft.frames = loadFrames("frames", new ImageHandler() {
			@Override
			public int getHandleX(int w) {
				return w/2;
			}
			
			@Override
			public int getHandleY(int w, int h) {
				return h;
			}
		});
		// Both factors default to 1 when the key is absent or not numeric, and the double is
		// narrowed to float.
		draft.speed = (float) src.optDouble("speed", 1);
		draft.scale = (float) src.optDouble("scale", 1);
		Drafts.SMOKES.add(draft);
		return draft;
	}
	
}
