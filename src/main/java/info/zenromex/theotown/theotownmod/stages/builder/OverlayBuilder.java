package info.zenromex.theotown.theotownmod.stages.builder;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.MoneyNeededListener;
import info.zenromex.theotown.theotownmod.map.components.QuestionListener;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.map.components.ToolAction;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.cityinfo.GeneralCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RankCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.RatingCityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.ui.BuyOrVideoDialog;
import info.zenromex.theotown.theotownmod.ui.CityNameIndicator;
import info.zenromex.theotown.theotownmod.ui.DailyPresentDialog;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.RankIndicator;
import info.zenromex.theotown.theotownmod.ui.RatingIndicator;
import info.zenromex.theotown.theotownmod.util.Drawing;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.Calendar;

/**
 * Builds what lies over the map: the city name, rating and rank indicators and the daily present
 * at the top of the area panel, the action buttons of the current tool above the notification bar,
 * and the button that shows a hidden UI again. It also answers the money and question requests of
 * the tools.
 */
public final class OverlayBuilder extends Builder<GameStage.GameStageContext> {
	private Stapel2DGameContext gameContext;
	private City city;
	private Master gui;
	private ElementLine toolLine;
	private Tool lastTool;

	public OverlayBuilder(GameStage.GameStageContext context) {
		super(context);

		gameContext = context.getGameContext();
		city = context.stage.city;
		gui = context.getGUI();
	}

	@Override
	public void build() {
		Panel area = context.areaPanel;

		// Indicators at the top left, the present at the top right of the area.
		ElementLine infoLine = new ElementLine(0, area.getX(), area.getY(), area.getWidth(), 44, gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			public boolean isVisible() {
				return !Settings.hideUI;
			}
		};
		infoLine.setPadding(2);

		new CityNameIndicator(0, 0, infoLine.firstPart, city) {
			@Override
			protected void onClick() {
				super.onClick();
				context.visitCityInfo(new GeneralCityInfo());
			}
		}.id = "cmdCityName";

		new RatingIndicator(infoLine.firstPart, city) {
			@Override
			protected void onClick() {
				super.onClick();
				context.visitCityInfo(new RatingCityInfo());
			}
		}.id = "cmdRating";

		new RankIndicator(0, 0, infoLine.firstPart, city) {
			@Override
			protected void onClick() {
				super.onClick();
				context.visitCityInfo(new RankCityInfo());
			}
		}.id = "cmdRank";

		// The present of the day, offered until it has been taken today.
		IconButton cmdPresent = new IconButton(Resources.ICON_AWARD, "", 0, 0, 30, 30, infoLine.thirdPart) {
			@Override
			public void draw(int x, int y) {
				super.draw(x, y);
				if (Tutorial.isMarked(Tutorial.FLAG_PRESENT))
					Drawing.drawArrow(x, y, this, 2);
			}

			@Override
			public boolean isVisible() {
				return Tutorial.isVisible(Tutorial.FLAG_PRESENT) && !isPresentTakenToday();
			}

			@Override
			protected void onClick() {
				super.onClick();
				new DailyPresentDialog(GameHandler.getInstance().rewardCount, (Master) getAbsoluteParent(), gameContext, null).setVisible(true);
			}
		};
		cmdPresent.id = "cmdPresent";

		// Buttons of the current tool, centred just above the 36 px notification bar.
		toolLine = new ElementLine(0, area.getX(), area.getY() + area.getHeight() - 36 - 34, area.getWidth(), 34, gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			public boolean isVisible() {
				return !Settings.hideUI;
			}
		};
		toolLine.setPadding(2);

		// Hiding the UI leaves only this button, which shows it again.
		Button cmdShowUI = new Button(0, 0, 30, 30, gui) {
			@Override
			public boolean isVisible() {
				return Settings.hideUI;
			}

			@Override
			protected void onClick() {
				super.onClick();
				Settings.hideUI = false;
			}
		};
		cmdShowUI.setIcon(Resources.ICON_EYE);

		// Follows the tool component each frame, also while the UI is hidden.
		context.addPostProcessor(new Runnable() {
			@Override
			public void run() {
				Tool tool = (Tool) city.components[13];
				if (tool != lastTool) {
					lastTool = tool;
					tool.setMoneyNeededListener(moneyNeededListener);
					tool.setQuestionListener(questionListener);
					buildToolActions(tool);
				}
			}
		});
	}

	/**
	 * The present is taken today if lastReward (the time it was taken) lies on today's date.
	 */
	static boolean isPresentTakenToday() {
		Calendar now = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(GameHandler.getInstance().lastReward);
		return now.get(Calendar.YEAR) == last.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR);
	}

	private void buildToolActions(Tool tool) {
		toolLine.secondPart.removeAllChildren();
		for (final ToolAction action : tool.getActions()) {
			new IconButton(action.getIcon(), "", 0, 0, 30, 30, toolLine.secondPart) {
				@Override
				public boolean isVisible() {
					return action.isVisible();
				}

				@Override
				protected boolean isPressed() {
					return super.isPressed() || action.isPressed();
				}

				@Override
				protected void onClick() {
					super.onClick();
					action.onClick();
				}
			}.id = action.getId();
		}
	}

	/**
	 * Offers the smallest money pack of the budget page that covers the missing amount (the
	 * biggest one if none does) for diamonds or a video. The tool tries again once the money is
	 * there.
	 */
	private final MoneyNeededListener moneyNeededListener = new MoneyNeededListener() {
		@Override
		public void beg(int requiredAmount, final Runnable callback, String info) {
			int[] values = { 15000, 100000, 1000000 };
			int[] prices = { 20, 100, 1200 };
			int i = 0;
			while (i < values.length - 1 && values[i] < requiredAmount)
				i++;
			final int money = values[i];

			new BuyOrVideoDialog(Resources.ICON_MONEY, gameContext.translate(R.string.dialog_notenoughmoney_title),
					String.format(gameContext.translate(R.string.dialog_notenoughmoney_text), Localizer.localizeMoney(requiredAmount, false)),
					context.getGUI(), prices[i], new Setter() {
						@Override
						public void set(Object obj) {
							SoundPlayer.instance.play(Resources.SOUND_MONEY, SoundType.UI);
							((Budget) city.components[CityComponent.TYPE_BUDGET]).earn(money);
							callback.run();
						}
					}, new Setter<Stage>() {
						@Override
						public void set(Stage stage) {
							context.visitStage(stage);
						}
					}, gameContext, "get " + money + " money for " + info).setVisible(true);
		}
	};

	/**
	 * Asks with the given icon, title and text whether to go on; OK runs yes, Cancel runs no.
	 */
	private final QuestionListener questionListener = new QuestionListener() {
		@Override
		public void ask(int icon, int titleId, int textId, Runnable yes, Runnable no) {
			Dialog dialog = new Dialog(icon, gameContext.translate(titleId), gameContext.translate(textId), context.getGUI());
			dialog.addButton(Resources.ICON_CANCEL, gameContext.translate(R.string.control_cancel), no, true);
			dialog.addButton(Resources.ICON_OK, gameContext.translate(R.string.control_ok), yes, false).marked = true;
			dialog.setVisible(true);
		}
	};
}
