/*
 * Surrounds a farm building with field tiles. decorate picks one random field draft and grows a
 * rectangle outward from the building over contiguous, empty, buildable farm-zone tiles. It then
 * places a field on every qualifying tile inside that rectangle. It always returns true, even when
 * no field was placed.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class FarmDecorator extends Decorator {
	
	public FarmDecorator(City city) {
		super(city);
	}

	@Override
	public final boolean canDecorate(Building building) {
		return building.draft.buildingType == BuildingType.FARM;
	}

	@Override
	public final boolean decorate(Building building) {
		// Picks one of four field drafts by appending 0 to 3; the same draft is used for every
		// tile.
		int i = Resources.RND.nextInt(4);
		BuildingDraft field = (BuildingDraft) Drafts.ALL.get("$farmfield0" + i);
		
		int x1 = building.x;
		int y1 = building.y;
		int x2 = building.x + building.draft.width - 1;
		int y2 = building.y + building.draft.height - 1;
		
		// Each building row extends left and right from the widest extent found so far. It stops
		// at the first tile that is outside the farm zone, unbuildable or occupied, so x1 and x2
		// only widen.
		for (int y = building.y ; y < building.y + building.draft.height ; y++) {
			for (int x = x1 - 1 ; x >= 0 ; x--) {
				Tile tile = city.getTile(x, y);
				if (tile.zone != Zone.INDUSTRIAL_FARM || !modifier.isBuildable(field, x, y) || tile.building != null)
					break;
				x1 = Math.min(x, x1);
			}
			for (int x = x2 + 1 ; x < city.width ; x++) {
				Tile tile = city.getTile(x, y);
				if (tile.zone != Zone.INDUSTRIAL_FARM || !modifier.isBuildable(field, x, y) || tile.building != null)
					break;
				x2 = Math.max(x, x2);
			}
		}
		
		// The same growth runs vertically, one pass per building column.
		for (int x = building.x ; x < building.x + building.draft.width ; x++) {
			for (int y = y1 - 1 ; y >= 0 ; y--) {
				Tile tile = city.getTile(x, y);
				if (tile.zone != Zone.INDUSTRIAL_FARM || !modifier.isBuildable(field, x, y) || tile.building != null)
					break;
				y1 = Math.min(y, y1);
			}
			for (int y = y2 + 1 ; y < city.height ; y++) {
				Tile tile = city.getTile(x, y);
				if (tile.zone != Zone.INDUSTRIAL_FARM || !modifier.isBuildable(field, x, y) || tile.building != null)
					break;
				y2 = Math.max(y, y2);
			}
		}
		
		int fieldWidth = x2 - x1 + 1;
		int fieldHeight = y2 - y1 + 1;
		
		int offX = building.x - x1;
		int offY = building.y - y1;
		
		x1 = building.x - Resources.RND.nextInt(Math.min(fieldWidth - fieldWidth + 1, offX + 1)) - offX;
		y1 = building.y - Resources.RND.nextInt(Math.min(fieldHeight - fieldHeight + 1, offY + 1)) - offY;
		
		x2 = x1 + fieldWidth - 1;
		y2 = y1 + fieldHeight - 1;
		
		// offset is 0 or 1. With 8 frames, nextInt(4) * 2 + offset yields 0, 2, 4, 6 or 1, 3, 5,
		// 7, so every field from one call uses frames of the same parity.
		int offset = Resources.RND.nextInt(2);
		
		for (int y = y1 ; y <= y2 ; y++) {
			for (int x = x1 ; x <= x2 ; x++) {
				Tile tile = city.getTile(x, y);
				// Rectangle tiles beyond where a shorter row or column stopped can still be
				// unsuitable, so they are skipped.
				if (tile.zone != Zone.INDUSTRIAL_FARM || !modifier.isBuildable(field, x, y) || tile.building != null)
					continue;
				Building fieldBuilding = modifier.build(field, x, y);
				fieldBuilding.frame = Resources.RND.nextInt(field.frames.length / 2) * 2 + offset;
			}
		}
		
		return true;
	}
	
}
