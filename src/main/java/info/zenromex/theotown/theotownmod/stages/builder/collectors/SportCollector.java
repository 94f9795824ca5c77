/*
 * Turns every sport draft in Drafts.SPORTS, in list order, into a selectable for the city. The
 * category is always visible because it keeps the inherited isVisible.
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

/**
 * Collects sportbuildings
 */
public final class SportCollector extends SelectableCollector {

	public SportCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		for (int i = 0; i < Drafts.SPORTS.size(); i++) {
			BuildingDraft draft = Drafts.SPORTS.get(i);
			output.add(new SelectableBuildingDraft(city, draft));
		}
	}

	@Override
	public int getIconId() {
		// The icon comes from the building type, as it does for other building categories, rather
		// than from a Resources icon constant.
		return BuildingType.SPORT.icon;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlesports;
	}
}
