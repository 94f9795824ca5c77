package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

public abstract class Stage {

	public GameStack stack;

	/**
	 * Bind the stage to a game stack.
	 * 
	 * @param stack
	 */
	protected void bind(GameStack stack) {
		this.stack = stack;
	}

	public abstract void drop();

	public abstract void enter();

	/**
	 * @return true if the stage is bound to a game stack.
	 */
	protected final boolean isBound() {
		// True once bind has been given a non-null stack; bind(null) makes the stage unbound
		// again.
		return stack != null;
	}

	public abstract void leave();

	public abstract void prepare();

	public abstract void update();

}
