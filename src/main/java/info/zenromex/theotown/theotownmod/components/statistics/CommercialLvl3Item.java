/*
 * Statistic tagged "com3": like the com1 item but passes 2 as the first argument to
 * getShoppingPlaces, labelled with COLOR_COM3 and the ci_rci_com2 string; needs bind first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class CommercialLvl3Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return management.buildingSurvey.getShoppingPlaces(2, 0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_COM3;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_rci_com2;
	}
	
	@Override
	public final String getTag(){
		return "com3";
	}
}
