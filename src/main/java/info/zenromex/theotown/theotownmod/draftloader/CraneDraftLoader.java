/*
 * Loads "crane" drafts from the common fields plus a frame list whose default handle is fixed, and
 * adds each one to Drafts.CRANES.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.CraneDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class CraneDraftLoader extends DraftLoader {

    @Override
    public String[] getLoadingTags() {
        return new String[]{"crane"};
    }

    @Override
    public Draft load() throws JSONException {
        CraneDraft draft = new CraneDraft();
        loadDefaults(draft);

        // Every crane frame defaults to handle (14, 11) whatever its size, instead of the
        // size-based default; a frame's own "handle x" or "handle y" still wins.
        draft.frames = loadFrames("frames", new ImageHandler() {
            @Override
            public int getHandleX(int srcWidth) {
                return 14;
            }

            @Override
            public int getHandleY(int srcWidth, int srcHeight) {
                return 11;
            }
        });

        Drafts.CRANES.add(draft);
        return draft;
    }
}
