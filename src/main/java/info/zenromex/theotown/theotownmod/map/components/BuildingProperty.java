/*
 * Keeps whichever offered building has the lowest value so far.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class BuildingProperty {
	public boolean isSet;
	public Building building;
	public float value;

	public BuildingProperty() {
		isSet = false;
	}

	/**
	 * Takes the challenger when nothing is set yet or its value is strictly lower, and returns
	 * true. A tie or a higher value keeps the current holder and returns false.
	 */
	public final boolean assume(Building challenger, float challengerValue) {
		boolean higherValue;
		if (challengerValue < value || !isSet) {
			building = challenger;
			value = challengerValue;
			isSet = true;
			higherValue = true;
		} else {
			higherValue = false;
		}
		return higherValue;
	}
}
