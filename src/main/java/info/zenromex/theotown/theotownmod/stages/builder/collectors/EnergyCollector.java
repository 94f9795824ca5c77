/*
 * Supplies the energy tab: wire drafts come first as wire entries, then a separator, then one
 * entry per energy building draft. No visibility override is present, so the inherited rule
 * applies.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableWireDraft;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

public final class EnergyCollector extends SelectableCollector{

	public EnergyCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleenergy;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_ENERGY;
	}

	@Override
	public void collect(List<Selectable> list) {
		// Wires use SelectableWireDraft rather than the building entry type because they are
		// WireDraft instances.
		for (WireDraft draft : Drafts.WIRES){
			list.add(new SelectableWireDraft(city, draft));
		}
		// The separator is added even if either list is empty.
		list.add(new Separator());
		for (BuildingDraft draft : Drafts.ENERGY){	
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
