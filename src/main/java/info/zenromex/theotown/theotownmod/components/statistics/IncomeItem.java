/*
 * Statistic tagged "income": evaluate takes the bound budget's monthly income and passes it
 * through Functions.castToIntClamped to get the int the statistics interface returns; bind from
 * AbstractBudgetItem must run first.
 */
package info.zenromex.theotown.theotownmod.components.statistics;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.util.Functions;

public class IncomeItem extends AbstractBudgetItem {

	@Override
	public final int evaluate(){
		return Functions.castToIntClamped(budget.getMonthlyIncome());
	}
	
	@Override
	public final Color getColor(){
		return Colors.MARINE_BLUE;
	}
	
	@Override
	public final int getNameId(){
		return R.string.ci_budget_income;
	}
	
	@Override
	public final String getTag(){
		return "income";
	}
}
