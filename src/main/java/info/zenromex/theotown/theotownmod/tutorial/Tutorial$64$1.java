package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Tutorial$64$1 implements TutorialBuildMask.TileCondition {
    final Tutorial$64 owner;

    Tutorial$64$1(Tutorial$64 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // Fulfilled once the tile no longer has a building.
        return tile.building == null;
    }
}
