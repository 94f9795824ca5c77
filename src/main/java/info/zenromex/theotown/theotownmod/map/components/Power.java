/*
 * Abstract city component of type 5 that reports an occupation count for each map position.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Power extends CityComponent {

	public abstract int getOccupationCount(int x, int y);

	@Override
	public final int getType() {
		return 5;
	}

}
