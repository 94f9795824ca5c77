/*
 * Rates how well a plot with no building fits its neighbouring zones. Contexts with a building
 * give -1.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

public final class ZoneHappiness extends Attribute {

	ZoneHappiness() {
		super(true, R.string.happiness_zone);
	}
	
	/**
	 * Maps influence i to 1 − s + s·i, so the result lies between 1 − s and 1.
	 */
	private static float evaluateZone(HappinessContext context, InfluenceType type, float significanse) {
		return context.influences[type.ordinal()] * significanse + 1f - significanse;
	}
	
	@Override
	protected final float evaluateResidential(HappinessContext context) {
		// The product is halved and then raised by 0.5. Example: residential influence 0 and
		// commercial 1 give 0.75·0.5·1 + 0.5 = 0.875.
		return context.building != null ? -1 : evaluateZone(context, InfluenceType.RESIDENTIAL, 0.25f) * 0.5f * evaluateZone(context, InfluenceType.COMMERCIAL, 0.25f) + 0.5f;
	}
	
	@Override
	protected final float evaluateIndustrial(HappinessContext context) {
		return context.building != null ? -1 : evaluateZone(context, InfluenceType.COMMERCIAL, 0.25f) * 0.5f * evaluateZone(context, InfluenceType.INDUSTRIAL, 0.25f) + 0.5f;
	}
	
	@Override
	protected final float evaluateCommercial(HappinessContext context) {
		// Commercial plots weight nearby residential influence heavily, with significance 0.9, so
		// the lowest score is 0.1·0.8·0.5 + 0.5 = 0.54.
		return context.building != null ? -1 : evaluateZone(context, InfluenceType.RESIDENTIAL, 0.9f) * 0.5f * evaluateZone(context, InfluenceType.COMMERCIAL, 0.2f) + 0.5f;
	}
	
}
