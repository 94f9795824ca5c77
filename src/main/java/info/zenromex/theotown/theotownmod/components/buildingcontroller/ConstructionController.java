/*
 * Finishes buildings whose construction time has run out. nextPass caches the absolute day from
 * the city's date component, and accept checks each building under construction against that
 * cached day. nextPass must therefore run before the first accept, or day is still zero.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class ConstructionController implements BuildingController {
	private final City city;
	private CityModifier modifier;
	private Date date;
	
	private long day;
	
	public ConstructionController(City city) {
		this.city = city;
		date = (Date) city.components[CityComponent.TYPE_DATE];
		modifier = new CityModifier(city);
	}

	@Override
	public final void accept(Building building) {
		if (building.inConstruction()) {						
			if (building.getDaysBuilt(day) >= 0) {
				// The city is locked while the building is finished, which serialises this with
				// other code that synchronizes on the same city object.
				synchronized (city) {
					modifier.finishBuilding(building);
				}
			}
		}
	}

	/**
	 * Takes every draft; the inConstruction check inside accept does the filtering.
	 */
	@Override
	public final boolean canHandle(BuildingDraft draft) {
		return true;
	}

	@Override
	public final void nextPass() {
		day = date.getAbsoluteDay();
	}
}
