/*
 * Fills empty tiles around a building with small decorations of one zone. Drafts are registered by
 * name pattern. decorate(Building) tries each tile of the one-tile ring around the building, and
 * decorate(x, y) builds a randomly chosen unlocked draft there if the tile is on the map, has this
 * zone as its base type and is empty. canDecorate accepts every building, so callers such as the
 * zone wrappers must do the filtering.
 */
package info.zenromex.theotown.theotownmod.components.decoration;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;

import java.util.ArrayList;
import java.util.List;

public final class ZoneDecorator extends Decorator {
	
	private Zone zone;
	private List<BuildingDraft> decorations;
	
	public ZoneDecorator(City city, Zone zone) {
		super(city);
		this.zone = zone;
		this.decorations = new ArrayList<BuildingDraft>();
	}
	
	private boolean decorate(int x, int y) {
		boolean done = false;
		if (city.isValid(x, y)) {
			Tile tile = city.getTile(x, y);
			if (tile.zone.getBaseType() == zone && tile.building == null) {
				// Each unlocked draft is weighted by its frame count, so a draft with 4 frames is
				// chosen twice as often as one with 2.
				ProbabilitySelector<BuildingDraft> selector = new ProbabilitySelector<BuildingDraft>(Resources.RND);
				for (int i = 0 ; i < decorations.size() ; i++) {
					if (decorations.get(i).isUnlocked())
						selector.insert(decorations.get(i), decorations.get(i).frames.length);
				}
				BuildingDraft draft = selector.selected;
				if (modifier.isBuildable(draft, x, y)) {
					modifier.build(draft, x, y);
					done = true;
				}
			}
		}
		return done;
	}
	
	public final void addDecorationDrafts(String pattern) {
		// Only the suffixes 0 to 9 are tried, and names missing from Drafts.ALL are skipped.
		for (int i = 0 ; i < 10 ; i++) {
			String name = pattern + i;
			if (Drafts.ALL.containsKey(name)) {
				BuildingDraft draft = (BuildingDraft) Drafts.ALL.get(name);
				decorations.add(draft);
				// Writes this decorator's zone into the shared draft object.
				draft.zone = zone;
			}
		}
	}

	@Override
	public final boolean canDecorate(Building building) {
		return true;
	}

	@Override
	public final boolean decorate(Building building) {
		int done = 0;
		// Tiles north and south of the building
		for (int x = building.x - 1 ; x <= building.x + building.draft.width ; x++) {
			if (decorate(x, building.y - 1))
				done++;
			if (decorate(x, building.y + building.draft.height))
				done++;
		}
		// Tiles west and east of the building
		for (int y = building.y ; y < building.y + building.draft.height ; y++) {
			if (decorate(building.x - 1, y))
				done++;
			if (decorate(building.x + building.draft.width, y))
				done++;
		}
		// Returns true if at least one decoration was placed.
		return done > 0;
	}
	
}
