/*
 * True when any water network's usage ratio reaches 0.8. The highest ratio is taken over the
 * networks of the component in slot 8, starting from 0, so a city with no networks gives false.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.map.City;

public final class LowWaterCondition extends Condition
{
	private float maxRatio;

	public LowWaterCondition(City city)
	{
		super(city);
		maxRatio = 0.8f;
	}

	@Override
	public boolean evaluate()
	{
		DefaultWater water = (DefaultWater) city.components[8];
		float maxUsage = 0.0f;
		for (int i = 0; i < water.countNetworks(); i++)
			maxUsage = Math.max(maxUsage, water.usageRatio(i));
		
		return maxUsage >= maxRatio;
	}

}
