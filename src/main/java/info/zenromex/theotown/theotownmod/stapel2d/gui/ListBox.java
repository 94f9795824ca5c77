package info.zenromex.theotown.theotownmod.stapel2d.gui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein skrollbares Panel (Schieberegler befindet sich rechts), das seine Kinder
 * exakt unterhalb von einander anordnet und skrollen kann.
 */
public final class ListBox extends Panel
{
	/**
	 * Index into items; drawing and hit testing give this item its selected height.
	 */
	public int selectedItem;
	public float shiftY;
	public boolean showBorder;
	
	float speedY;
	boolean inMoveMode;
	
	public final List<ListItem> items;
	
	public ListBox(int y, int width, int height, Gadget parent)
	{
		super(0, y, width, height, parent);
		setPadding(2);
		items = new ArrayList<ListItem>();
		showBorder = true;
	}
	
	public final void addItem(ListItem item)
	{
		items.add(item);
	}
	
	/**
	 * @return the number of items.
	 */
	public final int countItems()
	{
		return items.size();
	}
	
	/**
	 * Draws the List box.
	 */
	@Override
	public final void draw(int offX, int offY)
	{
		// Reset drawing color and transparency
		skin.engine.setColor(skin.colorDefault);
		
		// Draw border
		if(showBorder)
		{
			drawNinePatch(offX, offY, skin.npListBox);
		}
		float sy = shiftY;
		
		// Calculate current height
		int height = 0;
		for(int i = 0; i < items.size(); i++)
		{
			ListItem item = items.get(i);
			// Hidden items count as zero height.
			height += item.isVisible() ? item.getHeight(i == selectedItem): 0;			
		}
		
		// Past either end, drawing uses a position pulled 80% back toward the edge without
		// changing shiftY. For example, a shiftY of 50 is drawn at 10.
		if(sy > 0)
		{
			sy -= sy * 0.8f;
		} else if(height + sy < getClientHeight())
		{
			// This pulls toward clientHeight - height when the list is taller than the view, and
			// toward 0 when it is shorter.
			sy += (getClientHeight() - sy - Math.max(height, getClientHeight())) * 0.8f;
		}
		GadgetFilter filter = getFilter();
		// Draw children
		int offsetY = Math.round(sy);
		for(int i = 0; i < items.size(); i++)
		{
			ListItem item = items.get(i);
			if(item.isVisible())
			{
				int h = item.getHeight(i == selectedItem);
				// clipTop and clipBottom cut each item to the client area, so items scrolled partly
				// out are clipped at the padding.
				int clipTop = Math.max(y + offY + paddingTop, y + paddingTop + offY + offsetY);
				int clipBottom = Math.min(y + offY + this.height - paddingBottom, y + paddingTop + offY + offsetY + h);
				// Items that lie fully above or below the client area are skipped.
				if(clipTop <= y + paddingTop + offY + offsetY + h && clipBottom >= y + paddingTop + offY + offsetY)
				{
					skin.engine.setClipRect(x + paddingLeft + offX, clipTop, getClientWidth(), Math.max(clipBottom - clipTop, 0));
					
					int itemX = x + paddingLeft + offX;
					int itemY = y + paddingTop + offY + offsetY;
					item.draw(selectedItem == i, i ,itemX, itemY, getClientWidth(), h, skin);
					if(filter != null)
						filter.afterDrawingItem(this, selectedItem == i, item, itemX, itemY);
				}
				// The offset advances for every visible item, drawn or not, so later items keep
				// their place.
				offsetY += h;
			}
		}
		
		// Draw scroll bar
		if(height > getClientHeight() && height > 0)
		{
			skin.engine.setClipRect(x + offX + paddingLeft, y + offY + paddingTop, getClientWidth() + 1, getClientHeight());
			// Thumb height is proportional to the visible share. For example, client 100 and
			// content 400 give 25.
			int sliderHeight = getClientHeight() * getClientHeight() / height;
			// sy runs from 0 down to -(height - clientHeight), and this maps to a thumb position
			// from 0 to clientHeight - sliderHeight. For example, sy -150, content 400, client 100
			// and slider 25 give 75*150/300 = 37.
			int sliderY = -(getClientHeight() - sliderHeight) * Math.round(sy) / (height - getClientHeight());
			// A 3-pixel outline is drawn first, then a 1-pixel marine blue bar inside it.
			skin.engine.drawImage(skin.img, x + paddingLeft + offX + getClientWidth() - 2, y + paddingTop + offY + sliderY - 1, 3, sliderHeight + 2, Resources.FRAME_RECT);
			skin.engine.setColor(Colors.MARINE_BLUE);
			skin.engine.drawImage(skin.img, x + paddingLeft + offX + getClientWidth() - 1, y + paddingTop + offY + sliderY, 1, sliderHeight, Resources.FRAME_RECT);
			skin.engine.setColor(Colors.WHITE);
		}
		
		// Clipping is turned off so later gadgets draw unclipped.
		skin.engine.clipping = false;
	}
	
	/**
	 * @param index
	 *            the index of the ListItem that has to be returned
	 * @return the ListItem with that index
	 */
	public final ListItem getItem(int index)
	{
		return items.get(index);
	}
	
	@Override
	protected final void onClick()
	{
		super.onClick();
		// Only a primary touch can select an item.
		if(!tp.primary)
			return;
		// Touches older than 800 ms since tp.timestamp are not taken as taps.
		if(SystemClock.uptimeMillis() - tp.timestamp > 800)
			return;
		// A move of 5 or more scaled units on either axis counts as a drag, not a tap.
		float diffX = (tp.x - tp.firstX) * skin.engine.getWidthRatio();
		float diffY = (tp.y - tp.firstY) * skin.engine.getHeightRatio();
		if(!(Math.abs(diffX) < 5 && Math.abs(diffY) < 5))
			return;
		int x = Math.round(tp.x * skin.engine.getWidthRatio());
		int y = Math.round(tp.y * skin.engine.getHeightRatio());
		
		float sy = shiftY;
		
		// Calculate current height
		int height = 0;
		for(int i = 0; i < items.size(); i++)
		{
			ListItem item = items.get(i);		
			height += item.isVisible() ? item.getHeight(i == selectedItem) : 0;
		}
		
		// This uses the same pulled-back offset as draw, so the hit test matches what is on
		// screen.
		if(sy > 0)
		{
			sy -= sy * 0.8f;
		} else if(height + sy < getClientHeight())
		{
			sy += (getClientHeight() - sy - Math.max(height, getClientHeight())) * 0.8f;
		}
		
		int py = Math.round(sy);
		
		// Find clicked entry
		int itemY = getAbsoluteY() + paddingTop + py;
		int entryIndex = -1;
		for(int i = 0; i < items.size(); i++)
		{
			ListItem item = items.get(i);
			if(item.isVisible())
			{
				int itemHeight = item.getHeight(i == selectedItem); 
				if(itemY <= y && y < itemY + itemHeight)
				{
					entryIndex = i;
					break;
				}
				itemY += itemHeight;
			}
		}
		if(entryIndex != -1)
		{
			selectedItem = entryIndex;
			// The item gets the touch relative to the list's absolute position, shifted by the
			// current scroll.
			items.get(entryIndex).onClick(x - getAbsoluteX(), y - getAbsoluteY() - Math.round(shiftY));
		}
	}
	
	@Override
	protected final void onUpdate()
	{
		super.onUpdate();
		if(tp != null)
		{
			float scale = skin.engine.getHeightRatio();
			if(!inMoveMode)
			{
				// Scrolling starts only once the touch has moved more than 5 scaled units
				// vertically.
				inMoveMode = Math.abs((tp.y - tp.firstY) * scale) > 5;
			}
			if(inMoveMode)
			{
				shiftY += tp.getYSpeed() * scale;
				// The last drag speed is kept so the list coasts after release.
				speedY = tp.getYSpeed() * scale;
			}
		} else
		{
			inMoveMode = false;
			// Calculate current height
			int height = 0;
			for(int i = 0; i < items.size(); i++)
			{
				ListItem item = items.get(i);
				height += item.isVisible() ? item.getHeight(i == selectedItem) : 0;
			}
			shiftY += speedY;
			// Speed drops 10% per update and snaps to 0 below 0.1.
			speedY *= 0.9f;
			if(Math.abs(speedY) < 0.1f)
				speedY = 0;
			if(shiftY > 0)
			{
				// Past the top, 70% of the overshoot is removed each update. For example, 100
				// becomes 30, then 9.
				shiftY = Math.max(0, shiftY - shiftY * 0.7f);
			} else if(shiftY + height < getClientHeight())
			{
				// Past the bottom, shiftY eases 70% toward min(clientHeight, height) - height.
				// That is 0 for short lists and bottom-aligned for long ones.
				shiftY = Math.min(getClientHeight(), shiftY + (Math.min(getClientHeight(), height) - shiftY - height) * 0.7f);
			}
		}
	}
	
	/**
	 * Selects the item with the given index and scrolls to this item.
	 * 
	 * @param itemIndex
	 *            the index of the item to get selected
	 */
	public final void selectItemIndex(int itemIndex)
	{
		// The index is clamped into 0..size-1.
		selectedItem = Math.min(Math.max(itemIndex, 0), items.size() - 1);
		
		int itemY = Math.round(shiftY);
		boolean found = false;
		for(int i = 0; i < items.size(); i++)
		{
			ListItem item = items.get(i);
			if(item.isVisible())
			{
				int height = item.getHeight(i == selectedItem);
				if(i == selectedItem)
				{
					found = true;
					break;
				}
				itemY += height;
			}
		}
		// A hidden selected item is treated as sitting at the top of the view.
		if(!found)
			itemY = 0;
		// Scroll so that the selected item is inside the visible area
		if(itemY < 0)
		{
			// A negative itemY scrolls the item down into view. One reaching past the client height
			// scrolls up until its bottom edge meets the client height.
			shiftY -= itemY;
		} else if(selectedItem >= 0 && itemY + items.get(selectedItem).getHeight(true) > getClientHeight())
		{
			shiftY -= itemY + items.get(selectedItem).getHeight(true) - getClientHeight();
		}
	}
}
