/*
 * Builds a TreeDraft for entries tagged "tree" and adds it to Drafts.TREES. Its influence vector
 * starts from the "$inf.default" draft's vector and passes through loadInfluences; frames per tree
 * and auto build are read as well.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.InfluenceDraft;
import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import org.json.JSONException;

public final class TreeDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"tree"};
	}

	@Override
	public Draft load() throws JSONException {
		TreeDraft draft = new TreeDraft();
		loadDefaults(draft);
		draft.frames = loadFrames("frames");
		// The cast requires the "$inf.default" entry to be an InfluenceDraft; its vector is the
		// starting value handed to loadInfluences on the next line.
		draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.default")).induceVector;
		draft.influenceInduceVector = loadInfluences(draft.influenceInduceVector);
		draft.framesPerTree = src.getInt("frames per tree");
		// "auto build" is true unless the entry says otherwise.
		draft.autoBuild = src.optBoolean("auto build", true);
		Drafts.TREES.add(draft);
		return draft;
	}
	
}
