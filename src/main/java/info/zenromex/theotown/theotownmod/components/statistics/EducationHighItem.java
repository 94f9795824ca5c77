/*
 * Statistic tagged "education high": evaluate multiplies the coverage calculator's getCoverage(1)
 * by 100 and rounds, so 0.734 becomes 73; the calculator is reached through the management
 * component set in bind.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class EducationHighItem extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return Math.round(100f * management.coverageCalculator.getCoverage(1));
	}
	
	@Override
	public final Color getColor(){
		return Colors.BLUE;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_education_high;
	}
	
	@Override
	public final String getTag(){
		return "education high";
	}
}
