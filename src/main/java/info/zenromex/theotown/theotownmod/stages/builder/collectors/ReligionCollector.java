/*
 * Turns every draft in Drafts.RELIGIONS into a selectable for the city. The category is shown only
 * once the first religion draft is unlocked.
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
 * Collects religion buildings
 */
public final class ReligionCollector extends SelectableCollector {

	public ReligionCollector(City city) {
		super(city);
	}

	@Override
	public boolean isVisible() {
		// Only the first entry is checked, even if later religion drafts are unlocked separately.
		// An empty RELIGIONS list makes get(0) throw.
		return Drafts.RELIGIONS.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> output) {
		for (BuildingDraft draft : Drafts.RELIGIONS)
			output.add(new SelectableBuildingDraft(city, draft));
	}

	@Override
	public int getIconId() {
		return BuildingType.RELIGION.icon;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlereligion;
	}
}
