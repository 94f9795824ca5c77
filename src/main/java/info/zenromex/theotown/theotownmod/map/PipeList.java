/*
 * A pipe counts as connected exactly when the pipe itself reports having a connection.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Pipe;

public final class PipeList extends AbstractConnectionList<Pipe> {
    @Override
    public final boolean hasConnection(Pipe tileObject) {
        return tileObject.hasConnection();
    }
}
