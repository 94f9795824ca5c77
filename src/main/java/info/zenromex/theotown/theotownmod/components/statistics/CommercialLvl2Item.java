/*
 * Statistic tagged "com2": like the com1 item but passes 1 as the first argument to
 * getShoppingPlaces, labelled with COLOR_COM2 and the ci_rci_com1 string; needs bind first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class CommercialLvl2Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return management.buildingSurvey.getShoppingPlaces(1, 0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_COM2;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_rci_com1;
	}
	
	@Override
	public final String getTag(){
		return "com2";
	}
}
