/*
 * Supplies the public buildings tab: a name id, the public building type's icon and one selectable
 * entry per draft in Drafts.PUBLICS, in list order. No visibility override exists, so the
 * inherited rule decides when it shows.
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

public final class PublicCollector extends SelectableCollector{

	public PublicCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlepublics;
	}

	@Override
	public int getIconId() {
		return BuildingType.PUBLIC.icon;
	}

	@Override
	public void collect(List<Selectable> list) {
		// All public drafts are listed without filtering.
		for (BuildingDraft draft : Drafts.PUBLICS){
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
