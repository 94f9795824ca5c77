package info.zenromex.theotown.theotownmod.resources;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton of the one-time tasks the player is told about. Whether a task is completed is kept in
 * SharedPreferences, so a completed task's dialog is never shown again.
 */
public final class TaskManager {

	private static TaskManager instance;

	private Context context;
	/**
	 * Each Task adds itself in its constructor, so this list must stay declared above the tasks.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	public final Task TASK_REACH_RANK = new Task("reach rank");
	public final Task TASK_OPEN_WORLD = new Task("open world");
	public final Task TASK_CHOSE_SHADER = new Task("chose shader");
	public final Task TASK_OLD_PLAYER_REWARD = new Task("old player reward");
	public final Task TASK_RATE = new Task("rate");

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		if (instance == null)
			instance = new TaskManager();
		return instance;
	}

	/**
	 * Must run before complete(), which stores through the context. Tasks not yet stored load as
	 * not completed.
	 */
	public final synchronized void init(Context context) {
		this.context = context;
		SharedPreferences data = context.getSharedPreferences("info.zenromex.theotown.theotownmod.tasks", 0);
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			task.completed = data.getBoolean(task.id, false);
		}
	}

	private synchronized void save() {
		SharedPreferences.Editor data = context.getSharedPreferences("info.zenromex.theotown.theotownmod.tasks", 0).edit();
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			data.putBoolean(task.id, task.completed);
		}
		data.apply();
	}

	public final class Task {
		public boolean completed;
		private String id;

		private Task(String id) {
			this.id = id;
			tasks.add(this);
		}

		/**
		 * Marks the task completed and stores that at once.
		 */
		public final void complete() {
			completed = true;
			TaskManager.this.save();
		}
	}
}
