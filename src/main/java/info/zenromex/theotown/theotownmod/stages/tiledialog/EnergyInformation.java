/*
 * Adds power figures for a building whose power is above zero: its power value, the usage ratio of
 * the network containing it as a percentage, and a button for the energy city-info view. It is not
 * mutually exclusive, so it merges with other building providers.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.EnergyCityInfo;

public final class EnergyInformation extends AbstractBuildingInformation {

	@Override
	public final boolean canHandle() {
		return building != null && building.getPower() > 0;
	}

	@Override
	public final CityInfo[] getCityInfos() {
		return new CityInfo[] { new EnergyCityInfo() };
	}

	@Override
	public final String getText() {
		String info = "";
		
		info += String.format(translator.translate(R.string.draftselector_power), building.getPower());
		info += "\n";
		info += String.format(translator.translate(R.string.buildinginfo_powerusage), ((DefaultPower) city.components[5]).usageRatio(((DefaultPower) city.components[5]).getNetwork(building)) * 100);
		info += "\n";
		
		return info;
	}
	
	@Override
	public final boolean isMutualExclusive() {
		return false;
	}
	
}
