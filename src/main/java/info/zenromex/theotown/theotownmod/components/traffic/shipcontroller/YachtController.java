/*
 * Ties yacht traffic to working marinas. The yacht limit comes from the working marinas. While
 * below that limit, update spawns one yacht on a suitable tile bordering a randomly sampled
 * marina. onTarget picks each yacht's next heading or marks the yacht invalid. Both methods read
 * city and ships from the ShipController base, and new yachts go through the given spawner.
 */
package info.zenromex.theotown.theotownmod.components.traffic.shipcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.ShipDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.Ship;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.ListSampler;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

import java.util.List;

public final class YachtController extends ShipController {

	public YachtController(City city, ShipSpawner spawner) {
		super(city, spawner);
	}

	private List<Building> getMarinaList() {
		return city.buildings.getBuildingsOfDraft((BuildingDraft) Drafts.ALL.get("$marina00"));
	}

	// Each working marina allows four yachts
	private int getMaxCount() {
		int count = 0;
		for (Building b : new SafeListAccessor<>(getMarinaList())) {
			if (b.isWorking())
				count++;
		}
		return count * 4;
	}

	@Override
	public void onTarget(Ship ship) {
		// A yacht is invalidated when it is off the map or when ships outnumber the limit; two
		// working marinas allow 8, so the check only fires at 9 ships.
		if (!city.isValid(ship.x, ship.y) || getMaxCount() < ships.size())
			ship.invalid = true;
		else {
			int[] dirs = { 1, 2, 4, 8, 0 };
			ProbabilitySelector<Integer> selector = new ProbabilitySelector<>(Resources.RND);
			// Headings are tested from the tile ahead of the ship, one step further in each listed
			// direction.
			int cx = ship.x + Direction.differenceX(ship.dir);
			int cy = ship.y + Direction.differenceY(ship.dir);
			for (int i = 0; i < 5; i++) {
				int dir = dirs[i];
				if (isSuitableForShip(cx + Direction.differenceX(dir), cy + Direction.differenceY(dir))) {
					// Reversing is excluded, and keeping the current heading is weighted 8 to 1
					// against turning.
					if (dir != Direction.opposite(ship.dir))
						selector.insert(dir, dir == ship.dir ? 8f : 1f);
				}
			}
			if (selector.hasResult())
				ship.setTarget(selector.selected);
			else
				ship.invalid = true;
		}
	}

	@Override
	public void update() {
		if (getMaxCount() > ships.size()) {
			ProbabilitySelector<Integer> selector = new ProbabilitySelector<>(Resources.RND);
			Building marina = new ListSampler<>(getMarinaList()).sample(Resources.RND);
			if (marina != null && marina.isWorking()) {
				// Scans the one-tile ring just outside the marina footprint; the inner condition
				// skips tiles inside it.
				for (int x = marina.x - 1; x < marina.x + marina.draft.width + 1; x++) {
					for (int y = marina.y - 1; y < marina.y + marina.draft.height + 1; y++) {
						if (x < marina.x || y < marina.y || x >= marina.x + marina.draft.width
								|| y >= marina.y + marina.draft.height) {
							if (isSuitableForShip(x, y)) {
								// Position packed into a single index
								int m = city.width * y + x;
								selector.insert(m, 1f);
							}
						}
					}
				}
			}
			int[] start = null;
			if (selector.hasResult()) {
				int m = selector.selected;
				// Unpacks the index; with a city width of 100, m = 305 gives x = 5, y = 3.
				start = new int[] { m % city.width, m / city.width };
			}
			if (start != null) {
				int cx = start[0];
				int cy = start[1];

				ShipDraft draft = (ShipDraft) Drafts.ALL.get("$shipyacht00");
				spawner.spawn(draft, cx, cy, 0);
			}
		}
	}

}
