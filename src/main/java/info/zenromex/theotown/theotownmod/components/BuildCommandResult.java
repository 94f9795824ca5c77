/*
 * Records the outcome of one build or remove attempt for a zone and round-trips it through JSON
 * via Saveable. An instance is built either from explicit values or from a reader, whose fields
 * load matches by name. save always writes zone, level, remove, pressure, successful and day, and
 * writes the other fields only when they are non-zero or true. load therefore tolerates their
 * absence, and such fields keep the Java default of zero or false.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class BuildCommandResult implements Saveable {

    public Zone zone;
    private int x, y;
    public int level;
    public boolean remove;
    public float pressure;
    public boolean successful;
    public int area;
    private int size, minPeople, maxPeople;
    private int people;
    public boolean noSpace;
    public Attribute badAttribute;
    private long day;

    public BuildCommandResult(Zone zone, int level, boolean remove, float pressure, boolean successful, int area, long day, int x, int y, int size, int people, boolean noSpace, Attribute badAttribute) {
        this.zone = zone;
        this.level = level;
        this.remove = remove;
        this.pressure = pressure;
        this.successful = successful;
        this.area = area;
        this.day = day;
        this.x = x;
        this.y = y;
        this.size = size;
        this.people = people;
        // Min and max people start at zero and are set only by load, so a result built here omits
        // both keys when saved.
        this.minPeople = 0;
        this.maxPeople = 0;
        this.noSpace = noSpace;
        this.badAttribute = badAttribute;
    }

    /**
     * The reader must already be inside an object: load consumes names until hasNext is false and
     * neither begins nor ends the object itself.
     */
    public BuildCommandResult(JsonReader reader) throws IOException {
        this.load(reader);
    }

    @Override
    public void save(JsonWriter writer) throws IOException {
        // The enum constant name is stored and read back with valueOf, so renaming a Zone constant
        // makes older saved data throw IllegalArgumentException on load.
        writer.name("zone").value(zone.name());
        writer.name("level").value(level);
        writer.name("remove").value(remove);
        writer.name("pressure").value(pressure);
        writer.name("successful").value(successful);
        // A zero area is omitted, and load then leaves area at zero, so the value comes back
        // unchanged.
        if (area != 0) {
            writer.name("area").value(area);
        }
        writer.name("day").value(day);

        if (x != 0)
            writer.name("x").value(x);
        if (y != 0)
            writer.name("y").value(y);
        if (size != 0)
            writer.name("size").value(size);
        if (people != 0)
            writer.name("people").value(people);
        if (minPeople != 0)
            writer.name("min people").value(minPeople);
        if (maxPeople != 0)
            writer.name("max people").value(maxPeople);
        // Written only when true, and a missing key leaves noSpace false on load.
        if (noSpace)
            writer.name("no space").value(noSpace);
    }

    @Override
    public void load(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "zone":
                    this.zone = Zone.valueOf(reader.nextString());
                    break;
                case "level":
                    this.level = reader.nextInt();
                    break;
                case "remove":
                    this.remove = reader.nextBoolean();
                    break;
                case "pressure":
                    this.pressure = reader.nextFloat();
                    break;
                case "successful":
                    this.successful = reader.nextBoolean();
                    break;
                case "area":
                    this.area = reader.nextInt();
                    break;
                case "day":
                    this.day = reader.nextLong();
                    break;
                case "x":
                    this.x = reader.nextInt();
                    break;
                case "y":
                    this.y = reader.nextInt();
                    break;
                case "size":
                    this.size = reader.nextInt();
                    break;
                case "people":
                    this.people = reader.nextInt();
                    break;
                case "min people":
                    this.minPeople = reader.nextInt();
                    break;
                case "max people":
                    this.maxPeople = reader.nextInt();
                    break;
                case "no space":
                    this.noSpace = reader.nextBoolean();
                    break;
                // Unknown names have their value skipped so the reader stays aligned on the next
                // name.
                default:
                    reader.skipValue();
                    break;
            }
        }
    }

}
