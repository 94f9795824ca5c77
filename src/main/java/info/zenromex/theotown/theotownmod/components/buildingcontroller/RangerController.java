/*
 * Lets each building with draft id "$ranger00" plant trees nearby. Every accept picks one random
 * tile around the building's centre and builds the first tree draft there, but only if that tile
 * is buildable and empty. No state is kept between passes.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class RangerController implements BuildingController {
	private City city;
	private CityModifier modifier;
	
	public RangerController(City city) {
		this.city = city;
		modifier = new CityModifier(city);
	}

	@Override
	public final void accept(Building building) {
		// The angle is uniform over a full circle.
		float angle = (float) (2 * Math.PI) * Resources.RND.nextFloat();
		// Radius lies in [2, 22), measured from the centre; for example, nextFloat 0.5 gives 12
		// tiles.
		float radius = Resources.RND.nextFloat() * 20f + 2f; 
		// Integer division halves the width, so a width-3 draft centres at x + 1 before the offset
		// is added.
		int tx = Math.round((float) Math.cos(angle) * radius + building.x + (building.draft.width / 2));
		int ty = Math.round((float) Math.sin(angle) * radius + building.y + (building.draft.height / 2));
		TreeDraft tree = Drafts.TREES.get(0);
		if (modifier.isBuildableEmpty(tx, ty))
			modifier.build(tree, tx, ty);
		
	}

	@Override
	public final boolean canHandle(BuildingDraft draft) {
		return draft.id.equals("$ranger00");
	}

	@Override
	public final void nextPass() {
		
	}
}
