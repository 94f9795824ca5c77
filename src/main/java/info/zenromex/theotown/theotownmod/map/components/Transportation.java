/*
 * Abstract city component whose only concrete behavior is reporting type 16.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Transportation extends CityComponent {

	@Override
	public final int getType() {
		return 16;
	}
}
