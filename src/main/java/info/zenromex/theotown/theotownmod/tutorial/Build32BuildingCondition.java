/*
 * Tile check that is met when the given tile has any building. Unlike Build08BuildingCondition, it
 * does not write that building into user_building.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Build32BuildingCondition implements TutorialBuildMask.TileCondition {

    final Build32SetUp owner;

    Build32BuildingCondition(Build32SetUp owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        return tile.building != null;
    }
}
