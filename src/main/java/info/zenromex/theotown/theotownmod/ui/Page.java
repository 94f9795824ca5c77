/*
 * Builds a dialog-style page inside a Master: a full-screen background panel holding a centered
 * box with a title row, a content panel and a bottom control line for buttons. The box is at most
 * 600x500 and is centered in the space that remains after subtracting the ad bar's height. Clicks
 * on the background run onBackgroundClick when it is set. addButton sizes buttons from the screen
 * width and puts them at the left or right of the control line.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.LineLayout;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;

public final class Page {

	public Page(Stapel2DGameContext context, String title, int iconId, Master gui) {
		this.gui = gui;
		AdBar adBar = new AdBar(context, gui);

		// For example, a 800x600 gui with a 50 px ad bar gives a 600x500 page placed at x 100 and
		// y 25.
		int width = Math.min(gui.getWidth(), 600);
		int height = Math.min(gui.getHeight() - adBar.getHeight(), 500);

		// The background's draw paints only its children, so it adds no backdrop; it exists to
		// catch clicks outside the dialog.
		panelBackground = new Panel(0, 0, gui.getClientWidth(), gui.getClientHeight(), gui) {

			@Override
			public void draw(int xOffset, int yOffset) {
				drawChildren(xOffset, yOffset);
			}

			@Override
			protected void onClick() {
				super.onClick();
				if (onBackgroundClick != null)
					onBackgroundClick.run();
			}
		};

		Gadget dialogPanel = new Gadget((gui.getClientWidth() - width) / 2, (gui.getClientHeight() - adBar.getHeight() - height) / 2, width, height, panelBackground) {
		};

		panelTitle = new Panel(0, 0, width, 34, dialogPanel) {

			@Override
			public void draw(int xOffset, int yOffset) {
				drawChildren(xOffset, yOffset);
			}
		};

		// Below the 34 px title, pBox holds the content panel, which is height minus 68 tall, and
		// the 34 px control line underneath it.
		Panel pBox = new Panel(0, 34, width, height - 34, dialogPanel);
		panelContent = new Panel(0, 0, width, height - 34 - 34, pBox) {

			@Override
			public void draw(int xOffset, int yOffset) {
				drawChildren(xOffset, yOffset);
			}
		};
		lineControl = new ElementLine(0, 0, height - 34 - 34, width, 34, pBox) {

			@Override
			public void draw(int xOffset, int yOffset) {
				drawChildren(xOffset, yOffset);
			}
		};

		panelTitle.setPadding(2);
		panelContent.setPadding(2);
		lineControl.setPadding(2, 0, 2, 2);

		new ShadowedIcon(iconId, panelTitle.getClientHeight(), panelTitle.getClientHeight(), panelTitle);

		// The title starts at 34 px, just right of the square icon.
		Label lblTitle = new ShadowedLabel(title, 34, 0, panelTitle.getClientWidth() - panelTitle.getClientHeight(), panelTitle.getClientHeight(), panelTitle);
		lblTitle.setAlignment(0, 0.5f);
		lblTitle.setFont(Resources.skin.fontBig);
		lblTitle.setColor(Colors.WHITE);
	}

	public Panel panelBackground, panelContent;
	private Panel panelTitle;
	public ElementLine lineControl;

	private Master gui;
	public Runnable onBackgroundClick;

	/**
	 * Width is round(sqrt(gui width)), times 5 for big buttons and 3 otherwise; a 1024 px gui
	 * gives 160 or 96. An empty caption gives a width of 0. Left buttons go to firstPart and the
	 * others to thirdPart.
	 */
	public IconButton addButton(int iconId, String caption, boolean left, boolean bigButton, final Runnable onClick) {
		int w = caption.isEmpty() ? 0 : Math.round((float) Math.sqrt(gui.getWidth()));
		if (bigButton)
			w *= 5;
		else
			w *= 3;
		int h = lineControl.getClientHeight();
		LineLayout layout = left ? lineControl.firstPart : lineControl.thirdPart;
		return new IconButton(iconId, caption, 0, 0, w, h, layout) {

			@Override
			protected void onClick() {
				super.onClick();
				onClick.run();
			}
		};
	}
}
