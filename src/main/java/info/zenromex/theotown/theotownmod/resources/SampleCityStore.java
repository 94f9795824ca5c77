/*
 * Holds three lists, ids, names and sizes, all created empty by the constructor; the static
 * instance field stays null until assigned.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;
import java.util.List;

public final class SampleCityStore {
	
	public static SampleCityStore instance;
	
	private IntList ids;
	private List<String> names;
	private IntList sizes;

	public SampleCityStore() {
		this.ids = new IntList();
		this.names = new ArrayList<String>();
		this.sizes = new IntList();
	}

}
