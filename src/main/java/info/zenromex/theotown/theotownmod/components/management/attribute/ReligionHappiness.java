/*
 * Rates religion for residential contexts as 0.5 + 0.5·religion influence, so a zero influence
 * still gives 0.5. First-time evaluation gives 0.5 for residential base zones and -1 for all
 * others.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class ReligionHappiness extends Attribute {

	public ReligionHappiness() {
		super(true, true, R.string.happiness_religion, Resources.ICON_RELIGION);
		adjustRatio = 0.1f;
	}
	
	@Override
	protected final float evaluateResidential(HappinessContext context) {
		return context.influences[InfluenceType.RELIGION.ordinal()] * 0.5f + 0.5f;
	}
	
	@Override
	public final float evaluateFirstTime(HappinessContext context) {
		// Uses the base zone type, so every zone whose base type is RESIDENTIAL gets the neutral
		// start value.
		return context.zone.getBaseType() == Zone.RESIDENTIAL ? 0.5f : -1;
	}
	
}
