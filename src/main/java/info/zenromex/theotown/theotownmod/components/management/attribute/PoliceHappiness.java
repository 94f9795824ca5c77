/*
 * Rates police coverage as 0.5 + 0.5·police. For a building it also records the building's stored
 * police value in survey property 13. It only scores where the crime attribute has a stored value.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

/**
 * Based on the influence of police; only evaluated where crime is known.
 */
public class PoliceHappiness extends Attribute {

	private int crimeIndex;

	public PoliceHappiness() {
		super(true, true, R.string.happiness_police, Resources.ICON_POLICE);
		// Position of CrimeAttribute's stored value, looked up once at construction.
		crimeIndex = AttributeFactory.getIndex(CrimeAttribute.class);
		adjustRatio = 0.1f;
	}

	@Override
	public final float evaluate(HappinessContext context) {
		float result;
		float police = context.influences[InfluenceType.POLICE.ordinal()];

		if (context.attributeContainer != null) {
			if (context.building != null) {
				float value = context.attributeContainer.values[this.myIndex];
				if (value >= 0)
					context.survey.properties[13].assume(context.building, value);
			}

			float crimeAttr = context.attributeContainer.values[this.crimeIndex];
			// A negative crime value means crime is not tracked here, so police is not rated.
			if (crimeAttr >= 0) {
				result = 0.5f + 0.5f * police;
				result = Math.max(Math.min(result, 1), 0);
			} else result = -1;
		} else {
			// Plots without a container always get a score, and it is not clamped. Example: police
			// 0.6 gives 0.8.
			result = 0.5f + 0.5f * police;
		}

		return result;
	}

}
