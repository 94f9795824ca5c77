/*
 * Tracks buildings marked ill, each with a start and target day. The list is kept across saves by
 * storing each building's origin coordinates and resolving them back to the building on load.
 * After loading, prepare sets the ill flag on the listed buildings, and the disaster counts as
 * active while the list is non-empty. The date component is looked up when the city is bound.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IllnessDisaster extends Disaster {
    /**
     * One ill building with its day range; only the building's origin tile is stored, not the
     * reference itself.
     */
    private final class IllBuilding implements Saveable {
        Building building;
        long startDay;
        long targetDay;

        @Override
        public final void load(JsonReader reader) throws IOException {
            int x = -1, y = -1;
            while (reader.hasNext())
                switch (reader.nextName()) {
                    case "x":
                        x = reader.nextInt();
                        break;
                    case "y":
                        y = reader.nextInt();
                        break;
                    case "start day":
                        startDay = reader.nextLong();
                        break;
                    case "target day":
                        targetDay = reader.nextLong();
                        break;
                    default:
                        reader.skipValue();
                }
            // Only coordinates that were both present and non-negative are resolved; otherwise
            // building stays null and the caller drops the entry.
            if (x >= 0 && y >= 0) {
                building = city.getTile(x, y).building;
                // A multi-tile building can be reached from any tile it covers, so the entry is
                // kept only when the saved coordinates are the building's own origin.
                if (building != null && (building.x != x || building.y != y))
                    building = null;
            }
        }

        @Override
        public final void save(JsonWriter writer) throws IOException {
            // Writes the building's origin, which is what load compares against.
            writer.name("x").value(building.x);
            writer.name("y").value(building.y);

            writer.name("start day").value(startDay);
            writer.name("target day").value(targetDay);
        }
    }

    private List<IllBuilding> illBuildings = new ArrayList<>();

    private Date date;

    @Override
    public final void bind(City city) {
        super.bind(city);
        date = (Date) city.components[CityComponent.TYPE_DATE];
    }

    @Override
    public final synchronized boolean isActive() {
        // Active exactly while at least one building is listed.
        return !illBuildings.isEmpty();
    }

    @Override
    public final boolean isAutoEnabled() {
        return Settings.disasterIllness;
    }

    @Override
    public final synchronized boolean issue() {
        // Cannot be issued automatically
        return false;
    }

    @Override
    public final synchronized boolean issue(int x, int y) {
        if (city.isValid(x, y)
                && city.getTile(x, y).building != null // There is a building on the tile
                ) {
        }
        return false;
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        while (reader.hasNext())
            switch (reader.nextName()) {
                case "ill buildings":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        IllBuilding building = new IllBuilding();
                        building.load(reader);
                        // Entries whose building could not be resolved are dropped, so prepare and
                        // save can dereference building without a null check.
                        if (building.building != null)
                            illBuildings.add(building);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
    }

    @Override
    public final void prepare() {
        super.prepare();
        // Restores the ill flag on each loaded building, since the flag itself is not part of the
        // saved data.
        for (int i = 0; i < illBuildings.size(); i++)
            illBuildings.get(i).building.ill = true;
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        writer.name("ill buildings");
        writer.beginArray();
        for (int i = 0; i < illBuildings.size(); i++) {
            writer.beginObject();
            illBuildings.get(i).save(writer);
            writer.endObject();
        }
        writer.endArray();
    }

    @Override
    public final synchronized void update() {
        for (int i = 0; i < illBuildings.size(); i++) {
            IllBuilding illBuilding = illBuildings.get(i);
        }
    }
}
