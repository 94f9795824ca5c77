/*
 * Handles whatever sits on the road that tile.getRoad(0) returns, as one step of the remove chain.
 * If that road carries a bus stop, only the bus stop is removed and the road stays. Otherwise the
 * road itself is removed. Both paths charge zero, animate the tile, play a destroy sound and
 * return true, so later operations skip this tile.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.soundsource.TileSoundSource;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;

final class RemoveFirstRoadOperation implements RemoveTool.RemoveOperation {

    final RemoveTool tool;

    RemoveFirstRoadOperation(RemoveTool tool) {
        this.tool = tool;
    }

    @Override
    public final boolean remove(Tile tile, int x, int y) {
        Road road = tile.getRoad(0);
        if (road != null) {
            BusStop busStop = road.busStop;
            // The bus stop goes first, so removing the road under it takes a further drag.
            if (busStop != null) {
                tool.getBudget().spend(0, x, y);
                tool.modifier.remove(busStop, x, y);
                tool.addDestructionAnimation(x, y);
                tool.soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new TileSoundSource(tool.city, x, y));
            } else {
                tool.getBudget().spend(0, x, y);
                // The road's own level is passed, not the index 0 that was used to fetch it.
                tool.modifier.removeRoad(tile, x,  y, road.level);
                tool.addDestructionAnimation(x, y);
                tool.soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new TileSoundSource(tool.city, x, y));
            }
            return true;
        }
        return false;
    }
}
