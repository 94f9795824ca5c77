/*
 * Gives the raw local pollution influence for every zone, and 0 on first-time evaluation.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

/**
 * Local pollution
 */
public class PollutionAttribute extends Attribute {

	PollutionAttribute() {
		super(false, R.string.happiness_pollution);
	}
	
	@Override
	public final float evaluate(HappinessContext context) {
		return context.influences[InfluenceType.POLLUTION.ordinal()];
	}
	
	@Override
	public final float evaluateFirstTime(HappinessContext context) {
		return 0;
	}
	
}
