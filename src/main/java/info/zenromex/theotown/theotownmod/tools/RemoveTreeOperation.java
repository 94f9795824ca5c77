/*
 * Removes a tree as one step of the remove chain. It charges zero, removes by coordinates only,
 * queues an animation and plays a destroy sound. It returns true only when the tile had a tree.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.soundsource.TileSoundSource;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;

final class RemoveTreeOperation implements RemoveTool.RemoveOperation {

    final RemoveTool tool;

    RemoveTreeOperation(RemoveTool tool) {
        this.tool = tool;
    }

    @Override
    public final boolean remove(Tile tile, int x, int y) {
        if (tile.tree != null) {
            tool.getBudget().spend(0, x, y);
            tool.modifier.remove(x, y);
            tool.addDestructionAnimation(x, y);
            tool.soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new TileSoundSource(tool.city, x, y));
            return true;
        }
        return false;
    }
}
