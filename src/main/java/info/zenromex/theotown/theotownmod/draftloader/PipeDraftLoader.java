/*
 * Reads a "pipe" JSON draft into a PipeDraft and appends it to the global pipe list. Size defaults
 * to 1x1 and both prices default to 0 when absent.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class PipeDraftLoader extends DraftLoader {
    public final String[] getLoadingTags() {
        return new String[]{"pipe"};
    }

    public final Draft load() throws JSONException {
        PipeDraft draft = new PipeDraft();

        loadDefaults(draft);

        draft.frames = loadFrames("frames");

        draft.width = src.optInt("width", 1);
        draft.height = src.optInt("height", 1);

        draft.price = src.optInt("price", 0);
        draft.monthlyPrice = src.optInt("monthly price", 0);

        Drafts.PIPES.add(draft);

        return draft;
    }
}
