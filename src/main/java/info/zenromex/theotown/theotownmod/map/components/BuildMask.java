/*
 * Abstract city component that decides per tile coordinate whether building access is granted and
 * whether the tile is clickable.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class BuildMask extends CityComponent {

	abstract public boolean accessGranted(int x, int y);

	abstract public boolean isClickable(int x, int y);

	@Override
	public final int getType() {
		return TYPE_BUILDMASK;
	}
}
