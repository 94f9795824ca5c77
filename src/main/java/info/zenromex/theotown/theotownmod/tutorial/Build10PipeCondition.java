/*
 * Tile condition that Build10SetUp pairs with runNextStage in the build mask, judging each tile by
 * its pipe field alone.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Build10PipeCondition implements TutorialBuildMask.TileCondition {

    final Build10SetUp owner;

    Build10PipeCondition(Build10SetUp owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // A tile counts once it carries a pipe.
        return tile.pipe != null;
    }
}
