/*
 * Loads helicopter, rocket and airplane drafts with one loader. The draft's "type" picks
 * flyingType 0, 1 or 2; frames and an optional animation list are then read. Every kind is added
 * to Drafts.HELICOPTERS.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.FlyingObjectDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class FlyingObjectDraftLoader extends DraftLoader {

    @Override
    public String[] getLoadingTags() {
        return new String[]{"helicopter", "rocket", "airplane"};
    }

    @Override
    public Draft load() throws JSONException {
        FlyingObjectDraft draft = new FlyingObjectDraft();
        loadDefaults(draft);

        final String type = src.getString("type");
        // Reads "type" again because loadDefaults falls back to a default; here it is required,
        // and getString throws when it is absent.
        switch (type) {
            case "helicopter":
                draft.flyingType = 0;
                break;
            case "rocket":
                draft.flyingType = 1;
                break;
            case "airplane":
                draft.flyingType = 2;
                break;
            default:
                throw new JSONException("Could not recognize flying object of type " + draft.type);
        }

        draft.frames = loadFrames("frames");

        // Animation ids must refer to animation drafts loaded earlier; without the key, animation
        // keeps its prior value.
        if (src.has("animation"))
            draft.animation = loadAnimations("animation");

        Drafts.HELICOPTERS.add(draft);
        return draft;
    }
}
