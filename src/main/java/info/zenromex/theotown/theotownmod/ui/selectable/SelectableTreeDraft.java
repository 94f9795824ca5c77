/*
 * Offers a tree draft in the selection list, lets the user step through its tree variants and then
 * installs a TreeTool on the city. The field frame is a cursor over countFrames() positions.
 * Position 0 draws the tree and random icons when the draft holds more than one tree. Each higher
 * position n stands for the tree whose frames start at index framesPerTree * (n - 1).
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.tools.TreeTool;

public final class SelectableTreeDraft extends SelectableDraft {

	private int frame;
	private TreeDraft draft;

	public SelectableTreeDraft(City city, TreeDraft draft) {
		super(city);
		this.draft = draft;
		{
			this.frame = 0;
		}
	}

	/**
	 * With 6 frames and 2 per tree this gives 3 + 1 = 4 positions, so hasFrames() is true; 2
	 * frames and 2 per tree give 1 + 1 = 2, so it is false.
	 */
	private int countFrames() {
		return (draft.frames.length / draft.framesPerTree) + (draft.frames.length > 1 ? 1 : 0);
	}

	@Override
	public Draft getDraft() {
		return draft;
	}

	@Override
	public void drawPreview(Engine g, int x, int y) {
		Image world = Resources.IMAGE_WORLD;
		g.drawImage(world, x - 16, y, 64.0f, 32.0f, Resources.FRAME_RECT);

		if (frame == 0 && draft.frames.length / draft.framesPerTree > 1) {
			g.drawImage(world, x + 10, y, Resources.ICON_TREE);
			g.drawImage(world, x - 10, y, Resources.ICON_RANDOM);
		} else {
			// Picks the first frame of the chosen tree; max keeps position 0 on index 0 when a
			// one-tree draft is drawn without icons.
			int frame = draft.frames[draft.framesPerTree * Math.max(this.frame - 1, 0)];
			g.drawImage(Resources.IMAGE_WORLD, x, y + 24, frame);
		}
	}

	@Override
	public int getPreviewWidth() {
		return 32;
	}

	@Override
	public int getPreviewHeight() {
		return 32;
	}

	@Override
	public boolean hasFrames() {
		return countFrames() > 2;
	}

	@Override
	public void nextFrame() {
		frame = (frame+1) % countFrames();
	}

	@Override
	public void prevFrame() {
		// Adding countFrames() before the remainder keeps the result non-negative, so stepping
		// back from 0 wraps to the last position.
		frame = (frame-1 + countFrames()) % countFrames();
	}

	@Override
	public int getPrice() {
		Budget budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
		return budget.getTreePrice();
	}

	@Override
	public void select() {
		super.select();
		// Position 0 reaches the tool as -1, and position n as n - 1.
		city.applyComponent(new TreeTool(draft, frame-1));
	}

}
