/*
 * Keeps a map of burning buildings with the day each fire started, and sets each building's
 * burning flag along with a looping fire sound that lasts while the flag is set. A fire starts by
 * a random draw over all buildings, at a chosen tile, or on a given building. Each update lets
 * fire spread to buildings touching the edges of burning ones, and burns down buildings that have
 * burned long enough. A burnt-down building lowers fire brigade happiness nearby, and the nuclear
 * plant draft also triggers a NukeDisaster. load only fills the map, and prepare turns flags and
 * sounds back on.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.FireBrigadeHappiness;
import info.zenromex.theotown.theotownmod.components.management.attribute.FireDangerAttribute;
import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.map.BuildingSampler;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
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

public class FireDisaster extends Disaster {
    /**
     * One fire: the absolute day it started and the building that burns.
     */
    private final class BurningBuilding {
        long startDay;
        Building building;

        public BurningBuilding(long day, Building building) {
            startDay = day;
            this.building = building;
        }
    }

    private Map<Building, BurningBuilding> burningBuildings;
    private int fireDangerIndex;
    /**
     * Absolute day of the last update that found at least one burning building; it is saved and
     * loaded under "last fire".
     */
    private long lastFire;

    public FireDisaster() {
        burningBuildings = new HashMap<Building, FireDisaster.BurningBuilding>();
        fireDangerIndex = AttributeFactory.getIndex(FireDangerAttribute.class);
    }

    /**
     * Buildings with a container that are working use their fire danger value, raised to at least
     * 0. Those without a container, or not working, get 0.0000001 if they are destroyable, not
     * destroyed and not locked, and 0 otherwise.
     */
    private float getBurningProbability(Building b) {
        ConcreteAttributeContainer attr = (ConcreteAttributeContainer) b.attributeContainer;
        if (attr == null || !b.isWorking())
            return b.draft.destroyable && !b.isDestroyed() && !b.isLocked() ? 0.0000001f : 0;
        return Math.max(attr.values[fireDangerIndex], 0);
    }

    private void startSound(final Building b) {
        ((DefaultSoundManager) city.components[15]).playLoop(
                Resources.SOUND_FIRE, SoundType.GAME, new BuildingSoundSource(city, b) {
                    @Override
                    protected boolean isValid() {
                        // The loop lasts only as long as the building's burning flag, so clearing
                        // the flag stops the sound.
                        return b.burning;
                    }
                });
    }

    @Override
    public final void bind(City city) {
        super.bind(city);
    }

    @Override
    public final void prepare() {
        super.prepare();
        // Entries restored by load have no flag or sound yet; only buildings still in
        // city.buildings get them back.
        for (Building b : city.buildings)
            if (burningBuildings.containsKey(b)) {
                b.burning = true;
                startSound(b);
            }
    }

    @Override
    public final boolean isAutoEnabled() {
        return Settings.disasterFire;
    }

    @Override
    public final synchronized boolean issue() {
        // Below 350 people, as reported by the People component at components[9], no random fire
        // starts.
        if (((People) city.components[9]).getPeople() < 350)
            return false;

        ProbabilitySelector<Building> sel = new ProbabilitySelector<Building>(Resources.RND);
        // Probability that no building at all starts burning
        float missProb = 1;
        for (Building b : new SafeListAccessor<Building>(city.buildings)) {
            float prob = getBurningProbability(b);
            if (!b.draft.needsRoad)
                prob *= 0;
            // missProb is the product of (1 - p) over all buildings, the chance that none would
            // catch fire.
            missProb *= 1 - prob;

            sel.insert(b, prob);
        }

        // The condition order means a fire starts only when there is a candidate and the draw
        // beats missProb; with candidates at 0.1 and 0.2, missProb is 0.72.
        return sel.hasResult() && Resources.RND.nextFloat() > missProb && issue(sel.selected);
    }

    @Override
    public final synchronized boolean issue(int x, int y) {
        Building b = city.getTile(x, y).building;
        // Buildings that are not destroyable or still under construction cannot be set alight from
        // a tile.
        return b != null && b.draft.destroyable && !b.inConstruction() && issue(b);
    }

    public final synchronized boolean issue(Building b) {
        // An already burning building is refused, so its start day is kept and no second sound
        // loop starts.
        if (b.burning || !b.draft.destroyable)
            return false;

        b.burning = true;
        long day = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
        burningBuildings.put(b, new BurningBuilding(day, b));
        startSound(b);
        return true;
    }

    @Override
    public final void load(JsonReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.nextName()) {
            case "buildings":
                in.beginArray();
                while (in.hasNext()) {
                    in.beginObject();
                    // Missing fields default to 0, and the entry is kept whenever a building
                    // stands at the tile; burning flags and sounds are set later by prepare.
                    int x = 0, y = 0;
                    long day = 0;
                    while (in.hasNext())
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
                        default:
                            in.skipValue();
                            break;
                        }
                    in.endObject();
                    Building b = city.getTile(x, y).building;
                    if (b != null)
                        burningBuildings.put(b, new BurningBuilding(day, b));
                }
                in.endArray();
                break;
            case "last fire":
                lastFire = in.nextLong();
                break;
            default:
                in.skipValue();
                break;
            }
        }
    }

    @Override
    public final void save(JsonWriter out) throws IOException {
        out.name("buildings");
        out.beginArray();
        // Each fire is stored by its building's x and y and start day, which load uses to find the
        // building again through its tile.
        for (BurningBuilding bb : burningBuildings.values()) {
            Building b = bb.building;
            out.beginObject();
            out.name("x").value(b.x);
            out.name("y").value(b.y);
            out.name("day").value(bb.startDay);
            out.endObject();
        }
        out.endArray();
        out.name("last fire").value(lastFire);
    }

    @Override
    public final synchronized boolean isActive() {
        return !burningBuildings.isEmpty();
    }

    public final synchronized Building getBurningBuilding() {
        // Returns the first key in HashMap order, or null when nothing burns.
        for (Building b : burningBuildings.keySet())
            return b;
        return null;
    }

    public final synchronized List<Building> getBurningBuildings() {
        List<Building> list = new ArrayList<Building>();
        for (Building b : burningBuildings.keySet())
            list.add(b);
        return list;
    }

    public final synchronized void removeFire(Building b) {
        b.burning = false;
        burningBuildings.remove(b);
    }

    @Override
    public final synchronized void update() {
        long time = date.getAbsoluteDay();
        // Tiles around burning buildings to which the fire may spread
        IntList neighbourTiles = new IntList();
        Iterator<BurningBuilding> itr = burningBuildings.values().iterator();
        while (itr.hasNext()) {
            lastFire = time;
            BurningBuilding bb = itr.next();
            int bDuration = (int) (time - bb.startDay);
            Building b = bb.building;
            // Adds the tiles just outside each edge, without the corners; a 2×1 building at (5,5)
            // adds (5,4), (6,4), (5,6), (6,6), (4,5) and (7,5).
            for (int x = 0; x < b.draft.width; x++) {
                neighbourTiles.add(City.pack(b.x + x, b.y - 1));
                neighbourTiles.add(City.pack(b.x + x, b.y + b.draft.height));
            }
            for (int y = 0; y < b.draft.height; y++) {
                neighbourTiles.add(City.pack(b.x - 1, b.y + y));
                neighbourTiles.add(City.pack(b.x + b.draft.width, b.y + y));
            }
            // The burn time is redrawn each update as 30 plus 0 to 29 days; the edge tiles were
            // collected first, so a building that burns down still spreads fire this round.
            if (bDuration > 30 + Resources.RND.nextInt(30)) {
                b.burning = false;
                itr.remove();
                // If the tile at the building's origin no longer points to it, the building is
                // taken from the map without being destroyed here.
                if (city.getTile(b.x, b.y).building != b)
                    continue;
                boolean nuke = b.draft.id.equals("$nuclearplant00");
                synchronized (city) {
                    // The nuke flag is passed to destroyBuilding and the city is locked while the
                    // building is removed.
                    modifier.destroyBuilding(b, nuke);
                }
                // A burnt down building lowers fire brigade happiness nearby
                for (Building b2 : new BuildingSampler(this.city, 20, b.x + b.draft.width / 2, b.y
                        + b.draft.height / 2).sample()) {
                    if (b2 == null)
                        continue;
                    ConcreteAttributeContainer attr = (ConcreteAttributeContainer) b2.attributeContainer;
                    if (attr != null && b2.isWorking() && b2.draft.buildingType.rci) {
                        int index = AttributeFactory.getIndex(FireBrigadeHappiness.class);
                        // Only working RCI buildings are affected; a draw of 0.5 multiplies fire
                        // brigade happiness by 0.675, and the factor is never below 0.35.
                        attr.values[index] *= 0.65f * Resources.RND.nextFloat() + 0.35f;
                    }
                }
                ((DefaultSoundManager) city.components[15])
                        .playOnce(Resources.SOUND_DESTROY, SoundType.GAME,
                                new BuildingSoundSource(city, b));
                // Only the first NukeDisaster among the Catastrophe's disasters is triggered.
                if (nuke)
                    for (Disaster d : ((Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE])
                            .getDisasters())
                        if (d instanceof NukeDisaster) {
                            ((NukeDisaster) d).issue(b);
                            break;
                        }
            }
        }
        // A building that touches several burning edge tiles appears more than once and gets a
        // draw for each, and buildings already burning are turned away by issue.
        for (int i = 0; i < neighbourTiles.size; i++) {
            int packed = neighbourTiles.data[i];
            int tx = City.unpackX(packed);
            int ty = City.unpackY(packed);
            if (!city.isValid(tx, ty))
                continue;
            Building b = city.getTile(tx, ty).building;
            if (b == null || b.isLocked())
                continue;
            // The spread chance is four times the burning probability, so a fire danger of 0.05
            // gives 0.2 per edge tile per update.
            float prob = 4.0f * getBurningProbability(b);
            if (Resources.RND.nextFloat() < prob)
                issue(b);
        }
    }
}
