/*
 * Sets fire to nuclear plants that stop working. prepare() has to run before update(), because it
 * finds the FireDisaster that update() hands failing plants to. Each update first compares the
 * current plants with the list kept from the previous update, then rebuilds that list. As a
 * result, a fire is issued only when a plant goes from counted-as-working to not working and has
 * no water. The disaster is never active, cannot be issued and saves nothing.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NuclearPlantDisaster extends Disaster {

	private BuildingDraft nuclearPlantDraft = (BuildingDraft) Drafts.ALL.get("$nuclearplant00");
	private Catastrophe catastrophe;
	private FireDisaster fireDisaster;
	/**
	 * Plants that were working and at least 5 days old at the end of the previous update.
	 */
	private List<Building> workingPlants = new ArrayList<Building>();
	
	@Override
	public final void bind(City city) {
		super.bind(city);
	}

	@Override
	public final boolean isActive() {
		return false;
	}

	@Override
	public final boolean isAutoEnabled() {
		return false;
	}

	@Override
	public final boolean issue() {
		return false;
	}

	@Override
	public final boolean issue(int x, int y) {
		return false;
	}

	@Override
	public final void load(JsonReader in) throws IOException {
		while (in.hasNext()) {
			in.nextName();
			in.skipValue();
		}
	}
	@Override
	public final void prepare() {
		catastrophe = (Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE];
		for (Disaster disaster : catastrophe.getDisasters()) {
			if (disaster instanceof FireDisaster) {
				// If several fire disasters are registered, the last one found is kept.
				fireDisaster = (FireDisaster) disaster;
			}
		}
	}
	
	@Override
	public final void save(JsonWriter out) throws IOException {
		
	}

	@Override
	public final void update() {
		List<Building> plants = city.buildings.getBuildingsOfDraft(nuclearPlantDraft);
		long day = date.getAbsoluteDay();
		for (Building plant : plants) {
			if (!plant.isWorking() && workingPlants.contains(plant) && !plant.hasWater) {
				fireDisaster.issue(plant);
			}
		}
		workingPlants.clear();
		for (Building plant : plants) {
			// A plant built fewer than 5 days ago is not recorded, so it cannot set a fire at the
			// next update. With buildDay 100, day 104 gives 4 and is skipped, while day 105 is
			// recorded.
			if (plant.isWorking() && day - plant.buildDay >= 5) {
				workingPlants.add(plant);
			}
		}
	}

}
