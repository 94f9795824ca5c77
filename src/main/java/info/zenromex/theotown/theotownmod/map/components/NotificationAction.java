package info.zenromex.theotown.theotownmod.map.components;

/**
 * NotificationActions are used by {@link Notification}s. They are buttons which can be
 * clicked by the player.
 * 
 */
public class NotificationAction {
	public int iconId;
	public int nameId;
	public String id;
	protected Runnable action;

	public NotificationAction(int iconId, int nameId, Runnable runnable, String id) {
		this.iconId = iconId;
		this.nameId = nameId;
		action = runnable;
		this.id = id;
	}

	public NotificationAction(int iconId, Runnable runnable) {
		// Uses -1 as nameId and null as id, as for the close and locate actions.
		this(iconId, -1, runnable, null);
	}

	public final Runnable getAction() {
		return action;
	}
}
