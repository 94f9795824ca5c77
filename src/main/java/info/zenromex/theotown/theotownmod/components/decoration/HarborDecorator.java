/*
 * Places at most one random harbor pier near an industrial harbor building. decorate scans a
 * window around the building. For each tile and each of four directions, it requires land in the
 * harbor zone one step in that direction and open water on the other side. The first buildable,
 * fully empty spot gets a pier whose frame records the direction, and decorate returns true.
 * Otherwise it returns false.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class HarborDecorator extends Decorator {
	
	public HarborDecorator(City city) {
		super(city);
	}

	@Override
	public final boolean canDecorate(Building building) {
		return building.draft.buildingType == BuildingType.HARBOR_IND;
	}

	@Override
	public final boolean decorate(Building building) {
		int steps = 2;
		// The window starts three steps before the building, clamped at 0, and ends one step past
		// it, stopping steps tiles short of the far map edges.
		for (int y = Math.max(building.y - steps * 3, 0) ; y < Math.min(building.y + building.draft.height + steps + 1, city.height - steps) ; y++) {
			for (int x = Math.max(building.x - steps * 3, 0) ; x < Math.min(building.x + building.draft.width + steps + 1, city.width - steps) ; x++) {
				if (x >= building.x - steps && y >= building.y - steps && x < building.x + building.draft.width && y < building.y + building.draft.height)
					continue;
				boolean done = false;
				for (int dir = 1 ; dir <= 8 && !done ; dir <<= 1) {
					int difX = Direction.differenceX(dir);
					int difY = Direction.differenceY(dir);
					// Rotate direction
					int difX2 = -difY;
					// (difX2, difY2) = (-difY, difX) is dir turned by 90°, the line of the three
					// tiles checked below.
					int difY2 = difX;
					if (!city.getTile(x + 1 + difX, y + 1 + difY).ground.isWater()) {
						if (city.getTile(x + 1 + difX, y + 1 + difY).zone == Zone.INDUSTRIAL_HARBOR) {
							int offX = x + 1 + difX - difX2 - difX;
							int offY = y + 1 + difY - difY2 - difY;
							boolean water = true;
							// Each of three tiles is walked up to four steps opposite to dir while
							// it is water or off the map. If the walk stops early (k < 4), a land
							// tile lies close behind, and the spot is rejected.
							for (int i = 0 ; i < 3 ; i++) {
								int tileX = offX + difX2 * i;
								int tileY = offY + difY2 * i;
								int k = 0;
								int tempX = -difX;
								int tempY = -difY;
								while ((!city.isValid(tileX, tileY) || city.getTile(tileX, tileY).ground.isWater()) && k < 4) {
									tileX += tempX;
									tileY += tempY;
									k++;
								}
								if (k < 4) {
									water = false;
									break;
								}
							}
							if (!water)
								continue;
							BuildingDraft draft = Drafts.HARBOR_PIERS.get(Resources.RND.nextInt(Drafts.HARBOR_PIERS.size()));
							if (modifier.isBuildable(draft, x, y)) {
								// The break only leaves the inner loop, but empty stays false, so
								// any occupied tile prevents the build.
								boolean empty = true;
								for (int y2 = y ; y2 < y + draft.height ; y2++) {
									for (int x2 = x ; x2 < x + draft.width ; x2++) {
										if (city.getTile(x2, y2).building != null) {
											empty = false;
											break;
										}
									}
								}
								if (empty) {
									Building pier = modifier.build(draft, x, y);
									pier.frame = Direction.toIndex(dir);
									done = true;
									break;
								}
							}
						}
					}
				}
				if (done)
					return true;
			}
		}
		return false;
	}
	
}
