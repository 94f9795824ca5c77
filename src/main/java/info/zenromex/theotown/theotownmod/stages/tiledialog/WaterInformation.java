/*
 * Builds the water lines of a building's info dialog. It admits buildings that have water or whose
 * draft's waterWaste is negative, and formats translated lines from the draft and from the
 * DefaultWater component at index 8 of the city's components, which finds the building's network.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.WaterCityInfo;

public final class WaterInformation extends AbstractBuildingInformation {

	@Override
	public final boolean canHandle() {
		return building != null && (building.getWater() > 0 || draft.waterWaste < 0);
	}

	@Override
	public final CityInfo[] getCityInfos() {
		return new CityInfo[] { new WaterCityInfo() };
	}

	@Override
	public final String getText() {
		String text = "";

		// The output and usage lines appear only for buildings with water; the ratio is scaled to
		// a percent, so 0.25 prints as 25.
		if (building.getWater() > 0) {
			text += String.format(translator.translate(R.string.draftselector_water), draft.water) + "\n";
			text += String.format(translator.translate(R.string.buildinginfo_waterusage), 100 * ((DefaultWater) city.components[8]).usageRatio(((DefaultWater) city.components[8]).getNetwork(building))) + "\n";
		}

		// The waste line is always added, even for buildings admitted only through a negative
		// waterWaste.
		text += String.format(translator.translate(R.string.buildinginfo_waterwaste), 100 * ((DefaultWater) city.components[8]).getWaterWaste(((DefaultWater) city.components[8]).getNetwork(building))) + "\n";
		return text;
	}

	@Override
	public final boolean isMutualExclusive() {
		return false;
	}
}
