/*
 * Runs the patrol mode of OperationCarController (type -1) with one tank draft and the
 * headquarters buildings as stations. While patrol is true, update spawns up to one tank per
 * working headquarters and sends it to random nearby roads, and onWorkDone keeps it patrolling;
 * the flag round-trips through save and load.
 */
package info.zenromex.theotown.theotownmod.components.traffic.carcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.CarDraft;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * While patrol is on, every military headquarters sends a tank round the military roads near it.
 */
public final class TankController extends OperationCarController {
	/**
	 * Read on every update and finished stop: turning it off stops new spawns, and each tank
	 * drives home after its current stop.
	 */
	public boolean patrol;

	private BuildingDraft headquarterDraft;
	private CarDraft tankDraft;

	public TankController(CarSpawner carSpawner) {
		// Type -1 skips the action place registration in prepare.
		super(carSpawner, -1);
		headquarterDraft = (BuildingDraft) Drafts.ALL.get("$mltry_hq00");
		// The tank is the car that drives on military roads only (road flag 2 without flag 1).
		for (int i = 0; i < Drafts.CARS.size(); i++) {
			CarDraft draft = Drafts.CARS.get(i);
			if ((draft.flags & 3) == 2) {
				// If no draft matches, tankDraft stays null and update skips every station.
				tankDraft = draft;
				break;
			}
		}
	}

	@Override
	protected final int getSoundID() {
		return 0;
	}

	@Override
	protected final CarDraft getCarDraft(Building building) {
		return tankDraft;
	}

	@Override
	protected final int getMaxCarCountOf(Building building) {
		return patrol ? 1 : 0;
	}

	@Override
	protected final List<Building> getStations() {
		if (headquarterDraft == null)
			return new ArrayList<>();
		// An empty list makes update's station loop do nothing.
		return city.buildings.getBuildingsOfDraft(headquarterDraft);
	}

	/**
	 * A tank keeps patrolling until patrol is switched off.
	 */
	@Override
	public final boolean onWorkDone(int buildingId, int param) {
		return patrol;
	}

	@Override
	public final String getName() {
		return "TankController";
	}

	@Override
	public final void save(JsonWriter writer) throws IOException {
		writer.name("patrol").value(patrol);
	}

	@Override
	public final void load(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "patrol":
					patrol = reader.nextBoolean();
					break;
				default:
					// Unknown keys are skipped so loading goes on.
					reader.skipValue();
			}
		}
	}
}
