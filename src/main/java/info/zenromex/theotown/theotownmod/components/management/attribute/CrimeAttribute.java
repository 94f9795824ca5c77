/*
 * Estimates a crime level for a site or building from police coverage, the number of people and,
 * in residential zones, education, scaled to at most 0.1.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public class CrimeAttribute extends Attribute {
    int educationLowIndex, educationHighIndex;

    public CrimeAttribute() {
        super(false, 0);

        adjustRatio = 0.02f;

        // Constructed inside AttributeFactory.prepare after both education attributes were added,
        // so these indices are already known.
        educationLowIndex = AttributeFactory.getIndex(EducationLowAttribute.class);
        educationHighIndex = AttributeFactory.getIndex(EducationHighAttribute.class);
    }

    @Override
    public final float evaluate(HappinessContext fragment) {
        Building building = fragment.building;
        float crime;
        // An existing building is rated only if it is destroyable, finished and holds more than
        // one person; otherwise it gets -1. With no building the value is always computed.
        boolean rated = building != null && building.draft.destroyable && !building.inConstruction() && building.getCurrentPeople() > 1;
        if (building != null && !rated) {
            crime = -1;
        } else {
            float security = fragment.influences[InfluenceType.POLICE.ordinal()];
            float educationLow = fragment.influences[InfluenceType.EDUCATION_LOW.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(0),
                    educationHigh = fragment.influences[InfluenceType.EDUCATION_HIGH.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(1);
            // in case we have a building calculate the education index from building
            if (fragment.attributeContainer != null) {
                // A building's own education values replace the raw influences, and unset -1
                // values count as 0.
                educationLow = Math.max(fragment.attributeContainer.values[educationLowIndex], 0);
                educationHigh = Math.max(fragment.attributeContainer.values[educationHighIndex], 0);
            }
            // only residential housing is influenced by education
            if (fragment.zone.getBaseType() != Zone.RESIDENTIAL) {
                educationLow = 0;
                educationHigh = 0;
            }
            float d = 1 - security;
            // Security 0.5 and 1000 people with no education give 0.25 * (1 - 0.368) * 1 * 0.1 ≈
            // 0.0158; full low and high education halve it.
            crime = d * d * (1 - (float) Math.exp(-0.001f * fragment.people)) * (1 - 0.25f * (educationLow + educationHigh)) * 0.1f;
        }
        return crime;
    }

    @Override
    public final float evaluateFirstTime(HappinessContext fragment) {
        // New buildings start with no crime instead of the base default of 0.5.
        return 0;
    }
}
