package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Tutorial$29$1 implements TutorialBuildMask.TileCondition {
    final Tutorial$29 owner;

    Tutorial$29$1(Tutorial$29 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // Stores each checked tile's building, even null, as a side effect, so later stages can
        // focus on it.
        owner.tutorial.user_building = tile.building;
        return owner.tutorial.user_building != null;
    }
}
