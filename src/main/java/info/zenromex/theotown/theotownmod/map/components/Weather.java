/*
 * Abstract city component whose only concrete behavior is reporting type 12.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Weather extends CityComponent {

	@Override
	public final int getType() {
		return 12;
	}

}
