/*
 * A road counts as connected when any bit of its connection direction mask is set.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Road;

public final class RoadList extends AbstractConnectionList<Road> {
    @Override
    public final boolean hasConnection(Road tileObject) {
        return tileObject.connectionDir != 0;
    }
}
