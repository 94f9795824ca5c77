package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Wire;

public final class WireList extends AbstractConnectionList<Wire> {
	@Override
	public final boolean hasConnection(Wire object) {
		// Any object that is not a Wire throws ClassCastException.
		return ((Wire) object).hasConnection();
	}
}
