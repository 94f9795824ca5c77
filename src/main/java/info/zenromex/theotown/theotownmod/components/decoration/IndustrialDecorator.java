package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class IndustrialDecorator extends Decorator {
	
	private ZoneDecorator zoneDecorator;
	
	public IndustrialDecorator(City city) {
		super(city);
		zoneDecorator = new ZoneDecorator(city, Zone.INDUSTRIAL);
		zoneDecorator.addDecorationDrafts("$decoind0");
	}
	
	@Override
	public final boolean canDecorate(Building building) {
		return building.draft.buildingType == BuildingType.INDUSTRIAL;
	}

	@Override
	public final boolean decorate(Building building) {
		return zoneDecorator.decorate(building);
	}
	
}
