/*
 * Builds a TaskDraft for entries tagged "task" from two optional arrays, "commands" and "actions",
 * turning each element into one Command or Action. The draft is only returned; it is not added to
 * any Drafts list here.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.TaskDraft;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskDraftLoader extends DraftLoader {
	@Override
	public String[] getLoadingTags() {
		return new String[] {"task"};
	}

	@Override
	public Draft load() throws JSONException {
		TaskDraft draft = new TaskDraft();
		loadDefaults(draft);
		// Both lists are always created, so an entry without "commands" or "actions" yields empty
		// lists, not null.
		draft.commands = new ArrayList<TaskDraft.Command>();
		if (src.has("commands")) {
			JSONArray commands = src.getJSONArray("commands");
			for (int i = 0; i<commands.length(); i++) {
				JSONObject cmdSrc = commands.getJSONObject(i);
				TaskDraft.Command cmd = new TaskDraft.Command();
				// "id" is required and getString throws JSONException if it is absent, while a
				// missing "task" leaves the field null.
				cmd.id = cmdSrc.getString("id");
				cmd.task = cmdSrc.optString("task", null);
				draft.commands.add(cmd);
			}
		}
		draft.actions = new ArrayList<TaskDraft.Action>();
		if (src.has("actions")) {
			JSONArray actions = src.getJSONArray("actions");
			for (int i = 0; i<actions.length(); i++) {
				JSONObject actionSrc = actions.getJSONObject(i);
				TaskDraft.Action a = new TaskDraft.Action();
				// Every action must carry a "requirement" object, or getJSONObject throws;
				// getRequirement converts it.
				a.requirement = getRequirement(actionSrc.getJSONObject("requirement"));
				a.task = actionSrc.optString("task", null);
				draft.actions.add(a);
			}
		}
		return draft;
	}
	
}
