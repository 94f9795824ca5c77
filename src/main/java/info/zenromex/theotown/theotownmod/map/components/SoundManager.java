/*
 * Abstract city component of type 15 with pause and resume hooks.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class SoundManager extends CityComponent {

	@Override
	public final int getType() {
		return 15;
	}

	public abstract void pause();

	public abstract void resume();

}
