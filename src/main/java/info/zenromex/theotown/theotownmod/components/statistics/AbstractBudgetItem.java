/*
 * Base for budget statistics: bind caches the city and its budget component, which subclasses read
 * in evaluate, so bind must run first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;

public abstract class AbstractBudgetItem implements StatisticsItem {

	protected City city;
	protected Budget budget;
	
	@Override
	public final void bind(City city) {
		this.city = city;
		budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
	}
}
