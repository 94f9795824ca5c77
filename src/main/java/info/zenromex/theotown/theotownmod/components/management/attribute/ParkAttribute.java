/*
 * Gives the raw park influence as the value for residential and commercial contexts. This class
 * overrides no other zone variant.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

/**
 * Influence of parks
 */
public class ParkAttribute extends Attribute {

	ParkAttribute() {
		super(false, R.string.happiness_park);
	}
	
	@Override
	public final float evaluateResidential(HappinessContext context) {
		return context.influences[InfluenceType.PARK.ordinal()];
	}
	
	@Override
	public final float evaluateCommercial(HappinessContext context) {
		return context.influences[InfluenceType.PARK.ordinal()];
	}
	
}
