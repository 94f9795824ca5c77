/*
 * Computes the overall happiness of an existing building by combining the attribute values already
 * stored in its ConcreteAttributeContainer, instead of evaluating each attribute again. Only
 * entries that are not negative and whose attribute has the happiness flag are averaged. The
 * result is capped at 1. It is -1 when there is no building or when no entry qualifies.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.WeightedAverageCalculator;

import java.util.List;

/**
 * Used to calculate the general happiness from all happiness attributes
 */
public class GeneralHappiness extends Attribute {

	public GeneralHappiness() {
		super(false, false, R.string.happiness_general, Resources.ICON_RATING);
		adjustRatio = 1f;
	}
	
	@Override
	public final float evaluate(HappinessContext context) {
		float result = -1f;
		Building b = context.building;
		if (b != null) {
			float[] myValues = ((ConcreteAttributeContainer) b.attributeContainer).values;
			// prepare() runs before the factory list is read. Position i in the list must be the
			// attribute that owns values[i], so values must not be longer than the list.
			AttributeFactory.prepare();
			List<Attribute> list = AttributeFactory.attributes;
			WeightedAverageCalculator weightedAver = new WeightedAverageCalculator();
			int num = 0;
			for (int attrType = 0; attrType < myValues.length; attrType++) {
				Attribute a = list.get(attrType);
				if (myValues[attrType] >= 0 && a.happiness) {
					weightedAver.addValue(myValues[attrType]);
					num++;
				}
			}
			// The counter tells "nothing qualified" apart from a real average, so that case
			// returns -1 instead of the calculator's empty result.
			result = num > 0 ? Math.min(weightedAver.getResult(), 1f) : -1;
		}
		return result;
	}
	
}
