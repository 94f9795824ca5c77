package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;

final class Tutorial$34$1 implements TutorialBuildMask.TileCondition {

    final Tutorial$34 owner;

    Tutorial$34$1(Tutorial$34 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isFulfilled(Tile tile) {
        // A tile counts once it carries a pipe.
        return tile.pipe != null;
    }
}
