/*
 * Rates park access by zone and level. Lower levels have a floor, and the top levels depend on
 * park influence alone. A result of -1 marks a level the zone does not rate, and
 * HappinessCalculator skips it.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class ParkHappiness extends Attribute {

	public ParkHappiness() {
		super(true, true, R.string.happiness_park, Resources.ICON_PARK);
	}
	
	@Override
	protected final float evaluateResidential(HappinessContext context) {
		float result;
		
		float park = context.influences[InfluenceType.PARK.ordinal()];
		switch (context.level) {
		case 0: result = 0.5f + 0.5f * park; break;
		// growingExpectation over a population between 5 and 30 sets the blend between the floored
		// value 0.4 + 0.6·park and raw park.
		case 1: result = interpolate(growingExpectation(context.people, 5, 30), 0.4f + 0.6f * park, park); break;
		case 2: result = park; break;
		default: result = -1;
		}
		return result;
	}
	
	@Override
	protected final float evaluateCommercial(HappinessContext context) {
		float result;
		
		float park = context.influences[InfluenceType.PARK.ordinal()];
		switch (context.level) {
		case 0: result = 0.5f + 0.5f * park; break;
		case 1: result = interpolate(growingExpectation(context.people, 5, 30), 0.5f + 0.5f * park, park); break;
		case 2: result = park; break;
		default: result = -1;
		}
		return result;
	}
	
	@Override
	protected final float evaluateIndustrial(HappinessContext context) {
		float result;
		
		float park = context.influences[InfluenceType.PARK.ordinal()];
		switch (context.level) {
		// Industrial rates only levels 1 and 2. At level 2 the floor is a little lower, 0.45, so
		// park matters more.
		case 2: result = 0.45f + 0.55f * park; break;
		case 1: result = 0.5f + 0.5f * park; break;
		case 0: result = -1; break;
		default: result = -1;
		}
		return result;
	}
	
}
