/*
 * Gives the raw sports influence for residential and commercial contexts. Other zone variants are
 * not overridden here.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

/**
 * Influence of sports facilities
 */
public class SportAttribute extends Attribute {

	SportAttribute() {
		super(false, R.string.happiness_sport);
	}
	
	@Override
	public final float evaluateResidential(HappinessContext context) {
		return context.influences[InfluenceType.SPORT.ordinal()];
	}
	
	@Override
	protected final float evaluateCommercial(HappinessContext context) {
		return context.influences[InfluenceType.SPORT.ordinal()];
	}
	
}
