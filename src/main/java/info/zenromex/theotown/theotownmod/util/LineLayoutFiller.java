/*
 * Lays out gadgets in horizontal lines inside a parent. Callers add gadgets and optional fixed
 * widths per index, then finalizeLine shapes each gadget and moves down one line. Gadgets with a
 * target width above zero get exactly that width, and the rest share what remains of the line.
 * Target sizes are kept by index across lines, while the gadget list is cleared after each line.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.ui.IconButton;

import java.util.ArrayList;
import java.util.List;

public final class LineLayoutFiller {

	private List<Gadget> gadgets = new ArrayList<Gadget>();
	private IntList targetSizes = new IntList();
	public int lineHeight, startX, startY, lineWidth;
	private Gadget parent;

	public LineLayoutFiller(int lineHeight, Gadget parent) {
		this.parent = parent;
		this.lineHeight = lineHeight;
		lineWidth = parent.getClientWidth();
	}

	public final Label addLabel(String text) {
		Label lab = new Label(text, 0, 0, 0, 0, parent);
		lab.setAlignment(0, 0.5f);
		addGadget(lab);
		return lab;
	}

	public final IconButton addButton(int icon, String text, final Runnable onClick) {
		IconButton button = new IconButton(icon, text, 0, 0, 0, 0, parent) {
			@Override
			protected final void onClick() {
				super.onClick();
				onClick.run();
			}
		};
		addGadget(button);
		return button;
	}

	public final void addGadget(Gadget gadget) {
		gadgets.add(gadget);
	}

	public final void finalizeLine() {
		int usedSpace = 0;
		int emptyLengths = 0;
		// The first pass sums the fixed widths and counts the gadgets that have none.
		for (int i = 0; i < gadgets.size(); i++) {
			int targetSize = 0;
			if (targetSizes.size > i)
				targetSize = targetSizes.data[i];
			
			if (targetSize > 0) {
				usedSpace += targetSize;
			} else {
				emptyLengths++;
			}
		}

		int freeSpace = lineWidth - usedSpace;
		
		int x = startX;
		int emptyLeft = emptyLengths;
		
		for (int i = 0; i < gadgets.size(); i++) {
			Gadget gadget = gadgets.get(i);
			
			int targetWidth = 0;
			if (targetSizes.size > i)
				targetWidth = targetSizes.data[i];
			
			int width;
			if (targetWidth > 0) {
				width = targetWidth;
			} else {
				// Fair distribution of the free width, the last one takes the rest
				if (emptyLeft > 1) {
					// Every flexible gadget but the last gets the rounded-up share. For example,
					// free space 100 over 3 gadgets gives 34, 34 and then 100 - 2*34 = 32.
					width = (freeSpace + emptyLengths - 1) / emptyLengths;
				} else {
					width = freeSpace - ((emptyLengths - 1) * ((freeSpace + emptyLengths - 1) / emptyLengths));
				}
				emptyLeft--;
			}
			
			gadget.setShape(x, startY, width, lineHeight);
			x += width;
		}

		gadgets.clear();
		// The next line starts directly below this one; getVerticalSpace reports how much of the
		// parent's client height remains.
		startY += lineHeight;
	}

	public final int getVerticalSpace() {
		return parent.getClientHeight() - startY;
	}

	public final void setTargetSize(int i, int length) {
		// Pads with 0, meaning no fixed width, so indexes can be set in any order.
		while (targetSizes.size < i + 1)
			targetSizes.add(0);
		targetSizes.data[i] = length;
	}
}
