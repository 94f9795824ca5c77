/*
 * Parallel tables for the five coverage kinds: each value indexes names and textIds, and is also
 * the array slot that CoverageCalculator and the aspect classes use.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.R;

public interface CoverageAspect {
    public final static int[] values = {0, 1, 2, 3, 4};
    public final static String[] names = {"EDUCATION_LOW", "EDUCATION_HIGH", "HEALTH_CARE", "WASTE_DISPOSAL", "BODY_DISPOSAL"};
    public final static int[] textIds = {R.string.ca_education_low_text, R.string.ca_education_high_text, R.string.ca_health_text, R.string.ca_wastedisposal_text, R.string.ca_bodydisposal_text};
}
