/*
 * Loads "disaster" drafts from only the common fields read by loadDefaults, and appends each to
 * Drafts.DISASTERS before returning it for registration in Drafts.ALL.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.DisasterDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class DisasterDraftLoader extends DraftLoader {

    @Override
    public String[] getLoadingTags() {
        return new String[]{"disaster"};
    }

    @Override
    public Draft load() throws JSONException {
        DisasterDraft draft = new DisasterDraft();
        loadDefaults(draft);

        Drafts.DISASTERS.add(draft);
        return draft;
    }
}
