/*
 * Checks basic services of a building: road, power and water. It scores 1 when all are present and
 * 0 when any is missing. With no building the score is -1, and first-time evaluation gives 1.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;

/**
 * Based on services provided to this building
 */
public final class SupplyHappiness extends Attribute {

	public SupplyHappiness() {
		super(true, R.string.happiness_supply);
	}
	
	@Override
	public final float evaluate(HappinessContext context) {
		float result = -1;
		
		if (context.building != null) {
			result = 1;
			// The checks are independent, not else-if, so every missing service writes 0 to its
			// own survey property: 2 for road, 0 for power, 1 for water.
			if (!context.building.hasNeededRoad()) {
				result = 0;
				context.survey.properties[2].assume(context.building, 0);
			}
			if (!context.building.hasPower) {
				result = 0;
				context.survey.properties[0].assume(context.building, 0);
			}
			if (!context.building.hasWater) {
				result = 0;
				context.survey.properties[1].assume(context.building, 0);
			}
		}
		return result;
	}
	
	@Override
	public final float evaluateFirstTime(HappinessContext context) {
		return 1;
	}
	
}
