/*
 * Places at most one fisher hut next to a building, on a spot that is partly water. canDecorate
 * admits buildings of the hut's type that are one level below the hut, with a 10% random chance.
 * decorate scans candidate origins in a band around the building and keeps only those whose
 * sampled 2x2 tiles mix land and water and whose footprint is free. It then tries four
 * orientations and returns true after the first hut it builds, or false if none fits.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class FisherHutDecorator extends Decorator {
	
	private BuildingDraft draft;
	
	public FisherHutDecorator(City city) {
		super(city);
		draft = (BuildingDraft) Drafts.ALL.get("$comfisherhut00");
	}
	
	@Override
	public final boolean canDecorate(Building building) {
		return building.draft.buildingType == draft.buildingType && building.getLevel() == draft.level - 1 && Resources.RND.nextFloat() < 0.1f;
	}
	
	@Override
	public final boolean decorate(Building building) {
		int steps = 1;
		for (int y = building.y - draft.height - steps ; y <= building.y + building.draft.height + steps ; y++) {
			loop: for (int x = building.x - draft.width - steps ; x <= building.x + building.draft.width + steps ; x++) {
				// Skips origins where the hut would overlap the building itself.
				if (x > building.x - draft.width && y > building.y - draft.height && x < building.x + building.draft.width && y < building.y + building.draft.height)
					continue;
				final int orX = x - 1;
				final int orY = y - 1;
				// The tile before the origin and the tile past the far corner must both exist, so
				// the footprint plus a one-tile border lies inside the map.
				if (city.isValid(orX, orY) && city.isValid(orX + draft.width + 1, orY + draft.height + 1)) {
					// Count how many of the corner tiles are water
					boolean[][] cornerTiles = new boolean[2][2];
					cornerTiles[0][0] = city.getTile(orX + 1, orY + 1).ground.isWater();
					cornerTiles[1][0] = city.getTile(orX + 2, orY + 1).ground.isWater();
					cornerTiles[0][1] = city.getTile(orX + 1, orY + 2).ground.isWater();
					cornerTiles[1][1] = city.getTile(orX + 2, orY + 2).ground.isWater();
					int count = 0;
					for (int x2 = 0 ; x2 < 2 ; x2++) {
						for (int y2 = 0 ; y2 < 2 ; y2++) {
							if (cornerTiles[x2][y2])
								count++;
						}
					}
					// Only 2 or 3 water tiles out of four pass; all land and all water are
					// rejected.
					if (count < 2 || count > 3)
						continue loop;
					for (int offsetY = 0 ; offsetY < draft.width ; offsetY++) {
						for (int offsetX = 0 ; offsetX < draft.height ; offsetX++) {
							Tile tile = city.getTile(x + offsetX, y + offsetY);
							// A footprint tile passes only if it is unzoned or its zone is
							// superior to the hut's zone, and it is empty or holds a decoration;
							// any other tile rejects the origin.
							if (tile.zone == Zone.NONE || tile.zone.isSuperiorTo(draft.zone)) {
								if (tile.building == null || tile.building.draft.buildingType == BuildingType.DECORATION) {
									continue;
								}
							}
							continue loop;
						}
					}
					boolean done = false;
					// dir takes the values 1, 2, 4 and 8, one bit per direction.
					for (int dir = 1 ; dir <= 8 && !done ; dir <<= 1) {
						final int difX = Direction.differenceX(dir);
						final int difY = Direction.differenceY(dir);
						// offX is 1 when difX is -1 and 0 otherwise, so difX + offX maps -1, 0, 1
						// to the cornerTiles indices 0, 0, 1.
						final int offX = (1 - difX) / 2;
						final int offY = (1 - difY) / 2;
						// Rotate direction around 90°
						int difX3 = difX + offX + difY + 2;
						int difY3 = difY + offY + -difX + 2;
						// The +2 above keeps both sums non-negative, because Java's % would return
						// -1 for a negative odd operand.
						difX3 %= 2;
						difY3 %= 2;
						// Builds only when both the corner facing dir and its rotated neighbour
						// are water.
						if (cornerTiles[difX + offX][difY + offY] && cornerTiles[difX3][difY3]) {
							if (modifier.isBuildable(draft, x, y)) {
								Building hut = modifier.build(draft, x, y);
								hut.frame = (Direction.toIndex(dir) + 2) % 4;
								done = true;
							}
						}
					}
					if (done)
						return true;
				}
			}
		}
		return false;
	}
	
}
