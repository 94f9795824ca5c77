/*
 * On a click, marks a fixed action type active in the traffic component's ActionPlaceController,
 * with the clicked tile as its target, and notifies that type's handlers. Roads are drawn with the
 * traffic layer placed between the road and its foreground.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceController;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.MapArea;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Resources;

public abstract class AlertTool extends BuildTool
{
	private int type;
	
	public AlertTool(int type)
	{
		this.type = type;
	}
	
	@Override
	public final void drawRoad(int x, int y, Tile tile, Drawer drawer, int height)
	{
		Road road = tile.getRoad(height);
		if (road != null)
		{
			road.draw(drawer, tile.ground.isWater());
			traffic.drawRoad(x, y, road, drawer);
			road.drawForeground(drawer);
		}
	}
	
	@Override
	public int getIcon()
	{
		return Resources.ICON_ALERT;
	}
	
	@Override
	public final void onClick(int x, int y, Tile tile, float tx, float ty, int layer, int state)
	{
		MapArea area = new MapArea();
		area.add(x, y, tile, 0);
		// The tile is added twice, with the last argument 0 and then 1.
		area.add(x, y, tile, 1);
		
		// Component 7 is the traffic component
		DefaultTraffic traffic = (DefaultTraffic) city.components[7];
		int action = type;
		ActionPlaceController apc = traffic.actionPlaceController;
		// The controller state for this type is set before any handler is notified, so
		// notifyAction runs with the target area and a zeroed solver count already in place.
		apc.isTypeActive[action] = true;
		apc.targets[action] = area;
		apc.activeSolvers[action] = 0;
		
		for (int i = 0; i < apc.handlersPerType.get(action).size(); i++)
			apc.handlersPerType.get(action).get(i).notifyAction(area, action);
		
	}
}
