package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class ResidentialDecorator extends Decorator {
	
	private ZoneDecorator zoneDecorator;
	
	public ResidentialDecorator(City city) {
		super(city);
		zoneDecorator = new ZoneDecorator(city, Zone.RESIDENTIAL);
		zoneDecorator.addDecorationDrafts("$decores0");
	}

	@Override
	public final boolean canDecorate(Building building) {
		return building.draft.buildingType == BuildingType.RESIDENTIAL;
	}

	@Override
	public final boolean decorate(Building building) {
		return zoneDecorator.decorate(building);
	}
	
}
