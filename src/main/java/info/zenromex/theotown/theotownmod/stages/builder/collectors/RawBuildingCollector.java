/*
 * Builds the selector list for one building type by taking the matching drafts from
 * Drafts.BUILDINGS and grouping them into three level bands, with a Separator between bands. Each
 * band is sorted by footprint width and then by habitants plus workers. For the industrial type it
 * then appends farms, followed by harbor piers and harbors, with separators between these groups.
 * The title and icon ids passed to the constructor are returned unchanged.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRawBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RawBuildingCollector extends SelectableCollector {
	protected int titleId;
	protected int icon;
	protected BuildingType type;

	public RawBuildingCollector(City city, int titleId, BuildingType type, int drawableIcon) {
		super(city);
		this.titleId = titleId;
		this.type = type;
		this.icon = drawableIcon;
	}

	@Override
	public final int getNameId() {
		return titleId;
	}

	@Override
	public final int getIconId() {
		return icon;
	}

	@Override
	public final void collect(List<Selectable> output) {
		// Draft levels are one-based, so band 0 holds level-1 drafts, and drafts with levels
		// outside 1..3 never appear. A separator is added before bands 1 and 2 even when a band is
		// empty, so empty bands leave separators next to each other.
		for (int level = 0; level < 3; level++) {
			List<BuildingDraft> drafts = new ArrayList<BuildingDraft>();
			if (level > 0)
				output.add(new Separator());
			// Every band rescans the whole draft list, so each collect call makes three passes
			// over Drafts.BUILDINGS.
			for (BuildingDraft draft : Drafts.BUILDINGS)
				if (draft.buildingType == type && draft.level - 1 == level)
					drafts.add(draft);

			// Order by width, then by habitants and workers
			Collections.sort(drafts, new Comparator<Object>() {

				@Override
				public int compare(Object lhs, Object rhs) {
					BuildingDraft draft1 = (BuildingDraft) lhs;
					BuildingDraft draft2 = (BuildingDraft) rhs;
					// Example: widths 2 and 3 give -1, so the narrower draft comes first. With
					// equal widths, 10+0 against 4+4 gives 2, so the 8-person draft sorts before
					// the 10-person one.
					if (draft1.width != draft2.width)
						return draft1.width - draft2.width;
					else
						return draft1.habitants + draft1.workers - draft2.habitants - draft2.workers;
				}
			});

			for (BuildingDraft draft : drafts)
				output.add(new SelectableRawBuildingDraft(city, draft));
		}

		// Farm and harbor drafts are added as they are, with no level filter and no sorting.
		if (type == BuildingType.INDUSTRIAL) {
			output.add(new Separator());
			for (BuildingDraft draft : (List<BuildingDraft>) Drafts.FARMS)
				output.add(new SelectableRawBuildingDraft(city, draft));
			output.add(new Separator());
			for (BuildingDraft draft : Drafts.HARBOR_PIERS)
				output.add(new SelectableRawBuildingDraft(city, draft));
			for (BuildingDraft draft : (List<BuildingDraft>) Drafts.HARBORS)
				output.add(new SelectableRawBuildingDraft(city, draft));
		}
	}
}
