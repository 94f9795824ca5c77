/*
 * Reads a "pressure" JSON draft into a PressureDraft holding three float vectors: weights,
 * tolerances and neutrals. Each must be a JSON array of exactly 18 numbers.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.PressureDraft;

import org.json.JSONArray;
import org.json.JSONException;

public final class PressureDraftLoader extends DraftLoader {
    private float[] loadPressureArray(String tag) throws JSONException {
        JSONArray arr = this.src.getJSONArray(tag);

        float[] dst = new float[18];

        // Size is checked before copying, so a shorter or longer array fails instead of being
        // padded or cut.
        if (18 != arr.length())
            throw new JSONException("Wrong vector size in draft");

        for (int i = 0; i < arr.length(); ++i)
            dst[i] = (float) arr.getDouble(i);

        return dst;
    }

    public final String[] getLoadingTags() {
        return new String[]{"pressure"};
    }

    public final Draft load() throws JSONException {
        PressureDraft draft = new PressureDraft();
        loadDefaults(draft);

        // Errors from the vectors, including a missing key, are rethrown with the draft id;
        // failures inside loadDefaults stay unwrapped.
        try {
            draft.weights = loadPressureArray("weights");
            draft.tolerances = loadPressureArray("tolerances");
            draft.neutrals = loadPressureArray("neutrals");
            return draft;
        } catch (JSONException exc) {
            throw new JSONException("In PressureDraft " + draft.id + ": " + exc.toString());
        }
    }
}
