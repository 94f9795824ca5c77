/*
 * Supplies the parks tab: a name id, the park building type's icon and one selectable entry per
 * park draft. There is no visibility override, so the inherited rule decides whether it shows.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;

import java.util.List;

public final class ParkCollector extends SelectableCollector{

	public ParkCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleparks;
	}

	@Override
	public int getIconId() {
		return BuildingType.PARK.icon;
	}

	@Override
	public void collect(List<Selectable> list) {
		// Walks Drafts.PARKS by index instead of for-each, which gives the same order with one
		// entry per draft.
		for (int i = 0; i < Drafts.PARKS.size(); i++) {
			BuildingDraft draft = Drafts.PARKS.get(i);
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
