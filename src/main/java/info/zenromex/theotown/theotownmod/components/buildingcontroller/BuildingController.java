/*
 * Interface for controllers that test drafts with canHandle, process buildings in accept, and
 * reset or publish state in nextPass.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public interface BuildingController {
	void accept(Building building);
	boolean canHandle(BuildingDraft draft);
	void nextPass();
}
