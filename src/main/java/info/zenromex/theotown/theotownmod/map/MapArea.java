/*
 * Collects map positions as packed parcels on a doubled grid, where each tile contributes the two
 * diagonal parcels (2x, 2y) and (2x+1, 2y+1). Tiles can be added directly, around a building's
 * footprint or around an empty tile. The lazily cached bounding box gives the area's centre back
 * in tile units. The parcel list is saved to and loaded from JSON as x, y, level triples.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class MapArea implements Saveable {
    public IntList parcels = new IntList(8);

    private int[] boundingBox = null;

    // Packs a parcel as: level in bits 30+, x in bits 15..29, y in bits 0..14
    private void addParcel(int x, int y, int level) {
        parcels.add(x << 15 | y | level << 30);

        boundingBox = null;
    }

    /**
     * Tiles with a negative coordinate, or whose doubled coordinate exceeds 32767, are silently
     * dropped. So x and y range from 0 to 16383, and both parcel coordinates fit the 15-bit
     * fields.
     */
    public final void add(int x, int y, int level) {
        if (x < 0 || y < 0 || x * 2 > Short.MAX_VALUE || y * 2 > Short.MAX_VALUE)
            return;

        addParcel(x * 2, y * 2, level);
        addParcel(x * 2 + 1, y * 2 + 1, level);
    }

    /**
     * A building adds its surrounding ring at level 0 whatever the level argument is. A road tile
     * is added itself, and any other tile adds its four orthogonal neighbours but not itself.
     */
    public final void add(int x, int y, Tile tile, int level) {
        Building building = tile.building;
        Road road = tile.getRoad(0);

        if (building != null) {
            add(building);
        } else if (road != null) {
            add(x, y, level);
        } else {
            add(x - 1, y, level);
            add(x + 1, y, level);
            add(x, y - 1, level);
            add(x, y + 1, level);
        }
    }

    /**
     * Adds the tiles touching each side of the footprint; the four diagonal corner tiles are left
     * out.
     */
    public final void add(Building building) {
        for (int i = building.x; i < building.x + building.draft.width; i++) {
            add(i, building.y - 1, 0);
            add(i, building.y + building.draft.height, 0);
        }

        for (int i = building.y; i < building.y + building.draft.height; i++) {
            add(building.x - 1, i, 0);
            add(building.x + building.draft.width, i, 0);
        }
    }

    public final float getCenterX() {
        int[] parcelBoundingBox = getParcelBoundingBox();

        // Dividing the parcel bounds by 4 returns to tile units: tiles 3 to 5 give parcels 6 to
        // 11, and (6 + 11 - 1) / 4 = 4, the middle tile.
        return (parcelBoundingBox[0] + parcelBoundingBox[2] - 1) / 4f;
    }

    public final float getCenterY() {
        int[] parcelBoundingBox = getParcelBoundingBox();

        return (parcelBoundingBox[1] + parcelBoundingBox[3] - 1) / 4f;
    }

    /**
     * Returns the bounding box in parcel coordinates in the form {minX, minY, maxX, maxY}
     */
    public final int[] getParcelBoundingBox() {
        // Every addParcel call clears this cache, and with no parcels the box stays at
        // MAX_VALUE/MIN_VALUE. The returned array is the cache itself, so changing it changes
        // later results.
        if (boundingBox == null) {
            boundingBox = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            for (int i = 0; i < parcels.size; i++) {
                int parcelX = getParcelX(i);
                int parcelY = getParcelY(i);

                boundingBox[0] = Math.min(boundingBox[0], parcelX);
                boundingBox[1] = Math.min(boundingBox[1], parcelY);
                boundingBox[2] = Math.max(boundingBox[2], parcelX);
                boundingBox[3] = Math.max(boundingBox[3], parcelY);
            }
        }
        return boundingBox;
    }

    public final int getParcelLevel(int index) {
        // The unsigned shift yields 0 to 3, so only levels 0 to 3 read back as they were stored.
        return parcels.data[index] >>> 30;
    }

    public final int getParcelX(int index) {
        return (parcels.data[index] >>> 15) & 0x7FFF;
    }

    public final int getParcelY(int index) {
        return parcels.data[index] & 0x7FFF;
    }

    @Override
    public final void load(JsonReader jsonReader) throws IOException {
        // Loading appends to the current parcels. Legacy pairs are already parcel coordinates, so
        // they go through addParcel without doubling.
        if (jsonReader.peek() == 1) { // plain array of x, y pairs without level
            jsonReader.beginArray();
            while (jsonReader.hasNext())
                addParcel(jsonReader.nextInt(), jsonReader.nextInt(), 0);
            jsonReader.endArray();
        } else {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "xyl":
                        jsonReader.beginArray();
                        while (jsonReader.hasNext())
                            addParcel(jsonReader.nextInt(), jsonReader.nextInt(), jsonReader.nextInt());
                        jsonReader.endArray();
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        }
    }

    @Override
    public final void save(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("xyl");
        jsonWriter.beginArray();
        for (int i = 0; i < parcels.size; i++) {
            jsonWriter.value(getParcelX(i));
            jsonWriter.value(getParcelY(i));
            jsonWriter.value(getParcelLevel(i));
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
    }
}
