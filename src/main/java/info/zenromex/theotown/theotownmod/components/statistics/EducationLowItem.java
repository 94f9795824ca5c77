/*
 * Statistic tagged "education low": evaluate multiplies the coverage calculator's getCoverage(0)
 * by 100 and rounds, so 0.42 becomes 42; the calculator is reached through the management
 * component set in bind.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class EducationLowItem extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return Math.round(100f * management.coverageCalculator.getCoverage(0));
	}
	
	@Override
	public final Color getColor(){
		return Colors.GREEN;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_education_low;
	}
	
	@Override
	public final String getTag(){
		return "education low";
	}
}
