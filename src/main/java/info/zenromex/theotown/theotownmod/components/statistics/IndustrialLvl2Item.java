/*
 * Statistic tagged "ind2": like the ind1 item but passes 1 as the first argument to getProducers,
 * labelled with COLOR_IND2 and the ci_rci_ind1 string; needs bind first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class IndustrialLvl2Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return management.buildingSurvey.getProducers(1, 0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_IND2;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_rci_ind1;
	}
	
	@Override
	public final String getTag(){
		return "ind2";
	}
}
