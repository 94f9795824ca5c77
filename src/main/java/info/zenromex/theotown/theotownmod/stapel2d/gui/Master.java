/*
 * Acts as the root gadget, sized to the engine's calculated screen size and registered as master.
 * Before drawing the tree from offset 0,0 it resets colour, scale and transparency, and it
 * forwards a click notification to each listener in the list.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import java.util.ArrayList;
import java.util.List;

public final class Master extends Gadget
{
	public interface ClickListener
	{
		void onClick();
	}
	
	public List<ClickListener> clickListenerList = new ArrayList<ClickListener>();
	
	public Master(Skin skin)
	{
		super(0, 0, skin.engine.calculatedWidth, skin.engine.calculatedHeight, skin);
		master = this;
	}
	
	public final void draw()
	{
		skin.engine.setColor(skin.colorDefault);	// Reset drawing colour and transparency
		skin.engine.setScale(1f, 1f);
		skin.engine.setTransparency(255);
		draw(0, 0);
	}
	
	public final void informAboutClickOn()
	{
		for(ClickListener clickListener : clickListenerList)
		{
			clickListener.onClick();
		}
	}
}
