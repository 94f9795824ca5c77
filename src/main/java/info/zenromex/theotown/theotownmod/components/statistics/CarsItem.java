/*
 * Statistic tagged "cars": bind casts the city component at index 7 to DefaultTraffic and keeps
 * only that, so evaluate, which asks it to count cars, needs bind to have run first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class CarsItem implements StatisticsItem {

	DefaultTraffic traffic;
	
	@Override
	public final void bind(City city) {
		traffic = (DefaultTraffic) city.components[7];
	}
	
	@Override
	public final int evaluate(){
		return traffic.countCars();
	}
	
	@Override
	public final Color getColor(){
		return Colors.GREEN;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_cars;
	}
	
	@Override
	public final String getTag(){
		return "cars";
	}
}
