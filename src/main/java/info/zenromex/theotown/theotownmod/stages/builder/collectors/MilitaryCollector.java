/*
 * Supplies the military tab once the military feature is unlocked. It lists the military zone
 * tool, a separator, the road drafts whose flags have bit 2 set, another separator, then every
 * military building draft.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRoadDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableZone;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

public final class MilitaryCollector extends SelectableCollector{

	public MilitaryCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlemilitary;
	}

	@Override
	public int getIconId() {
		return BuildingType.MILITARY.icon;
	}

	@Override
	public boolean isVisible() {
		return Features.getInstance().FEATURE_MILITARY.get().isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		list.add(new SelectableZone(city, Zone.MILITARY));
		list.add(new Separator());
		for (RoadDraft draft : Drafts.ROADS) {
			// Only roads with the 2 bit set are listed: flags 3 gives 3 & 2 = 2 and is included,
			// while flags 1 gives 0 and is skipped.
			if ((draft.flags & 2) != 0)
				list.add(new SelectableRoadDraft(city, draft));
		}
		// This separator is added even when no road passed the filter, which leaves two separators
		// next to each other.
		list.add(new Separator());

		for (BuildingDraft draft : Drafts.MILITARY) {				
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
