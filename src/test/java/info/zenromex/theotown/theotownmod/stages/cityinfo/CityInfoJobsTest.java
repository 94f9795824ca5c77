/*
 * Runs the program from its start into an easy-mode city and checks the city info stage: its
 * report tabs, the statistics controls, the rating overlay, taxes, money packs, loans, renaming
 * and the switch to sandbox. Each test calls city(), which sets the shared p and host the helpers
 * rely on. The shown report is read from the stage's private currentCityInfo field. Money and
 * diamonds are read straight from the budget component and the game handler, so a tap's effect can
 * be checked at once. Gadgets of anonymous classes are looked up by their generated names, such as
 * LoanCityInfo$4.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.Host;
import info.zenromex.theotown.theotownmod.Player;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.ShadowEngine;
import info.zenromex.theotown.theotownmod.components.BudgetItem;
import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.stages.CityInfoStage;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.ui.AdBar;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.PlayVideoAdButton;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;
import info.zenromex.theotown.theotownmod.util.Localizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * City reports (G1), finances (G2) and the city's name and mayor (G4) from the program's start, with the video and
 * banner ad paths of the report (I5) when no ad is available.
 */
@RunWith(RobolectricTestRunner.class)
public class CityInfoJobsTest {

	/**
	 * Set by city(), so city() has to come first in each test.
	 */
	private static Player p;
	private static Host host;

	/** Back in the city's view, founding a new city when the last one no longer has finite money. */
	private static City city() {
		p = Player.start();
		host = p.host;
		p.inCity("1", GameMode.EASY);
		return p.city();
	}

	private static CityInfo shown() {
		// Reads the report through reflection, so the top of the stage stack must be a
		// CityInfoStage when this is called.
		return ReflectionHelpers.getField(host.top(), "currentCityInfo");
	}

	private static long estate(City city) {
		// The city's money, taken from its first component cast to Budget.
		return ((Budget) city.components[0]).getEstate();
	}

	/** The diamonds the game has counted as spent (its balance itself is fixed). */
	private static int spentDiamonds() {
		GameHandler handler = GameHandler.getInstance();
		// Sums both counters, so a spend counts whether or not it has been synced yet.
		return ReflectionHelpers.<Integer>getField(handler, "spendDiamonds") + ReflectionHelpers.<Integer>getField(handler, "notSyncedSpendDiamonds");
	}

	@Test
	public void everyTabShowsItsReportAndAnEyeRowClosesItWithItsOverlay() {
		City city = city();
		host.tap("cmdCityName");
		CityInfoStage stage = host.until(CityInfoStage.class, 10);
		assertTrue(shown() instanceof GeneralCityInfo);
		// Each name is tapped as "cmd" plus the name, and the report then shown must return that
		// same name from toString.
		String[] tabs = { "Statistics", "Rank", "RCI", "Rating", "Budget", "Loan", "Energy", "Water", "Education",
				"Health", "Neighbor", "General" };
		for (String tab : tabs) {
			host.tap("cmd" + tab);
			assertEquals(tab, shown().toString());
			assertNotNull(tab, host.find(p.text(shown().getTitleId(city))));
		}

		host.tap("cmdStatistics");
		StatisticsCityInfo statistics = (StatisticsCityInfo) shown();
		// Tapping $5 once per collection makes a full cycle back to currentSet 0; $6 then steps
		// once to the last index, size - 1.
		for (int i = 0; i < statistics.collections.size(); i++) {
			host.tap(p.named("StatisticsCityInfo$5"));
		}
		assertEquals(0, statistics.currentSet);
		host.tap(p.named("StatisticsCityInfo$6"));
		assertEquals(statistics.collections.size() - 1, statistics.currentSet);
		host.tap(p.named("StatisticsCityInfo$2"));
		assertEquals(45, statistics.days);
		host.tap(p.named("StatisticsCityInfo$3"));
		host.tap(p.named("StatisticsCityInfo$3"));
		assertEquals(180, statistics.days);

		host.tap("cmdRating");
		// The first row is the general happiness; its eye shows that overlay over the city.
		p.tapRow(p.topList(), 0, 0.5f);
		assertTrue(host.top() instanceof GameStage);
		assertFalse(stage == host.top());
		assertTrue(city.components[13] != city.defaultTool);
	}

	/**
	 * ShadowEngine is shadowed so that drawn texts can be recorded; they are used below to find
	 * the loan's runtime row.
	 */
	@Test
	@Config(shadows = ShadowEngine.class, instrumentedPackages = "info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine")
	public void taxesMoneyPacksAndLoansChangeTheBudget() {
		City city = city();
		DefaultBudget budget = (DefaultBudget) city.components[0];
		host.tap("cmdBudget");
		host.until(CityInfoStage.class, 10);
		ListBox list = p.topList();
		int row = Player.indexOf(list, p.text(R.string.budget_res0));
		float tax = budget.getTaxes(Zone.RESIDENTIAL, 0);
		// The minus sits left of the percentage 100 px from the right end, the plus right of it.
		p.tapRow(list, row, (list.getWidth() - 100 - 15f) / list.getWidth());
		assertEquals(tax - 0.5f, budget.getTaxes(Zone.RESIDENTIAL, 0), 0.001f);
		// One minus tap gave tax - 0.5; two plus taps then end at tax - 0.5 + 1.0, which is tax +
		// 0.5.
		p.tapRow(list, row, (list.getWidth() - 100 + 15f) / list.getWidth());
		p.tapRow(list, row, (list.getWidth() - 100 + 15f) / list.getWidth());
		assertEquals(tax + 0.5f, budget.getTaxes(Zone.RESIDENTIAL, 0), 0.001f);

		long estate = estate(city);
		int spent = spentDiamonds();
		// The money pack offer is found by its title, filled with 15000 as localized money; paying
		// with diamonds must add 15000 to the money and 20 to the spent diamonds.
		host.tap(String.format(p.text(R.string.ci_budget_getmoney_title), Localizer.localizeMoney(15000, false)));
		host.tap(p.find(SpendDiamondsButton.class));
		assertEquals(estate + 15000, estate(city));
		assertEquals(spent + 20, spentDiamonds());
		// Paying with diamonds leaves no buy-or-video dialog open.
		assertNull(p.find(BuyOrVideoDialog.class));
		// The label over the report names the city's money
		assertEquals("Money: " + Localizer.localizeMoney(estate(city), false), ((Label) p.named("BudgetCityInfo$1")).getText());

		host.tap("cmdLoan");
		Button takeLoan = (Button) p.named("LoanCityInfo$4");
		// Loan count and money are taken just before the tap, so one loan is seen to add exactly
		// one entry and 10000.
		int loans = budget.getLoans().size();
		estate = estate(city);
		host.tap(takeLoan);
		assertEquals(loans + 1, budget.getLoans().size());
		assertEquals(estate + 10000, estate(city));
		assertEquals("Money: " + Localizer.localizeMoney(estate(city), false), ((Label) p.named("BudgetCityInfo$1")).getText());
		// Its row tells the 720 days it runs in years and months
		ShadowEngine.record();
		host.frames(1);
		String runtime = String.format(p.text(R.string.ci_loan_remaining_runtime), 0, 2);
		assertTrue(ShadowEngine.texts.stream().anyMatch(text -> runtime.equals(text[2])));
		ShadowEngine.texts = null;
		// Paid back on the day it was taken, a loan costs what it gave.
		list = p.topList();
		// The last row is the new loan, tapped 10 px from its right end, which pays it back.
		p.tapRow(list, list.countItems() - 1, (list.getWidth() - 10f) / list.getWidth());
		assertEquals(loans, budget.getLoans().size());
		assertEquals(estate, estate(city));
	}

	@Test
	public void taxesStayWithinTheirBoundsAndLoansStopAtTen() {
		City city = city();
		DefaultBudget budget = (DefaultBudget) city.components[0];
		host.tap("cmdBudget");
		host.until(CityInfoStage.class, 10);
		ListBox list = p.topList();
		int row = Player.indexOf(list, p.text(R.string.budget_ind2));
		BudgetItem item = budget.getIncomeItems().get(8);
		// Starting at the item's current value and stepping down by 5 until below -5 taps the
		// minus enough times to pass zero: from 10, it taps at 10, 5, 0 and -5. The tax must stop
		// at 0.
		for (int i = item.getModifyable(); i >= -5; i -= 5) {
			p.tapRow(list, row, (list.getWidth() - 100 - 15f) / list.getWidth());
		}
		assertEquals(0f, budget.getTaxes(Zone.INDUSTRIAL, 2), 0.001f);

		host.tap("cmdLoan");
		Button takeLoan = (Button) p.named("LoanCityInfo$4");
		// Takes loans until there are ten. The button is then hidden, and a tap on it changes
		// neither the loan count nor the money.
		while (budget.getLoans().size() < 10) {
			host.tap(takeLoan);
		}
		long estate = estate(city);
		assertFalse(takeLoan.isVisible());
		host.tap(takeLoan);
		assertEquals(10, budget.getLoans().size());
		assertEquals(estate, estate(city));
	}

	@Test
	public void videoOfferAndBannerGiveNothingWithoutAnAd() {
		City city = city();
		host.tap("cmdBudget");
		CityInfoStage stage = host.until(CityInfoStage.class, 10);
		AdBar bar = p.find(AdBar.class);
		// An ad view exists, but the bar's zero height shows that no banner takes space.
		assertNotNull(AdBar.adView);
		assertEquals(0, bar.getHeight());

		long estate = estate(city);
		int spent = spentDiamonds();
		host.tap(String.format(p.text(R.string.ci_budget_getmoney_title), Localizer.localizeMoney(15000, false)));
		// With no video to show, this button must leave money and spent diamonds unchanged and log
		// "Nothing to show" under the Tracker tag.
		host.tap(p.find(PlayVideoAdButton.class));
		// No network has a video: the video stage takes itself off again and the report is back.
		assertTrue(host.top() == stage);
		assertEquals(estate, estate(city));
		assertEquals(spent, spentDiamonds());
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("Nothing to show"));
	}

	@Test
	public void nameAndMayorChangeButTooShortNamesAreRefused() {
		City city = city();
		host.tap("cmdCityName");
		host.until(CityInfoStage.class, 10);
		// Row 0 opens the city's name dialog; row 1, below, opens the mayor's.
		p.tapRow(p.topList(), 0, 0.5f);
		host.type("ab");
		assertNull(host.find(p.text(R.string.dialog_rename_cmdok)));
		host.type("Newton");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertEquals("Newton", city.name);

		p.tapRow(p.topList(), 1, 0.5f);
		host.type(" Al ");
		// " Al " is refused like "ab", so the spaces around it do not count toward the length.
		assertNull(host.find(p.text(R.string.dialog_rename_cmdok)));
		host.type("Alice");
		host.tap(p.text(R.string.dialog_rename_cmdok));
		assertEquals("Alice", city.author);
		assertNull(p.find(Dialog.class));
	}

	@Test
	public void aCityWithFiniteMoneyCanBeTurnedIntoSandbox() {
		City city = city();
		host.tap("cmdCityName");
		host.until(CityInfoStage.class, 10);
		// The mode row sits one lower when the city has a seed: row 3 then, row 2 otherwise.
		int modeRow = city.seed != null ? 3 : 2;
		p.tapRow(p.topList(), modeRow, 0.5f);
		// Cancel keeps the easy mode. Reopening and choosing convert switches to sandbox and
		// returns to the game stage.
		host.tap(p.text(R.string.control_cancel));
		assertEquals(GameMode.EASY, city.mode);
		p.tapRow(p.topList(), modeRow, 0.5f);
		host.tap(p.text(R.string.dialog_tosandbox_cmdconvert));
		assertEquals(GameMode.SANDBOX, city.mode);
		assertTrue(host.top() instanceof GameStage);
		// Sandbox cities have no rank and no loans.
		host.tap("cmdCityName");
		// After the conversion there is no Rank tab, and the Loan tab shows the not-available
		// text.
		assertNull(host.find("cmdRank"));
		host.tap("cmdLoan");
		assertNotNull(host.find(p.text(R.string.ci_not_available)));
	}
}
