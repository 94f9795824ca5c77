/*
 * Decorates commercial buildings. canDecorate accepts only buildings whose type is COMMERCIAL, and
 * decorate passes the building to a ZoneDecorator that works on the COMMCERCIAL zone.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class CommercialDecorator extends Decorator {
	
	private ZoneDecorator zoneDecorator;
	
	public CommercialDecorator(City city) {
		super(city);
		zoneDecorator = new ZoneDecorator(city, Zone.COMMCERCIAL);
		// Registers every existing draft named "$decocom0" followed by a digit from 0 to 9.
		zoneDecorator.addDecorationDrafts("$decocom0");
	}
	
	@Override
	public final boolean canDecorate(Building building) {
		return building.draft.buildingType == BuildingType.COMMERCIAL;
	}

	@Override
	public final boolean decorate(Building building) {
		return zoneDecorator.decorate(building);
	}
	
}
