/*
 * Offers a fixed set of zone tools in three groups: basic residential, commercial and industrial
 * zones, then their level-2 variants, then farm and harbor industrial zones. No drafts or unlock
 * state are read, and the category is always visible because it keeps the inherited isVisible.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableZone;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.List;

/**
 * Collects all zones
 */
public final class ZoneCollector extends SelectableCollector {

	public ZoneCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		output.add(new SelectableZone(city, Zone.RESIDENTIAL));
		output.add(new SelectableZone(city, Zone.COMMCERCIAL));
		output.add(new SelectableZone(city, Zone.INDUSTRIAL));
		// Separators split the zones into base zones, level-2 zones and special industrial zones.
		output.add(new Separator());
		output.add(new SelectableZone(city, Zone.RESIDENTIAL_LVL2));
		output.add(new SelectableZone(city, Zone.COMMERCIAL_LVL2));
		output.add(new SelectableZone(city, Zone.INDUSTRIAL_LVL2));
		output.add(new Separator());
		// Farm and harbor zones match the farm and harbor drafts that the industrial building
		// collector appends.
		output.add(new SelectableZone(city, Zone.INDUSTRIAL_FARM));
		output.add(new SelectableZone(city, Zone.INDUSTRIAL_HARBOR));
	}

	@Override
	public int getIconId() {
		return Resources.ICON_ZONES;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlezone;
	}
}
