package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Wire;

public final class WireList extends AbstractConnectionList {
	@Override
	public final boolean hasConnection(Object object) {
		// Any object that is not a Wire throws ClassCastException.
		return ((Wire) object).hasConnection();
	}
}
