/*
 * Statistic tagged "inhabitants1": evaluate returns getPeople(0) from the People component set in
 * bind, drawn in COLOR_RES1, the colour ResidentialLvl1Item also uses.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class InhabitantsLvl1Item extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return people.getPeople(0);
	}
	
	@Override
	public final Color getColor(){
		return RCICityInfo.COLOR_RES1;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_inh_0;
	}
	
	@Override
	public final String getTag(){
		return "inhabitants1";
	}
}
