/*
 * Supplies a Texture's size, unit count and pixel upload; start just runs load.
 */
package info.zenromex.theotown.theotownmod.stapel2d.drawing;

public abstract class TextureSource {
	public Texture texture;

	protected abstract int getHeight();

	public int getUnits() {
		return 1;
	}

	protected abstract int getWidth();

	protected abstract void load();

	final void start() {
		load();
	}
}
