/*
 * Builds the city creation screen. Here the player names the city, sets an author and picks a game
 * mode, and each choice goes straight into one shared CityGenerator. Seed, map size, trees and
 * decorations are edited in CreateCityStageExt, which prepare() pushes on top at once and which
 * copies its edits back into that same generator. The start button validates the name, generates
 * and prepares the City, stores it in a CityKeeper and replaces this stage with a GameStage.
 * leave() persists the chosen options to Settings.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.creation.CityCreator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.MapSize;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.SimpleValue;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconRadioButton;
import info.zenromex.theotown.theotownmod.ui.MapPreview;
import info.zenromex.theotown.theotownmod.ui.Page;
import info.zenromex.theotown.theotownmod.ui.ScrollableTextFrame;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.util.CityGenerator;
import info.zenromex.theotown.theotownmod.util.LineLayoutFiller;
import info.zenromex.theotown.theotownmod.util.NameGenerator;

import java.io.File;

public final class CreateCityStage extends BaseStage {
	/**
	 * Shared with CreateCityStageExt and with every callback below; it holds the options the city
	 * will be generated from.
	 */
	CityGenerator generator;

	TextField tfName;

	private MapPreview mapPreview;
	private TextField tfAuthor;
	private ScrollableTextFrame gameModeDescription;
	private Dialog hugeDialog;

	/**
	 * Radio button for one game mode; its pressed state is read from generator.gameMode on demand,
	 * so the buttons agree without tracking their own state.
	 */
	private final class GameModeButton extends IconRadioButton {

		private GameMode mode;

		public GameModeButton(GameMode mode, Gadget parent) {
			super(mode.getIcon(), context.translate(mode.localizationId), parent);
			this.mode = mode;
		}

		@Override
		public boolean isPressed() {
			return mode == generator.gameMode;
		}

		@Override
		public void onClick() {
			// Resets the parent gadget before the base click handling, then records the mode and
			// refreshes the description text.
			getParent().reset();
			super.onClick();
			generator.gameMode = mode;
			updateGameModeDescription();
		}
	}

	public CreateCityStage(Stapel2DGameContext context) {
		super(context);
		generator = new CityGenerator(context);
	}

	/**
	 * Shows the translated description of the selected mode; gameModeDescription is created in
	 * enter(), so this can only run after enter() has built it.
	 */
	private void updateGameModeDescription() {
		gameModeDescription.setText(context.translate(generator.gameMode.descId));
	}

	@Override
	public void drop() {
		super.drop();
	}
	
	@Override
	public void enter() {
		super.enter();
		
		Page page = new Page(context, context.translate(R.string.createcity_title), Resources.ICON_CITY, gui);
		// Tapping outside the page leaves this stage.
		page.onBackgroundClick = new Runnable() {
			@Override
			public void run() {
				stack.pop();
			}
		};
		Gadget panel = page.panelContent;

		// Row height is a quarter of the panel's client height, capped at 30; e.g. a height of 100
		// gives 25, and 200 gives 30.
		int y = Math.min(panel.getClientHeight() / 4, 30);

		// A 60 by 60 preview at the panel's right edge; the rows beside it are narrowed by 60 plus
		// a 2 unit gap so they don't overlap it.
		mapPreview = new MapPreview(panel.getClientWidth() - 60, 60, 60, panel);

		LineLayoutFiller layoutFiller = new LineLayoutFiller(y, panel);
		// Column sizes for these rows: 80 for the labels and 30 for the random-name button in
		// column 2.
		layoutFiller.setTargetSize(0, 80);
		layoutFiller.setTargetSize(1, 0);
		layoutFiller.setTargetSize(2, 30);
		layoutFiller.lineWidth = panel.getClientWidth() - 60 - 2;
		layoutFiller.addLabel(context.translate(R.string.createcity_cityname));
		// Every edit goes straight into generator.name, so the start button always reads the
		// current text.
		layoutFiller.addGadget(tfName = new TextField(0, 0, 0, 0, panel) {
			@Override
			public void onTextChange() {
				generator.name = text;
			}
		});
		tfName.setText(generator.name);
		layoutFiller.addButton(Resources.ICON_RANDOM, "", new Runnable() {
			@Override
			public void run() {
				generator.name = NameGenerator.generateFiltered();
				tfName.setText(generator.name);
			}
		});
		layoutFiller.finalizeLine();

		layoutFiller.addLabel(context.translate(R.string.createcity_cityauthor));
		layoutFiller.addGadget(tfAuthor = new TextField(0, 0, 0, 0, panel) {
			@Override
			public void onTextChange() {
				generator.author = text;
			}
		});
		tfAuthor.setText(generator.author);
		layoutFiller.finalizeLine();

		// Below the preview the rows use the full panel width, and columns 1 to 5 are reset for
		// the four mode buttons.
		layoutFiller.lineWidth = panel.getClientWidth();
		layoutFiller.setTargetSize(1, 0);
		layoutFiller.setTargetSize(2, 0);
		layoutFiller.setTargetSize(3, 0);
		layoutFiller.setTargetSize(4, 0);
		layoutFiller.setTargetSize(5, 0);
		layoutFiller.addLabel(context.translate(R.string.createcity_gamemode));
		layoutFiller.addGadget(new GameModeButton(GameMode.EASY, panel));
		layoutFiller.addGadget(new GameModeButton(GameMode.MIDDLE, panel));
		layoutFiller.addGadget(new GameModeButton(GameMode.HARD, panel));
		layoutFiller.addGadget(new GameModeButton(GameMode.SANDBOX, panel));
		layoutFiller.finalizeLine();
		// The description row gets the filler's remaining vertical space.
		layoutFiller.lineHeight = layoutFiller.getVerticalSpace();
		gameModeDescription = new ScrollableTextFrame("", 0, 0, 0, 0, panel);
		gameModeDescription.setShowBorder();
		layoutFiller.addLabel("");
		layoutFiller.addGadget(gameModeDescription);
		layoutFiller.finalizeLine();
		updateGameModeDescription();
		
		// Hidden until the start button meets an invalid name; its single button closes it.
		final Dialog wrongNameDialog = new Dialog(Resources.FRAME_PEOPLE + 8, context.translate(R.string.dialog_invalidcityname_title), context.translate(R.string.dialog_invalidcityname_text), gui);
		wrongNameDialog.addCancelButton(Resources.ICON_OK, context.translate(R.string.dialog_invalidcityname_cmdok));
		wrongNameDialog.setVisible(false);
		
		Button btnNext = page.addButton(Resources.ICON_OK, context.translate(R.string.createcity_start), false, true, new Runnable() {
			@Override
			public void run() {
				//Create keeper
				if (!CityKeeper.isCityNameValid(generator.name)) {
					showDialog(wrongNameDialog);
					return;
				}
				
				// Picks a file in the default map directory for a new city with this name.
				File file = MapDirectory.getDefault(context).findFileForNewCity(generator.name);
				CityKeeper keeper = new CityKeeper(file, context);
				Log.i("CityCreation", "Use file " + keeper.file.getAbsolutePath() + " for city " + generator.name);
				
				//Create city
				City city = generator.generate();
				CityCreator creator = new CityCreator(context);
				// Prepares the generated city with a progress value starting at 0 and the
				// decorations flag.
				creator.prepareCity(city, new SimpleValue<Float>(0f), generator.decos);
				keeper.setCity(city);

				Analytics analytics = Analytics.instance;
				// Each analytics channel is optional; an event is sent only through the channels
				// that are not null.
				if (analytics.fb != null) analytics.fb.logEvent("new_city", Analytics.packCityBundle(city));
				if (analytics.tracker != null) analytics.tracker.send(new HitBuilders.EventBuilder().setCategory("City").setAction("Create").setLabel("Size: " + city.width + ", Mode: " + city.mode.name()).build());
				
				GameHandler.getInstance().unlockAchievement(R.string.achievement_big_major, true);
				// Pops this stage before pushing the game, so the creation form is not left
				// beneath the game on the stack.
				stack.pop();

				stack.push(new GameStage(context, keeper));
			}
		});
		btnNext.marked = true;

		// Despite its back icon, this button reopens the options stage with the same generator
		// instead of leaving.
		page.addButton(Resources.ICON_BACKWARD, context.translate(R.string.control_back), true, false, new Runnable() {
			@Override
			public void run() {
				stack.push(new CreateCityStageExt(generator, context));
			}
		});

		// Confirming sets the BIGBIG size and redraws the preview; the cancel button has no
		// action.
		hugeDialog = new Dialog(Resources.FRAME_PEOPLE, context.translate(R.string.dialog_hugesize_title), context.translate(R.string.dialog_hugesize_text), gui);
		hugeDialog.addButton(Resources.ICON_OK, context.translate(R.string.dialog_hugesize_cmdyes), new Runnable() {
			@Override
			public void run() {
				generator.size = MapSize.BIGBIG;
				generateMinimap();
			}
		}, false);
		hugeDialog.addButton(Resources.ICON_CANCEL, context.translate(R.string.dialog_hugesize_cmdno), null, true);
		hugeDialog.setVisible(false);

		generateMinimap();
	}

	/**
	 * Renders the preview from a separate CityGenerator built from the current one, so the getter
	 * works on that object and not on the field the form keeps editing.
	 */
	void generateMinimap() {
		final CityGenerator g = new CityGenerator(generator);
		mapPreview.issueMinimapRendering(new Getter() {
			@Override
			public Object get() {
				return g.generate();
			}
			
		}, g.size);
	}

	@Override
	public void leave() {
		// Map size and game mode are saved as enum ordinals, so reordering those enums changes
		// what saved settings mean.
		Settings.author = generator.author;
		Settings.mapSize = generator.size.ordinal();
		Settings.gameMode = generator.gameMode.ordinal();
		Settings.trees = generator.trees;
		Settings.decos = generator.decos;
		Settings.save(context.context);

		super.leave();
	}
	
	@Override
	public void onBack() {
		// With no dialog open, back opens the options stage instead of leaving; with one open, the
		// base handling applies.
		if (!isDialogOpen()) {
			stack.push(new CreateCityStageExt(generator, context));
		} else {
			super.onBack();
		}
	}
	
	@Override
	public void onUpdate() {
		drawBackground();

		// The text fields are hidden while any dialog is open.
		tfName.setVisible(!isDialogOpen());
		tfAuthor.setVisible(!isDialogOpen());
	}
	
	@Override
	public void prepare() {
		super.prepare();

		// Pushes the options stage on top as soon as this stage is prepared, so the player sees it
		// first.
		stack.push(new CreateCityStageExt(generator, context));
	}
	
	@Override
	public String toString() {
		return "CreateCityStage";
	}
}
