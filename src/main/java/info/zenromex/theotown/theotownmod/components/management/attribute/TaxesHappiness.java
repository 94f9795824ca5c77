/*
 * Maps the tax rate of the context's zone and level to happiness along a falling arctan curve
 * centred on a tolerated rate that depends on the game mode.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class TaxesHappiness extends Attribute {

	int happinessIndex;
	
	TaxesHappiness() {
		super(true, true, R.string.happiness_taxes, Resources.ICON_MONEY);
		happinessIndex = AttributeFactory.getIndex(GeneralHappiness.class);
		adjustRatio = 1f;
	}
	
	@Override
	public final float evaluate(HappinessContext context) {
		Budget budget = (Budget) context.city.components[CityComponent.TYPE_BUDGET];
		float taxes = budget.getTaxes(context.zone, context.level);
		// Tolerated tax level depends on the game mode
		int min = 8;
		switch (context.city.mode) {
		case SANDBOX:
		case NOLOGIC:
		case EASY: min = 10; break;
		case MIDDLE: min = 9; break;
		default: break;
		}
		// Taxes equal to min give 0.5. Example with min 8: taxes 12 give 0.5 − 0.38·atan(2) ≈
		// 0.08, and taxes 4 give ≈ 0.92. Very high taxes fall below 0 and are clamped.
		return Math.max(Math.min(0.5f - 0.38f * (float) Math.atan((taxes - min) * 0.5f), 1f), 0f);
	}

}
