/*
 * Generates trips in the city on each updateCars call. It samples buildings to estimate the
 * population and picks a start building weighted by its current people. It then spends a budget,
 * log-scaled in that estimate, on new trips to another building or to a road that connects to a
 * neighbor city, or on replaying ways queued in foundWays. Short trips, and residential trips that
 * can use distinct train stations or bus stops, only add reachability and waiters; every other
 * trip is handed to the BuildingCarSpawner. bind must run first, since it sets the influence
 * component and the car drafts used here.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.traffic.carcontroller.BuildingCarSpawner;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.NeighborCity;
import info.zenromex.theotown.theotownmod.map.RoadList;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.components.Transportation;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Way;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.MinimumSelector;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.ListSampler;
import info.zenromex.theotown.theotownmod.util.SortedList;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public final class DefaultTransportation extends Transportation {

    /**
     * Nine drafts set in bind: 0-2 residential, 3-5 commercial, 6-8 every other building type,
     * each group indexed by building level.
     */
    private CarDraft[] carDrafts;
    private Influence influence;

    /**
     * A negative value means there is no estimate yet: the first updateCars samples 100 buildings
     * and takes the result directly, and later calls sample 10 and smooth it.
     */
    private float peopleEstimator = -1.0f;

    /**
     * Its size controls how often queued ways are replayed instead of new trips being made; at 256
     * entries or fewer, replay never happens.
     */
    public Deque<FoundWay> foundWays = new ArrayDeque<>(512);

    public DefaultTransportation() {

    }

    /**
     * Every stored field is read and thrown away, so no transportation state is restored.
     */
    public DefaultTransportation(JsonReader r) throws IOException {
        while (r.hasNext()) {
            r.nextName();
            r.skipValue();
        }
    }

    /**
     * Each non-null end gains 0.1 reachability, so a trip with one null side credits only the
     * other.
     */
    public static void connect(Building a, Building b) {
        if (a != null) a.addReachability(0.1f);
        if (b != null) b.addReachability(0.1f);
    }

    /**
     * Searches only with probability equal to the building's bus influence; for example, at 0.3
     * about 70% of calls return null at once. It then picks the nearest stop within distance 10
     * whose waiting count does not exceed its capacity.
     */
    private BusStop getNextBusStop(Building building) {
        float influenceLevel = influence.getInfluence(building, InfluenceType.PASSENGER_BUS.ordinal());
        if (Resources.RND.nextFloat() > influenceLevel) return null;

        int maxDistance = 10;
        MinimumSelector<BusStop> minimumSelector = new MinimumSelector<>();

        SortedList<BusStop> busStops = (SortedList<BusStop>) city.busStops;
        // The scan starts at the first stop whose key is at least building.x - 10, relying on the
        // list being ordered by x.
        for (int i = busStops.getIndexOfValue(building.x - maxDistance); i < busStops.size(); i++) {
            BusStop busStop = busStops.get(i);
            if (busStop == null) continue;
            int distance = city.distance.get(building, busStop.x, busStop.y);
            if (distance <= maxDistance && busStop.waiting <= busStop.draft.capacity) {
                minimumSelector.assume(busStop, distance);
            }

            // Once a stop lies more than 10 beyond the building's right edge, later stops are
            // further still; for example, building x 20 and width 2 against stop x 33 gives 33 -
            // 20 - 2 = 11, which ends the scan.
            if (busStop.x - building.x - building.draft.width > maxDistance) break;
        }

        return minimumSelector.hasResult() ? minimumSelector.getMinimum() : null;
    }

    /**
     * Same search as for bus stops but with radius 14, over railway stations that induce passenger
     * train influence.
     */
    private Building getNextTrainStation(Building building) {
        float influenceLevel = influence.getInfluence(building, InfluenceType.PASSENGER_TRAIN.ordinal());
        if (Resources.RND.nextFloat() > influenceLevel) return null;

        int maxDistance = 14;
        MinimumSelector<Building> minimumSelector = new MinimumSelector<>();

        SortedList<Building> buildings = city.buildings.getBuildingsOfType(BuildingType.RAILWAY_STATION);
        for (int i = buildings.getIndexOfValue(building.x - maxDistance); i < buildings.size(); i++) {
            Building target = buildings.get(i);
            if (target == null) continue;

            if (target.getInfluenceInduceVector()[InfluenceType.PASSENGER_TRAIN.ordinal()] > 0) {
                int d = city.distance.get(building, target);
                if (d <= maxDistance && target.waiting <= target.draft.capacity) {
                    minimumSelector.assume(target, d);
                }
            }

            if (target.x - building.x - building.draft.width > maxDistance) break;//Break loop because now distance increases for sure
        }

        return minimumSelector.hasResult() ? minimumSelector.getMinimum() : null;
    }

    /**
     * Picks among connection roads whose next tile in connectionDir lies inside the neighbor city,
     * weighted by road speed; returns null when no road qualifies, and a road that throws an index
     * exception is reported and skipped.
     */
    private Road sampleNeighborConnectionRoad(NeighborCity neighborCity) {
        ProbabilitySelector<Road> probabilitySelector = new ProbabilitySelector<>(Resources.RND);
        RoadList roadList = city.roads;
        for (int index = 0; index < roadList.getConnectionSize(); index++) {
            try {
                Road road = roadList.getConnection(index);
                if (road == null) continue;
                int targetX = road.x + Direction.differenceX(road.connectionDir);
                int targetY = road.y + Direction.differenceY(road.connectionDir);
                if (neighborCity.contains(targetX, targetY)) {
                    probabilitySelector.insert(road, road.draft.speed);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return probabilitySelector.selected;
    }

    @Override
    public void bind(City city) {
        super.bind(city);
        // Used by the station and bus stop searches for their random gates.
        influence = (Influence) city.components[CityComponent.TYPE_INFLUENCE];
        // A level 1 commercial building, for example, uses index 3 + 1 = 4.
        carDrafts = new CarDraft[9];
        for (int i = 0; i < 3; i++) {
            carDrafts[i] = (CarDraft) Drafts.ALL.get("$carres0" + i);
            carDrafts[i + 3] = (CarDraft) Drafts.ALL.get("$carcom0" + i);
            carDrafts[i + 6] = (CarDraft) Drafts.ALL.get("$carind0" + i);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    /**
     * Returns without making trips when busyMax exceeds the rounded estimate divided by 10; for
     * example, with an estimate of 5000 the limit is 500, so busyMax 501 stops here.
     */
    public void updateCars(int busyMax, BuildingCarSpawner carSpawner) {
        List<Building> buildings = city.buildings;

        int totalPeople = 0;
        ProbabilitySelector<Building> probabilitySelector = new ProbabilitySelector<>(Resources.RND);
        ListSampler<Building> listSampler = new ListSampler<>(buildings);
        int tries = peopleEstimator < 0 ? 100 : 10;
        for (int i = 0; i < tries; i++) {
            Building building = listSampler.sample(Resources.RND);
            // Only working buildings add people, but the scale-up below still divides by all
            // tries, nulls included.
            if (building != null && building.isWorking()) {
                totalPeople += building.getCurrentPeople();
                probabilitySelector.insert(building, building.getCurrentPeople());
            }
        }
        // The start building is weighted by current people; if no sampled building was working it
        // is null, and nothing further happens.
        Building building = probabilitySelector.selected;
        int neighborHabitants = 0;
        for (int i = 0; i < city.neighbors.size(); i++) {
            neighborHabitants += city.neighbors.get(i).lightCityInfo.habitants;
        }

        if (building != null) {
            // The sample mean is scaled to the whole list; for example, 300 people over 10 tries
            // with 1000 buildings gives 30000.
            float estimatedPeople = (float) totalPeople * buildings.size() / tries;
            if (peopleEstimator < 0) {
                peopleEstimator = estimatedPeople;
            } else {
                // Exponential smoothing with weight 0.1 for the newest estimate.
                peopleEstimator = 0.9f * peopleEstimator + 0.1f * estimatedPeople;
            }
            if (busyMax > Math.round(peopleEstimator / 10f)) {
                return;
            }

            final int SAMPLES = 10;

            // p_exceed = 2 * foundWays.size() / 512 - 1

            float budget = 60 * (float) Math.log(peopleEstimator / 20000d + 1d);
            while (budget > 0) {
                // For example, 384 queued ways give 0.5, so about half the passes replay; the
                // value reaches the range where replay happens only with at least 256 ways queued,
                // so removeFirst never meets an empty deque.
                float p_exceed = 2 * foundWays.size() / (float) 512 - 1;
                if (p_exceed < Resources.RND.nextFloat()) {

                    Building destination = null;
                    Road outside = null;

                    // Stays in the city when neighbors have no habitants, on a coin flip, or
                    // otherwise with odds of about estimate / (estimate + neighborHabitants / 10);
                    // an estimate of 1000 with 10000 neighbor habitants gives 50%, 75% in all.
                    if (neighborHabitants == 0 || Resources.RND.nextBoolean() || Resources.RND.nextInt(Math.round(peopleEstimator) + neighborHabitants / 10) < peopleEstimator) {
                        probabilitySelector.clear();
                        for (int i = 0; i < SAMPLES; i++) {
                            Building selected = listSampler.sample(Resources.RND);
                            if (selected != null && selected.isWorking() && selected != building) {
                                int distance = city.distance.get(building, selected);
                                // The weight peaks at distance 9 and uses integer division, so 20
                                // people at distance 9 weigh 20, at distance 19 weigh 20 / 11 = 1,
                                // and small buildings far from 9 weigh 0.
                                probabilitySelector.insert(selected, selected.getCurrentPeople() / (Math.abs(distance - 9) + 1));
                            }
                        }
                        destination = probabilitySelector.selected;
                    } else {
                        ProbabilitySelector<NeighborCity> neighborCitySelector = new ProbabilitySelector<>(Resources.RND);
                        List<NeighborCity> neighbors = city.neighbors;
                        for (int i = 0; i < neighbors.size(); i++) {
                            NeighborCity city = neighbors.get(i);
                            neighborCitySelector.insert(city, city.lightCityInfo.habitants);
                        }
                        NeighborCity neighborCity = neighborCitySelector.selected;
                        if (neighborCity != null) {
                            Road road = sampleNeighborConnectionRoad(neighborCity);
                            if (road != null) {
                                outside = road;
                            }
                        }
                    }

                    if (destination != null || outside != null) {
                        CarDraft carDraft;
                        boolean residential;
                        if (building.draft.buildingType == BuildingType.RESIDENTIAL) {
                            carDraft = carDrafts[building.getLevel()];
                            residential = true;
                        } else if (building.draft.buildingType == BuildingType.COMMERCIAL) {
                            carDraft = carDrafts[3 + building.getLevel()];
                            residential = false;
                        } else {
                            carDraft = carDrafts[6 + building.getLevel()];
                            residential = false;
                        }
                        // For in-city trips this swaps start and destination; for outside trips it
                        // makes the car come in from the connection road instead of leaving.
                        boolean down = Resources.RND.nextBoolean();

                        if (destination != null) {
                            // The swap is kept for the following iterations
                            if (down) {
                                Building temp = building;
                                building = destination;
                                destination = temp;
                            }
                            Building start = building;
                            Building end = destination;

                            boolean done = false;

                            // A trip counts as done without a car with probability about 1 -
                            // distance / 9; distance 0 always qualifies, distance 4 about 56% of
                            // the time, and distance 9 or more never.
                            if (city.distance.get(start, end) <= 9 * Resources.RND.nextFloat()) {
                                connect(start, end);
                                done = true;
                            } else if (residential) {
                                Building station, station2;
                                // With 80% chance, tries train first; both ends need a station and
                                // the stations must differ, and each station then gets one waiter.
                                if (Resources.RND.nextFloat() < 0.8f && (station = getNextTrainStation(start)) != null && (station2 = getNextTrainStation(end)) != null && station != station2) {
                                    connect(start, end);
                                    station.addWaiter();
                                    station2.addWaiter();
                                    done = true;
                                }
                                if (!done) {
                                    BusStop busStop, busStop2;
                                    // The bus attempt runs only if the train attempt did not
                                    // complete the trip, under the same 80% gate and distinct-stop
                                    // rule.
                                    if (Resources.RND.nextFloat() < 0.8f && (busStop = getNextBusStop(start)) != null && (busStop2 = getNextBusStop(end)) != null && busStop != busStop2) {
                                        connect(start, end);
                                        busStop.addWaiter();
                                        busStop2.addWaiter();
                                        done = true;
                                    }
                                }
                            }

                            if (!done) {
                                // Building trips start and end at level 0.
                                carSpawner.spawn(carDraft, start, end, start.x, start.y, 0, end.x, end.y, 0);
                            }
                        } else {
                            if (down) {
                                // The outside end uses the connection road's own level.
                                carSpawner.spawn(carDraft, null, building, outside.x, outside.y, outside.level, building.x, building.y, 0);
                            } else {
                                carSpawner.spawn(carDraft, building, null, building.x, building.y, 0, outside.x, outside.y, outside.level);
                            }
                        }
                    }
                } else {
                    FoundWay nextWay = foundWays.removeFirst();
                    Tile startTile = city.getTile(nextWay.startX, nextWay.startY);
                    Tile endTile = city.getTile(nextWay.targetX, nextWay.targetY);
                    // A way is stale when either tile now holds a different building or has lost
                    // its road; it is not put back in the queue.
                    if (!(startTile.building == nextWay.start && endTile.building == nextWay.target && startTile.hasRoad() && endTile.hasRoad())) {
                        // Outdated ways are dropped without using up the budget
                        continue;
                    }
                    carSpawner.spawn(nextWay.carDraft, nextWay.startX, nextWay.startY, nextWay.targetX, nextWay.targetY, nextWay.way);
                    // Replayed ways return to the back only 75% of the time, so the queue shrinks
                    // unless new ways are added.
                    if (Resources.RND.nextFloat() < 0.75f) {
                        foundWays.addLast(nextWay);
                    }
                }
                budget -= 1;
            }
        }
    }

    /**
     * Records a trip's end tiles and way together with the buildings expected there, which are
     * checked before a replay; frame is not read in this class.
     */
    public static final class FoundWay {

        public Building start;
        public Building target;

        public int startX;
        public int startY;
        public int targetX;
        public int targetY;
        public Way way;
        public CarDraft carDraft;
        public int frame;
    }
}
