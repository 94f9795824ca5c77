/*
 * Global registries of loaded drafts: ALL maps each draft id to its draft, and the typed lists
 * group drafts by kind and building category. Every field is public, static and mutable, so the
 * code that fills these collections and the code that reads them share the same instances. ALL
 * also keeps its values in an ordered list. resolveZone maps a zone draft back to its Zone
 * constant by id.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.draft.CraneDraft;
import info.zenromex.theotown.theotownmod.draft.DisasterDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.FlyingObjectDraft;
import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.draft.ShipDraft;
import info.zenromex.theotown.theotownmod.draft.SiteDraft;
import info.zenromex.theotown.theotownmod.draft.SmokeDraft;
import info.zenromex.theotown.theotownmod.draft.TrainDraft;
import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.draft.ZoneDraft;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.util.BuildingDraftList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Drafts {
    /**
     * HashMap that mirrors its values in a list so that values() keeps insertion order; only put
     * and remove update that list, so drafts must be added and removed through those two methods.
     */
    public static Map<String, Draft> ALL = new HashMap<String, Draft>() {

        private final List<Draft> list = new ArrayList<>();

        @Override
        public final Draft put(String key, Draft value) {
            // Replacing a key drops the old draft from the list and appends the new one, so a
            // redefined draft moves to the last position.
            if (containsKey(key))
                list.remove(get(key));
            list.add(value);
            return super.put(key, value);
        }

        @Override
        public final Draft remove(Object key) {
            // list.remove compares with equals, so the first equal draft in the list is removed.
            list.remove(get(key));
            return super.remove(key);
        }

        @Override
        public final Collection<Draft> values() {
            // Returns the live list itself, not a copy, so changes made through it affect every
            // later values() call.
            return list;
        }
    };

    /**
     * Three ground lists are declared together, each starting empty.
     */
    public static List<GroundDraft> GROUNDS = new ArrayList<>(), LAND_TILES = new ArrayList<>(), WATER_TILES = new ArrayList<>();

    public static List<TreeDraft> TREES = new ArrayList<>();
    public static List<RoadDraft> ROADS = new ArrayList<>();
    /**
     * All building drafts; BuildingPeopleCounter and DraftIterable scan this list in order.
     */
    public static List<BuildingDraft> BUILDINGS = new ArrayList<>();
    public static List<WireDraft> WIRES = new ArrayList<>();
    public static List<PipeDraft> PIPES = new ArrayList<>();

    public static BuildingDraftList RESIDENTIALS = new BuildingDraftList();
    public static BuildingDraftList COMMERCIALS = new BuildingDraftList();
    public static BuildingDraftList INDUSTRIALS = new BuildingDraftList();

    public static BuildingDraftList FARMS = new BuildingDraftList();
    public static BuildingDraftList HARBORS = new BuildingDraftList();
    public static List<BuildingDraft> HARBOR_PIERS = new ArrayList<>();
    public static List<BuildingDraft> PARKS = new ArrayList<>();
    public static List<BuildingDraft> SPORTS = new ArrayList<>();
    public static List<BuildingDraft> PUBLICS = new ArrayList<>();
    public static List<BuildingDraft> RELIGIONS = new ArrayList<>();
    public static List<BuildingDraft> AWARDS = new ArrayList<>();

    public static List<BuildingDraft> ENERGY = new ArrayList<>();
    public static List<BuildingDraft> WATER = new ArrayList<>();
    public static List<BuildingDraft> MEDIC = new ArrayList<>();
    public static List<BuildingDraft> POLICE = new ArrayList<>();
    public static List<BuildingDraft> SWAT = new ArrayList<>();

    public static List<BuildingDraft> FIREBRIGADE = new ArrayList<>();
    public static List<BuildingDraft> EDUCATION = new ArrayList<>();
    public static List<BuildingDraft> DECORATION = new ArrayList<>();
    public static List<BuildingDraft> BUOY = new ArrayList<>();
    public static List<BuildingDraft> RAILWAY_STATION = new ArrayList<>();

    public static List<BuildingDraft> WASTE_DISPOSAL = new ArrayList<>();
    public static List<BuildingDraft> BODY_DISPOSAL = new ArrayList<>();

    public static List<BuildingDraft> MILITARY = new ArrayList<>();
    public static List<BuildingDraft> AIRPORT = new ArrayList<>();

    /**
     * Null until assigned.
     */
    public static BuildingPeopleCounter BUILDING_PEOPLE_COUNTER;

    public static List<SmokeDraft> SMOKES = new ArrayList<>();
    public static List<SiteDraft> SITES = new ArrayList<>();
    public static List<CraneDraft> CRANES = new ArrayList<>();
    public static List<CarDraft> CARS = new ArrayList<>();
    public static List<ShipDraft> SHIPS = new ArrayList<>();
    public static List<TrainDraft> TRAINS = new ArrayList<>();
    public static List<FlyingObjectDraft> HELICOPTERS = new ArrayList<>();
    public static List<BusStopDraft> BUSSTOPS = new ArrayList<>();
    public static List<RailDraft> RAILS = new ArrayList<>();
    public static List<RankDraft> RANKS = new ArrayList<>();

    public static List<FeatureDraft> FEATURES = new ArrayList<>();
    /**
     * Feature drafts keyed by SKU string.
     */
    public static Map<String, FeatureDraft> SKU_TO_FEATURE = new HashMap<>();

    public static List<DisasterDraft> DISASTERS = new ArrayList<>();

    public static Zone resolveZone(ZoneDraft draft) {
        // Linear scan of Zone.cachedValues() that compares getDraftId() with draft.id using
        // equals; returns the first match, or null when no zone has that id.
        for (Zone zone : Zone.cachedValues())
            if (zone.getDraftId().equals(draft.id))
                return zone;
        return null;
    }
}
