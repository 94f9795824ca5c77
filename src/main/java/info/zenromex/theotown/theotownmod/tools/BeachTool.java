/*
 * Paints beach buildings onto land tiles near the shore inside a small selected rectangle, and
 * turns each painted tile's ground to beach. The water mask decides between a plain variant and a
 * near-water variant. isValid on the rectangle counts the placeable tiles and stores their price
 * in a field, which build spends. isNearWater is the shared filter for validation, building and
 * the mode 0 preview.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.GroundDraft;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class BeachTool extends TwoModesTool
{
	private long price;
	private BuildingDraft beachDraft, beachNearWaterDraft;
	private GroundDraft beachGroundDraft;

	public BeachTool(BuildingDraft beachDraft)
	{
		this.beachDraft = beachDraft;
		
		String beachNearWaterDraftName = beachDraft.id;
		// Inserts "nearwater" before the last two characters of the id, so an id "abc01" maps to
		// "abcnearwater01".
		beachNearWaterDraftName = beachNearWaterDraftName.subSequence(0, beachNearWaterDraftName.length() - 2) + "nearwater"
				+ beachNearWaterDraftName.substring(beachNearWaterDraftName.length() - 2);
		
		beachNearWaterDraft = (BuildingDraft) Drafts.ALL.get(beachNearWaterDraftName);
		beachGroundDraft = (GroundDraft) Drafts.ALL.get("$beach_gnd00");
	}
	
	private boolean isNearWater(int x, int y)
	{
		// Scans a 9 by 9 window clamped to the map, considering only tiles whose ground is a
		// border.
		for (int fy = Math.max(y - 4, 0); fy <= Math.min(y + 4, city.height - 1); fy++)
			for (int fx = Math.max(x - 4, 0); fx <= Math.min(x + 4, city.width - 1); fx++)
			{
				Tile tile = city.getTile(fx, fy);
				Building building = tile.building;
				if (!tile.ground.isBorder())
					continue;
				
				// The first condition tests the centre tile (x, y), not the window tile, so any
				// border tile in range suffices when the centre is buildable; otherwise that
				// border tile must hold a beach building of either variant.
				if (modifier.isBuildable(beachDraft, x, y) ||
						building != null && (building.draft == beachDraft || building.draft == beachNearWaterDraft))
					return true;
			}
		
		return false;
	}
	
	@Override
	protected final void build(int startX, int startY, int endX, int endY)
	{
		for (int y = Math.min(startY, endY); y <= Math.max(startY, endY); y++)
			for (int x = Math.min(startX, endX); x <= Math.max(startX, endX); x++)
			{
				Tile tile = city.getTile(x, y);
				
				// Only near water
				if (tile.ground.isWater() || !isNearWater(x, y) || !modifier.isBuildable(beachDraft, x, y))
					continue;	
				
				// The plain beach is placed where the water mask is 0, the near-water beach
				// elsewhere, and every accepted tile gets beach ground.
				int mask = modifier.getWaterMask(x, y);
				if (mask == 0)
					modifier.build(beachDraft, x, y);
				else
					modifier.build(beachNearWaterDraft, x, y);
				
				tile.ground.draft = beachGroundDraft;
			}
		
		// Spends the price left by the last rectangle check; it is not recomputed here, so that
		// check must have run for the same rectangle.
		getBudget().spend(price);
	}

	@Override
	public final void drawOnTop(int x, int y, Tile tile, Drawer drawer)
	{
		switch (mode)
		{
		case 0:
			if (isNearWater(x, y))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
			break;
			
		case 1:
			if (x == selectedX && y == selectedY)
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16);
			else if (isValid(selectedX, selectedY, x, y))
				drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
			break;
		}
	}

	@Override
	public final int getIcon()
	{
		return Resources.ICON_PARK;
	}

	@Override
	public final String getName()
	{
		return new DraftLocalizer(city.translator).getTitle(beachDraft);
	}

	@Override
	protected final boolean isValid(int x, int y)
	{
		return isNearWater(x, y);
	}

	@Override
	protected final boolean isValid(int startX, int startY, int endX, int endY)
	{
		price = 0;
		
		// A span of 4 or more in either axis is rejected, so the rectangle is at most 4 by 4
		// tiles.
		if (Math.max(Math.abs(endX - startX), Math.abs(endY - startY)) >= 4)
			return false;
		
		if (!isNearWater(startX, startY) || !isNearWater(endX, endY))
			return false;
		
		int amount = 0;
		for (int y = Math.min(startY, endY); y <= Math.max(startY, endY); y++)
			for (int x = Math.min(startX, endX); x <= Math.max(startX, endX); x++)
			{
				Tile tile = city.getTile(x, y);
				// Uses the same filter as build, so amount counts the tiles build would place on
				// the current map.
				if (tile.ground.isWater() || !isNearWater(x, y))
					continue;
				
				if (modifier.isBuildable(beachDraft, x, y))
					amount++;
			}
		
		price += modifier.getPrice(beachDraft, amount);
		// An area with no placeable tile is refused, even though its price would be zero.
		if (amount == 0)
			return false;

		return getBudget().canSpend(price);
	}

}
