/*
 * A latch on the management component's last build result for one zone. It turns true after a
 * build that was not a removal, had pressure above 10, placed no area and failed. It turns false
 * after a successful build. A missing result, or one for another zone, leaves the previous state.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;

public final class ZoneNeededCondition extends Condition
{
	private Zone zone;
	private boolean state;
	
	public ZoneNeededCondition(City city, Zone zone)
	{
		super(city);
		this.zone = zone;
		state = false;
	}

	@Override
	public boolean evaluate()
	{
		BuildCommandResult result = ((DefaultManagement)city.components[CityComponent.TYPE_MANAGEMENT]).getLastBuildResult();
		if (result != null && result.zone == zone)
		{
			// A failed removal, or a failure at pressure 10 or less, changes nothing; only success
			// clears the latch.
			if (!result.remove && result.pressure > 10 && result.area == 0 && !result.successful)
				state = true;
			else if (result.successful)
				state = false;
		}
		return state;
	}

}
