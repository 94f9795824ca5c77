/*
 * Builds the status bar along the top or bottom of the stage's area panel. A menu button sits at
 * the left, region and minimap buttons at the right, and a 20-pixel ElementLine between them holds
 * the date, diamond and budget indicators. All positions are computed from the panel before it is
 * shrunk by 26 pixels. finalize pushes the line that build creates.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import android.view.KeyEvent;

import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.cityinfo.BudgetCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.StatisticsCityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.BudgetIndicator;
import info.zenromex.theotown.theotownmod.ui.DateIndicator;
import info.zenromex.theotown.theotownmod.ui.DiamondIndicator;
import info.zenromex.theotown.theotownmod.ui.DiamondShopDialog;
import info.zenromex.theotown.theotownmod.ui.GameMenuBuilder;

public final class StatusBarBuilder extends Builder<GameStage.GameStageContext> {
	/**
	 * Game context, which shadows the Builder's own context field; the stage context is reached as
	 * StatusBarBuilder.super.context.
	 */
	Stapel2DGameContext context;
	private City city;
	private DefaultDate date;
	private DefaultManagement management;
	private People people;
	private Master gui;
	private ElementLine pnlStatusbar;

	public StatusBarBuilder(GameStage.GameStageContext context) {
		super(context);

		this.context = context.getGameContext();
		city = context.stage.city;
		date = context.stage.date;
		management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
		people = (People) city.components[9];
		gui = context.getGUI();
	}

	@Override
	public void build() {
		Panel bar = super.context.areaPanel;

		// Buttons are 24x20. At the bottom they sit 24 pixels above the panel's lower edge; at the
		// top they sit at its y.
		Button cmdMenu = new Button(bar.getX(), bar.getY() + (Settings.topStatusbar ? 0 : bar.getHeight() - 24), 24, 20, gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			protected void onClick() {
				super.onClick();
				// The menu gets a setter that switches to whichever stage it chooses.
				GameMenuBuilder.build((Master) getAbsoluteParent(), StatusBarBuilder.super.context, context, new Setter<Stage>() {
					@Override
					public void set(Stage stage) {
						StatusBarBuilder.super.context.visitStage(stage);
					}
				});
			}
		};
		cmdMenu.setIcon(Resources.ICON_MENU);
		cmdMenu.id = "cmdMenu";
		// The hardware menu key triggers this button as well.
		cmdMenu.setSensitiveKey(KeyEvent.KEYCODE_MENU);

		// With an 800-wide panel at x 0, this button is at 776 and the region button at 752.
		Button cmdMinimap = new Button(bar.getX() + bar.getWidth() - 24, bar.getY() + (Settings.topStatusbar ? 0 : bar.getHeight() - 24), 24, 20, gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			protected void onClick() {
				super.onClick();
				Settings.showMinimap = !Settings.showMinimap;
			}
		};
		cmdMinimap.setIcon(Resources.ICON_MAP);
		cmdMinimap.setSensitiveKey(KeyEvent.KEYCODE_M);
		cmdMinimap.id = "cmdMinimap";

		Button cmdRegion = new Button(bar.getX() + bar.getWidth() - 48, bar.getY() + (Settings.topStatusbar ? 0 : bar.getHeight() - 24), 24, 20, gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			protected void onClick() {
				super.onClick();
				GameStage.closeCity(StatusBarBuilder.super.context.stage);
			}
		};
		cmdRegion.setIcon(Resources.ICON_REGION);
		cmdRegion.id = "cmdRegion";

		// In the example it spans x 24 to 752, leaving room for the three buttons. At the bottom
		// it is 20 tall and flush with the lower edge.
		pnlStatusbar = new ElementLine(0, bar.getX() + 24, bar.getY() + (Settings.topStatusbar ? 0 : bar.getHeight() - 20), bar.getWidth() - 72, 20, gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			public boolean isVisible() {
				return !Settings.hideUI;
			}
		};

		// The panel loses 26 pixels of height, and at the top it also moves down by 26, so the
		// rest of the screen lies clear of the bar.
		if (Settings.topStatusbar)
			bar.setY(bar.getY() + 26);
		bar.setHeight(bar.getHeight() - 26);

		// The date sits in the line's first part and clicking it opens statistics. Its setter
		// visits whatever stage it is passed as an Object.
		new DateIndicator(pnlStatusbar.firstPart, city, context, new Setter() {
			@Override
			public void set(Object obj) {
				StatusBarBuilder.super.context.visitStage((Stage) obj);
			}

		}) {
			@Override
			protected void onClick() {
				super.onClick();
				StatusBarBuilder.super.context.visitCityInfo(new StatisticsCityInfo());
			}

		};

		// The diamond and budget indicators share the line's third part and open the diamond shop
		// dialog and the budget info respectively.
		DiamondIndicator diamondIndicator = new DiamondIndicator(pnlStatusbar.thirdPart) {

			@Override
			protected void onClick() {
				super.onClick();
				
				new DiamondShopDialog((Master) getAbsoluteParent(), context).setVisible(true);
			}
			
		};
		diamondIndicator.id = "cmdDiamondShop";

		BudgetIndicator budgetIndicator = new BudgetIndicator(pnlStatusbar.thirdPart, city) {

			@Override
			protected void onClick() {
				super.onClick();
				StatusBarBuilder.super.context.visitCityInfo(new BudgetCityInfo());
			}

		};
		budgetIndicator.id = "cmdBudget";
	}

	@Override
	public void finalize() {
		pnlStatusbar.push();
	}

}
