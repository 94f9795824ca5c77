/*
 * A condition whose evaluate returns true whatever the state of its city.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.map.City;

public final class TrueCondition extends Condition
{

	public TrueCondition(City city)
	{
		super(city);
	}

	@Override
	public boolean evaluate()
	{
		return true;
	}

}
