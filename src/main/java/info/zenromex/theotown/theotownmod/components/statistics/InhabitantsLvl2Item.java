/*
 * Statistic tagged "inhabitants2": evaluate returns getPeople(1) from the People component set in
 * bind, drawn in COLOR_RES2, the colour ResidentialLvl2Item also uses.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class InhabitantsLvl2Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return people.getPeople(1);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_RES2;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_inh_1;
	}
	
	@Override
	public final String getTag(){
		return "inhabitants2";
	}
}
