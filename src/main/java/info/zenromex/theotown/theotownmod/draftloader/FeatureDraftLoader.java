/*
 * Loads feature drafts and adds each to Drafts.FEATURES and to Drafts.SKU_TO_FEATURE under its
 * sku. load keeps only the raw "unlocks" ids, because the target features may not exist yet. After
 * all plugins are loaded, afterLoading resolves those ids into unlocks, then derives each
 * feature's unlockedBy from the other features' unlocks.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class FeatureDraftLoader extends DraftLoader {

    @Override
    public String[] getLoadingTags() {
        return new String[]{"feature"};
    }

    @Override
    public void afterLoading() {
        super.afterLoading();

        // Ids with no draft are dropped without error, and a draft that is not a FeatureDraft
        // fails the cast; if no id resolves, unlocks keeps its prior value.
        for (FeatureDraft draft : Drafts.FEATURES) {
            if (draft.unlocksIds != null) {
                List<FeatureDraft> unlocks = new ArrayList<>(draft.unlocksIds.length);
                for (String id : draft.unlocksIds) {
                    FeatureDraft featureDraft = (FeatureDraft) Drafts.ALL.get(id);
                    if (featureDraft != null)
                        unlocks.add(featureDraft);
                }

                if (!unlocks.isEmpty())
                    draft.unlocks = unlocks.toArray(new FeatureDraft[unlocks.size()]);
            }
        }

        // Reverse pass: a feature gets each distinct other feature whose unlocks contain it, added
        // once thanks to the break; every pair is compared, so cost grows with the square of the
        // feature count.
        for (FeatureDraft draft : Drafts.FEATURES) {
            List<FeatureDraft> unlocks = new ArrayList<>();
            for (FeatureDraft otherDraft : Drafts.FEATURES) {
                if (draft.equals(otherDraft) || otherDraft.unlocks == null)
                    continue;

                for (int j = 0; j < otherDraft.unlocks.length; ++j) {
                    if (otherDraft.unlocks[j].equals(draft)) {
                        unlocks.add(otherDraft);
                        break;
                    }
                }
            }

            if (!unlocks.isEmpty()) {
                draft.unlockedBy = unlocks.toArray(new FeatureDraft[unlocks.size()]);
            }
        }
    }

    @Override
    public Draft load() throws JSONException {
        FeatureDraft draft = new FeatureDraft();
        loadDefaults(draft);

        draft.sku = src.optString("sku", null);
        draft.event = src.optString("event", null);
        draft.buyable = src.optBoolean("buyable", false);
        draft.cityBound = src.optBoolean("city bound", false);
        draft.consumable = src.optBoolean("consumable", false);

        if (src.has("unlocks")) {
            JSONArray unlocks = src.getJSONArray("unlocks");

            draft.unlocksIds = new String[unlocks.length()];
            for (int i = 0; i < unlocks.length(); ++i)
                draft.unlocksIds[i] = unlocks.getString(i);
        }

        // A missing "money" gives 0.
        draft.ingameMoney = src.optInt("money");

        // "final" defaults to true, unlike the other flags here.
        draft.isFinal = src.optBoolean("final", true);
        draft.diamonds = src.optInt("diamonds", 0);
        draft.priceDiamonds = src.optInt("price diamonds", 0);
        draft.frames = loadFrames("frames");
        draft.time = src.optInt("time", 0);

        Drafts.FEATURES.add(draft);
        Drafts.SKU_TO_FEATURE.put(draft.sku, draft);
        return draft;
    }
}
