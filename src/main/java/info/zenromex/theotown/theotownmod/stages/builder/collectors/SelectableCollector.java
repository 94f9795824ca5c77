/*
 * Base of the selector categories. A subclass fills a list of Selectable entries for the shared
 * city, supplies name and icon resource ids, and may hide itself through isVisible.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.ui.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects all objects in the draft selector
 */
public abstract class SelectableCollector {
	protected City city;

	public SelectableCollector(City city) {
		this.city = city;
	}

	/**
	 * Creates a fresh list on every call and hands it to the subclass's collect(List), so callers
	 * never share a result list.
	 */
	public final List<Selectable> collect() {
		List<Selectable> ret = new ArrayList<Selectable>();
		collect(ret);
		return ret;
	}

	abstract public void collect(List<Selectable> output);

	abstract public int getIconId();

	abstract public int getNameId();

	/**
	 * Visible by default. Subclasses override this to tie the category to an unlock.
	 */
	public boolean isVisible() {
		return true;
	}
}
