/*
 * Task draft holds actions, each a task paired with a requirement, and commands, each an id paired
 * with a task.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.draft.requirement.DraftRequirement;

import java.util.List;

public final class TaskDraft extends Draft {
	
	public List<Action> actions;
	public List<Command> commands;
	
	public static final class Action {
		public String task;
		public DraftRequirement requirement;
	}
	
	public static final class Command {
		public String id;
		public String task;
	}
}
