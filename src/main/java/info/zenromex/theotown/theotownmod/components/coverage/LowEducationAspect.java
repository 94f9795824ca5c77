/*
 * Low education coverage at CoverageAspect index 0. It has the same needers and providers as high
 * education, and differs only in its index and influence type. There is no building field
 * involved.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.List;

public final class LowEducationAspect extends DraftDrivenAspect {
    public LowEducationAspect(City city) {
        super(city, 0, InfluenceType.EDUCATION_LOW);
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
