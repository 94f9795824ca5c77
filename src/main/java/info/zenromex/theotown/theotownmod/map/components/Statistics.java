/*
 * Abstract city component whose only concrete behavior is reporting type 17.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Statistics extends CityComponent {

	@Override
	public final int getType() {
		return 17;
	}

}
