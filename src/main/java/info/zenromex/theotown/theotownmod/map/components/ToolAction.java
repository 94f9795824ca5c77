package info.zenromex.theotown.theotownmod.map.components;

/**
 * Tool actions are additional buttons which are displayed by some {@link Tool}s.
 * 
 */
public abstract class ToolAction {

	public abstract int getIcon();

	public abstract String getId();

	/**
	 * Defaults are never pressed and always visible.
	 */
	public boolean isPressed() {
		return false;
	}

	public boolean isVisible() {
		return true;
	}

	public abstract void onClick();
}
