/*
 * Abstract city money component. Subclasses supply prices for terrain, trees, zones, buildings,
 * rails and bus stops. They also handle earning, spending and spend checks, with overloads that
 * take two float coordinates, plus taxes per zone and level, monthly income, estate and loans up
 * to a maximum count. This class only fixes its component slot.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.map.Zone;

import java.util.List;

public abstract class Budget extends CityComponent {

	abstract public int getPriceForTerrain();

	abstract public int getTreePrice();

	abstract public int getPrice(Zone zone, int size);

	abstract public int getPrice(BuildingDraft building, int size);

	abstract public int getPrice(RailDraft draft, int size);

	abstract public int getPrice(BusStopDraft draft);

	abstract public void earn(long income);

	abstract public void spend(long price);

	abstract public void earn(long income, float trBuildingX, float trBuildingY);

	abstract public void spend(long price, float trBuildingX, float trBuildingY);

	abstract public boolean canSpend(long price);

	abstract public float getTaxes(Zone zone, int level);

	abstract public long getMonthlyIncome();

	abstract public long getEstate();

	abstract public boolean canAddLoan();

	abstract public Loan addLoan();

	abstract public long getLoanPayBackPrice(Loan loan);

	abstract public void payBackLoan(Loan loan);

	abstract public List<Loan> getLoans();

	abstract public int getMaxLoanCount();

	/**
	 * Final so that every budget implementation reports the same component index.
	 */
	@Override
	public final int getType() {
		return TYPE_BUDGET;
	}
}
