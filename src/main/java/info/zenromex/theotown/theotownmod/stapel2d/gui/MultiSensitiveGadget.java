/*
 * Tracks every touch point that starts inside the gadget, not just one, and lets subclasses react
 * through onRemoveTouchPoint when a tracked point ends.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchPoint;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchUpdate;

import java.util.ArrayList;
import java.util.List;

public class MultiSensitiveGadget extends Gadget
{
	public List<TouchPoint> activeTouchPoints = new ArrayList<TouchPoint>();
	
	public MultiSensitiveGadget(Gadget parent)
	{
		super(parent);
	}
	
	@Override
	public final void flush()
	{
		// Clearing here drops the points without calling onRemoveTouchPoint.
		activeTouchPoints.clear();
		super.flush();
	}
	
	protected void onRemoveTouchPoint(TouchPoint touchPoint)
	{
		
	}
	
	@Override
	public final void updateTouchInput(TouchUpdate update)
	{
		TouchPoint add = update.add;
		TouchPoint remove = update.remove;
		
		// A new point is kept only if it lands inside rect and is not already tracked. The update
		// is neither consumed nor handed to children here.
		if(add != null && rect.contains(Math.round(add.x), Math.round(add.y)) && !activeTouchPoints.contains(add))
			activeTouchPoints.add(add);
		if(remove != null && activeTouchPoints.contains(remove))
		{
			onRemoveTouchPoint(remove);
			activeTouchPoints.remove(remove);
		}
		// Points that became invalid without a remove event are dropped as well; i-- keeps the
		// index on the element that shifted into the removed slot.
		for(int i = 0; i < activeTouchPoints.size(); i++)
		{
			TouchPoint p = activeTouchPoints.get(i);
			if(!p.valid)
			{
				onRemoveTouchPoint(p);
				activeTouchPoints.remove(i--);
			}
		}
	}
}
