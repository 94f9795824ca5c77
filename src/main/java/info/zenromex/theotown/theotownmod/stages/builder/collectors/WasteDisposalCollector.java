/*
 * Turns every draft in Drafts.WASTE_DISPOSAL into a selectable for the city. The category is shown
 * only once the services feature from Features is unlocked.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;

import java.util.List;

/**
 * Collects waste disposal buildings
 */
public final class WasteDisposalCollector extends SelectableCollector {

	public WasteDisposalCollector(City city) {
		super(city);
	}

	@Override
	public boolean isVisible() {
		// Visibility follows the services feature rather than any waste draft, so the category
		// shows or hides with that feature's unlock state.
		return Features.getInstance().FEATURE_SERVICES.get().isUnlocked();
	}

	@Override
	public void collect(List<Selectable> output) {
		for (BuildingDraft draft : Drafts.WASTE_DISPOSAL)
			output.add(new SelectableBuildingDraft(city, draft));
	}

	@Override
	public int getIconId() {
		// The icon is taken from the waste disposal building type.
		return BuildingType.WASTE_DISPOSAL.icon;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlewastedisposal;
	}
}
