/*
 * Tile-dialog provider that decides whether the selected tile carries a bridge, judging only from
 * the tile's roads. setContext picks the road and sets the flag that canHandle later returns, so
 * setContext must run before canHandle.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.Dialog;

public final class BridgeInformation extends TileInformationProvider {
    private boolean isBridge;
    private Road road;

    @Override
    public final boolean canHandle() {
        return isBridge;
    }

    @Override
    public final boolean isMutualExclusive() {
        return false;
    }

    @Override
    public final void setContext(City city, Tile tile, int x, int y) {
        super.setContext(city, tile, x, y);

        // The level 1 road is taken first. A level 0 road counts only when its dLevel is nonzero,
        // so a plain ground road leaves road null and isBridge false.
        road = tile.getRoad(1);
        if (road == null) {
            road = tile.getRoad(0);
            if (road != null && road.dLevel == 0)
                road = null;
        }
        isBridge = road != null;
    }

    @Override
    public final void finish(Dialog dialog, Stapel2DGameContext context, Setter<Stage> stageVisitor) {
        super.finish(dialog, context, stageVisitor);
    }
}
