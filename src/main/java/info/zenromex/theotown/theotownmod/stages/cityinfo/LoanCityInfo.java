/*
 * Shows a city's loans as a list and lets the player take or repay them. build caches the budget
 * and date components, then adds the estate label, a toolbar whose single button takes a new loan,
 * and a panel with a summary label above a list box; it then calls update. Taking a loan and
 * repaying one through a row click both change the budget and then call update, which rebuilds
 * every row and the summary from the budget's current loans. The inner row class reads the cached
 * fields, so build must run before any row is drawn or clicked.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.Loan;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;
import info.zenromex.theotown.theotownmod.ui.FilledRect;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.util.Localizer;

public final class LoanCityInfo extends CityInfo {

	private City city;
	Budget budget;
	Date date;
	ListBox listBox;
	private Label lblOverall;
	Stapel2DGameContext context;

	@Override
	public void build(City city, final Gadget area, Stapel2DGameContext context, GameStack gameStack) {
		this.city = city;
		budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
		date = (Date) city.components[CityComponent.TYPE_DATE];
		this.context = context;

		BudgetCityInfo.createEstateLabel(area, budget, context);

		// Children are stacked top to bottom from y 2 with a 1-pixel gap, so the toolbar (height
		// 35) lands at y 2 and the loan list at y 38, whatever positions they were created with.
		Gadget container = new Gadget(0, 0, area.getClientWidth(), area.getClientHeight(), area) {
			@Override
			public void layout() {
				int y = 2;
				for (Gadget child : children) {
					child.setPosition(child.getX(), y);
					y += child.getHeight() + 1;
				}
				super.layout();
			}
		};

		// The toolbar must exist before the list, because the list panel's height is computed from
		// the toolbar's y and height.
		Gadget toolBar = createToolBar(container, context, city);
		createLoanList(container, toolBar);
		update();
	}

	/**
	 * While this returns false the toolbar button hides itself; a null entry counts as always
	 * available.
	 */
	interface Availability {
		boolean isAvailable();
	}

	/**
	 * Icons, captions, actions and availabilities are parallel arrays indexed by button. The loop
	 * runs over the captions, so the other three arrays must be at least as long.
	 */
	private Gadget createToolBar(Gadget container, Stapel2DGameContext context, final City city) {
		int[] icons = { Resources.ICON_LOAN_TAKE };
		String getText = context.translate(R.string.ci_loan_get_text);
		String[] coments = { context.translate(R.string.ci_loan_get) };
		final Runnable[] runnables = { new Runnable() {

			@Override
			public void run() {
				((Budget) city.components[CityComponent.TYPE_BUDGET]).addLoan();
				update();
				SoundPlayer.instance.play(Resources.SOUND_MONEY, SoundType.UI);
			}

		} };
		Availability[] availabilities = { new Availability() {

			@Override
			public boolean isAvailable() {
				return ((Budget) city.components[CityComponent.TYPE_BUDGET]).canAddLoan();
			}

		} };

		Gadget toolBar = new Panel(0, 0, container.getClientWidth(), 35, container);
		toolBar.setPadding(1);
		// Buttons are placed right to left from the right edge, so after the loop currentX is the
		// left edge of the leftmost button: with client width W and one 120-pixel button it is W −
		// 120, and the description gets that width.
		int currentX = toolBar.getClientWidth();
		for (int i = 0; i < coments.length; i++) {
			final int index = i;
			final Availability availability = availabilities[i];
			IconButton button = new IconButton(icons[i], coments[i], 0, 0, 120, toolBar.getClientHeight(), toolBar) {

				@Override
				public boolean isVisible() {
					return availability == null || availability.isAvailable();
				}

				@Override
				protected void onClick() {
					// Availability is checked again on click, since the loan limit may have been
					// reached after the button was last shown.
					if (isVisible()) {
						runnables[index].run();
					}
				}

			};
			currentX -= button.getWidth();
			button.setPosition(currentX, 0);
		}

		new FilledRect(-2, toolBar.getClientWidth(), toolBar).color = Colors.LIGHT_GRAY;
		new FilledRect(toolBar.getClientHeight() + 1, toolBar.getClientWidth(), toolBar).color = Colors.LIGHT_GRAY;

		if (getText != null) {
			TextFrame textFrame = new TextFrame(getText, 0, 0, currentX, toolBar.getClientHeight(), toolBar);
			textFrame.setFont(Resources.skin.fontSmall);
		}

		return toolBar;
	}

	private void createLoanList(Gadget container, Gadget toolBar) {
		// The height is what the container leaves after the toolbar and a 1-pixel gap; the label
		// takes the top 12 pixels and the list box the rest.
		Gadget loanList = new Panel(0, 0, container.getClientWidth(), container.getClientHeight() - toolBar.getY() - toolBar.getHeight() - 1, container);

		lblOverall = new Label("", 0, 0, loanList.getClientWidth(), 12, loanList);
		listBox = new ListBox(12, loanList.getClientWidth(), loanList.getClientHeight() - 12, loanList);
	}

	/**
	 * Rebuilds all rows instead of patching them: it removes every item, then adds one per loan
	 * while summing their estates. For example, loans of 1000 and 2500 give two rows and a label
	 * showing a total of 3500, a count of 2 and the budget's maximum loan count.
	 */
	final synchronized void update() {
		while (listBox.countItems() > 0) {
			listBox.items.remove(0);
		}

		int estate = 0;
		for (Loan loan : budget.getLoans()) {
			listBox.addItem(new LoanItem(loan));
			estate += loan.estate;
		}

		lblOverall.setText(String.format(context.translate(R.string.ci_loan_loanlist), Localizer.localizeMoney(estate, false), budget.getLoans().size(), budget.getMaxLoanCount()));
	}

	private final class LoanItem extends ListItem {

		private Loan loan;

		public LoanItem(Loan loan) {
			super("");
			this.loan = loan;
		}

		@Override
		public void draw(boolean selected, int colorVariable, int x, int y, int width, int height, Skin skin) {
			drawBackground(false, colorVariable, x, y, width, height, skin);

			Engine e = skin.engine;
			Image icons = Resources.IMAGE_WORLD;

			int paddingX = x + 2;
			int paddingY = y + 1;
			e.setColor(skin.colorFontDefault);
			Image font = skin.fontDefault;
			String s = Localizer.localizeMoney(loan.estate, false);
			e.drawText(font, s, paddingX, paddingY);
			paddingY += font.getHeight(0);

			font = skin.fontSmall;
			// Runtime uses 30-day months and 12-month years with truncation: 400 remaining days
			// make 13 months, shown as 1 month and 1 year.
			int days = (int) (loan.targetDay - date.getAbsoluteDay());
			int months = (int) (days / 30 % 12);
			int years = (int) (days / 30 / 12);
			s = String.format(context.translate(R.string.ci_loan_remaining_runtime), months, years);
			e.drawText(font, s, paddingX, paddingY);
			paddingY += font.getHeight(0);

			long cost = budget.getLoanPayBackPrice(loan);
			s = String.format(context.translate(R.string.ci_loan_paybackcost), Localizer.localizeMoney(cost, false));
			// The same affordability check decides below whether the payback icon is drawn and, in
			// onClick, whether a click repays.
			e.setColor(budget.canSpend(cost) ? Colors.DARK_GREEN : Colors.DARK_RED);
			e.drawText(font, s, paddingX, paddingY);

			if (budget.canSpend(cost)) {
				int iconSize = 26;
				int paddingY2 = y + (height - iconSize) / 2;
				e.setColor(Colors.WHITE);
				e.drawImage(icons, x + width - 2 - iconSize, paddingY2, Resources.ICON_LOAD_PAYBACK);
			}

			e.setColor(skin.colorDefault);
		}

		@Override
		public int getHeight(boolean selected) {
			return 40;
		}

		@Override
		public void onClick(int x, int y) {
			int iconSize = 26;
			int width = listBox.getClientWidth();

			// Only the rightmost 26 pixels of the list's client width, where the icon sits,
			// trigger repayment. With width 300, a click at x 280 gives 20 and repays, while x 250
			// gives 50 and is ignored.
			if (width - x <= iconSize) {
				long cost = budget.getLoanPayBackPrice(loan);
				if (budget.canSpend(cost)) {
					SoundPlayer.instance.play(Resources.SOUND_CLICK, SoundType.UI);
					budget.payBackLoan(loan);
					update();
				}
			}
		}

	}

	@Override
	public String toString() {
		return "Loan";
	}

	@Override
	public int getIcon() {
		return Resources.ICON_LOAN;
	}

	@Override
	public int getTitleId() {
		return R.string.ci_loan_title;
	}

	@Override
	public boolean isAvailable(City city) {
		// The tab is offered only when the city's mode does not give infinite money.
		return !city.mode.infinityMoney;
	}

}
