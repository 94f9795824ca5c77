/*
 * Removes the building on a tile as one step in the remove tool's per-tile chain. Non-RCI
 * buildings refund half the price the budget gives for their draft. RCI buildings earn zero. The
 * credit is placed at the building's centre. The building is then removed, a destruction animation
 * is queued for every tile it covers, and a destroy sound plays at the building.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;

final class RemoveBuildingOperation implements RemoveTool.RemoveOperation {
    final RemoveTool tool;

    RemoveBuildingOperation(RemoveTool tool) {
        this.tool = tool;
    }

    @Override
    public final boolean remove(Tile tile, int x, int y) {
        Building building = tile.building;
        if (building != null) {
            // A locked building stays in place, but the method still returns true. The chain
            // therefore stops and nothing beneath it is removed from this tile.
            if (!building.isLocked()) {
                if (!building.draft.zone.isRCI()) {
                    // The earn position is the footprint centre. For x=10 and width 3 it is 10 +
                    // 1.5 - 0.5 = 11, the middle tile; width 2 gives 10.5, between the two tiles.
                    tool.getBudget().earn(tool.getBudget().getPrice(building.draft, 1) / 2, building.x + (float) building.draft.width / 2 - 0.5f, building.y + (float) building.draft.height / 2 - 0.5f);
                } else {
                    tool.getBudget().earn(0, building.x + (float) building.draft.width / 2 - 0.5f, building.y + (float) building.draft.height / 2 - 0.5f);
                }
                tool.modifier.remove(building);
                tool.addDestructionAnimation(building.x, building.y, building.draft.width, building.draft.height);

                tool.soundManager.playOnce(Resources.SOUND_DESTROY, SoundType.GAME, new BuildingSoundSource(tool.city, building));
            }
            return true;
        }
        return false;
    }
}
