/*
 * Statistic tagged "res1": evaluate returns getResidentialSpace(0, 0) from the building survey of
 * the management component bound by AbstractPopulationItem, labelled with COLOR_RES1 and
 * ci_rci_res0.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class ResidentialLvl1Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return management.buildingSurvey.getResidentialSpace(0, 0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_RES1;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_rci_res0;
	}
	
	@Override
	public final String getTag(){
		return "res1";
	}
}
