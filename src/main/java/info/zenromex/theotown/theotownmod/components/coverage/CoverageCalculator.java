/*
 * Spreads each coverage kind's supply over its needers and stores totals that the getters turn
 * into coverage ratios. calculate expects city and every aspects entry to be set before it runs.
 * For each aspect index it walks the needers in list order and queues, by distance, the providers
 * whose radius reaches each one. It then fills the nearest providers first, tracking each
 * provider's load in providerBusyness. Results go to coverageResults and to each building's
 * usedAspectAmount and overloaded fields, with the aspect index used as the slot in those arrays.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import android.util.SparseIntArray;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

import java.util.PriorityQueue;

public final class CoverageCalculator {

    /**
     * One result per coverage kind, indexed like CoverageAspect.values; all are created in the
     * constructor, so getters called before the first calculate return zeros.
     */
    private CoverageResult[] coverageResults;
    /**
     * Index i must hold the aspect for CoverageAspect value i, because calculate writes
     * coverageResults[i] and usedAspectAmount[i] at that same index.
     */
    public Aspect[] aspects;
    public City city;

    public CoverageCalculator() {
        coverageResults = new CoverageResult[CoverageAspect.values.length];
        for (int value : CoverageAspect.values) coverageResults[value] = new CoverageResult();
        aspects = new Aspect[CoverageAspect.values.length];
    }

    public final void calculate() {
        int totalProviders;
        int neededAmount;
        int reachedAmount;
        int capacity;
        int fulfilledAmount;
        int providedAmount;
        int prevAmount;
        // Reused for every needer and cleared after each one is served, so candidates from one
        // building are not carried into the next.
        PriorityQueue<ProviderCandidate> providers = new PriorityQueue<ProviderCandidate>();
        // Load assigned so far to each provider, keyed by its hashCode; cleared at the start of
        // each aspect.
        SparseIntArray providerBusyness = new SparseIntArray();
        for (int i = 0; i < aspects.length; i++) {
            Aspect aspect = aspects[i];
            fulfilledAmount = 0;
            reachedAmount = 0;
            neededAmount = 0;
            totalProviders = 0;
            int needingBuildings = 0;
            Iterable<Building> needers = new SafeListAccessor<Building>(aspect.getNeeders(city));
            Iterable<Building> providerBuildings = new SafeListAccessor<Building>(aspect.getProviders(city));
            providerBusyness.clear();
            int maxRadius = 0;
            // Largest radius of any provider, used below to end the provider scan early.
            for (Building building : providerBuildings) maxRadius = Math.max(maxRadius, aspect.providedRadius(building));
            for (Building building : needers) {
                int prevNeededAmount = aspect.neededAmount(building);
                // The demand to place is the amount within reach of providers, not the full need;
                // buildings with none skip the provider search entirely.
                prevAmount = aspect.reachedAmount(building);
                int reached = 0;
                neededAmount += prevNeededAmount;
                if (prevNeededAmount > 0) needingBuildings++;
                if (prevAmount > 0) {
                    for (Building providerBuilding : new SafeListAccessor<Building>(aspect.getProviders(city))) {
                        float distance = city.distance.get(building, providerBuilding);
                        if (distance <= aspect.providedRadius(providerBuilding)) {
                            providers.add(new ProviderCandidate(distance, providerBuilding));
                        }
                        // Once a provider starts more than maxRadius columns past this needer's
                        // right edge, the scan stops, so providers after it in the list are not
                        // checked.
                        if (providerBuilding.x - building.x - building.draft.width + 1 > maxRadius) {
                            break;
                        }
                    }
                    if (!providers.isEmpty()) {
                        Building firstProvider = providers.peek().building;
                        while (!providers.isEmpty() && prevAmount > 0) {
                            Building providerBuilding = providers.poll().building;
                            capacity = aspect.providedAmount(providerBuilding);
                            providedAmount = providerBusyness.get(providerBuilding.hashCode(), 0);
                            // Takes only what fits in the provider's remaining capacity. With
                            // capacity 10, load 7 and demand 5 this gives min(12,10) - min(7,10) =
                            // 3, leaving demand 2 for the next nearest provider; a provider
                            // already at or over capacity gives 0.
                            int share = Math.min(providedAmount + prevAmount, capacity) - Math.min(providedAmount, capacity);
                            prevAmount -= share;
                            providerBusyness.put(providerBuilding.hashCode(), providedAmount + share);
                            reached += share;
                        }
                        providers.clear();
                        building.usedAspectAmount[i] = reached;
                        // Demand that no provider could absorb is piled onto the nearest provider,
                        // which can push its load past capacity and mark it overloaded below.
                        if (prevAmount > 0) {
                            int firstBusyness = providerBusyness.get(firstProvider.hashCode(), 0) + prevAmount;
                            providerBusyness.put(firstProvider.hashCode(), firstBusyness);
                        }
                    }
                }
                reachedAmount += reached;
            }
            // Sums provider capacities and counts providers with capacity above zero; for those
            // providers usedAspectAmount becomes their total load.
            for (Building building : providerBuildings) {
                int provided = aspect.providedAmount(building);
                fulfilledAmount += provided;
                if (provided > 0) totalProviders++;
                providedAmount = aspect.providedAmount(building);
                prevAmount = providerBusyness.get(building.hashCode(), 0);
                if (providedAmount > 0) {
                    building.usedAspectAmount[i] = prevAmount;
                    building.overloaded = prevAmount > providedAmount;
                }
            }
            CoverageResult result = coverageResults[i];
            result.providedAmount = fulfilledAmount;
            result.neededAmount = neededAmount;
            result.reachedAmount = reachedAmount;
            result.prodivingBuildings = totalProviders;
            result.needingBuildings = needingBuildings;
        }
    }

    public final int getNeededAmount(int type) {
        return coverageResults[type].neededAmount;
    }

    public final int getProvidedAmount(int type) {
        return coverageResults[type].providedAmount;
    }

    public final int getReachedAmount(int type) {
        return coverageResults[type].reachedAmount;
    }

    public final int countProvidingBuildings(int type) {
        return coverageResults[type].prodivingBuildings;
    }

    /**
     * Share of total need that is met, capped by both supply and reach: needed 100, provided 80
     * and reached 60 give 0.6; no need gives 0.
     */
    public final float getCoverage(int type) {
        CoverageResult result = coverageResults[type];
        return result.neededAmount > 0 ? (float) Math.min(result.providedAmount, result.reachedAmount) / result.neededAmount : 0;
    }

    /**
     * Same cap measured against only the in-range amount, so the example above gives 60/60 = 1.0.
     */
    public final float getInRangeCoverage(int type) {
        CoverageResult result = coverageResults[type];
        return result.reachedAmount > 0 ? (float) Math.min(result.providedAmount, result.reachedAmount) / result.reachedAmount : 0;
    }

    private final class CoverageResult {
        int prodivingBuildings;
        int neededAmount;
        int needingBuildings;
        int providedAmount;
        int reachedAmount;
    }

    /**
     * Orders candidates by distance, so the priority queue yields the nearest provider first.
     */
    private final class ProviderCandidate implements Comparable {
        float distance;
        Building building;

        public ProviderCandidate(float d, Building b) {
            distance = d;
            building = b;
        }

        @Override
        public final int compareTo(Object o) {
            ProviderCandidate b = (ProviderCandidate) o;
            // Rounding the sign gives -1, 0 or 1; equal distances compare as 0.
            return Math.round(Math.signum(distance - b.distance));
        }
    }

}
