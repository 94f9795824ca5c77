/*
 * Supplies the school tab: a name id, the education icon and one selectable entry per education
 * building draft, in Drafts.EDUCATION order.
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

public final class EducationCollector extends SelectableCollector{

	public EducationCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleschool;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_EDUCATION;
	}

	@Override
	public boolean isVisible() {
		// The tab appears once the first education draft is unlocked, which requires
		// Drafts.EDUCATION to be non-empty.
		return Drafts.EDUCATION.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		// Every draft is listed, whatever its own unlock state.
		for (BuildingDraft draft : Drafts.EDUCATION){
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
