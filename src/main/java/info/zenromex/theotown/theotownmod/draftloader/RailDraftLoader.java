/*
 * Reads a "rail" JSON draft into a RailDraft and appends it to the global rail list. Rails default
 * to on ground. Elevated ones must give pile frames, pile height and pile distance and get ground
 * level 1; on-ground ones get pile height 0 and ground level 0.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class RailDraftLoader extends DraftLoader {
    public final String[] getLoadingTags() {
        return new String[]{"rail"};
    }

    public final Draft load() throws JSONException {
        RailDraft draft = new RailDraft();

        loadDefaults(draft);

        draft.frames = loadFrames("frames");

        draft.onGround = src.optBoolean("on ground", true);

        if (!draft.onGround) {
            draft.pileFrames = loadFrames("pile frames");
            draft.pileHeight = src.getInt("pile height");
            draft.pileDistance = src.getInt("pile distance");
            draft.groundLevel = 1;
        } else {
            draft.pileHeight = 0;
            draft.groundLevel = 0;
        }

        // Both prices are required; getInt throws when either is missing.
        draft.price = src.getInt("price");
        draft.monthlyPrice = src.getInt("monthly price");

        Drafts.RAILS.add(draft);

        return draft;
    }
}
