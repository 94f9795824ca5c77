/*
 * Builds the dialog that hands out the daily diamond present for a given streak day. The reward
 * comes from a seven-entry table indexed by day % 7. A strip above the text draws all seven days:
 * earlier days in green with a tick, the current day in marine blue, and each day j shown with j +
 * 1 small diamonds. The OK button records the reward time, raises the reward count, credits the
 * diamonds and logs an analytics event.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.Date;

public final class DailyPresentDialog extends Dialog {

	public DailyPresentDialog(final int day, Master master, final Translator translator, Setter<Stage> tutorialSetter) {
		super(Resources.ICON_AWARD, translator.translate(R.string.dialog_presentdaily_title), 
				translator.translate(R.string.dialog_presentdaily_text), master);
		
		// The table repeats every seven days, so day 9 uses index 2 and gives 15 diamonds.
		final int[] amountPerDay = new int[] { 5, 10, 15, 20, 30, 40, 50 };
		final int amount = amountPerDay[day % 7];
		
		// The text label is shrunk by 40 and moved down by 40 to make room for the strip.
		lblText.setSize(lblText.getWidth(), lblText.getHeight() - 40);
		lblText.setPosition(0, 40);
		
		new Panel(0, 0, contentPane.getClientWidth(), 40, contentPane) {
			@Override
			public final void draw(int offX, int offY) {
				Engine e = skin.engine;
				
				offX += x;
				offY += y;
				
				e.setColor(Colors.WHITE);
				
				for (int j = 0; j < amountPerDay.length; j++) {
					// Columns use integer division, and the last one takes the remainder. With a
					// width of 300, the first six columns are 42 px wide and the last is 300 - 252
					// = 48.
					int x = offX + (width / amountPerDay.length) * j;
					int width = j == amountPerDay.length - 1 ? (this.width - x + offX) : (this.width / amountPerDay.length);
					int height = this.height;
					
					e.setTransparency(100);
					e.drawNinePatch(Resources.IMAGE_WORLD, x, offY, width, height, Resources.NP_PANEL_FRAMED);
					
					if (j == day % amountPerDay.length)
						e.setColor(Colors.MARINE_BLUE);
					
					if (j < day % amountPerDay.length)
						e.setColor(Colors.GREEN);
					
					e.drawImage(Resources.IMAGE_WORLD, x, offY, width, height, Resources.FRAME_SHOPITEM_BACKGROUND);
					
					// All columns are drawn at transparency 100, and only the current day's text
					// and diamonds are drawn opaque.
					if (j == day % amountPerDay.length)
						e.setTransparency(255);
					
					e.setColor(Colors.BLACK);
					e.drawText(Resources.skin.fontDefault, 
							Localizer.localizeDiamonds(amountPerDay[j]), x, offY, width, height, 0.5f, 0.05f);
					
					e.drawText(Resources.skin.fontSmall, 
							String.format(translator.translate(R.string.dialog_presentdaily_day), j + 1), 
							x, offY, width, height, 0.5f, 0.95f);
					
					e.setColor(Colors.WHITE);
					// The j + 1 diamonds are spread evenly around the centre. For j = 2, the
					// horizontal alignments are 0.5 - 0.267, 0.5 and 0.5 + 0.267.
					for (int k = 0; k <= j; k++) 
						e.drawImage(Resources.IMAGE_WORLD, x, offY, width, height, 0.5f + 0.8f * (k - j / 2f) / (j + 1), 
								0.5f, Resources.ICON_DIAMOND_SMALL);
					
					e.setTransparency(255);
					
					// The tick is drawn opaque over earlier days only.
					if (j < day % amountPerDay.length)
						e.drawImage(Resources.IMAGE_WORLD, x, offY, width, height, 0.5f, 0.5f, Resources.ICON_OK);
				}
			}
		};
		
		// Shows the amount due today with a diamond icon in lineControl.firstPart.
		new IconLabel(Resources.ICON_DIAMOND, Localizer.localizeDiamonds(amount), 
				lineControl.firstPart);
		
		// The OK button is marked only when no tutorial setter is passed.
		addButton(Resources.ICON_OK, translator.translate(R.string.dialog_present_cmdok), 
				new Runnable() {
					@Override
					public final void run() {
						GameHandler handler = GameHandler.getInstance();
						// The timestamp is stored as milliseconds since the epoch, taken when OK
						// is pressed.
						handler.lastReward = new Date().getTime();
						handler.rewardCount++;
						handler.earnDiamonds(amount);
						
						// notify analytics
						Analytics.instance.logEvent("Daily Present", "Get " + amount + " diamonds", 
								"Have " + handler.getDiamonds() + " diamonds now");
					}
				}, false).marked = tutorialSetter == null;
	}

}
