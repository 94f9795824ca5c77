/*
 * Rates, for residential zones only, how well low and high education coverage meets what the
 * building's level needs; other zones get -1 from the base class.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

/**
 * Shows if the building provides the needed education level.
 *
 * 0 -> education low<br/>
 * 1 -> education low and education high<br/>
 * 2 -> education low and education high, both required<br/>
 */
public class EducationHappiness extends Attribute {

    EducationHappiness() {
        super(true, true, R.string.happiness_education, Resources.ICON_EDUCATION);
    }

    @Override
    protected final float evaluateResidential(HappinessContext fragment) {
        float result = -1;
        // An empty site or building is left unrated.
        if (fragment.people == 0) {
            result = -1;
        } else {
            // With low 0.8 and high 0.5, coverage included, level 0 gives 0.9, level 1 averages to
            // 0.65 and level 2 multiplies to 0.4; any other level stays -1.
            switch (fragment.level) {
                case 0:
                    result = 0.5f + 0.5f * fragment.influences[InfluenceType.EDUCATION_LOW.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(0);
                    break;
                case 1:
                    result = 0.5f * fragment.influences[InfluenceType.EDUCATION_LOW.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(0) +
                            0.5f * fragment.influences[InfluenceType.EDUCATION_HIGH.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(1);
                    break;
                case 2:
                    result = fragment.influences[InfluenceType.EDUCATION_LOW.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(0) *
                            fragment.influences[InfluenceType.EDUCATION_HIGH.ordinal()] * fragment.coverageCalculator.getInRangeCoverage(1);
                    break;
            }
        }
        return result;
    }
}
