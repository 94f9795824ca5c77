/*
 * Computes the per-building amounts from building drafts, upgrades and the city's influence map,
 * leaving subclasses to choose needers and providers. When the field index is not -1, a provider
 * counts only while its aspects slot is below the draft's capacity, and that slot also bounds a
 * building's need.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public abstract class DraftDrivenAspect extends Aspect {

    private City city;
    /**
     * Index into building.aspects, or -1 for none.
     */
    private int buildingField;
    private int coverageAspect;
    private InfluenceType influenceType;
    /**
     * Fetched from the city's components on the first reachedAmount call and cached after that.
     */
    private Influence influence;

    public DraftDrivenAspect(City city, int coverageAspect, InfluenceType influenceType) {
        this(city, coverageAspect, influenceType, -1);
    }

    public DraftDrivenAspect(City city, int coverageAspect, InfluenceType influenceType, int buildingField) {
        this.city = city;
        this.coverageAspect = coverageAspect;
        this.influenceType = influenceType;
        this.buildingField = buildingField;
    }

    private boolean isActive(Building building) {
        return building.isWorking() && (buildingField == -1 || building.aspects[buildingField] < building.draft.aspectCapacity[coverageAspect]);
    }

    @Override
    public final int neededAmount(Building building) {
        // With a field, need is capped by the slot value: need 3 and slot 5 give min(6,5) = 5.
        return !building.isWorking() ? 0 : buildingField == -1 ? building.getNeededAmount(coverageAspect) : Math.min(building.getNeededAmount(coverageAspect) * 2, building.aspects[buildingField]);
    }

    @Override
    public final int providedAmount(Building building) {
        if (!isActive(building)) return 0;
        // Supply is stored as negative need, so a draft at -20 plus an upgrade at -10 give
        // capacity 30; totals that come out negative clamp to 0.
        int capacity = -building.draft.neededAspectAmount[coverageAspect];
        for (int i = 0; i < building.upgrades.size(); i++)
            capacity -= building.upgrades.get(i).neededAspectAmount[coverageAspect];
        return Math.max(capacity, 0);
    }

    @Override
    public final int providedRadius(Building building) {
        int influenceSize = building.getInfluenceInduceVector()[influenceType.ordinal()];
        // Strength is influence times footprint area times 4 (the shift). Influence 1 on a 2x2
        // building gives 16 and radius round(sqrt(15)) = 4; strength 0 gives sqrt(-1), which is
        // NaN and rounds to 0.
        int effectStrength = Math.abs(influenceSize) * (building.draft.width * building.draft.height) << 2;
        return isActive(building) ? Math.round((float) Math.sqrt(effectStrength - 1)) : 0;
    }

    @Override
    public final int reachedAmount(Building building) {
        // Component slot 2 holds the city's influence component
        if (influence == null) influence = (Influence) city.components[CityComponent.TYPE_INFLUENCE];
        // Scales the building's need by the influence value at that building for this type, then
        // rounds.
        return Math.round(building.getNeededAmount(coverageAspect) * influence.getInfluence(building, influenceType.ordinal()));
    }

}
