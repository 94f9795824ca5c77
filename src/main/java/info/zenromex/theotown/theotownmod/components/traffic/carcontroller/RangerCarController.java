/*
 * Configures the base operation car controller for ranger trucks: each station gets the same truck
 * draft and at most two cars, and stations are the city's buildings of the ranger building draft.
 */
package info.zenromex.theotown.theotownmod.components.traffic.carcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import java.util.List;

public final class RangerCarController extends OperationCarController {
	private CarDraft carDraft;
	private BuildingDraft buildingDraft;
	
	public RangerCarController(CarSpawner carSpawner) {
		super(carSpawner, -1);
		// Both drafts are looked up by id once here and reused by later calls; the casts assume
		// those ids hold these draft types.
		carDraft = (CarDraft) Drafts.ALL.get("$rangertruck00");
		buildingDraft = (BuildingDraft) Drafts.ALL.get("$ranger00");
	}
	
	@Override
	protected final int getSoundID() {
		return 0;
	}

	@Override
	protected final CarDraft getCarDraft(Building building) {
		// The building is ignored, so every station uses this one truck draft.
		return carDraft;
	}

	@Override
	protected final int getMaxCarCountOf(Building building) {
		return 2;
	}

	@Override
	protected final List<Building> getStations() {
		// Queried from the city on each call rather than cached.
		return city.buildings.getBuildingsOfDraft(buildingDraft);
	}

	@Override
	public final boolean onWorkDone(int buildingId, int param) {
		// Ignores both arguments and returns false for every call.
		return false;
	}

	@Override
	public final String getName() {
		return "RangerCarController";
	}

}
