/*
 * Concrete city component whose only added behavior is its final type 8.
 */
package info.zenromex.theotown.theotownmod.map.components;

public class Water extends CityComponent {
	@Override
	public final int getType() {
		return 8;
	}
}
