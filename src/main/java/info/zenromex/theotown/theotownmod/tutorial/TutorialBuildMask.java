package info.zenromex.theotown.theotownmod.tutorial;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.BuildMask;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

/**
 * Build mask of the tutorial's stages: only the added tiles can be built on and clicked. Once the
 * condition holds for every added tile, onConditionFulfilled runs, once.
 */
public final class TutorialBuildMask extends BuildMask {

    /**
     * A test a stage applies to each of its tiles.
     */
    public interface TileCondition {
        boolean isFulfilled(Tile tile);
    }

    /**
     * Holds once the tile carries a road.
     */
    public class RoadCondition implements TileCondition {
        @Override
        public boolean isFulfilled(Tile tile) {
            return tile.hasRoad();
        }
    }

    /**
     * Tiles packed as x << 16 | y. Without places the city grows anywhere (a stage that waits for
     * the first houses marks no tiles); without clickable places the user clicks nowhere.
     */
    public IntList places;
    public IntList clickablePlaces;
    public TileCondition condition;
    public Runnable onConditionFulfilled;

    public void addTile(int x, int y) {
        if (places == null) {
            places = new IntList();
        }
        if (clickablePlaces == null) {
            clickablePlaces = new IntList();
        }
        places.add(x << 16 | y);
        clickablePlaces.add(x << 16 | y);
    }

    public void addTiles(int x, int y, int width, int height) {
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                addTile(i, j);
            }
        }
    }

    public void setCondition(TileCondition condition, Runnable onConditionFulfilled) {
        this.condition = condition;
        this.onConditionFulfilled = onConditionFulfilled;
    }

    public TileCondition getZoneCondition(final Zone zone) {
        return new TileCondition() {
            @Override
            public boolean isFulfilled(Tile tile) {
                return tile.zone == zone;
            }
        };
    }

    private static boolean contains(IntList list, int x, int y) {
        if (list != null) {
            for (int i = 0; i < list.size; i++) {
                if (list.data[i] == (x << 16 | y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean accessGranted(int x, int y) {
        return places == null || contains(places, x, y);
    }

    @Override
    public boolean isClickable(int x, int y) {
        return contains(clickablePlaces, x, y);
    }

    @Override
    public void update() {
        if (condition == null || places == null) {
            return;
        }
        for (int i = 0; i < places.size; i++) {
            int place = places.data[i];
            if (!condition.isFulfilled(city.getTile(place >>> 16, place & 0xFFFF))) {
                return;
            }
        }
        // Cleared first, because the runnable usually sets up the next stage on this mask.
        Runnable fulfilled = onConditionFulfilled;
        condition = null;
        onConditionFulfilled = null;
        if (fulfilled != null) {
            fulfilled.run();
        }
    }
}
