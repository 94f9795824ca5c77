/*
 * Statistic tagged "res2": like the res1 item but passes 1 as the first argument to
 * getResidentialSpace, labelled with COLOR_RES2 and the ci_rci_res1 string; needs bind first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class ResidentialLvl2Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return management.buildingSurvey.getResidentialSpace(1, 0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_RES2;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_rci_res1;
	}
	
	@Override
	public final String getTag(){
		return "res2";
	}
}
