/*
 * Holds when one property of the management component's building survey, picked by its index, is
 * set, has a value at or below the threshold, and belongs to a building that is not under
 * construction.
 */
package info.zenromex.theotown.theotownmod.components.notification.condition;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.BuildingProperty;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Management;

public final class BuildingPropertyCondition extends Condition
{
	private int property;
	private float threshold;
	
	public BuildingPropertyCondition(City city, int property, float threshold)
	{
		super(city);
		this.property = property;
		this.threshold = threshold;
	}

	@Override
	public boolean evaluate()
	{
		// The property index reads the survey's properties array directly, so an index outside it
		// throws.
		BuildingProperty prop = ((Management)city.components[CityComponent.TYPE_MANAGEMENT]).getBuildingSurvey().properties[property];
		return prop.isSet && prop.value <= threshold && !prop.building.inConstruction();
	}

}
