/*
 * Keeps the city's money, tax rates, loans and the floating price labels shown where money is
 * spent or earned. A CyclicWorker registered in bind recomputes nextMonthlyIncome from the income
 * and spending item lists. nextDay promotes that value to monthlyIncome and turns it into a
 * per-day target, carrying the remainder of the division by 30. update adds that target to estate
 * bit by bit as the day passes, and the next nextDay settles whatever is left. Tax rates are
 * stored in tenths of a percent and are shared with the tax budget items that edit them.
 */
package info.zenromex.theotown.theotownmod.components;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.map.BuildingList;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.TradingRelation;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Loan;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.util.Localizer;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DefaultBudget extends Budget {
	/**
	 * Part of the current dayTarget already added to estate by update; nextDay adds the rest and
	 * resets it.
	 */
	private long addedForDay;
	private Date date;
	/**
	 * Set in nextDay while double-income days remain; makes calculateMonthlyIncome count every
	 * income item twice.
	 */
	private boolean doubleIncome;
	/**
	 * Base income per tax slot, indexed as zone index times 3 plus level, so levels 0, 1 and 2 map
	 * to 20, 50 and 200 for each of the three zone types.
	 */
	private static final int[] BUILDING_INCOME = {20, 50, 200, 20, 50, 200, 20, 50, 200};
	/**
	 * Integer.MIN_VALUE marks these incomes as not yet computed; getMonthlyIncome fills them in
	 * lazily.
	 */
	protected long monthlyIncome = Integer.MIN_VALUE;
	protected long nextMonthlyIncome = Integer.MIN_VALUE;
	protected long lastMonthlyIncome = Integer.MIN_VALUE;
	/**
	 * Remainder of monthly income that did not divide evenly into 30 days, kept so later days make
	 * up for it.
	 */
	protected long carry = 0;
	/**
	 * Nine tax rates in tenths of a percent (70 means 7.0%), indexed like BUILDING_INCOME.
	 */
	protected int[] taxes;
	/**
	 * Money to add over the current day, computed in nextDay as a thirtieth of monthly income plus
	 * carry.
	 */
	private long dayTarget;
	/**
	 * Floating price labels; drawAfter draws them and removes each one after two seconds.
	 */
	protected List<PlacedPrice> placedPrices;
	protected List<Loan> loanList;
	protected long estate;

	private DefaultBudget() {
		// Every tax slot starts at 70, which is 7.0%.
		taxes = new int[9];
		for (int i = 0; i < taxes.length; i++)
			taxes[i] = 70;
		placedPrices = new ArrayList<>();
		loanList = new ArrayList<>();
	}

	/**
	 * One floating price label: its tile position, the formatted text, the uptime at which it was
	 * created and the signed amount, which sets the color.
	 */
	private final class PlacedPrice {
		float tx;
		float ty;
		String text;
		long time;
		long price;
	}

	public DefaultBudget(int estate) {
		this();

		this.estate = estate;
	}

	/**
	 * Reads the fields of an already opened JSON object. Unknown names are skipped, so missing
	 * keys keep the defaults from the private constructor.
	 */
	public DefaultBudget(JsonReader reader) throws IOException {
		this();

		while (reader.hasNext()) {
			String name = reader.nextName();

			// Keys of the form "taxes i" are multiplied by 10 into tenths of a percent. Clearing
			// name stops the key from being checked again below.
			for (int i = 0; i < taxes.length; i++) {
				if (name.equals("taxes " + i)) {
					taxes[i] = reader.nextInt() * 10;
					name = null;
					break;
				}
			}

			// Keys of the form "tax i" are already in tenths of a percent, which is the form save
			// writes.
			if (name != null)
				for (int i = 0; i < taxes.length; i++) {
					if (name.equals("tax " + i)) {
						taxes[i] = reader.nextInt();
						name = null;
						break;
					}
				}

			if (name != null) {
				if (name.equals("estate"))
					estate = reader.nextLong();
				else if (name.equals("loans")) {
					// Each loan is its own JSON object, opened and closed here around the Loan
					// reader constructor.
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						loanList.add(new Loan(reader));
						reader.endObject();
					}
					reader.endArray();
				} else
					reader.skipValue();
			}
		}

	}

	/**
	 * Creates a label with the localized money text and the current uptime, so drawAfter can fade
	 * it out.
	 */
	private void addPlacedPrice(long price, float tx, float ty) {
		PlacedPrice placedPrice = new PlacedPrice();
		placedPrice.tx = tx;
		placedPrice.ty = ty;
		placedPrice.price = price;
		placedPrice.text = String.format(city.translator.translate(R.string.game_placedprice), Localizer.localizeMoney(price, false));
		placedPrice.time = SystemClock.uptimeMillis();
		placedPrices.add(placedPrice);
	}

	/**
	 * Sums income items, counting each twice while doubleIncome is set, then adds spending items,
	 * which carry negative amounts.
	 */
	private long calculateMonthlyIncome() {
		long result = 0;

		List<BudgetItem> incomeItems = getIncomeItems();
		for (BudgetItem budgetItem : incomeItems) {
			result += budgetItem.getAmount();
			if (doubleIncome)
				result += budgetItem.getAmount();
		}

		List<BudgetItem> spendingItems = getSpendingItems();
		for (BudgetItem budgetItem : spendingItems)
			result += budgetItem.getAmount();

		return result;
	}

	/**
	 * Net trading result over all neighbors: positive is net income and negative is net cost. For
	 * example, exporting 150 energy gives a price of -10, which adds 10 here.
	 */
	private int calculateNeighborCosts() {
		int result = 0;

		for (int i = 0; i < city.neighbors.size(); i++) {
			TradingRelation tradingRelation = city.neighbors.get(i).tradingRelation;

			result -= getPowerTradingPrice(tradingRelation.energyExport);
			result -= getWaterTradingPrice(tradingRelation.waterExport);
		}

		return result;
	}

	/**
	 * Grows sublinearly with the number of tax payers. For slot 0 with count 10: base 200,
	 * 3.5^log10(201) is about 17.91, and 100 times (17.91 - 1) rounds to about 1691.
	 */
	public static long getBuildingIncome(int idx, int count) {
		long base = BUILDING_INCOME[idx] * count;
		return Math.round(100.0 * (Math.pow(3.5, Math.log10(base + 1.0)) - 1.0));
	}

	/**
	 * Exports (positive) give a negative price with divisor 15, and imports give a positive price
	 * with divisor 10. Integer division truncates, so an export of 14 costs nothing.
	 */
	public static long getPowerTradingPrice(int powerExchange) {
		return -powerExchange / (powerExchange > 0 ? 15 : 10);
	}

	/**
	 * Same rule as power with divisors 75 for export and 50 for import.
	 */
	public static long getWaterTradingPrice(int waterExchange) {
		return -waterExchange / (waterExchange > 0 ? 75 : 50);
	}

	@Override
	public Loan addLoan() {
		long currTime = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
		// Due 30 * 24 = 720 days after it is issued. The rest of the loan's terms come from the
		// Loan constructor.
		Loan loan = new Loan(currTime, currTime + 30 * 24);
		loanList.add(loan);

		// Initially earn some liquid assets
		this.estate += 10000;

		return loan;
	}

	@Override
	public void bind(City city) {
		super.bind(city);

		date = (Date) city.components[CityComponent.TYPE_DATE];

		// Recomputes the income off the daily cycle; nextDay only copies the latest result, so
		// estate uses the last finished computation.
		addWorker(new CyclicWorker(new Runnable() {
			public void run() {
				nextMonthlyIncome = calculateMonthlyIncome();
			}
		}));
	}

	@Override
	public boolean canAddLoan() {
		return loanList.size() < getMaxLoanCount();
	}

	@Override
	public boolean canSpend(long price) {
		// In infinity-money mode every price is affordable; spend and earn then leave estate
		// unchanged.
		return city.mode.infinityMoney || estate >= price;
	}

	@Override
	public void drawAfter(Engine engine) {
		// Draw placed prices
		long currTime = SystemClock.uptimeMillis();
		Iterator<PlacedPrice> iterator = placedPrices.iterator();
		while (iterator.hasNext()) {
			PlacedPrice placedPrice = iterator.next();
			int diff = (int) (currTime - placedPrice.time);
			// Labels live 2000 ms, so progress runs from 0 to 1 and the label is removed once it
			// passes 1.
			float progress = diff / 2000f;
			if (progress > 1f)
				iterator.remove();
			else {
				float wx = placedPrice.tx;
				float wy = placedPrice.ty;

				// Converts the stored tile position into the current view rotation; the +0.5 steps
				// below center the text on the tile.
				float rotatedX = city.originalToRotatedX(wx, wy);
				wy = city.originalToRotatedY(wx, wy);
				wx = rotatedX;

				wx += 0.5f;
				wy += 0.5f;

				Image font = Resources.skin.fontDefault;
				IsoConverter iso = city.iso;

				int x = Math.round(iso.isoToAbsX(wx, wy));
				int y = Math.round(iso.isoToAbsY(wx, wy));
				float absPixelX = iso.absScaleX;
				float absPixelY = iso.absScaleY;
				// The label rises from 20 to 40 scaled pixels above the tile as it ages.
				y -= Math.round((20f * progress + 20f) * engine.scaleY);
				// Fades quadratically: at progress 0.5 alpha is 255 * 0.75, about 191.
				int transparency = Math.round(255 * (1f - progress * progress));

				engine.setTransparency(transparency);
				engine.setColor(Colors.BLACK);
				// Four black copies shifted by one absolute pixel in each direction form an
				// outline behind the colored text drawn last.
				engine.drawText(font, placedPrice.text, x - absPixelX, y, 0f, 0f, 0.5f, 0.5f);
				engine.drawText(font, placedPrice.text, x + absPixelX, y, 0f, 0f, 0.5f, 0.5f);
				engine.drawText(font, placedPrice.text, x, y - absPixelY, 0f, 0f, 0.5f, 0.5f);
				engine.drawText(font, placedPrice.text, x, y + absPixelY, 0f, 0f, 0.5f, 0.5f);

				// Spending is stored as a negative price (see spend with coordinates), so costs
				// show red and earnings green.
				Color color = placedPrice.price < 0 ? Colors.RED : Colors.GREEN;
				engine.setColor(color);
				engine.drawText(font, placedPrice.text, x, y, 0f, 0f, 0.5f, 0.5f);
			}
		}

		// Restores the engine state so later drawing is not faded or tinted.
		engine.setTransparency(255);
		engine.setColor(Colors.WHITE);
	}

	@Override
	public void earn(long money) {
		if (city.mode.infinityMoney)
			return;

		if (money > 0) {
			// If adding money wraps the long around, estate is clamped to Long.MAX_VALUE instead.
			if (estate > estate + money)
				estate = Long.MAX_VALUE;
			else
				estate += money;
		} else if (money < 0) {
			// Same overflow guard for losses, clamping at Long.MIN_VALUE.
			if (estate < estate + money)
				estate = Long.MIN_VALUE;
			else
				estate += money;
		}
	}

	@Override
	public void earn(long money, float worldX, float worldY) {
		if (city.mode.infinityMoney)
			return;

		earn(money);

		// The label shows the signed amount earned.
		addPlacedPrice(money, worldX, worldY);
	}

	@Override
	public void finishPrepare() {
		super.finishPrepare();

		// Runs the first day step so monthlyIncome, carry and dayTarget exist before update runs.
		// This also uses up one double-income day.
		nextDay();
	}

	@Override
	public long getEstate() {
		return estate;
	}

	public List<BudgetItem> getIncomeItems() {
		List<BudgetItem> list = new ArrayList<>();

		People people = (People) city.components[9];
		BuildingSurvey survey = ((DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT]).buildingSurvey;

		BuildingList buildingList = city.buildings;
		// Buildings with a negative monthly price earn money. Their amounts are negated into
		// positive totals per building type, and only working buildings count.
		long[] publicBuildingIncome = new long[BuildingType.values().length];
		for (Building building : new SafeListAccessor<Building>(buildingList)) {
			long monthlyPrice = building.getMonthlyPrice();
			if (monthlyPrice >= 0 || !building.isWorking())
				continue;

			publicBuildingIncome[building.draft.buildingType.ordinal()] -= monthlyPrice;
		}

		int neighborCosts = calculateNeighborCosts();
		// Only a net neighbor profit appears here; a net cost goes to the spending list instead.
		neighborCosts = Math.max(0, neighborCosts);

		list.add(new TaxPayerBudgetItem(this, Zone.RESIDENTIAL, 0, people.getPeople(0), R.string.budget_res0));
		list.add(new TaxPayerBudgetItem(this, Zone.RESIDENTIAL, 1, people.getPeople(1), R.string.budget_res1));
		list.add(new TaxPayerBudgetItem(this, Zone.RESIDENTIAL, 2, people.getPeople(2), R.string.budget_res2));
		list.add(new TaxPayerBudgetItem(this, Zone.COMMCERCIAL, 0, survey.getShoppingPlaces(0, 0), R.string.budget_com0));
		list.add(new TaxPayerBudgetItem(this, Zone.COMMCERCIAL, 1, survey.getShoppingPlaces(1, 0), R.string.budget_com1));
		list.add(new TaxPayerBudgetItem(this, Zone.COMMCERCIAL, 2, survey.getShoppingPlaces(2, 0), R.string.budget_com2));
		list.add(new TaxPayerBudgetItem(this, Zone.INDUSTRIAL, 0, survey.getProducers(0, 0), R.string.budget_ind0));
		list.add(new TaxPayerBudgetItem(this, Zone.INDUSTRIAL, 1, survey.getProducers(1, 0), R.string.budget_ind1));
		list.add(new TaxPayerBudgetItem(this, Zone.INDUSTRIAL, 2, survey.getProducers(2, 0), R.string.budget_ind2));
		list.add(new SimpleBudgetItem(this, R.string.budget_busdepot, publicBuildingIncome[BuildingType.BUS_DEPOT.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_railstation, publicBuildingIncome[BuildingType.RAILWAY_STATION.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_park, publicBuildingIncome[BuildingType.PARK.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_sports, publicBuildingIncome[BuildingType.SPORT.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_public, publicBuildingIncome[BuildingType.PUBLIC.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_religion, publicBuildingIncome[BuildingType.RELIGION.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_energy, publicBuildingIncome[BuildingType.ENERGY.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_water, publicBuildingIncome[BuildingType.WATER.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_police, publicBuildingIncome[BuildingType.POLICE.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_firebrigade, publicBuildingIncome[BuildingType.FIRE_BRIGADE.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_medic, publicBuildingIncome[BuildingType.MEDIC.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_education, publicBuildingIncome[BuildingType.EDUCATION.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_award, publicBuildingIncome[BuildingType.AWARD.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_military, publicBuildingIncome[BuildingType.MILITARY.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.ci_neighbor_title, neighborCosts));

		return list;
	}

	@Override
	public long getLoanPayBackPrice(Loan loan) {
		long currTime = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();

		// Example with pricePerMonth 500, loan estate 10000, 720 days and 60 days passed. rate is
		// 500 * 720 / 30 - 10000 = 2000. The result is (-1000 + 10000) + 60 * 2000 / 720 = 9000 +
		// 166 = 9166. On the issue day the result equals loan.estate.
		long loanDuration = loan.targetDay - loan.issuedDay;
		long timePassed = currTime - loan.issuedDay;

		// Turn pricePerMonth into pricePerDays
		long rate = loan.pricePerMonth * loanDuration / 30 - loan.estate;
		// Calculate rate at this day since the loan is not paid back at first day necessary
		// Also calculate the price of the difference between pricePerMonth(Days) and the updated rate
		return (-loan.pricePerMonth * timePassed / 30 + loan.estate) + (timePassed * rate / loanDuration);
	}

	@Override
	public List<Loan> getLoans() {
		return loanList;
	}

	@Override
	public int getMaxLoanCount() {
		return 10;
	}

	@Override
	public long getMonthlyIncome() {
		// Fills the sentinels on first use so interpolation has both endpoints.
		if (monthlyIncome == Integer.MIN_VALUE) {
			monthlyIncome = calculateMonthlyIncome();
			nextMonthlyIncome = monthlyIncome;
		}
		if (lastMonthlyIncome == Integer.MIN_VALUE)
			lastMonthlyIncome = monthlyIncome;
		float dayPart = date.getDayPart();

		// Blends from yesterday's income to today's over the day. At dayPart 0.25 with last 1000
		// and current 2000: 2000 * 0.25 + 0.75 * 1000 = 1250.
		return Math.round(monthlyIncome * dayPart + (1f - dayPart) * lastMonthlyIncome);
	}

	@Override
	public int getPrice(BuildingDraft draft, int terrainCount) {
		// A priceFactor of -1 falls back to 0.2
		float priceFactor = draft.priceFactor != -1f ? draft.priceFactor : 0.2f;

		BuildingList buildingList = city.buildings;
		// Example: price 1000, factor 0.2, 2 existing buildings, terrainCount 3. extra is 3 * 2 +
		// 2 * 3 / 2 = 9, so the result is 3000 + round(9 * 0.2 * 1000) = 4800.
		int sameBuildingsCount = buildingList.getBuildingsOfDraft(draft).size();

		// Every existing building of the same draft raises the price of further ones
		int extraPrice = terrainCount * sameBuildingsCount + (terrainCount - 1) * terrainCount / 2;
		return draft.price * terrainCount + Math.round(extraPrice * priceFactor * draft.price);
	}

	@Override
	public int getPrice(BusStopDraft draft) {
		return draft.price;
	}

	@Override
	public int getPrice(Zone zone, int terrainCount) {
		int basicPrice = 100;
		switch (zone) {
			case RESIDENTIAL_LVL2:
			case COMMERCIAL_LVL2:
			case INDUSTRIAL_LVL2:
				basicPrice = 400;
				break;
			case INDUSTRIAL_FARM:
				basicPrice = 50;
				break;
			case INDUSTRIAL_HARBOR:
				basicPrice = 200;
				break;
			default:
				break;
		}

		// Each tile of the same zone already in the city adds a share of the basic price. For
		// example, 800 residential tiles add 800 * 0.00125 * 100 = 100, so each new residential
		// tile costs 200.
		float priceExt = zone == Zone.RESIDENTIAL || zone == Zone.RESIDENTIAL_LVL2 ? 0.00125f : 0.0025f;
		int sameZoneCount = city.zoneCounter[zone.ordinal()];

		// sameZoneCount * priceExt is the price extension for every sameZone
		return terrainCount * (basicPrice + Math.round(sameZoneCount * priceExt * basicPrice));
	}

	@Override
	public int getTreePrice() {
		return 20;
	}

	@Override
	public int getPrice(RailDraft draft, int terrainCount) {
		return draft.price * terrainCount;
	}

	@Override
	public int getPriceForTerrain() {
		return 1000;
	}

	public List<BudgetItem> getSpendingItems() {
		List<BudgetItem> list = new ArrayList<>();

		long[] publicBuildingMaintenance = new long[BuildingType.values().length];
		long roadMaintenance = 0;
		long railMaintenance = 0;

		BuildingList buildingList = city.buildings;
		List<?> roadList = city.roads;
		List<Rail> railList = city.rails;

		for (Building building : new SafeListAccessor<Building>(buildingList)) {
			long monthlyPrice = building.getMonthlyPrice();
			// Only working buildings with a positive monthly price count as maintenance. They are
			// summed as negative amounts per building type.
			if (monthlyPrice <= 0 || !building.isWorking())
				continue;

			publicBuildingMaintenance[building.draft.buildingType.ordinal()] -= monthlyPrice;
		}

		// Road costs are summed as a negative total S and then turned into -round(10 *
		// (3^log10(|S| + 1) - 1)). A total of 1000 becomes -260, and 0 stays 0. Rails follow the
		// same rule.
		for (int i = 0; i < roadList.size(); i++) {
			Road road = (Road) roadList.get(i);
			if (road.draft.monthlyPrice > 0)
				roadMaintenance -= road.draft.monthlyPrice;
		}
		// Maintenance grows sublinearly with the network size
		roadMaintenance = -Math.round(10 * (Math.pow(3, Math.log10(-roadMaintenance + 1)) - 1));

		for (int i = 0; i < railList.size(); i++) {
			Rail rail = railList.get(i);
			if (rail.draft.monthlyPrice > 0)
				railMaintenance -= rail.draft.monthlyPrice;
		}
		// Maintenance grows sublinearly with the network size
		railMaintenance = -Math.round(10 * (Math.pow(3, Math.log10(-railMaintenance + 1)) - 1));

		long currTime = ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay();
		int rate = 0;
		// Loans past their target day are removed from loanList here. Because the worker calls
		// this method, expired loans disappear on its next run.
		Iterator<Loan> iterator = loanList.iterator();
		while (iterator.hasNext()) {
			Loan loan = iterator.next();
			if (currTime > loan.targetDay)
				iterator.remove();
			else
				rate -= loan.pricePerMonth;
		}

		int neighborCosts = calculateNeighborCosts();
		// Only a net neighbor cost appears here. A zero amount hides the line, so the neighbor
		// line shows in at most one list.
		neighborCosts = Math.min(0, neighborCosts);

		list.add(new SimpleBudgetItem(this, R.string.budget_road, roadMaintenance));
		list.add(new SimpleBudgetItem(this, R.string.budget_rail, railMaintenance));
		list.add(new SimpleBudgetItem(this, R.string.budget_busdepot, publicBuildingMaintenance[BuildingType.BUS_DEPOT.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_railstation, publicBuildingMaintenance[BuildingType.RAILWAY_STATION.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_park, publicBuildingMaintenance[BuildingType.PARK.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_sports, publicBuildingMaintenance[BuildingType.SPORT.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_public, publicBuildingMaintenance[BuildingType.PUBLIC.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_religion, publicBuildingMaintenance[BuildingType.RELIGION.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_energy, publicBuildingMaintenance[BuildingType.ENERGY.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_water, publicBuildingMaintenance[BuildingType.WATER.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_police, publicBuildingMaintenance[BuildingType.POLICE.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_firebrigade, publicBuildingMaintenance[BuildingType.FIRE_BRIGADE.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_medic, publicBuildingMaintenance[BuildingType.MEDIC.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_education, publicBuildingMaintenance[BuildingType.EDUCATION.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_award, publicBuildingMaintenance[BuildingType.AWARD.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_military, publicBuildingMaintenance[BuildingType.MILITARY.ordinal()]));
		list.add(new SimpleBudgetItem(this, R.string.budget_loans, rate));
		list.add(new SimpleBudgetItem(this, R.string.ci_neighbor_title, neighborCosts));

		return list;
	}

	@Override
	public float getTaxes(Zone zone, int level) {
		if (!zone.isRCI())
			return 0f;

		// Uses the base zone type, so every variant of a zone type shares that type's three tax
		// slots.
		int r = (zone.getBaseType().index * 3 + level);
		return taxes[r] / 10f;
	}

	@Override
	public void nextDay() {
		super.nextDay();

		// Settles the part of yesterday's target that update had not yet added.
		estate += dayTarget - addedForDay;
		addedForDay = 0;

		GameHandler handler = GameHandler.getInstance();
		// A value of N gives N days of double income: with N = 1 the counter drops to 0 and this
		// day doubles, and the next day it drops to -1, doubleIncome is cleared and the counter is
		// reset to 0.
		handler.doubleIncomeDays--;
		doubleIncome = handler.doubleIncomeDays >= 0;
		if (doubleIncome)
			handler.saveData();
		else
			handler.doubleIncomeDays = 0;

		// Promotes the worker's latest result. getMonthlyIncome then blends from the old value
		// toward this one.
		lastMonthlyIncome = monthlyIncome;
		monthlyIncome = nextMonthlyIncome;

		// The remainder keeps the sign of monthlyIncome + carry.
		if (monthlyIncome + carry >= 0)
			carry = (monthlyIncome + carry) % 30;
		else
			carry = -(-(monthlyIncome + carry) % 30);

		// Example with monthlyIncome 100 each day, starting at carry 0. Carry goes to 10, 20, 0
		// and dayTarget to 3, 4, 3, which adds 10 every 3 days, an average of 100 / 30. Division
		// truncates toward zero for losses.
		dayTarget = (monthlyIncome + carry) / 30;
	}

	@Override
	public void payBackLoan(Loan loan) {
		// Removes the loan before charging its current pay-back price.
		loanList.remove(loan);
		spend(getLoanPayBackPrice(loan));
	}

	/**
	 * Writes fields into an already opened object in the key forms the reader constructor accepts;
	 * taxes always use the "tax i" form.
	 */
	public void save(JsonWriter writer) throws IOException {
		writer.name("estate").value(estate);

		for (int i = 0; i < taxes.length; i++)
			writer.name("tax " + i).value(taxes[i]);

		writer.name("loans");
		writer.beginArray();
		for (Loan loan : loanList) {
			writer.beginObject();

			writer.name("issued day").value(loan.issuedDay);
			writer.name("target day").value(loan.targetDay);
			writer.name("price per month").value(loan.pricePerMonth);
			writer.name("estate").value(loan.estate);

			writer.endObject();
		}
		writer.endArray();
	}

	@Override
	public void spend(long money) {
		if (city.mode.infinityMoney)
			return;

		// Spending is a negative earn, so it has the same overflow clamping.
		earn(-money);
	}

	@Override
	public void spend(long money, float worldX, float worldY) {
		if (city.mode.infinityMoney)
			return;

		spend(money);

		// Negated so the label shows a negative amount in red.
		addPlacedPrice(-money, worldX, worldY);
	}

	@Override
	public void update() {
		// Smoothly increase the money as the day passes
		long delta = Math.round(dayTarget * date.getDayPart());
		// Adds only the part of today's target not yet added. With dayTarget 4 at dayPart 0.5, the
		// total added so far reaches 2.
		delta -= addedForDay;
		estate += delta;
		addedForDay += delta;
	}

	/**
	 * Fixed-amount line in the budget lists, with the sign already applied by the caller.
	 */
	private final class SimpleBudgetItem extends BudgetItem {
		private long amount;
		private int title;

		public SimpleBudgetItem(DefaultBudget defaultBudget, int title, long amount) {
			super(defaultBudget);

			this.title = title;
			this.amount = amount;
		}

		@Override
		public long getAmount() {
			return amount;
		}

		@Override
		public int getNameId() {
			return title;
		}

		@Override
		public boolean isVisible() {
			// Zero lines are hidden, which keeps unused building types and empty neighbor lines
			// out of the lists.
			return amount != 0L;
		}
	}

	/**
	 * Tax line whose amount follows its slot's current rate, so edits through setModifyable show
	 * on the next recomputation.
	 */
	private final class TaxPayerBudgetItem extends BudgetItem {
		private int count;
		private int title;
		private int idx;

		public TaxPayerBudgetItem(DefaultBudget defaultBudget, Zone zone, int level, int count, int title) {
			super(defaultBudget);

			this.count = count;
			this.title = title;
			// Tax slot index: zone index times 3 plus level, matching BUILDING_INCOME and taxes.
			idx = zone.index * 3 + level;
		}

		@Override
		public long getAmount() {
			// The rate is in tenths of a percent, so it divides by 100 and then by 10. For slot 0
			// with count 10 at rate 70: 1691 * 70 / 100 / 10 = 118.
			return getBuildingIncome(idx, count) * taxes[idx] / 100 / 10;
		}

		@Override
		public int getExtra() {
			return count;
		}

		@Override
		public int getMaxModifyableValue() {
			// With rates in tenths of a percent, the editable range is 0% to 20% in steps of 0.5%.
			return 200;
		}

		@Override
		public int getMinModifyableValue() {
			return 0;
		}

		@Override
		public int getModifyStep() {
			return 5;
		}

		@Override
		public int getModifyable() {
			return taxes[idx];
		}

		@Override
		public int getNameId() {
			return title;
		}

		@Override
		public boolean isModifyable() {
			return true;
		}

		@Override
		public void setModifyable(int value) {
			taxes[idx] = value;
		}
	}
}
