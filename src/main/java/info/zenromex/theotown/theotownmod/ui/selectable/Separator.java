/*
 * Draws a horizontal divider between entries of the selection list. It can't be selected or
 * marked, has no frames, adds nothing to the sidebar and ignores select calls and onSelect
 * callbacks. Its preview is a gray strip 1000 wide and 1 high, matching the reported preview size.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.ui.Selectable;

public final class Separator implements Selectable {
	@Override
	public boolean allowEasySelect() {
		return false;
	}

	@Override
	public void build(Panel sidebar) {
	}

	@Override
	public void drawPreview(Engine g, int x, int y) {
		// The color is set back to the skin default afterwards so the next entries draw in their
		// usual color.
		g.setColor(Colors.GRAY);
		g.drawImage(Resources.IMAGE_WORLD, x, y, 1000.0f, 1.0f, Resources.FRAME_RECT);
		g.setColor(Resources.skin.colorDefault);
	}

	@Override
	public int getPreviewWidth() {
		return 1000;
	}

	@Override
	public int getPreviewHeight() {
		return 1;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void select() {
	}

	@Override
	public void setOnSelect(Runnable onSelect) {
	}

	@Override
	public boolean hasFrames() {
		return false;
	}

	@Override
	public void nextFrame() {
	}

	@Override
	public void prevFrame() {
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isMarkable() {
		return false;
	}
}
