/*
 * Statistic tagged "inhabitants all": evaluate calls the bound People component's getPeople with
 * no argument, whereas the three level items pass 0, 1 or 2.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public class InhabitantsAllItem extends AbstractPopulationItem {

	@Override
	public final int evaluate(){
		return people.getPeople();
	}
	
	@Override
	public final Color getColor(){
		return Colors.MARINE_BLUE;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_inh_all;
	}
	
	@Override
	public final String getTag(){
		return "inhabitants all";
	}
}
