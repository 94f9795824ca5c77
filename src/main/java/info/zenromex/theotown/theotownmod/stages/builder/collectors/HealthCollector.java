/*
 * Supplies the health tab: one entry per medic building draft, then a separator and the body
 * disposal drafts, which are added only when experimental features are enabled. Visibility follows
 * the unlock state of the first medic draft.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

public final class HealthCollector extends SelectableCollector{

	public HealthCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlehealth;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_MEDIC;
	}

	@Override
	public boolean isVisible() {
		return Drafts.MEDIC.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		for (BuildingDraft draft : Drafts.MEDIC){
			list.add(new SelectableBuildingDraft(city, draft));
		}
		// The setting is read on each collect call, so changing it alters the list the next time
		// entries are collected.
		if (Settings.experimentalFeatures){
			list.add(new Separator());
			for (BuildingDraft draft : Drafts.BODY_DISPOSAL)
				list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
