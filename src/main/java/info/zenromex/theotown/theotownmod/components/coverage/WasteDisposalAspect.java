/*
 * Waste disposal coverage at CoverageAspect index 3. Every building in the city is a needer, and
 * only waste-disposal buildings provide.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.List;

public final class WasteDisposalAspect extends DraftDrivenAspect {
    public WasteDisposalAspect(City city) {
        // Field 0 makes both need and provider activity also depend on building.aspects[0], as
        // handled in DraftDrivenAspect.
        super(city, 3, InfluenceType.WASTE_DISPOSAL, 0);
    }

    @Override
    public final List<Building> getNeeders(City city) {
        return city.buildings;
    }

    @Override
    public final List<Building> getProviders(City city) {
        return city.buildings.getBuildingsOfType(BuildingType.WASTE_DISPOSAL);
    }
}
