package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

public final class GameStackEvent {
	/** When the stage entered the stack. */
	public static final int ENTER = 1, 
	/** When the stage will leave the stack. */
	LEAVE = 2, 
	/** To allow the stage to load resources. */
	PREPARE = 3, 
	/** To allow the stage to free resources. */
	DROP = 4,
	/** When the parent application has been started. */
	APP_ENTER = 5,
	/** When the parent application has been stopped. */
	APP_LEAVE = 6;

	/**
	 * Only event codes live here; instances can be created only inside this package.
	 */
	protected GameStackEvent() {
		
	}
}
