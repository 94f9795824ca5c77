package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchPoint;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchUpdate;

public abstract class SensitiveGadget extends Gadget
{
	protected boolean greedy;
	public boolean touchthrough;
	protected TouchPoint tp;
	
	// Constructors
	protected SensitiveGadget(int x, int y, int width, int height, Gadget parent)
	{
		super(x, y, width, height, parent);
		tp = null;
	}
	
	@Override
	public void flush()
	{
		super.flush();
		tp = null;
	}
	
	@Override
	public final void updateTouchInput(TouchUpdate update)
	{
		/* Check validity of tp */
		if(tp != null && !tp.valid)
		{
			// A point invalidated elsewhere releases without a click.
			onRelease();
			tp = null;
		}
		/* Look for a new TouchPoint that has been added */
		TouchPoint add = update.add;
		if(add != null && rect.contains((int) add.x, (int) add.y))
		{
			// Children get the point first, last added first; a child may clear update.add to
			// claim it.
			for(int i = children.size() - 1; i >= 0; i--)
			{
				Gadget child = children.get(i);
				if(child.visible)
					child.updateTouchInput(update);
			}
			TouchPoint remaining = update.add;
			
			// A greedy gadget takes the point even if a child consumed it
			if(greedy)
				remaining = add;
			
			// Check for TouchPoints of the new kind
			if(tp == null && remaining != null)
			{
				// Only a primary point starts a press, and only while no point is held.
				if(remaining.primary)
				{
					tp = remaining;
					onPress();
				}
			}
			// Unless touchthrough, the point is consumed here, so gadgets handled later do not get
			// it.
			if(!touchthrough)
			{
				update.add = null;
			}
		}
		/* Look for a removed point and check if it has been pointed at this gadget */
		TouchPoint remove = update.remove;
		if(update.remove != null)
		{
			if(tp != null && tp.equals(remove))
			{
				onRelease();
				// A click fires only when the point is released inside rect.
				if(rect.contains((int) tp.x, (int) tp.y))
				{
					performOnClick();
				}
				tp = null;
			}
			
			// Removals go to all children, visible or not, so each can release its point.
			for(int i = 0; i < children.size(); i++)
			{
				Gadget child = children.get(i);
				child.updateTouchInput(update);
			}
		}
	}
}
