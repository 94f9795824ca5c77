/*
 * Statistic tagged "health": evaluate multiplies the coverage calculator's getCoverage(2) by 100
 * and rounds, so 0.918 becomes 92; the calculator is reached through the management component set
 * in bind.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class HealthItem extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return Math.round(100f * management.coverageCalculator.getCoverage(2));
	}
	
	@Override
	public final Color getColor(){
		return Colors.RED;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_health_title;
	}
	
	@Override
	public final String getTag(){
		return "health";
	}
}
