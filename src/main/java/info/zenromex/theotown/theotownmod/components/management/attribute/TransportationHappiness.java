/*
 * Rates transport for buildings that need a road. It combines road reachability, weighted more as
 * the building ages, with bus and train influence. Other contexts give -1.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

/**
 * Based on accessibility, roads and public transport
 */
public final class TransportationHappiness extends Attribute {

	TransportationHappiness() {
		super(true, true, R.string.happiness_transportation, Resources.ICON_TRANSPORT);
	}

	@Override
	public final float evaluate(HappinessContext context) {
		float result;
		if (context.building == null || !context.building.draft.needsRoad) {
			result = -1;
		} else {
			// Age in days since the building was built, taken from the city's Date component.
			long houseAge = ((Date) context.city.components[CityComponent.TYPE_DATE])
					.getAbsoluteDay() - context.building.buildDay;
			float f = growingExpectation(houseAge, 100, 100 * 32);
			// A blend from a flat 0.5 toward 0.5·reachability (capped at 1) as f grows. Example: f
			// = 1 and reachability 0.8 give 0.4.
			float roadHappiness = (1 - f) * 0.5f
					+ 0.5f * f * Math.min(context.building.reachability, 1);
			float publicTransportHappiness = context.influences[InfluenceType.PASSENGER_BUS
					.ordinal()]
					+ context.influences[InfluenceType.PASSENGER_TRAIN
							.ordinal()];
			// Half the summed bus and train influence is added, and the total is capped at 1 on
			// the next line.
			result = roadHappiness + publicTransportHappiness * 0.5f;
			result = Math.min(result, 1);
		}
		return result;
	}
	
}
