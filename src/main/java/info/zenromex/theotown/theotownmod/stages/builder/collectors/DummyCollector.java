/*
 * Placeholder collector with a zero name id, a zero icon id and no entries; its visibility comes
 * from the inherited SelectableCollector behaviour.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.ui.Selectable;

import java.util.List;

public final class DummyCollector extends SelectableCollector{
	
	public DummyCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return 0;
	}

	@Override
	public int getIconId() {
		return 0;
	}

	@Override
	public void collect(List<Selectable> list) {
		
	}

}
