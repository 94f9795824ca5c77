/*
 * Tells whether a tile carries a wire; Build05SetUp hands it to the tutorial build mask, paired
 * with the step that advances the tutorial.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Build05WireCondition implements TutorialBuildMask.TileCondition {
    final Build05SetUp owner;

    Build05WireCondition(Build05SetUp owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // A tile counts once it carries a wire.
        return tile.wire != null;
    }
}
