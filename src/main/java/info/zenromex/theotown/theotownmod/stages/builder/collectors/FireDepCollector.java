/*
 * Supplies the fire department tab: a name id, an icon and one selectable entry per fire brigade
 * building draft.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;

import java.util.List;

public final class FireDepCollector extends SelectableCollector{

	public FireDepCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlefiredepartment;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_FIREDEPARTMENT;
	}

	@Override
	public boolean isVisible() {
		// Shown once the first fire brigade draft is unlocked. The catastrophes tab checks the
		// same draft, so both tabs appear together. Drafts.FIREBRIGADE must not be empty.
		return Drafts.FIREBRIGADE.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		for (BuildingDraft draft : Drafts.FIREBRIGADE){
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
