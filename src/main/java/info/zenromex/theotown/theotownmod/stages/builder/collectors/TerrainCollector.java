/*
 * Fills the terrain category with two SelectableTerrain tools, created with true and false,
 * followed by one entry per land tile from index 3 onward and then one entry per tree draft. The
 * tools always come first, so the tile and tree entries start at position 2.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableTerrain;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableTreeDraft;

import java.util.List;

/**
 * Collects terrain tools, land tiles and trees
 */
public final class TerrainCollector extends SelectableCollector {

	public TerrainCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		output.add(new SelectableTerrain(city, true));
		output.add(new SelectableTerrain(city, false));
		// The first three land tiles are skipped. With three or fewer tiles this loop adds
		// nothing.
		for (int i = 3; i < Drafts.LAND_TILES.size(); i++)
			output.add(new SelectableTerrain(city, Drafts.LAND_TILES.get(i)));

		// Trees follow the tiles directly, with no separator between them.
		for (int i = 0; i < Drafts.TREES.size(); i++)
			output.add(new SelectableTreeDraft(city, Drafts.TREES.get(i)));
	}

	@Override
	public int getIconId() {
		return Resources.ICON_TERRAIN;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleterrain;
	}
}
