/*
 * Creates a ship from a draft at a tile with an initial target; YachtController uses it to add
 * yachts.
 */
package info.zenromex.theotown.theotownmod.components.traffic.shipcontroller;

import info.zenromex.theotown.theotownmod.draft.ShipDraft;
import info.zenromex.theotown.theotownmod.map.objects.Ship;

public interface ShipSpawner {

	public Ship spawn(ShipDraft draft, int x, int y, int target);

}
