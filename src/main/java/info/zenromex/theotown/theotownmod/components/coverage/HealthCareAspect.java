/*
 * Health care coverage at CoverageAspect index 2: residential buildings need it and medic
 * buildings provide it. There is no building field, so provider activity depends only on whether a
 * building is working.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.List;

public final class HealthCareAspect extends DraftDrivenAspect {
    public HealthCareAspect(City city) {
        super(city, 2, InfluenceType.HEALTH);
    }

    @Override
    public final List<Building> getNeeders(City city) {
        return city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL);
    }

    @Override
    public final List<Building> getProviders(City city) {
        return city.buildings.getBuildingsOfType(BuildingType.MEDIC);
    }
}
