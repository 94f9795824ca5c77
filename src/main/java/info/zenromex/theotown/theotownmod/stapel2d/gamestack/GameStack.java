package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of stages; only the top one is shown and updated. push and pop change the stack at
 * once and may be called from anywhere, even from inside a stage. The stage calls (prepare, enter,
 * leave, drop) all happen on the frame thread in update(): a stage is prepared and entered when it
 * first is the top, left when it is covered or removed, and dropped once it is removed for good.
 * A stage that is pushed again after it was dropped is prepared again.
 */
public final class GameStack {

	/**
	 * The stages from bottom to top. Guarded by this stack.
	 */
	public final List<Stage> stages = new ArrayList<Stage>();

	/**
	 * False while the app window has no focus; the game is simulated only while it is true.
	 */
	public volatile boolean inFocus = true;

	/**
	 * Popped stages that still have to be left or dropped. Guarded by this stack.
	 */
	private final List<Stage> removed = new ArrayList<Stage>();
	/**
	 * Stages prepared and not dropped yet. Frame thread only.
	 */
	private final List<Stage> prepared = new ArrayList<Stage>();
	/**
	 * Unstarted threads to start when the app is left. Guarded by this stack.
	 */
	private final List<Thread> leaveAppHooks = new ArrayList<Thread>();

	/**
	 * The entered stage, or null.
	 */
	private Stage current;
	/**
	 * Set to leave and enter the current stage again in the next update.
	 */
	private boolean refresh;

	/**
	 * Puts a stage on top and binds it to this stack. It is prepared and entered in the next update.
	 */
	public void push(Stage stage) {
		synchronized (this) {
			stages.add(stage);
		}
		stage.bind(this);
	}

	/**
	 * Removes the top stage, if there is one. The stage keeps its binding.
	 */
	public synchronized void pop() {
		if (!stages.isEmpty()) {
			removed.add(stages.remove(stages.size() - 1));
		}
	}

	/**
	 * Removes all stages; an empty stack ends the app after the current frame.
	 */
	public synchronized void popAll() {
		while (!stages.isEmpty()) {
			removed.add(stages.remove(stages.size() - 1));
		}
	}

	/**
	 * @return The top stage or null if the stack is empty.
	 */
	public synchronized Stage peek() {
		return stages.isEmpty() ? null : stages.get(stages.size() - 1);
	}

	/**
	 * Leaves and enters the current stage again in the next update, so it rebuilds its screen.
	 */
	public synchronized void refreshCurrentStage() {
		refresh = true;
	}

	public synchronized void addLeaveAppHook(Thread hook) {
		leaveAppHooks.add(hook);
	}

	public synchronized void removeLeaveAppHook(Thread hook) {
		leaveAppHooks.remove(hook);
	}

	/**
	 * Called on the UI thread when the app is paused, after the frame thread has stopped. Starts
	 * each leave-app hook once and leaves the current stage; the next update enters it again.
	 */
	public void onPauseApp() {
		List<Thread> hooks;
		Stage left;
		synchronized (this) {
			hooks = new ArrayList<Thread>(leaveAppHooks);
			leaveAppHooks.clear();
			left = current;
			current = null;
		}
		if (left != null) {
			left.leave();
		}
		for (Thread hook : hooks) {
			hook.start();
		}
	}

	/**
	 * One frame: brings the stage calls up to date, updates the top stage, and then leaves and
	 * drops what was popped during the frame. A stage that changes the stack while it is prepared
	 * or entered is not updated before the stack has settled.
	 */
	public void update() {
		settle(true);
		Stage top = peek();
		if (top != null && top == current) {
			top.update();
		}
		settle(false);
	}

	/**
	 * Runs one stage call at a time and looks at the stack again after each, since any call may
	 * push or pop. Removed stages are handled first; with enterTop the top stage is then prepared
	 * and entered.
	 */
	private void settle(boolean enterTop) {
		while (true) {
			Stage stage = null;
			boolean stacked = false;
			synchronized (this) {
				if (!removed.isEmpty()) {
					stage = removed.remove(0);
					stacked = stages.contains(stage);
				}
			}
			if (stage != null) {
				if (stage == current) {
					current = null;
					stage.leave();
				}
				// A stage pushed again before this is handled stays prepared
				if (!stacked && prepared.remove(stage)) {
					stage.drop();
				}
				continue;
			}
			if (!enterTop) {
				break;
			}

			Stage top = peek();
			if (top == null) {
				break;
			}
			if (top != current) {
				if (current != null) {
					Stage covered = current;
					current = null;
					covered.leave();
				} else if (!prepared.contains(top)) {
					prepared.add(top);
					top.prepare();
				} else {
					synchronized (this) {
						refresh = false;
					}
					current = top;
					top.enter();
				}
				continue;
			}

			boolean again;
			synchronized (this) {
				again = refresh;
				refresh = false;
			}
			if (!again) {
				break;
			}
			current = null;
			top.leave();
			current = top;
			top.enter();
		}
	}
}
