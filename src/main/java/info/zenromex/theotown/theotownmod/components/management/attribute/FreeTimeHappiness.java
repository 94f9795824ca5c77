/*
 * Rates leisure options for commercial and residential zones from park values, and for residential
 * zones also sport values. These come from the building's container when a building is given and
 * from influences otherwise. Low results for a building feed the park and sport values into the
 * survey. It is registered with a false happiness flag, so
 * ConcreteAttributeContainer.calculateStats leaves it out.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

/**
 * Represents to level of activity options for leisure time.
 */
public final class FreeTimeHappiness extends Attribute {
    // leisure time can be done in parks and at sport places
    private int parkIndex, sportIndex;

    public FreeTimeHappiness() {
        super(false, R.string.happiness_freetime);

        // Park and sport are added to the factory earlier, so these indices are already known.
        parkIndex = AttributeFactory.getIndex(ParkAttribute.class);
        sportIndex = AttributeFactory.getIndex(SportAttribute.class);
    }

    @Override
    protected final float evaluateCommercial(HappinessContext fragment) {
        float park;
        // When a building is given, its attribute container must be set.
        if (fragment.building != null)
            park = fragment.attributeContainer.values[parkIndex];
        else
            park = fragment.influences[InfluenceType.PARK.ordinal()];

        float f1 = 0, f2 = 0;
        switch (fragment.level) {
            case 0:
                f1 = 0.5f;
                f2 = 0.5f;
                break;
            case 1:
                f1 = 0.5f;
                f2 = 0.25f;
                break;
            case 2:
                f1 = 1f;
                f2 = 0f;
                break;
        }

        // Level 2 with park 0.2 gives 0.2; levels outside 0 to 2 give 0.
        float result = Math.min(f1 * park + f2, 1);
        // the expectation grows with the density
        float alpha = growingExpectation(fragment.density, 4f, 16f);

        // At density 4 or less alpha is 0 and the result is 1; at density 16 alpha is 0.5, which
        // turns 0.2 into 0.6.
        result = alpha * result + 1 - alpha;
        if (fragment.building != null && result < 0.5f) {
            fragment.survey.properties[3].assume(fragment.building, 1 - (1 - park) * f1);
        }
        return result;
    }

    @Override
    protected final float evaluateResidential(HappinessContext fragment) {
        float park, sport;
        if (fragment.building != null) {
            park = fragment.attributeContainer.values[parkIndex];
            sport = fragment.attributeContainer.values[sportIndex];
        } else {
            park = fragment.influences[InfluenceType.PARK.ordinal()];
            sport = fragment.influences[InfluenceType.SPORT.ordinal()];
        }

        float result = 0;
        // Park 0.4 and sport 0.2 give 0.7, 0.3 and 0.2 for levels 0, 1 and 2; any other level
        // gives 0.
        switch (fragment.level) {
            case 0:
                result = 0.5f + 0.5f * park;
                break;
            case 1:
                result = 0.5f * park + 0.5f * Math.min(park, sport);
                break;
            case 2:
                result = Math.min(park, sport);
                break;
        }
        result = Math.min(result, 1);

        if (fragment.building != null && result < 0.5f) {
            fragment.survey.properties[3].assume(fragment.building, park);
            fragment.survey.properties[4].assume(fragment.building, sport);
        }
        return result;
    }
}
