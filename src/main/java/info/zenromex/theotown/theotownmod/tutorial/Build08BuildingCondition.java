/*
 * Tile check that stores the tile's building in the tutorial's user_building and is met when that
 * building is not null, so Build09Update can follow it later.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Build08BuildingCondition implements TutorialBuildMask.TileCondition {
    final Build08SetUp owner;

    Build08BuildingCondition(Build08SetUp owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        owner.tutorial.user_building = tile.building;
        return owner.tutorial.user_building != null;
    }
}
