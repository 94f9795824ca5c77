/*
 * Statistic tagged "money": evaluate takes the bound budget's getEstate value and passes it
 * through Functions.castToIntClamped to get an int; it shares MARINE_BLUE with the income item,
 * and bind must run first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.util.Functions;

public class MoneyItem extends AbstractBudgetItem {

	@Override
	public final int evaluate(){
		return Functions.castToIntClamped(budget.getEstate());
	}
	
	@Override
	public final Color getColor(){
		return Colors.MARINE_BLUE;
	}
	
	@Override
	public final int getNameId(){
		return R.string.statistics_money;
	}
	
	@Override
	public final String getTag(){
		return "money";
	}
}
