/*
 * Tracks crimes in buildings as a map from each building to the day its crime began and the kind
 * of crime. A crime is started either by a random draw over all city buildings or at a chosen
 * tile, and its kind is drawn by fixed weights. The building's own crime field mirrors the map: it
 * is set when a crime is issued, restored in prepare after load, and cleared on removal or expiry.
 * update ends crimes after a randomly drawn number of days, empties the building for the two
 * severe kinds, and lowers police happiness in nearby buildings.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.CrimeAttribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.PoliceHappiness;
import info.zenromex.theotown.theotownmod.map.BuildingSampler;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.CrimeType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrimeDisaster extends Disaster {
    /**
     * One open crime: the building it happens in, the absolute day it began and its kind; the same
     * fields are what save writes.
     */
    private final class CrimeBuilding {
        Building building;
        long startDay;
        CrimeType type;
    }

    private int crimeIndex;
    private int policeIndex;
    /**
     * Keyed by building, so a building holds at most one crime; registering again for the same
     * building replaces the earlier entry.
     */
    private Map<Building, CrimeBuilding> crimes;

    public CrimeDisaster() {
        this.crimeIndex = AttributeFactory.getIndex(CrimeAttribute.class);
        this.policeIndex = AttributeFactory.getIndex(PoliceHappiness.class);
        crimes = new HashMap<Building, CrimeDisaster.CrimeBuilding>();
        setSilent();
    }

    /**
     * Yields the building's crime attribute value only for a non-empty, destroyable building that
     * has an attribute container, and 0 otherwise, so emptied buildings get no new crime.
     */
    private float getCrimeProbability(Building b) {
        if (!b.isEmpty) {
            ConcreteAttributeContainer attr = (ConcreteAttributeContainer) b.attributeContainer;
            if (attr != null && b.draft.destroyable)
                return attr.values[crimeIndex];
        }
        return 0;
    }

    /**
     * Registers the crime with today's absolute day and sets the building's crime field, but only
     * when the building currently has a positive crime value.
     */
    private synchronized boolean issue(Building b, CrimeType t) {
        if (getCrimeProbability(b) > 0) {
            registerCrime(b, ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(), t);
            b.crime = t;
            return true;
        }
        return false;
    }

    /**
     * Writes only the map and leaves the building's crime field untouched; load depends on this,
     * and prepare sets the field afterwards.
     */
    private CrimeBuilding registerCrime(Building b, long day, CrimeType t) {
        CrimeBuilding building = new CrimeBuilding();
        building.building = b;
        building.startDay = day;
        building.type = t;
        crimes.put(b, building);
        return building;
    }

    /**
     * The three kinds are inserted with the values 0.8, 0.15 and 0.05, so graffiti is by far the
     * most frequent pick.
     */
    private static CrimeType selectCrime() {
        ProbabilitySelector<CrimeType> sel = new ProbabilitySelector<CrimeType>(Resources.RND);
        sel.insert(CrimeType.GRAFFITI, 0.8f);
        sel.insert(CrimeType.BURGLARY, 0.15f);
        sel.insert(CrimeType.MURDER, 0.05f);
        return sel.selected;
    }

    @Override
    public final boolean isAutoEnabled() {
        return true;
    }

    @Override
    public final synchronized void bind(City city) {
        super.bind(city);
    }

    @Override
    public final synchronized void prepare() {
        super.prepare();
        // Entries created by load have not set the building's crime field, so it is restored here
        // from the map.
        for (CrimeBuilding b : crimes.values())
            b.building.crime = b.type;
    }

    @Override
    public final synchronized boolean issue() {
        // Below 1100 people, as reported by the People component at components[9], no random crime
        // happens.
        if (((People) city.components[9]).getPeople() < 1100)
            return false;

        // Probability that no building at all gets a crime
        float missProb = 1;
        // Each building is inserted with its crime probability, and the product of (1 - p) over
        // all of them is kept in missProb.
        ProbabilitySelector<Building> sel = new ProbabilitySelector<Building>(Resources.RND);
        for (Building b : new SafeListAccessor<Building>(city.buildings)) {
            float prob = Math.max(getCrimeProbability(b), 0);
            // Buildings whose draft does not need a road get probability 0, so they cannot be
            // picked and do not change missProb.
            if (!b.draft.needsRoad)
                prob *= 0;
            missProb *= 1f - prob;
            sel.insert(b, prob);
        }

        // With two candidates at p = 0.1 and p = 0.2, missProb = 0.9 × 0.8 = 0.72, so a crime goes
        // ahead only when the draw exceeds 0.72, about 28% of the time.
        if (!sel.hasResult() || Resources.RND.nextFloat() <= missProb)
            return false;
        return issue(sel.selected, selectCrime());
    }

    @Override
    public final synchronized boolean issue(int x, int y) {
        // Coordinates outside the map are rejected before the tile is read.
        if (city.isValid(x, y)) {
            Building b = city.getTile(x, y).building;
            if (b != null && getCrimeProbability(b) > 0)
                return issue(b, selectCrime());
        }
        return false;
    }

    @Override
    public final void load(JsonReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.nextName()) {
            case "buildings":
                in.beginArray();
                while (in.hasNext()) {
                    in.beginObject();
                    // A value of -1 or null marks a field that was missing, so incomplete entries
                    // fail the check below and are dropped.
                    int x = -1, y = -1;
                    long day = -1;
                    CrimeType type = null;
                    while (in.hasNext()) {
                        switch (in.nextName()) {
                        case "x":
                            x = in.nextInt();
                            break;
                        case "y":
                            y = in.nextInt();
                            break;
                        case "day":
                            day = in.nextLong();
                            break;
                        case "type":
                            type = CrimeType.resolveId(in.nextInt());
                            break;
                        default:
                            in.skipValue();
                            break;
                        }
                    }
                    // The building is found again through the tile at the saved coordinates; a
                    // tile without a building, a negative day or an unknown type id drops the
                    // entry.
                    if (city.isValid(x, y) && day >= 0 && type != null) {
                        Building b = city.getTile(x, y).building;
                        if (b != null)
                            registerCrime(b, day, type);
                    }
                    in.endObject();
                }
                in.endArray();
                break;
            default:
                in.skipValue();
                break;
            }
        }
    }

    @Override
    public final synchronized void save(JsonWriter out) throws IOException {
        // Every entry is written with the keys x, y, day and type, the same keys load reads back.
        out.name("buildings");
        out.beginArray();
        for (CrimeBuilding b : crimes.values()) {
            out.beginObject();
            out.name("x").value(b.building.x);
            out.name("y").value(b.building.y);
            out.name("day").value(b.startDay);
            out.name("type").value(b.type.id);
            out.endObject();
        }
        out.endArray();
    }

    @Override
    public final synchronized boolean isActive() {
        return !crimes.isEmpty();
    }

    public final synchronized Building getCrimeBuilding() {
        // Returns the first key of the HashMap, so which crime counts as the current one is not
        // tied to the order the crimes began.
        return crimes.isEmpty() ? null : crimes.keySet().iterator().next();
    }

    public final synchronized List<Building> getCrimeBuildings() {
        return new ArrayList<Building>(crimes.keySet());
    }

    public final synchronized CrimeType getType() {
        // Falls back to GRAFFITI when no crime is open, so callers always get a type.
        return getCrimeBuilding() != null ? crimes.get(getCrimeBuilding()).type : CrimeType.GRAFFITI;
    }

    /**
     * Clears both the building's flag and the map entry so they stay in step.
     */
    public final synchronized void removeCrime(Building b) {
        b.crime = null;
        crimes.remove(b);
    }

    @Override
    public final synchronized void update() {
        long current = date.getAbsoluteDay();
        // An explicit iterator is used so expired entries can be removed while the map is being
        // walked.
        Iterator<CrimeBuilding> itr = crimes.values().iterator();
        while (itr.hasNext()) {
            CrimeBuilding cb = itr.next();
            Building b = cb.building;
            // The limit is redrawn on every update as 15 plus 0 to 29 days; a crime begun on day
            // 100 and checked on day 130 (30 days) expires on a given update only when the draw is
            // below 15, which is half of the draws.
            if (current - cb.startDay > 15 + Resources.RND.nextInt(30)) {
                itr.remove();
                b.crime = null;
                CrimeType type = cb.type;
                // Burglary and murder leave the building empty, and getCrimeProbability then gives
                // it 0 until it is filled again.
                if (type == CrimeType.BURGLARY || type == CrimeType.MURDER)
                    b.isEmpty = true;

                // Unsolved crime lowers police happiness of nearby buildings
                for (Building b2 : new BuildingSampler(this.city, 20, b.x + b.draft.width / 2, b.y
                        + b.draft.height / 2).sample()) {
                    if (b2 == null)
                        continue;
                    ConcreteAttributeContainer attr = (ConcreteAttributeContainer) b2.attributeContainer;
                    // Only working RCI buildings are affected; the factor lies between 0.35 and
                    // 1.0, so a draw of 0.5 multiplies police happiness by 0.675.
                    if (attr != null && b2.draft.buildingType.rci && b2.isWorking())
                        attr.values[policeIndex] *= 0.65f * Resources.RND.nextFloat() + 0.35f;
                }
            }
        }
    }
}
