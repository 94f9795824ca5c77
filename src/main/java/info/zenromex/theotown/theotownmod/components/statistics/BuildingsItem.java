/*
 * Statistic tagged "buildings": bind keeps the city, and each evaluate reads city.buildings again
 * and returns its size, so the value reflects the collection at call time, not at bind time.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class BuildingsItem implements StatisticsItem {

	private City city;
	
	@Override
	public final void bind(City city) {
		this.city = city;
	}
	
	@Override
	public final int evaluate(){
		return city.buildings.size();
	}
	
	@Override
	public final Color getColor(){
		return Colors.DARK_BLUE;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_buildings;
	}
	
	@Override
	public final String getTag(){
		return "buildings";
	}
}
