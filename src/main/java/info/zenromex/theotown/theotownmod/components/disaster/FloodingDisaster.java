/*
 * Simulates a flood around one tile. Issuing it records the centre, a random duration and the
 * city's water tile count. Each update then turns nearby land into water, later drains it, and at
 * the end restores the tiles it flooded. The flooded coordinates are kept in a list, so draining
 * and the final cleanup touch only tiles this disaster changed, and the list survives a save and
 * load. Progress is the fraction of the duration elapsed since the start day, so the phases follow
 * from the date alone.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FloodingDisaster extends Disaster {
    /**
     * Map coordinate of one flooded tile; equality and hash depend only on x and y, so two
     * instances for the same tile compare equal.
     */
    private final class TileCoord implements Saveable {
        int x, y;

        public TileCoord(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public TileCoord(JsonReader reader) throws IOException {
            load(reader);
        }

        @Override
        public final boolean equals(Object o) {
            if (o == null || !(o instanceof TileCoord))
                return false;
            TileCoord tc = (TileCoord) o;
            return x == tc.x && y == tc.y;
        }

        @Override
        public final int hashCode() {
            // Shifts x left by 11 bits and adds y, so x=3, y=5 gives 6144 + 5 = 6149; distinct
            // non-negative tiles get distinct hashes while y stays below 2048.
            return (x << 11) + y;
        }

        @Override
        public final void load(JsonReader reader) throws IOException {
            // Reads the fields of an object the caller has already opened; unknown keys are
            // skipped, so extra data does not stop loading.
            while (reader.hasNext())
                switch (reader.nextName()) {
                    case "x":
                        x = reader.nextInt();
                        break;
                    case "y":
                        y = reader.nextInt();
                        break;
                    default:
                        reader.skipValue();
                }
        }

        @Override
        public final void save(JsonWriter writer) throws IOException {
            writer.name("x").value(x);
            writer.name("y").value(y);
        }

        @Override
        public final String toString() {
            return String.format(Locale.ENGLISH, "(%d, %d)", x, y);
        }
    }

    private boolean active = false;
    private int x, y;
    private long startDay;
    private long targetDay;
    private int originalWaterTilesCount;

    private List<TileCoord> floodedTiles = new ArrayList<>();

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final boolean isAutoEnabled() {
        return false;
    }

    @Override
    public final boolean issue() {
        return issue(Resources.RND.nextInt(city.width), Resources.RND.nextInt(city.height));
    }

    @Override
    public final boolean issue(int x, int y) {
        boolean result = false;
        // A second issue while a flood runs is refused and leaves the current centre and schedule
        // untouched.
        if (!active) {
            result = true;
            active = true;
            this.x = x;
            this.y = y;
            startDay = date.getAbsoluteDay();
            // Duration is 15 plus 20 times the square of a random float in [0, 1), rounded, so 15
            // to 35 days with short floods more likely; a draw of 0.5 gives 15 + 5 = 20 days.
            targetDay = startDay + 15 + Math.round(20 * Math.pow(Resources.RND.nextFloat(), 2));
            // The water count before flooding sets the cap used in update.
            originalWaterTilesCount = city.waterTiles;
        }
        return result;
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        while (reader.hasNext())
            switch (reader.nextName()) {
                case "active":
                    active = reader.nextBoolean();
                    break;
                case "start day":
                    startDay = reader.nextLong();
                    break;
                case "target day":
                    targetDay = reader.nextLong();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                case "original water tiles":
                    originalWaterTilesCount = reader.nextInt();
                    break;
                case "flooded tiles":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        TileCoord tc = new TileCoord(reader);
                        floodedTiles.add(tc);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        writer.name("active").value(active);
        // When inactive only the flag is written, and load then leaves the other fields at their
        // current values.
        if (active) {
            writer.name("start day").value(startDay);
            writer.name("target day").value(targetDay);
            writer.name("x").value(x);
            writer.name("y").value(y);
            writer.name("original water tiles").value(originalWaterTilesCount);
            writer.name("flooded tiles");
            writer.beginArray();
            for (int i = 0; i < floodedTiles.size(); i++) {
                TileCoord tc = floodedTiles.get(i);
                writer.beginObject();
                tc.save(writer);
                writer.endObject();
            }
            writer.endArray();
        }
    }

    @Override
    public final void update() {
        if (active) {
            long day = date.getAbsoluteDay();
            // Equals 0.1 plus 0.9 times the original water share of the map; on a 100 by 100 map
            // with 1000 water tiles that is 0.1 + 0.09 = 0.19.
            float waterPercentage = 1 - 0.9f * (1 - originalWaterTilesCount / (float) (city.width * city.height));
            // The cap is the smaller of that share of the map and 100 tiles above the original
            // count; the example gives min(1900, 1100) = 1100, so with 1000 water tiles now, 100
            // are still missing.
            int waterLimit = Math.min(Math.round(waterPercentage * city.width * city.height), originalWaterTilesCount + 100);
            int newWaterTiles = waterLimit - city.waterTiles;
            // Fraction of the duration elapsed; the duration is at least 15 days, so the divisor
            // is never zero. Below 0.8 the flood grows, from 0.8 up to 1 it drains, and at 1 it
            // ends.
            float multiplier = (day - startDay) / (float) (targetDay - startDay);
            if (multiplier >= 1) {
                // Nicht mehr weiter Ã¼berschwemmen
                active = false;
                // Alle Wassertiles entfernen
                for (TileCoord tc : floodedTiles)
                    modifier.buildTerrain(false, tc.x, tc.y);
                // Emptied after the tiles are restored, so a later flood starts with no stale
                // coordinates.
                floodedTiles.clear();
            } else if (multiplier < 0.8f) {
                // Each update floods at most a quarter of the missing tiles, 25 in the example;
                // once the cap is reached or exceeded the count is zero or negative and nothing is
                // added.
                for (int k = 0; k < newWaterTiles / 4; k++) {
                    ProbabilitySelector<TileCoord> selector = new ProbabilitySelector(Resources.RND);
                    // Candidates lie in a 21 by 21 square around the centre, clipped to the map
                    // edges; water tiles and tiles with locked buildings are excluded.
                    for (int y = Math.max(this.y - 10, 0); y <= Math.min(this.y + 10, city.height - 1); y++)
                        for (int x = Math.max(this.x - 10, 0); x <= Math.min(this.x + 10, city.width - 1); x++) {
                            Tile tile = city.getTile(x, y);
                            if (!tile.ground.isWater() &&
                                    (tile.building == null || !tile.building.isLocked())) {
                                // Weight falls with distance and ground height: the centre tile at
                                // height 0 gets 1/1/10 = 0.1, while a tile 3 and 4 steps away at
                                // height 0 gets 1/sqrt(26)/10, about 0.02.
                                int dx = x - this.x, dy = y - this.y;
                                // Probability
                                selector.insert(new TileCoord(x, y),
                                        1 / (float) Math.sqrt(dx * dx + dy * dy + 1) / (tile.ground.height + 10));
                            }
                        }
                    // Ends the flooding loop early once the selector reports no result.
                    if (!selector.hasResult())
                        break;
                    TileCoord tc = selector.selected;
                    modifier.buildTerrain(true, tc.x, tc.y);
                    // Recorded so that draining and the final cleanup can restore exactly this
                    // tile.
                    floodedTiles.add(tc);
                }
            } else {
                // Wasser wieder abziehen
                for (Iterator<TileCoord> iterator = floodedTiles.iterator(); iterator.hasNext(); ) {
                    TileCoord tc = iterator.next();
                    // While draining, each flooded tile has an even chance per update of being
                    // restored; removing through the iterator keeps the list consistent while it
                    // is walked.
                    if (Resources.RND.nextBoolean()) {
                        modifier.buildTerrain(false, tc.x, tc.y);
                        iterator.remove();
                    }
                }
            }
        }
    }
}
