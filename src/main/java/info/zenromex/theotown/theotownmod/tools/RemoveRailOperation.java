/*
 * Removes one rail from a tile as a step of the remove chain. It charges zero, removes the rail,
 * animates the tile and plays a destroy sound.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.soundsource.TileSoundSource;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;

final class RemoveRailOperation implements RemoveTool.RemoveOperation {
    final RemoveTool tool;

    RemoveRailOperation(RemoveTool tool) {
        this.tool = tool;
    }

    @Override
    public final boolean remove(Tile tile, int x, int y) {
        // The elevated rail goes first; a rail on the ground is taken when there is none.
        Rail rail = tile.rail[1] != null ? tile.rail[1] : tile.rail[0];
        // With both rail slots empty it returns false, so the next operation in the chain gets the
        // tile.
        if (rail != null) {
            tool.getBudget().spend(0, x, y);
            tool.modifier.remove(rail);
            tool.addDestructionAnimation(x, y);
            tool.soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new TileSoundSource(tool.city, x, y));
            return true;
        }
        return false;
    }
}
