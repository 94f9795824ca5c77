/*
 * Finds, in each pass, the water-producing building with the highest pollution influence. accept
 * feeds 1 minus the pollution value into a MinimumSelector, so the minimum it tracks marks the
 * most polluted building. nextPass publishes that building, converts the value back into
 * lastValue, and clears the selector.
 */
package info.zenromex.theotown.theotownmod.components.buildingcontroller;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.stapel2d.util.MinimumSelector;

public class PollutedWaterPumpController implements BuildingController {
	private City city;
	private Influence influence;
	private MinimumSelector<Building> minimumSelector;
	
	public Building lastBuilding;
	public float lastValue;
		
	public PollutedWaterPumpController(City city) {
		minimumSelector = new MinimumSelector<>();
		this.city = city;
	}

	@Override
	public final void accept(Building building) {
		minimumSelector.assume(building, 1f - influence.getInfluence(building, InfluenceType.POLLUTION.ordinal()));
	}

	@Override
	public final boolean canHandle(BuildingDraft draft) {
		return draft.water > 0;
	}

	@Override
	public final void nextPass() {
		// Influence is fetched here rather than in the constructor, so accept needs nextPass to
		// have run once; until then influence is null.
		influence = (Influence) city.components[CityComponent.TYPE_INFLUENCE];
		
		if (minimumSelector.hasResult()) {
			lastBuilding = minimumSelector.getMinimum();
			// Example: pollution 0.8 is stored as 0.2, and 1 - 0.2 gives back 0.8.
			lastValue = 1f - minimumSelector.minValue;
		} else {
			// lastValue keeps the previous pass's number when nothing was accepted.
			lastBuilding = null;
		}
		
		minimumSelector.clear();
	}
}
