package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Tutorial$62$1 implements TutorialBuildMask.TileCondition {

    final Tutorial$62 owner;

    Tutorial$62$1(Tutorial$62 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // A tile counts once any building stands on it.
        return tile.building != null;
    }
}
