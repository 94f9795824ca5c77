package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Tutorial$23$1 implements TutorialBuildMask.TileCondition {
    final Tutorial$23 owner;

    Tutorial$23$1(Tutorial$23 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // A tile counts once it carries a wire.
        return tile.wire != null;
    }
}
