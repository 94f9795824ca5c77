/*
 * Rates health for residential buildings from health coverage, pollution, sports, building density
 * and the water pollution value stored for the building. Poor cases are also recorded in the
 * building survey.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

/**
 * Based on health coverage, pollution and situation
 */
public class HealthHappiness extends Attribute {

	/**
	 * Position of WaterPollutionAttribute's stored value in the container; it is looked up once,
	 * at construction.
	 */
	private int waterPollutionIndex;
	
	HealthHappiness() {
		super(true, true, R.string.happiness_health, Resources.ICON_MEDIC);
		waterPollutionIndex = AttributeFactory.getIndex(WaterPollutionAttribute.class);
	}
	
	@Override
	protected final float evaluateResidential(HappinessContext context) {
		float result;
		if (context.building == null) {
			result = -1;
		} else {
			float coverage = context.coverageCalculator.getInRangeCoverage(2) * context.influences[InfluenceType.HEALTH.ordinal()];
			float pollution = context.influences[InfluenceType.POLLUTION.ordinal()];
			float sport = context.influences[InfluenceType.SPORT.ordinal()];
			float situation = 1 - growingExpectation(context.building.draft.density, 8f, 32f);
			float waterPollution = 0;
			
			if (context.building != null) {
				// This reads the stored value, not a fresh evaluation. A negative value means
				// water pollution is unknown and counts as none.
				waterPollution = context.attributeContainer.values[waterPollutionIndex];
				if (waterPollution >= 0) {
					if (waterPollution >= 0.5f) {
						context.survey.properties[11].assume(context.building, 1 - waterPollution);
					}
				} else {
					waterPollution = 0;
				}
			}
			
			// The three halves can add up to 1.5 before the cap. Example: situation 1, pollution
			// 0.2, no water pollution, coverage 0.6, sport 0 gives 0.4 + 0.3 = 0.7.
			result = 0.5f * situation * (1 - pollution) * (1 - waterPollution) + 0.5f * coverage + 0.5f * sport;
			// Survey property 12 gets the uncapped result whenever it falls below 0.5.
			if (result < 0.5 && context.building != null) {
				context.survey.properties[12].assume(context.building, result);
			}
			result = Math.min(result, 1);
		}
		return result;
		
	}
	
}
