/*
 * Reads an "influence" JSON draft into an InfluenceDraft: common fields come from loadDefaults,
 * then the influence vector from loadInfluences.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.InfluenceDraft;

import org.json.JSONException;

public final class InfluenceDraftLoader extends DraftLoader {
    public final String[] getLoadingTags() {
        return new String[]{"influence"};
    }

    public final Draft load() throws JSONException {
        InfluenceDraft draft = new InfluenceDraft();
        loadDefaults(draft);
        draft.induceVector = loadInfluences();
        return draft;
    }
}
