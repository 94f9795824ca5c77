/*
 * Shows a city's information as a modal, tabbed frame centred above the ad bar, where each tab is
 * one CityInfo page. The constructor fixes the page order once, and enter() rebuilds the whole GUI
 * each time it runs. The tab row marks the page that equals currentCityInfo, and the frame below
 * shows that page's title and contents, or a message if the page is unavailable. currentCityInfo
 * must be set through selectCityInfo before enter() runs, because the title and contents are read
 * from it. Closing, by the close button, a click outside the frame or back without a dialog, pops
 * this stage.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.cityinfo.BudgetCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.EducationCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.EnergyCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.GeneralCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.HealthCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.LoanCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.NeighborCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RCICityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RankCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RatingCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.StatisticsCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.WaterCityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.ui.AdBar;
import info.zenromex.theotown.theotownmod.ui.IconButton;

import java.util.ArrayList;
import java.util.List;

/**
 * This stage allows the player to view statistics/information about a city
 */
public final class CityInfoStage extends BaseStage {

	/** The city where the information is displayed */
	private City city;

	/** Button used to close this page and go back to the last page on the stack */
	Button cmdClose;

	/**
	 * Page whose contents are built into the frame; its tab is drawn wider and marked.
	 */
	CityInfo currentCityInfo;

	/**
	 * Tab order of the pages, left to right; the rank page is left out in infinite-money mode.
	 */
	private List<CityInfo> infoList;

	public CityInfoStage(City city, Stapel2DGameContext context) {
		super(context);
		this.city = city;
		infoList = new ArrayList<>();
		infoList.add(new GeneralCityInfo());
		infoList.add(new StatisticsCityInfo());
		if (!city.mode.infinityMoney)
			infoList.add(new RankCityInfo());
		infoList.add(new RCICityInfo());
		infoList.add(new RatingCityInfo());
		infoList.add(new BudgetCityInfo());
		infoList.add(new LoanCityInfo());
		infoList.add(new EnergyCityInfo());
		infoList.add(new WaterCityInfo());
		infoList.add(new EducationCityInfo());
		infoList.add(new HealthCityInfo());
		infoList.add(new NeighborCityInfo());
	}

	@Override
	public void prepare() {
		super.prepare();
	}

	@Override
	public void drop() {
		super.drop();
	}

	@Override
	public void enter() {
		super.enter();

		AdBar adBar = new AdBar(context, gui);

		// The frame is at most 600 wide and 500 high, and never taller than the space above the ad
		// bar. For example, a client height of 480 with a 50 px ad bar gives a height of 430.
		int width = Math.min(gui.getClientWidth(), 600);
		int height = Math.min(500, gui.getClientHeight());
		height = Math.min(height, gui.getClientHeight() - adBar.getHeight());

		// Fullscreen panel without background; clicking outside the frame closes the stage
		final Panel modalPanel = new Panel(0, 0, gui.getClientWidth(), gui.getClientHeight(), gui) {
			@Override
			public void draw(int absClientX, int absClientY) {
				drawChildren(absClientX, absClientY);
			}

			@Override
			protected void onClick() {
				cmdClose.click();
			}
		};
		// Centred horizontally, and vertically within the area above the ad bar: a client width of
		// 800 with width 600 gives x = 100.
		Gadget mainFrame = new Gadget((gui.getClientWidth() - width) / 2, (gui.getClientHeight() - adBar.getHeight() - height) / 2, width, height, modalPanel) {};

		int xCursor = 0;
		for (int i = 0; i < infoList.size(); i++) {
			final CityInfo info = infoList.get(i);
			Button curPage;
			// The selected tab is 34 wide and raised to y = -1, and the others are 30 wide at y =
			// 1, so the selected one stands out.
			if (info.equals(currentCityInfo)) {
				curPage = new Button(xCursor, -1, 34, 40, mainFrame);
				curPage.marked = true;
			} else {
				curPage = new Button(xCursor, 1, 30, 40, mainFrame) {
					@Override
					public void draw(int absClientX, int absClientY) {
						// Unselected tabs are drawn partly transparent, and the transparency is
						// reset to 255 so that later drawing is opaque again.
						skin.engine.setTransparency(180);
						super.draw(absClientX, absClientY);
						skin.engine.setTransparency(255);
					}

					@Override
					protected void onClick() {
						super.onClick();
						// The stage is refreshed and the clicked page becomes current, so that the
						// GUI is rebuilt around the new page.
						stack.refreshCurrentStage();
						currentCityInfo = info;
					}
				};
				curPage.id = "cmd" + info.toString();
			}
			
			// The 30×30 icon area is centred in the tab's client width.
			Gadget iconFrame = new Gadget((curPage.getClientWidth() - 30) / 2, 0, 30, 30, curPage) {};
			info.isAvailable(city);
			info.createIcon(city, iconFrame);
			// Each tab starts 4 px before the previous one ends, so tabs overlap: a 34-wide tab
			// moves the cursor by 30.
			xCursor += curPage.getWidth() - 4;
		}

		// Add a button for closing the page
		cmdClose = new IconButton(Resources.ICON_CANCEL, "", width - 30, 0, 30, 30, mainFrame) {
			@Override
			protected void onClick() {
				super.onClick();
				stack.pop();
			}
		};
		cmdClose.id = "cmdClose";

		// The content panel sits below the 30 px tab row that also holds the close button.
		int frameHeight = Math.min(height - 30, gui.getClientHeight() - 30 - adBar.getHeight());
		Panel infoContainer = new Panel(0, 30, width, frameHeight, mainFrame);
		infoContainer.setPadding(0);

		// Create page title
		Label lblTitle = new Label(context.translate(currentCityInfo.getTitleId(city)), 0, 0, infoContainer.getClientWidth(), 20, infoContainer);
		lblTitle.setFont(gui.getSkin().fontBig);
		lblTitle.setAlignment(.5f, 0);
		// Leaves 20 px for the title and a 2 px margin on the left, right and bottom.
		Panel infoFrame = new Panel(2, 20, infoContainer.getClientWidth() - 4, infoContainer.getClientHeight() - 20 - 2, infoContainer);
		if (currentCityInfo.isAvailable(city)) {
			currentCityInfo.build(city, infoFrame, context, stack);
		} else {
			// If the info isn't available, display a message:
			TextFrame textFrame = new TextFrame(context.translate(R.string.ci_not_available), 0, 0, infoFrame.getClientWidth(), infoFrame.getClientHeight(), infoFrame);
			textFrame.setAlignment(.5f, .5f);
		}

		Tutorial.getInstance().setGUI(gui, gui);
	}

	@Override
	public void leave() {
		super.leave();
	}

	@Override
	public void onBack() {
		// An open dialog gets the back event first; otherwise back acts like the close button.
		if (isDialogOpen()) {
			super.onBack();
		} else {
			cmdClose.click();
		}
	}

	@Override
	public void onUpdate() {
		drawBackground();
	}

	/**
	 * Matches by equals and stores the list's own instance; if nothing matches, the current page
	 * stays unchanged.
	 */
	public void selectCityInfo(CityInfo info) {
		for (int i = 0; i < infoList.size(); i++) {
			if (infoList.get(i).equals(info)) {
				currentCityInfo = infoList.get(i);
				break;
			}
		}
	}

	@Override
	public String toString() {
		return "CityInfoStage";
	}
}
