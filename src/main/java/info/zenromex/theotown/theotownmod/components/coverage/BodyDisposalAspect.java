/*
 * Body disposal coverage at CoverageAspect index 4. Every building in the city is a needer, and
 * only body-disposal buildings provide.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.List;

public final class BodyDisposalAspect extends DraftDrivenAspect {
    public BodyDisposalAspect(City city) {
        // Field 1 makes both need and provider activity also depend on building.aspects[1], as
        // handled in DraftDrivenAspect.
        super(city, 4, InfluenceType.BODY_DISPOSAL, 1);
    }

    @Override
    public final List<Building> getNeeders(City city) {
        return city.buildings;
    }

    @Override
    public final List<Building> getProviders(City city) {
        return city.buildings.getBuildingsOfType(BuildingType.BODY_DISPOSAL);
    }
}
