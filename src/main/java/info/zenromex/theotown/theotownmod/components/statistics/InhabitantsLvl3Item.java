/*
 * Statistic tagged "inhabitants3": evaluate returns getPeople(2) from the People component set in
 * bind, drawn in COLOR_RES3, the colour ResidentialLvl3Item also uses.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class InhabitantsLvl3Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return people.getPeople(2);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_RES3;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_inh_2;
	}
	
	@Override
	public final String getTag(){
		return "inhabitants3";
	}
}
