/*
 * Base for statistics read from city components: bind caches the city, its management component
 * and the component at index 9 cast to People; subclasses read these fields in evaluate, so bind
 * must run first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.People;

public abstract class AbstractPopulationItem implements StatisticsItem {
	
	protected City city;
	protected People people;
	protected DefaultManagement management;
	
	@Override
	public final void bind(City city) {
		this.city = city;
		management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
		people = (People) city.components[9];
	}
}
