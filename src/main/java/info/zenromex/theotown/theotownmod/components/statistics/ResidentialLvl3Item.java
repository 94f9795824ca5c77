/*
 * Statistic tagged "res3": like the res1 item but passes 2 as the first argument to
 * getResidentialSpace, labelled with COLOR_RES3 and the ci_rci_res2 string; needs bind first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class ResidentialLvl3Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return management.buildingSurvey.getResidentialSpace(2, 0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_RES3;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_rci_res2;
	}
	
	@Override
	public final String getTag(){
		return "res3";
	}
}
