/*
 * Builds the budget info panel: when money is limited, a 30-pixel strip on top shows the estate
 * label and three buttons that offer fixed sums through a dialog, and below it a ListBox holds the
 * income and spending sections. Each section is built from private ListItem subclasses that paint
 * their own rows, using ListItemColorStyle objects for the green income and red spending colors.
 * Budget rows read their amounts from BudgetItem objects at draw time, so values and totals stay
 * current while the panel is open. Clicks on adjustable rows change the item's modifier value in
 * steps.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.BudgetItem;
import info.zenromex.theotown.theotownmod.components.DefaultBudget;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.ArrayList;
import java.util.List;

public final class BudgetCityInfo extends CityInfo {
	/**
	 * Spacer row that paints nothing and reports zero height; it is placed before each black
	 * separator line.
	 */
	private final class EmptyListItem extends ListItem {
		public EmptyListItem() {
			super("");
		}

		@Override
		public final void draw(boolean selected, int i, int x, int y, int width, int height, Skin skin) {
		}

		@Override
		public final int getHeight(boolean selected) {
			return 0;
		}
	}

	/**
	 * Separator row: a one-pixel black bar across the full width inside a two-pixel-high row.
	 */
	private final class BlackLineItem extends ListItem {
		public BlackLineItem() {
			super("");
		}

		@Override
		public final void draw(boolean selected, int i, int x, int y, int width, int height, Skin skin) {
			skin.engine.setColor(Colors.BLACK);
			skin.engine.drawImage(Resources.IMAGE_WORLD, x, y, width, 1.0f, Resources.FRAME_RECT);
			// The skin's default color is restored so rows drawn afterwards are not painted black.
			skin.engine.setColor(skin.colorDefault);
		}

		@Override
		public final int getHeight(boolean selected) {
			return 2;
		}
	}

	/**
	 * Heading row for a subsection, with the text drawn 5 px from the left edge and vertically
	 * centered in a 20-px row.
	 */
	private final class TopicListItem extends ListItem {
		private ListItemColorStyle style;

		public TopicListItem(String text, ListItemColorStyle style) {
			super(text);
			this.style = style;
		}

		@Override
		public final void draw(boolean selected, int i, int x, int y, int width, int height, Skin skin) {
			drawBackground(false, i, x, y, width, height, skin, style.backgroundStart, style.backgroundEnd);

			Math.round(skin.fontDefault.getWidth(' '));

			// Centering example: with height 20 and a font space height of 12, ty = y + (20 - 12)
			// / 2 = y + 4, using integer division.
			int ty = y + ((height - Math.round(skin.fontDefault.getSpaceHeight())) / 2);
			skin.engine.setColor(style.text);
			skin.engine.drawText(skin.fontDefault, text, x + 5, ty);

			skin.engine.setColor(skin.colorDefault);
		}

		@Override
		public final int getHeight(boolean selected) {
			return 20;
		}
	}

	/**
	 * Section title row, 30 px high, with the text centered both ways by the 0.5 alignment
	 * factors.
	 */
	private final class CategoryListItem extends ListItem {
		private ListItemColorStyle style;

		public CategoryListItem(String text, ListItemColorStyle style) {
			super(text);
			this.style = style;
		}

		@Override
		public final void draw(boolean selected, int i, int x, int y, int width, int height, Skin skin) {
			drawBackground(false, i, x, y, width, height, skin, style.backgroundStart, style.backgroundEnd);

			skin.engine.setColor(style.text);
			skin.engine.drawText(skin.fontDefault, text, x, y, width, height, 0.5f, 0.5f);

			skin.engine.setColor(skin.colorDefault);
		}

		@Override
		public final int getHeight(boolean selected) {
			return 30;
		}
	}

	/**
	 * Gradient start and end colors for a row's background plus its text color; the fields are
	 * assigned directly after construction.
	 */
	private final class ListItemColorStyle {
		Color backgroundStart, backgroundEnd, text;
	}

	/**
	 * Row for one BudgetItem: the item's translated name becomes the format pattern for its title,
	 * the amount sits at the right, and adjustable items also get a centered percentage between
	 * '-' and '+' markers.
	 */
	private class BudgetListItem extends ListItem {
		/**
		 * Set in draw and read in onClick, so click hit-testing uses the position from the last
		 * paint; it stays 0 until the row is first drawn.
		 */
		protected int modifierX;
		protected BudgetItem item;
		protected ListItemColorStyle colorStyle;

		public BudgetListItem(BudgetItem item, Stapel2DGameContext context, ListItemColorStyle style) {
			super(context.translate(item.getNameId()));
			this.item = item;
			this.colorStyle = style;
		}

		@Override
		public void draw(boolean selected, int i, int x, int y, int width, int height, Skin skin) {
			drawBackground(false, i, x, y, width, height, skin, colorStyle.backgroundStart, colorStyle.backgroundEnd);

			Image font = skin.fontDefault;
			// The translated name serves as a format string filled with getExtra().
			String title = String.format(text, item.getExtra());
			float ty = y + ((height - Math.round(skin.fontDefault.getSpaceHeight())) / 2);
			skin.engine.setColor(colorStyle.text);
			skin.engine.drawText(skin.fontDefault, title, x + 5, ty);

			String amount = Localizer.localizeMoney(item.getAmount(), false);
			// Right-aligns the amount so it ends 5 px before the row's right edge.
			float tx = x + width - 5 - font.getWidth(amount);
			skin.engine.drawText(skin.fontDefault, amount, tx, ty);

			if (item.isModifyable()) {
				// The control is centered 100 px left of the row's right edge, stored relative to
				// the row's x.
				modifierX = (width - 100);
				skin.engine.setColor(Colors.BLACK);
				// The stored value is in tenths of a percent: 125 becomes "12.5%".
				String modString = String.format("%1$,.1f%%", (float) item.getModifyable() / 10);
				float mtx = modifierX + x - font.getWidth(modString) / 2.0f;
				skin.engine.drawText(skin.fontDefault, modString, mtx, ty);
				skin.engine.setColor(Colors.MARINE_BLUE);
				// '-' is placed one " -" width left of the value text and '+' one space width
				// right of it, so both hug the percentage whatever its length.
				float minus = modifierX + x - font.getWidth(modString) / 2.0f - font.getWidth(" -");
				skin.engine.drawText(skin.fontDefault, "-", minus, ty);
				float plus = modifierX + x + font.getWidth(modString) / 2.0f + font.getWidth(" ");
				skin.engine.drawText(skin.fontDefault, "+", plus, ty);
			}

			skin.engine.setColor(skin.colorDefault);
		}

		@Override
		public final int getHeight(boolean selected) {
			return 20;
		}

		@Override
		public final void onClick(int x, int y) {
			if (item.isModifyable()) {
				int offset = x - modifierX;
				if (Math.abs(offset) <= 30) {
					SoundPlayer.instance.play(Resources.SOUND_CLICK, SoundType.UI);
					if (offset < 0) {
						// Each step is clamped to the item's limits: value 100, step 50 and max
						// 120 give min(150, 120) = 120 when '+' is clicked.
						item.setModifyable(Math.max(item.getModifyable() - item.getModifyStep(),
								item.getMinModifyableValue()));
					} else {
						item.setModifyable(Math.min(item.getModifyStep() + item.getModifyable(),
								item.getMaxModifyableValue()));
					}
				}
			}
		}
	}

	/**
	 * Appends a section title row drawn in the passed style.
	 */
	private void addCategory(String title, ListBox list, ListItemColorStyle style) {
		ListItemColorStyle categoryStyle = new ListItemColorStyle();
		categoryStyle.backgroundStart = Colors.WHITE;
		categoryStyle.backgroundEnd = Colors.MARINE_BLUE_LIGHT;
		categoryStyle.text = Colors.BLACK;
		list.addItem(new CategoryListItem(title, style));
	}

	/**
	 * The label sits 15 px above the gadget's client area at full client width. Text and color are
	 * recomputed on every query, so the shown estate follows the budget; an estate of zero or less
	 * shows in dark red.
	 */
	public static Label createEstateLabel(Gadget gadget, final Budget budget, final Translator translator) {
		return new Label("", 0, -15, gadget.getClientWidth(), 15, gadget) {
			@Override
			public final String getText() {
				return String.format(translator.translate(R.string.ci_loan_estate),
						Localizer.localizeMoney(budget.getEstate(), false));
			}

			@Override
			public final Color getColor() {
				return budget.getEstate() > 0L ? Colors.DARK_GREEN : Colors.DARK_RED;
			}
		};
	}

	@Override
	public final void build(final City city, Gadget content, final Stapel2DGameContext context, final GameStack gameStack) {
		final ListBox list;
		int topHeight = 0;
		// The budget component is cast to DefaultBudget to reach its separate income and spending
		// item lists.
		final DefaultBudget budget = (DefaultBudget) city.components[CityComponent.TYPE_BUDGET];

		// With unlimited money the top strip is skipped and the list starts at y = 0.
		if (!city.mode.infinityMoney) {
			ElementLine line = new ElementLine(0, 0, 0, content.getClientWidth(), 30, content);
			createEstateLabel(content, budget, context);

			// Parallel arrays read by the same index: button i grants values[i] money, passes
			// prices[i] to the dialog and shows icons[i].
			int[] values = { 15000, 100000, 1000000 };
			int[] prices = { 20, 100, 1200 };
			int[] icons = { Resources.ICON_GAMEMODE_HARD, Resources.ICON_GAMEMODE_MIDDLE,
					Resources.ICON_GAMEMODE_EASY };
			for (int i = 0; i < 3; i++) {
				// Copied into final locals so the anonymous button and callbacks capture this
				// iteration's values.
				final int money = values[i];
				final int v = prices[i];
				new IconButton(icons[i], String.format(context.translate(R.string.ci_budget_getmoney_title),
						Localizer.localizeMoney(money, false)), 0, 0, 0, line.getClientHeight(), line.thirdPart) {
					@Override
					protected final void onClick() {
						super.onClick();
						new BuyOrVideoDialog(Resources.ICON_MONEY,
								String.format(context.translate(R.string.ci_budget_getmoney_title),
										Localizer.localizeMoney(money, false)),
								String.format(context.translate(R.string.ci_budget_getmoney_text),
										Localizer.localizeMoney(money, false)),
								(Master) parent.getAbsoluteParent(), v, new Setter() {
									// First callback credits the offered sum to the budget and
									// plays the money sound.
									@Override
									public final void set(Object obj) {
										SoundPlayer.instance.play(Resources.SOUND_MONEY, SoundType.UI);
										budget.earn(money);
									}
								}, new Setter() {
									// Second callback pushes the Stage it receives onto the game
									// stack.
									@Override
									public final void set(Object obj) {
										gameStack.push((Stage) obj);
									}
								}, context, "get " + money + " money").setVisible(true);
					}
				};
			}

			// Reserves the strip's 30 px so the list starts beneath it.
			topHeight += 30;
		}
		list = new ListBox(topHeight, content.getClientWidth(), content.getClientHeight() - topHeight, content);

		final List<BudgetItem> income = budget.getIncomeItems();
		final List<BudgetItem> spending = budget.getSpendingItems();
		// Income then spending in one list, read only by the grand total row.
		final List<BudgetItem> items = new ArrayList<>();
		for (int i = 0; i < income.size(); i++) {
			items.add(income.get(i));
		}
		for (int i = 0; i < spending.size(); i++) {
			items.add(spending.get(i));
		}

		final ListItemColorStyle greenStyle = new ListItemColorStyle();
		greenStyle.backgroundStart = new Color(245, 255, 245);
		greenStyle.backgroundEnd = new Color(230, 255, 220);
		greenStyle.text = new Color(0, 50, 0);
		addCategory(context.translate(R.string.ci_budget_income), list, greenStyle);
		String taxesString = context.translate(R.string.ci_budget_taxes);
		list.addItem(new TopicListItem(taxesString, greenStyle));
		// The first nine income items are taxes, separated into groups of three
		for (int i = 0; i < 9; i++) {
			// income must hold at least nine items or get(i) throws IndexOutOfBoundsException;
			// these nine rows are added regardless of isVisible.
			BudgetItem item = income.get(i);
			list.addItem(new BudgetListItem(item, context, greenStyle));

			// After the third and sixth tax rows a spacer and a line split the groups.
			if (i == 2 || i == 5) {
				list.addItem(new EmptyListItem());
				list.addItem(new BlackLineItem());
			}
		}
		list.addItem(new EmptyListItem());
		list.addItem(new BlackLineItem());
		// Remaining income rows appear only when visible, while the total below still sums hidden
		// ones.
		for (int i = 9; i < income.size(); i++) {
			BudgetItem item = income.get(i);
			if (item.isVisible()) {
				list.addItem(new BudgetListItem(item, context, greenStyle));
			}

		}
		list.addItem(new EmptyListItem());
		list.addItem(new BlackLineItem());
		// Total row built from an anonymous BudgetItem: sums every income item at each draw and
		// doubles the sum with a left shift while doubleIncomeDays is positive, so 1500 becomes
		// 3000.
		list.addItem(new BudgetListItem(new BudgetItem(budget) {
			@Override
			public final long getAmount() {
				long sum = 0;
				for (BudgetItem item : income) {
					sum += item.getAmount();
				}
				if (GameHandler.getInstance().doubleIncomeDays > 0)
					sum <<= 1;
				return sum;
			}

			@Override
			public final int getNameId() {
				return R.string.ci_budget_overallincome;
			}
		}, context, greenStyle));

		final ListItemColorStyle redStyle = new ListItemColorStyle();
		redStyle.backgroundStart = new Color(255, 245, 245);
		redStyle.backgroundEnd = new Color(255, 230, 220);
		redStyle.text = new Color(50, 0, 0);
		addCategory(context.translate(R.string.ci_budget_spending), list, redStyle);
		// Only visible spending items get rows.
		for (BudgetItem item : spending) {
			if (item.isVisible()) {
				list.addItem(new BudgetListItem(item, context, redStyle));
			}
		}
		list.addItem(new EmptyListItem());
		list.addItem(new BlackLineItem());
		// Spending total, summed over every spending item including hidden ones.
		list.addItem(new BudgetListItem(new BudgetItem(budget) {
			@Override
			public final long getAmount() {
				long sum = 0;
				for (BudgetItem item : spending) {
					sum += item.getAmount();
				}
				return sum;
			}

			@Override
			public final int getNameId() {
				return R.string.ci_budget_overallspending;
			}
		}, context, redStyle));
		// Two lines in a row set off the grand total.
		list.addItem(new BlackLineItem());
		list.addItem(new BlackLineItem());
		// Grand total, summing the combined income and spending list item by item.
		list.addItem(new BudgetListItem(new BudgetItem(budget) {
			@Override
			public final long getAmount() {
				long sum = 0;
				for (BudgetItem item : items) {
					sum += item.getAmount();
				}
				return sum;
			}

			@Override
			public final int getNameId() {
				return R.string.ci_budget_overall;
			}
		}, context, greenStyle) {
			@Override
			public final void draw(boolean selected, int i, int x, int y, int width, int height, Skin skin) {
				// Picks green for a total of zero or more and red for a negative one before each
				// paint.
				colorStyle = (item.getAmount() >= 0) ? greenStyle : redStyle;
				super.draw(selected, i, x, y, width, height, skin);
			}
		});
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_MONEY;
	}

	@Override
	public final int getTitleId(City city) {
		// Cities with unlimited money get a different title.
		return (city.mode.infinityMoney) ? R.string.ci_budget_title_nomoney : R.string.ci_budget_title;
	}

	@Override
	public final String toString() {
		return "Budget";
	}
}
