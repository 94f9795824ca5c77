/*
 * Supplies the removal category with three tools in a fixed order: general remover, zone remover
 * and pipe remover. No drafts or unlock state are read, so every call yields the same three kinds
 * of entry for the city.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectablePipeRemover;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRemover;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableZoneRemover;

import java.util.List;

/**
 * Collects removal tools
 */
public final class RemoveCollector extends SelectableCollector {

	public RemoveCollector(City city) {
		super(city);
	}

	@Override
	public void collect(List<Selectable> output) {
		// The order of these adds is the order of the returned list.
		output.add(new SelectableRemover(city));
		output.add(new SelectableZoneRemover(city));
		output.add(new SelectablePipeRemover(city));
	}

	@Override
	public int getIconId() {
		return Resources.ICON_REMOVE;
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleremove;
	}
}
