/*
 * Build mask condition for the removal stage: a tile counts as done once it holds no building at
 * all.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Build33ClearedCondition implements TutorialBuildMask.TileCondition {
    final Build33SetUp owner;

    Build33ClearedCondition(Build33SetUp owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        return tile.building == null;
    }
}
