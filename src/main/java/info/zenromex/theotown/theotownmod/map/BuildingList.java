/*
 * Indexes buildings four ways: one main list, plus lists per building type, per base type and per
 * draft. Each is a SortedList ordered by the building's x. add and remove update all four together
 * so they stay in step, and the getters hand out the internal lists themselves rather than copies.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.SortedList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BuildingList extends AbstractList<Building> {
	public SortedList<Building> buildings;
	private Map<BuildingType, SortedList<Building>> typedBuildings;
	private Map<BuildingType, SortedList<Building>> baseTypedBuildings;
	private Map<BuildingDraft, SortedList<Building>> draftBuildings;
	
	private List<Object> listeners;
	
	public BuildingList() {
		// A single interpreter serves every list, so all of them order buildings by the x
		// coordinate.
		SortedList.Interpreter in = new SortedList.Interpreter() {
			@Override
			public int interprete(Object obj) {
				return ((Building) obj).x;
			}
		};
		buildings = new SortedList<Building>(in);
		typedBuildings = new EnumMap<BuildingType, SortedList<Building>>(BuildingType.class);
		baseTypedBuildings = new EnumMap<BuildingType, SortedList<Building>>(BuildingType.class);
		// Drafts.BUILDINGS must be filled before construction. Only drafts present at this point
		// get a list, and add needs one for each building's draft.
		draftBuildings = new HashMap<BuildingDraft, SortedList<Building>>(Drafts.BUILDINGS.size());
		listeners = new ArrayList<Object>();
		
		for (BuildingType t : BuildingType.values()) {
			typedBuildings.put(t, new SortedList<Building>(in));
			// Several types can share a base type, so a base-type list is created only the first
			// time that base type appears.
			if (!baseTypedBuildings.containsKey(t.getBaseType()))
				baseTypedBuildings.put(t.getBaseType(), new SortedList<Building>(in));
		}
		for (BuildingDraft draft : Drafts.BUILDINGS)
			draftBuildings.put(draft, new SortedList<Building>(in));
	}

	@Override
	public Building get(int location) {
		return buildings.get(location);
	}
	
	@Override
	public int size() {
		return buildings.size();
	}
	
	@Override
	public Building remove(int location) {
		// The type, base-type and draft lists are updated only when the main list actually
		// returned a building.
		Building b = buildings.remove(location);
		if (b != null) {
			typedBuildings.get(b.draft.buildingType).remove(b);
			baseTypedBuildings.get(b.draft.buildingType.getBaseType()).remove(b);
			draftBuildings.get(b.draft).remove(b);
		}
		return b;
	}

	@Override
	public void add(int location, Building object) {
		// The location argument is ignored, because SortedList.add takes no index. The plain
		// add(Building) inherited from AbstractList also ends up here.
		buildings.add(object);
		typedBuildings.get(object.draft.buildingType).add(object);
		baseTypedBuildings.get(object.draft.buildingType.getBaseType()).add(object);
		draftBuildings.get(object.draft).add(object);
	}
	
	/**
	 * Returns the internal list of buildings of the given type, sorted by x.
	 */
	public SortedList<Building> getBuildingsOfType(BuildingType type) {
		return typedBuildings.get(type);
	}
	
	/**
	 * Returns the internal list of buildings whose type has the same base type, sorted by x.
	 */
	public SortedList<Building> getBuildingsOfBaseType(BuildingType type) {
		return baseTypedBuildings.get(type.getBaseType());
	}
	
	/**
	 * Returns the internal list of buildings of the given draft, sorted by x.
	 * 
	 * @return null if the draft is unknown
	 */
	public SortedList<Building> getBuildingsOfDraft(BuildingDraft draft) {
		return draftBuildings.get(draft);
	}
}
