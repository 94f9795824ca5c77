/*
 * Panel split into a list of Selectable previews on the left, three sevenths of the width, and a
 * detail panel on the right under the chosen entry's title. A click on an item calls buildPanel,
 * which fills the detail panel from the selected entry; clicking the same entry again selects it
 * when it allows easy select. lastClicked carries that state between clicks, and rebuild and focus
 * clear it.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.ui.selectable.DefaultSelectable;

import java.util.List;

public final class Selector extends Panel {
	public ListBox listBox;
	private Label lblName;
	private Panel panel;
	
	/**
	 * Entry whose details were built last; buildPanel compares against it to detect a second click
	 * on the same item.
	 */
	Selectable lastClicked;
	
	public Selector(String title, Gadget parent, List<Selectable> selectables) {
		this(title, parent, selectables, false);
	}
	
	public Selector(String title, Gadget parent, List<Selectable> selectables, boolean independent) {
		super(0, 0, 0, 0, parent);
		int parentWidth = getAbsoluteParent().getWidth();
		int parentHeight = getAbsoluteParent().getHeight();
		
		// Size grows by a fifth of the room beyond a base, so a 780x680 parent gives 380x250.
		int dialogWidth = 280 + (parentWidth - 280) / 5;
		int dialogHeight = 150 + (parentHeight - 180) / 5;
		if (independent) {
			dialogWidth = parent.getClientWidth();
			dialogHeight = parent.getClientHeight();
		}
		this.setShape(0, 0, dialogWidth, dialogHeight);
		// The parent lays out again after the shape is set, before the client size is read for the
		// children below.
		parent.layout();
		
		int listBoxWidth = dialogWidth * 3 / 7;
		
		int offsetY = 0;
		if (title != null) {
			offsetY = 20;
	        Label lblTitle = new Label(title, 2, 0, listBoxWidth, 20, this);
	        lblTitle.setFont(this.skin.fontBig);
		}
		
		lblName = new Label("", listBoxWidth + 2, 0, getClientWidth() - listBoxWidth - 2, 20, this);
		lblName.setFont(skin.fontBig);
		
		int listBoxHeight = getClientHeight() - offsetY;
		listBox = new ListBox(offsetY, listBoxWidth, listBoxHeight, this);
		// Inactive selectables are never added, so they cannot be shown or chosen.
		for (Selectable selectable : selectables) {
			if (selectable.isActive()) {
				listBox.addItem(new SelectableItemWrapper(new SelectableItem(selectable)));
			}
		}
		
		panel = new Panel(listBoxWidth + 2, 20, getClientWidth() - listBoxWidth - 2, getClientHeight() - 20, this) {
			
			@Override
			public final void draw(int x, int y) {
				// Draws only the children, with no panel background.
				drawChildren(x, y);
			}
		};
		
		buildPanel();
	}
	
	private void buildPanel() {
		if (listBox.countItems() > 0) {
			Selectable selectable = getSelectable(listBox.selectedItem);
			// A non-markable selection is undone by reselecting the item for lastClicked; if none
			// matches, the selection stays and nothing is rebuilt.
			if (selectable.isMarkable()) {
				panel.removeAllChildren();
				lblName.setText(selectable.getTitle());
				selectable.build(panel);
				if (lastClicked == selectable && selectable.allowEasySelect()) {
					if (selectable.isSelectable()) {
						Button selectButton = null;
						// A DefaultSelectable's own select button is clicked when it has one, so
						// the button's behaviour runs; otherwise select is called directly.
						if (selectable instanceof DefaultSelectable) {
							DefaultSelectable defaultSelectable = (DefaultSelectable) selectable;
							selectButton = defaultSelectable.getSelectButton();
						}
						if (selectButton != null) {
							selectButton.click();
						} else {
							selectable.select();
						}
					}
				}
				lastClicked = selectable;
			} else {
				for (int index = 0; index < listBox.countItems(); index++) {
					if (getSelectable(index) == lastClicked) {
						listBox.selectItemIndex(index);
						return;
					}
				}
			}
		} else {
			lastClicked = null;
		}
	}
	
	private Selectable getSelectable(int index) {
		// Expects each list item to be a SelectableItemWrapper around a SelectableItem, which is
		// all the constructor adds.
		return ((SelectableItem) ((SelectableItemWrapper) listBox.getItem(index)).getInnerItem()).selectable;
	}

	public final void focus(Selectable selectable) {
		for (int index = 0; index < listBox.countItems(); index++) {
			if (((SelectableItem) ((SelectableItemWrapper) listBox.getItem(index)).getInnerItem()).selectable == selectable) {
				listBox.selectItemIndex(index);
				rebuild();
			}
		}
	}
	
	public final void rebuild() {
		// Clearing lastClicked first keeps the rebuild from counting as a second click and
		// selecting the entry.
		lastClicked = null;
		buildPanel();
	}
	
	/**
	 * Gives the inner item animated height changes from SmoothHeightListItem while passing drawing
	 * and clicks straight to it.
	 */
	public final class SelectableItemWrapper extends SmoothHeightListItem {
		protected ListItem listItem;
		
		public SelectableItemWrapper(ListItem listItem) {
			super(null);
			this.listItem = listItem;
		}
		
		@Override
		public final int getTargetHeight(boolean selected) {
			return listItem.getHeight(selected);
		}
		
		@Override
		public final void draw(boolean selected, int index, int posX, int posY, int width, int height, Skin skin) {
			listItem.draw(selected, index, posX, posY, width, height, skin);
		}
		
		@Override
		public final void onClick(int x, int y) {
			listItem.onClick(x, y);
		}
		
		public final ListItem getInnerItem() {
			return listItem;
		}
	}
	
	public final class SelectableItem extends ListItem {
		private int width;
		public Selectable selectable;
		
		public SelectableItem(Selectable selectable) {
			super(null);
			this.selectable = selectable;
		}
		
		@Override
		public final int getHeight(boolean selected) {
			// Preview height is capped at 64, plus a 2-pixel margin above and below; a 100-pixel
			// preview gives 68.
			return Math.min(64, selectable.getPreviewHeight()) + 4;
		}

		@Override
		public final void draw(boolean selected, int id, int posX, int posY, int width, int height, Skin skin) {
			drawBackground(selected, id, posX, posY, width, height, skin);
			// Width is kept for onClick's hit test and stays 0 until the item is first drawn.
			this.width = width;
			// Centres the preview in the row; with row height 68 and preview height 100 it starts
			// 16 pixels above the row top and overflows evenly.
			selectable.drawPreview(skin.engine, posX + (width - selectable.getPreviewWidth()) / 2, posY + 2 - (selectable.getPreviewHeight() - height + 4) / 2);
			skin.engine.setColor(skin.colorDefault);
			if (selectable.hasFrames()) {
				skin.engine.drawImage(Resources.IMAGE_WORLD, posX + 2, posY + (height - 26) / 2, Resources.ICON_PREVIOUS);
				skin.engine.drawImage(Resources.IMAGE_WORLD, posX + width - 26 - 2, posY + (height - 26) / 2, Resources.ICON_NEXT);
			}
		}
		
		@Override
		public final void onClick(int x, int y) {
			// With frames, a click within 28 pixels of either edge hits the previous or next
			// arrow; elsewhere, or without frames, it picks the entry.
			if (!selectable.hasFrames() || (x > 28 && x < width - 28)) {
				buildPanel();
			} else {
				if (x > 28) {
					selectable.nextFrame();
				} else {
					selectable.prevFrame();
				}
				// Rebuilding while this entry is already lastClicked would count as a second click
				// and select it, so browsing frames skips the rebuild then.
				if (lastClicked != selectable) {
					buildPanel();
				}
			}
		}
	}
}
