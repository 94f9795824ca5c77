/*
 * True when the city's mode does not grant unlimited money, the estate is at most 1000, and the
 * monthly income is zero or negative.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;

public final class LowBudgetCondition extends Condition
{
	private int thresold = 1000;
	
	public LowBudgetCondition(City city)
	{
		super(city);
	}

	@Override
	public boolean evaluate()
	{
		Budget budget = (Budget)city.components[CityComponent.TYPE_BUDGET];
		return !city.mode.infinityMoney && budget.getEstate() <= thresold && budget.getMonthlyIncome() <= 0;
	}

}
