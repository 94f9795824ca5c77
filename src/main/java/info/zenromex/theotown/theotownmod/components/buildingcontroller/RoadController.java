/*
 * Updates each road-needing building's hasRoad flag by asking the city modifier about road
 * transfer for the rectangle given by the building's position and its draft's width and height. No
 * state is kept between passes.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class RoadController implements BuildingController {
	private CityModifier modifier;
	
	public RoadController(City city) {
		modifier = new CityModifier(city);
	}
	
	@Override
	public final void accept(Building building) {
		building.hasRoad = modifier.hasRoadTransfer(building.x, building.y, 
				building.draft.width, building.draft.height);
	}

	@Override
	public final boolean canHandle(BuildingDraft draft) {
		return draft.needsRoad;
	}

	@Override
	public final void nextPass() {
		
	}
}
