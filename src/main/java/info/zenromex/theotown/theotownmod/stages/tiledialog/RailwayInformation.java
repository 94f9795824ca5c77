/*
 * Describes railway station buildings only, matched by draft type. It shows usage as a percentage
 * with the waiting count and capacity, and combines with other providers.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingType;

public final class RailwayInformation extends AbstractBuildingInformation {

	@Override
	public final boolean canHandle() {
		return building != null && building.draft.buildingType == BuildingType.RAILWAY_STATION;
	}

	@Override
	public final String getText() {
		String info = "";
		
		info += String.format(translator.translate(R.string.trainstationinfo_usage), building.getUsage() * 100, building.waiting, building.draft.capacity);
		
		return info;
	}
	
	@Override
	public final boolean isMutualExclusive() {
		return false;
	}
	
}
