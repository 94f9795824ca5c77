/*
 * Rates sports access by zone and level. Residential is rated at every level. Commercial is rated
 * only at level 2. All other combinations give -1 and are skipped.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class SportHappiness extends Attribute {

	public SportHappiness() {
		super(true, true, R.string.happiness_sport, Resources.ICON_SPORTS);
	}

	@Override
	protected final float evaluateResidential(HappinessContext context) {
		float result;
		
		float sport = context.influences[InfluenceType.SPORT.ordinal()];
		switch (context.level) {
		// The population sets the blend between the floored value and raw sport, as ParkHappiness
		// does for level 1.
		case 2: result = interpolate(growingExpectation(context.people, 5, 30), 0.5f + 0.5f * sport, sport); break;
		case 1: result = 0.5f + 0.5f * sport; break;
		// The square root raises small influences. Example: sport 0.25 gives 0.5 + 0.5·0.5 = 0.75.
		case 0: result = 0.5f + 0.5f * (float) Math.sqrt(sport); break;
		default: result = -1;
		}
		return result;
	}
	
	@Override
	protected final float evaluateCommercial(HappinessContext context) {
		float result;
		
		float sport = context.influences[InfluenceType.SPORT.ordinal()];
		switch (context.level) {
		case 2: result = 0.5f + 0.5f * sport; break;
		default: result = -1;
		}
		return result;
	}

}
