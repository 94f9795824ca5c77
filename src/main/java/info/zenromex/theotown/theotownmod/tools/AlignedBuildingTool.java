/*
 * Places a rectangle of buildings of one draft between two chosen tiles and charges the budget
 * only for the ones actually placed. It then recomputes the connection frames of matching
 * buildings around the area. The rectangle form of isValid both checks placement and refreshes the
 * price field, and drawOnTop uses it in mode 1 to preview the rectangle from the selected tile.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;

public final class AlignedBuildingTool extends TwoModesTool
{
	private long price;
	private BuildingDraft buildingDraft;
	
	public AlignedBuildingTool(BuildingDraft bDraft)
	{
		this.buildingDraft = bDraft;
		
		hasToBeLine = true;
		setLineWidth(bDraft.width);
		// The field is first set to true, then setHasToBeLine receives the negation of the draft's
		// frameAlignmentArea flag.
		setHasToBeLine(!bDraft.frameAlignmentArea);
	}
	
    private int isConnectable(int x, int y)
    {
    	if (city.isValid(x, y))
    	{
    		Tile tile = city.getTile(x, y);
    		Building building = tile.building;
    		// Returns 0 or 1 rather than a boolean so the result can be weighted into the frame
    		// bit mask; tiles off the map count as 0.
    		return building != null && building.draft == buildingDraft ? 1 : 0;
    	}
    	else
    		return 0;
    }
	
	@Override
	protected final void build(int startX, int startY, int endX, int endY)
	{
		int offX = endX - startX;
		int offY = endY - startY;
		int amount = 0;
		Building lastBuilt = null;
		
		// The signs make the walk start at the start tile and move toward the end: start (5,5) and
		// end (3,6) visit x 5, 4, 3 and y 5, 6.
		int sx = offX < 0 ? -1 : 1;
		int sy = offY < 0 ? -1 : 1;
		
		int newWidth = Math.abs(offX) + 1;
		int newHeight = Math.abs(offY) + 1;
		
		for (int y = 0; y < newHeight; y++)
			for (int x = 0; x < newWidth; x++)
			{
				int nx = startX + x * sx;
				int ny = startY + y * sy;
					
				if (modifier.isBuildable(buildingDraft, nx, ny))
				{
					lastBuilt = modifier.build(buildingDraft, nx, ny);
					if (city.mode == GameMode.SANDBOX)
						modifier.finishBuilding(lastBuilt);
					amount++;
				}
			}
		// The price covers only the tiles that were buildable, not the whole rectangle.
		price = modifier.getPrice(buildingDraft, amount);
		
		getBudget().spend(price, endX, endY);
		
		// The frame pass widens the area by one tile, clamped to the map, so matching buildings
		// just outside the placed area also update.
		int leftX = Math.max(Math.min(startX, endX) - 1, 0);
		int upY = Math.max(Math.min(startY, endY) - 1, 0);
		int rightX =  Math.min(Math.max(startX, endX) + 1, city.width - 1);
		int downY =  Math.min(Math.max(startY, endY) + 1, city.height - 1);
		
		for (int y = upY; y <= downY; y++)
			for (int x = leftX; x <= rightX; x++)
			{
				if (city.isValid(x, y))
				{
					Building b = city.getTile(x, y).building;
					// Right adds 1, down (y + 1) adds 2, left adds 4 and up (y - 1) adds 8, so a
					// building with neighbours right and up gets frame 9.
					if (b != null && b.draft == buildingDraft)
						b.frame = isConnectable(x + 1, y) + isConnectable(x, y + 1) * 2
							+ isConnectable(x - 1, y) * 4 + isConnectable(x, y - 1) * 8;
				}
			}
		
		if (lastBuilt != null)
			soundManager.playOnce(Resources.SOUND_BUILD, SoundType.GAME, new BuildingSoundSource(city, lastBuilt));
	}
	
	@Override
	public final void drawOnTop(int x, int y, Tile tile, Drawer drawer)
	{
		switch (mode)
		{
		case 1:
			if (selectedX == x && selectedY == y)
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			else if (isValid(selectedX, selectedY, x, y))
			{
				Engine engine = drawer.engine;
				// Valid preview tiles are tinted in a checkerboard by the parity of x + y, and the
				// colour is reset to white afterwards so later draws are not tinted.
				engine.setColor((x + y) % 2 == 0 ? Colors.WHITE : Colors.LIGHT_GRAY);
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
				engine.setColor(Colors.WHITE);
			}
			break;
		}
	}
	
	@Override
	public final int getIcon()
	{
		return buildingDraft.buildingType.icon;
	}
	
	@Override
	protected final boolean isValid(int x, int y)
	{
		return modifier.isBuildable(buildingDraft, x, y);
	}
	
	@Override
	protected final boolean isValid(int startX, int startY, int endX, int endY)
	{
		if (!super.isValid(startX, startY, endX, endY))
			return false;
		
		if (!(isValid(startX, startY) && isValid(endX, endY)))
			return false;
		
		int amount = 0;
		int offX = endX - startX;
		int offY = endY - startY;
		
		int sx = offX < 0 ? -1 : 1;
		int sy = offY < 0 ? -1 : 1;
		
		int newWidth = Math.abs(offX) + 1;
		int newHeight = Math.abs(offY) + 1;
		
		for (int y = 0; y < newHeight; y++)
			for (int x = 0; x < newWidth; x++)
				if (modifier.isBuildable(buildingDraft, startX + x * sx, startY + y * sy))
					amount++;
		
		// Each call stores its price in the field as well as checking it against the budget.
		price = modifier.getPrice(buildingDraft, amount);
		return getBudget().canSpend(price);
	}
}
