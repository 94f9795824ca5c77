/*
 * Supplies the police tab: one entry per police building draft, a separator, then one entry per
 * SWAT building draft, so SWAT buildings share this tab.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

public final class PoliceCollector extends SelectableCollector{

	public PoliceCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlepolice;
	}

	@Override
	public int getIconId() {
		return BuildingType.POLICE.icon;
	}

	@Override
	public boolean isVisible() {
		// Visibility depends only on the first police draft, not on the SWAT drafts. Drafts.POLICE
		// must not be empty.
		return Drafts.POLICE.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		for (BuildingDraft draft : Drafts.POLICE){
			list.add(new SelectableBuildingDraft(city, draft));
		}
		// The separator is added even when Drafts.SWAT is empty.
		list.add(new Separator());
		for (BuildingDraft draft : Drafts.SWAT){
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
