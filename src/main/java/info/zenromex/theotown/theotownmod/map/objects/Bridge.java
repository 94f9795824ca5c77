/*
 * Holds a bridge's start and end tiles plus its direction, length and type, filled either directly
 * or from the fields of a JSON object. Two bridges are equal when both endpoints match. The hash
 * uses only the start tile, which stays consistent with that equality because equal bridges share
 * a start.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class Bridge {

    public int sx, sy;

    public int tx, ty;

    public int dir;
    public int length;
    public int type;

    public Bridge() {}

    /**
     * Reads name/value pairs until the current object ends, so the caller must already have
     * entered the object. Unknown names are skipped, and absent names leave their fields at zero.
     */
    public Bridge(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "sx":
                    sx = reader.nextInt();
                    break;
                case "sy":
                    sy = reader.nextInt();
                    break;
                case "tx":
                    tx = reader.nextInt();
                    break;
                case "ty":
                    ty = reader.nextInt();
                    break;
                case "length":
                    length = reader.nextInt();
                    break;
                case "type":
                    type = reader.nextInt();
                    break;
                case "dir":
                    dir = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof Bridge && sx == ((Bridge) obj).sx && sy == ((Bridge) obj).sy
                && tx == ((Bridge) obj).tx && ty == ((Bridge) obj).ty;
    }

    @Override
    public final int hashCode() {
        // Packs the start tile: sx 3 and sy 2 give 3 + 131072 = 131075.
        return sx + (sy << 16);
    }

}
