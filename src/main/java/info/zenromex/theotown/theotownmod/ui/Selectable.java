/*
 * Contract for entries in Selector: only active ones are listed, markable ones fill the detail
 * panel, and each draws a preview, can step through frames, and may be selected on a repeated
 * click.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;

public interface Selectable {
	public String getTitle();
	public boolean isMarkable();
	public boolean isSelectable();
	public boolean isActive();
	public void select();
	
	public void build(Panel panel);
	
	public boolean hasFrames();
	public void nextFrame();
	public void prevFrame();
	
	public void setOnSelect(Runnable onSelect);
	
	public void drawPreview(Engine engine, int x, int y);
	public int getPreviewWidth();
	public int getPreviewHeight();
	
	public boolean allowEasySelect();
}
