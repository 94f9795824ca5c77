/*
 * Rates residential sites by high education influence times the in-range coverage of slot 1; other
 * zones get -1 from the base class.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

/**
 * Represents the level of education high.
 */
public class EducationHighAttribute extends Attribute {

    public EducationHighAttribute() {
        super(false, 0);
        adjustRatio = 0.02f;
    }

    @Override
    protected final float evaluateResidential(HappinessContext fragment) {
        return fragment.influences[InfluenceType.EDUCATION_HIGH.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(1);
    }
}
