/*
 * Removes a tile's wire as one step of the remove chain. It refunds part of the wire's price,
 * removes the wire, animates the tile, plays a destroy sound and returns true. A tile with no wire
 * returns false.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.soundsource.TileSoundSource;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;

final class RemoveWireOperation implements RemoveTool.RemoveOperation {
    final RemoveTool tool;

    RemoveWireOperation(RemoveTool tool) {
        this.tool = tool;
    }

    @Override
    public final boolean remove(Tile tile, int x, int y) {
        Wire wire = tile.wire;
        if (wire != null) {
            // The refund is half the wire draft price, credited at the tile itself.
            tool.getBudget().earn(wire.draft.price / 2, x, y);
            tool.modifier.remove(wire, x, y);
            tool.addDestructionAnimation(x, y);
            tool.soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new TileSoundSource(tool.city, x, y));
            return true;
        }
        return false;
    }
}
