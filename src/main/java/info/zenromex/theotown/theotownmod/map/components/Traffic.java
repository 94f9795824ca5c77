/*
 * Abstract city component whose only concrete behavior is reporting type 7.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Traffic extends CityComponent {

	@Override
	public final int getType() {
		return 7;
	}

}
