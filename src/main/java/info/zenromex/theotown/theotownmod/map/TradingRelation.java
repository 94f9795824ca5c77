/*
 * Keeps one trading partner's id with its energy and water export amounts, restored from and
 * written to JSON through the Saveable load and save pair.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class TradingRelation implements Saveable {
    public String id;
    public int energyExport;
    public int waterExport;

    @Override
    public final void load(JsonReader reader) throws IOException {
        // Reads name and value pairs until the current object ends, without opening or closing it,
        // so the caller must already be inside it; unknown keys are skipped and missing keys leave
        // id null and the exports at 0.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    id = reader.nextString();
                    break;
                case "energy":
                    energyExport = reader.nextInt();
                    break;
                case "water":
                    waterExport = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        // Writes the same three keys load recognises, leaving the enclosing object to the caller.
        writer.name("id").value(id);
        writer.name("energy").value(energyExport);
        writer.name("water").value(waterExport);
    }
}
