/*
 * Supplies the airport tab of the builder's draft selector. It gives a name string id and an icon,
 * and shows the tab only when the airport feature is unlocked. Collecting appends one selectable
 * entry per airport building draft, in the order of Drafts.AIRPORT.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;

import java.util.List;

public final class AirportCollector extends SelectableCollector{

	public AirportCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleairport;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_AIRPORT;
	}

	@Override
	public boolean isVisible() {
		// The tab stays hidden until the airport feature has been unlocked, whatever the state of
		// the individual airport drafts.
		return Features.getInstance().FEATURE_AIRPORT.get().isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		for (BuildingDraft draft : Drafts.AIRPORT){
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
