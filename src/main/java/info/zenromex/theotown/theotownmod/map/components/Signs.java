package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.objects.Sign;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;

/**
 * City component that holds and draws the signs on the map.
 * 
 */
public abstract class Signs extends CityComponent {

	/**
	 * Signs are added and removed as objects, and looked up by map position.
	 */
	public abstract void addSign(Sign sign);

	public abstract void drawSigns(Engine engine, boolean border);

	public abstract Sign getSignAt(int x, int y);

	@Override
	public final int getType() {
		// The component type id is fixed at 18 and final.
		return 18;
	}

	public abstract void removeSign(Sign sign);
}
