/*
 * Draws the status-bar field for the city's money: a dimmed backdrop, a money icon, then either
 * the infinite-money text or the estate followed by the monthly income. Each text moves a running
 * offset on by its width plus 5 px. The button takes the final offset as its width and asks the
 * parent to lay out again when that width changes. The field is shown only while the tutorial's
 * money flag is visible, and the flag's mark adds a guiding arrow.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.Drawing;
import info.zenromex.theotown.theotownmod.util.Localizer;

/**
 * Status bar field with the city's estate and its monthly income (green when positive, red when
 * negative). Cities with infinite money show that instead.
 */
public class BudgetIndicator extends Button {

	private City city;

	public BudgetIndicator(Gadget parent, City city) {
		// The width of 60 is only a starting value; draw replaces it with the measured width of
		// the content.
		super(0, 0, 60, 20, parent);
		this.city = city;
	}

	@Override
	public void draw(int posX, int posY) {
		posX += this.x;
		posY += this.y;
		Engine engine = this.skin.engine;
		Image font = this.skin.fontSmall;
		// Component slot 0 holds the budget
		Budget budget = (Budget) city.components[CityComponent.TYPE_BUDGET];

		engine.setColor(Colors.BLACK);
		engine.setTransparency(150);
		engine.drawImage(Resources.IMAGE_WORLD, posX + 1, posY + 1, width - 2, height - 2, Resources.FRAME_RECT);
		engine.setColor(Colors.WHITE);
		engine.setTransparency(255);
		engine.setScale(0.5f, 0.5f);
		engine.drawImage(Resources.IMAGE_WORLD, posX, posY, 20, 20, 0.5f, 0.5f, Resources.ICON_MONEY);
		engine.setScale(1, 1);

		// The first 20 px are kept for the icon. Example: an estate text of 40 px and an income
		// text of 30 px give 20 + 45 + 35 = 100.
		int xOff = 20;
		if (city.mode.infinityMoney) {
			String text = city.translator.translate(R.string.game_infinitemoney);
			engine.drawText(font, text, posX + xOff, posY, 0, height, 0, 0.5f);
			xOff += font.getWidth(text) + 5;
		} else {
			long estate = budget.getEstate();
			long income = budget.getMonthlyIncome();
			String estateText = Localizer.localizeMoney(estate, false);
			String incomeText = Localizer.localizeMoney(income, true);

			// Only a negative estate is red. The income is green for zero and above and red below
			// zero.
			engine.setColor(estate < 0 ? Colors.RED : Colors.WHITE);
			engine.drawText(font, estateText, posX + xOff, posY, 0, height, 0, 0.5f);
			xOff += font.getWidth(estateText) + 5;
			engine.setColor(income < 0 ? Colors.RED : Colors.GREEN);
			engine.drawText(font, incomeText, posX + xOff, posY, 0, height, 0, 0.5f);
			xOff += font.getWidth(incomeText) + 5;
			engine.setColor(Colors.WHITE);
		}

		// The width follows the content; the line is laid out again only when it changes.
		if (xOff != width) {
			width = xOff;
			parent.layout();
		}

		if (Tutorial.isMarked(Tutorial.FLAG_MONEY)) {
			// Subtracting x and y undoes the shift made at the top of draw, so the arrow gets the
			// parent's offset.
			Drawing.drawArrow(posX - x, posY - y, this, 2);
		}
	}

	@Override
	public boolean isVisible() {
		// Start00SetUp calls hideAll, which keeps this field hidden until the money flag is made
		// visible again.
		return Tutorial.isVisible(Tutorial.FLAG_MONEY);
	}
}
