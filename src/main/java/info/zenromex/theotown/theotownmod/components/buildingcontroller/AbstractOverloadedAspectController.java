/*
 * Remembers one overloaded building per pass and publishes it as lastBuilding when nextPass runs.
 * A draft is handled when any registered aspect has a negative needed amount.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

public class AbstractOverloadedAspectController implements BuildingController {
	public Building lastBuilding;
	private Building currentSelection;
	
	private IntList aspects;
	
	public AbstractOverloadedAspectController() {
		aspects = new IntList();
	}
	
	@Override
	public final void accept(Building building) {
		// A later overloaded building replaces an earlier one, so the last overloaded building
		// offered in a pass wins.
		if (building.overloaded)
			currentSelection = building;
	}

	@Override
	public final boolean canHandle(BuildingDraft draft) {
		for (int i = 0; i < aspects.size; i++)
			if (draft.neededAspectAmount[aspects.data[i]] < 0)
				return true;
		return false;
	}

	@Override
	public final void nextPass() {
		lastBuilding = currentSelection;
		currentSelection = null;
	}
	
	/**
	 * Returns this so subclass constructors can chain aspect registration.
	 */
	public final AbstractOverloadedAspectController addAspect(int aspect) {
		aspects.add(aspect);
		return this;
	}
}
