/*
 * Rates how well a plot with no building suits the requested level, using the level influences.
 * Any context that has a building, or a level outside 0–2, scores 1.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

/**
 * Based on value previously prepared in level influence
 */
public final class LevelHappiness extends Attribute {

	LevelHappiness() {
		super(true, R.string.happiness_level);
		adjustRatio = 1f;
	}
	
	@Override
	public final float evaluate(HappinessContext context) {
		float lowInfluence = context.influences[InfluenceType.LEVEL_LOW.ordinal()];
		float middleInfluence = context.influences[InfluenceType.LEVEL_MIDDLE.ordinal()];
		float highInfluence = context.influences[InfluenceType.LEVEL_HIGH.ordinal()];
		float x = 1;
		if (context.building == null) {
			switch (context.level) {
			case 0: x = 0.5f + 0.25f * lowInfluence; break;
			// Example: middle 0.4 and high 0.8 give 0.1 + 0.5 + 0.2 = 0.8.
			case 1: x = 0.25f * middleInfluence + 0.5f + 0.25f * highInfluence; break;
			case 2: x = 0.5f + 0.25f * highInfluence; break;
			}
		}
		return Math.min(x, 1);
	}
	
}
