/*
 * Abstract city component that lists its disasters and can trigger a flash or a quake on demand.
 */
package info.zenromex.theotown.theotownmod.map.components;

import java.util.List;

public abstract class Catastrophe extends CityComponent {
	public abstract List<Disaster> getDisasters();

	public abstract void issueFlash();

	public abstract void issueQuake();

	@Override
	public final int getType() {
		return TYPE_CATASTROPHE;
	}
}
