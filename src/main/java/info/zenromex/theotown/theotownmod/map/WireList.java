/*
 * Adapts the generic connection list to wires, asking each Wire whether it is connected.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Wire;

public final class WireList extends AbstractConnectionList<Wire> {
	@Override
	public final boolean hasConnection(Wire object) {
		return object.hasConnection();
	}
}
