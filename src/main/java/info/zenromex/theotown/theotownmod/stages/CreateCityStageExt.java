/*
 * Lets the player edit the seed, map size, trees and decorations on a working CityGenerator loaded
 * from the one passed in, and redraws a MapPreview after each change. Continue writes the working
 * copy back into the origin with setTo and pops this stage. Cancel pops twice, removing this stage
 * and the one beneath it, and back pops only this stage. In both of those cases the origin is left
 * unchanged.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.MapSize;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.ui.IconRadioButton;
import info.zenromex.theotown.theotownmod.ui.MapPreview;
import info.zenromex.theotown.theotownmod.ui.Page;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.util.CityGenerator;
import info.zenromex.theotown.theotownmod.util.LineLayoutFiller;

public final class CreateCityStageExt extends BaseStage {

	TextField tfSeed;
	private MapPreview mapPreview;

	CityGenerator generator;
	/**
	 * The caller's generator; it is written only when Continue is pressed.
	 */
	CityGenerator origin;

	/**
	 * Radio button for one map size; its pressed state reads generator.size, and a click stores
	 * the size and redraws the preview.
	 */
	private final class MapSizeButton extends IconRadioButton {
		private MapSize size;

		public MapSizeButton(MapSize size, Gadget parent) {
			super(size.getIcon(), context.translate(size.localizationId), parent);
			this.size = size;
		}

		@Override
		public boolean isPressed() {
			return generator.size == size;
		}

		@Override
		public void onClick() {
			super.onClick();
			generator.size = size;
			generateMinimap();
		}
	}

	public CreateCityStageExt(CityGenerator origin, Stapel2DGameContext context) {
		super(context);
		this.origin = origin;
		// Edits go to this separate generator, loaded from origin through setTo, so leaving
		// without Continue keeps origin as it was.
		this.generator = new CityGenerator(context);
		generator.setTo(origin);
	}

	@Override
	public void enter() {
		super.enter();
		
		Page page = new Page(context, context.translate(R.string.createcity_title), Resources.ICON_CITY, gui);
		Panel panel = page.panelContent;
		
		LineLayoutFiller layoutFiller = new LineLayoutFiller(30, panel);
		layoutFiller.setTargetSize(0, 80);
		
		// A 130 by 130 preview at the right; the rows beside it are narrowed by 130 plus a 2 unit
		// gap.
		mapPreview = new MapPreview(panel.getClientWidth() - 130, 130, 130, panel);
		layoutFiller.lineWidth = panel.getClientWidth() - 130 - 2;
		layoutFiller.setTargetSize(2, 30);
		
		layoutFiller.addLabel(context.translate(R.string.createcity_seed));
		layoutFiller.addGadget(tfSeed = new TextField(0, 0, 0, 0, panel) {
			@Override
			public void onTextChange() {
				// Each text change updates the seed and redraws the preview.
				generator.seed = text;
				generateMinimap();
			}
		});
		tfSeed.setText(generator.seed);
		layoutFiller.addButton(Resources.ICON_RANDOM, "", new Runnable() {
			@Override
			public void run() {
				generator.setRandomSeed();
				tfSeed.setText(generator.seed);
				generateMinimap();
			}
		});
		layoutFiller.finalizeLine();
		
		// The map size buttons span two rows.
		layoutFiller.setTargetSize(2, 0);
		layoutFiller.addLabel(context.translate(R.string.createcity_mapsize));
		layoutFiller.addGadget(new MapSizeButton(MapSize.SMALL, panel));
		layoutFiller.addGadget(new MapSizeButton(MapSize.MIDDLE, panel));
		layoutFiller.finalizeLine();
		layoutFiller.addLabel("");
		layoutFiller.addGadget(new MapSizeButton(MapSize.BIG, panel));
		// BIGBIG is offered only when the VM's maximum heap is at least 64 MiB or experimental
		// features are on; e.g. 48 MiB without the flag puts an empty label in its place instead.
		if (Runtime.getRuntime().maxMemory() / 1024L / 1024L >= 64L || Settings.experimentalFeatures) {
			layoutFiller.addGadget(new MapSizeButton(MapSize.BIGBIG, panel));
		} else {
			layoutFiller.addLabel("");
		}
		// BIGBIGBIG appears only with experimental features.
		if (Settings.experimentalFeatures) {
			layoutFiller.addGadget(new MapSizeButton(MapSize.BIGBIGBIG, panel));
		}
		layoutFiller.finalizeLine();
		
		layoutFiller.setTargetSize(0, 0);
		IconRadioButton btnTrees = new IconRadioButton(Resources.ICON_TREE, context.translate(R.string.createcity_trees), panel) {
			@Override
			public boolean isPressed() {
				return generator.trees;
			}

			@Override
			public void onClick() {
				super.onClick();
				// The click flips the flag, and isPressed reads it back for the button's state.
				generator.trees = !generator.trees;
				generateMinimap();
			}
		};
		layoutFiller.addGadget(btnTrees);
		IconRadioButton btnDecos = new IconRadioButton(Resources.ICON_DECORATION, context.translate(R.string.createcity_decos), panel) {
			@Override
			public boolean isPressed() {
				return generator.decos;
			}

			@Override
			public void onClick() {
				super.onClick();
				generator.decos = !generator.decos;
				generateMinimap();
			}
		};
		layoutFiller.addGadget(btnDecos);
		layoutFiller.finalizeLine();

		page.addButton(Resources.ICON_CANCEL, context.translate(R.string.control_cancel), true, false, new Runnable() {
			@Override
			public void run() {
				// Two pops: one for this stage and one for the stage below it, which is the create
				// screen when this stage was opened from there.
				stack.pop();
				stack.pop();
			}
		});
		
		Button btnNext = page.addButton(Resources.ICON_FORWARD, context.translate(R.string.control_continue), false, true, new Runnable() {
			@Override
			public void run() {
				// Copies the edited options back before closing, which is how the create screen
				// sees them.
				origin.setTo(generator);
				
				stack.pop();
			}
		});
		btnNext.marked = true;
		
		generateMinimap();
	}
	
	void generateMinimap() {
		// Renders from a separate generator built from this stage's working copy, the same way as
		// on the create screen.
		final CityGenerator g = new CityGenerator(generator);
		mapPreview.issueMinimapRendering(new Getter() {
			@Override
			public Object get() {
				return g.generate();
			}
			
		}, g.size);
	}
	
	@Override
	public void onBack() {
		// After base handling, pops this stage when no dialog is open, without copying the edits
		// back.
		super.onBack();

		if (!isDialogOpen()) stack.pop();
	}
	
	@Override
	public void onUpdate() {
		drawBackground();
	}
}
