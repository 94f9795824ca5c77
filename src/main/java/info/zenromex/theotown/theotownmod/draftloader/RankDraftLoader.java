/*
 * Reads a "rank" JSON draft into a RankDraft and appends it to the global rank list.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class RankDraftLoader extends DraftLoader {
    public final String[] getLoadingTags() {
        return new String[]{"rank"};
    }

    public final Draft load() throws JSONException {
        RankDraft draft = new RankDraft();
        loadDefaults(draft);
        draft.frames = loadFrames("frames");
        // xp is required; the award defaults to 0 and the achievement id to null.
        draft.xp = src.getInt("xp");
        draft.award = src.optInt("award", 0);
        // The ordinal is the number of ranks loaded before this one, so ranks are numbered 0, 1, 2
        // in load order.
        draft.ordinal = Drafts.RANKS.size();
        draft.achievementId = src.optString("achievement", null);

        Drafts.RANKS.add(draft);

        return draft;
    }
}
