/*
 * Makes a block of text scrollable by placing a TextFrame inside a ListBox as its single item, so
 * the list box's scrolling moves the text. The item draws the frame at the list's offset and
 * reports a height big enough for the whole text, and the setters forward to the inner TextFrame.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;

public class ScrollableTextFrame extends Gadget {
	private ListBox listBox;
	TextFrame textFrame;
	
	public ScrollableTextFrame(String text, int x, int y, int width, int height, Gadget parent) {
		super(x, y, width, height, parent);
		listBox = new ListBox(0, width, height, this);
		listBox.fillParent();
		textFrame = new TextFrame(text, 0, 0, width, 0, listBox);
		textFrame.fillParent();
		textFrame.setAlignment(0, 0);
		
		listBox.addItem(new ListItem(null) {
			
			@Override
			public final void draw(boolean selected, int index, int x, int y, int width, int height, Skin skin) {
				textFrame.draw(x, y);
			}
			
			@Override
			public final int getHeight(boolean selected) {
				// Measured text height plus vertical padding, but never below the frame's own
				// height; 300 px of text in a 100 px frame yields an item of 300 plus padding to
				// scroll through.
				return Math.max(textFrame.calculateTextHeight() + textFrame.getPaddingTop() + textFrame.getPaddingBottom(), textFrame.getHeight());
			}
		});
	}
	
	public final void setVerticalAlignment(float align) {
		textFrame.setAlignment(0, align);
	}
	
	public final void setFont(Image font) {
		textFrame.setFont(font);
	}
	
	@Override
	public final void setPadding(int left, int right, int top, int bottom) {
		textFrame.setPadding(left, right, top, bottom);
	}
	
	public final void setShowBorder() {
		listBox.showBorder = false;
	}
	
	public final void setText(String text) {
		textFrame.setText(text);
	}
}
