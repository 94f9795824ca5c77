/*
 * Supplies the decoration tab, which is always visible: a sign tool first, then a separator, then
 * one entry per decoration building draft.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableSign;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

public final class DecorationCollector extends SelectableCollector{

	public DecorationCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titledecoration;
	}

	@Override
	public int getIconId() {
		// The icon comes from the decoration building type rather than a fixed resource constant.
		return BuildingType.DECORATION.icon;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void collect(List<Selectable> list) {	
		// The sign tool is placed ahead of the separator, so it stays at the top however many
		// decoration drafts exist.
		list.add(new SelectableSign(city));
		list.add(new Separator());
		for (BuildingDraft draft : Drafts.DECORATION){
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
