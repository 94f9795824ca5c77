/*
 * Rates residential sites by low education influence times the in-range coverage of slot 0; other
 * zones get -1 from the base class.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

public class EducationLowAttribute extends Attribute {

    public EducationLowAttribute() {
        super(false, 0);
        adjustRatio = 0.02f;
    }

    @Override
    protected final float evaluateResidential(HappinessContext fragment) {
        return fragment.influences[InfluenceType.EDUCATION_LOW.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(0);
    }
}
