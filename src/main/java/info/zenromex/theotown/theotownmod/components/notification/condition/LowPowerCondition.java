/*
 * True when any power network's usage ratio reaches 0.8. The highest ratio is taken over the
 * networks of the component in slot 5, starting from 0, so a city with no networks gives false.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.map.City;

public final class LowPowerCondition extends Condition
{
	float maxRatio;
	
	public LowPowerCondition(City city)
	{
		super(city);
		maxRatio = 0.8f;
	}

	@Override
	public boolean evaluate()
	{
		DefaultPower power = (DefaultPower) city.components[5];
		float maxUsage = 0.0f;
		for (int i = 0; i < power.countNetworks(); i++)
			maxUsage = Math.max(maxUsage, power.usageRatio(i));
		
		return maxUsage >= maxRatio;
	}

}
