/*
 * High education coverage at CoverageAspect index 1: residential buildings need it and education
 * buildings provide it. There is no building field, so provider activity depends only on whether a
 * building is working.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.List;

public final class HighEducationAspect extends DraftDrivenAspect {
    public HighEducationAspect(City city) {
        super(city, 1, InfluenceType.EDUCATION_HIGH);
    }

    @Override
    public final List<Building> getNeeders(City city) {
        return city.buildings.getBuildingsOfType(BuildingType.RESIDENTIAL);
    }

    @Override
    public final List<Building> getProviders(City city) {
        return city.buildings.getBuildingsOfType(BuildingType.EDUCATION);
    }
}
