package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Road;

public final class RoadList extends AbstractConnectionList {
    @Override
    public final boolean hasConnection(Object tileObject) {
        // Any set connection direction bit counts as a connection.
        return ((Road) tileObject).connectionDir != 0;
    }
}
