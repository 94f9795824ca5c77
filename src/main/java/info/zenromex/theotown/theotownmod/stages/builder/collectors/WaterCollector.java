/*
 * Lists the pipe drafts first, then a separator, then the water building drafts. One more
 * separator is placed after the third water building, splitting the buildings into a first group
 * of three and the rest.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectablePipeDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

/**
 * Collects pipes and water buildings
 */
public final class WaterCollector extends SelectableCollector {

	public WaterCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		for (PipeDraft draft : Drafts.PIPES)
			output.add(new SelectablePipeDraft(city, draft));
		output.add(new Separator());

		// A separator follows the third water building
		int count = 0;
		for (BuildingDraft draft : Drafts.WATER) {
			output.add(new SelectableBuildingDraft(city, draft));
			// count starts at zero, so count == 2 marks the third building. With fewer than three
			// water drafts no second separator appears, and with exactly three the separator ends
			// the list.
			if (count == 2)
				output.add(new Separator());
			count++;
		}
	}

	@Override
	public int getIconId() {
		return Resources.ICON_WATER;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlewater;
	}
}
